/*
 * Tests public calls that the app and its library expose: a ShowDealTask sent through ServerHelper
 * and its reply parsed by the ReviewAppActivity and ParseJSON deal parsers, country ad support,
 * CSV key and table parsing, two Crypto round trips, and AppLogger refusing events before
 * initialize. Each test starts BackendStub and clears its recorded requests. The session is the
 * Robolectric application cast to ReviewAppSession.
 */
package com.nortefen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nortefen.android.model.Deal;
import com.nortefen.android.task.ShowDealTask;
import com.nortefen.android.utils.ParseJSON;
import com.nortefen.stubs.AppRunner;
import com.nortefen.stubs.BackendStub;
import com.teltevel.lib.helpers.ServerHelper;
import com.teltevel.lib.listeners.BaseResponseListener;
import com.teltevel.lib.logs.AppLogger;
import com.teltevel.lib.util.CSVUtil;
import com.teltevel.lib.util.Crypto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

	private ReviewAppSession session;

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.received.clear();
		session = (ReviewAppSession) RuntimeEnvironment.getApplication();
	}

	private String showDeal(String id) throws Exception {
		Deal deal = new Deal();
		deal.setDeal_id(id);
		// The listener is anonymous, so it stores the reply in a one-slot array. The caller polls
		// until that slot is no longer null.
		final String[] reply = new String[1];
		new ServerHelper(session).execute(new ShowDealTask(session, new HashMap<String, String>(), deal,
				new BaseResponseListener() {
					@Override
					public void onComplete(String response) {
						reply[0] = response;
					}
				}));
		AppRunner.waitFor(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void showDealGivesACompleteDeal() throws Exception {
		AppRunner.signIn();
		String reply = showDeal("101");
		Map<String, String> asked = BackendStub.received("deal/101").get(0);
		// The deal request carries the signed-in user's id and the session id.
		assertEquals(session.get_user().id, asked.get("u_id"));
		assertEquals(session.get_session_id(), asked.get("session_id"));
		Deal deal = ReviewAppActivity.extractDeal(reply, session);
		assertEquals("Cave Quest", deal.getTitle());
		assertTrue(deal.isComplete());
		assertEquals("com.example.cavequest", ParseJSON.extractDeal(reply, session).getPkg_name());
		// For the unknown id 999, both parsers return null instead of a Deal.
		assertNull(ReviewAppActivity.extractDeal(showDeal("999"), session));
		assertNull(ParseJSON.extractDeal(showDeal("999"), session));
	}

	@Test
	public void adsByCountry() {
		// Results per country name as given: United States and Brazil pass, while germany and Not
		// Available do not.
		assertTrue(session.isAddSupported("United States"));
		assertFalse(session.isAddSupported("germany"));
		assertTrue(session.isAddSupported("Brazil"));
		assertFalse(session.isAddSupported("Not Available"));
	}

	@Test
	public void csvKeysAndTableSkipCommentsAndStopAtTheEndMark() {
		// Lines starting with # and blank lines are skipped. name,rank gives the keys and the rows
		// below fill the columns. The line holding only ; ends the table, so gamma,3 is dropped
		// and each column holds two values.
		String csv = "# apps\n\n#more\nname,rank\nalpha,1\n# skipped\n\nbeta,2\n;\ngamma,3\n";
		assertEquals(Arrays.asList("name", "rank"), Arrays.asList(CSVUtil.getKeys(csv)));
		Map<String, ArrayList<String>> table = CSVUtil.parseIntoTable(csv);
		assertEquals(Arrays.asList("alpha", "beta"), table.get("name"));
		assertEquals(Arrays.asList("1", "2"), table.get("rank"));
	}

	@Test
	public void cryptoRoundTrips() {
		String data = "{\"id\": 42, \"name\": \"Zed-9\"}";
		String flipped = Crypto.encrypt(data);
		// encrypt changes the text, and decode restores it exactly.
		assertNotEquals(data, flipped);
		assertEquals(data, Crypto.decode(flipped));
		String token = Crypto.encodeAlphaNum("Hello, World 1!", 3);
		// With the key 3, the encoded token has only letters and digits, yet decodeAlphaNum with
		// the same 3 gives back the spaces and punctuation.
		assertTrue(token.matches("[A-Za-z0-9]+"));
		assertEquals("Hello, World 1!", Crypto.decodeAlphaNum(token, 3));
	}

	@Test
	public void appLoggerRefusesEventsUntilInitialized() throws Exception {
		// The static flag is reset so this test does not depend on whether an earlier test
		// initialized the logger.
		AppLogger.isInitilized = false;
		try {
			AppLogger.otherEvents("share", "{\"share\": {\"event_name\": \"shared\"}}");
			fail("sent before initialize");
		} catch (RuntimeException expected) {
		}
		try {
			AppLogger.startSessionOnlyFlurry(session, "start_only", new HashMap<String, String>());
			fail("sent before initialize");
		} catch (RuntimeException expected) {
		}
		// The logger is initialized with the key KEY, user id 7 and game id g1. These values show
		// up below in the analytics log and in the backend event.
		AppLogger.initialize(session, "com.nortefen.android", "KEY", "7", "g1");
		AppLogger.otherEvents("share", "{\"share\": {\"event_name\": \"shared\", \"via\": \"sms\", \"n\": -1}}");
		AppLogger.startSessionOnlyFlurry(session, "start_only", new HashMap<String, String>());
		String flurry = ShadowLog.getLogsForTag("FlurryAgent").toString();
		// The logged parameters are only via=sms, so event_name and the numeric n field are not
		// among them.
		assertTrue(flurry.contains("logEvent shared {via=sms}"));
		assertTrue(flurry.contains("onStartSession KEY"));
		assertTrue(flurry.contains("logEvent start_only"));
		// The event is sent to a path with the package name twice, and it arrives asynchronously.
		AppRunner.waitFor(() -> !BackendStub.received("alog/com.nortefen.android/com.nortefen.android").isEmpty());
		Map<String, String> event = BackendStub.received("alog").get(0);
		assertEquals("7", event.get("user_id"));
		assertEquals("g1", event.get("gameId"));
		assertTrue(event.get("share").contains("\"via\": \"sms\""));
	}
}
