/*
 * Exports the latest stored version of each device configuration file from the database into a
 * dated folder under a storage location, either local or an smb share. runBackupOperation
 * optionally boots the persistence layer, resolves the device group, and hands a request map to
 * backup. backup builds one joined query with createQueryObject and re-runs it in pages, moving
 * past the highest FILE_ID seen so far, and writes every row through writeBackupFile into a vendor
 * and IP subfolder. The instance fields maxFileId and backupFailedDevicesList carry state across
 * those pages, and failures are gathered and reported as one exception at the end.
 */
package com.adventnet.ncm.utilities;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.tools.DisasterRecoveryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

/**
 * This will help to store the Config file Backup of the devices from ConfigManager
 * in the configured storage location
 */
public class BackupConfigUtil {

    /**
     * Shared by every instance and by the static write helpers.
     */
    private static Logger logger = Logger.getLogger(BackupConfigUtil.class.getName());
    public static boolean IS_CONFIG_EXPORT_RUNNING = false;
    public static String CONFIG_EXPORT_LOCATION = null;
    /**
     * Canonical form of the server.home property, resolved once in the static block below and
     * reused by initialize for the standalone system properties.
     */
    public static String serverHome = null;
    private ArrayList versionDOTableList = new ArrayList();
    private ArrayList resDOTableList = new ArrayList();
    /**
     * Highest FILE_ID written so far, used as the paging cursor in backup. Nothing in this class
     * resets it, so a second backup on the same instance starts after the previous run's highest
     * FILE_ID.
     */
    private Long maxFileId = new Long("0");
    /**
     * Resource names whose file failed to write. It grows across pages and goes into the final
     * exception message.
     */
    private ArrayList backupFailedDevicesList = new ArrayList(); 
    //Date format used for the name of the export folder
    public static final String CONFIG_EXPORT_FOLDER = "CONFIG_EXPORT_FOLDER";
    /**
     * Default SimpleDateFormat pattern for the export folder, used when SystemProperties has no
     * CONFIG_EXPORT_FOLDER value.
     */
    public static final String CONFIG_EXPORT_DEFAULT_FOLDER_TYPE = "yyyy-MM-dd";

    static {
        try {
            // When server.home is unset, it falls back to "..", made canonical relative to the
            // working directory.
            serverHome = new File(System.getProperty("server.home", "..")).getCanonicalPath();
            CONFIG_EXPORT_LOCATION = new File(serverHome + File.separator + "config_backup").getAbsolutePath();
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while initializing server home and config_backup_location parameters.");
            e.printStackTrace();
        }
    }

    /**
     *
     * @param isRunningStandAlone true when running as a standalone process that initializes the DB itself
     */
    public void runBackupOperation(boolean isRunningStandAlone, String dg_name) throws Exception {
        // Wraps the group name into the request map used by the map overload. DEVICE_LIST is null,
        // so only the group selects devices.
        HashMap map = new HashMap();
        map.put("DEVICE_LIST", null);
        map.put("DG_NAME", dg_name);
        runBackupOperation(isRunningStandAlone, map);
    }

    /**
     * <UL>
     * <LI>MAP name value <BR>
     * <LI>DG_NAME - name of the devicegroup(s) for which configfiles to be backedup <BR>
     * <LI>DEVICE_LIST - List of devices for which configfiles to be backedup<BR>
     * </UL>
     * @param isRunningStandAlone
     * @param map
     */
    public void runBackupOperation(boolean isRunningStandAlone, Map map) throws Exception {
        try {
            // A failed initialize is only logged, and the backup is still attempted.
            initialize(isRunningStandAlone);
        } catch (Exception e) {
            logger.log(Level.INFO, "Exception while initializing the BackupConfigUtil.RunningStandAlone=" + isRunningStandAlone);
            e.printStackTrace();
        }
        try {
            String dg_name = (String) (map.get("DG_NAME"));
            // DEVICE_LIST must hold a String[] of device addresses or be absent, or this cast
            // throws.
            String devices[] = (String[]) map.get("DEVICE_LIST");
            Long dg_id = null;
            if (dg_name != null) {
                dg_id = getDeviceGroupId(dg_name);
            }
            if (dg_id != null) {
                // getDeviceGroupId returns -10 for an unknown group name. With no device list to
                // fall back on, the run is aborted here before any folder is made.
                if (dg_id.longValue() < 0 && devices == null) {
                    throw new Exception();
                }
            }
            backup(map);
            if (isRunningStandAlone) {
                try {
                    // Reached only after backup returns without throwing. It stops the database
                    // and ends the JVM, so the caller never gets control back in standalone mode.
                    shutdownAndExit();
                } catch (Exception e) {
                    logger.log(Level.INFO, "Exception while shutting down Database");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception occurs : ", e);
            // The cause is logged just above, and callers receive a new exception with no message
            // or cause.
            throw new Exception();
        }
    }

    private void initialize(boolean isRunningStandAlone) throws Exception {
        if (isRunningStandAlone) {
            // These properties must be set before PersistenceInitializer.initialize, because the
            // conf path it receives is read back from server.conf.
            System.setProperty("server.home", serverHome);
            System.setProperty("server.dir", serverHome);
            System.setProperty("server.conf", serverHome + "/conf");
            System.setProperty("tier-type", "BE");
            PersistenceInitializer.initialize(System.getProperty("server.conf"));

            //Load All ConfManager Modules
            DataObject dataObject = DataAccess.get("Module", (Criteria) null);
            Iterator iterator = dataObject.getRows("Module", (Criteria) null);
            Row row = null;
            // Every module named in the Module table is loaded, so the tables the backup query
            // joins are available in a standalone JVM.
            while (iterator.hasNext()) {
                row = (Row) iterator.next();
                PersistenceInitializer.loadModule(row.get("MODULENAME").toString());
            }
        }
        //resource table
        resDOTableList.add("NCMResourceConfigFile");
        //file table
        resDOTableList.add("NCMConfigFile");
        resDOTableList.add("NCMConfigFileMaxVersion");
        resDOTableList.add("NCMVersion");
        //version table
        versionDOTableList.add("NCMConfigFileMaxVersion");
        versionDOTableList.add("NCMVersion");

    }

    /**
     * To take backup of config files for DeviceGroup
     * @param dg_name
     * @throws java.lang.Exception
     */
    private void backup(String dg_name) throws Exception {
        // Convenience form for a single group with no explicit device list.
        HashMap map = new HashMap();
        map.put("DEVICE_LIST", null);
        map.put("DG_NAME", dg_name);
        backup(map);
    }

    /**
     * To take backup of config files for DeviceList / Devicegroups
     * @throws java.lang.Exception
     */
    private void backup(Map map) throws Exception {
        int totalDevices = 0;
        int backupFailedDevices = 0;

        String configStorage = null;
        String datenewformat = null;
        Long dg_id = null;
        String dg_name = (String) (map.get("DG_NAME"));
        String devices[] = (String[]) map.get("DEVICE_LIST");
        // Must be a Boolean if present. When absent it counts as false, so each group, vendor and
        // device gets its own subfolder.
        Boolean keepAllConfigsInSameFolder = (Boolean) map.get("KEEP_ALL_CONFIGS_IN_SAME_FOLDER");
        if (keepAllConfigsInSameFolder == null) {
            keepAllConfigsInSameFolder = Boolean.FALSE;
        }
        configStorage = DisasterRecoveryUtil.getInstance().getStorageLocation(true);
        Date today = Calendar.getInstance().getTime();
        // The folder name comes from formatting the current time with the configured pattern. With
        // the default yyyy-MM-dd, every run on the same day writes into the same folder, and an
        // existing file is replaced there.
        String folderNameFormat = SystemProperties.getInstance().get(CONFIG_EXPORT_FOLDER, CONFIG_EXPORT_DEFAULT_FOLDER_TYPE);
        SimpleDateFormat formatter = new SimpleDateFormat(folderNameFormat);
        datenewformat = formatter.format(today);
        configStorage = configStorage + File.separator + datenewformat;

        if (dg_name != null) {
            try {
                if (dg_name != null) {
                    dg_id = getDeviceGroupId(dg_name);
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            // A negative id means the name matched no NCMDeviceGroup row. This is only logged, and
            // the folder handling below still runs.
            if (dg_id.longValue() < 0) {
                logger.log(Level.INFO, "The Devicegroup " + dg_name + " does not exist in Network ConfigManager");
            }

            if (!"All Devices Group".equalsIgnoreCase(dg_name) && !keepAllConfigsInSameFolder) {
                // Whitespace is removed and slashes become underscores, so the group name is a
                // single path segment. For example, "Core Routers/East" becomes
                // "CoreRouters_East".
                String dg_name_without_space = dg_name.replaceAll("\\s", "").replace("/", "_").replace("\\", "_");
                configStorage = configStorage + File.separator + dg_name_without_space;
            }
            try {
                // An smb URL needs jcifs with credentials taken from the URL itself, because
                // java.io.File cannot create folders on the share.
                if (configStorage.startsWith("smb")) //Shared location must be handled
                {
                    Properties property = DisasterRecoveryUtil.getInstance().getSMBDetailsformURL(configStorage);
                    NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
                            (String) property.get("domainName"),
                            (String) property.get("userName"),
                            (String) property.get("password"));
                    SmbFile smbFolderPath = new SmbFile(configStorage, auth);
                    if (smbFolderPath.exists() && smbFolderPath.isDirectory()) {
                        logger.finest("Directory already exists in  " + smbFolderPath.getCanonicalPath());
                    } else {
                        smbFolderPath.mkdirs();
                    }
                    // Called even when the folder already existed, after the jcifs mkdirs.
                    DisasterRecoveryUtil.getInstance().createSharedFolder(configStorage);
                } else {
                    File dir = new File(configStorage);
                    try {
                        if (dir.exists() && dir.isDirectory()) {
                            logger.finest("Already exists the dir " + dir.getAbsolutePath());
                        } else {//Create the dir with all non exist parent dir
                            dir.mkdirs();
                            logger.finest("The dir created----" + dir.getAbsolutePath());
                        }
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
            }
        }
        // A single query object is built once and reused for every page. Only its criteria change
        // between passes.
        SelectQueryImpl queryImpl = createQueryObject();
        ArrayList devicesIDTableList = new ArrayList();
        Long resourceIdArray[] = null;
        Criteria dg_device_cri = null;
        if ((devices != null) || (dg_name != null)) {
            if (devices != null) {
                // Explicit devices are given as addresses, so they are mapped to the RESOURCEID
                // values the query filters on.
                devicesIDTableList = (ArrayList) NCMCredentialUtil.getInstance().getResourceIdsForIpAddresses(devices);
            } //else dg_name not allowed when devices speciifed
            else {
                devicesIDTableList = getAllDevicesIDinDeviceGroup(new Long(dg_id.longValue()));
            }
            if (devicesIDTableList != null) {
                resourceIdArray = (Long[]) devicesIDTableList.toArray(new Long[devicesIDTableList.size()]);
                // Applies the collected resource ids to NCMDevices.RESOURCEID. If the lookup gave
                // null, no device restriction is applied.
                dg_device_cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIdArray, 8);
            }
        }

        //Fetch the config files page by page, continuing after the highest FILE_ID seen so far
        while (true) {
            Long fileId;
            int versionNumber;
            String vendorName;
            String resourceName, fileType, fileFormat;
            String ipAddress;
            // Never reassigned, so the outer catch records a null entry in the failure list.
            String tempResourceName = null;
            try {
                Criteria cri = null;
                Criteria final_cri = null;
                // On the first pass maxFileId is 0, so there is no FILE_ID condition. Later passes
                // build a FILE_ID condition against the highest id written so far.
                if (maxFileId > 0) {
                    cri = new Criteria(new Column("NCMConfigFile", "FILE_ID"), maxFileId, 5);
                }
                if ((devices != null) || (dg_name != null)) {
                    if (dg_device_cri != null) {
                        // The device restriction and the FILE_ID condition are combined before
                        // being merged into the query.
                        final_cri = dg_device_cri.and(cri);
                    } else {
                        final_cri = cri;
                    }
                    if (queryImpl.getCriteria() != null) {
                        // Each pass ANDs the new criteria onto whatever the query already holds.
                        // That includes the BACKUP_STATUS filter from createQueryObject and the
                        // conditions added on earlier pages.
                        queryImpl.setCriteria(queryImpl.getCriteria().and(final_cri)); //append cri to existing
                    } else {
                        queryImpl.setCriteria(final_cri); //applies cri to resource table
                    }
                } else {
                    // With no group or device list, only the FILE_ID condition is added, and only
                    // from the second pass on.
                    if (queryImpl.getCriteria() != null && cri != null) {
                        queryImpl.setCriteria(queryImpl.getCriteria().and(cri)); //append cri to existing
                    } else if (cri != null) {
                        queryImpl.setCriteria(cri);
                    }
                }
                RelationalAPI relapi = RelationalAPI.getInstance();
                Connection conn = null;
                DataSet ds = null;
                // Reset on every page, so the per-row subfolder below starts again from the dated
                // group folder.
                String path = configStorage;

                try {
                    conn = relapi.getConnection();
                    ds = relapi.executeQuery(queryImpl, conn);
                    // Stays true only when this page returned no rows. That empty page is what
                    // ends the paging loop.
                    boolean breakwhile = true;
                    while (ds.next()) {
                        breakwhile = false;
                        vendorName = (String) ds.getValue("DISPLAYNAME");
                        resourceName = (String) ds.getValue("RESOURCENAME");
                        fileType = (String) ds.getValue("FILE_TYPE");
                        fileFormat = (String) ds.getValue("FILE_FORMAT");
                        fileId = (Long) ds.getValue("FILE_ID");
                        versionNumber = ((Integer) ds.getValue("VERSION_NO")).intValue();
                        // The device address is looked up per row. It names the per-device
                        // subfolder.
                        ipAddress = RESTApiQueryUtil.getInstance().ipAddrforResId(ds.getAsLong("RESOURCEID"));
                        // Counts rows fetched, that is, config files, not distinct devices.
                        totalDevices++;
                        if (fileId.longValue() > maxFileId.longValue()) {
                            // Updated before the write is attempted, so a file that fails to write
                            // is still skipped on later pages rather than retried.
                            maxFileId = fileId;
                        }
                        try {
                            logger.log(Level.INFO, "Backing up : " + fileType);
                            if (!keepAllConfigsInSameFolder) {
                                // For example, vendor "V/1" becomes "V_1", so the vendor display
                                // name stays one folder level. The same slash replacement is
                                // applied to the address.
                                vendorName = vendorName.replace("/", "_").replace("\\", "_");
                                String tempIpAddr = ipAddress.replace("/", "_").replace("\\", "_");
                                path = configStorage + File.separator + vendorName + File.separator + tempIpAddr;
                            }
                            File dir = new File(path);
                            try {
                                if (path.startsWith("smb")) {
                                    // smb paths are created through DisasterRecoveryUtil, and the
                                    // local File object is not used for them.
                                    DisasterRecoveryUtil.createSharedFolder(path);
                                } else if (dir.exists() && dir.isDirectory()) {
                                    logger.finest("Already exists the dir " + dir.getAbsolutePath());
                                } else {//Create the dir with all non exist parent dir
                                    dir.mkdirs();
                                    logger.finest("The dir created----" + dir.getAbsolutePath());
                                }
                            } catch (Exception e) {
                                logger.log(Level.SEVERE, "::: Exception While creating directory :::", e);
                            }
                            // FILE_CONTENTS arrives as a stream and is read fully into memory
                            // before the write.
                            byte[] fileContents = VersionUtils.getByteArrayFromStream((InputStream) ds.getValue("FILE_CONTENTS"));
                            writeBackupFile(resourceName, fileType, fileFormat, fileContents, path, versionNumber);
                        } catch (Exception ex) {
                            logger.log(Level.SEVERE, "Exception while backing up " + resourceName, ex);
                            backupFailedDevicesList.add(resourceName);
                            ++backupFailedDevices;
                        }
                    }
                    if (breakwhile) {
                        break;
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, "Exception is:", e);
                    ++backupFailedDevices;
                    break;
                } finally {
                    // Runs on every exit from the page, including the break on an empty page, so
                    // each pass releases its dataset and connection.
                    NCMServerUtil.closeDataSet(ds);
                    NCMServerUtil.closeConnection(conn);
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception ::", e);
                backupFailedDevicesList.add(tempResourceName);
                ++backupFailedDevices;
                e.printStackTrace();
            }
        }
        if (backupFailedDevices > 0) {
            // The count covers per-file failures plus query failures. The list holds the resource
            // names collected so far.
            throw new Exception("Config backup failed for " + backupFailedDevices + " file(s): " + backupFailedDevicesList);
        }
    }

    /**
     * Builds a query with one row per device config file. It joins NCMDevices through resource,
     * template and vendor tables for the vendor display name, and through NCMConfigFileMaxVersion
     * to NCMVersion for only the latest version's number and contents.
     */
    private SelectQueryImpl createQueryObject() {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDevices"));
        Column column = new Column("NCMDevices", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        queryImpl.addSelectColumn(new Column("NCMVendor", "*"));
        queryImpl.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        queryImpl.addSelectColumn(new Column("NCMResourceConfigFile", "FILE_ID"));
        queryImpl.addSelectColumn(new Column("NCMResourceConfigFile", "RESOURCEID", "NCMRESOURCECONFIGFILE_RESOURCEID"));
        Column fileIdColumn = new Column("NCMConfigFile", "FILE_ID", "NCMCONFIGFILE_RESOURCEID");
        queryImpl.addSelectColumn(fileIdColumn);
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_FORMAT"));
        queryImpl.addSelectColumn(new Column("NCMConfigFileMaxVersion", "FILE_ID", "NCMCONFIGFILEMAXVERSION_FILEID"));
        queryImpl.addSelectColumn(new Column("NCMConfigFileMaxVersion", "MAX_VERSION_ID"));
        queryImpl.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        queryImpl.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
        queryImpl.addSelectColumn(new Column("NCMVersion", "FILE_CONTENTS"));
        // This system property is read each time the query is built. Only the exact text "true",
        // ignoring case, enables the filter.
        String exportOnlyBackupSuccess = System.getProperty("ncm.exportOnly.devices.backupSuccess");
        if (exportOnlyBackupSuccess != null && exportOnlyBackupSuccess.equalsIgnoreCase("true")) {
            queryImpl.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
        }

        Join join = new Join("NCMDevices", "NCMResourceConfigFile", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMDevices", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMDeviceTemplate", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMConfigFile", "NCMConfigFileMaxVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMConfigFileMaxVersion", "NCMVersion", new String[]{"MAX_VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN);
        queryImpl.addJoin(join);

        if (exportOnlyBackupSuccess != null && exportOnlyBackupSuccess.equalsIgnoreCase("true")) {
            join = new Join("NCMResource", "NCMBackupStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
            queryImpl.addJoin(join);
            // The only criteria set here. backup detects it through getCriteria() and ANDs its own
            // conditions onto it instead of replacing it.
            queryImpl.setCriteria(new Criteria(new Column("NCMBackupStateHolder", "BACKUP_STATUS"), "SUCCESS", 0));
        }

        // Ordering on the NCMConfigFile FILE_ID column is what lets backup page by moving past
        // maxFileId.
        queryImpl.addSortColumn(new SortColumn(fileIdColumn, true));
        // Each execution is limited to this range, so the export proceeds in small pages rather
        // than loading every file's contents at once.
        Range range = new Range(0, 20);
        queryImpl.setRange(range);

        return queryImpl;
    }

    /**
     * For example, resource "r1/a", type "running", format "Text", version 3 gives
     * configStorage/r1_a_running_Version3.txt. With version 0 it gives r1_a_running.txt. Text and
     * Binary formats always get .txt, and any other format is used as the extension.
     */
    public static String getFileURLforResource(String resourceName, String fileType, String fileFormat, String configStorage, int versionNumber) {
        String fileURL = "";
        resourceName = resourceName.replaceAll("/", "_");
        // The regex "\\\\" matches one backslash, so both slash kinds become underscores.
        resourceName = resourceName.replaceAll("\\\\", "_");
        if ("Text".equalsIgnoreCase(fileFormat) || "Binary".equalsIgnoreCase(fileFormat)) {
            if (versionNumber == 0) {
                fileURL = configStorage + File.separator + resourceName + "_" + fileType + "." + "txt";
            } else {
                fileURL = configStorage + File.separator + resourceName + "_" + fileType + "_Version" + versionNumber + "." + "txt";
            }
        } else {
            if (versionNumber == 0) {
                fileURL = configStorage + File.separator + resourceName + "_" + fileType + "." + fileFormat;
            } else {
                fileURL = configStorage + File.separator + resourceName + "_" + fileType + "_Version" + versionNumber + "." + fileFormat;
            }
        }

        return fileURL;
    }

    private static void writetoFile(String filePath, byte[] fileContents, String configStorage) throws IOException {
        File configFile = new File(filePath);
        if (configFile.exists()) {
            // An existing file is removed through FileUtil with configStorage as its base. If that
            // fails, the method returns without writing and without throwing, so the old file
            // stays.
            boolean result = FileUtil.getInstance().deleteFile(filePath, configStorage);
            if (!result) {
                logger.log(Level.INFO, "File : " + configFile + " could not be deleted");
                return;
            }
        }
        String configFilePath = configFile.getCanonicalPath();
        // The write happens only when the canonical path starts with configStorage exactly as
        // passed. Otherwise the method returns silently and nothing is written.
        if (configFilePath != null && configFilePath.startsWith(configStorage)) {
            FileOutputStream fos = new FileOutputStream(configFilePath);
            try {
                fos.write(fileContents);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            } finally {
                // The stream is closed on both success and failure, and a write error is rethrown
                // after being printed.
                fos.close();
            }
        }
    }

    /**
     * SMB credentials come from the URL. A file that cannot be deleted is left in place, and
     * errors are printed and thrown as IOException.
     */
    public static void writetoFileviaSMB(String url, byte[] fileContents) throws IOException {
        SmbFileOutputStream sfos = null;
        try {
            // The domainName, userName and password entries from these Properties become the NTLM
            // credentials for the share.
            Properties property = DisasterRecoveryUtil.getSMBDetailsformURL(url);
            NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(
                    (String) property.get("domainName"),
                    (String) property.get("userName"),
                    (String) property.get("password"));
            SmbFile smbFile = new SmbFile(url, auth);
            if (smbFile.exists()) {
                boolean result = true;
                try {
                    smbFile.delete();
                } catch (Exception e) {
                    result = false;
                }
                if (!result) {
                    logger.log(Level.INFO, "File : " + url + " could not be deleted");
                    // As with local files, an undeletable existing file is kept and no exception
                    // is raised.
                    return;
                }
            }
            sfos = new SmbFileOutputStream(smbFile);
            sfos.write(fileContents);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            if (sfos != null) {
                // Only closed if opening succeeded, since sfos stays null when setup or deletion
                // fails earlier.
                sfos.close();
            }
        }
    }

    /**
     * The target is chosen by the storage prefix. Paths starting with smb go through jcifs, and
     * all others go through java.io with the containment check.
     */
    public static void writeBackupFile(String resourceName, String fileType, String fileFormat, byte[] fileContents, String configStorage, int versionNumber) throws Exception {
        String filePath = getFileURLforResource(resourceName, fileType, fileFormat, configStorage, versionNumber);
        if (configStorage.startsWith("smb")) //Write to Shared Location
        {
            writetoFileviaSMB(filePath, fileContents);
        } else {
            writetoFile(filePath, fileContents, configStorage);
        }
    }

    private void shutdownAndExit() throws Exception {
        // The database must be stopped before exit, because System.exit(0) ends the JVM
        // immediately.
        PersistenceInitializer.stopDB();
        System.exit(0);
    }

    /**
     * The command line arguments form the device group name; without arguments all devices are backed up.
     */
    public static void main(String args[]) {
        try {
            // Arguments are joined with single spaces and then trimmed, so a group name with
            // spaces can be passed unquoted. For example, Core Routers becomes "Core Routers".
            StringBuilder dg_name = new StringBuilder();
            boolean dg_input = false;
            if (args.length > 0) {
                dg_input = true;
                for (int i = 0; i < args.length; i++) {
                    dg_name.append(args[i] + " ");
                }
            }
            BackupConfigUtil util = new BackupConfigUtil();
            if (dg_input) {
                // Always standalone, so the JVM exits after a successful backup. On failure the
                // exception is dropped by the empty catch below.
                util.runBackupOperation(true, dg_name.toString().trim());
            } else {
                util.runBackupOperation(true, "All Devices Group");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the group's SELECTQUERYID and has RESTApiQueryUtil turn it into the group's device
     * query. It then collects the RESOURCEID of every NCMDevices row that query returns.
     */
    public static ArrayList getAllDevicesIDinDeviceGroup(Long dgID) throws Exception {
        ArrayList deviceIdArray = new ArrayList();
        Row dgRow = new Row("NCMDeviceGroup");
        dgRow.set("DEVICE_GROUP_ID", dgID);
        DataObject dobj = DataAccess.get("NCMDeviceGroup", dgRow);
        // Unboxed to long, so the group row must exist with a SELECTQUERYID value.
        long queryId = (Long) dobj.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
        SelectQuery sq = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(queryId);
        dobj = DataAccess.get(sq);
        long deviceCount = 0;
        Row resRow = null;
        Iterator itr = dobj.getRows("NCMDevices");
        while (itr.hasNext()) {
            resRow = (Row) itr.next();
            deviceCount += 1;
            deviceIdArray.add((Long) resRow.get("RESOURCEID"));
        }
        return deviceIdArray;
    }

    public Long getDeviceGroupId(String dg_name) throws Exception {
        Long dg_id = null;
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceGroup"));
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "*"));
        // Matches on the DEVICE_GROUP_NAME column with the name exactly as given.
        Criteria cri = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), dg_name, 0);
        queryImpl.setCriteria(cri);

        DataObject dobj = DataAccess.get(queryImpl);
        if (!dobj.isEmpty()) {
            dg_id = (Long) dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID");
        } else {
            // -10 marks a missing group. Callers only test for a negative value, not for this
            // exact number.
            dg_id = new Long(-10);
        }

        return dg_id;
    }

}
