package com.adventnet.ncm.client.tools.switchportmapper;

/** Takes back the network tools' SNMP targets: their OIDs and last error are released, the settings stay. */
public class NetUtilsSnmpTargetFactory {

	private static final NetUtilsSnmpTargetFactory INSTANCE = new NetUtilsSnmpTargetFactory();

	public NetUtilsSnmpTargetFactory() {
	}

	public static NetUtilsSnmpTargetFactory getInstance() {
		return INSTANCE;
	}

	public void returnSnmpTarget(NetUtilsSnmpTarget target) {
		// Null is ignored; only resources are released, and the target's settings stay.
		if (target != null) {
			target.releaseResources();
		}
	}
}
