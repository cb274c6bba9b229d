package com.evrovan.valdatra.framework.pingback;

/**
 * Usage statistics: named counters and contents kept locally and sent to the pingback server.
 */
public interface IPingbackService {
	void increamentPingBackCount(String name);

	void addPingBackCount(String name, int count);

	/** Appends content to the item, or replaces it when overwrite is set. */
	void addPingBackContent(String name, String content, boolean overwrite);

	void registerPingbackContentProducer(IPingbackContentProducer producer);

	/** Sends the given items at once, without keeping them. */
	void oneWaySendPingBack(String... args);

	/** Sends the kept items now if the network allows and the period has passed. */
	void tryPingbackNow();
}
