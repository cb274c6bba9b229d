package com.evrovan.valdatra.framework.Location;

/**
 * Receives the result of a city location: the fix with its city, or null when none was found.
 */
public interface OnCityFindListener {
	void cityFindAction(LocationInfo locInfo);
}
