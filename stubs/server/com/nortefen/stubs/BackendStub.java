package com.nortefen.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend: a small HTTP server on localhost:8765 that does its work from
 * the data files in stubs/data and keeps every request it was sent.
 */
public class BackendStub {

	public static final int PORT = 8765;
	static final String DATA = System.getProperty("stubs.dir", "stubs") + "/data/";
	static final String ICON = System.getProperty("stubs.dir", "stubs") + "/../src/main/res/drawable/filler_icon.png";

	private static HttpServer server;
	/** Every request in arrival order: its path and its parameters. */
	public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static final Map<String, JsonObject> usersByDevice = new HashMap<String, JsonObject>();
	private static final List<String> secrets = new ArrayList<String>();

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", BackendStub::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** The parameters of the requests received on a path that starts with the given one. */
	public static List<Map<String, String>> received(String path) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		synchronized (received) {
			for (Map<String, String> r : received) {
				if (r.get("path").startsWith(path)) {
					list.add(r);
				}
			}
		}
		return list;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String query = ex.getRequestURI().getRawQuery();
		String body = read(ex.getRequestBody());
		Map<String, String> params = parse(query);
		params.putAll(parse(body));
		Map<String, String> record = new LinkedHashMap<String, String>(params);
		record.put("path", path);
		received.add(record);
		if (path.startsWith("icons/")) {
			// Every icon is the app's own filler icon.
			send(ex, 200, "image/png", Files.readAllBytes(Paths.get(ICON)));
			return;
		}
		int status = 200;
		String reply;
		try {
			if (!signatureValid(query != null ? query : body, params)) {
				status = 403;
				reply = "{\"success\": false, \"error\": \"bad signature\"}";
			} else {
				reply = route(path, params);
				if (reply == null) {
					status = 404;
					reply = "{\"success\": false}";
				}
			}
		} catch (Exception e) {
			status = 500;
			reply = "{\"success\": false, \"error\": \"" + e + "\"}";
		}
		send(ex, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String route(String path, Map<String, String> params) throws IOException {
		if (path.equals("login/generic_auth")) {
			return signIn(params);
		} else if (path.equals("mtapps")) {
			return tagDeals(params);
		} else if (path.startsWith("deal/")) {
			return deal(path.substring("deal/".length()));
		} else if (path.equals("app_content")) {
			JsonElement content = data("content.json").get(params.get("package_name"));
			// The app looks for this exact text: "success": true
			return content == null ? "{\"success\": false}" : "{\"success\": true, \"app_content\": " + content + "}";
		} else if (path.equals("app_notifications")) {
			return notificationRules(params);
		} else if (path.equals("update_install_info")) {
			return "{\"success\": true}";
		} else if (path.startsWith("alog/")) {
			return "{\"success\": true}";
		}
		return null;
	}

	/** One user per device id; each sign-in gets a fresh shared secret and session id. */
	private static synchronized String signIn(Map<String, String> params) {
		JsonObject device = JsonParser.parseString(params.get("device_info")).getAsJsonObject();
		String deviceId = device.get("device_id").getAsString();
		JsonObject user = usersByDevice.get(deviceId);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("id", String.valueOf(1000 + usersByDevice.size()));
			user.addProperty("first_name", "");
			user.addProperty("last_name", "");
			user.addProperty("full_name", "");
			user.addProperty("primary_email", "");
			user.addProperty("is_active", true);
			usersByDevice.put(deviceId, user);
		}
		String secret = UUID.randomUUID().toString();
		secrets.add(secret);
		JsonObject reply = new JsonObject();
		reply.addProperty("success", true);
		reply.addProperty("shared_secret", secret);
		reply.addProperty("session_id", UUID.randomUUID().toString());
		reply.add("user", user);
		return reply.toString();
	}

	/** Each parameter {"unranked":[…],"ranked":[…],"limit":n} asks for a shelf of that name. */
	private static String tagDeals(Map<String, String> params) throws IOException {
		JsonObject shelves = new JsonObject();
		for (Map.Entry<String, String> p : params.entrySet()) {
			if (!p.getValue().startsWith("{")) {
				continue;
			}
			JsonObject q = JsonParser.parseString(p.getValue()).getAsJsonObject();
			List<String> tags = new ArrayList<String>();
			for (JsonElement t : q.getAsJsonArray("ranked")) {
				tags.add(t.getAsString());
			}
			for (JsonElement t : q.getAsJsonArray("unranked")) {
				tags.add(t.getAsString());
			}
			int limit = q.get("limit").getAsInt();
			JsonArray shelf = new JsonArray();
			for (JsonElement d : data("catalogue.json").getAsJsonArray("deals")) {
				for (JsonElement t : d.getAsJsonObject().getAsJsonArray("tags")) {
					if (tags.contains(t.getAsString()) && shelf.size() < limit) {
						shelf.add(d);
						break;
					}
				}
			}
			shelves.add(p.getKey(), shelf);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("success", true);
		reply.add("apps", shelves);
		return reply.toString();
	}

	private static String deal(String id) throws IOException {
		for (JsonElement d : data("catalogue.json").getAsJsonArray("deals")) {
			if (d.getAsJsonObject().get("deal_id").getAsString().equals(id)) {
				return "{\"success\": true, \"deal\": " + d + "}";
			}
		}
		return "{\"success\": false}";
	}

	/** The package's rules, or, when the version asked for is current, a reply without them. */
	private static String notificationRules(Map<String, String> params) throws IOException {
		JsonObject rules = data("rules.json").getAsJsonObject(params.get("package_name"));
		if (rules == null) {
			return "{\"Error\": \"unknown package\"}";
		}
		String version = rules.getAsJsonObject("meta_data").get("notification_version").getAsString();
		if (version.equals(params.get("version"))) {
			return "{\"success\": true, \"notification_version\": \"" + version + "\"}";
		}
		JsonObject reply = new JsonObject();
		reply.add("notification_data", rules);
		return reply.toString();
	}

	/** A request with a "sig" must be signed with a secret this server issued. */
	private static synchronized boolean signatureValid(String raw, Map<String, String> params) throws Exception {
		String sig = params.get("sig");
		if (sig == null) {
			return true;
		}
		String signed = raw.substring(0, raw.lastIndexOf("sig=")).replaceAll("&$", "");
		for (String secret : secrets) {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(signed.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			if (hex.toString().equals(sig)) {
				return true;
			}
		}
		return false;
	}

	public static JsonObject data(String file) throws IOException {
		String json = new String(Files.readAllBytes(Paths.get(DATA + file)), StandardCharsets.UTF_8);
		return JsonParser.parseString(json).getAsJsonObject();
	}

	static Map<String, String> parse(String encoded) throws IOException {
		Map<String, String> map = new TreeMap<String, String>();
		if (encoded == null || encoded.isEmpty()) {
			return map;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
