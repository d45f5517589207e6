/*
 * Checks the ncmsettings drill-downs for backup status and configuration conflicts within one
 * device group. groupOfThreeDevices adds four devices, puts three of them in group core and reads
 * its id before each test. Each test seeds audit, backup-state or conflict rows straight into the
 * database, then reads the device names from a column through column.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Backup status and startup/running and baseline/running conflict drill-downs of a device group (ncmsettings).
 */
public class BackupConflictTest extends InventoryTestBase {

	/**
	 * Reassigned before every test, because each test starts from freshly added devices.
	 */
	private long coreA;
	private long coreB;
	private long coreC;
	private long group;

	@Before
	public void groupOfThreeDevices() throws Exception {
		coreA = addDevice("core-a", "10.3.0.1", "Cisco Switch", "C3750", "12.2");
		coreB = addDevice("core-b", "10.3.0.2", "Cisco Switch", "C2960", "15.0");
		coreC = addDevice("core-c", "10.3.0.3", "Cisco Switch", "C2960", "15.0");
		// Kept out of the group, so it appears only in a query made without a group.
		addDevice("other", "10.3.0.9", "Juniper Router", "MX80", "18.1");
		assertTrue(post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", "core", "ComponentSelection", "Devices",
				"SELECTEDDEVICES", coreA + "," + coreB + "," + coreC).getBoolean("isSuccess"));
		// The insert helper runs this SELECT to return the new group's id.
		group = insert("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'core'");
	}

	@Test
	public void backupStatusFollowsTheLatestBackupOfEachDevice() throws Exception {
		// core-a and core-b get backup audit entries; core-c gets only an SSH Access entry, not a
		// backup.
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATIONNAME, OPERATIONSTATUS) VALUES (?, 'BackupRunningConfig', 'FAILURE'),"
				+ " (?, 'Backup', 'SUCCESS'), (?, 'Backup', 'SUCCESS'), (?, 'BackupStartupConfig', 'FAILURE'), (?, 'SSH Access', 'SUCCESS')",
				coreA, coreA, coreB, coreB, coreC);
		// Only core-a (SUCCESS at 1000) and core-b (FAILURE at 2000) get a backup state; core-c
		// has none, which is why it lands under not_backed_up.
		sql("INSERT INTO NCMBackupStateHolder (RESOURCEID, BACKUP_STATUS, \"timestamp\") VALUES (?, 'SUCCESS', 1000), (?, 'FAILURE', 2000)", coreA, coreB);
		JSONObject success = get("ncmsettings/backupStatus", "DEVICE_GROUP_ID", "" + group, "status", "success");
		assertEquals("core-a", column(success, 2));
		// In each row's cell array, index 1 is the status, 4 the address and 7 the timestamp.
		JSONArray cell = success.getJSONArray("rows").getJSONObject(0).getJSONArray("cell");
		assertEquals("SUCCESS", cell.getString(1));
		assertEquals("10.3.0.1", cell.getString(4));
		assertEquals(1000, cell.getLong(7));
		assertEquals("core-b", column(get("ncmsettings/backupStatus", "DEVICE_GROUP_ID", "" + group, "status", "failure"), 2));
		assertEquals("core-c", column(get("ncmsettings/backupStatus", "DEVICE_GROUP_ID", "" + group, "status", "not_backed_up"), 2));
		// rows=1 limits the page to one row, while records still counts both devices that have a
		// backup state; core-c is not among them.
		JSONObject all = get("ncmsettings/backupStatus", "DEVICE_GROUP_ID", "" + group, "rows", "1");
		assertEquals(2, all.getInt("records"));
		assertEquals(2, all.getInt("total"));
		// an unknown group has no devices
		assertEquals(0, get("ncmsettings/backupStatus", "DEVICE_GROUP_ID", "999").getJSONArray("rows").length());
	}

	@Test
	public void conflictDrillDownsSplitTheGroup() throws Exception {
		// Startup/running conflicts: core-a conflicts and core-b does not; core-c has no row, so
		// it counts as not backed up.
		sql("INSERT INTO NCMResourcesConfConflict (RESOURCEID, ISCONFLICT) VALUES (?, TRUE), (?, FALSE)", coreA, coreB);
		// Baseline/running conflicts: core-c conflicts and core-a does not.
		sql("INSERT INTO NCMBaseRunningConflict (RESOURCEID, ISCONFLICT) VALUES (?, FALSE), (?, TRUE)", coreA, coreC);
		String dg = "" + group;
		JSONObject conflicts = get("ncmsettings/configConflicts", "DG_ID", dg);
		assertEquals("core-a", column(conflicts, 1));
		// A conflict row's cell holds the id, name, address, display type and the conflict flag,
		// in that order.
		assertEquals("[" + coreA + ",\"core-a\",\"10.3.0.1\",\"" + sqlValue("SELECT DISPLAYTYPE FROM NCMDevices WHERE RESOURCEID = ?", coreA) + "\",true]",
				conflicts.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").toString());
		assertEquals("core-b", column(get("ncmsettings/configNoConflicts", "DG_ID", dg), 1));
		assertEquals("core-c", column(get("ncmsettings/configNotBackedUp", "DG_ID", dg), 1));
		// without a group: every device of the user
		assertEquals("core-c,other", column(get("ncmsettings/configNotBackedUp"), 1));
		assertEquals("core-c", column(get("ncmsettings/baseRunningConflict", "DG_ID", dg), 1));
		assertEquals("core-a", column(get("ncmsettings/baseRunningNoConflict", "DG_ID", dg), 1));
	}
}
