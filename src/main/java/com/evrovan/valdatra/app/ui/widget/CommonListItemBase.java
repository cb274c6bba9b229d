/*
 * Base for list item views: a FrameLayout that can attach one title TextView, created on demand,
 * and set a click listener for the whole item.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class CommonListItemBase extends FrameLayout {
	private TextView mTitle = null;
	
	public CommonListItemBase(Context context) {
		super(context);
	}

	public CommonListItemBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonListItemBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEntireClickListener(View.OnClickListener lis) {
		this.setOnClickListener(lis);
	}

	protected TextView getOrCreateTitleCtrl(Context context, ViewGroup parent, android.view.ViewGroup.LayoutParams lp) {
		
		if (null == mTitle) {
			mTitle = new TextView(context);
			parent.addView(mTitle, lp);
			mTitle.setTextSize(18.0f);
			mTitle.setSingleLine();
			mTitle.setEllipsize(TextUtils.TruncateAt.END);
			mTitle.setTextColor(getContext().getResources().getColor(R.color.slg_block_sms_title_font_color));
			mTitle.setSingleLine();
		}

		return mTitle;
	}

	/**
	 * Needs a prior getOrCreateTitleCtrl call, because getTitleCtrl returns null until then.
	 */
	public void setTitle(CharSequence title) {
		TextView ctrl = getTitleCtrl();
		ctrl.setText(title);
	}


	protected TextView getTitleCtrl() {
		return mTitle;
	}
}
