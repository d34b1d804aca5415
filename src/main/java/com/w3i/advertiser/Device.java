package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * The ids a device gives without extra permissions: ANDROID_ID, and the W3i device id, made once
 * and kept in the "com.w3i.preferences" preferences.
 */
public class Device {

    private final String androidId;
    private final String w3iDeviceId;

    Device(Context context) {
        // Can be null; the request bodies then send it as an empty string.
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = context.getSharedPreferences("com.w3i.preferences", Context.MODE_PRIVATE);
        String id = prefs.getString("W3iDeviceId", null);
        // Made once and kept until the app's data is cleared.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("W3iDeviceId", id).commit();
        }
        w3iDeviceId = id;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getW3iDeviceId() {
        return w3iDeviceId;
    }

    /**
     * A build signed with test keys is taken as a modified system.
     */
    public boolean isHacked() {
        // TAGS can be null, hence the check.
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }
}
