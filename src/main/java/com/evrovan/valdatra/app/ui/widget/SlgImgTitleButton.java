/*
 * A clickable button with a title and an image, inflated from a layout and given a fixed
 * background drawable. Title and image can come from XML attributes and be changed later through
 * setters that write straight to the two child views. Subclasses such as the confirm button reach
 * those views through the protected fields.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sg.valdatra.R;

public class SlgImgTitleButton extends FrameLayout {
	protected TextView mTitle = null;
	protected ImageView mImage = null;
	
	public SlgImgTitleButton(Context context) {
		// With null attrs every styled attribute is at its default, so the title is set to null,
		// which TextView shows as empty, and no image is applied.
		this(context, null);
	}

	public SlgImgTitleButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.valdatra_slg_img_title_btn, this);
		setClickable(true);
		setBackgroundResource(R.drawable.valdatra_slg_btn_bg);
		mTitle = (TextView) findViewById(R.id.slg_img_title);
		mImage = (ImageView) findViewById(R.id.slg_img_title_img);

		TypedArray tray = context.obtainStyledAttributes(attrs, R.styleable.SlgImgTitleButton);
		// Index 0 is the title and index 1 the image drawable.
		setTitle(tray.getString(0));
		Drawable d = tray.getDrawable(1);
		if (d != null) {
			setImg(d);
		}
		tray.recycle();
	}
	
	public void showNewStyleTopLine() {
		findViewById(R.id.slg_img_title_top_line).setVisibility(View.GONE);
		findViewById(R.id.slg_img_title_top_line_new_style).setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public void setTitleSize(float size) {
		mTitle.setTextSize(size);
	}

	public void setImg(int resID) 
	{
		setImg(getResources().getDrawable(resID)); 
	}

	public void setImg(Drawable d) 
	{
		// The drawable is set as the ImageView background, not its source, so it stretches to the
		// view's bounds.
		mImage.setBackgroundDrawable(d);
	}
	
	public void setImgVisibility(int visibility) 
	{
		mImage.setVisibility(visibility);
	}

	public void setTitleColor(int titleColor) 
	{
		mTitle.setTextColor(titleColor);
	}
}
