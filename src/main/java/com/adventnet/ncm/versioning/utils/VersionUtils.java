/*
 * Stores versioned configuration files and compares them. A lazily created singleton holds the
 * persistence handles and a static cache of each file's highest version number. The cache is
 * filled on a miss or by refreshMaxFileVersionNoCache, and updated after each check-in. A check-in
 * resolves or creates the file id, may first compare the bytes with the latest stored version,
 * adds version, link and label rows to one DataObject, persists it, then schedules a change
 * notification. Diffs come from DiffUtil as position-aligned vectors of lines and codes, and later
 * passes reset codes to "0" for certificate blocks, excluded blocks and excluded lines.
 */
package com.adventnet.ncm.versioning.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.changemgmt.ChangeNotifier;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMExcludeCriteriaUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.util.parser.ParserAPI;
import com.adventnet.util.parser.regex.ColumnObject;
import com.adventnet.util.parser.regex.ParserResponseObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * <code>VersionUtils</code> class provides the implementation for the Versioning
 *
 * The following set of APIs are available in the class file.
 *  <ul>
 *    <li>public DataObject checkInNewVersion(Long resourceId, String fileType, String fileFormat, String backedupBy, String changedBy, Timestamp timestamp, String annotation, byte[] fileContents) throws Exception </li>
 *    <li>public DataObject checkInNewVersion(Long fileId, String fileFormat, String backedupBy, String changedBy, Timestamp timestamp, String annotation, byte[] fileContents, String fileType) throws Exception </li>
 *    <li>public Long getFileId(Long resourceId, String fileType, String fileFormat) throws Exception</li>
 *    <li>public Long getFileId(Long resourceId, String fileType) throws Exception</li>
 *    <li>public int getMaxVersion(Long fileId) throws DataAccessException, SQLException,QueryConstructionException</li>
 *    <li>public Long getMaxVersionId(Long resourceId, String fileType) throws Exception</li>
 *    <li>public byte[] getFileContents(Long resourceId,String fileType) throws Exception</li>
 *    <li>public byte[] getFileContents(Long fileId) throws DataAccessException, SQLException, QueryConstructionException, IOException</li>
 *    <li>public byte[] getFileContents(Long fileId, Integer versionNo) throws DataAccessException, IOException</li>
 *    <li>VersionUtils.getByteArrayFromStream(InputStream is) throws IOException</li>
 *    <li>public byte[] getFileContents(Long resourceId, String fileType, String labelName) throws Exception </li>
 *    <li>public DataObject getVersionDO(Long resourceId, String fileType, String labelName) throws Exception </li>
 *    <li>public DataObject getVersionHistory(Long fileId) throws DataAccessException</li>
 *    <li>public DataObject getVersionDetails(Long fileId, Integer versionNo) throws DataAccessException</li>
 *    <li>public DataObject getVersionDetails(Long versionId) throws DataAccessException</li>
 *    <li>public static HashMap getDiff( byte[] fileContents1, byte[] fileContents2)</li>
 *  </ul>
 */
public class VersionUtils
{
    /**
     * Handle for reads and writes of file, version and draft rows; it is assigned in initAPIs,
     * which getInstance runs before handing out the instance.
     */
    private Persistence persistence = null;

    /**
     * Cached read-only handle; in this class the field is used only by getLabelId to find the
     * BASELINE label id.
     */
    private ReadOnlyPersistence cachedPersistence = null;

    /**
     * Maps a file id (Long) to the VERSION_NO (Integer) of its newest version. It is static but
     * created in initAPIs, so it stays null until getInstance first runs.
     * refreshMaxFileVersionNoCache, updateMaxVersionNo and getMaxVersionNo write it while holding
     * the instance lock.
     */
    private  static Map cachedMaximumVersionNo = null;

    private static Logger logger = Logger.getLogger(VersionUtils.class.getName());

    public static final String FILETYPESTARTUP = "Startup";

    public static final String FILETYPERUNNING = "Running";

    public static final String FILEFORMATTEXT = "Text";

    public static final String FILEFORMATBINARY = "Binary";

    public static final String NOTAVAILABLE = "Not Available";

    public static final String BASELINE_LABEL = "BASELINE";

    /**
     * Singleton created on the first getInstance call; every later call returns this same object.
     */
    private static VersionUtils inst = null;

    /**
     * Values written to NCMVersion.CHANGE_TYPE by createNewVersion; the first version of a file
     * always gets AUTHORIZED_CONFIG_CHANGE.
     */
    public static final int AUTHORIZED_CONFIG_CHANGE = 0;

    public static final int UNAUTHORIZED_CONFIG_CHANGE = 1;

    /**
     * Compared by exact, case-sensitive equality with the vendor name of the file's device before
     * the change author is parsed from the file contents.
     */
    private static String CISCO = "Cisco";

    /**
     * Static, so one value is shared by every caller and thread. It starts at 0 and holds the
     * resource id from the latest call of checkIfFileDiffers(Long, String, String, byte[]) or
     * checkInNewVersionIfFileDiffers.
     */
    private static long resource_id = 0;

    private VersionUtils(){}

    /**
     * Returns the single instance, building it and calling initAPIs on first use so both
     * persistence handles and the cache map exist before any instance method runs.
     */
    public static VersionUtils getInstance()throws Exception {
        if( inst != null ) {
            return inst;
        }
        inst = new VersionUtils();
        inst.initAPIs();
        return inst;
    }

    /**
     * Fetches both persistence handles from NCMLookupUtil and replaces the version cache with an
     * empty map; getInstance is the only caller.
     */
    private void initAPIs() throws Exception {
        persistence = NCMLookupUtil.getInstance().getPersistence();
        cachedPersistence = NCMLookupUtil.getInstance().getCachedPersistence();
        cachedMaximumVersionNo = new java.util.HashMap<>();
    }


    /**
     * Populates the max version number of every config file in the cachedMaximumVersionNo map.
     * @throws java.lang.Exception
     */
    public synchronized void refreshMaxFileVersionNoCache() throws Exception{

        // Reads the VERSION_NO of the version that each NCMConfigFileMaxVersion row points at,
        // together with that row's file id.
        SelectQueryImpl queryImpl = new SelectQueryImpl (new Table("NCMVersion"));
        Column maxVersionNoCol = new Column("NCMVersion","VERSION_NO");
        Column fileIdCol = new Column("NCMConfigFileMaxVersion","FILE_ID");
        Column versionIdCol = new Column("NCMVersion", "VERSION_ID");

        queryImpl.addSelectColumn(maxVersionNoCol);
        queryImpl.addSelectColumn(fileIdCol);
        queryImpl.addSelectColumn(versionIdCol);

        // Matching VERSION_ID to MAX_VERSION_ID keeps only the newest version of each file rather
        // than its whole history.
        Join join = new Join ("NCMVersion","NCMConfigFileMaxVersion",new String[]{"VERSION_ID"},new String[]{"MAX_VERSION_ID"},2);
        queryImpl.addJoin(join);

        RelationalAPI api = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet set = null;
        try{
            conn = api.getConnection();
            set = api.executeQuery(queryImpl,conn);
            // getValue(1) and getAsLong(2) follow the select order, VERSION_NO then FILE_ID.
            // Existing entries are overwritten or kept, never removed, and rows with a null
            // VERSION_NO are skipped.
            while(set.next()){
                Integer value = (Integer)set.getValue(1);
                Long fileId = set.getAsLong(2);
                if ( value!=null){
                    int maxVersion = value;
                    cachedMaximumVersionNo.put(fileId, maxVersion);
                }
            }
        }
        catch(Exception e){
            // Query failures are logged, not thrown; entries put before the failure stay in the
            // map and the method still returns normally.
            logger.log(Level.SEVERE, "Exception while querying for DataSet", e);
        }
        finally{
            // Closing in finally releases the data set and the connection whether or not the query
            // failed.
            NCMServerUtil.closeDataSet(set);
            NCMServerUtil.closeConnection(conn);
        }
        logger.finest("Populated cachedMaximumVersionNo on server startup:: "+cachedMaximumVersionNo);
    }

    /**
     * Update the maxVersionNo for an existing fileId in the cacheMaximumVersionno map
     * @param fileId
     * @param maxVersion
     */
    private synchronized void updateMaxVersionNo(Long fileId, int maxVersion){

        // Overwrites the cached number for the file with the VERSION_NO read back after a
        // successful persist in checkInNewVersion.
        try {
            cachedMaximumVersionNo.put(fileId, maxVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks for the maxVersionNo in the cachedMaximumVersion map before accessing the DB.
     * @param fileId
     * @return maxVersionNo
     * in case of first version of the file -1 will be returned
     */
    private synchronized int getMaxVersionNo(Long fileId){
        // Starts at -1, the value for a file with no versions. A cache hit returns the stored
        // number. A miss asks getMaxVersion and caches only a real number, so a file without
        // versions is queried again on every call. Example: a cache of {42=7} gives 7 for file 42
        // without touching the database. Any exception is printed and the current value, usually
        // -1, is returned.
        int maxVersionNo = -1;
        try {
            if (cachedMaximumVersionNo.containsKey(fileId)) {
                maxVersionNo = (Integer)cachedMaximumVersionNo.get(fileId);
                logger.fine("!!!!!! MaxVersionNo got from cachedMaximumVersionNo "+cachedMaximumVersionNo);
            } else {
                maxVersionNo = getMaxVersion(fileId);
                if (maxVersionNo!=-1) {
                    cachedMaximumVersionNo.put(fileId, maxVersionNo);
                }
                logger.fine("!!!!!! MaxVersionNo got from DB "+maxVersionNo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxVersionNo;

    }

    /**
     * Resolves the file id with a null format, so getFileId creates a missing NCMConfigFile row
     * with the personality's format. The comparison then uses the fileFormat passed in here.
     */
    public boolean checkIfFileDiffers( Long resourceId,String fileType,String fileFormat , byte[] fileContents ) throws Exception {
        Long fileId = getFileId( resourceId, fileType, null );
        // The four-argument overload reads resource_id, so it is kept up to date for its callers.
        resource_id= resourceId;
        String personality = NCMServerUtil.getPersonality(resourceId);
        return checkIfFileDiffers(fileId, fileContents, fileFormat, personality, resourceId);
    }

    /**
     * Takes its resource id from the static resource_id, so exclusion criteria are looked up for
     * whichever resource was set last.
     */
    public boolean checkIfFileDiffers(Long fileId, byte[] fileContents, String fileFormat, String personality) throws DataAccessException,
            SQLException, QueryConstructionException, IOException {
        return checkIfFileDiffers(fileId, fileContents, fileFormat, personality, resource_id);
    }

    /**
     * Compares the new bytes with the newest stored version and returns true when they differ.
     * Size is counted in whole megabytes by integer division. For example, 5,242,879 bytes gives 4
     * and takes the diff path, while 5,242,880 bytes gives 5 and takes the line-by-line path.
     */
    private boolean checkIfFileDiffers(Long fileId, byte[] fileContents, String fileFormat, String personality, long resourceId) throws DataAccessException,
            SQLException, QueryConstructionException, IOException {
        byte[] existingContents = getFileContents( fileId);
        int fileSizeinMB =  ((fileContents.length/1024) /1024);
        if (FILEFORMATTEXT.equals(fileFormat)) {
            if (fileSizeinMB < 5) {
                // Both keys carry the same resource so getDiffWithDiscardedComments finds one
                // device template for both sides and applies its block exclusions.
                Map resourceMap = new HashMap();
                resourceMap.put("resourceId_1", resourceId);
                resourceMap.put("resourceId_2", resourceId);
                // New contents go first and stored contents second; passing the same personality
                // twice lets the certificate and comment discarding passes run.
                HashMap diffMap = getDiff(fileContents, existingContents, personality, personality, resourceMap);
                Vector firstDiff = (Vector) diffMap.get("firstDiff");
                Vector secondDiff = (Vector) diffMap.get("secondDiff");
                boolean isEqual = true;
                String diff1 = null;
                String diff2 = null;
                // A line counts as a change when its two codes differ or when either is not "0".
                // Lines already reset to "0" by the discarding passes therefore never report a
                // change.
                for (int i = 0; i < firstDiff.size(); i++) {
                    diff1 = (String) firstDiff.get(i);
                    diff2 = (String) secondDiff.get(i);
                    // new String("0") compares by value, so this is an ordinary comparison against
                    // "0".
                    if (!diff1.equals(diff2) || !diff1.equals(new String("0"))) {
                        isEqual = false;
                        break;
                    }
                }

                // isEqual starts true, so empty diff vectors mean no change.
                return !isEqual;
            } else {
                // Large configurations are compared line by line, skipping empty lines
                boolean isConfigDifferent = false;
                BufferedReader curVerReader = null;
                BufferedReader exiVerReader = null;
                try {
                    // InputStreamReader decodes with the platform default charset; both sides use
                    // the same one, so the comparison stays consistent.
                    curVerReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(fileContents)));
                    exiVerReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(existingContents)));
                    String line1 = getNonEmptyLineReader(curVerReader);
                    String line2 = getNonEmptyLineReader(exiVerReader);
                    // Runs until both readers are exhausted, and the files differ if one runs out
                    // first. Lines are trimmed and compared ignoring case, so "Host A" and "  host
                    // a" are equal. Blank lines on either side are skipped by
                    // getNonEmptyLineReader.
                    while (line1 != null || line2 != null) {
                        if (line1 == null || line2 == null) {
                            isConfigDifferent = true;
                            break;
                        } else if (!line1.trim().equalsIgnoreCase(line2.trim())) {
                            isConfigDifferent = true;
                            break;
                        } else {
                            line1 = getNonEmptyLineReader(curVerReader);
                            line2 = getNonEmptyLineReader(exiVerReader);
                        }
                    }
                } catch (Exception e) {
                    // A failure is logged without the exception, and the method returns whatever
                    // isConfigDifferent held at that point.
                    logger.log(Level.SEVERE, "Problem while calculating diff for configuration size above 5 MB");
                } finally {
                    if (curVerReader != null) {
                        curVerReader.close();
                    }
                    if (exiVerReader != null) {
                        exiVerReader.close();
                    }
                }
                return isConfigDifferent;
            }
        } else {
            // Binary contents are compared by length alone: equal lengths report no change
            // whatever the bytes are.
            if (existingContents.length == fileContents.length) {
                return false;
            }
            return true;
        }

    }


    /**
     * Returns the next line that is not blank after trimming, or null at end of input or when the
     * reader is null.
     */
    public String getNonEmptyLineReader(BufferedReader bReader) throws IOException {
        String line = null;
        if (bReader != null) {
            do {
                line = bReader.readLine();
            } while (line != null && line.trim().length() == 0);

            return line;
        }

        return line;
    }

    /**
     * Resolves or creates the file id for the resource and type, then delegates; this path stores
     * a new version without comparing contents.
     */
    public DataObject checkInNewVersion(Long resourceId,String fileType,String fileFormat,String backedupBy,String changedBy,Timestamp timestamp,String annotation,byte[] fileContents) throws Exception
    {
        Long fileId = getFileId( resourceId, fileType, fileFormat );
        return checkInNewVersion( fileId, fileFormat, backedupBy, changedBy, timestamp, annotation, fileContents,fileType);
    }

    /**
     * Loads the file's NCMConfigFileMaxVersion row, which is absent for a first version, and lets
     * createNewVersion add the new rows to that same DataObject. All rows are persisted in one
     * update. Afterwards it refreshes the cache, forwards the version when the server role allows,
     * schedules a ChangeNotifier and optionally marks the version as baseline. Exceptions from
     * createNewVersion, such as the partial-configuration NCMException, propagate before anything
     * is written.
     */
    public DataObject checkInNewVersion(Long fileId,String fileFormat,String backedupBy,String changedBy,Timestamp timestamp,String annotation,byte[] fileContents, String fileType) throws Exception
    {
        Row configFileMaxVersionRow = new Row("NCMConfigFileMaxVersion");
        configFileMaxVersionRow.set("FILE_ID",fileId);
        DataObject dObj = persistence.get("NCMConfigFileMaxVersion",configFileMaxVersionRow);
        logger.severe("changedBy User is  ::: " +changedBy);
        boolean firstVersion=createNewVersion(fileId,dObj,fileFormat,backedupBy,changedBy,timestamp,annotation,fileContents,fileType);
        logger.finest("DataObject containing Version details to be updated in DB is:"+dObj);
        // The returned DataObject is the one used for every later read of VERSION_ID, VERSION_NO
        // and CHANGE_TYPE.
        dObj = persistence.update(dObj);

        logger.finest("!!!!!! MaxVersionNo MaxVersionNoCache before update :: "+cachedMaximumVersionNo);
        // The cache is updated only after a successful persist, so the next getMaxVersionNo for
        // this file returns the new number.
        if (dObj!=null && dObj.containsTable("NCMVersion")) {
            int maxVersion = (Integer)dObj.getFirstValue("NCMVersion","VERSION_NO");
            updateMaxVersionNo(fileId, maxVersion);
        }
        logger.finest("!!!!!! MaxVersionNo MaxVersionNoCache after update :: "+cachedMaximumVersionNo);
        try{
            // Forwarding runs only when NmsUtil reports server role 2 and the installation is
            // valid; a failure is printed and does not undo the stored version.
            if((NmsUtil.getServerRole() == 2) && NCMEEUtil.getInstance().isValidInstallation()){
                NCMEEDataCollector.getInstance().sendConfigVersionToCentral(dObj, firstVersion, fileContents);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        Long versionId = (Long) dObj.getFirstValue("NCMVersion", "VERSION_ID");
        Integer versionNo = (Integer) dObj.getFirstValue("NCMVersion", "VERSION_NO");
        Integer changeType = (Integer) dObj.getFirstValue("NCMVersion","CHANGE_TYPE");
        // The delay comes from ncm.change.notification.delay in milliseconds, default 30000. A
        // non-numeric value throws NumberFormatException here, after the version is already
        // stored.
        String notify_timeout = System.getProperty("ncm.change.notification.delay","30000");
        int notificationDelay = 30000;
        if(notify_timeout!=null){
            notificationDelay = Integer.valueOf(notify_timeout);
        }
        // The notifier runs later on the shared scheduled executor, so this method returns before
        // any notification is sent.
        ChangeNotifier notifier = new ChangeNotifier(versionId,versionNo,changedBy,backedupBy,annotation,changeType);
        ScheduledThreadPoolExecutor scheduledExecutor = NCMClientUtil.getInstance().getScheduledExecutor();
        scheduledExecutor.schedule(notifier, notificationDelay, TimeUnit.MILLISECONDS);

        try{
            // When ncm.set.currentconfig.baseline is "true" in any letter case, every new version
            // is also set as the baseline; failures are only printed.
            if(Boolean.valueOf(SystemProperties.getInstance().get("ncm.set.currentconfig.baseline", "false"))){
                RESTApiQueryUtil.getInstance().setAsBaseline(versionId,true,"BASELINE");
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return dObj;
    }

    /* This method tries to get the changed by name from the file for cisco devices */
    public String getChangedByNameFromFileForCisco(Object fileId,String changedBy, byte[] fileContents, String fileType)throws Exception{
        if(changedBy == null || changedBy.isEmpty()){
            // Looks up the vendor of the device owning this config file
            SelectQuery sq = new SelectQueryImpl(new Table("NCMVendor"));
            sq.addSelectColumn(new Column("NCMVendor", "*"));
            // The join chain runs vendor, vendor device, resource info by device template, then
            // resource config file, so the file id criteria selects the vendor of that file's
            // resource.
            sq.addJoin(new Join("NCMVendor", "NCMVendorDevice", new String[]{"VENDORID"}, new String[]{"VENDORID"},
                    2));
            sq.addJoin(new Join("NCMVendorDevice","NCMResourcesInfo",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2));
            sq.addJoin(new Join("NCMResourcesInfo","NCMResourceConfigFile",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
            Criteria resCri = new Criteria(new Column("NCMResourceConfigFile", "FILE_ID"), fileId, 0);
            sq.setCriteria(resCri);
            DataObject vendorDO = persistence.get(sq);
            if(!vendorDO.isEmpty()){
                String vendorName = (String) vendorDO.getFirstValue("NCMVendor", "VENDORNAME");
                if(vendorName.equals(CISCO)){
                    changedBy=getChangedByFromFile(fileContents,fileType, fileId);
                    if(changedBy != null){
                        return changedBy;
                    }
                }
            }
        }
        return changedBy;
    }

    /**
     * Rejects content with fewer lines than ncm.backup.content.minimumLine, which defaults to 5
     * and falls back to 5 when the value does not parse. Lines are counted by splitting the
     * trimmed text on "\n". For example, "a\nb\nc\n\n" trims to three lines and throws. Null
     * content always throws.
     */
    public void checkForPartialConfigurationFile(byte[] fileContents) throws NCMException {
      String minimumLinesStr = System.getProperty("ncm.backup.content.minimumLine","5");
      int minimumLine =5;
      try{
          minimumLine= Integer.parseInt(minimumLinesStr);
      }catch (Exception e){
          minimumLine=5;
      }
      // Trimming drops leading and trailing blank lines from the count, while blank lines inside
      // the text still count.
      if(fileContents != null && new String(fileContents).trim().split("\n").length >= minimumLine){
          return;
      }
      logger.log(Level.SEVERE, "Partial configuration uploaded to the DE server");
      // Throwing here stops a check-in before any version row is built.
      throw new NCMException("Partial configuration uploaded to the DE server", 20070);
    }

    /**
     * Adds the new version's rows to dObj without persisting them and returns true when this is
     * the file's first version. The version number is the cached maximum plus one, or 1 when
     * getMaxVersionNo returns -1; for example, a cached 7 gives 8.
     */
    private boolean createNewVersion(Object fileId,DataObject dObj,String fileFormat,String backedupBy, String changedBy, Timestamp timestamp,String annotation,byte[] fileContents, String fileType) throws Exception {
        // checkInNewVersionIfFileDiffers has already run this check; running it here also covers
        // the direct checkInNewVersion paths.
        checkForPartialConfigurationFile(fileContents);
        Row versionRow = new Row("NCMVersion");
        boolean firstVersion = true;
        int configChangeType = AUTHORIZED_CONFIG_CHANGE;
        Integer maxVersionNo = new Integer(1);
        int maxVersion = getMaxVersionNo((Long)fileId);
        if ( maxVersion!= -1) {
            maxVersionNo = new Integer(maxVersion+1);
            firstVersion=false;
        }
        versionRow.set("VERSION_NO",maxVersionNo);

        if(changedBy !=null){
            versionRow.set("CHANGED_BY" , changedBy);
        }

        // Only later versions are classified; a first version keeps AUTHORIZED_CONFIG_CHANGE
        // whoever made it.
        if(!firstVersion){
            // Setting ncm.changes.authorizeAll to "true" leaves every change authorized.
            boolean authorizeAllChange = Boolean.valueOf(System.getProperty("ncm.changes.authorizeAll", "false"));

            if( !authorizeAllChange){
                // A null author is unauthorized, while an empty author or one starting with "NCM
                // User:" stays authorized.
                if (changedBy == null) {
                     configChangeType = UNAUTHORIZED_CONFIG_CHANGE;
                }else if(changedBy != null && changedBy.length()>0 && !changedBy.startsWith("NCM User:")) {
                    // The author may list several users separated by commas, and one match against
                    // CONFIG_CHANGE_AUTHORIZED_USERS authorizes the change. Entries are trimmed
                    // and compared ignoring case, also against the authorized name wrapped in
                    // single quotes. For example, the author "u1, 'U2'" with the list "u2" matches
                    // on its second entry.
                    String[] chsngedByusers = changedBy.split(",");
                    boolean isAuthorized = false;
                    String authorizedUsers = SystemProperties.getInstance().get("CONFIG_CHANGE_AUTHORIZED_USERS");
                    // With no authorized list configured, isAuthorized stays false and every such
                    // author is marked unauthorized.
                    if(authorizedUsers != null && !"".equals(authorizedUsers)) {
                        String[] authUsersArray = authorizedUsers.split(",");
                        for(int i =0; i<chsngedByusers.length;i++) {
                            for(int j=0; j<authUsersArray.length;j++) {
                                String authUser = authUsersArray[j].trim();
                                if(authUser.equalsIgnoreCase(chsngedByusers[i].trim()) || ("'"+authUser+"'").equalsIgnoreCase(chsngedByusers[i].trim())) {
                                    isAuthorized = true;
                                    break;
                                }
                            }
                            if(isAuthorized) {
                                break;
                            }
                        }
                    }
                    if(!isAuthorized) {
                        configChangeType = UNAUTHORIZED_CONFIG_CHANGE;
                    }
                }
            }
        }

        versionRow.set("CHANGE_TYPE" , new Integer(configChangeType));
        versionRow.set("BACKEDUP_BY",backedupBy);
        versionRow.set("TIMESTAMP",timestamp);
        versionRow.set("ANNOTATION",annotation);

        // Contents are stored as a stream over the given array.
        InputStream contentsStream = new ByteArrayInputStream(fileContents);
        versionRow.set("FILE_CONTENTS", contentsStream);

        dObj.addRow(versionRow) ;

        // The link row copies VERSION_ID from the new version row so both rows carry the same
        // value when the DataObject is persisted.
        Row configFileVerRow= new Row("NCMConfigFileVersion");
        configFileVerRow.set("FILE_ID",fileId);
        configFileVerRow.set("VERSION_ID",versionRow.get("VERSION_ID")) ;
        dObj.addRow(configFileVerRow);

        // A first version gets a new max-version row and is labelled BASELINE in both
        // NCMConfigFileVersionLabel and NCMConfigFileBaselineVersion.
        if ( firstVersion) {
            Row configFileMaxVersionRow = new Row("NCMConfigFileMaxVersion");
            configFileMaxVersionRow.set("FILE_ID",fileId);
            configFileMaxVersionRow.set("MAX_VERSION_ID",versionRow.get("VERSION_ID"));
            dObj.addRow(configFileMaxVersionRow);

            //Label the VersionID with the BASELINE label
            Object labelId = getLabelId( BASELINE_LABEL);
            Row baselineLabelRow = new Row("NCMConfigFileVersionLabel");
            baselineLabelRow.set("FILE_ID",fileId);
            baselineLabelRow.set("VERSION_ID",versionRow.get("VERSION_ID"));
            baselineLabelRow.set("LABEL_ID",labelId);
            dObj.addRow(baselineLabelRow);

            baselineLabelRow = new Row("NCMConfigFileBaselineVersion");
            baselineLabelRow.set("FILE_ID",fileId);
            baselineLabelRow.set("VERSION_ID",versionRow.get("VERSION_ID"));
            baselineLabelRow.set("LABEL_ID",labelId);
            dObj.addRow(baselineLabelRow);
        }
        else{
            // Later versions repoint the max-version row that checkInNewVersion already loaded
            // into dObj.
            dObj.set("NCMConfigFileMaxVersion","MAX_VERSION_ID",versionRow.get("VERSION_ID"));
        }
        return firstVersion;
    }

    /**
     * Checks-in new version only if the contents of the file differ with the existing file contents
     * @param resourceId
     * @param fileType
     * @param fileFormat
     * @param backedupBy
     * @param changedBy
     * @param annotation
     * @param fileContents
     * @return DataObject containing the new version details
     * DataObject will be empty if the contents do not differ
     * @throws Exception
     */
    public DataObject checkInNewVersionIfFileDiffers(Long resourceId, String fileType, String fileFormat, String backedupBy, String changedBy, String annotation, byte[] fileContents) throws Exception {

        checkForPartialConfigurationFile(fileContents);
        Long fileId = getFileId( resourceId, fileType, fileFormat );
        // Also updated here, before the comparison, so the four-argument overload sees this
        // resource.
        resource_id=resourceId;
        String personality = NCMServerUtil.getPersonality(resourceId);
        boolean contentDifferent = checkIfFileDiffers(fileId, fileContents, fileFormat, personality, resourceId);
        if ( contentDifferent) {
            logger.finest("There is a change in file content. It will be persisted as a new version.");
            Timestamp timestamp = new Timestamp(new Date().getTime());
            String resName = NCMClientUtil.getInstance().getResourceName(resourceId);
            //changedby should not be null for cisco devices in case of INBOX
            changedBy = getChangedByNameFromFileForCisco(fileId, changedBy, fileContents, fileType);

            // Events are raised only when EXCLUDE_CONFIG_CHANGE_ALARM_ALL_USERS is not "true"; a
            // missing property counts as false.
            boolean isConfigChangeAlarmExcluded = Boolean.valueOf(SystemProperties.getInstance().get("EXCLUDE_CONFIG_CHANGE_ALARM_ALL_USERS"));
            if (!isConfigChangeAlarmExcluded) {
                // This value is a version number read straight from the database, not through the
                // cache. A value of -1 means the file has no earlier version, so a first backup
                // raises no event.
                int versionId = getMaxVersion(fileId);
                if (versionId != -1) {
                    if (changedBy != null) {
                        // The trimmed author is also what is later stored as CHANGED_BY.
                        changedBy = changedBy.trim();
                        String excludeConfigChangeAlarm = SystemProperties.getInstance().get("EXCLUDE_CONFIG_CHANGE_ALARM_USERS");
                        boolean excludeAlarm = false;
                        if (excludeConfigChangeAlarm != null && excludeConfigChangeAlarm.trim().length() > 0) {
                            String[] usrs = excludeConfigChangeAlarm.trim().split(",");
                            // For "NCM User:" authors, the text "NCM User: " is removed and the
                            // rest is split by commas. Any listed user equal, after trimming and
                            // case-sensitively, to an excluded user suppresses the event. For
                            // example, "NCM User: u1,u2" with excluded "u2" is suppressed.
                            if (changedBy.startsWith("NCM User:")) {
                                String[] changedByList = changedBy.replace("NCM User: ", "").split(",");
                                for (int i = 0; i < changedByList.length; i++) {
                                    for (int j = 0; j < usrs.length; j++) {
                                        if (changedByList[i].trim().equals(usrs[j].trim())) {
                                            excludeAlarm = true;
                                        }
                                    }
                                    if (excludeAlarm) {
                                        break;
                                    }
                                }

                            } else {
                                // Other authors are compared as a whole, case-sensitively, with
                                // each trimmed excluded user.
                                for (int i = 0; i < usrs.length; i++) {
                                    if (changedBy.equals(usrs[i].trim())) {
                                        excludeAlarm = true;
                                        break;
                                    }
                                }

                            }
                        }
                        if (!excludeAlarm) {
                            // Severity comes from NCM_CONFIG_CHANGE_ALARM_SEVERITY, default "1"; a
                            // non-numeric value throws before the version is stored.
                            String configChangeSeverity = SystemProperties.getInstance().get("NCM_CONFIG_CHANGE_ALARM_SEVERITY", "1");
                            NCMAudit.getInstance().sendEventToOPM(resourceId, resName, resName + " Configuration Changed by " + changedBy, Integer.valueOf(configChangeSeverity), "NCM_ConfigChange", resName + "_NCM_ConfigChange", "NCM_ConfigChange");
                        }
                    } else {
                        // Without an author the event text leaves out the "Changed by" part.
                        String configChangeSeverity = SystemProperties.getInstance().get("NCM_CONFIG_CHANGE_ALARM_SEVERITY", "1");
                        NCMAudit.getInstance().sendEventToOPM(resourceId, resName, resName + " Configuration Changed", Integer.valueOf(configChangeSeverity), "NCM_ConfigChange", resName + "_NCM_ConfigChange", "NCM_ConfigChange");
                    }
                }
            }

            return checkInNewVersion(fileId, fileFormat, backedupBy, changedBy, timestamp, annotation, fileContents,fileType);
        }
        // Returned when the contents match; the object has no rows.
        return new WritableDataObject();
    }

    /**
     * Delegates with a null format, so a newly created file row gets the format mapped to the
     * resource's personality.
     */
    public Long getFileId(Long resourceId,String fileType) throws Exception {
        return getFileId( resourceId, fileType, null);
    }

    /**
     * Looks up the file id by type and resource. If none exists, it creates the NCMConfigFile and
     * NCMResourceConfigFile rows and returns the new id. fileFormat is used only when creating, so
     * an existing file is returned whatever its stored format.
     */
    public Long getFileId(Long resourceId,String fileType,String fileFormat) throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMConfigFile"));
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_ID"));
        queryImpl.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
        Join join = new Join("NCMConfigFile","NCMResourceConfigFile",new String[]{"FILE_ID"},new String[]{"FILE_ID"}, 2);
        queryImpl.addJoin(join);

        // The lookup needs both the file type and the resource to match.
        Criteria criteria = new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), fileType, 0);
        criteria = criteria.and(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
        queryImpl.setCriteria(criteria);
        DataObject dObj = persistence.get(queryImpl);

        ArrayList tableList= (ArrayList) dObj.getTableNames();
        Long fileId = null;
        // A DataObject without NCMConfigFile rows means no file matched.
        if (!tableList.contains("NCMConfigFile")){
            // getFileFormat returns null when its lookup throws, and the row is then added with a
            // null format.
            if (fileFormat==null) {
                fileFormat = getFileFormat(resourceId);
            }
            DataObject dataObject = new WritableDataObject();
            Row configFileRow = new Row("NCMConfigFile");
            configFileRow.set("FILE_TYPE", fileType);
            configFileRow.set("FILE_FORMAT",fileFormat);
            dataObject.addRow(configFileRow);

            // Reads FILE_ID from the new file row so the link row carries the same value when both
            // rows are added together.
            Row rr=new Row("NCMResourceConfigFile");
            rr.set("FILE_ID",configFileRow.get("FILE_ID"));
            rr.set("RESOURCEID",resourceId);
            dataObject.addRow(rr);
            dataObject=persistence.add(dataObject);
            try
            {
                // Forwarded only for server role 2 with a valid installation, with an extra
                // argument 1 when NmsUtil.isNCMEE is set. A failure is printed, and the created
                // file id is still returned.
                if((NmsUtil.getServerRole() == 2) && NCMEEUtil.getInstance().isValidInstallation()){
                    if(NmsUtil.isNCMEE){
                              NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(dataObject, true,1);
                    }else{
                    NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(dataObject, true);
                }
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
            fileId = (Long)dataObject.getFirstValue("NCMConfigFile","FILE_ID");
        } else {
            fileId = (Long)dObj.getFirstValue("NCMConfigFile","FILE_ID");
        }
        return fileId;
    }

    /**
     * Returns MAX_VERSION_ID for the resource's file of this type; unlike getFileId, it never
     * creates rows.
     */
    public Long getMaxVersionId(Long resourceId, String fileType) throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMConfigFile"));
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_ID"));
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        queryImpl.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
        Join join = new Join("NCMConfigFile", "NCMResourceConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2);
        queryImpl.addJoin(join);
        join = new Join("NCMConfigFile","NCMConfigFileMaxVersion",new String[]{"FILE_ID"},new String[]{"FILE_ID"}, 2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), fileType, 0);
        criteria = criteria.and(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
        queryImpl.setCriteria(criteria);
        DataObject dObj = persistence.get(queryImpl);
        return (Long)dObj.getFirstValue("NCMConfigFileMaxVersion", "MAX_VERSION_ID");
    }

    /**
     * Reads the VERSION_NO of the version that the file's max-version row points at, straight from
     * the database without using the cache. Returns -1 when the file has no such row.
     */
    public int getMaxVersion(Long fileId) throws DataAccessException,SQLException, QueryConstructionException {
        int maxVersion = -1;
        SelectQueryImpl queryImpl = new SelectQueryImpl (new Table("NCMVersion"));
        Column maxVersionNoCol = new Column("NCMVersion","VERSION_NO");
        Column versionId = new Column("NCMVersion","VERSION_ID");
        queryImpl.addSelectColumn(maxVersionNoCol);
        queryImpl.addSelectColumn(versionId);

        Join join = new Join ("NCMVersion","NCMConfigFileMaxVersion",new String[]{"VERSION_ID"},new String[]{"MAX_VERSION_ID"},2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("NCMConfigFileMaxVersion","FILE_ID"),fileId,0);
        queryImpl.setCriteria(criteria);
        DataObject dObj = persistence.get(queryImpl);
        if (dObj != null && !dObj.isEmpty() && dObj.containsTable("NCMVersion")) {
            maxVersion = (Integer)dObj.getFirstValue( "NCMVersion","VERSION_NO");
        }
        return maxVersion ;
    }

    /**
     * Latest contents for the resource and type. getFileId creates the file row when it is
     * missing, in which case no version exists and the result is an empty array.
     */
    public byte[] getFileContents(Long resourceId, String fileType) throws Exception{
        Long fileId = getFileId( resourceId, fileType, null );
        return getFileContents(fileId);
    }
    /**
     * Uses the cached maximum. For a file with no versions that is -1, no VERSION_NO matches, and
     * the two-argument overload returns an empty array.
     */
    public byte[] getFileContents(Long fileId) throws DataAccessException,SQLException, QueryConstructionException,IOException {
        int maxVersion = getMaxVersionNo(fileId);
        return getFileContents(fileId,new Integer(maxVersion));
    }

    /**
     * Fetches in two steps: first only the VERSION_ID for the file and number, then the full row
     * by primary key to read FILE_CONTENTS. An unknown version returns an empty array rather than
     * throwing.
     */
    public byte[] getFileContents(Long fileId,Integer versionNo)throws DataAccessException, IOException {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMVersion"));
        queryImpl.addSelectColumn(new Column("NCMVersion","VERSION_ID"));
        Join join = new Join("NCMVersion","NCMConfigFileVersion",new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("NCMConfigFileVersion","FILE_ID"),fileId,0);
        criteria = criteria.and(new Column("NCMVersion","VERSION_NO"),versionNo,0);
        queryImpl.setCriteria(criteria);
        DataObject dObj = persistence.get(queryImpl);
        if ( dObj.isEmpty() ) {
            return new byte[0];
        }
        // getRow takes the first NCMVersion row found by the first query and uses it as the
        // primary key for the full read.
        dObj = persistence.get("NCMVersion",dObj.getRow("NCMVersion"));
        return getByteArrayFromStream((InputStream)dObj.getFirstValue("NCMVersion","FILE_CONTENTS"));
    }

    /**
     * Returns VERSION_ID, VERSION_NO, TIMESTAMP and FILE_CONTENTS for the file's versions selected
     * by the versionNos array, leaving the content streams unread for the caller.
     */
    public DataObject getFileContents(Long fileId,int[] versionNos) throws DataAccessException, IOException {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMVersion"));
        queryImpl.addSelectColumn(new Column("NCMVersion","VERSION_ID"));
        queryImpl.addSelectColumn(new Column("NCMVersion","VERSION_NO"));
        queryImpl.addSelectColumn(new Column("NCMVersion","TIMESTAMP"));
        queryImpl.addSelectColumn(new Column("NCMVersion","FILE_CONTENTS"));
        Join join=new Join("NCMVersion","NCMConfigFileVersion",new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("NCMConfigFileVersion","FILE_ID"),fileId,0);
        criteria = criteria.and(new Column("NCMVersion","VERSION_NO"),versionNos,8);
        queryImpl.setCriteria(criteria);
        return persistence.get(queryImpl);
    }


    /**
     * Reads the contents of one version by primary key and throws when no row exists.
     */
    public byte[] getFileContentsForVersionId(Long versionId) throws Exception {
        Row versionPK = new Row("NCMVersion");
        versionPK.set("VERSION_ID", versionId);
        DataObject dObj = persistence.get("NCMVersion", versionPK);
        if ( dObj.isEmpty() ) {
            throw new Exception("Version row not found for the PK:"+versionPK);
        }
        return getByteArrayFromStream((InputStream)dObj.getFirstValue("NCMVersion","FILE_CONTENTS"));
    }

    /**
     * Copies the stream into a byte array in 2048-byte reads until read returns -1. It then closes
     * the output, the buffered wrapper and the caller's stream, so the stream cannot be read again
     * afterwards.
     */
    public static byte[] getByteArrayFromStream(InputStream is)throws IOException {
        byte[] bytes = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream bos = null;
        try {
            bis = new BufferedInputStream(is,2048);
            bos = new ByteArrayOutputStream(2048);
            int bytesRead = 0;
            byte[] readBytes = new byte[2048];
            do{
                bytesRead = bis.read(readBytes);
                // read can return 0, so only positive counts are written.
                if ( bytesRead > 0 ) {
                    bos.write(readBytes,0,bytesRead);
                }
            }
            while(bytesRead != -1);
            bytes = bos.toByteArray();
        } finally {
            closeOutputStream(bos);
            closeInputStream(bis);
            closeInputStream(is);
        }
        return bytes;
    }

    /**
     * Close failures are logged and swallowed, so cleanup never replaces the returned bytes or an
     * exception already in flight.
     */
    private static void closeOutputStream(OutputStream out){
        try{
            out.close();
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception in closing OutputStream",e);
        }
    }
    /**
     * Same as closeOutputStream for input streams; getByteArrayFromStream uses it to close both
     * the wrapper and the wrapped stream.
     */
    private static void closeInputStream(InputStream in){
        try{
            in.close();
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception in closing InputStream",e);
        }
    }

    /**
     * Returns the VersionDO for the given resourceID, filetype and labelName
     * @param resourceId id of the resource
     * @param fileType Type of the file for which details needs to be fetched
     * @param labelName name of the label
     * @return DataObject
     * @throws Exception when there is problem while getting DataObject from db
     */
    public DataObject getVersionDO(Long resourceId, String fileType, String labelName)throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFile"));
        sq.addSelectColumn(new Column("NCMConfigFile", "*"));
        sq.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));

        Join join1 = new Join("NCMConfigFile", "NCMResourceConfigFile", new String[]{"FILE_ID"},
                new String[]{"FILE_ID"}, 2);
        sq.addJoin(join1);

        Join join2 = new Join("NCMConfigFile", "NCMConfigFileVersion", new String[]{"FILE_ID"},
                new String[]{"FILE_ID"}, 2);
        sq.addJoin(join2);

        Join join3 = new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"},
                new String[]{"VERSION_ID"}, 2);
        sq.addJoin(join3);

        Join join4 = new Join("NCMConfigFileVersion", "NCMConfigFileVersionLabel", new String[]{"VERSION_ID"},
                new String[]{"VERSION_ID"}, 2);
        sq.addJoin(join4);

        Join join5 = new Join("NCMConfigFileVersionLabel", "NCMLabel", new String[]{"LABEL_ID"},
                new String[]{"LABEL_ID"}, 2);
        sq.addJoin(join5);

        Criteria cri1 = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
        Criteria cri2 = new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), fileType, 0);
        Criteria cri3 = new Criteria(new Column("NCMLabel", "LABEL_NAME"), labelName, 0);
        Criteria cri = cri1.and(cri2).and(cri3);
        sq.setCriteria(cri);
        return persistence.get(sq);
    }

    /**
     * Returns the byte[] of the configuration file present for the labelName
     * @param resourceId id of the resource
     * @param fileType Type of the file for which details needs to be fetched
     * @param labelName name of the label
     * @return byte[]
     * @throws Exception when the version lookup fails
     */
    public byte[] getFileContents(Long resourceId, String fileType, String labelName) throws Exception{
        // When several versions carry the label, the first VERSION_NO and FILE_ID in the
        // DataObject are used.
        DataObject dataObject = getVersionDO( resourceId, fileType, labelName);
        Integer versionNo = (Integer)dataObject.getFirstValue("NCMVersion","VERSION_NO");
        Long fileId = (Long)dataObject.getFirstValue("NCMConfigFile" ,"FILE_ID");
        return getFileContents( fileId, versionNo);
    }



    /**
     * Returns the DataObject containing Version and FileVersion DetailsList
     * @param fileId id of the config file
     * @return DataObject
     * @throws DataAccessException when there is problem while getting Total Version History details
     */
    public DataObject getVersionHistory(Long fileId) throws DataAccessException{
        // Passes a null version number, which getVersionInfo treats as all versions of the file.
        return getVersionInfo(fileId,null);
    }



    /**
     * Selects every NCMVersion column, including contents, for the file's versions; a null
     * versionNo leaves out the version filter.
     */
    private DataObject getVersionInfo(Long fileId,Integer versionNo) throws DataAccessException {
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMVersion"));
        queryImpl.addSelectColumn(new Column("NCMVersion","*"));
        Join join = new Join("NCMVersion","NCMConfigFileVersion",new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},2);
        queryImpl.addJoin(join);
        Criteria criteria = new Criteria(new Column("NCMConfigFileVersion","FILE_ID"),fileId,0);
        if(versionNo != null) {
            criteria = criteria.and(new Column("NCMVersion","VERSION_NO"),versionNo,0);
        }
        queryImpl.setCriteria(criteria);
        return persistence.get(queryImpl);
    }

    /**
     * Returns the version Details for the VersionNo of the given fileID
     * @param fileId id of the config file
     * @return DataObject
     * @throws DataAccessException when there is problem while getting VersionNo Details
     */
    public DataObject getVersionDetails(Long fileId,Integer versionNo) throws DataAccessException{
        return getVersionInfo(fileId,versionNo);
    }

    /**
     * Returns the version Details for the VersionId
     * @param versionId
     * @return DataObject
     * @throws DataAccessException when there is problem while getting VersionId Details
     */
    public DataObject getVersionDetails(Long versionId) throws DataAccessException {
        // Reads one version row by its primary key.
        Row row = new Row("NCMVersion");
        row.set("VERSION_ID",versionId);
        return persistence.get("NCMVersion",row);
    }

    /**
     * Returns the HashMap containing results of Diff performed on the two File Contents
     * @param fileContents1
     * @param fileContents2
     * @return HashMap
     */

    public static HashMap getDiff( byte[] fileContents1, byte[] fileContents2) {
        // Runs DiffUtil.doDiff when the system property diff.old is exactly "true", and
        // DiffUtil.diff otherwise. It returns the four result vectors under fixed keys. Later code
        // indexes firstFile, secondFile, firstDiff and secondDiff with one shared position.
        DiffUtil diffUtil = new DiffUtil();
        String diffOld = System.getProperty("diff.old", "false");
        if (diffOld.equals("true")){
            diffUtil.doDiff( fileContents1, fileContents2);
        } else {
            diffUtil.diff( fileContents1, fileContents2);
        }
        HashMap diffDetails = new HashMap();

        Vector firstDiff = diffUtil.getFirstDiff();
        diffDetails.put("firstDiff",firstDiff);

        Vector secondDiff = diffUtil.getSecondDiff();
        diffDetails.put("secondDiff",secondDiff);

        Vector firstFile = diffUtil.getFirstFile();
        diffDetails.put("firstFile",firstFile);

        Vector secondFile = diffUtil.getSecondFile();
        diffDetails.put("secondFile",secondFile);

        return diffDetails;
    }

    /**
     * Returns the HashMap containing results of Diff performed on the two File Contents
     * After the Diff operations are performed the context specific logic is applied to extract
     * the diff between two parsed config files.
     *
     * @param diffData
     * @return HashMap
     */
    public static HashMap getContextSpecificDiff(HashMap diffData,String personality) {
        Vector firstDiff =  (Vector)diffData.get("firstDiff");
        Vector secondDiff =  (Vector)diffData.get("secondDiff");
        Vector firstFile =  (Vector)diffData.get("firstFile");
        Vector secondFile =  (Vector)diffData.get("secondFile");
        Vector toShow = new Vector();
        boolean contextSpecificCheck = false;
        if ( personality.startsWith("Cisco") ){
            contextSpecificCheck = true;
        }
        for (int i=0;i<firstDiff.size();i++) {
            int firstDiffCode = Integer.parseInt( (String) firstDiff.get(i));
            int secondDiffCode = Integer.parseInt( (String)secondDiff.get(i));
            if ( firstDiffCode==secondDiffCode && secondDiffCode==0) {
                toShow.add("no");
                continue;
            }
            toShow.add("yes");
            if ( !contextSpecificCheck ) {
                continue;
            }
            String secondFileContent = (String)secondFile.get(i);
            // When only the second code is 5, the first file's line decides whether the changed
            // line is indented.
            if ( secondDiffCode==5 && firstDiffCode!=5) {
                secondFileContent = (String)firstFile.get(i);
            }
            // Only indented, non-blank lines trigger block widening; other changed lines keep a
            // single "yes".
            if ( secondFileContent.trim().length()>0 && secondFileContent.charAt(0)==' ' ) {
                int startOfModule = i-1;
                int endOfModule = i;
                String tmpLine = null;
                for( ; startOfModule>=0 ; startOfModule--){
                    tmpLine = (String)secondFile.get(startOfModule);
                    if ( tmpLine.length()>0 && tmpLine.charAt(0)!=' ') {
                        break;
                    }
                }
                for(; endOfModule<secondFile.size(); endOfModule++){
                    tmpLine = (String)secondFile.get(endOfModule);
                    if ( tmpLine.length()>0 && tmpLine.charAt(0)!=' ') {
                        endOfModule--;
                        break;
                    }
                }
                boolean isBlock = true;
                // With no unindented header above, the block is not widened backwards and starts
                // at the changed line.
                if ( startOfModule==-1 ) {
                    isBlock = false;
                    startOfModule = i;
                }
                // When the scan reaches the last line without a header, marks are appended after
                // the current line rather than set in place.
                if ( endOfModule == firstDiff.size()) {
                    isBlock = false;
                    startOfModule=i+1;
                    endOfModule--;
                }
                // When start and end coincide, nothing beyond the current line is marked.
                if ( startOfModule != endOfModule) {
                    for (int k = startOfModule ; k <= endOfModule; k++) {
                        if ( isBlock && toShow.size()>k) {
                            toShow.set(k,"yes");
                        } else {
                            toShow.add("yes");
                        }
                    }
                }
                // Jumps to the block's end; the loop increment then continues after it.
                i = endOfModule;
                continue;
            }
        }
        diffData.put("showStatus",toShow);
        return diffData;
    }

    /**
     * Delegates with an empty resource map, so both resource ids are 0 when device templates are
     * looked up.
     */
    public static HashMap getDiff( byte[] fileContents1, byte[] fileContents2,String personality1,String personality2) {
        return getDiff( fileContents1, fileContents2,personality1,personality2, new HashMap());
    }

    /**
     * The Diff between two files
     *
     * @param fileContents1 of file 1
     * @param fileContents2 of file 2
     * @param personality1 of Device
     * @param personality2 of Device
     * @return Map
     */
    public static HashMap getDiff( byte[] fileContents1, byte[] fileContents2,String personality1,String personality2, Map resourceMap) {
        // The raw bytes are added because updateCertificateDiff rebuilds whole-file strings from
        // them.
        HashMap diffDetails = getDiff( fileContents1, fileContents2);
        logger.log(Level.FINE,"Going get diff between Personality1="+ personality1+" and Personality2="+ personality2);
        diffDetails.put ("firstFileBytes", fileContents1);
        diffDetails.put ("secondFileBytes", fileContents2);
        diffDetails = getDiffWithDiscardedComments(diffDetails, personality1, personality2,  resourceMap);
        return diffDetails;
    }

    /**
     * This method will return the configurationDiff by discarding the comments in the diff between the given two configurations.
     *
     * @param diffDetails
     * @param personality1
     * @param personality2
     * @param resourceMap
     * @return HashMap
     */
    public static HashMap getDiffWithDiscardedComments(HashMap diffDetails, String personality1, String personality2, Map resourceMap) {
        // Acts only when both personalities are non-null and equal; otherwise the map comes back
        // untouched. It first removes certificate differences, then excluded blocks for the shared
        // device template. Last, it resets to "0" the single lines that are excluded or unchanged.
        // Any exception is logged and the partly updated map is returned.
        try {
            if (personality1 != null && personality2 != null && personality1.equals(personality2)) {
                DataObject excludeCriteriaDO = getExcludeCriteriaDO(personality1);
                // Null markers are passed because updateCertificateDiff chooses its own markers
                // for this personality.
                if (personality1.contains("Cisco")) {
                    updateCertificateDiff(diffDetails, personality1, null, null);
                }
                // For the two other personality tokens, certificate blocks and the private-key to
                // certificate spans are cleared using fixed marker strings.
                if (personality1.contains("FortiGate") || personality1.contains("BlueCoat")) {
                    updateCertificateDiff(diffDetails, personality1, "BEGIN CERTIFICATE", "END CERTIFICATE");
                    updateCertificateDiff(diffDetails, personality1, "set private-key", "set certificate");
                }

                long resourceId_1 = 0;
                long resourceId_2 = 0;
                // An empty map leaves both ids at 0, so both template lookups use resource 0.
                if(!resourceMap.isEmpty()){
                    resourceId_1 = (Long) resourceMap.get("resourceId_1");
                    resourceId_2 = (Long) resourceMap.get("resourceId_2");

                }

                String deviceTemplate_1 = NCMExcludeCriteriaUtil.getInstance().getDeviceTemplate(resourceId_1);
                String deviceTemplate_2 = NCMExcludeCriteriaUtil.getInstance().getDeviceTemplate(resourceId_2);

                logger.finest("resourceId_2 :::: "+resourceId_2+"  resourceId_1 ::: "+resourceId_1);
                // Block exclusion runs only when both resources share a device template. Each
                // criteria entry whose personality equals personality1, ignoring case, is then
                // applied with its matchFrom and matchTo strings.
                if(deviceTemplate_1.equals(deviceTemplate_2)){
                    List criteraList = NCMExcludeCriteriaUtil.getInstance().getCriteriaList(deviceTemplate_1);
                    logger.finest("criteraList :::: "+criteraList);
                    if( criteraList != null && !criteraList.isEmpty()){
                        Iterator<HashMap> iter = criteraList.iterator();
                        while(iter.hasNext()){
                            HashMap hashMap =  iter.next();
                            String personality = (String) hashMap.get("personality");

                            String startLine = (String) hashMap.get("matchFrom");
                            String endLine = (String) hashMap.get("matchTo");
                            logger.severe("@@@@ Personality :: "+personality+"@@@@@@ personality1 "+personality1+"@@@@@@ personality2  "+personality2+"@@@ startLine :: "+startLine+" @@@ endLine ::"+endLine);
                            if( personality1.equalsIgnoreCase(personality2) && personality1.equalsIgnoreCase(personality)){
                                blockExcludeCritera(diffDetails,hashMap);
                            }
                        }
                    }
                }

                Vector firstFile = (Vector) diffDetails.get("firstFile");
                Vector firstDiff = (Vector) diffDetails.get("firstDiff");
                Vector secondFile = (Vector) diffDetails.get("secondFile");
                Vector secondDiff = (Vector) diffDetails.get("secondDiff");
                String criteriaRegex = null;
                String firstContent = null;
                String secondContent = null;
                List modifyIndexList = new ArrayList();
                HashMap certificateInfo = new HashMap();
                Row criteriaRow = null;
                String diffValue = null;
                // Only lines with a non-"0" first code are examined. A line is reset when both
                // sides match an exclusion regex, one side matches and the other is blank, both
                // are blank, or the trimmed texts are equal. Example: first "! note", second
                // blank, with criterion "!.*", is reset.
                for (int i = 0; i < firstDiff.size(); i++) {
                    diffValue = (String) firstDiff.get(i);
                    if (!diffValue.equals("0")) { // ! If Diff is present
                        firstContent = (String) firstFile.get(i);
                        secondContent = (String) secondFile.get(i);
                        // Empty condition check for both the contents
                        boolean isFirstContentEmpty = (firstContent == null || firstContent.trim().length() == 0);
                        boolean isSecondContentEmpty = (secondContent == null || secondContent.trim().length() == 0);
                        boolean isFirstContainsCriteria = containsExclusionCriteria(firstContent, excludeCriteriaDO,
                                personality1);
                        boolean isSecondContainsCriteria = containsExclusionCriteria(secondContent, excludeCriteriaDO,
                                personality1);
                        if (((isFirstContainsCriteria && isSecondContainsCriteria) ||
                                (isFirstContainsCriteria && isSecondContentEmpty) ||
                                (isFirstContentEmpty && isSecondContainsCriteria) ||
                                (isFirstContentEmpty && isSecondContentEmpty))) {
                            modifyIndexList.add(new Integer(i));
                        } else if (firstContent.trim().equals(secondContent.trim())) {
                            modifyIndexList.add(new Integer(i));
                        }
                    }
                }

                // Updating the firstDiff and secondDiff with the modified indexes.
                int index = -1;
                // Removing and then inserting at the same index keeps the vector size and every
                // other position unchanged, so indexes collected earlier stay valid.
                Iterator itr = modifyIndexList.iterator();
                while (itr.hasNext()) {
                    index = ((Integer) itr.next()).intValue();
                    firstDiff.remove(index);
                    secondDiff.remove(index);
                    firstDiff.add(index, "0");
                    secondDiff.add(index, "0");
                }
                diffDetails.put("firstDiff", firstDiff);
                diffDetails.put("secondDiff", secondDiff);
            }


        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while discard the comments.", e);
        }
        return diffDetails;
    }
    /**
     * Looks the label up by name in the cached persistence and returns its LABEL_ID.
     */
    private Object getLabelId(String labelName) throws Exception {
        Criteria cri = new Criteria(new Column("NCMLabel", "LABEL_NAME"), labelName,0);
        DataObject dataObject = cachedPersistence.get("NCMLabel",cri);
        return dataObject.getFirstValue("NCMLabel","LABEL_ID");
    }

    /**
     * Loads the built-in exclusion regexes linked to the personality and its custom ones. Built-in
     * links are kept only when IS_ENABLED is true or null, and the second setCriteria replaces the
     * first.
     */
    public static DataObject getExcludeCriteriaDO(String personality) throws Exception{
        ReadOnlyPersistence cachedPersistence = NCMLookupUtil.getInstance().getCachedPersistence();
        List criteriaList = new ArrayList();
        SelectQuery sq = null;
        DataObject dobj =null;
        sq = new SelectQueryImpl(new Table("NCMPersonality"));
        sq.addSelectColumn(new Column("NCMExcludeCriteria", "*"));
        sq.addSelectColumn(new Column("CustExcludeCriteria", "*"));
        Join join = new Join("NCMPersonality","NCMDeviceExdCriteria",new String[]{"PERSONALITYID"},new String[]{"PERSONALITYID"},1);
        sq.addJoin(join);
        join = new Join("NCMDeviceExdCriteria","NCMExcludeCriteria",new String[]{"CRITERIA_ID"},new String[]{"CRITERIA_ID"},1);
        sq.addJoin(join);
        join = new Join("NCMPersonality","CustExcludeCriteria",new String[]{"PERSONALITYID"},new String[]{"PERSONALITYID"},1);
        sq.addJoin(join);
        Criteria cri = new Criteria(new Column("NCMPersonality", "PERSONALITYNAME"), personality,0);
        sq.setCriteria(cri);
        cri = cri.and(new Criteria(new Column("NCMDeviceExdCriteria", "IS_ENABLED"), Boolean.TRUE,0).or(new Column("NCMDeviceExdCriteria", "IS_ENABLED"), null,0));
        sq.setCriteria(cri);
        dobj = cachedPersistence.get(sq);
        return dobj;
    }

    /**
     * Returns true when the whole line matches any built-in regex, checked first, or any custom
     * one; blank or null lines give false. String.matches needs a full match, so "!.*" matches "!
     * note" but not " ! note".
     */
    private static boolean containsExclusionCriteria(String content, DataObject excludeCriteriaDO, String personality) throws Exception{
        boolean containsCriteria = false;

        boolean isEmpty = (content == null || content.trim().length() == 0);
        if (isEmpty) {
            return false;
        }

        String criteriaRegex = null;
        Row criteriaRow = null;
        Iterator itr = excludeCriteriaDO.getRows("NCMExcludeCriteria");
        while (itr.hasNext()) {
            criteriaRow = (Row) itr.next();
            criteriaRegex = (String) criteriaRow.get("CRITERIA");
            containsCriteria = content.matches(criteriaRegex);
            if (containsCriteria) {
                return containsCriteria;
            }
        }
        Iterator itr1 = excludeCriteriaDO.getRows("CustExcludeCriteria");
        while (itr1.hasNext()) {
            criteriaRow = (Row) itr1.next();
            criteriaRegex = (String) criteriaRow.get("CRITERIA");
            containsCriteria = content.matches(criteriaRegex);
            if (containsCriteria) {
                return containsCriteria;
            }
        }
        return containsCriteria;
    }//! The private method ends here.

    /**
     * <p>This method will update the certificate diff. It will update while either of the
     * inputs contains only the single line regular expression 'certificate .* cer' or the certificate block
     * matched by the multiline start and end strings is at a different position.</p>
     * <p>Post the update the certificate diff will be eliminated from the diffDetails for which this method will be invoked.</p>
     *
     *
     * @param diffDetails
     * @param personality1 of Device
     * @param matchString
     * @param endString
     */
    private static void updateCertificateDiff(HashMap diffDetails, String personality1, String matchString,String endString) throws Exception {
        String singleLineRegEx = "\\s*certificate .*cer";
        String firstFileString = new String((byte[]) diffDetails.get("firstFileBytes"));
        String secondFileString = new String((byte[]) diffDetails.get("secondFileBytes"));
        if (personality1.contains("Cisco")) {
            matchString = "pki certificate ";
            if(!(firstFileString.contains(matchString) || secondFileString.contains(matchString))) {
                matchString = "certificate self-signed";
                singleLineRegEx= "\\s*certificate .*";
            }

            endString = "quit";
        }

        logger.log(Level.FINE, "Both the files contains the match string '"+matchString+"'.");
        // DOTALL lets ".*" run across line ends, and MULTILINE lets find report a match anywhere
        // in the whole-file string.
        Pattern patternSLRX = Pattern.compile(singleLineRegEx,  Pattern.DOTALL | Pattern.MULTILINE);
        Vector firstFile = (Vector) diffDetails.get("firstFile");
        Vector secondFile = (Vector) diffDetails.get("secondFile");
        boolean isFirstContainsSLRX = patternSLRX.matcher(firstFileString).find();
        boolean isSecondContainsSLRX = patternSLRX.matcher(secondFileString).find();
        boolean isFirstContainsMLRX = containsMLRX(firstFile, matchString, endString, personality1);
        boolean isSecondContainsMLRX = containsMLRX(secondFile, matchString, endString, personality1);
        // The combinations include the second file having a block or a single-line form that the
        // first lacks, and the first file having both forms.
        if (((isFirstContainsSLRX && isSecondContainsMLRX) ||
                (isFirstContainsMLRX && isSecondContainsSLRX)) ||
                ((isFirstContainsSLRX && isFirstContainsMLRX) ||
                        (!isFirstContainsSLRX && isSecondContainsSLRX)) ||
                (!isFirstContainsMLRX && isSecondContainsMLRX)) {

            logger.log(Level.FINE, "Entered into the Certificate elemination block.");
            Vector firstDiff = (Vector) diffDetails.get("firstDiff");
            Vector secondDiff = (Vector) diffDetails.get("secondDiff");
            int fromIndex = 0;
            HashMap infoMap = new HashMap();
            infoMap.put("IS_FIRST_CONTAINS_MLRX", new Boolean(isFirstContainsMLRX));
            infoMap.put("FROM_INDEX", new Integer(0));
            infoMap.put("MATCH_STRING", matchString);
            infoMap.put("END_STRING", endString);
            // Each pass asks getCertificatePositionDetails for the next block from fromIndex and
            // resets its codes up to searchEndIndex. When no end is found the search end is -1, so
            // the next call returns secondFile.size() and ends the loop. Example: a block from 10
            // to 14 is reset, and the search resumes at 14.
            while(fromIndex < secondDiff.size()) {
                HashMap certificateInfo = getCertificatePositionDetails(diffDetails, infoMap, personality1);
                logger.log(Level.FINEST, "Certificate Info is "+certificateInfo+" for index="+fromIndex);
                int multiLineStartIndex = ((Integer) certificateInfo.get("MULTILINE_START_INDEX")).intValue();
                int multiLineEndIndex = ((Integer) certificateInfo.get("MULTILINE_END_INDEX")).intValue();
                boolean isMultiLineStarted = ((Boolean) certificateInfo.get("IS_MULTILINE_STARTED")).booleanValue();
                int searchEndIndex = ((Integer) certificateInfo.get("SEACH_END_INDEX")).intValue();
                if (isMultiLineStarted && (multiLineEndIndex >= multiLineStartIndex)) {
                    for (int index = multiLineStartIndex; index <= searchEndIndex; index++) {
                        firstDiff.remove(index);
                        secondDiff.remove(index);
                        firstDiff.add(index,"0");
                        secondDiff.add(index,"0");
                    }
                    diffDetails.put("firstDiff", firstDiff);
                    diffDetails.put("secondDiff", secondDiff);
                    logger.log(Level.FINEST, "Multiline sentence diff successfully updated for the index="+fromIndex);
                }
                fromIndex = searchEndIndex;
                infoMap.put("FROM_INDEX", new Integer(fromIndex));
            }
        }
    }//! The private method ends here.

    /**
     *
     * @param fileContent of Device.
     * @param startString which needs to be matched.
     * @param endString which needs to be matched.
     * @param personality1 of Device.
     * @return boolean
     * @throws Exception
     */
    private static boolean containsMLRX(Vector fileContent, String startString, String endString,String personality1)throws Exception {
        String content = null;
        boolean isStartStrIdentified = false;
        boolean isEndStrIdentified = false;
        for (int i = 0; i < fileContent.size(); i++) {
            content = (String) fileContent.get(i);
            content = (content == null || content.trim().length() == 0) ? "" : content;
            if(!isStartStrIdentified && content.contains(startString)) {
                isStartStrIdentified = true;
            } else if(!isStartStrIdentified && content.matches(startString)) {
                isStartStrIdentified = true;
            }
            if(isStartStrIdentified && !isEndStrIdentified) {
                if(personality1.contains("Cisco")) {
                    if(i+1 <fileContent.size()){
                        String certContent=fileContent.get(i+1).toString();
                        content = (content == null || content.trim().length() == 0) ? "" : content;

                        boolean toBreak=true;
                        if(certContent.contains("certificate")){
                            toBreak=certContent.contains("pki certificate");
                        }

                        if(content.trim().equals(endString) && toBreak) {
                            isEndStrIdentified = true;
                        }else if(content.trim().matches(endString) && isStartStrIdentified) {
                            isEndStrIdentified = true;
                        }
                    }
                } else {
                    if(i+1 <fileContent.size()){
                        String certContent=fileContent.get(i+1).toString();
                        if(content.trim().contains(endString)){
                            isEndStrIdentified = true;
                        }else if(content.trim().matches(endString)){
                            isEndStrIdentified = true;
                        }

                    }

                }
            }
            if(isStartStrIdentified && isEndStrIdentified) {
                break;
            }
        }
        if(endString.equalsIgnoreCase("EOF") || endString.equalsIgnoreCase("End of file")){
            logger.severe("EOF Read and set isEndStrIndentified a true");
            isEndStrIdentified = true;
        }
        logger.finest("isStartStrIdentified :: "+isStartStrIdentified+" :::::::::::: isEndStrIdentified :: "+isEndStrIdentified+" :::: isStartStrIdentified && isEndStrIdentified "+(isStartStrIdentified && isEndStrIdentified));
        return (isStartStrIdentified && isEndStrIdentified);
    } //! The private method ends here.

    /**
     * This method will return the certificate position details.
     *
     * @param diffDetails
     * @param infoMap
     * @return
     * @throws Exception
     */
    private static HashMap getCertificatePositionDetails(HashMap diffDetails, HashMap infoMap, String personality1) throws Exception {
        boolean isFirstContainsMLRX = ((Boolean) infoMap.get("IS_FIRST_CONTAINS_MLRX")).booleanValue();
        int fromIndex = ((Integer) infoMap.get("FROM_INDEX")).intValue();
        String matchString = (String) infoMap.get("MATCH_STRING");
        String endString = (String) infoMap.get("END_STRING");
        String firstFileContent = null;
        String secondFileContent = null;
        int multiLineStartIndex = -1;
        int multiLineEndIndex = -1;
        int searchEndIndex = -1;
        boolean isMultiLineStarted = false;
        Vector firstFile = (Vector) diffDetails.get("firstFile");
        Vector secondFile = (Vector) diffDetails.get("secondFile");

        // A FROM_INDEX of -1 marks a search that already failed; returning secondFile.size() as
        // the end lets the caller's loop stop.
        if(fromIndex == -1) {
            HashMap certificateInfo = new HashMap();
            certificateInfo.put("MULTILINE_START_INDEX", new Integer(multiLineStartIndex)); //! Start index of the multiline regex
            certificateInfo.put("MULTILINE_END_INDEX", new Integer(multiLineEndIndex)); //! End index of multiline regex
            certificateInfo.put("IS_MULTILINE_STARTED", new Boolean(isMultiLineStarted));  //! To mark whether multiline regex started or not
            certificateInfo.put("SEACH_END_INDEX", new Integer(secondFile.size())); //! The end of the search
            return certificateInfo;
        }

        for (int i = fromIndex; i < secondFile.size(); i++) {
            firstFileContent = (String) firstFile.get(i);
            secondFileContent = (String) secondFile.get(i);
            firstFileContent = (firstFileContent == null || firstFileContent.trim().length() == 0) ? ""
                    : firstFileContent;
            secondFileContent = (secondFileContent == null || secondFileContent.trim().length() == 0) ? ""
                    : secondFileContent;

            if (!isMultiLineStarted) {
                isMultiLineStarted = ((firstFileContent.contains(matchString) && secondFileContent.contains(matchString)) || (firstFileContent.equals("") && secondFileContent.contains(matchString))) || (firstFileContent.contains(matchString) && secondFileContent.equals(""));
                multiLineStartIndex = (isMultiLineStarted) ? i : -1;
            }
            if (isMultiLineStarted) {
                String multiLineMLRXContent = (isFirstContainsMLRX) ? firstFileContent : secondFileContent;
                try{
                    // Reading the next line past the end throws; the exception is logged at
                    // Level.ALL and the scan goes on, so the last line never ends a block.
                    String nextLineMLRXContent=isFirstContainsMLRX?(String) firstFile.get(i+1):(String) secondFile.get(i+1);
                    boolean toBreakLoop=true;
                    if(nextLineMLRXContent.contains("certificate") && personality1.startsWith("Cisco") ){
                        toBreakLoop=nextLineMLRXContent.contains("pki certificate");
                    }
                    if (multiLineMLRXContent.contains(endString) && toBreakLoop) {
                        multiLineEndIndex = i;
                        searchEndIndex = multiLineEndIndex;
                        break;
                    }
                }catch(Exception e){
                    logger.log(Level.ALL,"EXECPTION IN  GET POSIITION OF CERTIFICATE IN CONFIG DIFF");
                }
            }
        }
        HashMap certificateInfo = new HashMap();
        certificateInfo.put("MULTILINE_START_INDEX", new Integer(multiLineStartIndex)); //! Start index of the multiline regex
        certificateInfo.put("MULTILINE_END_INDEX", new Integer(multiLineEndIndex)); //! End index of multiline regex
        certificateInfo.put("IS_MULTILINE_STARTED", new Boolean(isMultiLineStarted));  //! To mark whether multiline regex started or not
        certificateInfo.put("SEACH_END_INDEX", new Integer(searchEndIndex)); //! The end of the search
        return certificateInfo;
    } //! The private method ends here.



    /**
     * Returns the defaultBinary content message
     * @return the placeholder text shown for binary configurations
     */
    public static String getDefaultBinaryConfigContent(){
        String str = "###########################\n\r" +
                     "Binary Content can't be viewed\n\r" +
                     "########################";
         return str;
    }

    /**
     * True when the resource has a config file of any type other than fileType, found by scanning
     * its file rows.
     */
    public boolean isCounterPartAvailable ( Long resourceId,String fileType) throws Exception{
        com.adventnet.ds.query.SelectQueryImpl sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMResourceConfigFile"));
        sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMConfigFile", "*"));
        com.adventnet.ds.query.Join join = new com.adventnet.ds.query.Join("NCMResourceConfigFile","NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2);
        sq.addJoin(join);
        com.adventnet.ds.query.Criteria cri = new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(cri);
        com.adventnet.persistence.DataObject dobj = persistence.get(sq);
        boolean counterPartAvailable = false;
        Iterator itr = dobj.getRows("NCMConfigFile");
        while(itr.hasNext()){
            Row row = (Row) itr.next();
            String fileTypeFetched = (String)row.get("FILE_TYPE");
            if(!fileType.equals(fileTypeFetched)){
                counterPartAvailable = true;
                break;
            }
        }
        return counterPartAvailable;
    }

    /**
     * Returns SORTED_VERSION_NO_LIST, the version numbers in the order the rows are iterated, and
     * VALUE_MAP from version number to VERSION_ID. The query itself sorts by VERSION_NO
     * descending.
     */
    public HashMap getAvailableVersions(Long resourceId, String fileType) throws Exception{
        SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        sq.addSortColumn(new SortColumn(new Column("NCMVersion","VERSION_NO"),false));
        Join join = new Join("NCMResourceConfigFile", "NCMConfigFile",
                new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2);
        sq.addJoin(join);
        join = new Join("NCMConfigFile", "NCMConfigFileVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2);
        sq.addJoin(join);
        join = new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[]{"VERSION_ID"}, 2);
        sq.addJoin(join);
        Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
        cri = cri.and(new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), fileType, 0));
        sq.setCriteria(cri);

        DataObject dobj = persistence.get(sq);
        HashMap map = new HashMap();
        List sortedVersionNoList = new ArrayList();
        Iterator itr = dobj.getRows("NCMVersion");
        while(itr.hasNext()){
            Row row = (Row) itr.next();
            Object verNo = row.get("VERSION_NO");
            map.put(verNo, row.get("VERSION_ID"));
            sortedVersionNoList.add(verNo);
        }
        HashMap resultMap = new HashMap();
        resultMap.put("SORTED_VERSION_NO_LIST", sortedVersionNoList);
        resultMap.put("VALUE_MAP", map);
        return resultMap;
    }

    /**
     * Maps DRAFT_ID to DRAFT_NAME for the resource's drafts; the LinkedHashMap keeps the row
     * iteration order of the descending DRAFT_ID sort.
     */
    public LinkedHashMap getAvailableDrafts(Long resourceId) throws Exception{
        SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMDraft"));
        sq.addSelectColumn(new Column("NCMDraft", "*"));
        sq.addSortColumn(new SortColumn(new Column("NCMDraft","DRAFT_ID"),false));
        Join join = new Join("NCMDraft", "NCMResourceDraft", new String[]{"DRAFT_ID"}, new String[]{"DRAFT_ID"}, 2);
        sq.addJoin(join);
        Criteria cri = new Criteria(new Column("NCMResourceDraft", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(cri);
        DataObject dobj = persistence.get(sq);
        LinkedHashMap resultMap = new LinkedHashMap();
        Iterator itr = dobj.getRows("NCMDraft");
        while(itr.hasNext()){
            Row row = (Row) itr.next();
            resultMap.put(row.get("DRAFT_ID"), row.get("DRAFT_NAME"));
        }
        return resultMap;
    }

    /**
     * Finds the resource owning the file that contains the version; only the first resource row is
     * returned.
     */
    public Long getResourceId(Long versionId) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
        query.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
        query.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFileVersion",new String[]{"FILE_ID"},new String[]{"FILE_ID"},1));
        Criteria cri = new Criteria(new Column("NCMConfigFileVersion", "VERSION_ID"), versionId, 0);
        query.setCriteria(cri);
        DataObject dobj = persistence.get(query);
        return (Long)dobj.getFirstValue("NCMResourceConfigFile", "RESOURCEID");
    }

    /**
     * Renders a diff map as text, printing only lines whose showStatus is "yes" (length greater
     * than 2). Runs of equal first codes are grouped: "2" prints first-file lines after "---", and
     * "5" prints second-file lines after "+++". "3" prints first-file lines after "<<<", then the
     * same range of second-file lines after ">>>". Other shown lines print from the first file
     * after two tabs.
     */
    public static StringBuffer getDiffInTextFormat(HashMap diffMap){
        StringBuffer configDiffBuffer = new StringBuffer();
        Vector firstFile = (Vector)diffMap.get("firstFile");
        Vector secondFile = (Vector)diffMap.get("secondFile");
        Vector firstDiff = (Vector)diffMap.get("firstDiff");
        Vector secondDiff = (Vector)diffMap.get("secondDiff");
        Vector showStatus = (Vector)diffMap.get("showStatus");
        String val1 = null;
        String currOpr = null;
        int upto = 0;
        Vector currFile = null;
        String oprString = null;

        int firstFileSize = firstFile.size();
        for(int j=0; j<showStatus.size(); j++){
            if(((String)showStatus.get(j)).length()>2){
                val1 = (String)firstDiff.elementAt(j);
                // A shown line right after a hidden one starts a new section, headed by its
                // 1-based position.
                if(j>0 && ((String)showStatus.get(j-1)).length()==2){
                    configDiffBuffer.append("\r\n").append(j+1);
                }
                if(val1.equals("3") || val1.equals("2") || val1.equals("5")){
                    currOpr = val1;
                    oprString = "\t<<<\t";
                    currFile = firstFile;
                    if(val1.equals("2")){
                        oprString = "\t---\t";
                    }
                    else if(val1.equals("5")){
                        oprString = "\t+++\t";
                        currFile = secondFile;
                    }
                    upto = j;
                    for(int k=j; k<firstFileSize; k++){
                        val1 = (String) firstDiff.elementAt(k);
                        if(!val1.equals(currOpr)){
                            upto = k-1;
                            break;
                        }
                        configDiffBuffer.append(oprString).append((String)currFile.elementAt(k)).append("\r\n");
                        upto = k;
                    }
                    if(currOpr.equals("3")){
                        for(int k=j; k<=upto; k++){
                            configDiffBuffer.append("\t>>>\t").append(secondFile.elementAt(k)).append("\r\n");
                        }
                    }
                    j = upto;
                }
                else{
                    configDiffBuffer.append("\t\t").append((String)firstFile.elementAt(j)).append("\r\n");
                }
            }
        }
        return configDiffBuffer;
    }

    /**
     * Returns the newest version row of the resource's Running text file, found through the
     * max-version pointer.
     */
    public DataObject getCurrentRunningConfigDO(Long resourceId) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
        sq.addSelectColumn(new Column("NCMVersion","*"));
        sq.addJoin(new Join("NCMVersion","NCMConfigFileMaxVersion",new String[]{"VERSION_ID"},new String[]{"MAX_VERSION_ID"},2));
        sq.addJoin(new Join("NCMConfigFileMaxVersion","NCMConfigFile",new String[]{"FILE_ID"},new String[]{"FILE_ID"},2));
        sq.addJoin(new Join("NCMConfigFile","NCMResourceConfigFile",new String[]{"FILE_ID"},new String[]{"FILE_ID"},2));
        Criteria criteria = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"),resourceId,0);
        criteria = criteria.and(new Criteria(new Column("NCMConfigFile","FILE_TYPE"),FILETYPERUNNING,0));
        criteria = criteria.and(new Criteria(new Column("NCMConfigFile","FILE_FORMAT"),FILEFORMATTEXT,0));
        sq.setCriteria(criteria);
        return persistence.get(sq);
    }


    /**
     * Writes the version's contents to fileURL, first deleting an existing file through FileUtil;
     * when deletion fails it logs and writes nothing. Write errors are logged, and the stream is
     * still closed in finally.
     */
    public void writeConfigurationInFile(DataObject versionDO, String fileURL, String parentDirectory) throws Exception {
        byte[] fileContents = null;
        fileContents=getByteArrayFromStream((InputStream)versionDO.getFirstValue("NCMVersion","FILE_CONTENTS"));
        File configFile = new File(fileURL);
        if(configFile.exists()){
            boolean result = FileUtil.getInstance().deleteFile(fileURL, parentDirectory);
            if (result == false) {
                logger.log(Level.SEVERE, "File : "+ configFile + " could not be deleted for report generation. So returning ...");
                return;
            }
        }
        FileOutputStream fos = new FileOutputStream(configFile.getAbsolutePath());
        try {
            fos.write(fileContents);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while writing config content in a file for report generation", e);
            return;
        } finally {
            fos.close();
        }
    }

    /**
     * Returns the FILEFORMAT mapped to the resource's personality, or null when the lookup throws.
     */
    private String getFileFormat(Long resourceID){
        String fileFormat =null;
        try {
            String persName = NCMServerUtil.getPersonality(resourceID);
            SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileFormat"));
            sq.addSelectColumn(new Column("NCMConfigFileFormat","*"));
            sq.addSelectColumn(new Column("NCMConfigFileFormat","*"));
            sq.addJoin(new Join("NCMConfigFileFormat","NCMPersonality",new String[]{"PERSONALITYID"},new String[]{"PERSONALITYID"},2));
            Criteria criteria = new Criteria(new Column("NCMPersonality","PERSONALITYNAME"),persName,0);
            sq.setCriteria(criteria);
            DataObject topoDO = persistence.get(sq);
            fileFormat = (String) topoDO.getFirstValue("NCMConfigFileFormat","FILEFORMAT");

        } catch (Exception e) {
            logger.log(Level.FINEST,"Exception while fetching file format for ",resourceID);
        }
        return fileFormat;
    }

    /**
     * Reads at most the first 41 lines (i from 0 to 40), then parses them with rule "rule1" and
     * the command for the file type. For each result column j it takes value j, and the last
     * column processed wins, so a one-column result yields its first value. Any exception is
     * logged and null is returned.
     */
    private String getChangedByFromFile(byte[] fileContents,String fileType, Object fileId){

        String changedBy=null;
        try{
            ParserAPI api = NCMLookupUtil.getInstance().getParserAPI();
            String fileContentsStr = new String(fileContents);
            BufferedReader br = new BufferedReader(new StringReader(fileContentsStr));
            String str = null;
            StringBuffer sb =  new StringBuffer(100);
            // Only the leading lines of the configuration are parsed
            for(int i = 0 ; ( (str = br.readLine()) != null) && (i <= 40) ; i++) {
                sb.append(str);
                sb.append(System.getProperty("line.separator"));
            }
            String command = getCommandForFileType(fileType, fileId);
            if(command != null) {
                ParserResponseObject result = (ParserResponseObject)api.parse(sb.toString(),"rule1", command);
                if(result!=null) {
                    for (int j = 0; j < result.size(); j++) {
                        int colno = j;
                        ArrayList vals = ((ColumnObject)(result.get(new Integer(colno))) ).getValues();
                        changedBy = vals.get(j).toString();
                    }
                }
            }
        } catch(Exception e){
            logger.log(Level.SEVERE,"Exception while getting command to identify the changedBy info from the filecontents");
        }
        return changedBy;
    }
    /**
     * Finds the parser rows for the file type among those linked to the personality of the file's
     * device. A row whose DEVICETEMPLATENAME equals the device's template name wins; otherwise the
     * first row is used. Its COMMANDNAME is returned, or null when nothing matches or the query
     * throws.
     */
    private String getCommandForFileType(String fileType, Object fileId){
        String command = null;
        try{
            SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileParser"));
            sq.addSelectColumn(new Column("NCMConfigFileParser", "*"));
            sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
            sq.addJoin(new Join("NCMConfigFileParser", "NCMDevicePersonality", new String[]{"PERSONALITYID"}, new String[]{"PERSONALITYID"}, 2));
            sq.addJoin(new Join("NCMDevicePersonality", "NCMResourcesInfo", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
            sq.addJoin(new Join("NCMResourcesInfo", "NCMResourceConfigFile", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
            Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "FILE_ID"), fileId, 0);
            cri = cri.and(new Criteria(new Column("NCMConfigFileParser", "FILETYPE"), fileType, 0));
            sq.setCriteria(cri);
            DataObject dobj= persistence.get(sq);
            if (!dobj.isEmpty()) {
                String templateName  = (String) dobj.getFirstValue("NCMDeviceTemplate", "TEMPLATENAME");
                cri = new Criteria(new Column("NCMConfigFileParser", "DEVICETEMPLATENAME"), templateName, 0);
                Row parserRow = null;
                if (dobj.getRow("NCMConfigFileParser", cri) != null) {
                    parserRow = dobj.getRow("NCMConfigFileParser", cri);
                }
                else{
                    parserRow = dobj.getFirstRow("NCMConfigFileParser");
                }
                command = (String) parserRow.get("COMMANDNAME");
            }
        return command;
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception while identifying the parsercommand from filetype",e);
            return null;
        }
    }
     /**
     * <p>This method will return the details about the exclude block diff using the firstDiff and firstContent array.</p>
     *
     *
     * @param diffDetails
     * @param infoMap
     */
    private static void getExcludeBlockDetails(HashMap diffDetails, HashMap infoMap){
        Vector firstFile = (Vector) diffDetails.get("firstFile");
        Vector secondFile = (Vector) diffDetails.get("secondFile");
        Vector firstDiff = (Vector) diffDetails.get("firstDiff");
        Vector secondDiff = (Vector) diffDetails.get("secondDiff");
        String matchString = (String)infoMap.get("matchFrom");
        String endString =(String)infoMap.get("matchTo");
        String condition =(String)infoMap.get("condition");
        String condtionalCriteria = (String)infoMap.get("conditionalCriteria");
        int fromIndex = ((Integer) infoMap.get("fromIndex")).intValue();
        String firstFileContentLine = null;
        String secondFileContentLine = null;
        logger.finest("From Index :::::: "+fromIndex);
        int multiLineStartIndex = -1;
        int multiLineEndIndex = -1;
        // Defaults to the vector size, so the caller's loop stops when no complete block is found.
        int searchEndIndex = firstDiff.size();
        boolean isMultiLineStarted = false;
        boolean conditionPassed=false;
        int index=0;
        logger.finest("FileContent Size ::: "+firstFile.size()+" ,,,,, diffContent Size :::: "+firstDiff.size());

        for ( index = fromIndex; index < firstFile.size(); index++) {
            firstFileContentLine = (String) firstFile.get(index);
            secondFileContentLine = (String) secondFile.get(index);
            firstFileContentLine = (firstFileContentLine == null || firstFileContentLine.trim().length() == 0) ? ""
                                        : firstFileContentLine;
            secondFileContentLine = (secondFileContentLine == null || secondFileContentLine.trim().length() == 0) ? ""
                                     : secondFileContentLine;

            // The end test runs only on lines after the start, so a block always spans at least
            // two lines.
            if (!isMultiLineStarted) {
                isMultiLineStarted = ((firstFileContentLine.matches(matchString) && secondFileContentLine.matches(matchString)) ||
                                      (firstFileContentLine.equals("") && secondFileContentLine.matches(matchString))) ||
                                      (firstFileContentLine.matches(matchString) && secondFileContentLine.equals(""));
                multiLineStartIndex = (isMultiLineStarted) ? index : -1;
                if (isMultiLineStarted ){
                logger.finest("$$$$ StartIndex Set :::: fileContentLine :: "+ firstFileContentLine+" $$$$ StartString ::: "+ matchString);
                }
            }
            else {
              if(!conditionPassed && (condtionalCriteria!=null)&&(!condtionalCriteria.isEmpty())&&(firstFileContentLine.matches(condtionalCriteria)||
                                            secondFileContentLine.matches(condtionalCriteria)))
              {

                  if(condition.equalsIgnoreCase("notcontains")){

                                   logger.finest("############# Condition ::::: "+condition+"######## Criteria :::: "+condtionalCriteria);

                                    if(!firstFileContentLine.matches(endString) && !secondFileContentLine.matches(endString)){
                                            logger.finest("!!!!!!! Condtional Criteria is Not Equal to Config End Criteria");
                                            break;
                                    }
                   }
                  else if(condition.equalsIgnoreCase("contains")){


                                    conditionPassed=true;
                                     logger.finest("############# Condition ::::: "+condition+"######## Criteria :::: "+condtionalCriteria+" \n !!!!!!!!!! Proceed with End String Match !!!!!!!!!!!");
                                     // The matching conditional line is skipped for the end test.
                                     continue;

                                }

              }

                 if( (firstFileContentLine.matches(endString) && secondFileContentLine.matches(endString)) ||
                                (firstFileContentLine.equals("") && secondFileContentLine.matches(endString)) ||
                                (firstFileContentLine.matches(endString) && secondFileContentLine.equals("")) ){

                                    if((condition.equalsIgnoreCase("contains")) && (!conditionPassed)){
                                              logger.finest("####### Condition Contains Not passed at the end of the block !!!!!!!!!! Hence Mark the Block as InValid !!!!!!!!");
                                              break;
                                                                            }

                                multiLineEndIndex = index;
                                // The next search begins on the line after the end line.
                                searchEndIndex = multiLineEndIndex+1;
                                logger.finest("$$$$ EndIndex Set :::: fileContentLine :: "+ firstFileContentLine+" $$$$ EndString ::: "+ endString);
                                break;
                }
            }
        }
        // With an end of "EOF" or "End of file", a started block without an end runs to the last
        // scanned line.
        if(multiLineEndIndex == -1 && multiLineStartIndex!=-1 && (endString.equalsIgnoreCase("EOF") || endString.equalsIgnoreCase("End of file"))){
            multiLineEndIndex = index-1;
            searchEndIndex = multiLineEndIndex+1;
        }
        logger.finest("multiLineEndIndex ::: "+multiLineEndIndex+",,,,, multiLineStartIndex ::: "+multiLineStartIndex+",,,,, endString ::: "+endString+" If Match ::: "+isMultiLineStarted);
        infoMap.put("MULTILINE_START_INDEX", new Integer(multiLineStartIndex)); //! Start index of the multiline regex
        infoMap.put("MULTILINE_END_INDEX", new Integer(multiLineEndIndex)); //! End index of multiline regex
        infoMap.put("SEARCH_END_INDEX", new Integer(searchEndIndex)); //! The end of the search
        infoMap.put("isMatchFound",isMultiLineStarted);
    }



    /**
     * Repeatedly asks getExcludeBlockDetails for the next block, resets its codes to "0", and
     * resumes at SEARCH_END_INDEX. Example: a start at 3 and an end at 6 reset positions 3 to 6,
     * and the next search begins at 7.
     */
    private static void removeExcludedBlock(HashMap diffDetails, HashMap infoMap){
            Vector firstFile = (Vector) diffDetails.get("firstFile");
            Vector secondFile = (Vector) diffDetails.get("secondFile");
            Vector firstDiff = (Vector) diffDetails.get("firstDiff");
            Vector secondDiff = (Vector) diffDetails.get("secondDiff");
            int fromIndex = 0;
            infoMap.put("fromIndex", fromIndex);
            while(firstDiff.size()>fromIndex){
                logger.finest("GRT FROM MAP ::: "+infoMap.get("fromIndex"));
                getExcludeBlockDetails(diffDetails,infoMap);
                int excludeFromIndex = ((Integer) infoMap.get("MULTILINE_START_INDEX")).intValue();
                boolean isMatchFound = ((Boolean) infoMap.get("isMatchFound")).booleanValue();
                int excludeEndIndex = ((Integer) infoMap.get("MULTILINE_END_INDEX")).intValue();
                int serachEndIndex = ((Integer) infoMap.get("SEARCH_END_INDEX")).intValue();
                logger.finest("@@@@ IsMatch ::: "+isMatchFound+"@@@@@ excludeFromIndex ::: "+excludeFromIndex+" @@@@ excludeEndIndex :::: "+excludeEndIndex+" @@@@ serachEndIndex ::: "+serachEndIndex);
                fromIndex = serachEndIndex;
                infoMap.put("fromIndex",fromIndex);
                logger.finest("FromIndex AfterUpdate :::: "+fromIndex);
                if (isMatchFound && (excludeEndIndex >= excludeFromIndex)) {
                   for (int index = excludeFromIndex; index <= excludeEndIndex; index++) {
                        firstDiff.remove(index);
                        secondDiff.remove(index);
                        firstDiff.add(index,"0");
                        secondDiff.add(index,"0");
                   }
                        logger.severe("@@@ Content is excluded from diff ");

                }
            }
            diffDetails.put("firstDiff", firstDiff);
            diffDetails.put("secondDiff", secondDiff);

       }

    /**
     * Runs block removal only when containsMLRX finds the criteria's start and end strings in
     * either file, using the criteria's own personality.
     */
    private static void blockExcludeCritera(HashMap diffDetails,HashMap excludeDetails) throws Exception {
        Vector firstFile = (Vector) diffDetails.get("firstFile");
        Vector secondFile = (Vector) diffDetails.get("secondFile");
        String personality = (String) excludeDetails.get("personality");
        String matchString = (String)excludeDetails.get("matchFrom");
        String endString =(String) excludeDetails.get("matchTo");
        boolean isFirstContainsMLRX = containsMLRX(firstFile, matchString, endString, personality);
        boolean isSecondContainsMLRX = containsMLRX(secondFile, matchString, endString, personality);
        logger.severe(" @@@ FromString ::: "+matchString+" @@@ To String :::: "+endString );
        logger.severe(" @@@ isFirstFileContainsMLRX :::: "+isFirstContainsMLRX+" @@@ isSecondFileContainsMLRX :::: "+isSecondContainsMLRX);
            logger.log(Level.SEVERE, "Entered into the elemination block.");

            if(isFirstContainsMLRX||isSecondContainsMLRX){
                logger.severe("@@@ Removing MulltiLine Content  @@@");
                removeExcludedBlock(diffDetails,excludeDetails);
            }

     }


}
