/*
 * Gates android.util.Log debug, error and warning calls on the isDebuggable flag, so
 * non-debuggable builds log nothing. Overloads without a tag log under the fixed TAG.
 */
package com.evrovan.valdatra.app.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.evrovan.valdatra.core.sys.ValdatraSystem;

public final class LogUtil {
  private LogUtil() {
  }

  private static final String TAG = "ValdatraApplication";
  /**
   * Read once at class load from FLAG_DEBUGGABLE, so release builds log nothing and ValdatraSystem
   * must be up first.
   */
  private static final boolean isDebuggable = (ValdatraSystem.getCurrent().getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) > 0;

  public static void d(String msg) {
    if (isDebuggable) {
      Log.d(TAG, msg);
    }
  }

  public static void d(String msg, Throwable tr) {
    if (isDebuggable) {
      Log.d(TAG, msg, tr);
    }
  }

  /**
   * The caller's tag replaces TAG; only the debug methods offer this form.
   */
  public static void d(String tag, String msg) {
    if (isDebuggable) {
      Log.d(tag, msg);
    }
  }

  public static void d(String tag, String msg, Throwable tr) {
    if (isDebuggable) {
      Log.d(tag, msg, tr);
    }
  }

  public static void e(String msg) {
    if (isDebuggable) {
      Log.e(TAG, msg);
    }
  }

  public static void e(String msg, Throwable tr) {
    if (isDebuggable) {
      Log.e(TAG, msg, tr);
    }
  }

  public static void w(String msg) {
    if (isDebuggable) {
      Log.w(TAG, msg);
    }
  }

  public static void w(String msg, Throwable tr) {
    if (isDebuggable) {
      Log.w(TAG, msg, tr);
    }
  }
}
