/*
 * Checks which app owns the foreground task through ActivityManager.getRunningTasks.
 * getTopRunningTaskInfo returns the first of up to five tasks, or null if the list is empty or any
 * call fails. isTargetAppStartedAsTopTask compares that task's top activity package with the
 * target, ignoring case, and returns false for an empty target.
 */
package com.evrovan.valdatra.app.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class TasksUtils {
	public static RunningTaskInfo getTopRunningTaskInfo(Context context){
		ActivityManager am;
		try {
			am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			//取出最近运行的5个任务，返回最前面的一个
			List<RunningTaskInfo> lti = am.getRunningTasks(5);
			if(lti != null && lti.size() > 0){
				return lti.get(0);
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	public static boolean isTargetAppStartedAsTopTask(Context context,String strTargetPkg){
		boolean bStarted = false;		
		if(!TextUtils.isEmpty(strTargetPkg)){
			RunningTaskInfo tti = getTopRunningTaskInfo(context);
			if(tti != null){
				bStarted = strTargetPkg.equalsIgnoreCase(tti.topActivity.getPackageName());
			}
		}		
		return bStarted;
	}
}
