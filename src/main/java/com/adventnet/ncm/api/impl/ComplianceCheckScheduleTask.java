package com.adventnet.ncm.api.impl;

import java.util.ArrayList;

public class ComplianceCheckScheduleTask implements Runnable {

	public ComplianceCheckScheduleTask(long[] arg0, ArrayList arg1, String arg2) {
	}

	public ComplianceCheckScheduleTask(long[] arg0, String arg1) {
	}

	public void run() {
		throw new UnsupportedOperationException("unwritten");
	}
}
