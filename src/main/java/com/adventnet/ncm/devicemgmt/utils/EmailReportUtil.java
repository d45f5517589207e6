package com.adventnet.ncm.devicemgmt.utils;

import java.util.ArrayList;
import java.util.HashMap;

public class EmailReportUtil {

	private static final EmailReportUtil INSTANCE = new EmailReportUtil();
	public static Object REPORT_DIR;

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
		java.util.Properties server = com.adventnet.nms.util.NmsUtil.mailServerDetailsHash.get(1);
		String host = server != null ? server.getProperty("servername", "").trim() : "";
		if (host.length() == 0) {
			throw new IllegalStateException("No mail server is set");
		}
		int port = Integer.parseInt(server.getProperty("port", "25").trim());
		java.util.List<String> to = addresses(toList);
		java.util.List<String> cc = addresses(ccList);
		org.apache.commons.net.smtp.SMTPClient client = new org.apache.commons.net.smtp.SMTPClient("UTF-8");
		client.setConnectTimeout(30000);
		try {
			client.connect(host, port);
			client.setSoTimeout(60000);
			check(client, org.apache.commons.net.smtp.SMTPReply.isPositiveCompletion(client.getReplyCode()));
			check(client, client.login());
			check(client, client.setSender(from));
			for (String address : to) {
				check(client, client.addRecipient(address));
			}
			for (String address : cc) {
				check(client, client.addRecipient(address));
			}
			java.io.Writer writer = client.sendMessageData();
			check(client, writer != null);
			org.apache.commons.net.smtp.SimpleSMTPHeader header = new org.apache.commons.net.smtp.SimpleSMTPHeader(from, String.join(", ", to), subject);
			for (String address : cc) {
				header.addCC(address);
			}
			header.addHeaderField("MIME-Version", "1.0");
			String html = java.util.Base64.getMimeEncoder().encodeToString(message.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			java.io.File attachment = attachmentPath != null && attachmentPath.trim().length() > 0 ? new java.io.File(attachmentPath) : null;
			StringBuilder body = new StringBuilder();
			if (attachment == null) {
				header.addHeaderField("Content-Type", "text/html; charset=UTF-8");
				header.addHeaderField("Content-Transfer-Encoding", "base64");
				body.append(html).append("\r\n");
			} else {
				String boundary = "ncm-" + java.util.UUID.randomUUID();
				header.addHeaderField("Content-Type", "multipart/mixed; boundary=\"" + boundary + "\"");
				body.append("--").append(boundary).append("\r\nContent-Type: text/html; charset=UTF-8\r\nContent-Transfer-Encoding: base64\r\n\r\n")
						.append(html).append("\r\n--").append(boundary)
						.append("\r\nContent-Type: application/octet-stream; name=\"").append(attachment.getName())
						.append("\"\r\nContent-Disposition: attachment; filename=\"").append(attachment.getName())
						.append("\"\r\nContent-Transfer-Encoding: base64\r\n\r\n")
						.append(java.util.Base64.getMimeEncoder().encodeToString(java.nio.file.Files.readAllBytes(attachment.toPath())))
						.append("\r\n--").append(boundary).append("--\r\n");
			}
			writer.write(header.toString());
			writer.write(body.toString());
			writer.close();
			check(client, client.completePendingCommand());
			client.logout();
		} catch (java.io.IOException e) {
			throw new IllegalStateException("Cannot send the mail \"" + subject + "\" through " + host + ":" + port, e);
		} finally {
			try {
				if (client.isConnected()) {
					client.disconnect();
				}
			} catch (java.io.IOException e) {
				// the mail is sent or failed already
			}
		}
	}

	/** The non-empty addresses of the list. */
	private static java.util.List<String> addresses(ArrayList list) {
		java.util.List<String> addresses = new ArrayList<String>();
		if (list != null) {
			for (Object address : list) {
				if (address != null && address.toString().trim().length() > 0) {
					addresses.add(address.toString().trim());
				}
			}
		}
		return addresses;
	}

	private static void check(org.apache.commons.net.smtp.SMTPClient client, boolean ok) {
		if (!ok) {
			throw new IllegalStateException("The mail server refused: " + client.getReplyString());
		}
	}

	public String sendEmailWithCsvAttachment(String arg0, ArrayList arg1, ArrayList arg2, String arg3, String arg4, String arg5, String arg6, boolean arg7, Long arg8, boolean arg9) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String sendEmailWithPdfAttachment(String arg0, ArrayList arg1, ArrayList arg2, String arg3, String arg4, String arg5, String arg6, boolean arg7, Long arg8, HashMap arg9, boolean arg10) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String sendEmailWithPdfAttachment(String arg0, ArrayList arg1, ArrayList arg2, String arg3, String arg4, String arg5, String arg6, boolean arg7, Long arg8) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String sendEmailWithPdfAttachment(String arg0, ArrayList arg1, ArrayList arg2, String arg3, String arg4, String arg5, String arg6, boolean arg7, Long arg8, HashMap arg9) {
		throw new UnsupportedOperationException("unwritten");
	}
}
