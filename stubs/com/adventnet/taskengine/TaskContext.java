// Stand-in for the host's task context: the run's Task_Input row, schedule, user object and audit rows.
package com.adventnet.taskengine;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

public class TaskContext {

	private final Long scheduleId;
	private final Row taskInputRow;
	private final Object userObject;
	private DataObject auditInfo;

	public TaskContext(Long scheduleId, Row taskInputRow, Object userObject) {
		this.scheduleId = scheduleId;
		this.taskInputRow = taskInputRow;
		this.userObject = userObject;
	}

	public Long getScheduleId() {
		return scheduleId;
	}

	public Row getTaskInputRow() {
		return taskInputRow;
	}

	public Object getUserObject() {
		return userObject;
	}

	public DataObject getAuditInfo() {
		return auditInfo;
	}

	public void setAuditInfo(DataObject auditInfo) {
		this.auditInfo = auditInfo;
	}
}
