package com.adventnet.ncm.devicemgmt.syslog.service;

public class SyslogServer {

	public static void addIPAddressToList(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
