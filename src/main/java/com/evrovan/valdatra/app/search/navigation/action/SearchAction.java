/*
 * Launches an extra-result search. doAction forwards the sub-item, location and search function
 * held since construction to commitOpSearch, which callers can also use directly as a static
 * method. Without a network connection it shows a toast and returns. Otherwise it builds the
 * intent from the sub-item's search type, display name, word, title and category, plus the
 * location's city, latitude and longitude.
 */
package com.evrovan.valdatra.app.search.navigation.action;

import android.content.Context;
import android.content.Intent;

import com.evrovan.valdatra.app.search.main.ExtraResultActivity;
import com.evrovan.valdatra.app.ui.dialog.ValdatraToast;
import com.evrovan.valdatra.framework.Location.LocationInfo;
import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;

public class SearchAction extends BaseAction {
	private int searchFunction;
	private LocationInfo mLocInfo;
	private NavigationSubItemDynamic mNavSubItem;

	public SearchAction(NavigationSubItemDynamic navSubItem,
			LocationInfo locInfo, int searchFun) {
		this.mNavSubItem = navSubItem;
		this.mLocInfo = locInfo;
		this.searchFunction = searchFun;
	}

	@Override
	public void doAction(Context context, Object param) {
		commitOpSearch(context, mNavSubItem, mLocInfo, searchFunction);
	}

	public static void commitOpSearch(Context context,
			NavigationSubItemDynamic navSubItem, LocationInfo locInfo,
			int searchFun) {
		if (!isNetWorkConnected()) {
			ValdatraToast.getInstance()
					.show("\u6ca1\u6709\u7f51\u7edc\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u8fde\u63a5");
			return;
		}
		// navSubItem and locInfo are dereferenced here without checks, so both must be non-null
		// once the network check passes.
		Intent i = new Intent(context, ExtraResultActivity.class);
		ExtraResultActivity.initIntent(i, navSubItem.getSearchType(), navSubItem.getDisplayName(),
				navSubItem.getSearchWord(), locInfo.getCityName(),
				navSubItem.getTitle(), searchFun, navSubItem.getSearchCategory(),  locInfo
						.getLatitude(), locInfo.getLongitude());
		context.startActivity(i);
	}
}
