package com.evrovan.valdatra.framework.topic;

/**
 * The current topic (banner) of the search page, fetched from the server.
 */
public interface ITopicService {
	/** The current topic, or null when there is none. */
	TopicItem getTopic();

	boolean shouldShowCurrentTopic();

	void setShouldShowCurrentTopic(boolean needShow);
}
