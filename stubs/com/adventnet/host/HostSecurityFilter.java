// Stand-in for the host's security filter: binds the caller of a request (its apiKey, else the user its HTTP session was bound to) before the module's filters and servlets run.
package com.adventnet.host;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * Sets the request attribute ZSEC_REQUEST_PATH (the path asked for). A known apiKey binds its user to the HTTP
 * session (session attributes userId, userName, isAPIClient); a request of such a session then carries the user as
 * its principal and, for the request's thread, as the API caller (APIThreadLocal). Unknown callers pass unbound.
 */
public class HostSecurityFilter implements Filter {

	private static final Logger LOGGER = Logger.getLogger(HostSecurityFilter.class.getName());
	private static final String USER = "com.adventnet.host.user";

	public void init(FilterConfig config) {
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) req;
		request.setAttribute("ZSEC_REQUEST_PATH", request.getRequestURI());
		Properties user = null;
		String apiKey = apiKey(request);
		try {
			user = apiKey == null ? null : APIUtil.getInstance().getUserDetailsForKey(apiKey);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot look up the apiKey", e);
		}
		HttpSession session = request.getSession(user != null);
		if (user != null) {
			session.setAttribute(USER, user);
			session.setAttribute("userId", user.getProperty("LOGIN_ID"));
			session.setAttribute("userName", user.getProperty("USER_NAME"));
			session.setAttribute("isAPIClient", Boolean.TRUE);
		} else if (session != null && apiKey == null) {
			user = (Properties) session.getAttribute(USER);
		}
		if (user == null) {
			chain.doFilter(req, res);
			return;
		}
		final Principal principal = new UserPrincipal(user.getProperty("USER_NAME"));
		HttpServletRequest bound = new HttpServletRequestWrapper(request) {
			@Override
			public Principal getUserPrincipal() {
				return principal;
			}

			@Override
			public String getRemoteUser() {
				return principal.getName();
			}
		};
		boolean bind = APIThreadLocal.get() == null;
		if (bind) {
			APIThreadLocal.set(user);
		}
		try {
			chain.doFilter(bound, res);
		} finally {
			if (bind) {
				APIThreadLocal.clear();
			}
		}
	}

	/** The apiKey parameter; of a multipart request only from the query, so that its parts stay for the servlet to read. */
	private static String apiKey(HttpServletRequest request) {
		String type = request.getContentType();
		if (type == null || !type.toLowerCase().startsWith("multipart/")) {
			return request.getParameter("apiKey");
		}
		String query = request.getQueryString();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("apiKey=")) {
				return URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private static final class UserPrincipal implements Principal {
		private final String name;

		UserPrincipal(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
}
