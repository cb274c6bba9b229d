/*
 * An image version of the double button bar: it inflates two button views, lets one click listener
 * serve both, and tells them apart by reference through isLeftView and isRightView.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sg.valdatra.R;

public class SlgDoubleBtnImgBar extends LinearLayout {
	
	protected View mRightBtn = null;
	protected View mLeftBtn = null;

	public SlgDoubleBtnImgBar(Context context) {
		this(context, null);
	}

	public SlgDoubleBtnImgBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setClickable(true);
		inflate(context, R.layout.valdatra_slg_double_btn_img_bar, this);
		mLeftBtn = this.findViewById(R.id.btn_double_bar_left);
		mRightBtn = this.findViewById(R.id.btn_double_bar_right);
	}
	
	/**
	 * Both arguments are drawable resource ids; the two image views are looked up on each call
	 * rather than kept in fields.
	 */
	public void setBarImag (int left, int rigth) {
		ImageView leftImg = (ImageView) this.findViewById(R.id.btn_double_bar_left_img);
		ImageView rightImg = (ImageView) this.findViewById(R.id.btn_double_bar_right_img);
		leftImg.setImageResource(left);
		rightImg.setImageResource(rigth);
	}
	
	/**
	 * Compares references, so only the exact inflated view matches.
	 */
	public boolean isLeftView(View v){
		return v == mLeftBtn;
	}
	
	public boolean isRightView(View v){
		return v == mRightBtn;
	}
	
	public void setBarClickListener(OnClickListener listener){
		mLeftBtn.setOnClickListener(listener);
		mRightBtn.setOnClickListener(listener);
	}
}
