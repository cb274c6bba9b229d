/*
 * Builds an operator row, hidden when the item has no merchant name. Otherwise it shows a logo
 * from the PictureManager over a default image, the name and the number.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultOperateViewGenerator extends ResultBaseViewGenerator{

	public ResultOperateViewGenerator(Context context,Activity ac,PictureManager.OnPictureDownloadFinished opf) {
		super(context, R.layout.valdatra_search_result_operator,ac);
		this.opf = opf;
	}

	@Override
	public View fullFillView(ResultItem item, View view) {
		if(TextUtils.isEmpty(item.getMerchantName())){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			//设置运营商logo图片
			ImageView merchantLogo = (ImageView)view.findViewById(R.id.op_merchant_img);
			// Reset before the lookup so a recycled row never keeps the last operator's logo; a
			// null result leaves the default image.
			merchantLogo.setImageBitmap(null);
			merchantLogo.setBackgroundResource(R.drawable.valdatra_search_express_default);
			ISearchService ss = ValdatraSystem.getCurrent().getService(ISearchService.class);
			PictureManager pm = ss.getPictureManager();
			// Unlike the merchant row, this lookup passes true as the second argument, along with
			// the opf callback from the constructor.
			Bitmap logo = pm.getmearchantLogo(item.getMerchantUrl(),true,opf);
			if(logo!=null){
				merchantLogo.setImageBitmap(logo);
			}
			
			//设置运营名称
			TextView merchantName = (TextView)view.findViewById(R.id.op_merchant_name);
			merchantName.setText(item.getMerchantName());
			
			//设置运单号
			TextView merchantNumber = (TextView)view.findViewById(R.id.op_merchant_number);
			// The number is set without an empty check, so an empty number shows as a blank line.
			merchantNumber.setText(item.getMerchantNumber());
		}
		return view;
	}

}
