// Stand-in for the host's NetFlow utility: English locale; no NetFlow module to tell about device credentials.
package com.adventnet.netflow.flow.util;

import java.util.logging.Logger;

public class NetFlowUtil {

	private static final Logger LOGGER = Logger.getLogger(NetFlowUtil.class.getName());
	private static final NetFlowUtil INSTANCE = new NetFlowUtil();
	public static String Localevalue = "en";

	public NetFlowUtil() {
	}

	public static NetFlowUtil getInstance() {
		return INSTANCE;
	}

	public void addTODeviceSnmpMap(String hostName, String snmpCredential) {
		LOGGER.fine("No NetFlow module: SNMP credential of " + hostName + " not handed on");
	}
}
