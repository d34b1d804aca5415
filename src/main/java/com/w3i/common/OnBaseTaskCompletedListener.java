package com.w3i.common;

/**
 * Told when a BaseAsyncTask has run its batch, with the count of requests it executed.
 */
public interface OnBaseTaskCompletedListener {
	/**
	 * The listener gets only a count, never the Requests or their Responses.
	 */
	void taskCompleted(int requestsExecuted);
}
