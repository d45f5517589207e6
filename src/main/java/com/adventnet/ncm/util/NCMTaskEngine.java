package com.adventnet.ncm.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.Scheduler;
import java.util.HashMap;

public class NCMTaskEngine {

	private static final NCMTaskEngine INSTANCE = new NCMTaskEngine();

	public NCMTaskEngine() {
	}

	public static NCMTaskEngine getInstance() {
		return INSTANCE;
	}

	public void createSchedule(DataObject arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void executeAsynchronously(String arg0, long arg1, Object arg2, Object arg3, int arg4, HashMap arg5, String arg6) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Scheduler getScheduler() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void scheduleWorkFlow(String arg0, String arg1, DataObject arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setRemoveOnExpiryStatus(String arg0, String arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setScheduledWorkFlowAuditStatus(String arg0, String arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setScheduledWorkFlowSkipStatus(String arg0, String arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}
