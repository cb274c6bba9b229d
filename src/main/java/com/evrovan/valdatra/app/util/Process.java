/*
 * Returns the trimmed name of the running process whose pid matches this process, or an empty
 * string when none matches.
 */
package com.evrovan.valdatra.app.util;

import android.app.ActivityManager;
import android.content.Context;

public final class Process {
	public static String getCurrentProcessName(Context context)
	{
	    int pid = android.os.Process.myPid();
	    String result=null;
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningAppProcessInfo appProcess : am.getRunningAppProcesses())
	    {
	        if (appProcess.pid == pid)
	            result=appProcess.processName;
	    }
	    if(result==null)
	    	result="";
	    
	    return result.trim();
	}
}
