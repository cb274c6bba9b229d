/*
 * Shows a hint dialog with an image, a title, a replaceable centre area, positive and negative
 * buttons, two extra buttons and an optional edit field. Callers set the style, image, names,
 * listeners and centre view before showing it. onCreate then builds the views, applies the style,
 * fills in default names and listener, and wires the buttons. Setters called after creation also
 * update the built views. Button presses reach the caller through
 * ButtonListener.OnPositiveButtonClickListener with an empty string.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.contacts.im.utils.BaseDialog;
import com.huawei.pisa.activity.R;

public class HintsDialogEx extends BaseDialog{
	
	/**
	 * onCreate compares style against the literals 1, 2 and 3, so these constants must keep those
	 * values. Style 1 hides the negative button, 2 shows the edit field, and 3 hides the positive
	 * button; any other value shows both buttons.
	 */
	public static final int STYLEDEFAULT = 0;
	public static final int STYLESINGLEBUTTON = 1;
	public static final int CHANGE_CONTACT_NAME = 2;
	public static final int SYTLESINGLEBUTTONEGATIVE = 3;
	
	private int style;
	
	private Context mContext;
	private int res;
	
	private String mTitle;
	
	private Button positiveBtn;
	private Button negativeBtn;
	
	private Button btn1;
	private Button btn2;
	
	private String positiveName;
	private String negativeName;
	
	private LinearLayout mContainer;
	private View mOtherConterView;
	private LinearLayout mDefaultCenterView;

	ImageView imageView;
	
	private ButtonListener mListener;
	
	private ButtonListener mListener1;
	
	private EditText name_ed;
	
	public HintsDialogEx(Context context, String title,String hints) {
		super(context);
		mContext = context;
		mTitle = title;
		style = STYLEDEFAULT;
	}
	
	public void setTag(int tag) {
		Tag = tag;
	}
	public int getTag() {
		return Tag;
	}
	/**
	 * A plain int stored only for callers to read back; nothing in the dialog uses it.
	 */
	private int Tag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hints_dialog_ex);
		
		imageView = (ImageView) findViewById(R.id.image);
		// res is read only here, so setRes must be called before the dialog is created.
		imageView.setImageResource(res);
		
		TextView tvTitle = (TextView)findViewById(R.id.title);
		tvTitle.setText(mTitle);
		
		positiveBtn = (Button)findViewById(R.id.dialog_btn_positive);
		negativeBtn = (Button)findViewById(R.id.dialog_btn_negative);
		
		mContainer = (LinearLayout)findViewById(R.id.center_container);
		mDefaultCenterView = (LinearLayout)findViewById(R.id.default_content_layout);
		// A view given to setCenterContainerView before creation replaces the default content at
		// this point.
		if (mOtherConterView != null) {
			mDefaultCenterView.setVisibility(View.GONE);
			mContainer.addView(mOtherConterView);
		}
		btn1 = (Button)findViewById(R.id.dialog_btn_one);
		btn2 = (Button)findViewById(R.id.dialog_btn_two);
		name_ed = (EditText)findViewById(R.id.edit);
		btn1.setTag(0);
		btn2.setTag(1);
		if (style == 1) {
			negativeBtn.setVisibility(View.GONE);
			positiveBtn.setGravity(Gravity.CENTER);

		} else if (style == 2) {
			name_ed.setVisibility(View.VISIBLE);
		} else if (style == 3) {
			positiveBtn.setVisibility(View.GONE);
			negativeBtn.setGravity(Gravity.CENTER);
		}else {
			positiveBtn.setVisibility(View.VISIBLE);
			negativeBtn.setVisibility(View.VISIBLE);
		}
		// init must run before setButton(), because it fills in the default listener and button
		// names that setButton() then copies onto the buttons.
		init();
		
		setButton();
		
	}

	private void init() {
		if (style == 2) {
			
		
		} 
		setDefaultListenerIfNeed();
		setDefaultButtonNameIfNeed();
	}

	private void setDefaultListenerIfNeed() {
		// Without a caller listener, the positive button just dismisses the dialog.
		if(mListener == null){
			ButtonListener listener = new ButtonListener() {
				public void OnPositiveButtonClickListener(String data) {
					dismiss();
				}
			};
			setButton(listener);
		}
	}
	
	/**
	 * Must be called after onCreate has assigned btn1; the text is parsed as HTML.
	 */
	public void setButtonOne(String msg) {
	
		btn1.setText(Html.fromHtml(msg));
		
	}
	
	public void setButtonTwo(String msg) {
		
		btn2.setText(Html.fromHtml(msg));
		
	}
	
	private void setDefaultButtonNameIfNeed(){
		// Null or empty names fall back to the ok and cancel strings; names set earlier by setters
		// are kept.
		if(TextUtils.isEmpty(positiveName)){
			positiveName = mContext.getString(R.string.ok);
		}
		if(TextUtils.isEmpty(negativeName)){
			negativeName = mContext.getString(R.string.cancel);
		}
	}
	
	/**
	 * A resource id of 0 keeps the current name. Java picks this fixed two-int overload over the
	 * varargs one whenever exactly two ids are passed.
	 */
	public void setButton(ButtonListener listener,int positive,int negative){
		mListener = listener;
		if(positive != 0){
			positiveName = mContext.getString(positive);
		}
		if(negative != 0){
			negativeName = mContext.getString(negative);
		}
		
	}
	
	/**
	 * The first id names the positive button and the second names the negative one. Extra ids are
	 * ignored, and with no ids only the listener changes.
	 */
	public void setButton(ButtonListener listener, int... button){
		mListener = listener;
		if(button.length > 0){
			positiveName = mContext.getString(button[0]);
		}
		if(button.length > 1){
			negativeName = mContext.getString(button[1]);
		}
	}
	
	public void setButton(ButtonListener listener){
		mListener = listener;
	}

	public void setNegtiveButton(ButtonListener listener){
		mListener1 = listener;
	}
	
	private void setButton() {
		positiveBtn.setText(positiveName);
		negativeBtn.setText(negativeName);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The positive button does not close the dialog by itself, so a caller listener
				// has to dismiss it.
				if(mListener != null){
					mListener.OnPositiveButtonClickListener("");
				}
			}
		});
		
		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The negative button always ends by dismissing the dialog, after first calling
				// mListener1 with an empty string if one is set.
				if(mListener1 != null)
				{
					mListener1.OnPositiveButtonClickListener("");
				}else {
					dismiss();
				}
				dismiss();
			}
		});
	}
	
	public void setpositive(String positive){
		if(positiveBtn != null){
			positiveBtn.setText(positive);
		}
		positiveName = positive;
	}
	
	public void setnegativeName(String name){
		if(negativeBtn != null){
			negativeBtn.setText(name);
		}
		negativeName = name;
	}
	
	/**
	 * After creation the view is added at once; before creation it is stored and added in
	 * onCreate. Either way the default content is hidden.
	 */
	public void setCenterContainerView(View v, int duration) {
		mOtherConterView = v;
		if (mContainer != null) {
			mDefaultCenterView.setVisibility(View.GONE);
			mContainer.addView(v);
		}
	}
	
	public void setStyle(int style) {
		this.style = style;
	}
	
	public void setRes(int res) {
		this.res = res;
	}

	public void setHits(String hints) {
	
		
	}
	
	/**
	 * Reads the edit field that style 2 shows. It is only usable after onCreate.
	 */
	public String getTextName() {
		return name_ed.getText().toString();
	}
	
	
	/**
	 * btn1 and btn2 carry tags 0 and 1, so one shared listener can tell them apart. Before
	 * onCreate both buttons are null and the call does nothing.
	 */
	public void setButtonClick(View.OnClickListener listern) {
		if (btn1 != null) {
			btn1.setOnClickListener(listern);
		}
		if (btn2 != null) {
			btn2.setOnClickListener(listern);
		}

	}
	
}
