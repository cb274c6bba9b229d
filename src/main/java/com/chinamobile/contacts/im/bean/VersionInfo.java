/*
 * Holds one update check result: update flag, new version number, release date, description,
 * download link and service info, all as strings. The constructor sets every field to a non-null
 * default, so the getters return null only after a setter was given null.
 */
package com.chinamobile.contacts.im.bean;

public class VersionInfo {
	private String strUpdateFlag;// 更新标志

	private String strSoftVersion;// 新版本号

	private String strReleaseDate;// 新版本发行时间

	private String strDescription;

	private String strDownloadURL;

    private String ServiceInfo;

	public VersionInfo() {
		// The update flag starts at "-1" and every other field starts at "", so an unfilled result
		// can be told apart from one that was received.
		strUpdateFlag = "-1";
		strSoftVersion = "";
		strReleaseDate = "";
		strDescription = "";
		strDownloadURL = "";
        ServiceInfo = "";
	}

	public String getStrDescription() {
		return strDescription;
	}

	public void setStrDescription(String strDescription) {
		this.strDescription = strDescription;
	}

	public String getStrDownloadURL() {
		return strDownloadURL;
	}

	public void setStrDownloadURL(String strDownloadURL) {
		this.strDownloadURL = strDownloadURL;
	}

	public String getStrReleaseDate() {
		return strReleaseDate;
	}

	public void setStrReleaseDate(String strReleaseDate) {
		this.strReleaseDate = strReleaseDate;
	}

	public String getStrSoftVersion() {
		return strSoftVersion;
	}

	public void setStrSoftVersion(String strSoftVersion) {
		this.strSoftVersion = strSoftVersion;
	}

	public String getStrUpdateFlag() {
		return strUpdateFlag;
	}

	public void setStrUpdateFlag(String strUpdateFlag) {
		this.strUpdateFlag = strUpdateFlag;
	}

    public String getServiceInfo() {
        return ServiceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        ServiceInfo = serviceInfo;
    }
}
