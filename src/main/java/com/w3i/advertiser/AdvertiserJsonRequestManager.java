/*
 * Turns a device's ids and flags into the JSON text of three server operations. Each public method
 * starts from base, which holds the UDID array, adds its own fields, and returns the text, or null
 * when building the JSON fails. AppWasRunV2 also reads the install referrer values that
 * ReferralReceiver keeps. Both AppWasRun bodies read the first-run flag, so AdvertiserSharedData
 * must hold a context before they are called.
 */
package com.w3i.advertiser;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON bodies of the AppWasRun, AppWasRunV2 and ActionTaken operations.
 */
public class AdvertiserJsonRequestManager {

    private Device device;

    public AdvertiserJsonRequestManager(Device device) {
        this.device = device;
    }

    public String getAppWasRunRequestBody(int appId) {
        try {
            JSONObject body = base();
            body.put(AdvertiserConstants.APPWASRUN_APP_ID, appId);
            body.put(AdvertiserConstants.APPWASRUN_IS_HACKED, device.isHacked());
            body.put(AdvertiserConstants.APPWASRUN_IS_FIRST_RUN, isFirstRun());
            return body.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getAppWasRunV2RequestBody(int appId) {
        try {
            JSONObject body = base();
            body.put(AdvertiserConstants.APPWARRUNV2_APP_ID, appId);
            body.put(AdvertiserConstants.APPWASRUNV2_IS_HACKED, device.isHacked());
            body.put(AdvertiserConstants.APPWASRUNV2_IS_FIRST_RUN, isFirstRun());
            body.put(AdvertiserConstants.APPWASRUNV2_DEVICE_ID, device.getW3iDeviceId());
            Context context = AdvertiserSharedData.getContext();
            // members and ReferralReceiver.PARAMS line up by index: the value kept under PARAMS[i]
            // is sent under members[i], so both arrays must keep the same order and length.
            String[] members = { AdvertiserConstants.APPWASRUNV2_SOURCE, AdvertiserConstants.APPWASRUNV2_MEDIUM,
                    AdvertiserConstants.APPWASRUNV2_CAMPAIGN, AdvertiserConstants.APPWASRUNV2_CONTENT,
                    AdvertiserConstants.APPWASRUNV2_TERM };
            JSONObject inputs = new JSONObject();
            for (int i = 0; i < members.length; i++) {
                String value = ReferralReceiver.getReferralParam(context, ReferralReceiver.PARAMS[i]);
                // Values never received are left out; when none are stored, an empty object is
                // sent.
                if (value != null) {
                    inputs.put(members[i], value);
                }
            }
            body.put(AdvertiserConstants.APPWASRUNV2_ANDROID_MARKET_INPUTS, inputs);
            return body.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    public String getActionTakenRequestBody(int actionId) {
        try {
            JSONObject body = base();
            body.put(AdvertiserConstants.ACTIONTAKEN_ACTION_ID, actionId);
            body.put(AdvertiserConstants.ACTIONTAKEN_IS_HACKED, device.isHacked());
            return body.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /** The UDIDs every body carries. */
    private JSONObject base() throws JSONException {
        // Holds two entries, ANDROID_ID first and then the W3i device id.
        JSONArray udids = new JSONArray();
        udids.put(udid(AdvertiserConstants.UDID_ANDROID_ID, device.getAndroidId()));
        udids.put(udid(AdvertiserConstants.UDID_W3I_DEVICE_ID, device.getW3iDeviceId()));
        return new JSONObject().put(AdvertiserConstants.UDID, udids);
    }

    private static JSONObject udid(String type, String value) throws JSONException {
        return new JSONObject().put(AdvertiserConstants.UDID_TYPE, type)
                .put(AdvertiserConstants.UDID_VALUE, value != null ? value : "");
    }

    /** The "FirstRun" flag AdvertiserRequestManager clears; true until then. */
    private static boolean isFirstRun() {
        // Reads the com.w3i.preferences file, which is also where Device keeps the W3i device id.
        return AdvertiserSharedData.getContext().getSharedPreferences("com.w3i.preferences", Context.MODE_PRIVATE)
                .getBoolean("FirstRun", true);
    }
}
