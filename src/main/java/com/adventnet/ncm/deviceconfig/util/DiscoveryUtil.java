package com.adventnet.ncm.deviceconfig.util;

import java.net.UnknownHostException;
import com.adventnet.persistence.DataObject;
import java.util.ArrayList;
import java.util.HashMap;

public class DiscoveryUtil {

	private static final DiscoveryUtil INSTANCE = new DiscoveryUtil();

	public DiscoveryUtil() {
	}

	public static DiscoveryUtil getInstance() {
		return INSTANCE;
	}

	public void discoverDevice(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getDiscoverySettings() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getIpAddress(String arg0) throws UnknownHostException {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject getSupportedGlobalSnmpCSpecDO(String arg0, HashMap arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public ArrayList splitCommunityStrings(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDiscoverySettings(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDiscoverySnmpInteractionSettings(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}
