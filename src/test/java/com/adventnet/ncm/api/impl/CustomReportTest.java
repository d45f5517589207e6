/*
 * Drives the custom-report endpoints through JSON calls, against a database that is seeded again
 * before each test. The seed holds three devices (two Switch, one Router), a Switch-only extra
 * column ASSEMBLY_NO with values for both switches, and Model and Serial Number columns on
 * NCMResource. networkCustomReport takes one report through add, list, column model, show, CSV
 * export, update and delete in that order, and each step relies on the one before it. The other
 * tests cover CSV access for an auditor on a group report, and the per-rule grid and per-severity
 * CSV counts of a compliance report. The cells helper flattens a grid into text, and report looks
 * up an id by its name.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * Network (hardware) custom reports of a device type's columns: columns and devices of the type, add,
 * list, grid model, show, export, update and delete.
 */
public class CustomReportTest extends ReportTestSupport {

	/**
	 * Resource ids of the two Cisco switches, set before each test and used as report devices and
	 * as keys of extra-column rows.
	 */
	private long core1;
	private long core2;
	/**
	 * Personality id of the Switch type, passed as TYPEID and DEVICETYPE so that reports pick up
	 * the Switch-only columns.
	 */
	private long switchType;

	@Before
	public void devicesAndColumns() throws Exception {
		core1 = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		core2 = device("core-sw2", "10.0.0.2", "Cisco", "Switch", "C9200", "17.6");
		device("edge-rt1", "10.0.0.9", "Juniper", "Router", "MX204", "21.4");
		// insert is called with a plain SELECT here, and its first column comes back as the id.
		switchType = insert("SELECT PERSONALITYID FROM NCMPersonality WHERE PERSONALITYNAME = 'Switch'");
		// Registers ASSEMBLY_NO as a Switch column shown as "Assembly", so the device-type lookup
		// below is expected to list it by that name.
		sql("INSERT INTO NCMColumnDetails (TABLE_NAME, COLUMN_NAME, DISPLAY_NAME, SEQUENCEID, PERSONALITY_ID) VALUES ('TelcoSwitch', 'ASSEMBLY_NO', 'Assembly', 1, ?)", switchType);
		// Only the two switches get assembly values, because the Router is of another type and
		// never appears in Switch reports.
		sql("INSERT INTO TelcoSwitch (RESOURCEID, ASSEMBLY_NO) VALUES (?, 'A-1'), (?, 'A-2')", core1, core2);
		long table = insert("INSERT INTO TableDetails (TABLE_NAME) VALUES ('NCMResource') RETURNING TABLE_ID");
		// Both rows point at the NCMResource table id, which is what puts "Model" into the
		// columnNames checked below.
		sql("INSERT INTO ColumnDetails (TABLE_ID, COLUMN_NAME, DISPLAY_NAME) VALUES (?, 'MODEL', 'Model'), (?, 'SERIALNUMBER', 'Serial Number')", table, table);
	}

	/**
	 * Joins rows with "; " and the cells of each row with single spaces, starting from cell 1. For
	 * example, cells [x, core-sw1, A-1] and [y, core-sw2, A-2] give "core-sw1 A-1; core-sw2 A-2".
	 * A JSON null cell appears as the text "null".
	 */
	private static String cells(JSONObject grid) {
		StringBuilder sb = new StringBuilder();
		JSONArray rows = grid.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			JSONArray cell = rows.getJSONObject(i).getJSONArray("cell");
			sb.append(i > 0 ? "; " : "");
			for (int j = 1; j < cell.length(); j++) {
				sb.append(j > 1 ? " " : "").append(cell.get(j));
			}
		}
		return sb.toString();
	}

	/**
	 * The add and update responses are not read for an id, so each report is found by name. After
	 * an update the id is looked up again under the new name.
	 */
	private long report(String name) throws Exception {
		return insert("SELECT REPORTID FROM NCMCustomReportDefinition WHERE REPORTNAME = ?", name);
	}

	@Test
	public void networkCustomReport() throws Exception {
		JSONObject type = get("ncmreports/getDevicesAndColumnsOfDevType", "TYPEID", String.valueOf(switchType));
		// The count is 2 because only the two switches belong to the Switch type.
		assertEquals(2, type.getJSONArray("devices").length());
		assertEquals("Assembly", type.getJSONObject("columnNames").getString("ASSEMBLY_NO"));
		assertEquals("Model", type.getJSONObject("columnNames").getString("MODEL"));

		// The columns are sent as MODEL, ASSEMBLY_NO, ADDRESS. The model below shows that the
		// output order differs from this and that ADDRESS is headed IPADDRESS.
		JSONObject added = post("ncmreports/addNewCustomReport", "REPORTNAME", "Switch assembly", "REPORTTYPE", "network_report", "REPORTOPTION", "Device",
				"SELECTEDDEVICES", core1 + "," + core2, "DEVICETYPE", String.valueOf(switchType), "SELECTEDREPORTCOLS", "MODEL,ASSEMBLY_NO,ADDRESS");
		assertTrue(added.toString(), added.getBoolean("isSuccess"));
		long id = report("Switch assembly");
		// The new report is the only one in the list, and its name is in cell 1.
		assertEquals("Switch assembly", get("ncmreports/getListOfCustomReports", "page", "1", "rows", "10").getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(1));

		JSONObject model = get("ncmreports/getCustomReportColNameandModels", "REPORTID", String.valueOf(id));
		// The empty first header matches the first cell of each row, which cells skips.
		assertEquals("[\"\",\"Hostname\",\"Assembly\",\"IPADDRESS\",\"Model\"]", model.getJSONArray("colNamesList").toString());
		assertEquals("core-sw1 A-1 10.0.0.1 C9300; core-sw2 A-2 10.0.0.2 C9200",
				cells(get("ncmreports/showCustomReportDetails", "REPORTID", String.valueOf(id), "page", "1", "rows", "10")));

		String csv = new String(download("ncmreports/NCMReportCSVGenerator", "CUSTOMIZE_DATA_VIEWNAME", "CustomReports_RTab", "REPORTID", String.valueOf(id)),
				StandardCharsets.UTF_8);
		// The CSV leaves out that empty first column and writes one line per device, each ending
		// in a newline.
		assertEquals("Hostname,Assembly,IPADDRESS,Model\ncore-sw1,A-1,10.0.0.1,C9300\ncore-sw2,A-2,10.0.0.2,C9200\n", csv);

		// The update narrows the report to core2 and the MODEL column only.
		JSONObject updated = post("ncmreports/updateCustomReport", "REPORTID", String.valueOf(id), "REPORTNAME", "Switch models", "REPORTTYPE", "network_report",
				"REPORTOPTION", "Device", "SELECTEDDEVICES", String.valueOf(core2), "DEVICETYPE", String.valueOf(switchType), "SELECTEDREPORTCOLS", "MODEL");
		assertTrue(updated.toString(), updated.getBoolean("isSuccess"));
		long newId = report("Switch models");
		// Hostname is still shown although only MODEL was selected.
		assertEquals("core-sw2 C9200", cells(get("ncmreports/showCustomReportDetails", "REPORTID", String.valueOf(newId), "page", "1", "rows", "10")));
		// The list still holds one report, so the update replaced the old one rather than adding
		// another.
		assertEquals(1, get("ncmreports/getListOfCustomReports", "page", "1", "rows", "10").getJSONArray("rows").length());

		assertTrue(post("ncmreports/deleteCustomReport", "REPORTID", String.valueOf(newId)).getBoolean("isSuccess"));
		assertEquals(0, get("ncmreports/getListOfCustomReports", "page", "1", "rows", "10").getJSONArray("rows").length());
		// A report that is gone shows nothing.
		assertFalse(get("ncmreports/showCustomReportDetails", "REPORTID", String.valueOf(newId), "page", "1", "rows", "10").has("rows"));
	}

	@Test
	public void csvOfAGroupReportHoldsOnlyTheDevicesTheUserMayAccess() throws Exception {
		// The group "lab" holds only core2, the device that must stay out of the auditor's CSV.
		auditorOf(core1);
		long dg = group("lab", core2);
		JSONObject added = post("ncmreports/addNewCustomReport", "REPORTNAME", "Lab models", "REPORTTYPE", "network_report", "REPORTOPTION", "DeviceGroup",
				"SELECTEDDEVICEGROUP", String.valueOf(dg), "DEVICETYPE", String.valueOf(switchType), "SELECTEDREPORTCOLS", "MODEL");
		assertTrue(added.toString(), added.getBoolean("isSuccess"));
		// Goes through call with "auditorkey" so that the export runs as the auditor and not under
		// the default key.
		String csv = call("GET", "ncmreports/NCMReportCSVGenerator", "auditorkey", "CUSTOMIZE_DATA_VIEWNAME", "CustomReports_RTab", "REPORTID", String.valueOf(report("Lab models")));
		assertFalse(csv, csv.contains("core-sw2"));
	}

	@Test
	public void complianceCustomReport() throws Exception {
		long r1 = insert("INSERT INTO NCMComplianceRule (COMPRULE_NAME, CRITERIA_TYPE, VIOLATION_SEVERITY) VALUES ('no telnet', 'Simple', 'Critical') RETURNING COMPRULE_ID");
		long r2 = insert("INSERT INTO NCMComplianceRule (COMPRULE_NAME, CRITERIA_TYPE, VIOLATION_SEVERITY) VALUES ('banner', 'Simple', 'Warning') RETURNING COMPRULE_ID");
		// core1 violates r1 and complies with r2. core2 complies with r1 and has no status for r2.
		sql("INSERT INTO NCMResourceRuleStatus (RESOURCEID, COMPRULE_ID, STATUS) VALUES (?, ?, 'Violation'), (?, ?, 'Compliant'), (?, ?, 'Compliant')", core1, r1, core1, r2, core2, r1);
		JSONObject added = post("ncmreports/addNewCustomReport", "REPORTNAME", "Rules", "REPORTTYPE", "compliance_report", "REPORTOPTION", "Device",
				"SELECTEDDEVICES", core1 + "," + core2, "SELECTEDRULES", r1 + "," + r2, "SHOWONLY", "ALL");
		assertTrue(added.toString(), added.getBoolean("isSuccess"));
		long id = report("Rules");
		// RESOURCE_ID limits the grid to core1's rules.
		String rows = cells(get("ncmreports/showComplianceCustomReportsDetails", "REPORT_ID", String.valueOf(id), "RESOURCE_ID", String.valueOf(core1), "page", "1", "rows", "10"));
		// Each row holds rule name, an empty value shown as null, severity, status and the
		// resource id.
		assertEquals("no telnet null Critical Violation " + core1 + "; banner null Warning Compliant " + core1, rows);

		String csv = new String(download("ncmreports/NCMReportCSVGenerator", "CUSTOMIZE_DATA_VIEWNAME", "CustomReports_RTab", "REPORTID", String.valueOf(id)),
				StandardCharsets.UTF_8);
		// Only violations count under a severity, and compliant rules are counted together. core1
		// has one Critical violation and one compliant rule. core2 has one compliant rule. The
		// Warning rule counts nowhere because core1 complies with it.
		assertEquals("Hostname,Critical,Major,Warning,Compliant\ncore-sw1,1,0,0,1\ncore-sw2,0,0,0,1\n", csv);
	}
}
