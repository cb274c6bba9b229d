/*
 * Defines the string keys of updatable data modules. ValdatraApplication passes a key to
 * UpdateHelper.getDefaultInfo to get the starting info for one updatable service, then registers
 * that service with the data update manager.
 */
package com.evrovan.valdatra.app.startup;

public final class UpdatableModules {
	public static final String KEY_OFFICIAL = "kOfficialTel";
	public static final String KEY_BLACK_SHARE = "kBlackShare";
	public static final String KEY_BLOCK_PRESET = "kBlockPreset";
	public static final String KEY_PARTNER = "kPartnerdata";
	public static final String KEY_AUTOCALL = "kAutoCallSettings";
	/**
	 * KEY_NUMBER_UNI and KEY_NUMBER_PER feed the two halves of one local number service, and each
	 * half is registered for updates on its own.
	 */
	public static final String KEY_NUMBER_UNI = "kNumberInfoDef";
	public static final String KEY_NUMBER_PER = "kNumberInfo";
	public static final String KEY_DEFAULT_TAG = "kDefautTagXML";
	public static final String KEY_EXPANDED_NUMBER = "kExpandedNumbers";
	public static final String KEY_KEYWORD = "kSMSKeyword";
	public static final String KEY_CLIENT_NUMBER = "kClientNumber";
	public static final String KEY_MESSAGE_INSERT = "kMessageInsert";
	public static final String KEY_REGEX = "kSMSRegex";
	public static final String KEY_TEL_FARE_QUERY = "kTelFareQuery";
	public static final String KEY_SHARE_KEY = "kShareKey";
	public static final String KEY_SEARCH_NAVIGATION = "kSearchNavigation";
	public static final String KEY_SEARCH_NOTIFICIATON = "kSearchNotification";

}
