package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.TaskContext;
import java.util.HashMap;

public class SchedulingUtils {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(SchedulingUtils.class.getName());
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
			com.adventnet.persistence.Persistence persistence = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence();
			DataObject d = persistence.constructDataObject();
			Long scheduleId = context.getScheduleId();
			java.sql.Timestamp now = new java.sql.Timestamp(System.currentTimeMillis());
			Object auditId = context.getAuditInfo() != null ? context.getAuditInfo().getFirstValue("Schedule_Audit", "AUDIT_ID") : null;
			if (auditId == null) {
				com.adventnet.persistence.Row audit = new com.adventnet.persistence.Row("Schedule_Audit");
				audit.set("SCHEDULE_ID", scheduleId);
				audit.set("INSTANCE_ID", context.getTaskInputRow() != null ? context.getTaskInputRow().get("INSTANCE_ID") : null);
				audit.set("SCHEDULE_TIME", context.getTaskInputRow() != null ? context.getTaskInputRow().get("SCHEDULE_TIME") : null);
				audit.set("SCHEDULE_FINISH_TIME", now);
				audit.set("AUDIT_STATUS", filePath == null || "Not Available".equals(filePath) ? "FAILED" : "COMPLETED");
				d.addRow(audit);
				auditId = audit.get("AUDIT_ID");
			}
			com.adventnet.persistence.Row result = new com.adventnet.persistence.Row("NCMScheduleResultAudit");
			result.set("AUDIT_ID", auditId);
			result.set("FILEPATH", filePath);
			result.set("SCHEDULE_KEY", scheduleId != null ? com.adventnet.ncm.util.NCMServerUtil.getScheduleName(scheduleId) : null);
			result.set("LOGIN_NAME", scheduleId != null ? ownerName(scheduleId) : null);
			result.set("SCHEDULE_RUNNING_STATUS", "COMPLETED");
			result.set("SCHEDULE_END_TIME", now.getTime());
			d.addRow(result);
			persistence.add(d);
		} catch (Exception e) {
			LOGGER.log(java.util.logging.Level.SEVERE, "Cannot record the schedule run", e);
		}
	}

	/** The login name of the schedule's owner (NCMSchedule.LOGIN_ID). */
	private static String ownerName(Long scheduleId) throws Exception {
		java.util.List<java.util.Map<String, Object>> rows = query("SELECT l.NAME FROM NCMSchedule s JOIN AaaLogin l ON l.LOGIN_ID = s.LOGIN_ID WHERE s.SCHEDULE_ID = ?", scheduleId);
		return rows.isEmpty() ? null : (String) rows.get(0).get("NAME");
	}

	private static java.util.List<java.util.Map<String, Object>> query(String sql, Object... args) throws Exception {
		java.util.List<java.util.Map<String, Object>> rows = new java.util.ArrayList<java.util.Map<String, Object>>();
		try (java.sql.Connection c = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					java.util.Map<String, Object> row = new HashMap<String, Object>();
					for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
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
			com.adventnet.persistence.Persistence persistence = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence();
			prop = prop != null ? prop : new HashMap();
			DataObject schedule = persistence.constructDataObject();
			com.adventnet.persistence.Row s = new com.adventnet.persistence.Row("Schedule");
			s.set("SCHEDULE_NAME", scheduleName);
			schedule.addRow(s);
			com.adventnet.persistence.Row periodic = new com.adventnet.persistence.Row("Periodic");
			periodic.set("SCHEDULE_ID", s.get("SCHEDULE_ID"));
			Object start = prop.get("START_TIME");
			periodic.set("START_DATE", new java.sql.Timestamp(start != null ? Long.parseLong(start.toString()) : System.currentTimeMillis()));
			Object period = prop.get("TIME_PERIOD");
			if (period != null && Long.parseLong(period.toString()) > 0) {
				periodic.set("TIME_PERIOD", Long.parseLong(period.toString()));
				periodic.set("UNIT_OF_TIME", prop.get("UNIT_OF_TIME") != null ? prop.get("UNIT_OF_TIME").toString() : "days");
			}
			schedule.addRow(periodic);
			com.adventnet.persistence.Row ncmSchedule = new com.adventnet.persistence.Row("NCMSchedule");
			ncmSchedule.set("SCHEDULE_ID", s.get("SCHEDULE_ID"));
			ncmSchedule.set("LOGIN_ID", loginId);
			ncmSchedule.set("TASK_TYPE", taskType);
			ncmSchedule.set("RECURRENCE_TYPE", periodic.get("TIME_PERIOD") != null ? "Periodic" : "Once");
			ncmSchedule.set("SKIP_MAIL", Boolean.valueOf(String.valueOf(prop.get("SKIP_MAIL"))));
			ncmSchedule.set("IS_PUBLIC", Boolean.valueOf(String.valueOf(prop.get("IS_PUBLIC"))));
			schedule.addRow(ncmSchedule);
			com.adventnet.taskengine.Scheduler scheduler = com.adventnet.taskengine.Scheduler.getInstance();
			scheduler.createSchedule(schedule);

			com.adventnet.persistence.Row input = taskInput.getFirstRow("Task_Input");
			com.adventnet.persistence.Row mail = new com.adventnet.persistence.Row("NCM_Email_Task_Input");
			mail.set("FROM_ADDRESS", fromAddress);
			mail.set("SUBJECT", subject);
			mail.set("MSGTYPE", "html");
			taskInput.addRow(mail);
			com.adventnet.persistence.Row recipients = new com.adventnet.persistence.Row("NCMEmailRecipients");
			recipients.set("INSTANCE_ID", input.get("INSTANCE_ID"));
			recipients.set("NCM_INPUT_ID", mail.get("NCM_INPUT_ID"));
			taskInput.addRow(recipients);
			java.util.Set<String> seen = new java.util.HashSet<String>();
			for (String to : toAddress != null ? toAddress : new String[0]) {
				if (to != null && !to.trim().isEmpty() && seen.add(to.trim())) {
					com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("NCM_To_Address");
					row.set("NCM_INPUT_ID", mail.get("NCM_INPUT_ID"));
					row.set("NCM_TO_ADDRESS", to.trim());
					taskInput.addRow(row);
				}
			}
			// the task classes of the module's task names are bound in ncm-tasks.properties
			String className = com.adventnet.ncm.util.NCMTaskEngine.getInstance().getTaskClassName(taskName);
			scheduler.scheduleTask(scheduleName, taskName, className, taskInput);
			if (tagId != null) {
				com.adventnet.ncm.api.RESTApiQueryUtil.getInstance().addTagtoObject(tagId, (Long) s.get("SCHEDULE_ID"), "NCMTagSchedule", "SCHEDULE_ID");
			}
			return taskInput;
		} catch (Exception e) {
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
			java.util.List<java.util.Map<String, Object>> rows = query("SELECT r.NCM_INPUT_ID, r.NOTIFY_ON_ERROR, r.NOTIFY_ON_CONFIG_CHANGE, m.FROM_ADDRESS, m.SUBJECT"
					+ " FROM NCMEmailRecipients r JOIN NCM_Email_Task_Input m ON m.NCM_INPUT_ID = r.NCM_INPUT_ID WHERE r.INSTANCE_ID = ?",
					Long.valueOf(String.valueOf(instanceId)));
			if (rows.isEmpty()) {
				LOGGER.log(java.util.logging.Level.INFO, "Task input {0} has no mail recipients", instanceId);
				return;
			}
			java.util.Map<String, Object> mail = rows.get(0);
			boolean onError = Boolean.TRUE.equals(mail.get("NOTIFY_ON_ERROR")), onChange = Boolean.TRUE.equals(mail.get("NOTIFY_ON_CONFIG_CHANGE"));
			if ((onError || onChange) && !(onError && failed || onChange && configChanged)) {
				return;
			}
			java.util.ArrayList to = new java.util.ArrayList();
			for (java.util.Map<String, Object> row : query("SELECT NCM_TO_ADDRESS FROM NCM_To_Address WHERE NCM_INPUT_ID = ? ORDER BY NCM_TO_ADDRESS", mail.get("NCM_INPUT_ID"))) {
				to.add(row.get("NCM_TO_ADDRESS"));
			}
			String from = mail.get("FROM_ADDRESS") != null && !String.valueOf(mail.get("FROM_ADDRESS")).trim().isEmpty() ? (String) mail.get("FROM_ADDRESS")
					: com.adventnet.ncm.client.util.NCMClientUtil.getInstance().getDefaultFromAddress();
			EmailReportUtil.getInstance().sendEmail(from, to, null, subject != null ? subject : (String) mail.get("SUBJECT"), message,
					attachmentPath == null || attachmentPath.trim().isEmpty() ? null : attachmentPath);
		} catch (Exception e) {
			LOGGER.log(java.util.logging.Level.SEVERE, "Cannot mail the result of task input " + instanceId, e);
		}
	}

	/**
	 * Puts the device scope of a scheduled task into its task input: the device group DEVICE_GROUP_ID of the map
	 * (NCMPollingDeviceGroup), else the devices SELECTEDDEVICES (ids separated by commas) as a stored query of
	 * NCMDevices (NCMPollingCriteria).
	 */
	public void fillDGInfoInDataObject(HashMap deviceGroupMap, DataObject taskInput, Long loginId) {
		try {
			com.adventnet.persistence.Row input = taskInput.getFirstRow("Task_Input");
			Object dg = deviceGroupMap.get("DEVICE_GROUP_ID");
			if (dg != null && !dg.toString().trim().isEmpty()) {
				com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("NCMPollingDeviceGroup");
				row.set("INSTANCE_ID", input.get("INSTANCE_ID"));
				row.set("DEVICE_GROUP_ID", Long.valueOf(dg.toString().trim()));
				taskInput.addRow(row);
				return;
			}
			Long[] ids = com.adventnet.ncm.api.RESTApiQueryUtil.getInstance().getAsLongArray(String.valueOf(deviceGroupMap.get("SELECTEDDEVICES")));
			com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
			sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMDevices", "RESOURCEID"));
			sq.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMDevices", "RESOURCEID"), ids != null ? ids : new Long[0], 8));
			com.adventnet.persistence.Row queryRow = com.adventnet.ds.query.util.QueryUtil.addSelectQueryIntoDO(sq, taskInput);
			com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("NCMPollingCriteria");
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
			java.util.List<java.util.Map<String, Object>> rows = query("SELECT c.EMAILID FROM AaaLogin l JOIN AaaUserContactInfo u ON u.USER_ID = l.USER_ID"
					+ " JOIN AaaContactInfo c ON c.CONTACTINFO_ID = u.CONTACTINFO_ID WHERE l.LOGIN_ID = ? AND c.EMAILID IS NOT NULL", loginId);
			if (rows.isEmpty()) {
				return;
			}
			java.util.ArrayList to = new java.util.ArrayList();
			to.add(rows.get(0).get("EMAILID"));
			String subject = java.text.MessageFormat.format(com.adventnet.nms.util.NmsUtil.GetString("ncm.Schedule.FailedSubject"), type, scheduleName);
			EmailReportUtil.getInstance().sendEmail(com.adventnet.ncm.client.util.NCMClientUtil.getInstance().getDefaultFromAddress(), to, null, subject, subject, null);
		} catch (Exception e) {
			LOGGER.log(java.util.logging.Level.WARNING, "Cannot mail the failure of schedule " + scheduleName, e);
		}
	}

	/** Notes how many devices of the run (NCMScheduleResultAudit of the schedule key) are done, and its state when given. */
	public void updateScheduleAudit(String scheduleKey, int completedDevices, Object runningStatus) {
		audit("UPDATE NCMScheduleResultAudit SET COMPLETED_DEVICES = ?, SCHEDULE_RUNNING_STATUS = COALESCE(?, SCHEDULE_RUNNING_STATUS) WHERE SCHEDULE_KEY = ?",
				completedDevices, runningStatus == null ? null : String.valueOf(runningStatus), scheduleKey);
	}

	/** Ends the run of the schedule key: its devices, those that failed, its state (e.g. COMPLETED) and end time. */
	public void updateScheduleAudit(String scheduleKey, int totalDevices, String runningStatus, int failedDevices) {
		audit("UPDATE NCMScheduleResultAudit SET TOTAL_DEVICES = ?, FAILED_DEVICES = ?, SCHEDULE_RUNNING_STATUS = ?, SCHEDULE_END_TIME = ? WHERE SCHEDULE_KEY = ?",
				totalDevices, failedDevices, runningStatus, System.currentTimeMillis(), scheduleKey);
	}

	private static void audit(String sql, Object... args) {
		try (java.sql.Connection c = com.adventnet.db.api.RelationalAPI.getInstance().getConnection(); java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			if (ps.executeUpdate() == 0) {
				LOGGER.log(java.util.logging.Level.FINE, "No run of schedule key {0} is audited", args[args.length - 1]);
			}
		} catch (Exception e) {
			LOGGER.log(java.util.logging.Level.SEVERE, "Cannot audit the run of schedule key " + args[args.length - 1], e);
		}
	}
}
