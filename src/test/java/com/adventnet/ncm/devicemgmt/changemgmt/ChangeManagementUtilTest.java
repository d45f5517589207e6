/*
 * Checks which change-management rules ChangeManagementUtil returns for a device and for a device
 * group. The helpers insert rules straight into the database and create groups through the
 * addDeviceGroup endpoint. The test then maps rules to devices directly and to groups under
 * different associating users, and asserts both the order and the content of the returned lists.
 */
package com.adventnet.ncm.devicemgmt.changemgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.api.impl.InventoryTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * The change-management rules of a device are those mapped to it, then those of the
 * groups it is in (members as the associating user sees them, or by the group's query when that
 * user is gone).
 */
public class ChangeManagementUtilTest extends InventoryTestBase {

	/**
	 * Inserts an enabled rule and returns its generated RULE_ID through the RETURNING clause.
	 */
	private long rule(String name) throws Exception {
		return insert("INSERT INTO NCMChangeMgmtRule (RULE_NAME, STATUS) VALUES (?, TRUE) RETURNING RULE_ID", name);
	}

	private long group(String name, long... devices) throws Exception {
		// Joins the ids with commas and puts a separator before every id except the first, so
		// devices (11, 12) give "11,12" and no devices give an empty string.
		StringBuilder ids = new StringBuilder();
		for (long d : devices) {
			ids.append(ids.length() > 0 ? "," : "").append(d);
		}
		assertTrue(post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", name, "ComponentSelection", "Devices", "SELECTEDDEVICES", ids.toString())
				.getBoolean("isSuccess"));
		// The endpoint reports only success, so the new group's id is read back by its name, and
		// group names must be unique within a test.
		return insert("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = ?", name);
	}

	@Test
	public void rulesMappedToTheDeviceAndItsGroups() throws Exception {
		long d1 = addDevice("router-1", "127.0.0.11", "Cisco IOS", "2900", "15.1");
		long d2 = addDevice("router-2", "127.0.0.12", "Cisco IOS", "2900", "15.1");
		long direct1 = rule("direct1");
		long direct2 = rule("direct2");
		long other = rule("other");
		long byAdmin = rule("byAdmin");
		long byGoneUser = rule("byGoneUser");
		sql("INSERT INTO NCMCMRuleResourceMap (RULE_ID, RESOURCEID) VALUES (?, ?), (?, ?), (?, ?)", direct1, d1, direct2, d1, other, d2);
		long admin = insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
		long core = group("core", d1);
		long all = group("all", d1, d2);
		// No login has id 9999, so the rule byGoneUser is associated by a user who no longer
		// exists; other is mapped both directly to d2 and through group all.
		sql("INSERT INTO NCMCMRuleDGMap (RULE_ID, DEVICE_GROUP_ID, ASSOCIATED_BY_ID) VALUES (?, ?, ?), (?, ?, ?), (?, ?, ?)",
				byAdmin, core, admin, byGoneUser, all, 9999L, other, all, admin);

		ChangeManagementUtil util = ChangeManagementUtil.getInstance();
		ArrayList forD1 = util.getRulesForResource(d1);
		// The two direct rules are expected first, in the order direct1 then direct2. The group
		// rules after them are compared as a set because their order is not asserted.
		assertEquals(Arrays.asList(direct1, direct2), forD1.subList(0, 2));
		assertEquals(new HashSet<Object>(Arrays.asList(byAdmin, byGoneUser, other)), new HashSet<Object>(forD1.subList(2, forD1.size())));
		// a rule mapped directly and through a group is named once
		assertEquals(Arrays.asList(other, byGoneUser), util.getRulesForResource(d2));
		// A resource with no mappings is expected to yield an empty list, not null.
		assertEquals(Arrays.asList(), util.getRulesForResource(12345L));
		// The group listing holds both rules mapped to all, whichever user associated them.
		assertEquals(new HashSet<Object>(Arrays.asList(byGoneUser, other)), new HashSet<Object>(util.getRulesForDeviceGroup(all)));
	}
}
