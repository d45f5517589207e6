package com.adventnet.ncm.devicemgmt.compliance;

/** The result of one rule on one device in an ad hoc test: the rule, the rule group it was tested in (null for a rule tested on its own) and whether it held. */
public class AdhocTestRuleInfo {

	private final Long ruleId;
	private final Long ruleGrpId;
	/**
	 * True when the rule held on the device. Both checkers file true entries in SUCCESS_LIST and
	 * false ones in FAILED_LIST.
	 */
	private final boolean status;

	public AdhocTestRuleInfo(Long ruleId, Long ruleGrpId, boolean status) {
		this.ruleId = ruleId;
		this.ruleGrpId = ruleGrpId;
		this.status = status;
	}

	public Long getRuleGrpId() {
		return ruleGrpId;
	}

	public Long getRuleId() {
		return ruleId;
	}

	public boolean getStatus() {
		return status;
	}
}
