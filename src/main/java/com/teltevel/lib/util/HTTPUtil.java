/*
 * Sends a GET or POST to the server and returns the reply body as text. Each public overload fills
 * in the 30 second timeout or Constants.SERVER_URL and passes on to one private request. That
 * method builds the query with encodeUrl, sends it, checks the status and reads the body with
 * read.
 */
package com.teltevel.lib.util;

import com.teltevel.lib.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Calls the server. GET puts the parameters in the query, POST sends them as a form. With a
 * secret (not empty), the encoded parameters are signed: "sig" is the hex HMAC-SHA256 of them.
 */
public class HTTPUtil {

	public static final int DEFAULT_TIMEOUT = 30000;

	public String request(String path, Map<String, String> params, String method, String secret)
			throws IOException {
		// SERVER_URL is read on each call, so a base URL set later is picked up.
		return request(path, params, method, secret, DEFAULT_TIMEOUT, Constants.SERVER_URL);
	}

	public String request(String path, Map<String, String> params, String method, String secret,
			int timeout) throws IOException {
		return request(path, params, method, secret, timeout, Constants.SERVER_URL);
	}

	public String request(String path, Map<String, String> params, String method, String secret,
			String baseUrl) throws IOException {
		return request(path, params, method, secret, DEFAULT_TIMEOUT, baseUrl);
	}

	/**
	 * An HTTP error status is thrown as an IOException.
	 */
	private String request(String path, Map<String, String> params, String method, String secret,
			int timeout, String baseUrl) throws IOException {
		String query = encodeUrl(params, secret);
		// Any method other than POST, in any letter case, is sent as GET.
		boolean isPost = "POST".equalsIgnoreCase(method);
		String url = baseUrl + path;
		// An empty query adds no bare question mark.
		if (!isPost && query.length() > 0) {
			url += "?" + query;
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setRequestMethod(isPost ? "POST" : "GET");
			if (isPost) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			int status = con.getResponseCode();
			// 4xx and 5xx replies become an IOException that names the status and the URL.
			if (status >= 400) {
				throw new IOException("HTTP " + status + " from " + baseUrl + path);
			}
			return read(con.getInputStream());
		} finally {
			// Runs on success and on every throw, releasing the connection.
			con.disconnect();
		}
	}

	/**
	 * The parameters in key order, URL-encoded, with "sig" last when a secret is given.
	 */
	public static String encodeUrl(Map<String, String> params, String secret) {
		StringBuilder sb = new StringBuilder();
		try {
			if (params != null) {
				// TreeMap orders the entries by key, so the signed string is the same whatever the
				// map's order: {b=2, a=1} gives a=1&b=2.
				for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
					// Null values are left out of both the query and the signature.
					if (e.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
			if (secret != null && secret.length() > 0) {
				Mac mac = Mac.getInstance("HmacSHA256");
				mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
				StringBuilder sig = new StringBuilder();
				// The HMAC covers the encoded parameters without sig itself. Each byte becomes two
				// lowercase hex digits, so the 32-byte digest gives 64 characters.
				for (byte b : mac.doFinal(sb.toString().getBytes("UTF-8"))) {
					sig.append(String.format("%02x", b));
				}
				sb.append(sb.length() > 0 ? "&" : "").append("sig=").append(sig);
			}
		} catch (Exception e) {
			// Encoding and crypto failures surface as an unchecked exception.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The body is always decoded as UTF-8.
		return out.toString("UTF-8");
	}
}
