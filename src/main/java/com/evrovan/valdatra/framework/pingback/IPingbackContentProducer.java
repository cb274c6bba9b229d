package com.evrovan.valdatra.framework.pingback;

import java.util.Map;

/**
 * Adds its own items to every pingback the service sends.
 */
public interface IPingbackContentProducer {
	/** Item name to value, sent with the pending counters and contents; null or empty for none. */
	Map<String, String> producePingbackContent();
}
