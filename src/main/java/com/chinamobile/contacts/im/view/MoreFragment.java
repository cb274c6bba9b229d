/*
 * Fragment form of the settings screen, inflating the same layout as MoreActivity and handling the
 * same rows except the back area. onCreate sets mContext to the host activity before onCreateView
 * inflates the view, binds the rows and calls updateUserInfo. onResume calls updateUserInfo again,
 * so the login row follows changes made while the fragment was in the background. The update check
 * shows a progress dialog, starts GetInfoThread and posts a ten-second timeout on the static
 * handler, which the dialog's dismiss listener cancels. A login started from the operation-records
 * row returns through onActivityResult and then opens the records.
 */
package com.chinamobile.contacts.im.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.contacts.im.AboutActivity;
import com.chinamobile.contacts.im.HelpActivity;
import com.chinamobile.contacts.im.OperationRecordsActivity;
import com.chinamobile.contacts.im.SettingNewLoginMainActivity;
import com.chinamobile.contacts.im.data.ContactAccessor;
import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.ui.ICloudFragment;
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

/**
 * 设置Fragment界面
 */
public class MoreFragment extends ICloudFragment implements View.OnClickListener
{

    /**
     * Host activity, set in onCreate; every preference, dialog, toast and intent here goes through
     * it, so all of them depend on onCreate having run.
     */
    private Context mContext;
    /**
     * Root of the inflated layout; initView looks up every row under it.
     */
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
     * Request code for a login started from the operation-records row, so onActivityResult can
     * open the records after the login.
     */
    private int operationRecordRequestCode = 1333;

    /**
     * Static, so one dialog reference is shared by every instance of this fragment and by the
     * static mHandler; each update check replaces it.
     */
    private static ProgressDialog mDialog;
    /**
     * Static handler for the timeout; any message it receives dismisses the update-check dialog if
     * it is still showing.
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
     * Timeout for the update check, posted with a 10000 ms delay; it shows its toast only if the
     * dialog is still on screen at that moment.
     */
    private Runnable runnable = new Runnable()
    {

        @Override
        public void run()
        {
            if (mDialog != null && mDialog.isShowing())
            {
                mDialog.dismiss();
                BaseToast.makeText(getActivity(), "请求超时", 1000)
                        .show();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(R.layout.more_activity, container, false);
        // initView needs mView set above, and initActionBar needs the host to be an
        // ICloudActivity, since it casts getActivity().
        initView();
        initActionBar();
        return mView;
    }

    private void initView()
    {
        llLoginLayout = (RelativeLayout) mView.findViewById(R.id.setting_item_login);
        recordLayout = (RelativeLayout) mView.findViewById(R.id.setting_item_record);
        helpLayout = (RelativeLayout) mView.findViewById(R.id.setting_item_help);
        checkLayout = (RelativeLayout) mView.findViewById(R.id.setting_item_check);
        aboutLayout = (RelativeLayout) mView.findViewById(R.id.setting_item_about);
        callWidgetSwitchLayout = (RelativeLayout) mView
                .findViewById(R.id.setting_item_call_widget_switch);
        widgetCheckBox = (CheckBox) mView.findViewById(R.id.setting_img_call_widget_switch);
        // Reads mContext, which is already set because a fragment's onCreate runs before
        // onCreateView.
        widgetCheckBox.setChecked(OtherSP.getCallWidgetSwitchState(mContext));
        loginRightImage = (ImageView) mView.findViewById(R.id.setting_item_login_img);
        loginName = (TextView) mView.findViewById(R.id.setting_item_login_text);
        logoutText = (TextView) mView.findViewById(R.id.setting_item_login_logout_text);
        llLoginLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        checkLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        callWidgetSwitchLayout.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        // Runs after every setOnClickListener call, because setting a listener makes a view
        // clickable again and would undo the setClickable(false) applied to the login row when
        // logged in.
        updateUserInfo();
    }

    /**
     * 更新登录状态信息
     */
    public void updateUserInfo()
    {
        // Stored in a static field, so the last entity read is shared with every other instance of
        // this fragment.
        userInfo = ContactAccessor.getEntity(mContext);
        // Logged in: hide the arrow, show the logout link and make the row unclickable, so only
        // the logout link reacts. Logged out: the row opens the login screen.
        if (userInfo.getResult())
        {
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
        // Casts the host activity; a host that is not an ICloudActivity throws ClassCastException
        // here.
        IcloudActionBar actionBar = ((ICloudActivity) getActivity()).getIcloudActionBar();
        actionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_IV);
        actionBar.setDisplayAsUpTitle(getText(R.string.more));
        // No back drawable and no listener, unlike MoreActivity, which is why onClick has no
        // back-area case.
        actionBar.setDisplayAsUpBack(0, null);
        actionBar.setVisibility(0, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set here rather than in onCreateView, because initView, called from onCreateView,
        // already needs it.
        mContext = getActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Refreshes the login row each time the fragment resumes, so a login or logout done
        // elsewhere shows up; on first display this repeats the call made by initView.
        updateUserInfo();
    }

    /**
     * This override and the ones down to onActivityCreated only delegate to ICloudFragment and add
     * no behaviour.
     */
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onTabChange()
    {
        super.onTabChange();
    }

    @Override
    public boolean onMenuPressed()
    {
        return super.onMenuPressed();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: whether the user logged in or backed out, the login
        // state is read again.
        if (requestCode == longinRequestCode)
        {
            updateUserInfo();
        }
        else if (requestCode == operationRecordRequestCode)
        {
            // Unlike MoreActivity, the login row is not refreshed here; onResume, which follows
            // the result delivery, does that.
            if (checkIfLogin())
            {
                startActivity(OperationRecordsActivity.createIntent(mContext));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.setting_item_login:
            // 跳转到登录页面
            Intent intent = new Intent().setClass(mContext,
                    SettingNewLoginMainActivity.class);

            // The fragment's own startActivityForResult, so the result is delivered to this
            // fragment's onActivityResult.
            startActivityForResult(intent, longinRequestCode);
            break;

        case R.id.setting_item_login_logout_text:// 注销操作
            logoutPromte();
            break;

        case R.id.setting_item_record:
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
            // Built on the host activity held in mContext; unlike MoreActivity, PisaController is
            // not initialised before the thread starts.
            mDialog = new ProgressDialog(mContext, getString(R.string.setting_checking_text));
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

            // With no network the dialog is dismissed straight after showing and a toast replaces
            // it; no thread starts and no timeout is posted.
            if (ApplicationUtils.isNetworkAvailable(mContext))
            {
                GetInfoThread getInfoThread = new GetInfoThread(mContext);
                getInfoThread.start();
                // If nothing dismisses the dialog within 10000 ms, runnable closes it and shows
                // the timeout toast.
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
            // Saves the opposite of the current check state, then toggles the box, so both end up
            // equal: an unchecked box saves true and becomes checked. No analytics event is sent
            // here.
            if (widgetCheckBox.isChecked())
            {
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
        // Returns false once the fragment is detached from its activity; otherwise the stored
        // login result decides.
        if (!isDetached())
        {
            entity = ContactAccessor.getEntity(mContext);
            return entity.getResult();
        }
        return false;
    }

    public void gotoLoginView()
    {
        Intent i = new Intent(getActivity(), SettingNewLoginMainActivity.class);
        // Uses operationRecordRequestCode so that onActivityResult opens the operation records
        // after a successful login.
        startActivityForResult(i, operationRecordRequestCode);

    }

    private void logoutPromte()
    {
        HintsDialog dlg = new HintsDialog(mContext, "温馨提示", "你确定要注销登录么？");
        // Only the positive button is handled: it logs out through ContactAccessor, clears the
        // saved binding flag in LoginInfoSP and refreshes the login row.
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
     * Static, so the last login entity read is shared by all instances of this fragment;
     * updateUserInfo overwrites it on each call.
     */
    private static Entity userInfo;
}
