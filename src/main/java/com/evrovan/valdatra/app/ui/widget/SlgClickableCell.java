/*
 * A pressable cell with one title TextView whose text comes from XML or setCellText. It handles
 * touches itself instead of using the standard View click path. onTouchEvent sets a tint on press
 * and clears it on release or cancel, then invalidate makes draw paint that tint over the
 * children. A release also calls the listener stored by setOnClickListener.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgClickableCell extends FrameLayout {

	/**
	 * The overlay color painted after the children; it is transparent while the cell is not
	 * pressed.
	 */
	private int mDrawColor = 0x00000000;

	private static int RED = 0x99;
	private static int GREEN = 0xCE;
	private static int BLUE = 0x01;
	private View.OnClickListener mClickListener;
	private TextView mTvTitle;

	public SlgClickableCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A FrameLayout is flagged not to draw, and with no background its draw override is then
		// skipped; clearing the flag lets the pressed tint be painted.
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.valdatra_slg_clickable_cell_layout, this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		refreshStyle(context, attrs);
	}

	public void setCellText(String text) {
		mTvTitle.setText(text);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is kept here instead of being passed to super, so it runs only from onClick
		// on ACTION_UP.
		mClickListener = listener;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawColor(mDrawColor);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_CANCEL:
			mDrawColor = Color.TRANSPARENT;
			break;
		case MotionEvent.ACTION_DOWN:
			// Alpha 0x33 is 51 of 255, so the tint covers the cell at about 20% opacity.
			mDrawColor = Color.argb(0x33, RED, GREEN, BLUE);
			break;
		case MotionEvent.ACTION_UP:
			mDrawColor = Color.TRANSPARENT;
			onClick();
			break;
		}
		invalidate();
		// Returning true for every event keeps this view receiving the rest of the gesture,
		// including the release.
		return true;
	}

	private void onClick() {
		if (mClickListener != null) {
			mClickListener.onClick(this);
		}
	}

	private void refreshStyle(Context context, AttributeSet attrs) {
		TypedArray tray = context.obtainStyledAttributes(attrs,
				R.styleable.ClickableCell);
		// Index 0 is the cell text; a missing or empty value keeps the layout's own text.
		String text = tray. getString(0);
		if (!TextUtils.isEmpty(text)) {
			setCellText(text);
		}
		tray.recycle();
	}

}
