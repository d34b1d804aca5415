/*
 * Holds what HTTPServiceManager needs to send one call: the URL, the HTTP action, the JSON body
 * and an optional client. Subclasses supply the response object, the body and the shouldExecute
 * answer.
 */
package com.w3i.common;

import org.apache.http.client.HttpClient;

public abstract class Request {
	private OnRequestCompletedListener listener = null;
	/**
	 * When this is set, AsyncTaskManager.executeImmediate builds its HTTPServiceManager on this
	 * client instead of a new DefaultHttpClient.
	 */
	private HttpClient httpClient = null;
	/**
	 * This is null until generateRequest or the four-argument constructor sets it, and
	 * HTTPServiceManager.httpPost answers a null body with status -2 instead of sending.
	 */
	private String request;
	private String url;
	private String requestType;
	private HTTP_ACTION httpAction;

	public Request() { }
	
	public Request(String url, String request, String requestType, HTTP_ACTION httpAction) {
		this.url = url;
		this.request = request;
		this.requestType = requestType;
		this.setHttpAction(httpAction);
	}
	
	public HttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public String getRequest() {
		return request;
	}
	
	protected void setRequest(String json) {
		request = json;
	}
	
	public String getUrl() {
		return url;
	}
	
	protected void setUrl(String url) {
		this.url = url;
	}
	
	public String getRequestType() {
		return requestType;
	}
	
	protected void setRequestType(String requestType) {
		this.requestType = requestType;
	}
	
	public HTTP_ACTION getHttpAction() {
		return httpAction;
	}
	
	protected void setHttpAction(HTTP_ACTION httpAction) {
		this.httpAction = httpAction;
	}

	public void setListener(OnRequestCompletedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * The listener is cleared after its first call, so a second executeListener does nothing.
	 */
	public void executeListener(boolean completed, Response response) {
		if (listener != null) {
			listener.requestCompleted(completed, response);
			listener = null;
		}
	}
	
	public abstract boolean shouldExecute();
	
	public abstract Response generateResponse();
	
	public abstract void generateRequest();
	
	public enum HTTP_ACTION {
		GET, POST, HEAD
	};
	
}
