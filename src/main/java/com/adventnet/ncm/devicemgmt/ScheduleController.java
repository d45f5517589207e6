/*
 * Runs a configuration backup for a set of devices on its own thread, started either by hand or by
 * a schedule, and for scheduled runs writes and emails an HTML report. run() passes every resource
 * id to backupBulkDevices, which keeps the ids accepted by a status check, dispatches up to a
 * capped number of asynchronous backup tasks, queues the rest, and then polls a status table every
 * 30 seconds until nothing is pending or progress stalls. The inner listener is called back as
 * each task ends, records success, change or failure in this instance's tables, and dispatches the
 * next queued id, so the queue drains as tasks finish. Failed ids are retried a configurable
 * number of times, ids that timed out are written as FAILURE, and the report is built from the
 * same tables. For scheduled runs the tables are also published in static tables keyed by the
 * schedule key, where setOperationInprogressStatusInMemory can reach them, and cleanupScheduleMaps
 * removes them at the end of run.
 */
package com.adventnet.ncm.devicemgmt;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMTaskNotifier;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.ncm.util.Queue;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.SelectQueryUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Extends Thread: the caller starts it and run() performs the backup, retries, report and email on
 * that thread, with backupBulkDevices blocking it while polling.
 */
public class ScheduleController extends Thread {

	private Logger logger = Logger.getLogger(ScheduleController.class.getName()); 
	/**
	 * run() creates this directory under the server home, with any missing parents, before opening
	 * the report file.
	 */
	private static final String BACKUP_DIR = "schedule_results"+File.separator+"backup";
	private static final String DEVICEPOLLER_BACKUP_WF_NAME = "DevicePollerBackupTask";
	/**
	 * Compared with the STATUS value found in the task's user map; any other value leaves the
	 * resource completed with neither a success nor a failure entry.
	 */
	static final int BACKUP_SUCCESS = 0;
	static final int BACKUP_FAILURE = 1;
	/**
	 * States kept per resource in resBackupOpStatus, where only their distinctness matters:
	 * STARTED means accepted but not yet dispatched, INPROGRESS means dispatched and subject to
	 * the timeout once a start time exists, and COMPLETED means settled by a callback, a timeout
	 * or a failed status check.
	 */
	static final int OPERATION_INPROGRESS = 20;
	static final int OPERATION_COMPLETED = 40;
	static final int OPERATION_STARTED = 50;
	/**
	 * Static tables keyed by scheduleKey whose values are the very tables of a running scheduled
	 * instance, not copies; run() fills them only for scheduled backups and cleanupScheduleMaps
	 * removes the entries, so other code can update a live run through
	 * setOperationInprogressStatusInMemory.
	 */
	private static Hashtable  allScheduleOperationStatusMap = new Hashtable();
	private static Hashtable  allScheduleOperationStartTimeMap = new Hashtable();
	private static Hashtable  allScheduleFailedDevicesMap = new Hashtable();
	private static Hashtable  allScheduleDisabledDevicesMap = new Hashtable();
	
	/**
	 * Identifies this run in log lines, task messages, schedule audit updates and the static
	 * tables; a manual run uses the current time in milliseconds as text, while a scheduled run
	 * receives it from the caller.
	 */
	String scheduleKey = null;
	/**
	 * Resource id to state; written by backupBulkDevices, the poll loop, the listener callbacks
	 * and setOperationInprogressStatusInMemory, and read in each poll round to decide whether work
	 * is pending.
	 */
	Hashtable resBackupOpStatus = new Hashtable();
	/**
	 * Resource id to dispatch time in milliseconds; the poll loop times out only ids that have an
	 * entry here.
	 */
	Hashtable resBackupOpStartTime = new Hashtable();
	/**
	 * Resource id to the failure text shown in the report; backupBulkDevices replaces it with an
	 * empty table at the start of each pass, so after the retries it holds only the failures of
	 * the last pass.
	 */
	Hashtable backupFailedResources = new Hashtable();
	/**
	 * Resource id to reason for devices found unmanaged during the status check; reset once at the
	 * start of run, so it gathers entries from every pass.
	 */
	Hashtable backupDisabledResources = new Hashtable();
	/**
	 * Ids whose backup timed out; an id is removed when a later pass accepts it again, and
	 * whatever remains after the retries is written to the database and audit as FAILURE.
	 */
	Vector backupNotCompletedResources = new Vector();
	/**
	 * Used as a set of ids backed up with no configuration change, each value being an empty
	 * string; its size and keys fill the report.
	 */
	Hashtable configNotChangedResources = new Hashtable();
	Hashtable configChangedResources = new Hashtable(); // stores the resource ids for which there's a change in configuration
	/**
	 * Resource id to display name; its key set is the full work list and its values name the
	 * devices in logs, task messages and report rows.
	 */
	HashMap resourceIdMap = new HashMap();
	/**
	 * Filled by the listener for changed devices only, mapping each resource id to a map from file
	 * type to new version id; resPersonalityMap holds the personality the task reported, and both
	 * feed the diff section of the report.
	 */
	Hashtable resConfigVersionMap = new Hashtable();
	Hashtable resPersonalityMap = new Hashtable();
	DeviceMgmtUtils deviceMgmtUtils = null;
    /**
     * Ids settled either by a successful backup or by a failed status check; its size is the
     * progress figure sent to the schedule audit while polling.
     */
    Set completedResIds = new HashSet();

	private DataCollectionAudit audit = null;
    /**
     * Number of ids given at construction; it stays fixed through retries and is the total shown
     * in the report and in the final audit.
     */
    int total_res_ids = 0;
    /**
     * Non-null only for scheduled runs; isScheduleBackup tests it, and it is used to look up the
     * schedule's creator, name and email notification setting.
     */
    private Object scheduleId = null;
    /**
     * Passed to the email workflow and used to read the recipient settings and the mail subject.
     */
    private Object instanceId = null;
	/**
	 * Report path relative to the server home; the report is written there and, when too large to
	 * inline, linked from the email.
	 */
	private String relativeFilePathName = null;
	/**
	 * Accepted ids beyond the dispatch cap wait here; each listener callback dequeues one under
	 * the queue's monitor and dispatches it.
	 */
	private Queue<Long> resIdQueue = new Queue<Long>();
    /**
     * Recorded with each operation status and audit entry; a scheduled run replaces the default
     * with the login name that created the schedule.
     */
    private String backedup_by = "System";
    
    /**
     * Will be true when configuration backup operation is triggered by the schedule. For a manual triggered
     * backup operation, this is false.
     */
    private boolean isScheduleBackup(){
    	return scheduleId != null;
    }
    
    /**
     *used to execute manual backup job.  
     * @param resourceIdMap
     * @param backedup_by
     */
	public ScheduleController(HashMap resourceIdMap, String backedup_by) {
		// Manual run: with no schedule id, isScheduleBackup is false, the static tables are not
		// registered, and run() returns before building a report or sending mail.
		this.resourceIdMap = resourceIdMap;
        this.total_res_ids = resourceIdMap.size();
        this.backedup_by = backedup_by;
        this.scheduleKey = String.valueOf(System.currentTimeMillis());
	}
	   
	/**
	 * Used to execute backup job scheduled as per the schedule.
	 * @param scheduleId
	 * @param instanceId
	 * @param resourceIdMap
	 * @param relativeFilePathName
	 * @param scheduleKey
	 */
	public ScheduleController(Object scheduleId, Object instanceId, HashMap resourceIdMap, String relativeFilePathName, String scheduleKey){
		// Scheduled run: the given key is passed to each backup task and used as this run's key in
		// the static tables.
		this.scheduleId = scheduleId;
		this.instanceId = instanceId;
		this.resourceIdMap = resourceIdMap;
		this.relativeFilePathName = relativeFilePathName;
        this.scheduleKey = scheduleKey;
        this.total_res_ids = resourceIdMap.size();
	}

    /**
     * Methods performs Backup operation in Bulk
     *
     * @throws Exception
     */
    private void backupBulkDevices(List totalRids)throws Exception{

        // Counts ids settled by the status check; this count seeds currentCompletedIds, so the
        // first poll round reports progress only if more ids settle.
        int completed_res_ids = 0;
        // Dispatch cap: a configured parallel count below 100 is raised to 100, otherwise 50 is
        // added, so 40 gives 100 and 120 gives 170.
        int threadCount = NCMServerUtil.getParallelOperationCount();
        if(threadCount < 100){
        	threadCount = 100;
        }else{
            threadCount += 50;
        }

        // A fresh table per pass, so the ids that fail in this pass are the only ones run()
        // retries next.
        backupFailedResources = new Hashtable();
        // The status check returns the subset of ids that may be backed up now, and these are then
        // marked in progress in the database in one call; every id not returned is settled at once
        // in the loop below.
        Long[] returnedRidsInLongArray = deviceMgmtUtils.performStatusCheckForScheduleBackup((Long [])totalRids.toArray(new Long[totalRids.size()]));
        List returnedRidsInList = Arrays.asList(returnedRidsInLongArray);
        // An id accepted again is no longer a timeout leftover, so a successful retry is not later
        // forced to FAILURE.
        backupNotCompletedResources.removeAll(returnedRidsInList);

        // Drops this pass's ids from the progress set, so a retried id is counted again only when
        // it settles in this pass.
        completedResIds.removeAll(totalRids);
        // Bulk DB update for operation status
        deviceMgmtUtils.setInprogressStatusForOperation(returnedRidsInLongArray, backedup_by, "Backup");
        // Counts accepted ids in input order; the first threadCount of them are dispatched now and
        // the rest are queued.
        int addedCount=0;
        for(Object resId : totalRids){
            // Rejected id: settled as completed and counted at once, then filed as disabled when
            // the device is unmanaged, otherwise as failed with a not-ready message so that the
            // retry loop tries it again.
            if(!returnedRidsInList.contains(resId)){
                completed_res_ids++;
                completedResIds.add(resId);
                resBackupOpStatus.put(resId,OPERATION_COMPLETED);
                NCMClientUtil.getInstance();
                boolean isManagedDevice = NCMClientUtil.isManaged((Long) resId);
                if (!isManagedDevice) {
                    logger.info("Schedule : " + scheduleKey + ". " + resourceIdMap.get(resId) + " is disabled ");
                    backupDisabledResources.put(resId, "Device is disabled");
                }else{
                logger.info("Schedule : " + scheduleKey + ". " + "Either " +resourceIdMap.get(resId)+" is not Ready or an Operation is already in progress ");
                backupFailedResources.put(resId,"Either Device is not Ready or an Operation is already in progress");
                }
            } else {
                addedCount++;
                resBackupOpStatus.put(resId,OPERATION_STARTED);
                // For example, with a cap of 100 and 250 accepted ids, 100 tasks start here and
                // 150 go to resIdQueue, each later released by one finishing task.
                if (addedCount <= threadCount){
                        // A null or non-positive id inside the cap is not dispatched and stays
                        // STARTED, so the poll loop counts it as pending.
                        if (resId != null && (Long)resId > 0 ) {
                            //execute backup operation for that Id
                            String resourceName = (String)resourceIdMap.get(resId);
                            HashMap wfMessageNew = new HashMap();
                            wfMessageNew.put("RESOURCEID", resId);
                            wfMessageNew.put("RESNAME", resourceName);
                            wfMessageNew.put("BACKEDUP_BY",backedup_by);
                            wfMessageNew.put("SCHEDULE_KEY",scheduleKey);
                            // Each task carries its own listener instance, whose callback settles
                            // this id and releases the next queued one.
                            wfMessageNew.put("TaskNotifier", new DevicePollerBackupWFResultListener());
                            // Marked in progress before dispatch, while the start time is recorded
                            // after it; only from then can the poll loop time the task out.
                            resBackupOpStatus.put(resId,OPERATION_INPROGRESS);
                            NCMTaskEngine.getInstance().executeAsynchronously("com.adventnet.ncm.devicemgmt.polling.task.DevicePollerBackupTask", 100L, null, null, 0, wfMessageNew,"backupthreadpool");
                            logger.info("Schedule : " + scheduleKey + ". Backup operation is started for " + resourceName);
                            resBackupOpStartTime.put(resId, new Date().getTime());
                        }       
                } else {
                    // Over the cap: the id stays STARTED until a listener callback dispatches it.
                    resIdQueue.enqueue((Long)resId);
                }
            }
        }

        long scheduleBackupTimeout = 20*60*1000L;
        // The timeout is read in minutes and converted to milliseconds, so the default "20" gives
        // 20 × 60 × 1000 = 1,200,000 ms; a value that fails to parse falls back to the same
        // default.
        String backupTimeoutProp = SystemProperties.getInstance().get("ncm.schedule.backup.timeout", "20");
        try {
        	scheduleBackupTimeout = new Long(backupTimeoutProp) * 60 * 1000;
        } catch (Exception ee) {
        	logger.log(Level.SEVERE, "Exception while retrieving ncm.schedule.backup.timeout property", ee);
        	scheduleBackupTimeout = 20*60*1000L; // default time out is 20 mins
        } 
        logger.finest("Schedule backup task timeout : "+scheduleBackupTimeout);

        // Moves the rejected count into currentCompletedIds and resets the counter, which each
        // poll round recounts from the status table.
        int currentCompletedIds = completed_res_ids;
        completed_res_ids = 0;

        // Tracks how many rounds in a row the pending count has stayed the same; a change resets
        // this to 1.
        int nochangeiterations = 0;
        int prevPendingCount = 0;
        // The poll loop runs every 30 s until no resource is pending, or until the pending count
        // has stayed the same for at least 30 rounds and longer than the backup timeout; either
        // exit ends this pass even if some tasks are still running.
        while (true) {
            int currPendingCount = 0;
            boolean taskPending = false;
            // Each round walks every id in the status table, including ids settled in earlier
            // passes, and sorts it into pending or completed.
            Iterator itr = resBackupOpStatus.keySet().iterator();
            while (itr.hasNext()) {
                Long rId = (Long)itr.next();
                String resName = (String)resourceIdMap.get(rId);
                int status = (Integer)resBackupOpStatus.get(rId);
                // STARTED ids are queued or undispatched and are not timed; they count as pending
                // unless a scheduled run's key is missing from the static status table, in which
                // case they become INPROGRESS and are timed from the next round, counted as
                // neither pending nor completed in this one.
                if (status == OPERATION_STARTED){
                    if (isScheduleBackup()){
                        // Check whether the schedule is terminated
                        Object obj = allScheduleOperationStatusMap.get(scheduleKey);
                        if(obj == null) {
                            resBackupOpStatus.put(rId,OPERATION_INPROGRESS);
                        } else {
                            currPendingCount++;
                            taskPending = true;
                            continue;
                        }
                    } else {
                    	currPendingCount++;
                        taskPending = true;
                        continue;
                    }
                }
                if (status == OPERATION_INPROGRESS){
                	logger.finest("Backup operation in progress for : "+resName);
                	// An in-progress id without a start time is never timed out; it stays pending
                	// until a callback settles it or the stall exit ends the loop.
                	if (resBackupOpStartTime.containsKey(rId)){
                		long startTime = (Long)resBackupOpStartTime.get(rId);
                		long currentTime = new Date().getTime();
                		long diffTime = currentTime - startTime;
                		// On timeout the id is settled as completed, kept for the final FAILURE
                		// write, and given a timeout message; a later callback for it returns
                		// early in the listener.
                		if (diffTime > scheduleBackupTimeout) {
                			String auditMsg = "Backup operation timed out during the scheduled backup execution.";
                			resBackupOpStatus.put(rId, OPERATION_COMPLETED);
                        	logger.finest("Backup operation timed out for resource : "+resName);
                        	if (!backupNotCompletedResources.contains(rId)){
    	                		backupNotCompletedResources.add(rId);
    	            		}
                            backupFailedResources.put(rId, auditMsg);
                		} else {
                			currPendingCount++;
                			taskPending = true;
                		}
                	} else {
                		currPendingCount++;
                		taskPending = true;
                	}
                }
                // Counts settled ids of every kind, including those from earlier passes; the count
                // only matters in comparison with the previous round.
                if (status == OPERATION_COMPLETED){
                    completed_res_ids++;
                }
            }
            // The schedule audit is updated only in rounds where more ids have settled than in the
            // previous round, and it receives the size of completedResIds, not this round's count.
            if (isScheduleBackup() && completed_res_ids > currentCompletedIds) {
                logger.info("Schedule : " + scheduleKey +  ". Total completed device = " + completedResIds.size() );
                SchedulingUtils.getInstance().updateScheduleAudit(scheduleKey, completedResIds.size(), null);
            }
            currentCompletedIds = completed_res_ids;
            completed_res_ids = 0;
            // Exit when no id is pending; timed-out and rejected ids are already completed and so
            // never hold the loop open.
            if (!taskPending){
            logger.severe("Schedule :: Break for no pending in shcedule");
                break;
            }
            logger.severe("Schedule : " + scheduleKey + ":: currPendingCount = " + currPendingCount + ":: prevPendingCount = " + prevPendingCount + ":: nochangeiterations = " + nochangeiterations);
            // A new pending count restarts the stall counter at 1; an equal count extends it.
            if (currPendingCount != prevPendingCount){
            	prevPendingCount = currPendingCount;
            	nochangeiterations = 1;
            } else {
            	nochangeiterations++;
            }
            // The stall exit needs at least 30 equal rounds and more time than the timeout: with
            // the 20-minute default, (n - 1) × 30000 > 1,200,000 first holds at n = 42, about 20.5
            // minutes of sleeping; with a 5-minute timeout the 30-round minimum decides, at about
            // 14.5 minutes.
            if (nochangeiterations >= 30 && (nochangeiterations - 1) * 30000L > scheduleBackupTimeout) { //at least 15 mins
            	logger.severe("Schedule :: Break for no change iterations");
            	break;
            }
            // Sleeps 30 seconds between rounds; an interrupt raises InterruptedException out of
            // this method, and run() catches it as a general failure.
            Thread.sleep(30000L); 
        } // while
    }

	public void run() {
		// Only scheduled runs reach the report and email steps; a manual run ends inside the try,
		// after the retries and the FAILURE write.
		audit = DataCollectionAudit.getInstance();
		FileOutputStream out = null;
		StringBuffer summaryBuffer = new StringBuffer();
		boolean backupFailed = false; // true when one or more of backup operations fail
		boolean configChanged = false; // true when there's a change in configuration of one/more devices
		boolean skipMail = false;
		long tsTime = System.currentTimeMillis(); //for time taken calculation
		logger.info("Schedule : " + scheduleKey + " started.");
		String scheduleName = null;  //schedule name defined while creating the schedule
		int backupFailureCount = 0;
		int backupDisabledCount = 0;

		try{
			// Reset once per run, so disabled entries from every pass remain for the report.
			backupDisabledResources = new Hashtable();
			deviceMgmtUtils = DeviceMgmtUtils.getInstance();
			
			if (isScheduleBackup()){
				//To get schedule node created loginname:
				backedup_by = NCMServerUtil.getScheduleCreatedLoginName(scheduleId);
				// The schedule name is HTML-encoded here because the report inserts it without
				// further encoding.
				scheduleName = NCMServerUtil.getScheduleName(scheduleId);
		        scheduleName = IAMEncoder.encodeHTML(scheduleName);
			    // Publishes this run's own tables under its key before any task starts, so
			    // setOperationInprogressStatusInMemory and the STARTED check in the poll loop can
			    // see them.
			    allScheduleOperationStartTimeMap.put(scheduleKey,resBackupOpStartTime);
				allScheduleOperationStatusMap.put(scheduleKey, resBackupOpStatus);
				allScheduleFailedDevicesMap.put(scheduleKey,backupFailedResources);
				allScheduleDisabledDevicesMap.put(scheduleKey,backupDisabledResources);	
			}

			// The first pass covers every resource of the run.
			List totalRids = new ArrayList();
			for(Object resId : resourceIdMap.keySet()){
				totalRids.add(resId);
			}
			backupBulkDevices(totalRids);
			int retry = 1;
			try {
				// Number of extra passes for failed ids: "3" allows up to three, "0" or a negative
				// value allows none, and a value that fails to parse gives 1.
				String schedBkpRetry = SystemProperties.getInstance().get("ncm.schedule.backup.retry", "1");
				retry = new Integer(schedBkpRetry);
			} catch (Exception e) {
				retry = 1;
			}
			logger.info("Schedule : " + scheduleKey + ". Number of retries = " + retry);
			for(int i=0; i<retry; i++){
				//for rety try to backup only the failed devices
				totalRids = new ArrayList();
				// Stops as soon as a pass leaves no failures.
				if(backupFailedResources.size()<=0){
					break;
				}
				// Disabled devices are kept in a separate table, so they are never retried.
				Iterator itr = backupFailedResources.keySet().iterator();
				while(itr.hasNext()){
					Long ncResourceId = (Long)itr.next();
					totalRids.add(ncResourceId);
				}
				backupBulkDevices(totalRids);
			}
			//resolve the not completed backup operations issue
	        if(backupNotCompletedResources.size() >0){
	        	// Ids whose last attempt timed out get a FAILURE operation status and an audit
	        	// entry with the message from the current failure table, which can be null if that
	        	// id has no entry there.
	        	logger.finest("Scheduled Backup operation not completed. Hence setting the operation status as FAILURE for the devices : "+backupNotCompletedResources);
	        	String backupOprName = NCMServerUtil.getDisplayNameOfOperationType("Backup");
	        	String backupOprStatus = "FAILURE";
	        	Iterator itr = backupNotCompletedResources.iterator();
	        	while(itr.hasNext()){
	        		Long ncResourceId = (Long)itr.next();
	        		String auditMsg  = (String)backupFailedResources.get(ncResourceId);
	        		// Written on this thread under the display name of the Backup operation type.
	        		DeviceMgmtUtils.getInstance().setOperationStatus_WorkOnSameThread(ncResourceId, backupOprName, backupOprStatus, backedup_by, "MAIN_OPERATION");
	        		NCMAudit.getInstance().addOperationAuditRecord(ncResourceId, backupOprName, backupOprStatus, backedup_by, auditMsg);
	        	}
	        }
			//for adhoc backup report generation/email need not be performed, hence return from here
			if (!isScheduleBackup()){
				// Returning from inside the try still runs the finally cleanup, and the email
				// section after it is not reached.
				return;
			}
			logger.finest( "---SCHEDULED BACKUP OPERATION COMPLETED---");

			logger.finest( "---STARTED SCHEDULED BACKUP REPORT GENERATION---");
			// Creates the fixed backup directory, with any missing parents, before the report file
			// is opened.
			File file = new File(NCMServerUtil.SERVER_HOME+"/"+BACKUP_DIR);
            // Create folder if not exists
            if(!file.exists()){
                file.mkdirs();
            }
			// The report is written to this file in parts, in the order summary, details,
			// per-device diffs and disclaimer, while summaryBuffer is also kept for the email.
			out = new FileOutputStream(NCMServerUtil.SERVER_HOME+"/"+relativeFilePathName);
			//Report Header creation 
			summaryBuffer.append("<html>");
            summaryBuffer.append("<head>");
			summaryBuffer.append("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=utf-8\"/>");
			summaryBuffer.append("<style>");
			summaryBuffer.append("</style>");
			summaryBuffer.append("</head>");
		    String brandName = NCMMessageUtil.getInstance().getBrandName();
			String productName = NCMMessageUtil.getInstance().getProductName();
			summaryBuffer.append("<body leftmargin='0' topmargin='0' marginheight='0' marginwidth='0'><br>");
			summaryBuffer.append("<table width='95%' border='0' align='center' cellpadding='0' cellspacing='0' style='font: 13px arial, verdana, helvetica, sans-serif normal; color: #000000;'>");
			summaryBuffer.append("<tr><td style='font: 18px arial, verdana, helvetica, sans-serif bold; color: #0178BA;background: #ffffff; border-bottom: 1px solid #cccccc; padding:0px;' valign='top'> ");
			summaryBuffer.append("<span style='font: 11px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #4F5050;\tbackground: #ffffff;'>").append(brandName);
			summaryBuffer.append("</span>");
			summaryBuffer.append("<br><span style='font: 18px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000;\tbackground: #ffffff;'>").append(productName).append("</span></td></tr></table><br>");
			Date generateDate = new Date();
			long dateValue = generateDate.getTime();
			// The report date is formatted through the client utility's date format.
			String generatedOn = NCMClientUtil.getInstance().getFormatedDateString(dateValue);
			//Report Summary Creation
			Persistence persistence = NCMLookupUtil.getInstance().getNewTxnPersistence();
			// Used for looking up previous version ids and stored file contents in the diff
			// section.
			SelectQueryUtils selectQueryUtils = SelectQueryUtils.getInstance(persistence);
			VersionUtils versionUtils = VersionUtils.getInstance();
			summaryBuffer.append("<table align='center' border='0' cellpadding='0' cellspacing='1' width='95%'><tbody>");
			summaryBuffer.append("<tr>");
			summaryBuffer.append("<td style='font: 15px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #ffffff;\tbackground: #3E8CC2;height: 25px; padding-left: 3px;'>").append(NmsUtil.GetString("ncm.DevicePollerTask.ConfBackupScheduleNotification")).append("</td></tr>");
			summaryBuffer.append("<tr>");
			summaryBuffer.append("<td style='padding:2px;'>");
			summaryBuffer.append("<table width='100%' border='0' cellpadding='0' cellspacing='0' style='padding-top:3px; padding-bottom:5px; padding-left:2px; background: #f5f5f5; font:13px arial, verdana, helvetica, sans-serif;'><tr><td width='30%' nowrap>");
			summaryBuffer.append("<span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(NmsUtil.GetString("ncm.DevicePollerTask.ScheduleName")).append(" : </span>").append(scheduleName);
			summaryBuffer.append(" </td>");
			summaryBuffer.append("<td width='30%' nowrap>");
			summaryBuffer.append("<span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(NmsUtil.GetString("ncm.DevicePollerTask.TaskType")).append(" : </span>").append(NmsUtil.GetString("ncm.DevicePollerTask.ConfigurationBackup")).append(" </td>");
			summaryBuffer.append("<td width='20%' nowrap><span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(NmsUtil.GetString("ncm.DevicePollerTask.CreatedBy")).append(" : </span>").append(encodeText(backedup_by)).append(" </td>");
			summaryBuffer.append("<td width='20%' nowrap><span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(NmsUtil.GetString("ncm.DevicePollerTask.GeneratedOn")).append(" : </span>").append(generatedOn).append(" </td>");
			summaryBuffer.append("</tr></table></td></tr>");
			summaryBuffer.append("<tr><td>");
			
			// Rows are built first so the counts are known before the summary table is written;
			// device names are HTML-encoded, and a null name is appended as the text null.
			StringBuffer backupFailedBuffer = new StringBuffer();
			Iterator itr = backupFailedResources.keySet().iterator();
			while(itr.hasNext()){
				Long failedResId = (Long)itr.next();
				String failedResourceName = (String)resourceIdMap.get(failedResId);
				if (failedResourceName != null) {
					failedResourceName = IAMEncoder.encodeHTML(failedResourceName);
				}
				String auditMsg = (String)backupFailedResources.get(failedResId);
				backupFailureCount += 1;
				backupFailedBuffer.append("<tr><td width='20%' nowrap>").append(failedResourceName).append("</td>");
				backupFailedBuffer.append("<td>").append(encodeText(auditMsg)).append("</td></tr>");
			}

			StringBuffer backupDisabledBuffer = new StringBuffer();
			Iterator itr1 = backupDisabledResources.keySet().iterator();
			while(itr1.hasNext()){
				Long failedResId = (Long)itr1.next();
				String failedResourceName = (String)resourceIdMap.get(failedResId);
				if (failedResourceName != null) {
					failedResourceName = IAMEncoder.encodeHTML(failedResourceName);
				}
				String auditMsg = (String)backupDisabledResources.get(failedResId);
				backupDisabledCount += 1;
				backupDisabledBuffer.append("<tr><td width='20%' nowrap>").append(failedResourceName).append("</td>");
				backupDisabledBuffer.append("<td>").append(encodeText(auditMsg)).append("</td></tr>");
			}
			//Summary table - Total devices, success, failures and unchanged
			summaryBuffer.append("<table align='center' border='0' cellpadding='2' cellspacing='0' width='98%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px;' ><tbody>");
			// The total is fixed at construction, failures come from the last pass's table, and
			// the unchanged and changed counts come from the listener's sets, which gather results
			// from every pass.
			summaryBuffer.append("<tr><td width='40%'>").append(NmsUtil.GetString("ncm.DevicePollerTask.DevicesScheduledforBackup")).append("</td><td>: <span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(total_res_ids).append("</span></td></tr>");
			summaryBuffer.append("<tr><td>").append(NmsUtil.GetString("ncm.DevicePollerTask.DevicesBackupFailure")).append("</td><td>: <span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(backupFailureCount).append("</span></td></tr>");
			summaryBuffer.append("<tr><td>").append(NmsUtil.GetString("ncm.DevicePollerTask.DevicesNoConfChanges")).append("</td><td>: <span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(configNotChangedResources.size()).append("</span></td></tr>");
			summaryBuffer.append("<tr><td>").append(NmsUtil.GetString("ncm.DevicePollerTask.DevicesConfChanges")).append("</td><td>: <span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(configChangedResources.size()).append("</span></td></tr>");
			summaryBuffer.append("<tr><td>").append(NmsUtil.GetString("ncm.DevicePollerTask.DisabledDevices")).append("</td><td>: <span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>").append(backupDisabledCount).append("</span></td></tr>");
			summaryBuffer.append("</tbody></table>");
			summaryBuffer.append("</td></tr></tbody></table><br>");
			// The disabled count is added to both counters of the data collection audit.
			audit.incrementExpectedScheduleCount( backupDisabledCount );
			audit.incrementNotScheduleCount( backupDisabledCount );
			// Placeholder that the email for a large report replaces with a download link.
			summaryBuffer.append("<LINK_GENERATION/>");
			StringBuffer detailsBuffer = new StringBuffer();
			//Report details table - Devices where backup failed, devices with no change and finally devices where changes are detected.
			if(backupFailureCount>0){
				// This flag is passed to the email workflow.
				backupFailed = true;
				detailsBuffer.append("<table align='center' border='0' cellpadding='0' cellspacing='0' width='95%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;'><tbody>");
				detailsBuffer.append("<tr><td style=' font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='35%'>").append(NmsUtil.GetString("ncm.DevicePollerTask.BackupFailed")).append("</td></tr>");
				detailsBuffer.append("<tr><td style='padding-left:7px; padding-top:3px;' valign='top'>");
				detailsBuffer.append("<table border='0' cellpadding='2' cellspacing='0' width='100%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px; '><tbody>");
				detailsBuffer.append(backupFailedBuffer);
				detailsBuffer.append("</tbody></table></td></tr></tbody></table><br>");
			}

			
			if(backupDisabledCount>0){
				detailsBuffer.append("<table align='center' border='0' cellpadding='0' cellspacing='0' width='95%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;'><tbody>");
				detailsBuffer.append("<tr><td style=' font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='35%'>").append(NmsUtil.GetString("ncm.DevicePollerTask.DisabledDevice")).append("</td></tr>");
				detailsBuffer.append("<tr><td style='padding-left:7px; padding-top:3px;' valign='top'>");
				detailsBuffer.append("<table border='0' cellpadding='2' cellspacing='0' width='100%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px; '><tbody>");
				detailsBuffer.append(backupDisabledBuffer);
				detailsBuffer.append("</tbody></table></td></tr></tbody></table><br>");
			}


			// Each section appears only when it has entries: failed, disabled, unchanged and, in
			// the short form, changed.
			if(configNotChangedResources.size()>0){
				detailsBuffer.append("<table align='center' border='0' cellpadding='0' cellspacing='0' width='95%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;'><tbody>");
				detailsBuffer.append("<tr><td style=' font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='35%'>").append(NmsUtil.GetString("ncm.DevicePollerTask.ConfNotChanged")).append("</td></tr>");
				detailsBuffer.append("<tr><td style='padding-left:7px; padding-top:3px;' valign='top'>");
				detailsBuffer.append("<table border='0' cellpadding='2' cellspacing='0' width='50%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px; '><tbody>");
				Iterator itr2 = configNotChangedResources.keySet().iterator();
				while(itr2.hasNext()){
					Object tempRidObj = itr2.next();
					String resName = (String)resourceIdMap.get(tempRidObj);
					resName = IAMEncoder.encodeHTML(resName);
					detailsBuffer.append("<tr>");
					detailsBuffer.append("<td>").append(resName).append("</td></tr>");
				}
				detailsBuffer.append("</tbody></table></td></tr></tbody></table><br>");
			}
			// Holds the recipient setting EXCLUDE_CONFIG_CHANGE_INMAIL: true lists only the names
			// of changed devices here, while false writes their full diffs below instead.
			boolean excludeChanges = getIncludeConfigChange(instanceId);
			if(excludeChanges && configChangedResources.size()>0){
				detailsBuffer.append("<table align='center' border='0' cellpadding='0' cellspacing='0' width='95%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;'><tbody>");
				detailsBuffer.append("<tr><td style=' font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px;' width='35%'>Devices with configuration change</td></tr>");
				detailsBuffer.append("<tr><td style='padding-left:7px; padding-top:3px;' valign='top'>");
				detailsBuffer.append("<table border='0' cellpadding='2' cellspacing='0' width='50%' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px; '><tbody>");
				configChanged = true;
				Iterator itr2 = resConfigVersionMap.keySet().iterator();
				while(itr2.hasNext()){
					Long resId = (Long)itr2.next();
					String resName = (String)resourceIdMap.get(resId);
					resName = IAMEncoder.encodeHTML(resName);
					detailsBuffer.append("<tr>");
					detailsBuffer.append("<td>").append(resName).append("</td></tr>");
				}
				detailsBuffer.append("</tbody></table></td></tr></tbody></table><br>");
			}
			
			// Summary and details go to the file before any diff, so the diffs follow them.
			out.write(summaryBuffer.toString().getBytes("UTF-8"));
			out.write(detailsBuffer.toString().getBytes("UTF-8"));

			// Write the document to out
			if(configChangedResources.size()>0 && !excludeChanges){
				// Drops the detail buffers before the diff loop, which can build a large text per
				// device.
				detailsBuffer = null;
				backupFailedBuffer = null;
				backupDisabledBuffer = null;
				configChanged = true;
			
				Iterator itr2 = resConfigVersionMap.keySet().iterator();
				while(itr2.hasNext()){
					Long resId = (Long)itr2.next();
					String resName = (String)resourceIdMap.get(resId);
					resName = IAMEncoder.encodeHTML(resName);
					// File type to new version id for this device, as reported by the listener.
					HashMap versionIDMap = (HashMap)resConfigVersionMap.get(resId);
					String personality = (String)resPersonalityMap.get(resId);
					// Falls back to looking up the personality when the listener stored none for
					// this id.
					if( personality == null ){
						logger.log(Level.FINEST, "FIXME - Scheduled Backup Report Generation. Personality value cannot be null in the actual code flow.");
						personality = NCMServerUtil.getPersonality(resId);
						logger.log(Level.FINEST, "FIXME - Retrieved personality "+personality);
					}
					// Maintain a string buffer to hold the report sending this to the out stream will be taken care later.
					StringBuffer diffBuffer = new StringBuffer();
					// One diff per file type; a file type with no previous version, as for a first
					// backup, adds nothing.
					Iterator it = versionIDMap.keySet().iterator();
					while(it.hasNext()){
						String fileType = (String)it.next();
						Long versionID = (Long)versionIDMap.get(fileType);
						Long prevVersionId = selectQueryUtils.getPreviousVersionId(versionID);
						if(prevVersionId == null){
							logger.log(Level.FINEST, "No prev version available for the versionid="+ versionID + ". Hence continue...");//No I18N
							continue;
						}
						// Both versions are fetched as bytes and compared with the same
						// personality and the same resource id on both sides, since they are two
						// versions of one device.
						byte[] curFileContent = versionUtils.getFileContentsForVersionId(versionID);
						byte[] prevFileContent = versionUtils.getFileContentsForVersionId(prevVersionId);
						Map resourceMap = new HashMap();
						resourceMap.put("resourceId_1", resId);
						resourceMap.put("resourceId_2", resId);
						// The raw diff is narrowed by the personality-specific step; the result
						// holds parallel vectors indexed by row.
						HashMap diffMap = VersionUtils.getDiff(prevFileContent,curFileContent,personality,personality, resourceMap);
						diffMap = VersionUtils.getContextSpecificDiff(diffMap,personality);
						Vector firstFile = (Vector)diffMap.get("firstFile");
						Vector secondFile = (Vector)diffMap.get("secondFile");
						Vector firstDiff = (Vector)diffMap.get("firstDiff");
						Vector secondDiff = (Vector)diffMap.get("secondDiff");
						Vector showStatus = (Vector)diffMap.get("showStatus");
						boolean appendTable = true;
						// Only rows whose showStatus text is longer than two characters are
						// written; this file type's table header is emitted on the first such row,
						// so a file type with no such row writes no table.
						for(int j=0;j<showStatus.size();j++){
							if(((String)showStatus.get(j)).length()>2){
								if(appendTable){
									diffBuffer.append("<table width='95%' border='0' align='center' cellpadding='0' cellspacing='0' style='font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;'>");
									diffBuffer.append("<tr><td style=' font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px; '><strong>").append(resName).append("</strong></td></tr>");
									diffBuffer.append("<tr><td><table align='center' border='0' cellpadding='3' cellspacing='0' width='98%' style='font: 12px arial, verdana, helvetica, sans-serif; font-size: 12px;\tfont-weight: normal; color: #333333; padding: 2px;padding-top: 5px; '><tbody>");
									diffBuffer.append("<tr><td width='12%'>");
									diffBuffer.append("<span style='font: 12px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #333333;'>Result</span>");
									diffBuffer.append("</td>");
									diffBuffer.append("<td>: ").append(NmsUtil.GetString("ncm.DevicePollerTask.SuccessfullyBackedUp")).append(" ").append("</td>");
									diffBuffer.append("</tr>");
									diffBuffer.append("<tr><td>");
									diffBuffer.append("<span style='font: 12px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #333333;'>File Type</span>");
									diffBuffer.append("</td>");
									diffBuffer.append("<td>: ").append(encodeText(fileType)).append("</td>");
									diffBuffer.append("</tr>");
									diffBuffer.append("</tbody></table>");
									diffBuffer.append("<table width='98%' border='0' align='center' cellpadding='0' cellspacing='0'>");
									diffBuffer.append("<tr>");
									diffBuffer.append("<td width='41%' valign='top'>&nbsp; </td>");
									diffBuffer.append("<td width='59%' align='right' valign='top'>");
									diffBuffer.append("<table border='0' cellspacing='0' cellpadding='2' style=' font: 11px arial, verdana, helvetica, sans-serif; color: #333333;'>");
									diffBuffer.append("<tr>");

									diffBuffer.append("<td>&nbsp;</td>");
									diffBuffer.append("<td style='font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;background:#BAC1FF none repeat scroll 0%;border-bottom:1px solid #BAC1FF;border-top:1px solid #BAC1FF;vertical-align:top;'>").append(NmsUtil.GetString("ncm.DevicePollerTask.Modified")).append("</td>");
									diffBuffer.append("<td>&nbsp;</td>");
									diffBuffer.append("<td style='font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;'>").append(NmsUtil.GetString("ncm.DevicePollerTask.Added")).append("</td>");
									diffBuffer.append("<td>&nbsp;</td>");
									diffBuffer.append("<td style='font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;background:#FAC1C1 none repeat scroll 0%;border-bottom:1px solid #FAC1C1;border-top:1px solid #FAC1C1;vertical-align:top;'>").append(NmsUtil.GetString("ncm.DevicePollerTask.Deleted")).append("</td>");
									diffBuffer.append("</tr>");
									diffBuffer.append("</table>");
									diffBuffer.append("</td>");
									diffBuffer.append("</tr>");
									diffBuffer.append("</table>");
									diffBuffer.append("<table align='center' border='0' cellpadding='0' cellspacing='1' width='98%' style='table-layout:fixed;font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;'><tbody>");
									diffBuffer.append("<tr>");
									diffBuffer.append("<td style='font: 12px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #555555; background-color: #E1E1E1;height: 20px; padding-left: 2px; '>").append(NmsUtil.GetString("ncm.DevicePollerTask.Existing")).append("</td>");
									diffBuffer.append("<td style='font: 12px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #555555; background-color: #E1E1E1;height: 20px; padding-left: 2px; '>").append(NmsUtil.GetString("ncm.DevicePollerTask.Changed")).append("</td></tr>");
									appendTable = false;
								}
								// Each side's marker picks one of three inline styles, and any
								// other marker leaves the string normalTxt in place.
								String val1 = (String)firstDiff.elementAt(j);
								String style1 = "normalTxt";
								if (val1.equals("3")){
									style1="font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;background:#BAC1FF none repeat scroll 0%;border-bottom:1px solid #BAC1FF;border-top:1px solid #BAC1FF;vertical-align:top;";
								} else if (val1.equals("2")) {
									style1="font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;background:#FAC1C1 none repeat scroll 0%;border-bottom:1px solid #FAC1C1;border-top:1px solid #FAC1C1;vertical-align:top;";
								} else if (val1.equals("1")) {
									style1 = "font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;background:#C5EEAF none repeat scroll 0%;border-bottom:1px solid #C5EEAF;border-top:1px solid #C5EEAF;vertical-align:top;";
								}
								String val2 = (String)secondDiff.elementAt(j);
								String style2 = "normalTxt";
								if (val2.equals("3")){
									style2="font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;background:#BAC1FF none repeat scroll 0%;border-bottom:1px solid #BAC1FF;border-top:1px solid #BAC1FF;vertical-align:top;";
								} else if (val2.equals("2")) {
									style2="font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;background:#FAC1C1 none repeat scroll 0%;border-bottom:1px solid #FAC1C1;border-top:1px solid #FAC1C1;vertical-align:top;";
								} else if (val2.equals("1")) {
									style2 = "font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;background:#C5EEAF none repeat scroll 0%;border-bottom:1px solid #C5EEAF;border-top:1px solid #C5EEAF;vertical-align:top;";
								}
								diffBuffer.append("<tr><td width='50%' style='word-wrap:break-word; ").append(style1).append("'>");
								diffBuffer.append(encodeText(firstFile.elementAt(j))).append("</td>");
								diffBuffer.append("<td width='50%' style='word-wrap:break-word; ").append(style2).append("'>");
								diffBuffer.append(encodeText(secondFile.elementAt(j))).append("</td></tr>");
							}
						} // End : for
						// Closes the tables only if a header was opened.
						if (!appendTable){
							diffBuffer.append("</tbody></table><br></td></tr></table><br>");
						}
					}
					// Each device's diff is written and dropped before the next device, so the
					// diff text of only one device is held at a time.
					out.write(diffBuffer.toString().getBytes("UTF-8"));
					diffBuffer = null;
				} //End : while(itr2.hasNext())
			} // End : if(configChangedResources.size()>0 && !excludeChanges){
			StringBuffer disclaimerBuffer = new StringBuffer();
			disclaimerBuffer.append("<table align='center' border='0' cellpadding='0' cellspacing='0' width='95%'>");
			disclaimerBuffer.append("<tbody>");
			disclaimerBuffer.append("<tr>");
			disclaimerBuffer.append("<td valign='top'>");
			disclaimerBuffer.append("<strong><span style='font-size: 11px; font-family: arial, verdana, helvetica;color: #333333;'>").append(NmsUtil.GetString("ncm.DevicePollerTask.Disclaimer")).append( "</span></strong>");
			disclaimerBuffer.append("<br>");
			disclaimerBuffer.append("<span style='font-size: 11px;font-family: arial, verdana helvetica;color: #333333;'>");
			disclaimerBuffer.append(NCMMessageUtil.getInstance().getDisclaimerMessage());
			disclaimerBuffer.append("</span></td>");
			disclaimerBuffer.append("</tr>");
			disclaimerBuffer.append("</tbody>");
			disclaimerBuffer.append("</table>");
			disclaimerBuffer.append("<br>");
			disclaimerBuffer.append("</body>");
			disclaimerBuffer.append("</html>");
			// Finally Write the disclaimer message to out
			out.write(disclaimerBuffer.toString().getBytes("UTF-8"));
			// The disclaimer is also appended to summaryBuffer, so the short email body for a
			// large report ends with it too.
			summaryBuffer.append(disclaimerBuffer);
			disclaimerBuffer = null;
			logger.finest("---COMPLTED SCHEDULED BACKUP REPORT GENERATION---");
			logger.info("Schedule : " + scheduleKey + ". updateScheduleAudit ");
			// Final audit with the total ids, the COMPLETED state and the failed plus disabled
			// count.
			SchedulingUtils.getInstance().updateScheduleAudit(scheduleKey,total_res_ids, "COMPLETED", backupFailureCount+backupDisabledCount);
        }
        catch(Exception e)
        {
        	logger.log(Level.SEVERE, "Exception while executing DevicePollerTask",e);
			try
			{
				// An error still marks the schedule COMPLETED with the counts gathered so far, and
				// the email step below still runs with whatever file and summary exist.
				SchedulingUtils.getInstance().updateScheduleAudit(scheduleKey,total_res_ids, "COMPLETED", backupFailureCount+backupDisabledCount);
			}
			catch(Exception ex)
			{
				logger.log(Level.SEVERE, "Exception while adding Schedule AuditTask",ex);
			}
        }
		finally{
			// Closes the report file before cleanup and before the email step reads it back.
			if(out != null){
				try{
					out.close();
				}catch(IOException e){
					logger.log(Level.SEVERE, "IOException while closing output stream", e);
				}
			}
			// Runs on success and on error; the email step after it uses only fields that cleanup
			// leaves in place.
			cleanupScheduleMaps();
        }
		logger.finest("SCHEDULE NAME : "+scheduleName+" , TOTAL DEVICES : "+total_res_ids+" , TOTAL TIME TAKEN : "+(System.currentTimeMillis() - tsTime)+ " ms");

    	// Sending email with file details
		try
		{
    		// get file from the path file name
    		String filePath = NCMServerUtil.SERVER_HOME+"/"+relativeFilePathName;
			File file = new File(filePath);
			long fileLength = file.length();
			logger.log(Level.INFO, "File Length : "+fileLength); //No I18N
			long maxFileSize = 5 ; // 5 mb
			// The attachment limit is read in megabytes; a value that fails to parse throws here
			// and ends the email step through the outer catch.
			String maxFileSizeStr = SystemProperties.getInstance().get("ncm.emailAttachment.maxSizeinMB");
			if(maxFileSizeStr != null)
			{
				maxFileSize = Long.valueOf(maxFileSizeStr);
			}
			// Values outside 1 to 5 MB become 5, and the result is converted to bytes, so "3"
			// gives 3,145,728 and "10" gives 5,242,880.
			maxFileSize = (maxFileSize < 1 || maxFileSize > 5)? 5:maxFileSize ; // min 1mb and max 5mb
			maxFileSize = maxFileSize*1024*1024;
			String emailMessage = null;
			// A report under the limit is read back in full as the email body, and readLine drops
			// the line breaks between lines.
			if(fileLength < maxFileSize)
			{
        		BufferedReader br = null;
        		try
        		{
					br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
       				String str = br.readLine();
       				summaryBuffer = new StringBuffer();
       				while(str != null)
       				{
       					summaryBuffer.append(str);
       					str = br.readLine();
       				}
        		}
        		finally
        		{
        			if(br != null)
        			{
        				br.close();
        			}
        		}
				emailMessage = summaryBuffer.toString();
			}
			else
			{
				// A larger report is replaced in the email by the summary and disclaimer, with the
				// placeholder turned into a link built from the client URL plus the relative
				// report path.
				emailMessage = summaryBuffer.toString();
				// generate the link
				String clientURL = DownloadRequestUtil.getInstance().getClientURL();
				clientURL = clientURL+relativeFilePathName;
				// 	create the a tag
				String link = "<div style=\"background:rgb(255,255,153);width:93%;padding: 10px;margin-left:35px;\"><span style=' font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; '>"+NmsUtil.GetString("ncm.DevicePollerTask.Note")+" : </span>"+NmsUtil.GetString("ncm.DevicePollerTask.ThisEmailContains")+NmsUtil.GetString("ncm.DevicePollerTask.PleaseClickOn")+"<ul style='margin-top:10px;'><li><a href=\""+clientURL+"\">"+NmsUtil.GetString("ncm.DevicePollerTask.CompScheduleBackupResult")+"</a></li></ul></div><br>";
				emailMessage = emailMessage.replace("<LINK_GENERATION/>",link);
			}
			
			logger.info("Schedule : " + scheduleKey + ". Send report email.");
        	// A true result from the schedule's notification setting skips the email.
        	skipMail = NCMServerUtil.getScheduleReportNotifType(scheduleId);
        	if(skipMail == false)
        	{
				logger.log(Level.SEVERE, "### Proceeding with mail notification for Backup Configuration");
				// The subject comes from the schedule instance, and the two flags tell the
				// workflow whether failures or configuration changes occurred.
				String subject = RESTApiQueryUtil.getInstance().getScheduleSubject((Long)instanceId);
				SchedulingUtils.getInstance().executeEmailWorkFlow(instanceId, emailMessage, backupFailed, configChanged, subject);
			}
			summaryBuffer = null;
		}
		catch(Exception ex)
		{
			logger.log(Level.SEVERE, "Exception while sending email after successful execution of Configuration Backup task",ex);
		}
    }
    	 
    /**
     * This class  is used to store  Backup Config Operation Status 
     */
    class DevicePollerBackupWFResultListener implements NCMTaskNotifier{ 
    					 
        /**
         * Called when a dispatched backup task ends; its user object is read as the message map
         * built at dispatch, carrying RESOURCEID and RESNAME plus STATUS and the optional result
         * keys.
         */
        public void postTaskExecution(TaskContext ctx){
            logger.finest("DevicePollerBackupWFResultListener is notified with TaskContext: "+ctx);
            Object userObject = ctx.getUserObject();
            // Any other user object is ignored, and in that case this callback releases no queued
            // id.
            if (userObject instanceof HashMap){
                HashMap userMap = (HashMap)userObject;
                Long resId = (Long)userMap.get("RESOURCEID");
                String resourceName = (String)userMap.get("RESNAME");
                try{
                	int opStatus = -1;
                	// -1 stands for no recorded state and matches none of the states, so the
                	// callback goes on.
                	if (resBackupOpStatus.get(resId) != null){
                		opStatus = (Integer)resBackupOpStatus.get(resId); // May be null after completion of schedule backup task
                	}
                    logger.finest("In DPBackupWFResultListener : "+resId+" "+resourceName +" "+opStatus);
                    // Already marked as completed by the timeout check
                    if (opStatus == OPERATION_COMPLETED){
                    	// A timed-out id stays as the poll loop left it; the finally block still
                    	// runs and releases the next queued id.
                    	logger.info("Schedule : " +scheduleKey + ". Operation has been marked failed due to timeout for "+resourceName); 
                    	return;
                    }
                    // Settles the id before STATUS is read, so a missing STATUS still leaves it
                    // completed and is recorded as a failure in the catch.
                    resBackupOpStatus.put(resId,OPERATION_COMPLETED);
                    int status = (Integer)userMap.get("STATUS");
                    logger.finest("In DPBackupWFResultListener : backup status : "+status);
                    // A success counts toward progress and is filed as changed or unchanged for
                    // the report.
                    if(status == BACKUP_SUCCESS){
                        completedResIds.add(resId);
                        // there would be an entry in versionIdMap only when change in configuration detected
                        HashMap versionIDMap = (HashMap)userMap.get("VERSION_ID_MAP");
                        if(versionIDMap == null){
                            configNotChangedResources.put(resId,"");
                        }else{
                            configChangedResources.put(resId,"");
                            resConfigVersionMap.put(resId, versionIDMap);
                            resPersonalityMap.put(resId,userMap.get("PERSONALITY"));
                        }
                        logger.info("Schedule : " + scheduleKey + ". Backup operation successfully completed for  "+resourceName);
                    }else if (status == BACKUP_FAILURE){
                    	logger.info("Schedule : " + scheduleKey + ". Backup operation is failed for  "+resourceName);
                        String auditMsg = (String)userMap.get("AUDIT_MSG");
                        // The task's audit message becomes the report text and makes the id a
                        // candidate for the next retry pass.
                        backupFailedResources.put(resId, auditMsg);
                    }
                }catch(Exception e){
                	logger.log(Level.SEVERE, "Exception in DevicePollerBackupWFResultListener for resource : "+resId+" "+resourceName, e);
                	// Any error in the callback files the id as failed with a fixed message.
                	backupFailedResources.put(resId,"Backup Operation performed during backup schedule execution failed***");
                }finally{
	                //Adding resid to backup thread pool processor thread queue
	                try{
	                    // Dequeues under the queue's monitor so callbacks take ids one at a time;
	                    // each callback releases at most one id, which keeps the number of running
	                    // tasks near the cap.
	                    synchronized(resIdQueue) {
		                    Long nextresId = resIdQueue.dequeue();
		                    if (nextresId != null && nextresId != null && nextresId > 0){
		                            // There is one more item. Add this to threadprocessor
		                            resourceName = (String)resourceIdMap.get(nextresId);
		                            HashMap wfMessageNew = new HashMap();
		                            wfMessageNew.put("RESOURCEID", nextresId);
		                            wfMessageNew.put("RESNAME", resourceName);
		                            wfMessageNew.put("BACKEDUP_BY", backedup_by);
		                            wfMessageNew.put("SCHEDULE_KEY",scheduleKey);
		                            // The same dispatch steps as in backupBulkDevices: INPROGRESS
		                            // first and the start time after, so the timeout clock starts
		                            // at this dispatch, not at the start of the pass.
		                            resBackupOpStatus.put(nextresId,OPERATION_INPROGRESS);
		                            wfMessageNew.put("TaskNotifier", new DevicePollerBackupWFResultListener());
		                            NCMTaskEngine.getInstance().executeAsynchronously("com.adventnet.ncm.devicemgmt.polling.task.DevicePollerBackupTask", 100L, null, null, 0, wfMessageNew,"backupthreadpool");
		                            logger.info("Schedule : " + scheduleKey + ". Backup operation is started for  "+resourceName);
		                            resBackupOpStartTime.put(nextresId, new Date().getTime());
	                        }
	                    }
	                }catch(Exception e1){
	                    logger.log(Level.SEVERE, "Exception in adding resid to ProcessorThread ", e1);
	                }
	            }
            }
        }
    }
    
    // Encodes a plain text value for the HTML report
    private static String encodeText(Object value){
    	// Turns any value into text and HTML-encodes it; null stays null, which
    	// StringBuffer.append writes as the text null.
    	return value == null ? null : IAMEncoder.encodeHTML(String.valueOf(value));
    }

    // Used to append styles for head
    private void appendStyles(StringBuffer buffer){
    	buffer.append(".brand_Line {font: 18px arial, verdana, helvetica, sans-serif bold; color: #0178BA;background: #ffffff; border-bottom: 1px solid #cccccc; padding:0px;}");
		buffer.append(".me_Txt {font: 11px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #4F5050;\tbackground: #ffffff;}");
		buffer.append(".dx_Txt { font: 18px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000;\tbackground: #ffffff;}");
		buffer.append(".plainTable {font: 13px arial, verdana, helvetica, sans-serif normal; color: #000000;}");
		buffer.append(".rptHdr { font: 15px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #ffffff;\tbackground: #3E8CC2;height: 25px; padding-left: 3px; }");
		buffer.append(".plainTxt {\tfont: 14px arial, verdana, helvetica, sans-serif; color: #000000;}");
		buffer.append(".plainTxtBold { font:13px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000; }");
		buffer.append(".greyTable { padding-top:3px; padding-bottom:5px; padding-left:2px; background: #f5f5f5; font:13px arial, verdana, helvetica, sans-serif;}");
		buffer.append(".smallTxt {font-size: 11px;font-family: arial, verdana helvetica;color: #333333;}");
		buffer.append(".grayTxt {font-size: 11px; font-family: arial, verdana, helvetica;color: #333333;}");
		buffer.append(".rptTable {\tfont: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px; }");
		buffer.append(".rptMainHdr{ font: 13px arial, verdana, helvetica, sans-serif; font-size: 13px; font-weight: bold; color: #000000; background: #DBEAF5;height: 25px; padding-left: 3px; }");
		buffer.append(".rptDataTable { font: 12px arial, verdana, helvetica, sans-serif; font-size: 12px;\tfont-weight: normal; color: #333333; padding: 2px;padding-top: 5px; }");
		buffer.append(".rptTxtBold { font: 12px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #333333;}");
		buffer.append(".rptTableHdrGrey { font: 12px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #555555; background-color: #E1E1E1;height: 20px; padding-left: 2px; }");
		buffer.append(".rptTableGrey {font: 12px arial, verdana, helvetica, sans-serif; color: #333333; border: 1px solid #e1e1e1;padding-top:1px; padding-bottom:5px; padding-left:1px;}");
		buffer.append(".rptLegendTxt { font: 11px arial, verdana, helvetica, sans-serif; color: #333333;}");
		buffer.append(".diffAddedTxt, .diffModifiedTxt, .diffDeletedTxt, .normalTxt  { font: 11px arial, verdana, helvetica, sans-serif;padding: 2px;}");
		buffer.append(".diffAddedTxt {background:#C5EEAF none repeat scroll 0%;border-bottom:1px solid #C5EEAF;border-top:1px solid #C5EEAF;vertical-align:top;}");
		buffer.append(".diffModifiedTxt {background:#BAC1FF none repeat scroll 0%;border-bottom:1px solid #BAC1FF;border-top:1px solid #BAC1FF;vertical-align:top;}");
		buffer.append(".diffDeletedTxt{background:#FAC1C1 none repeat scroll 0%;border-bottom:1px solid #FAC1C1;border-top:1px solid #FAC1C1;vertical-align:top;}");
    }
    
    /**
     * A Simple Memory Operation to store the Backup Operation Status which will be used to get the Backup Config Task Status
     * @param scheduleKey
     * @param resId
     * @throws Exception
     */
    public static void setOperationInprogressStatusInMemory(String scheduleKey,Long resId) throws Exception {
        // Acts only while a scheduled run with this key has published its tables, so it does
        // nothing for manual runs; the id becomes INPROGRESS with the current time, and the poll
        // loop times it out from that moment.
        long currentTime = new Date().getTime();
        Hashtable statusMap = (Hashtable)allScheduleOperationStatusMap.get(scheduleKey);
        Hashtable oprTimeMap = (Hashtable)allScheduleOperationStartTimeMap.get(scheduleKey);
        if (statusMap != null && oprTimeMap != null){
        	statusMap.put(resId,OPERATION_INPROGRESS);
        	oprTimeMap.put(resId,currentTime);
        }
      }
    
    private void cleanupScheduleMaps(){
    	try{
    		// Removes this run's entries from the static tables, then drops its own table
    		// references; run calls this from its finally block after the report is written.
    		Object obj = allScheduleOperationStatusMap.remove(scheduleKey); // scope of the variables is limited to this method only
    		obj = null;
    		obj = allScheduleOperationStartTimeMap.remove(scheduleKey); // scope of the variables is limited to this method only
    		obj = null;
    		obj = allScheduleFailedDevicesMap.remove(scheduleKey); // scope of the variables is limited to this method only
    		obj = null;
    		obj = allScheduleDisabledDevicesMap.remove(scheduleKey); // scope of the variables is limited to this method only
    		obj = null;
    		resBackupOpStatus = null;
    		resBackupOpStartTime = null;
    		backupFailedResources = null;
    		backupDisabledResources = null;
    		backupNotCompletedResources = null;
    		configNotChangedResources = null;
    		configChangedResources = null;
    		resourceIdMap = null;
    		resConfigVersionMap = null;
    		resPersonalityMap = null;
    	}catch(Exception ex){
    		logger.log(Level.SEVERE,"Exception while cleaning the Global Device Poller Schedule Map",ex);
    	}
    	
    }

    /**
     * Will return the value of include config change while mail notification
     * @param taskInputInstance
     * @return
     */
 	private boolean getIncludeConfigChange(Object taskInputInstance) {
 		// Reads the email recipient row for the given schedule instance and returns its
 		// EXCLUDE_CONFIG_CHANGE_INMAIL flag; a missing row or any error gives false, which selects
 		// full diffs in the report.
 		try {
 			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
 			Row emailRecipientsRow = new Row("NCMEmailRecipients");
 			emailRecipientsRow.set("INSTANCE_ID", taskInputInstance);
 			DataObject dObj = persistence.get("NCMEmailRecipients", emailRecipientsRow);
 			if(!dObj.containsTable("NCMEmailRecipients")) {
 				return false;
 			} else {
 				return (Boolean)dObj.getFirstValue("NCMEmailRecipients", "EXCLUDE_CONFIG_CHANGE_INMAIL");
 			}
 		} catch(Exception ex) {
 			logger.log(Level.SEVERE, "Exception while getting value for include change", ex);
 			return false;
 		}
 	}
}
