package com.evrovan.valdatra.app.phone;

import java.util.Locale;

import android.text.TextUtils;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;
import com.evrovan.valdatra.framework.Location.LocationInfo;
import com.evrovan.valdatra.framework.Location.LocationUtil;
import com.evrovan.valdatra.framework.Location.OnCityFindListener;

/**
 * On an outgoing call going off hook, locates the city and stores the latest fix in settings.
 */
public class CallLocationCollector extends OutCallEventBase{
	/**
	 * This key names values already stored in settings. Changing it would orphan them.
	 */
	private static final String LAST_OUT_CALL_LOCATION_SETTING_KEY = "LAST_OUY_CALL_LOCATION";
	private static final String SEP = "#_";
	private static final CallLocationCollector INST = new CallLocationCollector();  
	private final ISettingService mSettingSvc = ValdatraSystem
			.getCurrent().getService(ISettingService.class);

	private final OnCityFindListener mLocHandler = new OnCityFindListener() {
		@Override
		public void cityFindAction(LocationInfo locInfo) {
			try {
				if (locInfo != null
						&& !LocationUtil.isLocationUnavailable(locInfo,
								24 * 3600 * 1000L)) {
					saveLocationInfo(locInfo);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	public static CallLocationCollector getInst(){
		return INST;
	}
	
	private CallLocationCollector() {
	}

	@Override
	public void onOffHook(String number) {
		startLocate();
	}

	public void startLocate(){
		try {
			LocationUtil.getInst()
					.startLocateCity(mLocHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void saveLocationInfo(LocationInfo locInfo) {
		// Stored as latitude#_longitude#_city#_time. getRecentCallLocation splits in this same
		// order, so both must change together.
		String lastLocStr = String.format(Locale.US, "%f%s%f%s%s%s%d", locInfo.getLatitude(), SEP,
				locInfo.getLongitude(), SEP, locInfo.getCityName(), SEP,
				locInfo.getTime());
		mSettingSvc.setString(LAST_OUT_CALL_LOCATION_SETTING_KEY, lastLocStr);
	}
	
	public LocationInfo getRecentCallLocationIfUsable() {
		// 15 * 60 * 1000 = 900,000 ms, fifteen minutes.
		return getRecentCallLocationIfUsable(15 * 60 * 1000);
	}
	
	public LocationInfo getRecentCallLocationIfUsable(long effectiveTimeMillis) {
		LocationInfo recentCallLocation = getRecentCallLocation();
		// A stale or unparsable fix becomes an empty LocationInfo instead of null.
		if (LocationUtil.isLocationUnavailable(recentCallLocation, effectiveTimeMillis)) {
			recentCallLocation = new LocationInfo();
		}
		
		return recentCallLocation;
	}
	
	public LocationInfo getRecentCallLocation() {
		LocationInfo defLocInfo = new LocationInfo(); 
		String lastLocStr = mSettingSvc.getString(
				LAST_OUT_CALL_LOCATION_SETTING_KEY, null);
		if (!TextUtils.isEmpty(lastLocStr)) {
			// A city name containing "#_" would split into extra parts and shift the time field. A
			// parse failure falls back to the empty default.
			String[] parts = lastLocStr.split(SEP);
			if (parts != null && parts.length >= 4) {
				try {
					defLocInfo = new LocationInfo(Double.parseDouble(parts[0]),
							Double.parseDouble(parts[1]), parts[2],
							Long.parseLong(parts[3]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return defLocInfo;
	}
}
