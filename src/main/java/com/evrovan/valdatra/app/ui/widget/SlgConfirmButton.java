/*
 * A confirm button built on SlgImgTitleButton whose title shows a count and which is enabled only
 * while that count is positive. The attribute constructor starts it disabled with the image
 * hidden, and the one-argument constructor skips that setup.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.sg.valdatra.R;

public class SlgConfirmButton extends SlgImgTitleButton {

	private int mEnableColor = Color.parseColor("#5ad705");
	private int mdisableColor = Color.parseColor("#5ad705");

	public SlgConfirmButton(Context context) {
		super(context);
	}

	public SlgConfirmButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTitle(context.getResources().getString(R.string.ok_count));
		setBtnDisabled();
		setImgVisibility(View.GONE);
	}

	public void setNumber(int number) {
		// Zero and negative counts both show 0 and disable the button; 3 shows 3 and enables it.
		if (number <= 0) {
			setTitle("确定（0）");
			setBtnDisabled();
		} else {
			String title = "确定（" + number + "）";
			setTitle(title);
			setBtnEnabled();
		}
	}

	public void setBtnEnabledColor(int color) {
		// The new color is applied only on the next enable.
		mEnableColor = color;
	}

	private void setBtnEnabled() {
		setEnabled(true);
		setTitleColor(mEnableColor);
	}

	private void setBtnDisabled() {
		setEnabled(false);
		setTitleColor(mdisableColor);
	}
}
