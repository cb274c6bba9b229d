package com.evrovan.valdatra.app.notifications.search.local;

import android.content.pm.ResolveInfo;

import com.evrovan.valdatra.framework.bigram.AbstractBigramSearchWorker;
import com.evrovan.valdatra.framework.bigram.BigramSearchDB;
import com.evrovan.valdatra.framework.bigram.NameMatchData;

import java.util.ArrayList;
import java.util.List;

/**
 * Bigram search worker whose native matches are turned back into ApkMatchData.
 */
public class ApkSearchWorker extends AbstractBigramSearchWorker {
	private List<ResolveInfo> mApkInfos;

	public ApkSearchWorker(int contactStactPtr, BigramSearchDB contactSearchDB,
			List<ResolveInfo> apkInfos) {
		super(contactStactPtr, contactSearchDB);
		mApkInfos = apkInfos;
	}

	@Override
	protected ArrayList<Object> convertMatchedList(Object[] nameMatches) {
		ArrayList<Object> result = new ArrayList<Object>();
		if (nameMatches != null) {
			for (Object nmd : nameMatches) {
				result.add(ApkMatchData.createNameMatchData((NameMatchData) nmd,
						mApkInfos));
			}
			return result;
		} 
		else {
			return result;
		}
	}
}
