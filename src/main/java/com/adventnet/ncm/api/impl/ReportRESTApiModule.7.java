package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Timestamp;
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

public class ReportRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());

    /**
     * Builds the command/response transcript for one operation audit. The returned map always has
     * AUDIT_INFO_AVAILABLE, and isSuccess is set only when the audit row exists.
     */
    public Map devResponse(Long resId, Long operatrionId) throws Exception {

        HashMap details = new HashMap();
        // With no operation id given, this falls back to the resource's failure audit id. If both
        // are null, the result only reports that no audit info is available.
        if(operatrionId== null){
            Long auditID = NCMClientUtil.getInstance().getFailureOperationAuditID(resId);
            operatrionId = auditID != null ? auditID : operatrionId;
        }
        if (operatrionId == null) {
            details.put("AUDIT_INFO_AVAILABLE",false);
        } else {
            Row auditRow = new Row("NCMOperationAudit");
            auditRow.set("OPERATION_AUDIT_ID", operatrionId);
            DataObject auditDO = NCMLookupUtil.getInstance().getPersistence().get("NCMOperationAudit", auditRow);
            if (!auditDO.isEmpty()) {
                auditRow = auditDO.getFirstRow("NCMOperationAudit");
                String contents = "";
                InputStream is = (InputStream) auditRow.get("DEVICE_RESPONSE");
                if (is != null) {
                    // Decoded with the platform default charset. An audit row with no stored
                    // response gives an empty string and therefore an empty table.
                    contents = new String(VersionUtils.getByteArrayFromStream(is));
                }
                String newContent = contents;
                List<Map> table = new ArrayList<Map>();
                // Each pass consumes at most one response block and then at most one command block
                // from newContent, so every loop iteration emits one table row pairing the
                // response that precedes a command with that command.
                while (true) {
                    String commandClassCode = "green_Code";
                    int responseStartIndex = newContent.indexOf("[RESPONSE_START]");
                    int responseEndIndex = newContent.indexOf("[RESPONSE_END]");
                    int commandStartIndex = newContent.indexOf("[COMMAND_START]");
                    int commandEndIndex = newContent.indexOf("[COMMAND_END]");
                    String command = "";
                    String deviceResponse = "";
                    boolean isPassword = false;
                    // The loop ends only when neither a response nor a command start marker
                    // remains. Any text left after the last block is dropped from the table but
                    // still returned whole under "Contents".
                    if (responseStartIndex <= -1 && commandStartIndex <= -1) {
                        break;
                    }
                    // Marker offsets: 16, 14, 15 and 13 are the lengths of "[RESPONSE_START]",
                    // "[RESPONSE_END]", "[COMMAND_START]" and "[COMMAND_END]", so each substring
                    // drops exactly the marker text.
                    int nextResponseStartIndex = newContent.indexOf("[RESPONSE_START]", responseEndIndex);
                    if (responseStartIndex > -1) {
                        // Assumes a matching "[RESPONSE_END]" follows the start marker. If it is
                        // absent, responseEndIndex is -1 and substring throws, which propagates
                        // out of devResponse.
                        deviceResponse = newContent.substring(responseStartIndex + 16, responseEndIndex) + "";
                        newContent = newContent.substring(responseEndIndex + 14, newContent.length()) + "";
                    }
                    // When the device prompt was a password request, the next command is the typed
                    // password, so it is masked below instead of being HTML-encoded and shown.
                    if (deviceResponse.contains("Password:")) {
                        isPassword = true;
                    }
                    ArrayList responseList = CustomTemplateUtil.getInstance().getDeviceResponseAsList(deviceResponse);
                    if (commandStartIndex > -1) {
                        // Indexes are looked up again because newContent may have just been
                        // shortened by the response step, so commandStartIndex from the top of the
                        // loop no longer points at the right place.
                        int newCommandStartIndex = newContent.indexOf("[COMMAND_START]");
                        int newCommandEndIndex = newContent.indexOf("[COMMAND_END]");
                        command = newContent.substring(newCommandStartIndex + 15, newCommandEndIndex) + "";
                        newContent = newContent.substring(newCommandEndIndex + 13, newContent.length()) + "";
                        // This pseudo-command marks entry into enable mode. It is replaced by a
                        // localized label and given its own style class, so it shows differently
                        // from real commands.
                        if (command.equals("LOGGED_INTO_ENABLE_MODE")) {
                            command =NmsUtil.GetString("ncm.ReportPdfUtil.EnteredIntoEnable");
                            commandClassCode = "enableMode_Code";

                        }
                    }
                    Map row = new HashMap();
                    row.put("DEVICE_RESPOSE", responseList);
                    // Non-password commands are HTML-encoded before going into the map, because
                    // the command text comes from device output and is rendered in the grid.
                    row.put("COMMAND", !isPassword ? IAMEncoder.encodeHTML(command) : "**********");
                    row.put("commandClassCode", commandClassCode);
                    row.put("responseClassCode", "grey_Code");
                    table.add(row);
                }
                details.put("COMMAND_RESPONSE", table);
                details.put("RESOURCENAME", auditRow.get("RESOURCENAME"));
                details.put("Contents", contents);
                details.put("AUDIT_INFO_AVAILABLE",true);
                details.put("isSuccess",true);
            }else{
                details.put("AUDIT_INFO_AVAILABLE",false);
            } 
        }
        return details;
    }
     public void getDeviceStatusReport(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception{
        params.resp.sendMapResponse(params, deviceStatusReport(params));
    }

     public Map deviceStatusReport(ApiRequestParams params)throws Exception{
        String gridID = params.request.getParameter("jqgrid_id");
         // On the central server of the MSP/RMM editions (server role 1), the two Nipper report
         // grids are refused with an authorization message before any query is built.
         if(((NmsUtil.isMSPEdition || NmsUtil.isRMMEdition) && NmsUtil.getServerRole() == 1) && gridID != null && (gridID.equalsIgnoreCase("DENipperConfigAnalysisReport") || gridID.equalsIgnoreCase("DENipperSecurityAuditReport"))) {
             HashMap returnMap = new HashMap();
                returnMap.put("msg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                returnMap.put("isSuccess", false);
                return returnMap;
            }
            SelectQuery query = RESTApiQueryUtil.getInstance().deviceStatusReportQuery();
            // Restricts the join to each device's primary interface, so a device with several
            // interfaces yields one row and one address.
            Criteria cri = new Criteria(new Column("NEInterface", "ISPRIMARY"), true, 0);
            Criteria cri1 = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            query.setCriteria(cri.and(cri1));
            ArrayList deviceStatusList = new ArrayList();
            Map<String, Object> deviceStatusMap = new HashMap<String, Object>();
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            deviceStatusMap.put("page", jqParams.ctx.pageNumber);
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId());
            // Users who are not admin-server users get an empty page for the Nipper grids instead
            // of an error. "page" is already set, so the grid still renders.
            if ( !isAdminServer && (gridID != null && (gridID.equalsIgnoreCase("DENipperConfigAnalysisReport") || gridID.equalsIgnoreCase("DENipperSecurityAuditReport")))) {
                deviceStatusMap.put("rows", new ArrayList());
                return deviceStatusMap;
            }
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                RESTApiQueryUtil.getInstance().addPagingContextDetails(query,"NCMDevices", jqParams, deviceStatusMap,new Column("NCMDevices", "RESOURCENAME"),true);
                ds = relapi.executeQuery(query, conn);
                LOGGER.log(Level.SEVERE, "DataObject is:" + ds);
                while (ds.next()) {
                    ArrayList tdeviceStatusList = new ArrayList<>();
                    HashMap tdeviceStatusMap = new HashMap<>();
                    tdeviceStatusMap.put("id", ds.getValue("RESOURCEID"));
                    tdeviceStatusList.add(ds.getValue("RESOURCEID"));
                    tdeviceStatusList.add(ds.getValue("RESOURCENAME"));
                    tdeviceStatusList.add(ds.getValue("ADDRESS"));
                    tdeviceStatusList.add(ds.getValue("NCMPERSONALITY_DISPLAYNAME"));
                    tdeviceStatusList.add(ds.getValue("MODEL"));
                    Long lastBackupTime = (Long) ds.getValue("LASTBACKUPOPERATIONTIME");
                    // -1 marks a device never backed up. The cast and longValue assume the column
                    // is never null, since a null here throws and ends the request with only the
                    // page set.
                    if (lastBackupTime.longValue() != -1) {
                        tdeviceStatusList.add(new Timestamp(lastBackupTime));
                    } else {
                        tdeviceStatusList.add(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"));
                    }

                    if (ds.getValue("ISCONFLICT") != null) {
                        tdeviceStatusList.add(ds.getValue("ISCONFLICT"));
                    } else {
                        tdeviceStatusList.add("[NA]");
                    }
                    String compStat = (String) ds.getValue("COMPLIANCE_STATUS");
                    if (compStat != null) {
                        tdeviceStatusList.add(compStat);
                    } else {
                        tdeviceStatusList.add("[NA]");
                    }
                    tdeviceStatusList.add(NmsUtil.GetString("ncm.acd.View"));
                    // Extra probe column is appended after the fixed cells, so the column order
                    // here must match the grid definition on the client.
                    NCMEEUtil.getInstance().addProbeNameToGridList(tdeviceStatusList, ds.getValue("RESOURCEID").toString());

                    tdeviceStatusMap.put("cell", tdeviceStatusList);
                    deviceStatusList.add(tdeviceStatusMap);
                }
                deviceStatusMap.put("rows", deviceStatusList);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception is:", e);
                return deviceStatusMap;
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            return deviceStatusMap;
    }

     public void getDeviceMgmtStatusReport(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception{
        params.resp.sendMapResponse(params, deviceMgmtStatusReport(params));
    }

    /**
     * Same base query and criteria as deviceStatusReport, but without the Nipper access checks and
     * with a management-status column set.
     */
    public Map deviceMgmtStatusReport(ApiRequestParams params)throws Exception{
            SelectQuery query = RESTApiQueryUtil.getInstance().deviceStatusReportQuery();
            Criteria cri = new Criteria(new Column("NEInterface", "ISPRIMARY"), true, 0);
            Criteria cri1 = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            query.setCriteria(cri.and(cri1));
            ArrayList deviceStatusList = new ArrayList();
            Map<String, Object> deviceStatusMap = new HashMap<String, Object>();
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            deviceStatusMap.put("page", jqParams.ctx.pageNumber);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                RESTApiQueryUtil.getInstance().addPagingContextDetails(query,"NCMDevices", jqParams, deviceStatusMap, new Column("NCMDevices", "RESOURCENAME"), true);
                ds = relapi.executeQuery(query, conn);
                LOGGER.log(Level.SEVERE, "DataObject is:" + ds);
                while (ds.next()) {
                    ArrayList tdeviceStatusList = new ArrayList<>();
                    LOGGER.log(Level.SEVERE, "" + ds.getValue("RESOURCEID") + " " + ds.getValue("RESOURCENAME"));
                    HashMap tdeviceStatusMap = new HashMap<>();
                    tdeviceStatusMap.put("id", ds.getValue("RESOURCEID"));
                    tdeviceStatusList.add(ds.getValue("RESOURCEID"));
                    tdeviceStatusList.add(ds.getValue("RESOURCENAME"));
                    Long lastBackupTime = (Long) ds.getValue("LASTBACKUPOPERATIONTIME");
                    if (lastBackupTime.longValue() != -1) {
                        tdeviceStatusList.add(new Timestamp(lastBackupTime));
                    } else {
                        // These placeholder strings are literal English, unlike the localized
                        // strings used by deviceStatusReport.
                        tdeviceStatusList.add("Not Backed up");
                    }
                    tdeviceStatusList.add(ds.getValue("VALIDITY"));
                    if (ds.getValue("DISPLAYNAME") != null) {
                        tdeviceStatusList.add(ds.getValue("DISPLAYNAME"));
                    } else {
                        tdeviceStatusList.add("Credentials Not Supplied");
                    }
                    if (ds.getValue("STATE") != null) {
                        tdeviceStatusList.add(ds.getValue("STATE"));
                    } else {
                        tdeviceStatusList.add("Data Not Available");
                    }
                    NCMEEUtil.getInstance().addProbeNameToGridList(tdeviceStatusList, ds.getValue("RESOURCEID").toString());
                    tdeviceStatusMap.put("cell", tdeviceStatusList);
                    deviceStatusList.add(tdeviceStatusMap);
                }
                deviceStatusMap.put("rows", deviceStatusList);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception is:", e);
                return deviceStatusMap;
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            return deviceStatusMap;
    }

     public void getDeviceAuditReport(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception{
        params.resp.sendMapResponse(params, deviceAuditReport(params));
    }

    public Map deviceAuditReport(ApiRequestParams params)throws Exception{
            SelectQuery query = RESTApiQueryUtil.getInstance().deviceAuditReportQuery();
            String resId = params.request.getParameter("RESOURCEID");
            // An empty RESOURCEID is treated like an absent one. A non-numeric value throws
            // NumberFormatException before the try block, so it reaches the caller.
            if (resId != null && !"".equals(resId)) {
                Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), new Long(resId), 0);
                Criteria resCri = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
                // criteriaReportRes may return null, so the device criterion is used alone in that
                // case instead of being and-ed with null.
                query.setCriteria(resCri != null ? cri.and(resCri) : cri);
            } else {
                Criteria cri = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
                query.setCriteria(cri);
            }
            ArrayList deviceAuditList = new ArrayList();
            Map<String, Object> deviceAuditMap = new HashMap<String, Object>();
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            deviceAuditMap.put("page", jqParams.ctx.pageNumber);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try {
                conn = relapi.getConnection();
                RESTApiQueryUtil.getInstance().addPagingContextDetails(query,"NCMOperationAudit", jqParams, deviceAuditMap, new Column("NCMOperationAudit", "EXECUTEDON"), false);
                // Newest audits come first unless the paging step already applied a sort column
                // from the request.
                if( query.getSortColumns() == null || query.getSortColumns().size() == 0 ){
                    SortColumn sColumn = new SortColumn(new Column("NCMOperationAudit", "EXECUTEDON"), false);
                    query.addSortColumn(sColumn);
                }
                ds = relapi.executeQuery(query, conn);
                LOGGER.log(Level.SEVERE, "DataObject is:" + ds);
                while (ds.next()) {
                    ArrayList tdeviceAuditList = new ArrayList<>();
                    HashMap tdeviceAuditMap = new HashMap<>();
                    tdeviceAuditMap.put("id", ds.getValue("OPERATION_AUDIT_ID"));
                    tdeviceAuditList.add(ds.getValue("OPERATION_AUDIT_ID"));
                    tdeviceAuditList.add(ds.getValue("RESOURCENAME"));
                    tdeviceAuditList.add(ds.getValue("OPERATIONNAME"));
                    tdeviceAuditList.add(ds.getValue("OPERATIONSTATUS"));
                    tdeviceAuditList.add(ds.getValue("INVOKEDBY"));
                    tdeviceAuditList.add(ds.getValue("EXECUTEDON"));
                    tdeviceAuditList.add(ds.getValue("MESSAGE"));
                    NCMEEUtil.getInstance().addProbeNameToGridList(tdeviceAuditList, ds.getValue("RESOURCEID").toString());
                    tdeviceAuditMap.put("cell", tdeviceAuditList);
                    deviceAuditList.add(tdeviceAuditMap);
                }
                deviceAuditMap.put("rows", deviceAuditList);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception is:", e);
                return deviceAuditMap;
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            return deviceAuditMap;
    }

    /**
     * When resArray is null, the device group's resources visible to loginId are used instead. An
     * explicit array bypasses the group lookup.
     */
    public Map setDGCompCountSummary(Long loginId, long[] resArray, Long dgId)throws Exception {
        LOGGER.finest("setDGCompCountSummaryInReq, dgId : " + dgId + " loginId " + loginId);
        if (resArray == null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(dgId, loginId);
        }
        return getCompSummaryForMulDevices(resArray);
    }

    public Map getCompSummaryForMulDevices(long[] resArray) throws Exception {
        HashMap details = new HashMap();
        int totalDeviceCount = 0;
        int complianceCount = 0;
        int violationCount = 0;
        int dataNotAvailable = 0;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
        sq.addSelectColumn(new Column("NCMResourceCompStatus", "*"));
        // Join type 1 keeps resources that have no compliance status row, so they can be counted
        // as "data not available" rather than disappearing.
        Join join = new Join("NCMResourcesInfo", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
        sq.addJoin(join);
        // Comparator 8 is used with the array, so only the listed resources are counted. An empty
        // array is passed straight through to the criteria.
        Criteria criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resArray, 8);
        sq.setCriteria(criteria);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = persistence.get(sq);
        Iterator itr = dObj.getRows("NCMResourcesInfo");
        Row resInfoRow = null;
        Row resCompStatusRow = null;
        String compStatus = null;

        while (itr.hasNext()) {
            resInfoRow = (Row) itr.next();
            totalDeviceCount++;
            resCompStatusRow = dObj.getRow("NCMResourceCompStatus", resInfoRow);
            if (resCompStatusRow != null) {
                compStatus = (String) resCompStatusRow.get("COMPLIANCE_STATUS");
                // Only the exact string "Compliant" counts as compliant. Any other status counts
                // as a violation, and a null status in an existing row throws here.
                if (compStatus.equals("Compliant")) {
                    complianceCount++;
                } else {
                    violationCount++;
                }
            } else {
                dataNotAvailable++;
            }
        }
        LOGGER.finest("Total Device Count : " + totalDeviceCount + " Compliant : " + complianceCount + " Violation : " + violationCount);
        // Counts are returned as strings, not numbers. For example, three devices with one
        // compliant, one violating and one without a status give "3", "1", "1", "1".
        details.put("TOTAL_DEVICE_COUNT", new String("" + totalDeviceCount));
        details.put("COMPLIANT_DEVICE_COUNT", new String("" + complianceCount));
        details.put("VIOLATION_DEVICE_COUNT", new String("" + violationCount));
        details.put("DATANOTAVA_DEVICE_COUNT", new String("" + dataNotAvailable));
        return details;
    }

     public void getConfigUploadReport(ApiRequestParams params)throws Exception{
        params.resp.sendMapResponse(params, configUploadReport(params));
    }

     public Map configUploadReport(ApiRequestParams params)throws Exception{
            HashMap details = new HashMap();
            // resCriteria is computed but not passed on. The three request lists receive params
            // directly.
            Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            details.put("PendingRequest", RESTApiQueryUtil.getInstance().getPendingRequestList(params));
            details.put("ApprovedRequest", RESTApiQueryUtil.getInstance().getApprovedRequestList(params));
            details.put("RejectedRequest", RESTApiQueryUtil.getInstance().getRejectedRequestList(params));
            return details;
    }

     public void getConfigChangeTrendReport(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception{
        params.resp.sendMapResponse(params, configChangeTrendReport(params));
    }

     public Map configChangeTrendReport(ApiRequestParams params)throws Exception{
            HashMap details = new HashMap();
            ReportUtil reportUtil = ReportUtil.getInstance();
            Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            Criteria timeCriteria = RESTApiQueryUtil.getInstance().getTimeCriteria(params, reportUtil.getConfigFileTableProperties());
            LinkedHashMap dateMap = RESTApiQueryUtil.getInstance().getConfigChangeTrendMap(resCriteria, timeCriteria);

            // Only the values of the date-keyed map are sent, in the insertion order kept by
            // LinkedHashMap, so the dates themselves are not included in DATA.
            details.put("DATA", dateMap.values());
            details.putAll(configChangeTrendReportPreRender(params));
            return details;
    }
}
