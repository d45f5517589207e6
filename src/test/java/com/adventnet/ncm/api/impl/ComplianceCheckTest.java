/*
 * Drives the compliance endpoints against configurations stored for test devices. It covers
 * background policy checks whose results land in status and mapping tables, rule validation
 * against given or stored text, and ad hoc tests of rules, rule groups and policies. Two shared
 * configurations feed most assertions. CONFIG_A has telnet off, ip http server on and one
 * shut-down interface, while CONFIG_B turns telnet on and has no http server. A background check
 * returns before its results exist, so each check is started by a POST and followed by
 * awaitChecked before any table is read.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Compliance check, ad hoc tests and rule validation, on configuration versions the test stores.
 */
public class ComplianceCheckTest extends ComplianceTestBase {

	/**
	 * Fa0/1 carries shutdown and description uplink, while Fa0/2 has description users and no
	 * shutdown; the block-criteria assertions depend on exactly this split.
	 */
	static final String CONFIG_A = "hostname a\nservice password-encryption\n!\ninterface Fa0/1\n description uplink\n shutdown\n!\n"
			+ "interface Fa0/2\n description users\n!\nip http server\nline vty 0 4\n transport input ssh\n";
	/**
	 * Its only interface block has no shutdown line, and its vty line allows telnet, so the
	 * NoTelnet rule fails here while the encryption criteria hold.
	 */
	static final String CONFIG_B = "hostname b\nservice password-encryption\n!\ninterface Fa0/1\n description uplink\n!\n"
			+ "line vty 0 4\n transport input telnet\n";

	/** Waits (up to 15 s) until the devices' compliance status has been stored and no check is in progress any more. */
	protected void awaitChecked(long... resIds) throws Exception {
		// Polls at most 150 times, 100 ms apart (15 s). Waiting goes on while fewer status rows
		// exist than ids were passed, or while any operation in the whole table, not just these
		// devices, is still INPROGRESS. Both conditions must clear to stop early.
		for (int i = 0; i < 150 && (count("NCMResourceCompStatus WHERE RESOURCEID IN (" + ids(resIds) + ")") < resIds.length
				|| count("NCMOperationStateHolder WHERE OPERATIONSTATUS = 'INPROGRESS'") > 0); i++) {
			Thread.sleep(100);
		}
		// Fails once the wait runs out with status rows still missing; an operation still in
		// progress at that point does not fail it.
		assertEquals(resIds.length, count("NCMResourceCompStatus WHERE RESOURCEID IN (" + ids(resIds) + ")"));
	}

	/**
	 * a is expected to fail only the Major advanced rule, because its http server is on, and b
	 * only the Critical telnet rule; c has no configuration. The second half stores a fixed
	 * configuration for a and checks it again from the device page.
	 */
	@Test
	public void policyCheckRunsInBackgroundAndStoresResults() throws Exception {
		long a = addDevice("a", "10.8.0.1", "Cisco Switch", "C2960", "15.0");
		long b = addDevice("b", "10.8.0.2", "Cisco Switch", "C2960", "15.0");
		long c = addDevice("c", "10.8.0.3", "Cisco Switch", "C2960", "15.0");
		storeConfig(a, "Running", CONFIG_A);
		storeConfig(b, "Running", CONFIG_B);
		long group = addRuleGroup("Hardening", addSimpleRule("NoTelnet", "Critical", 20, "transport input telnet"), addAdvancedRule("Encrypt", "Major", ADVANCED));
		long policy = addPolicy("Base", "ANY_FAILURE", group);
		// The policy is bound directly to the three device ids, so every device of the check comes
		// from this association.
		assertTrue(post("ncmcompliance/exeAssocCompDev", "COMPPOLICY_ID", String.valueOf(policy), "ASSIGNED_RESOURCES", ids(a, b, c)).getBoolean("isSuccess"));

		JSONObject r = post("ncmcompliance/exeComplianceCheck", "COMPPOLICY_IDS", String.valueOf(policy));
		assertEquals("The compliance check has been started.", r.getString("statusMsg"));
		// c is not awaited because it gets no status row, and awaiting it would make the count
		// assertion fail after the timeout.
		awaitChecked(a, b);
		assertEquals("Violation", insertText("SELECT COMPLIANCE_STATUS FROM NCMResourceCompStatus WHERE RESOURCEID = ?", a));
		// In the per-policy map, COMPLIANCE_STATUS is a boolean, unlike the text status above. For
		// a, one rule fails as Major and one succeeds, which gives MAJOR_COUNT 1, SUCCESS_COUNT 1
		// and CRITICAL_COUNT 0.
		assertEquals(1, count("NCMResourcePolicyMap WHERE RESOURCEID = ? AND NOT COMPLIANCE_STATUS AND MAJOR_COUNT = 1 AND SUCCESS_COUNT = 1 AND CRITICAL_COUNT = 0", a));
		assertEquals(1, count("NCMResourcePolicyMap WHERE RESOURCEID = ? AND CRITICAL_COUNT = 1 AND SUCCESS_COUNT = 1", b));
		// One rule row per rule of the group (two here) is reached by joining rule rows to their
		// group row and the group row to a's policy row.
		assertEquals(2, count("NCMResourceRuleMap m JOIN NCMResourceRGroupMap g ON m.RESOURCE_RULEGROUP_ID = g.RESOURCE_RULEGROUP_ID"
				+ " JOIN NCMResourcePolicyMap p ON g.RESOURCE_POLICY_ID = p.RESOURCE_POLICY_ID WHERE p.RESOURCEID = ?", a));
		// c has no configuration: not checked
		assertEquals(0, count("NCMResourcePolicyMap WHERE RESOURCEID = ?", c));
		// The skipped device is still recorded, with FAILURE as its operation state.
		assertEquals("FAILURE", insertText("SELECT OPERATIONSTATUS FROM NCMOperationStateHolder WHERE RESOURCEID = ?", c));

		// a fixed configuration, checked from the device's page: compliant now, the earlier result replaced
		storeConfig(a, "Running", CONFIG_B.replace("telnet", "ssh"));
		// Removing the old status row makes awaitChecked(a) wait for a new result instead of
		// returning at once on the earlier one.
		sql("DELETE FROM NCMResourceCompStatus WHERE RESOURCEID = ?", a);
		// Passing RESOURCEID instead of COMPPOLICY_IDS checks one device against its associated
		// policies.
		assertEquals("The compliance check has been started.", post("ncmcompliance/exeComplianceCheck", "RESOURCEID", String.valueOf(a)).getString("statusMsg"));
		awaitChecked(a);
		assertEquals("Compliant", insertText("SELECT COMPLIANCE_STATUS FROM NCMResourceCompStatus WHERE RESOURCEID = ?", a));
		// Still one policy row for a: the new result replaced the previous one rather than adding
		// to it.
		assertEquals(1, count("NCMResourcePolicyMap WHERE RESOURCEID = ?", a));
		// For a device without a backup, the device-page check answers at once with this message
		// instead of starting.
		assertEquals("The device has not been backed up yet; its compliance cannot be checked.",
				post("ncmcompliance/exeComplianceCheck", "RESOURCEID", String.valueOf(c)).getString("statusMsg"));
	}

	/**
	 * pa reaches a by direct association and pb reaches b only through a device group. Under a
	 * group holding just the telnet rule, a (ssh) complies and b (telnet) violates.
	 */
	@Test
	public void policiesCheckedTogetherApplyOnlyToTheirOwnDevices() throws Exception {
		long a = addDevice("a", "10.8.0.1", "Cisco Switch", "C2960", "15.0");
		long b = addDevice("b", "10.8.0.2", "Cisco Switch", "C2960", "15.0");
		storeConfig(a, "Running", CONFIG_A);
		storeConfig(b, "Running", CONFIG_B);
		assertTrue(post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", "bs", "DG_DESCRIPTION", "bs", "ComponentSelection", "Devices",
				"SELECTEDDEVICES", String.valueOf(b), "GLOBAL_DEVICE_GROUP", "true").getBoolean("isSuccess"));
		// The group's id is looked up by name, because only isSuccess is read from the add
		// response.
		long dgId = insert("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'bs'");
		long group = addRuleGroup("Hardening", addSimpleRule("NoTelnet", "Critical", 20, "transport input telnet"));
		long pa = addPolicy("ForA", "ANY_FAILURE", group);
		long pb = addPolicy("ForB", "ANY_FAILURE", group);
		post("ncmcompliance/exeAssocCompDev", "COMPPOLICY_ID", String.valueOf(pa), "ASSIGNED_RESOURCES", String.valueOf(a));
		post("ncmcompliance/exeAssocCompDev", "COMPPOLICY_ID", String.valueOf(pb), "ASSIGNED_DEVICEGROUP", String.valueOf(dgId));

		post("ncmcompliance/exeComplianceCheck", "COMPPOLICY_IDS", ids(pa, pb));
		awaitChecked(a, b);
		// string_agg joins every policy id mapped to the device, so equality with one id proves
		// that a got no row for pb. The next line shows the same for b and pa.
		assertEquals(String.valueOf(pa), insertText("SELECT string_agg(COMPPOLICY_ID::text, ',') FROM NCMResourcePolicyMap WHERE RESOURCEID = ?", a));
		assertEquals(String.valueOf(pb), insertText("SELECT string_agg(COMPPOLICY_ID::text, ',') FROM NCMResourcePolicyMap WHERE RESOURCEID = ?", b));
		assertEquals("Compliant", insertText("SELECT COMPLIANCE_STATUS FROM NCMResourceCompStatus WHERE RESOURCEID = ?", a));
		assertEquals("Violation", insertText("SELECT COMPLIANCE_STATUS FROM NCMResourceCompStatus WHERE RESOURCEID = ?", b));
	}

	/**
	 * With VALIDATECRITERIA set, criteria are evaluated against the CONTENT text passed in, with
	 * no device or stored rule involved.
	 */
	@Test
	public void criteriaAreValidatedAgainstGivenConfiguration() throws Exception {
		// advanced: (should contain encryption) AND (should not contain http server)
		JSONObject adv = post("ncmcompliance/exeValidateRule", "VALIDATECRITERIA", "true", "CRITERIATYPE", "Advanced", "CRITERIA_LIST", ADVANCED,
				"CONTENT", CONFIG_A);
		assertTrue(adv.getBoolean("isSuccess"));
		assertFalse(adv.getBoolean("RULE_RESULT"));
		// INDIVIDUAL_RESULT holds one outcome per criterion, in order. CONFIG_A passes the first
		// and fails the second, so the combined RULE_RESULT is false.
		assertEquals("[true,false]", adv.getJSONArray("INDIVIDUAL_RESULT").toString());
		// The second entry of ruleResultList carries the expression that joins criteria 1 and 2.
		assertEquals("( 1 AND 2 )", adv.getJSONArray("ruleResultList").getJSONObject(1).getString("criteriaPattern"));
		adv = post("ncmcompliance/exeValidateRule", "VALIDATECRITERIA", "true", "CRITERIATYPE", "Advanced", "CRITERIA_LIST", ADVANCED,
				"CONTENT", CONFIG_B);
		// CONFIG_B has no ip http server line, so both criteria hold and the rule passes.
		assertTrue(adv.getBoolean("RULE_RESULT"));

		// block: every interface block but the shut down ones must have a description "uplink" exactly once
		String blockCriteria = "[{\"allowedCount\":\"1\",\"operator\":\"NA\",\"condition\":\"80\",\"pattern\":\"description up.*\"}]";
		// Blocks start at lines beginning "interface" and end at "!". NOT_CONTAINS shutdown drops
		// Fa0/1, so only Fa0/2 is evaluated. Its description "users" does not match "description
		// up.*", which gives one failure block and a false result.
		JSONObject block = post("ncmcompliance/exeValidateRule", "VALIDATECRITERIA", "true", "CRITERIATYPE", "AdvancedBlockCriteria",
				"STARTBLOCKCONFIG", "interface", "ENDBLOCKCONFIG", "!", "BLOCK_CONDITION", "NOT_CONTAINS", "BLOCK_CONDITION_VALUE", "shutdown",
				"CRITERIA_LIST", blockCriteria, "CONTENT", CONFIG_A);
		assertFalse(block.getBoolean("RULE_RESULT"));
		JSONArray blocks = block.getJSONArray("blockList");
		assertEquals(1, blocks.length());
		assertEquals(1, block.getInt("failureBlockCount"));
		// Lines of a block's content are joined with "<br>".
		assertTrue(blocks.getJSONObject(0).getString("blockContent").startsWith("interface Fa0/2<br>"));
		// With CONTAINS shutdown, only Fa0/1 is evaluated. Its single "description uplink" line
		// matches, so the rule passes.
		block = post("ncmcompliance/exeValidateRule", "VALIDATECRITERIA", "true", "CRITERIATYPE", "AdvancedBlockCriteria",
				"STARTBLOCKCONFIG", "interface", "ENDBLOCKCONFIG", "!", "BLOCK_CONDITION", "CONTAINS", "BLOCK_CONDITION_VALUE", "shutdown",
				"CRITERIA_LIST", blockCriteria, "CONTENT", CONFIG_A);
		assertTrue(block.getBoolean("RULE_RESULT"));
		// no block at all is a violation
		block = post("ncmcompliance/exeValidateRule", "VALIDATECRITERIA", "true", "CRITERIATYPE", "AdvancedBlockCriteria",
				"STARTBLOCKCONFIG", "router bgp", "CRITERIA_LIST", blockCriteria, "CONTENT", CONFIG_A);
		// CONFIG_A has no "router bgp" line, so no block is found. isNoConfigBlock marks that
		// case, and the rule counts as failed.
		assertFalse(block.getBoolean("RULE_RESULT"));
		assertTrue(block.getBoolean("isNoConfigBlock"));
	}

	/**
	 * Given a stored rule id, a device and a configuration type, the rule is validated against
	 * that device's stored Running configuration.
	 */
	@Test
	public void storedRuleIsValidatedAgainstDeviceConfiguration() throws Exception {
		long d = addDevice("a", "10.8.0.1", "Cisco Switch", "C2960", "15.0");
		storeConfig(d, "Running", CONFIG_A);
		// should contain all: the second line is missing
		long rule = addSimpleRule("Lines", "Critical", 10, "service password-encryption\nno ip http server\nline vty .*");
		JSONObject r = post("ncmcompliance/exeValidateRule", "COMPRULE_ID", String.valueOf(rule), "RESOURCEID", String.valueOf(d), "CONFIG_TYPE", "Running");
		assertTrue(r.getBoolean("isSuccess"));
		assertFalse(r.getBoolean("RULE_RESULT"));
		assertEquals("[2]", r.getJSONArray("FAILURE_LINES").toString());
		assertEquals(3, r.getJSONArray("configLines").length());
		// should contain the exact block, in order
		long exact = addSimpleRule("Vty", "Major", 30, "line vty 0 4\ntransport input ssh");
		r = post("ncmcompliance/exeValidateRule", "COMPRULE_ID", String.valueOf(exact), "RESOURCEID", String.valueOf(d), "CONFIG_TYPE", "Running");
		// The rule's second line has no leading space while the stored line does, and the rule
		// still holds.
		assertTrue(r.getBoolean("RULE_RESULT"));
		long reversed = addSimpleRule("VtyReversed", "Major", 30, "transport input ssh\nline vty 0 4");
		r = post("ncmcompliance/exeValidateRule", "COMPRULE_ID", String.valueOf(reversed), "RESOURCEID", String.valueOf(d), "CONFIG_TYPE", "Running");
		// Both lines exist in CONFIG_A, but in the other order, so the match depends on order and
		// both rule lines are reported as failures.
		assertFalse(r.getBoolean("RULE_RESULT"));
		assertEquals("[1,2]", r.getJSONArray("FAILURE_LINES").toString());
	}

	/**
	 * a and b are expected to fail different rules, and c has no configuration.
	 */
	@Test
	public void rulesGroupsAndPoliciesAreTestedAdHoc() throws Exception {
		long a = addDevice("a", "10.8.0.1", "Cisco Switch", "C2960", "15.0");
		long b = addDevice("b", "10.8.0.2", "Cisco Switch", "C2960", "15.0");
		long c = addDevice("c", "10.8.0.3", "Cisco Switch", "C2960", "15.0");
		storeConfig(a, "Running", CONFIG_A);
		storeConfig(b, "Running", CONFIG_B);
		long noTelnet = addSimpleRule("NoTelnet", "Critical", 20, "transport input telnet");
		long encrypt = addAdvancedRule("Encrypt", "Major", ADVANCED);
		long group = addRuleGroup("Hardening", noTelnet, encrypt);

		// c cannot be tested without a configuration, so it goes to NOT_TESTED_LIST and Devices
		// holds just a and b.
		JSONObject r = get("ncmcompliance/getRuleAdhocTestResult", "COMPRULE_ID", ids(noTelnet, encrypt), "SELECTEDDEVICES", ids(a, b, c), "CONFIG_TYPE", "Running");
		JSONArray devices = r.getJSONArray("Devices");
		assertEquals(2, devices.length());
		assertEquals("c", r.getJSONArray("NOT_TESTED_LIST").getJSONObject(0).getString("RESOURCENAME"));
		// Device order in the response is not assumed: a is picked by resName. b is whichever
		// entry is left, and the identity test works because getJSONObject returns the stored
		// element.
		JSONObject devA = devices.getJSONObject(0).getString("resName").equals("a") ? devices.getJSONObject(0) : devices.getJSONObject(1);
		JSONObject devB = devA == devices.getJSONObject(0) ? devices.getJSONObject(1) : devices.getJSONObject(0);
		// a: no telnet holds, http server is on; b: telnet is on, encryption rule holds
		assertEquals("Encrypt", devA.getJSONObject("Status").getJSONArray("Failure").getJSONObject(0).getString("ruleName"));
		assertEquals(1, devA.getInt("vioMajCount"));
		assertEquals("NoTelnet", devB.getJSONObject("Status").getJSONArray("Failure").getJSONObject(0).getString("ruleName"));
		assertEquals(1, devB.getInt("vioCriCount"));

		// Testing the group on b reports the group under its rgName, read from the first Success
		// entry.
		r = get("ncmcompliance/getRuleAdhocTestResult", "COMPRULEGROUP_ID", String.valueOf(group), "SELECTEDDEVICES", ids(b), "CONFIG_TYPE", "Running");
		assertEquals("Hardening", r.getJSONArray("Devices").getJSONObject(0).getJSONObject("Status").getJSONArray("Success").getJSONObject(0).getString("rgName"));

		long policy = addPolicy("Base", "ANY_FAILURE", group);
		long critical = addPolicy("CriticalOnly", "CRITICAL_FAILURE", group);
		r = get("ncmcompliance/getPolicyAdhocResult", "COMPPOLICY_ID", ids(policy, critical), "SELECTEDDEVICES", ids(a), "CONFIG_TYPE", "Running");
		JSONArray policies = r.getJSONArray("Devices").getJSONObject(0).getJSONArray("Policies");
		assertEquals(2, policies.length());
		for (int i = 0; i < 2; i++) {
			JSONObject p = policies.getJSONObject(i);
			// a fails only a Major rule: a violation for ANY_FAILURE, compliant when only critical rules count
			assertEquals(p.getString("policyName"), p.getLong("COMPPOLICY_ID") == critical, p.getBoolean("isCompliant"));
			assertEquals("Encrypt", p.getJSONArray("ViolatedRules").getJSONObject(0).getString("ruleName"));
		}

		JSONObject pre = get("ncmcompliance/getAdhocTestPreRenders");
		// The counts equal exactly what this test created: two policies, two rules and three
		// devices.
		assertEquals(2, pre.getJSONArray("policies").length());
		assertEquals(2, pre.getJSONArray("rules").length());
		assertEquals(3, pre.getJSONObject("DEVICE_INFO").length());
	}
}
