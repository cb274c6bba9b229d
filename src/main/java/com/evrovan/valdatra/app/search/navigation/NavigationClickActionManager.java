/*
 * Maps a navigation item's click-action code to a BaseAction through one shared instance. The
 * constructor fills a set of three preset intent actions. containPreSetAction answers membership
 * in that set and is also used by the grid block to drop items it cannot handle. createAction
 * switches on the code: preset actions become query or charge actions, jump actions build a URL,
 * and search actions wrap the item with the location and message id.
 */
package com.evrovan.valdatra.app.search.navigation;

import android.content.Context;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.search.navigation.action.BaseAction;
import com.evrovan.valdatra.app.search.navigation.action.ChargeCallAction;
import com.evrovan.valdatra.app.search.navigation.action.JumpUrlAction;
import com.evrovan.valdatra.app.search.navigation.action.QueryOperateAction;
import com.evrovan.valdatra.app.search.navigation.action.SearchAction;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.Location.LocationInfo;
import com.evrovan.valdatra.framework.search.navigation.NavigationSubItemDynamic;

import java.util.HashSet;
import java.util.Set;

/**
 * Eager singleton that turns a navigation item's click action into a BaseAction. It is built at
 * class load, so ValdatraSystem must already hold an app context.
 */
public class NavigationClickActionManager {

	/**
	 * 点击动作
	 * 预设
	 * 打开浏览器
	 * 直接搜索
	 */
	public static final int CLICK_ACTION_PRESET = 1;
	public static final int CLICK_ACTION_JUMP_URL = 2;
	public static final int CLICK_ACTION_SEARCH = 3;
	
	
	public static final String SHORT_CUT_ACTION_INTENT = "short_cut_action_intent";
	public static final String SHORT_CURT_SEARCH_WORD = "short_cut_search_word";
	public static final String SHORT_CURT_JUMP_URL = "short_cut_jump_url";
	public static final String SHORT_CURT_SEARCH_CITY = "city";
	public static final String SHORT_CURT_SEARCH_LAT = "lat";
	public static final String SHORT_CURT_SEARCH_LNG = "lng";
	public static final String SHORT_CURT_TITLE = "title";
	public static final String SHORT_CURT_CLICK_ACTION = "short_cut_click_action";
	public static final String SHORT_CURT_CLICK_PINGBACK = "pingback";
	
	/**
	 * 预设INTENT_ACTION
	 */
	public static final String INTENT_ACTION_CHARGE_CALL = "CHARGE_CALL";
	public static final String INTENT_ACTION_QUERY_REMAINING = "QUERY_REMAINING";
	public static final String INTENT_ACTION_QUERY_DATA = "QUERY_DATA";
	
	/**
	 * 需要进行确认的请求代码
	 */
	private static final int REQ_CHECK_YE_CONFIRM = 3;
	private static final int REQ_CHECK_LL_CONFIRM = 4;
	
	private static NavigationClickActionManager INST = new NavigationClickActionManager();
	private Context mContext;
	private Set<String> mActionSet;
	private NavigationClickActionManager() {
		mContext = ValdatraSystem.getCurrent().getAppContext();
		mActionSet = new HashSet<String>();
		/**
		 * 初始化预设intent-action
		 */
		mActionSet.add(INTENT_ACTION_CHARGE_CALL);
		mActionSet.add(INTENT_ACTION_QUERY_REMAINING);
		mActionSet.add(INTENT_ACTION_QUERY_DATA);
	}
	
	public static NavigationClickActionManager getINST() {
		return INST;
	}
	
	/**
	 * An empty or null action returns false before the set is consulted.
	 */
	public boolean containPreSetAction(String action) {
		if (TextUtils.isEmpty(action)) {
			return false;
		}
		return mActionSet.contains(action);
	}
	
	/**
	 * 预留预设行为的检查途径
	 * @param action
	 * @return
	 */
	private boolean containAction(String action) {
		return containPreSetAction(action);
	}

	/**
	 * 根据导航item的点击事件
	 * 创建对应的action实例进行处理
	 * @param item
	 * @return
	 */
	public BaseAction createAction(NavigationSubItemDynamic item,LocationInfo locationInfo,int msgID) {
		BaseAction action = null;
		// A code other than 1 to 3, or a preset code whose intent action is not in the set, leaves
		// action null, so callers must handle a null result.
		switch (item.getClickAction()) {
			case CLICK_ACTION_PRESET:
				String intentAction = item.getIntentAction();
				// Membership is checked first, so intentAction is known to be non-empty and the
				// equals calls below are never made on null.
				if(containAction(item.getIntentAction())){
					if(intentAction.equals(INTENT_ACTION_QUERY_REMAINING)){
						// The two query actions differ only in confirmation text and request code:
						// 3 for QUERY_REMAINING and 4 for QUERY_DATA.
						action = new QueryOperateAction(mContext.getResources().getString(R.string.search_check_tel_fare_ye_comfirm),
												REQ_CHECK_YE_CONFIRM
												);
					}else if(intentAction.equals(INTENT_ACTION_QUERY_DATA)){
						action = new QueryOperateAction(mContext.getResources().getString(R.string.search_check_tel_fare_ll_comfirm),
								REQ_CHECK_LL_CONFIRM
								);
					}else if(intentAction.equals(INTENT_ACTION_CHARGE_CALL)){
						action = new ChargeCallAction();
					}
				}
				break;
			case CLICK_ACTION_JUMP_URL:
				// locationInfo is read here with no null check, so a jump action needs a non-null
				// location.
				double lat = locationInfo.getLatitude();
				double lon = locationInfo.getLongitude();
				String c_url = item.getJumpUrlGPS();
				String d_url = item.getJumpUrlDirect();
				// The GPS URL is used only when it is non-empty and both latitude and longitude
				// are non-zero. For example, base "u?a=1" with lat 39.9 and lon 116.4 becomes
				// "u?a=1&lat=39.9&lon=116.4", so the base must already carry a query string.
				// Otherwise the direct URL is used, labelled with the item's title rather than its
				// display name.
				if(!TextUtils.isEmpty(c_url)&&lat!=0&&lon!=0){
					StringBuilder sb = new StringBuilder(c_url);
					sb.append("&lat=");
					sb.append(lat);
					sb.append("&lon=");
					sb.append(lon);
					c_url = sb.toString();
					action = new JumpUrlAction(item.getDisplayName(),c_url);
				}else{
					action = new JumpUrlAction(item.getTitle(), d_url);
				}
				break;
			case CLICK_ACTION_SEARCH:
				// The search action receives the whole item together with the location and message
				// id.
				action = new SearchAction(item,locationInfo,msgID);
			default:
				break;
		}
		
		return action;
	}

}
