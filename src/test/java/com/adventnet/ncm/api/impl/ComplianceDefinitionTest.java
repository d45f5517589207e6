/*
 * Covers the definition side of compliance. Rules are added, copied, shown and deleted; rules are
 * grouped and groups are attached to policies; policies are associated with devices and device
 * groups. Each test also checks the guards that refuse to delete a rule, group or policy still in
 * use. Assertions read both the endpoint responses and the tables behind them, through count
 * queries and id lookups by name.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Rules, rule groups, policies and their device associations (ncmcompliance).
 */
public class ComplianceDefinitionTest extends ComplianceTestBase {

	@Test
	public void rulesAreAddedCopiedShownAndDeleted() throws Exception {
		// A simple rule whose pattern has two lines.
		long simple = addSimpleRule("NoTelnet", "Critical", 20, "transport input telnet\nip http server");
		long advanced = addAdvancedRule("Encrypt", "Major", ADVANCED);
		// An advanced rule stores one criteria row per criterion, two for ADVANCED here.
		assertEquals(2, count("NCMCompRuleCriteria WHERE COMPRULE_ID = ?", advanced));
		assertEquals("AND", insertText("SELECT OPERATOR FROM NCMCompRuleCriteria WHERE COMPRULE_ID = ? AND SEQUENCE_NO = 2", advanced));

		// The name differs from the existing NoTelnet only in letter case, and the add fails.
		JSONObject dup = post("ncmcompliance/addRule", "COMPRULE_NAME", "notelnet", "COMPRULE_DESCR", "x", "CRITERIA_TYPE", "Simple",
				"VIOLATION_SEVERITY", "Major", "REMEDIATION_DESCR", "", "SIMPLE_CONDITION", "10", "SIMPLE_PATTERN", "a", "SIMPLE_ALLOWED_COUNT", "0");
		assertFalse(dup.getBoolean("isSuccess"));

		// COMP_CLONE_RULES is a JSON array of objects holding the source id and the new name. The
		// check below shows that the copy gets its own criteria rows with the same patterns.
		JSONObject copy = post("ncmcompliance/copyRule", "COMP_CLONE_RULES", "[{\"id\":" + advanced + ",\"newName\":\"Encrypt copy\"}]");
		assertTrue(copy.getBoolean("isSuccess"));
		long copied = insert("SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'Encrypt copy'");
		assertEquals(2, count("NCMCompRuleCriteria WHERE COMPRULE_ID = ? AND PATTERN IN ('service password-encryption', 'ip http server')", copied));

		JSONObject pre = get("ncmcompliance/getRulePreRenders", "COMPRULE_ID", String.valueOf(advanced));
		assertEquals("Encrypt", pre.getString("RuleName"));
		assertEquals("Advanced", pre.getString("CriteriaType"));
		JSONArray criteria = pre.getJSONArray("criteriaList");
		// The pre-render reports per-criterion fields: the first criterion's operator as "or" and
		// the second criterion's condition as "90".
		assertEquals("or", criteria.getJSONObject(0).getString("Operator"));
		assertEquals("90", criteria.getJSONObject(1).getString("Condition"));
		assertEquals(20, get("ncmcompliance/getRulePreRenders", "COMPRULE_ID", String.valueOf(simple)).getInt("SimpleCondition"));

		// A rule in a rule group is not deleted; the others are.
		addRuleGroup("G", simple);
		// A rule inside G and a free rule are deleted together. The call fails and names the
		// blocked rule, and the count of three shows that the free rule was not deleted either.
		JSONObject del = post("ncmcompliance/deleteRule", "COMPRULE_ID", ids(simple, copied));
		assertFalse(del.getBoolean("isSuccess"));
		assertTrue(del.getString("statusMsg").contains("NoTelnet"));
		assertEquals(3, count("NCMComplianceRule"));
		del = post("ncmcompliance/deleteRule", "COMPRULE_ID", ids(copied, advanced));
		assertTrue(del.getBoolean("isSuccess"));
		// Deleting only rules outside any group succeeds, which leaves just the grouped rule.
		assertEquals(1, count("NCMComplianceRule"));
	}

	@Test
	public void ruleGroupsAreAddedAssociatedAndDeleted() throws Exception {
		long r1 = addSimpleRule("R1", "Critical", 10, "a");
		long r2 = addSimpleRule("R2", "Major", 10, "b");
		long r3 = addSimpleRule("R3", "Warning", 10, "c");
		long g1 = addRuleGroup("G1", r1, r2);
		JSONObject pre = get("ncmcompliance/getRuleGroupPreRenders", "COMPRULEGROUP_ID", String.valueOf(g1));
		assertEquals("G1", pre.getString("CompRuleGroupName"));
		assertEquals(2, pre.getJSONArray("Rules").length());
		// Rules lists the group's own two rules, while AllRules lists every rule defined, three
		// here.
		assertEquals(3, pre.getJSONArray("AllRules").length());

		// r3 into G1 and into a new group G2
		JSONObject assoc = post("ncmcompliance/associateRuleGroup", "COMPRULE_ID", String.valueOf(r3), "COMPRULEGROUP_IDS", String.valueOf(g1),
				"CREATE_NEW", "true", "RULEGROUP_NAME", "G2", "RULEGROUP_DESCR", "second");
		// With CREATE_NEW, r3 is added to each listed group and a new group G2 is created holding
		// r3. The response text is the failure message.
		assertTrue(assoc.toString(), assoc.getBoolean("isSuccess"));
		long g2 = insert("SELECT COMPRULEGROUP_ID FROM NCMCompRuleGroup WHERE COMPRULEGROUP_NAME = 'G2'");
		assertEquals(3, count("NCMRuleGroupToRuleMap WHERE COMPRULEGROUP_ID = ?", g1));
		JSONObject groupsOfRule = get("ncmcompliance/getAssocaitedRuleGroup", "RULE_ID", String.valueOf(r3));
		// ruleGroups holds the groups that contain r3 (G1 and G2), and allGroups holds every
		// group, two in total.
		assertEquals(2, groupsOfRule.getJSONArray("ruleGroups").length());
		assertEquals(2, groupsOfRule.getJSONArray("allGroups").length());
		// forceUpdate keeps r3 only in the groups named
		assertTrue(post("ncmcompliance/associateRuleGroup", "COMPRULE_ID", String.valueOf(r3), "COMPRULEGROUP_IDS", String.valueOf(g2),
				"forceUpdate", "true").getBoolean("isSuccess"));
		// With forceUpdate, r3's membership is replaced by the listed groups, so it leaves G1 and
		// stays only in G2.
		assertEquals(0, count("NCMRuleGroupToRuleMap WHERE COMPRULEGROUP_ID = ? AND COMPRULE_ID = ?", g1, r3));
		assertEquals(1, count("NCMRuleGroupToRuleMap WHERE COMPRULEGROUP_ID = ?", g2));

		addPolicy("P", "ANY_FAILURE", g1);
		// G1 belongs to policy P, so the combined delete fails and the message names only G1.
		JSONObject del = post("ncmcompliance/deleteRuleGroup", "COMP_RGIDS", ids(g1, g2));
		assertFalse(del.getBoolean("isSuccess"));
		assertEquals("The rule groups G1 are used in policies and cannot be deleted.", del.getString("statusMsg"));
		assertTrue(post("ncmcompliance/deleteRuleGroup", "COMP_RGIDS", ids(g2)).getBoolean("isSuccess"));
		assertEquals(0, count("NCMCompRuleGroup WHERE COMPRULEGROUP_ID = ?", g2));
		// Deleting a group also removes its rule map rows.
		assertEquals(0, count("NCMRuleGroupToRuleMap WHERE COMPRULEGROUP_ID = ?", g2));
	}

	/**
	 * d1 is associated with P1 directly and d2 only through the edge group, and the pre-render
	 * keeps the two kinds apart.
	 */
	@Test
	public void policiesAreAddedAssociatedWithDevicesAndGroupsAndDeleted() throws Exception {
		long d1 = addDevice("r1", "10.9.0.1", "Cisco Router", "2811", "12.4");
		long d2 = addDevice("r2", "10.9.0.2", "Cisco Router", "2811", "12.4");
		JSONObject dg = post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", "edge", "DG_DESCRIPTION", "edge", "ComponentSelection", "Devices",
				"SELECTEDDEVICES", String.valueOf(d2), "GLOBAL_DEVICE_GROUP", "true");
		// The response text is the failure message.
		assertTrue(dg.toString(), dg.getBoolean("isSuccess"));
		long dgId = insert("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'edge'");
		long g1 = addRuleGroup("G1", addSimpleRule("R1", "Critical", 10, "a"));
		long g2 = addRuleGroup("G2", addSimpleRule("R2", "Major", 10, "b"));
		long p1 = addPolicy("P1", "ANY_FAILURE", g1);

		JSONObject assoc = post("ncmcompliance/exeAssocCompDev", "COMPPOLICY_ID", String.valueOf(p1), "ASSIGNED_RESOURCES", String.valueOf(d1),
				"ASSIGNED_DEVICEGROUP", String.valueOf(dgId));
		assertEquals("Devices and device groups have been associated with policy P1.", assoc.getString("statusMsg"));
		assertEquals(1, count("NCMPolicyResourceMap WHERE COMPPOLICY_ID = ? AND RESOURCEID = ?", p1, d1));
		assertEquals(1, count("NCMPolicyDGMap WHERE COMPPOLICY_ID = ? AND DEVICE_GROUP_ID = ?", p1, dgId));

		JSONObject pre = get("ncmcompliance/getPolicyPreRenders", "COMPPOLICY_ID", String.valueOf(p1));
		assertEquals("P1", pre.getString("PolicyName"));
		// RuleGroups holds plain group ids.
		assertEquals(g1, pre.getJSONArray("RuleGroups").getLong(0));
		JSONObject devices = pre.getJSONObject("associationDetails");
		assertEquals(d1, devices.getJSONArray("SELECTED_RESOURCE_LIST").getJSONObject(0).getLong("id"));
		// d2 is in the selected group but not associated directly, so it shows up among the
		// available devices.
		assertEquals(d2, devices.getJSONArray("AVAILABLE_RESOURCE_LIST").getJSONObject(0).getLong("id"));
		assertEquals("edge", devices.getJSONArray("SELECTED_GROUP_LIST").getJSONObject(0).getString("Name"));
		assertEquals(2, devices.getJSONArray("AVAILABLE_RULEGROUP_LIST").length());

		// rule group G2 into P1 and a new policy P2
		JSONObject toPolicy = post("ncmcompliance/associateToPolicy", "COMPRULEGROUP_IDS", String.valueOf(g2), "COMPPOLICY_IDS", String.valueOf(p1),
				"CREATE_NEW", "true", "COMPPOLICY_NAME", "P2", "COMPPOLICY_DESCR", "second", "CONFIG_TYPE", "Running", "COMP_CRITERIA", "ANY_FAILURE");
		// G2 goes into P1, and a new policy P2 is created with G2, Running as its configuration
		// type and ANY_FAILURE as its criteria.
		assertTrue(toPolicy.toString(), toPolicy.getBoolean("isSuccess"));
		long p2 = insert("SELECT COMPPOLICY_ID FROM NCMCompliancePolicy WHERE COMPPOLICY_NAME = 'P2'");
		// G2 now belongs to two policies, P1 and P2.
		assertEquals(2, get("ncmcompliance/getAssocaitedPolicy", "RULEGROUP_ID", String.valueOf(g2)).getJSONArray("policies").length());

		// policies for a device from its page
		JSONObject forDevice = post("ncmcompliance/exeAssociatePolicies", "ASSIGNED_POLICIES", String.valueOf(p2), "RESOURCEID", String.valueOf(d2));
		// Associating from the device page writes the same policy-to-resource map row as
		// exeAssocCompDev.
		assertTrue(forDevice.getBoolean("isSuccess"));
		assertEquals(1, count("NCMPolicyResourceMap WHERE COMPPOLICY_ID = ? AND RESOURCEID = ?", p2, d2));

		JSONObject del = post("ncmcompliance/deleteCompPolicy", "COMP_POLICYIDS", ids(p1, p2));
		assertFalse(del.getBoolean("isSuccess"));
		// Both policies still have associations, so the delete fails. The pattern accepts either
		// order of the names in the message.
		assertTrue(del.getString("statusMsg"), del.getString("statusMsg").matches("The policies (P1,P2|P2,P1) are associated with .*"));
		// emptying the associations frees P1
		assertTrue(post("ncmcompliance/exeAssocCompDev", "COMPPOLICY_ID", String.valueOf(p1)).getBoolean("isSuccess"));
		// exeAssocCompDev with no ASSIGNED_ parameters clears both the device and the device group
		// associations of P1, after which P1 can be deleted.
		assertEquals(0, count("NCMPolicyResourceMap WHERE COMPPOLICY_ID = ?", p1) + count("NCMPolicyDGMap WHERE COMPPOLICY_ID = ?", p1));
		assertTrue(post("ncmcompliance/deleteCompPolicy", "COMP_POLICYIDS", ids(p1)).getBoolean("isSuccess"));
		assertEquals(0, count("NCMCompliancePolicy WHERE COMPPOLICY_ID = ?", p1));
	}
}
