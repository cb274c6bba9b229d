/*
 * An Activity shown as a dialog and set up wholly from Intent extras: a title, a message, colours,
 * gravity, an OK label, an optional text input, an optional list of operator rows, button-hiding
 * flags and an auto-dismiss delay. onCreate reads the extras and fills the views through
 * setTextContent, setInput and addOperatorItem, then startInAnim slides the panel up and fades in
 * the background. Each user dismissal path first sets a result on a clone of the launching Intent,
 * then calls fakeOutAnim, whose fade-end listener hides the keyboard and finishes the Activity.
 * The result extra is KEY_CONFIRM_RESULT, holding false, true or the trimmed input text, or
 * KEY_OPERATOR_RESULT_NAME for operator rows.
 */
package com.evrovan.valdatra.app.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.ui.util.AnimUtils;
import com.evrovan.valdatra.app.util.KeyboardUtils;

public class ConfirmDialogCommon extends Activity implements OnClickListener {
	public static final String KEY_TITLE = "key_title";
	public static final String KEY_MESSAGE = "key_message";
	public static final String KEY_MESSAGE_COLOR = "key_message_color";
	public static final String KEY_CANCEL_BTN_TEXT = "key_cancel_btn_text";
	public static final String KEY_CONFIRM_OK_BTN_TEXT = "key_confirm_ok_btn_text";
	public static final String KEY_CONFIRM_RESULT = "key_confirm_result";
	public static final String KEY_CONFIRM_OK_BTN_COLOR = "key_confirm_ok_btn_color";
	public static final String KEY_TITLE_GRAVITY_FLAG = "key_title_gravity_flag";
	public static final String KEY_MESSAGE_GRAVITY_FLAG = "key_message_gravity_flag";
	public static final String KEY_OPERATOR_RESULT_NAME = "key_operator_result_name";
	public static final String KEY_OPERATOR_LIST_NAME_ARRAY = "key_operator_list_name_array";
	public static final String KEY_INPUT_CONTENT = "key_input_content";
	public static final String KEY_INPUT_HIT = "key_input_hit";
	public static final String KEY_INPUT_MAX_LENGTH = "key_input_max_length";
	public static final String KEY_INPUT_EMPTY_TIP= "key_input_empty_tip";
	//dialog 自动消失前参数控制字段
	public static final String KEY_CONTROL_AUTO_DISSMISS_TIME = "key_control_auto_dissmiss_time";
	//dialog 控制字段，控制buttons的显示与否
	public static final String KEY_CONTROL_FLAGS = "key_control_flags";
	/**
	 * Bit 0 of the long KEY_CONTROL_FLAGS extra. When set, the OK/cancel panel is hidden; for
	 * example, a flags value of 3 hides it.
	 */
	public static final long  KEY_CONTROL_FLAGS_HIDE_BUTTONS  = (1<<0);
	public static final long  KEY_CONTROL_FLAGS_AUTO_DISSMISS = (1<<1);
	public static final String KEY_HIDE_BUTTON = "key_hide_button";
	/**
	 * Defaults to Color.WHITE, which setTextContent treats as "keep the layout's colour".
	 */
	private int mMessageColor;
	private View mAnimLayer;//动画控制控件
	private View mBgLayer;
	/**
	 * Replaced on each in and out animation, so it always holds the latest background fade.
	 */
	private AlphaAnimation mAlphaAnim;
	private String mInputEmptyTip = "";
	/**
	 * Set only by setInput, when content or hint is non-empty. It controls showing and hiding the
	 * keyboard and checking for empty input on OK.
	 */
	private boolean mIsInputDialog = false;
	private EditText mInput;
	/**
	 * Holds -1 when the extra is absent; only values above 0 install a length filter.
	 */
	private int mInputMaxLenght;
	/**
	 * Overwritten in onCreate and null if the extra is missing, so every reader null-checks it.
	 */
	private String[] mOperatorNames = new String[0];
	private static final int ANIM_DURING_IN  = 250;
	private static final int ANIM_DURING_OUT = 250;
	
	/**
	 * Inflates one row per name into the operator panel and stores the name as the row's tag, so
	 * onClick can return it. A null or empty array adds nothing; duplicate names give duplicate
	 * rows that return the same name.
	 */
	private void addOperatorItem(String[] names){
		if(names != null && names.length > 0){
			for(String name : names){
				View item =  LayoutInflater.from(ConfirmDialogCommon.this).inflate(R.layout.valdatra_confirm_dialog_operator_item, null);
				TextView nameTextView = (TextView)item.findViewById(R.id.confirm_dialog_operator_item_name);
				nameTextView.setTag(name);
				nameTextView.setOnClickListener(this);
				nameTextView.setBackgroundResource(R.drawable.valdatra_conversation_list_selector);
				nameTextView.setText(name);
				ViewGroup operatorPanel = (ViewGroup)findViewById(R.id.confirm_dilog_oprator_panel);
				operatorPanel.addView(item);
			}
		}
		
	}
	
	/**
	 * After a 30 ms post, slides the panel down by its own height and fades the background from
	 * 0.65 to 0. The Activity finishes only when the background fade ends, so the result set
	 * before this call is delivered after the animation.
	 */
	private void fakeOutAnim(){
		mAnimLayer.postDelayed(new Runnable() {

			@Override
			public void run() {
				mAnimLayer.clearAnimation();
				mBgLayer.clearAnimation();
				// Y moves from 0 to the panel height, taking it off the bottom; fillAfter keeps it
				// there until finish.
				TranslateAnimation transAnim = new TranslateAnimation(0,0,0,mAnimLayer.getHeight());
				transAnim.setDuration(ANIM_DURING_OUT);
				transAnim.setFillAfter(true);
				mAnimLayer.setVisibility(View.VISIBLE);
				mAnimLayer.startAnimation(transAnim);
				mAlphaAnim = new AlphaAnimation(0.65f,0f);
				mAlphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
				mAlphaAnim.setDuration(ANIM_DURING_OUT);
				mAlphaAnim.setFillAfter(true);
				mAlphaAnim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// Hides the keyboard before finishing, but only for input dialogs where it
						// is still showing.
						if(mIsInputDialog && KeyboardUtils.isShown(ConfirmDialogCommon.this)){
							KeyboardUtils.hide(ConfirmDialogCommon.this, mInput);
						}
						ConfirmDialogCommon.this.finish();
					}
				});
				mBgLayer.setVisibility(View.VISIBLE);
				mBgLayer.startAnimation(mAlphaAnim);
			}
		},30);
        		
	}
	
	/**
	 * Mirrors fakeOutAnim. The posted runnable runs after onCreate returns, and it reads the panel
	 * height at that moment as the start offset.
	 */
	private void startInAnim(){
		mAnimLayer.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mAnimLayer.clearAnimation();
				mBgLayer.clearAnimation();
				TranslateAnimation transAnim = new TranslateAnimation(0, 0, mAnimLayer.getHeight(), 0);
				transAnim.setDuration(ANIM_DURING_IN);
				transAnim.setInterpolator(new AccelerateDecelerateInterpolator());
				transAnim.setFillAfter(true);
				transAnim.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// The keyboard is raised only once the slide-in ends, and only when an
						// input field is shown.
						if(mIsInputDialog){
							KeyboardUtils.show(ConfirmDialogCommon.this,mInput);
						}

					} 
				});
				mAnimLayer.setVisibility(View.VISIBLE);
				mAnimLayer.startAnimation(transAnim);
				// Fades to 0.65, the same value fakeOutAnim starts its fade from, so the
				// background does not jump.
				mAlphaAnim = new AlphaAnimation(0f,0.65f);
				mAlphaAnim.setDuration(ANIM_DURING_IN);
				mAlphaAnim.setInterpolator(new AccelerateDecelerateInterpolator());
				mAlphaAnim.setFillAfter(true);
				mBgLayer.setVisibility(View.VISIBLE);
				mBgLayer.startAnimation(mAlphaAnim);
			}
		},30);
        		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The content view must be set before any findViewById below.
		setContentView(R.layout.valdatra_confirm_dialog_layout);
		mAnimLayer = findViewById(R.id.confirm_dialog_anim_layer);
		mBgLayer = findViewById(R.id.confirm_dialog_anim_bg);
		mBgLayer.setOnClickListener(this);
		
		String title = intent.getStringExtra(KEY_TITLE);
		String message = intent.getStringExtra(KEY_MESSAGE);
		mMessageColor = intent.getIntExtra(KEY_MESSAGE_COLOR, Color.WHITE);
		
		// Read before both addOperatorItem and the hideOptionPanel test, which depend on it.
		mOperatorNames = intent.getStringArrayExtra(KEY_OPERATOR_LIST_NAME_ARRAY);
		
		addOperatorItem(mOperatorNames);
		
		// The spacer shows only when there is a title but no message; for example, title "Delete?"
		// with an empty message makes it visible.
		findViewById(R.id.space_holder_between_title_and_message).setVisibility(TextUtils.isEmpty(message) && !TextUtils.isEmpty(title)?View.VISIBLE:View.GONE);
		
		// White is passed here, so the title keeps the colour from its layout.
		setTextContent(title, R.id.confirm_dilog_title, Color.WHITE,
				intent.getIntExtra(KEY_TITLE_GRAVITY_FLAG, Gravity.CENTER));
		setTextContent(message, R.id.confirm_dilog_msg, mMessageColor,
				intent.getIntExtra(KEY_MESSAGE_GRAVITY_FLAG, Gravity.CENTER));
		
		String okText = intent.getStringExtra(KEY_CONFIRM_OK_BTN_TEXT);
		// A missing or empty OK label falls back to a fixed default text.
		if(TextUtils.isEmpty(okText)) okText = "确定";
		setTextContent(okText, R.id.confirm_dilog_ok, intent.getIntExtra(
				KEY_CONFIRM_OK_BTN_COLOR, Color.WHITE), Gravity.CENTER);

		mInputMaxLenght = intent.getIntExtra(KEY_INPUT_MAX_LENGTH, -1);
		mInputEmptyTip = intent.getStringExtra(KEY_INPUT_EMPTY_TIP);
		// The input row appears only when there is a starting text or a hint.
		setInput(intent.getStringExtra(KEY_INPUT_CONTENT),intent.getStringExtra(KEY_INPUT_HIT),
				R.id.confirm_dilog_input,mInputMaxLenght);

		findViewById(R.id.confirm_dilog_cancle).setOnClickListener(this);
		findViewById(R.id.confirm_dilog_ok).setOnClickListener(this);
		
		// if there are operator's name ,then hide confirm and cancel button
		boolean hideOptionPanel = (mOperatorNames != null && mOperatorNames.length > 0
				|| (intent.getLongExtra(KEY_CONTROL_FLAGS, 0) & KEY_CONTROL_FLAGS_HIDE_BUTTONS) != 0
				|| getIntent().getBooleanExtra(KEY_HIDE_BUTTON, false)
				);
		// The panel is hidden when any one of three things holds: there are operator rows, the
		// HIDE_BUTTONS bit is set, or KEY_HIDE_BUTTON is true.
		findViewById(R.id.confirm_dilog_oprator_ok_cancel).setVisibility(hideOptionPanel ? View.GONE : View.VISIBLE);
		startInAnim();
		// Zero or a negative value disables auto-dismiss. This path calls no setResult, so the
		// caller gets the Activity's default RESULT_CANCELED.
		int dissmissTime = intent.getIntExtra(KEY_CONTROL_AUTO_DISSMISS_TIME, 0);
		if (dissmissTime > 0) {
			AnimUtils.doPostDelay(mBgLayer, dissmissTime, new Runnable() {
				@Override
				public void run() {
					try {
						fakeOutAnim();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	/**
	 * mInput is always assigned, even when the field is hidden, because the animation listeners
	 * pass it to KeyboardUtils. setFilters replaces any filters from the layout, and it is applied
	 * even when the field is hidden.
	 */
	private void setInput(String content,String hit,int targetID,int maxLenght){
		mInput = (EditText)findViewById(targetID);
		if(!TextUtils.isEmpty(content) || !TextUtils.isEmpty(hit)){
			findViewById(R.id.confirm_dilog_input_line).setVisibility(View.VISIBLE);
			mIsInputDialog = true;
			mInput.setHint(hit);
			mInput.setText(content);
			mInput.setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.confirm_dilog_input_line).setVisibility(View.GONE);
			mInput.setVisibility(View.GONE);
		}				
		if(maxLenght > 0){
			InputFilter[] filter = new InputFilter[1];
			filter[0] = new LengthFilter(maxLenght);
			mInput.setFilters(filter);
		}
	}

	/**
	 * Empty or null content hides the view. Color.WHITE means "no override", so this method cannot
	 * force white text over a different layout colour.
	 */
	private void setTextContent(String content, int targetID, int textColor,
			int gravityFlag) {
		TextView tempText = (TextView) findViewById(targetID);

		if (TextUtils.isEmpty(content))
			tempText.setVisibility(View.GONE);
		else {
			tempText.setText(content);
			if (Color.WHITE != textColor)
				tempText.setTextColor(textColor);
			tempText.setGravity(gravityFlag);
			tempText.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		// The clone returns every original extra to the caller, plus the result extra.
		Intent data = (Intent) getIntent().clone();
		int id = v.getId();
		if (id == R.id.confirm_dialog_anim_bg || id == R.id.confirm_dilog_cancle) {
			// Background taps and cancel both report RESULT_OK with KEY_CONFIRM_RESULT set to
			// false.
			setResult(RESULT_OK, data.putExtra(KEY_CONFIRM_RESULT, false));
			fakeOutAnim();
		}
		else if (id == R.id.confirm_dilog_ok) {
			String inputString = "";
			if(mIsInputDialog){
				EditText inputEditText = (EditText)findViewById(R.id.confirm_dilog_input);
				inputString = inputEditText.getText().toString().trim();
				// Empty trimmed input blocks closing only when an empty tip was supplied; without
				// a tip, an empty input proceeds and reports true.
				if(TextUtils.isEmpty(inputString)){
					if(!TextUtils.isEmpty(mInputEmptyTip)){
						Toast.makeText(this, mInputEmptyTip, Toast.LENGTH_LONG).show();
						return;
					}
				}
			}
			// The extra's type varies: it is a String when text was entered (for example, "  abc "
			// gives "abc"), otherwise boolean true.
			setResult(RESULT_OK, data.putExtra(KEY_CONFIRM_RESULT,
					(TextUtils.isEmpty(inputString)?true:inputString)));
			fakeOutAnim();
			return;
		}
		else if (id == R.id.confirm_dialog_operator_item_name) {
			// This path sets only the chosen name, taken from the row's tag; KEY_CONFIRM_RESULT is
			// present only if the launching Intent already had it.
			setResult(RESULT_OK, data.putExtra(KEY_OPERATOR_RESULT_NAME, (String)v.getTag()));
			fakeOutAnim();
			return;
		}
	}

}
