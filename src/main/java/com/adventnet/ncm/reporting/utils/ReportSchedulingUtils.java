/*
 * Schedules report-generation tasks and, when one fires, builds and delivers the report.
 * createSchedule stores the report name, duration, optional file type and device-group selection
 * as rows keyed to one Task_Input instance, then hands off to SchedulingUtils.
 * executeEmailWorkFlowForScheduledReports reads those rows back through getScheduledReportInfoSQ
 * and picks one of three report kinds: built-in, custom, or compliance custom. For each kind it
 * builds a view string, checks that devices are available, gathers mail settings, then runs the
 * PDF, CSV or Nipper path and records the result with addScheduleAudit. Shared static state is the
 * singleton instance and the lazily filled report title map.
 */
package com.adventnet.ncm.reporting.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.report.CustomReportUtil;
import com.adventnet.ncm.client.report.ScheduleReportPdfGenerator;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.polling.DevicePollingUtils;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.devicemgmt.utils.SchedulingUtils;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.TaskContext;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public  class ReportSchedulingUtils{

    /**
     * Instance logger; the singleton from getInstance means one logger is in use in practice.
     */
    private Logger logger = Logger.getLogger(ReportSchedulingUtils.class.getName());
    
    /**
     * Platform path separator, used to build both REPORT_DIR and the Nipper output directory.
     */
    public static final String FS=System.getProperty("file.separator");
    /**
     * Report output directory, relative to NCMServerUtil.SERVER_HOME; generateBulkNipperReport
     * creates a timestamped subfolder under it for each run.
     */
    public static final String REPORT_DIR = "schedule_results" + FS + "report";
    private static ReportSchedulingUtils reportSchedulingUtils=null;
    
    /**
     * Static cache shared by all callers; it stays empty until getReportNameTitleMap is first
     * called and fills it.
     */
    public static HashMap reportNameTitleMap = new HashMap();
    
    //Maps report names to their display titles, filled on first use.
    public static HashMap getReportNameTitleMap() throws Exception{
        // A non-empty map is returned as-is, so the localized titles are resolved only once and
        // later calls reuse them.
        if(reportNameTitleMap != null && reportNameTitleMap.size() > 0){
            return reportNameTitleMap;
        }
        reportNameTitleMap.put("HardwareInventoryReport_RTab",NmsUtil.GetString("ncm.vct.Hardware_Inventory_Report"));
        reportNameTitleMap.put("OSVersionReport_RTab",NmsUtil.GetString("ncm.vct.Firmware_Inventory_Report"));
        reportNameTitleMap.put("DeviceModelReport_RTab",NmsUtil.GetString("ncm.vct.Device_Inventory_Report"));
        reportNameTitleMap.put("DeviceStatusReport_RTab",NmsUtil.GetString("ncm.vct.Network_Health_Status_Report"));
        reportNameTitleMap.put("DeviceManagementStatusReport_RTab",NmsUtil.GetString("ncm.vct.Device_Management_Status_Report"));
        reportNameTitleMap.put("OperationAuditReport_RTab",NmsUtil.GetString("jsp.report.Report.DeviceAuditReport"));
        reportNameTitleMap.put("BackupStatusReport_RTab",NmsUtil.GetString("jsp.report.Report.NetworkBackupStatusReport"));
        reportNameTitleMap.put("ConflictReport_RTab",NmsUtil.GetString("ncm.vct.Startup-Running_Conflict_Report"));
        reportNameTitleMap.put("ConfigChangesReport_RTab",NmsUtil.GetString("ncm.vct.Configuration_Changes_Report")); 
        reportNameTitleMap.put("ConfigChangeTrendReport_RTab",NmsUtil.GetString("ncm.vct.Configuration_Change_Trend_Report"));
        reportNameTitleMap.put("AnnotationReport_RTab",NmsUtil.GetString("jsp.report.change.annotation.name"));
        reportNameTitleMap.put("ConfigurationAanlysis_Report",NmsUtil.GetString("ncm.mid.Configuration_Analysis_Report"));
        reportNameTitleMap.put("SecurityAudit_Report",NmsUtil.GetString("ncm.mid.Security_Audit_Report"));
        reportNameTitleMap.put("FirmVulCveReport_RTab",NmsUtil.GetString("jsp.report.firmvuln.cve"));
        reportNameTitleMap.put("FirmVulDeviceReport_RTab",NmsUtil.GetString("jsp.report.firmvuln.vulnByDevice"));
        reportNameTitleMap.put("FirmVulVersionReport_RTab",NmsUtil.GetString("jsp.report.firmvuln.vulnByFirmware"));
	reportNameTitleMap.put("FvFixTrendReport_RTab",NmsUtil.GetString("jsp.report.FVFixTrendReport"));
        reportNameTitleMap.put("FvDeviceVulnHistoryReport_RTab",NmsUtil.GetString("jsp.report.FVDeviceVulnHistoryReport"));
        reportNameTitleMap.put("DeviceEOLReport_RTab",NmsUtil.GetString("jsp.report.Report.EolReport"));
        reportNameTitleMap.put("ComplianceReport_RTab",NmsUtil.GetString("ncm.vct.Compliance_Report"));
        return reportNameTitleMap;
    }

    /**
     * Convenience overload that passes a null tagId and forwards everything else unchanged.
     */
    public DataObject createSchedule( String scheduleName, String fromAddress,String toAddress[], String schReportName, String reportDuration, HashMap deviceGroupMap, HashMap prop, Long loginID, String reportFileType ) throws Exception{
        return this.createSchedule(null, scheduleName, fromAddress, toAddress, schReportName,  reportDuration, deviceGroupMap, prop, loginID, reportFileType );
    }

    /**
     * Full form that the other createSchedule overloads delegate to. It builds one DataObject that
     * holds a Task_Input row and its child rows, then passes it to SchedulingUtils.createSchedule.
     * If reportFileType is null, no Default_Task_Input row is written, so getReportFileType later
     * returns null and execution keeps its PDF default.
     */
    public DataObject createSchedule( Long tagId, String scheduleName, String fromAddress,String toAddress[], String schReportName, String reportDuration, HashMap deviceGroupMap, HashMap prop, Long loginID, String reportFileType ) throws Exception{
        DataObject taskInput=null;
        try {
            logger.log(Level.FINE, "Create Scheduler in ReportSchedulingUtils called, Schedule Name : {0}", scheduleName);
            Persistence persistence =NCMLookupUtil.getInstance().getPersistence();
            logger.log(Level.FINER, "Creating TaskInput");
            taskInput=persistence.constructDataObject();
            Row newRow=new Row("Task_Input");
            // The Task_Input row is added first so that its INSTANCE_ID can be copied into every
            // child row, which ties them to the same task input.
            taskInput.addRow(newRow);
            
            if(reportFileType != null ) {
              // Stored under REPORT_FILE_TYPE; getReportFileType reads VARIABLE_VALUE back from
              // this table by instance id.
              Row defTaskInputRow = new Row("Default_Task_Input");
              defTaskInputRow.set("INSTANCE_ID", newRow.get("INSTANCE_ID"));
              defTaskInputRow.set("VARIABLE_TYPE", "STRING");
              defTaskInputRow.set("VARIABLE_NAME", new String("REPORT_FILE_TYPE"));
              defTaskInputRow.set("VARIABLE_VALUE", new String(reportFileType));
              taskInput.addRow(defTaskInputRow);
            }
            
            Row schedulereportRow= new Row("NCMScheduleReport");
            schedulereportRow.set("INSTANCE_ID",newRow.get("INSTANCE_ID"));
            taskInput.addRow(schedulereportRow);
            Row rtRow=new Row("NCMScheduleRT");
            rtRow.set("INSTANCE_ID",newRow.get("INSTANCE_ID"));
            rtRow.set("REPORT_NAME", schReportName);
            taskInput.addRow(rtRow);
            Row timeRow=new Row("NCMScheduleRTTime");
            timeRow.set("INSTANCE_ID",newRow.get("INSTANCE_ID"));
            timeRow.set("REPORT_DURATION",reportDuration);
            taskInput.addRow(timeRow);
            SchedulingUtils scheduleUtils=SchedulingUtils.getInstance();
            if(deviceGroupMap!=null){
                // Device-group selection is optional; with a null map no group rows are added to
                // the task input.
                scheduleUtils.fillDGInfoInDataObject(deviceGroupMap,taskInput, loginID);
            }
        }
        catch (Exception exception) {
            // The failure is logged at FINEST level and rethrown, so callers still see the
            // original exception.
            logger.finest("Exception in creating schedule"+exception);
            throw exception;
        }
        //getSubject
        String subject =(String) prop.get("ScheduleMailSubject");
        // Only a non-null empty subject is replaced. The replacement is built from the product
        // name and the schedule name, for example "<product> Report Generation Schedule
        // Notification : Weekly". A null subject is passed on unchanged.
        subject = (subject != null && "".equalsIgnoreCase(subject))? NCMMessageUtil.getInstance().getProductName()+" Report Generation Schedule Notification : "+scheduleName : subject;
        // Registers the schedule with task name "ReportGeneratorTask" and type "Report
        // Generation". When it fires, the scheduler is expected to call
        // executeEmailWorkFlowForScheduledReports with this task input's instance id.
        return SchedulingUtils.getInstance().createSchedule(tagId ,scheduleName,"ReportGeneratorTask", fromAddress, toAddress, subject, taskInput, prop, "Report Generation",loginID);
    }
    
    
    /**
     * Overload that keeps the tagId and passes a null reportFileType, so schedules made this way
     * produce PDF output.
     */
    public DataObject createSchedule(Long tagId ,String scheduleName, String fromAddress,String toAddress[], String schReportName, String reportDuration, HashMap deviceGroupMap, HashMap prop, Long loginID) throws Exception{
        return this.createSchedule(tagId ,scheduleName, fromAddress, toAddress, schReportName,  reportDuration, deviceGroupMap, prop, loginID, null);
    }

    /**
     * Overload with neither a tag nor a file type; both arrive as null in the full form.
     */
    public DataObject createSchedule( String scheduleName, String fromAddress,String toAddress[], String schReportName, String reportDuration, HashMap deviceGroupMap, HashMap prop, Long loginID) throws Exception{
        return this.createSchedule(null ,scheduleName, fromAddress, toAddress, schReportName,  reportDuration, deviceGroupMap, prop, loginID, null);
    }

    public void executeEmailWorkFlowForScheduledReports(Long taskInputInstance,TaskContext store) throws Exception {
	    // Forwards a null scheduleId; the schedule name and notification type are then looked up
	    // with that null id.
	    this.executeEmailWorkFlowForScheduledReports(taskInputInstance,store,null);	
    }

    /**
     * Runs one firing of a report schedule. It loads the schedule rows, decides the report kind,
     * builds the PDF and CSV view strings, and aborts with failure notices if the device selection
     * is empty. It then reads recipients unless mail is skipped, generates the output, and audits
     * the file path. PDF is the default format; only custom and compliance custom reports may
     * switch it from the stored REPORT_FILE_TYPE.
     */
    public void executeEmailWorkFlowForScheduledReports(Long taskInputInstance,TaskContext store, Object scheduleId) throws Exception {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        String title = null;
        DataObject dObj = persistence.get(this.getScheduledReportInfoSQ(taskInputInstance));
        // Falls back to login id 1 when the schedule row has no LOGIN_ID.
        Long createdLoginID = 1L;
        Long crId = null;
        boolean isCustomReport = false;
        String reportFileType="PDF";
        String csvReportViewName = "";
        String pdfReportViewName = null;
        dObj.getFirstRow("NCMScheduleRT");
        String reportName = (String)dObj.getFirstValue("NCMScheduleRT", "REPORT_NAME");
        String reportDuration = (String)dObj.getFirstValue("NCMScheduleRTTime", "REPORT_DURATION");
        if(dObj.getFirstValue("NCMSchedule", "LOGIN_ID") != null ){
            createdLoginID = (Long)dObj.getFirstValue("NCMSchedule","LOGIN_ID");
        }
        boolean isNipperReport = false;
       boolean skipMail = false;
       // When skipMail is true, no recipient rows are read below, and the generate calls get the
       // flag so they can skip sending.
       skipMail = NCMServerUtil.getScheduleReportNotifType(scheduleId);
       String scheduleName = NCMServerUtil.getScheduleName(scheduleId);
       String generatedTime = NCMClientUtil.getInstance().getFormatedDateString(new Date().getTime());
       //Reports other than compliance custom reports
        if( !reportName.startsWith("NCMComplianceCustomReportsView") ){
            
            // Only a joined NCMCustomReports row marks a custom report. Its stored name is used as
            // the title, and only this kind may override the PDF default through
            // getReportFileType.
            if ( dObj.containsTable("NCMCustomReports") ) {
                Row crRow = dObj.getFirstRow("NCMCustomReports");
                title = (String) crRow.get("CUSTOMREPORTNAME");
                crId = (Long) crRow.get("CUSTOMREPORTID");
                isCustomReport = true;
                String fileType = this.getReportFileType(taskInputInstance);
                if(fileType != null ) reportFileType=fileType;
            }else {
                title = RESTApiQueryUtil.getInstance().fileNameforReport(reportName);
                // These two report names are treated as Nipper reports. Because reportFileType
                // stays "PDF" for them, they skip the PDF branch and reach
                // generateBulkNipperReport further down.
                if(reportName.equalsIgnoreCase("ConfigurationAanlysis_Report") || reportName.equalsIgnoreCase("SecurityAudit_Report")){
                    isNipperReport = true;
                }
            }
            
            logger.finest("Going to schedule report:"+reportName+ " login:"+ createdLoginID+ " Title:"+title);
            
            Long selectQueryId = null;
            
            // Schedule details decide how devices are chosen: a polling criteria query if one is
            // present, otherwise a device group.
            DataObject dobj = DevicePollingUtils.getInstance().getScheduleDetailsByInstanceId(taskInputInstance);
            
            if(isCustomReport){
                // Custom reports use their stored report name directly as both the PDF and CSV
                // view, so no parameters or device checks are added.
                pdfReportViewName = reportName;
                csvReportViewName = reportName;
            } else {
                // Built-in reports get a view string in the form "name;key=value,...".
                // generateBulkNipperReport parses this format by splitting on ";" and then on ",",
                // so values here must not contain commas or "=" signs.
                pdfReportViewName = "GeneratePDFForSchedules;CUSTOMIZE_DATA_VIEWNAME="+reportName+",TIME_DURATION="+reportDuration + ",SCHEDULED_EXECUTION=true,"
                        + "CREATED_LOGIN_ID"+"="+createdLoginID;
                
                if(dobj.containsTable("NCMPollingCriteria")) {
                    selectQueryId = (Long)dobj.getFirstValue("NCMPollingCriteria","QUERYID");
                    ArrayList deviceList = (ArrayList)getDeviceListForReport(selectQueryId,createdLoginID);
                    // An empty device list aborts the run before any report is generated or
                    // audited. The abort sends a failure mail and, unless mail is skipped, a "no
                    // device" notification through the task's email workflow. It also pushes a
                    // ScheduleFailure alert to all admins.
                    if(deviceList.size() == 0) {
                        logger.severe("*** No devices available to perform report : " + reportName);
                        String type = "Report Generation";
                        SchedulingUtils.getInstance().sendScheduleFailedEmail(IAMEncoder.encodeHTML(scheduleName), type,createdLoginID);
                        if(!skipMail){
                            logger.severe("### Proceeding with mail notification for Report Generation");
                            String  subject = MessageFormat.format(NmsUtil.GetString("ncm.Schedule.NoDeviceAvailableSubject"), type,scheduleName);
                            Object taskInputInstanceObject  = taskInputInstance;
                            SchedulingUtils.getInstance().executeEmailWorkFlow( taskInputInstanceObject, MessageFormat.format( NmsUtil.GetString("ncm.Schedule.DeviceNotAvailableBody"), scheduleName), "",false,false,subject);
                        }
                        Map notificationData = new HashMap();    
                        notificationData.put("Content",IAMEncoder.encodeHTML(scheduleName) +":"+NmsUtil.GetString("ncm.Error.ExecutionFailed")+". "+ NmsUtil.GetString("ncm.Schedule.NoDeviceAvailableForExecution"));
                        notificationData.put("formattedDate", generatedTime);
                        notificationData.put("CreatedUserId", createdLoginID);
                        notificationData.put("Type", "ScheduleFailure");
                        NCMPushNotificationUtil.getInstance().alertAllAdminsInstantly("opm_loadScheduleNotification", notificationData);

                        // The creator gets a direct alert as well when isAdminServer is false for
                        // their login, since the all-admins alert may not reach them.
                        if (!NCMUserMgmtUtil.getInstance().isAdminServer(createdLoginID)) {
                            List userIds = new ArrayList();
                            userIds.add(createdLoginID);
                            NCMPushNotificationUtil.getInstance().alertInstantly("opm_loadScheduleNotification", notificationData, userIds);
                        }

                        // The early return skips the audit at the end of the method for this
                        // failed run.
                        return;
                    }    
                } else {
                    // Device-group path: the group id comes from the schedule's polling details,
                    // and the same empty-list abort is applied to the group's devices.
                    Long dg_id = (Long)dobj.getFirstValue("NCMPollingDeviceGroup","DEVICE_GROUP_ID");
                    if(dg_id != null) {
                        ArrayList deviceList = (ArrayList)getDeviceListForDGReport(createdLoginID, dg_id);
                        if(deviceList.size() == 0) {
                            logger.severe("*** No devices available to perform report : " + reportName);
                            String type = "Report Generation";
                            SchedulingUtils.getInstance().sendScheduleFailedEmail(IAMEncoder.encodeHTML(scheduleName), type,createdLoginID);
                            if(!skipMail){
                                logger.severe("### Proceeding with mail notification for Report Generation");
                                String  subject = MessageFormat.format(NmsUtil.GetString("ncm.Schedule.NoDeviceAvailableSubject"), type,scheduleName);
                                Object taskInputInstanceObject  = taskInputInstance;
                                SchedulingUtils.getInstance().executeEmailWorkFlow( taskInputInstanceObject, MessageFormat.format( NmsUtil.GetString("ncm.Schedule.DeviceNotAvailableBody"), scheduleName), "",false,false,subject);
                            }
                            Map notificationData = new HashMap();    
                            notificationData.put("Content",IAMEncoder.encodeHTML(scheduleName) +":"+NmsUtil.GetString("ncm.Error.ExecutionFailed")+". "+ NmsUtil.GetString("ncm.Schedule.NoDeviceAvailableForExecution"));
                            notificationData.put("formattedDate", generatedTime);
                            notificationData.put("CreatedUserId", createdLoginID);
                            notificationData.put("Type", "ScheduleFailure");
                            NCMPushNotificationUtil.getInstance().alertAllAdminsInstantly("opm_loadScheduleNotification", notificationData);

                            if (!NCMUserMgmtUtil.getInstance().isAdminServer(createdLoginID)) {
                                List userIds = new ArrayList();
                                userIds.add(createdLoginID);
                                NCMPushNotificationUtil.getInstance().alertInstantly("opm_loadScheduleNotification", notificationData, userIds);
                            }

                            return;                         
                        }
                    }
                    Row dg_row = new Row("NCMDeviceGroup");
                    dg_row.set("DEVICE_GROUP_ID",dg_id);
                    DataObject dgDobj = persistence.get("NCMDeviceGroup",dg_row);
                    // The group's stored select query id becomes QUERY_ID. This lets the report
                    // resolve the same devices that were just checked.
                    selectQueryId = (Long)dgDobj.getFirstValue("NCMDeviceGroup","SELECTQUERYID");
                    String dgName = (String)dgDobj.getFirstValue("NCMDeviceGroup","DEVICE_GROUP_NAME");
                    pdfReportViewName = pdfReportViewName + ",DG_ID="+dg_id.toString();
                }
                // Example result for a group schedule:
                // "GeneratePDFForSchedules;CUSTOMIZE_DATA_VIEWNAME=DeviceStatusReport_RTab,TIME_DURATION=<duration>,SCHEDULED_EXECUTION=true,CREATED_LOGIN_ID=1,DG_ID=5,QUERY_ID=9".
                pdfReportViewName = pdfReportViewName +",QUERY_ID="+selectQueryId;
            }
        } else {
            // The custom report id is the text after the first underscore. For example,
            // "NCMComplianceCustomReportsView_12" gives "12", which new Long turns into crId 12. A
            // suffix that is not numeric throws NumberFormatException.
            String crIdString = reportName.substring(reportName.indexOf("_")+1);
            DataObject crDO = persistence.get("NCMCustomReports", (Criteria) null);
            crId = new Long(crIdString);
            Criteria cri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), crId, 0);
            // All custom report rows are loaded, and the title is picked from the one whose
            // CUSTOMREPORTID equals crId.
            title = (String)crDO.getValue("NCMCustomReports", "CUSTOMREPORTNAME", cri);
            logger.finest("Going to schedule report:"+reportName+ " login:"+ createdLoginID+ " Title:"+title);
            // The PDF view carries only the custom report id; the CSV view below carries the saved
            // resource and option selections as query parameters.
            pdfReportViewName = "NCMComplianceCustomReportsView;CRID="+crId;
            
            CustomReportUtil customReportUtil = CustomReportUtil.getInstance();
            
            // gets the saved compreports resource ids from db
            long[] resIds = customReportUtil.getResourceIdsOfSavedCR(crId);
            
            // gets the saved compreports details (selected radio buttons) from db.
            HashMap compCRDetailsMap = customReportUtil.complianceDetailsOfSavedCR(crId);

            String resourceIds_Param = customReportUtil.getLongArrayAsString(resIds);
            String show_Param = (String)compCRDetailsMap.get("SHOW");
            String compOption_Name = (String)compCRDetailsMap.get("COMP_OPTION"); // gives us the value of saved compliance option.
            long[] compOption_Value = (long[])compCRDetailsMap.get("VALUE");
            String compOption_Param = customReportUtil.getLongArrayAsString(compOption_Value);
            
            
           
            //pick the CSV view for the saved compliance option
                if(compOption_Name.equals("POLICYIDS")) {// Compreports for Policies with Devices
                    // set the CSV view Name when CR is saved with policy ids
                    csvReportViewName = "NCMComplianceCustomReportPolicyCSVReport";
                }
                else if(compOption_Name.equals("RGIDS")) {// Compreports for Rulegroups with Devices
                    // get csv report for rule groups
                    csvReportViewName = "NCMComplianceCustomReportRuleGroupCSVReport";
                }
                else if(compOption_Name.equals("RULEIDS")) {// Compreports for Rules with Devices
                    // get comp. rules report for its too
                    csvReportViewName = "NCMComplianceCustomReportRuleCSVReport";
                } 
            // The saved option name also becomes the parameter key. For example, RULEIDS gives
            // "NCMComplianceCustomReportRuleCSVReport?RESOURCEIDS=...&SHOW=...&RULEIDS=...". An
            // option outside the three handled names leaves the view name empty, with only the
            // query string.
            csvReportViewName = csvReportViewName+"?RESOURCEIDS="+resourceIds_Param+"&SHOW="+show_Param+"&"+compOption_Name+"="+compOption_Param;
            // Compliance custom reports may also use a stored REPORT_FILE_TYPE; without one they
            // stay on PDF.
            String fileType = this.getReportFileType(taskInputInstance);
            if(fileType != null ) reportFileType=fileType;
        }
        String subject = null;
        String message = null;
        // ccAddress is never filled in this method, so only the To addresses from NCM_To_Address
        // receive mail.
        ArrayList toAddress = new ArrayList();
        ArrayList ccAddress = new ArrayList();
        String fromAddress = null;
        if(!skipMail){
            Row emailRecipientsRow = new Row("NCMEmailRecipients");
            emailRecipientsRow.set("INSTANCE_ID",taskInputInstance );
            // Recipients come from two steps: the schedule instance maps to an email task input
            // id, and that id keys both the subject row and the To address rows.
            dObj = persistence.get("NCMEmailRecipients",emailRecipientsRow );
            Long inputId = (Long)dObj.getFirstValue("NCMEmailRecipients", "NCM_INPUT_ID");
            logger.log(Level.FINEST, "Email Task Input Id : {0}", inputId);
            Row emailRow = new Row("NCM_Email_Task_Input");
            emailRow.set("NCM_INPUT_ID", inputId);
            dObj = persistence.get("NCM_Email_Task_Input", emailRow);
            emailRow = dObj.getFirstRow("NCM_Email_Task_Input");
            subject = (String) emailRow.get("SUBJECT");
            message = (String) emailRow.get("MESSAGE");
            // The body is a fixed greeting signed with the product name, whatever MESSAGE holds in
            // the email task input.
            message = "Hello,<br><br>Please find the attached report<br><br>Regards,<br>" + NCMMessageUtil.getInstance().getProductName()+" Team" ;
            if(isNipperReport){
                // Nipper reports are not attached to mail. Their message points users to the
                // schedule audit page, and they get a default subject when none was stored.
                subject = subject == null?"Reports from NCM Nipper schedule" : subject;
                message = "Hello,<br><br>Reports generated successfully. Please check for the reports in Settings -> Schedule -> Schedule audit page.<br><br>Regards,<br>" + NCMMessageUtil.getInstance().getProductName()+" Team" ;
            }
            fromAddress = NCMClientUtil.getInstance().getDefaultFromAddress();
            Criteria criteria = new Criteria(new Column("NCM_To_Address", "NCM_INPUT_ID"), inputId, 0);
            dObj = persistence.get("NCM_To_Address", criteria);
            Iterator iterator = dObj.getRows("NCM_To_Address");
            Row toRow = null;
            while(iterator.hasNext()) {
                toRow = (Row)iterator.next(); 
                toAddress.add(toRow.get("NCM_TO_ADDRESS"));
            }
        }
        String relativeFilePathName = null;
        // Format dispatch. "PDF" goes to the attachment mailer unless it is a Nipper report. "CSV"
        // uses the CSV view. Nipper reports (always "PDF" here) take the last branch. Any other
        // file type matches no branch and leaves the path null for the audit.
        if (reportFileType.equals("PDF") && !isNipperReport) {
            relativeFilePathName = EmailReportUtil.getInstance().sendEmailWithPdfAttachment(fromAddress,toAddress,ccAddress,subject,message, pdfReportViewName, title, false, createdLoginID, null, skipMail);
        } else if (reportFileType.equals("CSV")) {
              logger.log(Level.FINE, "Going to create CSV file...");
            try  {
                relativeFilePathName = EmailReportUtil.getInstance().sendEmailWithCsvAttachment(fromAddress,toAddress,ccAddress,subject,message, csvReportViewName, title,  false, createdLoginID, skipMail);
            }catch(Exception e) {
                try {
                    // When CSV generation fails, "Not Available" is recorded in the audit right
                    // away, and that value is also passed to the final audit call.
                    relativeFilePathName = "Not Available";
                    logger.log(Level.ALL,"Exception in sending CSV Schedule Report File"+e);
                    SchedulingUtils.getInstance().addScheduleAudit(store, relativeFilePathName);
                    logger.log(Level.ALL,"Schedule audit completed .................");
                } catch (Exception ex){
                    logger.log(Level.SEVERE, "Exception while adding schedule Audit", ex);
                }
            }
        } else if (isNipperReport) {
            // The audited value for Nipper runs is the execution id in the form
            // "NIPPER_EXECUTIONID=<id>"; the id is 0 if generation failed.
            relativeFilePathName = "NIPPER_EXECUTIONID="+generateBulkNipperReport(pdfReportViewName, title, createdLoginID);
            if((toAddress!= null && toAddress.size()>0) || (ccAddress != null && ccAddress.size() > 0)) {
                try {
                    // The mail carries no attachment. Send failures are logged at INFO and do not
                    // stop the audit.
                    EmailReportUtil.getInstance().sendEmail(fromAddress, toAddress, ccAddress, subject, message, null);
                }catch(Exception e){
                    logger.log(Level.INFO,"Exception while sending email after successful generation of report",e);
                }
            }
        }

        // The audit records the relative path returned by the mailer, the Nipper execution marker,
        // "Not Available", or null.
        SchedulingUtils.getInstance().addScheduleAudit(store, relativeFilePathName);
    }
    
    /**
     * Resolves the group's select query id, then the resource ids visible to the login. Any
     * exception is logged and null is returned instead of a list.
     */
    public List getDeviceListForDGReport(Long loginID, Long dg_id) throws Exception {
        List resourceIdList = null ;
        try {
            DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
            long queryId = deviceChooserUtil.getDeviceGroupSelectQueryID(dg_id);
            resourceIdList =deviceChooserUtil.getAssociatedResourceIdsUsingSQForUser(queryId,loginID);
        }catch(Exception e)
        {
            logger.log(Level.INFO,"###Exception while retrieving device list for DG",e);
        }
        return resourceIdList ;
    }

    /**
     * Returns null for a null queryID or when the lookup throws. Otherwise it returns the resource
     * ids from the query that the login may see.
     */
    public List getDeviceListForReport(Long queryID,Long loginID) throws Exception {
        List resourceIdList = null ;
        try {
            if(queryID!= null){
                DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
                resourceIdList =deviceChooserUtil.getAssociatedResourceIdsUsingSQForUser(queryID,loginID);
            }
        }catch(Exception e)
        {
            logger.log(Level.INFO,"###Exception while retrieving device list",e);
        }
        return resourceIdList ;
    }

    /**
     * Builds one query that joins NCMScheduleReport, NCMScheduleRT, NCMScheduleRTTime and
     * Task_Input on INSTANCE_ID, and then joins NCMSchedule through SCHEDULE_ID. This reads back
     * the report name, duration and creator login written by createSchedule.
     */
    public SelectQuery getScheduledReportInfoSQ( Long taskInputInstanceId )throws Exception{
        SelectQuery sq = new SelectQueryImpl(new Table("NCMScheduleReport"));
        sq.addSelectColumn(new Column("NCMScheduleReport", "*"));
        sq.addSelectColumn(new Column("NCMScheduleRT", "*"));
        sq.addSelectColumn(new Column("NCMScheduleRTTime", "*"));
        sq.addSelectColumn(new Column("Task_Input", "INSTANCE_ID"));
        sq.addSelectColumn(new Column("NCMSchedule", "*"));
        Join join1=new Join("NCMScheduleReport", "NCMScheduleRT", new String[] { "INSTANCE_ID" }, new String[] {"INSTANCE_ID" },1);
        Join join3=new Join("NCMScheduleReport", "NCMScheduleRTTime", new String[] { "INSTANCE_ID" }, new String[] {"INSTANCE_ID" },1);
        Join join4=new Join("NCMScheduleReport", "Task_Input", new String[] { "INSTANCE_ID" }, new String[] {"INSTANCE_ID" },1);
        Join join5=new Join("Task_Input", "NCMSchedule", new String[] { "SCHEDULE_ID" }, new String[] {"SCHEDULE_ID" },1);
        sq.addJoin(join1);
        sq.addJoin(join3);
        sq.addJoin(join4);
        sq.addJoin(join5);
        Criteria cri = new Criteria(new Column("NCMScheduleReport","INSTANCE_ID"),taskInputInstanceId,0);
        sq.setCriteria(cri);
        return sq;
    }

    /**
     * Copies each array element, in order, into a new ArrayList; a null array throws
     * NullPointerException.
     */
    public List getAsList(String[] values){
        List list = new ArrayList();
        for(int i=0;i<values.length;i++){
            list.add(values[i]);
        }
        return list;
    }

    /**
     * Lazily creates one shared instance on first call; later calls return that same object.
     */
    public static ReportSchedulingUtils getInstance() {
        if(reportSchedulingUtils==null){
            reportSchedulingUtils= new ReportSchedulingUtils();
        }
        return reportSchedulingUtils;
    }

    /**
     * Returns VARIABLE_VALUE of the Default_Task_Input row stored under this instance id.
     * createSchedule writes the report file type there. It returns null when no such row exists.
     */
    public String getReportFileType(Long taskInputInstance) throws DataAccessException {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        String reportFileType=null;
        Criteria cri = new Criteria(new Column("Default_Task_Input","INSTANCE_ID"), taskInputInstance,0);
        DataObject dobj = persistence.get("Default_Task_Input", cri);
        Row defTaskInputRow = dobj.getRow("Default_Task_Input");
        if(defTaskInputRow!=null) {
            reportFileType = (String)defTaskInputRow.get("VARIABLE_VALUE");
        }
        return reportFileType;
    }

    /**
     * Nipper report generation without a prepared parameter map; the parameters are parsed from
     * the view string instead.
     */
    public Long generateBulkNipperReport(String viewName,String title,Long createdLoginID){
        return generateBulkNipperReport(viewName, title, createdLoginID, null);
    }

    /**
     * Creates a fresh output folder, turns the view string into request parameters unless a map is
     * given, and runs the Nipper generator. It returns the generator's execution id, or 0 when any
     * exception inside the try block is caught and printed.
     */
    public Long generateBulkNipperReport(String viewName,String title,Long createdLoginID, HashMap parameterMap){
        Long executionId = 0L;
        SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
        // Spaces and both kinds of slash become underscores, so the title is safe to use as one
        // folder name. A null title throws here, before the try block.
        title = title.replace(" ", "_").replace("/", "_").replace("\\", "_");
        // The folder name is the cleaned title plus "_" and a timestamp (month abbreviation, day,
        // hour, minutes, seconds), so each run normally gets its own directory.
        String folderName = title + "_" +df.format(new Date());
          File reportDirectory = new File(NCMServerUtil.SERVER_HOME + FS + REPORT_DIR+FS+folderName );
          if(!reportDirectory.exists()){
            reportDirectory.mkdirs();
        }
        try{
            if(parameterMap == null){
                parameterMap = new HashMap();
                // Parses "view;k1=v1,k2=v2" into viewName "view" and a map {k1=v1, k2=v2}. A token
                // without "=" makes substring throw, which ends the run with execution id 0.
                int index = viewName.indexOf(";");
                if (index != -1 ){
                  String paramString=viewName.substring(index+1,viewName.length());
                  viewName=viewName.substring(0,index);
                  StringTokenizer strTok=new StringTokenizer(paramString,",");
                  String tempStr=null;
                  int index1=-1;
                  String key=null;
                  String value=null;
                  while (strTok.hasMoreTokens()){
                    tempStr=strTok.nextToken();
                    index1=tempStr.indexOf("=");
                    key=tempStr.substring(0,index1);
                    value=tempStr.substring(index1+1,tempStr.length());
                    parameterMap.put(key,value);
                  }
                }
            }
            // The parsed map becomes the parameters of a synthetic request rooted at "/", so the
            // generator reads them as it would read HTTP request parameters.
            NCMHttpRequestWrapper requestWrapper = new NCMHttpRequestWrapper("/", parameterMap , new HashMap() );

            requestWrapper.setParameter("CREATED_LOGIN_ID",""+createdLoginID);
            requestWrapper.setParameter("REPORT_DIRECTORY", ""+reportDirectory.getAbsolutePath());
            // REPORT_URL holds only the folder name, while REPORT_DIRECTORY holds the absolute
            // path of the same folder.
            requestWrapper.setParameter("REPORT_URL",reportDirectory.getName() );
            
            ScheduleReportPdfGenerator pdfGen = new ScheduleReportPdfGenerator();      
            executionId = pdfGen.generateNipperReportforSchedule(requestWrapper);
        } catch (Exception e){   
            e.printStackTrace();
        }
        return executionId;
    }
    
    /**
     * Covers only ten report names, fewer than getReportNameTitleMap. Any other name, including
     * custom and firmware vulnerability reports, gets the literal title "Report".
     */
    public String getTitleforReport(String report) throws Exception{
        String title = "Report";
        switch (report) {
            case "ConflictReport_RTab":
                title = NmsUtil.GetString("ncm.vct.Startup-Running_Conflict_Report");
                break;
            case "ConfigChangesReport_RTab":
                title = NmsUtil.GetString("ncm.vct.Configuration_Changes_Report");
                break;
            case "ConfigChangeTrendReport_RTab":
                title = NmsUtil.GetString("ncm.vct.Configuration_Change_Trend_Report");
                break;
            case "HardwareInventoryReport_RTab":
                title = NmsUtil.GetString("ncm.vct.Hardware_Inventory_Report");
                break;
            case "DeviceStatusReport_RTab":
                title = NmsUtil.GetString("ncm.vct.Network_Health_Status_Report");
                break;
            case "OSVersionReport_RTab":
                title = NmsUtil.GetString("ncm.vct.Firmware_Inventory_Report");
                break;
            case "DeviceManagementStatusReport_RTab":
                title = NmsUtil.GetString("ncm.vct.Device_Management_Status_Report");
                break;
            case "DeviceModelReport_RTab":
                title = NmsUtil.GetString("ncm.vct.Device_Inventory_Report");
                break;
            case "ConfigurationAanlysis_Report":
                title = NmsUtil.GetString("ncm.mid.Configuration_Analysis_Report");
                break;
            case "SecurityAudit_Report":
                title = NmsUtil.GetString("ncm.mid.Security_Audit_Report");
                break;
            default:
                break;
        }
        return title;
    }
}
