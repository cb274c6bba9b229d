/*
 * Builds a map URI and names the app package meant to open it.
 */
package com.evrovan.valdatra.app.search.detail.poi;

public interface IPoiGenerator {

	public String genUriStr();
	
	public String getTargetApkName();
}
