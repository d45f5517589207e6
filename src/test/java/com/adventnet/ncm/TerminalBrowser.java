package com.adventnet.ncm;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A browser of the web terminal for tests: keeps the HTTP session cookie, reads the screen and types keys. */
public class TerminalBrowser {

	private final String baseUrl;
	private String cookie;
	public int lastStatus;

	public TerminalBrowser(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/** GET (body null) or POST of the path (with its query); answers the body. */
	public String request(String pathAndQuery, String body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + pathAndQuery).openConnection();
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		if (body != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		lastStatus = conn.getResponseCode();
		String set = conn.getHeaderField("Set-Cookie");
		// Only a JSESSIONID cookie is kept, without its attributes: "JSESSIONID=abc; Path=/"
		// becomes "JSESSIONID=abc".
		if (set != null && set.startsWith("JSESSIONID=")) {
			cookie = set.split(";")[0];
		}
		// For a status of 400 or more the body is in the error stream, which can be null; the
		// answer is then "".
		InputStream in = lastStatus < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(b);
		}
		return b.toString("UTF-8");
	}

	/** The terminal session id in a terminal page. */
	public static String sessionId(String page) {
		Matcher m = Pattern.compile("WEB_SESSION_ID=(\\d+)").matcher(page);
		if (!m.find()) {
			throw new AssertionError("No terminal session in: " + page);
		}
		return m.group(1);
	}

	/** Polls the screen until it contains the text; answers the last screen (the caller checks). */
	public String waitForScreen(String sessionId, String text, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		String screen;
		do {
			// The empty body makes this a POST.
			screen = request("/t?c&WEB_SESSION_ID=" + sessionId, "");
			if (screen.contains(text)) {
				return screen;
			}
			Thread.sleep(200);
		} while (System.currentTimeMillis() < end);
		return screen;
	}

	/** Types keys in the terminal. */
	public String type(String sessionId, String keys) throws Exception {
		// The keys are sent form-encoded as the field k.
		return request("/t?s&WEB_SESSION_ID=" + sessionId, "k=" + URLEncoder.encode(keys, "UTF-8"));
	}
}
