/*
 * Shared constants for the notification classes: combinable flag bits, pending-intent kinds, a
 * fixed notification ID and the keys of the property Bundle that send reads.
 */
package com.evrovan.valdatra.app.notifications;

public interface INotification {
	
	/**
	 * Each flag is a separate bit, so flags may be ORed; for example FLAG_SET_AS_STICKY |
	 * FLAG_TRY_TO_EXPAND_AS_BIG_VIEW gives 5.
	 */
	public static final long FLAG_SET_AS_STICKY = 1L;
	public static final long FLAG_SET_AUTO_CANCLE = 1L << 1;
	public static final long FLAG_TRY_TO_EXPAND_AS_BIG_VIEW = 1L << 2 ;
	
	/**
	 * Selects which PendingIntent factory createPendingIntent uses.
	 */
	public static final int PENDING_TYPE_ACTIVITY = 0;
	public static final int PENDING_TYPE_BROADCAST = 1;
	public static final int PENDING_TYPE_SERVICE = 2;
	
	public static final int NOTIFICATION_ID_SEARCH = 0;
	
	public static final String KEY_PROPERTY_SMALL_ICON_ID = "key_property_small_icon_id";
	public static final String KEY_PROPERTY_PROMPT_STRING = "key_property_prompt_string";
	public static final String KEY_PROPERTY_DEFAULT_NOTIFICATION_ID = 
			"key_property_default_notification_id";
	public static final String KEY_PROPERTY_DEFAULT_CONTENT = 
			"key_property_default_content";
	public static final String KEY_PROPERTY_DEFAULT_TITLE = 
			"key_property_default_title";
	public static final String KEY_PROPERTY_PRIORITY_LEVEL = 
			"key_property_priority_level";
}
