/*
 * Runs compliance data through an XML round trip. Rules are created, one linked to a remediation
 * template and one with block criteria, along with a rule group and a policy. They are exported
 * through the ruleXML, policyXML and ruleGroupXML calls, deleted from the database, and then
 * re-created only from the uploaded export. The upload helper posts the XML as a multipart file
 * part and parses the JSON answer; the assertions read its isSuccess and then check the re-created
 * rows in the tables.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Export of rules, rule groups and policies as XML and their import from an uploaded XML file.
 */
public class ComplianceXMLTest extends ComplianceTestBase {

	/** Uploads the text as file fileName (multipart/form-data) to /api/json/path. */
	private JSONObject upload(String path, String fileName, String content) throws Exception {
		// The boundary carries the current nanosecond time so that it is unlikely to occur inside
		// the uploaded text, where it would end the part early.
		String boundary = "----cmp" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/" + path + "?apiKey=" + API_KEY).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// A single part named file is written with CRLF line ends, followed by the closing
		// boundary with its two trailing dashes.
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
					+ "Content-Type: text/xml\r\n\r\n" + content + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// HttpURLConnection throws here on an HTTP error status, so a rejected import can only be
		// read through isSuccess when the server still answers with a success status.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			return new JSONObject(body.toString("UTF-8"));
		}
	}

	@Test
	public void policiesAreExportedAndImportedBackWithGroupsRulesAndCriteria() throws Exception {
		// The template row is created directly so that the rule can point at it by id; the export
		// must carry its name, and the import must map that name back to the same id.
		long template = insert("INSERT INTO NCMTemplate (TEMPLATE_NAME, OWNER_NAME) VALUES ('fix-telnet', 'admin') RETURNING TEMPLATE_ID");
		JSONObject added = post("ncmcompliance/addRule", "COMPRULE_NAME", "NoTelnet", "COMPRULE_DESCR", "no telnet", "CRITERIA_TYPE", "Simple",
				"VIOLATION_SEVERITY", "Critical", "REMEDIATION_DESCR", "use ssh", "REMEDIATION_TEMPLATE", String.valueOf(template),
				"SIMPLE_CONDITION", "20", "SIMPLE_PATTERN", "transport input telnet", "SIMPLE_ALLOWED_COUNT", "0");
		assertTrue(added.getBoolean("isSuccess"));
		long noTelnet = insert("SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'NoTelnet'");
		long encrypt = addAdvancedRule("Encrypt", "Major", ADVANCED);
		added = post("ncmcompliance/addRule", "COMPRULE_NAME", "Described", "COMPRULE_DESCR", "interfaces", "CRITERIA_TYPE", "AdvancedBlockCriteria",
				"VIOLATION_SEVERITY", "Warning", "REMEDIATION_DESCR", "", "START_BLOCK_CONFIG", "interface", "END_BLOCK_CONFIG", "!",
				"BLOCK_CONDITION", "NOT_CONTAINS", "BLOCK_CONDITION_VALUE", "shutdown",
				"CRITERIA_LIST", "[{\"allowedCount\":\"1\",\"operator\":\"NA\",\"condition\":\"80\",\"pattern\":\"description .*\"}]");
		assertTrue(added.getBoolean("isSuccess"));
		long described = insert("SELECT COMPRULE_ID FROM NCMComplianceRule WHERE COMPRULE_NAME = 'Described'");
		// The policy holds only the Hardening group with NoTelnet and Encrypt; the block rule
		// Described is outside it and comes back only from the rules export.
		long policy = addPolicy("Base", "ANY_FAILURE", addRuleGroup("Hardening", noTelnet, encrypt));

		String rulesXML = call("GET", "ncmcompliance/ruleXML", API_KEY, "COMPRULE_ID", ids(noTelnet, described));
		assertTrue(rulesXML, rulesXML.contains("<SIMPLE_CONDITION>NOT_CONTAINS_ANY</SIMPLE_CONDITION>"));
		assertTrue(rulesXML.contains("<REMEDIATION_TEMPLATE_NAME>fix-telnet</REMEDIATION_TEMPLATE_NAME>"));
		assertTrue(rulesXML.contains("<START_BLOCK_CONFIG>interface</START_BLOCK_CONFIG>"));
		String policyXML = call("GET", "ncmcompliance/policyXML", API_KEY, "COMPPOLICY_ID", String.valueOf(policy));
		assertTrue(policyXML, policyXML.contains("<POLICY_NAME>Base</POLICY_NAME>"));
		assertTrue(policyXML.contains("<RULEGROUP_NAME>Hardening</RULEGROUP_NAME>"));
		assertTrue(policyXML.contains("<CONDITION>NOT_CONTAINS</CONDITION>"));
		// No WHERE clause is needed because Hardening is the only rule group at this point, so the
		// single id is read as text for the request.
		String groupXML = call("GET", "ncmcompliance/ruleGroupXML", API_KEY, "COMPRULEGROUP_ID", insertText("SELECT COMPRULEGROUP_ID FROM NCMCompRuleGroup"));
		assertTrue(groupXML.startsWith("<?xml") && groupXML.contains("<RULEGROUPS>") && groupXML.contains("<RULE_NAME>Encrypt</RULE_NAME>"));

		// All compliance rows are removed so that everything asserted after the import must come
		// from the XML alone.
		sql("DELETE FROM NCMCompliancePolicy");
		sql("DELETE FROM NCMCompRuleGroup");
		sql("DELETE FROM NCMComplianceRule");
		JSONObject imported = upload("ncmcompliance/importPolicyXML", "Policies.xml", policyXML);
		assertTrue(imported.toString(), imported.getBoolean("isSuccess"));
		assertEquals(1, count("NCMCompliancePolicy p JOIN NCMPolicyToRuleGrpMap m ON p.COMPPOLICY_ID = m.COMPPOLICY_ID"
				+ " JOIN NCMCompRuleGroup g ON m.COMPRULEGROUP_ID = g.COMPRULEGROUP_ID WHERE p.COMPPOLICY_NAME = 'Base' AND g.COMPRULEGROUP_NAME = 'Hardening'"));
		// Two mappings, NoTelnet and Encrypt in Hardening, re-created from the policy export.
		assertEquals(2, count("NCMRuleGroupToRuleMap"));
		assertEquals(1, count("NCMComplianceRule r JOIN NCMCompRuleCriteria c ON r.COMPRULE_ID = c.COMPRULE_ID WHERE r.COMPRULE_NAME = 'NoTelnet'"
				+ " AND r.REMEDIATION_TEMPLATE_ID = ? AND c.CONDITION = 20 AND c.PATTERN = 'transport input telnet'", template));
		// SEQUENCE_NO 2 with the AND operator is the second criterion of ADVANCED, so criteria
		// keep their order and joining operator through the export.
		assertEquals(1, count("NCMCompRuleCriteria c JOIN NCMComplianceRule r ON r.COMPRULE_ID = c.COMPRULE_ID WHERE r.COMPRULE_NAME = 'Encrypt'"
				+ " AND c.SEQUENCE_NO = 2 AND c.OPERATOR = 'AND' AND c.CONDITION = 90"));

		// Described was not part of the policy, so only this import restores it with its block
		// start, condition and value.
		imported = upload("ncmcompliance/importRuleXML", "Rules.xml", rulesXML);
		assertTrue(imported.getBoolean("isSuccess"));
		assertEquals(1, count("NCMComplianceRule WHERE COMPRULE_NAME = 'Described' AND BLOCK_START = 'interface' AND BLOCK_CONDITION = 'NOT_CONTAINS'"
				+ " AND BLOCK_COND_VALUE = 'shutdown'"));
		// a file that is no XML
		JSONObject broken = upload("ncmcompliance/importRGXML", "RuleGroups.xml", "not xml");
		// The failure is expected as isSuccess false in a JSON answer, since an HTTP error status
		// would make upload throw instead.
		assertEquals(false, broken.getBoolean("isSuccess"));
	}
}
