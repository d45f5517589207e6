package com.adventnet.ncm.devicemgmt.audit;

import java.io.File;
import java.io.InputStream;

public class NCMAudit {

	private static final NCMAudit INSTANCE = new NCMAudit();

	public NCMAudit() {
	}

	public static NCMAudit getInstance() {
		return INSTANCE;
	}

	public void addAuditforSnapshot(Long[] arg0, String arg1, String arg2, String arg3, String arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void addOperationAuditRecord(Long arg0, String arg1, String arg2, String arg3, String arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void addOperationAuditRecord(long arg0, String arg1, String arg2, String arg3, String arg4, InputStream arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void deleteFile(String arg0, File arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getMgmtProtocolName(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getSessionAuditId(long arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getSessionAuditId(Long arg0, String arg1, String arg2, String arg3, String arg4, String arg5, boolean arg6) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void sendEventToOPM(Long arg0, String arg1, String arg2, Integer arg3, String arg4, String arg5, String arg6) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDBWithFileName(long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDatabaseWithRecordedFile(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
