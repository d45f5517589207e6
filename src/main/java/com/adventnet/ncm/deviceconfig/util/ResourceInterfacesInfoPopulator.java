package com.adventnet.ncm.deviceconfig.util;

public class ResourceInterfacesInfoPopulator {

	public static void populate(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}
