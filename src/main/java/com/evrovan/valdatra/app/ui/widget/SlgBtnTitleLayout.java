/*
 * A title bar that extends SlgTitleLayout by inflating a right-hand button layout into the
 * parent's title_content_layout. The constructor then applies an optional icon attribute and
 * caches the button and the close button for the setters. The inflation has to come before those
 * lookups, or the lookups would not find the views.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.sg.valdatra.R;

public class SlgBtnTitleLayout extends SlgTitleLayout {

	private View btn;

	private View closeBtn;

	public SlgBtnTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		RelativeLayout titleLayout = (RelativeLayout)findViewById(R.id.title_content_layout);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.valdatra_slg_title_btn_layout, titleLayout);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.slgTitle);
		// Index 1 of the slgTitle attributes is the icon; when it is absent, the icon keeps the
		// layout's background.
		Drawable drawable = typedArray.getDrawable(1);
		if(drawable != null){
			View v = findViewById(R.id.title_right_btn_ico);
			v.setBackgroundDrawable(drawable);
		}
		typedArray.recycle();
		btn = findViewById(R.id.title_right_btn);
		closeBtn = findViewById(R.id.close_btn);
	}

	public void setOnBtnClickListener(View.OnClickListener listener){
		btn.setOnClickListener(listener);
	}

	public void hideBtn(){
		// INVISIBLE keeps the button's space in the bar, unlike setBtnVisibility(View.GONE).
		btn.setVisibility(View.INVISIBLE);
	}

	public void setBtnVisibility(int visibility) {
		btn.setVisibility(visibility);
	}

	public void setBtnBackground(int resid) {
		// Changes the icon child's background, not the clickable button's.
		View v = findViewById(R.id.title_right_btn_ico);
		v.setBackgroundResource(resid);
	}

	public void setBtnClickable(boolean isClickable){
		btn.setClickable(isClickable);
	}
	
	public void setCloseVisible(){
		closeBtn.setVisibility(View.VISIBLE);
	}
	
	public void hideCloseBtn(){
		closeBtn.setVisibility(View.GONE);
	}
	
	public void setCloseOnClickListener(View.OnClickListener listener){
		closeBtn.setOnClickListener(listener);
	}

}
