package com.evrovan.valdatra.framework.telephony.number;

/**
 * The verification ("v_info") of a number: a description and the address of its detail page.
 */
public class VerifyInfo {
	private String desc;
	private String detailUrl;

	public VerifyInfo(String desc, String detailUrl) {
		this.desc = desc;
		this.detailUrl = detailUrl;
	}
}
