/*
 * Wraps a number together with an optional HMTNumber and passes its mark content, source, count
 * and type through to it. When no HMTNumber is set, the string getters return null.
 */
package com.chinamobile.contacts.im.bean;

import com.evrovan.hmt.sdk.manager.HMTNumber;

public class MarkNumberInfo {
	private String mNumber;
	private HMTNumber mHmtNumber;
	
	public void setNumber(String number){
		this.mNumber = number;
	}
	public String getNumber(){
		return mNumber;
	}

	public void setHMTNumber(HMTNumber htm){
		this.mHmtNumber = htm;
	}

	public HMTNumber getHMTNumber(){
		return mHmtNumber;
	}
	
	public String getMarkContent(){
		return (null == mHmtNumber) ? null : mHmtNumber.getMarkContent();
	}
	public String getMarkSource(){
		return (null == mHmtNumber) ? null : mHmtNumber.getMarkSource();
	}
	public int getMarkCount(){
		// Gives -1 when no HMTNumber is set, which separates "no data" from a real count of zero.
		return (null == mHmtNumber) ? -1 : mHmtNumber.getMarkNumber();
	}

	public int getMarkType(){
		return (null == mHmtNumber) ? -1 : mHmtNumber.getType();
	}

}
