package com.adventnet.ncm.config;

public class ExecutableRecordResult {

	public NEResult getNEResult() {
		throw new UnsupportedOperationException("unwritten");
	}
}
