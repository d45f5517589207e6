// Stand-in for the host's OpManager utility: answers as a standalone server; mails go through the host's mail server settings.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;

import org.apache.commons.net.smtp.SMTPClient;
import org.apache.commons.net.smtp.SimpleSMTPHeader;

public class OpManagerUtil {

	private static final Logger LOGGER = Logger.getLogger(OpManagerUtil.class.getName());
	private static final OpManagerUtil INSTANCE = new OpManagerUtil();

	public OpManagerUtil() {
	}

	public static OpManagerUtil getInstance() {
		return INSTANCE;
	}

	public String encodeString(String value) {
		return IAMEncoder.encodeHTML(value);
	}

	/**
	 * Sends the HTML message through the host's primary mail server (MailServerDetails 1, port 25 when not set), from the
	 * given address or the server's FROMEMAILID; an empty subject becomes "<module> notification". Without a mail server
	 * the mail is only logged; a refused mail is logged.
	 */
	public void sendMail(Object from, String message, String subject, Object attachments, String module, String[] toAddresses, Object ccAddresses, String contentType) {
		Properties server = NmsUtil.mailServerDetailsHash.get(1);
		String host = server == null ? "" : server.getProperty("servername", "").trim();
		String title = subject == null || subject.trim().isEmpty() ? module + " notification" : subject;
		if (host.isEmpty()) {
			LOGGER.info("No mail server; mail (" + module + ") to " + Arrays.toString(toAddresses) + ": " + title);
			return;
		}
		String sender = from != null ? from.toString() : server.getProperty("fromemailid", "noreply@localhost");
		SMTPClient client = new SMTPClient("UTF-8");
		client.setConnectTimeout(30000);
		try {
			client.connect(host, Integer.parseInt(server.getProperty("port", "25").trim()));
			boolean ok = client.login() && client.setSender(sender);
			for (String to : toAddresses) {
				ok &= client.addRecipient(to.trim());
			}
			Writer w = ok ? client.sendMessageData() : null;
			if (w == null) {
				throw new IOException("The mail server refused: " + client.getReplyString());
			}
			SimpleSMTPHeader header = new SimpleSMTPHeader(sender, String.join(", ", toAddresses), title);
			header.addHeaderField("MIME-Version", "1.0");
			header.addHeaderField("Content-Type", "text/html; charset=UTF-8");
			header.addHeaderField("Content-Transfer-Encoding", "base64");
			w.write(header.toString());
			w.write(Base64.getMimeEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)) + "\r\n");
			w.close();
			client.completePendingCommand();
			client.logout();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot send the mail (" + module + ") to " + Arrays.toString(toAddresses), e);
		} finally {
			try {
				client.disconnect();
			} catch (IOException e) {
				// sent or failed already
			}
		}
	}

	/** No licence, so there is no licence status to record in the session. */
	public void setNCMLicenseStatusInSession(HttpSession session) {
		LOGGER.fine("No NCM licence to record in the session");
	}
}
