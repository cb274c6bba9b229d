/*
 * Builds a partner row with a logo from the PictureManager and a slogan line taken from the item's
 * supplementary number-info text.
 */
package com.evrovan.valdatra.app.search.main.result;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultPartnerViewGenerator extends ResultBaseViewGenerator{

	public ResultPartnerViewGenerator(Context context, PictureManager.OnPictureDownloadFinished opf) {
		super(context, R.layout.valdatra_search_result_partner, null);
		this.opf = opf;
	}

	@Override
	public View fullFillView(ResultItem item, View view) {
		ImageView partnerLogo = (ImageView)view.findViewById(R.id.partner_logo);
		// Clear and restore the default before the lookup so a reused row does not show the last
		// partner's logo; a null result keeps the default.
		partnerLogo.setImageBitmap(null);
		partnerLogo.setBackgroundResource(R.drawable.valdatra_search_express_default);
		ISearchService ss = ValdatraSystem.getCurrent().getService(ISearchService.class);
		PictureManager pm = ss.getPictureManager();
		Bitmap logo = pm.getmearchantLogo(item.getMerchantUrl(),true,opf);
		if(logo!=null){
			// Unlike the big row, the logo is the foreground image, drawn over the default
			// background.
			partnerLogo.setImageBitmap(logo);
		}
		TextView partnerSolagon = (TextView)view.findViewById(R.id.partner_solagon);
		partnerSolagon.setText(item.getNumberInfoSupplementary());
		return view;
	}

}
