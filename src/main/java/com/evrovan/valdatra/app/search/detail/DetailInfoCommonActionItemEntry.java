/*
 * Holds one actionable detail item: an icon given by URL or, failing that, by a numeric type, plus
 * a description, a URI string, an extra text and two pingback strings.
 * DetailInfoParser.parseCommonItem builds each instance, and callers read it through getters; only
 * the two icon fields can be changed after construction.
 */
package com.evrovan.valdatra.app.search.detail;

public class DetailInfoCommonActionItemEntry {

	private String iconUrl = "";
	
	/**
	 * -1 stands for no icon type; the parser also passes -1 when icon_id is missing or not an
	 * integer.
	 */
	private int iconType = -1;
	
	private String desc = "";
	
	private String uriStr = "";
	
	private String extra = "";
	
	private String pingback = "";
	
	private String pingbackFromTuijian="";

	
	/**
	 * 
	 * @param iconUrl : 图标资源的URL
	 * @param iconType : 如果没有url,那么就走type
	 * @param desc : item的描述
	 * @param uriStr : uriStr,dalvik能够处理的
	 * @param extra : 价格，电话等字段
	 */
	public DetailInfoCommonActionItemEntry(String iconUrl, int iconType, String desc,
			String uriStr, String extra, String p, String tj) {
		this.iconUrl = iconUrl;
		this.iconType = iconType;
		this.desc = desc;
		this.uriStr = uriStr;
		this.extra = extra;
		pingback = p;
		pingbackFromTuijian = tj;
	}

	public String getPingbackFromTuijian() {
		return pingbackFromTuijian;
	}

	public String getPingback() {
		return pingback;
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	
	public void setIconUrlForTest(String url)
	{
		iconUrl = url;
	}

	public String getExtra() {
		return extra;
	}

	public int getIconType() {
		return iconType;
	}
	
	public void setIconTypeForTest(int it)
	{
		iconType = it;
	}

	public String getDesc() {
		return desc;
	}

	public String getUriStr() {
		return uriStr;
	}
}
