package com.teltevel.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.nortefen.stubs.BackendStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HTTPUtilTest {

	@Before
	public void setUp() throws Exception {
		BackendStub.start();
		BackendStub.received.clear();
	}

	/**
	 * Pairs the arguments as key, value, key, value; an odd count throws
	 * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
	 */
	private static Map<String, String> params(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	@Test
	public void getSendsTheQueryAndPostTheForm() throws Exception {
		new HTTPUtil().request("update_install_info", params("user_id", "a b&c"), "GET", null);
		String reply = new HTTPUtil().request("login/generic_auth", params("device_info", "{\"device_id\":\"d1\"}"), "POST", null, 5000);
		assertTrue(new JSONObject(reply).getBoolean("success"));
		List<Map<String, String>> got = BackendStub.received;
		assertEquals("a b&c", got.get(0).get("user_id"));
		assertEquals("{\"device_id\":\"d1\"}", got.get(1).get("device_info"));
	}

	@Test
	public void signedRequestsPassOnlyWithAnIssuedSecret() throws Exception {
		String reply = new HTTPUtil().request("login/generic_auth", params("device_info", "{\"device_id\":\"d2\"}"), "POST", null);
		String secret = new JSONObject(reply).getString("shared_secret");
		assertTrue(new HTTPUtil().request("deal/100", params("u_id", "1"), "GET", secret).contains("Star Runner"));
		assertTrue(HTTPUtil.encodeUrl(params("u_id", "1"), secret).startsWith("u_id=1&sig="));
		try {
			new HTTPUtil().request("deal/100", params("u_id", "1"), "GET", "not-" + secret);
			fail("a wrong signature was accepted");
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("403"));
		}
	}

	@Test(expected = IOException.class)
	public void anErrorStatusIsThrown() throws Exception {
		new HTTPUtil().request("no/such/route", params(), "GET", null, "http://localhost:8765/");
	}
}
