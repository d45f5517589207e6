/*
 * Answers an API call whose URL matches no module or method with a 404 status and an error body
 * whose code is 5001 (UNKNOWN_URL).
 */
package com.adventnet.ncm.api;

import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class APIError {

	public static final int UNKNOWN_URL = 5001;

	/**
	 * Answers a call whose module or method does not exist.
	 */
	public static void unKnownURLErr(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The format comes from the URI alone: any URI containing /api/xml/ gets XML, every other
		// one JSON.
		boolean xml = request.getRequestURI().contains("/api/xml/");
		APIResponse resp = new APIResponse(xml ? "xml" : "json", request.getParameter("jsoncallback"));
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
		resp.sendResponse(response, resp.getErrorResponse(UNKNOWN_URL, NmsUtil.GetString("ncm.api.unknownurl")));
	}
}
