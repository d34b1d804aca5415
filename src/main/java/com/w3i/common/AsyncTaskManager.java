package com.w3i.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.advertiser.NetworkConnectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton that batches queued requests into one BaseAsyncTask, or sends a single
 * request at once through executeImmediate().
 */
public class AsyncTaskManager implements IAsyncTaskManager {

	private static AsyncTaskManager instance = null;
	private BaseAsyncTask task = null;
	private ArrayList<Request> requests = null;
	
	private OnBaseTaskCompletedListener onTaskCompleted = new OnBaseTaskCompletedListener() {
		
		@Override
		public void taskCompleted(int requestsExecuted) {
			// Queued requests are resent only when the next task completes, so requests that
			// arrive while a task runs wait for that completion.
			try {
				// if there are Request objects pending, execute those
				if (requests.size() > 0) {
					executeTasks();
				}
				
			} catch (Exception e) {			
				Log.e("AsyncTaskManager: Unexpected exception while completing task");
				e.printStackTrace();
			}		
		}
	};
	
	protected AsyncTaskManager() {
		requests = new ArrayList<Request>();
	}
	
	// obtain the current instance of this class
	public static synchronized AsyncTaskManager getInstance() {
		if (instance == null) {
			instance = new AsyncTaskManager();
		}
		return instance;
	}
	
	/**
	 * Method to receive a Request object and to add it to the queue of
	 * Request objects pending to be executed.
	 * 
	 * This method will queue a Request to be executed ASAP. If a single
	 * Request will be received, it is recommended to use the method executeImmediate()
	 * instead.
	 * 
	 * @param request The HTTP Request to queue
	 */
	@Override
	public synchronized void executeRequest(Request request) {
		try {
			if (request != null) {
				requests.add(request);
				executeTasks();
			}
		} catch (Exception e) {
			Log.e("AsyncTaskManager: Unexpected exception while executing request");
			e.printStackTrace();
		}
	}
	
	/**
	 * Method to execute the pending list of Request objects that are waiting to
	 * be executed. Nothing happens when there is no network connection, the
	 * application is not in the foreground or an Async task is not pending.
	 */
	@Override
	public synchronized void executeTasks() {	
		try {
			// All three conditions must hold, otherwise requests stay queued until the next
			// executeRequest() or task completion. The status check reads a static field, so it
			// applies across every BaseAsyncTask.
			if (NetworkConnectionManager.getInstance().isConnected() && 
					isApplicationInForeground() &&
					BaseAsyncTask.status == BaseAsyncTask.STATUS.PENDING) {
				
				task = new BaseAsyncTask(new HTTPServiceManager());
						
				// Extract Requests to an array
				Request[] requestsToExecute = new Request[requests.size()];
				for (int i = 0; i < requests.size(); ++i) {
					Request request = requests.get(i);
					requestsToExecute[i] = request;
				}
						
				task.setOnTaskCompletedListener(onTaskCompleted);
				task.execute(requestsToExecute);
				task = null;	
				// executeRequest() waits on the same lock, so no request is added between the copy
				// and the clear.
				requests.clear();
				
			}			
		} catch (Exception e) {
			Log.e("AsyncTaskManager: Unexpected exception while executing task");
			e.printStackTrace();	
		}
	}
	
	/**
	 * Method to execute a single HTTP Request asap. This method should be used
	 * to send an HTTP request to the web service almost immediately instead of 
	 * queuing the requests with the method executeRequest().
	 * 
	 * @param request Request to execute.
	 */
	@Override
	public void executeImmediate(Request request) {
		try {
			// This skips the foreground and pending-task checks that queued requests go through.
			// Offline, the request is dropped and not queued, and a null request throws inside the
			// try and is only logged.
			if (NetworkConnectionManager.getInstance().isConnected()) {
				HTTPServiceManager httpServiceManager = null;
				// A client supplied on the request takes priority over a new default client.
				if (request.getHttpClient() != null) {
					httpServiceManager = new HTTPServiceManager(request.getHttpClient());
				} else {
					httpServiceManager = new HTTPServiceManager();
				}
				
				task = new BaseAsyncTask(httpServiceManager);
				task.execute(new Request[] { request });
				task = null;		
			}
		} catch (Exception e) {
			Log.e("AsyncTaskManager: Unexpected exception while executing immediate task");
			e.printStackTrace();
		}		
	}
	
	// This method will check if the application is on the foreground
	protected boolean isApplicationInForeground() {
		// Defaults to false, so any failure to read the process list reports background and holds
		// the queue back.
		boolean isInForeground = false;
		
		try {
			Context context = AdvertiserSharedData.getContext();
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			
			List<RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
			if (runningProcesses != null) {
				String packageName = context.getPackageName();
				Iterator<RunningAppProcessInfo> iter = runningProcesses.iterator();
				Boolean keepGoing = true;
				while (keepGoing && iter.hasNext()) {
					RunningAppProcessInfo processInfo = iter.next();
					// A match needs foreground importance and a process name equal to the package
					// name, so processes with a different name never count.
					if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
							processInfo.processName.equals(packageName)) {
						isInForeground = true;
						keepGoing = false;
					}
				}
			}
			
		} catch (Exception e) {
			Log.e("AsyncTaskManager: Unexpected exception while checking if the application is in foreground");
			e.printStackTrace();
		}
		
		return isInForeground;
	}
	
	@Override
	public void release() {
		// After release, only getInstance() builds a fresh manager. A listener or reference still
		// held on the old instance would hit a null list.
		instance = null;
		requests = null;
	}
	
}
