/*
 * Holds one carrier's fare-query entry as read from the XML file: the carrier key, a number, and
 * the ye and ll command texts, set once in the constructor and exposed only through getters.
 */
package com.evrovan.valdatra.app.search.telfare;

public class SPFareCmd {
	private String sp;
	private String yeCmd;
	private String llCmd;
	private String number;

	public SPFareCmd(String sp, String number, String yeCmd, String llCmd) {
		this.sp = sp;
		this.number = number;
		this.yeCmd = yeCmd;
		this.llCmd = llCmd;
	}

	public String getSp() {
		return sp;
	}

	public String getNumber() {
		return number;
	}

	public String getYeCmd() {
		return yeCmd;
	}

	public String getLlCmd() {
		return llCmd;
	}
}
