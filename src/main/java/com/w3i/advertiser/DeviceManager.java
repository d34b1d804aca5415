/*
 * Holds one Device per process, built from the first caller's context; later contexts are ignored.
 */
package com.w3i.advertiser;

import android.content.Context;

public class DeviceManager {

    private static Device device;

    public static synchronized Device getDeviceInstance(Context context) {
        if (device == null) {
            device = new Device(context);
        }
        return device;
    }
}
