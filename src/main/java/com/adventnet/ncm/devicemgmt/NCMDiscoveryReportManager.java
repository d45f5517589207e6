package com.adventnet.ncm.devicemgmt;

public class NCMDiscoveryReportManager {

	private static final NCMDiscoveryReportManager INSTANCE = new NCMDiscoveryReportManager();

	public NCMDiscoveryReportManager() {
	}

	public static NCMDiscoveryReportManager getInstance() {
		return INSTANCE;
	}

	public void addRecordForStatusChange(String arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}
