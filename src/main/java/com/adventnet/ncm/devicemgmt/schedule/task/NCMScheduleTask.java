package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

/**
 * Base of the scheduled device tasks: executeSchedule runs the schedule on its resources.
 */
public abstract class NCMScheduleTask {

	public abstract void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException;

	public void stopTask() throws TaskExecutionException {
	}
}
