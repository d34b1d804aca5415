/*
 * Holds the endpoint URLs and request key names used by the advertiser tracking calls.
 * AdvertiserRequestManager.appWasRun builds a JSON body and posts it to APP_WAS_RUN_URL through an
 * AdvertiserBaseAsyncTask. The remaining strings name members of the UDID, referral, AppWasRunV2,
 * ActionTaken and V1 AppWasRun payloads. Every member is a static final String, so the class holds
 * no mutable state.
 */
package com.w3i.advertiser;

/**
 * Constants needed to perform the AppWasRun and ActionTaken operations.
 */
public class AdvertiserConstants {
    
    /**
     * AdvertiserRequestManager.appWasRun posts its JSON body here, but W3iConnect.appWasRun
     * launches the V2 operation instead.
     */
    public static final String APP_WAS_RUN_URL = "https://api.adtracking.example/PublicServices/MobileTrackingApiRestV1.svc/AppWasRun/Put";
        
    public static final String ACTION_TAKEN_URL = "https://api.adtracking.example/PublicServices/MobileTrackingApiRestV1.svc/ActionTaken/Put";
    
    public static final String APP_WAS_RUN_V2_URL = "https://api.adtracking.example/PublicServices/MobileTrackingApiRestV1.svc/AppWasRunV2/Put";
    
    // UDIDs members
    public static final String UDID_TYPE = "Type";
    
    public static final String UDID_VALUE = "Value";
    
    public static final String UDID = "UDIDs";

    /**
     * The UDID type codes from here through UDID_W3I_DEVICE_ID are kept as strings, not ints.
     */
    public static final String UDID_DEVICE_ID = "3";
    
    public static final String UDID_ANDROID_ID = "4";
    
    public static final String UDID_SERIAL_NUMBER = "5";
    
    public static final String UDID_WLAN_MAC = "6";
    
    public static final String UDID_W3I_DEVICE_ID = "7";
    
    
    // AndroidMarketAppWasRunInputs members 
    public static final String ANDROIDINPUTS_SOURCE = "utm_source";
    
    /**
     * These utm_ keys are the standard campaign parameter names found in a Play install referrer
     * string.
     */
    public static final String ANDROIDINPUTS_MEDIUM = "utm_medium";
    
    public static final String ANDROIDINPUTS_CAMPAIGN = "utm_campaign";
    
    public static final String ANDROIDINPUTS_CONTENT = "utm_content";

    public static final String ANDROIDINPUTS_TERM = "utm_term";
    
    // AppWasRunV2 members
    public static final String APPWARRUNV2_APP_ID = "AppId";
    
    public static final String APPWASRUNV2_IS_HACKED = "IsHacked";

    /**
     * Source, Medium, Campaign, Content and Term match the five utm_ keys above, in the same
     * order.
     */
    public static final String APPWASRUNV2_SOURCE = "Source";
    
    public static final String APPWASRUNV2_MEDIUM = "Medium";
    
    public static final String APPWASRUNV2_CAMPAIGN = "Campaign";
    
    public static final String APPWASRUNV2_CONTENT = "Content";
    
    public static final String APPWASRUNV2_TERM = "Term";
    
    public static final String APPWASRUNV2_IS_FIRST_RUN = "IsFirstRun";
    
    public static final String APPWASRUNV2_DEVICE_ID = "W3iDeviceId";
    
    public static final String APPWASRUNV2_CLIENT_IP = "ClientIp";
    
    public static final String APPWASRUNV2_ANDROID_MARKET_INPUTS = "AndroidMarketReferralInputs";
    
    public static final String APPWASRUNV2_MEDIA_BUY_URL = "MediaBuyConversionUrl";
    
    // IsFirstRun preference
    public static final String IS_FIRST_RUN_PREFERENCE = "IsFirstRun";
    
    // ActionTaken members
    public static final String ACTIONTAKEN_ACTION_ID = "ActionId";
    
    /**
     * The string "IsHacked" is also defined for AppWasRunV2 and V1 AppWasRun, each as its own
     * constant, so changing one leaves the others unchanged.
     */
    public static final String ACTIONTAKEN_IS_HACKED = "IsHacked";
    
    // AppWasRun members (V1)
    public static final String APPWASRUN_APP_ID = "AppId";
    
    public static final String APPWASRUN_IS_HACKED = "IsHacked";
    
    public static final String APPWASRUN_IS_FIRST_RUN = "IsFirstRun";
    
}
