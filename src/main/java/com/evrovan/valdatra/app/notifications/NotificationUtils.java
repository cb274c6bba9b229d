/*
 * Posts a custom-view notification in one static call, without a NotificationBase instance. It
 * follows the custom-view branch of NotificationBase.send: check inputs, attach click intents,
 * apply flags, try the expanded view, set priority and notify. Every call uses the fixed
 * NOTIFICATION_ID_SEARCH, so each post replaces the previous one. No content intent is set here.
 */
package com.evrovan.valdatra.app.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.RemoteViews;

import com.evrovan.valdatra.app.util.ReflectUtils;

import java.util.List;

public class NotificationUtils {

	public static void send(Context c,RemoteViews v,Bundle properties,
			List<Pair<Integer, PendingIntent>> onclickEvents,long flags) throws Exception{
		if(c == null || v == null){
			throw new Exception("Context and RemoteViews is required.");
		}
		// The small icon is the only required property; a missing or non-positive value throws.
		if(properties == null || properties.
				getInt(INotification.KEY_PROPERTY_SMALL_ICON_ID, -1) <=0){
			throw new Exception("property not set: 'key_small_icon_id' is required.");
		}
		if(onclickEvents != null){
			for(Pair<Integer, PendingIntent> p : onclickEvents){
				// Entries with non-positive view IDs or null intents are skipped.
				if(p.first > 0 && p.second != null){
					v.setOnClickPendingIntent(p.first, p.second);
				}
			}
		}
		
		NotificationManager m = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder b = new NotificationCompat.Builder(c);
		b.setContent(v);
		boolean set_as_sticky = (flags & INotification.FLAG_SET_AS_STICKY) != 0;
		b.setOngoing(set_as_sticky);
		b.setAutoCancel((flags & INotification.FLAG_SET_AUTO_CANCLE) != 0);
		b.setSmallIcon(properties.getInt(INotification.KEY_PROPERTY_SMALL_ICON_ID));
		String ticker_str = properties.getString(INotification.KEY_PROPERTY_PROMPT_STRING);
		if(!TextUtils.isEmpty(ticker_str)){
			b.setTicker(ticker_str);
		}
		Notification n = b.getNotification();
		// Uses the plain content view unless big view is requested and the reflective injection
		// reports RES_STATE_OK.
		if((flags & INotification.FLAG_TRY_TO_EXPAND_AS_BIG_VIEW) == 0 ||
				ReflectUtils.inject(n, "bigContentView", v) != ReflectUtils.RES_STATE_OK){
			n.contentView = v;
		}
		ReflectUtils.inject(n, "priority",properties.getInt(INotification.KEY_PROPERTY_PRIORITY_LEVEL,
				Notification.PRIORITY_MAX));
		m.notify(INotification.NOTIFICATION_ID_SEARCH, n);
	}
}
