/*
 * Maps a download URL to a cache file named by the MD5 of its bytes, inside recommendDL under the
 * data root.
 */
package com.evrovan.valdatra.app.recommendation;

import android.text.TextUtils;

import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.hmt.sdk.util.MD5Util;
import com.evrovan.valdatra.core.util.file.Path;

public class RecommendConsts {
	private static final String DOWN_PIC_DIR = Path.appendedString(ValdatraSystem.getCurrent().getDataRootDirectory(), "recommendDL");
	
	public static String getFilePathForUrl(String url){
		// Null or empty url gives "".
		return TextUtils.isEmpty(url)?"":Path.appendedString(DOWN_PIC_DIR,MD5Util.md5Encoding(url.getBytes()));
	}
}
