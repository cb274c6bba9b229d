/*
 * A bar of two text buttons, left and right, split by a separator, whose labels come from XML or
 * setBarText. A button whose text is empty is hidden along with the separator. One shared click
 * listener serves both buttons, and isLeftView and isRightView tell the caller which one was
 * pressed.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgDoubleBtnBar extends LinearLayout {

	public static int RIGHT_BTN = 1;
	public static int LEFT_BTN = 2;

	protected TextView mRightBtn = null;
	protected TextView mLeftBtn = null;
	private View mSeperator = null;

	public SlgDoubleBtnBar(Context context) {
		this(context, null);
	}

	public SlgDoubleBtnBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// A clickable bar consumes touches that land outside both buttons, so they do not reach
		// views behind it.
		setClickable(true);
		inflate(context, R.layout.valdatra_slg_double_btn_bar, this);

		mLeftBtn = (TextView) this.findViewById(R.id.btn_double_bar_left);
		mRightBtn = (TextView) this.findViewById(R.id.btn_double_bar_right);
		mSeperator = findViewById(R.id.btn_double_bar_seperator);
		TypedArray tray = context.obtainStyledAttributes(attrs,R.styleable.SlgDoubleBtnBar);
		// Indices 0 and 1 are the left and right labels; a missing one is null and hides that
		// button.
		String left = tray.getString(0);
		String right = tray.getString(1);
		setBarText(left, right);
		tray.recycle();
		showHideButton();
	}

	public void setBarText(String left, String right) {
		mLeftBtn.setText(left);
		mRightBtn.setText(right);
		showHideButton();
	}

	public boolean isLeftView(View v) {
		return v == mLeftBtn;
	}

	public boolean isRightView(View v) {
		return v == mRightBtn;
	}

	public void setBarClickListener(OnClickListener listener) {
		mLeftBtn.setOnClickListener(listener);
		mRightBtn.setOnClickListener(listener);
	}


	public void setLeftButtonClickable(boolean isClickable ) {
		mLeftBtn.setClickable(isClickable);
	}

	/**
	 * Only ever sets GONE, never VISIBLE, so a button hidden here stays hidden even if it later
	 * gets text.
	 */
	private void showHideButton() {
		if(mLeftBtn.getText() == null || mLeftBtn.getText().length() == 0  ) {
			mLeftBtn.setVisibility(View.GONE);
			mSeperator.setVisibility(View.GONE);
		}
		if(mRightBtn.getText() == null || mRightBtn.getText().length() == 0  ) {
			mRightBtn.setVisibility(View.GONE);
			mSeperator.setVisibility(View.GONE);
		}

	}

	/**
	 * Takes RIGHT_BTN or LEFT_BTN; any other value changes nothing.
	 */
	public void hideBtn(int btnType) {
		if (btnType == RIGHT_BTN) {
			mRightBtn.setVisibility(View.GONE);
			mSeperator.setVisibility(View.GONE);
		} else if (btnType == LEFT_BTN) {
			mLeftBtn.setVisibility(View.GONE);
			mSeperator.setVisibility(View.GONE);
		}
	}
}
