package com.evrovan.valdatra.framework.bigram;

/**
 * Receives the result of a local search query.
 */
public interface OnQueryFinished {
	void onQueryFinished(ResultMatchObj result);
}
