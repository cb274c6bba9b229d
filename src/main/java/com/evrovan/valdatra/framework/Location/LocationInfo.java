package com.evrovan.valdatra.framework.Location;

/**
 * A position (latitude, longitude), its city and the time it was taken (0 = no fix).
 */
public class LocationInfo {
	private double mLatitude;
	private double mLongitude;
	private String mCityName;
	private long mTime;

	public LocationInfo() {
		this(0, 0, "", 0);
	}

	/** A city with no position. */
	public LocationInfo(String cityName) {
		this(0, 0, cityName, 0);
	}

	public LocationInfo(double latitude, double longitude, String cityName, long time) {
		mLatitude = latitude;
		mLongitude = longitude;
		mCityName = cityName;
		mTime = time;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}

	public String getCityName() {
		return mCityName;
	}

	public void setCityName(String cityName) {
		mCityName = cityName;
	}

	public long getTime() {
		return mTime;
	}
}
