package com.adventnet.ncm.devicemgmt.api;

public class InstallCerts {

	public InstallCerts(String arg0, int arg1) {
	}

	public boolean testAndFix() {
		throw new UnsupportedOperationException("unwritten");
	}
}
