/*
 * Runs disaster-recovery work for the task engine and creates its default schedules. executeTask
 * reads the task input's settings through settings(), picks a database backup or a configuration
 * export by the DATABASE_STORAGE key, then decides on the mail. backupDatabase streams pg_dump
 * output into an in-memory zip, writes it locally or over SMB and audits the run in its finally
 * block. createDefaultSchedule builds a schedule with its calendar and disabled state, schedules
 * the workflow with settings rows, then links the schedule to the task row.
 */
package com.adventnet.ncm.client.tools;

import com.adventnet.db.api.DBSettings;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.ncm.utilities.BackupConfigUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The disaster recovery workflows (ExportConfigurationWF, DatabaseBackupWF) of the task engine, and their schedules as
 * the module's installation makes them (createDefaultSchedules): one schedule of each, disabled until the user sets it
 * (DisasterRecoveryUtil.updateSchedule), with its settings in Default_Task_Input.
 * <p>
 * A run of a task input that has a DATABASE_STORAGE setting backs up the database (pg_dump of the server's database,
 * zipped into the storage folder, local or SMB; only the newest MAINTAIN_BACKUP_SIZE zip files are kept when
 * MAINTAIN_BACKUP_ENABLED), any other exports the devices' configurations (DisasterRecoveryUtil.exportConfigurations).
 * Each run is audited (NCMDisasterExecAudit) and mailed to its recipients, only on failure when EMAIL_ONLY_ON_FAILURE.
 */
public class DisasterRecoveryTask implements Task {

	private static final Logger LOGGER = Logger.getLogger(DisasterRecoveryTask.class.getName());

	public void executeTask(TaskContext context) throws TaskExecutionException {
		// Without a task input row the settings are empty, so the run is a configuration export.
		Long instanceId = context.getTaskInputRow() == null ? null : (Long) context.getTaskInputRow().get("INSTANCE_ID");
		Map<String, String> settings = settings(instanceId);
		DisasterRecoveryUtil util = DisasterRecoveryUtil.getInstance();
		boolean isDatabaseBackup = settings.containsKey("DATABASE_STORAGE");
		// A null schedule id marks the run as manual.
		String exeType = context.getScheduleId() == null ? DisasterRecoveryUtil.MANUAL_EXECUTION : DisasterRecoveryUtil.SCHEDULED_EXECUTION;
		boolean success = isDatabaseBackup ? backupDatabase(exeType, settings) : util.exportConfigurations(exeType, "System", true);
		// A failure is always mailed; a success only when EMAIL_ONLY_ON_FAILURE is not "true",
		// which includes a missing setting.
		if (!success || !Boolean.parseBoolean(settings.get(DisasterRecoveryUtil.EMAIL_ONLY_ON_FAILURE))) {
			util.executeEmailWorkFlow(isDatabaseBackup ? DisasterRecoveryUtil.DB_BACKUP : DisasterRecoveryUtil.CONFIG_EXPORT, success);
		}
	}

	public void stopTask() {
	}

	/** Dumps the database into a zip file of the storage folder; true when it was written. */
	boolean backupDatabase(String exeType, Map<String, String> settings) {
		DisasterRecoveryUtil util = DisasterRecoveryUtil.getInstance();
		// This return sits outside the try, so a skipped run leaves the flag as it is, writes no
		// audit and reports success, which also means no failure mail.
		if (DisasterRecoveryUtil.IS_DB_BACKUP_RUNNING) {
			LOGGER.info("Another database backup is running");
			return true;
		}
		DisasterRecoveryUtil.IS_DB_BACKUP_RUNNING = true;
		long start = System.currentTimeMillis();
		String status = DisasterRecoveryUtil.SUCCESS, comments = DisasterRecoveryUtil.SUCCESS_COMMENTS;
		try {
			String storage = util.getStorageLocation(false);
			Matcher url = Pattern.compile("jdbc:postgresql://([^:/]+)(?::(\\d+))?/([^?]+)").matcher(DBSettings.get("db.url"));
			if (!url.find()) {
				throw new IllegalStateException("Not a PostgreSQL database: " + DBSettings.get("db.url"));
			}
			ProcessBuilder pb = new ProcessBuilder("pg_dump", "--no-owner", "-h", url.group(1), "-p", url.group(2) == null ? "5432" : url.group(2),
					"-U", DBSettings.get("db.user"), url.group(3));
			// The password reaches pg_dump through PGPASSWORD rather than the command line; a null
			// password becomes empty.
			pb.environment().put("PGPASSWORD", DBSettings.get("db.password") == null ? "" : DBSettings.get("db.password"));
			// Discarding stderr means only stdout has to be read, so pg_dump cannot stall on an
			// unread error stream.
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			Process p = pb.start();
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			// The whole dump is read and the zip finished in memory before waitFor, so waitFor
			// does not wait on an unread output pipe.
			try (InputStream in = p.getInputStream(); ZipOutputStream out = new ZipOutputStream(zip)) {
				out.putNextEntry(new ZipEntry(url.group(3) + ".sql"));
				in.transferTo(out);
				out.closeEntry();
			}
			// A non-zero exit fails the run and drops the buffered zip, so no backup file is
			// written.
			if (p.waitFor() != 0) {
				throw new IllegalStateException("pg_dump ended with " + p.exitValue());
			}
			// The name holds the start time to the second, as yyyy-MM-dd_HH-mm-ss in the default
			// time zone.
			String name = "ncm_backup_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date(start)) + ".zip";
			// A storage path starting with smb is written over SMB, with a slash added between
			// folder and name when missing; old backups are pruned only on local storage.
			if (storage.startsWith("smb")) {
				BackupConfigUtil.writetoFileviaSMB(storage + (storage.endsWith("/") ? "" : "/") + name, zip.toByteArray());
			} else {
				try (OutputStream out = Files.newOutputStream(new File(storage, name).toPath())) {
					zip.writeTo(out);
				}
				if (Boolean.parseBoolean(settings.get(DisasterRecoveryUtil.MAINTAIN_BACKUP_ENABLED))) {
					// MAINTAIN_BACKUP_SIZE defaults to 5; a non-numeric value throws after the
					// file is written, so the run is then audited as failed.
					util.deleteOldFiles(storage, Integer.parseInt(settings.getOrDefault(DisasterRecoveryUtil.MAINTAIN_BACKUP_SIZE, "5").trim()));
				}
			}
			LOGGER.log(Level.INFO, "Database backed up into {0}", name);
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Database backup failed", e);
			status = DisasterRecoveryUtil.FAILURE;
			comments = DisasterRecoveryUtil.FAILURE_COMMENTS;
			return false;
		} finally {
			DisasterRecoveryUtil.IS_DB_BACKUP_RUNNING = false;
			util.addDisasterConfigExportAudit(DisasterRecoveryUtil.DB_BACKUP, exeType, start, System.currentTimeMillis(), status, "System", comments);
		}
	}

	/** The Default_Task_Input settings of the task input. */
	static Map<String, String> settings(Long instanceId) {
		// Insertion order follows the result rows; a repeated VARIABLE_NAME keeps the last value.
		Map<String, String> settings = new LinkedHashMap<String, String>();
		if (instanceId == null) {
			return settings;
		}
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT VARIABLE_NAME, VARIABLE_VALUE FROM Default_Task_Input WHERE INSTANCE_ID = ?")) {
			ps.setLong(1, instanceId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					settings.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (Exception e) {
			// A database error is rethrown unchecked, so it leaves executeTask before any backup,
			// export, audit or mail.
			throw new IllegalStateException("Cannot read the settings of task input " + instanceId, e);
		}
		return settings;
	}

	/**
	 * Adds the disabled daily schedules ExportConfiguration_NCM and DatabaseBackup_NCM with their default settings, each
	 * one that is missing.
	 */
	public static void createDefaultSchedules() throws Exception {
		Map<String, String> export = new LinkedHashMap<String, String>();
		export.put("CONFIG_STORAGE", "default");
		export.put("ASSOCIATED_DG", "All Devices Group");
		export.put("ASSOCIATED_DEVICES", "None");
		export.put("ISDEVICEGROUP", "true");
		export.put("KEEP_ALL_CONFIGS_IN_SAME_FOLDER", "false");
		export.put(DisasterRecoveryUtil.EMAIL_ONLY_ON_FAILURE, "false");
		createDefaultSchedule(DisasterRecoveryUtil.CONFIG_EXPORT_SCH_NAME + "NCM", DisasterRecoveryUtil.CONFIG_EXPORT_WORKFLOW_NAME, export);
		Map<String, String> database = new LinkedHashMap<String, String>();
		// Database defaults: default storage, and pruning off with 5 files kept once it is turned
		// on.
		database.put("DATABASE_STORAGE", "default");
		database.put(DisasterRecoveryUtil.MAINTAIN_BACKUP_ENABLED, "false");
		database.put(DisasterRecoveryUtil.MAINTAIN_BACKUP_SIZE, "5");
		database.put(DisasterRecoveryUtil.EMAIL_ONLY_ON_FAILURE, "false");
		createDefaultSchedule(DisasterRecoveryUtil.DB_BACKUP_SCH_NAME + "NCM", DisasterRecoveryUtil.DB_BACKUP_WORKFLOW_NAME, database);
	}

	/**
	 * Does nothing when a schedule with this name exists, so calling it again adds no duplicate.
	 */
	private static void createDefaultSchedule(String scheduleName, String workflowName, Map<String, String> settings) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT 1 FROM Schedule WHERE SCHEDULE_NAME = ?")) {
			ps.setString(1, scheduleName);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					return;
				}
			}
		}
		Scheduler scheduler = Scheduler.getInstance();
		DataObject schedule = new WritableDataObject();
		Row s = new Row("Schedule");
		s.set("SCHEDULE_NAME", scheduleName);
		schedule.addRow(s);
		Row calendar = new Row("Calendar");
		// The Calendar and Scheduled_Task rows take SCHEDULE_ID from the Schedule row in the same
		// DataObject, which ties them together before it is stored.
		calendar.set("SCHEDULE_ID", s.get("SCHEDULE_ID"));
		calendar.set("REPEAT_FREQUENCY", "daily");
		calendar.set("TIME_OF_DAY", Long.valueOf(0));
		calendar.set("UNIT_OF_TIME", "minutes");
		schedule.addRow(calendar);
		Row state = new Row("Scheduled_Task");
		state.set("SCHEDULE_ID", s.get("SCHEDULE_ID"));
		// 4 is the value ScheduleUtils.updateScheduleStatus writes for DISABLE.
		state.set("ADMIN_STATUS", Integer.valueOf(4));
		schedule.addRow(state);
		// Created before scheduleTask below, which names it by scheduleName.
		scheduler.createSchedule(schedule);
		DataObject input = new WritableDataObject();
		Row taskInput = new Row("Task_Input");
		input.addRow(taskInput);
		for (Map.Entry<String, String> e : settings.entrySet()) {
			Row variable = new Row("Default_Task_Input");
			// Each setting row takes the Task_Input row's INSTANCE_ID, the key settings() later
			// reads them back by; every value is stored as a String.
			variable.set("INSTANCE_ID", taskInput.get("INSTANCE_ID"));
			variable.set("VARIABLE_NAME", e.getKey());
			variable.set("VARIABLE_TYPE", "String");
			variable.set("VARIABLE_VALUE", e.getValue());
			input.addRow(variable);
		}
		scheduler.scheduleTask(scheduleName, workflowName, NCMTaskEngine.getInstance().getTaskClassName(workflowName), input);
		// Links the schedule's Scheduled_Task row to the TaskEngine_Task whose TASK_NAME is the
		// workflow name.
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("UPDATE Scheduled_Task SET TASK_ID = (SELECT TASK_ID FROM TaskEngine_Task WHERE TASK_NAME = ?)"
						+ " WHERE SCHEDULE_ID = ?")) {
			ps.setString(1, workflowName);
			ps.setObject(2, s.get("SCHEDULE_ID"));
			ps.executeUpdate();
		}
	}
}
