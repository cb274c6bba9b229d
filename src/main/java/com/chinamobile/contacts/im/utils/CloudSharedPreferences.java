/*
 * Caches SharedPreferences by file name so repeated lookups skip the Context call, and picks the
 * save method by platform level. getSharedPreferences fills the cache on first use, cleareSPCache
 * empties one entry, and preferencesCommit saves an editor with apply where it exists.
 */
package com.chinamobile.contacts.im.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.chinamobile.contacts.im.App;

import java.util.HashMap;
import java.util.Map;

public class CloudSharedPreferences {


  /**
   * Plain HashMap with no locking; cleareSPCache stores null, which getSharedPreferences treats
   * like a miss.
   */
  private static final Map<String, SharedPreferences> sharedPreferencesMap =
      new HashMap<String, SharedPreferences>();

  @SuppressLint("NewApi")
  public static void preferencesCommit(SharedPreferences.Editor editor) {
    // apply exists from API 9 (GINGERBREAD); older levels fall back to the synchronous commit.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      editor.apply();
    } else {
      editor.commit();
    }
  }

  public static SharedPreferences getSharedPreferences(Context ctx, String name) {
    if (ctx == null) {
      // A null Context falls back to the application context, so callers may pass null.
      ctx = App.getApplication().getApplicationContext();
    }
    SharedPreferences sharedPreferences = sharedPreferencesMap.get(name);
    if (sharedPreferences == null) {
      // Above API 10 the file is opened with MODE_MULTI_PROCESS so changes from other processes
      // are reloaded; older levels use MODE_PRIVATE.
      if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
            sharedPreferences = ctx.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
        }else{
            sharedPreferences = ctx.getSharedPreferences(name,Context.MODE_PRIVATE);
        }        
      sharedPreferencesMap.put(name, sharedPreferences);
    }
    return sharedPreferences;
  }

  public static void cleareSPCache(String name) {
    sharedPreferencesMap.put(name, null);
  }
}
