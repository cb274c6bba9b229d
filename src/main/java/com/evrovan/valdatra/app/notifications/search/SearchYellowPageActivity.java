/*
 * Runs a search screen where each text change collapses and refreshes the result list. A local
 * contact/app search goes through a lazily created search manager, and remote hint words are
 * fetched from the search service after a 100 ms delay. Answers of either kind are dropped unless
 * they still match the current trimmed input; otherwise they are pushed into SearchResultAdapter
 * and followed by notifyDataSetChanged. Submitting a word opens SearchActivity with that word and,
 * when a recent call location is usable, its coordinates and city. Contact and app changes discard
 * the local search manager, and onDestroy nulls the delayed-hint runnable, which both that
 * runnable and the hint listener check first.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.notifications.search.local.ContactApkResultMatchObject;
import com.evrovan.valdatra.app.notifications.search.local.ContactApkSearchManager;
import com.evrovan.valdatra.app.notifications.search.local.LocalSearchFactory;
import com.evrovan.valdatra.app.phone.CallLocationCollector;
import com.evrovan.valdatra.app.search.main.SearchActivity;
import com.evrovan.valdatra.app.util.KeyboardUtils;
import com.evrovan.valdatra.app.util.OS;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.Location.LocationInfo;
import com.evrovan.valdatra.framework.Location.LocationUtil;
import com.evrovan.valdatra.framework.bigram.OnQueryFinished;
import com.evrovan.valdatra.framework.bigram.ResultMatchObj;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.telephony.ContactChangeObserver;

import java.util.ArrayList;

public class SearchYellowPageActivity extends Activity implements View.OnClickListener {

	private TextView mSearchBtn;
	private EditText mInput;
	private View mDel;
	private ListView mListView;
	
	private SearchResultAdapter mAdapter;
	
	private ISearchService mSearchService;
	/**
	 * Handle of the hint request in flight, kept so a newer keystroke can cancel it before
	 * starting another.
	 */
	private Runnable mFetchHintRunnable;
	
	private TextWatcher mWatcher;
	
	private ISearchService.OnSearchHintListener mHintListener = new ISearchService.OnSearchHintListener() {
		@Override
		public void notifyGetHint(String query, ArrayList<String> hints) {
			// A null runnable means the activity was destroyed, so late answers are ignored.
			if (delayedFetchHint == null)
				return;

			// Hints are shown only when more than one arrives and the first echoes the current
			// trimmed input; that echo is removed and the rest become remote rows. For example,
			// [pizza, pizza hut, pizza bar] for the input pizza shows two rows; any other answer
			// clears the remote rows.
			if (hints != null && hints.size() > 1
					&& mInput.getText().toString().trim().equals(hints.get(0))) {
				hints.remove(0);
				mAdapter.addRemote(hints);
			} else
				mAdapter.clearRemote();

			mAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.valdatra_search_yellow_page_layout);
		
		// The ping is counted only when the launch came from the notification.
		if (getIntent().getBooleanExtra("is_click_from_notification", false)) {
			PingbackService.getInst().increamentPingBackCount("TZ_SB_CL");
		}
        
		mSearchBtn = (TextView) initView(R.id.search_action_btn);
		mSearchBtn.setOnClickListener(this);
		mDel = initView(R.id.search_notification_del_btn);
		
		mInput = (EditText) findViewById(R.id.search_notification_input);
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Search, done and plain Enter submit the trimmed text; returning true consumes
				// the action.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					startSearch(mInput.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
		
		mWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The button label switches on emptiness, matching onClick, where an empty box
				// closes the screen instead of searching.
				mSearchBtn.setText((s.length() == 0) ? "取消" : "搜索");
				mDel.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
				doLocalAndHintActions();
			}
		};
		mInput.addTextChangedListener(mWatcher);
		
		mListView = (ListView) findViewById(R.id.search_result_list);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.valdatra_shape_line));
		mListView.setDividerHeight(1);
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-down anywhere on the list hides the keyboard; returning false leaves
				// scrolling and row clicks to the list.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					KeyboardUtils.hide(SearchYellowPageActivity.this, mListView);
				return false;
			}
		});

		mAdapter = new SearchResultAdapter(this);
		mListView.setAdapter(mAdapter);

		mSearchService = ValdatraSystem.getCurrent()
				.getService(ISearchService.class);
		
		registerObservers();
		startLocate();
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent makes later getIntent calls see the newest intent.
		setIntent(intent);
		startLocate();
	}

	@Override
	protected void onDestroy() {
		try {
			unRegisterObservers();
			// Nulling the runnable turns a still-scheduled delayedFetchHint and any late hint
			// answer into no-ops, since both check this field first.
			delayedFetchHint = null;
			clearOldSearchContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void startLocate() {
		try {
			LocationInfo info = CallLocationCollector.getInst()
					.getRecentCallLocationIfUsable(300*1000L);
			// A time of 0 marks that no usable recent location exists, so a new locate is started.
			if (info.getTime() == 0) {
				CallLocationCollector.getInst().startLocate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private ContactChangeObserver mContactObserver;
	private BroadcastReceiver mApkChangeReceiver;
	
	private void registerObservers() {
		if (mContactObserver == null) {
			// A contact or app change drops the local search manager so the next keystroke builds
			// a new one; rows already on screen stay until then.
			mContactObserver = new ContactChangeObserver() {
				@Override
				public void onContactChanged() {
					clearOldSearchContext();
				}
			};
			getContentResolver().registerContentObserver(
					ContactsContract.Contacts.CONTENT_URI, true,
					mContactObserver);
		}
		
		if (mApkChangeReceiver == null) {
			mApkChangeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					clearOldSearchContext();
				}
			};
			OS.registerApkChangeReceiver(this, mApkChangeReceiver, 7);
		}
	}
	
	private void unRegisterObservers() {
		try {
			if (mContactObserver != null) {
				getContentResolver().unregisterContentObserver(mContactObserver);
			}
			if (mApkChangeReceiver != null) {
				unregisterReceiver(mApkChangeReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View initView(int id){
		View v = findViewById(id);
		v.setOnClickListener(this);
		return v;
	}
	
	private ContactApkSearchManager mContactApkSearchManager;
	
	/**
	 * A null result clears the local rows; a result for a query other than the current trimmed
	 * input, or of another type, is stale and dropped.
	 */
	private void addLocalResult(ResultMatchObj obj) {
		if (obj == null) {
			mAdapter.clearLocal();
			mAdapter.notifyDataSetChanged();
		} else {
			if (!mInput.getText().toString().trim().equals(obj.getQuery()) || !(obj instanceof ContactApkResultMatchObject))
				return;
			
			ContactApkResultMatchObject mo = (ContactApkResultMatchObject) obj;
			
			mAdapter.addLocalApk(mo.getApkMatch());
			mAdapter.addLocalContact(mo.getContactMatch());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void startSearch(String key){
		if (!TextUtils.isEmpty(key)) {
			PingbackService.getInst().increamentPingBackCount("AKK");
			Intent intent = new Intent(this, SearchActivity.class);
			intent.putExtra("short_cut_click_action", "3");
			intent.putExtra("short_cut_search_word", key);
			LocationInfo info = CallLocationCollector.getInst().getRecentCallLocationIfUsable();
			// A time of 0 means no usable location, so no coordinate or city extras are sent.
			if (info.getTime() != 0) {
				intent.putExtra("lat", info.getLatitude());
				intent.putExtra("lng", info.getLongitude());
				intent.putExtra("city", info.getCityName());
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// Clearing the input fires the watcher, which empties the result list and cancels
			// pending hint work.
			mInput.setText("");
		}
	}

	private Runnable delayedFetchHint = new Runnable() {

		@Override
		public void run() {
			// Checked again inside because onDestroy nulls the field while this runnable may still
			// be scheduled.
			if(delayedFetchHint == null)
				return;

			if(mFetchHintRunnable != null){
				mSearchService.cancelFetchHint(mFetchHintRunnable);
				mFetchHintRunnable = null;
			}

			String key = mInput.getText().toString().trim();
			
			// The text may have been cleared during the delay, and an empty word fetches nothing.
			if(TextUtils.isEmpty(key)) return;

			//获取提示词汇
			mFetchHintRunnable = mSearchService.fetchHint(key,
					LocationUtil.getInst().getSavedCity(), mHintListener);
		}
	};
	
	private void doLocalAndHintActions() {
		// Runs on every text change, including empty text; the local manager is still queried with
		// the empty key, but no hint fetch is scheduled.
		String key = mInput.getText().toString().trim();
		
		// Each new query starts from the collapsed local layout.
		mAdapter.collapseLocal();
		
		if (TextUtils.isEmpty(key)) {
			mAdapter.clearLocal();
			mAdapter.clearRemote();
			mAdapter.notifyDataSetChanged();
		}
		
		if (mContactApkSearchManager == null)
			mContactApkSearchManager = LocalSearchFactory
					.newLocalSearch(new OnQueryFinished() {
						@Override
						public void onQueryFinished(ResultMatchObj result) {
							addLocalResult(result);
						}
					});

		mContactApkSearchManager.query(key);
		
		// Cancelling both the scheduled fetch and any in-flight request means only the latest text
		// gets hints. Typing "ab" quickly schedules for "a", cancels that on "b", and fetches only
		// for "ab" 100 ms after the last keystroke.
		if (delayedFetchHint != null)
			ThreadingService.getInst().cancelForegroundTask(delayedFetchHint);
		
		if (mFetchHintRunnable != null) { // 取消搜索词汇获取
			mSearchService.cancelFetchHint(mFetchHintRunnable);
			mFetchHintRunnable = null;
		}
		
		if (!TextUtils.isEmpty(key))
			ThreadingService.getInst().runForegroundTask(delayedFetchHint, 100L);
	}

	@Override
	public void onClick(View v) {
		if(v != null){
			if(v.getId() == R.id.search_action_btn){
				String key = mInput.getText().toString();
				
				// The untrimmed length decides: an empty box closes the screen, while
				// whitespace-only text reaches startSearch as an empty word and does nothing.
				if(key.length() == 0){
					KeyboardUtils.hide(this, mListView);
					finish();
				}else{
					startSearch(key.trim());
				}
			}else if(v.getId() == R.id.search_notification_del_btn){
				mInput.setText("");
			}
		}
	}

	/**
	 * Stops the local search and drops the manager; doLocalAndHintActions creates a new one on the
	 * next query.
	 */
	private void clearOldSearchContext() {
		if (mContactApkSearchManager != null) {
			mContactApkSearchManager.stop();
			mContactApkSearchManager = null;
		}
	}
}
