package com.w3i.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Runs a Request over the Apache HttpClient and maps failures before sending to negative status
 * codes in the Response.
 */
public class HTTPServiceManager implements IHTTPServiceManager {

	private HttpClient client = null;
	
	public HTTPServiceManager() {
		client = new DefaultHttpClient();
	}
	
	public HTTPServiceManager(HttpClient httpClient) {
		client = httpClient;
	}
	
	// execute method to call a URL given a certain Request type
	@Override
	public Response execute(Request request) throws ClientProtocolException, IOException {
		
		// check for null request
		if (request == null) {
			// a null request still gets a response describing the error
			Response response = new Response(-10, 
							StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_NULL, null);
			return response;
		}		
		
		// generate response
		Response response = request.generateResponse();
		// This response is only returned for the null or invalid URL cases; GET and POST build
		// their own.
		response.setUrl(request.getUrl());
		
		if (request.getUrl() == null) {
			response.setStatusCode(-11);
			response.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_URL_NULL);
		} else if (request.getUrl().startsWith("http://") || request.getUrl().startsWith("https://")) {
			// validate there's a procedure available to your HTTP action type
			switch (request.getHttpAction()) {
		
				case GET:
					response = httpGet(request);
					break;
					
				case POST:
					response = httpPost(request);
					break;
					
				// HEAD has no handler, so it reports the same -12 as a bad URL.
				default:
					response.setStatusCode(-12);
					response.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_URL_INVALID);
					break;
					
			}
						
		} else {
			response.setStatusCode(-12);
			response.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_URL_INVALID);
		}
		
		return response;
	}
	
	private Response httpGet(Request request) throws ClientProtocolException, IOException {
		Response response = request.generateResponse();
		response.setUrl(request.getUrl());

		HttpGet httpGetMethod = new HttpGet(request.getUrl());
		
		// set headers
		httpGetMethod.addHeader("Accept", "application/json");
		httpGetMethod.addHeader("Content-Type", "application/json");
		
		HttpResponse httpResponse = client.execute(httpGetMethod);
		HttpEntity he = httpResponse.getEntity();
		
		// The body is read into a String here, before consumeContent() releases the connection.
		// A reply with no body, such as a 204 or 304, has no entity and gives a null response.
		response.setResponse(he != null ? he.getContent() : null);
		response.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_SUCCESS);
		response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
		
		// perform cleanup
		if (he != null)
			he.consumeContent();
		
		return response;
	}
	
	private Response httpPost(Request request) throws ClientProtocolException, IOException {
		Response response = request.generateResponse();
		response.setUrl(request.getUrl());
		
		// check if request body is null
		if (request.getRequest() == null) {
			Log.d("RESTServiceManager.httpPost(): " + request.getRequestType() + " is null");
			
			// A missing body is reported as -2 without contacting the server, which happens if
			// generateRequest() was never called.
			response.setStatusCode(-2);
			response.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_BODY_NULL);
			response.setResponse(null);
						
		} else {
			HttpPost httpPostMethod = new HttpPost(request.getUrl());
			
			// set the header
			httpPostMethod.addHeader("Accept", "application/json");
			httpPostMethod.addHeader("Content-Type", "application/json");
						
			try {				
				// Include the JSON string to the request
				StringEntity se = new StringEntity(request.getRequest(), "UTF-8");
				
				httpPostMethod.setEntity(se);
				
			} catch (UnsupportedEncodingException e) {
				Log.d("RESTServiceManager.httpPost(): UnsupportedEncodingException -> failed to request entity");
				e.printStackTrace();
								
				// Returns early so a request without a body is never sent.
				response.setStatusCode(-1);
				response.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_REQUEST_BODY_CANNOT_CONVERT_UTF8);
				response.setResponse(null);
				
				return response;
			}
			
			HttpResponse httpResponse = client.execute(httpPostMethod);
			HttpEntity he = httpResponse.getEntity();
			
			response.setResponse(he != null ? he.getContent() : null);
			response.setStatus(StringConstants.HTTPSERVICEMANAGER_STATUS_SUCCESS);
			response.setStatusCode(httpResponse.getStatusLine().getStatusCode());
			
			// perform cleanup
			if (he != null)
				he.consumeContent();
						
		}
		
		return response;
		
	}
	
	@Override
	public void release() {
		
		if (client != null) {
			client.getConnectionManager().shutdown();
			client = null;
		}
		
	}
}
