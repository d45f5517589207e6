/*
 * Builds SSH-managed test devices by writing the protocol, credential, command and operation rows
 * the task engine reads. Each device gets a CLIDevicePeer whose port is recorded in the device's
 * credentials. Peers are kept by resource id, so tests can change their answers or read what they
 * received, and each one left there is closed after the test. Before each test the versioning
 * cache is cleared. runConfigExecution, waitFor and text let subclasses start a task and then poll
 * the database for its outcome.
 */
package com.adventnet.ncm.devicemgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.CLIDevicePeer;
import com.adventnet.ncm.api.impl.ReportTestSupport;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMTaskNotifier;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.ncm.versioning.utils.VersionUtils;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

/**
 * Devices of personality CiscoRouter reached over SSH at a CLI peer on 127.0.0.1 (CLIDevicePeer), with the operations
 * BackupRunningConfig ("show running-config") and UploadRunningConfig (each line of the content), and when it has a startup
 * configuration BackupStartupConfig ("show startup-config") and UploadStartupConfig, and the clean-up rule that drops "Building configuration..." from
 * fetched files. Helpers run tasks through the task engine and wait for results.
 */
public abstract class DeviceBackupTestBase extends ReportTestSupport {

	/**
	 * Maps resource id to the device's peer; stopPeers closes each one still here after the test.
	 */
	protected final Map<Long, CLIDevicePeer> peers = new HashMap<Long, CLIDevicePeer>();

	/** The tables were emptied under the running server, so file ids come again: forget the cached maximum version numbers. */
	@Before
	public void forgetCachedVersions() throws Exception {
		// Reads a private static field by reflection. The field can be null when nothing has been
		// versioned yet, hence the check.
		Field cache = VersionUtils.class.getDeclaredField("cachedMaximumVersionNo");
		cache.setAccessible(true);
		Object map = cache.get(null);
		if (map != null) {
			((Map) map).clear();
		}
	}

	@After
	public void stopPeers() throws Exception {
		for (CLIDevicePeer peer : peers.values()) {
			peer.close();
		}
	}

	/** A managed SSH device whose running and startup configurations are the texts given (null: the device has none). */
	protected long sshDevice(String name, String running, String startup) throws Exception {
		Map<String, String> answers = new HashMap<String, String>();
		if (running != null) {
			// The banner line put before the running configuration is what the correction rule
			// below deletes from backed-up files.
			answers.put("show running-config", "Building configuration...\n" + running);
		}
		if (startup != null) {
			answers.put("show startup-config", startup);
		}
		// Commands sent during uploads answer with empty output, so the upload steps get a reply.
		for (String cmd : new String[] {"configure terminal", "end", "copy running-config startup-config"}) {
			answers.put(cmd, "");
		}
		CLIDevicePeer peer = new CLIDevicePeer("netadmin", "s3cret", name + "#", answers);
		long id = device(name, "127.0.0.1", "Cisco", "CiscoRouter", "2911", "15.1");
		peers.put(id, peer);
		// DO UPDATE rather than DO NOTHING, so RETURNING yields the existing id when SSH is
		// already present from an earlier device. On a conflict, DO NOTHING returns no row.
		long ssh = insert("INSERT INTO NCMProtocol (PROTOCOLNAME) VALUES ('SSH') ON CONFLICT (PROTOCOLNAME) DO UPDATE SET PROTOCOLNAME = EXCLUDED.PROTOCOLNAME"
				+ " RETURNING PROTOCOLID");
		// The combination is tied to the template of the device just inserted and uses SSH for
		// both management and transfer.
		long combination = insert("INSERT INTO NCMProtocolCombination (DEVICETEMPLATEID, MANAGEMENTPROTOCOLID, TRANSFERPROTOCOLID, DISPLAYNAME) VALUES ("
				+ "(SELECT DEVICETEMPLATEID FROM NCMResourcesInfo WHERE RESOURCEID = ?), ?, ?, 'SSH') RETURNING DEVICEPROTOCOLID", id, ssh, ssh);
		sql("INSERT INTO NCMResourcesProtocol (RESOURCEID, DEVICEPROTOCOLID) VALUES (?, ?)", id, combination);
		sql("INSERT INTO NCMCredentialValidity (RESOURCEID, VALIDITY) VALUES (?, TRUE)", id);
		credential(id, ssh, "SSH_LoginName", "netadmin");
		credential(id, ssh, "SSH_Password", "s3cret");
		// The prompt "#" matches the end of the peer's prompt, which is the name followed by "#".
		// ScheduledBackupTest changes it so that login waits.
		credential(id, ssh, "SSH_Prompt", "#");
		credential(id, ssh, "SSH_RemotePort", String.valueOf(peer.getPort()));
		// Command records and execution groups are shared by all devices of a test, so conflicts
		// on a second device are ignored.
		sql("INSERT INTO NCMCommandRecord (RECORDID, COMMAND) VALUES ('ShowRun', 'show running-config'), ('ShowStart', 'show startup-config'),"
				+ " ('ConfT', 'configure terminal'), ('ConfigLine', '{UserInput:ConfigContent}'), ('End', 'end'),"
				+ " ('CopyRunStart', 'copy running-config startup-config') ON CONFLICT DO NOTHING");
		// Group 103 sends configure terminal, then ConfigLine once per line of the ConfigContent
		// input because that step is iterative, then end.
		sql("INSERT INTO NCMExecutionGroupInfo (EXECUTIONGROUPID, SEQUENCEID, RECORDID, IS_ITERATIVE, ITERATIVE_KEY) VALUES (101, 1, 'ShowRun', FALSE, NULL),"
				+ " (102, 1, 'ShowStart', FALSE, NULL), (103, 1, 'ConfT', FALSE, NULL), (103, 2, 'ConfigLine', TRUE, 'ConfigContent'), (103, 3, 'End', FALSE, NULL),"
				+ " (104, 1, 'CopyRunStart', FALSE, NULL) ON CONFLICT DO NOTHING");
		operation(id, combination, "BackupRunningConfig", "Backup", 101, "Running", "ShowRun");
		operation(id, combination, "UploadRunningConfig", "Upload", 103, "Running", null);
		if (startup != null) {
			operation(id, combination, "BackupStartupConfig", "Backup", 102, "Startup", "ShowStart");
			operation(id, combination, "UploadStartupConfig", "Upload", 103, "Startup", null);
		}
		// insert is used here for its first column, the row count. The rule is added only while
		// the table is empty, so several devices in one test share one rule.
		if (insert("SELECT COUNT(*) FROM NCMFileContentCorrection") == 0) {
			sql("INSERT INTO NCMFileContentCorrection (PERSONALITY_NAME, OPERATION_TYPE, FILE_TYPE, ACTION, REGEX) VALUES"
					+ " ('CiscoRouter', 'Backup', 'Running', 'DELETE_LINE', '^Building configuration.*\\n')");
		}
		return id;
	}

	/**
	 * Registers one operation on the device. The operation row is upserted by name, so RETURNING
	 * gives its id on repeats, then mapped to its file type and bound to the execution group. A
	 * read record names the command whose response becomes the backed-up file. Without one, the
	 * operation takes the ConfigContent user input instead, as the upload operations do.
	 */
	private void operation(long id, long combination, String name, String type, int group, String fileType, String readRecord) throws Exception {
		long op = insert("INSERT INTO NCMOperation (OPERATIONNAME, OPERATIONTYPE) VALUES (?, ?) ON CONFLICT (OPERATIONNAME) DO UPDATE"
				+ " SET OPERATIONTYPE = EXCLUDED.OPERATIONTYPE RETURNING OPERATIONID", name, type);
		sql("INSERT INTO NCMOperationToFileMap (OPERATIONID, FILETYPE) VALUES (?, ?) ON CONFLICT DO NOTHING", op, fileType);
		sql("INSERT INTO NCMResourcesOperation (RESOURCEID, DEVICEPROTOCOLID, OPERATIONID, EXECUTIONGROUPID, TASKHANDLING) VALUES (?, ?, ?, ?, TRUE)",
				id, combination, op, group);
		if (readRecord != null) {
			sql("INSERT INTO NCMReadFromResponse (DEVICEPROTOCOLID, OPERATIONID, RECORDID) VALUES (?, ?, ?)", combination, op, readRecord);
		} else {
			sql("INSERT INTO NCMUserInputKey (DEVICEPROTOCOLID, OPERATIONID, USERINPUTKEY) VALUES (?, ?, 'ConfigContent')", combination, op);
		}
	}

	/**
	 * Each call adds a new definition row, a value row for the device and protocol, and the static
	 * value itself, linked by the returned ids.
	 */
	private void credential(long id, long protocol, String name, String value) throws Exception {
		long definition = insert("INSERT INTO NCMCredentialValueDef (CREDENTIALNAME) VALUES (?) RETURNING DEFINITIONID", name);
		long credential = insert("INSERT INTO NCMCredentialValue (RESOURCEID, PROTOCOLID, DEFINITIONID) VALUES (?, ?, ?) RETURNING CREDENTIALID", id, protocol, definition);
		sql("INSERT INTO NCMCredentialStaticValue (CREDENTIALID, CREDENTIALVALUE) VALUES (?, ?)", credential, value);
	}

	/** Runs ConfigExecutionTask with the details through the task engine and answers the details once it has run. */
	protected HashMap runConfigExecution(HashMap details) throws Exception {
		// The copy leaves the caller's map unchanged; the task gets the copy, and its notifier
		// marks it DONE.
		Object done = new Object();
		HashMap map = new HashMap(details);
		map.put("TaskNotifier", (NCMTaskNotifier) ctx -> {
			// The put and the notifyAll happen under the done lock; the caller polls the map
			// through waitFor rather than waiting on the lock.
			synchronized (done) {
				map.put("DONE", Boolean.TRUE);
				done.notifyAll();
			}
		});
		// The task runs on the engine asynchronously. waitFor polls for DONE for up to 30 seconds
		// and throws AssertionError if it never appears.
		NCMTaskEngine.getInstance().executeAsynchronously("ConfigExecutionTask", 0L, null, null, 0, map, "test");
		waitFor(() -> map.containsKey("DONE"), 30000);
		return map;
	}

	/**
	 * Checks the condition first, then again every 100 ms. It fails only once the deadline has
	 * passed with the condition still false, so a timeout of 0 still allows at least one check. An
	 * exception from the condition propagates to the caller.
	 */
	protected static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(100);
		}
	}

	/**
	 * Binds parameters from position 1 in order. The answer is the first column of the first row
	 * as a string, or null when there are no rows.
	 */
	protected String text(String query, Object... args) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement(query)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
