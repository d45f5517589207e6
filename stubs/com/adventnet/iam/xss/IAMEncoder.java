// Stand-in for the host's HTML encoder.
package com.adventnet.iam.xss;

public class IAMEncoder {

	public static String encodeHTML(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (char c : text.toCharArray()) {
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#x27;"); break;
				case '/': sb.append("&#x2f;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
