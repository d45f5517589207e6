/*
 * Creates a report schedule covering one of two devices and waits for the mail it produces at a
 * local mail peer. It then checks the recipients, the subject, the single PDF attachment and the
 * schedule result audit. The finally block deletes the mail server settings and reloads them, so
 * later tests do not mail through the closed peer.
 */
package com.adventnet.ncm.reporting.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.api.impl.ReportTestSupport;
import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A report schedule made by ReportSchedulingUtils runs as ReportGeneratorTask through the task engine,
 * makes the report of the scheduled devices and mails it to the schedule's recipients.
 */
public class ReportScheduleTest extends ReportTestSupport {

	@Test
	public void scheduledReportIsMadeAndMailed() throws Exception {
		long core = device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		device("edge-rt1", "10.0.0.9", "Juniper", "Router", "MX204", "21.4");
		long adminId = insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
		try (MailPeer peer = new MailPeer()) {
			useMailServer(peer);
			HashMap devices = new HashMap();
			devices.put("SELECTEDDEVICES", String.valueOf(core));
			HashMap prop = new HashMap();
			// The schedule starts one second from now, so the task runs shortly after it is
			// created.
			prop.put("START_TIME", String.valueOf(System.currentTimeMillis() + 1000));
			prop.put("ScheduleMailSubject", "Weekly health");
			ReportSchedulingUtils.getInstance().createSchedule("weekly-health", "ncm@example.org", new String[] {"ops@example.org"}, "DeviceStatusReport_RTab",
					"last_7_days", devices, prop, adminId);

			// One 30-second deadline covers both waits, the mail first and then the audit row.
			long deadline = System.currentTimeMillis() + 30000;
			while (peer.messages.isEmpty() && System.currentTimeMillis() < deadline) {
				Thread.sleep(200);
			}
			assertEquals("[ops@example.org]", peer.recipients.toString());
			String mail = peer.messages.get(0);
			assertTrue(mail, mail.contains("Subject: Weekly health"));
			Map<String, byte[]> files = MailPeer.attachments(mail);
			assertEquals(1, files.size());
			// Reads page one of the attachment to confirm that the scheduled device appears and
			// the unscheduled one does not.
			String text = new PdfTextExtractor(new PdfReader(files.values().iterator().next())).getTextFromPage(1);
			assertTrue(text, text.contains("Network Health Status Report") && text.contains("core-sw1") && !text.contains("edge-rt1"));

			// The audit row may lag behind the mail, so it is polled separately until the same
			// deadline.
			while (insert("SELECT COUNT(*) FROM NCMScheduleResultAudit") == 0 && System.currentTimeMillis() < deadline) {
				Thread.sleep(200);
			}
			String kept = String.valueOf(insert("SELECT COUNT(*) FROM NCMScheduleResultAudit WHERE SCHEDULE_KEY = 'weekly-health' AND LOGIN_NAME = 'admin'"));
			assertEquals("1", kept);
		} finally {
			sql("DELETE FROM MailServerDetails");
			NmsUtil.loadMailServerSettings();
		}
	}
}
