package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.persistence.DataObject;
import javax.servlet.http.HttpServletRequest;

public class DownloadRequestUtil {

	private static final DownloadRequestUtil INSTANCE = new DownloadRequestUtil();

	public DownloadRequestUtil() {
	}

	public static DownloadRequestUtil getInstance() {
		return INSTANCE;
	}

	public Long addSelectQueryForResourceIds(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject createLabelBasedDownloadRequest(String arg0, Long arg1, Long arg2, HttpServletRequest arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getClientPort() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getClientProtocol() {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getClientURL() {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getEmailAddress(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
