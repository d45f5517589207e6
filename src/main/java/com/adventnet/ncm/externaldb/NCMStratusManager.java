package com.adventnet.ncm.externaldb;

public class NCMStratusManager {

	public static boolean getData(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
