// Stand-in for the host's push websocket endpoint: each session opened by a browser of a bound HTTP session is one of PNSProvider's.
package com.adventnet.host;

import com.manageengine.server.pns.PNSProvider;

import java.io.IOException;

import javax.websocket.CloseReason;
import javax.websocket.HandshakeResponse;
import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpoint;
import javax.websocket.server.ServerEndpointConfig;

/**
 * The push channel at /pns: an opened session carries the HTTP session of its browser (user property httpSession, which
 * the module's pushes read) and is kept by PNSProvider under its id until it closes; one without an HTTP session is closed.
 */
@ServerEndpoint(value = "/pns", configurator = PushEndpoint.HttpSessionConfigurator.class)
public class PushEndpoint {

	@OnOpen
	public void open(Session session) throws IOException {
		if (session.getUserProperties().get("httpSession") == null) {
			session.close(new CloseReason(CloseReason.CloseCodes.VIOLATED_POLICY, "No HTTP session"));
			return;
		}
		PNSProvider.addSession(session);
	}

	@OnClose
	public void close(Session session) {
		PNSProvider.removeSession(session);
	}

	public static class HttpSessionConfigurator extends ServerEndpointConfig.Configurator {
		@Override
		public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
			config.getUserProperties().put("httpSession", request.getHttpSession());
		}
	}
}
