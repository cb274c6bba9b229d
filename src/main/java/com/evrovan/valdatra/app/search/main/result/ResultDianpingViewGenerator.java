/*
 * Builds a merchant row for search results. The row is hidden when the item has no merchant name.
 * Otherwise it shows a logo from the search service's PictureManager, the name followed by a small
 * icon for each coupon bit that is set, an optional number line and an optional distance. Logo
 * lookups pass the opf callback supplied at construction. Every field is reset on each call
 * because the base class may hand in a recycled row.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.util.UICommonUtil;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultDianpingViewGenerator extends ResultBaseViewGenerator{
	
	/**
	 * Each flag is one bit of item.getCouponFlag(), so several can be set at once, and
	 * addCouponView checks each bit on its own.
	 */
	private static final int COUPON_TUAN = 1; 		//团购 1<<0
	private static final int COUPON_FAVORABLE = 2; //优惠 1<<1
	private static final int COUPON_ORDER = 4;	//预定 1<<2
	private static final int COUPON_TAKE_OUT = 8;  //外卖 1<<3
	private static final int COUPON_TICKET = 16;    //订票 1<<4
	private static final int COUPON_CERTIFICATE = 32;  //凭此短信 1<<5

	public ResultDianpingViewGenerator(Context context,Activity ac, PictureManager.OnPictureDownloadFinished opf) {
		super(context,R.layout.valdatra_search_result_dianping,ac);
		this.opf = opf;
	}

	@Override
	public View fullFillView(ResultItem item, View view) {
		if(TextUtils.isEmpty(item.getMerchantName())){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			//设置商家logo图片
			ImageView merchantLogo = (ImageView)view.findViewById(R.id.dp_merchant_img);
			// Clearing the bitmap and restoring the placeholder first stops a recycled row from
			// showing the previous merchant's logo when no logo is returned below.
			merchantLogo.setImageBitmap(null);
			merchantLogo.setBackgroundResource(R.drawable.valdatra_search_list_picture);
			ISearchService ss = ValdatraSystem.getCurrent().getService(ISearchService.class);
			PictureManager pm = ss.getPictureManager();
			// A null result leaves the placeholder in place.
			Bitmap logo = pm.getmearchantLogo(item.getMerchantUrl(),false,opf);
			if(logo!=null){
				merchantLogo.setImageBitmap(logo);
			}
			
			//设置名称和优惠数量
			TextView merchantName = (TextView)view.findViewById(R.id.dp_merchant_name);
			merchantName.setText(item.getMerchantName());
			
			int coupon_flag = item.getCouponFlag();
			
			LinearLayout merchantNameContainer = (LinearLayout)view.findViewById(R.id.dp_merchant_container);
			// Clearing the container drops coupon icons left by the previous item. The name is
			// then put back first, so the icons always follow it.
			merchantNameContainer.removeAllViews();
			merchantNameContainer.addView(merchantName);
			
			// For example, a flag of 5 (1|4) adds the group-buy and booking icons, in the order of
			// the calls below.
			if(coupon_flag!= 0){ //有优惠等字样
				addCouponView(merchantNameContainer, R.drawable.valdatra_result_additional_info_tuan, coupon_flag, COUPON_TUAN);
				addCouponView(merchantNameContainer, R.drawable.valdatra_result_additional_info_favorable, coupon_flag, COUPON_FAVORABLE);
				addCouponView(merchantNameContainer, R.drawable.valdatra_result_additional_info_order, coupon_flag, COUPON_ORDER);
				addCouponView(merchantNameContainer, R.drawable.valdatra_result_additional_info_take_out, coupon_flag, COUPON_TAKE_OUT);
				addCouponView(merchantNameContainer, R.drawable.valdatra_result_additional_info_ticket, coupon_flag, COUPON_TICKET);
				addCouponView(merchantNameContainer, R.drawable.valdatra_result_additional_info_certificate, coupon_flag, COUPON_CERTIFICATE);				
			}
			
			LinearLayout merchantNumberContainer = (LinearLayout)view.findViewById(R.id.dp_mercant_number_container);
			String number = item.getMerchantNumber();
			if(TextUtils.isEmpty(number)){
				merchantNumberContainer.setVisibility(View.GONE);
			} else{
				merchantNumberContainer.setVisibility(View.VISIBLE);
				//设置地址信息
				TextView merchantNumber = (TextView)view.findViewById(R.id.dp_mercant_number);
				merchantNumber.setText(number);
			}

			//设置距离
			TextView merchantDistance = (TextView)view.findViewById(R.id.dp_distance);
			// A negative distance hides the label; otherwise ResultHelper.getDistance formats it,
			// so 0.35 becomes 350m.
			if (item.getMerchantDistance() < 0){
				merchantDistance.setVisibility(View.GONE);
			}else{
				merchantDistance.setVisibility(View.VISIBLE);
				merchantDistance.setText(ResultHelper.getDistance(item.getMerchantDistance()));
			}

			
			
		}
		
		return view;
	}
	
	
	/**
	 * Appends an 18dp square icon with a 3dp left margin, but only when currentFlag's bit is set
	 * in coupon_flag.
	 */
	private void addCouponView(ViewGroup container,int drawableId,int coupon_flag,int currentFlag){
		if((coupon_flag&currentFlag)!=0){
			ImageView coupon = new ImageView(context);
			coupon.setBackgroundResource(drawableId);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UICommonUtil.dip2px(context, 18), UICommonUtil.dip2px(context, 18));
			lp.leftMargin = UICommonUtil.dip2px(context, 3);
			container.addView(coupon, lp);
		}
	}
}
