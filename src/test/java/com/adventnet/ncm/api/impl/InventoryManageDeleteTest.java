package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;

import java.sql.Timestamp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Managing (refused by the licence check), unmanaging and deleting devices, and the RMM shortfall.
 */
public class InventoryManageDeleteTest extends InventoryTestBase {

	private long r1;
	private long r2;

	@Before
	public void devices() throws Exception {
		r1 = addDevice("r1", "10.8.0.1", "Juniper Router", "MX5", "20.1");
		r2 = addDevice("r2", "10.8.0.2", "Juniper Router", "MX5", "20.1");
	}

	private Object managed(long resId) throws Exception {
		return sqlValue("SELECT MANAGED FROM ManagedStateHolder WHERE RESOURCEID = ?", resId);
	}

	@Test
	public void unmanageThenManageIsRefusedByTheLicence() throws Exception {
		JSONObject result = post("ncmsettings/unmanage", "RESOURCEID", r1 + "," + r2);
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals("The devices are unmanaged.", result.getString("statusMsg"));
		assertEquals(false, managed(r1));
		assertEquals(2L, sqlValue("SELECT COUNT(*) FROM NCMOperationAudit WHERE OPERATIONNAME = 'Unmanage' AND MESSAGE = 'The devices are unmanaged.'"));

		result = post("ncmsettings/manage", "RESOURCEID", String.valueOf(r1));
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("The license does not permit this operation.", result.getString("statusMsg"));
		assertEquals(false, managed(r1));
		assertEquals(0L, sqlValue("SELECT COUNT(*) FROM NCMOperationAudit WHERE OPERATIONNAME = 'Manage'"));
	}

	@Test
	public void managingManagedDevicesNeedsNoLicence() throws Exception {
		JSONObject result = post("ncmsettings/manage", "RESOURCEID", "[" + r1 + "]");
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals(true, managed(r1));
	}

	@Test
	public void elementLicenceManagesTheHostNodesFirst() throws Exception {
		post("ncmsettings/unmanage", "RESOURCEID", String.valueOf(r1));
		sql("INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('r1.lab', '10.8.0.1')");
		sql("INSERT INTO ManagedObject (NAME, MANAGED) VALUES ('r1.lab', FALSE)");
		System.setProperty("ncm.license.elementBased", "true");
		try {
			// r2 has no node in the host, so nothing of it is managed
			JSONObject result = post("ncmsettings/manage", "RESOURCEID", String.valueOf(r2));
			assertFalse(result.getBoolean("isSuccess"));

			// r1's node 'r1.lab' is managed in the host; managing it in NCM then stops at the licence check
			result = post("ncmsettings/manage", "RESOURCEID", r1 + "," + r2);
			assertTrue(result.getBoolean("isSuccess"));
			assertEquals(false, managed(r1));
		} finally {
			System.clearProperty("ncm.license.elementBased");
		}
	}

	@Test
	public void deleteDeviceRemovesItAndAllItsRows() throws Exception {
		sql("INSERT INTO TopoObject (NAME, IPADDRESS) VALUES ('r1.lab', '10.8.0.1')");
		sql("INSERT INTO ManagedObject (NAME) VALUES ('r1.lab')");
		long file = insert("INSERT INTO NCMConfigFile (FILE_TYPE) VALUES ('Running') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", r1, file);
		long version = insert("INSERT INTO NCMVersion (VERSION_NO, \"timestamp\") VALUES (1, ?) RETURNING VERSION_ID", new Timestamp(System.currentTimeMillis()));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", file, version);

		JSONObject result = post("ncmsettings/deleteDevice", "DEVICE_IDS", String.valueOf(r1));
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals("The devices were deleted.", result.getString("statusMsg"));
		assertEquals(0L, sqlValue("SELECT COUNT(*) FROM NCMDevices WHERE RESOURCEID = ? OR RESOURCENAME = 'IF_10.8.0.1'", r1));
		assertEquals(0L, sqlValue("SELECT COUNT(*) FROM NCMVersion"));
		assertEquals(0L, sqlValue("SELECT COUNT(*) FROM IPv4Address WHERE ADDRESS = '10.8.0.1'"));
		assertEquals(0L, sqlValue("SELECT COUNT(*) FROM SnmpConnectionSpec WHERE ConnectionID = 'Snmp_10.8.0.1'"));
		assertEquals(0L, sqlValue("SELECT COUNT(*) FROM TopoObject"));
		assertEquals(1L, sqlValue("SELECT COUNT(*) FROM NCM_UserAudit WHERE REASON = 'Device r1 deleted by admin'"));
		assertEquals(1, get("ncmsettings/getDeviceCount").getInt("count"));
		assertFalse(get("ncmsettings/isIPAvailable", "IPADDRESS", "10.8.0.1").getBoolean("isSuccess"));

		result = post("ncmsettings/deleteDevice", "DEVICE_IDS", "");
		assertEquals("No devices available to delete", result.getString("statusMsg"));
	}

	@Test
	public void rmmShortfallOnlyOnRmmServers() throws Exception {
		JSONObject result = post("ncmsettings/handleRMMShortfall", "DEVICE_IDS", String.valueOf(r2));
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals(1L, sqlValue("SELECT COUNT(*) FROM NCMDevices WHERE RESOURCEID = ?", r2));
		NmsUtil.isRMMProbe = true;
		try {
			// a probe deletes the devices the central has no licence for
			result = post("ncmsettings/handleRMMShortfall", "DEVICE_IDS", String.valueOf(r2));
			assertTrue(result.getBoolean("isSuccess"));
			assertEquals(0L, sqlValue("SELECT COUNT(*) FROM NCMDevices WHERE RESOURCEID = ?", r2));
		} finally {
			NmsUtil.isRMMProbe = false;
		}
	}
}
