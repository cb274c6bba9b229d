/*
 * Drives the search screen: a navigation panel of shortcut blocks, a history list, live keyword
 * suggestions and a result list share one area, and each show method makes one of them visible
 * while hiding the rest. Typing schedules a delayed suggestion fetch through ISearchService.
 * Committing a search cancels pending suggestions, records the keyword, shows a progress view and
 * sends the query with the current city and coordinates to the search service, whose callback
 * picks the results, error or empty view. Location comes from the launching intent, a fixed-city
 * extra, the saved city or a GPS lookup, and is kept in one LocationInfo that searches, suggestion
 * fetches and navigation actions all read. Static flags such as mPause, mDailOut and
 * mReturnFromCity carry state across onPause and onResume, so returning from a call, a detail page
 * or the city chooser does not reset the screen.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.AddContactService;
import com.evrovan.valdatra.app.search.city.ChooseCityActivity;
import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.search.navigation.NavigationBlockViewDynamic;
import com.evrovan.valdatra.app.search.navigation.NavigationClickActionManager;
import com.evrovan.valdatra.app.search.navigation.NearByHelper;
import com.evrovan.valdatra.app.search.navigation.action.BaseAction;
import com.evrovan.valdatra.app.search.telfare.SPFareCmd;
import com.evrovan.valdatra.app.search.telfare.TelFareQueryService;
import com.evrovan.valdatra.app.search.topic.TopicView;
import com.evrovan.valdatra.app.ui.BaseActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.ValdatraDialog;
import com.evrovan.valdatra.app.ui.dialog.ValdatraToast;
import com.evrovan.valdatra.app.ui.dialog.onDialogClick;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.SimpleListItem;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.core.util.coding.Base64Coding;
import com.evrovan.valdatra.framework.Location.LocationInfo;
import com.evrovan.valdatra.framework.Location.LocationUtil;
import com.evrovan.valdatra.framework.Location.OnCityFindListener;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;
import com.evrovan.valdatra.framework.search.navigation.NavigationBlock;
import com.evrovan.valdatra.framework.search.navigation.NavigationEntireViewItem;
import com.evrovan.valdatra.framework.search.navigation.NavigationService;
import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;
import com.evrovan.valdatra.framework.search.navigation.OnNavigationClickAction;
import com.evrovan.valdatra.framework.topic.ITopicService;
import com.evrovan.valdatra.framework.topic.TopicItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Extra naming a city that overrides the located one; while it is set, GPS results reapply it
	 * instead of offering to switch.
	 */
	public static final String INTENT_KEY_FIX_CITY = "fixed_city";
	public static final String INTENT_KEY_RETURN_TO_APP = "return_to_app_key";
	/**
	 * Int extra; any non-zero value counts the launch as coming from a desktop shortcut in the
	 * pingback counters.
	 */
	public static final String INTENT_KEY_FROM_DESTOP_SHORT_CUT = "from_desktop_shortcut";
	private ImageView topicClose;
	private TextView mHistoryEmpty;
	private View mViewExpandIco;
	private ISearchService mSearchSvc;
	private String mHintStr;
	private ListView mResultList, mRecommendListView, mHistory;
	private HistoryAdapter mHistoryAdapter;
	private RecommendAdapter mRecommendAdapter;
	private ResultAdater mAdater;
	private LocationUtil mLU;
	private LocationInfo mNewstLocationInfo;
	private EditText mSearchEdit;
	private TextView mSearchActionBtn;
	private ImageView inputDelete;
	private LoadingEmptyTipView mLoading, mNoResult;
	/**
	 * Set when the user deletes, by the delete key or the clear button, so that the next change
	 * leaving the field empty opens the history list; static, so it is shared by all instances.
	 */
	private static boolean mDel = false;
	private String hints;
	private String mRecogniseResult = "";
	InputMethodManager imm = null;
	private LinearLayout mNoRecommend;
	private TextView mNoRecommendText;
	private View mBtnChooseCity;
	private TextView mCity;
	// 是否处于拨号或熄屏状态
	private static boolean mDailOut = false;
	/**
	 * Set when the city chooser is opened while the history list is showing, so the next onResume
	 * leaves that list in place instead of restoring the navigation panel.
	 */
	private static boolean mReturnFromCity = false;

	/**
	 * True between onPause and onResume; afterTextChanged ignores edits made in that window, so
	 * setText calls made there start no suggestion fetch.
	 */
	private static boolean mPause = false;
	private boolean moreClicked;

	/**
	 * Delay in milliseconds, used both before fetching suggestions after an edit and as the lock
	 * time after a navigation click.
	 */
	private static final int DELAY_HINT = 300;

	private ScrollView mNavigationWrapper;
	private LinearLayout mNavigationContainer;
	private NavigationService nService;
	private ITopicService mTopicService;

	private CallOutReceiver mCallOutReceiver;
	private CityChangedReceiver mCityChangedReceiver;

	/**
	 * Request code for the long-click options dialog; its result names the chosen option, which is
	 * compared with ACTION_ADD_CONTACT and ACTION_COPY_TO_CLIPER.
	 */
	private static final int RESULT_REQUEST_LONGCLICKED = 666;

	/**
	 * Keys read from the query part of a deep link by parseShare.
	 */
	private static final String ACTION_INTENT = "action_intent";
	private static final String CLICK_INTENT = "click_intent";
	private static final String HTTP_PREFIX = "http://";
	private static final String WWW_PREFIX = "www";
	/**
	 * Set in init when the launch intent carries the topic search action with a non-empty keyword;
	 * onResume then runs that search once and clears the flag.
	 */
	private boolean isComeFromTopic = false;
	/**
	 * Result row whose long-click dialog is open; it is consumed and cleared when that dialog
	 * returns.
	 */
	private ResultItem longClickedItem;

	private String mFixCity;
	/**
	 * Handle returned by fetchHint for the suggestion request in flight, kept so commitSearch can
	 * cancel it.
	 */
	private Runnable mFetchHintRunnable;
	/**
	 * Request codes for startActivityForResult; onActivityResult routes on them.
	 */
	private static final int CHOOSE_CITY = 1;
	private static final int REQ_CHECK_YE_CONFIRM = 3;
	private static final int REQ_CHECK_LL_CONFIRM = 4;
	private TelFareQueryService mTelFareQuerySvc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// LocationUtil and the topic service are fetched before init because init reads mLU when
		// it builds the location and mTopicService when it decides on the topic banner.
		mLU = LocationUtil.getInst();
		mTopicService = ValdatraSystem.getCurrent().getService(
				ITopicService.class);
		// The layout must be set before init, which looks up every view with findViewById.
		setContentView(R.layout.valdatra_search_main_layout);
		init();

		mCallOutReceiver = new CallOutReceiver();
		// The call-out receiver is registered with LocalBroadcastManager and the city receiver
		// globally; onDestroy unregisters each through the same manager it was registered with.
		LocalBroadcastManager.getInstance(this).registerReceiver(mCallOutReceiver, new IntentFilter(
				"com.sg.valdatra.ACTION_SEARCH_CALL_OUT"));

		mCityChangedReceiver = new CityChangedReceiver();
		registerReceiver(mCityChangedReceiver, new IntentFilter(
				"com.sg.valdatra.SEARCH_CITY_CHANGE"));

		mTelFareQuerySvc = ValdatraSystem.getCurrent()
				.getService(TelFareQueryService.class);

		// Shortcut and deep-link handling run last, after the location is built, because both may
		// start a navigation action that reads mNewstLocationInfo.
		initShortCutAction(getIntent());
		initNetStart(getIntent());
	}

	private void init() {

		mSearchSvc = ValdatraSystem.getCurrent().getService(
				ISearchService.class);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mLoading = (LoadingEmptyTipView) findViewById(R.id.search_loading_tip);
		mLoading.setVisibility(View.GONE);
		mSearchEdit = (EditText) findViewById(R.id.search_input);
		// Each edit goes to searchContentWatcher, which toggles the clear button, limits the
		// length and schedules suggestions.
		mSearchEdit.addTextChangedListener(searchContentWatcher);
		mSearchEdit.setSelectAllOnFocus(true);
		mSearchEdit.setOnKeyListener(mInputKeyListener);
		mSearchEdit.setOnClickListener(this);
		// Gaining focus while the navigation panel shows switches to the history list and opens
		// the keyboard.
		mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					focusShowHistory();
			}
		});

		// Creates mNewstLocationInfo, so it must run before any code below that reads the city;
		// true starts a GPS lookup when the intent carries no usable coordinates.
		initLocationFromIntent(getIntent(), true);

		mBtnChooseCity = findViewById(R.id.btn_chooseButton);
		mBtnChooseCity.setOnTouchListener(mChooseCityTounch);
		mBtnChooseCity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHistory.getVisibility() == View.VISIBLE)
					mReturnFromCity = true;

				Intent intent = new Intent(SearchActivity.this,
						ChooseCityActivity.class);
				intent.putExtra("ChooseCityActivity_current_city_intent",
						mNewstLocationInfo.getCityName());
				startActivityForResult(intent, CHOOSE_CITY);
			}
		});
		mViewExpandIco = findViewById(R.id.city_expand_ico);
		mCity = (TextView) findViewById(R.id.city_name);
		// A fixed city from the intent wins over the located or saved one and is written into the
		// shared location.
		if (TextUtils.isEmpty(mFixCity)) {
			mCity.setText(mNewstLocationInfo.getCityName());
		} else {
			mNewstLocationInfo.setCityName(mFixCity);
			mCity.setText(mFixCity);
		}

		// The result adapter gets opf so finished picture downloads can refresh visible rows.
		mAdater = new ResultAdater(this, this, opf);
		mResultList = (ListView) findViewById(R.id.search_result);
		mResultList.setAdapter(mAdater);
		mResultList.setOnItemClickListener(this);
		// All three lists share scrollListener, which hides the keyboard when the user starts
		// scrolling or flinging.
		mResultList.setOnScrollListener(scrollListener);
		mResultList.setOnItemLongClickListener(ll);
		mResultList.setDivider(null);
		mRecommendAdapter = new RecommendAdapter(this);
		mRecommendListView = (ListView) findViewById(R.id.search_recommend);
		mRecommendListView.setOnScrollListener(scrollListener);
		mRecommendListView.setAdapter(mRecommendAdapter);
		mRecommendListView.setOnItemClickListener(recommendListener);
		mHistoryAdapter = new HistoryAdapter(this);
		mHistory = (ListView) findViewById(R.id.search_history);
		mHistory.setOnScrollListener(scrollListener);
		mHistory.setOnItemClickListener(historyListener);
		mHistory.setAdapter(mHistoryAdapter);
		mHistoryEmpty = (TextView) findViewById(R.id.history_empty);

		mNoResult = (LoadingEmptyTipView) findViewById(R.id.search_no_result);
		mNoResult
				.setDetail(getResources().getString(
						R.string.search_empty_tip_detail));
		mNoResult.setImg(R.drawable.valdatra_search_empty);
		mNoResult.setTitle(getResources().getString(
				R.string.search_empty_tip_title));
		// The empty-result view is given its image and texts here; showApologize later only
		// switches it on with showEmptyView.
		mNoResult.showEmptyView();
		mNoResult.setTitleVisisble(View.VISIBLE);

		mNoRecommend = (LinearLayout) findViewById(R.id.search_no_recommend_view);
		mNoRecommend.setOnClickListener(this);
		mNoRecommendText = (TextView) findViewById(R.id.search_no_recommend);
		mSearchActionBtn = (TextView) findViewById(R.id.search_action_btn);
		mSearchActionBtn.setClickable(true);
		mSearchActionBtn.setOnClickListener(searchClick);
		inputDelete = (ImageView) findViewById(R.id.delete_search_input_btn);
		inputDelete.setOnTouchListener(touchDelete);

		// 初始化navigation
		initNavigationView();
		// Navigation is built first because showLables reads the wrapper's visibility; true clears
		// the input and starts in the navigation state.
		showLables(true);
		showHideTopicView();
		String action = getIntent().getAction();
		// A topic launch only sets the flag here; the search itself waits for onResume.
		if (!TextUtils.isEmpty(action)
				&& action.equals("valdatra.intent.action.SEARCH_TOPIC")) {
			String keyword = getIntent().getStringExtra("search_word");
			if (!TextUtils.isEmpty(keyword))
				isComeFromTopic = true;
		}
		registScreen();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the topic keyword read in onResume, see
		// this intent.
		this.setIntent(intent);
		// false means a reused activity takes the intent's coordinates or the saved city but
		// starts no new GPS lookup.
		initLocationFromIntent(intent, false);
		// The label changes only when the resolved city is non-empty.
		if (!TextUtils.isEmpty(mNewstLocationInfo.getCityName())) {
			mCity.setText(mNewstLocationInfo.getCityName());
		}
		initShortCutAction(intent);
		initNetStart(intent);
	}

	@Override
	protected void onDestroy() {
		// All teardown is in one try block so a failing step still reaches super.onDestroy, though
		// the steps after the failing one are skipped.
		try {
			// Nulling the field makes a delayed run of the runnable, and any late suggestion
			// callback, skip their work, since both check this field for null.
			delayedFetchHint = null;
			// Stops the lookup with the same cfl listener that was passed to startLocateCity.
			mLU.stopLocateCity(cfl);
			unregistScreen();
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mCallOutReceiver);
			unregisterReceiver(mCityChangedReceiver);
			nService.initAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Set before the keyboard is hidden, so text changes during the pause are ignored by the
		// watcher.
		mPause = true;
		hideInputMethod();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isComeFromTopic) {
			isComeFromTopic = false;
			String keyword = getIntent().getStringExtra("search_word");
			mSearchActionBtn.setVisibility(View.VISIBLE);
			// The search runs while mPause is still true, so the setText inside
			// commitSearch(String) triggers no suggestion fetch; the flag clears only afterwards.
			commitSearch(keyword);
			mPause = false;
		} else {
			// Coming back from the city chooser keeps the current panel.
			if (mReturnFromCity) {
				mReturnFromCity = false;
			} else if (needShowNavi()) {
				mDel = false;
				mSearchEdit.requestFocus();
				showLables(TextUtils.isEmpty(mRecogniseResult));
			}
			mPause = false;
		}
		// These flags guard only the single resume that follows the call or detail page, so they
		// are cleared here.
		mDailOut = false;
		mClickToDetail = false;
		if (!TextUtils.isEmpty(mRecogniseResult)) {
			mSearchActionBtn.setVisibility(View.VISIBLE);
		}
		mRecogniseResult = "";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_chooseButton) { // 改变选择的城市
			changeCity();
		} else if (id == R.id.search_no_recommend_view) { // no recommend layout
			commitSearch();
		} else if (id == R.id.topic_close) {
			// Closing the topic banner is recorded in the topic service so it stays hidden, and
			// then the view is refreshed.
			mTopicService.setShouldShowCurrentTopic(false);
			showHideTopicView();
		} else if (id == R.id.search_input) { // click on edit input
			focusShowHistory();
		}
	}

	private void initNetStart(Intent intent) {
		// Only data strings that start with the app's own scheme prefix are parsed as shared
		// navigation actions.
		String str = intent.getDataString();
		if (!TextUtils.isEmpty(str)) {
			if (str.startsWith("sle://com.sg.valdatra")) {
				parseShare(str);
			}
		}
	}

	/**
	 * Holds key/value pairs parsed from deep links; it is never cleared, so keys from an earlier
	 * link remain until a later link overwrites them.
	 */
	private HashMap<String, String> actionHashMap = new HashMap<String, String>();

	private void parseShare(String info) {
		if (!TextUtils.isEmpty(info)) {
			// Worked example: for a query part "?click_intent=3#action_intent=X", the text after
			// '?' splits on '#' into two pairs, each split on '=', giving click_intent→"3" and
			// action_intent→"X"; a pair without '=' is dropped, and for "a=b=c" only "b" is
			// stored.
			int kvindex = info.indexOf("?");
			if (kvindex != -1) {
				String sub = info.substring(kvindex + 1);
				String[] kvarray = sub.split("#");
				for (String s : kvarray) {
					String[] bls = s.split("=");
					if (bls.length > 1) {
						actionHashMap.put(bls[0], bls[1]);
					}
				}
				try {
					String click = actionHashMap.get(CLICK_INTENT);
					if (!TextUtils.isEmpty(click)) {
						NavigationSubItemDynamic item = new NavigationSubItemDynamic();
						// parseInt throws on a non-numeric click value; the catch below then drops
						// the whole link.
						item.setClickAction(Integer.parseInt(click));
						String action = actionHashMap.get(ACTION_INTENT);
						item.setIntentAction(action);
						PingbackService.getInst().increamentPingBackCount(
								"SM_TJ_C");
						// A from value of 1 is passed for deep links and shortcuts, and 2 for taps
						// in the navigation panel.
						performAction(item, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void initShortCutAction(Intent intent) {
		try {
			// Every launch is counted; failures in this first try block are ignored so they never
			// stop the shortcut action below.
			PingbackService.getInst().increamentPingBackCount("YLALL");
			int isFromShortCut = intent.getIntExtra(
					INTENT_KEY_FROM_DESTOP_SHORT_CUT, 0);
			if (isFromShortCut != 0) {
				PingbackService.getInst().increamentPingBackCount("AKR");
			}
		} catch (Exception e) {

		}
		try {
			String clickAction = intent
					.getStringExtra("short_cut_click_action");
			// A shortcut action is rebuilt from string extras only when a click action is present;
			// a non-numeric value throws and is logged, and no action runs.
			if (!TextUtils.isEmpty(clickAction)) {
				String searchWord = intent
						.getStringExtra("short_cut_search_word");
				String jumpUrl = intent
						.getStringExtra("short_cut_jump_url");
				String action = intent
						.getStringExtra("short_cut_action_intent");
				String pingback = intent
						.getStringExtra("pingback");
				String title = intent.getStringExtra("title");
				NavigationSubItemDynamic item = new NavigationSubItemDynamic();
				item.setClickAction(Integer.parseInt(clickAction));
				item.setSearchWord(searchWord);
				item.setJumpUrlDirect(jumpUrl);
				item.setIntentAction(action);
				item.setTitle(title);
				if (!TextUtils.isEmpty(pingback)) {
					PingbackService.getInst().increamentPingBackCount(pingback);
				}
				performAction(item, 1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLocationFromIntent(Intent intent, boolean startLocate) {
		// mFixCity is replaced only when the extra is present, so a later intent without it keeps
		// the earlier fixed city.
		if (intent.hasExtra(SearchActivity.INTENT_KEY_FIX_CITY)) {
			mFixCity = intent.getStringExtra(SearchActivity.INTENT_KEY_FIX_CITY);
		}
		double lat = intent.getDoubleExtra("lat", 0);
		double lng = intent.getDoubleExtra("lng", 0);
		String sCity = intent.getStringExtra("city");
		// Intent coordinates are used only when latitude, longitude and city are all set; a value
		// of exactly 0 for either coordinate counts as missing, and the saved city is used
		// instead.
		if (lat == 0 || lng == 0 || TextUtils.isEmpty(sCity)) {
			mNewstLocationInfo = new LocationInfo(mLU.getSavedCity());
			if (startLocate) {
				startLocate();
			}
		} else {
			mNewstLocationInfo = new LocationInfo(lat, lng, sCity,
					System.currentTimeMillis());
		}

	}

	private void initNavigationView() {
		mNavigationWrapper = (ScrollView) findViewById(R.id.navigation_wrapper);
		mNavigationContainer = (LinearLayout) findViewById(R.id.navigation_container);
		mNavigationContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideInputMethod();
				return false;
			}
		});
		nService = ValdatraSystem.getCurrent().getService(
				NavigationService.class);
		// The panel is built from the service's current view data; fetchNavigationAsync at the end
		// asks for newer data, which this method does not read again.
		NavigationEntireViewItem entireView = nService.getEntireView();
		hints = entireView.getHint();
		mSearchEdit.setHint(hints);
		NearByHelper.clearMap();
		ArrayList<NavigationBlock> blocks = entireView.getBlocks();
		for (NavigationBlock block : blocks) {
			String title = block.getTitle();
			// Blocks with no title are skipped, as is the block whose title matches this fixed
			// string.
			if (title != null && !title.equals("快捷服务")) {
				NavigationBlockViewDynamic blockView = new NavigationBlockViewDynamic(
						this);
				blockView.setTitle(title);
				int pressEffect = block.getPressEffect();
				ArrayList<NavigationSubItemDynamic> subs = block.getSubs();
				blockView.initSubs(subs, pressEffect, navigationClickAction);
				mNavigationContainer.addView(blockView);
			}
		}
		// The bottom holder is inflated into the container after every block, so it always sits
		// last.
		LayoutInflater.from(this).inflate(
				R.layout.valdatra_navigation_bottom_holder,
				mNavigationContainer);
		mNavigationWrapper.setVisibility(View.VISIBLE);
		nService.fetchNavigationAsync();
	}

	private OnNavigationClickAction navigationClickAction = new OnNavigationClickAction() {

		@Override
		public void naviClicked(NavigationSubItemDynamic item) {
			// compareAndSet lets one tap win: the first sets the flag and runs the action, and
			// taps that arrive before the flag is reset DELAY_HINT ms later are ignored.
			if (isClicked.compareAndSet(false, true)) {
				PingbackService.getInst().increamentPingBackCount(
						item.getPingback());
				performAction(item, 2);
				ThreadingService.getInst().runForegroundTask(
						new Runnable() {

							@Override
							public void run() {
								isClicked.set(false);
							}
						}, DELAY_HINT);
			}
		}
	};

	private void performAction(NavigationSubItemDynamic item, int from) {
		// The action manager builds a concrete action from the item's click type, the current
		// location and the from source; a null result means nothing runs.
		BaseAction action = NavigationClickActionManager.getINST()
				.createAction(item, mNewstLocationInfo, from);
		if (action != null) {
			action.doAction(this, null);
		}
	}

	private void startLocate() {
		// When the location utility reports that GPS should be opened, the user is asked first,
		// and locating starts only after the dialog's OK succeeds.
		if (!mLU.needOpenGps()) {
			mLU.startLocateCity(cfl);
		} else {
			openGPS();
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The idle state is ignored; touch scrolling and flinging both close the keyboard.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				hideInputMethod();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				hideInputMethod();
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private View.OnTouchListener mChooseCityTounch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mViewExpandIco
						.setBackgroundResource(R.drawable.valdatra_title_bar_expansion_hover);
				break;
			case MotionEvent.ACTION_UP:
				mViewExpandIco
						.setBackgroundResource(R.drawable.valdatra_action_expansion_hover);
				break;
			case MotionEvent.ACTION_CANCEL:
				mViewExpandIco
						.setBackgroundResource(R.drawable.valdatra_action_expansion_hover);
				break;
			}
			// Returns false so the click listener on the same button still fires.
			return false;
		}
	};

	private void showHideTopicView() {
		FrameLayout tvContainer = (FrameLayout) findViewById(R.id.topic_container);
		TopicView tv = (TopicView) findViewById(R.id.topic_image);
		// The banner shows only when the service allows it and the topic is valid with bit 1 of
		// its display type set; for example, display type 3 shows it and 2 hides it.
		if (!mTopicService.shouldShowCurrentTopic()) {
			tvContainer.setVisibility(View.GONE);
		} else {
			TopicItem item = mTopicService.getTopic();
			if (item != null && item.isValid()
					&& (item.getDisplayType() & 1) != 0) {
				tv.setTopicItem(item);
				tvContainer.setVisibility(View.VISIBLE);
				topicClose = (ImageView) findViewById(R.id.topic_close);
				topicClose
						.setBackgroundResource(R.drawable.valdatra_search_navigate_close);
				topicClose.setOnClickListener(this);
				// The touch listener only swaps the pressed image and returns false, so the close
				// click still reaches onClick.
				topicClose.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							topicClose
									.setBackgroundResource(R.drawable.valdatra_search_navigate_close_press);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							topicClose
									.setBackgroundResource(R.drawable.valdatra_search_navigate_close);
							break;
						}
						return false;
					}
				});
			} else {
				tvContainer.setVisibility(View.GONE);
			}
		}
	}

	// 选中搜索框 显示历史记录
	private void focusShowHistory() {
		// With navigation on screen, focus switches to the history list; otherwise, when text is
		// present, the action button becomes the search button again.
		if (mNavigationWrapper.getVisibility() == View.VISIBLE) {
			showHistory();
			showInputMethod();
		} else if (!TextUtils.isEmpty(mSearchEdit.getEditableText().toString())) {
			if (mSearchActionBtn.getVisibility() != View.VISIBLE)
				mSearchActionBtn.setVisibility(View.VISIBLE);
			changeActionBtn(searchClick, "搜索");
		}
	}

	// 展示加载的小圈圈
	private void showProgress() {
		mLoading.showLoading("正在搜索...");
	}

	// 不展示进度条
	private void dismissProgress() {
		mLoading.showContent();
	}

	@Override
	public void onBackPressed() {
		try {
			// While a search is loading, back only hides the progress view; because osfl ignores
			// results once loading has stopped, the answer to that search is then dropped.
			if (mLoading.isLoading()) {
				mLoading.showContent();
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void commitSearch(String keyword) {
		mSearchEdit.setText(keyword);
		commitSearch();
	}

	private boolean needShowNavi() {
		// True only when navigation is hidden and the user is returning neither from a dial-out
		// nor from a detail page.
		return mNavigationWrapper.getVisibility() == View.GONE && !mDailOut
				&& !mClickToDetail;
	}

	private void openGPS() {
		ValdatraDialog changeCityDialog = new ValdatraDialog(this, new onDialogClick() {

			@Override
			public void onOk(Object obj) {
				// openGPS reports whether GPS could be turned on; locating starts only in that
				// case, otherwise a failure toast shows.
				if (mLU.openGPS(SearchActivity.this)) {
					mLU.startLocateCity(cfl);
				} else {
					ValdatraToast.getInstance().show("启动GPS失败");
				}
			}

			@Override
			public void onCancel(Object obj) {
			}
		}, "", "使用定位服务，能获得更准确的信息，是否在设置中开启？", "确定", "取消");
		changeCityDialog.Obj = "openGPS";
		changeCityDialog.show();
	}

	private void changeCity(){
		Intent intent = new Intent(this, ChooseCityActivity.class);
		startActivityForResult(intent, CHOOSE_CITY);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back with the navigation hidden and no search loading clears the input and returns to
		// navigation, consuming the key; during loading it is left to the default handling, which
		// ends in onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mNavigationWrapper.getVisibility() == View.GONE
				&& !mLoading.isLoading()) {
			mSearchEdit.setText("");
			showLables(true);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == CHOOSE_CITY) {
				// The city chooser returns the chosen name as the result intent's action string.
				String cityName = data.getAction();
				mNewstLocationInfo.setCityName(cityName);
				mCity.setText(cityName);
			} else if (requestCode == REQ_CHECK_YE_CONFIRM
					|| requestCode == REQ_CHECK_LL_CONFIRM) {
				if (data != null) {
					// The fare check runs only when the confirm dialog reports true; the YE
					// request code sends the YE command and the LL request code sends the LL
					// command.
					if (data.getBooleanExtra("key_confirm_result", false)) {
						doCheckTelFare(requestCode == REQ_CHECK_YE_CONFIRM);
					}
				}
			} else if (requestCode == RESULT_REQUEST_LONGCLICKED) {
				String action = data
						.getStringExtra("key_operator_result_name");
				// The returned option text is matched against the same strings passed as the
				// dialog's option list; longClickedItem is cleared after any result so a stale row
				// is never reused.
				if (longClickedItem != null) {
					if (ACTION_ADD_CONTACT.equals(action)) {
						addContact(longClickedItem);
					} else if (ACTION_COPY_TO_CLIPER.equals(action)) {
						copyNumber(longClickedItem);
					}

					longClickedItem = null;
				}

			}
		}
	}

	private void addContact(ResultItem item) {
		AddContactService.getInst().addContact(this, item.getMerchantNumber(),
				item.getMerchantName());
	}

	private void copyNumber(ResultItem item) {
		ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		cbm.setText(item.getMerchantNumber());
		ValdatraToast.getInstance().show("已复制号码到剪切板");
	}

	private TextWatcher searchContentWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Edits made while paused are ignored entirely, including the clear button and hint
			// scheduling.
			if (!mPause) {
				String string = s.toString();
				// An empty field opens history only when mDel is set, so text cleared in code
				// without a delete leaves the current panel.
				if (string.length() == 0) {
					inputDelete.setVisibility(View.GONE);
					if (mDel) {
						mDel = false;
						showHistory();
					}

				} else {
					inputDelete.setVisibility(View.VISIBLE);
					changeActionBtn(searchClick, "搜索");

					// Text over 40 characters is cut: typing up to 45 characters resets the text
					// to the first 40 with the cursor at 40; that setText runs this watcher again
					// with length 40, which passes, so it does not loop.
					if (s.length() > 40) {
						showToastCenter("抱歉最多40个字！");
						mSearchEdit.setText(s.toString().substring(0, 40));
						mSearchEdit.setSelection(40);
					}
					// Each non-empty change posts the shared runnable to run DELAY_HINT ms later.
					ThreadingService.getInst().runForegroundTask(
							delayedFetchHint, DELAY_HINT);
				}
			}
		}
	};

	private Runnable delayedFetchHint = new Runnable() {

		@Override
		public void run() {
			// The runnable checks its own field, which onDestroy nulls, so a run after destruction
			// does nothing.
			if (delayedFetchHint != null) {
				handleHintStart(mSearchEdit.getEditableText().toString());
			}
		}
	};

	private void handleResultList(ArrayList<ResultItem> result) {
		showResult();
		mAdater.setData(result);
		// The list is moved to the top both before and after the data refresh, so a new search
		// never opens scrolled to the old position.
		mResultList.setSelectionFromTop(0, 0);
		mAdater.notifyDataSetChanged();
		mResultList.setSelection(0);
	}

	private void handleErrorNull() {
		// A server error falls back to the history list.
		showToastCenter("抱歉，服务器不在家！");
		showHistory();

	}

	private void handleEmptyResult() {
		showApologize();
	}

	private void handleGpsCity(LocationInfo newestLocInfo) {
		if (newestLocInfo != null
				&& !TextUtils.isEmpty(newestLocInfo.getCityName())) {
			// Coordinates are always taken from the fix, even when the city name is kept.
			mNewstLocationInfo.setLatitude(newestLocInfo.getLatitude());
			mNewstLocationInfo.setLongitude(newestLocInfo.getLongitude());
			String newCity = newestLocInfo.getCityName();
			String infoCity = mNewstLocationInfo.getCityName();
			// Without a fixed city, a GPS city that differs from the current one brings up a
			// switch dialog; with a fixed city, that city is restored and saved whenever the shown
			// city has moved away from it.
			if (TextUtils.isEmpty(mFixCity)) {
				if (!newCity.equals(infoCity)) {
					showExChangeDialog(newestLocInfo);
				}
			} else {
				if (!mFixCity.equals(infoCity)) {
					mNewstLocationInfo.setCityName(mFixCity);
					mCity.setText(mFixCity);
					mLU.setSavedCity(mFixCity);
				}
			}
		}

	}

	private void showExChangeDialog(final LocationInfo newestLocInfo) {
		ValdatraDialog changeCityDialog = new ValdatraDialog(this, new onDialogClick() {

			@Override
			public void onOk(Object obj) {
				// On confirm, the whole location object is replaced by the GPS fix and its city is
				// saved; cancel keeps the current city with the updated coordinates.
				mNewstLocationInfo = newestLocInfo;
				mCity.setText(mNewstLocationInfo.getCityName());
				mLU.setSavedCity(mNewstLocationInfo.getCityName());
			}

			@Override
			public void onCancel(Object obj) {
			}
		}, "", "GPS定位到您当前在" + newestLocInfo.getCityName() + "，一键切换吗？", "切换", "取消");
		changeCityDialog.Obj = "changeCity";
		changeCityDialog.show();
	}

	private void handleHintStart(String str) {
		// Empty text starts no fetch.
		if (!TextUtils.isEmpty(str)
				&& str.equals(mSearchEdit.getText().toString())) {
			searchHintWrapper(str);
		}
	}

	private void searchHintWrapper(String s) {
		// Trimming first means whitespace-only input such as "   " becomes empty and fetches
		// nothing.
		mHintStr = s.trim();
		if (!TextUtils.isEmpty(mHintStr)) {
			searchHintStart();
		}
	}

	public void hintSearch(String hint) {
		mSearchEdit.setText(hint);
		commitSearch();
	}

	private ISearchService.OnSearchHintListener oshl = new ISearchService.OnSearchHintListener() {
		@Override
		public void notifyGetHint(String word, ArrayList<String> result) {
			// A suggestion list is applied only while the activity is alive and only if its first
			// element equals the current trimmed text, so answers for older text are dropped.
			if (delayedFetchHint != null && result != null && result.size() != 0
					&& mSearchEdit.getText().toString().trim().equals(result.get(0))) {
				// Worked example: typing "pizza" with the result ["pizza", "pizza hut"] makes
				// "pizza" the prefix and ["pizza hut"] the list; with just ["pizza"] the list
				// becomes empty, and showRecommend shows the no-suggestion row labelled with that
				// word.
				if (result.size() == 1) {
					String hint = "查找：" + result.get(0);
					mNoRecommendText.setText(hint);
				}
				mRecommendAdapter.setPre(result.remove(0));
				mRecommendAdapter.setList(result);
				showRecommend();
			}
		}
	};

	public void searchHintStart() {
		if (!TextUtils.isEmpty(mHintStr)) {
			// The returned handle replaces any earlier one, so only the latest fetch can be
			// cancelled by commitSearch.
			mFetchHintRunnable = mSearchSvc.fetchHint(mHintStr,
					mNewstLocationInfo.getCityName(), oshl);
		}
	}

	/**
	 * Last committed keyword, trimmed.
	 */
	private String words;

	private void commitSearch() {
		PingbackService.getInst().increamentPingBackCount("YP_SE");
		// Pending and in-flight suggestion work is cancelled first, so a late suggestion answer
		// cannot swap the result view for the suggestion list.
		ThreadingService.getInst().cancelForegroundTask(delayedFetchHint);
		if (mFetchHintRunnable != null) {
			mSearchSvc.cancelFetchHint(mFetchHintRunnable);
			mFetchHintRunnable = null;
		}
		// Checks run in order, no network first and then empty or whitespace-only text; either one
		// shows a toast and sends no request.
		if (!isNetWorkConnected())
			showToastCenter("没有网络，请打开网络连接");
		else if (mSearchEdit.getText().length() == 0
				|| mSearchEdit.getText().toString().trim().equals("")) {
			showToastCenter("请客官填一个关键词");
			if (!mSearchEdit.isFocused())
				mSearchEdit.requestFocus();
			// Clearing the whitespace leaves the field truly empty.
			mSearchEdit.setText("");
		} else {
			if (mNavigationWrapper.getVisibility() == View.VISIBLE) {
				mNavigationWrapper.setVisibility(View.GONE);
			}
			hideInputMethod();
			// Puts the cursor at the end of the text.
			Selection.setSelection(mSearchEdit.getEditableText(), mSearchEdit
					.getText().length());

			words = mSearchEdit.getText().toString().trim();

			mHistoryAdapter.addNewRecord(words);
			showProgress();
			Base64Coding b = new Base64Coding();
			// The keyword is sent Base64-encoded under this pingback key.
			PingbackService.getInst().addPingBackContent(
					"YP_QU@64",
					b.encodeUTF8ToUTF8(words),false);
			// Requests page 0 with the same trimmed text as both keyword arguments; the outcome
			// arrives in osfl.
			mSearchSvc.search(0, words,
					words, mNewstLocationInfo.getCityName(), osfl, "",
					mNewstLocationInfo.getLatitude(),
					mNewstLocationInfo.getLongitude());
		}

	}

	private void showToastCenter(String content) {
		ValdatraToast.getInstance().show(content);
	}

	private void hideInputMethod() {
		imm.hideSoftInputFromWindow(mSearchEdit.getWindowToken(), 0);
	}

	private void showInputMethod() {
		mSearchEdit.setCursorVisible(true);
		imm.showSoftInput(mSearchEdit, InputMethodManager.SHOW_FORCED);
	}

	private ISearchService.OnSearchFinishedListener osfl = new ISearchService.OnSearchFinishedListener() {
		@Override
		public void notifySearchFinished(ArrayList<ResultItem> result, int code,
				int searchTyp, String searchKeyword) {
			// Results that arrive after back has cancelled the loading view are dropped.
			if (!mLoading.isLoading())
				return;
			mSearchEdit.clearFocus();
			dismissProgress();
			// Code 1 lists results, 10 is a server error that falls back to history, and 20 shows
			// the empty view; any other code only hides the progress.
			switch (code) {
			case 1:
				handleResultList(result);
				break;

			case 10:
				handleErrorNull();
				break;

			case 20:
				handleEmptyResult();
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ResultItem item = mAdater.getItem(position);
		if (item != null) {
			// The click action picks the target: 1 or 5 open the dial panel with that type, 6 or 7
			// open the merchant page when online, and 15 opens the detail page; other values do
			// nothing.
			switch (item.getClickAction()) {
			case 1:
			case 5:
				openDailPanel(item, item.getClickAction());
				break;
			case 6:
			case 7:
				if (isNetWorkConnected()) {
					String info = item.getNumberInfoSupplementary();
					String url = item.getMerchantDetailUrl();
					openMerchantDetail(info, url);
				} else
					ValdatraToast.getInstance().show("当前网络不通请稍后重试！");
				break;
			case 15:
				clickToDetail(item);
				break;
			}
		}
	}

	/**
	 * Set when a detail page is opened so the following onResume keeps the results on screen; it
	 * is cleared in onResume.
	 */
	private boolean mClickToDetail = false;

	private void clickToDetail(ResultItem item) {
		if (!isNetWorkConnected()) {
			Toast.makeText(this, "网络不通", Toast.LENGTH_LONG).show();
		} else {
			mClickToDetail = true;
			Intent intent = new Intent(this, DetailInfoActivity.class);
			String detailId = item.getDetailId();
			// A detail id alone identifies the shop; without one, the name and a one-element
			// number array are passed instead.
			if (!TextUtils.isEmpty(detailId)) {
				intent.putExtra("key_shop_id", detailId);
			} else {
				intent.putExtra("key_extra_data_name",
						item.getMerchantName());
				intent.putExtra("key_extra_data_tel_array",
						new String[] { item.getMerchantNumber() });
			}
			if (!TextUtils.isEmpty(item.getMerchantUrl())) {
				intent.putExtra("key_extra_merchant_LogoUrl",
						item.getMerchantUrl());
			}

			PingbackService.getInst().increamentPingBackCount("YP_L_DT");

			startActivity(intent);
		}
	}

	private boolean isNetWorkConnected() {
		return ValdatraSystem.getCurrent().getService(
				INetworkStatusService.class).currentNetworkStatus()
				.isNetworkConnected();
	}

	private void openDailPanel(ResultItem item, int type) {
		// The flag is set even when no panel opens because the name is empty.
		mDailOut = true;
		String name = item.getMerchantName();
		String number = item.getMerchantNumber();
		if (!TextUtils.isEmpty(name)) {
			Intent intent = new Intent(this, ResultDailActivity.class);
			// Results of type 10 carry a source label and their rating; other types pass empty
			// strings.
			ResultDailActivity.initData(intent, name, number, type,
					item.getMerchantDetailUrl(), item.getResultType() == 10 ? "来自大众点评"
							: "", item.getResultType() == 10 ? item
							.getDianpingRate() : "");
			startActivity(intent);
		}
	}

	private void openMerchantDetail(String title, String url) {
		// Only urls that start with the http scheme or with www are opened; a www url gets the
		// scheme prepended, and anything else is ignored without a message.
		if (!TextUtils.isEmpty(url)
				&& (url.startsWith("http://") || url.startsWith("www"))) {
			Log.v("topic", "*****" + url);
			if (url.startsWith("www")) {
				url = "http://" + url;
			}
			Intent detailIntent = new Intent(this,
					ResultPartnerDetailActivity.class);
			ResultPartnerDetailActivity.initIntent(detailIntent, title, url);
			startActivity(detailIntent);
		}
	}

	private void showLables(boolean shouldClearText) {
		mSearchActionBtn.setOnClickListener(searchClick);
		mSearchActionBtn.setText("搜索");
		// The navigation state hides the action button and every other panel, and restores the
		// search label and handler for the next time the button appears.
		mSearchActionBtn.setVisibility(View.GONE);
		// false keeps the typed text and its clear button.
		if (shouldClearText) {
			inputDelete.setVisibility(View.GONE);
		} else {
			inputDelete.setVisibility(View.VISIBLE);
		}
		changeToInput(shouldClearText);
		if (mNavigationWrapper.getVisibility() != View.VISIBLE) {
			mNavigationWrapper.setVisibility(View.VISIBLE);
		}
		mNoResult.showContent();
		if (mResultList.getVisibility() != View.GONE) {
			mResultList.setVisibility(View.GONE);
		}
		if (mHistory.getVisibility() != View.GONE) {
			mHistory.setVisibility(View.GONE);
		}
		if (mRecommendListView.getVisibility() != View.GONE) {
			mRecommendListView.setVisibility(View.GONE);
		}
		if (mNoRecommend.getVisibility() != View.GONE) {
			mNoRecommend.setVisibility(View.GONE);
		}
		if (mHistoryEmpty.getVisibility() != View.GONE) {
			mHistoryEmpty.setVisibility(View.GONE);
		}
	}

	private void changeToInput(boolean shouldClearText) {
		if (shouldClearText) {
			mSearchEdit.setText("");
		}
		// Restores the search icon that changeActionBtn removes, along with the navigation hint.
		mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.valdatra_search_navigate_top_icon),
				null, null, null);
		mSearchEdit.setHint(hints);
	}

	private void showHistory() {
		changeActionBtn(lableClick, "取消");
		mSearchActionBtn.setVisibility(View.VISIBLE);
		mSearchEdit.setHint("请输入关键词");
		mNoRecommend.setVisibility(View.GONE);
		mNoResult.showContent();
		mResultList.setVisibility(View.GONE);
		mRecommendListView.setVisibility(View.GONE);
		mNavigationWrapper.setVisibility(View.GONE);
		// An empty history shows the empty-text view instead of the list.
		if (mHistoryAdapter.hasHistory()) {
			mHistory.setVisibility(View.VISIBLE);
			mHistoryEmpty.setVisibility(View.GONE);
			mHistoryAdapter.notifyDataSetChanged();
		} else {
			mHistoryEmpty.setVisibility(View.VISIBLE);
			mHistory.setVisibility(View.GONE);
		}
	}

	private void showRecommend() {
		changeActionBtn(searchClick, "搜索");
		mNoResult.showContent();
		mResultList.setVisibility(View.GONE);
		mNavigationWrapper.setVisibility(View.GONE);
		mHistory.setVisibility(View.GONE);
		mHistoryEmpty.setVisibility(View.GONE);
		// With no suggestions left, the no-suggestion row appears, and tapping it searches the
		// typed text.
		if (mRecommendAdapter.getCount() == 0) {
			mRecommendListView.setVisibility(View.GONE);
			mNoRecommend.setVisibility(View.VISIBLE);
		} else {
			mRecommendListView.setVisibility(View.VISIBLE);
			mNoRecommend.setVisibility(View.GONE);
			mRecommendAdapter.notifyDataSetChanged();
		}
	}

	private void showResult() {
		changeActionBtn(lableClick, "取消");
		hideInputMethod();
		mSearchEdit.setSelection(mSearchEdit.getText().toString().length());
		mNoResult.showContent();
		mResultList.setVisibility(View.VISIBLE);
		mRecommendListView.setVisibility(View.GONE);
		mNavigationWrapper.setVisibility(View.GONE);
		mHistory.setVisibility(View.GONE);
		mNoRecommend.setVisibility(View.GONE);
		mHistoryEmpty.setVisibility(View.GONE);
	}

	private void showApologize() {
		changeActionBtn(lableClick, "取消");
		hideInputMethod();
		mNoResult.showEmptyView();
		mResultList.setVisibility(View.GONE);
		mRecommendListView.setVisibility(View.GONE);
		mNavigationWrapper.setVisibility(View.GONE);
		mHistory.setVisibility(View.GONE);
		mNoRecommend.setVisibility(View.GONE);
		mHistoryEmpty.setVisibility(View.GONE);
	}

	private void changeActionBtn(View.OnClickListener l, String actionStr) {
		mSearchActionBtn.setOnClickListener(l);
		mSearchActionBtn.setText(actionStr);
		// Every non-navigation state also drops the search icon from the input; only changeToInput
		// puts it back.
		mSearchEdit.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Click lock shared by navigation taps; it is set and reset in navigationClickAction.
	 */
	private AtomicBoolean isClicked = new AtomicBoolean(false);
	private View.OnClickListener lableClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The cancel button returns to navigation with the input cleared; hiding the keyboard
			// is posted as a separate task after that.
			showLables(true);
			ThreadingService.getInst().runForegroundTask(new Runnable() {

				@Override
				public void run() {
					hideInputMethod();
				}
			});
		}
	};

	private View.OnKeyListener mInputKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Enter on key-down commits the search; Delete on key-down only sets mDel so the
			// watcher can open history once the field empties.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				commitSearch();
			} else if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_DEL) {
				mDel = true;
			}

			// Returning false lets the edit field still handle the key itself.
			return false;
		}
	};

	private View.OnClickListener searchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			commitSearch();

		}
	};

	private AdapterView.OnItemClickListener recommendListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			hideInputMethod();
			// The tapped row's title becomes the query.
			mSearchEdit.setText(((SimpleListItem) view).getTitleText()
					.toString());
			commitSearch();
		}
	};

	private AdapterView.OnItemClickListener historyListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last row acts as the clear-history entry; any other row searches its title.
			if (position == mHistoryAdapter.getCount() - 1) {
				mHistoryAdapter.clearHistory();
				mHistoryAdapter.notifyDataSetChanged();
				showToastCenter(getResources().getString(
						R.string.search_clear_history_toast));
				mHistoryEmpty.setVisibility(View.VISIBLE);
				mHistory.setVisibility(View.GONE);
				hideInputMethod();
			} else {
				hideInputMethod();
				commitSearch(((SimpleListItem) view).getTitleText().toString());
			}
		}
	};

	private OnCityFindListener cfl = new OnCityFindListener() {
		@Override
		public void cityFindAction(LocationInfo locInfo) {
			// Every GPS lookup result goes through handleGpsCity.
			handleGpsCity(locInfo);
		}
	};

	private PictureManager.OnPictureDownloadFinished opf = new PictureManager.OnPictureDownloadFinished() {
		@Override
		public void notifyPictureDownloaded() {
			// Refreshes rows only while the result list is visible and moreClicked is false.
			if (mResultList.getVisibility() == View.VISIBLE && !moreClicked) {
				mAdater.notifyDataSetChanged();
			}
		}
	};

	private ScreenBroadcastReceiver mScreenBroadcastReceiver = null;

	private void registScreen() {
	}

	private void unregistScreen() {
	}

	class CallOutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Dials the number from the broadcast through SearchDialHelper; failures are logged.
			if (intent.getAction().equals(
					"com.sg.valdatra.ACTION_SEARCH_CALL_OUT")) {
				try {
					String number = intent.getStringExtra("number");
					SearchDialHelper.dailOut(number, SearchActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class CityChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.sg.valdatra.SEARCH_CITY_CHANGE")) {
				try {
					String city = intent.getStringExtra("city");
					// An empty city in the broadcast leaves the current one unchanged.
					if (!TextUtils.isEmpty(city)) {
						mNewstLocationInfo.setCityName(city);
						mCity.setText(city);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private AdapterView.OnItemLongClickListener ll = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ResultItem item = mAdater.getItem(position);
			// Only rows with a number get the options dialog; the item is stored for
			// onActivityResult, and mDailOut is set so the following onResume keeps the results.
			if (item != null
					&& !TextUtils.isEmpty(item.getMerchantNumber())) {
				Intent intent = new Intent(SearchActivity.this,
						ConfirmDialogCommon.class);
				intent.putExtra("key_message",
						item.getMerchantName());
				intent.putExtra(
						"key_operator_list_name_array",
						new String[] { ACTION_ADD_CONTACT, ACTION_COPY_TO_CLIPER });
				startActivityForResult(intent, RESULT_REQUEST_LONGCLICKED);
				longClickedItem = item;
				SearchActivity.mDailOut = true;
			}
			// Returns true for every long press, so a long press never also fires the normal item
			// click.
			return true;
		}

	};

	private class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Screen-off sets mDailOut so the next onResume keeps the current panel.
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				SearchActivity.mDailOut = true;
			}
		}
	}

	/**
	 * These strings are both the options shown in the long-click dialog and the values compared
	 * when it returns, so they must change together.
	 */
	private String ACTION_ADD_CONTACT = "添加联系人";
	private String ACTION_COPY_TO_CLIPER = "复制号码";
	private View.OnTouchListener touchDelete = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				inputDelete
						.setBackgroundResource(R.drawable.valdatra_search_line_delete_enter);
				break;
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				inputDelete
						.setBackgroundResource(R.drawable.valdatra_search_line_delete);
				// Only a completed tap clears the text, and mDel is set before setText so the
				// watcher treats the empty field as a deletion and shows history.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mDel = true;
					mSearchEdit.setText("");
				}
				break;
			}
			// Returns true to consume every event, so no other listener on this button handles
			// them.
			return true;
		}
	};

	@Override
	public void onChangeTheme() {
	}

	private void doCheckTelFare(boolean checkYE) {
		SPFareCmd cmd = mTelFareQuerySvc.getCmd();
		// Without a command from the fare service, only a toast appears and no SMS is sent.
		if (cmd == null) {
			ValdatraToast.getInstance().show(
					R.string.search_check_tel_fare_unknown_sp);
			return;
		}
		ValdatraToast.getInstance().show(
				R.string.search_check_tel_fare_sending_sms);
		try {
			SmsManager smsManager = SmsManager.getDefault();
			// The SMS goes to the command's number with either the YE or the LL text; any
			// exception is logged and reported with a failure toast.
			smsManager.sendTextMessage(cmd.getNumber(), null,
					checkYE ? cmd.getYeCmd() : cmd.getLlCmd(), null, null);
		} catch (Exception e) {
			e.printStackTrace();
			ValdatraToast.getInstance().show("短信发送失败");
		}
	}
}
