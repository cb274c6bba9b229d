package com.evrovan.valdatra.framework.bigram;

/**
 * The steps a search manager's query thread runs on its workers as the query grows and shrinks
 * one key at a time.
 */
public interface ISearchWorkerAction {
	/** Takes the last key back; returns the result for the shorter query when shouldReturn. */
	ResultMatchObj delOneAction(boolean shouldReturn, String query);

	/** Adds the keys of progressPart; query is the whole query after them. */
	ResultMatchObj progressAction(String progressPart, String query);

	void clearStackAction();

	/** Creates the workers; false when they can't be had. */
	boolean initAction();

	ResultMatchObj getEmptyResult(String query);
}
