package com.adventnet.ncm.devicemgmt.utils;

public class CLIInterfacesInfoPopulator {

	private static final CLIInterfacesInfoPopulator INSTANCE = new CLIInterfacesInfoPopulator();

	public CLIInterfacesInfoPopulator() {
	}

	public static CLIInterfacesInfoPopulator getInstance() {
		return INSTANCE;
	}

	public void populateAlaxalaInterfacesInfo(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void populateCiscoInterfacesInfo(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void populateFoundryInterfacesInfo(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}
