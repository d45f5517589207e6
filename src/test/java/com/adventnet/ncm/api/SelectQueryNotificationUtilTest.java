/*
 * Checks that STATUS in NCMResourceStateHolder follows the managed flag and the credential
 * validity. device seeds a device across four tables, and status reads its STATUS back. The first
 * test goes through the manage and unmanage endpoints. The second saves the objects returned by
 * SelectQueryNotificationUtil through the persistence layer and then reads the status.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.ApiTestBase;
import com.adventnet.ncm.util.NCMLookupUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * The state holder follows the managed flag (managing and unmanaging devices) and the
 * credential validity once the returned object is saved.
 */
public class SelectQueryNotificationUtilTest extends ApiTestBase {

	/**
	 * Every device starts as UNKNOWN; a null validity writes no NCMCredentialValidity row at all.
	 */
	private long device(String name, boolean managed, Boolean validity) throws Exception {
		long id = insert("INSERT INTO NCMDevices (RESOURCENAME) VALUES (?) RETURNING RESOURCEID", name);
		sql("INSERT INTO NCMResourceStateHolder (RESOURCEID, STATUS) VALUES (?, 'UNKNOWN')", id);
		sql("INSERT INTO ManagedStateHolder (RESOURCEID, MANAGED) VALUES (?, ?)", id, managed);
		if (validity != null) {
			sql("INSERT INTO NCMCredentialValidity (RESOURCEID, VALIDITY) VALUES (?, ?)", id, validity);
		}
		return id;
	}

	/**
	 * Returns null when the device has no state row.
	 */
	private String status(long id) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT STATUS FROM NCMResourceStateHolder WHERE RESOURCEID = ?")) {
			ps.setLong(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void unmanageAndManageSetTheStatus() throws Exception {
		long valid = device("r1", true, true);
		long invalid = device("r2", true, false);
		long unchecked = device("r3", true, null);
		// The ids are sent as one comma-separated RESOURCEID value.
		assertTrue(post("ncmsettings/manage", "RESOURCEID", valid + "," + invalid + "," + unchecked).getBoolean("isSuccess"));
		assertEquals("READY", status(valid));
		assertEquals("NOTREADY", status(invalid));
		// A device with no validity row ends NOTREADY, the same as one with invalid credentials.
		assertEquals("NOTREADY", status(unchecked));

		assertTrue(post("ncmsettings/unmanage", "RESOURCEID", valid + "," + invalid).getBoolean("isSuccess"));
		assertEquals("DISABLED", status(valid));
		assertEquals("DISABLED", status(invalid));
		// unchecked was not in the unmanage list, so it keeps NOTREADY.
		assertEquals("NOTREADY", status(unchecked));
	}

	@Test
	public void credentialUpdateLeavesUnmanagedDevicesDisabled() throws Exception {
		long managed = device("r1", true, null);
		long unmanaged = device("r2", false, null);
		SelectQueryNotificationUtil util = SelectQueryNotificationUtil.getInstance();
		// The util only builds the changes; the status moves only once persistence.update saves
		// them. The array overload handles both ids in one object.
		NCMLookupUtil.getInstance().getPersistence().update(util.updateCredentialResourceStateHolder(new Long[] {managed, unmanaged}, true));
		assertEquals("READY", status(managed));
		// Valid credentials do not lift an unmanaged device out of DISABLED.
		assertEquals("DISABLED", status(unmanaged));
		// The single-id overload with false moves the managed device to NOTREADY.
		NCMLookupUtil.getInstance().getPersistence().update(util.updateCredentialResourceStateHolder(managed, false));
		assertEquals("NOTREADY", status(managed));
		// a null validity fails the whole batch
		sql("UPDATE ManagedStateHolder SET MANAGED = TRUE WHERE RESOURCEID = ?", unmanaged);
		// The device is now managed but has a validity row holding NULL.
		sql("INSERT INTO NCMCredentialValidity (RESOURCEID, VALIDITY) VALUES (?, NULL)", unmanaged);
		// The method returns null instead of a partial result for the other id.
		assertNull(util.updateManagedResourceStateHolder(new Long[] {managed, unmanaged}, true));
	}
}
