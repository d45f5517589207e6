package com.adventnet.ncm.devicemgmt.compliance;

import com.adventnet.persistence.DataObject;
import java.util.List;

public class ComplianceUtil {

	private static final ComplianceUtil INSTANCE = new ComplianceUtil();

	public ComplianceUtil() {
	}

	public static ComplianceUtil getInstance() {
		return INSTANCE;
	}

	public DataObject getCompRuleData(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject getCompletePolicyData(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long[] getResourcesForDeviceGroup(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long[] getResourcesForPolicy(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long[] getRulesForPolicy(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public <T> T getRulesForRuleGroup(Long arg0, List arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public <T> T getRulesForRuleGroup(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void markedForDeleteCleanup() {
		throw new UnsupportedOperationException("unwritten");
	}
}
