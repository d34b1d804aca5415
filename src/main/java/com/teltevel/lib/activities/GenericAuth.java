/*
 * Signs the device in when the app starts and saves the returned user and session to the default
 * preferences. On success and on failure alike, it then moves on to the main screen.
 */
package com.teltevel.lib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nortefen.android.ReviewAppActivity;
import com.nordadex.lib.messaging.NotificationPrefUtils;
import com.teltevel.lib.helpers.ServerHelper;
import com.teltevel.lib.listeners.BaseResponseListener;
import com.teltevel.lib.listeners.GenericAuthTask;
import com.teltevel.lib.session.Session;
import com.teltevel.lib.util.DataUtil;
import com.teltevel.lib.util.JSONUtil;

import java.util.HashMap;

/**
 * The launcher: signs the device in, keeps the sign-in for later starts, then opens the main
 * screen, which it also opens when sign-in fails.
 */
public class GenericAuth extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the app's Application class to be Session; the sign-in task runs on that
		// session's thread pool.
		final Session session = (Session) getApplicationContext();
		new ServerHelper(session).execute(new GenericAuthTask(this,
				new HashMap<String, String>(), new BaseResponseListener() {
					@Override
					public void onComplete(String response) {
						// The user, session id and secret are saved only when a user could be read
						// from the reply.
						if (JSONUtil.extractUser(response, session)) {
							DataUtil.putString(GenericAuth.this, "user_id",
									JSONUtil.getJSONForUser(session.get_user()));
							DataUtil.putString(GenericAuth.this, "session_id", session.get_session_id());
							DataUtil.putString(GenericAuth.this, "session_secret", session.get_shared_secret());
							NotificationPrefUtils.setUserId(GenericAuth.this, session.get_user().id);
						}
						openMainScreen();
					}

					@Override
					public void onException(Exception e) {
						openMainScreen();
					}
				}));
	}

	private void openMainScreen() {
		// The listener runs on a pool thread, so the screen switch is posted to the UI thread;
		// finish removes this screen from the back stack.
		runOnUiThread(new Runnable() {
			public void run() {
				startActivity(new Intent(GenericAuth.this, ReviewAppActivity.class));
				finish();
			}
		});
	}
}
