package com.adventnet.ncm.api;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What an API method gets of its call: the request and response, the writer for the answer and
 * the user behind the call, whom the host resolves from the request's apiKey.
 */
public class ApiRequestParams {

	public HttpServletRequest request;
	public HttpServletResponse response;
	public APIResponse resp;
	public Long userId;
	public String userName;
	public Long csUId;
	public String csUName;

	public ApiRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String module, String method, String callback) throws Exception {
		this.request = request;
		this.response = response;
		this.resp = new APIResponse(format, callback);
		Properties user = com.adventnet.me.opmanager.server.api.APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
		// An unknown key, or one without LOGIN_ID, leaves userId and userName null; callers must
		// allow for that.
		if (user != null && user.getProperty("LOGIN_ID") != null) {
			// LOGIN_ID must be a decimal number, else Long.valueOf throws NumberFormatException.
			this.userId = Long.valueOf(user.getProperty("LOGIN_ID"));
			this.userName = user.getProperty("USER_NAME");
		}
		// A standalone server is its own central server, so the central user is the same user.
		this.csUId = this.userId;
		this.csUName = this.userName;
	}
}
