package com.adventnet.ncm.api.impl;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMConfigletDBUtil;
import com.adventnet.ncm.api.NCMInterfaceDetails;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.inventory.NCMPullCredentialsUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.utils.AddResource;
import com.adventnet.ncm.devicemgmt.utils.NCMDeviceRESTUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.vlan.NCMVlanDiscoveryServer;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sun.net.util.IPAddressUtil;

public class InventoryRESTApiModule extends DefaultApiHandler 
{
  private static final Logger LOGGER=Logger.getLogger(InventoryRESTApiModule.class.getName());
    public Map pingTraceRouteResponse(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        String ipaddress = params.request.getParameter("IPADDRESS");
        String osname = System.getProperty("os.name");
        boolean isWindows = osname.toLowerCase().startsWith("windows");
        LOGGER.log(Level.INFO, "Resource to be reached : {0}", ipaddress);
        boolean isSuccess = true;
        if ((ipaddress != null) && (!ipaddress.trim().equals("")) && ipaddress.indexOf(" ") == -1 && !ipaddress.contains("&") && !ipaddress.contains("|") && !ipaddress.contains(";")) {
            if (!IPAddressUtil.isIPv4LiteralAddress(ipaddress) && !IPAddressUtil.isIPv6LiteralAddress(ipaddress)) {
                LOGGER.log(Level.SEVERE, "### Ping operation failed. Invalid IPv4 or Ipv6 Address ###");
                details.put("isSuccess", false);
                details.put("IPADDRESS", ipaddress);
                details.put("COMMAND_RESPONSE", NmsUtil.GetString("ncm.inventory.ping.invalidIP.result"));
                return details;
            }
            String cmdToExecute = params.request.getParameter("COMMAND");
            List<String> command = new ArrayList<String>();
            if (cmdToExecute.equalsIgnoreCase("ping")) {
                if (isWindows) {
                    command.add("ping");
                    command.add("-n");
                    command.add("4");
                    command.add(ipaddress);
                } else {
                    command.add("ping");
                    command.add("-c");
                    command.add("4");
                    command.add(ipaddress);
                }
            }
            String binDir = NCMServerUtil.SERVER_HOME + File.separator + "bin";
            File binPath = new File(binDir);
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.directory(binPath);
            String output = "";
            String error = "";
            String result = "";
            String str = null;
            BufferedReader brError = null;
            BufferedReader br = null;
            Process process = null;
            try {
                try {
                    process = processBuilder.start();
                    br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (str = br.readLine(); str != null; str = br.readLine()) {
                        output = output + str + System.getProperty("line.separator");
                    }
                    brError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    for (str = brError.readLine(); str != null; str = brError.readLine()) {
                        error = error + str + System.getProperty("line.separator");
                    }
                    process.waitFor();
                    if (!error.equals("")) {
                        LOGGER.log(Level.SEVERE, "Error occurred while fetching the output of the command");
                        result = error;
                    }
                    if (output.trim().equals("")) {
                        result = NmsUtil.GetString("jsp.inventory.DeviceProperties.pingResultError");
                    }
                    result = output;
                }
                catch (IOException ioExp) {
                    if (cmdToExecute.equalsIgnoreCase("traceRoute")) {
                        result = NmsUtil.GetString("jsp.inventory.DeviceProperties.traceRouteNotFound");
                    } else {
                        result = NmsUtil.GetString("jsp.inventory.DeviceProperties.pingResultError");
                    }
                    isSuccess = false;
                    LOGGER.log(Level.SEVERE, "Exception occurred while executing the command : {0} ", ioExp.getMessage());
                }
                catch (Exception e) {
                    isSuccess = false;
                    LOGGER.log(Level.SEVERE, "Exception occurred while executing the command : {0} ", e.getMessage());
                    result = NmsUtil.GetString("jsp.inventory.DeviceProperties.pingResultError");
                }
            }
            finally {
                RESTApiQueryUtil.getInstance().closeBufferedReader(br);
                RESTApiQueryUtil.getInstance().closeBufferedReader(brError);
            }
            details.put("isSuccess", isSuccess);
            details.put("IPADDRESS", ipaddress);
            details.put("COMMAND_RESPONSE", result);
            return details;
        }
        details.put("statusMsg", NmsUtil.GetString("ncm.inventory.ping.invalidIP.result"));
        details.put("isSuccess", false);
        return details;
    }
    
    public void importDG(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.importDG(params));
    }
    
    public Map importDG(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        String msg = null;
        HashMap map = null;
        boolean isSuccess = false;
        try 
        { 
            String dgName = params.request.getParameter("DEVICE_GROUP_NAME");
            String dgDescr = params.request.getParameter("DG_DESCRIPTION");
            String isGlobalString = params.request.getParameter("GLOBAL_DEVICE_GROUP");
            Boolean isGlobalDG = Boolean.valueOf(isGlobalString);
            String ncmEEDistribute = params.request.getParameter("isDistribute");
            boolean isDistribute = false;
            if(ncmEEDistribute!=null && !"".equals(ncmEEDistribute))
            {
              isDistribute = Boolean.valueOf(ncmEEDistribute);
            }
            details.put("DEVICE_GROUP_NAME",dgName);
            details.put("DG_DESCRIPTION",dgDescr);
            InputStream fileContents = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            if (fileContents == null) { 
                LOGGER.log(Level.SEVERE, "### Device group file import - Imported file is invalid. ###");
                msg = NmsUtil.GetString("ncm.file.operationFailure"); 
                throw new NCMException(msg); 
            }
            map = AddResource.getInstance().validateImportDeviceGroupFile(fileContents, params.userId);
            if (map != null && !map.containsKey("ERROR")) {
                details.put("RESPONSE_MAP",map);
                ArrayList resList = (ArrayList)map.get("RESOURCEIDLIST");
                if(dgName != null && resList.size()>0) {
                    isSuccess = RESTApiQueryUtil.getInstance().addDeviceGroup(dgName, dgDescr, isGlobalDG, resList,params.userId,isDistribute);
                    isSuccess = true;
                    msg = MessageFormat.format(NmsUtil.GetString("ncm.addDeviceGroupSuccess"), IAMEncoder.encodeHTML(dgName));
                }
                else
                {
                    isSuccess = false;
                    msg =  NmsUtil.GetString("ncm.importDeviceGroup.NoAvailableDevice");
                }
            } else if (map != null && map.containsKey("ERROR")) {
                isSuccess = false;
                msg = (String) map.get("ERROR");
            }
        }
        catch(Exception e){
          LOGGER.log(Level.SEVERE, "### Exception in device group file import : ", e);
          msg = msg != null ? msg : NmsUtil.GetString("ncm.importDeviceGroup.Exception");
        }
        finally {
        msg = NmsUtil.GetString("ncm.DGFileImport") + " - " + msg;
        ImportUsersUtil.userAudit(params.csUName, "N/A", params.request.getRemoteAddr(), NmsUtil.GetString("ncm.DGFileImport"), msg);
      }
    details.put("isSuccess", isSuccess);
    details.put("statusMsg", msg);
    return details;
    }
    
    public void getNCMDevicesList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String userId = params.request.getParameter("ncmUserId");
        if (userId == null) {
            userId = "1";
        }
        Map map = RESTApiQueryUtil.getInstance().getNCMDevicesListforUserId(userId);
        params.resp.sendMapResponse(params, map);
    }

    public Long[] getLongArrayWithValidCredRes(Long[] rid) {
        List<Long> validResources = new ArrayList<Long>();
        List invalidResources = NCMPullCredentialsUtil.getInstance().getCredentialNotGivenResources();
        for (int i = 0; i < rid.length; ++i) {
            Long resId = rid[i];
            if (!invalidResources.contains(resId)) {
                validResources.add(resId);
            }
        }
        Long[] longArr = (Long[])(Object)validResources.toArray(new Long[validResources.size()]);
        return longArr;
    }
    
    public void baseRunningConflict(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;
        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),params.userId);
        }
        else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            resArray = new long[map.keySet().size()];
            int i = 0;
            final Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                final Long l = (Long)iterator.next();
                resArray[i++] = l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().baseRunningConflictDetails(params, resArray, true));
    }
    
    public void baseRunningNoConflict(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;
        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),params.userId);
        }
        else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            resArray = new long[map.keySet().size()];
            int i = 0;
            final Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                final Long l = (Long)iterator.next();
                resArray[i++] = l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().baseRunningConflictDetails(params, resArray, false));
    }
    
    public void getDeviceCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
        final int size = map.size();
        map.clear();
        map.put("count", Integer.valueOf(size));
        params.resp.sendMapResponse(params, map);
    }

    public void deviceSNMPPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        boolean isSuccess = true;
        try {
            Map availableResources = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            map.put("LoginId", params.userId);
            map.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", true);
            RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(map);
            Map snmpProfiles = RESTApiQueryUtil.getInstance().getAllSNMPProfiles();
            String selRes = params.request.getParameter("selectedDevices");
            HashMap<Long, String> selectedResources = new HashMap<Long, String>();
            if (selRes != null) {
                List<Long> selectedDevices = RESTApiQueryUtil.getInstance().getAsLongList(selRes);
                if (selectedDevices != null && selectedDevices.size() > 0) {
                    for (Long resID : selectedDevices) {
                        selectedResources.put(resID, (String) availableResources.get(resID));
                        availableResources.remove(resID);
                    }
                }
            }
            map.put("Resources", availableResources);
            map.put("SelectedResources", selectedResources);
            map.put("Profiles", snmpProfiles);
        }
        catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        map.put("isSuccess", isSuccess);
        params.resp.sendMapResponse(params, map);
    }
    
    public void updateSNMPMapping(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        boolean isSuccess = true;
        try {
            boolean isDGSelected = Boolean.parseBoolean(params.request.getParameter("isDGSelected"));
            long[] resArray = null;
            if (isDGSelected) {
                long dgId = Long.parseLong(params.request.getParameter("selectedDG"));
                resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),params.userId); 
            }
            else {
                String selectedDevicesStr = params.request.getParameter("selectedDevices");
                resArray = RESTApiQueryUtil.getInstance().getAslongArray(selectedDevicesStr);
            }
            long selectedProfile = Long.parseLong(params.request.getParameter("selectedProfile"));
            if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resArray,Long.valueOf(params.csUId)))
            {
            	NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }
            isSuccess = RESTApiQueryUtil.getInstance().updateDeviceSNMPMapping(resArray, selectedProfile);
        }
        catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        map.put("isSuccess", isSuccess);
        params.resp.sendMapResponse(params, map);
    }
    
    public void updateNCMInterfaceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long resourceId = Long.valueOf(params.request.getParameter("resourceId"));
        params.resp.sendMapResponse(params, this.updateNCMInterfaceDetails(resourceId));
    }
    
    public static Map updateNCMInterfaceDetails(Long resourceId) {
        return updateNCMInterfaceDetails(resourceId, null, null, false);
    }
    
    public static Map updateNCMInterfaceDetails(Long resourceId, String protocol, String personality, boolean fromBackup) {
        HashMap resultMap = new HashMap();
        try {
            boolean isSuccess = true;
            String statusMsg = NmsUtil.GetString("ncm.interface.discovery.success");
            boolean updateIntf = true;
            if (NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId)) {
                try
                {
                  NCMDeviceRESTUtil.getInstance().populateInterfaceDetails(resourceId);
                  updateIntf = false;
                }
                catch(Exception e)
                {
                  LOGGER.log(Level.SEVERE, "@@@ Exception while discovering interface details @@@", e);
                }
            }
            if(updateIntf) { // if not updated by rest api
              String profileName = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
              if (profileName != null) {
                  profileName = profileName.substring(5);
                  String ipAddress = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
                  NCMInterfaceDetails timerTask = new NCMInterfaceDetails(ipAddress, profileName, resourceId, fromBackup);
                  NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 100L, TimeUnit.MILLISECONDS);
              }
              else {
                  LOGGER.log(Level.SEVERE, "@@@ Updating interfaces by commands for " + resourceId + " as there is no SNMP Mapping @@@");
                  boolean interfaceUpdated = NCMInterfaceDetails.addInterfaceDetailsUsingCommand(resourceId, protocol, personality, fromBackup);
                  if (!interfaceUpdated) {
                      isSuccess = false;
                      statusMsg = NmsUtil.GetString("ncm.interface.discovery.noProfile");
                  }
                  else
                  {
                	  LOGGER.log(Level.SEVERE, "@@@ Successfully updated interface for "+resourceId);
                	  InventoryRESTApiModule.modifyIntfVlanLastUpdatedTime(resourceId, "INTERFACE", interfaceUpdated);
                  }
                  if(fromBackup) {
                    NCMInterfaceDetails.updateCiscoInventory(resourceId, personality);
                  }
              }
            }
            resultMap.put("isSuccess", isSuccess);
            resultMap.put("statusMsg", statusMsg);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception while discovering Interfaces : ", e);
        }
        return resultMap;
    }
    
    public void discoverVlanDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long resourceId = Long.valueOf(params.request.getParameter("resourceId"));
        params.resp.sendMapResponse(params, this.discoverVlanDetails(resourceId));
    }
    
    public static Map discoverVlanDetails(Long resourceId) {
        HashMap resultMap = new HashMap();
        boolean isSuccess = true;
        try {
            String statusMsg = NmsUtil.GetString("ncm.vlan.discovery.success");
            String profileName = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
            if (profileName != null) {
                profileName = profileName.substring(5);
                String vendorName = NCMVlanDiscoveryServer.getInstance().getVendorForResource(resourceId);
                if (vendorName != null) {
                    NCMVlanDiscoveryServer.getInstance().startVlanDiscovery(resourceId, vendorName, profileName);
                }
                else {
                    LOGGER.log(Level.SEVERE, "@@@ VLAN Discovery can't be initiated. Vendor name is null");
                }
            }
            else {
                LOGGER.log(Level.SEVERE, "@@@ Vlan details cannot be updated for resource " + resourceId + " as there is no SNMP Mapping @@@");
                isSuccess = false;
                statusMsg = NmsUtil.GetString("ncm.vlan.discovery.noProfile");
            }
            resultMap.put("isSuccess", isSuccess);
            resultMap.put("statusMsg", statusMsg);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception while discovering VLAN : ", e);
        }
        return resultMap;
    }
    
    public void getDevVlanDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        long resId = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params, this.getVlanDetails(resId, params));
    }
    
    public Map getVlanDetails(Long resId, ApiRequestParams params) throws DataAccessException {
        final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        final SelectQuery sq = (SelectQuery)new SelectQueryImpl(new Table("NCMVlanDetails"));
        sq.addJoin(new Join("NCMVlanDetails", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
        final Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), (Object)resId, 0);
        sq.setCriteria(criteria);
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        final JQGridRequestParams jqParams = (JQGridRequestParams)params;
        final Map<String, Object> ruleMap = new HashMap<String, Object>();
        ruleMap.put("page",jqParams.ctx.pageNumber);
        List ruleList = new ArrayList();
        try {
            conn = relapi.getConnection();
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, (Column)new Column("NCMVlanDetails", "VLANID"), conn, jqParams, ruleMap, (Column)new Column("NCMVlanDetails", "VLANINDEX"), true);
            sq.addSelectColumn(new Column("NCMVlanDetails", "*"));
            DataObject intfDO = persistence.get(sq);
            if (intfDO != null) {
                Row intdet = null;
                for (Iterator intfItr = intfDO.getRows("NCMVlanDetails"); intfItr.hasNext(); ) {
                    List rowData = new ArrayList();
                    HashMap intfdetails = new HashMap();
                    intdet = (Row) intfItr.next();
                    intfdetails.put("id", intdet.get("VLANID"));
                    rowData.add(intdet.get("VLANID"));
                    rowData.add((String)intdet.get("VLANNAME"));
                    rowData.add(intdet.get("VLANINDEX"));
                    rowData.add((String) intdet.get("VLANSTATUS"));
                    intfdetails.put("cell", rowData);
                    ruleList.add(intfdetails);
                }
                ruleMap.put("rows", ruleList);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception is:",e);
            return (Map)ruleMap;
        }
        finally {
            NCMServerUtil.closeConnection(conn);
        }
        return (Map)ruleMap;
    }
}
