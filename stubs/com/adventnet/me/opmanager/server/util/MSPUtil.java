// Stand-in for the host's MSP utility: a standalone server belongs to no region.
package com.adventnet.me.opmanager.server.util;

public class MSPUtil {

	private static final MSPUtil INSTANCE = new MSPUtil();

	public MSPUtil() {
	}

	public static MSPUtil getInstance() {
		return INSTANCE;
	}

	public String getRegionID() {
		return null;
	}
}
