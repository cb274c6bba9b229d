/*
 * Settings screen that shows the stored login state and sends taps on its rows to login, logout,
 * operation records, help, about, an update check and a call-widget switch. initView binds every
 * row to onClick and then calls updateUserInfo. updateUserInfo reads the account from
 * ContactAccessor and switches the login row between a login prompt and an account line with a
 * logout link. The update check shows a progress dialog, starts GetInfoThread and posts a
 * ten-second timeout, which the dialog's dismiss listener cancels. Operation records need a login,
 * so a login started from that row comes back through onActivityResult and then opens them.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.contacts.im.AboutActivity;
import com.chinamobile.contacts.im.HelpActivity;
import com.chinamobile.contacts.im.OperationRecordsActivity;
import com.chinamobile.contacts.im.SettingNewLoginMainActivity;
import com.chinamobile.contacts.im.controller.PisaController;
import com.chinamobile.contacts.im.data.ContactAccessor;
import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.BaseDialog;
import com.chinamobile.contacts.im.utils.BaseToast;
import com.chinamobile.contacts.im.utils.Entity;
import com.chinamobile.contacts.im.utils.GetInfoThread;
import com.chinamobile.contacts.im.utils.HintsDialog;
import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.OtherSP;
import com.chinamobile.contacts.im.utils.ProgressDialog;
import com.huawei.pisa.activity.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置Activity界面
 */
public class MoreActivity extends ICloudActivity implements View.OnClickListener
{

    /**
     * Context for intents, preferences and toasts; onCreate sets it to the application context
     * before initView runs.
     */
    private Context mContext;
    private View mView;

    /** 登录状态栏 **/
    private RelativeLayout llLoginLayout; // 登录栏
    private TextView loginName;
    private TextView logoutText; // 设置注销按钮
    private ImageView loginRightImage; // 设置右箭头
    /**
     * Request code for a login started from the login row; onActivityResult only refreshes the
     * login row for it.
     */
    private int longinRequestCode = 1311;
    private RelativeLayout recordLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout checkLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout callWidgetSwitchLayout;
    private CheckBox widgetCheckBox;
    /**
     * Request code for a login started from the operation-records row, so that onActivityResult
     * can open the records once the user has logged in.
     */
    private int operationRecordRequestCode = 1333;

    /**
     * Static, so one dialog reference is shared by every instance of this class and by the static
     * mHandler; the update-check branch of onClick replaces it and onDestroy dismisses and clears
     * it.
     */
    private static ProgressDialog mDialog;
    /**
     * Static handler on which the timeout is posted; any message it receives dismisses the
     * update-check dialog if it is still showing, whatever the message holds.
     */
    public static Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
            }
        }
    };
    /**
     * Timeout for the update check, posted with a 10000 ms delay; it acts only while the dialog is
     * still showing, so a dialog already closed by a message to mHandler or by the user (it is
     * cancelable) gets no toast.
     */
    private Runnable runnable = new Runnable()
    {

        @Override
        public void run()
        {
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
                BaseToast
                        .makeText(getApplicationContext(), "请求超时", 1000)
                        .show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);
        mContext = getApplicationContext();
        // initView must follow setContentView, because its findViewById calls search the layout
        // set there.
        initView();
        initActionBar();
    }

    @Override
    protected void onDestroy()
    {
        // Closes a dialog still on screen before this screen goes away and drops the static
        // reference, so neither the handler nor the timeout reaches it afterwards.
        if (mDialog != null)
        {
            if (mDialog.isShowing())
            {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        // Removes a pending timeout so it cannot run, and show its toast, after this screen is
        // destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private void initView()
    {
        llLoginLayout = (RelativeLayout) findViewById(R.id.setting_item_login);
        recordLayout = (RelativeLayout) findViewById(R.id.setting_item_record);
        helpLayout = (RelativeLayout) findViewById(R.id.setting_item_help);
        checkLayout = (RelativeLayout) findViewById(R.id.setting_item_check);
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_item_about);
        callWidgetSwitchLayout = (RelativeLayout) findViewById(R.id.setting_item_call_widget_switch);
        widgetCheckBox = (CheckBox) findViewById(R.id.setting_img_call_widget_switch);
        // The checkbox starts from the state saved in OtherSP; the switch row's click handler
        // keeps the two in step afterwards.
        widgetCheckBox.setChecked(OtherSP.getCallWidgetSwitchState(mContext));
        loginRightImage = (ImageView) findViewById(R.id.setting_item_login_img);
        loginName = (TextView) findViewById(R.id.setting_item_login_text);
        logoutText = (TextView) findViewById(R.id.setting_item_login_logout_text);
        llLoginLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        callWidgetSwitchLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        // Runs after every setOnClickListener call, because setting a click listener makes a view
        // clickable again and would undo the setClickable(false) that updateUserInfo applies to
        // the login row when logged in.
        updateUserInfo();
    }

    /**
     * 更新登录状态信息
     */
    public void updateUserInfo()
    {
        // Stored in a static field, so the last entity read is shared with every other instance of
        // this class.
        userInfo = ContactAccessor.getEntity(mContext);
        // Logged in: hide the arrow, show the logout link and make the row itself unclickable, so
        // only the logout link reacts. Logged out: the arrow shows and the row opens the login
        // screen.
        if (userInfo.getResult())
        {
            MobclickAgent.onEvent(this, "morescreen_login_success");
            loginRightImage.setVisibility(View.GONE);
            logoutText.setVisibility(View.VISIBLE);
            llLoginLayout.setClickable(false);
            loginName.setText("帐号  " + userInfo.getNumber());

        }
        else
        {
            loginRightImage.setVisibility(View.VISIBLE);
            logoutText.setVisibility(View.GONE);
            llLoginLayout.setClickable(true);
            loginName.setText("登录");
        }
    }

    private void initActionBar()
    {
        IcloudActionBar actionBar = getIcloudActionBar();
        actionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_BTN);
        actionBar.setDisplayAsUpTitle("设置");
        // Registers this screen as the back listener; onClick's iab_back_area case finishes the
        // activity.
        actionBar.setDisplayAsUpBack(R.drawable.iab_green_back, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: whether the user logged in or backed out, the login
        // state is read again from ContactAccessor.
        if (requestCode == longinRequestCode)
        {
            updateUserInfo();
        }
        else if (requestCode == operationRecordRequestCode)
        {
            // Opens the records only if the login started by gotoLoginView actually succeeded;
            // otherwise the user stays on this screen with the row refreshed by nothing.
            if (checkIfLogin())
            {
                updateUserInfo();
                startActivity(OperationRecordsActivity.createIntent(mContext));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.iab_back_area:
            finish();
            break;
        case R.id.setting_item_login:
            // 跳转到登录页面
            Intent intent = new Intent().setClass(mContext,
                    SettingNewLoginMainActivity.class);

            // Started for a result so that onActivityResult refreshes the login row on return.
            startActivityForResult(intent, longinRequestCode);
            break;

        case R.id.setting_item_login_logout_text:// 注销操作
            logoutPromte();
            break;

        case R.id.setting_item_record:
            // Without a login the user is sent to log in first, and the records open from
            // onActivityResult instead of here.
            if (!checkIfLogin())
            {
                gotoLoginView();
            }
            else
            {
                startActivity(OperationRecordsActivity.createIntent(mContext));
            }
            break;

        case R.id.setting_item_help:
            startActivity(HelpActivity.createIntent(mContext));
            break;

        case R.id.setting_item_check:
            // Each check builds a new dialog on this activity and overwrites the static reference.
            mDialog = new ProgressDialog(this, getString(R.string.setting_checking_text));
            mDialog.setCancelable(true);
            // Cancels the pending timeout however the dialog closes, so the timeout toast appears
            // only when the dialog is still up after 10000 ms.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {

                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    mHandler.removeCallbacks(runnable);
                }
            });
            mDialog.show();

            // With no network the dialog is shown and then dismissed at once, and a toast replaces
            // it; no thread starts and no timeout is posted.
            if (ApplicationUtils.isNetworkAvailable(mContext))
            {
                // The update dialog is built on the controller's context: this screen, which asked.
                PisaController.getInstance().init(this);
                GetInfoThread getInfoThread = new GetInfoThread(mContext);
                getInfoThread.start();
                // Posted after the thread starts; if nothing dismisses the dialog within 10000 ms,
                // runnable closes it and shows the timeout toast.
                mHandler.postDelayed(runnable, 10000);
            }
            else
            {
                mDialog.dismiss();
                BaseToast.makeText(mContext,
                        getString(R.string.current_network_cannot_use_text),
                        1000).show();
            }
            break;

        case R.id.setting_item_about:
            // Any exception from starting the about screen is caught and dropped, so the tap then
            // has no visible effect.
            try
            {
                startActivity(AboutActivity.createIntent(mContext));
            }
            catch (Exception e)
            {
            }
            break;

        case R.id.setting_item_call_widget_switch:
            // Saves the opposite of the current check state, then toggles the box, so stored value
            // and box end up equal: a checked box saves false and becomes unchecked. Only
            // switching off records an analytics event.
            if (widgetCheckBox.isChecked())
            {
                MobclickAgent.onEvent(this, "morescreen_call_widget_closed");
                OtherSP.saveCallWidgetSwitchState(mContext, false);
            }
            else
            {
                OtherSP.saveCallWidgetSwitchState(mContext, true);
            }
            widgetCheckBox.toggle();
            break;

        default:
            break;
        }
    }

    private boolean checkIfLogin()
    {
        Entity entity;
        // Returns false while the activity is finishing, without reading the account; otherwise
        // the stored login result decides.
        if (!isFinishing())
        {
            entity = ContactAccessor.getEntity(mContext);
            return entity.getResult();
        }
        return false;
    }

    public void gotoLoginView()
    {
        Intent i = new Intent(this, SettingNewLoginMainActivity.class);
        // Uses operationRecordRequestCode, not the login row's code, so that onActivityResult
        // opens the operation records after a successful login.
        startActivityForResult(i, operationRecordRequestCode);

    }

    private void logoutPromte()
    {
        HintsDialog dlg = new HintsDialog(this, "温馨提示", "你确定要注销登录么？");
        // Only the positive button is handled here: it logs out through ContactAccessor, clears
        // the saved binding flag in LoginInfoSP and refreshes the login row.
        dlg.setButton(new BaseDialog.ButtonListener()
        {

            public void OnPositiveButtonClickListener(String data)
            {
                ContactAccessor.loginOut();
                LoginInfoSP.saveBunding(mContext, false);
                updateUserInfo();
            }
        });

        dlg.show();
    }

    /**
     * Static, so the last login entity read is shared by all instances; updateUserInfo overwrites
     * it on each call.
     */
    private static Entity userInfo;
}
