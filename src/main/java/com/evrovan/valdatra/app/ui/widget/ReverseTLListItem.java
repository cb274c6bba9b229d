/*
 * A list row built on CommonLRItemLayout, with a text column on one side and an image column on
 * the other; reverse swaps the sides. The text column stacks an upper row, which holds the title
 * and then the tag, above a detail TextView. The image column holds the access image and a tip
 * bar. Most child views are created on first use by the private get…Ctrl methods and appended to
 * their wrapper, so the order of first calls sets the order of children. The constructor reads the
 * title, tag, detail and drawable from XML and applies them through those same setters.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.util.UICommonUtil;

public class ReverseTLListItem extends CommonLRItemLayout{
    //用来处理包含tag类型的list ，同时用来处理所有的用TextView显示详情字段的类型。
	private LinearLayout mTLinearWrapper = null;
	private LinearLayout mImageLinearWrapper = null;
	/**
	 * Horizontal row at the top of the text column, receiving the title and the tag as they are
	 * first created.
	 */
	private LinearLayout mUpLinearWrapper = null;
	private TextView mTag = null;
	private TextView mDetail = null;
	private ImageView mAccess = null;
	/**
	 * Either built by getTipView or passed to setTipView, whichever runs first; the other then has
	 * no effect on creation.
	 */
	private View mTip = null;

	public ReverseTLListItem(Context context){
		this(context, null);
	}

	public ReverseTLListItem(Context context, AttributeSet attributeset){
		this(context, attributeset, 0);
	}

	public ReverseTLListItem(Context context, AttributeSet attributeset, int defStyle){
		super(context, attributeset, defStyle);
		// Attributes are read by position: 0 is the title, 1 the drawable, 2 the tag and 3 the
		// detail.
		TypedArray typedArray = context.obtainStyledAttributes(attributeset, R.styleable.SimpleListItem);

		String title = typedArray.getString(0);
		String tag = typedArray.getString(2);
		String detail = typedArray.getString(3);
		Drawable drawable = typedArray.getDrawable(1);

		setOutterPadding(12, 12, 12, 12);
		// Must run before constractRT, because the setters add their views into the wrappers built
		// here.
		initWrapper();
		constractRT(title, tag, detail, drawable);

		typedArray.recycle();
	}

	@Override
	public void reverse(){
		super.reverse();
		setLeftContent(mImageLinearWrapper);
		setRightContent(mTLinearWrapper);
	}

	private void initWrapper(){
		mTLinearWrapper = new LinearLayout(getContext());
		mImageLinearWrapper = new LinearLayout(getContext());
		mUpLinearWrapper = new LinearLayout(getContext());

		constractT();
		setLeftContent(mTLinearWrapper);
		setRightContent(mImageLinearWrapper);
	}

	private void constractT(){
		mTLinearWrapper.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// mDetail is created here, so the lazy branch in getDetailCtrl does not run for rows built
		// by these constructors.
		mDetail = new TextView(getContext());
		mDetail.setMaxLines(2);
		mDetail.setLineSpacing(0, 1.2f);
		mDetail.setGravity(Gravity.CENTER_VERTICAL);
		mDetail.setTextSize(16);
		mDetail.setTextColor(getContext().getResources().getColor(R.color.slg_block_sms_detail_color));
		mDetail.setEllipsize(TextUtils.TruncateAt.END);

		// The upper row is added before the detail, so the title and tag sit above the detail
		// text.
		mTLinearWrapper.addView(mUpLinearWrapper, param);
		mTLinearWrapper.addView(mDetail, param);
	}

	public void setTagTextColor(int color){
		getTagCtrl().setTextColor(color);
	}

	public void setTagText(CharSequence str){
		getTagCtrl().setText(str);
	}

	public void setTagTextSize(float size){
		getTagCtrl().setTextSize(size);
	}

	/**
	 * Uses mDetail directly, which relies on constractT having created it during construction.
	 */
	public void setDetailTextColor(int color){
		mDetail.setTextColor(color);
	}

	public void setDetailText(CharSequence str){
		getDetailCtrl().setText(str);
	}

	public void setDetailTextSize(float size){
		mDetail.setTextSize(size);
	}

	public void setAccessView(Drawable drawable){
		getAccessCtrl().setBackgroundDrawable(drawable);
	}

	public void setImgResource(int resid){
		getAccessCtrl().setBackgroundResource(resid);
	}

	public void setImgVisibility(int visibility){
		getAccessCtrl().setVisibility(visibility);
	}

	@Override
	public void setTitle(CharSequence str){
		getTitleCtrl().setText(str);
	}

	@Override
	protected TextView getTitleCtrl(){
		TextView tx = super.getTitleCtrl();
		if(tx == null){
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			tx = getOrCreateTitleCtrl(getContext(), mUpLinearWrapper, param);
		}

		return tx;
	}

	private TextView getTagCtrl(){
		if(mTag == null){
			mTag = new TextView(getContext());
			mTag.setTextSize(14);
			mTag.setTextColor(getContext().getResources().getColor(R.color.slg_block_sms_detail_color));
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 10dp left margin separates the tag from the title before it.
			param.setMargins(UICommonUtil.dip2px(getContext(), 10), 0, 0, 0);
			mUpLinearWrapper.addView(mTag, param);
		}

		return mTag;
	}
	
	public void setDetailContentMaxLines(int line){
		mDetail.setMaxLines(line);
	}

	private TextView getDetailCtrl(){
		if(mDetail == null){
			mDetail = new TextView(getContext());
			mDetail.setMaxLines(2);
			mDetail.setEllipsize(TextUtils.TruncateAt.END);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mTLinearWrapper.addView(mDetail, param);
		}

		return mDetail;
	}

	private ImageView getAccessCtrl(){
		if(mAccess == null){
			mAccess = new ImageView(getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER_VERTICAL;
			mImageLinearWrapper.addView(mAccess, param);
		}

		return mAccess;
	}

	private View getTipView(){
		if(mTip == null){
			mTip = new View(getContext());
			// The default tip is a 6dp by 48dp bar in the unread colour, centred vertically in the
			// image column.
			LinearLayout.LayoutParams paramTip = new LinearLayout.LayoutParams(UICommonUtil.dip2px(getContext(), 6), UICommonUtil.dip2px(getContext(), 48));
			mTip.setBackgroundColor(getContext().getResources().getColor(R.color.slg_block_sms_unread_tip_color));
			paramTip.gravity = Gravity.CENTER_VERTICAL;
			mImageLinearWrapper.addView(mTip, paramTip);
		}

		return mTip;
	}
	
	/**
	 * Has no effect if a tip already exists. The given visibility is applied before the view is
	 * added with the caller's layout params.
	 */
	public void setTipView(View tipView, ViewGroup.LayoutParams p, int visibility){
		if(mTip == null){
			mTip = tipView;
			mTip.setVisibility(visibility);
			mImageLinearWrapper.addView(mTip, p);
		}
	}

	public void setTipVisibility(int visibility){
		getTipView().setVisibility(visibility);
	}

	public void setTitleColor(int color){
		getTitleCtrl().setTextColor(color);
	}

	private void constractRT(String title, String tag, String detail, Drawable drawable){

		// Null or empty values become "", so the title, tag and detail views are all created, in
		// that order, even when the attributes are missing.
		title = TextUtils.isEmpty(title)? "": title;
		tag = TextUtils.isEmpty(tag)? "": tag;
		detail = TextUtils.isEmpty(detail)? "": detail;

		setTitle(title);
		setTagText(tag);
		setDetailText(detail);
		// The access image is only created when a drawable was given.
		if(drawable != null){
			setAccessView(drawable);
		}
	}
}
