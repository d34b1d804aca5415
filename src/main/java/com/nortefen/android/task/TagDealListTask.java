/*
 * Requests the deals that match a set of tag keywords. runTask copies the constructor's request
 * params and adds one more parameter, named by tagType, that holds a JSON object of unranked
 * names, ranked names and the limit. It then sends a signed GET to "mtapps" and passes the
 * response string or the exception to the listener.
 */
package com.nortefen.android.task;

import android.content.Context;

import com.nortefen.android.ReviewAppSession;
import com.teltevel.lib.listeners.ResponseListener;
import com.teltevel.lib.util.HTTPUtil;
import com.teltevel.lib.util.ServerTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TagDealListTask extends ServerTask {

	List<Map<String, ?>> kwds;
	List<Map<String, ?>> kwdsRanked;
	String tagType;
	int limit = 10;
	
	public TagDealListTask(Context context, Map<String, String> reqParams,
			ResponseListener responseListener, String tagType, List<Map<String, ?>> kwds, 
			List<Map<String, ?>> kwdsRanked, int limit) {
		super(context, reqParams, responseListener);
		this.tagType = tagType;
		this.kwds = kwds;
		this.kwdsRanked = kwdsRanked;
		this.limit = limit;
	}

	@Override
	public void runTask() {
		ReviewAppSession session = ((ReviewAppSession)getContext().getApplicationContext());
		HTTPUtil util = new HTTPUtil();
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// update request params
			params.putAll(getReqParams());
			
			// tag list to json
			params.put(tagType, getTagJSON(kwds, kwdsRanked, limit));

			// do remote call
			String s = util.request("mtapps", params, "GET", session.getSharedSecret());
			
			getResponseListener().onComplete(s);
		} catch (Exception e) {
			getResponseListener().onException(e);
		}
	}
	
	// create JSON tag list
	private String getTagJSON(List<Map<String, ?>> kwds, List<Map<String, ?>> rankedKwds, int limit) {
		// JSON is built by hand; JSONObject.quote escapes quotes and backslashes in the names.
		StringBuffer tagJSON = new StringBuffer("{\"unranked\":[");
		
		// unranked
		for(Map<String, ?> item : kwds) {
			// A comma is added only when the last character is a closing quote, that is, when a
			// name has already been written. Right after '[' nothing is added. For example, names
			// a and b with no ranked list give {"unranked":["a","b"],"ranked":[],"limit":10}.
			tagJSON.append(tagJSON.charAt(tagJSON.length()-1)=='"'?",":"");
			// A map without a "name" key yields the text "null" through String.valueOf.
			tagJSON.append(JSONObject.quote(String.valueOf(item.get("name"))));
		}
		
		// ranked
		tagJSON.append("],\"ranked\":[");
		// kwds must be non-null, or the loop throws and runTask reports the error through
		// onException. A null rankedKwds just gives an empty ranked array.
		if(rankedKwds!=null) {
			for(Map<String, ?> item : rankedKwds) {
				tagJSON.append(tagJSON.charAt(tagJSON.length()-1)=='"'?",":"");
				tagJSON.append(JSONObject.quote(String.valueOf(item.get("name"))));
			}
		}
		
		// end
		tagJSON.append("],\"limit\":"+limit+"}");
		return tagJSON.toString();
	}
	
	@Override
	public String toString() {
		return "TagDealListTask";
	}

}
