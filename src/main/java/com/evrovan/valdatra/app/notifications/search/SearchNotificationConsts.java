/*
 * Holds a setting key and the XML element and attribute names that SearchNotificationItemParser
 * reads to build SearchEntry objects.
 */
package com.evrovan.valdatra.app.notifications.search;

public class SearchNotificationConsts {
	public static final String KEY_SEARCH_NOTIFICATION_SETTING_STATE = "key_search_notification_setting_state";
	public static final String ITEM_NODE_NAME = "item";
	public static final String ITEM_NODE_ICON_ID = "icon_id";
	public static final String ITEM_NODE_ICON_URI = "icon_uri";
	public static final String ITEM_NODE_DESC = "desc";
	public static final String ITEM_NODE_ACT = "act";
}
