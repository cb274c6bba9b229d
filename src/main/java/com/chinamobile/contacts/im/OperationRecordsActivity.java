/*
 * Loads stored operation records on a background thread and shows them in a list with a footer
 * link and an empty view. onCreate sets the layout and action bar, then initView builds the list
 * and its adapter, then initVar starts a worker that fills the shared data field. The worker then
 * posts to mhHandler, which runs on the main looper, shows or hides the title and passes the list
 * to the adapter. initView must run before initVar because the handler touches views and the
 * adapter that initView creates.
 */
package com.chinamobile.contacts.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.adapter.OperationRecordsAdapter;
import com.chinamobile.contacts.im.data.OperationRecordsDBHelper;
import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.huawei.pisa.activity.R;

import java.util.ArrayList;

public class OperationRecordsActivity extends ICloudActivity implements
		View.OnClickListener {
	private Context mContext;
	private IcloudActionBar iActionBar;
	private ListView listView;
	private View operation_title;
	private View bottomView;
	private TextView mTextView;
	private View emptyView;
	private OperationRecordsAdapter mAdapter;
	private ArrayList<?> data;

	/**
	 * Explicit intent aimed at this activity; the caller starts it.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, OperationRecordsActivity.class);
	}

	private void initActionBar() {
		iActionBar = getIcloudActionBar();
		iActionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_BTN);
		iActionBar.setDisplayAsUpTitle("操作记录");
		iActionBar.setDisplayAsUpBack(R.drawable.iab_green_back, this);
		// Title button gets empty text and no listener, so only the back area reacts.
		iActionBar.setDisplayAsUpTitleBtn("",
				null);
	}

	@Override
	public void onClick(View v) {
		// Only the back area is handled; it closes the screen, and every other id is ignored.
		switch (v.getId()) {
		case R.id.iab_back_area:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.more_operation_records);
		initActionBar();
		initView();
		initVar();
	}

	private void initVar() {
		// 启动数据处理线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread; the result is written to the shared field and read
				// only after the message below reaches the handler.
				data = OperationRecordsDBHelper.getOperationDataList();
				mhHandler.obtainMessage().sendToTarget();
			}
		}).start();
	}

	/**
	 * Created with the no-argument constructor during construction of the activity, so it is bound
	 * to that thread's looper and handleMessage may touch views.
	 */
	private Handler mhHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// A null or empty list hides the title header.
			if (data == null || data.size() < 1) {
				operation_title.setVisibility(View.GONE);
			} else {
				operation_title.setVisibility(View.VISIBLE);
			}
			// The adapter gets the list as loaded, including a null or empty one.
			mAdapter.changeDataSource(data);
		};
	};

	private void initView() {
		operation_title = findViewById(R.id.operation_title); // 操作记录界面标题
		// Inflated without a parent so it can be added as a list footer.
		bottomView = getLayoutInflater().inflate(R.layout.bottom, null);
		TextView textView = (TextView) bottomView.findViewById(R.id.mTextView1);
		textView.setText(Html.fromHtml("更多操作记录请下载和通讯录或访问"
				+ "<a href='http://pim.example'>http://pim.example</a>查看"));
		// Without LinkMovementMethod the anchor in the HTML text would render but not respond to
		// taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		emptyView = getLayoutInflater().inflate(R.layout.empty_view, null);
		mTextView = (TextView) bottomView.findViewById(R.id.mTextView);
		listView = (ListView) findViewById(R.id.operation_list);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.addFooterView(bottomView);
		emptyView.setVisibility(View.GONE);
		((ViewGroup) listView.getParent()).addView(emptyView);
		listView.setEmptyView(emptyView);
		mAdapter = new OperationRecordsAdapter(mContext);
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
