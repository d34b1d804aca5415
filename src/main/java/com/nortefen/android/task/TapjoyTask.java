/*
 * Fetches the Tapjoy offer feed. runTask takes Tapjoy's URL parameter string, adds the publisher
 * user id, and splits it into name/value pairs laid over the constructor's request params. It adds
 * json and max, then sends an unsigned GET for get_offers against TAPJOY_FEED_URL. The listener
 * gets the raw response or the exception.
 */
package com.nortefen.android.task;

import android.content.Context;

import com.teltevel.lib.listeners.ResponseListener;
import com.teltevel.lib.util.HTTPUtil;
import com.teltevel.lib.util.ServerTask;
import com.tapjoy.TapjoyConnectCore;

import java.util.HashMap;
import java.util.Map;

public class TapjoyTask extends ServerTask {

	public static String TAPJOY_FEED_URL = "https://ws.tapjoyads.com/";
	public static String PUBLISHER_USER_ID = "publisher@mail.example";
	
	public TapjoyTask(Context context, Map<String, String> reqParams,
			ResponseListener responseListener) {
		super(context, reqParams, responseListener);
	}

	@Override
	public void runTask() {
		HTTPUtil util = new HTTPUtil();
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			
			// update request params
			Context context = getContext().getApplicationContext();
			// The instance is discarded. The constructor runs before the static getURLParams and
			// getUserID reads below.
			new TapjoyConnectCore(context);
			String url_params = TapjoyConnectCore.getURLParams();
			url_params+="&publisher_user_id="+TapjoyConnectCore.getUserID();
			// Request params go in first, so Tapjoy pairs with the same name overwrite them, and
			// json and max below override both.
			params.putAll(getReqParams());
			
			String[] url_param_list = url_params.split("&");
			for(int i=0; i<url_param_list.length; i++) {
				int eqIx = url_param_list[i].indexOf("=");
				// Pieces with no '=' or with '=' first are skipped. A value keeps everything after
				// the first '=', so "a=b=c" stores a as "b=c".
				if(eqIx>0) {
					String name = url_param_list[i].substring(0, eqIx);
					String value = url_param_list[i].substring(eqIx+1);
					params.put(name, value);
				}
			}
			
			// update non-tapjoy parameters
			params.put("json", "1");
			params.put("max", "1000");

			// do remote call
			String data = util.request("get_offers", params, 
					"GET", null, TAPJOY_FEED_URL);

			getResponseListener().onComplete(data);
		} catch (Exception e) {
			getResponseListener().onException(e);
		}
	}
	
	@Override
	public String toString() {
		return "TapjoyTask";
	}

}
