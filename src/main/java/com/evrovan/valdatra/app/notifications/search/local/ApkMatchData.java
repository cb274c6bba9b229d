package com.evrovan.valdatra.app.notifications.search.local;

import android.content.pm.ResolveInfo;

import com.evrovan.valdatra.framework.bigram.NameMatchData;

import java.util.List;

/**
 * Result for one launchable app. Hit index and length arrays come straight from the native name
 * match, so the two arrays are parallel.
 */
public class ApkMatchData{
	private int[] mHitIndex;
	private int[] mHitLength;
	private ResolveInfo mApkInfo;
	
	private ApkMatchData(ResolveInfo apkInfo){
		mApkInfo = apkInfo;
	}
	
	public static ApkMatchData createNameMatchData(NameMatchData nameMatch, List<ResolveInfo> infos){
		// The contact id is a position in the list the bigram DB was built from, so infos must be
		// that same list in that same order.
		int contactIndex = nameMatch.getContactId();
		ResolveInfo info = infos.get(contactIndex);
		ApkMatchData result = new ApkMatchData(info);
		result.mHitIndex = nameMatch.getHitIndex();
		result.mHitLength = nameMatch.getHitLength();
		return result;
	}
	
	public ResolveInfo getApkInfo(){
		return mApkInfo;
	}
	
	public int[] getNameMatchHitIndex(){
		return mHitIndex;
	}
	
	public int[] getNameMatchHitLength(){
		return mHitLength;
	}
	
	@Override
	public String toString(){
		return mApkInfo.activityInfo.packageName;
	}
	
}
