/*
 * Turns compact action strings into Android Intents and packs parallel menu-item lists into Intent
 * extras. parseAct first rewrites "$$" to "&", then parses the text as a URI. The act scheme
 * yields an intent aimed at a package and class, with the query pairs as string extras. http or
 * https yields an intent for ResultPartnerDetailActivity carrying the URL, and any other scheme
 * gives null.
 */
package com.evrovan.valdatra.app.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.evrovan.valdatra.app.ui.ResultPartnerDetailActivity;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

import java.util.ArrayList;
import java.util.List;

public class ActUtils {
	public static final String HTTPS_SCHEMA = "https";
	public static final String HTTP_SCHEMA = "http";
	public static final String ACT_SCHEMA = "act";

	public static final String KEY_ICON_ARRAY = "key_icon_array";//int
	public static final String KEY_ICON_URL_ARRAY = "key_icon_url_array";//String
	public static final String KEY_DESC_ARRAY = "key_desc_array";//String
	public static final String KEY_ACT_ARRAY = "key_act_array";//String
	
	public static Intent parseAct(String act) {
		Intent ret = null;
		if(TextUtils.isEmpty(act)) {
			return ret;
		} else {
			act = transSpecialCharsInUrl(act);
			try {
				Uri uri = Uri.parse(act);
				String schema = uri.getScheme();
				if (ACT_SCHEMA.equalsIgnoreCase(schema)) {
					String pkg = uri.getHost();
					String data = uri.getQuery();
					List<String> classNameList = uri.getPathSegments();
					ret = new Intent();
					ret.setPackage(pkg);
					if(classNameList != null && !classNameList.isEmpty()){
						String className = classNameList.get(0);
						if(!TextUtils.isEmpty(className)){
							ret.setClassName(pkg, className);
						}
					}
					if(!TextUtils.isEmpty(data)){
						String[] datas = data.split("&");
						for(String s : datas){
							// Limit 2 keeps any later '=' inside the value, so "k=a=b" stores
							// "a=b".
							String[] strs = s.split("=", 2);
							ret.putExtra(strs[0].trim(), strs.length > 1 ? strs[1].trim() : "");	
						}
					}
				} else if (HTTP_SCHEMA.equalsIgnoreCase(schema) || HTTPS_SCHEMA.equalsIgnoreCase(schema)) {
					ret = new Intent(ValdatraSystem.getCurrent().getAppContext(), ResultPartnerDetailActivity.class);
					ResultPartnerDetailActivity.initIntent(ret, "", act);
				}
				if (ret == null) {
					return ret;
				}
			} catch (Exception e) {
				ret = null;
				return ret;
			}
			// Intents that differ only in extras count as equal under filterEquals, so an action
			// that changes per millisecond keeps intents from separate calls apart.
			ret.setAction(String.valueOf(System.currentTimeMillis()));//unique action per call
		}	
		return ret;
	}
	
	/**
	 * Returns null unless descs is non-empty and the same size as actStrs. A non-null iconIDs must
	 * hold at least descs.size() entries, and negative IDs fall back to the default, e.g. [5, -1]
	 * with default 9 stores [5, 9].
	 */
	public static Intent addActItemData(Intent intent, ArrayList<Integer> iconIDs, ArrayList<String> iconUrls, ArrayList<String> descs, ArrayList<String> actStrs, int defaultIconID){
		if(intent == null || descs == null || actStrs == null || descs.size() == 0 || descs.size() != actStrs.size()){
			return null;
		}
		
		ArrayList<Integer> iconIdArrays = new ArrayList<Integer>();
		for(int i = 0; i <descs.size(); ++i){
			int iconID = iconIDs == null ? -1 : iconIDs.get(i);
			if(iconID < 0){
				iconID = defaultIconID;
			}
			iconIdArrays.add(iconID);
		}
		intent.putIntegerArrayListExtra(KEY_ICON_ARRAY, iconIdArrays);
		intent.putStringArrayListExtra(KEY_ICON_URL_ARRAY, iconUrls);
		intent.putStringArrayListExtra(KEY_DESC_ARRAY, descs);
		intent.putStringArrayListExtra(KEY_ACT_ARRAY, actStrs);
		return intent;
	}
	
	public static String transSpecialCharsInUrl(String url){
		String ret = url;
		ret = url.replace("$$", "&");
		return  ret;
	}
}
