/*
 * Exports firmware vulnerability reports through exportFVReport as CSV or XLSX, then checks
 * headers, row counts and selected cells. The setup matches the grid tests: R1 and R2 on one
 * version, J1 on another, R1 and J1 grouped, and DATA imported once. Every report is fetched
 * through export, which checks for the attachment header before it reads the body.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

/**
 * The firmware vulnerability reports exported as csv and xlsx.
 */
public class FirmwareVulnReportExportTest extends FirmwareVulnTestBase {

	private String group;

	@Before
	public void devicesAndData() throws Exception {
		long r1 = addFvDevice("R1", "10.0.0.1", "Cisco", "IOS", "15.2(4)M1");
		addFvDevice("R2", "10.0.0.2", "Cisco", "IOS", "15.2(4)M1");
		long j1 = addFvDevice("J1", "10.0.0.3", "Juniper", "JUNOS", "18.1R3");
		group = String.valueOf(addGroup("edge", r1, j1));
		importData(DATA);
	}

	/**
	 * Reads params as name/value pairs and URL-encodes only the values, so names must already be
	 * safe for a query string. An odd trailing name is dropped because the loop needs i + 1 in
	 * range.
	 */
	private byte[] export(String... params) throws Exception {
		StringBuilder query = new StringBuilder("apiKey=").append(API_KEY);
		for (int i = 0; i + 1 < params.length; i += 2) {
			query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/ncmreports/exportFVReport?" + query).openConnection();
		// Fails the test at once when the server answers without an attachment, before any body is
		// read.
		assertTrue(conn.getHeaderField("Content-Disposition").startsWith("attachment; filename="));
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = conn.getInputStream()) {
			in.transferTo(body);
		}
		return body.toByteArray();
	}

	@Test
	public void cveReportOfAGroupAsCsv() throws Exception {
		// String.split drops trailing empty strings, so the line count is the header plus the data
		// rows even when the body ends with a newline.
		String[] lines = new String(export("CUSTOMIZE_DATA_VIEWNAME", "FirmVulCveReport_RTab", "export_type", "csv", "DG_ID", group), "UTF-8").split("\n");
		assertEquals("Host Name,Vendor,Series,Model,Version,CVE ID,Severity,Base Score,Exploit,State", lines[0]);
		// The header plus three rows: J1 with 0002, and R1 with 0001 and 0002. R2 is outside the
		// group.
		assertEquals(4, lines.length);
		// 0002 has no severity in DATA, yet it exports as Important next to its 7.5 score.
		assertEquals("J1,Juniper,S-MJ1,MJ1,18.1R3,CVE-2023-0002,Important,7.5,No,Open", lines[1]);
		assertTrue(lines[2].startsWith("R1,Cisco,") && lines[2].endsWith(",CVE-2023-0001,Critical,9.8,Yes,Open"));
		lines = new String(export("CUSTOMIZE_DATA_VIEWNAME", "FirmVulDeviceReport_RTab", "export_type", "csv", "SEVERITY", "Critical"), "UTF-8").split("\n");
		// Without a group filter, Critical leaves R1 and R2 below the header.
		assertEquals(3, lines.length);
	}

	@Test
	public void trendAndHistoryReports() throws Exception {
		try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(export("CUSTOMIZE_DATA_VIEWNAME", "FvFixTrendReport_RTab", "export_type", "xlsx")))) {
			Sheet sheet = book.getSheet("Vulnerability_Fix_Trend_Report");
			assertEquals("Date", sheet.getRow(0).getCell(0).getStringCellValue());
			// getLastRowNum is zero-based, so 2 means the header plus two data rows.
			assertEquals(2, sheet.getLastRowNum());
			Row row = sheet.getRow(1);
			assertEquals("CVE-2023-0001", row.getCell(1).getStringCellValue());
			// The counts come back as text cells: two devices for 0001, none of them fixed.
			assertEquals("2", row.getCell(2).getStringCellValue());
			assertEquals("0", row.getCell(3).getStringCellValue());
		}
		String[] lines = new String(export("CUSTOMIZE_DATA_VIEWNAME", "FvDeviceVulnHistoryReport_RTab", "export_type", "csv", "DG_ID", group), "UTF-8").split("\n");
		assertEquals("Host Name,CVE ID,Version,State,Comment,Updated Time", lines[0]);
		assertEquals(4, lines.length);
		// J1 sorts first and shows [NA] because no comment was set. The time column is left
		// unchecked because it changes from run to run.
		assertTrue(lines[1].startsWith("J1,CVE-2023-0002,18.1R3,Open,[NA],"));
	}
}
