/*
 * Posts a report view to ncmreports/sendReportMail and checks what a local mail peer receives:
 * both recipients, the subject, a single PDF attachment whose first page holds rows of both
 * devices, and then a mail entry in the user audit. The second case loads the mail settings
 * without adding a server row and expects a failure message and an empty audit grid. The peer must
 * be registered with useMailServer before the post, and try-with-resources closes it before the
 * audit is queried.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * A report view mailed as PDF through the mail server of the settings (a peer on 127.0.0.1).
 */
public class ReportMailTest extends ReportTestSupport {

	@Test
	public void deviceStatusReportIsMailedAsPdf() throws Exception {
		// The PDF check looks for the first device's name and the second device's model, so both
		// rows must appear in the report.
		device("core-sw1", "10.0.0.1", "Cisco", "Switch", "C9300", "17.3");
		device("edge-rt1", "10.0.0.2", "Juniper", "Router", "MX204", "21.4");
		try (MailPeer peer = new MailPeer()) {
			// Stores the peer's port as the mail server and reloads the settings; without this the
			// post fails the way the second test expects.
			useMailServer(peer);
			JSONObject sent = post("ncmreports/sendReportMail", "CUSTOMIZE_DATA_VIEWNAME", "DeviceStatusReport_RTab", "PDF_HANDLER_VIEW", "GenerateDGReport_PDF",
					"TO_ADDRESS", "ops@example.org, net@example.org", "TITLE", "Health of the network");
			assertTrue(sent.toString(), sent.getBoolean("isSuccess"));
			// The peer records each RCPT TO address with angle brackets and spaces stripped, so
			// the comma-separated TO_ADDRESS yields two entries in the order they were sent.
			assertEquals("[ops@example.org, net@example.org]", peer.recipients.toString());
			String mail = peer.messages.get(0);
			assertTrue(mail, mail.contains("Subject: Health of the network"));
			Map<String, byte[]> files = MailPeer.attachments(mail);
			assertEquals(1, files.size());
			String name = files.keySet().iterator().next();
			// Spaces in the title become underscores in the file name, e.g. "Health of the
			// network" gives "Health_of_the_network_…pdf"; the part before ".pdf" is not checked.
			assertTrue(name, name.startsWith("Health_of_the_network_") && name.endsWith(".pdf"));
			String text = new PdfTextExtractor(new PdfReader(files.get(name))).getTextFromPage(1);
			assertTrue(text, text.contains("Network Health Status Report") && text.contains("core-sw1") && text.contains("MX204"));
			// The PDF is not kept once mailed.
			assertFalse(new File("schedule_results/report", name).exists());
		}
		JSONObject audit = get("ncmreports/getUserAuditReport", "page", "1", "rows", "10");
		// Cell index 2 of the newest audit row holds the operation text.
		assertEquals("Report - Network Health Status Report - Mail", audit.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(2));
	}

	@Test
	public void withoutMailServerTheMailFails() throws Exception {
		// This test adds no MailServerDetails row, so the reload leaves no usable server.
		NmsUtil.loadMailServerSettings();
		JSONObject sent = post("ncmreports/sendReportMail", "CUSTOMIZE_DATA_VIEWNAME", "DeviceStatusReport_RTab", "PDF_HANDLER_VIEW", "GenerateDGReport_PDF",
				"TO_ADDRESS", "ops@example.org", "TITLE", "Health");
		assertFalse(sent.getBoolean("isSuccess"));
		assertEquals("The report could not be mailed. Check the mail server settings.", sent.getString("statusMsg"));
		// A mail that fails adds nothing to the audit grid.
		assertEquals(0, get("ncmreports/getUserAuditReport", "page", "1", "rows", "10").getJSONArray("rows").length());
	}
}
