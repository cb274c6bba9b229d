/*
 * Maps numeric type codes to drawable resource IDs for default icons. The String overloads parse
 * the code, delegate to the int versions, and fall back to the caller's default when the string is
 * empty or not an integer, or when the code has no mapping (signalled by -1). Only code 4 depends
 * on the source, and the one-argument form uses SRC_COMMON.
 */
package com.evrovan.valdatra.app.util;

import android.text.TextUtils;

import com.sg.valdatra.R;

public class ResUtils {
	public static final int SRC_COMMON = 0;
	public static final int SRC_FLOAT_VIEW = 0x01;	//悬浮框
	
	public static int getDefaultIconResID(String type,int defaultIconID) {
		int iconID = defaultIconID;
		if(!TextUtils.isEmpty(type)) {
			try {
				// A non-numeric string makes parseInt throw, and the empty catch leaves iconID at
				// the default.
				int intType = Integer.parseInt(type);
				iconID = getDefaultIconResID(intType);
				// -1 from the int overload means the code has no mapping.
				if(iconID < 0)
					iconID = defaultIconID;
				
			} catch (Exception e) {
			}
		}
		return iconID;
	}
	
	public static int getDefaultIconResID(String type,int source,int defaultIconID) {
		int iconID = defaultIconID;
		if(!TextUtils.isEmpty(type)) {
			try {
				int intType = Integer.parseInt(type);
				iconID = getDefaultIconResID(intType, source);
				if(iconID < 0)
					iconID = defaultIconID;
				
			} catch (Exception e) {
			}
		}
		return iconID;
	}
	
	/**
	 * Codes outside 0 to 16 return -1, and so does code 4 with a source other than SRC_COMMON or
	 * SRC_FLOAT_VIEW.
	 */
	public static int getDefaultIconResID(int type,int source) {
		int resID = -1;
		switch (type) {
		case 0:
			resID = R.drawable.valdatra_search_detail_website_icon;
			break;
		case 1:
			resID = R.drawable.valdatra_search_detail_weibo_icon;
			break;
		case 2:
			resID = R.drawable.valdatra_search_detail_dazhong_icon;
			break;
		case 3:
			resID = R.drawable.valdatra_search_detail_restruat_icon;
			break;
		case 4:
			// For example, type 4 with SRC_FLOAT_VIEW gives the float-view icon, while type 4 with
			// SRC_COMMON gives the result-info icon.
			switch (source) {
			case SRC_FLOAT_VIEW:
				resID = R.drawable.valdatra_float_view_tuangou;
				break;
			case SRC_COMMON:
				resID = R.drawable.valdatra_result_additional_info_tuan;
			default:
				break;
			}
			break;
		case 5:
			resID = R.drawable.valdatra_result_additional_info_favorable;
			break;
		case 6:
			resID = R.drawable.valdatra_result_additional_info_ticket;
			break;
		case 7:
			resID = R.drawable.valdatra_result_additional_info_take_out;
			break;
		case 8:
			resID = R.drawable.valdatra_result_additional_info_certificate;
			break;
		case 9:
			resID = R.drawable.valdatra_result_additional_info_order;
			break;
		case 10:
			resID = R.drawable.valdatra_recommend_item_icon_tuijian;
			break;
		case 11:
			resID = R.drawable.valdatra_search_notification_kuaidi;
			break;
		case 12:
			resID = R.drawable.valdatra_search_notification_huafei;
			break;
		case 13:
			resID = R.drawable.valdatra_search_notification_liuliang;
			break;
		case 14:
			resID = R.drawable.valdatra_search_notification_yue;
			break;
		case 15:
			resID = R.drawable.valdatra_recommend_item_icon_bendian;
			break;
		case 16:
			resID = R.drawable.valdatra_search_detail_share;
			break;
		}
		return resID;
	}
	
	public static int getDefaultIconResID(int type) {
		return getDefaultIconResID(type, SRC_COMMON);
	}
}
