package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

import com.w3i.advertiser.communication.ActionTakenRequest;
import com.w3i.advertiser.communication.AppWasRunV2Request;
import com.w3i.advertiser.communication.AppWasRunV2Response;
import com.w3i.common.AsyncTaskManager;
import com.w3i.common.Log;
import com.w3i.common.OnRequestCompletedListener;
import com.w3i.common.Response;

/**
 * This class manages the Advertiser (AppWasRun & ActionTaken) operations because it delegates
 * the work and operations with it to the appropriate AsyncTasks.
 */
class AdvertiserRequestManager {
    
    /**
     * Holds only the most recent AppWasRun task. Each appWasRun call replaces it, and the other
     * operations never set it.
     */
    private AdvertiserBaseAsyncTask mTask;

    /**
     * Create an instance.
     */
    protected AdvertiserRequestManager() {

    }

    /**
     * Start communication with the server for the operation AppWasRun.
     */
    protected void appWasRun(int id) {
        
            // This operation has no try/catch of its own. Any failure here propagates to
            // launchServerOperation, which logs it.
            AdvertiserJsonRequestManager jrm = new AdvertiserJsonRequestManager(
                    DeviceManager.getDeviceInstance(AdvertiserSharedData.getContext()));
            
            String jsonRequest = jrm.getAppWasRunRequestBody(id);
            
            // The JSON body is stored in shared data before the task is created and started.
            AdvertiserSharedData.setRequest(jsonRequest);
            
            mTask = new AdvertiserBaseAsyncTask(AdvertiserSharedData.getContext(), AdvertiserSharedData.getListener(),
                    AdvertiserConstants.APP_WAS_RUN_URL, jsonRequest);
 
            mTask.execute(null);

    }

    /**
     * Start communication with the server for the operation ActionTaken.
     */
    protected void actionTaken(int id) {
        
        // Failures while building or queueing the request are logged and swallowed. The caller
        // gets no signal either way.
        try {

            //Create request
            ActionTakenRequest request = new ActionTakenRequest();
            request.setAppId(id);

            // Create a client
            request.setHttpClient(new HttpConnectionManager().getHttpClient());

            // Add listener for response, if any
            request.setListener(new OnRequestCompletedListener() {

                @Override
                public void requestCompleted(boolean succeded, Response response) {

                    try {
                        if (succeded) {

                            // Only a body containing the text "SUCCESS" counts. A failed call or a
                            // null body leaves the stored flag as it was.
                            if (response.getResponse() != null && response.getResponse().contains("SUCCESS")) {
                                //Set first run to false
                                SharedPreferences preferences = AdvertiserSharedData.getContext()
                                        .getSharedPreferences("com.w3i.preferences", Context.MODE_PRIVATE);
                                // commit() writes synchronously on whichever thread delivers the
                                // callback.
                                preferences.edit().putBoolean("FirstRun", false).commit();
                            }

                        }

                    } catch (Exception e) {
                        // Log and move on, the response is not processed any further.
                        Log.d("AdvertiserRequestManager: Unexpected exception caught in " +
                                "actionTaken() requestCompleted");
                        // Exceptions raised inside the callback stay here and never reach the
                        // executor.
                        e.printStackTrace();
                    }

                }
            });

            // Execute the request
            AsyncTaskManager.getInstance().executeImmediate(request);

        } catch (Exception e) {
            Log.d("AdvertiserRequestManager: Unexpected exception caught in actionTaken()");
            e.printStackTrace();
        }
        
    }
    
    /**
     * Make a request for AppWasRunV2.
     * 
     * @param appId The id of the application.
     */
    protected void appWasRunV2(int appId){
        
        try{
            //Create request
            AppWasRunV2Request request = new AppWasRunV2Request();
            request.setAppId(appId);
            // The body is generated once the app id has been set. The log line below prints that
            // generated body.
            request.generateRequest();
            
            // Create a client
            request.setHttpClient(new HttpConnectionManager().getHttpClient());

            Log.d("AppWasRunV2 request created: "+request.getRequest());
           
            // Add listener for response, if any
            request.setListener(new OnRequestCompletedListener() {
                
                @Override
                public void requestCompleted(boolean succeded, Response response) {
                    try {
                        if (succeded) {
                            
                            try{
                                // A response of another Response type fails this cast and is
                                // handled by the narrow catch below, leaving preferences
                                // untouched. A null response casts without error, then fails on
                                // getResponseObject and lands in the outer catch.
                                AppWasRunV2Response rs = (AppWasRunV2Response) response;
                                // Referral parameters are removed and FirstRun is cleared only
                                // when the response carries an object. If the call fails or
                                // returns no object, both stay stored.
                                if(rs.getResponseObject() != null){
                                    //Remove the referral info from the prefs
                                    ReferralReceiver.removeReferralParams(AdvertiserSharedData.getContext());
                                    
                                    //Set first run to false
                                    SharedPreferences preferences = 
                                        AdvertiserSharedData.getContext().getSharedPreferences("com.w3i.preferences",
                                                Context.MODE_PRIVATE);
                                    preferences.edit().putBoolean("FirstRun", false).commit();
                                }
                            }catch(ClassCastException e){
                                e.printStackTrace();
                                Log.d("The response returned from AppWasRunV2 is not of AppWasRunV2Response type " +
                                		"or null");
                            }
                        }

                    } catch (Exception e) {
                        // Log and move on, the response is not processed any further.
                        Log.d("AdvertiserRequestManager: Unexpected exception caught in " +
                                "actionTaken() requestCompleted");
                        e.printStackTrace();
                    }

                }
            });

            // Execute the request
            AsyncTaskManager.getInstance().executeImmediate(request);
            
        }catch(Exception e){
            Log.d("AdvertiserRequestManager: Unexpected exception caught in appWasRunV2()");
            e.printStackTrace();
        }
        
    }
    
}
