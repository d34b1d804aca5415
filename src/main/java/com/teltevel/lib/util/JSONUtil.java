/*
 * Moves user and session data between server JSON and the app. extractUser parses a response with
 * org.json and copies the shared secret, user and session id into the given Session. The User
 * conversions build a new Jackson ObjectMapper for each call, and isValidResponse only searches
 * the raw text. Errors are logged and come back as false or null.
 */
package com.teltevel.lib.util;

import android.util.Log;

import com.teltevel.lib.model.User;
import com.teltevel.lib.session.Session;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    public static String TAG = "IDCommon";

    /**
     * Reads the shared secret, user and session id from a successful response into the session
     * @param response  the server response
     * @return  true if the response was successful and the session was populated
     */
    public static boolean extractUser(String response, Session se){
        // Stays false unless success is true and every required field reads; a JSONException part
        // way leaves the session partly updated, for example with the shared secret set but no
        // user.
        boolean result = false;
        JSONObject json;
        try {
            json = new JSONObject(response);
            // getBoolean throws JSONException when "success" is absent, so such a response returns
            // false.
            boolean success = json.getBoolean("success");

            if(success){
                String shared_secret = json.getString("shared_secret");
                se.set_shared_secret(shared_secret);

                JSONObject u_json = json.getJSONObject("user");
                se.set_user(new User(u_json));

                // When the response has no session_id, the literal string "session_id" is stored
                // instead.
                String session_id = json.optString("session_id", "session_id");
                se.set_session_id(session_id);

                result = true;
            }
        } catch (JSONException e) {
            Log.e(TAG, "getJSONForUser error", e);
        }
        return result;
    }

    public static String getJSONForUser(User user)
    {

        String rv = null;
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            rv = objectMapper.writeValueAsString(user);
        } catch (Exception e) {
            Log.e(TAG, "getJSONForUser error", e);
        }

        return rv;
    }

    public static User getUserFromJsonString(String jsonUser)
    {
        ObjectMapper objectMapper = new ObjectMapper();
        User user = null;
        try {
            user = objectMapper.readValue(jsonUser, User.class);
        } catch (Exception e) {
            Log.e(TAG, "getUserFromJsonString error", e);
        }
        return user;
    }

    public static boolean isValidResponse(String response){
        boolean result = false;
        if(response != null){
            try {
                // A plain substring test: "\"success\": true" with one space matches, but
                // "\"success\":true" with no space returns false.
                result = response.contains("\"success\": true");
            }catch(Exception e) {
                Log.e(TAG, "Error testing JSON response validity", e);
            }
        }
        return result;
    }


}
