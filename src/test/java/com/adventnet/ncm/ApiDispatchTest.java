/*
 * Calls the API over HTTP against the running server and checks how dispatch answers in four
 * cases: a role without the right, a method that does not exist over JSON GET and POST and over
 * XML, and a POST that fails in the handler.
 */
package com.adventnet.ncm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.json.XML;
import org.junit.Test;

/**
 * A call reaches the module's handler through its own processRequest.
 */
public class ApiDispatchTest extends ApiTestBase {

	@Test
	public void restrictedMethodAnswersNotSuccessfulForOperator() throws Exception {
		// A second login beside admin; only its key is sent below, so the call runs with role
		// Operator.
		addUser("operator", "operatorkey", "Operator");
		JSONObject result = new JSONObject(call("GET", "ncmsettings/deleteDevice", "operatorkey", "RESOURCEIDS", "1"));
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("You are not authorized to perform this operation.", result.getString("statusMsg"));
	}

	@Test
	public void unknownMethodAnswersUnknownUrlError() throws Exception {
		JSONObject result = get("ncmsettings/noSuchMethod");
		assertEquals(5001, result.getJSONObject("error").getInt("code"));
		result = post("ncmsettings/noSuchMethod");
		assertEquals(5001, result.getJSONObject("error").getInt("code"));
	}

	@Test
	public void failingPostAnswersAnError() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/ncmsettings/getDevSummaryforResId").openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The form body carries only the apiKey and no other parameter.
		conn.getOutputStream().write(("apiKey=" + API_KEY).getBytes(StandardCharsets.UTF_8));
		assertEquals(500, conn.getResponseCode());
	}

	@Test
	public void unknownXmlMethodAnswersXmlError() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/xml/ncmsettings/noSuchMethod?apiKey=" + API_KEY).openConnection();
		assertEquals(404, conn.getResponseCode());
		// With status 404, HttpURLConnection serves the body from the error stream; getInputStream
		// would throw instead.
		String body = new String(conn.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
		// XML.toJSONObject turns the reply into nested objects, so the error sits under the root
		// element result.
		assertEquals(5001, XML.toJSONObject(body).getJSONObject("result").getJSONObject("error").getInt("code"));
	}
}
