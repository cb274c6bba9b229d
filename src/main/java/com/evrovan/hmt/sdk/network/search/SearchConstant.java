/*
 * Integer codes that label search events, plus the JSON key names a search-number reply uses;
 * SearchNumber reads MORE, NEXT_STA, NUMBERS, TAG, NUMBER, DISTANCE and HITWORD when parsing.
 */
package com.evrovan.hmt.sdk.network.search;

public class SearchConstant {
	/**
	 * The codes 1 to 5 are distinct, so one integer field can tell the events apart.
	 */
	public static final int SEARCH_RESULT=1;
	public static final int SEARCH_CITYNAME_FOUND=2;
	public static final int SEARCH_HINTS=3;
	public static final int SEARCH_GPS_FAIL=4;
	public static final int SEARCH_HINT_START=5;
	
	public static final String SEARCH_LAST_CITY = "SEARCH_LAST_CITY";
	
	//search result
    public static final String TAG = "tag";
    public static final String NUMBER = "number";
    public static final String NUMBERS = "numbers";
    public static final String DISTANCE = "distance";
    public static final String HITWORD = "hit_words";
    public static final String MORE = "more";
    public static final String NEXT_STA = "next_sta";
    public static final String NUMBER_INFO = "number_info";
}
