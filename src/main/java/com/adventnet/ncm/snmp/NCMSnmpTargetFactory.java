package com.adventnet.ncm.snmp;

public class NCMSnmpTargetFactory {

	private static final NCMSnmpTargetFactory INSTANCE = new NCMSnmpTargetFactory();

	public NCMSnmpTargetFactory() {
	}

	public static NCMSnmpTargetFactory getInstance() {
		return INSTANCE;
	}

	public NCMSnmpTarget getSnmpTarget() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void returnSnmpTarget(NCMSnmpTarget arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
