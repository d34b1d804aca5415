/*
 * Stores the install referrer's parameters in the com.w3i.referral preferences.
 * AdvertiserJsonRequestManager reads them there for AppWasRunV2, and removeReferralParams clears
 * them.
 */
package com.w3i.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Receives the install referrer (com.android.vending.INSTALL_REFERRER) and keeps its utm_*
 * parameters until AppWasRunV2 has reported them.
 */
public class ReferralReceiver extends BroadcastReceiver {

    static final String PREFERENCES = "com.w3i.referral";
    /**
     * The order matters: AdvertiserJsonRequestManager pairs these by index with its own field
     * names.
     */
    static final String[] PARAMS = { AdvertiserConstants.ANDROIDINPUTS_SOURCE, AdvertiserConstants.ANDROIDINPUTS_MEDIUM,
            AdvertiserConstants.ANDROIDINPUTS_CAMPAIGN, AdvertiserConstants.ANDROIDINPUTS_CONTENT,
            AdvertiserConstants.ANDROIDINPUTS_TERM };

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer == null) {
            return;
        }
        // The referrer arrives URL-encoded and without a leading question mark. Decoding it and
        // adding one lets Uri parse it as a query, so a%3D1%26b%3D2 becomes ?a=1&b=2.
        Uri uri = Uri.parse("?" + Uri.decode(referrer));
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (String param : PARAMS) {
            String value = uri.getQueryParameter(param);
            // A parameter absent from this referrer keeps any value stored earlier.
            if (value != null) {
                editor.putString(param, value);
            }
        }
        editor.commit();
    }

    /** The kept parameter, or null. */
    static String getReferralParam(Context context, String param) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(param, null);
    }

    public static void removeReferralParams(Context context) {
        // Clears every key in the file, not just the PARAMS entries.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
