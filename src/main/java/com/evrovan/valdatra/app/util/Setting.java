package com.evrovan.valdatra.app.util;

import com.evrovan.valdatra.core.setting.ISettingService;
import com.evrovan.valdatra.core.sys.ValdatraSystem;

/**
 * Every method forwards to the ISettingService that ValdatraSystem supplies, so values read and
 * written here are the service's values.
 */
public final class Setting implements ISettingService {
	private static Setting instance;
	private static ISettingService mSettingService;
	
	private Setting() {
		// The service is looked up once, when the single instance is built. ValdatraSystem must
		// already provide it by the first getInst call.
		mSettingService = ValdatraSystem.getCurrent().getService(ISettingService.class);
	}
	
	/**
	 * The instance is created on first use, and later calls return that same object.
	 */
	public static Setting getInst() {
		if(instance == null)
			instance = new Setting();	
		return instance;
	}
	
	@Override
	public long getLong(String optionName, long defVal) {
		return mSettingService.getLong(optionName, defVal);
	}

	@Override
	public void setLong(String optionName, long val) {
		mSettingService.setLong(optionName, val);
	}

	@Override
	public boolean getBoolean(String optionName, boolean defVal) {		
		return mSettingService.getBoolean(optionName, defVal);
	}

	@Override
	public void setBoolean(String optionName, boolean val) {
		mSettingService.setBoolean(optionName, val);
	}

	@Override
	public float getFloat(String optionName, float defVal) {
		return mSettingService.getFloat(optionName, defVal);
	}

	@Override
	public void setFloat(String optionName, float val) {
		mSettingService.setFloat(optionName, val);
	}

	@Override
	public int getInt(String optionName, int defVal) {
		return mSettingService.getInt(optionName, defVal);
	}

	@Override
	public void setInt(String optionName, int val) {
		mSettingService.setInt(optionName, val);
	}

	@Override
	public String getString(String optionName, String defVal) {
		return mSettingService.getString(optionName, defVal);
	}

	@Override
	public void setString(String optionName, String value) {
		mSettingService.setString(optionName, value);
	}
	
	@Override
	public boolean contains(String optionName) {
		return mSettingService.contains(optionName);
	}
}
