/*
 * Builds two REST-managed devices: one points at a FakeRestDevice, the other at an address the
 * fake device does not serve. It schedules a POST configlet for both and polls the database until
 * the bulk execution completes. It then checks what reached the fake device and how the execution
 * and the per-device audits were recorded.
 */
package com.adventnet.ncm.devicemgmt.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.ApiTestBase;
import com.adventnet.ncm.devicemgmt.utils.NCMScheduleDownload;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Scheduled configuration automation of a REST configlet: the schedule NCMScheduleDownload makes runs
 * ConfigAutomationTask on the task engine, which calls the device's REST API (a fake HTTPS device on 127.0.0.1)
 * through its connector and records the bulk execution.
 */
public class RESTConfigletAutomationTest extends ApiTestBase {

	/**
	 * Links a new device template to a REST template that names the connector class, and marks the
	 * device managed. The credentials are stored as name and value pairs, taken two at a time from
	 * the array.
	 */
	private long device(String name, String remoteHost) throws Exception {
		long template = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME) VALUES (?) RETURNING DEVICETEMPLATEID", "tpl-" + name);
		long rest = insert("INSERT INTO DeviceRESTTemplate (NAME, CONNECTOR) VALUES (?, ?) RETURNING TEMPLATEID", name,
				"com.adventnet.ncm.devicemgmt.api.PFSenseRESTAPIConnector");
		sql("INSERT INTO DTRESTTemplateMapping (TEMPLATEID, DEVICETEMPLATEID) VALUES (?, ?)", rest, template);
		long id = insert("INSERT INTO NCMDevices (RESOURCENAME) VALUES (?) RETURNING RESOURCEID", name);
		sql("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (?, ?)", id, template);
		sql("INSERT INTO ManagedStateHolder (RESOURCEID, MANAGED) VALUES (?, TRUE)", id);
		String[] credentials = {"RemoteHost", remoteHost, "protocol", "https", "authtype", "API", "api_client_id", "client1", "api_token", "token1"};
		for (int i = 0; i < credentials.length; i += 2) {
			sql("INSERT INTO NCMDeviceRESTCredentials (RESOURCEID, PARAM_NAME, PARAM_VALUE) VALUES (?, ?, ?)", id, credentials[i], credentials[i + 1]);
		}
		return id;
	}

	@Test
	public void scheduledRestConfigletRunsOnEachDevice() throws Exception {
		try (FakeRestDevice fw = new FakeRestDevice(true)) {
			// The route answers only when the authorization header is the client id and the token
			// joined by a space, as the credentials set them; any other request gets 401.
			fw.on("POST", "/api/v1/firewall/alias", r -> "client1 token1".equals(r.headers.get("authorization"))
					? new FakeRestDevice.Reply("{\"status\":\"ok\",\"code\":200,\"data\":{\"name\":\"blocked\"}}") : new FakeRestDevice.Reply(401, "{}"));
			long ok = device("fw-1", fw.remoteHost());
			// Nothing this test starts listens here, so this device is expected to fail.
			long down = device("fw-2", "127.0.0.1:9");
			Row input = new Row("NCMRESTConfigletInput");
			input.set("ACTION", "Execute");
			input.set("API_URL", "firewall/alias");
			input.set("OPERATION_NAME", "block hosts");
			input.set("REQUEST_TYPE", "POST");
			input.set("POST_JSON_DATA", "{\"name\":\"blocked\",\"type\":\"host\"}");
			input.set("BACKUP_ENABLED", Boolean.FALSE);
			NCMScheduleDownload schedules = NCMScheduleDownload.getInstance();
			// The nanoTime suffix keeps the schedule name unique. The run starts 1.5 seconds
			// ahead, covers both device ids and is owned by the admin login.
			schedules.createDownloadSchedule("rest-" + System.nanoTime(), "block list", schedules.getTaskInputForRESTConfigletDownload(input),
					new long[] {ok, down}, System.currentTimeMillis() + 1500, insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'"));

			long deadline = System.currentTimeMillis() + 30000;
			// Polls every 200 ms for up to 30 seconds; text returns null until a bulk execution
			// row exists.
			while (!"COMPLETED".equals(text("SELECT STATUS FROM NCMBulkExecution"))) {
				assertTrue("timed out", System.currentTimeMillis() < deadline);
				Thread.sleep(200);
			}
			// The configlet's JSON arrives unchanged as the POST body, at the configured URL under
			// /api/v1/.
			assertEquals("{\"name\":\"blocked\",\"type\":\"host\"}", fw.last("POST", "/api/v1/firewall/alias").body);
			assertEquals("block hosts,POST,firewall/alias", text("SELECT OPERATION_NAME || ',' || REQUEST_TYPE || ',' || API_URL FROM NCMRESTConfigletsExecution"));
			// Each device's bulk status row joins its operation audit, ordered by name: fw-1
			// succeeded and fw-2 failed.
			assertEquals("fw-1:SUCCESS,fw-2:FAILURE", text("SELECT string_agg(s.RESOURCENAME || ':' || a.OPERATIONSTATUS, ',' ORDER BY s.RESOURCENAME)"
					+ " FROM NCMBulkExecutionStatus s JOIN NCMOperationAudit a ON a.OPERATION_AUDIT_ID = s.AUDIT_ID"));
			// The stored response is bytes, converted to text here to find the alias name from the
			// reply.
			assertTrue(text("SELECT convert_from(DEVICE_RESPONSE, 'UTF8') FROM NCMOperationAudit WHERE RESOURCEID = " + ok).contains("blocked"));
		}
	}

	/**
	 * Runs SQL without parameters and returns the first column of the first row, or null when
	 * there is none.
	 */
	private String text(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
