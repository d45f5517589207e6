// Stand-in for the host's SNMP session registry: one shared session per name.
package com.adventnet.me.opmanager.server.snmp;

import com.adventnet.snmp.snmp2.SnmpSession;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OPMSnmpAPIUtil {

	private static final OPMSnmpAPIUtil INSTANCE = new OPMSnmpAPIUtil();
	private final Map<String, SnmpSession> sessions = new ConcurrentHashMap<>();

	public OPMSnmpAPIUtil() {
	}

	public static OPMSnmpAPIUtil getInstance() {
		return INSTANCE;
	}

	public SnmpSession getSnmpSession(String name) {
		return sessions.computeIfAbsent(name, n -> new SnmpSession());
	}
}
