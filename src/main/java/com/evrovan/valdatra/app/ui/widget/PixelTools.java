/*
 * Converts four dp padding values to pixels with UICommonUtil.dip2px, using the view's context,
 * and applies them in a single setPadding call.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.view.View;

import com.evrovan.valdatra.app.ui.util.UICommonUtil;

public class PixelTools {

	public static void setPaddingDp(View v, float left, float top, float right, float bottom){
		int iLeft = UICommonUtil.dip2px(v.getContext(), left);
		int iTop = UICommonUtil.dip2px(v.getContext(), top);
		int iRight = UICommonUtil.dip2px(v.getContext(), right);
		int iBottom = UICommonUtil.dip2px(v.getContext(), bottom);

		v.setPadding(iLeft, iTop, iRight, iBottom);
	}
}
