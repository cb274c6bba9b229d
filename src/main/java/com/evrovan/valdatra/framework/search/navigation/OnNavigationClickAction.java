package com.evrovan.valdatra.framework.search.navigation;

/**
 * Handles a click on an item of the navigation grid.
 */
public interface OnNavigationClickAction {
	void naviClicked(NavigationSubItemDynamic item);
}
