/*
 * A consumer thread that takes backup file names from a list shared with producers, one at a time.
 * Each name is resolved to a device resource ID, by hostname for names ending in "ucs" and by an
 * IP address parsed from the name otherwise. If that device's personality is one of two
 * file-transfer types, the file's full path under the server's tftp_files/APIC directory is handed
 * to DeviceMgmtUtils.pollDeviceAPIC. The shared list is both the queue and the monitor: producers
 * must add names while synchronized on it and notify to wake this service, which holds the lock
 * for the whole handling of each file.
 */
package com.adventnet.ncm.apic;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataObject;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackupService implements Runnable {

    private Logger logger = Logger.getLogger(BackupService.class.getName());
    private static final String FS = System.getProperty("file.separator");
    /**
     * Also used as the lock for wait and notifyAll, so producers must synchronize on this same
     * list.
     */
    private final List<String> fileQueue; 
    public BackupService(List<String> fileQueue) throws IOException {
        this.fileQueue = fileQueue;
    }

    /**
     * Loops forever; every exception, including an interruption, is printed and the loop carries
     * on, so run never returns.
     */
    public void run() {
        logger.log(Level.SEVERE, "############### APIC : Backup Service Started : ");
        while (true) {
            try {
                backup();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void backup() throws Exception {
        // The lock is held through the one-second sleep and the device poll, so producers adding
        // names block until the current file is handled.
        synchronized (fileQueue) {
            // A while rather than an if re-checks the list after spurious wakeups or after another
            // consumer empties it first.
            while (fileQueue.isEmpty()) {
                fileQueue.wait();
            }
            Thread.sleep(1000);
            String fileName = fileQueue.remove(0);
            Long resourceId = null;

            if (fileName.endsWith("ucs")) {
                String hostname = getHostnamefromFileName(fileName);
                logger.log(Level.FINEST, "############### UCS : Backup Service hostname : " + hostname);
                if(hostname != null){
                     resourceId = getResIdfromHostName(hostname);
                     logger.log(Level.FINEST, "############### UCS : Backup Service resourceId : " + resourceId);
                }
            } else {
                String ipAddress = getIPAddressfromFileName(fileName);
                logger.log(Level.FINEST, "############### APIC : Backup Service ipAddress : " + ipAddress);
                if(ipAddress != null){
                     resourceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ipAddress);
                     logger.log(Level.FINEST, "############### APIC : Backup Service resourceId : " + resourceId);
                }
            }
           
            // Files with no matching device or another personality are dropped once removed from
            // the list.
            if(resourceId != null){
                String personality = NCMServerUtil.getPersonality(resourceId);
                logger.log(Level.FINEST, "############### APIC/ UCS : Backup Service personality : " + personality);
                if ("CiscoAPICFileTransfer".equalsIgnoreCase(personality) || "F5UCSFileTransfer".equalsIgnoreCase(personality)) {
                    DeviceMgmtUtils devicemgmt = DeviceMgmtUtils.getInstance();
                    // APIC and UCS files are both looked up in this one directory under the server
                    // home.
                    String directoryName = NCMServerUtil.SERVER_HOME + FS + "tftp_files" + FS + "APIC";
                    String fileNameStr = directoryName + FS + fileName;
                    logger.log(Level.FINEST, "############### APIC/ UCS : Backup Service fileName with ABS path : " + fileNameStr);
                    devicemgmt.pollDeviceAPIC(resourceId, fileNameStr, "SYSTEM");
                }
            }
            // Wakes any other threads waiting on the list.
            fileQueue.notifyAll();
        }
    }

    /**
     * Returns the first RESOURCEID found for the name; null when nothing matches or the lookup
     * throws, which is logged only at FINEST.
     */
    public Long getResIdfromHostName(String hostname) {
        Long resourceId = null;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
        sq.addJoin(new Join("NCMDevices", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCENAME"), hostname, 0));
        try {
            DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
            if (dobj != null) {
                resourceId = (Long) dobj.getFirstValue("NCMResource", "RESOURCEID");
            }
        } catch (Exception e) {
            logger.log(Level.FINEST, "############### UCS Exception while getting resourceId from hostname : " + e);
        }
        return resourceId;
    }

    /**
     * find scans the whole name, so text before the "NCM_" or "ce2_NCM_" form is allowed; a name
     * in neither form returns null, which leaves the file unprocessed.
     */
    public String getIPAddressfromFileName(String str) {
        String IPADDRESS_PATTERN = "NCM_(\\d+.\\d+.\\d+.\\d+)-\\d+\\d+-\\S*-\\d+\\d+.tar.gz|ce2_NCM_(\\d+.\\d+.\\d+.\\d+)-\\d+\\d+-\\S*-\\d+\\d+.tar.gz";
        Pattern pattern = Pattern.compile(IPADDRESS_PATTERN);
        Matcher matcher = pattern.matcher(str);
        boolean found = matcher.find();
        if (found) {
            // the "ce2_" alternative captures the address in the second group
            return matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        }
        return null;
    }

    /**
     * The greedy \S* backtracks to the last underscore that is followed by six dash-separated
     * numbers, so "NCM_lab_sw_1-2-3-4-5-6.ucs" yields "lab_sw".
     */
    public String getHostnamefromFileName(String str) {
        String HOSTNAME_PATTERN = "NCM_(\\S*)_\\d+-\\d+-\\d+-\\d+-\\d+-\\d+.ucs";
        Pattern pattern = Pattern.compile(HOSTNAME_PATTERN);
        Matcher matcher = pattern.matcher(str);
        boolean found = matcher.find();
        if (found) {
            return matcher.group(1);
        }
        return null;
    }
}
