/*
 * Operations for sending typed report strings: registering periodic items, and sending directly or
 * in the background, with or without caching failures.
 */
package com.evrovan.valdatra.framework.report;

import java.io.IOException;

public interface IReportService {
	void register(PeriodicalReportItem reportItem);

	boolean sendReport(int type, String content) throws IOException;

	boolean sendReportWithCache(int type, String content);

	void sendReportAsync(final int type, final String content);
	
	void sendReportWithCacheAsync(final int type, final String content);
}
