/*
 * Builds a large partner-logo row with no text, loading the logo through the PictureManager with
 * the callback given at construction.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultPartnerBigViewGenerator extends ResultBaseViewGenerator{

	public ResultPartnerBigViewGenerator(Context context, PictureManager.OnPictureDownloadFinished opf) {
		super(context, R.layout.valdatra_search_result_partner_big, null);
		this.opf = opf;
	}

	@Override
	public View fullFillView(ResultItem item, View view) {
		//添加logo
		ImageView partnerLogo = (ImageView)view.findViewById(R.id.partner_logo_big);
		// Reset first so a recycled row shows the default big image until a logo is found.
		partnerLogo.setImageBitmap(null);
		partnerLogo.setBackgroundResource(R.drawable.valdatra_search_express_default_big);
		ISearchService ss = ValdatraSystem.getCurrent().getService(ISearchService.class);
		PictureManager pm = ss.getPictureManager();
		Bitmap logo = pm.getmearchantLogo(item.getMerchantUrl(),true,opf);
		if(logo!=null){
			// The logo replaces the background itself, so it is stretched to the view's bounds
			// instead of being drawn over the default.
			partnerLogo.setBackgroundDrawable(new BitmapDrawable(logo));
		}
		return view;
	}

}
