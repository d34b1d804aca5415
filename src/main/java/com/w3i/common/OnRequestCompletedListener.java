package com.w3i.common;

/**
 * Told whether a Request succeeded, with its Response.
 */
public interface OnRequestCompletedListener {
	/**
	 * Check the flag before reading the Response; the flag alone tells success.
	 */
	void requestCompleted(boolean succeded, Response response);
}
