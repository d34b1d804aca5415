package com.w3i.advertiser.communication;

import com.w3i.common.Response;

import org.json.JSONObject;

/**
 * The reply to AppWasRunV2, a JSON object.
 */
public class AppWasRunV2Response extends Response {

    /**
     * The parsed reply, or null when there is none.
     */
    public JSONObject getResponseObject() {
        try {
            // A reply that is not a JSON object also yields null, not an exception.
            return getResponse() != null ? new JSONObject(getResponse()) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
