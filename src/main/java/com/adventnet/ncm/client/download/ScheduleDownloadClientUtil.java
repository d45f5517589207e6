package com.adventnet.ncm.client.download;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

/** Reads a scheduled (later) configuration upload from the request. */
public class ScheduleDownloadClientUtil {

	private static final ScheduleDownloadClientUtil INSTANCE = new ScheduleDownloadClientUtil();

	public ScheduleDownloadClientUtil() {
	}

	public static ScheduleDownloadClientUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The time (ms) of the parameter SCHEDULE_TIME: milliseconds, or "yyyy-MM-dd HH:mm[:ss]" in the server's time
	 * zone; IllegalArgumentException when it is missing or not a time.
	 */
	public long getScheduledTime(HttpServletRequest request) {
		String value = request.getParameter("SCHEDULE_TIME");
		if (value == null || value.trim().isEmpty()) {
			throw new IllegalArgumentException("No SCHEDULE_TIME given");
		}
		value = value.trim();
		// A value of digits only, with no sign or separators, is taken as epoch milliseconds.
		if (value.matches("\\d+")) {
			return Long.parseLong(value);
		}
		try {
			// "yyyy-MM-dd HH:mm" is 16 characters, so a longer value is parsed with seconds. A new
			// formatter is made per call, as SimpleDateFormat is not thread-safe.
			return new SimpleDateFormat(value.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(value).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("SCHEDULE_TIME is not a time: " + value, e);
		}
	}

	/** True when the upload is to run later: DOWNLOAD_OPTION is DOWNLOAD_LATER. */
	public boolean isScheduledDownload(HttpServletRequest request) {
		return "DOWNLOAD_LATER".equals(request.getParameter("DOWNLOAD_OPTION"));
	}
}
