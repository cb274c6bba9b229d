package com.evrovan.valdatra.app.util;

/**
 * Converts between WGS-84, the GCJ-02 coordinates used by Chinese map services, and the Mercator
 * metres of the Sogou map. Arrays are {lon, lat} or {x, y}.
 */
public class CoordSysTransform {
	private static final double SEMI_MAJOR_AXIS = 6378245.0;
	private static final double ECCENTRICITY_SQUARED = 0.00669342162296594323;
	private static final double MERCATOR_HALF_WORLD = 20037508.34;

	private static final ReachTransform.ReversTransform WGS84_TO_GCJ02 = new ReachTransform.ReversTransform() {
		@Override
		public double[] transform(double lon, double lat) {
			return wgs84ToGcj02(lon, lat);
		}
	};

	/**
	 * GCJ-02 has no closed inverse, so the forward transform is inverted by iteration.
	 */
	public static double[] gcj02ToWGS84(double lon, double lat) {
		return ReachTransform.transform(lon, lat, WGS84_TO_GCJ02);
	}

	public static double[] wgs84ToSogou(double lon, double lat) {
		double x = lon * MERCATOR_HALF_WORLD / 180d;
		double y = Math.log(Math.tan((90d + lat) * Math.PI / 360d)) / (Math.PI / 180d);
		y = y * MERCATOR_HALF_WORLD / 180d;
		return new double[] { x, y };
	}

	/**
	 * Outside China there is no offset.
	 */
	private static double[] wgs84ToGcj02(double lon, double lat) {
		if (lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271) {
			return new double[] { lon, lat };
		}
		double dLat = transformLat(lon - 105.0, lat - 35.0);
		double dLon = transformLon(lon - 105.0, lat - 35.0);
		double radLat = lat / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - ECCENTRICITY_SQUARED * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		dLat = (dLat * 180.0) / ((SEMI_MAJOR_AXIS * (1 - ECCENTRICITY_SQUARED)) / (magic * sqrtMagic) * Math.PI);
		dLon = (dLon * 180.0) / (SEMI_MAJOR_AXIS / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new double[] { lon + dLon, lat + dLat };
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLon(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
