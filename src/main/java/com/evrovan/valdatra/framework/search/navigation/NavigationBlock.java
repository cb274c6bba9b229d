/*
 * Holds one titled group of navigation entries plus a press-effect code. NavigationService fills
 * it while parsing each element of a "blocks" array, then appends the entries in JSON order.
 */
package com.evrovan.valdatra.framework.search.navigation;

import java.util.ArrayList;

public class NavigationBlock {

	/*
	 * block的标题
	 */
	private String title;
	/*
	 * 点击效果
	 */
	private int pressEffect;
	/*
	 * 该分组下的navigation item
	 */
	private ArrayList<NavigationSubItemDynamic> subs = new ArrayList<NavigationSubItemDynamic>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPressEffect() {
		return pressEffect;
	}

	public void setPressEffect(int pressEffect) {
		this.pressEffect = pressEffect;
	}

	/**
	 * Appends as given, with no null or duplicate check, so the list keeps the parser's order.
	 */
	public void addNavigationItem(NavigationSubItemDynamic item) {
		subs.add(item);
	}
	
	/**
	 * Returns the live list itself, so changes made by a caller show up in this block.
	 */
	public ArrayList<NavigationSubItemDynamic> getSubs() {
		return subs;
	}
}
