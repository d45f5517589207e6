/*
 * Runs one scheduled configuration-automation job. It loads the run's automation settings in a
 * single joined query, attaches an audit row with the annotation and download type, and resolves
 * the target devices from a saved query narrowed by criteria for the schedule creator's login. It
 * then acts on each device according to the download type. Version, label and draft types upload
 * stored configurations, the config type uploads literal content or runs it as a script under one
 * bulk-execution record, and the REST type passes every device to the configlet utility in one
 * call. executeSchedule sets the persistence field before calling getResourceIds, which reads it.
 */
package com.adventnet.ncm.devicemgmt.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.api.NCMRESTConfigletUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMScheduleTask;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigAutomationTask extends NCMScheduleTask {
    private static Logger logger = Logger.getLogger(ConfigAutomationTask.class.getName());
    /**
     * Set at the start of every executeSchedule run and read by getResourceIds; it stays null
     * until the first run, so getResourceIds only works when called from executeSchedule.
     */
    private Persistence persistence = null;

    /**
     * Any exception from the lookups, the query, rendering or a device call ends the run and is
     * rethrown wrapped in a TaskExecutionException, so devices after the failing one in a loop are
     * not processed.
     */
    @Override
    public void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException {
        try {
            this.persistence = NCMLookupUtil.getInstance().getPersistence();
            DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
            Row taskInputRow = taskContext.getTaskInputRow();
            // INSTANCE_ID identifies this run's input rows and is the only filter on the query
            // built below.
            Long instanceId = (Long) taskInputRow.get("INSTANCE_ID");
            SelectQuery sq = new SelectQueryImpl(new Table("Task_Input"));
            sq.addSelectColumn(new Column("Task_Input", "*"));
            sq.addSelectColumn(new Column("NCMConfigAutomationInput", "*"));
            sq.addSelectColumn(new Column("NCMConfigAutomation", "*"));
            sq.addSelectColumn(new Column("NCMVersionDownloadInput", "*"));
            sq.addSelectColumn(new Column("NCMLabelDownloadInput", "*"));
            sq.addSelectColumn(new Column("NCMConfigDownloadInput", "*"));
            sq.addSelectColumn(new Column("NCMDraftDownloadInput", "*"));
            sq.addSelectColumn(new Column("NCMRESTConfigletInput", "*"));
            // The automation input and automation tables are joined with one join kind, and the
            // five per-type input tables with another, all on the automation input's INSTANCEID;
            // each branch below reads only the table that matches its download type.
            Join join = new Join("Task_Input", "NCMConfigAutomationInput", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCEID"}, 2);
            sq.addJoin(join);
            join = new Join("Task_Input", "NCMConfigAutomation", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2);
            sq.addJoin(join);
            join = new Join("NCMConfigAutomationInput", "NCMVersionDownloadInput", new String[]{"INSTANCEID"}, new String[]{"INSTANCEID"}, 1);
            sq.addJoin(join);
            join = new Join("NCMConfigAutomationInput", "NCMLabelDownloadInput", new String[]{"INSTANCEID"}, new String[]{"INSTANCEID"}, 1);
            sq.addJoin(join);
            join = new Join("NCMConfigAutomationInput", "NCMConfigDownloadInput", new String[]{"INSTANCEID"}, new String[]{"INSTANCEID"}, 1);
            sq.addJoin(join);
            join = new Join("NCMConfigAutomationInput", "NCMDraftDownloadInput", new String[]{"INSTANCEID"}, new String[]{"INSTANCEID"}, 1);
            sq.addJoin(join);
            join = new Join("NCMConfigAutomationInput", "NCMRESTConfigletInput", new String[]{"INSTANCEID"}, new String[]{"INSTANCEID"}, 1);
            sq.addJoin(join);
            Criteria cri = new Criteria(new Column("Task_Input", "INSTANCE_ID"), instanceId, 0);
            sq.setCriteria(cri);
            DataObject ncmConfigAutomationDO = this.persistence.get(sq);
            // getFirstValue takes the value from the first row of the named table, so only one
            // automation input row and one row per input table are used for this instance.
            String downloadType = (String) ncmConfigAutomationDO.getFirstValue("NCMConfigAutomationInput", "DOWNLOADTYPE");
            Object scheduleId = ncmConfigAutomationDO.getFirstValue("Task_Input", "SCHEDULE_ID");
            String comment = (String) ncmConfigAutomationDO.getFirstValue("NCMConfigAutomation", "ANNOTATION");
            Long loginID = (Long) ncmConfigAutomationDO.getFirstValue("NCMConfigAutomation", "LOGIN_ID");
            // The creator's login name serves as both the owner and the invoking user for every
            // device action below.
            String ownerName = NCMUserMgmtUtil.getInstance().getLoginName(loginID);
            Row configAutomationAuditRow = new Row("NCMConfigAutomationAudit");
            configAutomationAuditRow.set("ANNOTATION", comment);
            configAutomationAuditRow.set("DOWNLOADTYPE", downloadType);
            DataObject configAutomationAuditDO = new WritableDataObject();
            configAutomationAuditDO.addRow(configAutomationAuditRow);
            // The audit info is attached before any device work starts, so it is already set if a
            // later step throws.
            taskContext.setAuditInfo(configAutomationAuditDO);
            // The device list is resolved once and shared by every branch; if it is empty the
            // per-device loops do nothing, but the config branch still stores a bulk-execution
            // record and the REST branch still calls the configlet utility.
            ArrayList resourceIdList = this.getResourceIds(scheduleId, loginID);
            // The download type selects one of five branches; an unrecognised value is only
            // logged, and the task returns normally without touching any device.
            if (downloadType.equals("VERSION_BASED")) {
                Long versionId = (Long) ncmConfigAutomationDO.getFirstValue("NCMVersionDownloadInput", "VERSION_ID");
                String fileType = (String) ncmConfigAutomationDO.getFirstValue("NCMVersionDownloadInput", "DOWNLOADAS");
                for (int i = 0; i < resourceIdList.size(); ++i) {
                    Long resourceId = (Long) resourceIdList.get(i);
                    // "Both" expands to two uploads per device, Startup first and then Running;
                    // any other DOWNLOADAS value is passed through unchanged as the file type.
                    if (fileType.equals("Both")) {
                        deviceMgmtUtils.uploadConfigByVersionId(resourceId, ownerName, versionId, "Startup", ownerName, true);
                        deviceMgmtUtils.uploadConfigByVersionId(resourceId, ownerName, versionId, "Running", ownerName, true);
                        continue;
                    }
                    deviceMgmtUtils.uploadConfigByVersionId(resourceId, ownerName, versionId, fileType, ownerName, true);
                }
            } else if (downloadType.equals("LABEL_BASED")) {
                // A single label name from the input row is applied to every device.
                String labelName = (String) ncmConfigAutomationDO.getFirstValue("NCMLabelDownloadInput", "LABELNAME");
                for (int i = 0; i < resourceIdList.size(); ++i) {
                    Long resourceId = (Long) resourceIdList.get(i);
                    deviceMgmtUtils.uploadConfigByLabel(resourceId, ownerName, labelName, ownerName, true);
                }
            } else if (downloadType.equals("DRAFT_BASED")) {
                Long draftId = (Long) ncmConfigAutomationDO.getFirstValue("NCMDraftDownloadInput", "DRAFT_ID");
                String fileType = (String) ncmConfigAutomationDO.getFirstValue("NCMDraftDownloadInput", "DOWNLOADAS");
                for (int i = 0; i < resourceIdList.size(); ++i) {
                    Long resourceId = (Long) resourceIdList.get(i);
                    // Same expansion as the version branch: "Both" uploads the draft as Startup
                    // and then as Running.
                    if (fileType.equals("Both")) {
                        deviceMgmtUtils.uploadConfigByDraftId(resourceId, ownerName, draftId, "Startup", ownerName, true);
                        deviceMgmtUtils.uploadConfigByDraftId(resourceId, ownerName, draftId, "Running", ownerName, true);
                        continue;
                    }
                    deviceMgmtUtils.uploadConfigByDraftId(resourceId, ownerName, draftId, fileType, ownerName, true);
                }
            } else if (downloadType.equals("CONFIG_BASED")) {
                // The stored contents are read into a byte array once, so the same bytes can be
                // reused for every device and for template variable extraction.
                InputStream configContentStream = (InputStream) ncmConfigAutomationDO.getFirstValue("NCMConfigDownloadInput", "CONFIG_CONTENTS");
                boolean backupEnabled = (Boolean) ncmConfigAutomationDO.getFirstValue("NCMConfigDownloadInput", "BACKUP_ENABLED");
                byte[] configContent = VersionUtils.getByteArrayFromStream(configContentStream);
                String fileType = (String) ncmConfigAutomationDO.getFirstValue("NCMConfigDownloadInput", "DOWNLOADAS");
                String templateName = (String) ncmConfigAutomationDO.getFirstValue("NCMConfigDownloadInput", "TEMPLATE_NAME");
                boolean isFileImport = (Boolean) ncmConfigAutomationDO.getFirstValue("NCMConfigDownloadInput", "FILE_IMPORT");
                // Stays empty unless a template file is rendered; script runs with FILE_IMPORT
                // then look up each device's text in it by resource id.
                HashMap varValResMap = new HashMap();
                // Rendering failures are logged. For script runs they end the task; otherwise
                // they are swallowed so the upload still runs.
                try {
                    if (isFileImport) {
                        String fileLocation = CustomTemplateUtil.getInstance().getTemplateFileLocation();
                        String fileName = (String) ncmConfigAutomationDO.getFirstValue("NCMConfigDownloadInput", "FILENAME");
                        File templateFile = new File(fileLocation + File.separator + fileName);
                        // getCanonicalPath resolves relative segments, so the prefix test below
                        // compares the resolved directory rather than the joined string.
                        String parentPath = templateFile.getParentFile().getCanonicalPath();
                        String serverHome = NCMServerUtil.SERVER_HOME + File.separator + "templates";
                        // only template files inside the server's templates directory are read
                        if (templateFile.exists() && parentPath.startsWith(serverHome)) {
                            InputStream inputStream = new FileInputStream(templateFile);
                            byte[] fileBytes = VersionUtils.getByteArrayFromStream(inputStream);
                            CustomTemplateUtil customTemplateUtil = CustomTemplateUtil.getInstance();
                            // Variable names are taken from the configuration content, and the
                            // template file then supplies their values; the VAR_VALUES_RES_MAP
                            // entry maps each resource id to its rendered text.
                            String[] varNames = customTemplateUtil.getTemplateVariableNames(new String(configContent));
                            HashMap allMap = CustomTemplateUtil.getInstance().getHashMapFromTemplateFile(fileBytes, templateName, varNames, new String(configContent));
                            varValResMap = (HashMap) allMap.get("VAR_VALUES_RES_MAP");
                            String fileNamepath = fileLocation + File.separator + fileName;
                            // The template file is deleted once it has been read, but only when
                            // the configured template directory itself starts with the server's
                            // templates path.
                            if (fileLocation.startsWith(serverHome)) {
                                NCMAudit.getInstance().deleteFile(fileLocation, new File(fileNamepath));
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception in Rendering File Contents ", e);
                    if (fileType.contains("Script")) {
                        throw e;
                    }
                }
                Long bulkExecutionId = null;
                CustomTemplateUtil templateUtil = CustomTemplateUtil.getInstance();
                boolean isScript = fileType.contains("Script");
                boolean isAdvanced = fileType.equals("AdvancedScript");
                // One bulk-execution record covers the whole device list and is stored before any
                // device is contacted; its EXECUTION_ID links every upload and script run of this
                // run.
                DataObject dobj = templateUtil.getBulkExecutionDO(templateName, resourceIdList, ownerName, "CustomTemplates", isScript, isAdvanced);
                logger.log(Level.FINEST, "Going to add Bulk Execution Info");
                // Stored through getNewTxnPersistence rather than the persistence field; the
                // EXECUTION_ID is read from the object this call returns.
                dobj = NCMLookupUtil.getInstance().getNewTxnPersistence().add(dobj);
                logger.log(Level.FINEST, "Successfully added Bulk Execution Info");
                bulkExecutionId = (Long) dobj.getFirstValue("NCMBulkExecution", "EXECUTION_ID");
                for (int i = 0; i < resourceIdList.size(); ++i) {
                    Long resourceId = (Long) resourceIdList.get(i);
                    // Checked before the script test: "Both" uploads the same content to Startup
                    // and then to Running.
                    if (fileType.equals("Both")) {
                        deviceMgmtUtils.uploadConfigContentToDevice(resourceId, "Startup", ownerName, ownerName, configContent, true, true, bulkExecutionId);
                        deviceMgmtUtils.uploadConfigContentToDevice(resourceId, "Running", ownerName, ownerName, configContent, true, true, bulkExecutionId);
                        continue;
                    }
                    // Any file type containing "Script", including "AdvancedScript", runs the
                    // content as commands instead of uploading it; with FILE_IMPORT, the
                    // per-device rendered text from the map replaces the raw content.
                    if (fileType.contains("Script")) {
                        String contents = new String(configContent);
                        if (isFileImport) {
                            contents = (String) varValResMap.get(resourceId);
                        }
                        HashMap userInputProperties = new HashMap<>();
                        userInputProperties.put("CommandToExecute", contents);
                        deviceMgmtUtils.scriptExecuteAction(resourceId, ownerName, ownerName, userInputProperties, backupEnabled, bulkExecutionId);
                        continue;
                    }
                    // Any other file type is passed to the upload as given.
                    deviceMgmtUtils.uploadConfigContentToDevice(resourceId, fileType, ownerName, ownerName, configContent, true, true, bulkExecutionId);
                }
            } else if (downloadType.equals("REST_CONFIGLET")) {
                // Every REST configlet setting comes from the first NCMRESTConfigletInput row and
                // is packed into execParams for a single call.
                Long oprationId = (Long) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "OPERATION_ID");
                String oprationName = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "OPERATION_NAME");
                String action = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "ACTION");
                String requestType = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "REQUEST_TYPE");
                String apiURL = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "API_URL");
                String postData = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "POST_DATA");
                String postJSONData = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "POST_JSON_DATA");
                String actualPostJSONData = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "ACTUAL_POST_JSON_DATA");
                Boolean backupEnabled = (Boolean) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "BACKUP_ENABLED");
                String initialJSONData = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "INITIAL_JSON_DATA");
                String response_type = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "RESPONSE_TYPE");
                String response_path = (String) ncmConfigAutomationDO.getFirstValue("NCMRESTConfigletInput", "RESPONSE_PATH");
                Map execParams = new HashMap<>();
                // postData and postJSONData are added only when they are non-null and non-empty,
                // so a missing key means no body of that kind; the other entries are always put,
                // even when their value is null.
                if (postData != null && !"".equals(postData)) {
                    execParams.put("postData", postData);
                }
                if (postJSONData != null && !"".equals(postJSONData)) {
                    execParams.put("postJSONData", postJSONData);
                }
                execParams.put("ACTUAL_POST_JSON_DATA", actualPostJSONData);
                execParams.put("OPERATIONID", oprationId);
                execParams.put("NAME", oprationName);
                execParams.put("requestType", requestType);
                execParams.put("operation", "General");
                execParams.put("apiURL", apiURL);
                execParams.put("INVOKED_BY", ownerName);
                execParams.put("backupEnabled", backupEnabled);
                execParams.put("INITIAL_JSON_DATA", initialJSONData);
                execParams.put("RESPONSE_TYPE", response_type);
                execParams.put("RESPONSE_PATH", response_path);
                // Unlike the other branches, all devices are handled by one call, which also
                // receives the creator's login id rather than only the login name.
                NCMRESTConfigletUtil.getInstance().executeRESTConfiglets(loginID, resourceIdList, oprationId, action, execParams);
            } else {
                logger.severe("Unknown download type " + downloadType + " in download. Skipping download operation");
            }
        } catch (Exception e) {
            throw new TaskExecutionException("Exception in config task automation", e);
        }
    }

    /**
     * Rebuilds the saved query linked to the schedule, ANDs in the device criteria for the
     * creating login, and returns the RESOURCEID values of the NCMDevices rows in the result in
     * iteration order; the list may be empty.
     */
    private ArrayList getResourceIds(Object scheduleId, Long schCreatedLoginID) throws Exception {
        Row row = new Row("NCMConfigAutomationQuery");
        row.set("SCHEDULE_ID", scheduleId);
        // The lookup matches on SCHEDULE_ID, and only the first row's QUERYID is used.
        DataObject dataObject = this.persistence.get("NCMConfigAutomationQuery", row);
        Long queryId = (Long) dataObject.getFirstValue("NCMConfigAutomationQuery", "QUERYID");
        SelectQuery sq = QueryUtil.getSelectQuery(queryId);
        Criteria user_criteria = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(schCreatedLoginID);
        Criteria criteria = sq.getCriteria();
        // and() returns a new combined criteria, so the result is assigned back; when the saved
        // query has no criteria, the user criteria are used on their own.
        criteria = criteria != null ? criteria.and(user_criteria) : user_criteria;
        sq.setCriteria(criteria);
        DataObject resourceDO = this.persistence.get(sq);
        ArrayList resourceIdList = new ArrayList<>();
        // Only NCMDevices rows are read, so the saved query must select that table for any device
        // to be found.
        Iterator it = resourceDO.get("NCMDevices", "RESOURCEID");
        while (it.hasNext()) {
            resourceIdList.add(it.next());
        }
        return resourceIdList;
    }

    /**
     * Left empty: nothing in this class tracks a stop request, so the loops in executeSchedule run
     * to the end.
     */
    @Override
    public void stopTask() throws TaskExecutionException {
    }
}
