package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Network, device model and firmware inventory reports, device status, management status and
 * audit reports, device response, and the backup status report.
 */
public class InventoryStatusReportTest extends ReportTestSupport {

	private long core1;
	private long core2;
	private long edge;

	@Before
	public void devices() throws Exception {
		core1 = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		core2 = device("core-sw2", "10.0.0.2", "Cisco", "Switch", "C9300", "17.6");
		edge = device("edge-rt1", "10.0.0.9", "Juniper", "Router", "MX204", "21.4");
	}

	@Test
	public void inventoryReports() throws Exception {
		JSONObject models = get("ncmreports/getDeviceModelInvReport");
		assertEquals(3, models.getInt("TotalDevices"));
		JSONArray result = models.getJSONArray("Result");
		assertEquals(2, result.length());
		assertEquals("Router MX204 1", result.getJSONObject(0).getString("DeviceType") + " " + result.getJSONObject(0).getString("Model") + " "
				+ result.getJSONObject(0).getString("DeviceCount"));
		assertEquals("Switch C9300 2", result.getJSONObject(1).getString("DeviceType") + " " + result.getJSONObject(1).getString("Model") + " "
				+ result.getJSONObject(1).getString("DeviceCount"));
		JSONObject inner = get("ncmreports/getDeviceInvInnerData", "DEVICETYPE", "Switch", "SERIES", "C9", "MODEL", "C9300", "page", "1", "rows", "10");
		assertEquals("[core-sw1, core-sw2]", cells(inner, 1).toString());

		JSONArray firmware = get("ncmreports/getFirmwareInvReport").getJSONArray("Result");
		assertEquals(3, firmware.length());
		assertEquals("17.6", firmware.getJSONObject(2).getString("OsVersion"));
		inner = get("ncmreports/getFirmwareInvInnerData", "DEVICETYPE", "Switch", "OSTYPE", "CiscoOS", "OSVERSION", "17.6", "page", "1", "rows", "10");
		assertEquals("[core-sw2]", cells(inner, 1).toString());

		sql("INSERT INTO NCMCiscoInventory (RESOURCEID, NAME, PID, SN) VALUES (?, 'Chassis', 'C9300-48P', 'FOC1')", core1);
		long dg = group("core and edge", core1, edge);
		JSONObject network = get("ncmreports/getNetworkInvReport", "DG_ID", String.valueOf(dg));
		assertEquals(2, network.getInt("TOTAL_RECORDS"));
		assertEquals("core and edge", network.getJSONArray("DEVICE_GROUP_LIST").getJSONObject(1).getString("name"));
		JSONArray reports = network.getJSONArray("REPORTS");
		assertEquals(2, reports.length());
		JSONObject first = reports.getJSONObject(0);
		assertEquals("core-sw1 10.0.0.1 Cisco Rack 4", first.getJSONObject("DEVICE_DETAILS").getString("HOSTNAME") + " " + first.getJSONObject("DEVICE_DETAILS").getString("IPADDRESS")
				+ " " + first.getJSONObject("DEVICE_DETAILS").getString("VENDOR") + " " + first.getJSONObject("DEVICE_DETAILS").getString("SYSTEMLOCATION"));
		assertEquals("C9300-48P", first.getJSONArray("CISCO_INV").getJSONObject(0).getString("PID"));
		assertFalse(reports.getJSONObject(1).has("CISCO_INV"));
		// A page beyond the last gives the last.
		assertEquals("edge-rt1", get("ncmreports/getNetworkInvReport", "DG_ID", String.valueOf(dg), "PAGE_NO", "5", "PAGE_SIZE", "1")
				.getJSONArray("REPORTS").getJSONObject(0).getJSONObject("DEVICE_DETAILS").getString("HOSTNAME"));
	}

	@Test
	public void statusAndAuditReports() throws Exception {
		sql("INSERT INTO NCMResourceCompStatus (RESOURCEID, COMPLIANCE_STATUS) VALUES (?, 'Compliant')", core2);
		sql("INSERT INTO NCMDeviceState (RESOURCEID, STATE) VALUES (?, 'Managed')", edge);
		long dg = group("core", core1, core2);
		JSONObject status = get("ncmreports/getDeviceStatusReport", "DEVICE_GROUP_ID", String.valueOf(dg), "page", "1", "rows", "10");
		assertEquals("[core-sw1, core-sw2]", cells(status, 1).toString());
		assertEquals("[NA]", cells(status, 7).get(0));
		assertEquals("Compliant", cells(status, 7).get(1));
		JSONObject mgmt = get("ncmreports/getDeviceMgmtStatusReport", "page", "1", "rows", "10", "sidx", "RESOURCENAME", "sord", "desc");
		assertEquals("[edge-rt1, core-sw2, core-sw1]", cells(mgmt, 1).toString());
		assertEquals("[Managed, Data Not Available, Data Not Available]", cells(mgmt, 5).toString());
		assertTrue(get("ncmreports/getDevStatusPrerender", "DG_ID", String.valueOf(dg)).getJSONArray("DEVICE_GROUP_LIST").length() == 2);

		long audit = insert("INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY, EXECUTEDON, MESSAGE, DEVICE_RESPONSE)"
				+ " VALUES (?, 'core-sw1', 'Backup', 'Failure', 'admin', ?, 'Timed out', ?) RETURNING OPERATION_AUDIT_ID", core1, new Timestamp(System.currentTimeMillis()),
				"[RESPONSE_START]core-sw1>[RESPONSE_END][COMMAND_START]show version[COMMAND_END]".getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY, EXECUTEDON) VALUES (?, 'edge-rt1', 'Upload', 'Success', 'admin', ?)",
				edge, new Timestamp(System.currentTimeMillis()));
		JSONObject audits = get("ncmreports/getDeviceAuditReport", "RESOURCEID", String.valueOf(core1), "page", "1", "rows", "10");
		assertEquals("[Backup]", cells(audits, 2).toString());
		JSONObject response = get("ncmreports/getDevResponse", "OperationId", String.valueOf(audit));
		assertEquals("show version", response.getJSONArray("COMMAND_RESPONSE").getJSONObject(0).getString("COMMAND"));
		assertFalse(get("ncmreports/getDevResponse", "OperationId", "987654").getBoolean("AUDIT_INFO_AVAILABLE"));
	}

	@Test
	public void devResponseOfADeviceOutsideTheUsersDevicesIsRefused() throws Exception {
		auditorOf(core1);
		String sql = "INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, DEVICE_RESPONSE) VALUES (?, ?, 'Backup', 'Failure', ?)"
				+ " RETURNING OPERATION_AUDIT_ID";
		long own = insert(sql, core1, "core-sw1", "[COMMAND_START]show run[COMMAND_END]".getBytes(StandardCharsets.UTF_8));
		long other = insert(sql, edge, "edge-rt1", "[COMMAND_START]show run[COMMAND_END]".getBytes(StandardCharsets.UTF_8));
		assertTrue(new JSONObject(call("GET", "ncmreports/getDevResponse", "auditorkey", "OperationId", String.valueOf(own))).getBoolean("AUDIT_INFO_AVAILABLE"));
		assertFalse(new JSONObject(call("GET", "ncmreports/getDevResponse", "auditorkey", "OperationId", String.valueOf(other))).has("COMMAND_RESPONSE"));
		assertFalse(new JSONObject(call("GET", "ncmreports/getDevResponse", "auditorkey", "DeviceId", String.valueOf(edge))).has("COMMAND_RESPONSE"));
		assertFalse(new JSONObject(call("GET", "ncmreports/getDevResponse", "auditorkey", "OperationId", "987654")).getBoolean("AUDIT_INFO_AVAILABLE"));
	}

	@Test
	public void backupStatusReport() throws Exception {
		sql("INSERT INTO NCMBackupStateHolder (RESOURCEID, BACKUP_STATUS, \"timestamp\") VALUES (?, 'SUCCESS', ?), (?, 'FAILURE', ?)", core1, 1700000000000L, edge, 1700000000000L);
		JSONArray counts = get("ncmreports/getBackupStatusReportRenderer", "DG_ID", "0").getJSONArray("DASHCOUNTLIST");
		assertEquals("1 1 1", counts.getJSONObject(0).get("count") + " " + counts.getJSONObject(1).get("count") + " " + counts.getJSONObject(2).get("count"));
		JSONObject failed = get("ncmreports/getBackupStatusReport", "BACKUP_STATUS", "FAILURE", "page", "1", "rows", "10");
		assertEquals("[edge-rt1]", cells(failed, 1).toString());
		JSONObject notStarted = get("ncmreports/getBackupStatusReport", "BACKUP_STATUS", "NOTSTARTED", "page", "1", "rows", "10");
		assertEquals("[core-sw2]", cells(notStarted, 1).toString());
		assertEquals("[NA]", cells(notStarted, 7).toString());
		String csv = new String(download("ncmreports/NCMReportCSVGenerator", "CUSTOMIZE_DATA_VIEWNAME", "BackupStatusReport_RTab", "BACKUP_STATUS", "SUCCESS"),
				StandardCharsets.UTF_8);
		assertTrue(csv, csv.startsWith("Host Name,IP Address,Backup Status,Device Template,Series,Model,Last Backup At\ncore-sw1,10.0.0.1,SUCCESS,Cisco/Switch,C9,C9300,")
				&& csv.split("\n").length == 2);
	}
}
