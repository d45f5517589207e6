package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Last operation of a device, and stopping operations in progress (refused by the licence check).
 */
public class InventoryOperationStatusTest extends InventoryTestBase {

	private long r1;
	private long r2;

	@Before
	public void devices() throws Exception {
		r1 = addDevice("r1", "10.5.0.1", "Juniper Router", "MX5", "20.1");
		r2 = addDevice("r2", "10.5.0.2", "Juniper Router", "MX5", "20.1");
	}

	private String status(long resId) throws Exception {
		return (String) sqlValue("SELECT OPERATIONSTATUS FROM NCMOperationStateHolder WHERE RESOURCEID = " + resId);
	}

	@Test
	public void lastOperationByIdAndAddress() throws Exception {
		sql("UPDATE NCMOperationStateHolder SET OPERATIONTYPE = 'Backup', OPERATIONSTATUS = 'SUCCESS', LASTOPERATIONTIME = 1700000000000 WHERE RESOURCEID = ?", r2);
		JSONObject byId = get("ncmsettings/lastOperationDetails", "deviceId", String.valueOf(r2));
		assertEquals("SUCCESS", byId.getString("lastopstat"));
		assertEquals("Backup", byId.getString("lastoptype"));
		assertEquals(1700000000000L, byId.getLong("lastsuccess"));
		assertEquals("NOT_YET", get("ncmsettings/lastOperationDetails", "ip", "10.5.0.1").getString("lastopstat"));
		JSONObject unknown = get("ncmsettings/lastOperationDetails", "ip", "10.9.9.9");
		assertEquals("Not Available", unknown.getString("lastopstat"));
		assertEquals(0, unknown.getLong("lastsuccess"));
	}

	@Test
	public void stopOperationIsRefusedByTheLicenceAndRolledBack() throws Exception {
		long past = System.currentTimeMillis() - 60000;
		sql("UPDATE NCMOperationStateHolder SET OPERATIONTYPE = 'Backup', OPERATIONSTATUS = 'INPROGRESS', ENDTIME = ? WHERE RESOURCEID = ?", past, r1);
		JSONObject result = post("ncmsettings/stopOperation", "RESOURCEID", "[" + r1 + "," + r2 + "]");
		assertFalse(result.getBoolean("isSuccess"));
		assertEquals("The license does not permit this operation.", result.getString("statusMsg"));
		assertEquals("INPROGRESS", status(r1));

		// nothing in progress (r2) or still running (r1 without a past end time): nothing to stop
		sql("UPDATE NCMOperationStateHolder SET ENDTIME = 0 WHERE RESOURCEID = ?", r1);
		result = post("ncmsettings/stopOperation", "RESOURCEID", r1 + "," + r2);
		assertTrue(result.getBoolean("isSuccess"));
		assertEquals("There are no operations in progress to stop.", result.getString("statusMsg"));
	}
}
