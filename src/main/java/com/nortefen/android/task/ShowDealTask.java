/*
 * Fetches the details of one deal from the app server as a background task. runTask builds a GET
 * request to "deal/<deal_id>" with the current user's id and session id, and signs it with the
 * session's shared secret. The raw response string or any thrown exception then goes to the
 * response listener.
 */
package com.nortefen.android.task;

import android.content.Context;

import com.nortefen.android.ReviewAppSession;
import com.nortefen.android.model.Deal;
import com.teltevel.lib.listeners.ResponseListener;
import com.teltevel.lib.util.HTTPUtil;
import com.teltevel.lib.util.ServerTask;

import java.util.HashMap;
import java.util.Map;

public class ShowDealTask extends ServerTask {
	/**
	 * Only its deal_id is read, to build the request path.
	 */
	Deal deal; 

	public ShowDealTask(Context context, Map<String, String> reqParams,
			Deal deal, ResponseListener responseListener) {
		super(context, reqParams, responseListener);
		this.deal = deal; 
	}

	@Override
	public void runTask() {
		ReviewAppSession session = ((ReviewAppSession)getContext().getApplicationContext());
		HTTPUtil util = new HTTPUtil();
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// The reqParams passed to the constructor are not sent; these two session values are
			// the only query parameters.
			params.put("u_id", session.get_user().id);
			params.put("session_id", session.get_session_id());
			String s = util.request("deal"+"/"+deal.deal_id,
					params, "GET", session.getSharedSecret());
			getResponseListener().onComplete(s);
		} catch (Exception e) {
			getResponseListener().onException(e);
		}
	}
	
	@Override
	public String toString() {
		return "ShowDealTask";
	}

}
