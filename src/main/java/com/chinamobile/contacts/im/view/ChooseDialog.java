/*
 * Shows a list-choice dialog with a title, a ListView and negative and positive buttons. Setters
 * called before the dialog is created only store their values in fields, and onCreate copies them
 * onto the views. Setters called afterwards also update the existing views directly. The nested
 * ChooseDialogAdapter supplies the rows. When it is installed through setAdapter, it also becomes
 * the list's item click listener and reports choices through OnItemSelectedListener.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.utils.BaseDialog;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.huawei.pisa.activity.R;

public class ChooseDialog extends BaseDialog {
	
	/**
	 * Button identifiers serve both as the whichId argument of setButtonVisibility and as each
	 * button's view tag. A single listener shared through setOnClickListener can therefore tell
	 * the buttons apart with getTag.
	 */
	public final static int BUTTON_NEGATIVE = 0;
	public final static int BUTTON_POSITIVE = 1;
	
	private final static String TAG = "ChooseDialog";
	
	private TextView mTitleView;
	private String mTitle;
	
	private ListView mListView;
	private ListAdapter mAdapter;
	
	private Button mBtn_Negative;
	/**
	 * Visibility is held here until onCreate applies it to the button. setButtonVisibility and
	 * resetButtonVisibility change it.
	 */
	private int mNegativeVisiable = 1;
	private String mNegativeName;
	private View.OnClickListener nlistener;
	
	private Button mBtn_Positive;
	private int mPositiveVisiable = 1;
	private String mPositiveName;
	private View.OnClickListener plistener;
	
	public ChooseDialog(Context context) {
		super(context);
	}

	public ChooseDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public ChooseDialog(Context context, String title) {
		super(context);
		mTitle = title;
		LogUtils.e(TAG, "ChooseDialog");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the content view is set, because Android
		// rejects the request afterwards. That is why it comes before super.onCreate and
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_dialog);
		
		mTitleView = (TextView)findViewById(R.id.title);
		
		mListView = (ListView)findViewById(R.id.choose_view);
		// The adapter, button texts, listeners and visibility stored by setters before creation
		// are applied from here on.
		mListView.setAdapter(mAdapter);
		// Only a ChooseDialogAdapter handles row clicks; any other ListAdapter gets no item click
		// listener.
		if(mAdapter instanceof ChooseDialogAdapter) {
			mListView.setOnItemClickListener((ChooseDialogAdapter)mAdapter);
		}
		
		mBtn_Negative = (Button)findViewById(R.id.dialog_btn_negative);
		mBtn_Negative.setText(mNegativeName);
		mBtn_Negative.setOnClickListener(nlistener);
		mBtn_Negative.setVisibility(mNegativeVisiable);
		mBtn_Negative.setTag(BUTTON_NEGATIVE);
		
		mBtn_Positive = (Button)findViewById(R.id.dialog_btn_positive);
		mBtn_Positive.setText(mPositiveName);
		mBtn_Positive.setOnClickListener(plistener);
		mBtn_Positive.setVisibility(mPositiveVisiable);
		mBtn_Positive.setTag(BUTTON_POSITIVE);
		
		// A null title leaves the title view with whatever text the layout gives it.
		if(mTitle != null) mTitleView.setText(mTitle);
		
		LogUtils.e(TAG, "ChooseDialog onCreate");
		
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String str) {
		mTitle = str;
		if(mTitleView != null) {
			mTitleView.setText(str);
		}
	}
	
	public ListAdapter getAdapter() {
		return mAdapter;
	}
	
	public void setAdapter(ListAdapter adp) {
		mAdapter = adp;
		if(mListView != null) {
			mListView.setAdapter(mAdapter);
		}
		if(mListView != null && mAdapter instanceof ChooseDialogAdapter) {
			mListView.setOnItemClickListener((ChooseDialogAdapter)mAdapter);
		}
	}
	
	public void setPositive(String title) {
		setPositive(title, null);
	}
	
	public void setPositive(String title, View.OnClickListener listener) {
		mPositiveName = title;
		if(mBtn_Positive != null) {
			mBtn_Positive.setText(title);
		}
		setPositiveListener(listener);
	}
	
	/**
	 * A null listener is stored but not pushed to a button that already exists, so that button
	 * keeps its previous listener.
	 */
	public void setPositiveListener(View.OnClickListener listener) {
		plistener = listener;
		if(mBtn_Positive != null && plistener != null) {
			mBtn_Positive.setOnClickListener(plistener);
		}
	}
	
	public void setNegative(String title) {
		setNegative(title, null);
	}
	
	public void setNegative(String title, View.OnClickListener listener) {
		mNegativeName = title;
		if(mBtn_Negative != null) {
			mBtn_Negative.setText(title);
		}
		setNegativeListener(listener);
	}
	
	public void setNegativeListener(View.OnClickListener listener) {
		nlistener = listener;
		if(mBtn_Negative != null && nlistener != null) {
			mBtn_Negative.setOnClickListener(nlistener);
		}
	}
	
	/**
	 * Any whichId other than BUTTON_NEGATIVE or BUTTON_POSITIVE is ignored. The value is stored,
	 * so it also applies when the buttons are created later.
	 */
	public void setButtonVisibility(int whichId, int visibility) {
		if(whichId == BUTTON_NEGATIVE) {
			mNegativeVisiable = visibility;
			if(mBtn_Negative != null) {
				mBtn_Negative.setVisibility(visibility);
			}
		} else if(whichId == BUTTON_POSITIVE) {
			mPositiveVisiable = visibility;
			if(mBtn_Positive != null) {
				mBtn_Positive.setVisibility(visibility);
			}
		}
	}
	
	public void resetButtonVisibility() {
		mNegativeVisiable = View.VISIBLE;
		mPositiveVisiable = View.VISIBLE;
		if(mBtn_Positive != null ) {
			mBtn_Positive.setVisibility(View.VISIBLE);
		}
		if(mBtn_Negative != null) {
			mBtn_Negative.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Both buttons get the same listener, which can tell them apart by the BUTTON_ tag each one
	 * carries.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		setNegativeListener(listener);
		setPositiveListener(listener);
	}
	
	/**
	 * Base class for the dialog's list content. Subclasses supply getView and both click handlers.
	 * mode is stored for subclasses to use; nothing here reads it.
	 */
	public static abstract class ChooseDialogAdapter extends BaseAdapter 
		implements View.OnClickListener, AdapterView.OnItemClickListener {
		protected int mode;
		protected String[] title;
		/**
		 * Stays at -1 until setSelected is called; subclasses decide how the selection is shown.
		 */
		protected int selected = -1;
		protected OnItemSelectedListener listener;
		
		protected ChooseDialogAdapter(String[] arr, int mode) {
			title = arr;
			this.mode = mode;
		}
		
		/**
		 * Both setters return the adapter so they can be chained right after construction.
		 */
		public ChooseDialogAdapter setItemSelectedListener(OnItemSelectedListener listener) {
			this.listener = listener;
			return this;
		}
		
		public ChooseDialogAdapter setSelected(int select) {
			selected = select;
			return this;
		}
		
		@Override
		public int getCount() {
			// The row count is the length of the title array, so the array must be non-null by the
			// time the list lays out.
			return title.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item object. getItemId simply echoes the position, so row 2 has id 2.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * Callback held by the adapter. The meaning of its two ints is set by the adapter subclass
	 * that calls it.
	 */
	public interface OnItemSelectedListener {
		public void onSelected(int index, int select);
	}
	
}
