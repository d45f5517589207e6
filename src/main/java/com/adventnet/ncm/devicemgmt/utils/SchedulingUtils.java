package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.TaskContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SchedulingUtils {

	private static final Logger LOGGER = Logger.getLogger(SchedulingUtils.class.getName());
	private static final SchedulingUtils INSTANCE = new SchedulingUtils();

	public SchedulingUtils() {
	}

	public static SchedulingUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Records the run of the task input of the context with its result file (relative path, or "Not Available"):
	 * a Schedule_Audit row (the context's own when it has one) and its NCMScheduleResultAudit row.
	 */
	public void addScheduleAudit(TaskContext context, String filePath) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject d = persistence.constructDataObject();
			Long scheduleId = context.getScheduleId();
			Timestamp now = new Timestamp(System.currentTimeMillis());
			// A context that already carries an audit row reuses its AUDIT_ID; a new
			// Schedule_Audit row is made only when it has none.
			Object auditId = context.getAuditInfo() != null ? context.getAuditInfo().getFirstValue("Schedule_Audit", "AUDIT_ID") : null;
			if (auditId == null) {
				Row audit = new Row("Schedule_Audit");
				audit.set("SCHEDULE_ID", scheduleId);
				audit.set("INSTANCE_ID", context.getTaskInputRow() != null ? context.getTaskInputRow().get("INSTANCE_ID") : null);
				audit.set("SCHEDULE_TIME", context.getTaskInputRow() != null ? context.getTaskInputRow().get("SCHEDULE_TIME") : null);
				audit.set("SCHEDULE_FINISH_TIME", now);
				// A run with no result file, or "Not Available", is marked FAILED.
				audit.set("AUDIT_STATUS", filePath == null || "Not Available".equals(filePath) ? "FAILED" : "COMPLETED");
				d.addRow(audit);
				// The id is taken from the unsaved row so the result row below refers to it; both
				// rows go in with the single add at the end.
				auditId = audit.get("AUDIT_ID");
			}
			Row result = new Row("NCMScheduleResultAudit");
			result.set("AUDIT_ID", auditId);
			result.set("FILEPATH", filePath);
			result.set("SCHEDULE_KEY", scheduleId != null ? NCMServerUtil.getScheduleName(scheduleId) : null);
			result.set("LOGIN_NAME", scheduleId != null ? ownerName(scheduleId) : null);
			result.set("SCHEDULE_RUNNING_STATUS", "COMPLETED");
			result.set("SCHEDULE_END_TIME", now.getTime());
			d.addRow(result);
			persistence.add(d);
		} catch (Exception e) {
			// Errors are only logged, so a failed audit never fails the run itself.
			LOGGER.log(Level.SEVERE, "Cannot record the schedule run", e);
		}
	}

	/** The login name of the schedule's owner (NCMSchedule.LOGIN_ID). */
	private static String ownerName(Long scheduleId) throws Exception {
		List<Map<String, Object>> rows = query("SELECT l.NAME FROM NCMSchedule s JOIN AaaLogin l ON l.LOGIN_ID = s.LOGIN_ID WHERE s.SCHEDULE_ID = ?", scheduleId);
		// Null when the schedule has no row or its owner has no login.
		return rows.isEmpty() ? null : (String) rows.get(0).get("NAME");
	}

	private static List<Map<String, Object>> query(String sql, Object... args) throws Exception {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
						// Labels are upper-cased so callers can look up "NAME" or "EMAILID"
						// whatever case the database reports.
						row.put(rs.getMetaData().getColumnLabel(i).toUpperCase(), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	/**
	 * Adds a schedule of the task for the user: the Schedule with its timing from prop (START_TIME in epoch ms, now
	 * when not given; TIME_PERIOD with UNIT_OF_TIME, seconds/minutes/hours/days, for a repeated run, else one run),
	 * NCMSchedule (owner, task type, SKIP_MAIL from prop, IS_PUBLIC), the mail of its runs (from, recipients,
	 * subject) and the task input (whose Task_Input row is bound to the schedule); tagged with the user's tag when
	 * one is given. Answers the task input as added.
	 */
	public DataObject createSchedule(Long tagId, String scheduleName, String taskName, String fromAddress, String[] toAddress, String subject, DataObject taskInput,
			HashMap prop, String taskType, Long loginId) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			// A null prop is read as empty: start now, one run, SKIP_MAIL and IS_PUBLIC false.
			prop = prop != null ? prop : new HashMap();
			DataObject schedule = persistence.constructDataObject();
			Row s = new Row("Schedule");
			s.set("SCHEDULE_NAME", scheduleName);
			schedule.addRow(s);
			Row periodic = new Row("Periodic");
			periodic.set("SCHEDULE_ID", s.get("SCHEDULE_ID"));
			Object start = prop.get("START_TIME");
			// START_TIME must be epoch milliseconds as a number or its text. Anything else throws
			// and is wrapped below.
			periodic.set("START_DATE", new Timestamp(start != null ? Long.parseLong(start.toString()) : System.currentTimeMillis()));
			Object period = prop.get("TIME_PERIOD");
			// A period of zero or less leaves TIME_PERIOD unset, so the schedule runs once (see
			// RECURRENCE_TYPE).
			if (period != null && Long.parseLong(period.toString()) > 0) {
				periodic.set("TIME_PERIOD", Long.parseLong(period.toString()));
				// With no unit given, the period is in days.
				periodic.set("UNIT_OF_TIME", prop.get("UNIT_OF_TIME") != null ? prop.get("UNIT_OF_TIME").toString() : "days");
			}
			schedule.addRow(periodic);
			Row ncmSchedule = new Row("NCMSchedule");
			ncmSchedule.set("SCHEDULE_ID", s.get("SCHEDULE_ID"));
			ncmSchedule.set("LOGIN_ID", loginId);
			ncmSchedule.set("TASK_TYPE", taskType);
			ncmSchedule.set("RECURRENCE_TYPE", periodic.get("TIME_PERIOD") != null ? "Periodic" : "Once");
			// Only the text "true" in any case gives true; a missing value becomes "null", which
			// is false.
			ncmSchedule.set("SKIP_MAIL", Boolean.valueOf(String.valueOf(prop.get("SKIP_MAIL"))));
			ncmSchedule.set("IS_PUBLIC", Boolean.valueOf(String.valueOf(prop.get("IS_PUBLIC"))));
			schedule.addRow(ncmSchedule);
			Scheduler scheduler = Scheduler.getInstance();
			scheduler.createSchedule(schedule);

			// The task input must already hold a Task_Input row; without one, the next lines throw
			// and the error is wrapped below.
			Row input = taskInput.getFirstRow("Task_Input");
			Row mail = new Row("NCM_Email_Task_Input");
			mail.set("FROM_ADDRESS", fromAddress);
			mail.set("SUBJECT", subject);
			mail.set("MSGTYPE", "html");
			taskInput.addRow(mail);
			Row recipients = new Row("NCMEmailRecipients");
			// The recipients row ties the task input's INSTANCE_ID to the mail row's NCM_INPUT_ID.
			// executeEmailWorkFlow joins on both.
			recipients.set("INSTANCE_ID", input.get("INSTANCE_ID"));
			recipients.set("NCM_INPUT_ID", mail.get("NCM_INPUT_ID"));
			taskInput.addRow(recipients);
			Set<String> seen = new HashSet<String>();
			for (String to : toAddress != null ? toAddress : new String[0]) {
				// Blank addresses are skipped and duplicates are dropped after trimming, e.g.
				// {"a@x", " a@x ", ""} gives one row.
				if (to != null && !to.trim().isEmpty() && seen.add(to.trim())) {
					Row row = new Row("NCM_To_Address");
					row.set("NCM_INPUT_ID", mail.get("NCM_INPUT_ID"));
					row.set("NCM_TO_ADDRESS", to.trim());
					taskInput.addRow(row);
				}
			}
			// the task classes of the module's task names are bound in ncm-tasks.properties
			String className = NCMTaskEngine.getInstance().getTaskClassName(taskName);
			scheduler.scheduleTask(scheduleName, taskName, className, taskInput);
			if (tagId != null) {
				RESTApiQueryUtil.getInstance().addTagtoObject(tagId, (Long) s.get("SCHEDULE_ID"), "NCMTagSchedule", "SCHEDULE_ID");
			}
			return taskInput;
		} catch (Exception e) {
			// Every failure surfaces as IllegalStateException with the cause attached.
			throw new IllegalStateException("Cannot add the schedule " + scheduleName, e);
		}
	}

	/**
	 * Mails the result of a run of the scheduled task input to its recipients (NCMEmailRecipients: from address,
	 * NCM_To_Address, the subject given or its own). When the input asks to be told only of errors or of
	 * configuration changes (NOTIFY_ON_ERROR, NOTIFY_ON_CONFIG_CHANGE), the mail goes only when the run had one.
	 */
	public void executeEmailWorkFlow(Object instanceId, String message, boolean failed, boolean configChanged, String subject) {
		executeEmailWorkFlow(instanceId, message, null, failed, configChanged, subject);
	}

	/** As the five-argument form, with the file at attachmentPath (none when empty) attached. */
	public void executeEmailWorkFlow(Object instanceId, String message, String attachmentPath, boolean failed, boolean configChanged, String subject) {
		try {
			List<Map<String, Object>> rows = query("SELECT r.NCM_INPUT_ID, r.NOTIFY_ON_ERROR, r.NOTIFY_ON_CONFIG_CHANGE, m.FROM_ADDRESS, m.SUBJECT"
					+ " FROM NCMEmailRecipients r JOIN NCM_Email_Task_Input m ON m.NCM_INPUT_ID = r.NCM_INPUT_ID WHERE r.INSTANCE_ID = ?",
					Long.valueOf(String.valueOf(instanceId)));
			if (rows.isEmpty()) {
				LOGGER.log(Level.INFO, "Task input {0} has no mail recipients", instanceId);
				return;
			}
			// Only the first recipients row of the task input is used.
			Map<String, Object> mail = rows.get(0);
			// A null or non-Boolean column value counts as false.
			boolean onError = Boolean.TRUE.equals(mail.get("NOTIFY_ON_ERROR")), onChange = Boolean.TRUE.equals(mail.get("NOTIFY_ON_CONFIG_CHANGE"));
			// With neither flag set, every run is mailed. With flags set, a run is mailed only on
			// a flagged event: with only NOTIFY_ON_ERROR, a successful run that changed the
			// configuration sends nothing.
			if ((onError || onChange) && !(onError && failed || onChange && configChanged)) {
				return;
			}
			ArrayList to = new ArrayList();
			for (Map<String, Object> row : query("SELECT NCM_TO_ADDRESS FROM NCM_To_Address WHERE NCM_INPUT_ID = ? ORDER BY NCM_TO_ADDRESS", mail.get("NCM_INPUT_ID"))) {
				to.add(row.get("NCM_TO_ADDRESS"));
			}
			// A blank stored from address falls back to the default one.
			String from = mail.get("FROM_ADDRESS") != null && !String.valueOf(mail.get("FROM_ADDRESS")).trim().isEmpty() ? (String) mail.get("FROM_ADDRESS")
					: NCMClientUtil.getInstance().getDefaultFromAddress();
			// A subject given by the caller overrides the stored one; a null or blank attachment
			// path means no attachment.
			EmailReportUtil.getInstance().sendEmail(from, to, null, subject != null ? subject : (String) mail.get("SUBJECT"), message,
					attachmentPath == null || attachmentPath.trim().isEmpty() ? null : attachmentPath);
		} catch (Exception e) {
			// Mail failures are only logged, never thrown to the task.
			LOGGER.log(Level.SEVERE, "Cannot mail the result of task input " + instanceId, e);
		}
	}

	/**
	 * Puts the device scope of a scheduled task into its task input: the device group DEVICE_GROUP_ID of the map
	 * (NCMPollingDeviceGroup), else the devices SELECTEDDEVICES (ids separated by commas) as a stored query of
	 * NCMDevices (NCMPollingCriteria).
	 */
	public void fillDGInfoInDataObject(HashMap deviceGroupMap, DataObject taskInput, Long loginId) {
		try {
			Row input = taskInput.getFirstRow("Task_Input");
			Object dg = deviceGroupMap.get("DEVICE_GROUP_ID");
			// A device group takes precedence over selected devices; a blank group id falls
			// through to the device list.
			if (dg != null && !dg.toString().trim().isEmpty()) {
				Row row = new Row("NCMPollingDeviceGroup");
				row.set("INSTANCE_ID", input.get("INSTANCE_ID"));
				// A non-numeric group id throws and is wrapped below.
				row.set("DEVICE_GROUP_ID", Long.valueOf(dg.toString().trim()));
				taskInput.addRow(row);
				return;
			}
			Long[] ids = RESTApiQueryUtil.getInstance().getAsLongArray(String.valueOf(deviceGroupMap.get("SELECTEDDEVICES")));
			SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
			sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
			// With no ids, an empty array is used, so the stored query matches no device.
			sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), ids != null ? ids : new Long[0], 8));
			// The query is stored inside the task input, and its QUERYID links it to the polling
			// criteria row.
			Row queryRow = QueryUtil.addSelectQueryIntoDO(sq, taskInput);
			Row row = new Row("NCMPollingCriteria");
			row.set("INSTANCE_ID", input.get("INSTANCE_ID"));
			row.set("QUERYID", queryRow.get("QUERYID"));
			taskInput.addRow(row);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot put the devices into the schedule", e);
		}
	}

	/** Mails the schedule's owner (the e-mail address of the login) that a run of the schedule failed; a mail that cannot go is logged. */
	public void sendScheduleFailedEmail(String scheduleName, String type, Long loginId) {
		try {
			List<Map<String, Object>> rows = query("SELECT c.EMAILID FROM AaaLogin l JOIN AaaUserContactInfo u ON u.USER_ID = l.USER_ID"
					+ " JOIN AaaContactInfo c ON c.CONTACTINFO_ID = u.CONTACTINFO_ID WHERE l.LOGIN_ID = ? AND c.EMAILID IS NOT NULL", loginId);
			// A login with no e-mail address gets no mail and nothing is logged.
			if (rows.isEmpty()) {
				return;
			}
			ArrayList to = new ArrayList();
			// Only the first address of the login is mailed.
			to.add(rows.get(0).get("EMAILID"));
			// The resource's {0} is the task type and {1} the schedule name. The same text serves
			// as subject and body.
			String subject = MessageFormat.format(NmsUtil.GetString("ncm.Schedule.FailedSubject"), type, scheduleName);
			EmailReportUtil.getInstance().sendEmail(NCMClientUtil.getInstance().getDefaultFromAddress(), to, null, subject, subject, null);
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot mail the failure of schedule " + scheduleName, e);
		}
	}

	/** Notes how many devices of the run (NCMScheduleResultAudit of the schedule key) are done, and its state when given. */
	public void updateScheduleAudit(String scheduleKey, int completedDevices, Object runningStatus) {
		// Only the row with the highest AUDIT_ID of the key is updated. A null status keeps the
		// stored one through COALESCE.
		audit("UPDATE NCMScheduleResultAudit SET COMPLETED_DEVICES = ?, SCHEDULE_RUNNING_STATUS = COALESCE(?, SCHEDULE_RUNNING_STATUS)"
				+ " WHERE AUDIT_ID = (SELECT MAX(AUDIT_ID) FROM NCMScheduleResultAudit WHERE SCHEDULE_KEY = ?)",
				completedDevices, runningStatus == null ? null : String.valueOf(runningStatus), scheduleKey);
	}

	/** Ends the run of the schedule key: its devices, those that failed, its state (e.g. COMPLETED) and end time. */
	public void updateScheduleAudit(String scheduleKey, int totalDevices, String runningStatus, int failedDevices) {
		// The end time is epoch milliseconds, the same form addScheduleAudit writes.
		audit("UPDATE NCMScheduleResultAudit SET TOTAL_DEVICES = ?, FAILED_DEVICES = ?, SCHEDULE_RUNNING_STATUS = ?, SCHEDULE_END_TIME = ?"
				+ " WHERE AUDIT_ID = (SELECT MAX(AUDIT_ID) FROM NCMScheduleResultAudit WHERE SCHEDULE_KEY = ?)",
				totalDevices, failedDevices, runningStatus, System.currentTimeMillis(), scheduleKey);
	}

	/**
	 * The last argument must be the schedule key; both log messages read it from there.
	 */
	private static void audit(String sql, Object... args) {
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			// No matching row is only noted at FINE, not treated as an error.
			if (ps.executeUpdate() == 0) {
				LOGGER.log(Level.FINE, "No run of schedule key {0} is audited", args[args.length - 1]);
			}
		} catch (Exception e) {
			// Errors are logged and never thrown, so auditing never stops a run.
			LOGGER.log(Level.SEVERE, "Cannot audit the run of schedule key " + args[args.length - 1], e);
		}
	}
}
