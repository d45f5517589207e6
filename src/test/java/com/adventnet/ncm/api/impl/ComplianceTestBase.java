/*
 * Helpers that build compliance fixtures: rules, rule groups and policies are created through the
 * ncmcompliance HTTP API, each call is asserted to succeed, and the new row's id is then read back
 * by name with a SELECT passed to insert. Rule ids feed addRuleGroup and group ids feed addPolicy,
 * both joined with ids, so rules must exist before their groups and groups before their policies.
 * storeConfig writes configuration versions straight into the tables without contacting any
 * device, and insertText runs a query whose single value is wanted as text.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

/**
 * Compliance tests' input: rules, rule groups and policies added through the API, configuration versions stored
 * for devices.
 */
public abstract class ComplianceTestBase extends InventoryTestBase {

	/**
	 * Two advanced criteria as a JSON array; the second is joined to the first with AND, and its
	 * operator, condition and position are what the XML round-trip test checks after import.
	 */
	protected static final String ADVANCED = "[{\"allowedCount\":\"0\",\"operator\":\"NA\",\"condition\":\"80\",\"pattern\":\"service password-encryption\"},"
			+ "{\"allowedCount\":\"0\",\"operator\":\"AND\",\"condition\":\"90\",\"pattern\":\"ip http server\"}]";

	/** Adds a simple rule (one pattern per line) and answers its id. */
	protected long addSimpleRule(String name, String severity, int condition, String pattern) throws Exception {
		JSONObject r = post("ncmcompliance/addRule", "COMPRULE_NAME", name, "COMPRULE_DESCR", "d " + name, "CRITERIA_TYPE", "Simple",
				"VIOLATION_SEVERITY", severity, "REMEDIATION_DESCR", "fix " + name, "SIMPLE_CONDITION", String.valueOf(condition),
				"SIMPLE_PATTERN", pattern, "SIMPLE_ALLOWED_COUNT", "0");
		assertTrue(r.toString(), r.getBoolean("isSuccess"));
		// The id is found by name, so two rules with one name in a test would make this lookup
		// ambiguous.
		return insert("SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = ?", name);
	}

	protected long addAdvancedRule(String name, String severity, String criteriaJSON) throws Exception {
		JSONObject r = post("ncmcompliance/addRule", "COMPRULE_NAME", name, "COMPRULE_DESCR", "d " + name, "CRITERIA_TYPE", "Advanced",
				"VIOLATION_SEVERITY", severity, "REMEDIATION_DESCR", "fix", "CRITERIA_LIST", criteriaJSON);
		assertTrue(r.toString(), r.getBoolean("isSuccess"));
		return insert("SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = ?", name);
	}

	protected long addRuleGroup(String name, long... ruleIds) throws Exception {
		JSONObject r = post("ncmcompliance/addRuleGroup", "RULEGROUP_NAME", name, "RULEGROUP_DESCR", "group " + name, "COMPRULE_ID", ids(ruleIds));
		assertTrue(r.toString(), r.getBoolean("isSuccess"));
		return insert("SELECT COMPRULEGROUP_ID FROM NCMCompRuleGroup WHERE COMPRULEGROUP_NAME = ?", name);
	}

	protected long addPolicy(String name, String criteria, long... groupIds) throws Exception {
		JSONObject r = post("ncmcompliance/addCompPolicy", "COMPPOLICY_NAME", name, "COMPPOLICY_DESCR", "policy " + name, "CONFIG_TYPE", "Running",
				"COMP_CRITERIA", criteria, "COMPRULEGROUP_ID", ids(groupIds));
		assertTrue(r.toString(), r.getBoolean("isSuccess"));
		return insert("SELECT COMPPOLICY_ID FROM NCMCompliancePolicy WHERE COMPPOLICY_NAME = ?", name);
	}

	/**
	 * Joins the ids with commas, e.g. ids(4, 9) gives "4,9"; no ids give an empty string.
	 */
	protected static String ids(long... ids) {
		StringBuilder sb = new StringBuilder();
		for (long id : ids) {
			sb.append(sb.length() > 0 ? "," : "").append(id);
		}
		return sb.toString();
	}

	protected long count(String sql, Object... args) throws Exception {
		// The argument is everything after FROM, a table with optional joins and a WHERE clause;
		// e.g. count("NCMRuleGroupToRuleMap") counts every row of that table.
		return insert("SELECT COUNT(*) FROM " + sql, args);
	}

	/** Stores a configuration of the type as the device's latest version; answers the version id. */
	protected long storeConfig(long resId, String type, String content) throws Exception {
		// The scalar subquery yields -1 when the device has no file of this type yet, and that
		// sentinel decides below whether the file and its device link must be created.
		long fileId = insert("SELECT COALESCE((SELECT f.FILE_ID FROM NCMConfigFile f JOIN NCMResourceConfigFile r ON f.FILE_ID = r.FILE_ID"
				+ " WHERE r.RESOURCEID = ? AND f.FILE_TYPE = ?), -1)", resId, type);
		if (fileId < 0) {
			fileId = insert("INSERT INTO NCMConfigFile (FILE_TYPE) VALUES (?) RETURNING FILE_ID", type);
			sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", resId, fileId);
		}
		// Version numbers follow the count of versions already linked to the file: a file with two
		// versions gets number 3.
		long versionNo = count("NCMConfigFileVersion WHERE FILE_ID = ?", fileId) + 1;
		long versionId = insert("INSERT INTO NCMVersion (VERSION_NO, FILE_CONTENTS) VALUES (?, ?) RETURNING VERSION_ID", (int) versionNo, content.getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, versionId);
		// PostgreSQL upsert: the first version inserts the pointer row, and later ones move it to
		// the newest version id, which makes this version the device's latest.
		sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?) ON CONFLICT (FILE_ID) DO UPDATE SET MAX_VERSION_ID = EXCLUDED.MAX_VERSION_ID", fileId, versionId);
		return versionId;
	}

	protected String insertText(String sql, Object... args) throws Exception {
		// Arguments bind in order to the 1-based placeholders; only the first column of the first
		// row is read, and null is answered when the query returns no rows.
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}
}
