/*
 * Reads and writes single app settings in the "other_info" preference file, with a getter and a
 * saver for each key. Every accessor goes through getSP, which obtains the file from
 * CloudSharedPreferences by name. Every saver builds a one-key edit and hands it to
 * CloudSharedPreferences.preferencesCommit, so each save is committed on its own. clearSPCache
 * asks CloudSharedPreferences to clear its cache for this file name.
 */
package com.chinamobile.contacts.im.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class OtherSP {
	/**
	 * Name of the preference file; changing it leaves every value saved under the old name unread.
	 */
	private static final String SP_NAME = "other_info";
	/**
	 * The key strings are the stored identifiers, so changing a string loses existing values even
	 * if the constant name stays the same.
	 */
	private static final String KEY_CAIYUN_VERSION = "caiyun_version";
	// 是否启动号码隐藏功能
	private static final String KEY_START_VOICE = "is_start_voice";

	private static final String KEY_IS_SHOW_EXPLAIN = "is_show_explain";
	private static final String KEY_IS_START_FLAG = "is_start_flag";
	private static final String KEY_IS_SHOWED_DELAY_COMMPLETE_INFO = "had_show_shared_tip";
	// 悬浮图标相关
	// 悬浮图标是否开启
	private static final String KEY_SPRITE_OPEN = "sprite_open";
	// 推荐的号码
	private static final String KEY_SUGGEST_NUMBER = "SuggestNumber";
	// 推荐的信息
	private static final String KEY_SUGGEST_TEXT = "SuggestText";
	// 输入的字符数
	private static final String KEY_INPUT_CHARACTER_NUM = "InputCharacterNum";
	private static final String KEY_APP_THEME = "ICLOUD_THEME";
	private static final String KEY_SHOT_CUT_CREATED = "shortcut_created";
	private static final String KEY_SKIN = "SKIN_KEY";
	private static final String KEY_DOWNLOAD_VERSION_CODE = "DOWNLOAD_VERSION_CODE";
	// 上一次自动升级时间
	private static final String KEY_LAST_UPGRADE_DATE = "LAST_UPGRADE_DATE";
	// 升级的日期间隔
	private static final String KEY_UPGRADE_DATE_SPAN = "UPGRADE_DATE_SPAN";
	private static final String ISFIRSTREPEAT = "ISFIRSTREPEAT";
	private static final String ISPROBLEMDIAGNOSE = "ISPROBLEMDIAGNOSE";
	private static final String PROBLEMDIAGNOSEPROGRESS = "PROBLEMDIAGNOSEPROGRESS";
	private static final String AGREEMENT = "agreement";
	private static final String ISFRISTAGREE = "IsfirstAgree";
	private static final String ISACTIONBAR2 = "IsactionBar2";
	private static final String CHANNEL = "channel";
	private static final String RINGTONEOPEN = "ringtoneopen";
	private static final String WIDGET_SWITCH = "widget_switch";
	
	/**
	 * Every getter and saver below calls this, so each access looks the file up again by SP_NAME.
	 */
	public static SharedPreferences getSP(Context context) {
		return CloudSharedPreferences.getSharedPreferences(context, SP_NAME);
	}
	
	
	public static void clearSPCache () {
		CloudSharedPreferences.cleareSPCache(SP_NAME);
	}

	/**
	 * Returns 0 when no version was saved, so 0 stands for unset.
	 */
	public static float getCaiyunVersion(Context context) {
		return getSP(context).getFloat(KEY_CAIYUN_VERSION, 0);
	}
	
	/**
	 * 保存彩云版本号
	 * @param context
	 * @param cloudVersin
	 */
	public static void saveCaiyunVersion(Context context, float cloudVersin) {
		// Stored as a float, so a version such as 2.10 reads back as 2.1.
		Editor ed=getSP(context).edit().putFloat(KEY_CAIYUN_VERSION, cloudVersin);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * Defaults to false, so the feature is off until saveStartVoice(true) is stored.
	 */
	public static boolean isStartVoice(Context context) {
		return getSP(context).getBoolean(KEY_START_VOICE, false);
	}
	
	// 是否启动号码隐藏功能
	public static void saveStartVoice(Context context,boolean startVoice) {
		Editor ed=getSP(context).edit().putBoolean(KEY_START_VOICE, startVoice);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * Defaults to true, so the explanation counts as shown until saveShowExplain(false) is stored;
	 * most flags in this class default to false instead.
	 */
	public static boolean isShowExplain(Context context) {
		return getSP(context).getBoolean(KEY_IS_SHOW_EXPLAIN, true);
	}

	public static void saveStartFlag(Context context, boolean isStart) {
		Editor ed=getSP(context).edit().putBoolean(KEY_IS_START_FLAG, isStart);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * Defaults to false until saveStartFlag(true) is stored.
	 */
	public static boolean isStartFlag(Context context) {
		return getSP(context).getBoolean(KEY_IS_START_FLAG, false);
	}

	public static void saveShowExplain(Context context, boolean isShow) {
		Editor ed=getSP(context).edit().putBoolean(KEY_IS_SHOW_EXPLAIN, isShow);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * Reads the key "had_show_shared_tip" held by KEY_IS_SHOWED_DELAY_COMMPLETE_INFO and defaults
	 * to false.
	 */
	public static boolean isHadShowSharedTip(Context context) {
		return getSP(context).getBoolean(KEY_IS_SHOWED_DELAY_COMMPLETE_INFO,
				false);
	}

	public static void saveHadShowSharedTip(Context context, boolean isShow) {
		Editor ed=getSP(context).edit().putBoolean(
				KEY_IS_SHOWED_DELAY_COMMPLETE_INFO, isShow);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * The floating icon counts as off until saveSpritOpen(true) is stored.
	 */
	public static boolean isSpritOpen(Context context) {
		return getSP(context).getBoolean(KEY_SPRITE_OPEN, false);
	}

	public static void saveSpritOpen(Context context, boolean isOpen) {
		Editor ed=getSP(context).edit().putBoolean(KEY_SPRITE_OPEN, isOpen);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	/**
	 * Returns null, not an empty string, when nothing is saved, so callers must check for null.
	 */
	public static String getSuggestNumber(Context context){
		return getSP(context).getString(KEY_SUGGEST_NUMBER, null);
	}
	
	/**
	 * Passing null makes the editor remove the key, so getSuggestNumber returns null again
	 * afterwards.
	 */
	public static void saveSuggestNumber(Context context,String number){
		Editor ed=getSP(context).edit().putString(KEY_SUGGEST_NUMBER, number);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	public static String getSuggestText(Context context){
		return getSP(context).getString(KEY_SUGGEST_TEXT, null);
	}
	
	public static void saveSuggestText(Context context,String number){
		Editor ed=getSP(context).edit().putString(KEY_SUGGEST_TEXT, number);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	/**
	 * Returns 0 until a count has been saved.
	 */
	public static int getInputCharacterNum(Context context){
		return getSP(context).getInt(KEY_INPUT_CHARACTER_NUM, 0);
	}

	public static void saveInputCharacterNum(Context context,int number){
		Editor ed=getSP(context).edit().putInt(KEY_INPUT_CHARACTER_NUM, number);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	/**
	 * Returns theme code 0 when no theme is saved.
	 */
	public static int getAppTheme(Context context) {
		return getSP(context).getInt(KEY_APP_THEME, 0);
	}

	public static void saveAppTheme(Context context, int theme) {
		Editor ed=getSP(context).edit().putInt(KEY_APP_THEME, theme);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	// ShortCutCreated
	public static boolean isShortCutCreated(Context context) {
		return getSP(context).getBoolean(KEY_SHOT_CUT_CREATED, false);
	}

	/**
	 * The boolean is stored as the created flag whatever the parameter is called.
	 */
	public static void saveShortCutCreated(Context context, boolean isShow) {
		Editor ed=getSP(context).edit().putBoolean(KEY_SHOT_CUT_CREATED, isShow);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	/**
	 * Returns null when no skin path is saved.
	 */
	public static String getSkin(Context context) {
		return getSP(context).getString(KEY_SKIN, null);
	}
	
	public static void saveSkin(Context context, String path) {
		Editor ed=getSP(context).edit().putString(KEY_SKIN, path);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * The download version code is kept as a string and is null when unset.
	 */
	public static String getDVersionCode(Context context) {
		return getSP(context).getString(KEY_DOWNLOAD_VERSION_CODE, null);
	}

	public static void saveDVersionCode(Context context, String code) {
		Editor ed=getSP(context).edit().putString(KEY_DOWNLOAD_VERSION_CODE, code);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * Returns -1 when nothing was saved, so callers can tell an unset date apart from any
	 * non-negative saved value.
	 */
	public static long getLastUpgradeDate(Context context) {
		return getSP(context).getLong(KEY_LAST_UPGRADE_DATE, -1);
	}

	public static void saveLastUpgradeDate(Context context, long date) {
		Editor ed=getSP(context).edit().putLong(KEY_LAST_UPGRADE_DATE, date);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * The caller supplies the default; for example getUpgradeDaySpan(ctx, 7) returns 7 until a
	 * span has been saved.
	 */
	public static int getUpgradeDaySpan(Context context, int value) {
		return getSP(context).getInt(KEY_UPGRADE_DATE_SPAN, value);
	}

	/**
	 * Shares its name with the long overload above but writes the day-span key read by
	 * getUpgradeDaySpan. Java picks it for an int argument, so saveLastUpgradeDate(ctx, 3) stores
	 * a span of 3 while saveLastUpgradeDate(ctx, 3L) stores a date.
	 */
	public static void saveLastUpgradeDate(Context context, int value) {
		Editor ed=getSP(context).edit().putInt(KEY_UPGRADE_DATE_SPAN, value);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	public static void saveIsFirstRepeat(Context context,boolean isrepeat){
		Editor ed=getSP(context).edit().putBoolean(ISFIRSTREPEAT, isrepeat);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	/**
	 * Defaults to false when never saved.
	 */
	public static boolean getIsFirstRepeat(Context context){
		return getSP(context).getBoolean(ISFIRSTREPEAT, false);
	}
	
	/**
	 * The flag is persisted, so it survives a process restart and stays true until false is saved.
	 */
	public static void saveIsProblemDiagnoseLoading(Context context,boolean loading){
		Editor ed=getSP(context).edit().putBoolean(ISPROBLEMDIAGNOSE, loading);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	public static boolean getIsProblemDiagnoseLoading(Context context){
		return getSP(context).getBoolean(ISPROBLEMDIAGNOSE, false);
	}
	
	/**
	 * Progress is stored as a raw int with no range check and reads back as 0 when unset.
	 */
	public static void saveProblemDiagnoseProgress(Context context,int progress){
		Editor ed=getSP(context).edit().putInt(PROBLEMDIAGNOSEPROGRESS, progress);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	public static int getProblemDiagnoseProgress(Context context){
		return getSP(context).getInt(PROBLEMDIAGNOSEPROGRESS,0);
	}

	
	/**
	 * Defaults to false, so agreement counts as not given until saveAgrement(true) is stored.
	 */
	public static boolean getAgreement(Context context) {
		return getSP(context).getBoolean(AGREEMENT, false);
	}
	
	/**
	 * Writes the same AGREEMENT key that getAgreement reads.
	 */
	public static void saveAgrement(Context context,boolean isagree){
		Editor ed=getSP(context).edit().putBoolean(AGREEMENT, isagree);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	public static boolean getIsfirstAgree(Context context) {
		return getSP(context).getBoolean(ISFRISTAGREE, false);
	}
	
	/**
	 * Uses a key separate from AGREEMENT, so the first-agree state and the agreement itself are
	 * tracked independently.
	 */
	public static void saveIsfirstAgree(Context context,boolean isfrisatagree){
		Editor ed=getSP(context).edit().putBoolean(ISFRISTAGREE, isfrisatagree);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	/**
	 * Defaults to true when never saved.
	 */
	public static boolean getIsactionBar2(Context context) {
		return getSP(context).getBoolean(ISACTIONBAR2, true);
	}
	
	public static void saveIsactionBar2(Context context,boolean isfrisatagree){
		Editor ed=getSP(context).edit().putBoolean(ISACTIONBAR2, isfrisatagree);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	/**
	 * Returns the empty string instead of null when no channel is saved, so callers can use the
	 * result without a null check.
	 */
	public static String getChannel(Context context){
		return getSP(context).getString(CHANNEL, "");
	}
	
	public static void saveChannel(Context context,String channel){
		Editor ed = getSP(context).edit().putString(CHANNEL, channel);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	public static void saveIsRingToneOpen(Context context,boolean channel){
		Editor ed = getSP(context).edit().putBoolean(RINGTONEOPEN, channel);
		CloudSharedPreferences.preferencesCommit(ed);
	}
	
	/**
	 * Defaults to false, so the ringtone option counts as closed until true is saved.
	 */
	public static boolean getRingToneOpen(Context context){
		return getSP(context).getBoolean(RINGTONEOPEN,false);
	}

	public static void saveCallWidgetSwitchState(Context context, boolean channel) {
		Editor ed = getSP(context).edit().putBoolean(WIDGET_SWITCH, channel);
		CloudSharedPreferences.preferencesCommit(ed);
	}

	/**
	 * Defaults to true, so the call widget switch counts as on until
	 * saveCallWidgetSwitchState(false) is stored.
	 */
	public static boolean getCallWidgetSwitchState(Context context) {
		return getSP(context).getBoolean(WIDGET_SWITCH, true);
	}
}
