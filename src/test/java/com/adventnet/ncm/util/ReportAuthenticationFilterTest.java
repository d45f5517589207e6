/*
 * Checks who may download files under the server home's schedule_results directory. Before each
 * test it writes a schedule result CSV and an HTML audit report there, adds the operators bob and
 * carol, and records a completed report schedule owned by bob whose result audit names bob's login
 * and the CSV's path. The tests then fetch both files with the administrator's key, bob's key,
 * carol's key or no key, and read the raw status without following redirects. After each test the
 * written files and folders are removed.
 */
package com.adventnet.ncm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.ApiTestBase;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Schedule results and audit reports under the server home are served to administrators, to the user who
 * created the schedule, and (audit reports) to administrators' API sessions only.
 */
public class ReportAuthenticationFilterTest extends ApiTestBase {

	private final File results = new File(NCMServerUtil.SERVER_HOME, "schedule_results");
	private boolean madeResults;
	private File report, nipper;

	@Before
	public void scheduleResult() throws Exception {
		// Notes whether the directory already existed, so the teardown removes it only when this
		// test created it.
		madeResults = !results.exists();
		report = new File(results, "report/weekly.csv");
		nipper = new File(results, "Nipper_Reports/SecurityAuditReport_For_1_r1.html");
		report.getParentFile().mkdirs();
		nipper.getParentFile().mkdirs();
		Files.write(report.toPath(), "device,status\nr1,ok\n".getBytes(StandardCharsets.UTF_8));
		Files.write(nipper.toPath(), "<html>audit</html>".getBytes(StandardCharsets.UTF_8));
		long bob = addUser("bob", "bobkey", "Operator");
		addUser("carol", "carolkey", "Operator");
		long scheduleId = insert("INSERT INTO Schedule (SCHEDULE_NAME) VALUES ('weekly report') RETURNING SCHEDULE_ID");
		sql("INSERT INTO NCMSchedule (SCHEDULE_ID, LOGIN_ID, TASK_TYPE) VALUES (?, ?, 'Report')", scheduleId, bob);
		long auditId = insert("INSERT INTO Schedule_Audit (SCHEDULE_ID, AUDIT_STATUS) VALUES (?, 'COMPLETED') RETURNING AUDIT_ID", scheduleId);
		// The stored path, relative to the server home, matches the URL path the tests request,
		// which ties the file to bob's schedule.
		sql("INSERT INTO NCMScheduleResultAudit (AUDIT_ID, LOGIN_NAME, FILEPATH) VALUES (?, 'bob', 'schedule_results/report/weekly.csv')", auditId);
	}

	@After
	public void removeFiles() {
		// Files go first and then their folders, because File.delete does not remove a folder that
		// still holds files.
		report.delete();
		nipper.delete();
		report.getParentFile().delete();
		nipper.getParentFile().delete();
		if (madeResults) {
			results.delete();
		}
	}

	@Test
	public void scheduleResultIsForAdministratorsAndItsCreator() throws Exception {
		assertEquals("200 device,status\nr1,ok\n", fetch("/schedule_results/report/weekly.csv?apiKey=" + API_KEY));
		assertEquals("200 device,status\nr1,ok\n", fetch("/schedule_results/report/weekly.csv?apiKey=bobkey"));
		// carol is an operator too, but not the schedule's creator, so she is refused.
		assertTrue(fetch("/schedule_results/report/weekly.csv?apiKey=carolkey").startsWith("401 "));
		// Without any key the request is sent to the web client's start page.
		assertEquals("302 /apiclient/ember/index.jsp", fetch("/schedule_results/report/weekly.csv"));
	}

	@Test
	public void auditReportIsForAdministratorsOnly() throws Exception {
		assertEquals("200 <html>audit</html>", fetch("/schedule_results/Nipper_Reports/SecurityAuditReport_For_1_r1.html?apiKey=" + API_KEY));
		// bob may read his schedule's result, yet is refused the audit report.
		assertTrue(fetch("/schedule_results/Nipper_Reports/SecurityAuditReport_For_1_r1.html?apiKey=bobkey").startsWith("401 "));
	}

	/** The status and the body (or the redirect's target path). */
	private String fetch(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
		// Redirects are not followed, so a 302 and its Location stay visible to the test.
		conn.setInstanceFollowRedirects(false);
		int status = conn.getResponseCode();
		if (status == 302) {
			// Keeps only the path of Location, so the result does not depend on the server's host
			// or port.
			return status + " " + new URL(conn.getHeaderField("Location")).getPath();
		}
		// Statuses of 400 and above are read from getErrorStream, because getInputStream throws
		// for them.
		byte[] body = (status < 400 ? conn.getInputStream() : conn.getErrorStream()).readAllBytes();
		return status + " " + new String(body, StandardCharsets.UTF_8);
	}
}
