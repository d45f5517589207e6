/*
 * Turns an API method's result into the servlet response's body. sendMapResponse converts Map or
 * List results to org.json objects. sendResponse then sets the content type, adds the XML
 * declaration or the callback wrapper, and writes the body. getErrorResponse builds the
 * {"error":{"code","message"}} object that error answers pass to sendResponse.
 */
package com.adventnet.ncm.api;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Writes an API method's answer as JSON, or XML for /api/xml/ calls; a JSON answer is wrapped in
 * the jsoncallback function when the call named one by a plain JavaScript name.
 */
public class APIResponse {

	/**
	 * Only the exact value "xml" selects XML; any other value, null included, gives JSON.
	 */
	private final String format;
	private final String callback;

	public APIResponse(String format, String callback) {
		this.format = format;
		this.callback = callback;
	}

	public void sendMapResponse(ApiRequestParams params, Object result) throws Exception {
		Object json = result;
		if (result instanceof Map) {
			json = APIUtil.getInstance().mapToJSONObject((Map) result);
		}
		else if (result instanceof List) {
			json = APIUtil.getInstance().listToJSONArray((List) result);
		}
		sendResponse(params.response, json);
	}

	public void sendResponse(HttpServletResponse response, Object result) throws IOException {
		// A result that is not a JSONObject or JSONArray, such as a String, is written as its
		// text, with only the declaration added in XML mode.
		String body = String.valueOf(result);
		if ("xml".equals(format)) {
			response.setContentType("text/xml;charset=UTF-8");
			if (result instanceof JSONObject || result instanceof JSONArray) {
				body = XML.toString(result, "result");
				// XML.toString emits one <result> element per array entry, so the <results>
				// wrapper gives the document a single root.
				if (result instanceof JSONArray) {
					body = "<results>" + body + "</results>";
				}
			}
			body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body;
		}
		else {
			response.setContentType("application/json;charset=UTF-8");
			// The first character must be a letter, a letter number, _ or $, and the rest word
			// characters, $ or dots; (?U) makes \w Unicode-aware. "jq1.cb" is accepted, "cb(1)" is
			// not and gets plain JSON.
			if (callback != null && callback.matches("(?U)[\\p{L}\\p{Nl}_$][\\w$.]*")) {
				body = callback + "(" + body + ")";
			}
		}
		PrintWriter out = response.getWriter();
		out.print(body);
		out.flush();
	}

	public JSONObject getErrorResponse(int code, String message) {
		JSONObject error = new JSONObject();
		error.put("code", code);
		error.put("message", message);
		return new JSONObject().put("error", error);
	}
}
