// Stand-in for the host's OpManager utility: answers as a standalone server without a mail service (mails are logged).
package com.adventnet.me.opmanager.server.util;

import com.adventnet.iam.xss.IAMEncoder;
import java.util.Arrays;
import java.util.logging.Logger;
import javax.servlet.http.HttpSession;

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

	public void sendMail(Object from, String message, String subject, Object attachments, String module, String[] toAddresses, Object ccAddresses, String contentType) {
		LOGGER.info("Mail (" + module + ") to " + Arrays.toString(toAddresses) + ": " + subject + " " + message);
	}

	/** No licence, so there is no licence status to record in the session. */
	public void setNCMLicenseStatusInSession(HttpSession session) {
		LOGGER.fine("No NCM licence to record in the session");
	}
}
