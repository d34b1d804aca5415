package com.nortefen.android.model;

/**
 * The "success" flag every server response carries.
 */
public class GGApiResponseBase {
	/**
	 * Java's default of false stands until setSuccess or a reader sets it.
	 */
	boolean success;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
