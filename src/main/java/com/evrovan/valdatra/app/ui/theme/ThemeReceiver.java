/*
 * Keeps the widget theme id and skin path in Setting, updating them from incoming theme-info
 * broadcasts and exposing them to ThemeManager. onReceive saves the skin path on every broadcast
 * that passes its checks. It calls ThemeManager.changeTheme only when the id differs from the
 * stored one.
 */
package com.evrovan.valdatra.app.ui.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.evrovan.valdatra.app.util.Setting;

/**
 * 主题相关接口定义
 */
public class ThemeReceiver extends BroadcastReceiver {

	// 监听注册
	public static String WIDGET_ACTION = "com.nd.android.pandahome.THEME_INFO";
	public static String ASK_WIDGET = "com.nd.android.pandahome.ASK_THEME";
	public static String CHANGE_WIDGET_ACTION = "com.sg.valdatra.widget.WidgetReceiver.CHANGE";
	public static String WIDGET_THEME_ID = "widget_theme_id";
	public static String WIDGET_SKIN_PATH = "widget_skin_path";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(WIDGET_ACTION)){
			//widget_theme_id：0是默认主题（皮肤为空），其他为有主题ID。
			String themeid = intent.getStringExtra("themeid");
			String skinPath = intent.getStringExtra("skinPath");
			Log.e("91pandan", "skinPath");
			// Both extras must be non-empty; otherwise the broadcast is ignored and the stored
			// values are kept.
			if(TextUtils.isEmpty(themeid)||TextUtils.isEmpty(skinPath))return ;
			Setting.getInst().setString(WIDGET_SKIN_PATH, skinPath);
			String curId = getWidgetThemeId();
			if(!curId.equals(themeid)){
				Setting.getInst().setString(WIDGET_THEME_ID, themeid);
				ThemeManager.getInstance().changeTheme();
			}
		}
	}
	
	/**
	 * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are in the stopped state get the
	 * request too. A failure to send is only logged.
	 */
	public static void sendAskThemeBroadcast(Context context) {
	    try {
	        Intent intent = new Intent(ASK_WIDGET);
	        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	        context.sendBroadcast(intent);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	public static String getWidgetSkinPath(){
		return Setting.getInst().getString(WIDGET_SKIN_PATH, null);
	}
	
	public static String getWidgetThemeId(){
		// When nothing is stored the id reads as "0", so an unset id counts as the default theme.
		return Setting.getInst().getString(WIDGET_THEME_ID, "0");
	}
}
