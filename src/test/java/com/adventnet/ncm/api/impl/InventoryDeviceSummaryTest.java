/*
 * Checks the device summary endpoints against one CheckPoint firewall, which @Before builds row by
 * row before every test. The setup gives it hardware column definitions, per-model file formats,
 * system details, two interfaces, a conflict flag, valid credentials, a running config with two
 * versions, a failed compliance policy, a REST template with one operation and a promoted
 * configlet. Each test then reads devSummary, getDevSummaryforResId, getComplianceDetails or
 * getDevConfiglets and compares the returned fields with values derived from these rows. An
 * unknown address or resource id must give a not-available flag or an empty grid.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The device summary page (summary, configuration summary, compliance counts, configlet history).
 */
public class InventoryDeviceSummaryTest extends InventoryTestBase {

	private long fw;

	@Before
	public void firewall() throws Exception {
		fw = addDevice("fw1", "10.3.0.1", "CheckPoint Firewall", "R80", "80.40");
		// Looks up the personality id by its name, since the column details and file formats below
		// are keyed by it.
		long personalityId = insert("SELECT PERSONALITYID FROM NCMPersonality WHERE PERSONALITYNAME = 'CheckPointFirewall'");
		sql("INSERT INTO CheckPointFirewall (RESOURCEID, HARDWARE_VERSION, HARDWARE_TYPE, MEMORY_SIZE, BOOTCODE_VERSION) VALUES (?, 'v2', 'appliance', '8 GB', 'Not Available')", fw);
		// Each entry gives the column name, its display name and its sequence id; the sequence id
		// sets the order of HardwareValue, so Memory comes first.
		String[][] columns = { { "MEMORY_SIZE", "Memory", "1" }, { "HARDWARE_VERSION", "Hardware Version", "2" }, { "HARDWARE_TYPE", "Hardware Type", "3" },
				{ "BOOTCODE_VERSION", "Boot Code", "4" } };
		for (String[] c : columns) {
			sql("INSERT INTO NCMColumnDetails (TABLE_NAME, COLUMN_NAME, DISPLAY_NAME, SEQUENCEID, PERSONALITY_ID) VALUES ('CheckPointFirewall', ?, ?, ?, ?)",
					c[0], c[1], Integer.valueOf(c[2]), personalityId);
		}
		// A default format (NULL model, txt) and one for model R80 (xml); the firewall's model is
		// R80, so the summary must report xml.
		sql("INSERT INTO NCMConfigFileFormat (PERSONALITYID, MODEL, FILEFORMAT) VALUES (?, NULL, 'txt'), (?, 'R80', 'xml')", personalityId, personalityId);
		// The description is longer than 25 characters, so the summary shows its first 25
		// characters plus "..." ("Check Point Gaia R80.40 a...").
		sql("UPDATE NEDetails SET SYSTEMDESCRIPTION = 'Check Point Gaia R80.40 appliance', SYSTEMLOCATION = 'DC-1' WHERE RESOURCEID = ?", fw);
		// eth0 is down with an empty address; the summary must list it first and show its address
		// as NA.
		sql("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, INTERFACENAME, IPADDRESS, IFOPERSTATUS) VALUES (?, 'eth1', '10.3.0.1', 'up'), (?, 'eth0', '', 'down')", fw, fw);
		sql("INSERT INTO NCMResourcesConfConflict (RESOURCEID, ISCONFLICT) VALUES (?, TRUE)", fw);
		sql("UPDATE NCMCredentialValidity SET VALIDITY = TRUE WHERE RESOURCEID = ?", fw);
		long running = insert("INSERT INTO NCMConfigFile (FILE_TYPE) VALUES ('Running') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", fw, running);
		// Versions 1 and 2 of the running file: the max version (2) becomes RunningVersion and
		// RunningCount, and the baseline (1) becomes BaselineVersion.
		long v1 = version(running, 1);
		long v2 = version(running, 2);
		sql("INSERT INTO NCMConfigFileMaxVersion (FILE_ID, MAX_VERSION_ID) VALUES (?, ?)", running, v2);
		sql("INSERT INTO NCMConfigFileBaselineVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", running, v1);
		long policy = insert("INSERT INTO NCMCompliancePolicy (COMPPOLICY_NAME) VALUES ('pci') RETURNING COMPPOLICY_ID");
		// A non-compliant policy with 2 critical and 1 major violation, reported as criticalCount
		// and majaoCount.
		sql("INSERT INTO NCMResourcePolicyMap (RESOURCEID, COMPPOLICY_ID, COMPLIANCE_STATUS, CRITICAL_COUNT, MAJOR_COUNT) VALUES (?, ?, FALSE, 2, 1)", fw, policy);
		// The REST template is mapped to the device's template, which must make restEnabled true
		// and list "Show policies" under RESTObjects.
		long rest = insert("INSERT INTO DeviceRESTTemplate (NAME, DISPLAYNAME, CONNECTOR) VALUES ('cp', 'CheckPoint REST', 'x.Connector') RETURNING TEMPLATEID");
		sql("INSERT INTO DTRESTTemplateMapping (TEMPLATEID, DEVICETEMPLATEID) VALUES (?, ?)", rest, template("CheckPoint Firewall"));
		sql("INSERT INTO DeviceRESTOperation (TEMPLATEID, NAME, OPERATION_TYPE) VALUES (?, 'Show policies', 'GET')", rest);
		long configlet = insert("INSERT INTO NCMTemplate (TEMPLATE_NAME, OWNER_NAME) VALUES ('set-ntp', 'admin') RETURNING TEMPLATE_ID");
		// Promoting the configlet to the device's template puts set-ntp under TemplateActions.
		sql("INSERT INTO NCMConfigletPromotion (TEMPLATE_ID, DEVICETEMPLATEID) VALUES (?, ?)", configlet, template("CheckPoint Firewall"));
	}

	/**
	 * Adds version no of fileId, stamped with the current time, and returns the new VERSION_ID;
	 * the column name is quoted so that timestamp is read as an identifier.
	 */
	private long version(long fileId, int no) throws Exception {
		long versionId = insert("INSERT INTO NCMVersion (VERSION_NO, \"timestamp\") VALUES (?, ?) RETURNING VERSION_ID", no, new Timestamp(System.currentTimeMillis()));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, versionId);
		return versionId;
	}

	@Test
	public void devSummaryByIdAndByAddress() throws Exception {
		JSONObject summary = get("ncmsettings/devSummary", "deviceId", String.valueOf(fw));
		JSONObject dev = summary.getJSONObject("devDetails");
		assertEquals("fw1", dev.getString("HostName"));
		assertEquals("10.3.0.1", dev.getString("IPAddress"));
		assertEquals("CheckPoint Firewall", dev.getString("DeviceTemplateName"));
		assertEquals("R80", dev.getString("Model"));
		assertEquals("xml", dev.getString("fileformat"));
		assertTrue(dev.getBoolean("CredentialValidity"));
		assertTrue(dev.getBoolean("restEnabled"));
		assertEquals("Check Point Gaia R80.40 a...", dev.getString("SystemDescriptionTruncated"));
		JSONArray hardware = summary.getJSONArray("HardwareValue");
		assertEquals("Memory", hardware.getJSONObject(0).getString("key"));
		assertEquals("8 GB", hardware.getJSONObject(0).getString("value"));
		assertEquals("SN-fw1", hardware.getJSONObject(6).getString("value"));
		JSONObject conf = summary.getJSONObject("confDetails");
		assertEquals(2, conf.getInt("RunningVersion"));
		assertEquals(1, conf.getInt("BaselineVersion"));
		assertTrue(conf.getBoolean("StartupRunningConflict"));
		assertEquals(2, conf.getJSONObject("cmpchartData").getInt("RunningCount"));
		JSONArray interfaces = summary.getJSONArray("InterfaceDetails");
		assertEquals("eth0", interfaces.getJSONObject(0).getString("Name"));
		assertEquals("NA", interfaces.getJSONObject(0).getString("IPAddress"));
		assertEquals(2, summary.getJSONArray("cmpdetails").getJSONObject(0).getInt("criticalCount"));
		assertEquals("Show policies", summary.getJSONArray("RESTObjects").getJSONObject(0).getString("name"));
		assertEquals("set-ntp", summary.getJSONArray("TemplateActions").getJSONObject(0).getString("Name"));

		JSONObject byIp = get("ncmsettings/devSummary", "ip", "10.3.0.1");
		// A lookup by address must resolve to the same firewall id, read from the reply's
		// RESOOURCEID key.
		assertEquals(fw, byIp.getLong("RESOOURCEID"));
		JSONObject unknown = get("ncmsettings/devSummary", "ip", "10.9.9.9");
		assertTrue(unknown.getBoolean("SUMMARY_NOT_AVAILABLE"));
	}

	@Test
	public void devSummaryOfAPersonalityWithoutHardwareColumns() throws Exception {
		// No NCMColumnDetails rows exist for this personality, yet devDetails must still be built.
		long sw = addDevice("hp1", "10.3.0.2", "HP Switch", "2530", "16.10");
		JSONObject dev = get("ncmsettings/devSummary", "deviceId", String.valueOf(sw)).getJSONObject("devDetails");
		assertEquals("hp1", dev.getString("HostName"));
		assertEquals("HP Switch", dev.getString("DeviceTemplateName"));
	}

	@Test
	public void configurationSummaryAndComplianceCounts() throws Exception {
		JSONObject conf = get("ncmsettings/getDevSummaryforResId", "RESOURCEID", String.valueOf(fw));
		assertEquals("fw1", conf.getString("RESOURCENAME"));
		// With no startup file and no baseline comparison, both values read NA.
		assertEquals("NA", conf.getString("StartupVersion"));
		assertEquals("NA", conf.getString("BaselineConflict"));
		// 999999 stands for an id that no device has.
		assertTrue(get("ncmsettings/getDevSummaryforResId", "RESOURCEID", "999999").getBoolean("SUMMARY_NOT_AVAILABLE"));

		JSONObject compliance = get("ncmsettings/getComplianceDetails", "deviceId", String.valueOf(fw)).getJSONArray("ComplianceDetails").getJSONObject(0);
		assertEquals(2, compliance.getInt("criticalCount"));
		assertEquals(1, compliance.getInt("majaoCount"));
	}

	@Test
	public void configletHistoryOfTheDevice() throws Exception {
		// Two configlet runs, each with its own execution, script, audit and status rows; the acl
		// audit is stamped one second later.
		for (String name : new String[] { "ntp", "acl" }) {
			long exec = insert("INSERT INTO NCMBulkExecution (TYPE, LOGIN_NAME) VALUES ('Configlet', 'admin') RETURNING EXECUTION_ID");
			sql("INSERT INTO NCMScriptExecution (EXECUTION_ID, TEMPLATE_NAME) VALUES (?, ?)", exec, name);
			long audit = insert("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATIONSTATUS, EXECUTEDON, MESSAGE) VALUES (?, 'SUCCESS', ?, ?) RETURNING OPERATION_AUDIT_ID",
					fw, new Timestamp(System.currentTimeMillis() + ("acl".equals(name) ? 1000 : 0)), name + " done");
			sql("INSERT INTO NCMBulkExecutionStatus (EXECUTION_ID, RESOURCEID, AUDIT_ID) VALUES (?, ?, ?)", exec, fw, audit);
		}
		JSONArray history = get("ncmsettings/getDevConfiglets", "deviceId", String.valueOf(fw)).getJSONArray("gridData");
		assertEquals(2, history.length());
		// Newest first: acl comes at index 0 and ntp, with description "ntp done", at index 1.
		assertEquals("acl", history.getJSONObject(0).getString("TemplateName"));
		assertEquals("ntp done", history.getJSONObject(1).getString("Description"));
		assertFalse(get("ncmsettings/getDevConfiglets", "deviceId", "999999").getJSONArray("gridData").length() > 0);
	}
}
