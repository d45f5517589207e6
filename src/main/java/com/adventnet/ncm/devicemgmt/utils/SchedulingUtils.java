package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.TaskContext;
import java.util.HashMap;

public class SchedulingUtils {

	private static final SchedulingUtils INSTANCE = new SchedulingUtils();

	public SchedulingUtils() {
	}

	public static SchedulingUtils getInstance() {
		return INSTANCE;
	}

	public void addScheduleAudit(TaskContext arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject createSchedule(Long arg0, String arg1, String arg2, String arg3, String[] arg4, String arg5, DataObject arg6, HashMap arg7, String arg8, Long arg9) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void executeEmailWorkFlow(Object arg0, String arg1, boolean arg2, boolean arg3, String arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void executeEmailWorkFlow(Object arg0, String arg1, String arg2, boolean arg3, boolean arg4, String arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void fillDGInfoInDataObject(HashMap arg0, DataObject arg1, Long arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void sendScheduleFailedEmail(String arg0, String arg1, Long arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateScheduleAudit(String arg0, int arg1, Object arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateScheduleAudit(String arg0, int arg1, String arg2, int arg3) {
		throw new UnsupportedOperationException("unwritten");
	}
}
