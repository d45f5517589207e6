package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The module's access to the host's task engine (com.adventnet.taskengine.Scheduler): one-off tasks on a named thread
 * pool, schedules and the workflows (tasks) bound to them. A task is named by its class or by a task name that the
 * module's own configuration (ncm-tasks.properties) binds to a class.
 * <p>
 * Flags of a workflow bound to a schedule (audit its runs, skip a run that was missed) are kept with its task input as
 * Default_Task_Input variables, which NCMScheduleTask reads when the run starts.
 */
public class NCMTaskEngine {

	private static final Logger LOGGER = Logger.getLogger(NCMTaskEngine.class.getName());
	private static final NCMTaskEngine INSTANCE = new NCMTaskEngine();
	public static final String AUDIT_VARIABLE = "NCM_AUDIT_RUNS";
	public static final String SKIP_VARIABLE = "NCM_SKIP_MISSED_RUN";
	private final Properties tasks = new Properties();

	public NCMTaskEngine() {
		// Without this resource no task name is bound, and every name is taken as a class name.
		try (InputStream in = NCMTaskEngine.class.getClassLoader().getResourceAsStream("ncm-tasks.properties")) {
			if (in != null) {
				tasks.load(in);
			}
		} catch (Exception e) {
			// A read failure is only logged, so the singleton is still created and
			// getTaskClassName falls back to the name itself.
			LOGGER.log(Level.SEVERE, "Cannot read the task names of ncm-tasks.properties", e);
		}
	}

	public static NCMTaskEngine getInstance() {
		return INSTANCE;
	}

	/** The class of the task name; a name that is not bound is taken as a class name. */
	public String getTaskClassName(String taskName) {
		// A name missing from the file comes back as it was given. For example, a class name
		// passed directly resolves to itself.
		return tasks.getProperty(taskName, taskName);
	}

	/** Adds the schedule (its Schedule row, Periodic or Calendar row and the module's own rows of it). */
	public void createSchedule(DataObject schedule) throws Exception {
		getScheduler().createSchedule(schedule);
	}

	/**
	 * Runs the task once after the delay (ms) on the named thread pool, with the user object map as its context's user
	 * object; a failed run is tried again up to retries times.
	 */
	public void executeAsynchronously(String taskName, long delay, Object taskInputRow, Object taskInput, int retries, HashMap userObject, String threadPool) {
		// The casts need a Row and a DataObject, or null. An object of another type throws
		// ClassCastException here.
		getScheduler().executeAsynchronously(getTaskClassName(taskName), delay, (Row) taskInputRow, (DataObject) taskInput, retries, userObject, threadPool);
	}

	public Scheduler getScheduler() {
		return Scheduler.getInstance();
	}

	/** Binds the workflow (task name) with its task input to the schedule of that name, whose runs then start it. */
	public void scheduleWorkFlow(String scheduleName, String workflowName, DataObject taskInput) throws Exception {
		getScheduler().scheduleTask(scheduleName, workflowName, getTaskClassName(workflowName), taskInput);
	}

	/** With removal on expiry a schedule that has no run left is removed with its task inputs. */
	public void setRemoveOnExpiryStatus(String scheduleName, String workflowName, boolean remove) throws Exception {
		// The flag belongs to the whole schedule, so every workflow bound to it is affected.
		getScheduler().setRemoveOnExpiry(scheduleName, remove);
	}

	/** Each run of the workflow on the schedule is audited (Schedule_Audit). */
	public void setScheduledWorkFlowAuditStatus(String scheduleName, String workflowName, boolean audit) throws Exception {
		setVariable(scheduleName, workflowName, AUDIT_VARIABLE, audit);
	}

	/** A run of the workflow that was missed (e.g. while the server was down) is skipped instead of made up late. */
	public void setScheduledWorkFlowSkipStatus(String scheduleName, String workflowName, boolean skip) throws Exception {
		setVariable(scheduleName, workflowName, SKIP_VARIABLE, skip);
	}

	/** The boolean variable of the task input (false when not set). */
	public static boolean isSet(Long instanceId, String variable) {
		// A null instance id answers false without opening a connection.
		if (instanceId == null) {
			return false;
		}
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT VARIABLE_VALUE FROM Default_Task_Input WHERE INSTANCE_ID = ? AND VARIABLE_NAME = ?")) {
			ps.setLong(1, instanceId);
			ps.setString(2, variable);
			try (ResultSet rs = ps.executeQuery()) {
				// No row, or any value other than "true" in any case, reads as false.
				return rs.next() && Boolean.parseBoolean(rs.getString(1));
			}
		} catch (Exception e) {
			// A failed read is treated as not set, so a database error never turns a flag on.
			LOGGER.log(Level.WARNING, "Cannot read " + variable + " of task input " + instanceId, e);
			return false;
		}
	}

	/**
	 * This writes one row for each task input that binds the workflow to the schedule. ON CONFLICT
	 * turns a repeated call into an overwrite, which needs a unique key on (INSTANCE_ID,
	 * VARIABLE_NAME).
	 */
	private void setVariable(String scheduleName, String workflowName, String variable, boolean value) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO Default_Task_Input (INSTANCE_ID, VARIABLE_NAME, VARIABLE_TYPE, VARIABLE_VALUE)"
						+ " SELECT ti.INSTANCE_ID, ?, 'boolean', ? FROM Task_Input ti JOIN Schedule s ON s.SCHEDULE_ID = ti.SCHEDULE_ID"
						+ " JOIN TaskEngine_Task t ON t.TASK_ID = ti.TASK_ID WHERE s.SCHEDULE_NAME = ? AND t.TASK_NAME = ?"
						+ " ON CONFLICT (INSTANCE_ID, VARIABLE_NAME) DO UPDATE SET VARIABLE_VALUE = EXCLUDED.VARIABLE_VALUE")) {
			ps.setString(1, variable);
			ps.setString(2, String.valueOf(value));
			ps.setString(3, scheduleName);
			ps.setString(4, workflowName);
			// A zero count means no task input matched, for instance before scheduleWorkFlow ran.
			// It is only logged, so the flag is silently not kept.
			if (ps.executeUpdate() == 0) {
				LOGGER.log(Level.WARNING, "No workflow {0} is bound to the schedule {1}", new Object[] {workflowName, scheduleName});
			}
		}
	}
}
