/*
 * Rewrites downloaded configuration text using rules from NCMFileContentCorrection, chosen by
 * personality, operation type and file type. executeTask loads the rules from cached persistence.
 * When rules exist, it reads the device's management and transfer protocol ids. If those differ,
 * the rules run only when a matching task-handled operation exists for the device protocol. Each
 * rule row goes through performAction in iteration order, and each output feeds the next rule, so
 * earlier deletions change what later patterns see. A rule whose regex finds nothing, or whose
 * action is not handled, leaves the text unchanged.
 */
package com.adventnet.ncm.devicemgmt.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NCMFileContentCorrectorTask {

  private static Logger logger =
      Logger.getLogger(NCMFileContentCorrectorTask.class.getName());

  /**
   * Values compared with the ACTION column of each rule row in performAction.
   */
  private static final String DELETE_LINE = "DELETE_LINE"; // No I18N
  private static final String DELETE_FROM_MATCH = "DELETE_FROM_MATCH"; // No I18N
  private static final String DELETE_LAST_LINE = "DELETE_LAST_LINE"; // No I18N
  private static final String DELETE_PROMPT_LINE = "DELETE_PROMPT_LINE"; // No I18N

  public byte[] executeTask(
      DataObject resourcesDO,
      String operationName,
      String fileType,
      String operationType,
      String personality,
      byte[] fileContents)
      throws NCMException {

    try {

      Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
      // Decoding here and getBytes at the end both use the default charset. The content is
      // re-encoded even when no rule applies.
      String contents = new String(fileContents);
      DataObject dobj =
          getFileContentCorrectionDOFromCache(personality, operationType, fileType);
      logger.log(Level.SEVERE,"Config Content Correction DO : {0}",dobj); //No I18N

      // With no rule rows, no protocol query runs and the content returns as decoded.
      if (!dobj.isEmpty()) {
        Long resourceId = (Long) resourcesDO.getFirstValue("NCMDevices", "RESOURCEID"); // No I18N

        // Compare management and transfer protocol. If they differ, the
        // corrections apply only when the file-type specific operation is task handled.

        SelectQuery sq = new SelectQueryImpl(new Table("NCMProtocolCombination"));
        sq.addSelectColumn(new Column("NCMProtocolCombination", "*"));
        sq.addJoin(
            new Join(
                "NCMProtocolCombination",
                "NCMResourcesProtocol",
                new String[] {"DEVICEPROTOCOLID"},
                new String[] {"DEVICEPROTOCOLID"},
                2));
        Criteria sqcri =
            new Criteria(
                new Column("NCMResourcesProtocol", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(sqcri);
        // getFirstValue reads the first joined row only. If the resource has several protocol
        // rows, one combination decides.
        DataObject protocolDO = persistence.get(sq);
        long mgmtProtocolId =
            (Long)
                protocolDO.getFirstValue("NCMProtocolCombination", "MANAGEMENTPROTOCOLID"); // No I18N
        long transferProtocolId =
            (Long)
                protocolDO.getFirstValue("NCMProtocolCombination", "TRANSFERPROTOCOLID"); // No I18N

        boolean proceedAction = true;
        if (mgmtProtocolId != transferProtocolId) {
          // The operation name is rebuilt for the lookup below; for example "Backup" with file
          // type "Running" becomes "BackupRunningConfig".
          operationName = operationName + fileType + "Config";
          Object deviceProtoId = protocolDO.getFirstValue("NCMProtocolCombination", "DEVICEPROTOCOLID"); // No I18N
          sq = new SelectQueryImpl(new Table("NCMDeviceCriteria"));
          sq.addSelectColumn(new Column("NCMDeviceCriteria", "*"));
          sq.addJoin(
              new Join(
                  "NCMDeviceCriteria",
                  "NCMDeviceOperation",
                  new String[] {"DEVICEPROTOCOLID", "COMMANDMAPID"},
                  new String[] {"DEVICEPROTOCOLID", "COMMANDMAPID"},
                  2));
          sq.addJoin(
              new Join(
                  "NCMDeviceOperation",
                  "NCMOperation",
                  new String[] {"OPERATIONID"},
                  new String[] {"OPERATIONID"},
                  2));
          Criteria cr1 =
              new Criteria(
                  new Column("NCMDeviceCriteria", "DEVICEPROTOCOLID"), // No I18N
                  deviceProtoId,
                  0);

          Criteria cr2 =
              new Criteria(
                  new Column("NCMOperation", "OPERATIONNAME"), // No I18N
                  operationName,
                  0);
          Criteria cr3 =
              new Criteria(
                  new Column("NCMDeviceOperation", "TASKHANDLING"), // No I18N
                  Boolean.TRUE,
                  0);
          sq.setCriteria(cr1.and(cr2).and(cr3));

          DataObject devDO = persistence.get(sq);
          // No task-handled operation of that name for this device protocol means every rule is
          // skipped.
          if (devDO.isEmpty()) {
            proceedAction = false;
          }
        }

        if (proceedAction) {
          Row temprow = null;
          String action = null;
          String regex = null;

          Iterator itr = dobj.getRows("NCMFileContentCorrection");
          while (itr.hasNext()) {
            temprow = (Row) itr.next();
            action = (String) temprow.get("ACTION");
            regex = (String) temprow.get("REGEX");

            // The management protocol id is passed along; only the DELETE_PROMPT_LINE action uses
            // it.
            contents = performAction(resourceId, contents, action, regex, mgmtProtocolId);
          }
        }
      }
      return contents.getBytes();
    } catch (RuntimeException rune) {
      throw rune;
    } catch (Exception exec) {
      throw new NCMException("Exception in FileContentCorrector Task", exec); // No I18N
    }
  }

  public void stopTask() {
    return;
  }

  /**
   * Compiles the rule regex and acts only if it matches somewhere in the text. Even
   * DELETE_PROMPT_LINE needs a regex match before it checks for a prompt. Unmatched patterns and
   * unhandled actions return the input unchanged.
   */
  private String performAction(long resourceId, String contents, String action, String regex, long protocolId) throws Exception {

    logger.log(Level.FINE,"Going to perform action={0} regex={1}",new Object[]{action,regex});
    // MULTILINE lets ^ and $ anchor at each line break, so rules can target whole lines.
    Pattern pattern = Pattern.compile(regex, Pattern.MULTILINE);
    Matcher matcher = pattern.matcher(contents);
    boolean isMatches = matcher.find();

    if (isMatches == true) {

      // replaceAll removes every match in the text, not only the first one found.
      if (action.equals(DELETE_LINE)) {

        // Delete the line patterns.
        contents = matcher.replaceAll("");
      } else if (action.equals(DELETE_FROM_MATCH)) {

        // Drop everything from the first match onward.
        int startIndex = matcher.start();
        // For "a\nb\nend\nx" with regex "^end", the match starts at 4, leaving "a\nb\n".
        contents = contents.substring(0, startIndex);
      }else if(action.equals(DELETE_PROMPT_LINE)){
          NCMCredentialUtil credUtil=NCMCredentialUtil.getInstance();
          String protocolName=NCMServerUtil.getProtocolName(protocolId);
          // For any other protocol name the text is returned unchanged.
          if(protocolName.equals("TELNET")||protocolName.equals("SSH")){ //No I18N
              String prompt ="";
              String  device_prompt="";
              String enableprompt="";
              CVTableModel cvTableModel = credUtil.getCVTableModel(new Long(resourceId), protocolId);
              for (int i = 0; i < cvTableModel.getRowCount(); i++) {
                  int val_position = 5;
                  // When column 10 holds a value, the credential value is read from column 13
                  // instead of column 5. Column 2 gives the credential name.
                  if (cvTableModel.getValueAt(i, 10) != null) {
                      val_position = 13;
                      logger.log(Level.ALL,"PROFILE USED-->"+cvTableModel.getValueAt(i,10));
                  }

                  String credName = String.valueOf(cvTableModel.getValueAt(i, 2));
                  String credValue = String.valueOf(cvTableModel.getValueAt(i, val_position));

                       // If several rows carry the same name, the last one read wins.
                       if(credName.equals("TELNET_EnablePrompt") || credName.equals("SSH_EnablePrompt")){
                           enableprompt=credValue;
                    }else if(credName.equals("TELNET_Prompt") || credName.equals("SSH_Prompt")){
                        device_prompt=credValue;
                   }
                }
              // The enable prompt is preferred when it is non-empty. A null cell arrives as the
              // text "null" through String.valueOf, which counts as non-empty.
              if(enableprompt!=null && enableprompt.length()!=0){
                  prompt = enableprompt;
              }else{
                  prompt = device_prompt;
              }

              // Without a newline lastIndex is -1, so the whole text counts as the last line, and
              // the substring below then leaves the contents empty.
              int lastIndex =contents.lastIndexOf("\n"); //No I18N
              // For "conf\nrouter#", lastIndex is 4 and lastLine is "router#".
              String lastLine=contents.substring(lastIndex+1,contents.length());

              int promptPosition = -1;
              // A one-character prompt is found literally at its last position. A longer prompt is
              // compiled as a regex, and its first match is used.
              if (prompt.length() == 1) {
                  promptPosition = lastLine.lastIndexOf(prompt);
              } else {
                  Pattern p=Pattern.compile(prompt);
                  Matcher m = p.matcher(lastLine);
                  if(m.find()){
                      promptPosition=m.start();
                  }
              }
              // With prompt "#" in "router#", promptPosition is 6 and 7 - 6 = 1 is below 50, so
              // the text is cut to "conf". A prompt 50 or more characters from the end of the last
              // line is left in place.
              if (promptPosition != -1 && (lastLine.length()-promptPosition)<50) {
                  contents = contents.substring(0,Math.max(lastIndex,0));
              }
          }

      }
    }
    return contents;
  }


  /**
   * Reads from cached persistence the rule rows whose personality, file type and operation type
   * all equal the given values.
   */
  private DataObject getFileContentCorrectionDOFromCache(String personalityName, String operationType, String fileType) throws Exception{
    ReadOnlyPersistence cachedPersistence = NCMLookupUtil.getInstance().getCachedPersistence();
    Criteria cri = new Criteria(new Column("NCMFileContentCorrection", "PERSONALITY_NAME"),personalityName, 0); // No I18N
    cri=cri.and(new Criteria(new Column("NCMFileContentCorrection", "FILE_TYPE"), fileType, 0)); // No I18N
    cri=cri.and(new Criteria(new Column("NCMFileContentCorrection", "OPERATION_TYPE"), operationType, 0)); // No I18N
    
    return cachedPersistence.get("NCMFileContentCorrection",cri);
  }
}
