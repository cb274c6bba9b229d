/*
 * Reads a remote command value by key, falling back to a default.
 */
package com.evrovan.valdatra.framework.remote;

public interface IRemoteCommandService {

	String getCommand(String key, String defValue);

}
