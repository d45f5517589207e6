/*
 * Keeps audit records in step with recorded terminal sessions by reacting to web terminal session
 * callbacks. It reads the RECORDED_FILE, AUDIT_ID and SUCCESS attributes that
 * WebTerminalController puts on the session. When a recorded session has been marked successful,
 * seen stores the file name against the audit id once. Then close updates the audit with the
 * recorded file, and both callbacks always pass on to the superclass.
 */
package com.adventnet.ncm.virtualterminal;

import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.sshtools.terminal.web.AbstractWebTerminalSession;
import com.sshtools.terminal.web.WebContextListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WebSessionListener extends WebContextListener {

    @Override
    public void close(AbstractWebTerminalSession session) {
        String fileName = (String) session.getAttribute("RECORDED_FILE");
        if (fileName != null) {
            String auditId = (String) session.getAttribute("AUDIT_ID");
            try {
                // A missing or non-numeric AUDIT_ID makes parseLong throw, which is logged below,
                // so the audit update is skipped but super.close still runs.
                NCMAudit.getInstance().updateDatabaseWithRecordedFile(Long.valueOf(Long.parseLong(auditId)));
            } catch (Exception ex) {
                Logger.getLogger(WebSessionListener.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        super.close(session);
    }

     @Override
    public void seen(AbstractWebTerminalSession session) {
         String fileName = (String) session.getAttribute("RECORDED_FILE");
         if (fileName != null) {
             String isSessionSuccess = (String) session.getAttribute("SUCCESS");
             if(isSessionSuccess != null) {
                 String addedInDB = (String) session.getAttribute("ADDED_IN_DB");
                 if (addedInDB == null) {
                    String auditId = (String) session.getAttribute("AUDIT_ID");
                    try {
                            NCMAudit.getInstance().updateDBWithFileName(Long.parseLong(auditId),fileName);
                    } catch (Exception ex) {
                            Logger.getLogger(WebSessionListener.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // Set even when the update above threw, so the file name is written at most
                    // once per session and a failure is not retried.
                    session.setAttribute("ADDED_IN_DB", "true"); //Need to check session values are retained back in the session.
                 }
             }
        }
        super.seen(session);
    }    
}
