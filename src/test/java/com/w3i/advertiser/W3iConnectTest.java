package com.w3i.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.nortefen.stubs.AppRunner;
import com.nortefen.stubs.TlsStub;
import com.sun.net.httpserver.HttpServer;
import com.w3i.common.HTTPServiceManager;
import com.w3i.common.Request;
import com.w3i.common.Response;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class W3iConnectTest {

	private Activity activity;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TlsStub.start();
		TlsStub.received.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		prefs = activity.getSharedPreferences("com.w3i.preferences", Context.MODE_PRIVATE);
	}

	/**
	 * The report may arrive after the call returns, so this polls, idling the main looper, for up
	 * to ten seconds; it then checks only the first recorded request.
	 */
	private JSONObject posted(String operation) throws Exception {
		AppRunner.waitFor(() -> !TlsStub.received.isEmpty());
		assertTrue(TlsStub.received.get(0).get("path").endsWith("/" + operation + "/Put"));
		return new JSONObject(TlsStub.received.get(0).get("body"));
	}

	@Test
	public void appWasRunReportsTheFirstRunAndTheReferral() throws Exception {
		Intent referral = new Intent("com.android.vending.INSTALL_REFERRER");
		// Percent-encoded as the store sends it: %3D is "=" and %26 is "&", so this decodes to
		// utm_source=news, utm_medium=email and utm_campaign=spring.
		referral.putExtra("referrer", "utm_source%3Dnews%26utm_medium%3Demail%26utm_campaign%3Dspring");
		new ReferralReceiver().onReceive(activity, referral);

		new W3iConnect(activity, true).appWasRun(5);
		JSONObject body = posted("AppWasRunV2");
		assertEquals(5, body.getInt("AppId"));
		// No "FirstRun" value has been stored yet, so this run counts as the first.
		assertTrue(body.getBoolean("IsFirstRun"));
		assertEquals(2, body.getJSONArray("UDIDs").length());
		JSONObject inputs = body.getJSONObject("AndroidMarketReferralInputs");
		assertEquals("news", inputs.getString("Source"));
		assertEquals("spring", inputs.getString("Campaign"));
		AppRunner.waitFor(() -> !prefs.getBoolean("FirstRun", true));
		// Once sent, the referral parameters are expected to be gone.
		assertNull(ReferralReceiver.getReferralParam(activity, "utm_source"));
	}

	@Test
	public void actionTakenClearsTheFirstRunOnSuccess() throws Exception {
		new W3iConnect(activity).actionTaken(7);
		JSONObject body = posted("ActionTaken");
		assertEquals(7, body.getInt("ActionId"));
		assertEquals("4", body.getJSONArray("UDIDs").getJSONObject(0).getString("Type"));
		AppRunner.waitFor(() -> !prefs.getBoolean("FirstRun", true));
	}

	@Test
	public void nothingIsSentOfflineForANegativeIdOrWithoutABody() throws Exception {
		W3iConnect connect = new W3iConnect(activity);
		connect.appWasRun(-1);
		connect.actionTaken(-3);
		// Removing the active network makes the third report, with a valid id, go unsent as well.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		connect.appWasRun(5);

		Request empty = request("https://api.tracking.example/PublicServices/MobileTrackingApiRestV1.svc/ActionTaken/Put",
				null, Request.HTTP_ACTION.POST);
		// A Request with a null body must not be sent; execute reports it with status -2 instead.
		assertEquals(-2, new HTTPServiceManager().execute(empty).getStatusCode());
		Thread.sleep(300);
		assertTrue(TlsStub.received.isEmpty());
		assertTrue(prefs.getBoolean("FirstRun", true));
		// The flag was never written, not merely left true.
		assertFalse(prefs.contains("FirstRun"));
	}

	/**
	 * Overrides shouldExecute to return true and leaves generateRequest empty, so the test alone
	 * sets the URL, body and method that execute uses.
	 */
	private static Request request(String url, String body, Request.HTTP_ACTION action) {
		return new Request(url, body, "ActionTaken", action) {
			public boolean shouldExecute() {
				return true;
			}

			public Response generateResponse() {
				return new Response();
			}

			public void generateRequest() {
			}
		};
	}

	@Test
	public void aReplyWithNoBodyGivesItsStatus() throws Exception {
		// Port 0 lets the system pick a free port; sendResponseHeaders with -1 sends a 204 that
		// has no body at all.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(204, -1);
			ex.close();
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/ActionTaken/Put";
			// Both methods are checked, since a reply without a body must yield a null response
			// for each of them.
			for (Request.HTTP_ACTION action : new Request.HTTP_ACTION[] { Request.HTTP_ACTION.GET, Request.HTTP_ACTION.POST }) {
				Response response = new HTTPServiceManager().execute(request(url, "{}", action));
				assertEquals(204, response.getStatusCode());
				assertNull(response.getResponse());
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}
}
