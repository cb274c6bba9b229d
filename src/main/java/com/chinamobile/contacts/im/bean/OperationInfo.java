/*
 * Keeps one shared, mutable set of account status strings: user status, sync time, sync info and
 * card count. getInstance creates the object on its first call and returns that same object
 * afterwards.
 */
package com.chinamobile.contacts.im.bean;

public class OperationInfo {
	private String strUserStatus;
	private String strSyncTime;
	private String strSyncInfo;
	private String strCardCount;
	private static OperationInfo oper = null;

	/**
	 * Private so that getInstance is the only way in. The string defaults are "-1" for both status
	 * fields, "" for the sync time and "0" for the card count.
	 */
	private OperationInfo() {
		strUserStatus = "-1";
		strSyncTime = "";
		strSyncInfo = "-1";
		strCardCount = "0";
	}

	public String getStrCardCount() {
		return strCardCount;
	}

	public void setStrCardCount(String strCardCount) {
		this.strCardCount = strCardCount;
	}

	public String getStrSyncTime() {
		return strSyncTime;
	}

	public void setStrSyncTime(String strSyncTime) {
		this.strSyncTime = strSyncTime;
	}

	public String getStrUserStatus() {
		return strUserStatus;
	}

	public void setStrUserStatus(String strUserStatus) {
		this.strUserStatus = strUserStatus;
	}

	public String getStrSyncInfo() {
		return strSyncInfo;
	}

	public void setStrSyncInfo(String strSyncInfo) {
		this.strSyncInfo = strSyncInfo;
	}

	public static OperationInfo getInstance() {
		if (oper == null) {
			oper = new OperationInfo();
		}
		return oper;
	}
}
