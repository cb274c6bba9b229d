/*
 * A widget that switches among three states: a loading panel with a spinning icon and message, an
 * empty panel with a title, detail and image, and a content view that the caller supplies. It
 * inflates its own layout, looks up the panels, and reads the title, detail and image from XML
 * attributes. showLoading, showEmptyView and showContent each set the visibility of all three.
 * showContent also hides this widget, so the content shows in its place. The rotate animation is
 * loaded once in the constructor, started by showLoading, and cleared when the loading panel is
 * hidden.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;

public class LoadingEmptyTipView extends LinearLayout{

	private TextView mDetail = null;
	private TextView mTitle = null;
	private ImageView mImage = null;

	private ViewGroup vgContentView;
	private ViewGroup vgLoading;
	private ImageView loadIv;
	private TextView tvLoadingMessage;
	private ViewGroup vgEmpty;

	private Animation mRotateAnimation;

	public LoadingEmptyTipView(Context context, AttributeSet attrs){
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.valdatra_loading_or_empty_tip, this);

		mTitle = (TextView)findViewById(R.id.empty_title);
		mDetail = (TextView)findViewById(R.id.empty_detail);
		mImage = (ImageView)findViewById(R.id.empty_img);

		vgLoading = (ViewGroup) findViewById(R.id.empty_loading);
		loadIv = (ImageView) findViewById(R.id.load_progress);
		tvLoadingMessage = (TextView) findViewById(R.id.load_message);
		vgEmpty = (ViewGroup) findViewById(R.id.empty_vg);

		// Attributes are read by position in the styleable array: 0 is the title, 1 the image and
		// 2 the detail.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingEmptyTipView);

		mRotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.valdatra_rotate);
		LinearInterpolator li = new LinearInterpolator();
		mRotateAnimation.setInterpolator(li);

		setTitle(typedArray.getString(0));
		// The title is hidden whatever the attribute holds, so callers must call
		// setTitleVisisble(View.VISIBLE) to show it.
		setTitleVisisble(View.GONE);
		setDetail(typedArray.getString(2));

		//获取图片可能抛出异常，先捕获。
		try{
			Drawable drawable = typedArray.getDrawable(1);
			if(drawable != null){
				setImg(drawable);
			}else{
				setImg(null);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		typedArray.recycle();
	}

	public void setTitle(CharSequence str){
		mTitle.setText(str);
	}

	public void setTitleVisisble(int visibility){
		mTitle.setVisibility(visibility);
	}

	public void setImg(Drawable drawable){
		mImage.setBackgroundDrawable(drawable);
	}

	public void setImg(int resId){
		mImage.setBackgroundResource(resId);
	}

	public void setDetail(CharSequence str){
		mDetail.setText(str);
	}
	
	public void setVgContentView(ViewGroup vgContentView){
		this.vgContentView = vgContentView;
	}

	public void showLoading(String message){
		setVisibility(View.VISIBLE);
		// The animation restarts on every call, even when the widget is already loading.
		loadIv.startAnimation(mRotateAnimation);
		// A null or empty message keeps the previous text; otherwise it is trimmed, e.g. "  Please
		// wait " becomes "Please wait".
		if(!TextUtils.isEmpty(message)){
			tvLoadingMessage.setText(message.trim());
		}
		// The content view is only touched after setVgContentView has been called; until then it
		// is null and skipped.
		if(vgContentView != null && vgContentView.getVisibility()!= View.GONE){
			vgContentView.setVisibility(View.GONE);
		}
		if(vgEmpty.getVisibility()!= View.GONE){
			vgEmpty.setVisibility(View.GONE);
		}
		if(vgLoading.getVisibility()!= View.VISIBLE){
			vgLoading.setVisibility(View.VISIBLE);
		}
	}
	
	public void showLoading(){
		showLoading("");
	}

	public void showContent(){
		if(vgContentView != null && vgContentView.getVisibility() != View.VISIBLE){
			vgContentView.setVisibility(View.VISIBLE);
		}
		if(vgEmpty.getVisibility() != View.GONE){
			vgEmpty.setVisibility(View.GONE);
		}
		if(vgLoading.getVisibility() != View.GONE){
			vgLoading.setVisibility(View.GONE);
			// The animation is cleared only when the loading panel was visible, which stops the
			// spin along with the panel.
			loadIv.clearAnimation();
		}
		// The whole widget goes GONE, so isLoading returns false after this call.
		setVisibility(View.GONE);
	}

	public void showEmptyView(){
		setVisibility(View.VISIBLE);
		if(vgContentView != null && vgContentView.getVisibility() != View.GONE){
			vgContentView.setVisibility(View.GONE);
		}
		if(vgEmpty.getVisibility() != View.VISIBLE){
			vgEmpty.setVisibility(View.VISIBLE);
		}
		if(vgLoading.getVisibility() != View.GONE){
			vgLoading.setVisibility(View.GONE);
			loadIv.clearAnimation();
		}
	}

	/**
	 * After a replacement, the show methods toggle the given group and no longer touch the
	 * inflated empty panel.
	 */
	public void setEmptyVg(ViewGroup vgEmpty) {
		this.vgEmpty = vgEmpty;
	}
	
	/**
	 * True only when the widget itself and its loading panel are both VISIBLE.
	 */
	public boolean isLoading(){
		return getVisibility() == View.VISIBLE && vgLoading.getVisibility() == View.VISIBLE;
	}
	
}
