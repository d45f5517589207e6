// Stand-in for the host's report labels: the IANA name of an interface type number (IFTYPE), else the value as it is.
package com.adventnet.netutils.api.reports;

import java.util.Map;

public class ReportsAPIUtil {

	private static final Map<String, String> IFTYPES = Map.ofEntries(Map.entry("1", "other"), Map.entry("6", "ethernetCsmacd"),
			Map.entry("22", "propPointToPointSerial"), Map.entry("23", "ppp"), Map.entry("24", "softwareLoopback"), Map.entry("32", "frameRelay"),
			Map.entry("37", "atm"), Map.entry("53", "propVirtual"), Map.entry("71", "ieee80211"), Map.entry("117", "gigabitEthernet"),
			Map.entry("131", "tunnel"), Map.entry("135", "l2vlan"), Map.entry("136", "l3ipvlan"), Map.entry("161", "ieee8023adLag"));

	public static String getI18NKeyFromIntegerCategorySet(String value, String category) {
		return "IFTYPE".equals(category) && value != null ? IFTYPES.getOrDefault(value.trim(), value) : value;
	}
}
