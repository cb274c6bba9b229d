package com.evrovan.valdatra.framework.telephony.number;

import com.evrovan.valdatra.framework.telephony.PhoneNumber;

/**
 * A row of the number cache: the cloud reply (JSON text) of a number, its data type and its flag.
 */
public class CacheNumber extends NumberBase {
	private int flag;
	private int type;
	private String jsonStr;

	public CacheNumber(PhoneNumber phoneNumber) {
		super(phoneNumber);
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getJsonStr() {
		return jsonStr;
	}

	public void setJsonStr(String jsonStr) {
		this.jsonStr = jsonStr;
	}
}
