/*
 * Keeps a process-wide static cache of navigation sub-item lists keyed by title. insert stores
 * only non-empty lists and replaces any earlier list under the same title. getNearBys returns null
 * for an empty title or an unknown one, and clearMap drops every entry.
 */
package com.evrovan.valdatra.app.search.navigation;

import android.text.TextUtils;

import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;

import java.util.ArrayList;
import java.util.HashMap;

public class NearByHelper {
	private static HashMap<String, ArrayList<NavigationSubItemDynamic>> nearByMaps = new HashMap<String, ArrayList<NavigationSubItemDynamic>>();
	public static void clearMap() {
		nearByMaps.clear();
	};
	public static ArrayList<NavigationSubItemDynamic> getNearBys(String title) {
		if(TextUtils.isEmpty(title))
			return null;
		return nearByMaps.get(title);
	}
	public static void insert(String title,
			ArrayList<NavigationSubItemDynamic> nearbyList) {
		if(title == null||nearbyList == null||nearbyList.size()<=0)
			return;
		nearByMaps.put(title, nearbyList);
	}
}
