/*
 * Server task that posts device details and the app name to the login/generic_auth path, passing
 * the session's shared secret, and hands the raw reply to the listener. runTask casts the
 * application context to Session outside the try block, so the app's Application must be a Session
 * or the cast throws straight to the caller. Any failure inside the try, including the request
 * itself, goes to onException instead of onComplete.
 */
package com.teltevel.lib.listeners;

import android.content.Context;

import com.teltevel.lib.helpers.ServerHelper;
import com.teltevel.lib.session.Session;
import com.teltevel.lib.util.HTTPUtil;
import com.teltevel.lib.util.ServerTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the device data and app name to the generic auth endpoint.
 */
public class GenericAuthTask extends ServerTask {

	public GenericAuthTask(Context mContext, Map<String, String> reqParams,
			ResponseListener listener) {
		super(mContext, reqParams, listener);
	}

	@Override
	public void runTask() {
		Session session = (Session) getContext().getApplicationContext();
		
		HTTPUtil util = new HTTPUtil();
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			

			JSONObject  device_json= ServerHelper.getDeviceData(getContext());
			// When getDeviceData returns null the device_info field is left out of the request
			// rather than sent empty.
			if(device_json!=null)
			{
				params.put("device_info", device_json.toString());
			}
			params.put("app_name", ServerHelper.getAppName(getContext()));

			
			String response = util.request("login/generic_auth", params,
					"POST", session.getSharedSecret(),
					10000);

			getResponseListener().onComplete(response);

		} catch (Exception e) {
			getResponseListener().onException(e);
		}
	}
	

	@Override
	public String toString() {
		return "GenericAuthTask";
	}

}
