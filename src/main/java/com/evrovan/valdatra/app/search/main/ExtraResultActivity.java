/*
 * Runs a search from parameters packed into the launching Intent by initIntent and lists the
 * results in a ListView. onContentChanged reads those extras and starts the search. The osfl
 * callback then routes by result code to handlers that fill the adapter. For TYPE_OP the results
 * are grouped by category: the first group is capped at four rows plus a more row, and
 * construactAll expands every group later. Nearby shortcut items are placed in front of any result
 * list. Taps dispatch on each item's click action. Long taps open a confirm dialog, and
 * onActivityResult adds the number as a contact or copies it.
 */
package com.evrovan.valdatra.app.search.main;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.addcontact.AddContactService;
import com.evrovan.valdatra.app.search.detail.DetailInfoActivity;
import com.evrovan.valdatra.app.search.navigation.NavigationClickActionManager;
import com.evrovan.valdatra.app.search.navigation.NearByHelper;
import com.evrovan.valdatra.app.search.navigation.action.BaseAction;
import com.evrovan.valdatra.app.ui.BaseSlideMenuActivity;
import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.app.ui.dialog.ValdatraToast;
import com.evrovan.valdatra.app.ui.widget.ConfirmDialogCommon;
import com.evrovan.valdatra.app.ui.widget.LoadingEmptyTipView;
import com.evrovan.valdatra.app.ui.widget.SlgBtnTitleLayout;
import com.evrovan.valdatra.app.util.PingbackService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.Location.LocationInfo;
import com.evrovan.valdatra.framework.network.INetworkStatusService;
import com.evrovan.valdatra.framework.search.ISearchService;
import com.evrovan.valdatra.framework.search.PictureManager;
import com.evrovan.valdatra.framework.search.ResultItem;
import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;

import java.util.ArrayList;
import java.util.HashMap;

public class ExtraResultActivity extends BaseSlideMenuActivity implements AdapterView.OnItemClickListener {
    /**
     * These keys are written by initIntent and read back in onContentChanged, so the two must use
     * the same names.
     */
    private static final String EXTRA_RESULT_ACTIVITY_WORD = "extra_result_activity_word";
    private static final String EXTRA_RESULT_ACTIVITY_PLACE = "extra_result_activity_place";
    private static final String EXTRA_RESULT_ACTIVITY_NAME = "extra_result_activity_name";
    private static final String EXTRA_RESULT_SHOW_TYPE = "extra_result_activity_show_type";
    private static final String EXTRA_RESULT_SEARCH_TYPE = "extra_result_activity_search_type";
    private static final String EXTRA_RESULT_SEARCH_TITLE = "extra_result_activity_search_title";
    private static final String EXTRA_RESULT_CATEGORY = "extra_result_activity_category";
    private static final String EXTRA_RESULT_LAT = "extra_result_activity_lat";
    private static final String EXTRA_RESULT_LON = "extra_result_activity_lon";
    /**
     * openMerchantDetail accepts only URLs starting with one of these two prefixes, and adds
     * HTTP_PREFIX in front of one that begins with WWW_PREFIX.
     */
    private static final String HTTP_PREFIX = "http://";
    private static final String WWW_PREFIX = "www";
    /**
     * Of these show types, only TYPE_OP changes the list: catResult groups results by category
     * only in that mode.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_OP = 2;
    public static final int TYPE_NEAR_BY = 3;

    private ISearchService getSearchService() {
        return ValdatraSystem.getCurrent().getService(ISearchService.class);
    }

    private ListView mSearchResult;
    private ResultAdater mAdater;
    private String mWord;
    private String mPlace;
    private String mName;
    private LoadingEmptyTipView mLoadingEmptyView;
    private SlgBtnTitleLayout title;
    /**
     * Starts as TYPE_NORMAL and is replaced from the Intent in onContentChanged; catResult reads
     * it when results arrive.
     */
    private int mCurrentShowType = TYPE_NORMAL;
    /**
     * Reset to false by the search callback; the picture callback refreshes the adapter only while
     * this is false.
     */
    private boolean moreClicked = false;
    /**
     * The search callback dismisses the loading view only while this equals 1.
     */
    private int moreStart = 1;
    /**
     * Set by initNearBy only when nearby items exist; performAction passes it on, so it can be
     * null.
     */
    private LocationInfo mNewstLocationInfo;
    private double lat;
    private double lon;
    
    /**
     * Recorded from the last search callback and forwarded to the dial screen in openDailPanel.
     */
    private String mCurrentSearchKeyword;
    private int mCurrentSearchType;
    private String source;
    
    /**
     * Receives search results. It records the search type and keyword, then chooses the empty view
     * or a handler based on the result and its code.
     */
    private ISearchService.OnSearchFinishedListener osfl = new ISearchService.OnSearchFinishedListener() {

        @Override
        public void notifySearchFinished(ArrayList<ResultItem> result, int code, int searchType,
                String searchKeyword) {
            if (moreStart == 1) {
                dismissProgress();
            }
            moreClicked = false;
            mCurrentSearchType = searchType;
            mCurrentSearchKeyword = searchKeyword;
            // A null or empty list shows the empty view whatever the code, so the code switch only
            // runs when there is data.
            if (result == null || result.size() == 0) {
                mLoadingEmptyView.showEmptyView();
            } else {
                // Code 1 fills the list, 10 goes to handleErrorNull and 20 to handleEmptyResult;
                // any other code leaves the screen unchanged.
                switch (code) {
                    case 1: {
                        handleResultList(result);
                        break;
                    }
                    case 10: {
                        handleErrorNull();
                        break;
                    }
                    case 20: {
                        handleEmptyResult();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    };

    private PictureManager.OnPictureDownloadFinished opf = new PictureManager.OnPictureDownloadFinished() {

        @Override
        public void notifyPictureDownloaded() {
            // Redraws rows when an image finishes downloading, so loaded pictures replace
            // placeholders.
            if (!moreClicked) {
                mAdater.notifyDataSetChanged();
            }
        }
    };
    /**
     * Request code that lets onActivityResult recognise the reply from the long-tap dialog.
     */
    private static final int RESULT_REQUEST_LONGCLICKED = 666;
    /**
     * These labels are both shown in the dialog and compared with the label it returns, so the two
     * uses must stay identical.
     */
    private String ACTION_ADD_CONTACT = "添加联系人";
    private String ACTION_COPY_TO_CLIPER = "复制号码";
    private ResultItem longClickedItem;
    /**
     * Maps each category to its items. keyList holds the categories in first-seen order, because a
     * HashMap keeps no order.
     */
    private HashMap<String, ArrayList<ResultItem>> catResultMap;
    private ArrayList<String> keyList;
    /**
     * Nearby shortcut rows, placed ahead of both the grouped list and the expanded list.
     */
    ArrayList<ResultItem> nearByList;
    private int searchType;
    private AdapterView.OnItemLongClickListener ll = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            ResultItem item = mAdater.getItem(position);
            // Only items with a phone number open the dialog. The item is kept in longClickedItem
            // for onActivityResult to use.
            if (item != null && !TextUtils.isEmpty(item.getMerchantNumber())) {
                Intent intent = new Intent(ExtraResultActivity.this, ConfirmDialogCommon.class);
                intent.putExtra("key_message", item.getMerchantName());
                intent.putExtra("key_operator_list_name_array", new String[] {
                        ACTION_ADD_CONTACT, ACTION_COPY_TO_CLIPER
                });
                startActivityForResult(intent, RESULT_REQUEST_LONGCLICKED);
                longClickedItem = item;
            }
            // Returning true consumes the long tap even when no dialog opens, so the ordinary
            // click handler does not also fire.
            return true;
        }
    };

    public void onContentChanged() {
        super.onContentChanged();
        setSlideRole(R.layout.valdatra_extra_result_layout);
        mLoadingEmptyView = (LoadingEmptyTipView) findViewById(R.id.search_no_result);
        mSearchResult = (ListView) findViewById(R.id.search_result);

        // Links the list to the empty/loading view, so that view can swap itself with the results.
        mLoadingEmptyView.setVgContentView(mSearchResult);

        mLoadingEmptyView.setDetail(getResources().getString(R.string.search_empty_tip_detail));
        mLoadingEmptyView.setImg(R.drawable.valdatra_search_empty);
        mLoadingEmptyView.setTitle(getResources().getString(R.string.search_empty_tip_title));
        mSearchResult.setOnItemClickListener(this);
        mSearchResult.setOnItemLongClickListener(ll);

        // The adapter receives the activity as context and as a second argument, plus the picture
        // callback that refreshes it.
        mAdater = new ResultAdater(this, this, opf);
        mSearchResult.setAdapter(mAdater);
        mSearchResult.setDivider(null);

        mWord = getIntent().getStringExtra(EXTRA_RESULT_ACTIVITY_WORD);
        mPlace = getIntent().getStringExtra(EXTRA_RESULT_ACTIVITY_PLACE);
        searchType = getIntent().getIntExtra(EXTRA_RESULT_SEARCH_TYPE, 0);
        mName = getIntent().getStringExtra(EXTRA_RESULT_ACTIVITY_NAME);
        lat = getIntent().getDoubleExtra(EXTRA_RESULT_LAT, 0d);
        lon = getIntent().getDoubleExtra(EXTRA_RESULT_LON, 0d);
        String strTitle = getIntent().getStringExtra(EXTRA_RESULT_SEARCH_TITLE);
        
        
        title = (SlgBtnTitleLayout) findViewById(R.id.title_layout);
        // Falls back to the search word when no explicit title was passed.
        title.setTitleText(TextUtils.isEmpty(strTitle) ? mWord : strTitle);

        title.setCloseVisible();
        title.setCloseOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String category = getIntent().getStringExtra(EXTRA_RESULT_CATEGORY);
        
        
        // The loading view stays up until the first search callback calls dismissProgress.
        showProgress();
        getSearchService().search(searchType, mName, mWord, mPlace, osfl, category, lat, lon);
        mCurrentShowType = getIntent().getIntExtra(EXTRA_RESULT_SHOW_TYPE, TYPE_NORMAL);
        // Builds the nearby rows that the result handlers put in front of the list.
        initNearBy();
    }

    /**
     * Converts the nearby entries for mName into result rows. It builds a location from the passed
     * lat/lon and place only when at least one entry exists.
     */
    private void initNearBy() {
        nearByList = new ArrayList<ResultItem>();
        ArrayList<NavigationSubItemDynamic> nearbys = NearByHelper.getNearBys(mName);
        if (nearbys != null && nearbys.size() > 0) {
            for (NavigationSubItemDynamic nearby : nearbys) {
                nearByList.add(ResultItem.createNearByItem(nearby));
            }
            mNewstLocationInfo = new LocationInfo(lat, lon, mPlace, System.currentTimeMillis());
        }
    }

    /**
     * In TYPE_OP mode, groups items by getCat. For example, A(cat X), B(cat Y), C(cat X) gives
     * keyList [X, Y] and the map X:[A, C], Y:[B]. If any item has no category, the input list is
     * returned ungrouped.
     */
    private ArrayList<ResultItem> catResult(ArrayList<ResultItem> normalList) {
        if (mCurrentShowType == TYPE_OP) {
            catResultMap = new HashMap<String, ArrayList<ResultItem>>();
            keyList = new ArrayList<String>();
            for (ResultItem item : normalList) {
                String category = item.getCat();
                if (TextUtils.isEmpty(category)) {
                    return normalList;
                }
                if (!keyList.contains(category)) {
                    keyList.add(category);
                }
                ArrayList<ResultItem> catList = catResultMap.get(category);
                if (catList == null) {
                    catList = new ArrayList<ResultItem>();
                    catList.add(item);
                    catResultMap.put(category, catList);
                } else {
                    catList.add(item);
                }
            }
            // The flat input is replaced by the grouped list with its first group truncated.
            normalList = constructNewResult();
        }
        return normalList;
    }

    /**
     * Flattens every category as a title row followed by all of its items. It relies on keyList
     * and catResultMap as left by the last catResult run.
     */
    private ArrayList<ResultItem> construactAll() {
        ArrayList<ResultItem> catResultList = new ArrayList<ResultItem>();
        for (String key : keyList) {
            ResultItem titleItem = ResultItem.createTitle(key);
            catResultList.add(titleItem);
            catResultList.addAll(catResultMap.get(key));
        }
        return catResultList;
    }

    /**
     * Only the first category is capped. If X has 6 items and Y has 2, the result is title X, the
     * first 4 of X, a more row, then title Y and both Y items; with 3 items, X is listed whole.
     */
    private ArrayList<ResultItem> constructNewResult() {
        ArrayList<ResultItem> catResultList = new ArrayList<ResultItem>();
        for (int i = 0; i < keyList.size(); i++) {
            if (i == 0) {
                // only the first category is truncated and followed by a "more" item
                String key = keyList.get(0);
                ResultItem titleItem = ResultItem.createTitle(key);
                catResultList.add(titleItem);
                ArrayList<ResultItem> firstList = catResultMap.get(key);
                if (firstList != null && firstList.size() > MAX_UP_RESULT_COUNT) {
                    catResultList.addAll(firstList.subList(0, MAX_UP_RESULT_COUNT));
                    // The more row's label joins fixed text around the category name; tapping a
                    // row with click action 10 calls moreClicked.
                    ResultItem moreItem = ResultItem.createMoreItem(0,
                            String.format("%s%s%s", "更多", key, "号码"));
                    catResultList.add(moreItem);
                } else {
                    catResultList.addAll(catResultMap.get(key));
                }
            } else {
                String key = keyList.get(i);
                ResultItem titleItem = ResultItem.createTitle(key);
                catResultList.add(titleItem);
                catResultList.addAll(catResultMap.get(key));
            }
        }
        return catResultList;
    }

    /**
     * Maximum number of items shown under the first category before the more row.
     */
    private static final int MAX_UP_RESULT_COUNT = 4;

    protected void onStop() {
        // Removes temporary pictures from the search service when the screen stops, before the
        // superclass handles onStop.
        getSearchService().getPictureManager().deleteTempPics();
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResultItem item = mAdater.getItem(position);
        if (item != null) {
            int clickAction = item.getClickAction();
            switch (clickAction) {
                case 1:
                case 5:
                    openDailPanel(item, clickAction);
                    break;
                case 6:
                case 7:
                    if (isNetWork()) {
                        String info = item.getNumberInfoSupplementary();
                        String url = item.getMerchantDetailUrl();
                        openMerchantDetail(info, url);
                    } else {
                        ValdatraToast.getInstance().show("当前网络不通请稍后重试！");
                    }
                    break;
                case 10:
                    moreClicked(view, item.getMore());
                    break;
                case 15:
                    clickToDetail(item);
                    break;
                case 20:
                    clickToSearchNearBy(item);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Uses isNetworkAvailableWhenCall rather than the isNetworkConnected check used by isNetWork.
     */
    private void clickToDetail(ResultItem item) {
        INetworkStatusService s = ValdatraSystem.getCurrent().getService(
                INetworkStatusService.class);
        if (!s.currentNetworkStatus().isNetworkAvailableWhenCall()) {
            Toast.makeText(this, "网络不通", Toast.LENGTH_LONG).show();
        }else {
            Intent intent = new Intent(this, DetailInfoActivity.class);
            String detailId = item.getDetailId();
            // A detail id is preferred; without one, the detail screen receives the name and a
            // one-element number array instead.
            if (!TextUtils.isEmpty(detailId)) {
                intent.putExtra("key_shop_id", detailId);
            }else {
                intent.putExtra("key_extra_data_name", item.getMerchantName());
                intent.putExtra("key_extra_data_tel_array", new String[]{item.getMerchantNumber()});
            }
            if (!TextUtils.isEmpty(item.getMerchantUrl())) {
                intent.putExtra("key_extra_merchant_LogoUrl", item.getMerchantUrl());
            }
            // The pingback is counted only when the detail screen is actually opened.
            PingbackService.getInst().increamentPingBackCount("YP_L_DT");
            startActivity(intent);
        }
    }

    private void clickToSearchNearBy(ResultItem nearByItem) {
        // The pingback key comes from the nearby entry itself, so each nearby shortcut is counted
        // separately.
        PingbackService.getInst().increamentPingBackCount(nearByItem.getNearByItem().getPingback());
        performAction(nearByItem.getNearByItem());
    }

    private void performAction(NavigationSubItemDynamic item) {
        // The action is built with the latest location and the literal 1; a null action means the
        // tap does nothing.
        BaseAction action = NavigationClickActionManager.getINST().createAction(item,
                mNewstLocationInfo, 1);
        if (action != null) {
            action.doAction(this, null);
        }
    }

    private boolean isNetWork() {
        return ValdatraSystem.getCurrent().getService(
                INetworkStatusService.class).currentNetworkStatus().isNetworkConnected();
    }

    private void openDailPanel(final ResultItem item, int type) {
        String name = item.getMerchantName();
        String number = item.getMerchantNumber();
        // Requires only a non-empty name; the number is forwarded even if empty.
        if (!TextUtils.isEmpty(name)) {
            Intent intent = new Intent(this, ResultDailActivity.class);
            intent.putExtra("search_action_type", mCurrentSearchType);
            intent.putExtra("search_action_keyword", mCurrentSearchKeyword);
            // The rating is passed only for result type 10; other types send an empty string.
            ResultDailActivity.initData(intent, name, number, type, item.getMerchantDetailUrl(), source, item.getResultType() == 10 ? item.getDianpingRate() : "");
            startActivity(intent);
        }
    }

    private void openMerchantDetail(String title, String url) {
        if (!TextUtils.isEmpty(url) && (url.startsWith(HTTP_PREFIX) || url.startsWith(WWW_PREFIX))) {
            Log.v("topic", "*****" + url);
            String s = url;
            if (s.startsWith(WWW_PREFIX)) {
                s = HTTP_PREFIX + s;
            }
            Intent detailIntent = new Intent(this, ResultPartnerDetailActivity.class);
            ResultPartnerDetailActivity.initIntent(detailIntent, title, s);
            startActivity(detailIntent);
        }
    }

    /**
     * Replaces the truncated list with every category fully expanded, puts the nearby rows back in
     * front because construactAll builds a fresh list, and scrolls to the top.
     */
    private void moreClicked(View view, int more) {
        ArrayList<ResultItem> result = construactAll();
        if (nearByList != null && !nearByList.isEmpty()) {
            result.addAll(0, nearByList);
        }
        mSearchResult.setVisibility(View.VISIBLE);
        mLoadingEmptyView.setVisibility(View.GONE);
        mAdater.setData(result);
        // Both the setSelectionFromTop call and the later setSelection call reset the scroll
        // position, so the new data appears from its first row.
        mSearchResult.setSelectionFromTop(0, 0);
        mAdater.notifyDataSetChanged();
        mSearchResult.setSelection(0);
    }

    private void handleResultList(ArrayList<ResultItem> result) {
        // Grouping happens before the nearby rows are added, so those rows are never mixed into a
        // category.
        ArrayList<ResultItem> list = catResult(result);
        if (nearByList != null && !nearByList.isEmpty()) {
            list.addAll(0, nearByList);
        }
        mSearchResult.setVisibility(View.VISIBLE);
        mLoadingEmptyView.setVisibility(View.GONE);
        mAdater.setData(list);
        mSearchResult.setSelectionFromTop(0, 0);
        mAdater.notifyDataSetChanged();
        mSearchResult.setSelection(0);
    }

    /**
     * When rows are already shown, they stay and only a toast appears; otherwise the empty view
     * replaces the list.
     */
    private void handleErrorNull() {
        if (mAdater.hasData()) {
            ValdatraToast.getInstance().show("抱歉，服务器不在家！");
        } else {
            mSearchResult.setVisibility(View.GONE);
            mLoadingEmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With existing data, shows a toast and removes the more row from the adapter; with none,
     * shows the empty view.
     */
    private void handleEmptyResult() {
        if (!mAdater.hasData()) {
            mSearchResult.setVisibility(View.GONE);
            mLoadingEmptyView.setVisibility(View.VISIBLE);
        } else {
            ValdatraToast.getInstance().show("对不起真的没有了");
            mAdater.removeMore();
        }
    }

    private void showProgress() {
        mLoadingEmptyView.showLoading("正在搜索...");
    }

    private void dismissProgress() {
        mLoadingEmptyView.showContent();
    }

    /**
     * Fills every extra that onContentChanged reads; callers start this activity with the
     * resulting Intent.
     */
    public static void initIntent(Intent intent, int searchType, String name, String searchWord,
            String place, String title, int type, String category, double lat, double lon) {
        intent.putExtra(EXTRA_RESULT_SEARCH_TYPE, searchType);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_NAME, name);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_WORD, searchWord);
        intent.putExtra(EXTRA_RESULT_ACTIVITY_PLACE, place);
        intent.putExtra(EXTRA_RESULT_SEARCH_TITLE, title);
        intent.putExtra(EXTRA_RESULT_SHOW_TYPE, type);
        intent.putExtra(EXTRA_RESULT_CATEGORY, category);
        intent.putExtra(EXTRA_RESULT_LAT, lat);
        intent.putExtra(EXTRA_RESULT_LON, lon);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A reply with null data, such as a dismissed dialog, leaves longClickedItem as it was.
        if (data != null && requestCode == RESULT_REQUEST_LONGCLICKED) {

            String action = data.getStringExtra("key_operator_result_name");
            if (longClickedItem != null) {
                if (ACTION_ADD_CONTACT.equals(action)) {
                    addContact(longClickedItem);
                } else if (ACTION_COPY_TO_CLIPER.equals(action)) {
                    copyNumber(longClickedItem);
                }
                // Cleared after one use, so a later reply cannot act on an old item.
                longClickedItem = null;
            }
        }
    };

    private void addContact(ResultItem item) {
        AddContactService.getInst().addContact(this, item.getMerchantNumber(),
                item.getMerchantName());
    }

    private void copyNumber(ResultItem item) {
        ClipboardManager cbm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard text with the number, then confirms with a toast.
        cbm.setText(item.getMerchantNumber());
        ValdatraToast.getInstance().show("已复制号码到剪切板");
    }
}
