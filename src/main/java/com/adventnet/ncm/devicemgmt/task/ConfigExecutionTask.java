/*
 * Runs one scheduled configuration operation against a single device resource, driven by the
 * HashMap carried as the task context's user object. executeSchedule reads the operation type,
 * resource id, user and backup settings from that map, locks the resource, then dispatches on the
 * operation type to a branch that usually surrounds the main device action with pre- and
 * post-operation backups. Before each step it writes OPERATION_NATURE into the same map, and at
 * the end writes ERRORCODE (-1 on success, 1 on failure) and sometimes PARTIAL_CONFIGURATION, so
 * the map is updated in place as the task progresses. Script execution adds a retry loop whose
 * bound comes from a system property. Checked failures are rethrown as TaskExecutionException,
 * while runtime exceptions pass through unchanged.
 */
package com.adventnet.ncm.devicemgmt.task;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.deviceconfig.util.HardwareWorkflowsExecutor;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.executor.NCMConfigurationExecutor;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMScheduleTask;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.NCMConfigurationUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Scheduled task whose whole behaviour lives in executeSchedule; the base class supplies the
 * TaskContext and resources DataObject.
 */
public class ConfigExecutionTask extends NCMScheduleTask
{

    private static Logger logger = Logger.getLogger(ConfigExecutionTask.class.getName());

    /**
     * Both helper fields are reassigned from their singletons at the start of every
     * executeSchedule call, so they hold no state between runs beyond those shared instances.
     */
    private NCMConfigurationUtil ncmConfigurationUtil = null;
    private NCMConfigurationExecutor configurationExecutor = null;

    public ConfigExecutionTask()
    {
    }

    /**
     * Each branch follows the pattern of tagging OPERATION_NATURE and then calling the matching
     * device action, so the value in the map always names the phase currently running; any
     * exception leaves ERRORCODE at 1.
     */
    @Override
    public void executeSchedule(TaskContext taskContext, DataObject resourcesDO) throws TaskExecutionException
    {
        // Starts as an empty map so the catch blocks have somewhere to write ERRORCODE even if
        // reading the user object fails.
        HashMap executionDetails = new HashMap();
        try
        {
            DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
            ncmConfigurationUtil =  NCMConfigurationUtil.getInstance();
            configurationExecutor = NCMConfigurationExecutor.getInstance();
            Object userObject = taskContext.getUserObject();
            // The cast does not copy, so every put below changes the very map held by the task
            // context.
            executionDetails = (HashMap) userObject;
            String operationType = (String) executionDetails.get("OPERATIONTYPE") ;
            Long resourceId = (Long) executionDetails.get("RESOURCEID");
            String userName = (String) executionDetails.get("USERNAME");
            String changedBy = (String) executionDetails.get("CHANGEDBY");
            String annotation = (String) executionDetails.get("ANNOTATION");
            Boolean backupObj = (Boolean) executionDetails.get("BACKUP_ENABLED");
            logger.severe("****************** backupObj *************   " + backupObj);
            Long bulkTaskExecutionId = (Long)executionDetails.get("BULKEXECUTIONID");
            // When BACKUP_ENABLED is absent the Upload and ScriptExecution branches still back up;
            // the other branches back up regardless of this flag.
            boolean backupEnabled = true; // default value
            if(backupObj != null){
                backupEnabled = backupObj;
            }
            logger.severe("****************** backupEnabled *************   " + backupEnabled);
            // IS_ROLLBACK arrives as a String; Boolean.valueOf yields true only for "true" in any
            // case, and false for null or any other text.
            boolean isRollback = Boolean.valueOf((String) executionDetails.get("IS_ROLLBACK")).booleanValue();
            // The resource is locked before any branch touches the device, so every operation
            // below runs under that lock.
            deviceMgmtUtils.lockResources(resourceId);
            // A missing OPERATIONTYPE makes this equals call throw a NullPointerException, which
            // reaches the RuntimeException handler at the end.
            if (operationType.equals("Backup"))
            {
                HashMap operationInfoMap = (HashMap) executionDetails.get("OPERATIONMAP");
                // Only the Backup branch uses the caller's CHANGEDBY and ANNOTATION values and the
                // OPERATIONMAP entry.
                executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
                long startTime = System.currentTimeMillis();
                deviceMgmtUtils.backupConfiguration(resourceId, userName, changedBy , annotation,operationInfoMap);
                long endTime = System.currentTimeMillis();
                logger.log(Level.FINEST,"**** Manual backup completed for the resourceid={0} in {1} ms", new Object[]{resourceId, ""+(endTime-startTime)});
                // Hardware property fetching is best effort: its exceptions are logged and
                // swallowed so a completed backup is not reported as failed.
                try{
                    logger.finest("Going to execute WFs for Hardware Properties Fetch : "+resourceId);
                    long hardStartTime = System.currentTimeMillis();
                    HardwareWorkflowsExecutor.getInstance().executeWF(resourceId);
                    logger.log(Level.FINEST,"**** Manual hardware population completed for the resourceid={0} in {1} ms", new Object[]{resourceId, ""+(System.currentTimeMillis()-hardStartTime)});
                }catch (Exception ex){
                    logger.log(Level.SEVERE, "Hardware properties population failed for the resourceid="+resourceId,ex);
                }
                // Measured from the backup's start time, so this total includes the hardware
                // workflow time as well.
                endTime = System.currentTimeMillis();
                logger.log(Level.FINEST,"MANUAL BACKUP COMPLETED for ResourceID {0} in {1} ms",  new Object[]{resourceId, ""+(endTime-startTime)});

            }
            else if (operationType.equals("Upload"))
            {
                HashMap operationInfoMap = (HashMap) executionDetails.get("OPERATIONTOCONTENTMAP");
                long startTime = System.currentTimeMillis();

                // The pre-upload backup is skipped when BACKUP_ENABLED is false; its changedBy is
                // null, unlike the post-operation backup, which names the NCM user.
                if(backupEnabled){
                    executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
                    deviceMgmtUtils.backupConfiguration(resourceId, userName,null, "Configuration backup before upload operation");
                }
                executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
                // Uploads the OPERATIONTOCONTENTMAP contents, passing the rollback flag through.
                deviceMgmtUtils.uploadConfiguration(resourceId, operationInfoMap, isRollback);
                // Reached only if the upload returned normally, so a failed upload never produces
                // a post-operation backup.
                if(backupEnabled){
                    executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
                    deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: " + userName, "Configuration backup after successful upload operation");
                }

                long endTime = System.currentTimeMillis();
                logger.log(Level.FINEST, "**** UPLOAD Operation completed. Total time taken = {0} ms for the resource {1}", new Object[]{""+(endTime - startTime), resourceId});
            }
            else if (operationType.equals("CopyRunningToStartup"))
            {
                //Take Backup of Running configuration then COPY RUNNING TO STARTUP else UPLOAD RUNNING TO STARTUP
                logger.finest("Going to upload configuration before configuration sync operation" + resourceId);
                executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
                deviceMgmtUtils.backupConfiguration(resourceId, userName,null, "Configuration backup taken before configuration sync operation");
                executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
                // Prefers a native copy command; devices without it but supporting a startup
                // upload get the running configuration pushed to startup instead, and any other
                // device fails the task.
                List supportedOperations = deviceMgmtUtils.getSupportedOperations(resourceId);
                if (supportedOperations.contains("CopyRunningToStartup"))
                {
                    // Runs with an empty input map and the bulk execution id; the raw result is
                    // recorded with updateExecutionInfo before checkResult examines it.
                    HashMap executionMap = ncmConfigurationUtil.executeCommandAndGetResult("CopyRunningToStartup", resourceId,new HashMap(),bulkTaskExecutionId);
                    deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);
                    ncmConfigurationUtil.checkResult("CopyRunningToStartup", resourceId, executionMap);
                }
                else if (supportedOperations.contains("UploadStartupConfig"))
                {
                    deviceMgmtUtils.uploadCurrentConfigAndCheckResult(resourceId, "Running", "Startup");
                }
                else
                {
                    throw new TaskExecutionException("ConfigSync Action not possible. Should Not come here");
                }
                logger.finest("Going to upload configuration after configuration sync operation"+resourceId);
                executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
                deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: " + userName, "Configuration backup taken after configuration sync operation");
            }
            else if (operationType.equals("ScriptExecution"))
            {
                logger.severe("****************** SCRIPT_EXECUTION_OPERATION_NAME *************   " + backupEnabled);

                logger.finest("Going to upload configuration before script execution "+resourceId);

	        if(backupEnabled){
                    logger.severe("****************** backupConfiguration BEFORE *************   " + backupEnabled);
                    executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
                    deviceMgmtUtils.backupConfiguration(resourceId, userName,null, "Configuration backup taken before script execution");
                    logger.severe("****************** backupConfiguration BEFORE DONE *************   " + backupEnabled);

                }
                // Clears any earlier execution info before the attempts so only this run's result
                // is stored afterwards.
                deviceMgmtUtils.deleteExecutionInfo(resourceId);
                executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
                HashMap userInput = (HashMap) executionDetails.get("CONFIG_USER_INPUT");
                HashMap executionMap = null;

                int configletsRetry = 0;
                try
                {
                    // Reads the extra-attempt count, defaulting to "0"; a non-numeric value is
                    // logged and leaves the count at 0, giving a single attempt.
                    configletsRetry = Integer.parseInt(SystemProperties.getInstance().get("ncm.configlets.execution.failure.retryCount", "0"));
                    logger.log(Level.FINEST, "@@@@ Configlets Retry Count: "+configletsRetry);
                }
                catch(Exception e)
                {
                    logger.log(Level.FINEST, "Exception while fetching Configlets Retry Count",e);
                }
                int retryCount = 0;
                // Runs up to configletsRetry + 1 attempts; for example a property value of 2
                // allows attempts with retryCount 0, 1 and 2.
                while(retryCount <= configletsRetry)
                {
                   boolean isException = false;
                   try
                   {
                        // From the second attempt on, retries stop as soon as the device status
                        // reads INTERRUPTED, case-insensitively, leaving executionMap as the
                        // previous attempt's value.
                        if((retryCount > 0) && DeviceMgmtUtils.getInstance().getDeviceStatus(resourceId).equalsIgnoreCase("INTERRUPTED"))
                        {
                           break;
                        }
                        logger.log(Level.SEVERE, "@@@@@ Configlet Retry Count: "+retryCount);
                        executionMap = ncmConfigurationUtil.executeCommandAndGetResult(operationType, resourceId, userInput);
                   }
                   catch (RuntimeException rune)
                   {
                        isException = true;
                        if(retryCount == configletsRetry)
                        {
                            executionDetails.put("ERRORCODE", 1);
                            throw rune;
                        }
                   }
                   catch(NCMException ncmex)
                   {
                       isException = true;
                       ncmex.printStackTrace();
                       if(retryCount == configletsRetry)
                       {
                           executionDetails.put("ERRORCODE", 1);
                           String msgStr = "Exception in backing up config file";
                           // Error code 20070 additionally flags PARTIAL_CONFIGURATION in the map
                           // and extends the message, matching the outer NCMException handler.
                           if(ncmex.getErrorCode() == 20070){
                               executionDetails.put("PARTIAL_CONFIGURATION", Boolean.TRUE);
                               msgStr += ". Partial Configuration uploaded.";
                           }
                           throw new TaskExecutionException(msgStr, ncmex);
                       }
                   }
                   catch(Exception exec)
                   {
                       isException = true;
                       if(retryCount == configletsRetry)
                        {
                            executionDetails.put("ERRORCODE", 1);
                            throw new TaskExecutionException("Exception in UploadConfig Task", exec);
                        }
                   }
                   // Incremented before the status check, so the loop condition sees the next
                   // attempt's number.
                   ++retryCount;
                   // An attempt that threw counts as FAILURE and therefore leads to another
                   // attempt while any remain.
                   String execution_status = "FAILURE";
                   if(!isException){
                       ExecutableTargetResult targetResult = (ExecutableTargetResult)executionMap.get("EXECUTION_RESULT");
                       execution_status=targetResult.getExecutionStatus();
                   }

                   // On success the template of the bulk execution is looked up, and if the
                   // previous run of that template on this resource failed, a recovery event with
                   // severity 5 is sent, its identifier built from the resource and template
                   // names.
                   if(execution_status.equals("SUCCESS")){
                       String templateName=RESTApiQueryUtil.getInstance().getScriptExecutionTemplateName(bulkTaskExecutionId);
                       HashMap map = new HashMap();
                       map.put("templateName",templateName);
                       String prevOperationStatus = RESTApiQueryUtil.getInstance().getPrevScriptExeStatus(map,resourceId,operationType);

                       if(prevOperationStatus.equalsIgnoreCase("FAILURE")){
                           String resName = NCMClientUtil.getInstance().getResourceName(resourceId);

                           String eventMsg = "NCM '" + templateName + "' Script Execution Operation Success for " + resName;

                           NCMAudit.getInstance().sendEventToOPM(resourceId, resName, eventMsg, 5, "NCM_Script Execution", resName + "_NCM_Script_Execution_Failure_" + templateName, "NCM_EVENT");
                       }
                   }
                   // Any status other than FAILURE ends the retries, including statuses that are
                   // neither SUCCESS nor FAILURE, which send no event.
                   if (!execution_status.equals("FAILURE"))
                   {
                       break;
                   }
                }
                // Records and checks only the last attempt's result map; earlier attempts' results
                // are discarded.
                deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);
                ncmConfigurationUtil.checkResult(operationType, resourceId, executionMap);
                logger.finest("Going to upload configuration after script execution "+resourceId);
                if(backupEnabled)
                {
                    logger.severe("****************** backupConfiguration AFTER *************   " + backupEnabled);

                    executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
                    deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: " + userName, "Configuration backup taken after script execution");
                    logger.severe("****************** backupConfiguration AFTER DONE *************   " + backupEnabled);

                }
                // After the post-operation backup the execution info is cleared and rewritten with
                // the script's result map.
                deviceMgmtUtils.deleteExecutionInfo(resourceId);
                deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);
            }
            else if(operationType.equals("EnableConfigChangeTrackingThruSyslog") || operationType.equals("DisableConfigChangeTrackingThruSyslog"))
            {
                executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
                deviceMgmtUtils.backupConfiguration(resourceId, userName,null, "Configuration backup before upload operation");
                executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
                // Sends the enable or disable command with the caller's CONFIG_USER_INPUT,
                // recording the result before checkResult sees it; backups are taken before and
                // after regardless of BACKUP_ENABLED.
                HashMap userInput = (HashMap) executionDetails.get("CONFIG_USER_INPUT");
                HashMap executionMap = ncmConfigurationUtil.executeCommandAndGetResult(operationType,resourceId,userInput);
                deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);
                ncmConfigurationUtil.checkResult(operationType, resourceId, executionMap);
                String stateToUpdate = null;
                if(operationType.equals("EnableConfigChangeTrackingThruSyslog")) {
                    stateToUpdate = "Enabled";
                }
                else if(operationType.equals("DisableConfigChangeTrackingThruSyslog")) {
                    stateToUpdate = "Disabled";
                }
                executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
                deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: " + userName, "Configuration backup after successful upload operation");
            }
            else if(operationType.equals("SNMPConfiguration") || operationType.equals("SyslogConfiguration"))
            {
                logger.finest("Going to upload configuration before configuration operation"+resourceId);
                executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
                deviceMgmtUtils.backupConfiguration(resourceId, userName,null, "Configuration backup taken before configuration operation");
                executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
                HashMap userInput = (HashMap) executionDetails.get("CONFIG_USER_INPUT");
                // CONTENT_TO_DOWNLOAD must be present in CONFIG_USER_INPUT; it is converted with
                // the platform default charset by getBytes and pushed to the device as a running
                // configuration upload.
                String contentToDownload = (String) userInput.get("CONTENT_TO_DOWNLOAD");
                configurationExecutor.uploadConfig(resourceId, "UploadRunningConfig", contentToDownload.getBytes());
                executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
                logger.finest("Going to upload configuration after configuration sync operation"+resourceId);
                //Take Backup of Running configuration after SNMP/Syslog configuration
                deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: " + userName, "Configuration backup taken after configuration operation");
            }
            else
            {
                // An unrecognised type is logged and thrown inside the try block, so it still goes
                // through the outer handlers.
                logger.severe("Unsupported Operation Type " + operationType);
                throw new TaskExecutionException("UnSupported Operation Type " + operationType);
            }
            // Written only when the selected branch finished without throwing.
            executionDetails.put("ERRORCODE", -1);
        }
        catch (RuntimeException rune)
        {
            // Runtime exceptions are rethrown unchanged after marking failure, so callers see the
            // original type.
            executionDetails.put("ERRORCODE", 1);
            throw rune;
        }
        catch(NCMException ncmex)
        {
            executionDetails.put("ERRORCODE", 1);
            ncmex.printStackTrace();
            String msgStr = "Exception in backing up config file";
            // Error code 20070 marks PARTIAL_CONFIGURATION so the map tells callers the upload was
            // partly applied, and appends that to the message.
            if(ncmex.getErrorCode() == 20070){
                executionDetails.put("PARTIAL_CONFIGURATION", Boolean.TRUE);
                msgStr += ". Partial Configuration uploaded.";
            }
            throw new TaskExecutionException(msgStr, ncmex);
        }
        catch(Exception exec)
        {
            // Every other checked exception is wrapped in TaskExecutionException with the cause
            // kept.
            executionDetails.put("ERRORCODE", 1);
            throw new TaskExecutionException("Exception in UploadConfig Task", exec);
        }
    }

}
