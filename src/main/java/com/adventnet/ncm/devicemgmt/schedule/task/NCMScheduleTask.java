package com.adventnet.ncm.devicemgmt.schedule.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base of the scheduled device tasks: the task engine runs executeTask, which fetches the run's resources (the
 * NCMDevices rows) and calls executeSchedule with them.
 * <p>
 * The resources are the device RESOURCEID (or the devices RESOURCEIDS) of the user object map of a one-off run, else
 * the devices of the scheduled task input: its device group (NCMPollingDeviceGroup) or stored query
 * (NCMPollingCriteria). A run of a schedule whose task input asks to skip missed runs is skipped when it starts more
 * than ncm.schedule.missed.grace.seconds (60) after its time. A scheduled run is audited (Schedule_Audit, COMPLETED
 * or FAILED) when its task input asks for it or the task left audit rows of its own in the context (these are added
 * with the audit's AUDIT_ID). The notifier of the user object map (TaskNotifier) is told after every run.
 */
public abstract class NCMScheduleTask implements Task {

	private static final Logger LOGGER = Logger.getLogger(NCMScheduleTask.class.getName());

	public abstract void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException;

	public void executeTask(TaskContext ctx) throws TaskExecutionException {
		Row input = ctx.getTaskInputRow();
		// A one-off run has no task input row, so its instanceId is null and it is never skipped.
		Long instanceId = input == null ? null : (Long) input.get("INSTANCE_ID");
		// Checked before anything runs, so a skipped run is neither audited nor notified.
		if (isMissed(input, instanceId)) {
			LOGGER.log(Level.INFO, "Skipped the missed run of task input {0} (due {1})", new Object[] {instanceId, input.get("SCHEDULE_TIME")});
			return;
		}
		Throwable failure = null;
		try {
			executeSchedule(ctx, getResources(ctx));
		} catch (TaskExecutionException | RuntimeException e) {
			// Recorded so the audit says FAILED, then rethrown. An Error is not caught here, so
			// failure stays null for it.
			failure = e;
			throw e;
		} finally {
			// The audit runs before the notifier, so the notifier can see the stored audit rows
			// through the context.
			audit(ctx, instanceId, failure);
			Object userObject = ctx.getUserObject();
			if (userObject instanceof Map && ((Map) userObject).get("TaskNotifier") instanceof NCMTaskNotifier) {
				// A failing notifier is only logged; an exception thrown from this finally would
				// replace the task's own exception.
				try {
					((NCMTaskNotifier) ((Map) userObject).get("TaskNotifier")).postTaskExecution(ctx);
				} catch (RuntimeException e) {
					LOGGER.log(Level.SEVERE, "The notifier of " + getClass().getName() + " failed", e);
				}
			}
		}
	}

	public void stopTask() throws TaskExecutionException {
	}

	private static boolean isMissed(Row input, Long instanceId) {
		// Only a run with a Timestamp SCHEDULE_TIME whose task input has the skip variable set can
		// count as missed.
		if (input == null || !(input.get("SCHEDULE_TIME") instanceof Timestamp) || !NCMTaskEngine.isSet(instanceId, NCMTaskEngine.SKIP_VARIABLE)) {
			return false;
		}
		// Grace is read as a system property in seconds: the default 60 is 60000 ms. A run
		// starting 90 s late is skipped; one starting exactly 60 s late still runs.
		long grace = Long.getLong("ncm.schedule.missed.grace.seconds", 60L) * 1000L;
		return System.currentTimeMillis() - ((Timestamp) input.get("SCHEDULE_TIME")).getTime() > grace;
	}

	/** The NCMDevices rows of the run; an empty DataObject when it names none. */
	protected DataObject getResources(TaskContext ctx) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Object userObject = ctx.getUserObject();
			if (userObject instanceof Map) {
				Map map = (Map) userObject;
				// RESOURCEIDS wins when both are present; any other value type falls through to
				// the task input.
				Object ids = map.get("RESOURCEIDS") != null ? map.get("RESOURCEIDS") : map.get("RESOURCEID");
				if (ids instanceof Long) {
					return persistence.get("NCMDevices", new Criteria(new Column("NCMDevices", "RESOURCEID"), ids, 0));
				}
				if (ids instanceof Long[]) {
					return persistence.get("NCMDevices", new Criteria(new Column("NCMDevices", "RESOURCEID"), ids, 8));
				}
			}
			Long instanceId = ctx.getTaskInputRow() == null ? null : (Long) ctx.getTaskInputRow().get("INSTANCE_ID");
			if (instanceId != null) {
				// The task input's own stored query comes first; the device group's query is used
				// only when there is none.
				Object queryId = persistence.get("NCMPollingCriteria", new Criteria(new Column("NCMPollingCriteria", "INSTANCE_ID"), instanceId, 0))
						.getFirstValue("NCMPollingCriteria", "QUERYID");
				if (queryId == null) {
					Object groupId = persistence.get("NCMPollingDeviceGroup", new Criteria(new Column("NCMPollingDeviceGroup", "INSTANCE_ID"), instanceId, 0))
							.getFirstValue("NCMPollingDeviceGroup", "DEVICE_GROUP_ID");
					queryId = groupId == null ? null : persistence.get("NCMDeviceGroup", new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), groupId, 0))
							.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
				}
				if (queryId != null) {
					SelectQuery sq = QueryUtil.getSelectQuery((Long) queryId);
					DataObject found = persistence.get(sq);
					List<Object> ids = new ArrayList<Object>();
					// Only the RESOURCEIDs of the query's result are kept and NCMDevices is read
					// again, so the resources hold just NCMDevices rows whatever else the query
					// selects.
					for (Iterator it = found.get("NCMDevices", "RESOURCEID"); it.hasNext();) {
						ids.add(it.next());
					}
					// No devices found gives an empty DataObject without querying with an empty
					// array.
					return ids.isEmpty() ? new WritableDataObject()
							: persistence.get("NCMDevices", new Criteria(new Column("NCMDevices", "RESOURCEID"), ids.toArray(new Long[0]), 8));
				}
			}
		} catch (Exception e) {
			// Any failure ends with an empty DataObject, so executeSchedule runs with no devices
			// instead of failing.
			LOGGER.log(Level.SEVERE, "Cannot read the resources of " + getClass().getName(), e);
		}
		return new WritableDataObject();
	}

	private void audit(TaskContext ctx, Long instanceId, Throwable failure) {
		DataObject own = ctx.getAuditInfo();
		// Rows of Schedule_Audit in the context do not count as the task's own rows.
		boolean hasOwn = own != null && !own.isEmpty() && !own.containsTable("Schedule_Audit");
		// One-off runs (no schedule id) are never audited.
		if (ctx.getScheduleId() == null || !hasOwn && !NCMTaskEngine.isSet(instanceId, NCMTaskEngine.AUDIT_VARIABLE)) {
			return;
		}
		try {
			DataObject d = new WritableDataObject();
			Row audit = new Row("Schedule_Audit");
			audit.set("SCHEDULE_ID", ctx.getScheduleId());
			audit.set("INSTANCE_ID", instanceId);
			// A null task input row fails here and ends in the catch below, leaving the run
			// unaudited.
			audit.set("SCHEDULE_TIME", ctx.getTaskInputRow().get("SCHEDULE_TIME"));
			audit.set("SCHEDULE_FINISH_TIME", new Timestamp(System.currentTimeMillis()));
			audit.set("AUDIT_STATUS", failure == null ? "COMPLETED" : "FAILED");
			d.addRow(audit);
			if (hasOwn) {
				for (Object table : own.getTableNames()) {
					for (Iterator it = own.getRows((String) table); it.hasNext();) {
						Row row = (Row) it.next();
						// Each own row takes the audit's AUDIT_ID and is added in the same call as
						// the audit row.
						row.set("AUDIT_ID", audit.get("AUDIT_ID"));
						d.addRow(row);
					}
				}
			}
			// The stored rows replace the context's audit info for the notifier to read.
			ctx.setAuditInfo(NCMLookupUtil.getInstance().getPersistence().add(d));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot audit the run of task input " + instanceId, e);
		}
	}
}
