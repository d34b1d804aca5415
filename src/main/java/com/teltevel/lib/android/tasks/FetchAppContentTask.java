/*
 * Asks the server's app_content endpoint, on a pool thread, for the content of one package, and
 * passes the reply or the error to the listener.
 */
package com.teltevel.lib.android.tasks;

import android.content.Context;

import com.teltevel.lib.listeners.ResponseListener;
import com.teltevel.lib.session.Session;
import com.teltevel.lib.util.HTTPUtil;
import com.teltevel.lib.util.ServerTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for the app content of one package and hands the reply to the listener.
 */
public class FetchAppContentTask extends ServerTask {

	private String packageName;

	public FetchAppContentTask(Context context, String packageName,
			Map<String, String> reqParams, ResponseListener listener) {
		super(context, reqParams, listener);
		this.packageName = packageName;
	}

	@Override
	public void runTask() {
		Session session = (Session) getContext().getApplicationContext();
		// Works on a copy, so the task's own parameter map is left as it was; package_name
		// replaces any value given for that key.
		HashMap<String, String> params = new HashMap<String, String>(getReqParams());
		try {
			params.put("package_name", packageName);
			String response = new HTTPUtil().request("app_content", params, "GET",
					session.getSharedSecret());
			getResponseListener().onComplete(response);
		} catch (Exception e) {
			// An exception thrown by onComplete also lands here, so a listener can receive both
			// callbacks.
			getResponseListener().onException(e);
		}
	}

	@Override
	public String toString() {
		return "FetchAppContentTask";
	}
}
