// Stand-in for the host's API dispatcher: routes /api/json|xml/<module>/<method> to the module's handler.
package com.adventnet.host;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.ncm.api.APIError;
import com.adventnet.ncm.api.impl.DefaultApiHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ApiDispatchServlet extends HttpServlet {

	private static final Logger LOGGER = Logger.getLogger(ApiDispatchServlet.class.getName());
	private static final Pattern API_URI = Pattern.compile("(/client|/tpi)?/api/(json|xml)/(.*)/([^/]*)");
	private final Properties modules = new Properties();
	private final Map<String, DefaultApiHandler> handlers = new ConcurrentHashMap<String, DefaultApiHandler>();

	@Override
	public void init() throws ServletException {
		try (InputStream in = ApiDispatchServlet.class.getClassLoader().getResourceAsStream("ncm-api-modules.properties")) {
			modules.load(in);
		}
		catch (IOException e) {
			throw new ServletException(e);
		}
		finally {
			APIThreadLocal.clear();
		}
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Matcher m = API_URI.matcher(request.getRequestURI());
		String className = m.matches() ? modules.getProperty(m.group(3)) : null;
		if (className == null) {
			APIError.unKnownURLErr(request, response);
			return;
		}
		try {
			// The host answers only calls that carry a known user's apiKey.
			Properties user = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
			if (user == null) {
				response.sendError(HttpServletResponse.SC_UNAUTHORIZED, "Invalid apiKey");
				return;
			}
			DefaultApiHandler handler = handlers.get(className);
			if (handler == null) {
				handler = (DefaultApiHandler) Class.forName(className).getDeclaredConstructor().newInstance();
				handlers.put(className, handler);
			}
			APIThreadLocal.set(user);
			handler.processRequest(request, response);
		}
		catch (IOException | ServletException e) {
			throw e;
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "API call " + request.getRequestURI() + " failed", e);
			throw new ServletException(e);
		}
		finally {
			APIThreadLocal.clear();
		}
	}
}
