/*
 * Fragment that lists call logs and overlays number-mark info on each row. onCreateView builds the
 * list around a RecentCallsAdapter. onResume subscribes to CallLogLoader and starts its initial
 * load. When that load completes, the rows are filled and the same data is handed to
 * MarkNumberInfoLoader. That loader's result is pushed into the adapter on the UI thread. A mark
 * broadcast redraws the rows while resumed, and onPause undoes the receiver and mark-listener
 * registrations.
 */
package com.chinamobile.contacts.im.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.adapter.RecentCallsAdapter;
import com.chinamobile.contacts.im.data.CallLogLoader;
import com.chinamobile.contacts.im.data.Loader;
import com.chinamobile.contacts.im.data.MarkNumberInfoLoader;
import com.chinamobile.contacts.im.jni.Jni;
import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.ui.ICloudFragment;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.huawei.pisa.activity.R;
import com.evrovan.hmt.sdk.manager.HmtSdkManager;

import java.util.ArrayList;
import java.util.HashMap;

public class StrangeNumMarkFragment extends ICloudFragment implements View.OnClickListener{
	
	private View mView;
	private ListView mCalllogsList;
	private TextView emptyTV;
	private RecentCallsAdapter mCallsAdapter;
	
	/**
	 * Only redraws existing rows; registered in onResume and unregistered in onPause, so
	 * broadcasts arriving while paused are missed.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			mCallsAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.strange_num_mark_fragment, container, false);
		initView();
		initActionBar();
		return mView;
	}
	
	private void initView(){
	    
	    // Guarded so that recreating the view does not initialise the SDK a second time.
	    if (!HmtSdkManager.getInstance().isInit()) {
	        HmtSdkManager.getInstance().init(App.getAppContext());
        }
		// The adapter survives view recreation and starts with a null data source until the
		// initial call logs arrive.
		if (mCallsAdapter == null) {
			mCallsAdapter = new RecentCallsAdapter(null, getActivity());
		}
		mCalllogsList = (ListView) mView.findViewById(R.id.calllogs_list);
		emptyTV = (TextView) mView.findViewById(R.id.empty);
		// The empty view shows this loading text while the adapter has no rows, and
		// showInitCallLogsData later swaps it for the no-records text.
		emptyTV.setText("正在加载陌生来电记录");
		mCalllogsList.setEmptyView(mView.findViewById(R.id.empty));
		mCalllogsList.setAdapter(mCallsAdapter);
	}
	
	private void initActionBar() {
		IcloudActionBar actionBar = ((ICloudActivity) getActivity()).getIcloudActionBar();
		actionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_IV);
		actionBar.setDisplayAsUpTitle(getText(R.string.strange_number_mark));
		actionBar.setDisplayAsUpBack(0, null);
		actionBar.setVisibility(0, false);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		LogUtils.i("jjw", "StrangeNumMarkFragment onResume");
		registerMyBroadcastReceive();
		Jni.init(getActivity());
		// The listener is set before startLoadInitData so the completion callback reaches this
		// fragment.
		CallLogLoader.getInstance().setInitLoadListener(loadInitListener);
		CallLogLoader.getInstance().startLoadInitData();
		MarkNumberInfoLoader.getInstance().registerListener(mMarkNumberOnCompleteListener);
	}
	
	
	private void registerMyBroadcastReceive() {
		// Only intents whose action matches this exact string trigger the refresh.
		IntentFilter intentFilter = new IntentFilter("succeed_or_cancel_mark");
		getActivity().registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must pair with the onResume registration, because unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mReceiver);
		MarkNumberInfoLoader.getInstance().unregisterListener(mMarkNumberOnCompleteListener);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; used to move loader results
	 * into the list.
	 */
	Handler mUIHander = new Handler();
	
	CallLogLoader.LoadInitCompleteListener loadInitListener = new CallLogLoader.LoadInitCompleteListener() {
		@Override
		public void onLoadInitComplete() {
			showInitCallLogsData();
		}
	};
	
	Loader.OnLoadCompleteListener<HashMap<?, ?>> mMarkNumberOnCompleteListener = new Loader.OnLoadCompleteListener<HashMap<?, ?>>() {

		@Override
		public void onLoadComplete(Loader<HashMap<?, ?>> loader,
				final HashMap<?, ?> data, boolean bChanged) {
			LogUtils.i("long", "mMarkNumberOnCompleteListener pass");
			// Results from any other loader are ignored. The adapter change is posted to the UI
			// thread, and the loader is stopped after this one result.
			if (loader instanceof MarkNumberInfoLoader) {
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mCallsAdapter.changeMarkNumberData(data);
					}
				});
				loader.stopLoading();
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Shows the initially loaded call logs and starts loading their mark info.
	 */
	private void showInitCallLogsData() {
		final ArrayList<?> data = CallLogLoader.getInstance().getInitData();
		// A null result leaves the list empty and the loading text in place.
		if (data != null) {
			// postAtFrontOfQueue runs this ahead of messages already queued on the handler.
			mUIHander.postAtFrontOfQueue(new Runnable() {

				@Override
				public void run() {
					emptyTV.setText("无陌生来电记录");
					mCallsAdapter.changeDataSource(data);
					// The captured list is still held by the adapter and the mark loader after the
					// loader's copy is cleared.
					CallLogLoader.getInstance().clearInitData();
					// The mark loader gets the same list, and its result returns through
					// mMarkNumberOnCompleteListener.
					MarkNumberInfoLoader.getInstance().changeCallerData(data);
					MarkNumberInfoLoader.getInstance().startLoading();
				}
			});
		}
	}

}
