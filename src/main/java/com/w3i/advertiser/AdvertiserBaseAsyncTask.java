/*
 * Sends one AppWasRun report in the background. The constructor wraps the ready JSON body in a
 * Request. execute queues this task on AsyncTask's shared pool and returns at once, and run posts
 * the request with a fresh HTTP client.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.os.AsyncTask;

import com.w3i.common.HTTPServiceManager;
import com.w3i.common.Log;
import com.w3i.common.Request;
import com.w3i.common.Response;

/**
 * POSTs an AppWasRun body to its URL on AsyncTask's thread pool.
 */
class AdvertiserBaseAsyncTask implements Runnable {

    private final Request request;

    AdvertiserBaseAsyncTask(Context context, W3iAdvertiser listener, String url, String jsonRequest) {
        // The body is given up front, so generateRequest has nothing to build and the request
        // always runs.
        request = new Request(url, jsonRequest, "AppWasRun", Request.HTTP_ACTION.POST) {
            @Override
            public boolean shouldExecute() {
                return true;
            }

            @Override
            public Response generateResponse() {
                return new Response();
            }

            @Override
            public void generateRequest() {
            }
        };
    }

    void execute(Void... params) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(this);
    }

    @Override
    public void run() {
        try {
            new HTTPServiceManager(new HttpConnectionManager().getHttpClient()).execute(request);
        } catch (Exception e) {
            // Failures are only logged and never reported back.
            Log.e("AdvertiserBaseAsyncTask: AppWasRun failed: " + e);
        }
    }
}
