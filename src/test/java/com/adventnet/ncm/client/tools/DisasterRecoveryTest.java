package com.adventnet.ncm.client.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.impl.ReportTestSupport;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Disaster recovery: the configuration export and database backup schedules (installed disabled, set by
 * DisasterRecoveryUtil.updateSchedule), their workflows run by the task engine, exports to a local folder, mails to a
 * peer on 127.0.0.1, SMB storage up to the connection; BackupConfigUtil's stand-alone main.
 */
public class DisasterRecoveryTest extends ReportTestSupport {

	private File storage;

	@Before
	public void install() throws Exception {
		DisasterRecoveryTask.createDefaultSchedules();
		storage = Files.createTempDirectory("ncm-dr").toFile();
	}

	@After
	public void removeStorage() throws Exception {
		try (Stream<Path> files = Files.walk(storage.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private long deviceWithVersion(String name, String ip, String config) throws Exception {
		long id = device(name, ip, "Cisco", "CiscoRouter", "2911", "15.1");
		long fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE, FILE_FORMAT) VALUES ('Running', 'Text') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", id, fileId);
		long v1 = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS) VALUES (1, 'old'::bytea) RETURNING VERSION_ID");
		long v2 = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS) VALUES (2, ?) RETURNING VERSION_ID", config.getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?), (?, ?)", fileId, v1, fileId, v2);
		sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?)", fileId, v2);
		return id;
	}

	private static NCMHttpRequestWrapper request(String... params) {
		HashMap map = new HashMap();
		for (int i = 0; i + 1 < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return new NCMHttpRequestWrapper("/client/tools/disasterRecovery", map, new HashMap());
	}

	private void runWorkflow(String workflow, String scheduleName, Callable<Boolean> done) throws Exception {
		Row input = DataAccess.get("Task_Input", new Criteria(new Column("Task_Input", "SCHEDULE_ID"),
				insert("SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = ?", scheduleName), 0)).getFirstRow("Task_Input");
		NCMTaskEngine.getInstance().executeAsynchronously(workflow, 0L, input, null, 0, null, "test");
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(200);
		}
	}

	@Test
	public void configurationExportIsScheduledRunAndMailed() throws Exception {
		long a = deviceWithVersion("core-1", "127.0.0.21", "hostname core-1\n");
		long b = deviceWithVersion("core-2", "127.0.0.22", "hostname core-2\n");
		deviceWithVersion("edge-9", "127.0.0.29", "hostname edge-9\n");
		group("Core", a, b);
		DisasterRecoveryUtil util = DisasterRecoveryUtil.getInstance();
		util.updateSchedule(request("SCHEDULE_TYPE", "DAILY", "DAILY_TIMER_HOURS", "2", "DAILY_TIMER_MINUTES", "30", "STORAGE", storage.getPath(),
				"isDeviceGroup", "true", "DG_GROUP_EXPORT", "Core", "IS_ALLCONFIG_SAME_FOLDER", "false", "TO_ADDRESS", "dr@example.org,ops@example.org"), false);

		HashMap shown = util.getValuesToDisplay(false);
		assertEquals("DAILY", shown.get("SCHEDULE_TYPE"));
		assertEquals("2", shown.get("TIMER_HOURS"));
		assertEquals("30", shown.get("TIMER_MINUTES"));
		assertEquals(storage.getPath(), shown.get("CONFIG_STORAGE"));
		assertEquals("Core", shown.get("ASSOCIATED_DG"));
		assertEquals(Boolean.FALSE, shown.get("DISABLE_SCHEDULE"));
		assertNotNull(shown.get("NEXT_SCHEDULE_TIME"));
		assertEquals("dr@example.org,ops@example.org", util.getToAddressDisplayString(DisasterRecoveryUtil.CONFIG_EXPORT));

		try (MailPeer mail = new MailPeer()) {
			useMailServer(mail);
			runWorkflow("ExportConfigurationWF", "ExportConfiguration_NCM", () -> !mail.messages.isEmpty());
			File folder = new File(storage, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + "Core" + File.separator + "Cisco");
			assertEquals("hostname core-1\n", new String(Files.readAllBytes(new File(folder, "127.0.0.21/core-1_Running_Version2.txt").toPath()), StandardCharsets.UTF_8));
			assertTrue(new File(folder, "127.0.0.22/core-2_Running_Version2.txt").isFile());
			assertFalse(new File(folder, "127.0.0.29").exists());
			assertEquals("[dr@example.org, ops@example.org]", mail.recipients.toString());
			String message = mail.messages.get(0);
			String body = new String(Base64.getMimeDecoder().decode(message.substring(message.indexOf("\n\n") + 2).trim()), StandardCharsets.UTF_8);
			assertTrue(body, body.contains("Export Configuration"));
		}
		assertEquals("CONFIG_EXPORT,MANUAL,SUCCESS,System", text("SELECT TYPE || ',' || EXECUTION_TYPE || ',' || STATUS || ',' || LOGIN_NAME FROM NCMDisasterExecAudit"));

		util.exportConfigurationsNow(DisasterRecoveryUtil.MANUAL_EXECUTION, "admin");
		runWorkflowDone(() -> insert("SELECT COUNT(*) FROM NCMDisasterExecAudit WHERE LOGIN_NAME = 'admin'") == 1);
		assertEquals("MANUAL,SUCCESS", text("SELECT EXECUTION_TYPE || ',' || STATUS FROM NCMDisasterExecAudit WHERE LOGIN_NAME = 'admin'"));
	}

	@Test
	public void installedExportTakesAllDevices() throws Exception {
		deviceWithVersion("core-1", "127.0.0.21", "hostname core-1\n");
		deviceWithVersion("edge-9", "127.0.0.29", "hostname edge-9\n");
		sql("UPDATE Default_Task_Input SET VARIABLE_VALUE = ? WHERE VARIABLE_NAME = 'CONFIG_STORAGE'", storage.getPath());
		runWorkflow("ExportConfigurationWF", "ExportConfiguration_NCM", () -> insert("SELECT COUNT(*) FROM NCMDisasterExecAudit") == 1);
		assertEquals("CONFIG_EXPORT,SUCCESS", text("SELECT TYPE || ',' || STATUS FROM NCMDisasterExecAudit"));
		File folder = new File(storage, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + "Cisco");
		assertTrue(new File(folder, "127.0.0.21/core-1_Running_Version2.txt").isFile());
		assertTrue(new File(folder, "127.0.0.29/edge-9_Running_Version2.txt").isFile());
	}

	@Test
	public void exportGoesOnPastADeviceWithoutAddressAndFails() throws Exception {
		long lost = deviceWithVersion("lost-1", "127.0.0.31", "hostname lost-1\n");
		sql("DELETE FROM NEComponent WHERE NETWORKELEMENTID = ?", lost);
		deviceWithVersion("edge-9", "127.0.0.29", "hostname edge-9\n");
		sql("UPDATE Default_Task_Input SET VARIABLE_VALUE = ? WHERE VARIABLE_NAME = 'CONFIG_STORAGE'", storage.getPath());
		runWorkflow("ExportConfigurationWF", "ExportConfiguration_NCM", () -> insert("SELECT COUNT(*) FROM NCMDisasterExecAudit") == 1);
		assertEquals("CONFIG_EXPORT,FAILURE", text("SELECT TYPE || ',' || STATUS FROM NCMDisasterExecAudit"));
		File folder = new File(storage, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + "Cisco");
		assertTrue(new File(folder, "127.0.0.29/edge-9_Running_Version2.txt").isFile());
	}

	@Test
	public void exportOfSeveralGroupsGoesOnPastAFailingGroup() throws Exception {
		long lost = deviceWithVersion("lost-1", "127.0.0.31", "hostname lost-1\n");
		sql("DELETE FROM NEComponent WHERE NETWORKELEMENTID = ?", lost);
		group("Core", lost);
		group("Edge", deviceWithVersion("edge-9", "127.0.0.29", "hostname edge-9\n"));
		sql("UPDATE Default_Task_Input SET VARIABLE_VALUE = ? WHERE VARIABLE_NAME = 'CONFIG_STORAGE'", storage.getPath());
		sql("UPDATE Default_Task_Input SET VARIABLE_VALUE = 'Core,Edge' WHERE VARIABLE_NAME = 'ASSOCIATED_DG'");
		runWorkflow("ExportConfigurationWF", "ExportConfiguration_NCM", () -> insert("SELECT COUNT(*) FROM NCMDisasterExecAudit") == 1);
		assertEquals("CONFIG_EXPORT,FAILURE", text("SELECT TYPE || ',' || STATUS FROM NCMDisasterExecAudit"));
		File folder = new File(storage, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + "Edge" + File.separator + "Cisco");
		assertTrue(new File(folder, "127.0.0.29/edge-9_Running_Version2.txt").isFile());
	}

	@Test
	public void databaseBackupKeepsTheNewestZips() throws Exception {
		DisasterRecoveryUtil util = DisasterRecoveryUtil.getInstance();
		util.updateSchedule(request("SCHEDULE_TYPE", "WEEKLY", "WEEKLY_SCHEDULE", "2", "WEEKLY_TIMER_HOURS", "3", "WEEKLY_TIMER_MINUTES", "15",
				"STORAGE", storage.getPath(), "MAINTAIN_BACKUP_ENABLED", "true", "MAINTAIN_BACKUP_SIZE", "1", "TO_ADDRESS", "dba@example.org"), true);
		HashMap shown = util.getValuesToDisplay(true);
		assertEquals("WEEKLY", shown.get("SCHEDULE_TYPE"));
		assertEquals(2, ((Number) shown.get("WEEKLY_SCHEDULE")).intValue());
		assertEquals("1", shown.get(DisasterRecoveryUtil.MAINTAIN_BACKUP_SIZE));
		File old = new File(storage, "ncm_backup_2000-01-01_00-00-00.zip");
		Files.write(old.toPath(), new byte[] {1});
		old.setLastModified(System.currentTimeMillis() - 86400000L);

		runWorkflow("DatabaseBackupWF", "DatabaseBackup_NCM", () -> insert("SELECT COUNT(*) FROM NCMDisasterExecAudit") == 1);
		assertEquals("DB_BACKUP,SUCCESS", text("SELECT TYPE || ',' || STATUS FROM NCMDisasterExecAudit"));
		File[] zips = storage.listFiles((d, n) -> n.endsWith(".zip"));
		assertEquals(1, zips.length);
		assertFalse(old.exists());
		try (ZipFile zip = new ZipFile(zips[0])) {
			String dump = new String(zip.getInputStream(zip.entries().nextElement()).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(dump.contains("CREATE TABLE public.ncmdisasterexecaudit"));
		}
	}

	@Test
	public void databaseBackupMailsEveryRunWhenNotOnlyOnFailure() throws Exception {
		DisasterRecoveryUtil.getInstance().updateSchedule(request("SCHEDULE_TYPE", "DAILY", "DAILY_TIMER_HOURS", "1", "DAILY_TIMER_MINUTES", "0",
				"STORAGE", storage.getPath(), DisasterRecoveryUtil.EMAIL_ONLY_ON_FAILURE, "false", "TO_ADDRESS", "dba@example.org"), true);
		assertEquals("false", text("SELECT d.VARIABLE_VALUE FROM Default_Task_Input d JOIN Task_Input t ON t.INSTANCE_ID = d.INSTANCE_ID"
				+ " JOIN Schedule s ON s.SCHEDULE_ID = t.SCHEDULE_ID WHERE s.SCHEDULE_NAME = 'DatabaseBackup_NCM' AND d.VARIABLE_NAME = 'EMAIL_ONLY_ON_FAILURE'"));
	}

	@Test
	public void smbStorageIsTriedAndRefusedWithoutAShare() throws Exception {
		assertFalse(DisasterRecoveryUtil.checkAndCreateDirectory("smb://WORK;backup:secret@127.0.0.1/configs/ncm/", false));
		assertEquals("backup", DisasterRecoveryUtil.getSMBDetailsformURL("smb://WORK;backup:secret@127.0.0.1/configs/").get("userName"));
		assertTrue(DisasterRecoveryUtil.checkAndCreateDirectory(new File(storage, "local/exports").getPath(), true));
	}

	@Test
	public void standAloneExportOfADeviceGroup() throws Exception {
		long a = deviceWithVersion("core-1", "127.0.0.21", "hostname core-1\n");
		deviceWithVersion("edge-9", "127.0.0.29", "hostname edge-9\n");
		group("Core Routers", a);
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Ddb.url=" + System.getProperty("db.url"),
				"-Dserver.home=" + storage.getPath(), "com.adventnet.ncm.utilities.BackupConfigUtil", "Core", "Routers").redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(output, 0, p.waitFor());
		File folder = new File(storage, "config_backup" + File.separator + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + File.separator + "CoreRouters");
		assertTrue(output, new File(folder, "Cisco/127.0.0.21/core-1_Running_Version2.txt").isFile());
		assertFalse(new File(folder, "Cisco/127.0.0.29").exists());
	}

	private void runWorkflowDone(Callable<Boolean> done) throws Exception {
		long deadline = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(200);
		}
	}

	private String text(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				ResultSet rs = c.createStatement().executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}
}
