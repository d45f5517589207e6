// Stand-in for the host server that loads the module: database, schema, HTTP API and terminal, scheduler.
package com.adventnet.host;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.util.ReportAuthenticationFilter;
import com.adventnet.taskengine.Scheduler;

import java.util.EnumSet;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class HostServer {

	private static final Logger LOGGER = Logger.getLogger(HostServer.class.getName());

	/**
	 * Creates the schema when it is missing and serves the module's API on the port
	 * (0 takes a free one); the server is started when this returns.
	 */
	public static Server start(int port) throws Exception {
		RelationalAPI.getInstance().createSchemaIfMissing();
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(System.getProperty("ncm.host", "127.0.0.1"));
		connector.setPort(port);
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/");
		// Uploaded files (multipart/form-data) reach the handlers as request parts, held in memory up to 1 MB.
		for (String path : new String[] {"/api/*", "/client/api/*"}) {
			context.addServlet(ApiDispatchServlet.class, path).getRegistration()
					.setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir"), -1L, -1L, 1024 * 1024));
		}
		context.addFilter(ReportAuthenticationFilter.class, "/schedule_results/*", EnumSet.of(DispatcherType.REQUEST));
		server.setHandler(context);
		server.start();
		Scheduler.getInstance().start();
		LOGGER.info("NCM module serving on port " + connector.getLocalPort());
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("ncm.port", 8060)).join();
	}
}
