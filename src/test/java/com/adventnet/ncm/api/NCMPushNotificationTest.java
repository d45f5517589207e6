/*
 * Checks push delivery by registering dynamic-proxy websocket sessions with PNSProvider. Each
 * session carries an HTTP session that holds a userId attribute, and an async remote that records
 * every sendText. connect builds and registers a client, and disconnect removes every session
 * registered during the test. awaitMessage polls because delivery happens off the test thread. The
 * tests then call NCMPushNotificationUtil and check which client received what.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.ApiTestBase;
import com.manageengine.server.pns.PNSProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * Notifications reach the push sessions of the users, admins or grids they are meant for.
 */
public class NCMPushNotificationTest extends ApiTestBase {

	/**
	 * Holds every session this test registered, so disconnect can take them out of the static
	 * PNSProvider registry; otherwise they would receive messages in later tests.
	 */
	private final List<Session> sessions = new ArrayList<Session>();

	/** A browser's push session: its HTTP session (with the user's login id) and the texts it received. */
	private static class Client {
		/**
		 * Concurrent collections, because pushes may write received texts from other threads while
		 * the test reads them.
		 */
		final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
		final List<String> received = Collections.synchronizedList(new ArrayList<String>());
		HttpSession httpSession;
		HttpServletRequest request;
	}

	private Client connect(String id, Long loginId) {
		Client client = new Client();
		// A null loginId leaves the session without any userId attribute.
		if (loginId != null) {
			// Stored as a String, not a Long.
			client.attributes.put("userId", String.valueOf(loginId));
		}
		// Only the attribute get, set and remove calls are backed by the map; every other
		// HttpSession method returns null, so one with a primitive return type would throw
		// NullPointerException on unboxing.
		client.httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpSession.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getAttribute": return client.attributes.get(a[0]);
				case "setAttribute": client.attributes.put((String) a[0], a[1]); return null;
				case "removeAttribute": client.attributes.remove(a[0]); return null;
				default: return null;
			}
		});
		// Any getSession overload returns the same HTTP session.
		client.request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getSession".equals(m.getName()) ? client.httpSession : null);
		// Only sendText is recorded; every other remote call does nothing and returns null.
		RemoteEndpoint.Async remote = (RemoteEndpoint.Async) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {RemoteEndpoint.Async.class}, (p, m, a) -> {
			if ("sendText".equals(m.getName())) {
				client.received.add((String) a[0]);
			}
			return null;
		});
		Map<String, Object> userProperties = new HashMap<String, Object>();
		userProperties.put("httpSession", client.httpSession);
		// hashCode and equals are answered here so the proxy behaves as a key in hash-based
		// collections; equals is identity, which lets removeSession find the same proxy that
		// addSession stored.
		Session session = (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Session.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getId": return id;
				case "isOpen": return true;
				case "getUserProperties": return userProperties;
				case "getAsyncRemote": return remote;
				case "hashCode": return id.hashCode();
				case "equals": return p == a[0];
				default: return null;
			}
		});
		PNSProvider.addSession(session);
		sessions.add(session);
		return client;
	}

	@After
	public void disconnect() {
		sessions.forEach(PNSProvider::removeSession);
	}

	private static JSONObject awaitMessage(Client client, int count) throws Exception {
		// Waits at most 100 times 100 ms, about ten seconds, and stops as soon as count texts have
		// arrived.
		for (int i = 0; i < 100 && client.received.size() < count; i++) {
			Thread.sleep(100);
		}
		// The exact count catches extra messages as well as missing ones, and the failure message
		// shows everything received.
		assertEquals(client.received.toString(), count, client.received.size());
		// count is 1-based: awaitMessage(c, 1) parses the first text.
		return new JSONObject(client.received.get(count - 1));
	}

	@Test
	public void alertsReachTheNamedUsersOrTheAdministrators() throws Exception {
		// The insert helper runs this SELECT to read the admin's LOGIN_ID.
		long admin = insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
		long operator = addUser("operator", "operatorkey", "Operator");
		Client adminClient = connect("s1", admin);
		Client operatorClient = connect("s2", operator);
		// Registered without a login id; nothing it receives is checked.
		connect("s3", null);
		NCMPushNotificationUtil util = NCMPushNotificationUtil.getInstance();

		Map<String, Object> data = new HashMap<String, Object>();
		data.put("Type", "ScheduleSuccess");
		// Addressed to the operator's id only.
		util.alertInstantly("opm_loadScheduleNotification", data, Arrays.asList(operator));
		assertEquals("ScheduleSuccess", awaitMessage(operatorClient, 1).getJSONObject("opm_loadScheduleNotification").getString("Type"));

		data = new HashMap<String, Object>();
		data.put("Type", "ScheduleFailure");
		util.alertAllAdminsInstantly("opm_loadScheduleNotification", data);
		assertEquals("ScheduleFailure", awaitMessage(adminClient, 1).getJSONObject("opm_loadScheduleNotification").getString("Type"));
		// Waits 300 ms, then confirms the admin-only alert did not also reach the operator.
		Thread.sleep(300);
		assertEquals(1, operatorClient.received.size());
	}

	@Test
	public void gridChangesReachTheSessionsShowingTheGrid() throws Exception {
		// Both clients log in as id 1 and differ only in the grids they register.
		Client policies = connect("s1", 1L);
		Client devices = connect("s2", 1L);
		NCMPushNotificationUtil util = NCMPushNotificationUtil.getInstance();
		util.registerGridNotification(policies.request, "getComplianceList");
		util.registerGridNotification(devices.request, "listAllDevices");
		// An unknown grid id is registered without an error stopping the test.
		util.registerGridNotification(devices.request, "noSuchGrid");

		util.crudAlertInstantlyNCMGrid("DELETE", "NCMCompliancePolicy", true);
		JSONObject push = awaitMessage(policies, 1).getJSONObject("pushNCMGridInstantlyJS");
		assertEquals("DELETE", push.getString("CRUD"));
		assertEquals("getComplianceList", push.getString("gridId"));

		// device changes are batched by the delayed pusher, one a table and cycle
		util.crudAlertInstantlyNCMGrid("UPDATE", "NCMDevices");
		util.crudAlertInstantlyNCMGrid("ADD", "NCMDevices");
		// Only one of the two device changes arrives, and it is the first, UPDATE.
		assertEquals("UPDATE", awaitMessage(devices, 1).getJSONObject("pushNCMGridInstantlyJS").getString("CRUD"));
		// A device-table change does not reach the session that shows the compliance grid.
		assertEquals(1, policies.received.size());

		// After unregistering, a further policy delete must not arrive; the 500 ms sleep gives it
		// time to arrive if it were sent.
		util.unregisterGridNotification(policies.request, "getComplianceList");
		util.crudAlertInstantlyNCMGrid("DELETE", "NCMCompliancePolicy");
		Thread.sleep(500);
		assertEquals(1, policies.received.size());
		// The batched ADD has still produced no second push to the devices client.
		assertTrue(devices.received.size() == 1);
	}
}
