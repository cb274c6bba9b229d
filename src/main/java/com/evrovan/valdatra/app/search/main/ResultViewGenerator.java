/*
 * Builds the row view for one search result by choosing a ResultBaseViewGenerator from the item's
 * result type, and for type 20 also from its click action. A recycled view goes on to that
 * generator only when its Integer tag equals the item's result type, a tag that ResultAdater sets
 * on every view it returns. Otherwise the generator gets null and builds a new view. Unknown
 * types, and type 20 with a click action other than 6 or 7, yield null.
 */
package com.evrovan.valdatra.app.search.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evrovan.valdatra.app.search.main.result.ResultBaseViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultDianpingViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultMoreViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultNearbyViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultNormalViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultNumberInfoSupplementaryInfoGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultNumberInfoViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultOperateViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultPartnerBigViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultPartnerViewGenerator;
import com.evrovan.valdatra.app.search.main.result.ResultTitleViewGenerator;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;

public class ResultViewGenerator {
	private ResultBaseViewGenerator normalGenerator;
	private ResultBaseViewGenerator operateGenerator;
	private ResultBaseViewGenerator partnerGenerator;
	private ResultBaseViewGenerator partnerBigGenerator;
	private ResultBaseViewGenerator dianpingGenerator;
	private ResultBaseViewGenerator nearByGenerator;
	private ResultBaseViewGenerator moreGenerator;
	private ResultBaseViewGenerator numberInfoGenerator;
	private ResultBaseViewGenerator numberInfoSupplementaryGenerator;
	private ResultBaseViewGenerator titleGenerator;
	/**
	 * Generators get the application context; only those whose constructors take them also get the
	 * Activity or the picture callback.
	 */
	private Context mContext = ValdatraSystem.getCurrent().getAppContext();
	private Activity ac;
	private PictureManager.OnPictureDownloadFinished opf;
	
	public ResultViewGenerator(Activity ac, PictureManager.OnPictureDownloadFinished opf) {
		this.ac=ac;
		this.opf=opf;
	}
	
	public View generateView(ResultItem item, View view) {
		View result = null;
		ResultBaseViewGenerator generator = getGenerator(item.getResultType(), item.getClickAction());
		// A null generator leaves the result null, which the adapter turns into a hidden
		// placeholder.
		if (generator != null) {
			result = generate(item, view, generator);
		}
		
		return result;
	}
	
	private ResultBaseViewGenerator getGenerator(int viewType, int clickAction) {
		ResultBaseViewGenerator result = null;
		// Each case returns the matching field when it is set, and otherwise constructs that
		// generator with mContext plus ac or opf as its constructor needs.
		switch (viewType) {
			case 5000:
				if (titleGenerator == null) {
					result = new ResultTitleViewGenerator(mContext);
				} else {
					result = titleGenerator;
				}
				break;
			case 5001:
				if (numberInfoGenerator == null) {
					result = new ResultNumberInfoViewGenerator(mContext);
				} else {
					result = numberInfoGenerator;
				}
				break;
			case 5002:
				if (numberInfoSupplementaryGenerator == null) {
					result = new ResultNumberInfoSupplementaryInfoGenerator(mContext);
				} else {
					result = numberInfoSupplementaryGenerator;
				}
				break;
			case 10:
				if (dianpingGenerator == null) {
					result=new ResultDianpingViewGenerator(mContext, ac, opf);
				} else {
					result=dianpingGenerator;
				}
				break;
			case 15:
				if (moreGenerator == null) {
					result = new ResultMoreViewGenerator(mContext);
				} else {
					result = moreGenerator;
				}
				break;
			case 1:
				if (normalGenerator == null) {
					result = new ResultNormalViewGenerator(mContext, ac);
				} else {
					result = normalGenerator;
				}
				break;
			case 20:
				// partner results pick the small or big layout by click action
				if (clickAction == 6) {
					if (partnerGenerator == null) {
						result = new ResultPartnerViewGenerator(mContext, opf);
					} else {
						result = partnerGenerator;
					}
				} else if (clickAction == 7) {
					if (partnerBigGenerator == null) {
						result = new ResultPartnerBigViewGenerator(mContext, opf);
					} else {
						result = partnerBigGenerator;
					}
				}
				break;
			case 5:
				if (operateGenerator == null) {
					result = new ResultOperateViewGenerator(mContext, ac, opf);
				} else {
					result = operateGenerator;
				}
				break;
			case 25:
				if (nearByGenerator == null) {
					result = new ResultNearbyViewGenerator(mContext);
				} else {
					result = nearByGenerator;
				}
				break;
		}
		return result;
	}
	
	private View generate(ResultItem item, View view, ResultBaseViewGenerator generator) {
		View result;
		// A view built for another type has a different layout, so it is not handed to this
		// generator.
		if (isReusableView (view, item.getResultType())) {
			result = generator.generateView(item, view);
		} else {
			result = generator.generateView(item, null);
		}
		return result;
	}
	
	private boolean isReusableView(View view, int viewType) {
		// Tags on views passed here must be Integer values; a view tagged 5, for example, counts
		// as reusable only for items of result type 5.
		return (view == null || view.getTag() == null || ((Integer)view.getTag()).intValue() != viewType) ? false : true;
	}
	
}
