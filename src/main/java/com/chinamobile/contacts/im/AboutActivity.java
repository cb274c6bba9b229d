/*
 * Shows the about screen: the version name with a "V" prefix and one button whose label and action
 * depend on whether a package named com.chinamobile.contacts.im is installed. On each resume, a
 * scan of installed packages runs on Main's shared executor. The scan stores its result in
 * hasAndContact and posts 0 or 1 to mHandler, which relabels the button on the main thread. A tap
 * then either launches that package or opens a download page in a browser.
 */
package com.chinamobile.contacts.im;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.view.IcloudActionBar;
import com.huawei.pisa.activity.R;

import java.util.List;

/**
 * 
 * 功能：关于 所需xml文件： more_about.xml
 * 
 * 
 */
public class AboutActivity extends ICloudActivity implements View.OnClickListener {
    private Context mContext;
    private IcloudActionBar iActionBar;
    private TextView version_text;
    private Button button;
    /**
     * Written by the background scan and read by onClick. It stays false until the first scan
     * finishes, so an early tap opens the download page.
     */
    private boolean hasAndContact = false;
    /**
     * Bound to the main looper because the field is initialised while the activity is constructed
     * on the main thread. That is why the worker thread posts here instead of touching the button
     * itself. Message 0 means not installed and gets the upgrade label; 1 means installed and gets
     * the switch label.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    button.setText("升级到和通讯录");
                    break;
                case 1:
                    button.setText("切换到和通讯录");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_about);
        mContext = this;
        initActionBar();
        initView();
    }

    private void initView() {
        button = (Button) findViewById(R.id.upgrade_btn);
        button.setOnClickListener(this);
        version_text = (TextView) findViewById(R.id.version_text);
        version_text.setText("V" + ApplicationUtils.getVersionName(mContext));
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescanning on every resume keeps the label current if the package was installed or
        // removed while this screen was in the background.
        checkIfHasAndContact();
    }

    private void checkIfHasAndContact() {
        Main.mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                List<PackageInfo> packages = ApplicationUtils
                        .getAllApps(mContext);
                for (int i = 0; i < packages.size(); i++) {
                    PackageInfo packageInfo = packages.get(i);
                    // This is an exact package-name match, and the loop returns at the first hit.
                    // With no match the loop falls through to the not-installed result.
                    if (packageInfo.packageName.equals("com.chinamobile.contacts.im")) {
                        hasAndContact = true;
                        mHandler.obtainMessage(1).sendToTarget();
                        return;
                    }
                }
                hasAndContact = false;
                mHandler.obtainMessage(0).sendToTarget();
            }
        });
    }

    private void initActionBar() {
        iActionBar = getIcloudActionBar();
        iActionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_BTN);
        iActionBar.setDisplayAsUpTitle("关于和通讯录Lite");
        // This activity is passed as the back listener, so taps on the back area reach onClick and
        // finish the screen.
        iActionBar.setDisplayAsUpBack(R.drawable.iab_green_back, this);
        iActionBar.setDisplayAsUpTitleBtn("", null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iab_back_area:
                finish();
                break;

            case R.id.upgrade_btn:
                if (hasAndContact) {
                    openAndContact();
                    return;
                }
                // The channel from ApplicationUtils is appended as a query parameter of the
                // download page address.
                Uri uri = Uri.parse("http://pim1.contacts.example/x3.action?channel="
                        + ApplicationUtils.getChannel(this));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no activity can open the link
                }
                break;
        }
    }

    private void openAndContact() {
        final Intent intent = getPackageManager().getLaunchIntentForPackage("com.chinamobile.contacts.im");
        // getLaunchIntentForPackage returns null when the package is absent or has no launcher
        // entry; the tap is then silently ignored.
        if (intent == null) {
            return;
        }
        intent.putExtra("tagId", "dial_shortcut");
        startActivity(intent);
    }

}
