/*
 * Startup controller that Main creates after its tab bar first draws. onCreate must run first
 * because it stores the context; it also registers with ServiceObserable and schedules a network
 * check as message 20 half a second later. onStart then registers the device if needed and
 * launches delayed background work. The network check runs on the handler's thread and writes the
 * connection type into ConstValue. Depending on SIM state and connection type, it loads saved
 * token data, shows a toast or dialog, or changes the mode. A separate thread uploads offline data
 * and starts a polling service, and after 15 seconds a version check runs if more than a day has
 * passed.
 */
package com.chinamobile.contacts.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.widget.Toast;

import com.chinamobile.contacts.im.controller.PisaController;
import com.chinamobile.contacts.im.data.ConstValue;
import com.chinamobile.contacts.im.data.MarkNumberInfoLoader;
import com.chinamobile.contacts.im.data.SaveToken;
import com.chinamobile.contacts.im.offline.OfflineDataUpload;
import com.chinamobile.contacts.im.offline.PollingUtils;
import com.chinamobile.contacts.im.service.UpLoadService;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.GetInfoThread;
import com.chinamobile.contacts.im.utils.HttpConnect;
import com.chinamobile.contacts.im.utils.LogUtils;
import com.chinamobile.contacts.im.utils.MainSP;
import com.chinamobile.contacts.im.utils.ObtainInfo;
import com.chinamobile.contacts.im.utils.ServiceObserable;
import com.chinamobile.contacts.im.utils.SystemInfo;
import com.chinamobile.contacts.im.utils.WlanProve;
import com.chinamobile.contacts.im.utils.XMLParser;

/**
 * 
 * 作为初始化用的功能类，该类创建控制逻辑和初始下载等工作
 * 
 * 
 */
public class ICloudInit implements ServiceObserable.ServerObserver {

    /**
     * 访问用的标志
     */
    public static final String EXTRA_CONTENT = "extracontent";

    /**
     * First menu item id
     */
    public static final int MENU_ID = Menu.FIRST;

    /**
     * Settings menu item id
     */
    public static final int MENU_SETTINGS_ID = Menu.FIRST + 100;

    /**
     * 记录状态栏上选择的tab。
     */
    public static final String TAB_INDEX = "tabindex";

    private static final String TAG = "ICloudInit";

    /**
     * 24 * 60 * 60 = 86,400, the number of seconds in a day, passed as the polling interval.
     */
    private int twenty_four_hour = 24 * 60 * 60;

    private HttpConnect conn = null;

    private XMLParser xmlParser = null;

    private PisaController controller = null;

    private Context mContext = null;

    private String verName = "";

    /**
     * 消息通道，负责异步进程间的消息处理
     */
    public Handler handler = new Handler() {
        // The handler is created on the thread that constructs this object, which is Main's UI
        // thread. Dialogs and toasts built here therefore run there, and mContext must be an
        // activity context for AlertDialog to show.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 2 shows a dialog asking the user to insert a SIM card and run again; its
                // only button dismisses it.
                case 2:
                    new AlertDialog.Builder(mContext)
                            .setMessage("请插入SIM卡后重新运行")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int i) {
                                            dialog.cancel();
                                        }
                                    }).show();
                    break;

                case 20:
                    // The detected connection type is written to the shared ConstValue.CONN_MODE
                    // before branching, so other readers see it even when no case below matches.
                    ConstValue.CONN_MODE = SystemInfo.getInstance(mContext)
                            .getConnectType();
                    boolean flag = SystemInfo.getInstance(mContext)
                            .getSIMState();
                    if (flag) {
                        switch (ConstValue.CONN_MODE) {
                            case ConstValue.CONN_MODE_WLAN:
                                // readInfo may return null or a short array. IMEI, IMSI and user
                                // token are copied into ConstValue, in that order, only when there
                                // are at least three entries. Example: a two-entry array leaves
                                // all three values unchanged.
                                String[] tokenInfo = new SaveToken(mContext).readInfo();
                                if(tokenInfo != null){
                                    try {
                                        if(tokenInfo.length > 2){
                                            ConstValue.Device_IMEI = tokenInfo[0];
                                            ConstValue.Device_IMSI = tokenInfo[1];
                                            ConstValue.userTokenInfo = tokenInfo[2];
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                
                                ConstValue.CONN_MODE = ConstValue.CONN_MODE_WLAN;
                                WlanProve login = new WlanProve(mContext);
                                break;
                            // CONN_MODE_NEWAPN is treated as having no network and only shows a
                            // long toast. Any other connection type with a SIM present does
                            // nothing here.
                            case ConstValue.CONN_MODE_NEWAPN:
                                // 无网络连接
                                Toast.makeText(mContext, "无网络连接",
                                        Toast.LENGTH_LONG).show();
                                break;

                        }
                    } else {
                        // Without a SIM, a WLAN mode is silently downgraded to CONN_MODE_CMNET.
                        // Any other mode gets a non-cancellable dialog that only the OK button
                        // closes.
                        if (ConstValue.CONN_MODE == ConstValue.CONN_MODE_WLAN) {
                            ConstValue.CONN_MODE = ConstValue.CONN_MODE_CMNET;
                            
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(
                                    mContext);
                            alert.setCancelable(false);
                            alert.setMessage("当前无网络链接或者网络链接出现问题.请查看您的网络设置");
                            alert.setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            
                                        }
                                    });
                            alert.show();
                        }
                    }

                    break;

            }
        }

    };

    public void onCreate(Context context) {
        mContext = context;
        // 把自身注册给观察者
        ServiceObserable.getInstance().registOberser(this);
        // 获取网络的内部初始化
        ObtainInfo.getInstance();
        // The message is queued on this thread's handler, so the check runs only after the
        // caller's current work on that thread has finished.
        Message msg = new Message();
        msg.what = 20;
        handler.sendMessageDelayed(msg, 500);
    }

    // 此处添加启动时需要做的内容
    public void onStart() {
        // 如果没有注册，那么进行注册。
        if (!ApplicationUtils.query_is_register(mContext)) {
            ApplicationUtils.doRegister(mContext);
        }

        final long endTime = System.currentTimeMillis();

        // 上传离线数据并启动轮询服务
        new Thread() {
            public void run() {
                LogUtils.e("TEST", "LooperLooperLooper");
                try {
                    // The 800 ms and 1000 ms sleeps stagger the offline upload and the polling
                    // service after startup. An interrupt is only logged, and both steps still
                    // run.
                    sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                OfflineDataUpload.getInstance().sendInfoTask(true);
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // UpLoadService is identified by both its class and the action string given, with
                // twenty_four_hour as the interval.
                PollingUtils.startPollingService(mContext, twenty_four_hour,
                        UpLoadService.class,
                        "com.chinamobile.contacts.service.UpLoadService");
            }
        }.start();
        // 判断是否需要检测版本更新
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Runs on the handler's thread 15 seconds after onStart.
                startVersionDetect();
            }
        }, 15000);
    }

    /**
     * 版本检测
     */
    private void startVersionDetect() {
        // 获取当前时间与上次检测时间的时间差，如果小于1天，就不开启版本检测
        long timeDuration = System.currentTimeMillis()
                - MainSP.getLastDetectTime1Day(mContext);
        // Runs only when more than a day has passed since the saved detect time. Example: a
        // detection 25 hours ago gives timeDuration 90,000,000 ms, and 86,400,000 − 90,000,000 <
        // 0, so the check starts. At 23 hours, or exactly 24, the result is not negative and the
        // check is skipped.
        if (86400000L - timeDuration < 0) {
            GetInfoThread mGetInfoThread = new GetInfoThread(mContext);
            mGetInfoThread.start();

            MarkNumberInfoLoader.updateLocal();
        }
    }

    /**
     * Callback from ServiceObserable after the registration in onCreate; notifications are
     * ignored.
     */
    @Override
    public void notifyobserver(Object obj) {
    }

}
