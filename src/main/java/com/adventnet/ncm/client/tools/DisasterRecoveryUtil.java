/*
 * Manages two recurring disaster-recovery jobs, configuration export and database backup. Each is
 * a task-engine schedule whose settings live in Default_Task_Input rows keyed by VARIABLE_NAME.
 * updateSchedule takes a servlet request and writes storage paths, device selection, timing and
 * mail recipients into those rows and the schedule's Calendar row; getValuesToDisplay reads the
 * same rows back into a map for the settings form. exportConfigurations reads the stored device
 * selection, runs the backup operation per device list or group and, once it starts, writes an
 * audit row whatever the outcome; exportConfigurationsNow queues it on a background executor. The
 * static BackupConfigUtil.IS_CONFIG_EXPORT_RUNNING flag is checked and set here so that a second
 * export request is skipped while one is flagged as running. Helper methods build recipient
 * queries and HTML notification mail, create storage folders on disk or SMB shares, and prune old
 * backup archives.
 */
package com.adventnet.ncm.client.tools;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMTaskEngine;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.utilities.BackupConfigUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Single shared instance reached through getInstance. The constructor also fills the static
 * DB_BACKUP_LOCATION, so that field is null until the first getInstance call.
 */
public class DisasterRecoveryUtil {

    private static Logger logger = Logger.getLogger(DisasterRecoveryUtil.class.getName());

    /**
     * Operation type codes. They are written to the TYPE column of audit and email-recipient rows
     * and pick the mail wording in getEmailMessage, where any value other than CONFIG_EXPORT is
     * treated as a database backup.
     */
    public static final String CONFIG_EXPORT = "CONFIG_EXPORT";
    public static final String DB_BACKUP = "DB_BACKUP";
    public static final String DELETE_CR = "DELETE_CR";
    public static final String RETRIEVE_PASSWORD_PMP = "RETRIEVE_PASSWORD_PMP";

    /**
     * Execution-type labels meant for the exeType argument, which exportConfigurations copies into
     * the audit row.
     */
    public static final String MANUAL_EXECUTION = "MANUAL";
    public static final String SCHEDULED_EXECUTION = "SCHEDULED";

    /**
     * Status and annotation pair that exportConfigurations stores in the audit row; the failure
     * pair replaces the success pair only when the export throws.
     */
    public static final String FAILURE = "FAILURE";
    public static final String SUCCESS = "SUCCESS";

    public static final String SUCCESS_COMMENTS = "Operation is executed successfully.";
    public static final String FAILURE_COMMENTS = "Error occurred while executing this operation.";

    /**
     * Values compared against the SCHEDULE_TYPE request parameter in updateSchedule, and produced
     * again by getValuesToDisplay from the stored Calendar repeat frequency.
     */
    public static final String SCHEDULE_DAILY = "DAILY";
    public static final String SCHEDULE_WEEKLY = "WEEKLY";
    public static final String SCHEDULE_MONTHLY = "MONTHLY";

    /**
     * VARIABLE_NAME keys of the database-backup Default_Task_Input rows, and also the request
     * parameter names updateSchedule reads their new values from.
     */
    public static final String MAINTAIN_BACKUP_ENABLED = "MAINTAIN_BACKUP_ENABLED";
    public static final String MAINTAIN_BACKUP_SIZE = "MAINTAIN_BACKUP_SIZE";  

    /**
     * Serves both as a request parameter name and as a Default_Task_Input variable name, for
     * either schedule type.
     */
    public static final String EMAIL_ONLY_ON_FAILURE = "EMAIL_ONLY_ON_FAILURE";

    /**
     * Request parameter and client-property keys. When read from the request, the timer keys get
     * the schedule type as a prefix, for example WEEKLY_TIMER_HOURS.
     */
    public static final String SCHEDULE_TYPE = "SCHEDULE_TYPE";
    public static final String WEEKLY_SCHEDULE = "WEEKLY_SCHEDULE";
    public static final String MONTHLY_SCHEDULE = "MONTHLY_SCHEDULE";
    public static final String TIMER_HOURS = "TIMER_HOURS";
    public static final String TIMER_MINUTES = "TIMER_MINUTES";
    public static final String NEXT_SCHEDULE_TIME = "NEXT_SCHEDULE_TIME";

    /**
     * The schedule name is matched against SCHEDULE_NAME by getScheduleDO; the workflow name is
     * matched against the task name in getStorageLocation.
     */
    public static final String CONFIG_EXPORT_SCH_NAME = "ExportConfiguration_";
    public static final String CONFIG_EXPORT_WORKFLOW_NAME = "ExportConfigurationWF";

    /**
     * Same pairing for the database backup schedule; getMaintainBackupTaskDO also matches on this
     * schedule name.
     */
    public static final String DB_BACKUP_SCH_NAME = "DatabaseBackup_";
    public static final String DB_BACKUP_WORKFLOW_NAME = "DatabaseBackupWF";

    /**
     * Default database backup folder, server home plus Backup. The constructor sets it, and
     * getStorageLocation returns it when the stored value is "default" or cannot be read.
     */
    public static String DB_BACKUP_LOCATION = null;
    public static boolean IS_DB_BACKUP_RUNNING = false;

    /**
     * Lazily created singleton.
     */
    private static DisasterRecoveryUtil disasterRecoveryUtil = null;

    /**
     * Persistence handle fetched once in the constructor and used by most queries here; if the
     * lookup throws, the exception is logged and the field stays null.
     */
    private  Persistence persistence = null;
    /**
     * CSS block placed in the head of every notification mail; its class names match those used by
     * getEmailMessage.
     */
    private  String styleTag = null;

    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static DisasterRecoveryUtil getInstance(){
        if(disasterRecoveryUtil == null){
            disasterRecoveryUtil = new DisasterRecoveryUtil();
        }
        return disasterRecoveryUtil;
    }    

    private DisasterRecoveryUtil(){
        try{
            // All setup steps share one try, so a failure in this lookup also skips setting
            // styleTag and DB_BACKUP_LOCATION.
            this.persistence = NCMLookupUtil.getInstance().getPersistence();
            styleTag = "<style>"+
            ".brand_Line {font: 18px arial, verdana, helvetica, sans-serif bold; color: #0178BA;"+
            "background: #ffffff; border-bottom: 1px solid #cccccc; padding:0px;}"+
            ".me_Txt {font: 11px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #4F5050;"+
            "\tbackground: #ffffff;}"+
            ".dx_Txt { font: 18px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #000000;"+
            "\tbackground: #ffffff;}"+
            ".rptHdr { font: 15px arial, verdana, helvetica, sans-serif; font-weight: bold; color: #ffffff;"+
            "\tbackground: #3E8CC2;height: 25px; padding-left: 3px; }"+
            ".rptTable {font: 12px arial, verdana, helvetica, sans-serif; color: #333333; padding: 0px; }"+
            ".tablemessageopc{ font-family: verdana, Arial, Helvetica, sans-serif; font-size: 12px; font-weight: normal;}"+
            ".grayTxt {font-size: 11px;font-family: verdana, arial, helvetica;color: #333333;}"+
            ".smallTxt {font-size: 11px;font-family: verdana, arial, helvetica;color: #333333;}"+
            "</style>";

            // Resolves the server.home system property to a canonical path, or ".." relative to
            // the working directory when it is unset. For example, home /opt/app yields
            // /opt/app/Backup where the separator is "/".
            String FS = System.getProperty("file.separator");
            String serverHome = System.getProperty("server.home", "..");                    
            DB_BACKUP_LOCATION = new File(serverHome).getCanonicalPath()+FS+"Backup";

        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception while initializing DisasterRecoveryUtil.", e);
        }
    }

    /**
     * Add disaster recovery audit information.
     * @param type
     * @param exeType
     * @param startTime
     * @param endTime
     * @param status
     * @param userName
     * @param comments
     */
    public void addDisasterConfigExportAudit(String type, String exeType, Long startTime, Long endTime, 
            String status, String userName, String comments) {        
        // Builds one NCMDisasterExecAudit row from the arguments and adds it in its own
        // DataObject; startTime and endTime are epoch milliseconds. Any failure, including a null
        // time that cannot be unboxed, is only logged, so auditing never stops the caller.
        try{            
            DataObject dobj = new WritableDataObject();                   
            Row auditRow = new Row("NCMDisasterExecAudit");

            auditRow.set("START_TIME", new Timestamp(startTime));
            auditRow.set("END_TIME", new Timestamp(endTime));
            auditRow.set("STATUS", status);
            auditRow.set("LOGIN_NAME", userName);
            auditRow.set("ANNOTATION", comments);
            auditRow.set("TYPE", type);
            auditRow.set("EXECUTION_TYPE", exeType);

            dobj.addRow(auditRow);

            // Fetches persistence anew from the lookup instead of using the field, so this works
            // even when the field is not set.
            NCMLookupUtil.getInstance().getPersistence().add(dobj);
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception while adding Disaster ConfigExport audit info.", e);            
        }
    }    

    /**
     * Update Disaster to address and from address information.
     * @param fromAddress
     * @param toAddress
     * @param subject
     * @return void
     * @throws Exception
     */
    public void updateEmailInfo(String fromAddress, String[] toAddress, String subject, Long taskInputInstanceId,
            boolean isDatabaseBackup) throws Exception {        
        
        // Loads this task input instance's recipient link row, together with its email row and To
        // rows, through the joins in getEmailInfoSQ.
        SelectQuery sq = getEmailInfoSQ("NCMEmailRecipientsDR", "INSTANCE_ID", 
                String.valueOf(taskInputInstanceId));

        DataObject emailDO = this.persistence.get(sq);                

        // A null recipient list is treated as empty: below, that means stored recipients are
        // removed or nothing is added.
        toAddress = (toAddress == null)? new String[0]:toAddress;        

        // An existing configuration is rewritten in place. Its To rows are always deleted first.
        // Then either the email row is dropped (empty list), or its sender and subject are
        // refreshed and the new To rows are inserted under the same NCM_INPUT_ID.
        boolean isAlreadyAdded = emailDO.containsTable("NCM_Email_Task_Input");
        if(isAlreadyAdded){

            Row emailRow = emailDO.getFirstRow("NCM_Email_Task_Input");
            Object inputID = emailRow.get("NCM_INPUT_ID");

            Criteria criteria = new Criteria(new Column("NCM_To_Address", "NCM_INPUT_ID"), 
                    inputID, 0);

            // Removing every old To row before inserting the new ones makes the stored list match
            // toAddress exactly; duplicates in toAddress are stored as duplicates.
            emailDO.deleteRows("NCM_To_Address", criteria);
            if(toAddress.length == 0){
                emailDO.deleteRow(emailRow);
            }else{
                emailRow.set("FROM_ADDRESS", fromAddress);
                emailRow.set("SUBJECT", subject);
                emailDO.updateRow(emailRow);

                Row toRow = null;
                int len = toAddress.length;
                for(int i=0; i<len; i++){
                    toRow = new Row("NCM_To_Address");
                    toRow.set("NCM_INPUT_ID", inputID);
                    toRow.set("NCM_TO_ADDRESS", toAddress[i]);
                    emailDO.addRow(toRow);
                }
            }

            // One update call persists the deletions, the updated email row and the added To rows
            // together.
            this.persistence.update(emailDO);

        }else if(toAddress.length > 0){

            // First-time setup: the email row, its To rows and an NCMEmailRecipientsDR link row
            // are built in one DataObject and added with a single call. With an empty list and
            // nothing stored, the method does nothing.
            DataObject newEmailDO = new WritableDataObject();
            Row emailRow = new Row("NCM_Email_Task_Input");
            emailRow.set("FROM_ADDRESS", fromAddress);
            emailRow.set("SUBJECT", subject);            
            newEmailDO.addRow(emailRow);

            Row toRow = null;
            int len = toAddress.length;
            for(int i=0; i<len; i++){
                toRow = new Row("NCM_To_Address");
                // Each To row, and the link row, take NCM_INPUT_ID from the new email row so that
                // all three tables join on one key.
                toRow.set("NCM_INPUT_ID", emailRow.get("NCM_INPUT_ID"));
                toRow.set("NCM_TO_ADDRESS", toAddress[i]);                
                newEmailDO.addRow(toRow);
            }

            // The TYPE on the link row is what getToAddressDisplayString and executeEmailWorkFlow
            // later filter on.
            String type = isDatabaseBackup ? DB_BACKUP:CONFIG_EXPORT;

            Row drEmailRow = new Row("NCMEmailRecipientsDR");
            drEmailRow.set("NCM_INPUT_ID", emailRow.get("NCM_INPUT_ID"));
            drEmailRow.set("INSTANCE_ID", taskInputInstanceId);
            drEmailRow.set("TYPE", type);
            newEmailDO.addRow(drEmailRow);

            this.persistence.add(newEmailDO);
        }
    }    

    /**
     * Retrive subject information for disaster recovery email.
     * @param isDatabaseBackup
     * @return String
     * @throws Exception
     */
    public String getEmailSubject(boolean isDatabaseBackup) throws Exception{
        // The subject is the product name followed by a fixed suffix chosen by the flag.
        String productName = NCMMessageUtil.getInstance().getProductName();        

        String exportConfig = productName+" - Export Configuration Notification";
        String dbBackup = productName+" - Database Backup Notification";

        return isDatabaseBackup?dbBackup:exportConfig;
    }

    /**
     * Retrive TaskInput instance Id from ScheduleId
     * @param scheduleID
     * @return TaskInputInstanceID
     * @throws Exception
     */
    private Long getTaskInputInstanceId(Long scheduleID)throws Exception{        
        // Joins Schedule to Task_Input on SCHEDULE_ID and returns the first Task_Input INSTANCE_ID
        // for the given schedule. updateSchedule uses that id as the key of the recipient link
        // row.
        SelectQuery sq = new SelectQueryImpl(new Table("Schedule"));
        sq.addSelectColumn(new Column("Task_Input","*"));
        sq.addJoin(new Join("Schedule","Task_Input",new String[]{"SCHEDULE_ID"},
                new String[]{"SCHEDULE_ID"},1));

        Criteria cri = new Criteria(new Column("Schedule","SCHEDULE_ID"),
                scheduleID, 0);

        sq.setCriteria(cri);

        DataObject dobj = persistence.get(sq);

        return (Long)dobj.getFirstValue("Task_Input",
                "INSTANCE_ID");
    }

    /**
     * Getting Required DataObject for update
     * @param scheduleStartName
     * @return DataObject
     * @throws Exception
     */
    private DataObject getScheduleDO(String scheduleStartName)throws Exception{
        // Loads the schedule row with its Calendar, Scheduled_Task, Task_Input and
        // Default_Task_Input rows in one DataObject, so callers can edit them and write everything
        // back with a single update.
        SelectQuery sq = new SelectQueryImpl(new Table("Schedule"));
        sq.addSelectColumn(new Column("Schedule","*"));
        sq.addSelectColumn(new Column("Calendar","*"));
        sq.addSelectColumn(new Column("Scheduled_Task","*"));
        sq.addSelectColumn(new Column("Task_Input","*"));
        sq.addSelectColumn(new Column("Default_Task_Input","*"));        
        sq.addJoin(new Join("Schedule","Calendar",new String[]{"SCHEDULE_ID"},
                new String[]{"SCHEDULE_ID"},2));
        sq.addJoin(new Join("Schedule","Scheduled_Task",new String[]{"SCHEDULE_ID"},
                new String[]{"SCHEDULE_ID"},2));        
        sq.addJoin(new Join("Schedule", "Task_Input",
                new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2));
        sq.addJoin(new Join("Task_Input","Default_Task_Input",
                new String[]{"INSTANCE_ID"},new String[]{"INSTANCE_ID"},2));        

        // Filters SCHEDULE_NAME against the given name constant. Callers then read single rows
        // with getRow and getFirstValue, so they rely on the result holding one schedule of that
        // kind.
        Criteria cri = new Criteria(new Column("Schedule","SCHEDULE_NAME"),
                scheduleStartName,10);

        sq.setCriteria(cri);
        return this.persistence.get(sq);
    }

    /**
     * Update Schedule related information.
     * @param request
     * @return void
     * @throws Exception
     */
    public void updateSchedule(HttpServletRequest request, boolean isDatabaseBackup)throws Exception{

        // Both schedules share this method; the flag picks which schedule's rows are loaded and
        // which branch of input variables is written.
        String schStartName = isDatabaseBackup ? DB_BACKUP_SCH_NAME:CONFIG_EXPORT_SCH_NAME;
        String workFlowName = isDatabaseBackup ? DB_BACKUP_WORKFLOW_NAME:CONFIG_EXPORT_WORKFLOW_NAME;

        DataObject updateDO = new WritableDataObject();
        Criteria serverCri=null;
        DataObject dObj=null;
        String[] DeviceGroupName=null;
        String selectedDevices=null;
        String isDeviceGroup="true";
        String keepAllConfigsInSameFolder="false";
        String temp="";        

        // This scheduler is used at the end to push the rewritten schedule data into the task
        // engine.
        Scheduler sch = NCMTaskEngine.getInstance().getScheduler();

        // Timer fields are read under prefixed names; for example, SCHEDULE_TYPE=DAILY reads
        // DAILY_TIMER_HOURS and DAILY_TIMER_MINUTES. A missing SCHEDULE_TYPE makes the later
        // equals call throw.
        String schedulerType = request.getParameter("SCHEDULE_TYPE");
        String timerHours = request.getParameter(schedulerType+"_"+TIMER_HOURS);
        String timerMinutes = request.getParameter(schedulerType+"_"+TIMER_MINUTES);
        DataObject scheduleDO = getScheduleDO(schStartName);

        // STORAGE is stored as entered. The directory check below runs before the value is
        // written, so an unusable path aborts the update with an NCMException.
        String storage = request.getParameter("STORAGE");
        if(isDatabaseBackup){            
            // No dated subfolder is added for database backups, because isConfigBackup is false
            // here.
            if(!checkAndCreateDirectory(storage, false)){
                throw new NCMException("Unable to create database backup directory");
            }
            // Input variables are found by building a probe row with the instance id and variable
            // name and asking findRow for the matching stored row; if none exists, the value is
            // silently not saved.
            Row dtcRow = new Row("Default_Task_Input");
            dtcRow.set("INSTANCE_ID",scheduleDO.getFirstValue("Default_Task_Input", "INSTANCE_ID"));
            dtcRow.set("VARIABLE_NAME", "DATABASE_STORAGE");
            dtcRow = scheduleDO.findRow(dtcRow);
            if(dtcRow != null){
                dtcRow.set("VARIABLE_VALUE",storage);               
                scheduleDO.updateRow(dtcRow);
            }            
        }else{
            try
            {      
              // Device-selection inputs are parsed inside their own try, so a bad or missing value
              // is logged and the rest of the update continues.
              DeviceGroupName = RESTApiQueryUtil.getInstance().getAsStringArray(request.getParameter("DG_GROUP_EXPORT"));
              isDeviceGroup=request.getParameter("isDeviceGroup");
              keepAllConfigsInSameFolder=request.getParameter("IS_ALLCONFIG_SAME_FOLDER");

              // When individual devices are chosen instead of groups, the addresses are saved as a
              // select query inside scheduleDO, and only its QUERYID goes into ASSOCIATED_DEVICES.
              // exportConfigurations later reloads that query to recover the address list.
              if(isDeviceGroup.equals("true")==false)
              {
                  SelectQuery sq=getSelectQueryForSpecificIps(request);
                  // addSelectQueryIntoDO adds the query's rows to scheduleDO, so the query is
                  // saved by the same update as the schedule. It returns the row that holds the
                  // QUERYID.
                  Row sq_row=QueryUtil.addSelectQueryIntoDO(sq, scheduleDO);
                  Object queryID=sq_row.get("QUERYID");

                  if(queryID != null)
                  {
                       setExportConfigTableValues(scheduleDO,"ASSOCIATED_DEVICES",queryID);
                  }
              }         
                  // These two variables are written in either selection mode, as the strings
                  // received from the request.
                  setExportConfigTableValues(scheduleDO,"ISDEVICEGROUP",isDeviceGroup);
                  setExportConfigTableValues(scheduleDO,"KEEP_ALL_CONFIGS_IN_SAME_FOLDER",keepAllConfigsInSameFolder);
            }
            catch(Exception e)
            {
              logger.log(Level.SEVERE,"###Exception while saving associated devices : ",e);
            }            
            // Falls back to the multi-valued form of the same parameter when the single-value
            // parse gave nothing.
            if(DeviceGroupName == null)
                DeviceGroupName = request.getParameterValues("DG_GROUP_EXPORT");
            // Joins the group names with commas, so ["g1","g2"] becomes "g1,g2";
            // exportConfigurations splits on the same comma to run each group.
            if(DeviceGroupName!=null){
            int no_of_devices =DeviceGroupName.length;
            for(int i=0;i<no_of_devices;++i)
            {
                if(i==no_of_devices-1)
                    temp=temp+DeviceGroupName[i];
                else
                    temp=temp+DeviceGroupName[i]+",";
            }
            }
            else{
            // With no group names in the request, the current ASSOCIATED_DG value is read back, so
            // saving writes the same value again.
            serverCri = new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"),"ASSOCIATED_DG",0);
            dObj = persistence.get("Default_Task_Input", serverCri);
            temp=((String)dObj.getFirstValue("Default_Task_Input","VARIABLE_VALUE")).toString();             
            }

            Row dtcRow1 = new Row("Default_Task_Input");
            dtcRow1.set("INSTANCE_ID",scheduleDO.getFirstValue("Default_Task_Input", "INSTANCE_ID"));
            dtcRow1.set("VARIABLE_NAME", "ASSOCIATED_DG");
            dtcRow1 = scheduleDO.findRow(dtcRow1);
           if(dtcRow1 != null){
               dtcRow1.set("VARIABLE_VALUE",temp);               
               scheduleDO.updateRow(dtcRow1);
            }
            
            // Unlike the database branch, this check passes isConfigBackup=true, so it may create
            // a dated subfolder under storage. CONFIG_STORAGE below still stores storage without
            // that suffix.
            if(!checkAndCreateDirectory(storage, true)){
                  throw new NCMException("Unable to create configuration storage directory");
            }
            
            Row dtcRow = new Row("Default_Task_Input");
            dtcRow.set("INSTANCE_ID",scheduleDO.getFirstValue("Default_Task_Input", "INSTANCE_ID"));
            dtcRow.set("VARIABLE_NAME", "CONFIG_STORAGE");
            dtcRow = scheduleDO.findRow(dtcRow);
            if(dtcRow != null){
                dtcRow.set("VARIABLE_VALUE",storage);               
                scheduleDO.updateRow(dtcRow);
            }
            Row eRow = new Row("Default_Task_Input");
            eRow.set("INSTANCE_ID",scheduleDO.getFirstValue("Default_Task_Input", "INSTANCE_ID"));
            eRow.set("VARIABLE_NAME", "EMAIL_ONLY_ON_FAILURE");
            eRow = scheduleDO.findRow(eRow);
            if(eRow != null){
                // "true" stores true, a missing value or "false" stores false, and any other text
                // leaves the stored value unchanged.
                String email = request.getParameter(EMAIL_ONLY_ON_FAILURE);
                String value = eRow.get("VARIABLE_VALUE").toString();
                if(email !=null && email.equals("true")){
                    eRow.set("VARIABLE_VALUE","true");               
                }else if(email == null || email.equals("false")){
                    eRow.set("VARIABLE_VALUE","false");               
                }

                scheduleDO.updateRow(eRow);
            }
        }

        // Read before the NEVER check, so the id is available to disable the schedule in both
        // paths.
        Row scheduleRow = scheduleDO.getRow("Schedule");        
        Long scheduleID = (Long) scheduleRow.get("SCHEDULE_ID");        
        Row oldCalendarRow = scheduleDO.getRow("Calendar");
        // A fresh Calendar row replaces the stored one instead of editing it in place; its fields
        // are filled below from the request.
        Row calendarRow = new Row("Calendar");
        Row scheduledWorkflowRow = scheduleDO.getRow("Scheduled_Task");
        calendarRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
        String scheduleName = (String) scheduleRow.get("SCHEDULE_NAME");      
              
      //Disabling the WorkFlow before updating it and enabling it after the updation..
        ScheduleUtils.updateScheduleStatus(new long[]{scheduleID}, "DISABLE");
        // The schedule is disabled before any change. With NEVER, the input-variable changes are
        // saved and the method returns, leaving the schedule disabled, the Calendar untouched and
        // the recipients unchanged.
        if (schedulerType.equals("NEVER")) {
            logger.log(Level.FINEST, "Option 'never' is choosen. Hence schedule status disabled");
            // Persists only the input-variable edits made above; no Calendar row has been removed
            // or added yet.
            persistence.update(scheduleDO);
            return;
        }                

        String repeatFrequency = "";
        // For example, 9 hours and 30 minutes give TIME_OF_DAY 570. Non-numeric or missing timer
        // parameters throw NumberFormatException here, after the schedule has already been
        // disabled.
        Long timeInMins = getTimeInMinutes(Long.valueOf(timerHours), Long.valueOf(timerMinutes));
        
        Integer dayOfWeek=null;
        Integer dateOfMonth=null;
        // An unrecognised type leaves repeatFrequency empty and sets no day field. WEEKLY_SCHEDULE
        // and MONTHLY_SCHEDULE must parse as integers.
        if (schedulerType.equals(SCHEDULE_DAILY)) {
            repeatFrequency = "daily";            
        } else if (schedulerType.equals(SCHEDULE_WEEKLY)) {
            repeatFrequency = "weekly";            
            String weekSchedule = request.getParameter(WEEKLY_SCHEDULE);
            dayOfWeek=Integer.valueOf(weekSchedule);            
        } else if (schedulerType.equals(SCHEDULE_MONTHLY)) {
            repeatFrequency = "monthly";
            String monthSchedule = request.getParameter(MONTHLY_SCHEDULE);
            dateOfMonth=Integer.valueOf(monthSchedule);
        }            
        calendarRow.set("TIME_OF_DAY", timeInMins);
        calendarRow.set("UNIT_OF_TIME", "minutes");
        calendarRow.set("REPEAT_FREQUENCY", repeatFrequency);        

        if(dayOfWeek != null){
            calendarRow.set("DAY_OF_WEEK", dayOfWeek);            
        }
        if(dateOfMonth != null){
            calendarRow.set("DATE_OF_MONTH", dateOfMonth); 
        }

        // Order matters. The old Calendar row is deleted and the DataObject persisted first; the
        // new row is then added to the returned object, and that object is what sch.updateSchedule
        // receives.
        scheduleDO.deleteRow(oldCalendarRow);        
        scheduledWorkflowRow.set("SCHEDULE_MODE",new Integer(0));               
        scheduleDO.updateRow(scheduledWorkflowRow);   
        try{
            // persistence.update returns the DataObject used from here on, so later edits and the
            // scheduler call work on that returned object.
            scheduleDO = persistence.update(scheduleDO);
            scheduleDO.addRow(calendarRow);
        }catch(Exception e){
            logger.log(Level.SEVERE,"###Exception while updating row : ",e);
            throw e;
        }
        if(isDatabaseBackup){            
            // new Boolean(String) is true only for "true", ignoring case, so any other value turns
            // backup retention off.
            boolean isMBEnabledNow = new Boolean(request.getParameter(MAINTAIN_BACKUP_ENABLED));
            String backupSize = request.getParameter(MAINTAIN_BACKUP_SIZE);
            
            Iterator it = scheduleDO.getRows("Default_Task_Input");
            while (it.hasNext()) {
                Row defaultTaskConf = (Row) it.next();
                String constName = (String) defaultTaskConf.get("VARIABLE_NAME");
                if (MAINTAIN_BACKUP_ENABLED.equals(constName)) {
                    defaultTaskConf.set("VARIABLE_VALUE", isMBEnabledNow + "");
                } else if (MAINTAIN_BACKUP_SIZE.equals(constName)) {
                    // The retention count is replaced only while retention is enabled; when it is
                    // disabled, the previous count is kept.
                    if(isMBEnabledNow){
                      defaultTaskConf.set("VARIABLE_VALUE", backupSize + "");  
                    }
                }else if(EMAIL_ONLY_ON_FAILURE.equals(constName)){
                    // In this branch, any value other than null or "false" counts as true, a
                    // looser rule than in the export branch above.
                    String email = request.getParameter(EMAIL_ONLY_ON_FAILURE);
                    if(email !=null && !email.equals("false")){
                        defaultTaskConf.set("VARIABLE_VALUE","true");               
                    }else{
                        defaultTaskConf.set("VARIABLE_VALUE","false");
                    }
                }
                // Every Default_Task_Input row is marked updated, whether or not its value
                // changed.
                scheduleDO.updateRow(defaultTaskConf);
            }            
        }
        // The schedule is re-enabled only after the scheduler update returns, so an exception
        // before this point leaves it disabled.
        sch.updateSchedule(scheduleDO);
      //Enabling the Schedule .........
          ScheduleUtils.updateScheduleStatus(new long[]{scheduleID}, "ENABLE");
             //Email view 
            String fromAddress = NCMClientUtil.getInstance().getDefaultFromAddress();
            // TO_ADDRESS is required, since trim on a missing parameter throws. Comma-separated
            // tokens become the recipients: "r1,r2" gives two entries, while an empty string gives
            // none, which removes any stored recipients.
            String toAddrStr = request.getParameter("TO_ADDRESS").trim();
             
            ArrayList toAddresses = new ArrayList();

            StringTokenizer strTok = new StringTokenizer(toAddrStr, ",");
            while (strTok.hasMoreTokens()) {
                toAddresses.add(strTok.nextToken());
            }

            String[] toAddress = (String[]) toAddresses.toArray(new String[toAddresses.size()]);
            String subject = getEmailSubject(isDatabaseBackup);
            // The recipient link row is keyed by this schedule's Task_Input instance, so each of
            // the two schedules keeps its own list.
            Long taskInputInstanceId = getTaskInputInstanceId(scheduleID);
             
                  updateEmailInfo(fromAddress, toAddress, subject, taskInputInstanceId, isDatabaseBackup);
    }

  /**
   * Sets VARIABLE_VALUE on the Default_Task_Input row named by key, for the first instance in
   * scheduleDO. The change is made only in memory and is persisted when the caller updates
   * scheduleDO. A missing row is ignored, and errors are only logged despite the throws clause.
   */
  public  void setExportConfigTableValues(DataObject scheduleDO,String key,Object value)throws Exception
  {  
      try{
        Row row=new Row("Default_Task_Input");
        row.set("INSTANCE_ID",scheduleDO.getFirstValue("Default_Task_Input", "INSTANCE_ID"));
        row.set("VARIABLE_NAME",key);
        row = scheduleDO.findRow(row);
        if(row != null){
            row.set("VARIABLE_VALUE",value);
            scheduleDO.updateRow(row);
        }
      }catch(Exception e){
         logger.log(Level.SEVERE,"::: Exception while inserting values into DefaultTaskInput :::",e);       
      }
  }
  
    /**
     * This method construct the selectquery for the given selected ips.
     * @param request
     * @return SelectQuery
     * @throws java.lang.Exception
     */
   public SelectQuery getSelectQueryForSpecificIps(HttpServletRequest request) throws Exception
    {   
         // Builds a query over IPv4Address.ADDRESS whose criteria hold the whole array of selected
         // hosts; updateSchedule stores it so the selection can be rebuilt later.
         SelectQuery sq = new SelectQueryImpl(new Table("IPv4Address"));  
         Column column = new Column("IPv4Address", "ADDRESS");  
         sq.addSelectColumn(column);
         try{         
            // ASSOCIATED_DEVICES arrives as one string that RESTApiQueryUtil turns into an array;
            // if that fails, the query is returned without criteria.
            String[] selectedHosts = RESTApiQueryUtil.getInstance().getAsStringArray(
              request.getParameter("ASSOCIATED_DEVICES"));           
            Criteria cri = new Criteria(column, selectedHosts, 8);
            sq.setCriteria(cri);           
         }catch(Exception e){
            logger.log(Level.SEVERE,"###Exception while generating selectquery for ips : ",e);      
         }
         return sq;
    }      

    /**
     * Retirve Email To Address information and construct to String.
     * @param type
     * @return String
     * @throws Exception
     */
    public String getToAddressDisplayString(String type) throws Exception {
        // Collects the To addresses of every recipient row with the given TYPE and joins them with
        // commas, so rows r1 and r2 give "r1,r2"; with no rows the result is "".
        SelectQuery sq = getEmailInfoSQ("NCMEmailRecipientsDR", "TYPE", type);
        DataObject toAddressDO = this.persistence.get(sq);

        String toAddressStr = ""; 
        String comma;
        Iterator itr = toAddressDO.getRows("NCM_To_Address");

        while (itr.hasNext()) {
            Row row = (Row) itr.next();            

            comma = ((toAddressStr.length() == 0)?"":",");
            toAddressStr = toAddressStr + comma +
                    (String) row.get("NCM_TO_ADDRESS");
        }

        return toAddressStr;
    }

    /**
     * Convert hours and minutes into Minutes
     * @param hours
     * @param minutes
     * @return Minutes
     */
    public Long getTimeInMinutes(Long hours, Long minutes) {
        Long timeInMins = null;
        // Unboxes both arguments, so a null throws; for example, 2 hours 5 minutes gives 125.
        timeInMins =  (hours * 60) + minutes;
        return timeInMins;
    }

    /**
     * get detail of particular scheduler to save the same in client props.
     * @param isDatabaseBackup
     * @return HashMap
     * @throws Exception
     */
    public HashMap getValuesToDisplay(boolean isDatabaseBackup) throws Exception{        

        // Builds the map the settings page reads, from the same schedule rows that updateSchedule
        // writes.
        String schStartName = isDatabaseBackup ? DB_BACKUP_SCH_NAME:CONFIG_EXPORT_SCH_NAME;
        HashMap clientProps = new HashMap();
        
        DataObject scheduleDO = getScheduleDO(schStartName);
        logger.finest("Scheduled DO is "+scheduleDO);

        Row scheduleRow = scheduleDO.getRow("Schedule");
        Row calendarRow = scheduleDO.getRow("Calendar");
        Row taskInputRow = scheduleDO.getRow("Task_Input");        

        String schedulerName = (String) scheduleRow.get("SCHEDULE_NAME");
        Long schID = (Long) scheduleRow.get("SCHEDULE_ID");
        Row schWFRow = scheduleDO.getFirstRow("Scheduled_Task");
        // The code treats ADMIN_STATUS 4 as a disabled schedule.
        int adminStatus = (Integer) schWFRow.get("ADMIN_STATUS");
        boolean disableSchedule =  (adminStatus == 4);
        clientProps.put("DISABLE_SCHEDULE", new Boolean(disableSchedule));               

        // Copies every input variable as a name-to-value entry, such as CONFIG_STORAGE,
        // ASSOCIATED_DG or MAINTAIN_BACKUP_SIZE, so newly stored variables appear in the map
        // without changes here.
        Iterator it = scheduleDO.getRows("Default_Task_Input");
        while(it.hasNext()){
            Row defaultTaskConfRow  = (Row) it.next();
            String constName = (String) defaultTaskConfRow.get("VARIABLE_NAME");
            String constValue = (String) defaultTaskConfRow.get("VARIABLE_VALUE");
            clientProps.put(constName, constValue);
        }

        // Maps the stored lowercase frequency back to the uppercase SCHEDULE_TYPE value. The day
        // fields are added only for weekly and monthly, and any other frequency yields an empty
        // type.
        String repeatFrequency = (String) calendarRow.get("REPEAT_FREQUENCY");
        String scheduleType = "";
        Timestamp scheduleTime = (Timestamp)taskInputRow.get("SCHEDULE_TIME");
        if("daily".equals(repeatFrequency)){
            scheduleType = SCHEDULE_DAILY;            
        }else if("weekly".equals(repeatFrequency)){
            scheduleType = SCHEDULE_WEEKLY;
            clientProps.put("WEEKLY_SCHEDULE",calendarRow.get("DAY_OF_WEEK"));
        }else if("monthly".equals(repeatFrequency)){
            scheduleType = SCHEDULE_MONTHLY;
            clientProps.put("MONTHLY_SCHEDULE",calendarRow.get("DATE_OF_MONTH"));
        }
        // The next run time is reported only while the schedule is enabled.
        if (!disableSchedule){
            clientProps.put("NEXT_SCHEDULE_TIME", scheduleTime);
        }
        clientProps.put("SCHEDULE_TYPE", scheduleType);       
        // The timer keys here have no prefix, while updateSchedule reads them from the request
        // with the schedule-type prefix.
        String[] timerVals = getTimeInHrsAndMin(calendarRow.get("TIME_OF_DAY"));
        clientProps.put("TIMER_HOURS", timerVals[0]);
        clientProps.put("TIMER_MINUTES", timerVals[1]);        

        logger.log(Level.FINE,"Client Props {0} ",new Object[]{clientProps});
        return clientProps;
    }

    /**
     * Convert minutes into hours & minutes
     * @param timeInMins
     * @return
     */
    public static String[] getTimeInHrsAndMin(Object timeInMins){

        // Splits minutes since midnight into hour and minute strings: 570 gives "9" and "30", and
        // 0 gives "0" and "0". The argument must be a Long, since other types fail the cast.
        String[] timeToReturn = new String[2];
        Long time = (Long) timeInMins;
        Long timeInHrs = 0L;
        Long timeInMin = 0L;
        if(time != 0){
            timeInHrs = time/60;
            timeInMin = time % 60;
        }

        timeToReturn[0] =timeInHrs.toString();
        timeToReturn[1] =timeInMin.toString();

        logger.log(Level.FINEST,"Time To Return : ",timeToReturn);

        return timeToReturn;
    }

    /**
     * Runs one configuration export and returns whether it finished without an exception. With
     * checkStatus true, it returns true without running while another export is flagged as
     * running. Once started, it clears the running flag and writes an audit row in finally,
     * including on failure.
     */
    public boolean exportConfigurations(String exeType, String userName, boolean checkStatus) {
        
       boolean isSuccess = true;
       Long startTime  = System.currentTimeMillis();
       String status = SUCCESS;
       String comments = SUCCESS_COMMENTS;

       String[] devices = null;

       // exportConfigurationsNow sets the flag itself before queueing, so its task passes
       // checkStatus=false to avoid skipping its own run.
       if(checkStatus && BackupConfigUtil.IS_CONFIG_EXPORT_RUNNING){
            logger.log(Level.INFO, "Another Config Export operation is in progress. Hence return...");
            return isSuccess;
       }

        try{
            //Config Export logic flow....
            BackupConfigUtil.IS_CONFIG_EXPORT_RUNNING = true;
            
            Thread.sleep(2000);
            
            Criteria serverCri=null;
            DataObject dObj=null;
            // Settings are read by VARIABLE_NAME alone, without restricting to the export
            // schedule's instance, and the first matching value is used.
            serverCri = new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"),"ASSOCIATED_DG",0);
            dObj = persistence.get("Default_Task_Input", serverCri);
            String dg_name=((String)dObj.getFirstValue("Default_Task_Input","VARIABLE_VALUE")).toString();
            
            Criteria cri1 = new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"),
                   "ASSOCIATED_DEVICES",0);
            dObj = persistence.get("Default_Task_Input", cri1);
            // "None" means no individual devices are saved. Otherwise the value is first read as a
            // QUERYID saved by updateSchedule, and the addresses are taken from that query's
            // criteria; if it is not a number, the value is parsed directly as a device list.
            if(dObj.getFirstValue("Default_Task_Input","VARIABLE_VALUE").equals("None") == false)
            {
              try
              {
                  Long queryID = Long.valueOf((String)dObj.getFirstValue("Default_Task_Input","VARIABLE_VALUE"));
                  if(queryID != null){
                     logger.log(Level.SEVERE,"###SelectQuery available : "+queryID);
                     SelectQuery sq = QueryUtil.getSelectQuery(queryID);
                     Criteria criteria = sq.getCriteria();
                     // The criteria value is cast to String[], which holds when the stored query
                     // was built by getSelectQueryForSpecificIps from a string array.
                     devices = (String[])criteria.getValue(); 
                  }
              }
              catch(Exception e)
              {
                  logger.log(Level.SEVERE,"###Cannot parse associated devices. Hence retrieving the device list");
                  devices=RESTApiQueryUtil.getInstance().getAsStringArray((String)dObj.getFirstValue("Default_Task_Input","VARIABLE_VALUE"));   
                  //Incase of running the custom Address
              }
              
            }

            Criteria cri2 = new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"), "ISDEVICEGROUP",0);
            dObj = persistence.get("Default_Task_Input", cri2);
            Boolean isDeviceGroup = Boolean.valueOf((String)dObj.getFirstValue("Default_Task_Input","VARIABLE_VALUE"));
            
            Criteria cri3 = new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"),"KEEP_ALL_CONFIGS_IN_SAME_FOLDER", 0);
            dObj = persistence.get("Default_Task_Input", cri3);
            Boolean keepAllConfigsInSameFolder = Boolean.valueOf((String)dObj.getFirstValue("Default_Task_Input","VARIABLE_VALUE"));
            
            // In device-list mode, addresses no longer found among all known IP addresses are
            // dropped before the export. After a removal, i is decremented so the shifted element
            // is checked: [a,b,c] with b gone becomes [a,c], and index 1 is checked again as c.
            if(isDeviceGroup==false)
            {
               List availableDeviceList = (ArrayList)RESTApiQueryUtil.getInstance().getAllIpAddresses();
               for(int i=0;i<devices.length;++i)
               {
                  if(availableDeviceList.contains(devices[i])==false)
                  {
                      devices=ArrayUtils.removeElement(devices, devices[i]);
                      // the next element has moved into position i
                      i--;
                  }
               }
            }
            
            String[] dg_values = null;
            // The same map is reused for every backup run; only DG_NAME changes between group
            // runs.
            Map map = new HashMap();
            map.put("KEEP_ALL_CONFIGS_IN_SAME_FOLDER", keepAllConfigsInSameFolder);
            boolean isRunningStandAlone = false;
            if(!isDeviceGroup) {
                if(devices != null){
                    map.put("DEVICE_LIST", devices);
                    new BackupConfigUtil().runBackupOperation(isRunningStandAlone,map);
                }
            }else if(dg_name.contains(",")){// Multiple Device Group Name
                // Each comma-separated group is exported even if an earlier one failed. The last
                // failure is rethrown afterwards, so the whole export is reported as failed.
                dg_values = dg_name.split(",");           
                Exception groupFailure = null;
                for(int i=0; i<dg_values.length; i++){
                    map.put("DG_NAME", dg_values[i]);
                    try{
                        new BackupConfigUtil().runBackupOperation(isRunningStandAlone,map);
                    }catch(Exception ex){
                        groupFailure = ex;
                    }
                }
                if(groupFailure != null){
                    throw groupFailure;
                }
            }else{// Single Device Group Name
                // A single group name is passed as stored, without splitting.
                map.put("DG_NAME", dg_name);
                new BackupConfigUtil().runBackupOperation(isRunningStandAlone,map);
            }
        }catch(Exception ex){
            // Any failure while reading settings or running backups marks the result and the audit
            // as a failure; the exception is logged, not rethrown.
            isSuccess = false;
            status = FAILURE;
            comments = FAILURE_COMMENTS;
            logger.log(Level.SEVERE, "Exception while disaster recovery - Configuration Export.", ex);
        }
        finally
        {
            // Clearing the flag here lets the next manual or scheduled export run, whatever the
            // outcome of this one.
            BackupConfigUtil.IS_CONFIG_EXPORT_RUNNING = false;
            Long endTime = System.currentTimeMillis();
            // The audit times span the whole run, including the two-second pause and every group
            // run.
            addDisasterConfigExportAudit(CONFIG_EXPORT, exeType, startTime, 
                        endTime, status, userName, comments);
        }
        return isSuccess;
    }

     /**
      * Execute configuration export.
      * @param exeType
      * @param userName
      * @throws Exception
      */
     public void exportConfigurationsNow(String exeType, String userName) throws Exception{
       
       // Returns without queueing while an export is flagged as running. The flag is set before
       // scheduling, so a second call during the 50 ms delay is also rejected.
       if(BackupConfigUtil.IS_CONFIG_EXPORT_RUNNING){
            logger.log(Level.INFO, "Another Config Export operation is in progress. Hence return...");
            return;
       }

       logger.log(Level.INFO, "Executing Config Export operation.");
       BackupConfigUtil.IS_CONFIG_EXPORT_RUNNING = true;
       // The export runs on the shared scheduled executor after 50 ms, so this method returns
       // before the export starts, and any failure shows only in the audit row and the log.
       NCMClientUtil.getInstance().getScheduledExecutor().schedule(new DisasterConfigExportAsynTask(exeType, userName), 
                    50,TimeUnit.MILLISECONDS);
    }

    /**
     * Non-static inner class, so run can call exportConfigurations on the enclosing instance. It
     * passes checkStatus=false because the caller has already set the running flag.
     */
    class DisasterConfigExportAsynTask implements Runnable{

        private String userName = null;
        private String exeType = null;

        public DisasterConfigExportAsynTask(String exeType, String userName){
            this.exeType = exeType;
            this.userName = userName;
        }
        
        @Override
        public void run(){            
              exportConfigurations(this.exeType, this.userName, false);                    
        }
    }

    /**
     * Construct the default task input dataobject which is related to "Maintain Backup"
     * @return DataObject
     * @throws Exception
     */
     public DataObject getMaintainBackupTaskDO() throws Exception{
       
        // Returns only the database backup schedule's Default_Task_Input rows, found by joining
        // Schedule through Task_Input and matching the backup schedule name.
        SelectQuery sq = new SelectQueryImpl(new Table("Schedule"));
        sq.addSelectColumn(new Column("Default_Task_Input","*"));

        Join join = new Join("Schedule", "Task_Input",
                   new String[]{"SCHEDULE_ID"},
                   new String[]{"SCHEDULE_ID"},
                   2);
        sq.addJoin(join);

        join = new Join("Task_Input", "Default_Task_Input",
                   new String[]{"INSTANCE_ID"},
                   new String[]{"INSTANCE_ID"},
                   2);
        sq.addJoin(join);

        Criteria criteria = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), 
                    DB_BACKUP_SCH_NAME, 10);

        sq.setCriteria(criteria);

        return persistence.get(sq);
    }

    /**
     * Send email to notify the disaster configuration backup.
     */
    public void executeEmailWorkFlow(String type, boolean isExecSuccess) {

        try {

            // The message is built before recipients are checked, so a failure here skips the mail
            // even when recipients exist.
            String emailMessage = getEmailMessage(type, isExecSuccess);

            // Recipients are looked up by TYPE; when that type has no To rows, no mail is sent.
            SelectQuery sq = getEmailInfoSQ("NCMEmailRecipientsDR", "TYPE", type);
            DataObject dobj = persistence.get(sq);
            if(!dobj.containsTable("NCM_To_Address")){
                logger.log(Level.INFO,"NCM_TO_ADDRESS not configured in the disaster recovery type=" + type + ". Hence return....");
                return;
            }else{
               Long inputId = (Long) dobj.getFirstValue("NCMEmailRecipientsDR","NCM_INPUT_ID");
               logger.log(Level.FINEST, "Email Task Input Id :", inputId);
            }

            // The first email row of the result gets the generated message as MESSAGE and is
            // placed in a newly constructed DataObject.
            Row emailRow = dobj.getFirstRow("NCM_Email_Task_Input");
            emailRow.set("MESSAGE", emailMessage);

            DataObject emailInfo = persistence.constructDataObject();
            emailInfo.addRow(emailRow);            
            
            // Joins the To addresses with commas and splits them again into the array passed to
            // sendMail, so each stored row becomes one recipient.
            StringBuilder builder = new StringBuilder();            
            Iterator iterator = dobj.getRows("NCM_To_Address");
            Row toRow = null;

            while (iterator.hasNext()) {
                toRow = (Row) iterator.next();

                if(builder.length() > 0){
                    builder.append(","+toRow.get("NCM_TO_ADDRESS"));
                }else{
                    builder.append(toRow.get("NCM_TO_ADDRESS"));
                }
            }            

            // Sending failures, like the lookup failures above, are logged and not rethrown, so
            // callers cannot tell whether the mail went out.
            OpManagerUtil.getInstance().sendMail(null, emailMessage, "", 
                        null, "NCM", builder.toString().split(","), null, "");

        } catch (Exception e) {
            logger.log(Level.SEVERE,"Exception while sending email ",e);
        }        
    }

     /**
     * Generate select query for email related information.
     * @param tableName
     * @param columnName
     * @param value
     * @return SelectQuery
     */
    public SelectQuery getEmailInfoSQ(String tableName, String columnName, String value)throws Exception{       

         // The base table and joins are fixed; tableName and columnName only choose the filter
         // column compared against value. For example, ("NCMEmailRecipientsDR","TYPE","DB_BACKUP")
         // selects the backup recipients with their email and To rows.
         SelectQuery sq = new SelectQueryImpl(new Table("NCMEmailRecipientsDR"));
         sq.addSelectColumn(new Column("NCMEmailRecipientsDR","*"));
         sq.addSelectColumn(new Column("NCM_Email_Task_Input","*"));
         sq.addSelectColumn(new Column("NCM_To_Address","*"));

         Join join = new Join("NCMEmailRecipientsDR","NCM_Email_Task_Input", new String[]{"NCM_INPUT_ID"},
                 new String[]{"NCM_INPUT_ID"}, 2);

         sq.addJoin(join);         

         join = new Join("NCM_Email_Task_Input","NCM_To_Address",new String[]{"NCM_INPUT_ID"},
                 new String[]{"NCM_INPUT_ID"}, 2);

         sq.addJoin(join);

         Criteria criteria = new Criteria(new Column(tableName, columnName), value, 0);

         sq.setCriteria(criteria);                

         return sq;
    } 

    /**
     * Construct the disaster recovery email message.
     * @param type
     * @param isExecSuccess
     * @return String
     * @throws Exception
     */
    public String getEmailMessage(String type, boolean isExecSuccess) throws Exception{

        String newType = null;        
        String detailedMessage = null;

        // Any type other than CONFIG_EXPORT gets the database backup wording. The body text comes
        // from localized resource keys chosen by the success flag.
        if(type.equals(CONFIG_EXPORT)){

            newType = "Export Configuration";
            if(isExecSuccess){
                detailedMessage = NmsUtil.GetString("ncm.client.tools.DRU.dMessage.1");
            }else{
                detailedMessage = NmsUtil.GetString("ncm.client.tools.DRU.dMessage.2");
            }
        }else{
            newType = "Database Backup";
            if(isExecSuccess){
                detailedMessage = NmsUtil.GetString("ncm.client.tools.DRU.dMessage.3");
            }else{
                detailedMessage = NmsUtil.GetString("ncm.client.tools.DRU.dMessage.4");
            }
        }

        // Assembles an HTML page: a header with the brand and product names, a table headed by the
        // title resource formatted with the operation name, the detail text, and a disclaimer. The
        // classes it uses are defined in styleTag.
        StringBuffer message = new StringBuffer();
        String brandName = NCMMessageUtil.getInstance().getBrandName();
        String productName = NCMMessageUtil.getInstance().getProductName();
        
        message.append("<html><head>").append(this.styleTag).append("</head>")
        .append("<body leftmargin='0' topmargin='0' marginheight='0' marginwidth='0'>"+
        "<br><table width='95%' border='0' align='center' cellpadding='0' cellspacing='0' class='plainTable'>"+
        "<tr><td class='brand_Line' valign='top'> <span class='me_Txt'>"+brandName+"</span><br>"+
        "<span class='dx_Txt'>"+productName+"</span></td></tr></table><br>")

        .append("<table align=\"center\" cellspacing=\"2\" cellpadding=\"2\" border=\"0\" width=\"95%\" class=\"rptTable\">")
        .append("<tbody>")
       
        .append("<tr valign=\"top\" align=\"left\" class=\"rptHdr\">")
        .append("<td valign=\"middle\">"+MessageFormat.format(NmsUtil.GetString("ncm.client.tools.DRU.title"),newType)+"</td></tr>")

        .append("<tr class=\"tablemessageopc\">")
        .append("<td>&nbsp;</td>")
        .append("</tr>")

        .append("<tr class=\"tablemessageopc\">")
        .append("<td>"+detailedMessage+"</td>")        
        .append("</tr>")          

        .append("</tbody>")
        .append("</table>")        

        .append("<br>")
        .append("<br>")
        
        .append("<table align='center' border='0' cellpadding='0' cellspacing='0' width='95%'>")
        .append("<tbody>")
        .append("<tr>")
        .append("<td valign='top'>")
        .append("<strong><span class='grayTxt'>Disclaimer</span></strong>")
        .append("<br>")
        .append("<span class='smallTxt'>")
        .append(NCMMessageUtil.getInstance().getDisclaimerMessage())
        .append("</span></td>")
        .append("</tr>")
        .append("</tbody>")
        .append("</table>")
        .append("</body></html>");

        return message.toString();
    }

    /**
     * Delete older backup zip files.
     * @param backupDir
     * @param noOfFiles
     * @return boolean
     */
    public boolean deleteOldFiles(String backupDir, int noOfFiles){
        // Keeps the noOfFiles most recently modified .zip files in backupDir and deletes the rest.
        // Returns true once the scan completes and false on any exception.
        File directory = new File(backupDir);
        try{

            // Only names ending in .zip, in any letter case, are counted or deleted.
            FileFilter filter = new FileFilter(){
                @Override
                public boolean accept(File innerFile) {
                    if(innerFile.getName().toLowerCase().endsWith(".zip")){
                        return true;
                    }
                    return false;
                }
            };
            
            // listFiles returns null when backupDir is not a readable directory; the sort then
            // throws, and the method returns false.
            File[] fileArray = directory.listFiles(filter);
            // Sorts oldest first by last-modified time, so the files to remove sit at the start of
            // the array.
            Arrays.sort(fileArray, new Comparator() {
                @Override
                public int compare(Object a, Object b) {
                    long timeDiff = (((File) a).lastModified() - ((File) b).lastModified());
                    if (timeDiff > 0) {
                        return 1;
                    } else if (timeDiff < 0) {
                        return -1;
                    }
                    return 0;
                }
            });

            int size = fileArray.length;            
            logger.log(Level.INFO,"Database backup : Maintain Files upto " + noOfFiles);
            // Deletes the first size - noOfFiles entries: 7 archives with noOfFiles 5 lose the two
            // oldest. When noOfFiles is at least size, nothing is deleted. Each delete result is
            // logged, not checked.
            for (int i = 0; noOfFiles < size && i < (size - noOfFiles); ++i) {
                if (fileArray[i].exists()) {
                    logger.log(Level.INFO, "Deleting a Database backup file {0}  : Status : {1}", 
                                new Object[]{fileArray[i].toString(), fileArray[i].delete()});    
                }
            }
            return true;
           }catch(Exception e){
             logger.log(Level.SEVERE,"Exception occured while deleting older database backup files", e);
            }
        return false;
    }
    
    /**
     * Extracts domain, user and password from the user-info part of an smb URL, written as
     * domain;user:password@host/path or user:password@host/path. Returns null for a null URL or a
     * scheme without "smb", and an empty Properties when the URL has no user info.
     */
    public static Properties getSMBDetailsformURL(String url){
        Properties property = null;
        String domainName = "";
        String userName = "";
        String password = "";
        try {
            if (url != null) {
                URI uri = new URI(url);
                // Only the scheme is tested, as a substring, so any scheme containing "smb"
                // qualifies.
                if (uri.getScheme().contains("smb")) {
                    property = new Properties();
                    String userInfo = uri.getUserInfo();
                    if (userInfo != null) {
                        String[] userCredentialStr = null;
                        //Find If domainName is present or not
                        if (userInfo.contains(";")) {
                            // Text before the first semicolon is the domain; the text after it is
                            // split on colons into user and password.
                            String[] userDetails = userInfo.split(";");
                            domainName = userDetails[0];
                            property.put("domainName", domainName);
                            userCredentialStr = userDetails[1].split(":");
                        } else {
                            userCredentialStr = userInfo.split(":");
                        }
                        // A user-info without a colon throws here; the exception is printed and
                        // the Properties filled so far are returned.
                        userName = userCredentialStr[0];
                        password = userCredentialStr[1];
                        property.put("userName", userName);
                        property.put("password", password);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return property;
    }

    /**
     * Connects to the SMB path with NTLM credentials taken from the URL and creates it, with any
     * parents, unless it already exists as a directory. Returns false if anything throws.
     */
    public static boolean createSharedFolder(String url) throws Exception{   
        
        boolean isSuccess = true;
        
        try {
            Properties property = getSMBDetailsformURL(url);
            // When getSMBDetailsformURL returns null, this line throws and the method returns
            // false; absent keys are passed on as null.
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication((String) property.get("domainName"),(String) property.get("userName"),(String) property.get("password"));
            SmbFile smbFolderPath =  new SmbFile(url,auth);
            if (smbFolderPath.exists() && smbFolderPath.isDirectory()) {
                logger.log(Level.SEVERE, "smbFolderPath.exists() && smbFolderPath.isDirectory() " + (smbFolderPath.exists() && smbFolderPath.isDirectory()));
            } else {
                smbFolderPath.mkdirs();
            }            
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }        
        return isSuccess;
    }

    /**
     * Check and created storage folder.
     * @param storageLocation
     * @param isConfigBackup
     * @return boolean
     */
    public static boolean checkAndCreateDirectory(String storageLocation, boolean isConfigBackup){
        // Returns true when the storage folder exists or was created, and false for a null or
        // empty location or on any exception.
        boolean result = false;
        try{

            if(storageLocation != null && storageLocation.length() > 0){
                // For configuration exports with the KeepAllCurrentConfigs system property set to
                // "true", a subfolder named from the current date in the CONFIG_EXPORT_FOLDER
                // pattern (default yyyy-MM-dd) is appended. The property must be set whenever
                // isConfigBackup is true, because reading it unset throws here and the method
                // returns false.
                if (isConfigBackup && System.getProperty("KeepAllCurrentConfigs").trim().equals("true")) {
            //when KeepAllCurrentConfigs is true, config exports go into a dated sub folder
            Date today =  Calendar.getInstance().getTime();
            String folderNameFormat = SystemProperties.getInstance().get("CONFIG_EXPORT_FOLDER", "yyyy-MM-dd");
            SimpleDateFormat formatter = new SimpleDateFormat(folderNameFormat);
            String datenewformat = formatter.format(today);
            storageLocation = storageLocation + File.separator + datenewformat;
        }
                        
            // Paths starting with "smb" go through jcifs; anything else is treated as a local
            // path.
            if(storageLocation.startsWith("smb")){
                result = createSharedFolder(storageLocation);
            }else{
                File dir = new File(storageLocation);
                // An existing directory counts as success with no further checks; otherwise the
                // result is what mkdirs reports.
                if(dir.exists() && dir.isDirectory()){
                    result = true;
                }else{
                    result = dir.mkdirs();
                }
            }
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE,"Exception while checking & creating storage folder="+storageLocation, ex);
        }
        return result;
    }

    /**
     * Retrive config export or DB backup storage directory.
     * @return String
     */
    public String getStorageLocation(boolean isConfigStorage){

        // Starts from the built-in default folder for the chosen kind, then looks up the stored
        // CONFIG_STORAGE or DATABASE_STORAGE value for the task named by the workflow constant.
        // The stored value replaces the default unless it is "default".
        String storageLocation = isConfigStorage?BackupConfigUtil.CONFIG_EXPORT_LOCATION:DB_BACKUP_LOCATION;
        String taskName = isConfigStorage?DisasterRecoveryUtil.CONFIG_EXPORT_WORKFLOW_NAME:DisasterRecoveryUtil.DB_BACKUP_WORKFLOW_NAME;
        String varName = isConfigStorage?"CONFIG_STORAGE":"DATABASE_STORAGE";        

        try{
            SelectQuery sq = new SelectQueryImpl(new Table("Default_Task_Input"));
            sq.addSelectColumn(new Column("Default_Task_Input","*"));
            sq.addJoin(new Join("Default_Task_Input","Task_Input",new String[]{"INSTANCE_ID"},
                    new String[]{"INSTANCE_ID"},2));
            sq.addJoin(new Join("Task_Input", "TaskEngine_Task",new String[]{"TASK_ID"},
                    new String[]{"TASK_ID"},2));

            // Finds the input variables by task name, through Task_Input and TaskEngine_Task, not
            // by schedule name as getScheduleDO does.
            sq.setCriteria(new Criteria(new Column("TaskEngine_Task", "TASK_NAME"), taskName, 0));

            DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);

        // Probe row with the instance id and variable name; findRow returns the stored row, or
        // null.
        Row dtcRow = new Row("Default_Task_Input");
        dtcRow.set("INSTANCE_ID",dobj.getFirstValue("Default_Task_Input", "INSTANCE_ID"));
        dtcRow.set("VARIABLE_NAME", varName);
        dtcRow = dobj.findRow(dtcRow);
        if(dtcRow != null){
                String storedCS = (String) dtcRow.get("VARIABLE_VALUE");
            // The literal "default" keeps the built-in location; this return still runs the
            // finally block below.
            if(storedCS.equals("default")){
                    logger.log(Level.FINEST,"Default "+varName+" value. Hence return...");
                    return storageLocation;
                }
                storageLocation = storedCS;
            }else{
                logger.log(Level.FINEST,"Unable to fetch "+varName+" data from DB. Hence returning the default value ...");
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE,"Exception while fetching "+varName+" value",ex);
        }finally{
            // Runs on every path, including the early return and errors, so the returned folder
            // has been checked or created. For configuration storage, this can also create today's
            // dated subfolder while the returned path stays undated. A failure is only logged.
            if(!checkAndCreateDirectory(storageLocation, isConfigStorage)){
                logger.log(Level.FINEST, "Unable to create/check the "+varName+" directory="+storageLocation);
            }
        }
        return storageLocation;
    }
}
