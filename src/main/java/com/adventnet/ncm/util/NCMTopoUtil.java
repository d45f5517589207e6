package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class  NCMTopoUtil   used to access the methods in NCM to access the topo database
 */
public class NCMTopoUtil {

    private static Logger logger = Logger.getLogger(NCMTopoUtil.class.getName());

    private static NCMTopoUtil instance = null;
    private static final String SYSLOG_FWD_IP_KEY = "ncm.syslogforwarderipkey";


    /**
     * private constructor
     */
    private NCMTopoUtil() {
    }

    /**
     * get instance
     * @return NCMTopoUtil
     */
    public static NCMTopoUtil getInstance() {
        // Lazily creates the single instance on first call; the check and the assignment are not
        // synchronized.
        if (instance == null) {
            instance = new NCMTopoUtil();
        }
        return instance;
    }

    /**
     * get all available host names from topo
     */
    public ArrayList getAvailableHostNames() throws Exception {
        // Only devices that also have an NCMResourcesInfo row are listed, because of the join on
        // RESOURCEID.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
        sq.addSelectColumn(new Column("NCMDevices", "*"));
        Join join1 = new Join("NCMDevices", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},
                2);
        sq.addJoin(join1);

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dataObject = persistence.get(sq);

        ArrayList list = new ArrayList();
        // Collects RESOURCENAME values in the order the DataObject returns them; the list is empty
        // when no device matches.
        Iterator it = dataObject.get("NCMDevices", "RESOURCENAME");
        while (it.hasNext()) {
            list.add(it.next());
        }

        return list;
    }

    /**
     * Gets the IPv4 Address (a) of this device (b) and mapped to NE interface which has
     * primary IP selected
     * @param resourceId the resourceId
     * @return primary IPv4Address
     * @throws Exception when failed to get the data from database
     */
    public String getPrimaryIP(Long resourceId) throws Exception {
        // Walks NCMDevices to NEComponent to NEInterface to IPv4Address, so the address must be
        // reachable through an interface of the device.
        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMDevices"));
        queryImpl.addSelectColumn(new Column("IPv4Address", "*"));
        // NCMDevices.RESOURCEID joins NEComponent.NETWORKELEMENTID, not NEComponent.RESOURCEID;
        // the next join then uses the component's own RESOURCEID.
        Join join = new Join(   "NCMDevices","NEComponent",
                                new String[]{"RESOURCEID"},
                                new String[]{"NETWORKELEMENTID"},
                                2);
        queryImpl.addJoin(join);
        join = new Join(    "NEComponent",
                            "NEInterface",
                            new String[]{"RESOURCEID"},
                            new String[]{"RESOURCEID"},
                            2);
        queryImpl.addJoin(join);
        join = new Join(    "NEInterface",
                            "IPv4Address",
                            new String[]{"NEINTERFACEADDRESSID"},
                            new String[]{"ADDRESSID"},
                            2);
        queryImpl.addJoin(join);

        // Limits the result to the interface flagged ISPRIMARY, so secondary interface addresses
        // are never returned.
        Criteria neInterfaceCriteria = new Criteria(
                            new Column("NEInterface","ISPRIMARY"),
                            new Boolean(true),
                            0);
        Criteria ridCriteria = new Criteria(
                            new Column("NCMDevices", "RESOURCEID"),
                            resourceId, 0);
        queryImpl.setCriteria(ridCriteria.and(neInterfaceCriteria));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dataObject = persistence.get(queryImpl);

        // Returns only the first matching ADDRESS; the result is null when the device has no
        // primary IPv4 interface.
        return (String) dataObject.getFirstValue("IPv4Address", "ADDRESS");
    }

    /**
     * gets the resourceId from the resources table
     * @param primaryIP the primary ip address
     * @return resourceID
     * @throws Exception when failed to get the data from database
     */
    public Long getResourceId(String primaryIP) throws Exception {
        Row resourceRow = getResourceDetails(primaryIP);

        // Passes null on through, so callers must handle an unknown or non-primary IP.
        if(resourceRow == null) {
            return null;
        }

        return (Long) resourceRow.get("RESOURCEID");
    }

    /**
     * gets the parent resourceId from the interface host.
     * @param interfaceHost the interface host
     * @return resourceID
     * @throws Exception when failed to get the data from database
     */
    public Long getParentResourceId(String interfaceHost) throws Exception {
        Row resourceRow = getParentResourceDetails(interfaceHost);

        if(resourceRow == null) {
            return null;
        }

        return (Long) resourceRow.get("RESOURCEID");
    }

    /**
     * fetches the details of the resource specified by the primary ip address
     * @param primaryIP the primary ip address
     * @return the row containing resource details
     * @throws Exception when failed to get the data from database
     */
    public Row getResourceDetails(String primaryIP) throws Exception {
        // Same join chain as getPrimaryIP, but filtered by address instead of resource id, so it
        // maps a primary IP back to its device.
        SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMDevices"));
        queryImpl.addSelectColumn(new Column("NCMDevices", "*"));
        Join join = new Join("NCMDevices","NEComponent",
                                    new String[]{"RESOURCEID"},
                                    new String[]{"NETWORKELEMENTID"},
                                    2);
        queryImpl.addJoin(join);
        join = new Join("NEComponent",
                "NEInterface",
                new String[]{"RESOURCEID"},
                new String[]{"RESOURCEID"},
                2);
        queryImpl.addJoin(join);
        join = new Join("NEInterface",
                "IPv4Address",
                new String[]{"NEINTERFACEADDRESSID"},
                new String[]{"ADDRESSID"},
                2);
        queryImpl.addJoin(join);

        Criteria neInterfaceCriteria = new Criteria(
                new Column("NEInterface","ISPRIMARY"),
                new Boolean(true),
                0);
        // The address must match exactly and belong to the primary interface; an IP on a secondary
        // interface gives no row.
        Criteria ipAddressCriteria = new Criteria(
                    new Column("IPv4Address", "ADDRESS"),
                    primaryIP,0);
        queryImpl.setCriteria(ipAddressCriteria.and(neInterfaceCriteria));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dataObject = persistence.get(queryImpl);

        // An empty result means no device owns this IP as its primary address.
        if(dataObject.isEmpty()) {
            return null;
        }

        // If several devices share the address, only the first NCMDevices row is used.
        return dataObject.getFirstRow("NCMDevices");
    }

    /**
     * Get parent resource details
     * @param host resource host (IP or Name)
     * @return Row containing parent resource details
     * @throws Exception when failed to get the data from database
     */
    private Row getParentResourceDetails(String host) throws Exception {
        // The appended " *" becomes part of the pattern compared against IPADDRESS with comparator
        // 2, so the host is not matched as an exact value.
        host += " *";
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));
        queryImpl.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
        Column column = new Column("NCMResourceInterfaceInfo", "RESOURCEID");
        queryImpl.addSelectColumn(column);
        Criteria resourceNameCriteria = new Criteria(
                new Column("NCMResourceInterfaceInfo", "IPADDRESS"),
                host, 2);
        queryImpl.setCriteria(resourceNameCriteria);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dataObject = persistence.get(queryImpl);
        // May be null when nothing matches; getParentResourceId then returns null.
        return dataObject.getFirstRow("NCMResourceInterfaceInfo");
    }

    /**
     * get the IP address of all the rows in NCMSYSLOGFRWDIP table
     * @return all the IP address stored in NCMSYSLOGFRWDIP table
     * @throws Exception when failed to get the data from database
     */
    public ArrayList getDataFromSyslogForwarderIps() throws Exception {
        // The cached list is returned as is, so callers share one instance and must not modify it.
        Object cacheObj = CacheManager.getCacheRepository().getFromCache(SYSLOG_FWD_IP_KEY);
        if (cacheObj != null) {
            return (ArrayList) cacheObj;
        }
        try {
            ArrayList dataList = new ArrayList();
            SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMSyslogFrwdIP"));
            queryImpl.addSelectColumn(new Column("NCMSyslogFrwdIP", "IPADDRESS"));
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dataObject = persistence.get(queryImpl);

            Iterator it = dataObject.get("NCMSyslogFrwdIP", "IPADDRESS");
            while (it.hasNext()) {
                dataList.add(it.next());
            }

            // Registering NCMSyslogFrwdIP as the affected table ties the cache entry to that
            // table, so the cached list is tied to changes in NCMSyslogFrwdIP.
            ArrayList affectedTableList = new ArrayList();
            affectedTableList.add("NCMSyslogFrwdIP");
            // An empty list is cached too, so a table with no rows is not queried again on every
            // call.
            CacheManager.getCacheRepository().addToCache(SYSLOG_FWD_IP_KEY, dataList, affectedTableList);
            return dataList;
        } catch (Exception e) {
            // The failure is logged here and rethrown unchanged, and nothing is cached for it.
            logger.log(Level.SEVERE, " Issue while fetching data from NCMSYSLOGFRWDIP ", e);
            throw e;
        }
    }
}
