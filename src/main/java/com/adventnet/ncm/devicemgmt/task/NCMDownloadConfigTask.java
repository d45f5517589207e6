/*
 * Runs a configuration backup or upload for one device, chosen by operation name, and returns the
 * backed-up bytes. executeTask first fills the instance fields, locks the resource, and reads the
 * operation's type and task-handling flag. If the device has REST credentials, it tries the REST
 * API and returns at once on success. Otherwise, or after a REST failure, it takes one of two
 * paths. One is a file-based transfer through a local file named in the user input properties. The
 * other is a task-handled exchange, where content travels inside the command result. Backup bytes
 * from either path can then be rewritten by NCMFileContentCorrectorTask.
 */
package com.adventnet.ncm.devicemgmt.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.NCMConfigletDBUtil;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.devicemgmt.api.NCMBackupRestApi;
import com.adventnet.ncm.devicemgmt.api.NCMBackupRestApiResponse;
import com.adventnet.ncm.devicemgmt.api.NCMRestApiResponse;
import com.adventnet.ncm.devicemgmt.api.NCMUploadRestApi;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.NCMConfigurationUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.taskengine.TaskExecutionException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMDownloadConfigTask {

  private static Logger logger = Logger.getLogger(NCMDownloadConfigTask.class.getName());

  /**
   * These fields are set by executeTask on every call, not at construction. The private lookups
   * that read persistence only work once executeTask has assigned it.
   */
  private Persistence persistence = null;
  private ReadOnlyPersistence cachedPersistence = null;
  private NCMConfigurationUtil ncmConfigurationUtil = null;
  private NCMFileContentCorrectorTask correctionTask = null;

  /**
   * Joins NCMOperationToFileMap to NCMOperation on OPERATIONID and filters by OPERATIONNAME.
   * getFirstValue keeps the first matching row, so an operation mapped to several file types
   * yields only one of them.
   */
  private String getFileTypeForOperationName(String operationName) throws Exception {
    SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationToFileMap"));
    sq.addSelectColumn(new Column("NCMOperationToFileMap", "*"));

    Join join1 =
        new Join(
            "NCMOperationToFileMap",
            "NCMOperation",
            new String[] {"OPERATIONID"},
            new String[] {"OPERATIONID"},
            2);
    sq.addJoin(join1);

    Criteria cri =
        new Criteria(new Column("NCMOperation", "OPERATIONNAME"), operationName, 0);
    sq.setCriteria(cri);

    DataObject dataObject = persistence.get(sq);
    return (String) dataObject.getFirstValue("NCMOperationToFileMap", "FILETYPE");
  }

  /**
   * A backup passes no content, so executeTask returns the downloaded bytes.
   */
  public byte[] backup(DataObject resourcesDO, String operationName, String personality)
      throws NCMException {

    return executeTask(resourcesDO, operationName, personality, null);
  }

  /**
   * The bytes returned by executeTask are dropped; on a REST upload they are null anyway.
   */
  public void upload(
      DataObject resourcesDO, String operationName, String personality, byte[] fileContents)
      throws NCMException {

    executeTask(resourcesDO, operationName, personality, fileContents);
  }

  /**
   * Picks the transfer route from REST credentials and the TASKHANDLING flag. Runtime exceptions
   * leave unchanged; any other exception is wrapped in an NCMException.
   */
  public byte[] executeTask(
      DataObject resourcesDO, String operationName, String personality, byte[] fileContents)
      throws NCMException {

    try {
      byte[] configBytes = null;

      // These personalities are refused before any field is set or the resource is locked.
      if ("CiscoAPICFileTransfer".equalsIgnoreCase(personality)
          || "F5UCSFileTransfer".equalsIgnoreCase(personality)) {
        throw new NCMException(
            "Manual configuration backup is disabled for this device type."); // No I18N
      }

      persistence = NCMLookupUtil.getInstance().getPersistence();
      cachedPersistence = NCMLookupUtil.getInstance().getCachedPersistence();
      ncmConfigurationUtil = NCMConfigurationUtil.getInstance();
      correctionTask = new NCMFileContentCorrectorTask();
      DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
      Long resourceId = (Long) resourcesDO.getFirstValue("NCMDevices", "RESOURCEID");
      // The lock is taken before any operation lookup or device command for this resource.
      deviceMgmtUtils.lockResources(resourceId);

      // oprDO holds the joined NCMResourcesOperation and NCMOperation rows. OPERATIONTYPE
      // ("Backup" or "Upload") and TASKHANDLING steer every branch below.
      DataObject oprDO = getResourceOperationDO(resourceId, operationName);
      Row operationRow = oprDO.getFirstRow("NCMOperation");
      String operationType = (String) operationRow.get("OPERATIONTYPE");
      Row resourceOperationRow = oprDO.getFirstRow("NCMResourcesOperation");
      boolean isTaskHandling = (Boolean) resourceOperationRow.get("TASKHANDLING");
      logger.finest(
          "Resource : "
              + resourceId
              + ", Operation Name : "
              + operationName
              + " and TaskHandling value :"
              + isTaskHandling); // No I18N

      // The REST path is tried first only when this resource has REST credentials.
      if (NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId)) {
        try {
          String fileType = getFileTypeForOperationName(operationName);
          // Operation types other than Backup and Upload skip the REST path and go straight to the
          // fallback below.
          switch (operationType) {
            case "Backup":
              NCMBackupRestApi restApi = new NCMBackupRestApi(resourceId, fileType);
              NCMBackupRestApiResponse apiResponse =
                  (NCMBackupRestApiResponse) restApi.execute();
              if (apiResponse != null && apiResponse.isSuccess() 
                  && apiResponse.getFileContent() != null) {
                String configData = apiResponse.getFileContent();
                // getBytes uses the platform default charset. This return skips the content
                // correction applied on the other backup paths.
                configBytes = configData.getBytes();
                logger.log(Level.SEVERE, "############## Backup success in REST API :: ");
                return configBytes;
              }
              break;
            case "Upload":
              // An empty or absent upload payload skips REST and lets the fallback path handle the
              // upload.
              if (fileContents == null || fileContents.length <= 0) {
                break;
              }
              NCMUploadRestApi uploadRestApi =
                  new NCMUploadRestApi(resourceId, fileType, new String(fileContents));
              NCMRestApiResponse uploadapiResponse = uploadRestApi.execute();
              if (uploadapiResponse != null && uploadapiResponse.isSuccess()) {
                logger.log(Level.SEVERE, "############## Upload success in REST API :: ");
                // configBytes is still null here, so a successful REST upload returns null.
                return configBytes;
              }
              break;
          }
        } catch (Exception e) {
          // Any failure, including the file type lookup, is only logged. Control then drops to the
          // fallback path, so a REST error never ends the call.
          logger.log(Level.SEVERE, "############## Exception while RESTAPI backup :: ", e); // No I18N
        }
      }

      if (!isTaskHandling) {
        // TFTP file communication.

        HashMap userInputProperties = deviceMgmtUtils.getUserInputProperties(resourceId);
        // The same local file serves both directions: written here before an upload, filled by the
        // device on a backup, and deleted in the finally block.
        String absoluteFileName = (String) userInputProperties.get("ABSOLUTE_FILE_NAME");
        try {
          // The file must hold the upload content before the command runs, because the device
          // transfer reads it during executeCommandAndGetResult.
          if (operationType.equals("Upload")) {
            FileOutputStream fos = new FileOutputStream(absoluteFileName);
            try {
              fos.write(fileContents);
            } catch (Exception e) {
              throw new NCMException(
                  "Failure while writing filecontens into the file during download."); // No I18N
            } finally {
              fos.close();
            }
          }
          HashMap executionMap =
              ncmConfigurationUtil.executeCommandAndGetResult(
                  operationName, resourceId, userInputProperties);
          ExecutableTargetResult targetResult =
              (ExecutableTargetResult) executionMap.get("EXECUTION_RESULT");
          // Execution info is stored before the status check, so failed runs are recorded too.
          deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);

          String execution_status = targetResult.getExecutionStatus();
          // Only the exact status "FAILURE" stops the call; any other status continues.
          if (execution_status.equals("FAILURE")) {
            throw new NCMException(
                "Failure in ConfigurationExecution. Returned ExecutableTargetResult is "
                    + targetResult); // No I18N
          }

          if (operationType.equals("Backup")) {
            RandomAccessFile raf = new RandomAccessFile(absoluteFileName, "r");
            // checkFileUpload reports two flags: whether a file arrived, and whether it arrived
            // complete. Each failure case closes the file and throws.
            HashMap resultMap = deviceMgmtUtils.checkFileUpload(raf);

            boolean result = (Boolean) resultMap.get("FILE_UPLOADED"); // No I18N
            boolean fullContentReceived = (Boolean) resultMap.get("FULL_CONTENT_UPLOADED"); // No I18N
            if (!result) {
              raf.close();
              throw new TaskExecutionException("File not uploaded from the device"); // No I18N
            }
            if (result && !fullContentReceived) {
              raf.close();
              throw new TaskExecutionException("Partial content is uploaded from the device"); // No I18N
            }

            // The length is cast to int, so the whole file is read into one array sized by its
            // current length.
            byte[] readfileContents = new byte[(int) raf.length()];
            raf.readFully(readfileContents);
            configBytes = readfileContents;
            raf.close();

            String fileType = getFileTypeForOperationName(operationName);
            String fileFormat = (String) userInputProperties.get("fileFormat"); // No I18N
            // Only the "Text" format is passed through the correction rules; other formats return
            // the raw file bytes.
            if (fileFormat.equals("Text")) {
              configBytes =
                  correctionTask.executeTask(
                      resourcesDO, operationName, fileType, operationType, personality, configBytes);
            }
          }
        } catch (Exception e) {
          // Every exception from this block is wrapped here, including the TaskExecutionException
          // and NCMException thrown above.
          throw new NCMException("Exception in TFTP Backup/Upload : ", e); // No I18N
        } finally {
          logger.log(
              Level.FINEST, "Going to delete config file from the location " + absoluteFileName); // No I18N
          // Runs on success and failure alike, so the transfer file never outlives the call
          // through this path.
          deleteFile(absoluteFileName);
        }

      } else {

        // In the task-handled path, content travels in the user input map instead of a file; a
        // backup sends an empty map.
        HashMap userInputProperties = new HashMap();

        if (operationType.equals("Upload")) {
          // The map key comes from the NCMUserInputKey row for this device protocol and operation.
          String userInputKey = getWriteUserInputKey(resourceOperationRow);
          String contents = new String(fileContents);
          userInputProperties.put(userInputKey, contents);
        }

        HashMap executionMap =
            ncmConfigurationUtil.executeCommandAndGetResult(
                operationName, resourceId, userInputProperties);
        ExecutableTargetResult targetResult =
            (ExecutableTargetResult) executionMap.get("EXECUTION_RESULT");
        deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);

        String execution_status = targetResult.getExecutionStatus();
        if (execution_status.equals("FAILURE")) {
          throw new NCMException(
              "Failure in ConfigurationExecution. Returned ExecutableTargetResult is "
                  + targetResult); // No I18N
        }

        if (operationType.equals("Backup")) {
          // RECORDID names which record of the execution result carries the device's backup
          // output.
          String readRecordName = getReadRecordId(resourceOperationRow);
          String configOprName = targetResult.getOperationName();
          ProtocolResponseRecord presult = null;
          try {
            ExecutableRecordResult exeRecordResult =
                targetResult.getExecutableRecordResult(readRecordName);
            presult = exeRecordResult.getNEResult().getResponseRecord();

            // String.valueOf turns a missing "Response" entry into the text "null" rather than
            // failing.
            byte[] readfileContents = String.valueOf(presult.get("Response")).getBytes();
            configBytes = readfileContents;
          } catch (Exception e) {
            // A missing record or response is only logged here. presult then stays null, and the
            // check below raises the error.
            logger.log(
                Level.FINEST,
                "This ConfigurationOperation({0}) doesn't contain the record({1}).",
                new Object[] {configOprName, readRecordName});
          }
          if (presult == null) {
            throw new NCMException(
                "ReadRecord response is not available in the result." + targetResult); // No I18N
          }

          String fileType = getFileTypeForOperationName(operationName);
          // Unlike the file path, correction here runs on every backup, with no file format check.
          configBytes =
              correctionTask.executeTask(
                  resourcesDO, operationName, fileType, operationType, personality, configBytes);
        }
      }

      return configBytes;
    } catch (RuntimeException rune) {
      throw rune;
    } catch (Exception exec) {
      throw new NCMException("Exception in DownloadConfig Task", exec); // No I18N
    }
  }

  /**
   * Builds a key row from the operation's DEVICEPROTOCOLID and OPERATIONID. It then fetches the
   * matching NCMReadFromResponse row through DataAccess and returns its RECORDID.
   */
  private String getReadRecordId(Row resourceOperationRow) throws Exception {

    Row row = new Row("NCMReadFromResponse"); // No I18N
    row.set("DEVICEPROTOCOLID", resourceOperationRow.get("DEVICEPROTOCOLID"));
    row.set("OPERATIONID", resourceOperationRow.get("OPERATIONID"));
    DataObject dobj = DataAccess.get("NCMReadFromResponse", row);

    row = dobj.getRow("NCMReadFromResponse");
    return (String) row.get("RECORDID");
  }

  /**
   * Same key lookup as getReadRecordId, but against NCMUserInputKey through the persistence field,
   * returning USERINPUTKEY.
   */
  private String getWriteUserInputKey(Row resourceOperationRow) throws Exception {

    Row row = new Row("NCMUserInputKey"); // No I18N
    row.set("DEVICEPROTOCOLID", resourceOperationRow.get("DEVICEPROTOCOLID"));
    row.set("OPERATIONID", resourceOperationRow.get("OPERATIONID"));
    DataObject dobj = persistence.get("NCMUserInputKey", row);

    row = dobj.getRow("NCMUserInputKey");
    return (String) row.get("USERINPUTKEY");
  }

  /**
   * Selects the NCMResourcesOperation rows joined to NCMOperation for one resource and operation
   * name. executeTask reads the first row of each table.
   */
  private DataObject getResourceOperationDO(Object resourceId, String operationName)
      throws Exception {

    SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesOperation"));

    sq.addSelectColumn(new Column("NCMResourcesOperation", "*"));
    sq.addSelectColumn(new Column("NCMOperation", "*"));

    sq.addJoin(
        new Join(
            "NCMResourcesOperation",
            "NCMOperation",
            new String[] {"OPERATIONID"},
            new String[] {"OPERATIONID"},
            2));

    Criteria criteria =
        new Criteria(new Column("NCMResourcesOperation", "RESOURCEID"), resourceId, 0);
    criteria =
        criteria.and(
            new Criteria(
                new Column("NCMOperation", "OPERATIONNAME"), operationName, 0));
    sq.setCriteria(criteria);

    return persistence.get(sq);
  }

  /**
   * Does nothing; there is no running work for it to interrupt.
   */
  public void stopTask() {
    return;
  }

  private void deleteFile(String absoluteFileName) throws Exception {
    // The tftp_files folder under the server home is passed to FileUtil as the parent directory
    // for the delete.
    String tftpParentDirectory =
        NCMServerUtil.SERVER_HOME + File.separator + "tftp_files"; // No I18N
    boolean deleteFileResult =
        FileUtil.getInstance().deleteFile(absoluteFileName, tftpParentDirectory, true);
    logger.finest("delete file result in deleteFile method : " + deleteFileResult); // No I18N
  }
}
