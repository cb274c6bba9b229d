package com.evrovan.valdatra.framework.message.block;

/**
 * Known sender numbers of companies, each white or black.
 */
public interface IClientNumberService {
	String getClientName(String number);

	boolean isBlackNumber(String number);

	boolean isWhiteNumber(String number);
}
