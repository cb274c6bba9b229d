/*
 * Activity whose content is a SlideMenu that can be dragged from the screen edge, with a black
 * mask on the left view that fades as the slide offset grows. setContentView in onCreate triggers
 * onContentChanged. That method finds the menu, allows edge slides over half the screen width,
 * inflates the primary menu layout into it and fetches the mask view. When the offset reaches 1,
 * the activity finishes.
 */
package com.evrovan.valdatra.app.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.widget.slidemenu.SlideMenu;
import com.evrovan.valdatra.app.util.LogUtil;

public class BaseSlideMenuActivity extends BaseActivity implements SlideMenu.OnSlideStateChangeListener {

	private SlideMenu mSlideMenu;

	private ImageView mLeft;

	/**
	 * Largest share of full alpha the mask reaches, at offset 0.
	 */
	private final static double MASK_ALPHA_PERCENT = 0.2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.valdatra_activity_slidemenu);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogUtil.d("BaseSlideMenuActivity.onAttachedToWindow()");
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.d("BaseSlideMenuActivity.onDetachedFromWindow()");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		mLeft.setBackgroundColor(getResources().getColor(
				R.color.black));

		LogUtil.d("BaseSlideMenuActivity.onWindowFocusChanged()" + hasFocus);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		mSlideMenu = (SlideMenu) this.findViewById(R.id.slide_menu);
		mSlideMenu.setEdgeSlideEnable(true);
		// Half the display width in pixels, for example 540 on a screen 1080 pixels wide.
		mSlideMenu.setEdgetSlideWidth(this.getResources().getDisplayMetrics().widthPixels / 2);
		mSlideMenu.setOnSlideStateChangeListener(this);
		// This has to run after mSlideMenu is assigned, or the null guard in setSlideRole skips
		// the inflate.
		setSlideRole(R.layout.valdatra_layout_primary_menu_hanqw);

		mLeft = (ImageView)findViewById(R.id.slidemenu_left);
	}

	public void setSlideRole(int resID) {
		if (mSlideMenu != null) {
			this.getLayoutInflater().inflate(resID, mSlideMenu, true);
		}
	}

	public SlideMenu getSlideMenu() {
		return mSlideMenu;
	}

	protected void onBeforeFinish() {
	}

	@Override
	public void onSlideStateChange(int state) {
	}

	@Override
	public void onSlideOffsetChange(float offsetPercent) {
		if (mLeft != null && 1f > offsetPercent) {
			ColorDrawable colorDrawable = new ColorDrawable(this.getResources()
					.getColor(android.R.color.black));
			// At offset 0 the alpha is 51; at offset 0.5 it is (0.5 × 256 × 0.2) = 25.6, truncated
			// to 25.
			colorDrawable.setAlpha((int) ((1f - offsetPercent)
					* 256.0 * MASK_ALPHA_PERCENT));

			mLeft.setBackgroundDrawable(colorDrawable);
		} else {
			mLeft.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			onBeforeFinish();
			finish();
		}
	}

	public void setSlidable(boolean isSlidable) {
		mSlideMenu.setSlidable(isSlidable);
	}

}
