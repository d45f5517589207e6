/*
 * Serves requests on a local port through one catch-all context. handle records each request,
 * looks up a reply function by method and path, and writes that reply or a 404. Tests register
 * functions with on, give remoteHost to the device's credentials, and inspect requests or last
 * afterwards. With HTTPS, all instances share one TLS context. That context is built on first use
 * from a key pair that keytool writes to a temporary keystore.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A device's REST API as a test gives it: an HTTP(S) server on 127.0.0.1 (a self-signed key made
 * with keytool at first use) answering "METHOD /path" from the test's functions and keeping every
 * request it got.
 */
class FakeRestDevice implements AutoCloseable {

	/**
	 * query collects both URL query parameters and form-encoded body parameters; a body value
	 * replaces a query value of the same name. Header names are lower-cased, and only the first
	 * value of each is kept.
	 */
	static class Request {
		String method, path, body;
		Map<String, String> query = new HashMap<String, String>();
		Map<String, String> headers = new HashMap<String, String>();

		/** A form or query parameter. */
		String param(String name) {
			return query.get(name);
		}

		@Override
		public String toString() {
			return method + " " + path;
		}
	}

	/**
	 * The code defaults to 200; headers keep the order in which they were added.
	 */
	static class Reply {
		int code = 200;
		String body = "";
		Map<String, String> headers = new LinkedHashMap<String, String>();

		Reply(String body) {
			this.body = body;
		}

		Reply(int code, String body) {
			this.code = code;
			this.body = body;
		}

		Reply header(String name, String value) {
			headers.put(name, value);
			return this;
		}
	}

	/**
	 * Shared by all HTTPS instances and built once under the class lock in sslContext.
	 */
	private static SSLContext ssl;
	private final HttpServer server;
	/**
	 * Keyed by "METHOD path"; a second on() for the same key replaces the first.
	 */
	private final Map<String, Function<Request, Reply>> routes = new HashMap<String, Function<Request, Reply>>();
	/**
	 * Written by server threads; last locks it while scanning.
	 */
	final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

	FakeRestDevice(boolean https) throws Exception {
		// Port 0 lets the system choose the port; remoteHost reads back the one chosen.
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
		if (https) {
			HttpsServer s = HttpsServer.create(address, 0);
			s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			server = s;
		} else {
			server = HttpServer.create(address, 0);
		}
		// The root context sends every path to handle, where routing happens.
		server.createContext("/", this::handle);
		server.start();
	}

	FakeRestDevice on(String method, String path, Function<Request, Reply> answer) {
		routes.put(method + " " + path, answer);
		return this;
	}

	/** host:port as RemoteHost takes it. */
	String remoteHost() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/**
	 * Scans from the newest request, so the most recent match is returned; null when nothing
	 * matches.
	 */
	Request last(String method, String path) {
		synchronized (requests) {
			for (int i = requests.size() - 1; i >= 0; i--) {
				Request r = requests.get(i);
				if (r.method.equals(method) && r.path.equals(path)) {
					return r;
				}
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) {
		try {
			Request r = new Request();
			r.method = exchange.getRequestMethod();
			r.path = exchange.getRequestURI().getPath();
			try (InputStream in = exchange.getRequestBody()) {
				r.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			exchange.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
			// The raw query is used so that parse decodes each name and value exactly once.
			parse(exchange.getRequestURI().getRawQuery(), r.query);
			String type = r.headers.get("content-type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(r.body, r.query);
			}
			// Each request is recorded before routing, so requests without a route are kept too.
			requests.add(r);
			Function<Request, Reply> answer = routes.get(r.method + " " + r.path);
			Reply reply = answer != null ? answer.apply(r) : new Reply(404, "no route " + r);
			reply.headers.forEach((k, v) -> exchange.getResponseHeaders().add(k, v));
			byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells HttpExchange there is no body, as for an empty reply.
			exchange.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		} catch (Exception e) {
			// Errors are only printed; finally still closes the exchange.
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	/**
	 * Splits on "&" and then at the first "=". A pair without "=" gets an empty value, and a later
	 * name overwrites an earlier one. For example, "a=1&b&a=2" gives a=2 and b="". Null or empty
	 * text adds nothing.
	 */
	private static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static synchronized SSLContext sslContext() throws Exception {
		if (ssl == null) {
			File dir = Files.createTempDirectory("fake-device").toFile();
			File store = new File(dir, "device.p12");
			// Uses the keytool of the running JDK. Errors are merged into the output, so a nonzero
			// exit reports them in the exception.
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "device", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
					"-keystore", store.getPath(), "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed: " + output);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			// Null trust managers and a null random source select the defaults; only the key is
			// needed to serve.
			context.init(kmf.getKeyManagers(), null, null);
			ssl = context;
			// The key now lives in the context, so the store file and its directory are removed.
			store.delete();
			dir.delete();
		}
		return ssl;
	}

	@Override
	public void close() {
		// Stops at once, without waiting for exchanges in progress.
		server.stop(0);
	}
}
