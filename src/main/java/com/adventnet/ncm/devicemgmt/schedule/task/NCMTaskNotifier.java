package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.taskengine.TaskContext;

/**
 * Told when a task it was handed with (the "TaskNotifier" entry of the task's user object map) has run, whether the
 * run succeeded or failed; the map then holds what the task put in it.
 */
public interface NCMTaskNotifier {

	/**
	 * Called from executeTask's finally after the audit; a RuntimeException thrown here is logged
	 * and not passed on.
	 */
	void postTaskExecution(TaskContext ctx);
}
