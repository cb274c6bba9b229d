package com.evrovan.valdatra.framework.bigram;

/**
 * Incremental search of the contacts by name (pinyin, T9) and by number.
 */
public interface IContactSearchService {
	/** A worker over the name index, or null when the index can't be built. */
	ContactSearchWorker createNewContactSearchWorker();

	/** A worker over the number index, or null when the index can't be built. */
	NumberSearchWorker createNewNumberSearchWorker();

	ContactSearchManager createContactSearchManager(OnQueryFinished queryFinishedHandler);
}
