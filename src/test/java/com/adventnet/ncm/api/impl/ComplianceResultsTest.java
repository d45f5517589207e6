/*
 * Checks the compliance tab counts and lists, including how a user's tag limits them, and then
 * reads the results of one background check through each results endpoint. The check uses the two
 * configurations from ComplianceCheckTest against a policy with a Critical simple rule and a Major
 * advanced rule. a and b get results and c, which has no configuration, does not. Row order is
 * never assumed: the row helper finds rows by cell value.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Tab counts and lists, results of a compliance check (ncmcompliance).
 */
public class ComplianceResultsTest extends ComplianceTestBase {

	/**
	 * Scans the rows in order and returns the first whose cell at cellIndex has the same text as
	 * value. Both sides go through String.valueOf, so a long id matches a cell holding it as a
	 * number or a string. When nothing matches, it throws an AssertionError that lists the rows,
	 * which fails the test.
	 */
	private JSONObject row(JSONArray rows, int cellIndex, Object value) {
		for (int i = 0; i < rows.length(); i++) {
			if (String.valueOf(value).equals(String.valueOf(rows.getJSONObject(i).getJSONArray("cell").get(cellIndex)))) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError(value + " not in " + rows);
	}

	@Test
	public void tabCountsAndListsFollowTheUsersTag() throws Exception {
		// The tag row is inserted directly, and RETURNING gives its id.
		long tag = insert("INSERT INTO NCMTag (TAGNAME, DISPLAYNAME) VALUES ('east', 'East') RETURNING TAGID");
		long r1 = addSimpleRule("R1", "Critical", 10, "a");
		// R2 is tagged through TAG_ID, while R1 and the group and policy built on it have no tag.
		JSONObject tagged = post("ncmcompliance/addRule", "COMPRULE_NAME", "R2", "COMPRULE_DESCR", "east rule", "CRITERIA_TYPE", "Simple",
				"VIOLATION_SEVERITY", "Warning", "REMEDIATION_DESCR", "none", "SIMPLE_CONDITION", "20", "SIMPLE_PATTERN", "b", "SIMPLE_ALLOWED_COUNT", "0",
				"TAG_ID", String.valueOf(tag));
		assertTrue(tagged.getBoolean("isSuccess"));
		long g1 = addRuleGroup("G1", r1);
		addPolicy("P1", "ANY_FAILURE", g1);

		JSONObject counts = get("ncmcompliance/getComplianceTabData");
		assertEquals(1, counts.getInt("policiesCount"));
		assertEquals(2, counts.getInt("rulesCount"));
		assertEquals(1, counts.getInt("ruleGroupsCount"));

		JSONObject rules = get("ncmcompliance/getCmpRules", "rows", "10", "page", "1");
		assertEquals(2, rules.getInt("records"));
		JSONArray cell = row(rules.getJSONArray("rows"), 1, "R2").getJSONArray("cell");
		// The rule list shows the tag's display name in cell 7, and R2 has "NA" in cell 10.
		assertEquals("East", cell.getString(7));
		assertEquals("NA", cell.getString(10));
		assertEquals("G1", get("ncmcompliance/getComplianceGroups").getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(1));
		JSONObject policies = get("ncmcompliance/getComplianceList");
		assertEquals("P1", policies.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(1));

		// a user limited to the tag sees only the tagged rule
		long user = addUser("east", "eastkey", "Administrator");
		// Linking the user to the tag limits what that user sees: just the tagged rule, and no
		// policy, since P1 is built only from untagged R1.
		sql("INSERT INTO NCMUserTagsInfo (TAG_ID, LOGIN_ID) VALUES (?, ?)", tag, user);
		// call returns the raw response text, so it is parsed here.
		counts = new JSONObject(call("GET", "ncmcompliance/getComplianceTabData", "eastkey"));
		assertEquals(1, counts.getInt("rulesCount"));
		assertEquals(0, counts.getInt("policiesCount"));
		JSONArray eastRules = new JSONObject(call("GET", "ncmcompliance/getCmpRules", "eastkey")).getJSONArray("rows");
		assertEquals(1, eastRules.length());
		assertEquals("R2", eastRules.getJSONObject(0).getJSONArray("cell").getString(1));
	}

	@Test
	public void checkResultsAreShownPerPolicyDeviceAndRule() throws Exception {
		long a = addDevice("a", "10.7.0.1", "Cisco Switch", "C2960", "15.0");
		long b = addDevice("b", "10.7.0.2", "Cisco Switch", "C2960", "15.0");
		long c = addDevice("c", "10.7.0.3", "Cisco Switch", "C2960", "15.0");
		storeConfig(a, "Running", ComplianceCheckTest.CONFIG_A);
		storeConfig(b, "Running", ComplianceCheckTest.CONFIG_B);
		long noTelnet = addSimpleRule("NoTelnet", "Critical", 20, "transport input telnet");
		long encrypt = addAdvancedRule("Encrypt", "Major", ADVANCED);
		long policy = addPolicy("Base", "ANY_FAILURE", addRuleGroup("Hardening", noTelnet, encrypt));
		post("ncmcompliance/exeAssocCompDev", "COMPPOLICY_ID", String.valueOf(policy), "ASSIGNED_RESOURCES", ids(a, b, c));
		post("ncmcompliance/exeComplianceCheck", "COMPPOLICY_IDS", String.valueOf(policy));
		// Polls up to 15 s until two status rows exist, for a and b; c gets none.
		for (int i = 0; i < 150 && count("NCMResourceCompStatus") < 2; i++) {
			Thread.sleep(100);
		}
		long resPolicyA = insert("SELECT RESOURCE_POLICY_ID FROM NCMResourcePolicyMap WHERE RESOURCEID = ?", a);

		JSONObject details = get("ncmcompliance/getComplianceDetails", "compolicyId", String.valueOf(policy));
		JSONArray rows = details.getJSONArray("rows");
		// c has no result but still gets a row. Cell 0 of a's row is its resource-policy id, and
		// cell 3 is false because a violates a rule.
		assertEquals(3, rows.length());
		JSONArray cellA = row(rows, 1, "a").getJSONArray("cell");
		assertEquals(resPolicyA, cellA.getLong(0));
		assertFalse(cellA.getBoolean(3));
		assertEquals(1, cellA.getInt(5));
		// c has no resource-policy row, so its row id is generated with the index_ prefix.
		assertTrue(row(rows, 1, "c").getString("id").startsWith("index_"));

		JSONObject info = get("ncmcompliance/getResPolicyInfo", "resPolicyId", String.valueOf(resPolicyA));
		assertEquals("Base", info.getString("PolicyName"));
		// a fails one Major rule.
		assertEquals(1, info.getInt("Major"));

		JSONObject dist = get("ncmcompliance/getPolicyDistribution", "policyId", String.valueOf(policy));
		assertEquals(3, dist.getInt("TOTAL_DEVICE_COUNT"));
		assertEquals(2, dist.getInt("VIOLATION_DEVICE_COUNT"));
		// a and b violate, and c has no data.
		assertEquals(1, dist.getInt("DATANOTAVA_DEVICE_COUNT"));

		JSONArray violated = get("ncmcompliance/getRuleCompliances", "resPolicyId", String.valueOf(resPolicyA), "severity", "All", "compliant", "false").getJSONArray("rows");
		// With compliant set to false, only a's violated rule is listed, which is Encrypt.
		assertEquals(1, violated.length());
		assertEquals("Encrypt", violated.getJSONObject(0).getJSONArray("cell").getString(1));

		JSONArray rules = get("ncmcompliance/exeRulesInPolicy", "COMPPOLICY_ID", String.valueOf(policy)).getJSONArray("rows");
		// cells: rule, policy, name, description, violated, compliant, not available
		JSONArray telnet = row(rules, 2, "NoTelnet").getJSONArray("cell");
		// NoTelnet is violated on b, complied with on a and not available for c, which gives one
		// device in each column.
		assertEquals("[1,1,1]", new JSONArray().put(telnet.getInt(4)).put(telnet.getInt(5)).put(telnet.getInt(6)).toString());

		JSONArray devices = get("ncmcompliance/exeDevAssocwithRules", "COMPPOLICY_ID", String.valueOf(policy), "COMPRULE_ID", String.valueOf(noTelnet),
				"complianceType", "VIOLATED_RULES_ONLY").getJSONArray("rows");
		assertEquals(1, devices.length());
		// Only b violates NoTelnet.
		assertEquals("b", devices.getJSONObject(0).getJSONArray("cell").getString(1));

		JSONArray top = get("ncmcompliance/getCompliancePolicyViolations").getJSONArray("rows");
		assertEquals("Base", top.getJSONObject(0).getJSONArray("cell").getString(1));
		assertEquals("1", top.getJSONObject(0).getJSONArray("cell").getString(2));

		// a and b are the violating devices.
		assertEquals(2, get("ncmcompliance/getCompliancePopupTable", "Status", "Violation").getJSONArray("rows").length());
		JSONObject central = get("ncmcompliance/getCentralComplianceList", "Status", "NotAvailable");
		assertEquals(1, central.getInt("records"));
		// c is the one device without a result.
		assertEquals("c", central.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(1));
	}
}
