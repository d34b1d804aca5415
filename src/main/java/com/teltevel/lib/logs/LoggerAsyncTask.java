package com.teltevel.lib.logs;

import android.os.AsyncTask;

import java.util.HashMap;

/**
 * POSTs an event's parameters, less "URL", to that URL, off the calling thread.
 */
public class LoggerAsyncTask extends AsyncTask<HashMap<String, String>, Void, Long> {

	@Override
	protected Long doInBackground(HashMap<String, String>... params) {
		// Uses only the first map; any further maps passed to execute are ignored.
		return new AppLoggerService().doInBackground(params[0]);
	}
}
