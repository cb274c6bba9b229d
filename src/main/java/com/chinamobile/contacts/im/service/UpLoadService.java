/*
 * Runs the offline-data upload on a new background thread each time the service is started, except
 * for the first start after it is created. onCreate sets init, the first onStart only clears it,
 * and later starts call OfflineDataUpload.getInstance().sendInfoTask(false); binding is not
 * supported.
 */
package com.chinamobile.contacts.im.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.chinamobile.contacts.im.offline.OfflineDataUpload;
import com.chinamobile.contacts.im.utils.LogUtils;

/**
 * 发送离线信息的service，首次启动时不发送。
 */
public class UpLoadService extends Service {
    public static final String ACTION = "com.chinamobile.contacts.service.UpLoadService";
    private boolean init = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate()
    {
        LogUtils.i("jjw", "Service onCreate");
        init = true;
    }

    public void onStart(Intent intent, int startId)
    {
        // The start that comes right after onCreate only consumes the flag, so a service recreated
        // by the system also skips its first start again.
        if (init) {
            init = false;
        } else {
            new Thread(){
                public void run(){
                    OfflineDataUpload.getInstance().sendInfoTask(false);
                }
            }.start();
        }
    }

    public void onDestroy()
    {
        super.onDestroy();
    }
}
