/*
 * Turns server response strings into Deal objects. Two methods map the app server's replies
 * through a shared Jackson mapper and return null when the reply is not a success or cannot be
 * parsed. The Tapjoy method reads the offer feed with org.json, builds Deals by hand and keeps
 * them sorted by payout. Errors are logged rather than thrown.
 */
package com.nortefen.android.utils;

import android.util.Log;

import com.nortefen.android.ReviewAppSession;
import com.nortefen.android.model.Deal;
import com.nortefen.android.model.GGAppsResponse;
import com.nortefen.android.model.GGBookcase;
import com.nortefen.android.model.GGDealResponse;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

public class ParseJSON {
	private static final String TAG = null;
	/**
	 * Configured once in the static block and shared by every call. JSON fields that the model
	 * classes lack are ignored instead of failing the read.
	 */
	private static final ObjectMapper mapper;
	
	static {
		mapper = new ObjectMapper();
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
	
	public static Deal extractDeal(String json, ReviewAppSession session) {
		Deal list;
		try {

			GGDealResponse res = mapper.readValue(json, GGDealResponse.class);
			if (res.isSuccess()) {
				list = res.getDeal();
				// Deals that come from this single-deal response are marked complete.
				list.setComplete(true);
			} else {
				list = null;
			}
		} catch (Exception e) {
			Log.e(TAG,"Error extracting deal",e);
			list = null;
		}
		return list;
	}
	
	public static List<Deal> extractTagDealList(String json, ReviewAppSession session) {
		List<Deal> list;
		try {
			GGAppsResponse res = mapper.readValue(json, GGAppsResponse.class);
			if (res.isSuccess()) {
				// get all deals into single list
				GGBookcase temp_bookcase = res.getApps();
				list = temp_bookcase.getAllDeals();
			} else {
				list = null;
			}
		} catch (Exception e) {
			Log.e(TAG,"Error extracting tagged deals",e);
			list = null;
		}
		return list;
	}
	
	public static List<Deal> extractTapjoyDealList(String json, ReviewAppSession session) {
		// Unlike the other two methods, this one never returns null. On any error it returns the
		// deals collected so far, which may be an empty list.
		List<Deal> list = new ArrayList<Deal>();
		try {
			Log.v("extractTapjoyDealList", json);
			
			JSONObject object = new JSONObject(json);
			JSONArray jArray = object.getJSONArray("OfferArray");

			for(int i=0; i<jArray.length(); i++) {
				
				// only app offers are used
				JSONObject appJSON = jArray.getJSONObject(i);
				// Non-App offers are skipped, but i still advances, so ids follow feed position:
				// for example Tapjoy_0, then Tapjoy_2.
				if(!appJSON.get("Type").toString().equals("App")) continue;
				
				// create deal
				Deal deal = new Deal();
				deal.setDeal_id("Tapjoy_"+i);
				deal.setRedirect_url(appJSON.get("RedirectURL").toString());
				deal.setIcon_url(appJSON.get("IconURL").toString());
				deal.setTitle(appJSON.get("Name").toString());
				deal.setPkg_name(appJSON.get("StoreID").toString());
				// A non-integer Payout throws and ends the whole loop; deals already gathered are
				// kept.
				int payout = Integer.parseInt(appJSON.get("Payout").toString());
				deal.setPayout(payout);
				
				// insert ordered by payout, highest first; stop after 20 apps
				int j=0;
				// Each deal is inserted before the first deal with a strictly lower payout, so
				// equal payouts keep their feed order. Payouts 5, 9, 5 give [5], then [9,5], then
				// [9,5,5], with the second 5 appended last.
				for(j=0; j<list.size(); j++) {
					if(list.get(j).getPayout()<payout) {
						list.add(j, deal);
						break;
					}
				}
				// When no lower payout was found, the loop ran to the end with nothing inserted,
				// so the deal goes at the tail.
				if(j==list.size()) list.add(deal);
				// Stops once 20 deals are kept, so later offers are never read even if they pay
				// more.
				if(list.size()>=20) break;
				
			}
		} catch (Exception e) {
			Log.e(TAG,"Error extracting Tapjoy deals",e);
		}
		return list;
	}
}
