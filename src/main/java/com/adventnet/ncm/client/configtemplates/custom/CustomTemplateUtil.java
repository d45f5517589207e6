/*
 * Manages custom configuration templates. It turns an uploaded CSV of variable values into
 * template text for each device, records a bulk execution in the database and runs it on a
 * background thread, and reads back templates, execution status and results. executeTemplate
 * builds the execution rows through getBulkExecutionDO and persists them. It then schedules a
 * ConfigPushTask, which either uploads the file content or executes a script on each resource; the
 * returned execution id is what getExecutionResultInfo, getDevicesExecutionStatus and
 * getCustomTemplateResultDO later query. getHashMapFromTemplateFile produces the
 * resource-id-to-content map that executeTemplate takes as varValueMap. Most instance methods read
 * one static Persistence that is assigned only when getInstance first builds the singleton.
 */
package com.adventnet.ncm.client.configtemplates.custom;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.api.CLIConfigletUtil;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.schedule.ScheduleUtils;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMTopoUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>CustomTemplateUtil</code> class contains some common utility methods used in Custom
 * Template.
 */
public class CustomTemplateUtil {

    /**
     * Platform path separator, used by getTemplateFileLocation to append the templates folder to
     * the server home path.
     */
    public static final String FS = System.getProperty("file.separator");
    /**
     * Falls back to the relative path ".." when the server.home property is unset;
     * getTemplateFileLocation resolves it to a canonical absolute path.
     */
    private static final String SERVERHOME = System.getProperty("server.home", "..");
    /**
     * The three execution-mode keys below are compared against templateType in executeTemplate and
     * ConfigPushTask.run, and they key both type maps.
     */
    public static final String TFTP_FILE_TRANSFER_MODE = "TFTP_FILE_TRANSFER_MODE";
    public static final String COMMAND_LINE_MODE = "COMMAND_LINE_MODE";
    public static final String ADVANCED_COMMAND_LINE_MODE = "ADVANCED_COMMAND_LINE_MODE";
    public static final String EXECUTE_ACTION_IMAGE = "/images/icon_execute.gif";
    /**
     * A LinkedHashMap keeps the display labels in insertion order (file transfer, command line,
     * advanced command line), so callers iterating it always see that fixed order.
     */
    public static final LinkedHashMap TYPE_DISPLAY_MAP = new LinkedHashMap();
    /**
     * Icon paths keyed by the same mode constants as TYPE_DISPLAY_MAP.
     */
    public static final HashMap TYPE_IMAGE_MAP = new HashMap();
    /**
     * Lazily created by getInstance on its first call and then reused for the life of the class.
     */
    private static CustomTemplateUtil templateUtil = null;
    /**
     * Stays null until the first getInstance call runs the constructor; instance methods that use
     * it depend on that call having succeeded.
     */
    private static Persistence persistence = null;
    private static Logger logger = Logger.getLogger(CustomTemplateUtil.class.getName());

    static {

        // Label lookups can throw; the failure is logged and the display map may be left partly
        // filled, while the image map below is still filled because it sits outside the try.
        try {
            TYPE_DISPLAY_MAP.put(TFTP_FILE_TRANSFER_MODE, NmsUtil.GetString("jsp.configtemplates.custom.CreateTemplate.Ftp"));
            TYPE_DISPLAY_MAP.put(COMMAND_LINE_MODE, NmsUtil.GetString("jsp.configtemplates.custom.CreateTemplate.Sem"));
            TYPE_DISPLAY_MAP.put(ADVANCED_COMMAND_LINE_MODE, NmsUtil.GetString("jsp.configtemplates.custom.CreateTemplate.ASem"));
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in pushing configuration through CustomTemplates[In property File No entry for execution mode types]", e);
        }
        TYPE_IMAGE_MAP.put(TFTP_FILE_TRANSFER_MODE, "/images/icon_tftp_mode.gif");
        TYPE_IMAGE_MAP.put(COMMAND_LINE_MODE, "/images/icon_script_mode.gif");
        TYPE_IMAGE_MAP.put(ADVANCED_COMMAND_LINE_MODE, "/images/icon_adv_script_mode.gif");

    }

    /**
     * Private so instances come only from getInstance; it assigns the shared static persistence
     * used by most query methods.
     */
    private CustomTemplateUtil() throws Exception {
        persistence = NCMLookupUtil.getInstance().getPersistence();
    }

    /**
     * Returns an instance of CustomTemplateUtil
     *
     * @return CustomTemplateUtil object
     * @throws Exception if creation of CustomTemplateUtil fails.
     */
    public static CustomTemplateUtil getInstance() throws Exception {
        // The first call constructs and stores the instance; every later call returns that same
        // object.
        if (templateUtil == null) {
            templateUtil = new CustomTemplateUtil();
        }
        return templateUtil;
    }

    /**
     * Executes the template with the given information.
     *
     * @param templateId id of the template.
     * @param templateName name of the template.
     * @param templateType as String.
     * @param resourceIdList as List of resource ids.
     * @param loginName of the user.
     * @param fileContents content to push.
     * @param backupEnabled whether backup is enabled.
     */
    public Long executeTemplate(String templateId, String templateName, String templateType, List resourceIdList, String loginName, byte[] fileContents, boolean backupEnabled) throws Exception {
        // Passes a null variable map, so the pushed content is the same fileContents for every
        // resource.
        return executeTemplate(templateId, templateName, templateType, resourceIdList, loginName, fileContents, backupEnabled, null);
    }

    /**
     * Chooses the mode flags, records the execution, and schedules the push. It returns the new
     * EXECUTION_ID as soon as the task is queued, without waiting for any device to finish.
     */
    public Long executeTemplate(String templateId, String templateName, String templateType, List resourceIdList, String loginName, byte[] fileContents, boolean backupEnabled, HashMap varValueMap) throws Exception {

        DeviceMgmtUtils.getInstance();
        String type = "CustomTemplates";
        String operationName = "";
        Long bulkExecutionId = null;
        boolean isScriptExecution = false;
        boolean isAdvancedScriptExecution = false;
        // COMMAND_LINE_MODE sets only the script flag, ADVANCED_COMMAND_LINE_MODE sets both flags,
        // and every other value, including TFTP_FILE_TRANSFER_MODE, is treated as an upload.
        if (templateType.equals(COMMAND_LINE_MODE)) {
            isScriptExecution = true;
            operationName = "ScriptExecution";
        } else if (templateType.equals(ADVANCED_COMMAND_LINE_MODE)) {
            isScriptExecution = true;
            isAdvancedScriptExecution = true;
            operationName = "ScriptExecution";
        } else {
            operationName = "Upload";
        }

        // With no resources selected, the resource ids are taken from the keys of the per-resource
        // map built from the uploaded file; they are appended to the caller's list, which is the
        // same list the push task later iterates.
        if (resourceIdList.size() == 0 && varValueMap.size() > 0) {
            logger.log(Level.ALL, "VALUES ARE READ FROM FILE");
            Iterator it_resId = varValueMap.keySet().iterator();
            while (it_resId.hasNext()) {
                Long resId = (Long) it_resId.next();
                resourceIdList.add(resId);
            }
        }

        // The bulk execution row, one detail row and one status row per resource are built
        // together so they are added in a single call.
        DataObject dobj = getBulkExecutionDO(templateName, resourceIdList, loginName, type, isScriptExecution, isAdvancedScriptExecution);
        logger.log(Level.FINEST, "Going to add Bulk Execution Info");
        Persistence persistenceNT = NCMLookupUtil.getInstance().getNewTxnPersistence();
        // The DataObject returned by add is the one read below for the EXECUTION_ID assigned to
        // the new row.
        dobj = persistenceNT.add(dobj);
        logger.log(Level.FINEST, "Successfully added Bulk Execution Info");
        // Notifies the grid view that an NCMBulkExecution row was added.
        NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMBulkExecution");
        logger.log(Level.FINEST, "Going to schedule the Bulk Execution");
        // Read from the persisted object, because the id only exists once the rows have been
        // added.
        bulkExecutionId = (Long) dobj.getFirstValue("NCMBulkExecution", "EXECUTION_ID");
        ConfigPushTask timerTask = new ConfigPushTask(templateType, resourceIdList, loginName, fileContents, operationName, backupEnabled, bulkExecutionId, varValueMap);
        // Runs once after a 100 ms delay on the shared executor; from here on, failures happen on
        // another thread and are only logged, never thrown to this caller.
        NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 100, TimeUnit.MILLISECONDS);
        logger.log(Level.FINEST, "Successfully scheduled the Bulk Execution");
        return bulkExecutionId;
    }

    /**
     * Joins the strings with bare commas; for example ["a", "b"] gives "a,b", and an empty list
     * gives "".
     */
    private String getAsStringValue(List list_strings) {
        String strValue = "";
        int len = list_strings.size();
        for (int i = 0; i < len; i++) {
            String item = (String) list_strings.get(i);
            if (i > 0) {
                strValue = strValue + "," + item;
            } else {
                strValue = item;
            }
        }
        return strValue;
    }

    /**
     * To check whether the variable names matches the variables that is uploaded in the csv file.
     *
     * @param varNames array with the variables from the template.
     * @param varNamesFromFile the variables from the uploaded file.
     * @return String with missing and unwanted variable names. Will return null if there is no
     * mismatch in variables.
     */
    public String isFileContainsAllVar(String[] varNames, String[] varNamesFromFile) throws Exception {
        // A null varNames means the template has no variables: a null header, or a header holding
        // only the RESOURCE column (length 1), is accepted; any extra column is reported as an
        // error.
        if (varNames == null) {
            if (varNamesFromFile == null || varNamesFromFile.length == 1) {
                return null;
            } else {
                return NmsUtil.GetString("ncm.customTemplate.FileContainsMoreVariable");
            }
        }

        // Index 0 of the file header is the RESOURCE column, so the loops below skip it when
        // comparing against the template's variables.
        List fileVarList = Arrays.asList(varNamesFromFile);
        List varNamesList = Arrays.asList(varNames);
        if (varNames == null || varNames.length == 0) {
            return NmsUtil.GetString("ncm.customtemplate.novariablesFound");
        } else if (varNames.length < (varNamesFromFile.length - 1)) {
            List unknownVar = new ArrayList();

            for (int i = 1; i < varNamesFromFile.length; i++) {
                String varname = varNamesFromFile[i];
                if (!varNamesList.contains(varname)) {
                    unknownVar.add(varNamesFromFile[i]);
                }
            }
            String unknownVarString = getAsStringValue(unknownVar);
            // The names are HTML-encoded before being placed in the localized message, because the
            // text is shown in a web page.
            return MessageFormat.format(NmsUtil.GetString("ncm.customtemplate.unknownvar"), IAMEncoder.encodeHTML(unknownVarString));
        } else {
            // Otherwise lists template variables absent from the header. For example, {a, b}
            // against RESOURCE,a reports b; equal counts with different names are also reported
            // here.
            List missingVar = new ArrayList();
            for (int i = 0; i < varNames.length; i++) {
                String varname = varNames[i];
                if (!fileVarList.contains(varname)) {
                    missingVar.add(varname);
                }
            }

            if (missingVar.size() > 0) {
                String missingVarString = getAsStringValue(missingVar);
                return MessageFormat.format(NmsUtil.GetString("ncm.customtemplate.missingvar"), IAMEncoder.encodeHTML(missingVarString));
            } else {
                // A null result means the header matches, and getHashMapFromTemplateFile continues
                // only in that case.
                return null;
            }
        }
    }

    /**
     * Task that pushes the configuration to each resource of a bulk execution.
     */
    public class ConfigPushTask implements Runnable {

        /**
         * The task's fields are copies of the executeTemplate arguments and are fixed for the
         * task's single run.
         */
        String loginName = null;
        List resourceIdList = null;
        byte fileContents[] = null;
        String templateType = null;
        Long bulkExecutionId = null;
        String operationName = null;
        /**
         * The default is always replaced by the constructor argument.
         */
        boolean backupEnabled = true;
        /**
         * Keys are resource ids. Each value is a String for one CSV row or a List of Strings for
         * several rows naming the same resource.
         */
        HashMap varValueMap = null;
        /**
         * Obtained once in the constructor and reused for every resource in run.
         */
        DeviceMgmtUtils deviceMgmtUtils = null;

        /**
         * Constructor for ConfigPushTask which initialize the necessary values.
         *
         * @param templateType.
         * @param resourceIdList.
         * @param loginName of the user.
         * @param fileContents.
         */
        public ConfigPushTask(String templateType, List resourceIdList, String loginName, byte fileContents[], String operationName, boolean backupEnabled, Long bulkExecutionId, HashMap varValueMap) throws Exception {
            // resourceIdList is stored by reference, so it is the same list object executeTemplate
            // may have filled from the map keys.
            this.templateType = templateType;
            this.resourceIdList = resourceIdList;
            this.loginName = loginName;
            this.fileContents = fileContents;
            this.operationName = operationName;
            this.bulkExecutionId = bulkExecutionId;
            this.backupEnabled = backupEnabled;
            this.varValueMap = varValueMap;
            this.deviceMgmtUtils = DeviceMgmtUtils.getInstance();
        }

        /**
         * Replaces the <HOSTNAME_TIMESTAMP> placeholder with the resource name, an underscore and
         * the current time from getFormatedDateString, then executes the command. Any exception is
         * swallowed, so one failing device does not stop the loop in run.
         */
        private void scriptExecute(String command, Long resourceId) {
            try {
                HashMap userInputProperties = new HashMap();
                if (command != null && command.contains("<HOSTNAME_TIMESTAMP>")) {
                    command = command.replace("<HOSTNAME_TIMESTAMP>", (NCMClientUtil.getInstance().getResourceName(resourceId)) + "_" + CustomTemplateUtil.this.getFormatedDateString(System.currentTimeMillis()));
                }

                userInputProperties.put("CommandToExecute", command);
                // The login name is passed for both user arguments, and the backup flag and bulk
                // execution id tie the device result to this execution.
                this.deviceMgmtUtils.scriptExecuteAction(resourceId, loginName, loginName, userInputProperties, backupEnabled, bulkExecutionId);
            } catch (Exception e) {
            }
        }

        /**
         * If mode is not script, uploads the file content to device. If mode is script execution,
         * then executes the script in the device.
         */
        @Override
        public void run() {
            try {
                logger.finest("Going to push custom template configuration to resource : " + resourceIdList);
                // Resources are processed one at a time, in list order, on the executor thread.
                for (int i = 0; i < resourceIdList.size(); i++) {
                    Long resourceId = (Long) resourceIdList.get(i);
                    if (templateType.equals(COMMAND_LINE_MODE) || templateType.equals(ADVANCED_COMMAND_LINE_MODE)) {
                        // Without per-resource values, every device gets the same script, with the
                        // bytes decoded in the platform default charset.
                        if (varValueMap == null || varValueMap.isEmpty()) {
                            logger.log(Level.FINE, "GOING TO EXECUTE COMMAND WITH THE VALUES FROM USER INPUT-->" + fileContents);
                            scriptExecute(new String(fileContents), resourceId);
                        } else {
                            logger.log(Level.FINE, "GOING TO EXECUTE COMMAND WITH THE VALUES FROM THE FILE");

                            // The value type shows how many CSV rows named this resource, as built
                            // by checkAndAddToMap: a List for several rows, a String for one.
                            Object contentsObj = varValueMap.get(resourceId);
                            if (contentsObj instanceof List) {
                                if (contentsObj == null) {
                                    logger.log(Level.ALL, "ERROR IN READING  MULTIPLE ENTRY OF resourceid" + resourceId);
                                } else {
                                    logger.log(Level.ALL, "==============FILE CONTAINS MULTIPLE ENTRIES FOR resourceid-->" + resourceId);
                                    List contentsList = (ArrayList) contentsObj;
                                    String templateContents = "";
                                    // When ncm.SingleConfigT_Exit is true, the joined rows are
                                    // wrapped in one config-mode command and one exit command. For
                                    // example, ["a", "b"] gives "config t\na\nb\nexit" with the
                                    // defaults, and "a\nb" without the flag.
                                    String single_configt = System.getProperty("ncm.SingleConfigT_Exit", "false");
                                    String singleConfigModeCmd = System.getProperty("ncm.SingleConfigModeCmd", "config t");
                                    String singleConfigModeExitCmd = System.getProperty("ncm.SingleConfigModeExitCmd", "exit");
                                    boolean addConfigT = Boolean.parseBoolean(single_configt);
                                    for (int j = 0; j < contentsList.size(); j++) {
                                        String temp = (String) contentsList.get(j);
                                        if (j == 0) {
                                            templateContents = addConfigT ? singleConfigModeCmd + '\n' + temp : temp; //Appending single configuration mode comamnd if configured
                                        } else {
                                            templateContents = templateContents + "\n" + temp;
                                        }
                                    }
                                    templateContents = addConfigT ? (templateContents + "\n" + singleConfigModeExitCmd) : templateContents; // Appending single configuration mode exit comamnd if configured

                                    logger.log(Level.ALL, "IS Single config mode command and exit command added ?--->" + addConfigT + ", configCmd==>" + singleConfigModeCmd + ", Exit Cmd--->" + singleConfigModeExitCmd);
                                    scriptExecute(templateContents, resourceId);
                                }
                            } else {
                                logger.log(Level.FINE, "Single entry in file for resourceid --->" + resourceId);
                                // A resource id missing from the map yields null here;
                                // scriptExecute's null check skips the placeholder replacement and
                                // passes it on.
                                String templateContents = (String) varValueMap.get(resourceId);
                                scriptExecute(templateContents, resourceId);
                            }
                        }
                    } else {
                        // Non-script modes upload the same fileContents to the Running
                        // configuration of each device.
                        deviceMgmtUtils.uploadConfigContentToDevice(resourceId, "Running", loginName, loginName, fileContents, false, backupEnabled, bulkExecutionId);
                    }

                }
            } catch (Exception ex) {
                // An exception thrown outside scriptExecute ends the loop, so the remaining
                // resources in the list are not processed.
                logger.log(Level.SEVERE, "Exception in pushing configuration through CustomTemplates", ex);
            }
        }
    }

    /**
     * Formats as year-month-day-hour-minute-second joined by hyphens, on a 24-hour clock in the
     * default time zone; a new formatter is made per call.
     */
    public String getFormatedDateString(long dateValue) {
        String lastRun = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date date = new Date(dateValue);
        lastRun = sdf.format(date);
        return lastRun;
    }

    /**
     * Creates an Object of type DataObject which will be addded into the database.
     *
     * @param templateName.
     * @param resourceIdList.
     * @param loginName of the user.
     * @return Object of type DataObject.
     * @throws Exception The instance is null or exception.
     */
    public DataObject getBulkExecutionDO(String templateName, List resourceIdList, String loginName, String type, boolean isScriptExecution, boolean isAdvancedScriptExecution) throws Exception {

        // Builds, without persisting, one NCMBulkExecution row, one detail row and one
        // NCMBulkExecutionStatus row per resource, all marked INPROGRESS.
        DataObject dobj = new WritableDataObject();
        Row beRow = new Row("NCMBulkExecution");
        beRow.set("TYPE", type);
        beRow.set("DESCRIPTION", "Execution of Custom Template :" + templateName);
        beRow.set("LOGIN_NAME", loginName);
        beRow.set("STATUS", "INPROGRESS");
        // START_TIME and END_TIME both start at the creation time; END_TIME here is only an
        // initial value.
        beRow.set("START_TIME", new Timestamp(new java.util.Date().getTime()));
        beRow.set("END_TIME", new Timestamp(new java.util.Date().getTime()));
        dobj.addRow(beRow);
        // The child rows are given this same EXECUTION_ID value from the parent row, so all of
        // them refer to the one bulk execution when the object is added.
        Object exeID = beRow.get("EXECUTION_ID");
        // Exactly one detail row is added: NCMScriptExecution with the advanced flag for scripts,
        // otherwise NCMConfigUpload.
        if (isScriptExecution == true) {
            Row seRow = new Row("NCMScriptExecution");
            seRow.set("EXECUTION_ID", exeID);
            seRow.set("TEMPLATE_NAME", templateName);
            seRow.set("IS_ADVANCED", new Boolean(isAdvancedScriptExecution));
            dobj.addRow(seRow);
        } else {
            Row cuRow = new Row("NCMConfigUpload");
            cuRow.set("EXECUTION_ID", exeID);
            cuRow.set("TEMPLATE_NAME", templateName);
            dobj.addRow(cuRow);
        }
        Row besRow = null;
        // Names come from one query; an id with no NCMDevices row gets a null RESOURCENAME.
        HashMap resNameMap = getResourceNameMap(resourceIdList);
        // One status row per list entry, so a resource id listed twice produces two status rows.
        Iterator itr = resourceIdList.iterator();
        while (itr.hasNext()) {
            Object resourceID = itr.next();
            besRow = new Row("NCMBulkExecutionStatus");
            besRow.set("EXECUTION_ID", exeID);
            besRow.set("RESOURCEID", resourceID);
            besRow.set("RESOURCENAME", resNameMap.get(resourceID));
            besRow.set("STATUS", "INPROGRESS");
            dobj.addRow(besRow);
        }
        return dobj;
    }

    /**
     * To get the resource id and resource name mapping for the given resource ids. This mapping is
     * returned as a HashMap.
     *
     * @param resourceIdList A List of resource ids whose id and name mapping is needed.
     * @return HashMap with resource id and name mapping for the given resource ids.
     */
    public HashMap getResourceNameMap(List resourceIdList) throws Exception {
        // The list elements must be Long, since they are copied into a Long array for the IN
        // criteria; any other element type makes toArray throw ArrayStoreException.
        Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), (Long[]) resourceIdList.toArray(new Long[resourceIdList.size()]), QueryConstants.IN);
        DataObject dobj = persistence.get("NCMDevices", cri);
        HashMap map = new HashMap();
        Iterator itr = dobj.getRows("NCMDevices");
        Row resRow = null;
        while (itr.hasNext()) {
            resRow = (Row) itr.next();
            map.put(resRow.get("RESOURCEID"), resRow.get("RESOURCENAME"));
        }
        return map;
    }

    /**
     * To get the execution status of the given Execution Id. This method is usually used to find
     * whether the execution is completed or still continuing for the given Execution Id. The format
     * of returned HashMap will be like : { INPROGRESS --> Status Count COMPLETED --> Status Count
     * REJECTED --> Status Count }
     *
     * @param executionId The execution id for which execution status has to be found.
     * @return HashMap with Execution Status and Number of resources which uses it.
     */
    public HashMap getExecutionResultInfo(Long executionId) throws Exception {
        NCMLookupUtil.getInstance().getPersistence();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        HashMap statusMap = new HashMap();
        // Selects STATUS and COUNT(STATUS), aliased statusCount, grouped by STATUS for one
        // execution. For example, two COMPLETED rows and one INPROGRESS row give {COMPLETED=2,
        // INPROGRESS=1}.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkExecutionStatus"));
        Column column = new Column("NCMBulkExecutionStatus", "STATUS");
        sq.addSelectColumn(column);
        Column col = column.count();
        col.setColumnAlias("statusCount");
        sq.addSelectColumn(col);
        List list = new ArrayList();
        list.add(column);
        sq.setGroupByClause(new GroupByClause(list));
        Criteria criteria = new Criteria(new Column("NCMBulkExecutionStatus", "EXECUTION_ID"), executionId, QueryConstants.EQUAL);
        sq.setCriteria(criteria);
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String operation = (String) ds.getValue("STATUS");
                Integer value = (Integer) ds.getValue("statusCount");
                statusMap.put(operation, value);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
            ex.printStackTrace();
        } finally {
            // The data set and connection are closed on both the success and the failure path.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return statusMap;
    }

    /**
     * Gets the Custom Template Execution information for the given execution id and formats it as a
     * DataObject so that the information can be used in the web page.
     *
     * @param executionID The execution id for which the information has to be found.
     * @return DataObject with the Custom Template execution result.
     * @throws Exception The getDataObject throws exception.
     */
    public DataObject getCustomTemplateResultDO(Long executionID) throws Exception {
        // A null resource id means rows for every resource in the execution are returned.
        return getCustomTemplateResultDO(executionID, null);
    }

    /*
     * Same as getCustomTemplateResultDO, restricted to the given resourceId when it is not null.
     */
    public DataObject getCustomTemplateResultDO(Long executionID, Long resourceId) throws Exception {
        // The inner join keeps only executions that have status rows; the left joins attach the
        // audit row and whichever detail table holds this execution, without dropping rows when
        // those are absent.
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMBulkExecution"));
        new Column("NCMTemplate", "*");
        queryImpl.addSelectColumn(new Column("NCMBulkExecution", "*"));
        queryImpl.addSelectColumn(new Column("NCMBulkExecutionStatus", "*"));
        queryImpl.addSelectColumn(new Column("NCMOperationAudit", "*"));
        queryImpl.addSelectColumn(new Column("NCMScriptExecution", "*"));
        queryImpl.addSelectColumn(new Column("NCMConfigUpload", "*"));
        queryImpl.addSelectColumn(new Column("NCMRESTConfigletsExecution", "*"));

        Join join = new Join("NCMBulkExecution", "NCMBulkExecutionStatus", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMBulkExecutionStatus", "NCMOperationAudit", new String[]{"AUDIT_ID"}, new String[]{"OPERATION_AUDIT_ID"}, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMBulkExecution", "NCMScriptExecution", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMBulkExecution", "NCMConfigUpload", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMBulkExecution", "NCMRESTConfigletsExecution", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.LEFT_JOIN);
        queryImpl.addJoin(join);

        Criteria criteria = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), executionID, QueryConstants.EQUAL);

        // With a resource id, the execution filter is narrowed with AND to that one status row.
        if (resourceId != null) {
            queryImpl.setCriteria(criteria.and(new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"), resourceId, QueryConstants.EQUAL)));
        } else {
            queryImpl.setCriteria(criteria);
        }

        return persistence.get(queryImpl);
    }

    /**
     * To get the resource names for which the Custom Template execution is done.
     *
     * @param dobj DataObject with the Custom Template execution result.
     * @return String representing the set of resource names delimited by comma.
     */
    public String getDeviceNamesAsString(DataObject dobj) throws Exception {
        // Joins RESOURCENAME with ", " in row order; a DataObject with no status rows yields "".
        String names = "";
        boolean isFirst = true;
        Iterator itr = dobj.getRows("NCMBulkExecutionStatus");
        while (itr.hasNext()) {
            String commaStr = (isFirst) ? "" : ", ";
            names += commaStr + (String) ((Row) itr.next()).get("RESOURCENAME");
            isFirst = false;
        }
        return names;
    }

    /**
     * To get the ArrayList from the resposne string for the execution.
     *
     * @param deviceResponse String representing the response from the device while executing the
     * command.
     * @return ArrayList of String which contains the decives response with different lines in each
     * item.
     */
    public ArrayList getDeviceResponseAsList(String deviceResponse) throws Exception {
        // Splits on newlines; StringTokenizer drops empty lines, and when no token remains the
        // original string becomes the only item. For example, "a\n\nb" gives [a, b], and "" gives
        // [""].
        StringTokenizer tokenizer = new StringTokenizer(deviceResponse, "\n");
        ArrayList list = new ArrayList();
        while (tokenizer.hasMoreTokens()) {
            list.add(tokenizer.nextToken());
        }
        if (list.size() == 0) {
            list.add(deviceResponse);
        }
        return list;
    }

    public DataObject getAllCustomTemplates(Criteria cri) throws Exception {
        // A null criteria returns every NCMTemplate row; this is how the no-argument overload gets
        // all templates.
        DataObject dobj = persistence.get("NCMTemplate", cri);
        logger.finest("Custom Template DO : " + dobj);
        return dobj;
    }

    /**
     * To get the DataObject from the NCMTemplate table with all the Custom Templates exist in the
     * database. The DataObject can be used in the Custom Template main page.
     *
     * @return DataObject with all Custom Templates available in the database.
     */
    public DataObject getAllCustomTemplates() throws Exception {
        return getAllCustomTemplates(null);
    }

    /**
     * To get the contents of the Custom Template with the given id.
     *
     * @param templateId The template id for which the contents needs to be returned.
     * @return The String representing the contents of the Custom Template.
     */
    public String getTemplateContent(long templateId) {
        // Returns "" on any failure, including an unknown id. TEMPLATE_CONTENTS is read as a
        // stream and decoded in the platform default charset.
        String contents = "";
        try {
            Criteria cri = new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL);
            DataObject dobj = persistence.get("NCMTemplate", cri);
            Row ctRow = dobj.getFirstRow("NCMTemplate");
            contents = new String(VersionUtils.getByteArrayFromStream((InputStream) ctRow.get("TEMPLATE_CONTENTS")));
        } catch (Exception exp) {
            logger.log(Level.FINE, "Exception in getting contents of the custom Template. The exception is " + exp);
        }
        return contents;
    }

    /**
     * Loads and decodes every template's content and keeps, as strings, the ids whose text
     * contains no '%' character.
     */
    public ArrayList getAllVariableLessCustomTemplates() throws Exception {
        DataObject dobj = persistence.get("NCMTemplate", (Criteria) null);
        Iterator itr = dobj.getRows("NCMTemplate");
        Row ctRow = null;
        ArrayList returnList = new ArrayList();
        while (itr.hasNext()) {
            ctRow = (Row) itr.next();
            String contents = new String(VersionUtils.getByteArrayFromStream((InputStream) ctRow.get("TEMPLATE_CONTENTS")));
            if (!contents.contains("%") && !contents.contains("\\%")) {
                String id = ctRow.get("TEMPLATE_ID").toString();
                returnList.add(id);
            }
        }
        return returnList;
    }

    /**
     * To get the ids of all Custom Templates present in the database.
     *
     * @return ArrayList with all the Custom Template ids available in the database.
     */
    public ArrayList getAllCustomTemplateIds() throws Exception {
        // Returns every TEMPLATE_ID as a string, in the order the rows come back.
        DataObject dobj = persistence.get("NCMTemplate", (Criteria) null);
        Iterator itr = dobj.getRows("NCMTemplate");
        Row ctRow = null;
        ArrayList returnList = new ArrayList();
        while (itr.hasNext()) {
            ctRow = (Row) itr.next();
            String id = ctRow.get("TEMPLATE_ID").toString();
            returnList.add(id);
        }
        return returnList;
    }

    /**
     * To get the execution status of each device for the given bulkExecutionId. This method is
     * usually used to find whether the execution is completed or still continuing for the given
     * bulkExecutionId.
     *
     * @param bulkExecutionId The execution id for which execution status has to be found.
     * @param isScriptExecution The flag which refers this is script execution or config upload.
     * @return HashMap with the lists of resource names that succeeded, failed, are in progress or
     * were interrupted.
     */
    public HashMap getDevicesExecutionStatus(Long bulkExecutionId, boolean isScriptExecution) throws Exception {
        ArrayList inProgressList = new ArrayList();
        ArrayList failureList = new ArrayList();
        ArrayList successList = new ArrayList();
        ArrayList interruptedList = new ArrayList();

        // Looks up the execution by its key; its overall STATUS decides whether devices without an
        // audit record are reported.
        Row beRow = new Row("NCMBulkExecution");
        beRow.set("EXECUTION_ID", bulkExecutionId);
        DataObject dobj = persistence.get("NCMBulkExecution", beRow);
        String executionStatus = (String) dobj.getFirstValue("NCMBulkExecution", "STATUS");
        // Unless the execution is COMPLETED, devices without an audit id are listed: as in
        // progress while INPROGRESS, otherwise as interrupted.
        boolean fetchNullAudit = (executionStatus.equals("COMPLETED")) ? false : true;

        // Inner joins keep only devices that already have an audit record, and only if the
        // execution has a detail row of the kind the flag names; a flag that does not match the
        // execution returns no rows.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkExecution"));
        sq.addSelectColumn(new Column("NCMBulkExecution", "*"));
        sq.addSelectColumn(new Column("NCMBulkExecutionStatus", "*"));
        sq.addSelectColumn(new Column("NCMOperationAudit", "OPERATION_AUDIT_ID"));
        sq.addSelectColumn(new Column("NCMOperationAudit", "OPERATIONSTATUS"));
        sq.addJoin(new Join("NCMBulkExecution", "NCMBulkExecutionStatus", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.INNER_JOIN));
        if (isScriptExecution) {
            sq.addJoin(new Join("NCMBulkExecution", "NCMScriptExecution", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.INNER_JOIN));
        } else {
            sq.addJoin(new Join("NCMBulkExecution", "NCMConfigUpload", new String[]{"EXECUTION_ID"}, new String[]{"EXECUTION_ID"}, Join.INNER_JOIN));
        }
        sq.addJoin(new Join("NCMBulkExecutionStatus", "NCMOperationAudit", new String[]{"AUDIT_ID"}, new String[]{"OPERATION_AUDIT_ID"}, Join.INNER_JOIN));
        Criteria criteria = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), bulkExecutionId, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("NCMBulkExecutionStatus", "AUDIT_ID"), null, QueryConstants.NOT_EQUAL));
        sq.setCriteria(criteria);
        DataObject dobj1 = persistence.get(sq);
        Row row = null;
        Object auditID = null;
        Object resourceName = null;
        String oprStatus = null;

        // This second read fetches the status rows whose AUDIT_ID is still null, meaning the
        // device has no recorded result yet.
        if (fetchNullAudit) {
            List tablelist = new ArrayList();
            tablelist.add("NCMBulkExecution");
            tablelist.add("NCMBulkExecutionStatus");
            criteria = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), bulkExecutionId, QueryConstants.EQUAL);
            criteria = criteria.and(new Criteria(new Column("NCMBulkExecutionStatus", "AUDIT_ID"), null, QueryConstants.EQUAL));
            DataObject dobj2 = persistence.get(tablelist, criteria);
            Iterator itr = dobj2.getRows("NCMBulkExecutionStatus");

            while (itr.hasNext()) {
                row = (Row) itr.next();
                auditID = row.get("AUDIT_ID");
                resourceName = row.get("RESOURCENAME");
                if (executionStatus.equals("INPROGRESS")) {
                    inProgressList.add(resourceName);
                } else {
                    interruptedList.add(resourceName);
                }
            }
        }

        // Each device with an audit record is classed by the audit's OPERATIONSTATUS: SUCCESS goes
        // to the success list and any other value to the failure list. For example, an INPROGRESS
        // run with devices A=SUCCESS, B=FAILURE and C without an audit gives success [A], failure
        // [B], in progress [C].
        Iterator itr = dobj1.getRows("NCMBulkExecutionStatus");
        while (itr.hasNext()) {
            row = (Row) itr.next();
            auditID = row.get("AUDIT_ID");
            resourceName = row.get("RESOURCENAME");

            Row auditRow = new Row("NCMOperationAudit");
            auditRow.set("OPERATION_AUDIT_ID", auditID);
            // findRow locates the joined audit row inside the same DataObject, so no extra query
            // is made per device.
            auditRow = dobj1.findRow(auditRow);

            oprStatus = (String) auditRow.get("OPERATIONSTATUS");
            if (oprStatus.equals("SUCCESS")) {
                successList.add(resourceName);
            } else {
                failureList.add(resourceName);
            }
        }
        // The four list keys are always present, even when their lists are empty.
        HashMap map = new HashMap();
        map.put("SUCCESS_LIST", successList);
        map.put("FAILURE_LIST", failureList);
        map.put("INPROGRESS_LIST", inProgressList);
        map.put("INTERRUPTED_LIST", interruptedList);
        return map;
    }

    /**
     * Disables all schedules that use the given Custom Template. Used when a Custom Template is
     * updated or deleted.
     *
     * @param templateId The String value which represents the Custom Template Id.
     * @param request The request on which the modification flag is set.
     */
    public void disableSchedulesUsingCT(String templateId, HttpServletRequest request) {
        // Finds schedules linked through Task_Input to NCMScheduleTemplate rows for this template
        // and disables them one by one; errors are logged, not thrown.
        logger.log(Level.FINEST, "Going to disable schedules that are using CustomTemplate id = " + templateId);
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("Schedule"));
            sq.addSelectColumn(new Column("Schedule", "*"));
            sq.addJoin(new Join("Schedule", "Task_Input", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("Task_Input", "NCMScheduleTemplate", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"}, Join.INNER_JOIN));
            Criteria cri = new Criteria(new Column("NCMScheduleTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL);
            sq.setCriteria(cri);
            DataObject dobj = persistence.get(sq);
            logger.log(Level.FINEST, "Going to disable following schedules" + dobj);
            Long scheduleId = null;
            Row schRow = null;
            NCMUserMgmtUtil.getInstance().getLoginID(request);
            Iterator itr = dobj.getRows("Schedule");
            while (itr.hasNext()) {
                schRow = (Row) itr.next();
                scheduleId = (Long) schRow.get("SCHEDULE_ID");
                // The request attribute is set only when at least one schedule matched, so its
                // presence tells the page that schedules were disabled.
                request.setAttribute("CUSTOM_TEMPLATE_MODIFIED", new Boolean(true));
                ScheduleUtils.updateScheduleStatus(new long[]{scheduleId}, "DISABLE");
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while disabling schedules during the CustomTemplate update.", ex);
        }

    }

    /**
     * To get the template name for the given templateId.
     *
     * @param templateId
     * @return
     */
    public String getTemplateName(Long templateId) throws Exception {
        // A single space is returned when no template has this id.
        String templateName = " ";

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMTemplate"));
        sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_ID"));
        sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_NAME"));
        Criteria cri = new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), templateId, QueryConstants.EQUAL);
        sq.setCriteria(cri);

        DataObject dobj = persistence.get(sq);
        if (!dobj.isEmpty()) {
            templateName = (String) dobj.getFirstValue("NCMTemplate", "TEMPLATE_NAME");
        }
        return templateName;
    }

    /**
     * To get the velocity variable names used in Custom Template. The '$' signs will be removed
     * from the variable names. And the duplicate values will be replaced in the variable list.
     *
     * @param templateContents The String represents the template content.
     * @return String array with the velocity variable names used in the template contents.
     */
    public String[] getTemplateVariableNames(String templateContents) {
        // Velocity comments are removed first so variables inside them are ignored. A "##" comment
        // is cut up to, but not including, its newline; a "#*" block is cut through its "*#", and
        // an unterminated block removes the rest of the text.
        ArrayList templateVariableList = new ArrayList();
        String[] varNames = null;
        String contents_copy = templateContents;
        int index;
        for (index = templateContents.indexOf("##"); index != -1; index = templateContents.indexOf("##")) {
            int index_last = templateContents.indexOf("\n", index);
            if (index_last != -1) {
                templateContents = templateContents.substring(0, index) + templateContents.substring(index_last);
            } else {
                templateContents = templateContents.substring(0, index);
            }
        }
        for (index = templateContents.indexOf("#*"); index != -1; index = templateContents.indexOf("#*")) {
            int nextIndex = templateContents.indexOf("*#", index);
            if (nextIndex == -1) {
                templateContents = templateContents.substring(0, index);
                break;
            }
            templateContents = templateContents.substring(0, index) + templateContents.substring(nextIndex + 2);
        }
        // Matches $name, $!name, ${name} and ${name.prop...}; group 2 holds the braced name, and
        // group 1 otherwise holds the bare name.
        String regex = "\\$!?(\\{([a-zA-Z][a-zA-Z0-9-_]*)(\\.\\S*)*\\}|([a-zA-Z][a-zA-Z0-9-_]*))";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(templateContents);
        while (matcher.find()) {
            String var;
            if (matcher.group(2) != null) {
                var = matcher.group(2);
            } else {
                var = matcher.group(1);
            }
            /**
             * After groupping the escape character has to be considered based on the number of back
             * slashes before the variable.
             */
            int index1 = matcher.start();
            // Counts the backslashes directly before the '$'. An even count means the reference is
            // not escaped, so "\$x" is skipped while "\\$x" is kept.
            int counter = 0;
            for (int i = index1 - 1; i >= 0; i--) {
                if (templateContents.charAt(i) != '\\') {
                    break;
                }
                counter++;
            }
            if (counter % 2 == 0) {
                // Names starting with lv, LV or for, and exactly NO_RESPONSE or NO_ENTER, are not
                // treated as template variables.
                if (!(var.startsWith("lv") | var.startsWith("for") | var.startsWith("LV") | var.equals("NO_RESPONSE") | var.equals("NO_ENTER"))) {
                    // Duplicates are dropped and first-seen order is kept. For example, "hostname
                    // $host\n## $skip\nip ${ip.addr} $host" yields [host, ip].
                    if (!templateVariableList.contains(var)) {
                        templateVariableList.add(var);
                    }

                }
            }
        }
        templateContents = contents_copy;
        // Returns null rather than an empty array when no variable is found, which
        // isFileContainsAllVar treats as a template without variables.
        if (templateVariableList.size() == 0) {
            return null;
        }
        varNames = new String[templateVariableList.size()];
        int i = 0;
        for (Iterator it = templateVariableList.iterator(); it.hasNext();) {
            varNames[i] = (String) it.next();
            i++;
        }
        return varNames;
    }

    /**
     * Creates the templates folder under the canonical server home if it is missing (one level
     * only) and returns its canonical path.
     */
    public String getTemplateFileLocation() throws IOException {
        String file = new File(SERVERHOME).getCanonicalPath();
        File templateDir = new File(file + FS + "templates");
        if (!templateDir.exists()) {
            templateDir.mkdir();
        }
        return templateDir.getCanonicalPath();

    }

    /**
     * Applies each CSV row's own values and uses the default login.
     */
    public HashMap getHashMapFromTemplateFile(byte[] fileBytes, String templateName, String[] varNames, String contents) throws Exception {

        return getHashMapFromTemplateFile(fileBytes, templateName, varNames, contents, false);

    }

    /**
     * Defaults the login id to null, which the full overload turns into 1.
     */
    public HashMap getHashMapFromTemplateFile(byte[] fileBytes, String templateName, String[] varNames, String contents, boolean useFirsValueForAll) throws Exception {

        return getHashMapFromTemplateFile(fileBytes, templateName, varNames, contents, useFirsValueForAll, null);

    }

    /**
     * Parses the CSV. The header's first column must be RESOURCE, and the rest must match the
     * template variables according to isFileContainsAllVar. Each data row is resolved to a
     * resource and rendered through getReplacedTemplate. Errors come back under the ERROR key
     * instead of being thrown; on success the map holds the valid and invalid maps, the resource
     * id list and the resource-to-content map used by executeTemplate.
     */
    public HashMap getHashMapFromTemplateFile(byte[] fileBytes, String templateName, String[] varNames, String contents, boolean useFirsValueForAll, Long loginId) throws Exception {
        String line = null;
        InputStream iStream = null;
        boolean isIPAddress = false;
        boolean isHostName = false;
        HashMap availResource = new HashMap();
        HashMap validVarValueMap = new HashMap();
        HashMap invalidVarValueMap = new HashMap();
        HashMap varValue_Res_Map = new HashMap(); // This map contains resourceid as key and an ArrayList of variable values.
        List resourceIds = new ArrayList();
        HashMap returnMap = new HashMap();
        LineNumberReader reader = null;
        String invalidLines = null;
        String[] values = null;
        try {
            iStream = new ByteArrayInputStream(fileBytes);
            reader = new LineNumberReader(new InputStreamReader(iStream));
            line = reader.readLine();
            // An empty file returns only an ERROR entry.
            if (line == null) {
                logger.log(Level.ALL, "No lines in file");
                String msgKey = NmsUtil.GetString("ncm.customTemplate.noFileExist");
                returnMap.put("ERROR", msgKey);
                return returnMap;
            }
            if (loginId == null) {
                // A missing login id falls back to 1 for the resource-permission lookup below.
                loginId = 1L;
            }
            String[] varNamesFromFile = line.split(",");
            logger.log(Level.FINEST, "VARIABLE NAMES-->" + line);
            // The RESOURCE check ignores case.
            isIPAddress = (varNamesFromFile[0].equalsIgnoreCase("RESOURCE"));
            if (!isIPAddress) {
                logger.log(Level.FINE, "!!FIRST COLUMN HEADER IS NOT RESOURCE");
                String msg = NmsUtil.GetString("ncm.customtemplate.firstcolumnisnotresource");
                returnMap.put("ERROR", msg);
                return returnMap;
            }
            String misMatchDetails = getInstance().isFileContainsAllVar(varNames, varNamesFromFile);
            if (misMatchDetails != null) {
                logger.log(Level.FINE, "!! VARIABLE NAMES MISMATCH IN FILE");
                String msgKey = MessageFormat.format(NmsUtil.GetString("ncm.customtemplate.variablesmismatch"), misMatchDetails);
                returnMap.put("ERROR", msgKey);
                return returnMap;
            }
            HashMap resourceNameIdMap = getResourceNameIdMap();
            int lineNo = 1;
            line = reader.readLine();
            availResource = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            // Reading stops at end of file or at the first empty line; rows after a blank line are
            // ignored.
            while ((line != null) && (line.length() > 0)) {
                // With useFirsValueForAll, only the first data row is split and its values are
                // reused for every later row. Splitting is on commas not preceded by a backslash.
                if ((!useFirsValueForAll) || (lineNo == 1)) {
                    values = line.split("(?<!\\\\),");
                }
                // One flagged value aborts the whole upload with an ERROR entry.
                HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(values, "XSS Attempted while updating hostname via file");
                if (result.get("isSuccess").equals(false)) {
                    logger.log(Level.SEVERE, "XSS ATTEMPTED WHILE UPLOADING CONFIGLET VARIABLE VALUE CSV FILE");
                    String msgKey = NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY");
                    returnMap.put("ERROR", msgKey);
                    return returnMap;
                }
                // The resource column is always taken from the current row, and "\," becomes a
                // literal comma; for example, "r\,1,x" gives "r,1".
                String ipAddressOrHost = line.split("(?<!\\\\),")[0].replace("\\,", ",");
                Long resourceid = null;
                // Resolution tries an IP address lookup first, then an exact resource name from
                // getResourceNameIdMap.
                Long resIdFromIP = NCMTopoUtil.getInstance().getResourceId(ipAddressOrHost);
                if (resIdFromIP != null) {
                    resourceid = resIdFromIP;
                } else {
                    resourceid = (Long) resourceNameIdMap.get(ipAddressOrHost);
                }
                // Only resolved resources the user may access are added to the id list; a resource
                // named on two rows is added twice.
                if ((resourceid != null) && availResource.containsKey(resourceid)) {
                    resourceIds.add(resourceid);
                } else {
                    logger.log(Level.ALL, "Ipaddress/Host {0} not available ", ipAddressOrHost);
                }
                String newTemplate = contents;
                if (!useFirsValueForAll) {
                    if (varNames != null) {
                        // The value count, minus the resource column, must equal the variable
                        // count. For example, variables {a, b} and row "r1,x" give 2 != 1, so the
                        // row is recorded as invalid and its template is left unsubstituted.
                        if (varNames.length != (values.length - 1)) {
                            logger.log(Level.ALL, "VARIABLE NAMES ARE NOT EQUAL");
                            invalidLines = (invalidLines != null) ? (invalidLines + '\n' + line) : line;
                        } else if (values.length != 0) {
                            newTemplate = getReplacedTemplate(values, varNamesFromFile, newTemplate);
                        }
                    } else {
                        newTemplate = contents;
                    }
                } else {
                    // With useFirsValueForAll, the first row's values are substituted with no
                    // count check.
                    newTemplate = getReplacedTemplate(values, varNamesFromFile, newTemplate);
                }
                if ((resourceid != null) && availResource.containsKey(resourceid)) {
                    // Valid rows are stored under both the host text and the resource id; repeated
                    // rows for one resource accumulate into a List.
                    checkAndAddToMap(validVarValueMap, ipAddressOrHost, newTemplate);
                    checkAndAddToMap(varValue_Res_Map, resourceid, newTemplate);
                } else {
                    // Invalid rows use a plain put, so a later row with the same host text
                    // replaces the earlier one.
                    invalidVarValueMap.put(ipAddressOrHost, newTemplate);
                }
                line = reader.readLine();
                lineNo++;
            }
            // Count mismatches add an ERROR entry, but the maps below are still returned alongside
            // it.
            if (invalidLines != null) {
                logger.log(Level.SEVERE, "### Variable names and values mismatch for : \n" + invalidLines);
                returnMap.put("ERROR", NmsUtil.GetString("ncm.configlet.execute.upload.varValuesNotPresent"));
            }
            returnMap.put("VALID_VARVALUES_MAP", validVarValueMap);
            returnMap.put("INVALID_VARVALUES_MAP", invalidVarValueMap);
            returnMap.put("IS_IPADDRESS_USED", isIPAddress);
            returnMap.put("RESOURCEIDLIST", resourceIds);
            returnMap.put("VAR_VALUES_RES_MAP", varValue_Res_Map);
        } catch (Exception exception) {
            logger.log(Level.FINE, "Exception in updaing template variable values" + exception);
            String msgKey = NmsUtil.GetString("ncm.Exception.TemplateExecution");
            returnMap.put("ERROR", msgKey);
            return returnMap;
        } finally {
            // Both streams are closed whether parsing finished, returned early or failed.
            if (iStream != null) {
                iStream.close();
            }
            if (reader != null) {
                reader.close();
            }
        }
        return returnMap;
    }

    /**
     * Stores the first value for a key as a String; a second value turns it into the List [first,
     * second], and further values are appended to that list. A null map or null value leaves the
     * map unchanged.
     */
    private HashMap checkAndAddToMap(HashMap map, Object key, String value) {

        List newList = new ArrayList();
        try {
            if ((map != null) && (value != null)) {
                if (map.containsKey(key)) {
                    Object valueObj = map.get(key);
                    if (valueObj instanceof String) {
                        newList.add((String) valueObj);
                    } else if (valueObj instanceof List) {
                        newList = (List) map.get(key);
                    }
                    newList.add(value);
                    map.put(key, newList);
                } else {
                    map.put(key, value);
                }
            }
        } catch (Exception e) {
            logger.log(Level.ALL, "Exception in adding element to map-->" + map);
        }
        return map;

    }

    /**
     * Maps resource name to id for the rows returned by the user-management resource query; if two
     * resources share a name, the later row wins.
     */
    public HashMap getResourceNameIdMap() throws Exception {
        HashMap resourceNameIdMap = new HashMap();
        SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dobj = persistence.get(sq);
        // Returns an empty map when the query returned no NCMDevices rows.
        if (dobj.containsTable("NCMDevices")) {
            Iterator itr = dobj.getRows("NCMDevices");
            while (itr.hasNext()) {
                Row row = (Row) itr.next();
                String resourceName = (String) row.get("RESOURCENAME");
                Long resourceId = (Long) row.get("RESOURCEID");
                resourceNameIdMap.put(resourceName, resourceId);
            }
        }
        return resourceNameIdMap;
    }

    public String getScheduleNameOfFile(String fileName) throws Exception {
        // Returns null for a null file name or when no polling-file row exists; otherwise returns
        // the name of the schedule stored in INSTANCE_ID.
        if (fileName == null) {
            return null;
        }
        Criteria cri = new Criteria(new Column("NCMPollingFile", "FILENAME"), fileName, QueryConstants.EQUAL);
        DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get("NCMPollingFile", cri);
        if (!dobj.containsTable("NCMPollingFile")) {
            return null;
        }
        Object scheduleId = dobj.getFirstValue("NCMPollingFile", "INSTANCE_ID");
        return NCMServerUtil.getScheduleName(scheduleId);
    }

    public String getReplacedTemplate(String[] values, String[] varNamesFromFile, String newTemplate) {
        logger.log(Level.SEVERE, "getReplacedTemplate method:");
        Map variableMap = new HashMap();
        // Index 0, the resource column, is skipped. Each value has "\," turned back into a comma
        // and is keyed by the header name at the same index, so values must not outnumber header
        // columns or the lookup throws ArrayIndexOutOfBoundsException.
        for (int i = 1; i < values.length; i++) {
            String value = values[i].replace("\\,", ",");
            variableMap.put(varNamesFromFile[i], value);
        }

        try {
            // If parsing fails, the error is logged and the text is returned unchanged, with its
            // variables still unreplaced.
            newTemplate = CLIConfigletUtil.getInstance().parseTemplate(newTemplate, variableMap);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while parsing velocity variables", e);
        }

        return newTemplate;
    }

}
