/*
 * Seeds devices with configuration files and versions whose timestamps and change types are set
 * relative to the current time, then reads the change reports over the HTTP API and checks counts,
 * listed device names and CSV output. The version and file helpers write rows straight to the
 * tables. A separate test links a login to a user with an e-mail address, adds audit rows, and
 * checks the user access and audit reports. Each expected value depends on which seeded versions
 * fall inside the requested window.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Configuration change reports (status, devices with and without changes, trend, drill-down) and
 * user access and user audit reports.
 */
public class ConfigChangeUserReportTest extends ReportTestSupport {

	/**
	 * One day in milliseconds, used to place versions relative to now.
	 */
	private static final long DAY = 86400000L;

	private void version(long file, int number, long time, int changeType) throws Exception {
		// changeType is stored as given; the assertions below count type 1 as unauthorized and
		// type 0 as authorized changes.
		long version = insert("INSERT INTO NCMVersion (VERSION_NO, CHANGE_TYPE, \"timestamp\") VALUES (?, ?, ?) RETURNING VERSION_ID", number, changeType, new Timestamp(time));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", file, version);
	}

	private long file(long device) throws Exception {
		long file = insert("INSERT INTO NCMConfigFile (FILE_TYPE) VALUES ('RUNNING') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", device, file);
		return file;
	}

	@Test
	public void configurationChangeReports() throws Exception {
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		device("core-sw2", "10.0.0.2", "Cisco", "Switch", "C9300", "17.3");
		long edge = device("edge-rt1", "10.0.0.9", "Juniper", "Router", "MX204", "21.4");
		long now = System.currentTimeMillis();
		long coreFile = file(core);
		// core-sw1 gets versions 30 days, 1 day, 1 hour and 20 days ago; the last seven days hold
		// version 2 (type 0) and version 3 (type 1), one authorized and one unauthorized change.
		version(coreFile, 1, now - 30 * DAY, 0);
		version(coreFile, 2, now - DAY, 0);
		version(coreFile, 3, now - 3600000L, 1);
		version(coreFile, 4, now - 20 * DAY, 1);
		// edge-rt1's only version is a recent number 1, yet the status below expects it among the
		// devices without changes, so a file's first version is not counted as a change.
		version(file(edge), 1, now - DAY, 0);

		JSONObject status = get("ncmreports/getconfigChangesStatus", "TIME_DURATION", "last_7_days");
		assertEquals(1, status.getInt("DEVICES_WITH_CHANGES"));
		assertEquals(2, status.getInt("DEVICES_WITHOUT_CHANGES"));

		JSONObject changed = get("ncmreports/getConfigChangesReport", "ISCHANGES", "true", "TIME_DURATION", "last_7_days", "page", "1", "rows", "10");
		assertEquals("[core-sw1]", cells(changed, 1).toString());
		assertEquals("Switch C9300 1 2", cells(changed, 2).get(0) + " " + cells(changed, 3).get(0) + " " + cells(changed, 4).get(0) + " " + cells(changed, 5).get(0));
		JSONObject unchanged = get("ncmreports/getConfigChangesReport", "ISCHANGES", "false", "TIME_DURATION", "last_7_days", "page", "1", "rows", "10",
				"sidx", "RESOURCENAME", "sord", "asc");
		assertEquals("[core-sw2, edge-rt1]", cells(unchanged, 1).toString());

		JSONObject trend = get("ncmreports/getChangeTrendReport", "deviceId", String.valueOf(core), "TIME_DURATION", "last_7_days");
		assertEquals(1, trend.getInt("TOTAL_AUTHORIZED"));
		assertEquals(1, trend.getInt("TOTAL_UNAUTHORIZED"));
		// A seven-day window is expected to give at least seven data entries.
		assertTrue(trend.getJSONArray("DATA").length() >= 7);
		// Over 30 days the unauthorized changes are version 3 (1 hour ago) and version 4 (20 days
		// ago), so the per-day counts must add up to 2.
		JSONArray days = get("ncmreports/getConfigChangeTrendReport", "TIME_DURATION", "last_30_days").getJSONArray("DATA");
		int unauthorized = 0;
		for (int i = 0; i < days.length(); i++) {
			unauthorized += days.getJSONObject(i).getInt("Unauthorized");
		}
		assertEquals(2, unauthorized);

		// The window is given as start,end in milliseconds over the last two days, holding
		// core-sw1's versions 2 and 3 and edge-rt1's version 1; only core-sw1 is expected, which
		// matches the status count.
		JSONObject inner = get("ncmreports/exeConfigChangeInnerData", "TIME_DURATION", (now - 2 * DAY) + "," + now);
		assertEquals("[core-sw1]", cells(inner, 1).toString());
		assertEquals("[1]", cells(inner, 5).toString());
	}

	/** The configuration change views as CSV: the changed devices and the changes of each day. */
	@Test
	public void configurationChangeReportsAsCsv() throws Exception {
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		device("edge-rt1", "10.0.0.9", "Juniper", "Router", "MX204", "21.4");
		long now = System.currentTimeMillis();
		long coreFile = file(core);
		version(coreFile, 1, now - 30 * DAY, 0);
		// Versions 2 and 3 share one instant, so both changes land on the same day in the trend
		// CSV.
		version(coreFile, 2, now - 3600000L, 0);
		version(coreFile, 3, now - 3600000L, 1);
		version(coreFile, 4, now - 20 * DAY, 1);

		String csv = new String(download("ncmreports/NCMReportCSVGenerator", "CUSTOMIZE_DATA_VIEWNAME", "ConfigChangesReport_RTab", "TIME_DURATION", "last_7_days"),
				StandardCharsets.UTF_8);
		assertEquals("Host Name,Device Type,Model,Authorized Changes,Unauthorized Changes\ncore-sw1,Switch,C9300,1,1\n", csv);
		csv = new String(download("ncmreports/NCMReportCSVGenerator", "CUSTOMIZE_DATA_VIEWNAME", "ConfigChangeTrendReport_RTab", "TIME_DURATION", "last_7_days"),
				StandardCharsets.UTF_8);
		// The expected date is formatted from the versions' instant rather than from now, so it
		// still matches when the test runs in the first hour after midnight; the format follows
		// the JVM's default locale and time zone.
		String today = new SimpleDateFormat("MMM dd, yyyy").format(new Date(now - 3600000L));
		assertTrue(csv, csv.startsWith("Date,Authorized Changes,Unauthorized Changes\n") && csv.contains("\"" + today + "\",1,1\n"));
	}

	@Test
	public void userAccessAndAuditReports() throws Exception {
		long operator = addUser("operator", "operatorkey", "Operator");
		long user = insert("INSERT INTO AaaUser (FIRST_NAME) VALUES ('Op') RETURNING USER_ID");
		long contact = insert("INSERT INTO AaaContactInfo (EMAILID) VALUES ('op@example.org') RETURNING CONTACTINFO_ID");
		sql("INSERT INTO AaaUserContactInfo (USER_ID, CONTACTINFO_ID) VALUES (?, ?)", user, contact);
		// Pointing the operator's login at the new user gives the access report an e-mail address
		// for operator; admin has none and is expected as Not Available.
		sql("UPDATE AaaLogin SET USER_ID = ? WHERE LOGIN_ID = ?", user, operator);
		JSONObject access = get("ncmreports/getUserAccessReport", "page", "1", "rows", "10");
		assertEquals("[admin, operator]", cells(access, 1).toString());
		assertEquals("[Administrator, Operator]", cells(access, 2).toString());
		assertEquals("[Not Available, op@example.org]", cells(access, 3).toString());

		sql("INSERT INTO NCM_UserAudit (NAME, OPERATIONTYPE, REASON, LASTACCESSEDTIME, IPADDRESS) VALUES ('admin', 'Login', 'first', ?, '10.1.1.1'),"
				+ " ('operator', 'Login', 'second', ?, '10.1.1.2')", new Timestamp(System.currentTimeMillis() - 60000), new Timestamp(System.currentTimeMillis()));
		// With one row per page and two records, the expected single row is the later 'second'
		// entry, so the newest entries come first.
		JSONObject audit = get("ncmreports/getUserAuditReport", "page", "1", "rows", "1");
		assertEquals(2, audit.getInt("records"));
		assertEquals("[second]", cells(audit, 2).toString());
		assertEquals("UserAuditReportView_RTab", get("ncmreports/getUserAuditReportPreRender").getString("CUSTOMIZE_DATA_VIEWNAME"));
	}
}
