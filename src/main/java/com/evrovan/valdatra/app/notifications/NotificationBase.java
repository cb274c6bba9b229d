/*
 * Common engine for app notifications. A subclass calls the four-argument init, which creates the
 * builder and, for a positive layout, a RemoteViews. It then calls initPropertiesAndEvents so the
 * subclass can fill the property Bundle and click events before the instance is marked ready. send
 * checks that state and posts either a default title/text notification or the custom views, and
 * clear cancels it by ID.
 */
package com.evrovan.valdatra.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import com.evrovan.valdatra.app.util.ReflectUtils;

import java.util.HashSet;
import java.util.Set;

public abstract class NotificationBase implements INotification{

	/**
	 * Pairs of view ID and PendingIntent, used only on the custom-view path of send; equal pairs
	 * collapse into one entry.
	 */
	private  Set<Pair<Integer, PendingIntent>> mEventSet 
	= new HashSet<Pair<Integer,PendingIntent>>();
	
	private PendingIntent mMainPendingIntent;
	
	private Bundle mProperties = new Bundle();
	
	protected Context mContext;
	
	protected NotificationManager mNotificationManager;

	private int mNotificationID;

	protected int mLayoutResID;

	protected RemoteViews mRemoteViews;

	protected NotificationCompat.Builder mNotificationBuilder;

	private long mFlags;

	/**
	 * True only after the four-argument init has finished.
	 */
	private boolean mIsInited;
	
    
	/**统一的初始化方法.所有子类调用此方法进行基本初始化*/
	
	public void init(Context c ,int notificationID,int layoutResID,long flags){
		mContext = c;
		mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationBuilder = new NotificationCompat.Builder(c);
		mNotificationID = notificationID;
		mLayoutResID = layoutResID;
		// A layout ID of 0 or less leaves mRemoteViews null, which makes send use the default
		// style.
		if(layoutResID > 0){
			mRemoteViews = new RemoteViews(mContext.getPackageName(), layoutResID);
		}
		mFlags = flags;
		// Runs after the builder and views exist, so the subclass can use them; mIsInited becomes
		// true only afterwards.
		initPropertiesAndEvents();
		mIsInited = true;
	}
	
	public void init(Context c, int notificationID) {
		mContext = c;
		mNotificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationID = notificationID;
		// Creates no builder, so this overload only suits clear(); send throws until the
		// four-argument init runs.
		mIsInited = false;
	}
	
	/**
	 * 子类在此处进行关于此通知的用到的到事件和属性的添加*/
	protected abstract void initPropertiesAndEvents();

	protected void addOnClickEvents(int resID,PendingIntent pi) {
		// Non-positive view IDs and null intents are dropped here, and checked again in send.
		if(resID > 0 && pi !=null){
			mEventSet.add(new Pair<Integer ,PendingIntent>(resID, pi));
		}
	}
	
	protected void addPropertyStr(String k ,String v){
		mProperties.putString(k, v);
	}
	
	protected void addPropertyInt(String k,int v){
		mProperties.putInt(k, v);
	}
	
	public RemoteViews getRootView(){
		return mRemoteViews;
	}
	
	public void setMainPendingIntent(PendingIntent pi){
		mMainPendingIntent = pi;
	}
	
	public void send() throws Exception{
		if(!mIsInited){
			throw new Exception("not inited.");
		}
		// An icon property that is 0, negative or absent (read as -1) is rejected before anything
		// is built.
		if(mProperties == null || mProperties.getInt(
				KEY_PROPERTY_SMALL_ICON_ID, -1) <=0){
			throw new Exception("property not set: 'key_small_icon_id' is required.");
		}
		String ticker_str = mProperties.getString(KEY_PROPERTY_PROMPT_STRING);
		int smallIconID = mProperties.getInt(KEY_PROPERTY_SMALL_ICON_ID);
		Notification n = null;
		if(mRemoteViews == null){//use default style
			String title = mProperties.getString(KEY_PROPERTY_DEFAULT_TITLE);
			String text  = mProperties.getString(KEY_PROPERTY_DEFAULT_CONTENT);
			// The default path posts under this property ID (0 when absent), while the custom path
			// and clear use mNotificationID.
			int notificationID = mProperties.getInt(KEY_PROPERTY_DEFAULT_NOTIFICATION_ID);
			n = mNotificationBuilder.setSmallIcon(smallIconID).setTicker(ticker_str).setWhen(System.currentTimeMillis())
					.setContentTitle(title).setContentText(text).setContentIntent(mMainPendingIntent).getNotification();
			// Assigning flags replaces the builder's own flags. FLAG_SET_AUTO_CANCLE is not
			// checked here: a non-sticky notification is always auto-cancel.
			if((mFlags & FLAG_SET_AS_STICKY) != 0L){
				n.flags = Notification.FLAG_ONGOING_EVENT;
			}else{
				n.flags = Notification.FLAG_AUTO_CANCEL;
			}
			mNotificationManager.notify(notificationID, n);
		}else{
			if(mEventSet != null){
				for(Pair<Integer, PendingIntent> p : mEventSet){
					if(p.first > 0 && p.second !=null){
						mRemoteViews.setOnClickPendingIntent(p.first, p.second);
					}
				}
			}
			mNotificationBuilder.setContent(mRemoteViews);
			// For example, flags 5 (sticky plus big view) gives ongoing true, auto-cancel false
			// and an attempt at the expanded view.
			mNotificationBuilder.setOngoing((mFlags & FLAG_SET_AS_STICKY) != 0L);
			mNotificationBuilder.setAutoCancel((mFlags & FLAG_SET_AUTO_CANCLE) != 0L);
			mNotificationBuilder.setSmallIcon(smallIconID);
			if(!TextUtils.isEmpty(ticker_str)){
				mNotificationBuilder.setTicker(ticker_str);
			}
			n = mNotificationBuilder.getNotification();
			// Falls back to the normal content view when big view was not requested or the
			// reflective bigContentView injection did not report RES_STATE_OK.
			if((mFlags & FLAG_TRY_TO_EXPAND_AS_BIG_VIEW) == 0 ||
					ReflectUtils.inject(n, "bigContentView", mRemoteViews) != ReflectUtils.RES_STATE_OK){
				n.contentView = mRemoteViews;
			}
			if(mMainPendingIntent != null){
				n.contentIntent = mMainPendingIntent;
			}
			
			// Priority is set by reflection and defaults to PRIORITY_MAX when no level property
			// was added.
			ReflectUtils.inject(n, "priority",mProperties.getInt(KEY_PROPERTY_PRIORITY_LEVEL,
					Notification.PRIORITY_MAX));
			mNotificationManager.notify(mNotificationID, n);
		}
	}


	public PendingIntent createPendingIntent(int pendingType,int    requestCode,int flags, Intent i) {
		// An unknown pendingType matches no case and yields null.
		PendingIntent pi = null;
		switch(pendingType){
		case PENDING_TYPE_ACTIVITY:pi = PendingIntent.getActivity(mContext, requestCode, i, flags);
			break;
		case PENDING_TYPE_BROADCAST:pi = PendingIntent.getBroadcast(mContext,requestCode,i,flags);
			break;
		case PENDING_TYPE_SERVICE:pi = PendingIntent.getService(mContext,requestCode,i,flags);
			break;
		}
		return pi;
	}
	
	public PendingIntent createPendingIntent(int pendingType, Class<?> target,int    requestCode,int flags, Bundle intentBundle,
			boolean  exculdeFromTaskHistory) {
		Intent i = new Intent(mContext,target);
		if(intentBundle != null){
			i.putExtras(intentBundle);
		}
		/**用时间戳作为Action,使每次生成的Intent互不相同*/
		i.setAction(String.valueOf(System.currentTimeMillis()));
		// Keeps a launched activity out of the recents list.
		if(exculdeFromTaskHistory){
			i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		return createPendingIntent(pendingType, requestCode, flags, i);
	}
	
	public PendingIntent createPendingIntent(int pendingType, Class<?> target,int    requestCode,int flags, Bundle intentBundle) {
		return createPendingIntent(pendingType,target,requestCode,flags,intentBundle,false);
	}
	
	public void clear(){
		mNotificationManager.cancel(mNotificationID);
	}
	
	/**
	 * Cancels any ID without needing an initialized instance.
	 */
	public static void clear(Context context,int notifID){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(notifID);
	}
}
