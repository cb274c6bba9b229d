/*
 * Main tabbed activity with three tabs (stranger-number marking, contact sync and a search page)
 * swapped into one container as fragments. Startup waits for the tab bar's first draw. A one-shot
 * observer then picks the starting tab and, 500 ms later, creates the ICloudInit controller and
 * runs its onCreate and onStart. Tab clicks go through setupTabContainer to changeTabFragment,
 * which reuses lazily created fragments, updates the selected tab view and stores the tab index
 * via MainSP. Static fields share a thread pool, the controller and the status bar height with
 * other classes.
 */
package com.chinamobile.contacts.im;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.chinamobile.contacts.im.controller.PisaController;
import com.chinamobile.contacts.im.data.CallLogLoader;
import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.ui.TabBarView;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.GlobalConfig;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.MainSP;
import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.chinamobile.contacts.im.view.StrangeNumMarkFragment;
import com.chinamobile.contacts.im.view.SyncContactFragment;
import com.huawei.pisa.activity.R;
import com.evrovan.valdatra.app.search.main.SearchFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Main extends ICloudActivity implements View.OnClickListener {
    private final boolean DEBUG = false;

    /**
     * 全局的异步线程处理类
     */
    public static ExecutorService mExecutor = Executors.newCachedThreadPool();

    /**
     * Assigned in initMainData, so it stays null until about 500 ms after the tab bar first draws.
     */
    public static ICloudInit mICloudInit;

    /**
     * Refreshed on every window focus change from the top of the visible display frame. It is 0
     * until the first focus change.
     */
    public static int statusBarHeight;

    /**
     * 标记当前选中的tab
     */
    private int currentTabIndex = -1;

    /**
     * 标记陌生号码Fragment
     */
    public static final int TAB_INDEX_MARK = 0;

    /**
     * 同步通讯录Fragment
     */
    public static final int TAB_INDEX_SYNC = 1;

    /**
     * 更多（搜索黄页）Fragment
     */
    public static final int TAB_INDEX_MORE = 2;

    // 存放不同tab处于激活状态时的view
    private RelativeLayout markTab;

    private RelativeLayout syncTab;

    private RelativeLayout moreTab;

    /**
     * One-shot callback: it clears itself from the tab bar on its first call, so the startup steps
     * it posts run once per activity instance.
     */
    private TabBarView.BarDrawObserver tabBarObserver;

    private Handler mHandler;

    private TabBarView tabBar;

    private StrangeNumMarkFragment strangeNumMarkFragment;

    private SyncContactFragment syncContactFragment;

    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the analytics library's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
        setContentView(R.layout.activity_main);
        initVar();
        initView();
        ApplicationUtils.getChannel(this);
        if(!GlobalConfig.NOT_AGREEMENT){
            ApplicationUtils.updateConfig(this);
        }
        needMoveTaskToBack = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the new intent the one getIntent returns, so a first-draw callback that
        // is still pending will use it as well.
        setIntent(intent);
        // Once the observer has run and cleared itself, the tab must be set up here. Before that,
        // the pending first-draw callback does it.
        if (tabBar.getBarDrawObserver() == null)
            setupCurrentTab(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        statusBarHeight = getStatusBarHeight();
    }

    private int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        return frame.top;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // 初始化变量
    private void initVar() {
        mHandler = new Handler();
        tabBarObserver = new TabBarView.BarDrawObserver() {

            @Override
            public void onDrawNotify() {
                // Clearing the observer first stops a later redraw from repeating the startup
                // steps. It is also the signal that onNewIntent checks.
                tabBar.setBarDrawObserver(null);
                // Posting defers tab setup until the current draw pass has finished.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setupCurrentTab(getIntent()); // setup current tab
                    }
                });
                // The 500 ms delay starts ICloudInit after the first tab has been set up.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        initMainData();// 执行initMainData方法
                    }
                }, 500);
            }
        };
    }

    // 初始化View
    private void initView() {

        markTab = (RelativeLayout) this.findViewById(R.id.tab_mark_container);
        markTab.setOnClickListener(this);
        syncTab = (RelativeLayout) this.findViewById(R.id.tab_sync_container);
        syncTab.setOnClickListener(this);
        moreTab = (RelativeLayout) this.findViewById(R.id.tab_more_container);
        moreTab.setOnClickListener(this);
        tabBar = (TabBarView) this.findViewById(R.id.tab_bar);
        // Must be attached before the first draw, which is why initView does it from onCreate.
        tabBar.setBarDrawObserver(tabBarObserver);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_mark_container: // 点击陌生号码标记view
                MobclickAgent.onEvent(this, "main_open_markpage");
                setupTabContainer(TAB_INDEX_MARK);
                break;

            case R.id.tab_sync_container:
                setupTabContainer(TAB_INDEX_SYNC);
                break;
            case R.id.tab_more_container: // 点击搜索view
                MobclickAgent.onEvent(this, "main_open_yellowpage");
                setupTabContainer(TAB_INDEX_MORE);
                break;

        }
    }

    private void setupTabContainer(int tab) {// 通过这个方法选择不同的tab
        switch (tab) { // to tab
            case TAB_INDEX_MARK:
                // Selecting the mark tab also starts call log loading, even when that tab is
                // already shown.
                initDialerData();
                initMarkView();
                break;

            case TAB_INDEX_SYNC:

                initSyncView();
                break;
            case TAB_INDEX_MORE:
                initMoreView();
                break;
            default:
                // 捕获未知tab
                LogUtils.e("Main", "Unknow Tab Activity");
                break;
        }
        // Stores currentTabIndex as changeTabFragment left it. For an unknown index that is the
        // previous tab, or -1 if no tab was ever shown.
        saveCurrentTabIndex();
    }

    private void setupCurrentTab(Intent intent) {
        // 读取保存的值，如果没有值，则作为第一次开启
        if (null == intent) {
            // With a null intent, the saved tab is used, defaulting to TAB_INDEX_SYNC, and values
            // above 2 fall back to sync. Example: a saved 5 gives sync, a saved 0 gives the mark
            // tab, and a saved -1 reaches the default branch of setupTabContainer and only logs.
            if (MainSP.getLastSeletedTab(this, TAB_INDEX_SYNC) > 2) {
                setupTabContainer(TAB_INDEX_SYNC);
            } else {
                setupTabContainer(MainSP.getLastSeletedTab(this, TAB_INDEX_SYNC));
            }
        } else {
            // Any non-null intent, including the launch intent, opens the sync tab.
            setupTabContainer(TAB_INDEX_SYNC);// 跳转到同步页面
        }
    }

    /*
     * 初始化拨号盘数据
     */
    public void initDialerData() {
        CallLogLoader.getInstance().startLoadInitData();

    }

    // SharedPreferences保存当前选中的tab
    private void saveCurrentTabIndex() {
        MainSP.saveLastSeletedTab(this, currentTabIndex);
    }

    private void initSyncView() {
        changeTabFragment(TAB_INDEX_SYNC);
    }

    private void initMarkView() {
        changeTabFragment(TAB_INDEX_MARK);
    }

    private void initMoreView() {
        changeTabFragment(TAB_INDEX_MORE);
    }

    private Fragment currentFragment;

    private void changeTabFragment(int tabIndex) {
        // Reselecting the visible tab does nothing: no transaction, no selection change and no
        // action bar update.
        if (currentTabIndex != tabIndex) {
            if (currentFragment != null) {
                if (currentTabIndex != tabIndex) {
                }
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            switch (tabIndex) {
                case TAB_INDEX_MARK:

                    // Each fragment is created the first time its tab is picked and reused
                    // afterwards, so its fields live as long as this activity.
                    if (strangeNumMarkFragment == null) {
                        strangeNumMarkFragment = new StrangeNumMarkFragment();
                    }
                    currentFragment = strangeNumMarkFragment;
                    break;
                case TAB_INDEX_SYNC:
                    if (syncContactFragment == null) {
                        syncContactFragment = new SyncContactFragment();
                    }
                    currentFragment = syncContactFragment;

                    break;
                case TAB_INDEX_MORE:
                    if (searchFragment == null) {
                        searchFragment = new SearchFragment();
                    }
                    currentFragment = searchFragment;

                    // Only this branch touches the action bar. It sets a title and an image button
                    // with this activity as listener, then hides the bar; the other tabs leave the
                    // bar as it was.
                    IcloudActionBar iActionBar = getIcloudActionBar();
                    iActionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_IV);
                    iActionBar.setDisplayAsUpTitle(getText(R.string.sync_title));

                    iActionBar.setDisplayAsUpBack(0, null);

                    iActionBar.setDisplayAsUpTitleIBMore(R.drawable.iab_green_setting, this);

                    iActionBar.setVisibility(View.GONE, false);

                    break;
                default:
                    break;
            }
            // replace removes the fragment currently in R.id.container and adds the chosen one.
            ft.replace(R.id.container, currentFragment);

            try {
                // commitAllowingStateLoss lets the switch happen even after the activity state has
                // been saved, though that change is lost if the activity is recreated. The catch
                // covers any remaining IllegalStateException, which is only printed.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Set after the commit attempt, so the tab is marked current even if commit threw.
            currentTabIndex = tabIndex;
            changeTabSelected(tabIndex);

        }
    }

    /**
     * 修改底部tab的选中状态
     * 
     * @param tabIndex
     */
    private void changeTabSelected(int tabIndex) {
        // clear selector
        markTab.setSelected(false);
        // Every tab view is cleared before the chosen one is selected, so exactly one shows as
        // selected for indices 0 to 2 and none for any other value.
        syncTab.setSelected(false);
        moreTab.setSelected(false);
        syncTab.setSelected(false);
        // selector tab
        switch (tabIndex) {
            case TAB_INDEX_MARK:
                markTab.setSelected(true);
                break;
            case TAB_INDEX_SYNC:
                syncTab.setSelected(true);
                break;
            case TAB_INDEX_MORE:
                moreTab.setSelected(true);
                break;

            default:
                break;
        }
    }

    private void initMainData() {// 首次加载数据

        // The controller is initialised with this activity before ICloudInit, whose onCreate and
        // onStart then get the same activity as their context.
        PisaController controller = PisaController.getInstance();
        controller.init(Main.this);

        mICloudInit = new ICloudInit();
        mICloudInit.onCreate(Main.this);
        // 此处添加启动时需要做的内容
        mICloudInit.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 返回tabBar
     * 
     * @return
     */
    public View getTabBar() {
        return tabBar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search tab's grid actions start their confirm dialog from this activity (a request
        // code without a fragment index); the result belongs to the tab.
        if ((requestCode >> 16) == 0 && searchFragment != null) {
            searchFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the search tab, Back first goes to searchFragment.onBackKeyDown. When that returns
        // false the activity finishes, and in both cases the default key handling still runs.
        // Other tabs use only the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFragment != null
                && currentFragment == searchFragment) {
            if (!searchFragment.onBackKeyDown()) {
                finish();
                return super.onKeyDown(keyCode, event);
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
