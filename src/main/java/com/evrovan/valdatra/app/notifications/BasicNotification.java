/*
 * Builds a plain title-and-text notification on top of NotificationBase. Either constructor stores
 * its values and then runs doInit, which calls the base init. That init fires
 * initPropertiesAndEvents, which copies the stored values into the property Bundle that send
 * reads. Layout 0 is passed, so no RemoteViews exists and send takes the default-style path.
 */
package com.evrovan.valdatra.app.notifications;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sg.valdatra.R;

/**基本通知.通知由标题、内容和一个PendingIntent组成.
 * 这个PendingIntent在触发通知点击事件的时候启动相应的Activity、Service或广播.*/

public class BasicNotification extends NotificationBase {

	private int mIconID = -1;
	private String mTitle , mContent;
	private int mNotificationID;
	
	public BasicNotification(Context c,int notificationID,
			int iconID,String title , String content,long flags ,
			PendingIntent pi){
		doInit(c, notificationID, iconID, title, content, flags,pi);
	}
	
	public BasicNotification(Context c,int notificationID,
			String title , String content,long flags ,Class<?> target){
		// Stays -1 when target is not an Activity, Service or BroadcastReceiver.
		// createPendingIntent then matches no case and returns null, so the notification has no
		// click intent.
		int pendingType = -1;
		if(Activity.class.isAssignableFrom(target)){
			pendingType = PENDING_TYPE_ACTIVITY;
		}else if(Service.class.isAssignableFrom(target)){
			pendingType = PENDING_TYPE_SERVICE;
		}else if(BroadcastReceiver.class.isAssignableFrom(target)){
			pendingType = PENDING_TYPE_BROADCAST;
		}
		Intent intent = new Intent(c, target);
		// Must be set before createPendingIntent, which reads mContext while init has not yet run.
		mContext = c;
		PendingIntent pi = super.
		createPendingIntent(pendingType,notificationID, 0, intent);
		doInit(c, notificationID, R.drawable.valdatra_app, title, content, flags,pi);
	}
	
	private void doInit(Context c,int notificationID,int iconID,
			String title , String content,long flags , PendingIntent pi){
		mIconID = iconID;
		mNotificationID = notificationID;
		mTitle = title;
		mContent = content;
		// The fields above are assigned first because init calls initPropertiesAndEvents, which
		// reads them.
		super.init(c, notificationID, 0 ,flags);
		super.setMainPendingIntent(pi);
	}
	
	@Override
	protected void initPropertiesAndEvents() {
		// A non-positive icon ID falls back to the app icon, so the small-icon check in send
		// passes.
		super.addPropertyInt
		(KEY_PROPERTY_SMALL_ICON_ID, mIconID > 0 ? mIconID : R.drawable.valdatra_app);
		super.addPropertyStr(KEY_PROPERTY_PROMPT_STRING, mTitle);
		super.addPropertyInt(KEY_PROPERTY_DEFAULT_NOTIFICATION_ID, mNotificationID);
		super.addPropertyStr(KEY_PROPERTY_DEFAULT_CONTENT, mContent);
		super.addPropertyStr(KEY_PROPERTY_DEFAULT_TITLE, mTitle);
	}

}
