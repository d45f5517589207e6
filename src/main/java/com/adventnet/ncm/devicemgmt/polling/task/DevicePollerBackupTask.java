package com.adventnet.ncm.devicemgmt.polling.task;

import com.adventnet.ncm.devicemgmt.ScheduleController;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMScheduleTask;
import com.adventnet.ncm.devicemgmt.task.ConfigExecutionTask;
import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.TaskContext;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Backs up one device of a bulk (or scheduled) backup run by ScheduleController, as the Backup operation of
 * ConfigExecutionTask (so the device's hardware, interfaces and VLANs are collected after it). Its user object map gives
 * RESOURCEID, RESNAME, BACKEDUP_BY and SCHEDULE_KEY; the task answers in the same map: STATUS (0 success, 1 failure), for a
 * success VERSION_ID_MAP (file type to the new version, only when the configuration changed) and PERSONALITY, for a
 * failure AUDIT_MSG. The run's TaskNotifier reads them.
 */
public class DevicePollerBackupTask extends NCMScheduleTask {

	private static final Logger LOGGER = Logger.getLogger(DevicePollerBackupTask.class.getName());
	static final int BACKUP_SUCCESS = 0;
	static final int BACKUP_FAILURE = 1;

	@Override
	public void executeSchedule(TaskContext taskContext, DataObject resourcesDO) {
		// This map is the one the run's TaskNotifier reads afterwards, so the answers are written
		// back into it.
		HashMap userMap = (HashMap) taskContext.getUserObject();
		Long resourceId = (Long) userMap.get("RESOURCEID");
		String backedUpBy = (String) userMap.get("BACKEDUP_BY");
		// ConfigExecutionTask fills this as OPERATIONMAP: PERSONALITY and VERSION_ID_MAP on
		// success, possibly AUDIT_MSG on failure.
		HashMap info = new HashMap();
		try {
			ScheduleController.setOperationInprogressStatusInMemory((String) userMap.get("SCHEDULE_KEY"), resourceId);
			userMap.put("OPERATIONTYPE", "Backup");
			userMap.put("USERNAME", backedUpBy);
			// "System" is the user of scheduled runs and gets its own annotation.
			userMap.put("ANNOTATION", "System".equals(backedUpBy) ? "Configuration backup by schedule" : "Configuration backup by " + backedUpBy);
			userMap.put("OPERATIONMAP", info);
			new ConfigExecutionTask().executeSchedule(taskContext, resourcesDO);
			// Copied only after the backup returned normally; VERSION_ID_MAP stays null when the
			// configuration did not change.
			userMap.put("PERSONALITY", info.get("PERSONALITY"));
			userMap.put("VERSION_ID_MAP", info.get("VERSION_ID_MAP"));
			userMap.put("STATUS", BACKUP_SUCCESS);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "Backup of " + userMap.get("RESNAME") + " failed", e);
			// The message ConfigExecutionTask recorded takes precedence over the exception's own
			// message.
			userMap.put("AUDIT_MSG", info.containsKey("AUDIT_MSG") ? info.get("AUDIT_MSG") : e.getMessage());
			// The exception is not rethrown, so the base class audits the run as COMPLETED and the
			// failure shows only in STATUS.
			userMap.put("STATUS", BACKUP_FAILURE);
		}
	}
}
