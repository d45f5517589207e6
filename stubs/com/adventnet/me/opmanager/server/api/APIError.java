// Stand-in for the host's API error answers: an unauthorized request gets HTTP 401 with a JSON error.
package com.adventnet.me.opmanager.server.api;

import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class APIError {

	public static void unAuthorizedAccess(HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject error = new JSONObject().put("code", HttpServletResponse.SC_UNAUTHORIZED).put("message", "Unauthorized access");
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		response.setContentType("application/json;charset=UTF-8");
		response.getWriter().write(new JSONObject().put("error", error).toString());
		response.getWriter().flush();
	}
}
