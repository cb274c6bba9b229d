package com.evrovan.valdatra.framework.Location;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.sg.valdatra.R;
import com.evrovan.valdatra.app.util.ThreadingService;
import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the city the phone is in: one fix from the network or GPS provider (a recent last known
 * fix is used at once), its city by the system geocoder, delivered on the UI thread to every
 * listener waiting. Also keeps the city the user chose.
 */
public class LocationUtil {
	private static final String KEY_SAVED_CITY = "location_saved_city";
	/** a last known fix younger than this is used without asking for a new one */
	private static final long LAST_KNOWN_MAX_AGE = 10 * 60 * 1000L;
	/** give up waiting for a fix after this */
	private static final long LOCATE_TIMEOUT = 30 * 1000L;

	private static LocationUtil sInst;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final List<OnCityFindListener> mListeners = new ArrayList<OnCityFindListener>();
	private boolean mLocating = false;

	private final LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			stopUpdates();
			resolveCity(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	private final Runnable mTimeout = new Runnable() {
		public void run() {
			if (stopUpdates()) {
				// No fresh fix came: fall back to the newest known one, of any age.
				resolveCity(getLastKnownLocation(Long.MAX_VALUE));
			}
		}
	};

	private LocationUtil(Context ctx) {
		mContext = ctx;
		mLocationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationUtil getInst() {
		if (sInst == null) {
			sInst = new LocationUtil(ValdatraSystem.getCurrent().getAppContext());
		}
		return sInst;
	}

	/**
	 * True when there is no fix, or the fix is older than maxAgeMillis.
	 */
	public static boolean isLocationUnavailable(LocationInfo info, long maxAgeMillis) {
		if (info == null || info.getTime() <= 0
				|| (info.getLatitude() == 0 && info.getLongitude() == 0)) {
			return true;
		}
		return System.currentTimeMillis() - info.getTime() > maxAgeMillis;
	}

	/**
	 * Starts locating, or joins the locating already running. The listener is called once.
	 */
	public void startLocateCity(OnCityFindListener listener) {
		synchronized (mListeners) {
			if (listener != null && !mListeners.contains(listener)) {
				mListeners.add(listener);
			}
			if (mLocating) {
				return;
			}
			mLocating = true;
		}
		Location last = getLastKnownLocation(LAST_KNOWN_MAX_AGE);
		if (last != null) {
			synchronized (mListeners) {
				mLocating = false;
			}
			resolveCity(last);
			return;
		}
		String provider = getEnabledProvider();
		boolean requested = false;
		if (provider != null && mLocationManager != null) {
			try {
				mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener,
						Looper.getMainLooper());
				requested = true;
			} catch (RuntimeException e) {
				// no permission or no such provider
				e.printStackTrace();
			}
		}
		if (requested) {
			ThreadingService.getInst().runForegroundTask(mTimeout, LOCATE_TIMEOUT);
		} else {
			synchronized (mListeners) {
				mLocating = false;
			}
			deliver(null);
		}
	}

	/**
	 * The listener is no longer told; locating stops when no listener is left.
	 */
	public void stopLocateCity(OnCityFindListener listener) {
		boolean none;
		synchronized (mListeners) {
			mListeners.remove(listener);
			none = mListeners.isEmpty();
		}
		if (none) {
			stopUpdates();
		}
	}

	/**
	 * The city the user chose last, or the default city.
	 */
	public String getSavedCity() {
		String city = getSettings().getString(KEY_SAVED_CITY, null);
		if (TextUtils.isEmpty(city)) {
			try {
				city = mContext.getString(R.string.search_main_city_name_default);
			} catch (Resources.NotFoundException e) {
				city = "";
			}
		}
		return city;
	}

	public void setSavedCity(String city) {
		getSettings().setString(KEY_SAVED_CITY, city);
	}

	/**
	 * True when no location provider (network or GPS) is switched on.
	 */
	public boolean needOpenGps() {
		return getEnabledProvider() == null;
	}

	/**
	 * Opens the system's location settings so the user can switch the providers on.
	 */
	public boolean openGPS(Activity activity) {
		try {
			activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private ISettingService getSettings() {
		return ValdatraSystem.getCurrent().getService(ISettingService.class);
	}

	private String getEnabledProvider() {
		if (mLocationManager == null) {
			return null;
		}
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
		for (String p : providers) {
			try {
				if (mLocationManager.isProviderEnabled(p)) {
					return p;
				}
			} catch (RuntimeException e) {
				// provider not present on this device
			}
		}
		return null;
	}

	private Location getLastKnownLocation(long maxAge) {
		if (mLocationManager == null) {
			return null;
		}
		Location best = null;
		String[] providers = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		for (String p : providers) {
			try {
				Location l = mLocationManager.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (RuntimeException e) {
				// no permission or no such provider
			}
		}
		if (best != null && System.currentTimeMillis() - best.getTime() > maxAge) {
			best = null;
		}
		return best;
	}

	/** Returns whether locating was running. */
	private boolean stopUpdates() {
		synchronized (mListeners) {
			if (!mLocating) {
				return false;
			}
			mLocating = false;
		}
		ThreadingService.getInst().cancelForegroundTask(mTimeout);
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(mLocationListener);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/** Looks the city of the fix up off the UI thread (the geocoder may go to the network). */
	private void resolveCity(final Location location) {
		if (location == null) {
			deliver(null);
			return;
		}
		ThreadingService.getInst().runBackgroundTask(new Runnable() {
			public void run() {
				String city = findCity(location.getLatitude(), location.getLongitude());
				deliver(new LocationInfo(location.getLatitude(), location.getLongitude(),
						city == null ? "" : city, location.getTime()));
			}
		});
	}

	/** The city name without its "市", e.g. "深圳"; null when the geocoder can't tell. */
	private String findCity(double latitude, double longitude) {
		if (!Geocoder.isPresent()) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(mContext, Locale.CHINA).getFromLocation(
					latitude, longitude, 1);
			if (addresses == null || addresses.isEmpty()) {
				return null;
			}
			Address a = addresses.get(0);
			String city = a.getLocality();
			if (TextUtils.isEmpty(city)) {
				city = a.getSubAdminArea();
			}
			if (TextUtils.isEmpty(city)) {
				// municipalities have their name as the admin area only
				city = a.getAdminArea();
			}
			if (city != null && city.length() > 1 && city.endsWith("市")) {
				city = city.substring(0, city.length() - 1);
			}
			return city;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void deliver(final LocationInfo info) {
		ThreadingService.getInst().runForegroundTask(new Runnable() {
			public void run() {
				List<OnCityFindListener> listeners;
				synchronized (mListeners) {
					listeners = new ArrayList<OnCityFindListener>(mListeners);
					mListeners.clear();
				}
				for (OnCityFindListener l : listeners) {
					l.cityFindAction(info);
				}
			}
		});
	}
}
