/*
 * A list row built on CommonLRItemLayout, with a horizontal left wrapper for the title and an
 * optional "new" tag image, and a right wrapper for one image. init creates and places both
 * wrappers before any attributes are read, so the setters have somewhere to add children. The
 * title, tag and right image are each created on the first call that needs them. The size of each
 * view is fixed when it is created; later calls only swap its drawable or text.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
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

public class SimpleListItem extends CommonLRItemLayout{
    //用来处理左侧只有一个TextView显示标题，同时右侧只有一个ImageView显示图标的类型.
	private ImageView mNewTag = null;
	private LinearLayout mLeftLinearWrapper = null;
	private ImageView mIntoDetail = null;
	private LinearLayout mRightLinearWrapper = null;

	public SimpleListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SimpleListItem);

		// Attributes are read by position: 0 is the right image, 1 the title, 2 the tag drawable
		// and 3 the tag visibility.
		String title = typedArray.getString(1);
		Drawable drawableImg = typedArray.getDrawable(0);
		Drawable drawableTag = typedArray.getDrawable(2);

		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}

		// The visibility attribute is read only when a tag drawable exists. Its default is
		// VISIBLE, and it overrides the visibility that setNewTag chose.
		if(drawableTag != null){
			setNewTag(drawableTag);
			int visibility = typedArray.getInt(3, View.VISIBLE);
			setNewTagVisible(visibility);
		}

		// Applied at the default 24dp by 24dp size.
		if(drawableImg != null)
			setRightImg(drawableImg);
		typedArray.recycle();
	}

	public SimpleListItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public SimpleListItem(Context context){
		this(context, null);
	}

	private void init(Context context) {
		mLeftLinearWrapper = new LinearLayout(context);
		setLeftContent(mLeftLinearWrapper);
		mRightLinearWrapper = new LinearLayout(context);
		setRightContent(mRightLinearWrapper);
	}

	public void setRightImg(int resID, int wid, int height){
		Resources res =getResources();
		Drawable drawable = res.getDrawable(resID);
		setRightImg(drawable, wid, height);
	}
	
	public void setRightImg(int resID){
		// -1 equals MATCH_PARENT and passes through unconverted, so this image fills the right
		// wrapper.
		setRightImg(resID, -1, -1);
	}
	
	public void setRightImg(Drawable drawable, int width, int height){

		if(mIntoDetail  == null){
			mIntoDetail = new ImageView(getContext());
			// Negative sizes are layout constants such as MATCH_PARENT (-1) or WRAP_CONTENT (-2)
			// and are kept as they are; other values are dp, e.g. 24 becomes dip2px(24).
			width = (width < 0? width: UICommonUtil.dip2px(getContext(), width));
			height = (height < 0? height: UICommonUtil.dip2px(getContext(), height));
			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(width, height);
			param2.gravity = Gravity.CENTER_VERTICAL;
			mRightLinearWrapper.addView(mIntoDetail, param2);
		}
		mIntoDetail.setBackgroundDrawable(drawable);
	}

	public void setRightImg(Drawable drawable){
		setRightImg(drawable, 24, 24);
	}

	public void setNewTagVisible(int visibility) {
		if(mNewTag != null){
			mNewTag.setVisibility(visibility);
		}
	}

	public void setNewTag(Drawable drawable) {
		// The first call adds a 40dp by 24dp image after any existing children and gives the left
		// wrapper 12dp right padding. In the constructor the title is set first, so the title
		// comes before the tag.
		if (mNewTag == null) {
			mNewTag = new ImageView(getContext());
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					UICommonUtil.dip2px(getContext(), 40),
					UICommonUtil.dip2px(getContext(), 24));
			param.gravity = Gravity.CENTER_VERTICAL;
			mLeftLinearWrapper.addView(mNewTag, param);
			PixelTools.setPaddingDp(mLeftLinearWrapper, 0, 0, 12, 0);
		}

		mNewTag.setBackgroundDrawable(drawable);
		// A null drawable hides the tag; any other drawable shows it.
		setNewTagVisible(drawable == null? View.GONE: View.VISIBLE);
	}

	public CharSequence getTitleText(){
		return getTitleCtrl().getText();
	}

	@Override
	protected TextView getTitleCtrl(){
		TextView tx = super.getTitleCtrl();
		if(tx == null){
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			param.gravity = Gravity.CENTER_VERTICAL;
			tx = getOrCreateTitleCtrl(getContext(), mLeftLinearWrapper, param);
		}

		return tx;
	}
	
	/**
	 * Appends the view after the wrapper's existing children.
	 */
	public void addTextViewLeft(View v , LinearLayout.LayoutParams params){
		mLeftLinearWrapper.addView(v , params);
	}

}
