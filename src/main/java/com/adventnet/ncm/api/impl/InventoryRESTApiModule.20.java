package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.telnet.TelnetSession;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.sshtools.net.SocketTransport;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
    private static final Logger EXPORT_FLOW_LOGGER = Logger.getLogger("com.adventnet.netflow.exportflow");

    public void checkCLIConnectionForNFA(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap result = new HashMap();
        SshClient sshClient = null;
        TelnetSession telnetSession = null;
        if(NFACredentialThreadLocal.isUserRole("Administrator") && !UserUtil.getInstance().isCustomerLogin(APIUtil.getInstance().getUserId())) {
            String hostName = params.request.getParameter("hostname");
            String port = params.request.getParameter("port");
            String protocol = params.request.getParameter("protocol");
            try {
                if (protocol.equalsIgnoreCase("SSH")) {
                    SshConnector sshConn = SshConnector.createInstance();
                    SocketTransport localSocketTransport = new SocketTransport(hostName, Integer.parseInt(port));
                    localSocketTransport.setSoTimeout(15000);
                    sshClient = sshConn.connect(localSocketTransport, "");
                } else {
                    telnetSession = new TelnetSession();
                    telnetSession.connect(hostName, Integer.parseInt(port));
                    telnetSession.setSocketTimeout(15000);
                    String message = telnetSession.waitfor(telnetSession.
                            getLoginPrompt());
                    if (message == null) {
                        params.resp.sendResponse(res, params.resp.getErrorResponse(5000,  NmsUtil.GetString("webclient.testlinks.reasons.clitimeout")));
                        return;
                    }
                }
                result.put("port", port);
                result.put("protocol", protocol);
            } catch (Exception ex) {
                ex.printStackTrace();
                params.resp.sendResponse(res, params.resp.getErrorResponse(5000,  NmsUtil.GetString("webclient.testlinks.reasons.clitimeout")));
                return;
            } finally {
                try {
                    if (sshClient != null) {
                        sshClient.disconnect();
                    }
                    if (telnetSession != null) {
                        telnetSession.disconnect();
                    }
                } catch (Exception ex) {
                    EXPORT_FLOW_LOGGER.log(Level.SEVERE, "checkCLIConnection : Exception occured while closing connection " + ex.getMessage());
                }
            }
            params.resp.sendMapResponse(params, result);
        }else{
            params.resp.sendResponse(res, params.resp.getErrorResponse(5000,  NmsUtil.GetString("nfa.userrole")));
        }
    }

    public void isPrivateDeviceGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dg_id = params.request.getParameter("DEVICE_GROUP_ID");
        Map resultMap = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            if (dg_id == null || "".equalsIgnoreCase(dg_id.trim())) {
                RESTApiQueryUtil.getInstance().sendMapResponse(params, NmsUtil.GetString("DEVICE_GROUP_ID cannot be empty"), false);
                return;
            }
            Row dg_row = new Row("NCMDeviceGroup");
            dg_row.set("DEVICE_GROUP_ID", Long.valueOf(dg_id));
            DataObject dg_details = persistence.get("NCMDeviceGroup", dg_row);
            dg_row = dg_details.getFirstRow("NCMDeviceGroup");
            Boolean isGlobalDG = (Boolean) dg_row.get("GLOBAL_GROUP");
            resultMap.put("isSuccess", true);
            resultMap.put("isPrivateDeviceGroup", !isGlobalDG);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "", e);
            resultMap.put("isSuccess", false);
        }
        params.resp.sendMapResponse(params, resultMap);
    }

    public void deviceGroupEditPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, deviceGroupEditPreRender(params));
    }

    public Map deviceGroupEditPreRender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        details.put("LoginId", params.userId);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        HashMap allHostMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
        // Copy of the available resources keyed by String
        LinkedHashMap allUnSelectedHostMap = new LinkedHashMap();
        for (Object key : allHostMap.keySet()) {
            allUnSelectedHostMap.put("" + key, allHostMap.get(key));
        }
        details.put("AllUnselectedHostMap", allUnSelectedHostMap);
        HashMap tempMap = new HashMap();
        tempMap.put("LoginId", params.csUId);
        tempMap.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", params.request.getAttribute("SHOW_ONLY_PUBLIC_DEVICE_GROUP"));
        tempMap.put("IsDeviceGroupSelected", false);
        tempMap.putAll(RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(tempMap));
        Map selectedDGMap = new HashMap();
        Map allDGMap = (Map) tempMap.get("DG_INFO");
        String dg_id = params.request.getParameter("DEVICE_GROUP_ID");
        if (dg_id != null && !dg_id.equals("new")) {
            allDGMap.remove(dg_id);
            Row dg_row = new Row("NCMDeviceGroup");
            dg_row.set("DEVICE_GROUP_ID", Long.valueOf(dg_id));
            DataObject dg_details = persistence.get("NCMDeviceGroup", dg_row);
            dg_row = dg_details.getFirstRow("NCMDeviceGroup");
            String dg_name = (String) dg_row.get("DEVICE_GROUP_NAME");
            String dg_description = (String) dg_row.get("DESCRIPTION");
            String dg_type = (String) dg_row.get("DEVICE_GROUP_TYPE");
            Boolean isGlobalDG = (Boolean) dg_row.get("GLOBAL_GROUP");
            Long login_id = (Long) dg_row.get("LOGIN_ID");
            if (login_id == null) {
                login_id = 1L;
            }
            String createdBy = NCMUserMgmtUtil.getInstance().getLoginName(login_id);
            Long query_id = (Long) dg_row.get("SELECTQUERYID");
            Map allDgMap = this.getDeviceGroups(params);
            allDgMap = (Map) allDgMap.get("DG_INFO");
            if (details.get("SubGroups") != null && ((Boolean) details.get("SubGroups")) == true) {
                Long SelectedHostMap[] = (Long[]) (Long[]) details.get("SelectedDGMap");
                if (SelectedHostMap != null && SelectedHostMap.length > 0) {
                    for (int i = 0; i < SelectedHostMap.length; i++) {
                        String dgId = String.valueOf(SelectedHostMap[i]);
                        if (allDGMap.containsKey(dgId)) {
                            selectedDGMap.put(dgId, allDGMap.remove(dgId));
                        } else {
                            selectedDGMap.put(dgId, allDgMap.get(dgId));
                        }
                    }
                }
                details.put("UnselectedHostMap", allUnSelectedHostMap);
            }
            details.put("DEVICE_GROUP_NAME", dg_name);
            details.put("DG_DESCRIPTION", NmsUtil.GetString(dg_description));
            details.put("GLOBAL_DEVICE_GROUP", isGlobalDG);
            details.put("DG_TYPE", dg_type);
            details.put("QUERYID", query_id);
            details.put("DEVICE_GROUP_ID", dg_id);
            details.put("CREATED_BY", createdBy);
            Map tMap = RESTApiQueryUtil.getInstance().getTagDetailsforObject(Long.valueOf(dg_id), "NCMTagDeviceGroup", "TAG_ID", "DEVICE_GROUP_ID");
            String tagName = (String) tMap.get("tagName");
            if (!tagName.equals("")) {
                details.put("tagDisplayName", tagName);
            }
        }
        return details;
    }

    public void getResourcesForGroups(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().resourceIdforDG(params));
    }

    /* Cisco inventory information    */
    public void getCiscoInventory(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCiscoInventory"));
        sq.addJoin(new Join("NCMCiscoInventory", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        if (params.request.getParameter("deviceId") != null) {
            long resId = Long.valueOf(params.request.getParameter("deviceId"));
            Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), Long.valueOf(resId), 0);
            sq.setCriteria(criteria);
        }

        RelationalAPI relapi = RelationalAPI.getInstance();

        Connection conn = null;
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        Map<String, Object> ruleMap = new HashMap<String, Object>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
       
        DataSet ds = null;
        try {

            conn = relapi.getConnection();
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMCiscoInventory", "INVENTORY_ID"), conn, jqParams, ruleMap, new Column("NCMCiscoInventory", "NAME"), true);
            sq.addSelectColumn(new Column("NCMCiscoInventory", "*"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));

            NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMDevices", "RESOURCEID", Long.valueOf(params.userId));

            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {

                Map intfdetails = new HashMap();
                ArrayList rowData = new ArrayList();
                String naStr = NmsUtil.GetString("jsp.commonstr.NA");
                intfdetails.put("id", ds.getValue("INVENTORY_ID"));

                rowData.add(ds.getValue("INVENTORY_ID"));

                rowData.add(ds.getValue("RESOURCENAME"));

                rowData.add(ds.getValue("NAME"));

                String desc = (String) ds.getValue("DESCR");
                if (desc == null || "".equals(desc)) {
                    desc = naStr;
                }
                rowData.add(desc);

                String pid = (String) ds.getValue("PID");
                if (pid == null || "".equals(pid)) {
                    pid = naStr;
                }
                rowData.add(pid);

                String vid = (String) ds.getValue("VID");
                if (vid == null || "".equals(vid)) {
                    vid = naStr;
                }
                rowData.add(vid);

                String sn = (String) ds.getValue("SN");
                if (sn == null || "".equals(sn)) {
                    sn = naStr;
                }
                rowData.add(sn);

                intfdetails.put("cell", rowData);
                ruleList.add(intfdetails);
            }
            ruleMap.put("rows", ruleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        params.resp.sendMapResponse(params, ruleMap);

    }

	/* Interface information    */
    public Map getInterfaceDetails(Long resId, ApiRequestParams params) throws DataAccessException {
        
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));

        sq.addJoin(new Join("NCMResourceInterfaceInfo", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
        Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resId, 0);
        sq.setCriteria(criteria);
        
        NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMDevices", "RESOURCEID", Long.valueOf(params.userId));

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        
        //Pagination
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        Map<String, Object> ruleMap = new HashMap<String, Object>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
        
        try {
        	
            conn = relapi.getConnection();
           
            //Pagination
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMResourceInterfaceInfo", "RESOURCEINTERFACEID"), conn, jqParams, ruleMap, new Column("NCMResourceInterfaceInfo", "INTERFACENAME"), true);
            
            sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
            DataObject intfDO = persistence.get(sq);
            if (intfDO != null) {
                Row intdet = null;
                Iterator intfItr = intfDO.getRows("NCMResourceInterfaceInfo");
                while (intfItr.hasNext()) {
                	
                	ArrayList rowData = new ArrayList();
                	HashMap intfdetails = new HashMap();
                	intdet = (Row) intfItr.next();
                	
                	String intname = NmsUtil.GetString("jsp.commonstr.NA");
                    String desc = NmsUtil.GetString("jsp.commonstr.NA");
                    String ipaddress = NmsUtil.GetString("jsp.commonstr.NA");
                    
                    intfdetails.put("id", intdet.get("RESOURCEINTERFACEID"));
                    
                    rowData.add(intdet.get("RESOURCEINTERFACEID"));
                    
                    String temp = (String) intdet.get("INTERFACENAME");
                    if (temp != null) {
                        intname = temp;
                    }
                    rowData.add(intname);
                    
                    temp = (String) intdet.get("DESCRIPTION");
                    if (temp != null) {
                        desc = temp;
                    }
                    
                    temp = (String) intdet.get("IPADDRESS");
                    if (temp != null) {
                        ipaddress = temp;
                    }
                    rowData.add(desc);
                    rowData.add(ipaddress);
                    
                    intfdetails.put("cell", rowData);
                    ruleList.add(intfdetails);
                    
                }

                ruleMap.put("rows", ruleList);
                
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return ruleMap;
        } finally {
            NCMServerUtil.closeConnection(conn);
        }
        return ruleMap;
    }
    
    /* Interface information with type, status, speed, netmask and MAC address    */
    public Map getV2InterfaceDetails(Long resId, ApiRequestParams params) throws DataAccessException {
        
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));

        sq.addJoin(new Join("NCMResourceInterfaceInfo", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
        Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resId, 0);
        sq.setCriteria(criteria);

        NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMDevices", "RESOURCEID", Long.valueOf(params.userId));

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;

        //Pagination
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        Map<String, Object> ruleMap = new HashMap<String, Object>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
        
        try {
            conn = relapi.getConnection();
            
            
            //Pagination
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMResourceInterfaceInfo", "RESOURCEINTERFACEID"), conn, jqParams, ruleMap, new Column("NCMResourceInterfaceInfo", "INTERFACENAME"), true);
            
            sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
            DataObject intfDO = persistence.get(sq);
            if (intfDO != null) {
                
                Row intdet = null;
                Iterator intfItr = intfDO.getRows("NCMResourceInterfaceInfo");
                
                while (intfItr.hasNext()) {
                    ArrayList rowData = new ArrayList();
                	HashMap intfdetails = new HashMap();
                    intdet = (Row) intfItr.next();
                    
                    String ipaddress = NmsUtil.GetString("jsp.commonstr.NA");
                    String intfName = NmsUtil.GetString("jsp.commonstr.NA");
                    
                    intfdetails.put("id", intdet.get("RESOURCEINTERFACEID"));
                    
                    rowData.add(intdet.get("RESOURCEINTERFACEID"));
                    if (intdet.get("INTERFACENAME") != null) {
                        intfName = (String) intdet.get("INTERFACENAME");
                    }
                    rowData.add(intfName);

                    if (intdet.get("IPADDRESS") != null ) {
                        ipaddress = (String) intdet.get("IPADDRESS");
                    }
                    rowData.add(ipaddress);
                    
                    rowData.add(intdet.get("IFTYPE"));
                    
                    rowData.add(intdet.get("IFADMINSTATUS"));
                    
                    rowData.add(intdet.get("IFOPERSTATUS"));
                    
                    rowData.add(intdet.get("IFINSPEED"));
                    
                    rowData.add(intdet.get("IFOUTSPEED"));
                    
                    rowData.add(intdet.get("IFNETMASK"));
                    
                    rowData.add(intdet.get("IFMACADDR"));
                    
                    intfdetails.put("cell", rowData);
                    ruleList.add(intfdetails);
                     
                }

                ruleMap.put("rows", ruleList);
                
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return ruleMap;
        } finally {
            NCMServerUtil.closeConnection(conn);
        }
        return ruleMap;
    }

    public void getDevInterfaces(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        long resId = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params, getInterfaceDetails(resId, params));
    }
    
    public void getV2DevInterfaces(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        long resId = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params, getV2InterfaceDetails(resId, params));
    }

    public void getComplianceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, complianceDetails(params));
    }

    public Map complianceDetails(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        long resId = Long.valueOf(params.request.getParameter("deviceId"));
        details.put("ComplianceDetails", ComplianceDetailsList(resId));
        return details;
    }

    public List ComplianceDetailsList(Long resId) {
        ArrayList compList = new ArrayList();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
            if (resId > 0L) {
                sq.setCriteria(new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), resId, 0));
            }
            DataObject dobj = persistence.get(sq);
            int criticalCount = 0;
            int majaoCount = 0;
            int warningCount = 0;
            int successCount = 0;

            Iterator itr = dobj.getRows("NCMResourcePolicyMap");
            while (itr.hasNext()) {
                Row complianceMapRow = (Row) itr.next();
                criticalCount += Integer.parseInt(String.valueOf(complianceMapRow.get("CRITICAL_COUNT")));
                majaoCount += Integer.parseInt(String.valueOf(complianceMapRow.get("MAJOR_COUNT")));
                warningCount += Integer.parseInt(String.valueOf(complianceMapRow.get("WARNING_COUNT")));
                successCount += Integer.parseInt(String.valueOf(complianceMapRow.get("SUCCESS_COUNT")));
            }

            Map compMap = new HashMap();
            compMap.put("criticalCount", criticalCount);
            compMap.put("majaoCount", majaoCount);
            compMap.put("warningCount", warningCount);
            compMap.put("successCount", successCount);
            compList.add(compMap);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error :", e);
        }
        return compList;
    }
}
