package com.adventnet.ncm.client.tools.switchportmapper;

public class NetUtilsSnmpTargetFactory {

	private static final NetUtilsSnmpTargetFactory INSTANCE = new NetUtilsSnmpTargetFactory();

	public NetUtilsSnmpTargetFactory() {
	}

	public static NetUtilsSnmpTargetFactory getInstance() {
		return INSTANCE;
	}

	public void returnSnmpTarget(NetUtilsSnmpTarget arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
