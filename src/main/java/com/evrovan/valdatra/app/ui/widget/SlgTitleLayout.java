/*
 * A title bar that inflates a layout and sets its text from an XML attribute or from setTitleText.
 * It calls onChangeTheme each time its window becomes visible, and that method does nothing here.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.theme.OnThemeListener;

public class SlgTitleLayout extends FrameLayout implements OnThemeListener {
	
	private View mVBg;
	private TextView mTvText;

	public SlgTitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.valdatra_slg_title_layout, this);

		TypedArray tray = context.obtainStyledAttributes(attrs, R.styleable.slgTitle);
		String title = tray.getString(0);
		if (!TextUtils.isEmpty(title)) {
			// Runs before mTvText is assigned; this works because setTitleText looks up the text
			// view by id on each call.
			setTitleText(title);
		}
		tray.recycle();
		
		mVBg = findViewById(R.id.title_content_layout);
		mTvText = (TextView)findViewById(R.id.tv_title);
	}
	
	@Override
    protected void onWindowVisibilityChanged(int visibility) {
		// The theme hook runs before the change is passed on to the superclass.
		if (visibility == View.VISIBLE) {
			onChangeTheme();
		}
        super.onWindowVisibilityChanged(visibility);
    }
	
	@Override
	public void onChangeTheme() {
		
	}
	
	public void setTitleText(String title) {
		TextView tv = (TextView)findViewById(R.id.tv_title);
        tv.setText(title);
	}
	
	/**
	 * Takes a string resource id, which the TextView resolves.
	 */
	public void setTitleText(int resId) {
		TextView tv = (TextView)findViewById(R.id.tv_title);
        tv.setText(resId);
	}
}
