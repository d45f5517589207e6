package com.adventnet.ncm.devicemgmt.compliance;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ComplianceChecker {

	private static final ComplianceChecker INSTANCE = new ComplianceChecker();

	public ComplianceChecker() {
	}

	public static ComplianceChecker getInstance() {
		return INSTANCE;
	}

	public DataObject getConfigContentsForResources(long[] arg0, String arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public byte[] getFileContentFromDO(DataObject arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap runPolicyAdhocTest(long[] arg0, DataObject arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap runRuleRGAdhocTest(long[] arg0, long[] arg1, String arg2, boolean arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean validateAdvancedCriteria(Row arg0, Iterator arg1, String arg2, String arg3, String arg4, ArrayList arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean validateAdvancedCriteria(Row arg0, Iterator arg1, String arg2, String arg3, Object arg4, ArrayList arg5, HashMap arg6) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean validateSimpleCriteria(Row arg0, String arg1, String arg2, String arg3, ArrayList arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean validateSimpleCriteria(Row arg0, String arg1, String arg2, Object arg3, ArrayList arg4, HashMap arg5) {
		throw new UnsupportedOperationException("unwritten");
	}
}
