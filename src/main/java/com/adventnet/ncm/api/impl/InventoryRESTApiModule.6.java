package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.DTCreatorQuery;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.config.NEResult;
import com.adventnet.ncm.devicemgmt.configlet.NCMConfigletGroupUtil;
import com.adventnet.ncm.devicemgmt.utils.AddResource;
import com.adventnet.ncm.devicemgmt.utils.NCMConfigurationUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
    public Map checkIPAvailable(ApiRequestParams params) throws Exception{
        Map result = new HashMap();
        boolean isSuccess = true;
        String ipAddress = params.request.getParameter("IPADDRESS");
        Long resourceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ipAddress);
        result.put("resourceId", resourceId);
        if(resourceId <= 0){
            result.put("statusMsg", "Failure");
            result.put("ErrorType", "NoDeviceFound");
            isSuccess = false;
        }
        else{
            result.put("statusMsg", "Success");
            result.put("ErrorType", "NoError");
        }
        result.put("isSuccess", isSuccess);
        return result;
    }
    public void executeCommands(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        String deviceId = params.request.getParameter("DEVICEID");
        String command = params.request.getParameter("COMMAND");
        String ipAddress = params.request.getParameter("IPADDRESS");
        params.resp.sendMapResponse(params, executeRawCommands(params, deviceId, command, ipAddress));
    }

    public Map executeRawCommands(ApiRequestParams params, String deviceId, String command, String ipAddress) throws Exception{
        Map result = new HashMap();
        String operationType = "ScriptExecution";
        Long resourceId = -1l;
        if(deviceId != null && !"".equals(deviceId)){
            resourceId = new Long(deviceId);
        }
        else if(ipAddress != null && !"".equals(ipAddress)){
            resourceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ipAddress);
        }
        if(resourceId <= 0){
            result.put("Status", "Failure");
            result.put("ErrorKey", "addRouter.title3");
            result.put("ErrorType", NmsUtil.GetString("addRouter.title3"));
            return result;
       }
        if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, Long.valueOf(params.csUId))){
            return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
        }
        else {
            SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource(resourceId);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            boolean credential = false;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                if (ds.next()) {
                    ArrayList colList = new ArrayList();
                    Map colMap = new HashMap();
                    credential = Boolean.valueOf(String.valueOf(ds.getValue("VALIDITY")));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception is:", e);
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            if (credential) {
                try {
                    HashMap userInput = new HashMap();
                    userInput.put("CommandToExecute", command);
                    if(command.equals("show access-lists")){
                        if(NFAEEUtil.getInstance().isCollectorServer() && params.request.getParameter("collOpt")!=null) {
                            result.put("msgFwActionName", "NFA_Device_Snapshot_ACL");
                        }
                        else{
                            MessageProvider.getInstance().hideMessageForAction("NFA_Device_Snapshot_ACL");
                        }
                    }
                    else if(command.equals("show policy-map")){
                        if(NFAEEUtil.getInstance().isCollectorServer() && params.request.getParameter("collOpt")!=null) {
                            result.put("msgFwActionName", "NFA_Device_Snapshot_Service_Policy");
                        }
                        else{
                            MessageProvider.getInstance().hideMessageForAction("NFA_Device_Snapshot_Service_Policy");
                        }
                    }
                    HashMap executionMap = NCMConfigurationUtil.getInstance().executeCommandAndGetResult(operationType, resourceId, userInput);
                    NCMConfigurationUtil.getInstance().checkResult(operationType, resourceId, executionMap);
                    HashMap mainExeResultMap = (HashMap)executionMap.get("MAIN_EXECUTION_RESULT");
                    HashMap mainUserInputMap = (HashMap)executionMap.get("MAIN_EXECUTION_USERINPUT_MAP");
                    List responseList = new ArrayList();
                    for(Object key: mainExeResultMap.keySet()){
                        Map map = new HashMap();
                        ExecutableTargetResult targetResult = (ExecutableTargetResult)mainExeResultMap.get(key);
                        HashMap userInputMap = (HashMap)mainUserInputMap.get(key);
                        String commandExecuted = String.valueOf(userInputMap.get("{UserInput:CommandToExecute}"));
                        List  recordResult = targetResult.getExecutableRecordResults();
                        ExecutableRecordResult resultRecord = (ExecutableRecordResult)recordResult.get(0);
                        NEResult neresult = resultRecord.getNEResult();
                        ProtocolResponseRecord respondRecord = neresult.getResponseRecord();
                        String response = (String)respondRecord.get("Response");
                        String executionStatus = targetResult.getExecutionStatus();
                        map.put("EXEC_STATUS", executionStatus);
                        map.put("RESPONSE", response);
                        map.put("COMMAND", commandExecuted);
                        responseList.add(map);
                    }
                    result.put("Status", "Success");
                    result.put("Message", NmsUtil.GetString("jsp.commonstr.CommandsExeSuccessfully"));
                    result.put("Response", responseList);
                } catch (Exception e) {
                    result.put("Status", "Failure");
                    result.put("ErrorType", NmsUtil.GetString("ncm.Error.ExecutionFailed"));
                    LOGGER.log(Level.SEVERE, "Error while execution commands, ", e);
                }
            } else {
                result.put("Status", "Failure");
                result.put("ErrorKey", "ncm.Error.NoCredential");
                result.put("ErrorType", NmsUtil.GetString("ncm.Error.NoCredential"));
            }
        }
        return result;
    }
    public void getDeviceActions(ApiRequestParams params) throws Exception {
        Long deviceId = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params, getDeviceActionsList(deviceId));
    }
    public Map getDeviceActionsList(Long deviceId) throws Exception {
        ArrayList devActionsList = new ArrayList();
        Map<String, Object> devTemlateMap = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMTemplate"));
            sq.addSelectColumn(new Column("NCMTemplate", "*"));
            sq.addJoin(new Join("NCMTemplate", "NCMConfigletPromotion", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("NCMConfigletPromotion", "NCMResourcesInfo", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), deviceId, QueryConstants.EQUAL);
            Criteria criteria2 = null;
            String visibleToAllStr = SystemProperties.getInstance().get("ncm.templates.visibletoall", "false");
            Boolean visibleToAll = Boolean.valueOf(visibleToAllStr);
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId());
            if (!visibleToAll && !isAdminServer) {
                String userName = NCMUserMgmtUtil.getInstance().getLoginName(Long.valueOf(APIUtil.getInstance().getLoginId()));
                Criteria cri1 = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), (Object) userName, QueryConstants.EQUAL);
                Criteria cri2 = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), (Object) "system", QueryConstants.EQUAL);
                cri2 = RESTApiQueryUtil.getInstance().getOrCriteria(cri2, NCMConfigletGroupUtil.getInstance().getConfigletsFromGroup(APIUtil.getInstance().getLoginId()));
                criteria2 = cri1.or(cri2);
            }
            if(criteria2==null){
                sq.setCriteria(criteria);
            }
            else{
                sq.setCriteria(criteria.and(criteria2));
            }

            sq.addSelectColumn(new Column("NCMConfigletPromotion", "*"));
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            Row devTemplateRow = null;
            Iterator itr = dobj.getRows("NCMTemplate");
            while (itr.hasNext()) {
                HashMap devRowMap = new HashMap();
                devTemplateRow = (Row) itr.next();
                long templateId = (Long) devTemplateRow.get("TEMPLATE_ID");
                String templateName = String.valueOf(devTemplateRow.get("TEMPLATE_NAME"));
                devRowMap.put("Name", templateName);
                devRowMap.put("Id", templateId);
                devActionsList.add(devRowMap);
            }
            devTemlateMap.put("TemplateActions", devActionsList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:",e);
        }
        return devTemlateMap;
    }
    public void getHwSearchPrerenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
       Map resultMap = new HashMap();
       RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try{
            String personality = params.request.getParameter("PERSONALITY_NAME");
            if(personality == null || "".equals(personality) || (params.request.getParameter("GET_PERSONALITIES")!=null && Boolean.valueOf(params.request.getParameter("GET_PERSONALITIES")))){
                List personalityList = AddResource.getInstance().getPersonalityNames();
                resultMap.put("personalities", personalityList);
                if(personality == null || "".equals(personality)){
                    personality = (String)personalityList.get(0);
                }
            }
            SelectQuery sq = new SelectQueryImpl(new Table("NCMPersonality"));
            sq.addSelectColumn(new Column("NCMColumnDetails", "*"));
            sq.addSortColumn(new SortColumn(new Column("NCMColumnDetails", "DISPLAY_NAME"),true));
            sq.addJoin(new Join("NCMPersonality","NCMColumnDetails",new String[] {"PERSONALITYID"},new String[] {"PERSONALITY_ID"},Join.INNER_JOIN));
            Criteria cri1 = new Criteria(new Column("NCMPersonality", "DISPLAYNAME"), (Object) personality, QueryConstants.EQUAL);
            sq.setCriteria(cri1);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            List columnList = new ArrayList();
            while(ds.next()){
                HashMap devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", ds.getValue("COLUMN_NAME"));
                devRowMap.put("DISPLAY_NAME", ds.getValue("DISPLAY_NAME"));
                devRowMap.put("MAPPEDTABLE", ds.getValue("TABLE_NAME"));
                columnList.add(devRowMap);
            }
            if(personality.indexOf("Cisco") != -1){
                HashMap devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "NAME");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("webclient.dashboards.name"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
                devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "DESCR");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("jsp.commonstr.Description"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
                devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "PID");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("webclient.ncm.cisco.inventory.pid"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
                devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "VID");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("webclient.ncm.cisco.inventory.vid"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
                devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "SN");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("ncm.ReportPdfUtil.SerialNumber"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
            }
            else{
                HashMap devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "SERIALNUMBER");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("ncm.ReportPdfUtil.SerialNumber"));
                devRowMap.put("MAPPEDTABLE", "NCMResource");
                columnList.add(devRowMap);
            }
            HashMap devRowMap = new HashMap();
            devRowMap.put("COLUMN_NAME", "MACADDRESS");
            devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("waas.macAddress"));
            devRowMap.put("MAPPEDTABLE", "NCMResource");
            columnList.add(devRowMap);
            devRowMap = new HashMap();
            devRowMap.put("COLUMN_NAME", "IMAGEFILENAME");
            devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("ncm.ReportPdfUtil.ImageFileName"));
            devRowMap.put("MAPPEDTABLE", "NCMResource");
            columnList.add(devRowMap);
            resultMap.put("columns", columnList);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params,resultMap);
    }
    public void sharedDeviceTemplates(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        ArrayList devTempalteList = new ArrayList();
        Map<String, Object> devTemlateMap = new HashMap();
        if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)){
            devTemlateMap.put("statusMsg" , NmsUtil.GetString("ncm.AuthorizationRestriction"));
            devTemlateMap.put("isSuccess",false);
            params.resp.sendMapResponse(params, devTemlateMap);
            return;
        }
        boolean isAdmin = UserUtil.getInstance().isUserAuthorized(params.userId);
        String skipCreatorSync = SystemProperties.getInstance().get("ncm.creator.skipDTSync");
        LOGGER.info("###Skip Creator Sync : "+skipCreatorSync);
        if(LicenseUtil.getInstance().isModuleExpired("AMS")){
            LOGGER.info("### Skipping DT sync with creator. License check failed ###");
            devTemlateMap.put("isSuccess",false);
            devTemlateMap.put("statusMsg" , NmsUtil.GetString("ncm.sharedTemplates.licenseCheck.fail"));
            params.resp.sendMapResponse(params, devTemlateMap);
            return;
        }
        if( !isAdmin || (isAdmin && (skipCreatorSync != null && skipCreatorSync.equals("true"))) ) {
            LOGGER.info("### Skipping DT sync with creator. Creator sync is disabled ###");
            devTemlateMap.put("isSuccess",false);
            if(NCMUserMgmtUtil.getInstance().isAdminServer(params.userId)){
                devTemlateMap.put("statusMsg" , NmsUtil.GetString("ncm.sharedTemplates.creatorSync.fail"));
            } else {
                devTemlateMap.put("statusMsg" , NmsUtil.GetString("ncm.creatorSync.fail.ROAdmin"));
            } 
            params.resp.sendMapResponse(params, devTemlateMap);
            return;
        }
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        try {
            List creatorDTList = DTCreatorQuery.getInstance().getLatestDeviceTemplates();
            if (creatorDTList.size() > 0) {
                for(int i =0 ; i <creatorDTList.size(); i++){
                    Map creatorDT = (Map)creatorDTList.get(i);
                    HashMap devRowMap = new HashMap();
                    String is_Enabled_To_Download = String.valueOf(creatorDT.get("Is_Enabled_To_Download"));
                    if("false".equalsIgnoreCase(is_Enabled_To_Download)){
                        continue;
                    }
                    devRowMap.put("RECORDID", ""+creatorDT.get("ID"));
                    devRowMap.put("Device_Template_Name", creatorDT.get("Name"));
                    devRowMap.put("OS_Type", creatorDT.get("OS_Type"));
                    devRowMap.put("Added_Time", creatorDT.get("Added_Time"));
                    devRowMap.put("Shared_By", creatorDT.get("Shared_By"));
                    devRowMap.put("Tested_Version", creatorDT.get("Tested_Build"));
                    devRowMap.put("Vendor_Name", creatorDT.get("Vendor"));
                    devRowMap.put("Description1", creatorDT.get("Description"));
                    devRowMap.put("Device_Template_XML", creatorDT.get("Device_Template_XML"));
                    devTempalteList.add(devRowMap);
                }
            }
            devTemlateMap.put("gridData", devTempalteList);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("shared_dt");
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        params.resp.sendMapResponse(params, devTemlateMap);
    }
    public void getResourceIds(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        Long[] resourceIds = null;
        String[] ipAddresses = params.request.getParameterValues("IPADDRESS");
        ArrayList resIdsList = (ArrayList)NCMCredentialUtil.getInstance().getResourceIdsForIpAddresses(ipAddresses);
        HashMap map = new HashMap();
        map.put("resourceIds", resIdsList);
        params.resp.sendMapResponse(params, map);
    }
    public void getDeviceGroupsList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
       HashMap details =  new HashMap();
       details.put("LoginId", params.csUId);
       details.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", params.request.getAttribute("SHOW_ONLY_PUBLIC_DEVICE_GROUP"));
       details.put("IsDeviceGroupSelected", false);
       List dGroups = RESTApiQueryUtil.getInstance().getDeviceGroupsListForUser(details);
       details = new HashMap();
       details.put("dGroups", dGroups);
       params.resp.sendMapResponse(params, details);
    }
    public Map getDeviceGroups(ApiRequestParams params) throws Exception{
        HashMap details =  new HashMap();
       details.put("LoginId", params.csUId);
       details.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", params.request.getAttribute("SHOW_ONLY_PUBLIC_DEVICE_GROUP"));
       details.put("IsDeviceGroupSelected", false);
       details.putAll(RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(details));
       return details;
    }
}
