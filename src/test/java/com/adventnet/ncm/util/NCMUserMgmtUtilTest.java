/*
 * Checks which devices, reports and settings calls an Operator or a read-only administrator gets,
 * compared with an Administrator, using rows written straight into the database. Devices reach an
 * operator by one of three routes: a stored query kept for the login, a device group whose stored
 * query the login is given, or a tag the login is given. Requests made through call with an
 * operator's or auditor's key are compared with requests made through get, which sees all three
 * devices in the first test. NCMUserMgmtUtil is also called directly to check the same
 * assignments.
 */
package com.adventnet.ncm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.adventnet.ncm.api.impl.InventoryTestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * What an Operator or a read-only administrator may call and see, against an Administrator.
 */
public class NCMUserMgmtUtilTest extends InventoryTestBase {

	/**
	 * The refusal message the API puts in statusMsg; comparing against it tells a refusal apart
	 * from other failures, as the licence case does.
	 */
	private static final String DENIED = "You are not authorized to perform this operation.";

	/** A stored query over NCMDevices whose criteria keeps the given devices, as a device selection is kept. */
	private long deviceQuery(long... ids) throws Exception {
		long queryId = insert("INSERT INTO SelectQuery (STARTINDEX, NUMOFOBJECTS) VALUES (0, -1) RETURNING QUERYID");
		sql("INSERT INTO SelectTable (QUERYID, TABLENAME, TABLEALIAS) VALUES (?, 'NCMDevices', 'NCMDevices')", queryId);
		sql("INSERT INTO SelectColumn (QUERYID, COLUMNINDEX, TABLEALIAS, COLUMNNAME) VALUES (?, 0, 'NCMDevices', 'RESOURCEID')", queryId);
		// The criteria's logical representation "(1)" refers to the relational criterion numbered
		// 1 that is inserted below.
		long criteriaId = insert("INSERT INTO Criteria (QUERYID, LOGICALREPRESENTATION) VALUES (?, '(1)') RETURNING CRITERIAID", queryId);
		// Joins the ids with "::" between them, so ids 5 and 7 give "5::7".
		StringBuilder value = new StringBuilder();
		for (long id : ids) {
			value.append(value.length() > 0 ? "::" : "").append(id);
		}
		// The joined list goes into VALUE as a BIGINT comparison on NCMDevices.RESOURCEID, so the
		// query keeps exactly the listed devices.
		sql("INSERT INTO RelationalCriteria (QUERYID, CRITERIAID, RELATIONALCRITERIAID, TABLEALIAS, COLUMNNAME, COMPARATOR, VALUE, VALUE_DATATYPE, CASESENSITIVE)"
				+ " VALUES (?, ?, 1, 'NCMDevices', 'RESOURCEID', 8, ?, 'BIGINT', TRUE)", queryId, criteriaId, value.toString());
		return queryId;
	}

	/**
	 * Collects the "id" of each row in the order the grid returns them, so the list comparisons
	 * also check the order of the rows.
	 */
	private static List<Long> ids(JSONObject grid) {
		List<Long> ids = new ArrayList<Long>();
		JSONArray rows = grid.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			ids.add(rows.getJSONObject(i).getLong("id"));
		}
		return ids;
	}

	@Test
	public void operatorSeesOnlyTheDevicesAssignedToHim() throws Exception {
		long operator = operator("operator");
		long d1 = addDevice("router-1", "127.0.0.11", "Cisco IOS", "2900", "15.1");
		long d2 = addDevice("router-2", "127.0.0.12", "Cisco IOS", "2900", "15.1");
		long d3 = addDevice("switch-3", "127.0.0.13", "Cisco IOS", "2900", "15.1");
		// Keeps d1 and d3 for the operator through a stored query of his own, leaving d2 out.
		sql("INSERT INTO NCMUserDevicesInfo (LOGIN_ID, QUERY_ID) VALUES (?, ?)", operator, deviceQuery(d1, d3));
		assertEquals(List.of(d1, d3), ids(new JSONObject(call("GET", "ncmsettings/listAllDevices", "operatorkey"))));
		assertEquals(List.of(d1, d2, d3), ids(get("ncmsettings/listAllDevices")));
		NCMUserMgmtUtil util = NCMUserMgmtUtil.getInstance();
		// true because d2 is among the asked devices and is not assigned to the operator.
		assertEquals(true, util.isResourceAccessRestricted(new Long[] {d1, d2}, operator));
		// false because every asked device is among the operator's devices.
		assertEquals(false, util.isResourceAccessRestricted(new Long[] {d1, d3}, operator));
	}

	/**
	 * Adds an Operator whose API key is the name followed by "key", then gives the login a new
	 * user id and an AaaUser row named after it.
	 */
	private long operator(String name) throws Exception {
		long login = addUser(name, name + "key", "Operator");
		// the host gives every login a user record
		sql("UPDATE AaaLogin SET USER_ID = (SELECT nextval(pg_get_serial_sequence('aaauser', 'user_id'))) WHERE LOGIN_ID = ?", login);
		// The new user row takes the id just written to AaaLogin and uses the login name as its
		// first name.
		sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) SELECT USER_ID, NAME FROM AaaLogin WHERE LOGIN_ID = ?", login);
		return login;
	}

	@Test
	public void operatorsSeeTheDevicesOfTheirGroupOrTag() throws Exception {
		long groupUser = operator("groupuser");
		long tagUser = operator("taguser");
		long d1 = addDevice("router-1", "127.0.0.11", "Cisco IOS", "2900", "15.1");
		long d2 = addDevice("router-2", "127.0.0.12", "Cisco IOS", "2900", "15.1");
		long d3 = addDevice("switch-3", "127.0.0.13", "Cisco IOS", "2900", "15.1");
		// The group keeps d1 and d2 through its own stored query; only groupUser is given the
		// group.
		long group = insert("INSERT INTO NCMDeviceGroup (DEVICE_GROUP_NAME, SELECTQUERYID) VALUES ('core', ?) RETURNING DEVICE_GROUP_ID", deviceQuery(d1, d2));
		sql("INSERT INTO NCMUserDeviceGroupInfo (LOGIN_ID, DEVICE_GROUP_ID) VALUES (?, ?)", groupUser, group);
		// The tag is put on d3 alone and given only to tagUser, so each operator reaches a
		// different set of devices.
		long tag = insert("INSERT INTO NCMTag (TAGNAME) VALUES ('branch') RETURNING TAGID");
		sql("INSERT INTO NCMTagResource (TAG_ID, RESOURCEID) VALUES (?, ?)", tag, d3);
		sql("INSERT INTO NCMUserTagsInfo (TAG_ID, LOGIN_ID) VALUES (?, ?)", tag, tagUser);
		NCMUserMgmtUtil util = NCMUserMgmtUtil.getInstance();
		// The keys are compared as lists, so the map has to return d1 before d2.
		assertEquals(new ArrayList<Object>(List.of(d1, d2)), new ArrayList<Object>(util.getAvailableResourcesInfoForUser(groupUser).keySet()));
		assertEquals(new ArrayList<Object>(List.of(d3)), new ArrayList<Object>(util.getAvailableResourcesInfoForUser(tagUser).keySet()));
		// insert returns the first column of the query, which reads the existing admin login here.
		long admin = insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
		// The administrator has no assignment rows and still gets all three devices.
		assertEquals(3, util.getAvailableResourcesInfoForUser(admin).size());
	}

	@Test
	public void privateReportsAreForTheirOwnerAndAdministrators() throws Exception {
		long admin = insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
		addUser("operator", "operatorkey", "Operator");
		// Both reports belong to the administrator; only IS_PUBLIC differs.
		long own = insert("INSERT INTO NCMAdvancedReports (NAME, TYPE, LOGIN_ID, IS_PUBLIC) VALUES ('own', 'Network', ?, FALSE) RETURNING REPORTID", admin);
		long shared = insert("INSERT INTO NCMAdvancedReports (NAME, TYPE, LOGIN_ID, IS_PUBLIC) VALUES ('shared', 'Network', ?, TRUE) RETURNING REPORTID", admin);
		JSONObject denied = new JSONObject(call("GET", "ncmreports/getAdvReportMeta", "operatorkey", "report_id", String.valueOf(own)));
		assertFalse(denied.getBoolean("isSuccess"));
		assertEquals(DENIED, denied.getString("statusMsg"));
		// A public report answers the operator without a statusMsg.
		assertFalse(new JSONObject(call("GET", "ncmreports/getAdvReportMeta", "operatorkey", "report_id", String.valueOf(shared))).has("statusMsg"));
		// The owner reads his private report without a refusal.
		assertFalse(get("ncmreports/getAdvReportMeta", "report_id", String.valueOf(own)).has("statusMsg"));
	}

	@Test
	public void readOnlyAdministratorAndOperatorAreRefusedAdministratorWork() throws Exception {
		addUser("operator", "operatorkey", "Operator");
		// The auditor starts as an Administrator, and the ReadOnlyAdmin role is then given to his
		// account.
		long powerUser = addUser("auditor", "auditorkey", "Administrator");
		sql("INSERT INTO AaaRole (NAME) VALUES ('ReadOnlyAdmin')");
		sql("INSERT INTO AaaAuthorizedRole (ACCOUNT_ID, ROLE_ID) SELECT a.ACCOUNT_ID, r.ROLE_ID FROM AaaAccount a, AaaRole r WHERE a.LOGIN_ID = ? AND r.NAME = 'ReadOnlyAdmin'", powerUser);
		// the administrator passes the role check and stops at the refusing licence
		JSONObject licence = get("ncmsettings/sharedDeviceTemplates");
		assertFalse(licence.getBoolean("isSuccess"));
		// Fails for another reason than the refusal message.
		assertNotEquals(DENIED, licence.getString("statusMsg"));
		assertEquals(DENIED, new JSONObject(call("GET", "ncmsettings/sharedDeviceTemplates", "auditorkey")).getString("statusMsg"));
		// The operator is refused the terminal device list outright.
		assertEquals(DENIED, new JSONObject(call("GET", "ncmsettings/listCustomTerminalDevices", "operatorkey", "page", "1", "rows", "10")).getString("statusMsg"));
		JSONObject rows = new JSONObject(call("GET", "ncmsettings/listCustomTerminalDevices", "auditorkey", "page", "1", "rows", "10"));
		// The auditor is allowed to list; no rows is accepted whether "rows" is missing or empty.
		assertEquals(0, rows.optJSONArray("rows") == null ? 0 : rows.getJSONArray("rows").length());
	}
}
