/*
 * A two-sided list row built on CommonLRItemLayout. The left side is a vertical stack of two
 * horizontal floors: the top holds the title and tag, the bottom holds the subtitle and sub-tag.
 * The right wrapper, for an image or a tip bar, stays GONE until one of them is added. Each child
 * view is created lazily on the first setter call; later calls only change its text or drawable.
 * XML attributes are read by index from the CrossListItem styleable, and reverse swaps the two
 * sides after the base class's reverse.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.util.UICommonUtil;

public class CrossListItem extends CommonLRItemLayout {
	private LinearLayout mLeftTBLinearWrapper = null;
	private LinearLayout mRightLinearWrapper = null;

	private LinearLayout mLTLinearWrapper = null;
	private LinearLayout mRTLinearWrapper = null;
	private LinearLayout mLBLinearWrapper = null;
	private LinearLayout mRBLinearWrapper = null;
	
	private ImageView mRightImg = null;
	private TextView mTag = null;
	private TextView mSubTag = null;

	private TextView mSubTitle = null;

	private Resources mRes = null;
	
	private View mTip = null;

	public CrossListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mRes = getResources();
		// Fixed outer padding is applied before any content is attached.
		setOutterPadding(12, 12, 12, 12);

		// create father container
		mLeftTBLinearWrapper = new LinearLayout(context);
		mRightLinearWrapper = new LinearLayout(context);
		mRightLinearWrapper.setVisibility(View.GONE);

		// create four composition
		mLTLinearWrapper = new LinearLayout(context);
		mRTLinearWrapper = new LinearLayout(context);
		mLBLinearWrapper = new LinearLayout(context);
		mLBLinearWrapper.setPadding(0, 0, 0, 0);
		mRBLinearWrapper = new LinearLayout(context);
		mRBLinearWrapper.setPadding(0, 0, 0, 0);

		// init the left TopBottom LinearLayout
		mLeftTBLinearWrapper = new LinearLayout(context);
		mLeftTBLinearWrapper.setOrientation(LinearLayout.VERTICAL);
		// The weight-1 left cells take all spare width, while the wrap-content right cells keep
		// the tags at their natural width.
		LinearLayout.LayoutParams layParamLeft = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout.LayoutParams layParamRight = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The floors use LinearLayout's default horizontal orientation, so each one places its
		// left cell and right cell side by side.
		LinearLayout floor1 = new LinearLayout(context);
		LinearLayout floor2 = new LinearLayout(context);
		floor1.addView(mLTLinearWrapper, layParamLeft);
		floor1.addView(mRTLinearWrapper, layParamRight);
		floor2.addView(mLBLinearWrapper, layParamLeft);
		floor2.addView(mRBLinearWrapper, layParamRight);
		mLeftTBLinearWrapper.addView(floor1);
		mLeftTBLinearWrapper.addView(floor2);

		setLeftContent(mLeftTBLinearWrapper);
		setRightContent(mRightLinearWrapper);

		// Index 0 is the right image, 1 the title, 2 the tag, 3 the subtitle and 4 the sub-tag.
		// Empty values are skipped, so no views get created for them.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CrossListItem);

		String titleText = ta.getString(1);
		String tagText = ta.getString(2);
		String subTitleText = ta
				.getString(3);
		String subTagText = ta.getString(4);
		Drawable img = ta.getDrawable(0);

		if (!TextUtils.isEmpty(tagText))
			setTagText(tagText);
		if (!TextUtils.isEmpty(titleText))
			setTitle(titleText);
		if (!TextUtils.isEmpty(subTitleText))
			setSubTitle(subTitleText);
		if (!TextUtils.isEmpty(subTagText))
			setSubTagText(subTagText);
		if (img != null)
			setRightImg(img);

		// The TypedArray must be recycled after all reads are done.
		ta.recycle();
	}

	@Override
	public void reverse() {
		// The base class reverses first; then the two wrappers are re-attached on swapped sides.
		super.reverse();
		setLeftContent(mRightLinearWrapper);
		setRightContent(mLeftTBLinearWrapper);
	}

	public CrossListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public CrossListItem(Context context) {
		this(context, null);
	}

	/**
	 * Reuses the base class's title view when one exists. Otherwise it creates one in the top-left
	 * cell, with weight 1 and a 4 dp right margin so it does not touch the tag.
	 */
	@Override
	protected TextView getTitleCtrl() {
		TextView tx = super.getTitleCtrl();
		if (tx == null) {

			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			lay.setMargins(0, 0, UICommonUtil.dip2px(getContext(), 4), 0);
			tx = getOrCreateTitleCtrl(getContext(), mLTLinearWrapper, lay);
		}
		return tx;
	}

	/*
	 * set the right image of the crosslistitem
	 */
	public void setRightImg(Drawable background) {
		// The first call creates a vertically centred ImageView and reveals the right wrapper.
		// Later calls only swap the background drawable.
		if (mRightImg == null) {
			mRightImg = new ImageView(getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER_VERTICAL;
			mRightLinearWrapper.addView(mRightImg, param);
			mRightLinearWrapper.setVisibility(View.VISIBLE);
		}

		mRightImg.setBackgroundDrawable(background);

		invalidate();

	}

	public void setRightImg(int resID) {
		setRightImg(mRes.getDrawable(resID));
	}
	
	public void setTagText(CharSequence text) {
		// The first call creates a 14 sp tag in the top-right cell, 4 dp from the title.
		if (mTag == null) {
			mTag = new TextView(getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param.setMargins(UICommonUtil.dip2px(getContext(), 4), 0, 0, 0);
			mRTLinearWrapper.addView(mTag, param);
			mTag.setTextSize(14);
			mTag.setTextColor(Color.parseColor("#828282"));
		}

		mTag.setText(text);

		invalidate();

	}

	public void setTagText(int resID) {
		setTagText(mRes.getText(resID));
	}

	public void setSubTagText(CharSequence text) {
		// The first call creates the sub-tag in the bottom-right cell, beside the subtitle.
		if (mSubTag == null) {
			mSubTag = new TextView(getContext());
			mRBLinearWrapper.addView(mSubTag);
			mSubTag.setTextSize(14);
			mSubTag.setTextColor(Color.parseColor("#828282"));
		}
		mSubTag.setText(text);
		invalidate();
	}

	public void setSubTagText(int resID) {
		setSubTagText(mRes.getText(resID));
	}

	public void setSubTitle(CharSequence subTitle) {
		// The first call creates a one-line subtitle that is cut with an ellipsis at the end, so
		// long text cannot push the sub-tag out of the row.
		if (mSubTitle == null) {
			mSubTitle = new TextView(getContext());
			mSubTitle.setSingleLine(true);
			mSubTitle.setMaxLines(1);
			mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
			mLBLinearWrapper.addView(mSubTitle);
			mSubTitle.setTextSize(16);
			mSubTitle.setTextColor(Color.parseColor("#828282"));
		}
		mSubTitle.setText(subTitle);
		invalidate();
	}

	public void setSubTitle(int resID) {
		setSubTitle(mRes.getText(resID));
	}

	@Override
	public void setTitle(CharSequence title){
		// Goes through getTitleCtrl, so calling this first creates the title view.
		getTitleCtrl().setText(title);
		invalidate();
	}
	
	public void setTitle(int resID){
		setTitle(mRes.getText(resID));
	}
	
	private View getTipView(){
		// Creates a 6 by 48 dp bar in the right wrapper on first use and makes the wrapper
		// visible. If an image was added earlier, the bar comes after it.
		if(mTip == null){
			mTip = new View(getContext());
			LinearLayout.LayoutParams paramTip = new LinearLayout.LayoutParams(
					UICommonUtil.dip2px(getContext(), 6), UICommonUtil.dip2px(
							getContext(), 48));
			mTip.setBackgroundColor(getContext().getResources().getColor(R.color.slg_block_sms_unread_tip_color));
			paramTip.gravity = Gravity.CENTER_VERTICAL;
			mRightLinearWrapper.addView(mTip, paramTip);
			mRightLinearWrapper.setVisibility(View.VISIBLE);
		}
		return mTip;
	}
	
	public void setTipVisibility(int visibility){
		// Even setting GONE creates the bar and leaves the right wrapper visible.
		getTipView().setVisibility(visibility);
		invalidate();
	}
	
}
