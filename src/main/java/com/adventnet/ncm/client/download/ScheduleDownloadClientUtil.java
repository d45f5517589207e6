package com.adventnet.ncm.client.download;

import javax.servlet.http.HttpServletRequest;

public class ScheduleDownloadClientUtil {

	private static final ScheduleDownloadClientUtil INSTANCE = new ScheduleDownloadClientUtil();

	public ScheduleDownloadClientUtil() {
	}

	public static ScheduleDownloadClientUtil getInstance() {
		return INSTANCE;
	}

	public long getScheduledTime(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isScheduledDownload(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
