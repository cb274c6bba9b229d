/*
 * A click-feedback layout with one child that fills the layout; that child's background draws the
 * button's icon, and setFunction shows the button, sets its click listener and swaps that
 * background resource.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class FunctionButton extends ClickFeedbackLayout {
	private View mBackgroundView;
	public FunctionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clears the ViewGroup's will-not-draw flag so its own drawing runs.
		setWillNotDraw(false);
		mBackgroundView = new View(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
		addView(mBackgroundView, params);
	}
	
	public void setFunction(OnClickListener l, int resid){
		setVisibility(VISIBLE);
		setOnClickListener(l);
		mBackgroundView.setBackgroundResource(resid);
	}
	

}
