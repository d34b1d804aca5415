package com.nortefen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the HTTPS hosts the code names (stubs/hosts maps them here): Tapjoy's offers feed
 * (ws.tapjoyads.com/get_offers, from stubs/data/offers.json) and the W3i tracking service
 * (api.tracking.example, api.adtracking.example), which keeps each POST.
 */
public class TlsStub {

	private static HttpsServer server;
	/** Every request in arrival order: its path, parameters and, for a POST, its body. */
	public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		char[] pass = "stubpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(System.getProperty("stubs.dir", "stubs") + "/tls/server.p12"), pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		// The JDK's own TLS fails once Robolectric has installed Conscrypt first.
		SSLContext tls = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
		tls.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", TlsStub::handle);
		server.start();
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = BackendStub.parse(ex.getRequestURI().getRawQuery());
		String body = BackendStub.read(ex.getRequestBody());
		Map<String, String> record = new LinkedHashMap<String, String>(params);
		record.put("path", path);
		record.put("body", body);
		received.add(record);
		int status = 200;
		String reply;
		try {
			if (path.equals("/get_offers")) {
				reply = offers(Integer.parseInt(params.get("max")));
			} else if (path.endsWith("/ActionTaken/Put")) {
				JsonObject request = JsonParser.parseString(body).getAsJsonObject();
				boolean ok = request.has("ActionId") && request.has("UDIDs");
				reply = "{\"Status\": \"" + (ok ? "SUCCESS" : "FAILED") + "\"}";
			} else if (path.endsWith("/AppWasRunV2/Put") || path.endsWith("/AppWasRun/Put")) {
				JsonObject request = JsonParser.parseString(body).getAsJsonObject();
				status = request.has("AppId") && request.has("UDIDs") ? 200 : 400;
				reply = "{\"AppId\": " + request.get("AppId") + ", \"Accepted\": true}";
			} else {
				status = 404;
				reply = "{}";
			}
		} catch (Exception e) {
			status = 400;
			reply = "{}";
		}
		BackendStub.send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	private static String offers(int max) throws IOException {
		JsonArray offers = new JsonArray();
		for (JsonElement offer : BackendStub.data("offers.json").getAsJsonArray("OfferArray")) {
			if (offers.size() < max) {
				offers.add(offer);
			}
		}
		JsonObject reply = new JsonObject();
		reply.add("OfferArray", offers);
		return reply.toString();
	}
}
