/*
 * Tracks network-device discovery tasks in the database and runs the per-address checks that
 * decide whether each address is handed to DiscoveryUtil for discovery. addDiscoveryTaskInfo
 * creates one NCMDiscoveryTask row plus an NCMDiscoveryStateHolder and NCMDiscoveryTaskMapper row
 * per address. handleStateInfo then schedules two jobs on the shared executor: HandleStateInfoTask
 * walks the state rows, and DiscoveryThreadTimerTask later forces any task still INPROGRESS to
 * COMPLETED. setTaskStatus closes tasks whose state rows have all left INPROGRESS, and drops the
 * task's SNMP credentials from the two in-memory maps. The singleton holds those maps, keyed by
 * task id, and two persistence handles; the state-row updates and task-status queries go through
 * persistenceNT, and everything else uses persistence.
 */
package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.client.tools.switchportmapper.NetUtilsSnmpTarget;
import com.adventnet.ncm.client.tools.switchportmapper.NetUtilsSnmpTargetFactory;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMTopoUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageBoard {

    /**
     * Shared by the enclosing class and both inner tasks; HandleStateInfoTask and
     * DiscoveryThreadTimerTask log through it from executor threads.
     */
    private static Logger logger = Logger.getLogger(MessageBoard.class.getName());
    /**
     * Lazily created by getInstance; every caller after the first gets the same object, so the
     * SNMP maps below are shared across all tasks.
     */
    private static MessageBoard inst = null;

    /**
     * Status and description strings. The methods below write the same values as literals, e.g.
     * "FAILURE", "INPROGRESS", "SNMP_NOT_ENABLED" and "COMPLETED", so a change here must be
     * mirrored in those literals.
     */
    public static final String PING_STATUS_MSG = "pingStatus";
    public static final String DISCOVERY_INITIAL_IF_POPULATION = "interfacePopulation";
    public static final String DISCOVERY_HW_POPULATION_MSG = "hardwarePopulation";
    public static final String DISCOVERY_FINISH = "result";
    public static final String ALREADY_DISCOVERED = "ALREADY_DISCOVERED";
    public static final String ALREADY_DISCOVERED_LOCATION_UPDATED = "ALREADY_DISCOVERED_LOCATION_UPDATED";
    public static final String DISCOVERY_RESULT_MESSAGE = "SUCCESSFULLY_ADDED";
    public static final String SUCCESSFULL = "SUCCESS";
    public static final String FAILURE = "FAILURE";
    public static final String INPROGRESS = "INPROGRESS";
    public static final String DISCOVERY_NOT_SUPPORT = "DISCOVERY_NOT_SUPPORT";
    public static final String NOT_NETWORK_DEVICE = "NOT_NETWORK_DEVICE";
    public static final String NOT_SUPPORTED_MODEL = "NOT_SUPPORTED_MODEL";
    public static final String SNMP_NOT_ENABLED = "SNMP_NOT_ENABLED";
    public static final String SNMP_TIME_OUT = "SNMP_TIME_OUT";
    public static final String DEVICE_ADDITION_FAILED = "DEVICE_ADDITION_FAILED";
    public static final String DISCOVERY_COMPLETED = "COMPLETED";
    public static final String DISCOVERY_STOPPED = "STOPPED";
    public static final String DISCOVERY_INTERRUPTED = "INTERRUPTED";
        
    /**
     * Read once at class load. When true, SNMP checks always use the per-task map in taskIdMap and
     * probe through DiscoveryUtil, and setTaskStatus leaves snmpCredentialMap alone.
     */
    private static boolean isStandAlone = Boolean.parseBoolean(System.getProperty("check.ncm.standalone"));
    
    /**
     * Only tested for null in HandleStateInfoTask.
     */
    private static String enableNmap = System.getProperty("ncm.enable.nmap");
    
    /**
     * Task id to one SNMP property map for the whole task, filled by setSnmpPropertiesInMemory and
     * read by HandleStateInfoTask. It is removed when setTaskStatus marks the task COMPLETED.
     */
    private HashMap taskIdMap = new HashMap();
    
    /**
     * Obtained from getNewTxnPersistence; used by updateInprogressValues and setTaskStatus, while
     * all other reads and writes use the persistence field below.
     */
    private Persistence persistenceNT = null;
    private Persistence persistence = null;

    /**
     * Creates the instance on first call; that constructor looks up both persistence handles and
     * may throw NCMException, in which case inst stays null and the next call tries again.
     */
    public static MessageBoard getInstance() throws NCMException {
        if (inst == null) {
            inst = new MessageBoard();
        }
        return inst;
    }

    private MessageBoard() throws NCMException {
        persistenceNT = NCMLookupUtil.getInstance().getNewTxnPersistence();
        persistence = NCMLookupUtil.getInstance().getPersistence();
    }

    /**
     * The scan starts one second after this call, and the watchdog delay grows with the number of
     * addresses in dobj. dobj must already hold the NCMDiscoveryTask row and its
     * NCMDiscoveryStateHolder rows, as returned by addDiscoveryTaskInfo.
     */
    public void handleStateInfo(DataObject dobj) throws Exception {
        ScheduledThreadPoolExecutor threadPoolExecutor = NCMClientUtil.getInstance().getScheduledExecutor();
        threadPoolExecutor.schedule(new HandleStateInfoTask(dobj), 1000l, TimeUnit.MILLISECONDS);
        addDiscoveryThreadTimerTask(dobj, threadPoolExecutor);
    }
    
    /**
     * Task id to a map of IP address to that address's own SNMP property map. HandleStateInfoTask
     * prefers it over taskIdMap when not standalone and the task has an entry.
     */
    private HashMap snmpCredentialMap = new HashMap(); 
    
    public void setSnmpProperties(Long taskId, HashMap ipSnmpMap) {
        snmpCredentialMap.put(taskId, ipSnmpMap);
    }
    
    public HashMap getSnmpProperties(Long taskId) {
        return (HashMap)snmpCredentialMap.get(taskId);
    }
    
    public void clearSnmpProperties(Long taskId) {
        snmpCredentialMap.remove(taskId);
    }
    
    public void setSnmpPropertiesInMemory(Long taskId, HashMap snmpProperties) {
        taskIdMap.put(taskId, snmpProperties);
    }
    
    public HashMap getSnmpPropertiesFromMemory() {
        return taskIdMap;
    }
    
    public void clearSnmpPropertiesFromMemory(Long taskId) {
        taskIdMap.remove(taskId);
    }

    /**
     * Both bounds are inclusive. For example, an address whose long value is 5 inside bounds of 1
     * and 10 gives true, and a value equal to either bound also gives true. Passing null for both
     * bounds accepts every address without parsing it.
     */
    public boolean isAddressInRange(String ipAddr, String lowAddr, String hiAddr) {
        if (lowAddr == null && hiAddr == null) {
            return true;
        }

        // A zero result from getAddrLong for the checked address is treated as out of range before
        // the bounds are parsed.
        long currentIp = IpUtil.getAddrLong(ipAddr);

        if (currentIp == 0) {
            return false;
        }

        long startIp = IpUtil.getAddrLong(lowAddr);
        long endIp = IpUtil.getAddrLong(hiAddr);

        if (currentIp <= endIp && currentIp >= startIp) {
            return true;
        }
        return false;
    }

    /**
     * True when a device with an interface holding this IPv4 address also has NCMResourcesInfo
     * rows. HandleStateInfoTask uses this to skip addresses that are already managed.
     */
    public boolean isAvailableResource(String address) throws Exception {

        // The chain runs NCMDevices to NEComponent to NEInterface to IPv4Address, with
        // NCMResourcesInfo joined onto NCMDevices. Only the two device tables are selected, so the
        // result is tested by whether NCMResourcesInfo came back.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
        sq.addSelectColumn(new Column("NCMDevices", "*"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));

        Join join1 = new Join("NCMDevices", "NEComponent", new String[]{"RESOURCEID"}, new String[]{"NETWORKELEMENTID"}, 2);
        sq.addJoin(join1);

        Join join2 = new Join("NEComponent", "NEInterface", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join2);

        Join join3 = new Join("NEInterface", "IPv4Address", new String[]{"NEINTERFACEADDRESSID"}, new String[]{"ADDRESSID"}, 2);
        sq.addJoin(join3);

        Join join4 = new Join("NCMDevices", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join4);

        Criteria cri = new Criteria(new Column("IPv4Address", "ADDRESS"), address, QueryConstants.EQUAL);
        sq.setCriteria(cri);

        DataObject dataObject = persistence.get(sq);
        return dataObject.containsTable("NCMResourcesInfo");
    }

    /**
     * Follows the device's components and interfaces to their IPv4 rows and returns the first
     * ADDRESS in the result, so a device with several addresses yields whichever row comes first.
     */
    public String getIpAddress(Long resourceId) throws Exception {

        String ipAddress = null;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
        sq.addSelectColumn(new Column("IPv4Address", "*"));
        sq.addSelectColumn(new Column("NEComponent", "RESOURCEID"));
        sq.addSelectColumn(new Column("NEInterface", "RESOURCEID"));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));

        Join join1 = new Join("NCMDevices", "NEComponent", new String[]{"RESOURCEID"}, new String[]{"NETWORKELEMENTID"}, 2);
        sq.addJoin(join1);

        Join join2 = new Join("NEComponent", "NEInterface", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join2);

        Join join3 = new Join("NEInterface", "IPv4Address", new String[]{"NEINTERFACEADDRESSID"}, new String[]{"ADDRESSID"}, 2);
        sq.addJoin(join3);

        Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
        sq.setCriteria(cri);

        // Looks up a fresh handle into a local that hides the persistence field; the query itself
        // is the same kind of read the field would serve.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dataObject = persistence.get(sq);
        ipAddress = (String) dataObject.getFirstValue("IPv4Address", "ADDRESS");
        return ipAddress;
    }

    /**
     * Expands an inclusive range into dotted addresses, one per long value. For example, a start
     * and end two apart give three entries. A null endAddr, or an end below the start, returns an
     * empty list.
     */
    public List getDiscoverDeviceRange(String startAddr, String endAddr) throws Exception {
        List toDiscoverList = new ArrayList();
        String rangeCurrentAddr;
        if (endAddr != null) {
            long rangeCurrentIp = IpUtil.getAddrLong(startAddr);
            long endIp = IpUtil.getAddrLong(endAddr);
            while (rangeCurrentIp <= endIp) {
                rangeCurrentAddr = IpUtil.convertAddr(rangeCurrentIp);
                toDiscoverList.add(rangeCurrentAddr);
                rangeCurrentIp++;
            }
        }
        return toDiscoverList;
    }

    /**
     * Builds all rows in one data object and adds them in a single persistence.add call, so the
     * task, its state-holder rows and the mapper rows are stored together. The returned object is
     * what handleStateInfo expects.
     */
    public DataObject addDiscoveryTaskInfo(String discoveryType, List hostIpList, String taskStatus) throws Exception {
        DataObject dobj = new WritableDataObject();
        Timestamp timestamp = new Timestamp(new Date().getTime());
        Row row = new Row("NCMDiscoveryTask");

        // Keeps the type within the column: anything longer than max minus 4 is cut to max minus 5
        // characters plus " ...". For example, with a max of 100 a 97-character value becomes 95
        // characters plus 4, 99 in total.
        int discoveryTypeColumnLen = MetaDataUtil.getTableDefinitionByName("NCMDiscoveryTask").getColumnDefinitionByName("DISCOVERYTYPE").getMaxLength();
        if(discoveryType.length() > discoveryTypeColumnLen - 4) {
            discoveryType = discoveryType.substring(0, discoveryTypeColumnLen - 5) + " ...";
        }
        row.set("DISCOVERYTYPE", discoveryType);
        row.set("CREATEDTIME", timestamp);
        row.set("TASKSTATUS", taskStatus);
        dobj.addRow(row);
        // Read before persistence.add, so each mapper row carries the TASKID value the data object
        // holds for the new task row at that point, linking it to the task.
        Object taskId = dobj.getFirstValue("NCMDiscoveryTask", "TASKID");
        Iterator addressValue = hostIpList.iterator();
        while (addressValue.hasNext()) {
            String ipAddress = (String) addressValue.next();
            String hostName = "";
            // A failed reverse lookup falls back to the IP itself, so HOSTNAME is never left as
            // the empty default after an exception.
            try {
                hostName = NCMServerUtil.reverseDns(ipAddress);
            } catch (Exception ex) {
                hostName = ipAddress;
            }
            Row dshrow = new Row("NCMDiscoveryStateHolder");
            dshrow.set("IPADDRESS", ipAddress);
            dshrow.set("HOSTNAME", hostName);
            dobj.addRow(dshrow);
            Row dtmrow = new Row("NCMDiscoveryTaskMapper");
            dtmrow.set("TASKID", taskId);
            // Takes DISCOVERYID from the state-holder row just added to the same data object,
            // pairing each mapper row with its own address.
            dtmrow.set("DISCOVERYID", dshrow.get("DISCOVERYID"));
            dobj.addRow(dtmrow);
        }
        dobj = persistence.add(dobj);
        logger.log(Level.FINEST, "Discovery task information is added "+dobj);
        return dobj;
    }

    /**
     * Each property key is used as a column name of NCMDiscoveryStateHolder and its string value
     * is written as is. Only rows for this IP that are still INPROGRESS are touched, so finished
     * entries for the same address keep their outcome.
     */
    public void updateInprogressValues(String ipAddress, Properties prop) throws Exception {
        Criteria criteria = new Criteria(new Column("NCMDiscoveryStateHolder", "IPADDRESS"), ipAddress, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column("NCMDiscoveryStateHolder", "DISCOVERYSTATUS"), "INPROGRESS", QueryConstants.EQUAL));
        DataObject dobj = persistenceNT.get("NCMDiscoveryStateHolder", criteria);
        Iterator itr = dobj.getRows("NCMDiscoveryStateHolder");
        while (itr.hasNext()) {
            Row row = (Row) itr.next();
            Iterator innerItr = prop.keySet().iterator();
            while (innerItr.hasNext()) {
                String key = (String) innerItr.next();
                row.set(key, prop.getProperty(key));
            }
            dobj.updateRow(row);
        }
        // Runs through persistenceNT even when no row matched, in which case there is nothing to
        // change.
        persistenceNT.update(dobj);
        logger.log(Level.FINEST, "Discovery information is updated "+dobj);
    }

    /**
     * Queues a backup state of NOTSTARTED for each address in dobj whose discovery status is
     * SUCCESS. The resource id is found by joining the address to its primary interface and taking
     * that component's NETWORKELEMENTID.
     */
    public void updateBackupStateHolder(DataObject dobj) throws Exception {
        DataObject bshDO = new WritableDataObject();
        Iterator itr = dobj.getRows("NCMDiscoveryStateHolder");
        while (itr.hasNext()) {
            Row dshRow = (Row) itr.next();
            if (dshRow.get("DISCOVERYSTATUS").equals("SUCCESS")) {
                String ipadd = dshRow.get("IPADDRESS").toString();

                SelectQuery sq = new SelectQueryImpl(new Table("NCMDiscoveryStateHolder"));
                sq.addSelectColumn(new Column("NEInterface", "*"));
                sq.addSelectColumn(new Column("IPv4Address", "*"));
                sq.addSelectColumn(new Column("NEComponent", "*"));

                Join join = new Join("NCMDiscoveryStateHolder", "IPv4Address", new String[]{"IPADDRESS"}, new String[]{"ADDRESS"}, 2);
                sq.addJoin(join);
                join = new Join("IPv4Address", "NEInterface", new String[]{"ADDRESSID"}, new String[]{"NEINTERFACEADDRESSID"}, 2);
                sq.addJoin(join);
                join = new Join("NEInterface", "NEComponent", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
                sq.addJoin(join);

                Criteria ipCriteria = new Criteria(new Column("IPv4Address", "ADDRESS"), ipadd, QueryConstants.EQUAL);
                // Restricting to ISPRIMARY interfaces keeps the lookup to one interface per
                // device, so the first NETWORKELEMENTID read below belongs to the matching device.
                Criteria neInterfaceCriteria = ipCriteria.and(new Criteria(new Column("NEInterface", "ISPRIMARY"), (new Boolean(true)), QueryConstants.EQUAL));
                sq.setCriteria(neInterfaceCriteria);
                DataObject rdobj = persistence.get(sq);
                Row bshRow = new Row("NCMBackupStateHolder");
                bshRow.set("RESOURCEID", rdobj.getFirstValue("NEComponent", "NETWORKELEMENTID"));
                bshRow.set("BACKUP_STATUS", "NOTSTARTED");
                bshDO.addRow(bshRow);
            }
        }
        // Skips the database call when no address in dobj succeeded.
        if (!bshDO.isEmpty()) {
            persistence.update(bshDO);
        }
    }

    /**
     * Loads every INPROGRESS task with its mapper and state-holder rows in one query, then decides
     * each task from that snapshot. For example, a task whose rows are SUCCESS, FAILURE and
     * INPROGRESS stays INPROGRESS, while SUCCESS, FAILURE and FAILURE becomes COMPLETED.
     */
    public void setTaskStatus() throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDiscoveryTask"));
        sq.addSelectColumn(new Column("NCMDiscoveryTask", "*"));
        sq.addSelectColumn(new Column("NCMDiscoveryTaskMapper", "*"));
        sq.addSelectColumn(new Column("NCMDiscoveryStateHolder", "*"));

        Join join = new Join("NCMDiscoveryTask", "NCMDiscoveryTaskMapper", new String[]{"TASKID"}, new String[]{"TASKID"}, 2);
        sq.addJoin(join);
        join = new Join("NCMDiscoveryTaskMapper", "NCMDiscoveryStateHolder", new String[]{"DISCOVERYID"}, new String[]{"DISCOVERYID"}, 2);
        sq.addJoin(join);

        Criteria cri = new Criteria(new Column("NCMDiscoveryTask", "TASKSTATUS"), "INPROGRESS", QueryConstants.EQUAL);
        sq.setCriteria(cri);
        DataObject dobj = persistenceNT.get(sq);

        // With no INPROGRESS tasks the query returns no task table, and nothing is updated.
        if (dobj.containsTable("NCMDiscoveryTask")) {
            Iterator itr = dobj.getRows("NCMDiscoveryTask");
            while (itr.hasNext()) {
                boolean updateTaskStatus =  true;
                Row taskRow = (Row) itr.next();
                Object taskId = taskRow.get("TASKID");

                Criteria criteria = new Criteria(new Column("NCMDiscoveryTaskMapper", "TASKID"), taskId, QueryConstants.EQUAL);
                // Filters the already-loaded mapper rows in memory by TASKID, so no extra query is
                // made per task.
                Iterator innerItr = dobj.getRows("NCMDiscoveryTaskMapper", criteria);
                while (innerItr.hasNext()) {
                    Row mapperRow = (Row) innerItr.next();
                    // A row holding only DISCOVERYID serves as a key for findRow, which fetches
                    // the full state-holder row from the loaded data object.
                    Row stateHolderRow = new Row("NCMDiscoveryStateHolder");
                    stateHolderRow.set("DISCOVERYID", mapperRow.get("DISCOVERYID"));
                    stateHolderRow = dobj.findRow(stateHolderRow);
                    String status = (String) stateHolderRow.get("DISCOVERYSTATUS");
                    // One INPROGRESS address is enough to keep the task open, so the scan stops at
                    // the first one.
                    if (status.equals("INPROGRESS")) {
                        updateTaskStatus =  false;
                        break;
                    }
                }
                if (updateTaskStatus) {
                    taskRow.set("TASKSTATUS", "COMPLETED");
                    dobj.updateRow(taskRow);
                    // Credentials are dropped only once the task is complete, because
                    // HandleStateInfoTask reads them per address until then.
                    clearSnmpPropertiesFromMemory((Long)taskId);
                    if(!isStandAlone) {
                        clearSnmpProperties((Long)taskId);
                    }
                }
            }
            // One update writes every task row changed in the loop.
            persistenceNT.update(dobj);
        }
        logger.log(Level.FINEST, "Task status information is updated .");
    }

    /**
     * True when the device's SYSTEMOBJECTID, read from the NEDetails rows in dao, appears in
     * NCMDiscNotSupportedModels.
     */
    public boolean isDiscoveryNotSupportedPersonality(DataObject dao) throws Exception {
        boolean notSupported = false;
        String sysoid = (String) dao.getFirstValue("NEDetails", "SYSTEMOBJECTID");

        SelectQuery sq = new SelectQueryImpl(new Table("NCMDiscNotSupportedModels"));
        sq.addSelectColumn(new Column("NCMDiscNotSupportedModels", "*"));
        Criteria cri = new Criteria(new Column("NCMDiscNotSupportedModels", "SYSOID"), sysoid, QueryConstants.EQUAL);
        sq.setCriteria(cri);
        DataObject dobj = persistence.get(sq);
        if (dobj.containsTable("NCMDiscNotSupportedModels")) {
            notSupported = true;
        }
        logger.log(Level.FINEST, "Discovery not supported personality "+dobj);
        return notSupported;
    }

    /**
     * Runs one second after handleStateInfo. For each address it marks FAILURE with
     * ALREADY_DISCOVERED when the address is already a resource, otherwise it checks SNMP and
     * either calls discoverDevice or marks FAILURE with SNMP_NOT_ENABLED. It then calls
     * setTaskStatus.
     */
    class HandleStateInfoTask implements Runnable {

        DataObject dobj = null;

        public HandleStateInfoTask(DataObject dobj) {
            this.dobj = dobj;
        }

        public void run() {
            try {
                Object taskId = dobj.getFirstValue("NCMDiscoveryTask", "TASKID");
                // Null when setSnmpProperties was never called for this task. That null selects
                // the per-task map from taskIdMap in the non-standalone branch below.
                HashMap snmpMap = getSnmpProperties((Long)taskId);
                Iterator itr = dobj.getRows("NCMDiscoveryStateHolder");
                while (itr.hasNext()) {
                    Row dshrow = (Row) itr.next();
                    String ipAddress = (String) dshrow.get("IPADDRESS");
                    if (isAvailableResource(ipAddress)) {
                        dshrow.set("DESCRIPTION", "ALREADY_DISCOVERED");
                        dshrow.set("DISCOVERYSTATUS", "FAILURE");
                        dobj.updateRow(dshrow);
                        // Persisted right away, before continue, so the skip is stored even though
                        // the shared update at the end of the loop is bypassed.
                        persistence.update(dobj);
                        continue;
                    }
                    boolean isHostAlive = true;
                    if (enableNmap != null) {
                    }
                    // A successful check sets PINGSTATUS to SUCCESS but leaves DISCOVERYSTATUS as
                    // it was; in this code only the SNMP failure branch and the else branch below
                    // change it.
                    if (isHostAlive) {
                        dshrow.set("PINGSTATUS", "SUCCESS");
                        boolean snmpStatus = false;
                        // Credential choice: standalone always uses the task-wide map; otherwise a
                        // per-IP entry from snmpCredentialMap is used when the task has one, and
                        // the task-wide map is used when it does not.
                        if(isStandAlone) {
                            snmpStatus = getDeviceSnmpStatus(ipAddress, (HashMap) getSnmpPropertiesFromMemory().get(taskId));
                        } else {
                            if(snmpMap == null) {
                                snmpStatus = getDeviceSnmpStatus(ipAddress, (HashMap) getSnmpPropertiesFromMemory().get(taskId));
                            } else {
                                snmpStatus = getDeviceSnmpStatus(ipAddress, (HashMap) snmpMap.get(ipAddress));
                            }
                        }
                        if (snmpStatus) {
                            DiscoveryUtil.getInstance().discoverDevice(ipAddress);
                        } else {
                            dshrow.set("DESCRIPTION", "SNMP_NOT_ENABLED");
                            dshrow.set("DISCOVERYSTATUS", "FAILURE");
                        }
                    } else {
                        dshrow.set("PINGSTATUS", "FAILURE");
                        dshrow.set("DESCRIPTION", "Host is unreachable");
                        dshrow.set("DISCOVERYSTATUS", "FAILURE");
                    }
                    dobj.updateRow(dshrow);
                    // The whole data object is written after each address, so progress becomes
                    // visible one address at a time rather than at the end.
                    persistence.update(dobj);
                }
                // Runs after all addresses are handled and may close this task if no row is still
                // INPROGRESS. An exception in the loop skips this call and the remaining
                // addresses.
                setTaskStatus();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while executing the HandleStateInfoTask", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the system location and description of the device over SNMP
     * and stores them in NEDetails.
     *
     * @param ipAddress the ip of the device
     * @return false if no working SNMP credential is found or an error occurs
     */
    public boolean updateSysLocationAndDescription(String ipAddress, String discoveryid) {
        try {
            Long neResourceId;
            String sysLocation;
            String sysDescription;
            HashMap snmpValueMap = new HashMap();
            // Passed as strings to the global SNMP lookup; a null result means no stored
            // credential answered, so the method returns false without touching NEDetails.
            String timeout = "2000";
            String retries = "2";
            snmpValueMap.put("TIMEOUT", timeout);
            snmpValueMap.put("RETRIES", retries);
            DataObject dobj = DiscoveryUtil.getInstance().getSupportedGlobalSnmpCSpecDO(ipAddress, snmpValueMap);
            if (dobj == null) {
                return false;
            }
            // Community, version and port are taken from the first rows of the returned spec, and
            // the target below uses only that one credential.
            Row snmpConnectionRow = dobj.getFirstRow("SnmpConnectionSpec");
            String community = (String) snmpConnectionRow.get("Community");
            int snmpVersion = ((Integer) snmpConnectionRow.get("SnmpVersion")).intValue();
            Row remotePortRow = dobj.getFirstRow("IPParameters");
            int remotePort = ((Integer) remotePortRow.get("RemotePort")).intValue();
            logger.log(Level.FINEST, "the remote port is--" + remotePort + " and the snmpversion is" + snmpVersion);
            String inUse = "In Use";
            String notInUse = "Not in Use";
            int snmpTimeOut = 5;
            int snmpRetries = 2;
            NetUtilsSnmpTarget target = new NetUtilsSnmpTarget();
            target.setStatus(inUse);
            target.setAttemptComplete(true);
            target.setAttemptPartial(true);
            target.setMaxNumRows(10000);
            if (target != null) {
                target.setTimeout(snmpTimeOut);
                target.setRetries(snmpRetries);
                target.setAttemptPartial(true);
                target.setTargetHost(ipAddress);
                target.setCommunity(community);
                target.setTargetPort(remotePort);
                target.setSnmpVersion(snmpVersion);
                //location
                target.setSnmpOID(new SnmpOID("1.6.0"));
                sysLocation = target.snmpGet();
                // The target is handed back to the factory after each get and then reused for the
                // next OID.
                NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
                logger.log(Level.SEVERE, "the new location is--" + sysLocation);
                //description
                target.setSnmpOID(new SnmpOID("1.1.0"));
                sysDescription = target.snmpGet();
                NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
                logger.log(Level.SEVERE, " The new description is--" + sysDescription);
                target.setStatus(notInUse);
                target.releaseResources();
                // The resource id for the address locates the single NEDetails row to update; a
                // value SNMP did not return is stored as "[NA]" rather than null.
                neResourceId = NCMTopoUtil.getInstance().getResourceId(ipAddress);
                Criteria NEcriteria = new Criteria(new Column("NEDetails", "RESOURCEID"), neResourceId, QueryConstants.EQUAL);
                SelectQuery NEsq = new SelectQueryImpl(new Table("NEDetails"));
                NEsq.addSelectColumn(new Column("NEDetails", "*"));
                NEsq.setCriteria(NEcriteria);
                DataObject nedobj = persistence.get(NEsq);
                Row neRow = nedobj.getFirstRow("NEDetails");

                if (sysLocation != null) {
                    neRow.set("SYSTEMLOCATION", sysLocation);
                } else {
                    neRow.set("SYSTEMLOCATION", "[NA]");
                }
                if (sysDescription != null) {
                    neRow.set("SYSTEMDESCRIPTION", sysDescription);
                } else {
                    neRow.set("SYSTEMDESCRIPTION", "[NA]");
                }
                nedobj.updateRow(neRow);
                persistence.update(nedobj);
            }
        } catch (Exception ee) {
            return false;
        }
        return true;
    }

    /**
     * Delay is 30 seconds per state-holder row in dobj. For example, 4 addresses give 120000 ms,
     * and an object with no state rows schedules the check with no delay.
     */
    private void addDiscoveryThreadTimerTask(DataObject dobj, ScheduledThreadPoolExecutor threadPoolExecutor) throws Exception {
        int count = 0;
        Iterator itr = dobj.getRows("NCMDiscoveryStateHolder");
        while(itr.hasNext()) {
            itr.next();
            count++;
        }
        long scheduleTime = count*30000;
        threadPoolExecutor.schedule(new DiscoveryThreadTimerTask(dobj), scheduleTime, TimeUnit.MILLISECONDS);
        logger.finest("DiscoveryThreadTimerTask scheduled to execute after "+scheduleTime+" ms");
    }

    /**
     * Watchdog that runs after the delay set by addDiscoveryThreadTimerTask. If the task is still
     * INPROGRESS, every address still INPROGRESS is marked FAILURE and the task is set to
     * COMPLETED, so a stalled discovery cannot leave the task open.
     */
    class DiscoveryThreadTimerTask implements Runnable {

        DataObject dobj = null;

        public DiscoveryThreadTimerTask(DataObject dobj) {
            this.dobj = dobj;
        }

        public void run() {
            DataObject currentDO = null;
            try {
                Row taskRow = dobj.getFirstRow("NCMDiscoveryTask");
                Long taskId = (Long) taskRow.get("TASKID");
                
                List<String> tableList = new ArrayList<>();
                tableList.add("NCMDiscoveryTask");
                tableList.add("NCMDiscoveryTaskMapper");
                tableList.add("NCMDiscoveryStateHolder");
                
                // Rereads the task and its related rows from the database using the task row as
                // the key, because dobj holds the state from when the task was created.
                currentDO = persistence.get(tableList, taskRow);
                taskRow = currentDO.getFirstRow("NCMDiscoveryTask");
                String taskStatus = (String) taskRow.get("TASKSTATUS");

                // A task already COMPLETED, e.g. by setTaskStatus, is left untouched.
                if(taskStatus != null && taskStatus.equals("INPROGRESS")) {                
                    
                    logger.log(Level.INFO,"Discovery is not completed for TaskID="+taskId+". So stopping the discovery task.");
                    
                    Iterator dshItr = currentDO.getRows("NCMDiscoveryStateHolder");
                    String dshStatus = null;
                    while(dshItr.hasNext()) {
                        Row dshRow = (Row) dshItr.next();
                        dshStatus = (String) dshRow.get("DISCOVERYSTATUS");
                        if(dshStatus.equals("INPROGRESS")) {
                            dshRow.set("DISCOVERYSTATUS", "FAILURE");
                            dshRow.set("DESCRIPTION", "Discovery is failed for this device.");
                            currentDO.updateRow(dshRow);
                        }
                    }
                    
                    taskRow.set("TASKSTATUS", "COMPLETED");
                    currentDO.updateRow(taskRow);
                    // One update stores the failed addresses and the completed task together.
                    persistence.update(currentDO);                    
                    
                } else {
                    
                    logger.log(Level.INFO, "Discovery is successfully completed for TaskID="+taskId+". So cleanup activity dropped");
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while executing the DiscoveryThreadTimerTask", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the task's state-holder rows per DISCOVERYSTATUS with a GROUP BY. For example, three
     * successes and one failure give {SUCCESS=3, FAILURE=1}; a status with no rows is absent from
     * the map.
     */
    public HashMap getTaskProgress(String taskId) throws Exception {
        NCMLookupUtil.getInstance().getPersistence();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        HashMap statusMap = new HashMap();

        SelectQuery sq = new SelectQueryImpl(new Table("NCMDiscoveryStateHolder"));
        Column column = new Column("NCMDiscoveryStateHolder", "DISCOVERYSTATUS");
        sq.addSelectColumn(column);
        Column col = (column).count();
        col.setColumnAlias("statusCount");
        sq.addSelectColumn(col);


        // The task filter is applied through the mapper table, since state-holder rows carry no
        // task id of their own.
        Join join = new Join("NCMDiscoveryStateHolder", "NCMDiscoveryTaskMapper", new String[]{"DISCOVERYID"}, new String[]{"DISCOVERYID"}, 2);
        sq.addJoin(join);
        List list = new ArrayList();
        list.add(column);
        sq.setGroupByClause(new GroupByClause(list));

        Criteria criteria = new Criteria(new Column("NCMDiscoveryTaskMapper", "TASKID"), taskId, QueryConstants.EQUAL);
        sq.setCriteria(criteria);

        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String operation = (String) ds.getValue("DISCOVERYSTATUS");
                Integer value = (Integer) ds.getValue("statusCount");
                statusMap.put(operation, value);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting taskprogress", ex);
            ex.printStackTrace();
        } finally {
            // Closes the data set before the connection it was read from, on both the normal and
            // the error path.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return statusMap;
    }

    /**
     * Returns true when the address answers SNMP. Standalone mode, and a map without COMMUNITY,
     * both defer to DiscoveryUtil's global credential lookup. Otherwise a GET is sent with each
     * community string in turn, and the first reply without an error status returns true.
     */
    public boolean getDeviceSnmpStatus(String ipAddress, HashMap snmpAttribute) {

        boolean snmpStatus = false;
        
        if(isStandAlone) {
            try {
                DataObject dobj = DiscoveryUtil.getInstance().getSupportedGlobalSnmpCSpecDO(ipAddress, snmpAttribute);
                snmpStatus = dobj != null;
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while executing getDeviceSnmpStatus api: ", e);
                snmpStatus = false;
            }
            return snmpStatus;
        }
        
        String rcommunity = null;

        rcommunity = (String) snmpAttribute.get("COMMUNITY");

        if (rcommunity == null) {
            try {
                DataObject dobj = DiscoveryUtil.getInstance().getSupportedGlobalSnmpCSpecDO(ipAddress, snmpAttribute);
                snmpStatus = dobj != null;
            } catch (Exception e) {
                logger.log(Level.FINE, "Exception while discover devices ", e);
                snmpStatus = false;
            }
            return snmpStatus;
        }

        SnmpSession session = OPMSnmpAPIUtil.getInstance().getSnmpSession("NCMSnmpSession");
        boolean snmp = false;
        // TIMEOUT, RETRIES and SNMP_PORT must be numeric strings, and SNMP_VERSION must be
        // present, before the direct probe can run.
        int timeout = new Integer((String) snmpAttribute.get("TIMEOUT")).intValue();
        int retries = new Integer((String) snmpAttribute.get("RETRIES")).intValue();

        // "v1" maps to 0 and "v2c" to 1; any other version string keeps 0.
        int snmpVersion = 0;
        if (((String) snmpAttribute.get("SNMP_VERSION")).equals("v1")) {
            snmpVersion = 0;
        } else if (((String) snmpAttribute.get("SNMP_VERSION")).equals("v2c")) {
            snmpVersion = 1;
        }
        // Without an established shared session no request is sent and the result is false.
        if (session.isSessionEstablished() == false) {
            logger.log(Level.SEVERE, "Error opening snmp session");
            return snmp;
        }

        SnmpOID oid = new SnmpOID(".1.3.6.1.2.1.1.1.0");
        UDPProtocolOptions udpOpt = new UDPProtocolOptions();
        udpOpt.setRemoteHost(ipAddress);
        udpOpt.setRemotePort(new Integer((String) snmpAttribute.get("SNMP_PORT")));
        //fetch the community strings
        String community = (String) snmpAttribute.get("COMMUNITY");
        ArrayList communityStrings = null;
        // A failure here is only logged, which leaves communityStrings null for the loop below.
        try {
            communityStrings = DiscoveryUtil.getInstance().splitCommunityStrings(community);
        } catch (Exception ex) {
            Logger.getLogger(MessageBoard.class.getName()).log(Level.SEVERE, null, ex);
        }
        /* Try if any of the community string matches */
        for (int i = 0; i < communityStrings.size(); i++) {
            SnmpPDU pdu = new SnmpPDU();
            pdu.setProtocolOptions(udpOpt);
            pdu.setCommand(SnmpAPI.GET_REQ_MSG);
            pdu.setCommunity((String) communityStrings.get(i));
            pdu.setVersion(snmpVersion);
            // If the given timeout is rejected, 5000 is used; if the retries are rejected, 0 is
            // used below.
            try {
                pdu.setTimeout(timeout);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while setting user given value for timeout : " + timeout + ". Hence setting to default value of 5000", e);
                pdu.setTimeout(5000);
            }


            try {
                pdu.setRetries(retries);
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Exception while setting user given value for retries : " + retries + ". Hence setting to default value of 0", e);
                pdu.setRetries(0);
            }

            logger.finest("Checking with read community for : " + ipAddress);
            // The request carries a single null-valued binding for the fixed OID; any reply
            // without an error status counts as SNMP working.
            pdu.addNull(oid);
            SnmpPDU res_pdu = null;
            try {
                res_pdu = session.syncSend(pdu);
            } catch (SnmpException e) {
                logger.log(Level.SEVERE, "Exception while sending PDU ", e);
            }
            // A null reply, from a timeout or a send exception, moves on to the next community
            // string.
            if (res_pdu == null) { // No response received
                logger.finest("Request timed out to: " + ipAddress);
            }
            if (res_pdu != null) {
                if (res_pdu.getErrstat() != 0) {
                    logger.finest("Error in response PDU : " + res_pdu.getError());
                } else { //Response has been received. Probably snmp is intact here
                    logger.finest("Response received");
                    snmp = true;
                    return snmp;
                }
            }

        }
        // Reached only when no community string got a clean reply, or when there were no strings
        // to try.
        return snmp;
    }
}
