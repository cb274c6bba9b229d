/*
 * Builds an HTTP map link for the given point and title, first passing the coordinates through
 * CoordSysTransform.gcj02ToWGS84 and then URL-encoding the title as UTF-8.
 */
package com.evrovan.valdatra.app.search.detail.poi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import com.evrovan.valdatra.app.util.CoordSysTransform;

public class SogouPoiGenerator implements IPoiGenerator {

	private double lat;
	
	private double lon;
	
	private String title;
	
	public SogouPoiGenerator(double lat,double lon,String title)
	{
		this.lat = lat;
		this.lon = lon;
		this.title = title;
	}
	
	@Override
	public String genUriStr() {
		// The transform is called with longitude first, and the link writes element 1 of its
		// result before element 0.
		double []wgs84 = CoordSysTransform.gcj02ToWGS84(lon, lat);
		return String.format(Locale.US, "http://map.sogou.com/map_api?what=@%f,%f(%s)&zoom=18&rc=0", wgs84[1], wgs84[0], encodeTitle(title));
	}

	/**
	 * String.valueOf turns a null title into the text "null" instead of throwing; if UTF-8 were
	 * unsupported, the title would be returned unencoded.
	 */
	private static String encodeTitle(String s) {
		try {
			return URLEncoder.encode(String.valueOf(s), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(s);
		}
	}

	@Override
	public String getTargetApkName() {
		return "com.evrovan.map.android.maps";
	}
}
