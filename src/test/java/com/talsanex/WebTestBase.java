/*
 * Test support that runs the real web application in an embedded Jetty server once per JVM and
 * talks to it over HTTP with fixed cookies. Every subclass constructor calls start, which builds
 * the server only on the first call and records its base URL. Request helpers encode form pairs,
 * send them with the cookies, and return the body or fail on an error status. The database helpers
 * use DataBaseService directly, which the web application shares because it loads classes from the
 * test class path first.
 */
package com.talsanex;

import com.talsanex.service.DataBaseService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.json.simple.JSONValue;

/** Starts the web application once (real web.xml, struts-config.xml, in-memory H2) and sends browser requests. */
public abstract class WebTestBase {
	private static Server server;
	protected static String base;
	/**
	 * Sent on every request, so the application sees user 1 and department 1; tests can reassign
	 * it.
	 */
	protected static String cookies = "CurrentUserID=1; CurrentDeptID=1";

	protected WebTestBase() {
		start();
	}

	/**
	 * The null check inside a synchronized method makes concurrent test classes start only one
	 * server.
	 */
	private static synchronized void start() {
		if (server != null) {
			return;
		}
		try {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			// Port 0 lets the system pick a free port, and getLocalPort reads it after start.
			connector.setPort(0);
			server.addConnector(connector);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Parent-first loading makes the web app use the test class path's classes, including
			// the static connection pool in DataBaseService.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			base = "http://127.0.0.1:" + connector.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** GET path?query, answer text */
	protected static String get(String path, String... params) {
		// With no params the URL still ends in ?.
		return send(path + "?" + form(params), null);
	}

	/** POST a form, answer text */
	protected static String post(String path, String... params) {
		return send(path, form(params));
	}

	protected static Object json(String text) {
		return JSONValue.parse(text);
	}

	protected static Map<String, Object> getJson(String path, String... params) {
		return (Map<String, Object>) json(get(path, params));
	}

	protected static Map<String, Object> postJson(String path, String... params) {
		return (Map<String, Object>) json(post(path, params));
	}

	protected static List<Map<String, String>> rows(String sql) {
		return new DataBaseService().executeQuery(sql);
	}

	protected static String value(String sql) {
		List<Map<String, String>> list = rows(sql);
		// Values come from a HashMap, so this suits single-column queries; with several columns,
		// the iteration order decides which value is returned.
		return list.isEmpty() ? null : list.get(0).values().iterator().next();
	}

	protected static void exec(String... sql) {
		new DataBaseService().execLongBatch(sql);
	}

	private static String form(String... params) {
		StringBuilder sb = new StringBuilder();
		// Params alternate name and value: names go unencoded, values are UTF-8 URL-encoded, and
		// an unpaired last name is ignored.
		for (int i = 0; i + 1 < params.length; i += 2) {
			sb.append(sb.length() > 0 ? "&" : "").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private static String send(String path, String body) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
			conn.setRequestProperty("Cookie", cookies);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				try (OutputStream out = conn.getOutputStream()) {
					out.write(body.getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = conn.getResponseCode();
			// Error responses are read from the error stream, which can be null.
			try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
				String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
				if (code >= 400) {
					// An AssertionError fails the test and reports the status and body.
					throw new AssertionError("HTTP " + code + " for " + path + ": " + text);
				}
				return text;
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
