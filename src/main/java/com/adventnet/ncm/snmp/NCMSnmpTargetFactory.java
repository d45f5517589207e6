package com.adventnet.ncm.snmp;

/**
 * Hands out SNMP targets: a fresh one per caller (every target sends through the one shared SNMP
 * engine), whose OIDs and last error are released when it is returned.
 */
public class NCMSnmpTargetFactory {

	private static final NCMSnmpTargetFactory INSTANCE = new NCMSnmpTargetFactory();

	public NCMSnmpTargetFactory() {
	}

	public static NCMSnmpTargetFactory getInstance() {
		return INSTANCE;
	}

	public NCMSnmpTarget getSnmpTarget() {
		// Never pooled: each call builds a new target, so callers never share OIDs or error state.
		return new NCMSnmpTarget();
	}

	/** Safe with null (a target that was never handed out). */
	public void returnSnmpTarget(NCMSnmpTarget target) {
		if (target != null) {
			target.releaseResources();
		}
	}
}
