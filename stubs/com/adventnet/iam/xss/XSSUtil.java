// Stand-in for the host's XSS detector: script tags, javascript: URLs, event-handler attributes and the like.
package com.adventnet.iam.xss;

import java.util.regex.Pattern;

public class XSSUtil {

	private static final Pattern XSS = Pattern.compile(
			"<\\s*/?\\s*(script|iframe|object|embed|applet|meta|link|style|base|form|svg|img)\\b|javascript\\s*:|vbscript\\s*:|data\\s*:\\s*text/html"
					+ "|\\bon[a-z]+\\s*=|expression\\s*\\(|<!--", Pattern.CASE_INSENSITIVE);

	public static boolean detectXSS(String text) {
		return text != null && XSS.matcher(text).find();
	}
}
