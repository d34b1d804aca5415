package com.w3i.advertiser;

import android.app.Activity;

import com.w3i.common.Log;

/**
 * The externally visible methods for performing Advertiser Tracking ApplicationWasRun / ActionTaken operations.
 */
public class W3iConnect {
    
    
    /**
     * The operations that this class can perform.
     */
    private enum OperationType {
        /**
         * APP_WAS_RUN is still handled by the switch, but the public appWasRun sends
         * APP_WAS_RUN_V2.
         */
        APP_WAS_RUN, ACTION_TAKEN, APP_WAS_RUN_V2

    }
    
    /**
     * Constructor for the W3iConnect instance. A Context must always be provided.
     * 
     * @param ctx
     *          The Activity; its application context is kept.
     * @param logging
     *          The flag to set internal logging to the OS's log system.
     * @param listener
     *          The instance of a class that implements the W3iAdvertiser interface to 
     *          get the Advertiser callbacks.
     */
    public W3iConnect(Activity ctx, boolean logging, W3iAdvertiser listener){
        
        if(ctx == null){
            Log.d("Context cannot be null in the W3iConnect constructor.");
        }
        
        // Only the application context is stored, so keeping it in static shared data does not
        // hold on to the Activity.
        AdvertiserSharedData.setContext(ctx.getApplicationContext());
        
        //Set flags
        AdvertiserSharedData.setListener(listener);
        
        // Context, listener and the logging flag are all static state. Constructing another
        // W3iConnect replaces the values set by earlier instances.
        enableLogging(logging);

    }
    /**
     * To avoid assigning a listener to this instance of W3iConnect.
     * 
     * @param ctx
     *          The Activity; its application context is kept.
     * @param logging
     *          The flag to set internal logging.
     * 
     */
    public W3iConnect(Activity ctx, boolean logging){
        
        // Same as the full constructor with no listener.
        this(ctx, logging, null);
    
    }
    
    public W3iConnect(Activity ctx){
        
        // Defaults to logging off and no listener.
        this(ctx,false,null);
        
    }
 
    /**
     * Create an AdvertiserRequestManager instance.
     */
    private AdvertiserRequestManager createAdvertiser() {
        // A fresh manager is built for every operation. Apart from AdvertiserSharedData, nothing
        // carries over between calls.
        return new AdvertiserRequestManager();

    }
    
    /**
     * To set an instance of an application listening for callbacks of type W3iAdvertiser.
     * 
     * @param listener
     *          The instance of a class that implements W3iAdvertiser
     *          interface.
     * @return
     *       The same instance that was called.
     * 
     */
    public W3iConnect setW3iAdvertiser(W3iAdvertiser listener){
        
        // The listener is stored statically, so this affects every W3iConnect instance, not just
        // this one.
        AdvertiserSharedData.setListener(listener); 
        return this;
    }
    
    /**
     * Prepare and launch the type of contact with the server according to the determined operation.
     * 
     * @param id
     *            The value of the AppId or ActionId.
     * @param operation
     *            The operation being performed: APP_WAS_RUN, ACTION_TAKEN or APP_WAS_RUN_V2.
     */
    private void launchServerOperation(int id, OperationType operation) {

        try {

            // When offline, the operation is dropped with an info log. Nothing is queued or
            // retried.
            if (NetworkConnectionManager.getInstance(AdvertiserSharedData.getContext()).isConnected()) {

                // Zero passes this check; only negative ids are rejected. For example, -1 is
                // logged and skipped.
                if (id >= 0) {

                    switch (operation) {

                        case APP_WAS_RUN:
                            // Make the AppWasRun operation
                            createAdvertiser().appWasRun(id);
                            Log.i("Application ID: " + id);
                            break;

                        case ACTION_TAKEN:
                            // Make the ActionTaken operation
                            createAdvertiser().actionTaken(id);
                            Log.i("Action ID: " + id);
                            break;
                            
                        case APP_WAS_RUN_V2:
                            //Make the AppWasRunV2 call
                            createAdvertiser().appWasRunV2(id);
                            Log.i("Application ID: " + id);
                            break;
                    }

                } else {
                    Log.e("Invalid ApplicationId or ActionId: id must be a positive value. " + id);
                }
            } else {
                Log.i("Internet Connection Status: No Internet Connection.");
            }
        } catch (Exception e) {
            Log.e("Unexpected exception in module appWasRun: " + e);
        }

    }
    
    /**
     * Calls the W3i server AppWasRunV2 operation.
     * 
     * @param appId
     *            The id of the app.
     */
    public void appWasRun(int appId) {

        Log.d("AppWasRun clicked");

        try {
            // The public AppWasRun entry uses the V2 operation. On success it also clears the
            // stored referral parameters.
            launchServerOperation(appId,OperationType.APP_WAS_RUN_V2);
        } catch (Exception e) {
            Log.e("There was an unexpected error in the AppWasRun operation and was intercepted " +
                    "at the top level.");
        }

    }
    
    /**
     * Calls the W3i server ActionTaken operation.
     * 
     * @param actionId
     *            The id of the action.
     */
    public void actionTaken(int actionId) {
        
        try {
            launchServerOperation(actionId,OperationType.ACTION_TAKEN);
        } catch (Exception e) {
            Log.e("There was an unexpected error in the ActionTaken operation and was intercepted " +
                    "at the top level.");
        }
    
    }

    /**
     * Enable or disable internal logging to the OS logging system.
     * <br><b>Log level:</b>
     * <br>Debug messages are logged at DEBUG level.
     * <br>Important messages such as application id, action id are logged at INFO level.
     * <br>Error messages are logged at ERROR level.
     * 
     * @param enable
     *          To enable / disable logging to the OS logging system.
     * @return 
     *          The W3iConnect instance.
     */
    public W3iConnect enableLogging(boolean enable){
        // Logging is a global switch in Log, so the last call from any instance decides.
        Log.enableLogging(enable);
        return this;
    }
    
}
