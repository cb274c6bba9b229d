/*
 * Builds a bdapp map-marker URI that shows the given point and title in the package named by
 * getTargetApkName.
 */
package com.evrovan.valdatra.app.search.detail.poi;

import java.util.Locale;

import android.net.Uri;
import android.util.Log;

public class BaiduPoiGenerator implements IPoiGenerator {

	private double lat;
	
	private double lon;
	
	private String title;
	
	public BaiduPoiGenerator(double lat,double lon,String title)
	{
		this.lat = lat;
		this.lon = lon;
		this.title = title;
	}
	
	@Override
	public String genUriStr() {
		// Latitude comes before longitude; Locale.US keeps a dot as the decimal separator, and %f
		// writes six decimals, e.g. 39.9 becomes 39.900000.
		String poi =String.format(Locale.US,"bdapp://map/marker?location=%f,%f&title=%s&content=&src=sogou&coord_type=gcj02",lat,lon,Uri.encode(title));
		Log.i("POI",poi);
		return poi; 
	}

	@Override
	public String getTargetApkName() {
		return "com.baidu.BaiduMap";
	}

}
