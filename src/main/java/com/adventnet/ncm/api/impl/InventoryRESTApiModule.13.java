package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.opmanager.rebrand.RebrandingUtil;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.NipperReportViewController;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.me.opmanager.extranet.remote.communication.di.probe.RegionalLicenseListener;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.probe.NOCServerCommAPI;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

    /**
     * This function generates the nipper reports for the device id parameter passed. This method reads the device
     * current running config from database and writes it into a text file and the same text file is used to
     * generate a report file by executing nipper commands.
     *
     * @param resourceId device id
     * @param reportType whether it is SecurityAuditReport or DeviceConfigurationReport
     * @param serverName server name used in the report download url
     * @param userId user id
     * @param userName user name of the user who generates report
     * @param ipAddress ip address recorded in the user audit
     * @return Returns a map which contains isSuccess and statusMsg
     * @throws Exception on any error
     */
    public Map reportGenerator(Long resourceId, String reportType, String serverName,Long userId,String userName,String ipAddress) throws Exception {
        Map rep = new HashMap();
        NipperReportViewController nrcv = new NipperReportViewController();
        VersionUtils versionUtils = VersionUtils.getInstance();
        boolean isVersionAvailable=false;
        boolean isSuccess = Boolean.FALSE;
        String auditDescription= (reportType.equals("SecurityAuditReport")?"ncm.nipper.securityauditreport.Success":"ncm.nipper.configanalysisreport.Success");
        String statusMsg = auditDescription;
        String resName=null;
        String fileURL = null;
        try {
            resName = this.getResourceNameForId(resourceId);
            // strip path characters from the name used in the report file name
            String tempresName = resName.replaceAll("(\\.\\.)|[/\\\\]|[\\.]$", "_");
            if (resName == null) {
                rep.put("isSuccess", false);
                rep.put("statusMsg", NmsUtil.GetString("ncm.nipper.report.invalidResource"));
                return rep;
            }
            String serverHome = NCMServerUtil.SERVER_HOME;
            String fileName = reportType + "_For_" + resourceId + "_" + tempresName + ".html";
            String reportHome = serverHome + File.separator + "schedule_results" + File.separator + "Nipper_Reports";
            fileURL=reportHome+ File.separator + resourceId+"_RunningConfig_ForReport.txt";
            String reportURL = reportHome+ File.separator + reportType + "_For_" + resourceId +"_"+ tempresName+".html";
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(userId);
            String deviceTypeOption = nrcv.getDeviceTypeOption(resourceId);
            if (isAdminServer) {
                DataObject versionDO = versionUtils.getCurrentRunningConfigDO(new Long(resourceId));
                isVersionAvailable=versionDO.containsTable("NCMVersion");
                if (isVersionAvailable) {
                    if (deviceTypeOption == null && reportType.equals("SecurityAuditReport")) {
                        List resData = RESTApiQueryUtil.getInstance().getResourceData(resourceId, userId);
                        String vendor = (String) resData.get(4);
                        if (vendor.equalsIgnoreCase("PaloAlto")) {
                            RESTApiQueryUtil.getInstance().getAllConfigs(resourceId,true,false);
                            Long runVerId = 0L;
                            runVerId = (Long) versionDO.getFirstValue("NCMVersion", "VERSION_ID");
                            if(runVerId > 0){
                                String contents = new String(VersionUtils.getByteArrayFromStream((InputStream) versionDO.getFirstValue("NCMVersion", "FILE_CONTENTS")));
                                Map repMap = RESTApiQueryUtil.getInstance().getNCMSecurityAuditGeneratedFile(resourceId, vendor, contents, resName, reportHome + File.separator, fileName);
                                isSuccess = (Boolean) repMap.get("isSuccess");
                                rep.put("isSuccess", isSuccess);
                                rep.put("statusMsg", repMap.get("statusMsg"));
    
                                DownloadRequestUtil downloadReqUtil = DownloadRequestUtil.getInstance();
                                String url = downloadReqUtil.getClientProtocol() + "://" + serverName + ":" + downloadReqUtil.getClientPort() + "/schedule_results/Nipper_Reports/" + fileName;
                                rep.put("clientUrl", url);
                                
                                String auditDesc = "ncm.nipper.securityauditreport.Success";
                                auditDesc = isSuccess ? MessageFormat.format(NmsUtil.GetString(auditDesc), resName) : MessageFormat.format(NmsUtil.GetString(NCMClientUtil.removeSuccessWithFailure(auditDesc)), resName);
                                ImportUsersUtil.userAudit(userName, "N/A", ipAddress, "Report Generated", auditDesc);
                                return rep;
                            }
                        }
                    }
                    File reportHomeDir = new File(reportHome);
                    if (!reportHomeDir.exists()) {
                        reportHomeDir.mkdirs();
                    }
                    File htmlFile=new File(reportURL);
                    if(htmlFile.exists()) {
                        FileUtil.getInstance().deleteFile(reportURL, reportHome);
                    }
                    versionUtils.writeConfigurationInFile(versionDO, fileURL, reportHome);
                    String productName = RebrandingUtil.getInstance().getRebrandProps().getProperty("productName");
                    productName = IAMEncoder.encodeHTML(productName);
                    productName = productName.replaceAll(" ", "&nbsp;");
                    List<String> nipperCommands = new ArrayList<String>();
                    nipperCommands = NCMServerUtil.getNipperCommand(fileURL, reportURL, productName);
                    String reportTypeOption = (reportType != null && reportType.equals("DeviceConfigurationReport")) ? "--no-audit":"--no-config";
                    String debugOption = Boolean.getBoolean("nipper.debug") ? " --debug" : "";
                    if (deviceTypeOption != null) {
                        nipperCommands.add("--no-appendix");
                        nipperCommands.add(deviceTypeOption);
                        nipperCommands.add(reportTypeOption);
                    } else {
                        nipperCommands.add("--auto");
                        nipperCommands.add("--no-appendix");
                        nipperCommands.add(reportTypeOption);
                        
                    }
                    if(debugOption != "")
                    {
                        nipperCommands.add(debugOption);
                    }
                    nipperCommands.add("--force");
                    BufferedReader brError = null;
                    BufferedReader br = null;
                    try {
                        String output = "";
                        String error = "";
                        String result = "";
                        ProcessBuilder builder = new ProcessBuilder(nipperCommands);
                        File nipperPath = new File(NCMServerUtil.SERVER_HOME + File.separator + "Nipper");
                        builder.directory(nipperPath);
                        Process process = builder.start();
                        br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        for (String str = br.readLine(); str != null; str = br.readLine()) {
                            output += str + System.getProperty("line.separator");
                        }
                        brError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        for (String str = brError.readLine(); str != null; str = brError.readLine()) {
                            error += str + System.getProperty("line.separator");
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while executing the nipper reports", e);
                    } finally {
                        RESTApiQueryUtil.getInstance().closeBufferedReader(br);
                        RESTApiQueryUtil.getInstance().closeBufferedReader(brError);
                    }
                    DownloadRequestUtil downloadReqUtil = DownloadRequestUtil.getInstance();
                    String url = downloadReqUtil.getClientProtocol() + "://" + serverName + ":" + downloadReqUtil.getClientPort() + "/schedule_results/Nipper_Reports/" + fileName;
                    rep.put("clientUrl", url);
                    isSuccess = htmlFile.exists();
                    if(!isSuccess)
                    {
                        statusMsg=MessageFormat.format(NmsUtil.GetString(NCMClientUtil.removeSuccessWithFailure(statusMsg)), resName);
                    }
                } else {
                    statusMsg = NmsUtil.GetString("jsp.reports.NipperReport.ThisDevice");
                }
            } else {
                statusMsg = NmsUtil.GetString("jsp.reports.NipperReport.Report");
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching data for nipper reports", ex);
        } finally {
            if (fileURL != null) {
            File file = new File(fileURL);
            if (file.exists()) {
                file.delete();
            }
            }
        }
        auditDescription= isSuccess ? MessageFormat.format(NmsUtil.GetString(auditDescription), resName) : MessageFormat.format(NmsUtil.GetString(NCMClientUtil.removeSuccessWithFailure(auditDescription)), resName);
        ImportUsersUtil.userAudit(userName, "N/A", ipAddress ,"Report Generated", auditDescription);
        rep.put("isSuccess", isSuccess);
        rep.put("statusMsg", statusMsg);
        return rep;
    }

    /**
     * This function is used to get the current configurations of the device that is passed as the
     * parameter, keyed by file type under "Config".
     *
     * @param resId device id
     * @return map holding the current configurations of the device
     * @throws Exception on any error
     */

    public Map getCurrentConfigforResource(Long resId) throws Exception {
        HashMap currMap = new HashMap();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
        sq.addSelectColumn(new Column("NCMVersion", "*"));
        sq.addJoin(new Join("NCMVersion", "NCMConfigFileMaxVersion", new String[]{"VERSION_ID"}, new String[]{"MAX_VERSION_ID"}, 2));
        sq.addJoin(new Join("NCMConfigFileMaxVersion", "NCMResourceConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2));
        sq.addJoin(new Join("NCMResourceConfigFile", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        sq.addSelectColumn(new Column("NCMConfigFile", "FILE_FORMAT"));
        Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resId, 0);
        sq.setCriteria(cri);
        ArrayList resList = new ArrayList();
        RelationalAPI relapi=RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds =null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            HashMap currmap = new HashMap();
            while (ds.next()) {
                String filetype = (String) ds.getValue("FILE_TYPE");
                HashMap tcurrmap = new HashMap();
                tcurrmap.put("HostName", ds.getValue("RESOURCENAME"));
                tcurrmap.put("VersionNo", ds.getValue("VERSION_NO"));
                tcurrmap.put("CapturedOn", ds.getValue("TIMESTAMP"));
                tcurrmap.put("FileType", filetype);
                tcurrmap.put("BackedupBy", ds.getValue("BACKEDUP_BY"));
                String format = (String) ds.getValue("FILE_FORMAT");
                String contents = "";
                if ("Text".equals(format)) {
                    contents = new String(VersionUtils.getByteArrayFromStream((InputStream) ds.getValue("FILE_CONTENTS")));
                } else {
                    contents = VersionUtils.getDefaultBinaryConfigContent();
                }
                String escapeHtmlTags = System.getProperty("ESCAPE_HTML_TAGS_CONFIGURATION", "false");
                boolean escapeHtmlTags_Bool = Boolean.parseBoolean(escapeHtmlTags);
                if (escapeHtmlTags_Bool) {
                    contents = contents.replaceAll("(?i)<script>", "&lt;script&gt;");
                    contents = contents.replaceAll("(?i)<scriptingStatus>", "&lt;scriptingStatus&gt;");
                }
                tcurrmap.put("Content", contents);
                currmap.put(filetype, tcurrmap);
            }
            currMap.put("Config", currmap);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return currMap;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return currMap;

    }


    /**
     * This function deletes a list of devices presented by the deviceName in comma separated format.
     *
     * @param deviceName The deviceName to be deleted.
     * @return returns a integer for the success of the api call.
     */

    public int deleteDevice(ApiRequestParams params, String deviceName) throws Exception {
        return RESTApiQueryUtil.getInstance().deleteDevice(params.userId, deviceName);
    }

    /**
     * This function handles the request from UI and also for the request from API.
     */
    public void deleteDevice(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res) throws Exception {
        HashMap map = new HashMap();
        Long[] resourceIdArr = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("DEVICE_IDS"));

        List<Long> resource_ids_belong = new ArrayList<>();
        List<String> ips_list = new ArrayList<>();

        for(int i=0; i<resourceIdArr.length; i++){
            try{
                String ip_string = MessageBoard.getInstance().getIpAddress(new Long(resourceIdArr[i]));
                resource_ids_belong.add(resourceIdArr[i]);
                ips_list.add(ip_string);
            } catch(Exception e){
                continue;
            }
        }

        Map resMap = new HashMap();
        if(resource_ids_belong.size() == 0){
            resMap.put("statusMsg", "No devices available to delete");
            resMap.put("isSuccess", true);
            params.resp.sendMapResponse(params,resMap);
            return;
        }
        if(resourceIdArr.length != resource_ids_belong.size()){
            resourceIdArr = new Long[resource_ids_belong.size()];
            int index = 0;
            for(Long res_id : resource_ids_belong){
                resourceIdArr[index++] = res_id;
            }
        }
        map.put("DEVICE_IDS", resourceIdArr);
        map.put("IpAddr", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()));
        map.put("LoginName",params.csUName);
        map.put("userId", params.userId);


        String msgKey = "";
        boolean isSuccessMsg = true;
        HashSet nfaSet=null;    
        if(NmsUtil.isNetFlow||NmsUtil.isNetFlowDE){
             nfaSet=ApiDBUtil.getInstance().getNFADevice();      
             if(nfaSet.isEmpty())
             {
                nfaSet=null;    
             }
        }    
        
        StringBuilder builder=new StringBuilder();
        APIDBUtil dbUtil=APIDBUtil.getInstance();
        boolean comma=false;
        for(int i = 0 ;i < ips_list.size() ; i++)
         { 
           Map opmO=dbUtil.getOPMDetails(ips_list.get(i));
           if(nfaSet==null||!nfaSet.contains(opmO.get("Name")))
           {
                if(comma){
                        builder.append(",");
                }else{
                         comma=true;
                 }
                 builder.append(opmO.get("Name"));     
           }  
        }  
          int result=3001;
          if((builder.length()>0)&&(NmsUtil.isNCM||NmsUtil.isNetFlow||NmsUtil.isNetFlowDE)){
             try{
             result =deleteDevice(params,builder.toString());
             }catch(Exception e ){
             }    
          }            
           if(((3001 == result)||(5051 == result))) {        
                    Map resultMap=RESTApiQueryUtil.getInstance().removeDevice(map);
                    try {
                        try {
                            if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                                HashMap<String, Object> additionalParams = new HashMap<String, Object>();
                                additionalParams.put("USERID", params.userId);
                                additionalParams.put("BUILDER", builder);
                                additionalParams.put("fromRMMShortFall", params.request.getAttribute("fromRMMShortFall"));
                                HashMap<String, Object> sendToCentralMap = new HashMap<String, Object>();
                                sendToCentralMap.put("OperationType", 2);
                                sendToCentralMap.put("ResourceObject", map);
                                sendToCentralMap.put("AdditionalParameters", additionalParams);
                                com.me.opmanager.extranet.remote.communication.fw.DataObject dataObject = DataObjectUtil.getDataObject(sendToCentralMap);
                                dataObject.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
                                NOCServerCommAPI.getInstance().sendData(dataObject, 2600, 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (NmsUtil.getServerRole() == 2) {
                            int requestId = LicenseQueryUtil.getInstance().getRequestId();
                            RegionalLicenseListener.getInstance().sendLicenseDataToNOC(9,requestId,11);
                        }
                        OpManagerUtil.getInstance().setNCMLicenseStatusInSession(req.getSession());
                    } catch (Exception e) {
                    }
                    NCMFirmwareVulnerabilityUtil.getInstance().deleteVulIdMappingWithDelay();
                    params.resp.sendMapResponse(params, resultMap);
            }else{
                String str = "";
                if(str !=null ){
                    msgKey = str;
                }else{
                    msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
                }
                isSuccessMsg = false;
                NCMClientUtil.markTransactionForRollback();
                resMap.put("statusMsg", NmsUtil.GetString(msgKey));
                resMap.put("isSuccess", isSuccessMsg);
                params.resp.sendMapResponse(params, resMap);
            }
    
    }

}
