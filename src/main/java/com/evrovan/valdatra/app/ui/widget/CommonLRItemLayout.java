/*
 * Builds a list row from a horizontal LinearLayout holding a left and a right FrameLayout, into
 * which callers place views. By default the left slot takes the remaining width and the right slot
 * wraps its content; reverse swaps these roles. Background and outer padding apply to the inner
 * row. Click handlers can be set per slot or, through the base class, on the whole item.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sg.valdatra.R;

public class CommonLRItemLayout extends CommonListItemBase {

	private FrameLayout mLeftLayout = null;
	private FrameLayout mRightLayout = null;

	private LinearLayout mLRLayout = null;

	public CommonLRItemLayout(Context context) {
		this(context, null);
	}

	public CommonLRItemLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}
	
	/**
	 * Applies to the inner row, not to this item; setSelfBackground targets the item itself.
	 */
	public void setBackground(int resid){
		mLRLayout.setBackgroundResource(resid);
	}
	
	public void setSelfBackground(int resid){
		setBackgroundResource(resid);
	}
	
	/**
	 * Clears both slots' children and re-adds them with the left slot wrapping and the right slot
	 * taking weight 1. Content must therefore be set again after calling this.
	 */
	public void reverse(){
		mLRLayout.removeView(mLeftLayout);
		mLRLayout.removeView(mRightLayout);
		mLeftLayout.removeAllViews();
		mRightLayout.removeAllViews();
		mLRLayout.addView(mLeftLayout,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		mLRLayout.addView(mRightLayout,new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * The row must exist before setBackground and setOutterPadding run, since both act on it.
	 * Padding defaults to 12, 16, 12, 16, passed to PixelTools.setPaddingDp.
	 */
	public CommonLRItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLRLayout = new LinearLayout(context);
		mLeftLayout = new FrameLayout(context);
		mRightLayout = new FrameLayout(context);

		mLRLayout.addView(mLeftLayout, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		mLRLayout.addView(mRightLayout, new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(mLRLayout);
		setBackground(R.xml.valdatra_slg_list_item_selector);
		setOutterPadding(12, 16, 12, 16);
	}


	/**
	 * Adds rather than replaces, so repeated calls stack views in the same slot, each centered and
	 * full width.
	 */
	public void setLeftContent(View view) {
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;

		mLeftLayout.addView(view, param);
	}

	public void setRightContent(View view) {
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.CENTER;
		mRightLayout.addView(view, param);
	}

	public void setClickLeft(OnClickListener clickListener) {
		if (null != mLeftLayout) {
			mLeftLayout.setOnClickListener(clickListener);
		}
	}

	public void setClickRight(OnClickListener clickListener) {
		if (null != mRightLayout) {
			mRightLayout.setOnClickListener(clickListener);
		}
	}

	public void setOutterPadding(int left, int top, int right, int bottom) {
		PixelTools.setPaddingDp(mLRLayout, left, top, right, bottom);
	}
	
	/**
	 * Splits the gap evenly between the slots: a distance of 10 gives 5 on the left slot's right
	 * side and 5 on the right slot's left side.
	 */
	public void setLRdistance(float distance){
		distance /= 2;
		PixelTools.setPaddingDp(mLeftLayout, 0f, 0f, distance, 0f);
		PixelTools.setPaddingDp(mRightLayout, distance, 0f, 0f, 0f);
	}

}
