/*
 * Application subclass that publishes itself through a static reference and runs one-time global
 * setup when the process starts. onCreate stores the instance, preloads AsyncTask and runs
 * initAppData. Then, unless GlobalConfig.NOT_AGREEMENT is set, it updates the configuration.
 */
package com.chinamobile.contacts.im;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.chinamobile.contacts.im.data.simcard.MultiSimCardAccessor;
import com.chinamobile.contacts.im.jni.Jni;
import com.chinamobile.contacts.im.utils.ApplicationUtils;
import com.chinamobile.contacts.im.utils.GlobalConfig;
import com.chinamobile.contacts.im.utils.ServiceObserable;
import com.chinamobile.contacts.im.utils.UsefulPhoneUtils;
import com.chinamobile.icloud.im.log.util.LogDatabaseManager;
import com.chinamobile.icloud.im.sync.platform.ContactManager;
import com.evrovan.valdatra.app.startup.ValdatraApplication;

/**
 * 管理整个应用的全局加载
 * 
 * 
 */
public class App extends Application {

    /**
     * Set in onCreate. Before that, getApplication returns null and getAppContext throws a
     * NullPointerException.
     */
    private static App sApp;
    // 是否需要重新去同步数据
    public static boolean isNeedSyncAgain = false;
    // 获取服务端数据数量
    public static int mRemoteContactCounts = -1;

    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    private Intent spriteService;
    private TelephonyManager mTelephonyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initAppData, whose steps call getApplication and getAppContext.
        sApp = this;
        // 在主线程预先加载AsyncTask类
        try {
            // Loading AsyncTask here runs its static setup on the main thread. Its internal
            // handler is then tied to the main looper even if a background thread uses it first.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }
        initAppData();
        if(!GlobalConfig.NOT_AGREEMENT){
            ApplicationUtils.updateConfig(this);
        }
    }

    public static synchronized App getApplication() {
        return sApp;
    }

    public static synchronized Context getAppContext() {
        return sApp.getApplicationContext();
    }
    
    public WindowManager.LayoutParams getWmParams() {
        // Returns the same mutable instance on every call, so a change made by one caller is seen
        // by all.
        return wmParams;
    }

    public TelephonyManager getTelephonyManager() {
        // Fetched from the system on first use and cached for later calls.
        if(mTelephonyManager == null) {
            mTelephonyManager = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    /**
     * 在此处添加需要APP的全局初始化的内容
     */
    private void initAppData() {
        ServiceObserable.init(getApplication());// 初始化以便于观察网络状况
        MultiSimCardAccessor.init(getAppContext());// 初始化MultiSimCardAccessor
        ContactManager.init(sApp);// 初始化ContactManager
        LogDatabaseManager.init(sApp);// 初始化日志数据库
        ValdatraApplication.getInstance().initSDK(this);// 初始化Sledog SDK
        // The native library has to be loaded before Jni.init, which calls into native code.
        Jni.loadLibrary();// 加载本地库
        Jni.init(sApp);// 调用JNI的Init方法。
        UsefulPhoneUtils.loadFavoriteToCache(this);//读取收藏的号码。
    }
}
