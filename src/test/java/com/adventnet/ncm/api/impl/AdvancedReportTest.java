/*
 * Exercises the ncmreports advanced-report endpoints end to end. addDevice seeds devices with
 * distinct addresses, addSwitchReport creates a report filtered to switches and finds its id by
 * name in the list, and names pulls one field from each row. The tests cover the add, list, show,
 * edit and delete cycle, a refused edit, the visibility of private reports to another user, and
 * CSV, XLSX and PDF exports parsed back with POI and a PDF text extractor.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Advanced reports: add, list, metadata, details, edit, delete, and load and export them.
 */
public class AdvancedReportTest extends ReportTestSupport {

	private int devices;

	private long addDevice(String name, String type, String model, String osVersion) throws Exception {
		return device(name, "10.1.0." + (++devices), "Cisco", type, model, osVersion);
	}

	private long addSwitchReport(String name, boolean isPublic) throws Exception {
		// Selects three real columns plus no_such_column, which the metadata later shows was
		// dropped; the one criterion keeps devices whose type equals switch.
		JSONObject added = post("ncmreports/addAdvReport", "report_name", name, "report_desc", "All switches", "is_public", String.valueOf(isPublic),
				"sel_columns", "[\"device_name\",\"model\",\"os_version\",\"no_such_column\"]",
				"criteria_list", "[{\"column_id\":\"device_type\",\"comparator\":\"equals\",\"value\":\"switch\",\"condition\":\"AND\"}]");
		assertTrue(added.toString(), added.getBoolean("isSuccess"));
		// Only the first page of ten rows is searched; a report not on it ends in the
		// AssertionError below.
		JSONArray rows = get("ncmreports/getAdvReportList", "page", "1", "rows", "10").getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			if (name.equals(rows.getJSONObject(i).getString("NAME"))) {
				return rows.getJSONObject(i).getLong("id");
			}
		}
		throw new AssertionError("report " + name + " not listed: " + rows);
	}

	private static List<String> names(JSONArray rows, String key) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < rows.length(); i++) {
			// toString makes numeric ids compare as text, like names.
			list.add(rows.getJSONObject(i).get(key).toString());
		}
		return list;
	}

	@Test
	public void addListShowEditAndDeleteAnAdvancedReport() throws Exception {
		addDevice("core-sw1", "Switch", "C9300", "17.3");
		addDevice("edge-rt1", "Router", "ISR4451", "16.9");
		addDevice("lab-sw2", "Switch", "C2960", "15.2");
		// The criterion value switch matches the two devices added with type Switch, so the router
		// is left out.
		long id = addSwitchReport("Switches", true);

		JSONObject list = get("ncmreports/getAdvReportList", "page", "1", "rows", "10");
		JSONObject row = list.getJSONArray("rows").getJSONObject(0);
		// A criteria-based report lists FILTER_TYPE CRITERIA, and admin as its owner.
		assertEquals("CRITERIA", row.getString("FILTER_TYPE"));
		assertTrue(row.getBoolean("IS_EDITABLE"));
		assertEquals("admin", row.getString("USER_NAME"));

		JSONObject meta = get("ncmreports/getAdvReportMeta", "report_id", String.valueOf(id));
		assertEquals("Switches", meta.getString("report_name"));
		// The column model starts with id, then the selected columns in order; the unknown column
		// is gone.
		assertEquals("[id, device_name, model, os_version]", names(meta.getJSONArray("colModel"), "name").toString());

		JSONObject details = get("ncmreports/getAdvReportDetails", "report_id", String.valueOf(id));
		assertEquals("[device_name, model, os_version]", names(details.getJSONArray("sel_columns_list"), "id").toString());
		// Columns already selected are left out of the remaining choices, so model is missing and
		// vendor is still offered.
		assertFalse(names(details.getJSONArray("columns_list"), "id").contains("model"));
		assertTrue(names(details.getJSONArray("columns_list"), "id").contains("vendor"));

		JSONObject loaded = get("ncmreports/loadAdvReport", "report_id", String.valueOf(id), "page", "1", "rows", "10");
		assertEquals("[core-sw1, lab-sw2]", names(loaded.getJSONArray("rows"), "device_name").toString());
		assertEquals("C2960", loaded.getJSONArray("rows").getJSONObject(1).getString("model"));

		// The same report name is refused, even with only one column given.
		JSONObject duplicate = post("ncmreports/addAdvReport", "report_name", "Switches", "sel_columns", "[\"model\"]");
		assertFalse(duplicate.getBoolean("isSuccess"));

		// The new criterion contains RT1 matches edge-rt1 in lower case, and the columns are
		// selected in a new order.
		JSONObject edited = post("ncmreports/editAdvReport", "report_id", String.valueOf(id), "report_name", "Edge devices", "is_public", "false",
				"sel_columns", "[\"os_version\",\"device_name\"]",
				"criteria_list", "[{\"column_id\":\"device_name\",\"comparator\":\"contains\",\"value\":\"RT1\",\"condition\":\"AND\"}]");
		assertTrue(edited.toString(), edited.getBoolean("isSuccess"));
		loaded = get("ncmreports/loadAdvReport", "report_id", String.valueOf(id), "page", "1", "rows", "10");
		assertEquals("[edge-rt1]", names(loaded.getJSONArray("rows"), "device_name").toString());
		assertEquals("16.9", loaded.getJSONArray("rows").getJSONObject(0).getString("os_version"));

		// An unknown id among them refuses the whole request.
		assertFalse(post("ncmreports/deleteAdvReport", "report_id", id + ",987654").getBoolean("isSuccess"));
		JSONObject deleted = post("ncmreports/deleteAdvReport", "report_id", String.valueOf(id));
		assertTrue(deleted.toString(), deleted.getBoolean("isSuccess"));
		// After the single-id delete the list is empty, so the refused mixed request removed
		// nothing.
		assertEquals(0, get("ncmreports/getAdvReportList", "page", "1", "rows", "10").getJSONArray("rows").length());
	}

	@Test
	public void anEditWhoseFilterIsRefusedIsNotReportedAsSaved() throws Exception {
		long id = addSwitchReport("Switches", true);
		JSONObject edited = post("ncmreports/editAdvReport", "report_id", String.valueOf(id), "report_name", "Edge devices", "is_public", "true",
				"sel_columns", "[\"device_name\"]",
				"criteria_list", "[{\"column_id\":\"no_such_column\",\"comparator\":\"equals\",\"value\":\"x\",\"condition\":\"AND\"}]");
		// A criterion on an unknown column refuses the whole edit.
		assertFalse(edited.toString(), edited.getBoolean("isSuccess"));
		// The name is unchanged, so no part of the refused edit was saved.
		assertEquals("Switches", get("ncmreports/getAdvReportMeta", "report_id", String.valueOf(id)).getString("report_name"));
	}

	@Test
	public void anotherUsersPrivateReportIsRefused() throws Exception {
		long id = addSwitchReport("Private switches", false);
		addUser("operator", "operatorkey", "Operator");
		// call sends the request with the operator's key and returns the raw body, which is parsed
		// here.
		JSONObject meta = new JSONObject(call("GET", "ncmreports/getAdvReportMeta", "operatorkey", "report_id", String.valueOf(id)));
		assertFalse(meta.getBoolean("isSuccess"));
		JSONObject list = new JSONObject(call("GET", "ncmreports/getAdvReportList", "operatorkey", "page", "1", "rows", "10"));
		// The admin's private report is not in the operator's list.
		assertEquals(0, list.getJSONArray("rows").length());
		JSONObject deleted = new JSONObject(call("POST", "ncmreports/deleteAdvReport", "operatorkey", "report_id", String.valueOf(id)));
		assertFalse(deleted.getBoolean("isSuccess"));
		// The operator's delete was refused, so the admin still sees the report.
		assertEquals(1, get("ncmreports/getAdvReportList", "page", "1", "rows", "10").getJSONArray("rows").length());
	}

	@Test
	public void exportAsCsvXlsxAndPdf() throws Exception {
		addDevice("core-sw1", "Switch", "C9300", "17.3");
		// A null OS version, on a router that the switch criterion excludes anyway.
		addDevice("edge-rt1", "Router", "ISR4451", null);
		addDevice("lab-sw2", "Switch", "C2960", "15.2, beta");
		long id = addSwitchReport("Switches", true);

		String csv = new String(download("ncmreports/exportAdvReport", "report_id", String.valueOf(id), "export_type", "csv"), StandardCharsets.UTF_8);
		// The header uses display names, not column ids; a value containing a comma is quoted;
		// each line ends with \n, including the last.
		assertEquals("Host Name,Model,Version\ncore-sw1,C9300,17.3\nlab-sw2,C2960,\"15.2, beta\"\n", csv);

		byte[] xlsx = download("ncmreports/exportAdvReport", "report_id", String.valueOf(id), "export_type", "xlsx");
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			// The sheet is named after the report.
			Sheet sheet = wb.getSheet("Switches");
			assertEquals("Model", sheet.getRow(0).getCell(1).getStringCellValue());
			assertEquals("lab-sw2", sheet.getRow(2).getCell(0).getStringCellValue());
			// getLastRowNum is 0-based: 2 means a header row plus the two switch rows.
			assertEquals(2, sheet.getLastRowNum());
		}

		byte[] pdf = download("ncmreports/exportAdvReport", "report_id", String.valueOf(id), "export_type", "pdf");
		PdfReader reader = new PdfReader(pdf);
		// Reads the text of page 1 only.
		String text = new PdfTextExtractor(reader).getTextFromPage(1);
		assertTrue(text, text.contains("Switches") && text.contains("core-sw1") && text.contains("C2960") && !text.contains("edge-rt1"));
	}
}
