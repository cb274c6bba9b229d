/*
 * Builds an androidamap viewMap URI that opens the given point and encoded title in the package
 * named by getTargetApkName.
 */
package com.evrovan.valdatra.app.search.detail.poi;

import java.util.Locale;

import android.net.Uri;

public class GaoDePoiGenerator implements IPoiGenerator{

	private double lat;
	
	private double lon;
	
	private String title;
	
	public GaoDePoiGenerator(double lat,double lon,String title)
	{
		this.lat = lat;
		this.lon = lon;
		this.title = title;
	}
	
	@Override
	public String genUriStr() {
		// Locale.US keeps a dot as the decimal separator whatever the device locale; the title is
		// encoded so spaces and symbols survive in the query.
		return String.format(Locale.US, "androidamap://viewMap?sourceApplication=appname&poiname=%s&lat=%f&lon=%f&dev=0",Uri.encode(title),lat,lon);
	}

	@Override
	public String getTargetApkName() {
		return "com.autonavi.minimap";
	}

}
