package com.nortefen.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nortefen.android.ReviewAppActivity;
import com.teltevel.lib.R;
import com.teltevel.lib.activities.GenericAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the app as the launcher would, against the backend stand-in, under Robolectric.
 */
public class AppRunner {

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
	}

	/** GenericAuth signs in and opens the main screen: the intent it starts. */
	public static Intent signIn() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(GenericAuth.class).setup();
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Launches the main screen from the intent and waits until its lists are shown. */
	public static ActivityController<ReviewAppActivity> mainScreen(Intent intent) throws Exception {
		final ActivityController<ReviewAppActivity> controller = Robolectric.buildActivity(ReviewAppActivity.class, intent).setup();
		waitFor(() -> ((ListView) controller.get().findViewById(R.id.app_list)).getAdapter() != null);
		return controller;
	}

	/** The titles of the list's rows, as AppListAdapter draws them. */
	public static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.list_item_app_name);
			titles.add(title != null ? title.getText().toString() : "(ad)");
		}
		return titles;
	}
}
