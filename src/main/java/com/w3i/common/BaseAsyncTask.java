package com.w3i.common;

import android.os.AsyncTask;

/**
 * Runs a batch of Requests off the main thread: each request that should execute gets its body
 * generated, is sent, and its listener is told whether it succeeded (a 2xx status).
 */
public class BaseAsyncTask extends AsyncTask<Request, Void, Integer> {

	public enum STATUS { PENDING, RUNNING }

	/** PENDING while no batch runs. */
	public static volatile STATUS status = STATUS.PENDING;

	private HTTPServiceManager httpServiceManager;
	private OnBaseTaskCompletedListener onTaskCompleted = null;

	public BaseAsyncTask(HTTPServiceManager httpServiceManager) {
		this.httpServiceManager = httpServiceManager;
	}

	public void setOnTaskCompletedListener(OnBaseTaskCompletedListener listener) {
		onTaskCompleted = listener;
	}

	@Override
	protected void onPreExecute() {
		// Set on the UI thread before doInBackground starts.
		status = STATUS.RUNNING;
	}

	@Override
	protected Integer doInBackground(Request... requests) {
		int executed = 0;
		for (Request request : requests) {
			// Null or declined requests are skipped, and their listeners are not called.
			if (request == null || !request.shouldExecute()) {
				continue;
			}
			Response response = null;
			boolean succeeded = false;
			try {
				request.generateRequest();
				response = httpServiceManager.execute(request);
				// Only a 2xx status counts as success; a 3xx or 4xx reply still counts as
				// executed.
				succeeded = response.getStatusCode() >= 200 && response.getStatusCode() < 300;
				// Counts sends that returned, not successes; a request that threw is not counted.
				executed++;
			} catch (Exception e) {
				Log.e("BaseAsyncTask: request failed: " + e);
			}
			// Called for every attempted request, failures too, with a null response when sending
			// threw.
			request.executeListener(succeeded, response);
		}
		return executed;
	}

	@Override
	protected void onPostExecute(Integer executed) {
		status = STATUS.PENDING;
		if (onTaskCompleted != null) {
			onTaskCompleted.taskCompleted(executed);
		}
	}
}
