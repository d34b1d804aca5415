/*
 * Carries the outcome of one HTTP call: the status code, the status text, the URL, and the body
 * read into a String when the response type is STRING, which is the default.
 */
package com.w3i.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class Response {

	private String response;
	private TYPE responseType = TYPE.STRING;
	/**
	 * Negative values mark errors HTTPServiceManager finds before sending, such as -2 for a null
	 * POST body or -11 for a null URL. Other values are the server's HTTP status.
	 */
	private int statusCode;
	private String url;
	/**
	 * Stays "Unknown" until set, and HTTPServiceManager replaces it with a StringConstants text on
	 * each path it returns from.
	 */
	private String status = "Unknown";

	public Response() { }
	
	public Response(int statusCode, String status, InputStream inputStream) {
		this.statusCode = statusCode;
		this.status = status;
		this.setResponse(inputStream);		
	}
			
	public String getResponse() {
		return response;
	}
	
	/**
	 * Lines are joined without separators, so "a\nb" becomes "ab". A null stream gives null, and a
	 * read error throws instead of giving a cut body.
	 */
	private String convertInputStreamToString(InputStream inputStream) {
		if (inputStream != null) {
			String responseString = "";
			Scanner sc = new Scanner(inputStream);
			while(sc.hasNext()) {
				responseString += sc.nextLine();				
			}
			IOException readError = sc.ioException();
			sc.close();
			if (readError != null)
				throw new RuntimeException(readError);
			
			return responseString;
		}		
		
		return null;
	}
	
	public void setResponse(InputStream inputStream) {
		// With type OTHER the stream is left unread and the previous body is kept.
		if (responseType == TYPE.STRING) {
			response = convertInputStreamToString(inputStream);			
		}		
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setUrl(String url) {
		this.url = url;		
	}
	
	public String getUrl() {
		return url;
	}
	
	protected void setResponseType(TYPE responseType) {
		this.responseType = responseType;		
	}
	
	protected TYPE getResponseType() {
		return responseType;		
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	protected enum TYPE { STRING, OTHER }
}
