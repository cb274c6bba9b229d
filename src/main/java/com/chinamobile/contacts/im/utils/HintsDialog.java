/*
 * Shows a modal dialog with a title, a hint text (at most 10 lines), an optional image, an
 * optional checkbox and a positive and negative button. The constructor inflates the layout and
 * applies the style. The setter methods store button labels and listeners. On the first show,
 * onCreate fills in any missing listener and labels and binds the buttons. Label and listener
 * setters therefore only take effect if they are called before the dialog is first shown.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.pisa.activity.R;

public class HintsDialog extends BaseDialog {
	private Context mContext;
	private String mTitle, mHints;
	private Button positiveBtn, negativeBtn;
	private ButtonListener mListener, mListener1;
	/**
	 * style picks the button layout: STYLE_SINGLE_BUTTON hides the negative button, STYLE_CHECKBOX
	 * shows the checkbox. Tag is a caller-owned integer that the dialog itself never reads.
	 */
	private int style, Tag;
	private String positiveName, negativeName;
	private ImageView imageView;
	private TextView tvHints;
	private CheckBox check_box;

	public static int STYLE_SINGLE_BUTTON = 1;
	public static int STYLE_DEFAULT = 0;
	public static final int STYLE_CHECKBOX = 3;

	public HintsDialog(Context context, int style, String title, String hints) {
		super(context);
		mContext = context;
		mTitle = title;
		mHints = hints;
		this.style = style;
		initView();
	}

	public HintsDialog(Context context, String title, String hints) {
		super(context);
		mContext = context;
		mTitle = title;
		mHints = hints;
		this.style = STYLE_DEFAULT;
		initView();
	}

	public void setTag(int tag) {
		this.Tag = tag;
	}

	public int getTag() {
		return Tag;
	}

	/**
	 * Runs from both constructors, so the views exist right away. setRes, setHits and the getters
	 * can therefore be used before show.
	 */
	private void initView() {
		setContentView(R.layout.hints_dialog);
		imageView = (ImageView) findViewById(R.id.image);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvHints = (TextView) findViewById(R.id.hints);
		tvTitle.setText(mTitle);
		tvHints.setText(mHints);
		tvHints.setMaxLines(10);
		positiveBtn = (Button) findViewById(R.id.dialog_btn_positive);
		negativeBtn = (Button) findViewById(R.id.dialog_btn_negative);
		check_box = (CheckBox) findViewById(R.id.merger_contacts_dialog_show);
		// The style is applied here for the value given at construction. show applies it again, so
		// a later setStyle still takes effect.
		if (style == STYLE_SINGLE_BUTTON) {
			negativeBtn.setVisibility(View.GONE);
			positiveBtn.setGravity(Gravity.CENTER);
		} else if (style == STYLE_CHECKBOX) {
			check_box.setVisibility(View.VISIBLE);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Defaults must be resolved before setButton() reads positiveName and negativeName, which
		// is why init runs first.
		super.onCreate(savedInstanceState);
		init();
		setButton();
	}

	private void init()

	{
		setDefaultListenerIfNeed();
		setDefaultButtonNameIfNeed();
	}

	private void setDefaultListenerIfNeed() {
		// With no caller listener, the positive button still closes the dialog through this
		// default.
		if (mListener == null) {
			ButtonListener listener = new ButtonListener() {

				@Override
				public void OnPositiveButtonClickListener(String data) {
					dismiss();
				}

			};
			setButton(listener);
		}
	}

	public void setButton(ButtonListener listener, ButtonListener listener1, int positiveId,
			int negativeId) {
		mListener = listener;
		mListener1 = listener1;
		// A zero id keeps the earlier label. setDefaultButtonNameIfNeed later turns an empty label
		// into the sure or cancel string.
		if (positiveId != 0) {
			positiveName = mContext.getString(positiveId);
		}
		if (negativeId != 0) {
			negativeName = mContext.getString(negativeId);
		}
	}

	private void setDefaultButtonNameIfNeed() {
		if (TextUtils.isEmpty(positiveName)) {
			positiveName = mContext.getString(R.string.sure);
		}
		if (TextUtils.isEmpty(negativeName)) {
			negativeName = mContext.getString(R.string.cancel);
		}
	}

	/**
	 * 设置按钮显示
	 * 
	 * @param listener
	 * @param positiveId
	 * @param negativeId
	 */
	public void setButton(ButtonListener listener, int positiveId,
			int negativeId) {
		mListener = listener;
		if (positiveId != 0) {
			positiveName = mContext.getString(positiveId);
		}
		if (negativeId != 0) {
			negativeName = mContext.getString(negativeId);
		}
	}

	public void setButton(ButtonListener listener, int... buttonIds) {
		mListener = listener;
		// Ids are positional: the first sets the positive label, the second the negative label,
		// and any further ids are ignored. With no ids, only the listener changes.
		if (buttonIds.length > 0) {
			positiveName = mContext.getString(buttonIds[0]);
		}
		if (buttonIds.length > 1) {
			negativeName = mContext.getString(buttonIds[1]);
		}
	}

	public void setButton(ButtonListener listener) {
		mListener = listener;
	}

	/**
	 * Without this listener, the negative button only dismisses the dialog.
	 */
	public void setNegtiveButton(ButtonListener listener) {
		mListener1 = listener;
	}

	/**
	 * 设置按钮监听
	 */
	private void setButton() {
		positiveBtn.setText(positiveName);
		negativeBtn.setText(negativeName);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners receive an empty string as data. The dialog is dismissed after the
				// positive callback in every case.
				if (mListener != null) mListener.OnPositiveButtonClickListener("");
				dismiss();
			}
		});

		negativeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When a negative listener is set, it is called and then the dialog is dismissed.
				// Otherwise the button only dismisses.
				if (mListener1 != null)
					mListener1.OnPositiveButtonClickListener("");
				else
					dismiss();
				dismiss();
			}
		});
	}

	public void setpositive(String positive) {
		this.positiveName = positive;
	}

	public void setnegativeName(String negative) {
		this.negativeName = negative;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	/**
	 * Setting an image also makes the image view visible, since the code assumes it starts hidden.
	 */
	public void setRes(int res) {
		imageView.setImageResource(res);
		imageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Unlike the label setters, this updates the visible text immediately, even after the dialog
	 * is shown.
	 */
	public void setHits(String hints) {
		mHints = hints;
		tvHints.setText(mHints);
	}

	public void setCheckBoxText(String text) {
		check_box.setText(text);
	}

	public CheckBox getCheckBox() {
		return check_box;
	}

	public TextView getTvHints() {
		return tvHints;
	}

	@Override
	public void show() {
		super.show();
		if (style == STYLE_SINGLE_BUTTON) {
			negativeBtn.setVisibility(View.GONE);
			positiveBtn.setGravity(Gravity.CENTER);
			// Assumes the positive button sits in a LinearLayout. Clearing the left margin centres
			// the single remaining button.
			LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams) positiveBtn
					.getLayoutParams();
			lllp.leftMargin = 0;
		} else if (style == STYLE_CHECKBOX) {
			check_box.setVisibility(View.VISIBLE);

		}
	}
}
