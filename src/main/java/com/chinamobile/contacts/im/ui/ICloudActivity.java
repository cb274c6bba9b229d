package com.chinamobile.contacts.im.ui;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.umeng.analytics.MobclickAgent;

/**
 * Base of every screen: the content set by setContentView sits below an IcloudActionBar. The
 * frame is built on the first setContentView, so subclasses may still request window features
 * before it.
 */
public class ICloudActivity extends FragmentActivity {

    /**
     * When set, back sends the task to the background instead of finishing the screen.
     */
    protected boolean needMoveTaskToBack = false;

    private IcloudActionBar mActionBar;

    private LinearLayout mRootView;

    private FrameLayout mContentView;

    private void ensureFrame() {
        if (mRootView != null) {
            return;
        }
        mRootView = new LinearLayout(this);
        mRootView.setOrientation(LinearLayout.VERTICAL);
        mActionBar = new IcloudActionBar(this);
        mRootView.addView(mActionBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mContentView = new FrameLayout(this);
        mRootView.addView(mContentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(mRootView);
    }

    public IcloudActionBar getIcloudActionBar() {
        ensureFrame();
        return mActionBar;
    }

    @Override
    public void setContentView(int layoutResID) {
        ensureFrame();
        mContentView.removeAllViews();
        getLayoutInflater().inflate(layoutResID, mContentView, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ensureFrame();
        mContentView.removeAllViews();
        mContentView.addView(view, params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        if (needMoveTaskToBack) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
