package com.nortefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.nordadex.lib.messaging.NotificationPrefUtils;
import com.nortefen.stubs.AppRunner;
import com.nortefen.stubs.BackendStub;
import com.teltevel.lib.R;
import com.teltevel.lib.model.User;
import com.teltevel.lib.util.DataUtil;
import com.teltevel.lib.util.JSONUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
	}

	@Test
	public void launcherSignsInAndShowsTheCatalogue() throws Exception {
		Intent intent = AppRunner.signIn();
		assertEquals(ReviewAppActivity.class.getName(), intent.getComponent().getClassName());

		android.content.Context app = RuntimeEnvironment.getApplication();
		// The stored "user_id" value holds the whole user as JSON, so it is parsed rather than
		// compared as a string.
		User user = JSONUtil.getUserFromJsonString(DataUtil.getString(app, "user_id"));
		assertNotNull(user);
		assertEquals(user.id, NotificationPrefUtils.getUserId(app));
		assertFalse(DataUtil.getString(app, "session_id").isEmpty());
		assertFalse(DataUtil.getString(app, "session_secret").isEmpty());

		// mainScreen returns only once the app list has an adapter, so the rows read below are
		// already filled.
		ReviewAppActivity screen = AppRunner.mainScreen(intent).get();
		assertEquals("Best App Report", ((TextView) screen.findViewById(R.id.app_title)).getText().toString());
		assertEquals("Star Runner", ((TextView) screen.findViewById(R.id.item_app_name)).getText().toString());
		// Rows without a list_item_app_name view come back as "(ad)", so the test checks the first
		// row by position and the rest only by membership.
		List<String> rows = AppRunner.rowTitles((ListView) screen.findViewById(R.id.app_list));
		assertEquals("Cave Quest", rows.get(0));
		assertTrue(rows.contains("Note Pad Pro"));
	}

	@Test
	public void failedSignInStillOpensTheMainScreen() throws Exception {
		// With the server stopped the sign-in request cannot connect; the next setUp starts it
		// again because stop clears the static server.
		BackendStub.stop();
		Intent intent = AppRunner.signIn();
		assertEquals(ReviewAppActivity.class.getName(), intent.getComponent().getClassName());
		// The test expects no user to be stored, read back as an empty string.
		assertEquals("", DataUtil.getString(RuntimeEnvironment.getApplication(), "user_id"));
	}
}
