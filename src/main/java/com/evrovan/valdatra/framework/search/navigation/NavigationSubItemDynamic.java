/*
 * Holds one navigation entry as parsed from JSON. It keeps a display name, icon identifiers, a
 * click-action code and its targets (intent action, direct and GPS jump URLs, search word, type
 * and category), a pingback, a title, a corner mark and optional nearby entries of this same type.
 * NavigationService sets every field except the click handler. The handler is not read from JSON
 * and stays null until setClickActionHandler is called. Accessors store and return values as
 * given, without validation or copying.
 */
package com.evrovan.valdatra.framework.search.navigation;

import java.util.ArrayList;

public class NavigationSubItemDynamic {

	/*
	 * 导航条目的名字
	 */
	private String displayName;
	/*
	 * a pressed icon
	 */
	private String displayIconBack;
	/*
	 * a default icon
	 */
	private String displayIconDef;
	/*
	 * 图标标识符, 作为icon目录的索引
	 */
	private String displayIcon;
	/*
	 * 点击的控制动作
	 */
	private int clickAction;
	/*
	 * intent 的action
	 */
	private String intentAction;
	/*
	 * 直接访问的url
	 */
	private String jumpUrlDirect;
	/*
	 * 带GPS的jumpurl
	 */
	private String jumpUrlGPS;
	/*
	 * 搜索框的搜索词
	 */
	private String searchWord;
	/*
	 * 搜索类型
	 */
	private int searchType;
	/*
	 * 搜索内容
	 */
	private String searchCategory;
	/*
	 * pingback
	 */
	private String pingback;
	/*
	 * 标题
	 */
	private String title;
	/*
	 * right corner mark
	 */
	private String cornerMark;
	/*
	 * nearby items
	 */
	private ArrayList<NavigationSubItemDynamic> nearByItems;

	/**
	 * Runtime-only field that the parser never sets, so code using it must handle null.
	 */
	private OnNavigationClickAction clickActionHandler;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String name) {
		this.displayName = name;
	}

	public String getDisplayIconBack() {
		return displayIconBack;
	}

	public void setDisplayIconBack(String displayIconBack) {
		this.displayIconBack = displayIconBack;
	}

	public String getDisplayIconDef() {
		return displayIconDef;
	}

	public void setDisplayIconDef(String displayIconDef) {
		this.displayIconDef = displayIconDef;
	}

	public String getDisplayIcon() {
		return displayIcon;
	}

	public void setDisplayIcon(String displayIcon) {
		this.displayIcon = displayIcon;
	}

	public int getClickAction() {
		return clickAction;
	}

	public void setClickAction(int clickAction) {
		this.clickAction = clickAction;
	}

	public String getIntentAction() {
		return intentAction;
	}

	public void setIntentAction(String intentAction) {
		this.intentAction = intentAction;
	}

	public String getJumpUrlDirect() {
		return jumpUrlDirect;
	}

	public void setJumpUrlDirect(String jumpUrlDirect) {
		this.jumpUrlDirect = jumpUrlDirect;
	}

	public String getJumpUrlGPS() {
		return jumpUrlGPS;
	}

	public void setJumpUrlGPS(String jumpUrlGPS) {
		this.jumpUrlGPS = jumpUrlGPS;
	}

	public int getSearchType() {
		return searchType;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public String getSearchWord() {
		return searchWord;
	}

	public void setSearchWord(String searchWord) {
		this.searchWord = searchWord;
	}

	public String getSearchCategory() {
		return searchCategory;
	}

	public void setSearchCategory(String searchCategory) {
		this.searchCategory = searchCategory;
	}

	public String getPingback() {
		return pingback;
	}

	public void setPingback(String pingback) {
		this.pingback = pingback;
	}

	public String getCornerMark() {
		return cornerMark;
	}

	public void setCornerMark(String cornerMark) {
		this.cornerMark = cornerMark;
	}

	public OnNavigationClickAction getClickActionHandler() {
		return clickActionHandler;
	}

	public void setClickActionHandler(OnNavigationClickAction clickActionHandler) {
		this.clickActionHandler = clickActionHandler;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored list itself. It is null when the JSON had no nearby entries or an empty
	 * array, so callers must check before iterating.
	 */
	public ArrayList<NavigationSubItemDynamic> getNearByItem() {
		return nearByItems;
	}

	/**
	 * Keeps the caller's list reference rather than a copy.
	 */
	public void setNearByItem(ArrayList<NavigationSubItemDynamic> nearByItems) {
		this.nearByItems = nearByItems;
	}
}
