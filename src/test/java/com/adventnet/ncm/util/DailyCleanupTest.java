/*
 * Seeds the tables and files that the daily cleanup reads, runs one NCMCleanupTask directly, then
 * checks what is left. The first test keeps two versions with the third as baseline and uses a
 * 30-day audit size. It places audits, syslog counts, firmware history, schedule audits and an
 * access log on both sides of their age limits. The second test checks that a large number of
 * expired audits are all removed, not just part of them. text() reads the first column of the
 * first row.
 */
package com.adventnet.ncm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.impl.ReportTestSupport;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * The daily cleanup: the task the start scheduled (NCMCleanupUtil) removes versions beyond the kept count that
 * are older than the baseline, old operation audits, schedule audits with their result files, old access logs, old
 * syslog counts and firmware vulnerability history.
 */
public class DailyCleanupTest extends ReportTestSupport {

	/**
	 * One day in milliseconds, used to backdate timestamps.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Adds version number no to the file, timestamped (10 - no) days ago. Version 1 is therefore 9
	 * days old and version 4 is 6 days old.
	 */
	private long version(long fileId, int no) throws Exception {
		long id = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS, \"timestamp\") VALUES (?, ?, ?) RETURNING VERSION_ID", no,
				("hostname r" + no).getBytes(), new Timestamp(System.currentTimeMillis() - (10 - no) * DAY));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, id);
		return id;
	}

	@Test
	public void dailyCleanupRemovesWhatIsPastItsKeeping() throws Exception {
		long device = device("core-9", "127.0.0.9", "Cisco", "CiscoRouter", "2911", "15.1");
		long fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", device, fileId);
		long v1 = version(fileId, 1), v2 = version(fileId, 2), v3 = version(fileId, 3), v4 = version(fileId, 4);
		long label = insert("SELECT LABEL_ID FROM NCMLabel WHERE LABEL_NAME = 'BASELINE'");
		sql("INSERT INTO NCMConfigFileBaselineVersion (FILE_ID, VERSION_ID, LABEL_ID) VALUES (?, ?, ?)", fileId, v3, label);
		sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?)", fileId, v4);
		// Keeps a history of two versions and sets AUDIT_HISTORY_SIZE to 30.
		sql("INSERT INTO NCMClientProps (PROPERTYNAME, PROPERTYVALUE) VALUES ('VERSION_HISTORY_SIZE', '2'), ('AUDIT_HISTORY_SIZE', '30')");
		// One audit is 40 days old and one is current; only the current FAILURE row is expected to
		// remain.
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATIONNAME, OPERATIONSTATUS, EXECUTEDON) VALUES (?, 'Backup Running', 'SUCCESS', ?),"
				+ " (?, 'Backup Running', 'FAILURE', ?)", device, new Timestamp(System.currentTimeMillis() - 40 * DAY), device, new Timestamp(System.currentTimeMillis()));
		sql("INSERT INTO SyslogMSGCount (\"count\", UPDATEDAT) VALUES (5, ?), (7, ?)", new Timestamp(System.currentTimeMillis() - 40 * DAY),
				new Timestamp(System.currentTimeMillis()));
		// Firmware history 60 days old, with one vulnerability linked to it through
		// NCMResourcesVulnerabilities.
		long history = insert("INSERT INTO NCMResourceFirmwareHistory (RESOURCEID, OSVERSION, UPDATEDTIME) VALUES (?, '12.4', ?) RETURNING DEVICE_INFO_ID",
				device, new Timestamp(System.currentTimeMillis() - 60 * DAY));
		long vul = insert("INSERT INTO NCMFVVULNERABILITYDETAILS (CVEID) VALUES ('CVE-2020-0001') RETURNING VULID");
		sql("INSERT INTO NCMResourcesVulnerabilities (DEVICE_INFO_ID, VULID) VALUES (?, ?)", history, vul);
		long schedule = insert("INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('old report') RETURNING SCHEDULE_ID");
		// The result file is placed under the server home at the relative path that the audit row
		// records.
		File result = new File(NCMServerUtil.SERVER_HOME, "schedule_results/report/old_report_cleanup.pdf");
		result.getParentFile().mkdirs();
		Files.write(result.toPath(), "pdf".getBytes());
		long audit = insert("INSERT INTO Schedule_Audit (SCHEDULE_ID, SCHEDULE_FINISH_TIME, AUDIT_STATUS) VALUES (?, ?, 'COMPLETED') RETURNING AUDIT_ID",
				schedule, new Timestamp(System.currentTimeMillis() - 20 * DAY));
		sql("INSERT INTO NCMScheduleResultAudit (AUDIT_ID, FILEPATH) VALUES (?, 'schedule_results/report/old_report_cleanup.pdf')", audit);
		File logs = new File(NCMServerUtil.SERVER_HOME, "logs");
		File accessLog = new File(logs, "access_log.cleanup-test.txt");
		Files.write(accessLog.toPath(), "GET /".getBytes());
		// Backdated eleven days so that the access log counts as old.
		accessLog.setLastModified(System.currentTimeMillis() - 11 * DAY);

		NCMCleanupUtil util = NCMCleanupUtil.getInstance();
		// NCMCleanupTask is an inner class, so it is created on the util instance and runs on this
		// thread.
		util.new NCMCleanupTask().run();

		// v1 and v2 are older than baseline v3 and fall outside the two kept, so only v3 and v4
		// remain.
		assertEquals(v3 + "," + v4, text("SELECT string_agg(VERSION_ID::text, ',' ORDER BY VERSION_ID) FROM NCMConfigFileVersion"));
		assertEquals(0, insert("SELECT COUNT(*) FROM NCMVersion WHERE VERSION_ID IN (?, ?)", v1, v2));
		assertEquals("FAILURE", text("SELECT string_agg(OPERATIONSTATUS, ',') FROM NCMOperationAudit"));
		assertEquals("7", text("SELECT string_agg(\"count\"::text, ',') FROM SyslogMSGCount"));
		assertEquals(0, insert("SELECT COUNT(*) FROM NCMResourcesVulnerabilities"));
		assertEquals(0, insert("SELECT COUNT(*) FROM Schedule_Audit"));
		// Deleting the schedule audit is expected to remove its result file as well.
		assertFalse(result.exists());
		assertFalse(accessLog.exists());
	}

	@Test
	public void oldAuditsBeyondOneBlockAreAllDeleted() throws Exception {
		long device = device("core-9", "127.0.0.9", "Cisco", "CiscoRouter", "2911", "15.1");
		sql("INSERT INTO NCMClientProps (PROPERTYNAME, PROPERTYVALUE) VALUES ('AUDIT_HISTORY_SIZE', '30')");
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATIONNAME, OPERATIONSTATUS, EXECUTEDON) VALUES (?, 'Backup Running', 'SUCCESS', ?)",
				device, new Timestamp(System.currentTimeMillis() - 400 * DAY));
		// Adds 10001 audits one second apart, starting 40 days ago, so every one is past the
		// 30-day size. Together with the 400-day row, all 10002 rows must go.
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATIONNAME, OPERATIONSTATUS, EXECUTEDON) SELECT ?, 'Backup Running', 'SUCCESS',"
				+ " ?::timestamp + i * INTERVAL '1 second' FROM generate_series(1, 10001) i", device, new Timestamp(System.currentTimeMillis() - 40 * DAY));

		NCMCleanupUtil.getInstance().new NCMCleanupTask().run();

		assertEquals(0, insert("SELECT COUNT(*) FROM NCMOperationAudit"));
	}

	/**
	 * Binds the arguments by position starting at 1. Returns the first column of the first row, or
	 * null when the query returns no rows. The connection, statement and result set are all closed
	 * on return.
	 */
	private String text(String query, Object... args) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(query)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
