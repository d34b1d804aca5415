package com.teltevel.lib.util;

import android.content.Context;

import com.teltevel.lib.listeners.ResponseListener;

import java.util.Map;

/**
 * Being a Runnable, it can be handed to a Thread or executor; subclasses put the work in runTask.
 */
public abstract class ServerTask implements Runnable {

    private Context context;
    private Map<String, String> reqParams;
    private ResponseListener listener;

    public ServerTask( Context context, Map<String, String> reqParams, ResponseListener listener ) {

        // Arguments are stored as given, without checks or copies, so later changes the caller
        // makes to reqParams are seen by the task.
        this.context = context;
        this.reqParams = reqParams;
        this.listener = listener;
    }

    /**
     * Runs the task by delegating to runTask
     */
    @Override
    public void run() {
        runTask();
    }

    /**
     * Performs the task and notifies any listeners on completion/failure.
     */
    public abstract void runTask();

    public Context getContext() {
        return context;
    }

    /**
     * The required params to make the API call
     * @return  the required request params
     */
    public Map<String, String> getReqParams() {
        return reqParams;
    }

    /**
     * The response listener
     * @return  the response listener
     */
    public ResponseListener getResponseListener() {
        return listener;
    }


    /**
     * Your custom ToString method
     * @return  the custom toString
     */
    public abstract String toString();
}
