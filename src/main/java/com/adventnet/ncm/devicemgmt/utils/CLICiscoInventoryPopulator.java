package com.adventnet.ncm.devicemgmt.utils;

public class CLICiscoInventoryPopulator {

	private static final CLICiscoInventoryPopulator INSTANCE = new CLICiscoInventoryPopulator();

	public CLICiscoInventoryPopulator() {
	}

	public static CLICiscoInventoryPopulator getInstance() {
		return INSTANCE;
	}

	public void populateCiscoInterfacesInfo(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
