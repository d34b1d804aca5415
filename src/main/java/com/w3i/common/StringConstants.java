/*
 * Status texts that HTTPServiceManager puts into Response.status. Each error text goes with a
 * negative code, and SUCCESS goes with the server's HTTP code.
 */
package com.w3i.common;

public class StringConstants {

	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_BODY_NULL = "Request body is null.";
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_BODY_CANNOT_CONVERT_UTF8 = "Error converting the request body to UTF-8.";
	public static final String HTTPSERVICEMANAGER_STATUS_SUCCESS = "Success.";
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_NULL = "Request is null.";
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_URL_NULL = "Request URL is null.";
	/**
	 * Also set for the HEAD action, which HTTPServiceManager does not send. Both cases use code
	 * -12.
	 */
	public static final String HTTPSERVICEMANAGER_STATUS_REQUEST_URL_INVALID = "Request URL is invalid.";
	
}
