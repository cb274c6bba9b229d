/*
 * Holds global test switches: beNetTest is a plain flag that defaults to false, while the other
 * two are read once through TestSwitch when the class first loads.
 */
package com.evrovan.valdatra.app.startup;

public class TestDefine {
	
	/**
	 * 是否为联网版本测试，默认为否
	 */
	public static  boolean beNetTest = false;

	/**
	 * 是否开启弹出测试异常提示的开关
	 */
	public static  boolean beTestBugCrash = getV("test_crash_info");

	/**
	 * 是否开启测试通话提醒功能
	 */
	public static  boolean beKeepCallOut = getV("test_call_out");
	

	/**
	 * 获取测试开关的值
	 * @param key 对应的key值
	 */
	private static boolean getV(String key) {
		return TestSwitch.getSwitchValue(key);
	}
	
}
