/*
 * Holds string key names, from TAG to NEXT_STA, as public constants for search code to share.
 */
package com.evrovan.valdatra.app.search.main;

public class SearchConstant {
	public static final String TAG = "tag";
	public static final String HITWORD = "hit_words";
	public static final String DISTANCE = "distance";
	public static final String MORE = "more";
	public static final String NUMBERS = "numbers";
	public static final String NUMBER = "number";
	public static final String NEXT_STA = "next_sta";
	

}
