/*
 * Looks up the current process's name and registers a receiver for package install, removal and
 * replacement broadcasts.
 */
package com.evrovan.valdatra.app.util;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class OS {

  public static String getCurProcessName(Context context) {
    int pid = android.os.Process.myPid();
    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    String result = null;
    // The last process whose pid matches wins. With no match the name is empty rather than null.
    for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
      if (appProcess.pid == pid) {
        result = appProcess.processName;
      }
    }
   
    if(result==null)
    	result="";
    
    return result;
  }

  public static final int APK_CHANGE_FLAG_ALL = 0x0007;

  // flag bits: 0x1 added, 0x2 removed, 0x4 replaced
  public static void registerApkChangeReceiver(Context context, BroadcastReceiver receiver, int flag) {
    IntentFilter intentFilter = new IntentFilter();
    // Package broadcasts carry a package: data URI, so without this scheme the filter would match
    // none of them.
    intentFilter.addDataScheme("package");
    // Example: flag 0x5 registers only the added and replaced actions.
    if ((flag & 0x0001) != 0) {
      intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
    }
    if ((flag & 0x0002) != 0) {
      intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
    }
    if ((flag & 0x0004) != 0) {
      intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
    }
    context.registerReceiver(receiver, intentFilter);
  }

}
