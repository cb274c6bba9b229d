/*
 * Screen fragment for manual contact upload and download against a cloud account, with a rotating
 * progress ring and status text. A button tap goes through chooseUploadAndDownloadAction, a
 * two-choice overwrite/merge prompt, triggleAction and onSyncAction to a confirmation dialog. That
 * dialog's ButtonListener from getListener runs checkSync and then startLoadSyncAction, which
 * hands the task to the SyncManager singleton. SyncManager reports back through the
 * SyncActionListener callbacks, which post UpdateView runnables to mHandler. Contact counts live
 * in static fields and App.mRemoteContactCounts, so a recreated view can show the last known
 * numbers. The listener is registered in onResume and cleared in onPause, onDestroyView and
 * onDestroy.
 */
package com.chinamobile.contacts.im.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.contacts.im.App;
import com.chinamobile.contacts.im.SettingNewLoginMainActivity;
import com.chinamobile.contacts.im.bean.OperationRecord;
import com.chinamobile.contacts.im.data.ContactAccessor;
import com.chinamobile.contacts.im.data.OperationRecordsDBHelper;
import com.chinamobile.contacts.im.ui.ICloudActivity;
import com.chinamobile.contacts.im.ui.ICloudFragment;
import com.chinamobile.contacts.im.utils.AsyncQueryContactCountTask;
import com.chinamobile.contacts.im.utils.AutoSyncSwitchTask;
import com.chinamobile.contacts.im.utils.BaseDialog;
import com.chinamobile.contacts.im.utils.BaseToast;
import com.chinamobile.contacts.im.utils.ContactStatSP;
import com.chinamobile.contacts.im.utils.HintsDialog;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.LoginInfoSP;
import com.chinamobile.contacts.im.utils.ProgressDialog;
import com.chinamobile.contacts.im.utils.SyncManager;
import com.chinamobile.contacts.im.utils.SyncSP;
import com.chinamobile.icloud.im.log.mode.LogEntity;
import com.chinamobile.icloud.im.sync.model.Auth;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.huawei.pisa.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;

/**
 * Acts as its own click listener for the buttons and the action bar icon, and as the SyncManager
 * callback target while resumed.
 */
public class SyncContactFragment extends ICloudFragment implements View.OnClickListener,
        SyncManager.SyncActionListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "SyncContactFragment";
    private static final int CHECK_UPDATE = 107;
    /**
     * Activity context, set in onCreate and refreshed in onResume; dialogs, preference helpers and
     * the sync tasks all read it.
     */
    private Context ctx;
    private ImageView rotateImageView, vip_imageview;
    private ImageView circleBackgroundView;
    private TextView tv_local_contact_counts, tv_local_blackwhite_counts,
            tv_auto_sync_title;
    private TextView tv_remote_contact_counts, tv_remote_blackwhite_counts,
            tv_sync_percent, tv_sync_text_desc;
    private Button btn_upload, btn_download, btn_time_machine;
    private View mViewSyncStatus;
    private CheckBox chb_sync_switch;
    private Auth auth;
    private AutoSyncStateReceiver stateReceiver;
    /**
     * Set by the animation listener's start callback and reset by stopAnim, so startAnim does not
     * restart a ring that is already spinning.
     */
    private boolean isRunningAnimation = false;
    private View mView;
    private LayoutInflater inflater;
    private ProgressDialog progressDlg;
    private ProgressDialog vip;
    /**
     * Index last reported by a ChooseDialog; the first-sync cancel branch in getListener resets it
     * to -1.
     */
    private int selected = -1;
    private String[] syncArray = {"即时同步", "每天同步一次", "每周同步一次", "关闭智能同步"};
    private String[] sycnArrayDesc = {"自动即时同步", "自动智能同步(每日)", "自动智能同步(每周)", "自动智能同步"};
    /**
     * Used only for the date line written under the ring when a manual sync finishes, for example
     * "yyyy/MM/dd" followed by the action name in parentheses.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");

    private boolean isrepeatTo = false;

    // upload and download action
    private static final int ContactUploadRequestCode = 0;
    private static final int ContactDownloadRequestCode = 1;

    // 获取联系人个数
    private static final int ACTION_CONTACT_QUERY_COUNT_LOCAL = 0;
    private static final int ACTION_CONTACT_QUERY_COUNT_REMOTE = 1;

    // 开通同步状态
    private static final int ACTION_FIRST_SYNCSTATUS = 110;
    // 取消操作，重置状态
    private static final int ACTION_FIRST_SYNCSTATUS_CANCEL = 113;

    // 取消操作，将联系人动态提示状态修改，从而不再提示
    private static final int ACTION_MAXCOUNT_CHANGED = 111;

    // 网络超时，显示提示对话框背景
    private static final int ACTION_TIMEOUT_SHOWDILOG = 112;

    // 同步 before checking
    private static final int DOWNLOAD_CHECK = 106;
    private static final int UPLOAD_CHECK = 105;
    private static final int DOWNLOAD_APPEND_CHECK = 109;
    private static final int UPLOAD_APPEND_CHECK = 108;

    /**
     * Static counts with -1 meaning not yet known; being static they outlive the view, so
     * onCreateView can fill the labels before the new queries return.
     */
    private static int mRemoteBlackWhiteCounts = -1;
    private static int mLocalBlackWhiteCounts = -1;
    private static int mLocalContactCounts = -1;

    private HintsDialog mHintsDialog;
    private HintsDialogEx mHintsDialogEx;
    private ChooseDialog mChooseDialog;
    private static final int ACTIONNONE = 102;
    private static final int ACTIONLOGOUT = 103;
    private static final int ACTIONLOGIN = 104;

    // linear rotation
    private Interpolator mCircleInterpolator = new Interpolator() {
        // Returning the input unchanged gives a constant turning speed, so each 3000 ms turn of
        // the ring runs at an even rate.
        @Override
        public float getInterpolation(float input) {
            return input;
        }
    };

    /**
     * Keeps isRunningAnimation in step with the ring; when the animation ends the ring is hidden
     * and detached so it cannot be shown frozen.
     */
    private Animation.AnimationListener mCircleAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            isRunningAnimation = false;
            rotateImageView.setVisibility(View.GONE);
            rotateImageView.clearAnimation();
            LogUtils.e(TAG, "animation end" + animation.getStartOffset());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            LogUtils.e(TAG, "start animation");
            isRunningAnimation = true;
        }
    };

    /**
     * Only records the chosen index in selected; nothing else happens at selection time.
     */
    public ChooseDialog.OnItemSelectedListener mItemSelectedListener = new ChooseDialog.OnItemSelectedListener() {
        @Override
        public void onSelected(int mode, int index) {
            selected = index;
        }
    };

    /**
     * The broadcast receiver is registered here against the activity and unregistered in
     * onDestroy, so it keeps receiving while the fragment is paused and can refresh counts after
     * an auto sync.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this.getActivity();
        LogUtils.e(TAG, "onCreate");
        stateReceiver = new AutoSyncStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("auto_sync_complete");
        filter.addAction("sync_switch_state");
        filter.addAction("com.chinamobile.contact.im.SYNC_CLOSE_ACTION");
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(stateReceiver, filter);
        isrepeatTo = getActivity().getIntent().getBooleanExtra("isrepeatCome",
                false);
    }

    /**
     * The more icon gets this fragment as its click listener, which is why onClick handles
     * R.id.iab_ib_more.
     */
    private void initActionBar() {
        // init action bar
        IcloudActionBar actionBar = ((ICloudActivity)getActivity())
                .getIcloudActionBar();
        actionBar.setNavigationMode(IcloudActionBar.DISPLAY_AS_UP_TITLE_IV);
        actionBar.setDisplayAsUpTitle(getText(R.string.sync_title));
        actionBar.setDisplayAsUpBack(0, null);
        actionBar.setDisplayAsUpTitleIBMore(R.drawable.iab_green_setting, this);
        actionBar.setVisibility(0, false);
    }

    /**
     * Binds every view the callbacks later touch, so those callbacks rely on this having run
     * first. Count labels are filled from the static fields only when a value is known, that is
     * not -1.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        try {
            mView = inflater.inflate(R.layout.sync_contact_fragment, container,
                    false);
        } catch (Exception e) {

        }

        rotateImageView = (ImageView)mView.findViewById(R.id.circle_image);
        circleBackgroundView = (ImageView)mView.findViewById(R.id.circle_bg);
        btn_upload = (Button)mView.findViewById(R.id.btn_upload);
        btn_upload.setOnClickListener(this);

        btn_download = (Button)mView.findViewById(R.id.btn_download);
        btn_download.setOnClickListener(this);

        mViewSyncStatus = mView.findViewById(R.id.auto_sync_choice);
        mViewSyncStatus.setOnClickListener(this);

        btn_time_machine = (Button)mView.findViewById(R.id.btn_time_machine);
        btn_time_machine.setOnClickListener(this);

        tv_remote_blackwhite_counts = (TextView)mView
                .findViewById(R.id.remote_blackwhite_counts);
        // A remote count of 12 shows as "/网络12", placed after the local "手机" label.
        if (mRemoteBlackWhiteCounts != -1) {
            tv_remote_blackwhite_counts.setText("/网络" + mRemoteBlackWhiteCounts);
        }

        tv_local_blackwhite_counts = (TextView)mView
                .findViewById(R.id.local_blackwhite_counts);
        if (mLocalBlackWhiteCounts != -1) {
            tv_local_blackwhite_counts.setText("手机" + mLocalBlackWhiteCounts);
        }

        tv_remote_contact_counts = (TextView)mView
                .findViewById(R.id.remote_contact_counts);
        if (App.mRemoteContactCounts != -1) {
            tv_remote_contact_counts.setText("/网络" + App.mRemoteContactCounts);
        }

        tv_local_contact_counts = (TextView)mView
                .findViewById(R.id.local_contact_counts);
        if (mLocalContactCounts != -1) {
            tv_local_contact_counts.setText("手机" + mLocalContactCounts);
        }

        tv_auto_sync_title = (TextView)mView.findViewById(R.id.auto_sync_title);
        tv_sync_percent = (TextView)mView.findViewById(R.id.sync_percent);
        tv_sync_text_desc = (TextView)mView.findViewById(R.id.sync_text_desc);
        chb_sync_switch = (CheckBox)mView
                .findViewById(R.id.checkbox_auto_sync_switch);
        chb_sync_switch.setOnCheckedChangeListener(this);
        vip_imageview = (ImageView)mView.findViewById(R.id.vip_tips);

        initActionBar();
        return mView;
    }

    /**
     * Reloads auth before fetchContactCounts, because the remote query passes the current auth
     * along.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogUtils.e(TAG, "onResumeonResume");
        ctx = this.getActivity();
        SyncManager.getInstance().setSyncActionListener(this);
        auth = ContactAccessor.getAuth(ctx);
        fetchContactCounts();
        // Only a running manual task rebuilds the busy state. The percent comes from
        // SyncManager.mSyncContactPercent, which UpdateView stores on each update, so returning
        // mid-sync shows the last reported value instead of starting over. Auto-sync actions are
        // excluded and take the idle branch.
        if (SyncManager.getInstance().isRunning()
                && SyncManager.getInstance().getAction() != ContactManager.ACTION_AUTO_SYNC_NOW
                && SyncManager.getInstance().getAction() != ContactManager.ACTION_AUTO_SYNC) {
            SyncManager.getInstance().setSyncActionListener(this);
            startAnim();
            String status = SyncManager.getActionMap(SyncManager.getInstance()
                    .getAction());
            tv_sync_text_desc.setText("正在" + status + "..");
            tv_sync_percent.setVisibility(View.VISIBLE);
            tv_sync_percent.setText(SyncManager.getInstance().mSyncContactPercent);
            disableUpAndDownButton();
            disableSyncStatusBar();
        } else {
            stopAnim();
            tv_sync_percent.setText("");
            tv_sync_percent.setVisibility(View.GONE);
            String statuss = getLastContactSyncStatusDesc();
            if (!TextUtils.isEmpty(statuss)) {
                tv_sync_text_desc.setText(statuss);
            }
        }

        LogUtils.e(TAG, "onResume end");
    }

    /**
     * Clearing the SyncManager listener stops a running task from calling into a destroyed
     * fragment; unregistering pairs with the registerReceiver call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncManager.getInstance().setSyncActionListener(null);
        if (stateReceiver != null) {
            getActivity().unregisterReceiver(stateReceiver);
        }
    }

    /**
     * Builds a fresh animation on each call: a full turn about the view's centre every 3000 ms,
     * repeated without end, kept at its final frame, with the linear interpolator and the shared
     * listener attached.
     */
    public Animation getAnimation() {
        Animation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(3000);
        animation.setFillAfter(true);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(mCircleInterpolator);
        animation.setAnimationListener(mCircleAnimListener);
        return animation;
    }

    /**
     * Swaps in the progress background before starting the ring; a second call while the ring
     * spins does nothing.
     */
    public void startAnim() {
        if (!isRunningAnimation) {
            circleBackgroundView.setImageResource(R.drawable.circle_progress_bar_bg);
            rotateImageView.startAnimation(getAnimation());
            rotateImageView.setVisibility(View.VISIBLE);
            tv_sync_percent.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The view reset runs only when an animation is attached, but the flag is always cleared so
     * the next startAnim is never blocked.
     */
    public void stopAnim() {

        if (rotateImageView.getAnimation() != null) {
            circleBackgroundView.setImageResource(R.drawable.circle_progress_bar_normal);
            rotateImageView.clearAnimation();
            rotateImageView.setVisibility(View.GONE);
        }
        isRunningAnimation = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iab_ib_more: {
                Intent intent = new Intent(getActivity(), MoreActivity.class);
                this.getActivity().startActivity(intent);
                break;
            }
            case R.id.btn_time_machine:
                showTipsDialog();
                break;
            case R.id.btn_upload: {

                MobclickAgent.onEvent(getActivity(),"sysnscreen_upload_click");
                chooseUploadAndDownloadAction(ContactUploadRequestCode);
                if (isrepeatTo) {

                }

                break;
            }
            case R.id.btn_download: {
                MobclickAgent.onEvent(getActivity(),"sysnscreen_download_click");
                chooseUploadAndDownloadAction(ContactDownloadRequestCode);

                if (isrepeatTo) {

                }
                break;
            }
            // The auto-sync row and its checkbox share this branch. While a manual upload or
            // download runs, only a toast is shown; otherwise, or during an auto sync, the tips
            // dialog opens.
            case R.id.auto_sync_choice:
            case R.id.checkbox_auto_sync_switch:
                getCurrentSyncStatus();
                if (!SyncManager.getInstance().isRunning()
                        || (SyncManager.getInstance().getAction() == ContactManager.ACTION_AUTO_SYNC || SyncManager
                                .getInstance().getAction() == ContactManager.ACTION_AUTO_SYNC_NOW)) {
                    showTipsDialog();
                    if (isrepeatTo) {

                    }

                } else {
                    BaseToast.makeText(ctx, "正在上传/下载中，不可修改智能同步状态！", 1000)
                            .show();
                }
                break;
        }
    }

    /**
     * The local count is always queried. The remote count is queried only when logged in and
     * otherwise the label reads not-logged-in. Results reach mQueryResultListener, which updates
     * the shared counts that checkSync compares.
     */
    private void fetchContactCounts() {
        // fetch local contact counts
        new AsyncQueryContactCountTask(getActivity(),
                ACTION_CONTACT_QUERY_COUNT_LOCAL)
                .setTextView(tv_local_contact_counts)
                .setSyncQueryResultListener(mQueryResultListener).execute();
        // fetch remote contact counts
        if (checkIfLogin()) {
            // The old remote count is handed to the task together with auth and mHandler for the
            // server query.
            new AsyncQueryContactCountTask(getActivity(),
                    ACTION_CONTACT_QUERY_COUNT_REMOTE)
                    .setTextView(tv_remote_contact_counts).setAuth(auth)
                    .setHandler(mHandler)
                    .setSyncQueryResultListener(mQueryResultListener)
                    .setOldContactCounts(App.mRemoteContactCounts).execute();
        } else {
            tv_remote_contact_counts.setText("/未登录");
        }

    }

    /**
     * A detached fragment counts as logged out, so the account entity is not read through a
     * context that may be stale.
     */
    private boolean checkIfLogin() {
        return isDetached() ? false : ContactAccessor.getEntity(ctx)
                .getResult();
    }

    public int getCurrentSyncStatus() {
        return SyncSP.getContactSyncStatus(getActivity());
    }

    /**
     * The guard against a running task is repeated here because this is also reached from dialog
     * buttons. The chosen action becomes the dialog tag, and its positive button later routes
     * through getListener to checkSync.
     */
    private void onSyncAction(int action) {
        if (SyncManager.getInstance().isRunning()) {
            HintsDialog dialog = new HintsDialog(ctx, "温馨提示",
                    "上次任务还在执行，请稍后再试");
            dialog.setpositive("我知道了");
            dialog.setStyle(HintsDialog.STYLE_SINGLE_BUTTON);
            dialog.show();
        } else {
            SyncManager.getInstance().setSyncActionListener(this);
            switch (action) {
                case ContactManager.ACTION_UPLOAD:
                    showDialog(ctx.getResources().getString((R.string.sync_upload_contact)),
                            ctx.getResources().getString(
                                    R.string.sync_upload_contact_dialog_tips),
                            ContactManager.ACTION_UPLOAD, 0,
                            R.string.sync_upload_confirm, R.string.cancel);
                    break;
                case ContactManager.ACTION_DOWNLOAD:
                    showDialog(ctx.getResources().getString((R.string.sync_download_contact)),
                            ctx.getResources().getString(
                                    R.string.sync_download_contact_dialog_tips),
                            ContactManager.ACTION_DOWNLOAD, 0,
                            R.string.sync_download_confirm, R.string.cancel);
                    break;

                case ContactManager.ACTION_UPLOAD_MERGE:
                    showDialog(ctx.getResources().getString(R.string.sync_upload_contact),
                            ctx.getResources()
                                    .getString(
                                    R.string.sync_upload_merge_contact_dialog_tips),
                            ContactManager.ACTION_UPLOAD_MERGE, 0,
                            R.string.sync_upload_confirm, R.string.cancel);
                    break;
                case ContactManager.ACTION_DOWNLOAD_MERGE:
                    showDialog(ctx.getResources().getString(
                            R.string.sync_download_contact),
                            ctx.getResources()
                                    .getString(
                                            R.string.sync_download_merge_contact_dialog_tips),
                            ContactManager.ACTION_DOWNLOAD_MERGE,
                            0, R.string.sync_download_confirm, R.string.cancel);
                    break;
            }
        }

    }

    /**
     * Step 0 maps to 1% with a verifying text and step 1 to 50% with a processing text; any other
     * step shows 1% with an empty description. Animation code 0 leaves the ring alone.
     */
    @Override
    public void onSyncStep(int step, int action) {
        LogUtils.e(TAG, "onSyncStep auth:" + action);
        String percent = "1%";
        String pdesc = "";
        if (step == 0) {
            percent = "1%";
            pdesc = "正在验证...";
        } else if (step == 1) {
            percent = "50%";
            pdesc = "正在处理...";
        }

        mHandler.post(new UpdateView(0, new String[] {
                percent, pdesc
        }, tv_sync_percent, tv_sync_text_desc));
    }

    /**
     * On an auth error code or a timeout the ring is stopped (code 2), the last status text is
     * shown and the buttons are re-enabled; a timeout also offers the network settings. On success
     * only the percent label moves to 10%.
     */
    @Override
    public void onSyncStepResult(int step, int action, Auth auth,
            boolean timeout) {
        LogUtils.e(TAG, "onSyncStepResult auth:" + auth.getError_code()
                + "  onSyncStepResult:" + timeout);
        int result = 0;
        String msg;
        if (auth.getError_code() != 0) {
            msg = getLastContactSyncStatusDesc();
            result = 2;
            mHandler.post(new UpdateView(result, new String[] {
                    "100%", msg
            }, tv_sync_percent, tv_sync_text_desc));
            tv_sync_percent.setVisibility(View.GONE);
            enableUpAndDownButton();
        } else {
            if (timeout) {
                msg = getLastContactSyncStatusDesc();
                result = 2;
                mHandler.post(new UpdateView(result, new String[] {
                        "100%", msg
                }, tv_sync_percent, tv_sync_text_desc));
                tv_sync_percent.setVisibility(View.GONE);
                enableUpAndDownButton();
                showDialog(ACTION_TIMEOUT_SHOWDILOG, "温馨提示",
                        "身份验证超时，请检查网络设置！",
                        "设置", "取消");
            } else {
                // A single string with a single view makes UpdateView set just the percent label
                // and leave the description alone.
                msg = "10%";
                mHandler.post(new UpdateView(result, new String[] {
                        msg
                }, tv_sync_percent));
            }
        }
    }

    /**
     * Each progress kind fills its own slice of the bar: 16 (read) 10–50%, 17 (write) 50–80%, 18
     * (update) 80–95%, 19 (delete) 95–100%. For example kind 17 with current 30 of max 60 gives 50
     * + 0.5×30 = 65, shown as "65%". Any other kind leaves 0% and empty text.
     */
    @Override
    public void onSyncProgress(int kind, int max, int current) {
        LogUtils.e(TAG, "onSyncProgress auth:" + kind);

        float percent = 0f;
        String pText = "";
        if (kind == 16) {
            percent = 10f + ((float)current / (float)max) * 40f;
            pText = String.format("读取联系人 %d/%d", current, max);
        } else if (kind == 17) {
            pText = String.format("写入联系人 %d/%d", current, max);
            percent = 50f + ((float)current / (float)max) * 30f;
        } else if (kind == 18) {
            pText = String.format("更新联系人 %d/%d", current, max);
            percent = 80f + ((float)current / (float)max) * 15f;
        } else if (kind == 19) {
            pText = String.format("删除联系人 %d/%d", current, max);
            percent = 95f + ((float)current / (float)max) * 5f;
        }
        LogUtils.e(TAG, "onSyncProgress p:" + percent + " m:" + max + " c:"
                + current + " a:" + kind);
        // intValue drops the fraction, so 1 of 3 in kind 16 (10 + 13.33) shows as "23%".
        mHandler.post(new UpdateView(0, new String[] {
                new BigDecimal(percent).intValue() + "%", pText
        }, tv_sync_percent, tv_sync_text_desc));
    }

    /**
     * Unknown-host and timeout errors get a dialog whose positive button opens the wireless
     * settings; any other exception gets a one-button failure message naming the action.
     */
    @Override
    public void onSyncThrowsException(int action, Exception ex) {
        LogUtils.e(TAG, "onSyncThrowsException auth:" + action);
        ex.printStackTrace();
        if (ex instanceof UnknownHostException || ex instanceof TimeoutException) {
            showDialog(ACTION_TIMEOUT_SHOWDILOG, "温馨提示", "网络异常！请检查网络设置。",
                    "设置", "取消");
        } else {
            showDialogSingle("温馨提示",
                    ContactManager.getActionMap(action) + "失败!", "确定");
        }
        String msg = getLastContactSyncStatusDesc();
        if (msg == null) {
            msg = "";
        }
        mHandler.post(new UpdateView(2, new String[] {
                "100%", msg
        }, tv_sync_percent, tv_sync_text_desc));
        tv_sync_percent.setVisibility(View.GONE);
        // Auto-sync actions only re-enable the status row; manual actions restore the button
        // icons, and enableUpAndDownButton enables the row as well.
        if (!(action == ContactManager.ACTION_AUTO_SYNC)
                && !(action == ContactManager.ACTION_AUTO_SYNC_NOW)) {
            enableUpAndDownButton();
        } else {
            enableSyncStatusBar();
        }

    }

    /**
     * The date line is built only when ctx is set; otherwise v stays empty.
     */
    @Override
    public void onSyncFinished(int step, int action, Auth auth) {
        LogUtils.e(TAG, "onSyncFinished auth:" + action);
        String v = "";
        if (ctx != null) {
            v = String.format("%s\n(%s)", format.format(new Date()),
                    SyncManager.getActionMap(action));
        }
        // Only the four manual actions show the server message, stop the ring and restore the
        // buttons. For other actions only the counts are refreshed, so the new totals appear
        // either way.
        if (action == ContactManager.ACTION_DOWNLOAD
                || action == ContactManager.ACTION_DOWNLOAD_MERGE
                || action == ContactManager.ACTION_UPLOAD_MERGE
                || action == ContactManager.ACTION_UPLOAD) {
            if (!TextUtils.isEmpty(auth.getMessage())) {
                HintsDialog dlg = new HintsDialog(getActivity(), "温馨提示", auth.getMessage());
                dlg.setStyle(HintsDialog.STYLE_SINGLE_BUTTON);
                dlg.show();
            }

            mHandler.post(new UpdateView(2, new String[] {
                    "100%", v
            }, tv_sync_percent, tv_sync_text_desc));
            enableUpAndDownButton();
        }
        fetchContactCounts();
        tv_sync_percent.setVisibility(View.GONE);
    }

    /**
     * Builds the overwrite/merge choice dialog, tagged with the action that btnListener reads
     * back. Nothing is shown while auth is null, and any exception while building is only printed.
     */
    public void showPrompteDialog(String title, String b1, String b2,
            int action, int style) {
        if (auth != null) {
            try {
                mHintsDialogEx = new HintsDialogEx(getActivity(), title, "");
                mHintsDialogEx.setTag(action);
                mHintsDialogEx.setStyle(3);
                mHintsDialogEx.show();
                mHintsDialogEx.setButtonOne(b1);
                mHintsDialogEx.setButtonTwo(b2);
                mHintsDialogEx.setnegativeName("取消");
                mHintsDialogEx.setButtonClick(btnListener);
                if (this.isBWFirstPromote()
                        && mHintsDialogEx.getTag() != ContactManager.ACTION_DOWNLOAD) {
                    mHintsDialogEx.getTag();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a confirmation only when auth is present and its result code is 1; otherwise the call
     * shows nothing. Button clicks are routed through getListener using the same action value.
     */
    public void showDialog(String hintTitle, String hintTips, int action,
            int style, int... buttonIds) {
        if (auth != null) {
            try {
                if (auth.getResult_code() == 1) {
                    BaseDialog.ButtonListener listener = getListener(action);
                    mHintsDialog = new HintsDialog(getActivity(), hintTitle,
                            hintTips);
                    mHintsDialog.setTag(action);
                    mHintsDialog.setButton(listener, buttonIds);
                    mHintsDialog.setStyle(style);
                    mHintsDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-button notice with no listener; it only informs the user.
     */
    public void showDialogSingle(String title, String content, String postbtn) {
        HintsDialog dialog = new HintsDialog(getActivity(), title, content);
        dialog.setpositive(postbtn);
        dialog.setStyle(HintsDialog.STYLE_SINGLE_BUTTON);
        dialog.show();
    }

    /**
     * Unlike the auth-checked overload this one always shows, because the timeout and error paths
     * must reach the user whatever the auth state.
     */
    public void showDialog(int action, String title, String content,
            String postbtn, String nagetive) {
        HintsDialog dialog = new HintsDialog(getActivity(), title, content);
        dialog.setnegativeName(nagetive);
        dialog.setpositive(postbtn);
        dialog.setButton(getListener(action));
        dialog.show();
    }

    /**
     * Only plain upload and download are checked; merge actions and codes such as ACTIONNONE fall
     * through and return true. A false result means a notice dialog was shown instead, and its
     * listener decides what happens next.
     */
    public boolean checkSync(int syncAction) {
        boolean flag = true;
        switch (syncAction) {
        case ContactManager.ACTION_UPLOAD:
            // Uploading with zero local contacts is refused with an OK-only notice tagged
            // ACTIONNONE, which does nothing when confirmed.
            if (mLocalContactCounts == 0) {
                showDialog(ctx.getString(R.string.cozyNotice), ctx
                        .getString(R.string.no_contact_upload_msg),
                        ACTIONNONE, 1,
                        new int[] {
                                R.string.ok
                        });
                flag = false;
                break;
            }
            // Warns when the two counts differ by more than 50. For example local 120 and remote
            // 40 differ by 80, so a dialog tagged UPLOAD_CHECK appears, and confirming it starts
            // the upload. A remote count of 0 or -1 skips the warning.
            if (App.mRemoteContactCounts > 0
                    && Math.abs(mLocalContactCounts - App.mRemoteContactCounts) > 50) {
                showDialog(ctx.getString(R.string.cozyNotice), ctx
                        .getString(R.string.upload_disbale),
                        syncAction == ContactManager.ACTION_UPLOAD ? UPLOAD_CHECK
                                : UPLOAD_APPEND_CHECK,
                        0, R.string.ok, R.string.cancel);
                flag = false;
            }
            break;
        case ContactManager.ACTION_DOWNLOAD:
            if (App.mRemoteContactCounts == 0) {
                showDialog(ctx.getString(R.string.cozyNotice), ctx
                        .getString(R.string.no_contact_download_msg),
                        ACTIONNONE, 1,
                        new int[] {
                                R.string.ok
                        });
                flag = false;
                break;
            }
            // Same 50-contact rule for download. A confirmed DOWNLOAD_CHECK dialog starts
            // ACTION_DOWNLOAD directly without checking again.
            if (App.mRemoteContactCounts > 0
                    && Math.abs(mLocalContactCounts - App.mRemoteContactCounts) > 50) {
                showDialog(
                        ctx.getString(R.string.cozyNotice),
                        ctx.getString(R.string.download_disbale),
                        syncAction == ContactManager.ACTION_DOWNLOAD ? DOWNLOAD_CHECK
                                : DOWNLOAD_APPEND_CHECK,
                        0, R.string.ok, R.string.cancel);
                flag = false;
            }

            break;
        }

        return flag;
    }

    /**
     * 获取数据回调,更新UI
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Message 1 carries a Boolean in obj. The vip progress dialog is dismissed whatever
            // the value, and only true turns auto sync on with a fresh auth and action code 0.
            switch (message.what) {
            case 1:
                boolean fg = (Boolean)message.obj;
                if (vip != null && vip.isShowing()) {
                    vip.dismiss();
                }
                if (fg) {
                    Auth as = ContactAccessor.getAuth(ctx);
                    new SyncSwitchTask(ctx, as, true, 0, null)
                            .execute();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Adds the fragment-side follow-up to AutoSyncSwitchTask; action is the sync status saved when
     * switching on succeeds.
     */
    class SyncSwitchTask extends AutoSyncSwitchTask {
        private int action = -1;

        SyncSwitchTask(Context ctx, Auth auth, boolean sync_switch, int action,
                Dialog dialog) {
            super(ctx, auth, sync_switch, dialog);
            this.action = action;
        }

        /**
         * The superclass runs first and fills jsonObj. A "result" key means success. An "error"
         * object becomes a failure toast carrying its message; a missing key throws JSONException,
         * which is caught and printed.
         */
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                if (jsonObj != null && jsonObj.has("result")) {
                    // Switching on saves the status, clears the sync prompt flag and starts an
                    // auto sync with log mode "4". The null listener keeps its callbacks off this
                    // screen's manual-progress UI.
                    if (sync_switch) {
                        auth.setAutoSync(true);
                        saveCurrentSyncStatus(action);
                        SyncManager.saveContactSyncPromote(SyncContactFragment.this.ctx, false);
                        saveCurrentSyncStatus(action);

                        LogEntity entity = new LogEntity();
                        entity.setMode_type("4");
                        SyncManager.getInstance().setSyncTaskDesc("即时同步")
                                .setSyncActionListener(null).setSyncLogEntity(entity)
                                .startAutoSyncTask(SyncContactFragment.this.ctx, auth);

                    } else {
                        auth.setAutoSync(false);
                        SyncSP.saveAutoSyncCloseRequest(SyncContactFragment.this.ctx, false);
                    }

                } else if (jsonObj != null
                        && jsonObj.getJSONObject("error") != null) {
                    BaseToast.makeText(
                            SyncContactFragment.this.ctx,
                            "设置失败,"
                                    + jsonObj.getJSONObject("error").get(
                                            "message"), 1000)
                            .show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the checkbox by id inside the given dialog's layout; getListener reads it for the
     * first black/white prompt.
     */
    public CheckBox getDialogCheckBox(HintsDialog dlg) {
        return (CheckBox)dlg.findViewById(R.id.merger_contacts_dialog_show);
    }

    /**
     * The local result is always stored. A remote result is kept only when it is -1 or higher, so
     * a negative failure value leaves the previous remote count in place.
     */
    private AsyncQueryContactCountTask.SyncQueryResultListener mQueryResultListener = new AsyncQueryContactCountTask.SyncQueryResultListener() {
        @Override
        public void onQueryResult(int action, int result) {
            if (action == ACTION_CONTACT_QUERY_COUNT_LOCAL) {
                mLocalContactCounts = result;
            } else if (action == ACTION_CONTACT_QUERY_COUNT_REMOTE) {
                if (result > -1)
                    App.mRemoteContactCounts = result;
            }
        }
    };

    // handles the choice of overwrite or merge in the upload/download dialog
    public View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked button's tag is the choice index that triggleAction reads. The dialog is
            // dismissed and the field cleared, so a late click finds null and does nothing.
            if (mHintsDialogEx != null) {
                int action = mHintsDialogEx.getTag();
                int vf = (Integer)v.getTag();
                CheckBox box = (CheckBox)mHintsDialogEx.findViewById(R.id.merger_contacts_dialog_show);
                triggleAction(vf, action, true);
                mHintsDialogEx.dismiss();
                mHintsDialogEx = null;
            }

        }
    };

    /**
     * Index 0 picks the overwrite action and any other index the merge action; any action other
     * than upload is treated as download. The index and flag are saved per direction after
     * onSyncAction is called.
     */
    public void triggleAction(int index, int action, boolean checked) {

        if (action == ContactManager.ACTION_UPLOAD) {
            if (index == 0) {
                SyncContactFragment.this
                        .onSyncAction(ContactManager.ACTION_UPLOAD);
            } else {
                SyncContactFragment.this
                        .onSyncAction(ContactManager.ACTION_UPLOAD_MERGE);
            }
            SyncSP.saveContactSyncUploadStatus(ctx, index);
            SyncSP.saveContactUploadDefaultStatus(ctx, checked);
        } else {
            if (index == 0) {
                SyncContactFragment.this
                        .onSyncAction(ContactManager.ACTION_DOWNLOAD);
            } else {
                SyncContactFragment.this
                        .onSyncAction(ContactManager.ACTION_DOWNLOAD_MERGE);
            }
            SyncSP.saveContactSyncDownloadStatus(ctx, index);
            SyncSP.saveContactDownloadDefaultStatus(ctx, checked);
        }
    }

    /**
     * Each dialog gets its own listener holding the action it was shown for. The positive button
     * compares that value with the check and status codes first; any other value is treated as a
     * sync action and goes through checkSync.
     */
    private BaseDialog.ButtonListener getListener(final int action) {
        return new BaseDialog.ButtonListener() {
            private int task_action = action;

            @Override
            public void OnPositiveButtonClickListener(String data) {
                if (task_action == DOWNLOAD_CHECK) {
                    MobclickAgent.onEvent(getActivity(),"sysnscreen_download_cover");
                    startLoadSyncAction(ContactManager.ACTION_DOWNLOAD);

                } else if (task_action == UPLOAD_CHECK) {

                    MobclickAgent.onEvent(getActivity(),"sysnscreen_upload_cover");
                    startLoadSyncAction(ContactManager.ACTION_UPLOAD);

                } else if (task_action == UPLOAD_APPEND_CHECK) {

                    startLoadSyncAction(ContactManager.ACTION_UPLOAD_MERGE);

                    MobclickAgent.onEvent(getActivity(),"sysnscreen_upload_append");
                } else if (task_action == DOWNLOAD_APPEND_CHECK) {
                    MobclickAgent.onEvent(getActivity(),"sysnscreen_download_append");
                    startLoadSyncAction(ContactManager.ACTION_DOWNLOAD_MERGE);

                } else if (task_action == ACTION_FIRST_SYNCSTATUS) {
                    // 第一次同步状态，确定刷新状态
                    updateFirstSyncStatus();
                } else if (task_action == ACTION_FIRST_SYNCSTATUS_CANCEL) {
                    // 第一次同步状态，取消操作，重置状态
                    selected = -1;
                } else if (task_action == ACTION_MAXCOUNT_CHANGED) {
                    SyncSP.saveLargeContactChangedStatus(ctx, false);
                } else if (task_action == ACTION_TIMEOUT_SHOWDILOG) {
                    // NEW_TASK is set on the settings intent before it is started from the
                    // activity.
                    Intent intent = new Intent(
                            Settings.ACTION_WIRELESS_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(intent);
                } else {

                    // On the first black/white prompt, a visible dialog checkbox saves its state
                    // as the switch value and clears the first-time flag, so the choice is asked
                    // only once.
                    if (isBWFirstPromote() && mHintsDialog != null) {
                        CheckBox cbx = getDialogCheckBox(mHintsDialog);
                        if (cbx.getVisibility() == View.VISIBLE) {
                            SyncSP.setBlackWhiteFirstStatus(ctx, false);
                            SyncSP.setBlackWhiteSwitchStatus(ctx,
                                    cbx.isChecked());
                        }
                    }

                    // ACTIONNONE passes checkSync but must not start a task; it only closes the
                    // no-contacts notice.
                    if (checkSync(task_action)) {
                        if (task_action != ACTIONNONE) {
                            startLoadSyncAction(task_action);
                        }
                    }
                }

            }
        };
    }

    /**
     * Reads the stored first-time flag that decides whether the dialog checkbox choice is saved.
     */
    public boolean isBWFirstPromote() {
        return SyncSP.getBlackWhiteFirstStatus(ctx);
    }

    /**
     * Starts the ring before handing the task to SyncManager. Upload kinds log mode "6" and
     * download kinds mode "7"; any other action passes a null log entity and writes no record. The
     * button icons are greyed only after the task starts.
     */
    public void startLoadSyncAction(int sync) {
        startAnim();
        SyncManager.saveContactSyncPromote(ctx, true);
        LogEntity entity = null;
        switch (sync) {
            case ContactManager.ACTION_UPLOAD:
            case ContactManager.ACTION_UPLOAD_MERGE:
                entity = new LogEntity();
                entity.setMode_type("6");

                saveOperationDataToDB(1); // 1 上传
                break;
            case ContactManager.ACTION_DOWNLOAD:
            case ContactManager.ACTION_DOWNLOAD_MERGE:
                entity = new LogEntity();
                entity.setMode_type("7");

                saveOperationDataToDB(0); // 0 下载
                break;
            default:
                break;
        }
        SyncManager.getInstance().setSyncActionListener(this)
                .setSyncLogEntity(entity).startSyncTask(ctx, sync);
        disableUpAndDownButton();
        disableSyncStatusBar();

    }

    /**
     * Date and time are both formatted from the same instant, so the two fields of one record
     * always agree.
     */
    private void saveOperationDataToDB(int operation) {

        OperationRecord operationRecord = new OperationRecord();
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat DateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = DateFormatter.format(curDate);
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
        String timeStr = timeFormatter.format(curDate);
        operationRecord.setDate(dateStr);
        operationRecord.setTime(timeStr);
        operationRecord.setOperation(operation);
        OperationRecordsDBHelper.insertOperationData(operationRecord);
    }

    /**
     * Only the icons change; the buttons stay clickable, and chooseUploadAndDownloadAction turns
     * repeat taps away with its isRunning toast.
     */
    private void disableUpAndDownButton() {
        btn_download
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.sync_download_icon_disable, 0, 0, 0);
        btn_upload
                .setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.sync_upload_icon_disable, 0, 0, 0);
        LogUtils.e(TAG, "disableUpAndDownButton");
    }

    /**
     * Also re-enables the status row, so one call restores the whole idle state.
     */
    private void enableUpAndDownButton() {
        btn_download.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.sync_download_icon, 0, 0, 0);
        btn_upload.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.sync_upload_icon, 0, 0, 0);
        enableSyncStatusBar();
    }

    private void enableSyncStatusBar() {
        mViewSyncStatus.setEnabled(true);
    }

    private void disableSyncStatusBar() {
        mViewSyncStatus.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * auto_sync_complete refreshes the counts only when logged in. The close action switches auto
     * sync off through SyncSwitchTask with status 3 and clearRelation(false).
     */
    private class AutoSyncStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d("ContactManager", "action = " + action);
            if ("auto_sync_complete".equals(action)) {
                // 自动同步完成，更新手机端联系人个数
                if (LoginInfoSP.isLogin(ctx)) {
                    fetchContactCounts();
                }
            } else if ("com.chinamobile.contact.im.SYNC_CLOSE_ACTION".equals(action)) {
                new SyncSwitchTask(context, auth, false, 3, null).clearRelation(false)
                        .execute();
            } else if (android.net.ConnectivityManager.CONNECTIVITY_ACTION
                    .equals(action)) {
            } else if ("sync_switch_state".equals(action)) {
            }
        }
    }

    /**
     * Clearing the listener while paused keeps sync callbacks away from a hidden view; onResume
     * rebuilds the busy state from SyncManager instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        SyncManager.getInstance().setSyncActionListener(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SyncManager.getInstance().setSyncActionListener(null);

    }

    /**
     * 获取同步状态描述
     */
    public String getLastContactSyncStatusDesc() {
        // An empty stored description is replaced by the never-backed-up text, so callers always
        // get a non-empty string.
        String sync_msg = SyncSP.getLastSyncContactDesc(getActivity());
        if (TextUtils.isEmpty(sync_msg)) {
            sync_msg = "未备份过";
        }
        return sync_msg;
    }

    /**
     * The positive button opens a web page in a browser. If starting that activity throws, for
     * example when no app can view the link, the error is ignored and the dialog is still
     * dismissed.
     */
    public void showTipsDialog() {
        HintsDialog dialog = new HintsDialog(ctx,
                getString(R.string.cozyNotice),
                getString(R.string.auto_sync_not_support));
        dialog.setButton(new BaseDialog.ButtonListener() {

            @Override
            public void OnPositiveButtonClickListener(String data) {
                Uri uri = Uri.parse("http://sync-portal.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                }
                dialog.dismiss();
            }
        }, R.string.auto_sync_download);
        dialog.show();
    }

    /**
     * Persists the value that getCurrentSyncStatus later reads; chooseUploadAndDownloadAction
     * allows manual transfers only while it equals 3.
     */
    private void saveCurrentSyncStatus(int status) {
        SyncSP.saveContactSyncStatus(ctx, status);
    }

    /**
     * Runnable posted to mHandler so the text and ring updates from sync callbacks run on the
     * handler's thread. Its animation code is 0 for no change, 1 to start and 2 to stop the ring.
     */
    class UpdateView implements Runnable {
        private TextView[] view;
        private String[] content;
        private int animAction;

        public UpdateView(int action, String[] content, TextView... views) {
            this.view = views;
            this.content = content;
            this.animAction = action;
        }

        public void run() {
            for (int i = 0; i < view.length; i++) {
                // When the counts match, each view gets its own string; otherwise every view gets
                // content[0]. For example two views with {"100%", msg} set the percent and the
                // description.
                view[i].setText(content.length == view.length ? content[i]
                        : content[0]);

            }
            // content[0] is stored as the resumable percent, so callers keep the percent string
            // first.
            SyncManager.getInstance().mSyncContactPercent = content[0];
            // Both arrays are released after use, so each instance can run only once.
            view = null;
            content = null;
            switch (animAction) {
                case 1:
                    startAnim();
                    break;
                case 2:
                    stopAnim();
                    break;
            }
        }

    }

    public boolean isFirstStartSyncPromote() {
        return SyncSP.isFirstAutoSync(getActivity());
    }

    /**
     * Clears the first-auto-sync flag that isFirstStartSyncPromote reads; the
     * ACTION_FIRST_SYNCSTATUS confirmation calls it.
     */
    public void updateFirstSyncStatus() {
        SyncSP.saveFirstAutoSync(getActivity(), false);
    }

    /**
     * Opens the login screen; it is used when a manual transfer is requested while logged out.
     */
    public void gotoLoginView() {
        Intent i = new Intent(getActivity(), SettingNewLoginMainActivity.class);
        this.startActivity(i);
    }

    /**
     * Gates run in order: the sync status must be 3, no task may be running, and the user must be
     * logged in. Only then does the overwrite/merge prompt appear, with overwrite first and marked
     * as recommended.
     */
    public void chooseUploadAndDownloadAction(int action) {
        if (getCurrentSyncStatus() != 3) {
            BaseToast.makeText(ctx, "智能同步状态，无需手动上传下载", 1000).show();
        } else if (SyncManager.getInstance().isRunning()) {
            BaseToast.makeText(ctx, "上次任务还没有执行完成，请稍后再试！", 1000).show();
        } else {

            if (action == ContactUploadRequestCode) {

                if (!checkIfLogin()) {
                    gotoLoginView();
                } else {
                    boolean status = false;
                    if (status) {
                        int index = SyncSP.getContactSyncUploadStatus(ctx);
                        if (index == 0) {
                            onSyncAction(ContactManager.ACTION_UPLOAD);
                        } else {
                            onSyncAction(ContactManager.ACTION_UPLOAD_MERGE);
                        }
                    } else {
                        showPrompteDialog("请选择上传方式",
                                "手机通讯录覆盖网络<font color=\"#46b397\">(荐)</font>",
                                "手机通讯录与网络合并",
                                ContactManager.ACTION_UPLOAD, 0);
                    }
                    // Only the upload path clears the version update notice flag.
                    ContactStatSP.saveVersionUpdateNotice(ctx, false);
                }
            } else if (action == ContactDownloadRequestCode) {
                if (!checkIfLogin()) {
                    gotoLoginView();
                } else {
                    boolean st = false;
                    if (st) {
                        int index = SyncSP.getContactSyncDownloadStatus(ctx);
                        if (index == 0) {
                            onSyncAction(ContactManager.ACTION_DOWNLOAD);
                        } else {
                            onSyncAction(ContactManager.ACTION_DOWNLOAD_MERGE);
                        }
                    } else {
                        showPrompteDialog("请选择下载方式",
                                "网络通讯录覆盖手机<font color=\"#46b397\">(荐)</font>",
                                "网络通讯录与手机合并",
                                ContactManager.ACTION_DOWNLOAD, 0);
                    }
                }
            }
        }
    }
}
