/*
 * A FrameLayout that turns height changes during measurement into show and hide callbacks for the
 * soft keyboard. Each pass compares the current height with the proposed one, then measures
 * normally.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class KeyboardSensitiveViewWrapper extends FrameLayout {
	public static interface InputMethodSwitchListener {
		void onShow();
		void onHide();
	}
	
	private InputMethodSwitchListener mInputMethodSwitchListener;
	
	public KeyboardSensitiveViewWrapper(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KeyboardSensitiveViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KeyboardSensitiveViewWrapper(Context context) {
		super(context);
	}
	
	/**
	 * Passing null stops the callbacks, since onMeasure checks for null.
	 */
	public void setInputMethodSwitchListener(InputMethodSwitchListener l) {
		mInputMethodSwitchListener = l;
	}

	// a shrinking height means the soft keyboard was shown, a growing one that it was hidden
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For example, a current height of 1200 with a proposed 700 calls onShow, and 700 going to
		// 1200 calls onHide. A first pass, with height 0, or an equal height calls neither. Any
		// height change counts, and the callback repeats on each differing pass.
		int proposedheight = View.MeasureSpec.getSize(heightMeasureSpec);
		final int actualHeight = getHeight();
		if (mInputMethodSwitchListener != null) {
			if (actualHeight > proposedheight)
				mInputMethodSwitchListener.onShow();
			else if (actualHeight < proposedheight && actualHeight > 0)
				mInputMethodSwitchListener.onHide();
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
