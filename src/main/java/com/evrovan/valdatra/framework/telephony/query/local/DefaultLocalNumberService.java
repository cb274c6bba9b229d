/*
 * Answers local number-mark lookups by combining a personal source and a common source. The
 * personal source is consulted first, and the common one only when the personal source gives no
 * marked number. Update-type flags from both sources are OR'ed together. The remaining methods
 * expose each source's package info and concatenate their partial number lists.
 */
package com.evrovan.valdatra.framework.telephony.query.local;

import android.text.TextUtils;
import android.util.Pair;

import com.evrovan.valdatra.framework.service.updatable.SvcInfo;
import com.evrovan.valdatra.framework.telephony.PhoneNumber;
import com.evrovan.valdatra.framework.telephony.number.UserMarkedNumber;

import java.util.ArrayList;

public class DefaultLocalNumberService implements ILocalNumberService {
	private ILocalNumber mUniversality;
	private ILocalNumber mPersonality;

	public DefaultLocalNumberService(ILocalNumber commonSvc,
			ILocalNumber personalSvc) {
		this.mUniversality = commonSvc;
		this.mPersonality = personalSvc;
	}

	@Override
	public Pair<UserMarkedNumber, Integer> findFromLocal(PhoneNumber number) {
		
		Pair<UserMarkedNumber, Integer> p = null;
		if (mPersonality != null && mUniversality != null
				&& (!TextUtils.isEmpty(number.getNomalizedNumber()))) {
			UserMarkedNumber userMarkedNumber = null;
			int updatetype = 0;
			p = mPersonality.findFromLocal(number);
			if (p != null) {
				userMarkedNumber = p.first;
				updatetype |= p.second;
			}
			
			if (userMarkedNumber == null) {
				p = mUniversality.findFromLocal(number);
				if (p != null) {
					userMarkedNumber = p.first;
					updatetype |= p.second;
				}
			}
			p = new Pair<UserMarkedNumber, Integer>(userMarkedNumber,
					updatetype);
		}

		return p;
	}

	@Override
	public SvcInfo getCommonPackageInfo() {
		return mUniversality.getCurrentSvcInfo();
	}

	@Override
	public SvcInfo getPersonalPackageInfo() {
		return mPersonality.getCurrentSvcInfo();
	}
	
	public ILocalNumber getUniversality() {
		return mUniversality;
	}

	public ILocalNumber getPersonality() {
		return mPersonality;
	}
	/**
	 * Requires both sources to be LocalNumberBase instances; personal numbers come first, then
	 * common ones, and duplicates are not removed.
	 */
	public ArrayList<String> getPartLocalNumber(){
		ArrayList<String> personalitylocalNumbers = ((LocalNumberBase)mPersonality).getPartLocalNumber();
		ArrayList<String> universallocalNumbers  = ((LocalNumberBase)mUniversality).getPartLocalNumber();
		ArrayList<String> localNumbers = new ArrayList<String>();
		if(personalitylocalNumbers != null){
			localNumbers.addAll(personalitylocalNumbers);
		}
		
		if(universallocalNumbers != null){
			localNumbers.addAll(universallocalNumbers);
		}
		return localNumbers;
	}

}
