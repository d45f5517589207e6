// Stand-in for the host server that loads the module: database, schema, HTTP API and terminal, scheduler.
package com.adventnet.host;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.apic.BackupService;
import com.adventnet.ncm.client.tools.DisasterRecoveryTask;
import com.adventnet.ncm.util.NCMCleanupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.ReportAuthenticationFilter;
import com.adventnet.ncm.virtualterminal.WebSessionListener;
import com.adventnet.ncm.virtualterminal.WebTerminalController;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.taskengine.Scheduler;

import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

public class HostServer {

	private static final Logger LOGGER = Logger.getLogger(HostServer.class.getName());

	/**
	 * Creates the schema when it is missing and serves the module's API on the port
	 * (0 takes a free one); the server is started when this returns.
	 */
	public static Server start(int port) throws Exception {
		RelationalAPI.getInstance().createSchemaIfMissing();
		new File(PureUtils.rootDir, "bin").mkdirs(); // the host's bin folder, where the module runs ping and traceroute
		new File(PureUtils.rootDir, "logs").mkdirs(); // the host's logs, which the daily cleanup goes through
		new File(PureUtils.rootDir, "Nipper").mkdirs(); // where the security-audit tool runs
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
		// The caller (apiKey or bound session) first, then the module's guard of result files, served from the server home.
		context.addFilter(HostSecurityFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addFilter(ReportAuthenticationFilter.class, "/schedule_results/*", EnumSet.of(DispatcherType.REQUEST));
		ServletHolder files = context.addServlet(DefaultServlet.class, "/schedule_results/*");
		files.setInitParameter("resourceBase", PureUtils.rootDir);
		files.setInitParameter("dirAllowed", "false");
		// The web terminal (the module forwards to /t) and its session listener; recordings go under server.dir.
		if (System.getProperty("server.dir") == null) {
			System.setProperty("server.dir", new File(PureUtils.rootDir).getAbsolutePath());
		}
		context.addServlet(WebTerminalController.class, "/t");
		context.getSessionHandler().setMaxInactiveInterval(30 * 60); // an idle HTTP session (and its terminals) ends after 30 minutes
		context.addEventListener(new WebSessionListener());
		server.setHandler(context);
		// The host's push channel, whose sessions PNSProvider keeps for the module's pushes.
		WebSocketServerContainerInitializer.configure(context, (servletContext, container) -> container.addEndpoint(PushEndpoint.class));
		server.start();
		Scheduler.getInstance().start();
		// The module's daily cleanup, scheduled as the host does when it loads the module; the disaster recovery
		// schedules its installation adds (disabled until set), and the host's default of keeping only the latest export.
		NCMCleanupUtil.getInstance();
		DisasterRecoveryTask.createDefaultSchedules();
		if (System.getProperty("KeepAllCurrentConfigs") == null) {
			System.setProperty("KeepAllCurrentConfigs", "false");
		}
		// The APIC backup service, fed the names of the exports that arrive in the server home's APIC folder.
		File apic = new File(NCMServerUtil.SERVER_HOME, "tftp_files" + File.separator + "APIC");
		apic.mkdirs();
		WatchService watcher = FileSystems.getDefault().newWatchService();
		apic.toPath().register(watcher, StandardWatchEventKinds.ENTRY_CREATE);
		List<String> arrived = new ArrayList<String>();
		daemon(new BackupService(arrived), "apic-backup");
		daemon(() -> {
			try {
				while (true) {
					WatchKey key = watcher.take();
					for (WatchEvent<?> event : key.pollEvents()) {
						synchronized (arrived) {
							arrived.add(String.valueOf(event.context()));
							arrived.notifyAll();
						}
					}
					key.reset();
				}
			} catch (InterruptedException e) {
				LOGGER.info("APIC folder no longer watched");
			}
		}, "apic-watch");
		LOGGER.info("NCM module serving on port " + connector.getLocalPort());
		return server;
	}

	private static void daemon(Runnable task, String name) {
		Thread thread = new Thread(task, name);
		thread.setDaemon(true);
		thread.start();
	}

	public static void main(String[] args) throws Exception {
		start(Integer.getInteger("ncm.port", 8060)).join();
	}
}
