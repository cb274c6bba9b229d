/*
 * Shows a fading popup for one search result, reading name, number, url, source and rating from
 * the extras that initData writes. With type 1 it offers a single dial button. Otherwise it shows
 * one detail button when there is no number, or a dial and detail pair when there is one. Button
 * taps dial through SearchDialHelper or open ResultDetailActivity with the url, then finish.
 * Tapping the backdrop fades it out before finishing.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.BaseActivity;

public class ResultDailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Keys shared by initData and onCreate; both must use the same names for the popup to read
	 * what the caller wrote.
	 */
	private static final String KEY_TYPE = "type";
	private static final String KEY_NAME = "name";
	private static final String KEY_NUMBER = "number";
	private static final String KEY_SOURCE = "source";
	private static final String KEY_RATING = "rating";
	private static final String KEY_URL = "url";

	private static final String WWW_PREFIX = "www";
	private static final String HTTP_PREFIX = "http://";

	private int type;
	private String name;
	private String number;
	private String url;
	private float rating;
	private String source;
	private TextView mName;
	private TextView mNumber;
	private RelativeLayout mBack;
	private FrameLayout btn;
	private LinearLayout doubleBtn;
	private String mCurrentSearchKeyword;
	private String mCurrentSearchType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.valdatra_search_result_dail_layout);
		
		// A missing rating reads as -1, the same value initData stores for an empty rating string.
		rating = getIntent().getFloatExtra(KEY_RATING, -1);
		source = getIntent().getStringExtra(KEY_SOURCE);
		// These two extras are only carried through to ResultDetailActivity.
		mCurrentSearchType = getIntent().getStringExtra(
				"search_action_type");
		mCurrentSearchKeyword = getIntent().getStringExtra(
				"search_action_keyword");

		mName = (TextView)findViewById(R.id.name);
		mNumber = (TextView)findViewById(R.id.number);
		// type 1 shows the dial button, anything else the detail buttons
		type = getIntent().getIntExtra(KEY_TYPE, 1);
		name = getIntent().getStringExtra(KEY_NAME);

		mName.setText(name);

		number = getIntent().getStringExtra(KEY_NUMBER);
		url = getIntent().getStringExtra(KEY_URL);

		btn = (FrameLayout) findViewById(R.id.missed_call_callout);
		btn.setOnClickListener(this);
		doubleBtn = (LinearLayout) findViewById(R.id.two_button);

		// The backdrop fades in over 300 ms; animOut runs the reverse fade and finishes when it
		// ends.
		AlphaAnimation backAnimation = new AlphaAnimation(0.0f, 1.0f);

		backAnimation.setDuration(300);
		mBack = (RelativeLayout) findViewById(R.id.dail_back);
		mBack.startAnimation(backAnimation);
		mBack.setOnClickListener(this);
		mBack.setClickable(true);

		if (type == 1) {
			showDail();
		} else {
			showDetail();
		}
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		// The single button dials when a number exists and otherwise opens the detail page. The
		// popup finishes either way, even when openMerchantDetail ignores the url.
		if (viewId == R.id.missed_call_callout) {
			if (!TextUtils.isEmpty(number)) {
				SearchDialHelper.dailOut(number, this);
			} else {
				openMerchantDetail(name, url);
			}
			finish();
		} else if (viewId == R.id.dail_back) {
			animOut();
		} else if (viewId == R.id.left_button) {
			SearchDialHelper.dailOut(number, this);
			finish();
		} else if (viewId == R.id.right_button) {
			openMerchantDetail(name, url);
			finish();
		}
	}

	private void openMerchantDetail(String name, String url) {
		if (!TextUtils.isEmpty(url)
				&& ((url.startsWith(HTTP_PREFIX) || url.startsWith(WWW_PREFIX)))) {
			Log.v("topic", "*****" + url);

			if (url.startsWith(WWW_PREFIX)) {
				url = HTTP_PREFIX + url;
			}
			Intent intent = new Intent(this, ResultDetailActivity.class);
			intent.putExtra(ResultDetailActivity.INTENT_EXTRA_rating, rating);
			intent.putExtra(ResultDetailActivity.INTENT_EXTRA_source, source);
			intent.putExtra("search_action_type",
					mCurrentSearchType);
			intent.putExtra("search_action_keyword",
					mCurrentSearchKeyword);
			ResultDetailActivity.initIntent(intent, name, url);
			startActivity(intent);
		}
	}

	private void showDetail() {
		// With no number the single button serves as the detail button. With a number, both
		// buttons show and this activity listens to them.
		if (TextUtils.isEmpty(number)) {
			mNumber.setText("无联系电话");
			btn.setVisibility(View.VISIBLE);
			doubleBtn.setVisibility(View.GONE);
			TextView btnText = (TextView) findViewById(R.id.one_btn_tv);
			btnText.setText("详情");
		} else {
			mNumber.setText(number);
			btn.setVisibility(View.GONE);
			doubleBtn.setVisibility(View.VISIBLE);
			TextView left = (TextView) findViewById(R.id.left_button);
			left.setOnClickListener(this);
			TextView right = (TextView) findViewById(R.id.right_button);
			right.setOnClickListener(this);
		}
	}

	private void showDail() {
		btn.setVisibility(View.VISIBLE);
		doubleBtn.setVisibility(View.GONE);
		mNumber.setText(number);
		TextView btnText = (TextView) findViewById(R.id.one_btn_tv);
		btnText.setText("拨号");
	}

	/**
	 * Fills an Intent for this activity. The rating arrives as text and is parsed to a float, and
	 * an empty or null string stores -1. A string that is not a number makes Float.parseFloat
	 * throw NumberFormatException.
	 */
	public static void initData(Intent intent, String name, String number,
			int type, String url, String source, String rating) {

		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_NAME, name);
		intent.putExtra(KEY_NUMBER, number);
		intent.putExtra(KEY_SOURCE, source);
		if (!TextUtils.isEmpty(rating)) {
			intent.putExtra(KEY_RATING, Float.parseFloat(rating));
		} else {
			intent.putExtra(KEY_RATING, -1F);
		}
		intent.putExtra(KEY_TYPE, type);

	}

	private void animOut() {
		// Disabling clicks stops a second tap from starting another fade-out while this one runs.
		mBack.setClickable(false);

		AlphaAnimation backAnimation = new AlphaAnimation(1.0f, 0.0f);
		backAnimation.setDuration(300);

		backAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		mBack.startAnimation(backAnimation);
	}

}
