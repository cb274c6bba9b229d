/*
 * Holds one search item parsed from XML: icon ID, icon URI, description and action strings, plus a
 * bitmap. The parser leaves the bitmap null, and callers may set it later with setIcon.
 */
package com.evrovan.valdatra.app.notifications.search;

import android.graphics.Bitmap;

public class SearchEntry {
	private Bitmap icon;
	private String icon_uri;
	private String icon_id;
	private String desc;
	private String act;
	
	public SearchEntry(Bitmap icon, String icon_uri, String icon_id,
			String desc, String act) {
		super();
		this.icon = icon;
		this.icon_uri = icon_uri;
		this.icon_id = icon_id;
		this.desc = desc;
		this.act = act;
	}
	
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	
	public Bitmap getIcon() {
		return icon;
	}
	
	public String getIcon_uri() {
		return icon_uri;
	}
	
	public String getIcon_id() {
		return icon_id;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public String getAct() {
		return act;
	}
	
	
}
