package com.adventnet.ncm.config;

import java.util.List;

public class ExecutableTargetResult {

	public ExecutableRecordResult getExecutableRecordResult(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getExecutableRecordResults() {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getExecutionStatus() {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getOperationName() {
		throw new UnsupportedOperationException("unwritten");
	}
}
