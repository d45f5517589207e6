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

	public void sendEmail(String arg0, ArrayList arg1, ArrayList arg2, String arg3, String arg4, String arg5) {
		throw new UnsupportedOperationException("unwritten");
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
