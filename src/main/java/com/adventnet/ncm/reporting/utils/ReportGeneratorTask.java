/*
 * Bridges the task engine to report scheduling. It passes the input row's INSTANCE_ID, the context
 * and the schedule id to ReportSchedulingUtils. Any failure is logged with its cause and rethrown
 * as a TaskExecutionException that carries only the message.
 */
package com.adventnet.ncm.reporting.utils;

import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

/** The task of a report schedule ("ReportGeneratorTask"): makes the scheduled report of its task input and mails it. */
public class ReportGeneratorTask implements Task {

	private static final Logger LOGGER = Logger.getLogger(ReportGeneratorTask.class.getName());

	public void executeTask(TaskContext context) throws TaskExecutionException {
		Long instanceId = (Long) context.getTaskInputRow().get("INSTANCE_ID");
		try {
			ReportSchedulingUtils.getInstance().executeEmailWorkFlowForScheduledReports(instanceId, context, context.getScheduleId());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "The report schedule of task input " + instanceId + " failed", e);
			throw new TaskExecutionException(e.getMessage());
		}
	}

	/**
	 * Nothing to stop: a running report is not interrupted.
	 */
	public void stopTask() throws TaskExecutionException {
	}
}
