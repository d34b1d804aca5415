package com.nortefen.stubs;

import android.widget.ListView;
import android.widget.TextView;

import com.nortefen.android.ReviewAppActivity;
import com.teltevel.lib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric: the backend stand-in, then GenericAuth as the launcher opens
 * it; prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		BackendStub.start();
		ReviewAppActivity screen = AppRunner.mainScreen(AppRunner.signIn()).get();
		System.out.println("Title: " + ((TextView) screen.findViewById(R.id.app_title)).getText());
		System.out.println("Featured: " + ((TextView) screen.findViewById(R.id.item_app_name)).getText());
		for (String row : AppRunner.rowTitles((ListView) screen.findViewById(R.id.app_list))) {
			System.out.println("Row: " + row);
		}
		ListView crossSell = (ListView) screen.findViewById(R.id.app_list_cross_cell);
		if (crossSell != null) {
			for (String row : AppRunner.rowTitles(crossSell)) {
				System.out.println("Cross-sell row: " + row);
			}
		}
	}
}
