/*
 * Sends HTML mail over SMTP through the first configured mail server, with at most one file
 * attached, and turns report views into CSV or PDF files that are written under the server home
 * and mailed. The report methods parse the view descriptor into a request with reportRequest, then
 * hand a generator callback to sendReportFile. sendReportFile names and writes the file, then
 * calls sendEmail with its absolute path. Failures come out as IllegalStateException or
 * IllegalArgumentException, not checked exceptions, and a file whose writing or mailing fails is
 * deleted before the exception goes on.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ncm.client.report.NCMReportCSVGenerator;
import com.adventnet.ncm.client.report.NCMReportPdfUtil;
import com.adventnet.ncm.client.report.ScheduleReportPdfGenerator;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SMTPReply;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

public class EmailReportUtil {

	/**
	 * The class has no instance fields, so this shared instance and any made through the public
	 * constructor behave the same.
	 */
	private static final EmailReportUtil INSTANCE = new EmailReportUtil();
	/** The directory of report files under the server home. */
	public static String REPORT_DIR = "schedule_results" + File.separator + "report";

	public EmailReportUtil() {
	}

	public static EmailReportUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Sends an HTML mail through the primary mail server (MailServerDetails 1: SERVERNAME, PORT, 25 when not set),
	 * with the file at attachmentPath attached when one is named. Throws IllegalStateException when no mail server
	 * is set or the server refuses the mail.
	 */
	public void sendEmail(String from, ArrayList toList, ArrayList ccList, String subject, String message, String attachmentPath) {
		// Entry 1 is the only server ever used; a missing entry leaves host empty, which throws
		// before server is read for the port.
		Properties server = NmsUtil.mailServerDetailsHash.get(1);
		String host = server != null ? server.getProperty("servername", "").trim() : "";
		if (host.length() == 0) {
			throw new IllegalStateException("No mail server is set");
		}
		// A port that is not a number raises NumberFormatException, which is not caught here.
		int port = Integer.parseInt(server.getProperty("port", "25").trim());
		List<String> to = addresses(toList);
		List<String> cc = addresses(ccList);
		SMTPClient client = new SMTPClient("UTF-8");
		// The read timeout can only be set once the socket exists, so it follows connect.
		client.setConnectTimeout(30000);
		try {
			client.connect(host, port);
			client.setSoTimeout(60000);
			// The greeting must be a 2xx reply; each check turns a refusal into
			// IllegalStateException with the server's reply text, and the finally block still
			// disconnects.
			check(client, SMTPReply.isPositiveCompletion(client.getReplyCode()));
			// In this client, login() is the HELO greeting; no authentication is done.
			check(client, client.login());
			check(client, client.setSender(from));
			// Every To and Cc address becomes an RCPT; Cc addresses are also written into the
			// header, and the To header joins the To addresses with commas.
			for (String address : to) {
				check(client, client.addRecipient(address));
			}
			for (String address : cc) {
				check(client, client.addRecipient(address));
			}
			// sendMessageData issues DATA and gives null when the server does not accept it.
			Writer writer = client.sendMessageData();
			check(client, writer != null);
			SimpleSMTPHeader header = new SimpleSMTPHeader(from, String.join(", ", to), subject);
			for (String address : cc) {
				header.addCC(address);
			}
			header.addHeaderField("MIME-Version", "1.0");
			// The MIME Base64 encoder breaks its output into short lines, so UTF-8 text and long
			// HTML lines pass a 7-bit transfer.
			String html = Base64.getMimeEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8));
			// A null or blank path means a single-part HTML mail.
			File attachment = attachmentPath != null && attachmentPath.trim().length() > 0 ? new File(attachmentPath) : null;
			StringBuilder body = new StringBuilder();
			if (attachment == null) {
				header.addHeaderField("Content-Type", "text/html; charset=UTF-8");
				header.addHeaderField("Content-Transfer-Encoding", "base64");
				body.append(html).append("\r\n");
			} else {
				// Base64 text never contains '-', so a boundary made of this prefix and a UUID
				// cannot occur inside either encoded part.
				String boundary = "ncm-" + UUID.randomUUID();
				header.addHeaderField("Content-Type", "multipart/mixed; boundary=\"" + boundary + "\"");
				// The first part is the HTML and the second is the whole file, read into memory
				// and encoded. The closing delimiter ends with "--".
				body.append("--").append(boundary).append("\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n")
						.append(html).append("\r\n--").append(boundary)
						.append("\r\nContent-Type: application/octet-stream; name=\"").append(attachment.getName())
						.append("\"\r\nContent-Disposition: attachment; filename=\"").append(attachment.getName())
						.append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
						.append(Base64.getMimeEncoder().encodeToString(Files.readAllBytes(attachment.toPath())))
						.append("\r\n--").append(boundary).append("--\r\n");
			}
			// Closing the writer ends the DATA section; completePendingCommand then reads the
			// server's final reply, which must be positive.
			writer.write(header.toString());
			writer.write(body.toString());
			writer.close();
			check(client, client.completePendingCommand());
			client.logout();
		} catch (IOException e) {
			// Connect failures, I/O errors during the dialogue and failures reading the attachment
			// file all end here, with the subject and the server in the message.
			throw new IllegalStateException("Cannot send the mail \"" + subject + "\" through " + host + ":" + port, e);
		} finally {
			try {
				// Runs on success and on failure, so the connection is never left open.
				if (client.isConnected()) {
					client.disconnect();
				}
			} catch (IOException e) {
				// the mail is sent or failed already
			}
		}
	}

	/** The non-empty addresses of the list. */
	private static List<String> addresses(ArrayList list) {
		// Keeps the order, turns each element into trimmed text and drops null or blank ones, so
		// ["  x ", null, " "] gives ["x"].
		List<String> addresses = new ArrayList<String>();
		if (list != null) {
			for (Object address : list) {
				if (address != null && address.toString().trim().length() > 0) {
					addresses.add(address.toString().trim());
				}
			}
		}
		return addresses;
	}

	private static void check(SMTPClient client, boolean ok) {
		if (!ok) {
			throw new IllegalStateException("The mail server refused: " + client.getReplyString());
		}
	}

	/**
	 * Writes the CSV of the report view (a descriptor as for the PDF) into the report directory, mails it unless
	 * skipMail, and answers its path under the server home (the file is removed after the mail when deleteFile).
	 */
	public String sendEmailWithCsvAttachment(String from, ArrayList toList, ArrayList ccList, String subject, String message, String reportView, String title,
			boolean deleteFile, Long loginId, boolean skipMail) {
		// The CSV request gets no attributes, unlike the PDF one.
		NCMHttpRequestWrapper request = reportRequest(reportView, null, loginId);
		return sendReportFile(from, toList, ccList, subject, message, title, ".csv", deleteFile, skipMail, os -> {
			// Generator options: TIME_DURATION is set only when the request has that parameter.
			// IS_PREDEFINED is false only for "custom" (any case), so "custom" relies on
			// START_TIME and END_TIME.
			HashMap map = new HashMap();
			map.put("RES_CRITERIA", new NCMReportPdfUtil().getResourceCriteriaFromRequest(request));
			String time = request.getParameter("TIME_DURATION");
			if (time != null && time.trim().length() > 0) {
				map.put("TIME_DURATION", "true");
				map.put("IS_PREDEFINED", !"custom".equalsIgnoreCase(time));
				map.put("PREDEFINED_TIME", time);
				map.put("START_TIME", request.getParameter("START_TIME"));
				map.put("END_TIME", request.getParameter("END_TIME"));
			}
			new NCMReportCSVGenerator().generateCSV(request, os, map);
		});
	}

	/**
	 * Writes the PDF of the report view into the report directory, mails it unless skipMail, and answers its path
	 * under the server home (the file is removed after the mail when deletePDF). The view is a descriptor
	 * "handler;CUSTOMIZE_DATA_VIEWNAME=name,KEY=value,..." (or "name?KEY=value&..."); the params' entries become
	 * request attributes (e.g. jqParamsMap).
	 */
	public String sendEmailWithPdfAttachment(String from, ArrayList toList, ArrayList ccList, String subject, String message, String reportView, String title,
			boolean deletePDF, Long loginId, HashMap params, boolean skipMail) {
		NCMHttpRequestWrapper request = reportRequest(reportView, params, loginId);
		// The view name "NCMGenerateReportView" is fixed here; the descriptor only reaches the
		// generator through the request.
		return sendReportFile(from, toList, ccList, subject, message, title, ".pdf", deletePDF, skipMail,
				os -> new ScheduleReportPdfGenerator().generatePDF("NCMGenerateReportView", request, os));
	}

	public String sendEmailWithPdfAttachment(String from, ArrayList toList, ArrayList ccList, String subject, String message, String reportView, String title,
			boolean deletePDF, Long loginId) {
		// No attributes, and the mail is sent.
		return sendEmailWithPdfAttachment(from, toList, ccList, subject, message, reportView, title, deletePDF, loginId, null, false);
	}

	public String sendEmailWithPdfAttachment(String from, ArrayList toList, ArrayList ccList, String subject, String message, String reportView, String title,
			boolean deletePDF, Long loginId, HashMap params) {
		// The mail is sent.
		return sendEmailWithPdfAttachment(from, toList, ccList, subject, message, reportView, title, deletePDF, loginId, params, false);
	}

	/**
	 * Fills the already open stream; sendReportFile wraps any checked exception it throws.
	 */
	private interface ReportWriter {
		void write(FileOutputStream os) throws Exception;
	}

	/** A request of the server itself for the report view descriptor, as the user loginId (CREATED_LOGIN_ID). */
	private static NCMHttpRequestWrapper reportRequest(String reportView, HashMap attributes, Long loginId) {
		// Example descriptors: "h;CUSTOMIZE_DATA_VIEWNAME=Inv,A=1" gives
		// {CUSTOMIZE_DATA_VIEWNAME=Inv, A=1}, and the text before ';' is ignored. "Inv?A=1&B=2"
		// gives view Inv with A and B. A plain "Inv" gives only the view.
		HashMap parameters = new HashMap();
		String view = reportView == null ? "" : reportView.trim();
		String pairs = "";
		String separator = ",";
		if (view.contains(";")) {
			pairs = view.substring(view.indexOf(';') + 1);
		} else if (view.contains("?")) {
			parameters.put("CUSTOMIZE_DATA_VIEWNAME", view.substring(0, view.indexOf('?')));
			pairs = view.substring(view.indexOf('?') + 1);
			separator = "&";
		} else if (view.length() > 0) {
			parameters.put("CUSTOMIZE_DATA_VIEWNAME", view);
		}
		// Pairs without '=' or with '=' first are skipped; an empty tail splits into [""], which
		// adds nothing. For a repeated key, the later pair wins.
		for (String pair : pairs.split(separator)) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				parameters.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		// A ';' descriptor without a CUSTOMIZE_DATA_VIEWNAME pair fails here, as does a null or
		// blank one.
		if (parameters.get("CUSTOMIZE_DATA_VIEWNAME") == null) {
			throw new IllegalArgumentException("No report view in \"" + reportView + "\"");
		}
		// A CREATED_LOGIN_ID in the descriptor takes precedence over loginId.
		if (loginId != null && !parameters.containsKey("CREATED_LOGIN_ID")) {
			parameters.put("CREATED_LOGIN_ID", String.valueOf(loginId));
		}
		return new NCMHttpRequestWrapper("/api/json/ncmreports/" + parameters.get("CUSTOMIZE_DATA_VIEWNAME"), parameters,
				attributes != null ? attributes : new HashMap());
	}

	private String sendReportFile(String from, ArrayList toList, ArrayList ccList, String subject, String message, String title, String extension,
			boolean deleteFile, boolean skipMail, ReportWriter writer) {
		// Whitespace and / \ : * ? " < > | in the title become '_' (for example "Daily: A/B"
		// becomes "Daily__A_B"), then a timestamp down to milliseconds is added. The month is
		// abbreviated in the default locale.
		String name = (title == null || title.trim().length() == 0 ? "Report" : title.trim()).replaceAll("[\\s/\\\\:*?\"<>|]", "_") + "_"
				+ new SimpleDateFormat("MMM_d_H_mm_ss_SSS").format(new Date()) + extension;
		File dir = new File(NCMServerUtil.SERVER_HOME, String.valueOf(REPORT_DIR));
		// The result is ignored; a directory that cannot be made makes the stream open below fail.
		dir.mkdirs();
		File file = new File(dir, name);
		try {
			// The stream is closed before mailing, so the attachment is read complete from disk.
			try (FileOutputStream os = new FileOutputStream(file)) {
				writer.write(os);
			}
			if (!skipMail) {
				sendEmail(from, toList, ccList, subject, message, file.getAbsolutePath());
			}
		} catch (RuntimeException e) {
			file.delete();
			throw e;
		} catch (Exception e) {
			file.delete();
			throw new IllegalStateException("Cannot make the report file " + name, e);
		}
		if (deleteFile) {
			file.delete();
		}
		// The path is relative to the server home and is returned even when the file was just
		// deleted.
		return REPORT_DIR + File.separator + name;
	}
}
