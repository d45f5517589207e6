/*
 * Builds the data objects for a one-time config automation run and registers them with the task
 * engine. A caller first builds the task input with one of the getTaskInputFor* methods. Each of
 * these starts from getConfigAutomationTaskInputDO and adds one type-specific row that shares the
 * task input's INSTANCE_ID. The caller then passes that input to createDownloadSchedule or
 * createApprovedDownloadSchedule. These build a Schedule row and a Periodic row whose start and
 * end are the same instant, link the schedule to a device query, and hand off to
 * getDownloadScheduleDO. getDownloadScheduleDO creates the schedule and attaches the
 * ConfigAutomationTask workflow. The persistence field is set once in initAPI and used by
 * removeConfigAutomationSchedule.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMScheduleDownload {
	private Logger logger = Logger.getLogger(NCMScheduleDownload.class.getName());
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static NCMScheduleDownload ncmScheduleUtil = null;
	private static final String SCHEDULE_WF_NAME = "ConfigAutomationTask";
	/**
	 * These values are written to NCMConfigAutomationInput.DOWNLOADTYPE, one per task-input
	 * builder below.
	 */
	public static final String VERSION_BASED = "VERSION_BASED";
        public static final String LABEL_BASED = "LABEL_BASED";
        public static final String DRAFT_BASED = "DRAFT_BASED"; 
        public static final String CONFIG_BASED = "CONFIG_BASED"; 
        public static final String REST_CONFIGLET = "REST_CONFIGLET";
	private Persistence persistence = null;

	/**
	 * Returns the Singleton Instance of NCMScheduleDownload
	 * 
	 * @return NCMScheduleDownload Instance
	 * @throws Exception
	 */
	public static NCMScheduleDownload getInstance() throws Exception {
		if(ncmScheduleUtil == null) {
			ncmScheduleUtil = new NCMScheduleDownload();
			// initAPI runs right after construction, so persistence is set before the instance is
			// returned.
			ncmScheduleUtil.initAPI();
		}
		return ncmScheduleUtil;
	}

	/**
	 * Method to get the needed NCM API's
	 * 
	 * @throws Exception
	 */
	private void initAPI() throws Exception {
		persistence = NCMLookupUtil.getInstance()
				.getPersistence();
	}

	/**
	 * Method to get the value object for Task Input
	 * 
	 * @return Value object for Task Input
	 * @throws Exception
	 */
	public DataObject getConfigAutomationTaskInputDO( String downloadType ) throws Exception {
		DataObject taskInputDO = new WritableDataObject();
		Row taskInputRow = new Row( "Task_Input" );
		taskInputDO.addRow( taskInputRow );

		Row configAutomationRow = new Row( "NCMConfigAutomationInput" );
		// The two rows are linked through whatever INSTANCE_ID the new Task_Input row carries. The
		// builders below read it back with getFirstValue and put it on their own rows.
		configAutomationRow.set( "INSTANCEID", taskInputRow.get("INSTANCE_ID"));
		configAutomationRow.set( "DOWNLOADTYPE", downloadType);
		taskInputDO.addRow( configAutomationRow );

		return taskInputDO;
	}

	/**
	 * Method to get the value object for Task Input when downloadType is version based
	 * 
	 * @return Value object for Task Input
	 * @throws Exception
	 */
	public DataObject getTaskInputForVersionBasedDownload( Long versionId, String downloadAs) throws Exception {
		// Adds an NCMVersionDownloadInput row to the base input. It carries the version id and the
		// DOWNLOADAS value under the same instance id.
		DataObject taskInputDO = getConfigAutomationTaskInputDO(VERSION_BASED);
		Object instanceId = taskInputDO.getFirstValue("Task_Input", "INSTANCE_ID");
		Row versionDownloadInput = new Row( "NCMVersionDownloadInput" );
		versionDownloadInput.set( "INSTANCEID", instanceId);
		versionDownloadInput.set( "VERSION_ID", versionId);
		versionDownloadInput.set( "DOWNLOADAS", downloadAs);
		taskInputDO.addRow( versionDownloadInput );

		return taskInputDO;
	}
        
        /**
	 * Method to get the value object for Task Input when downloadType is label based
	 * 
	 * @return Value object for Task Input
	 * @throws Exception
	 */
	public DataObject getTaskInputForLabelBasedDownload( String labelName) throws Exception {
		// Label-based input carries only the label name alongside the shared instance id.
		DataObject taskInputDO = getConfigAutomationTaskInputDO(LABEL_BASED);
		Object instanceId = taskInputDO.getFirstValue("Task_Input", "INSTANCE_ID");
		Row labelDownloadInput = new Row( "NCMLabelDownloadInput" );
		labelDownloadInput.set( "INSTANCEID", instanceId);
		labelDownloadInput.set( "LABELNAME", labelName);
		taskInputDO.addRow( labelDownloadInput );

		return taskInputDO;
	}
        
        
        /**
	 * Method to get the value object for Task Input when downloadType is draft based
	 * 
	 * @return Value object for Task Input
	 * @throws Exception
	 */
	public DataObject getTaskInputForDraftBasedDownload( Long draftId, String downloadAs) throws Exception {
		// Same shape as the version-based input, but keyed by DRAFT_ID.
		DataObject taskInputDO = getConfigAutomationTaskInputDO(DRAFT_BASED);
		Object instanceId = taskInputDO.getFirstValue("Task_Input", "INSTANCE_ID");
		Row draftDownloadInput = new Row( "NCMDraftDownloadInput" );
		draftDownloadInput.set( "INSTANCEID", instanceId);
		draftDownloadInput.set( "DRAFT_ID", draftId);
                draftDownloadInput.set( "DOWNLOADAS", downloadAs);
		taskInputDO.addRow( draftDownloadInput );

		return taskInputDO;
	}
        
        /**
	 * Method to get the value object for Task Input when downloadType is config based
	 * 
	 * @return Value object for Task Input
	 * @throws Exception
	 */
	public DataObject getTaskInputForConfigtBasedDownload( String templateName,String configContent, String downloadAs,boolean backupEnabled,boolean isFileImport,String fileName) throws Exception {
		DataObject taskInputDO = getConfigAutomationTaskInputDO(CONFIG_BASED);
		Object instanceId = taskInputDO.getFirstValue("Task_Input", "INSTANCE_ID");
		Row configDownloadInput = new Row( "NCMConfigDownloadInput" );
		configDownloadInput.set( "INSTANCEID", instanceId);
                // String.getBytes() uses the platform default charset, so non-ASCII content is
                // encoded according to the JVM setting. A null configContent throws
                // NullPointerException here.
                InputStream configContentStream = new ByteArrayInputStream(configContent.getBytes());
                configDownloadInput.set( "CONFIG_CONTENTS",configContentStream );
                configDownloadInput.set( "DOWNLOADAS", downloadAs);    
                configDownloadInput.set( "TEMPLATE_NAME", templateName);
                configDownloadInput.set( "BACKUP_ENABLED", backupEnabled);
                // FILENAME is set only for file imports; otherwise that column is left unset.
                configDownloadInput.set( "FILE_IMPORT", isFileImport);
                if(isFileImport){
                    configDownloadInput.set( "FILENAME", fileName);
                }
		taskInputDO.addRow( configDownloadInput );

		return taskInputDO;
	}
        
        /**
	 * Method to get the value object for Task Input when downloadType is REST Configlet
	 * 
	 * @return Value object for Task Input
	 * @throws Exception
	 */
	public DataObject getTaskInputForRESTConfigletDownload( final Row restConfigletReqRow ) throws Exception {
		// Only the columns listed below are copied from the request row. Any other columns in that
		// row are not carried into the task input.
		DataObject taskInputDO = getConfigAutomationTaskInputDO(REST_CONFIGLET);
		Object instanceId = taskInputDO.getFirstValue("Task_Input", "INSTANCE_ID");
		Row configDownloadInput = new Row( "NCMRESTConfigletInput" );
		configDownloadInput.set( "INSTANCEID", instanceId);
                configDownloadInput.set( "ACTION",restConfigletReqRow.get("ACTION"));
                configDownloadInput.set( "API_URL",restConfigletReqRow.get("API_URL"));    
                configDownloadInput.set( "OPERATION_ID",restConfigletReqRow.get("OPERATION_ID"));
                configDownloadInput.set( "BACKUP_ENABLED",restConfigletReqRow.get("BACKUP_ENABLED"));
                configDownloadInput.set( "OPERATION_NAME", restConfigletReqRow.get("OPERATION_NAME"));
                configDownloadInput.set( "POST_DATA",restConfigletReqRow.get("POST_DATA"));
                configDownloadInput.set( "ACTUAL_POST_JSON_DATA",restConfigletReqRow.get("ACTUAL_POST_JSON_DATA"));
                configDownloadInput.set( "POST_JSON_DATA",restConfigletReqRow.get("POST_JSON_DATA"));
                configDownloadInput.set( "REQUEST_TYPE",restConfigletReqRow.get("REQUEST_TYPE"));
                configDownloadInput.set( "INITIAL_JSON_DATA",restConfigletReqRow.get("INITIAL_JSON_DATA"));
                configDownloadInput.set( "RESPONSE_TYPE",restConfigletReqRow.get("RESPONSE_TYPE"));
                configDownloadInput.set( "RESPONSE_PATH",restConfigletReqRow.get("RESPONSE_PATH"));
		taskInputDO.addRow( configDownloadInput );

		return taskInputDO;
	}

        
        
	/**
	 * Method to schedule the config download command to the resources.
	 * 
	 * @param scheduleName
	 * @param comment
	 * @param resourceIds
	 * @param timeValue
	 * @param loginID
	 * @return
	 * @throws Exception
	 */
	public DataObject createDownloadSchedule(String scheduleName, String comment,DataObject taskInput, long[] resourceIds,
			long timeValue, Long loginID) throws Exception {

		DataObject schedule = new WritableDataObject();
		String adminStatus = "Enabled";

		long currentTime  = System.currentTimeMillis();

		// A time already in the past is rejected with error code 10020. A time equal to the
		// current millisecond passes, because the check is strictly greater-than.
		if (currentTime>timeValue)
		{
			throw new NCMException("Invalid shedule time given", 10020);
		}



		HashMap prop=new HashMap();
		prop.put("START_DATE",new Long(timeValue));
		// scheduleOnce adds both the Schedule row and its Periodic row to the schedule object. It
		// returns the Schedule row so its SCHEDULE_ID can key the rows added below.
		Row scheduleRow = scheduleOnce(scheduleName,adminStatus,prop,schedule);

		SelectQuery sq=null;
		Row selectQueryRow=null;
		// This query selects the target devices by id. The inner join with NCMResourcesInfo means
		// only ids that also have a row there are matched.
		sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices","RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices","RESOURCENAME"));
		Join join = new Join("NCMDevices", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
		sq.addJoin(join);
		Criteria cri = new Criteria( new Column( "NCMDevices", "RESOURCEID" ), resourceIds, QueryConstants.IN );
		sq.setCriteria(cri);    
		// The query is stored as rows inside the schedule object. The returned row supplies the
		// QUERYID that the schedule points to.
		selectQueryRow = QueryUtil.addSelectQueryIntoDO(sq, schedule);


		// NCMConfigAutomationQuery links the schedule to the query that picks its devices.
		Row ncmConfigAutomationQueryRow = new Row( "NCMConfigAutomationQuery" );
		ncmConfigAutomationQueryRow.set( "SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID") );
		ncmConfigAutomationQueryRow.set( "QUERYID", selectQueryRow.get("QUERYID") );
		schedule.addRow( ncmConfigAutomationQueryRow );

		return getDownloadScheduleDO(scheduleName, comment, taskInput,timeValue, loginID, 
				schedule, scheduleRow);
	}

	// FOR device groups  

	public DataObject createDownloadSchedule(String scheduleName, String comment,DataObject taskInput, Long dg_id,
			long timeValue, Long loginID) throws Exception {

		DataObject schedule = new WritableDataObject();
		String adminStatus = "Enabled";

		long currentTime  = System.currentTimeMillis();

		if (currentTime>timeValue)
		{
			throw new NCMException("Invalid shedule time given", 10020);
		}



		HashMap prop=new HashMap();
		prop.put("START_DATE",new Long(timeValue));
		Row scheduleRow = scheduleOnce(scheduleName,adminStatus,prop,schedule);
		Row dg_row = new Row( "NCMDeviceGroup" );
		dg_row.set( "DEVICE_GROUP_ID", dg_id );
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// Reads the group row by its DEVICE_GROUP_ID to get the SELECTQUERYID saved with it.
		dg_row = persistence.get( "NCMDeviceGroup", dg_row ).findRow( dg_row );
		Object sq_id = dg_row.get( "SELECTQUERYID" );


		Row ncmConfigAutomationQueryRow = new Row( "NCMConfigAutomationQuery" );
		ncmConfigAutomationQueryRow.set( "SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID") );
		ncmConfigAutomationQueryRow.set( "QUERYID", sq_id );
		schedule.addRow( ncmConfigAutomationQueryRow );

		return getDownloadScheduleDO(scheduleName, comment,taskInput, timeValue,
				loginID, schedule, scheduleRow);
	}

	/**
	 * Schedule for approvers
	 * 
	 * @param scheduleName
	 * @param comment
	 * @param queryID
	 * @param timeValue
	 * @param loginID
	 * @return
	 * @throws Exception
	 */
	public DataObject createApprovedDownloadSchedule(String scheduleName, String comment,
			DataObject taskInput, Long queryID, long timeValue, Long loginID)
					throws Exception {
		DataObject schedule = new WritableDataObject();
		String adminStatus = "Enabled";
		HashMap prop = new HashMap();
		prop.put("START_DATE", new Long(timeValue));
		Row scheduleRow = scheduleOnce(scheduleName, adminStatus, prop, schedule);

		Row ncmConfigAutomationQueryRow = new Row("NCMConfigAutomationQuery");
		ncmConfigAutomationQueryRow
		.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
		ncmConfigAutomationQueryRow.set("QUERYID", queryID);
		schedule.addRow(ncmConfigAutomationQueryRow);

		return getDownloadScheduleDO(scheduleName, comment, taskInput,timeValue, loginID,
				schedule, scheduleRow);
	}

	/**
	 * Shared final step for all three schedule builders. It adds an NCMConfigAutomation row with
	 * status PENDING, the login id and the comment. It then creates the schedule and attaches the
	 * ConfigAutomationTask workflow to it by name, with the given task input.
	 */
	private DataObject getDownloadScheduleDO(String scheduleName,
			String comment, DataObject taskInput, long timeValue,
			Long loginID, DataObject schedule, Row scheduleRow) throws Exception {
		logger.log(Level.FINER, "Create Scheduler in NCMScheduleDownload called, Schedule Name : " + scheduleName);

		Row ncmScheduleRow = new Row( "NCMConfigAutomation" );
		ncmScheduleRow.set( "SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID") );
		ncmScheduleRow.set( "LOGIN_ID", loginID );
		ncmScheduleRow.set( "EXECUTION_STATUS", "PENDING");
		ncmScheduleRow.set( "ANNOTATION", comment );
		schedule.addRow( ncmScheduleRow );

		logger.log(Level.FINER, "Creating Schedule for "+scheduleName);

		// The schedule is created before the workflow is attached to it by scheduleName.
		NCMTaskEngine.getInstance().createSchedule( schedule );

		NCMTaskEngine.getInstance().scheduleWorkFlow( scheduleName, SCHEDULE_WF_NAME, taskInput);

		// Turns on the audit, skip and remove-on-expiry flags for this schedule and workflow pair.
		NCMTaskEngine.getInstance().setScheduledWorkFlowAuditStatus(scheduleName, SCHEDULE_WF_NAME, true);
		NCMTaskEngine.getInstance().setScheduledWorkFlowSkipStatus(scheduleName, SCHEDULE_WF_NAME, true);
		NCMTaskEngine.getInstance().setRemoveOnExpiryStatus(scheduleName, SCHEDULE_WF_NAME, true);

		return schedule;

	}

	/**
	 * Method to update the schedule
	 * 
	 * @param scheduleDO
	 * @throws Exception
	 */
	public void updateSchedule(DataObject scheduleDO) throws Exception {
		// Delegates straight to the task engine's Scheduler.
		Scheduler sch = NCMTaskEngine.getInstance().getScheduler();
		sch.updateSchedule(scheduleDO);
	}

	/**
	 * Deletes a Schedule from scheduleList
	 * 
	 * @param scheduleId
	 * @throws Exception
	 */
	public void removeConfigAutomationSchedule(Long scheduleId) throws Exception
		{
		Scheduler sch = NCMTaskEngine.getInstance().getScheduler();
		Criteria criteria1 = new Criteria(new Column("Task_Input", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL);
		DataObject dobj1 = persistence.get("Task_Input", criteria1);
		// If there is no Task_Input row for this schedule, the unschedule step is skipped. If
		// there are several, only the first INSTANCE_ID is unscheduled.
		if(dobj1.containsTable("Task_Input"))
		{
			Long instanceId = (Long) dobj1.getFirstValue("Task_Input", "INSTANCE_ID");
			sch.unscheduleTaskInput(instanceId);
		}
		sch.removeSchedule(scheduleId);
		Row row = new Row("NCMConfigAutomation");
		row.set("SCHEDULE_ID", scheduleId);
		persistence.delete(row);
		}
	
	
	/**
	 * Builds a run-once schedule. The adminStatus argument is not read here.
	 */
	private Row scheduleOnce(String scheduleName, String adminStatus,
			HashMap prop, DataObject scheduleDO) throws Exception {
		Row scheduleRow = new Row("Schedule");
		scheduleRow.set("SCHEDULE_NAME", scheduleName);
		scheduleDO.addRow(scheduleRow);
		createOnceOnlyPeriodicRow(scheduleRow, prop, scheduleDO);
		return scheduleRow;
	}

	/**
	 * Maps "Disabled" to 4 and any other string to 3. A null argument throws NullPointerException.
	 */
	private Integer getAdminStatusIntValue(String adminStatus) {
		int value = 3;
		if (adminStatus.equals("Disabled")) {
			value = 4;
		}
		return new Integer(value);
	}

	public void createOnceOnlyPeriodicRow(Row scheduleRow, HashMap prop,
			DataObject scheduleDO) throws Exception {
		Row perScheduleRow = new Row("Periodic");

		// START_DATE must be a Long, or the cast throws ClassCastException. A missing key throws
		// NullPointerException.
		Timestamp timeStamp = new Timestamp(((Long) prop.get("START_DATE"))
				.longValue());
		perScheduleRow.set("START_DATE", timeStamp);
		// With the end equal to the start and a zero-second period, the schedule fires once. For
		// example, a START_DATE of 1000 gives START_DATE = END_DATE = Timestamp(1000) with
		// TIME_PERIOD 0.
		perScheduleRow.set("END_DATE", timeStamp);
		perScheduleRow.set("TIME_PERIOD", new Long(0));
		perScheduleRow.set("UNIT_OF_TIME", "Seconds");
		// SCHEDULE_ID is copied from the Schedule row, so the Periodic row is keyed to the same
		// schedule in the same data object.
		perScheduleRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
		scheduleDO.addRow(perScheduleRow);
	}

}
