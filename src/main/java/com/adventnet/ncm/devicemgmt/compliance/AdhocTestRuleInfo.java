package com.adventnet.ncm.devicemgmt.compliance;

public class AdhocTestRuleInfo {

	public Long getRuleGrpId() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getRuleId() {
		throw new UnsupportedOperationException("unwritten");
	}
}
