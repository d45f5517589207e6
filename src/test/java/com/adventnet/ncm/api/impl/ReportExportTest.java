/*
 * Downloads report views through the PDF, CSV and XLSX generator endpoints after seeding devices
 * and their audit, inventory and execution rows. PDFs are read back as first-page text with
 * PdfTextExtractor and workbooks with Apache POI. CSV files are read as UTF-8 strings compared
 * whole, so the assertions fix column order, quoting and date format.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONObject;
import org.junit.Test;

/**
 * A report view as PDF, CSV or XLSX, with the report file generators.
 */
public class ReportExportTest extends ReportTestSupport {

	/** The text of the first page of the report view's PDF. */
	private String pdfText(String... params) throws Exception {
		// download returns the file bytes, and PdfReader parses them before the first page's text
		// is extracted.
		return new PdfTextExtractor(new PdfReader(download("ncmreports/NCMReportPDFGenerator", params))).getTextFromPage(1);
	}

	@Test
	public void deviceStatusReportAsCsv() throws Exception {
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		// The device arguments are host name, address, vendor, type, model and version; this name
		// contains a comma.
		device("branch-rt, east", "10.0.0.2", "Juniper", "Router", "MX204", "21.4");
		// The time is stored as epoch milliseconds.
		sql("UPDATE NCMOperationStateHolder SET LASTBACKUPOPERATIONTIME = ? WHERE RESOURCEID = ?", Timestamp.valueOf("2024-03-05 10:20:00").getTime(), core);
		sql("INSERT INTO NCMResourceCompStatus (RESOURCEID, COMPLIANCE_STATUS) VALUES (?, 'Violation')", core);

		String csv = new String(download("ncmreports/NCMReportCSVGenerator", "CUSTOMIZE_DATA_VIEWNAME", "DeviceStatusReport_RTab"), StandardCharsets.UTF_8);
		// Fields containing commas, the host name and the formatted date, are quoted. The device
		// without a backup time shows "Not Backed Up", and devices without a conflict row show
		// [NA].
		assertEquals("Host Name,IP Address,Device Type,Model,Last Backup At,Conflict,Compliance Status\n"
				+ "\"branch-rt, east\",10.0.0.2,Router,MX204,Not Backed Up,[NA],[NA]\n"
				+ "core-sw1,10.0.0.1,Switch,C9300,\"Mar 5, 2024 10:20 AM\",[NA],Violation\n", csv);

		// An unknown view has no columns: the file is empty.
		assertEquals("", new String(download("ncmreports/NCMReportCSVGenerator", "CUSTOMIZE_DATA_VIEWNAME", "NoSuchView_RTab"), StandardCharsets.UTF_8));
	}

	@Test
	public void hardwareInventoryAsXlsx() throws Exception {
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		long edge = device("edge-fw", "10.0.0.9", "Fortinet", "Firewall", "FG100", "7.2");
		long personality = insert("SELECT PERSONALITYID FROM NCMPersonality WHERE PERSONALITYNAME = 'Switch'");
		// Adds an Assembly column, read from TelcoSwitch.ASSEMBLY_NO, for devices of the Switch
		// personality.
		sql("INSERT INTO NCMColumnDetails (TABLE_NAME, COLUMN_NAME, DISPLAY_NAME, SEQUENCEID, PERSONALITY_ID) VALUES ('TelcoSwitch', 'ASSEMBLY_NO', 'Assembly', 1, ?)", personality);
		sql("INSERT INTO TelcoSwitch (RESOURCEID, ASSEMBLY_NO) VALUES (?, 'A-77')", core);
		sql("INSERT INTO NCMCiscoInventory (RESOURCEID, NAME, DESCR, PID, VID, SN) VALUES (?, 'Chassis', '', 'C9300-48P', 'V02', 'FOC1')", core);
		sql("INSERT INTO NCMResourceInterfaceInfo (RESOURCEID, INTERFACENAME, IPADDRESS, IFTYPE) VALUES (?, 'port1', '10.0.0.9', 'ethernet')", edge);

		byte[] xlsx = download("ncmreports/NCMReportXLSGenerator", "CUSTOMIZE_DATA_VIEWNAME", "HardwareInventoryReport_RTab");
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			Sheet hardware = wb.getSheet("Hardware");
			assertEquals("HOSTNAME", hardware.getRow(0).getCell(0).getStringCellValue());
			assertEquals("core-sw1", hardware.getRow(1).getCell(0).getStringCellValue());
			assertEquals("Cisco", hardware.getRow(1).getCell(3).getStringCellValue());
			assertEquals("Rack 4", hardware.getRow(2).getCell(9).getStringCellValue());
			// Last row index 2 means a header row plus one row per device.
			assertEquals(2, hardware.getLastRowNum());
			Sheet cisco = wb.getSheet("CiscoInventory");
			// The empty DESCR is written as "NA".
			assertEquals("NA", cisco.getRow(1).getCell(2).getStringCellValue());
			assertEquals("C9300-48P", cisco.getRow(1).getCell(3).getStringCellValue());
			assertEquals("port1", wb.getSheet("Interfaces").getRow(1).getCell(1).getStringCellValue());
		}
	}

	@Test
	public void deviceAuditOfTheLastWeekAsPdf() throws Exception {
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		long now = System.currentTimeMillis();
		// This row is one hour old; the next one is 30 days old (30 × 86400000 ms).
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY, EXECUTEDON, MESSAGE) VALUES (?, 'core-sw1', 'Backup', 'Success', 'admin', ?, 'Backed up')",
				core, new Timestamp(now - 3600000L));
		sql("INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY, EXECUTEDON, MESSAGE) VALUES (?, 'core-sw1', 'Upload', 'Failure', 'admin', ?, 'Long ago')",
				core, new Timestamp(now - 30L * 86400000L));

		String text = pdfText("CUSTOMIZE_DATA_VIEWNAME", "OperationAuditReport_RTab", "TIME_DURATION", "last_7_days");
		// last_7_days keeps the hour-old row and drops the 30-day-old one.
		assertTrue(text, text.contains("Device Audit Report") && text.contains("Backed up") && !text.contains("Long ago"));

		JSONObject audit = get("ncmreports/getUserAuditReport", "page", "1", "rows", "10");
		// The PDF export is itself recorded in the user audit, with this text in the third cell.
		assertEquals("Report - Device Audit Report - PDF", audit.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(2));
	}

	@Test
	public void deviceStatusPdfListsDevicesNotTheirInterfaces() throws Exception {
		device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		String text = pdfText("CUSTOMIZE_DATA_VIEWNAME", "DeviceStatusReport_RTab");
		// The PDF shows the device but not the IF_-prefixed interface entry of its address.
		assertTrue(text, text.contains("core-sw1") && !text.contains("IF_10.0.0.1"));
	}

	@Test
	public void backupStatusPdfOfFailedBackups() throws Exception {
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		long edge = device("edge-rt1", "10.0.0.9", "Juniper", "Router", "MX204", "21.4");
		sql("INSERT INTO NCMBackupStateHolder (RESOURCEID, BACKUP_STATUS) VALUES (?, 'SUCCESS'), (?, 'FAILURE')", core, edge);
		String text = pdfText("CUSTOMIZE_DATA_VIEWNAME", "BackupStatusReport_RTab", "BACKUP_STATUS", "FAILURE");
		// Only the device whose backup status is FAILURE is listed.
		assertTrue(text, text.contains("edge-rt1") && !text.contains("core-sw1"));
	}

	@Test
	public void configletResultsAsXlsxAndCsv() throws Exception {
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		long edge = device("edge-rt1", "10.0.0.9", "Juniper", "Router", "MX204", "21.4");
		// START_TIME is stored as epoch milliseconds.
		long run = insert("INSERT INTO NCMBulkExecution (TYPE, STATUS, START_TIME) VALUES ('Configlet', 'Completed', ?) RETURNING EXECUTION_ID",
				Timestamp.valueOf("2024-03-05 10:20:00").getTime());
		sql("INSERT INTO NCMScriptExecution (EXECUTION_ID, TEMPLATE_NAME) VALUES (?, 'show version')", run);
		// The device responses wrap commands and responses in bracketed markers, which the exports
		// reformat.
		for (Object[] d : new Object[][] {{core, "core-sw1", "Success", "[COMMAND_START]show version[COMMAND_END][RESPONSE_START]IOS-XE 17.3[RESPONSE_END]"},
				{edge, "edge-rt1", "Failure", "[RESPONSE_START]timeout[RESPONSE_END]"}}) {
			long audit = insert("INSERT INTO NCMOperationAudit (RESOURCEID, RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, DEVICE_RESPONSE) VALUES (?, ?, 'Configlet', ?, ?)"
					+ " RETURNING OPERATION_AUDIT_ID", d[0], d[1], d[2], ((String) d[3]).getBytes(StandardCharsets.UTF_8));
			sql("INSERT INTO NCMBulkExecutionStatus (EXECUTION_ID, RESOURCEID, RESOURCENAME, STATUS, AUDIT_ID) VALUES (?, ?, ?, ?, ?)", run, d[0], d[1], d[2], audit);
		}
		byte[] xlsx = download("ncmreports/NCMReportXLSGenerator", "CUSTOMIZE_DATA_VIEWNAME", "CustomTemplateResultView", "EXECUTION_ID", String.valueOf(run));
		try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
			Sheet sheet = wb.getSheet("CustomTemplate");
			assertEquals("Device Response", sheet.getRow(0).getCell(4).getStringCellValue());
			assertEquals("core-sw1", sheet.getRow(1).getCell(1).getStringCellValue());
			// A command block becomes a "...****" header line around the command, followed by the
			// response on the next line.
			assertEquals("...**** show version ...****\nIOS-XE 17.3", sheet.getRow(1).getCell(4).getStringCellValue());
			assertEquals("Failure", sheet.getRow(2).getCell(3).getStringCellValue());
		}
		String csv = new String(download("ncmreports/NCMReportCSVGenerator", "CUSTOMIZE_DATA_VIEWNAME", "CustomTemplateResultView", "EXECUTION_ID", String.valueOf(run),
				"RESOURCE_ID", String.valueOf(edge)), StandardCharsets.UTF_8);
		// RESOURCE_ID narrows the CSV to the edge device, and its marked response becomes the
		// plain "timeout".
		assertEquals("Template Name,Hostname,Invoked On,Status,Device Response\nshow version,edge-rt1,\"Mar 5, 2024 10:20 AM\",Failure,timeout\n", csv);
	}
}
