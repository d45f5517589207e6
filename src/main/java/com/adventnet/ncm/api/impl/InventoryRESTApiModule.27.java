package com.adventnet.ncm.api.impl;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMServiceNowUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
    /**
     * Records when the interface or VLAN data of a device last changed and whether that change
     * succeeded. type is used as a column prefix, so it must yield existing columns such as
     * INTERFACELASTCHANGE/INTERFACESTATUS or VLANLASTCHANGE/VLANSTATUS. Errors are logged and not
     * rethrown.
     */
    public static void modifyIntfVlanLastUpdatedTime(Long resourceID, String type, boolean isSuccess) throws Exception {
                try {
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                DataObject dobj = persistence.constructDataObject();
                SelectQuery sq = new SelectQueryImpl(new Table("NCMIntfVlanTimeDetails"));
                sq.addSelectColumn(new Column("NCMIntfVlanTimeDetails", "*"));
                Criteria criteria1 = new Criteria(new Column("NCMIntfVlanTimeDetails", "RESOURCEID"), resourceID, QueryConstants.EQUAL);
                sq.setCriteria(criteria1);
                dobj = persistence.get(sq);
                    Row row = null;
                    String status = isSuccess? "SUCCESS" : "FAILURE";
                    Timestamp timestamp = new Timestamp(new Date().getTime());
                    // The first call for a resource inserts its row; later calls overwrite only
                    // the two columns for this type, leaving the other type's values in place.
                    if(dobj.isEmpty()) {
                        row = new Row("NCMIntfVlanTimeDetails");
                        row.set("RESOURCEID", resourceID);
                        row.set(type + "LASTCHANGE", timestamp);
                        row.set(type + "STATUS", status);
                        dobj.addRow(row);
                    } else {
                        row = dobj.getFirstRow("NCMIntfVlanTimeDetails");
                        row.set(type + "LASTCHANGE", timestamp);
                        row.set(type + "STATUS", status);
                        dobj.updateRow(row);
                    }
                    persistence.update(dobj);
                }catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while updating lastmodified time of interface/vlan", e);
                }
    }
    /**
     * Returns formatted last-change times for interfaces and VLANs of one resource, with "NA" for
     * a type never recorded. An unknown resource or a bad resourceId yields an empty map rather
     * than an error.
     */
    public void getIntfVlanLastChangeDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap result = new HashMap();
                try {
                    // A missing or non-numeric resourceId throws here and is caught below, so the
                    // response is still sent.
                    Long resId = Long.valueOf(params.request.getParameter("resourceId"));
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                SelectQuery sq = new SelectQueryImpl(new Table("NCMIntfVlanTimeDetails"));
                sq.addSelectColumn(new Column("NCMIntfVlanTimeDetails", "*"));
                Criteria criteria = new Criteria(new Column("NCMIntfVlanTimeDetails", "RESOURCEID"), resId, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
                    DataObject dObj = persistence.get(sq);
                    if(!dObj.isEmpty()) {
                        Timestamp interfaceLastChange = (Timestamp) dObj.getFirstValue("NCMIntfVlanTimeDetails", "INTERFACELASTCHANGE");
                        Timestamp vlanLastChange = (Timestamp) dObj.getFirstValue("NCMIntfVlanTimeDetails", "VLANLASTCHANGE");
                        result.put("intfLastUpdate", interfaceLastChange == null ? "NA" : NCMClientUtil.getInstance().getFormatedDateString(interfaceLastChange.getTime()));
                        result.put("vlanLastUpdate", vlanLastChange == null ? "NA" : NCMClientUtil.getInstance().getFormatedDateString(vlanLastChange.getTime()));
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting last modified time details for Interface/Vlan ", e);
                }
        params.resp.sendMapResponse(params, result);
    }

    /**
     * Resolves the device template and vendor shared by the requested IP addresses, trying
     * built-in sysoids, then custom sysoids, then the vendor recorded for the device itself.
     */
    public void getTemplateDetailsForDevice(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        Map result = new HashMap();
        HashSet vendorSet = new HashSet();
        HashSet templateSet = new HashSet();
        try {
            ArrayList processedList = new ArrayList();
                    String[] ipArray = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("ipAddress"));
            List ipList = new ArrayList(Arrays.asList(RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("ipAddress"))));
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
                    conn = relapi.getConnection();
            try {
                        boolean isMssql = PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL");
                // On databases other than MSSQL the addresses are bound as one SQL array; MSSQL
                // gets one placeholder per address instead, so no array is created there.
                Array criteria = !isMssql ? conn.createArrayOf("varchar", ipArray) : null;
                String queryString = new String(
                        "SELECT tObj.IPADDRESS,tempObj.DISPLAYNAME,vObj.VENDORNAME from TopoObject tObj INNER JOIN SnmpNode snObj on tObj.NAME=snObj.NAME INNER JOIN NCMDeviceSysoid sysObj on snObj.SYSOID=sysObj.SYSOID INNER JOIN NCMDeviceTemplate tempObj on sysObj.DEVICETEMPLATEID = tempObj.DEVICETEMPLATEID INNER JOIN NCMVendordevice venObj on tempObj.DEVICETEMPLATEID = venObj.DEVICETEMPLATEID INNER JOIN NCMVendor vObj on venObj.VENDORID=vObj.VENDORID WHERE IPADDRESS ?");
                        // The trailing "?" after IPADDRESS is expanded for the database in use,
                        // with ipArray.length used as the count of values.
                        queryString = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryString, ipArray.length, isMssql);
                stmt = conn.prepareStatement(queryString);
                        if (!isMssql) {
                            stmt.setArray(1, criteria);
                } else {
                            RESTApiQueryUtil.getInstance().setValues(stmt, Arrays.asList(ipArray));
                        }
                        rs = (ResultSet) stmt.executeQuery();
                while (rs.next()) {
                    processedList.add(rs.getString(1));
                    templateSet.add(rs.getString(2));
                    vendorSet.add(rs.getString(3));
                }
                // Addresses matched by the built-in sysoid table are dropped here, so the next
                // query against CustDeviceSysoid only has to account for those still unresolved.
                ipList.removeAll(processedList);
                RESTApiQueryUtil.getInstance().closeResultSet(rs);
                RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
                // The custom sysoid query runs only when the built-in table left some addresses
                // unmatched.
                if (ipList.size() > 0) {
                    processedList.clear();
                            queryString = new String(
                                    "SELECT tObj.IPADDRESS,tempObj.DISPLAYNAME,vObj.VENDORNAME from TopoObject tObj INNER JOIN SnmpNode snObj on tObj.NAME=snObj.NAME INNER JOIN CustDeviceSysoid sysObj on snObj.SYSOID=sysObj.SYSOID INNER JOIN NCMDeviceTemplate tempObj on sysObj.DEVICETEMPLATEID = tempObj.DEVICETEMPLATEID INNER JOIN NCMVendordevice venObj on tempObj.DEVICETEMPLATEID = venObj.DEVICETEMPLATEID INNER JOIN NCMVendor vObj on venObj.VENDORID=vObj.VENDORID WHERE IPADDRESS ?");
                            queryString = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryString, ipArray.length, isMssql);
                    stmt = conn.prepareStatement(queryString);
                            if (!isMssql) {
                                stmt.setArray(1, criteria);
                    } else {
                                RESTApiQueryUtil.getInstance().setValues(stmt, Arrays.asList(ipArray));
                    }
                            rs = (ResultSet) stmt.executeQuery();
                    while (rs.next()) {
                        processedList.add(rs.getString(1));
                        templateSet.add(rs.getString(2));
                        vendorSet.add(rs.getString(3));
                    }
                    ipList.removeAll(processedList);
                    RESTApiQueryUtil.getInstance().closeResultSet(rs);
                    RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
                }
                // The vendor-only lookup runs only while some addresses are still unmatched and
                // the matched addresses share at most one template, since with two or more
                // templates no single template or vendor can be returned anyway.
                if (ipList.size() > 0 && templateSet.size() <= 1) {
                    processedList.clear();
                            // ipArray is rebuilt from the leftover addresses so the MSSQL
                            // placeholders and values cover only them; on other databases the
                            // array bound below is still the one built from the full request list.
                            ipArray = RESTApiQueryUtil.getInstance().getAsStringArray(ipList.toString());
                            queryString = new String(
                                    "select vdObj.NAME,tObj.IPADDRESS from TopoObject tObj INNER JOIN OpManagerObject opmObj on tObj.NAME=opmObj.NAME INNER JOIN VendorDetails vdObj on opmObj.VENDORID= vdObj.VENDORID INNER JOIN NCMVendor venObj on vdObj.NAME=venObj.VENDORNAME WHERE IPADDRESS ?");
                            queryString = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryString, ipArray.length, isMssql);
                    stmt = conn.prepareStatement(queryString);
                            if (!isMssql) {
                                stmt.setArray(1, criteria);
                    } else {
                                RESTApiQueryUtil.getInstance().setValues(stmt, Arrays.asList(ipArray));
                    }
                            rs = (ResultSet) stmt.executeQuery();
                    while (rs.next()) {
                        vendorSet.add(rs.getString(1));
                        processedList.add(rs.getString(2));
                    }
                    ipList.removeAll(processedList);
                    RESTApiQueryUtil.getInstance().closeResultSet(rs);
                    RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
                }
                // A vendor and template are returned only when every requested address was matched
                // and all of them agree on exactly one template and one vendor; otherwise the
                // response map stays empty or holds the vendor alone.
                if (ipList.size() <= 0 && templateSet.size() == 1 && vendorSet.size() == 1) {
                    // HashSet.toString of a one-element set gives "[value]", so the substring
                    // strips the brackets; for example "[Cisco]" becomes "Cisco".
                    String template = templateSet.toString();
                    String vendor = vendorSet.toString();
                    result.put("VENDOR", vendor.substring(1, vendor.length() - 1));
                    result.put("DEVICETEMPLATE", template.substring(1, template.length() - 1));
                } else if (ipList.size() <= 0 && vendorSet.size() == 1) {
                    String vendor = vendorSet.toString();
                    result.put("VENDOR", vendor.substring(1, vendor.length() - 1));
                }
            } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "@@@ Exception while executing query in getTemplateDetailsForDevice : ", e);
            } finally {
                        RESTApiQueryUtil.getInstance().closeResultSet(rs);
                        RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
                        // The connection is closed here on every path, including when a query
                        // fails partway.
                        NCMServerUtil.closeConnection(conn);
            }
        } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "@@@ Exception while fetching templateDetails for device : ", e);
        }        
        params.resp.sendMapResponse(params, result);
    }
    /**
     * Lists network devices (switches, routers, wireless, firewalls, load balancers, unknown and
     * their child categories) that are nodes but whose addresses are not already in the inventory.
     */
    public void getNcmNonInventoryDevicesFromOpm(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ArrayList list = new ArrayList();
        Connection conn = null;
                try {
                    RelationalAPI relapi = RelationalAPI.getInstance();
                    ResultSet rs = null; 
        PreparedStatement stmt = null;
                    conn = relapi.getConnection();
                    List<String> ipAddressesInNCM = RESTApiQueryUtil.getInstance().getAllIpAddresses();
            boolean isMssql = PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL");
                    // The array is built before the emptiness check below, so getAllIpAddresses
                    // must not return null here.
                    Array criteria = !isMssql ? conn.createArrayOf("varchar", ipAddressesInNCM.toArray()) : null;
                    String queryString ="";
                    // With no known addresses the NOT filter is omitted entirely, so every
                    // matching device is returned and no value is bound.
                    if(ipAddressesInNCM != null && !ipAddressesInNCM.isEmpty()){
                        queryString = "SELECT IPAddress,DISPLAYNAME,TYPE,CATEGORY FROM TOPOObject INNER JOIN OpManagerObject opm ON TOPOObject.NAME=opm.NAME INNER JOIN ManagedObject mo ON mo.NAME=TOPOObject.NAME where NOT IpAddress ? and (opm.CATEGORY IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer') OR opm.CATEGORY IN (select def.CATEGORYNAME from ParentCategory pcat INNER  JOIN CategoryDefinition def ON def.CATEGORYID=pcat.CATEGORYID AND pcat.PARENTNAME IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer'))) and TOPOObject.ISNODE = 'true'";
                        queryString = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryString, ipAddressesInNCM.size(),isMssql);
                    }
                    else{
                        queryString = "SELECT IPAddress,DISPLAYNAME,TYPE,CATEGORY FROM TopoObject INNER JOIN OpManagerObject opm ON TopoObject.NAME=opm.NAME INNER JOIN ManagedObject mo ON mo.NAME=TopoObject.NAME where (opm.CATEGORY IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer') OR opm.CATEGORY IN (select def.CATEGORYNAME from ParentCategory pcat INNER  JOIN CategoryDefinition def ON def.CATEGORYID=pcat.CATEGORYID AND pcat.PARENTNAME IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer'))) and TopoObject.ISNODE = 'true'";
                    }
            try{
        stmt = conn.prepareStatement(queryString);
                    if(!isMssql){
                if (ipAddressesInNCM != null && !ipAddressesInNCM.isEmpty()) {
                    stmt.setArray(1, criteria);
                }
                    }
                    else {
                        // On MSSQL the values are bound even when the list is empty; the query
                        // then has no placeholders to fill.
                        RESTApiQueryUtil.getInstance().setValues(stmt, ipAddressesInNCM);
                    }
        rs = (ResultSet)stmt.executeQuery();
        while (rs.next()) {
            Properties props = new Properties();
            props.setProperty("ipaddress", rs.getString(1));
            props.setProperty("HOSTNAME", rs.getString(2));
            props.setProperty("DEVICETYPE", rs.getString(3));
            props.setProperty("CATEGORY", rs.getString(4));
            list.add(props);
        }
            }catch(Exception ex){
                LOGGER.log(Level.SEVERE, "::: Exception while fetching query details : ",ex); ex.printStackTrace();
            } finally{
                try {
                RESTApiQueryUtil.getInstance().closeResultSet(rs);
                RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
        } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "::: Exception occurs : ",e);
            }
        }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "::: Exception while getting Unknown Devices : ",e);
                } finally {
                    // The connection is closed in the outer finally so it is released even if
                    // building the query fails before the inner try.
                    NCMServerUtil.closeConnection(conn);
                }
                params.resp.sendResponse(res, com.adventnet.ncm.api.APIUtil.getInstance().listToJSON(list));
    }
    
    /**
     * Handles a ServiceNow asset notification by starting discovery of that device. The usage
     * counter is bumped before the discovery check, so disabled calls are counted too.
     */
    public void syncServiceNowWithNCM(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap details = new HashMap();
        try {

            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("snow_add_device_auto");

            if (!NCMServiceNowUtil.getInstance().isNcmDiscoveryEnabled()) {
                details.put("msg", "CMDB Discovery is not enabled");
                params.resp.sendMapResponse(params, details);
                return;
            }

            details = NCMServiceNowUtil.getInstance().getServiceNowAssetDetails(params.request);

            if (details.size() != 0) {
                // String.valueOf turns a missing value into "null", so the null check below never
                // fires and a literal "null" name passes through.
                String resourceName = String.valueOf(details.get("resourceName"));

                if (resourceName != null && !resourceName.equals("")) {

                    // On an enterprise server with role 1 discovery is handed to the first probe
                    // mapped to the configured ServiceNow tag; with no such probe nothing is
                    // triggered.
                    if (NCMEEUtil.getInstance().isEnterpriseEdition() && 1 == NmsUtil.getServerRole()) {

                        String tagName = String.valueOf(details.get(SystemProperties.getInstance().get("SERVICENOW_TAG")));
                        if (tagName != null && !tagName.equals("")) {
                            ArrayList<String> probeNames = RESTApiQueryUtil.getInstance().getProbeNamesForTag(tagName);
                            if (probeNames.size() > 0) {
                                NCMEEDataCollector.getInstance().triggerDiscoveryInProbe(details, probeNames.get(0));
                            }
                        }
                    }
                    else{

                        HashSet deviceList = new HashSet();
                        deviceList.add(resourceName.trim());
                        String clientAddress= NCMServerUtil.getServerIPAddress(false);
                        // Devices added this way are always attributed to the admin user and the
                        // server's own address.
                        String userName = "admin";
                        NCMServiceNowUtil.getInstance().syncDevicesWithNCM(clientAddress,userName,deviceList);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "########### Exception in syncServiceNowWithNCM "+ e);
        }
        // The asset details are echoed back whether or not a sync was started; after an exception
        // they hold whatever was set before it.
        params.resp.sendMapResponse(params, details);
    }

        public void updateDevSysInfo(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
 {
        // Delegates to the single-argument overload and sends its map as the response.
        params.resp.sendMapResponse(params, updateDevSysInfo(params));
    }

 
}
