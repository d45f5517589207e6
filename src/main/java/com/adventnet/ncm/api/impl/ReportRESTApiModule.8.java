package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request handlers and pre-render helpers for the NCM report endpoints.
 */
public class ReportRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());

    public void getChangeTrendReport(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
        ReportUtil reportUtil = ReportUtil.getInstance();
        Criteria resCriteria = null;
        // DG_ID takes precedence over deviceId when both are sent; deviceId is then ignored.
        if (params.request.getParameter("DG_ID") != null) {
            resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
        } else if (params.request.getParameter("deviceId") != null) {
            HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            // A deviceId that is not a number throws NumberFormatException, and the handler
            // propagates it. The device must also be in the user's resources; otherwise both
            // criteria cannot match and the result is empty.
            resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), new Long[]{new Long(params.request.getParameter("deviceId"))}, 8)
                    .and(new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8));
        } else {
            HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
        }
        // The time window comes from the request, read against the config file table properties,
        // and combines with the resource criteria to build the change trend map.
        Criteria timeCriteria = RESTApiQueryUtil.getInstance().getTimeCriteria(params, reportUtil.getConfigFileTableProperties());
        LinkedHashMap dateMap = RESTApiQueryUtil.getInstance().getV2ConfigChangeTrendMap(resCriteria, timeCriteria);
        params.resp.sendMapResponse(params, dateMap);
    }
    
    public void getFirmwareInvInnerData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmwareInvInnerData(params));
    }
    
    /**
     * The result is copied into a new HashMap so the caller gets a separate map, not the one
     * returned by the query helper.
     */
    public Map firmwareInvInnerData(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();
        details.putAll(RESTApiQueryUtil.getInstance().getFirmwareInvData(params));
        return details;
    }
    
    public void getDeviceInvInnerData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, deviceInvInnerData(params));
    }
    public Map deviceInvInnerData(ApiRequestParams params)throws Exception{
        HashMap details = new HashMap();
        details.putAll(RESTApiQueryUtil.getInstance().getDeviceInvData(params));
        return details;
    }
    
    public void getUserAuditReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, userAuditReport(params));
    }
    
    public Map userAuditReport(ApiRequestParams params) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("NCM_UserAudit"));
        query.addSelectColumn(new Column("NCM_UserAudit","*"));
        ArrayList usrAuditList = new ArrayList();
        Map<String,Object> usrAuditMap = new HashMap();
        // This cast needs the caller to pass JQGridRequestParams; any other ApiRequestParams
        // throws ClassCastException here, before any connection is opened.
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        usrAuditMap.put("page", jqParams.ctx.pageNumber);
        
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        
        try {
            conn = relapi.getConnection();
            // The paging context must be applied to the query before it is executed, because it
            // sets the range and ordering on the query and writes paging totals into usrAuditMap.
            // The final argument is passed as false.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCM_UserAudit", jqParams, usrAuditMap, new Column("NCM_UserAudit", "LASTACCESSEDTIME"), false);
            ds = relapi.executeQuery(query, conn);
           
            ArrayList tusrAuditList = null;
            HashMap tusrAuditMap = null;
            
          
            // Each row becomes {"id": AUDITID, "cell": [AUDITID, NAME, REASON, LASTACCESSEDTIME,
            // IPADDRESS]}. The cell order is the column order the grid renders, so it must stay in
            // step with the view.
            while(ds.next()) {
                tusrAuditList = new ArrayList();
                tusrAuditMap = new HashMap();
                tusrAuditMap.put("id", ds.getValue("AUDITID"));
                tusrAuditList.add(ds.getValue("AUDITID"));
                tusrAuditList.add(ds.getValue("NAME"));
                tusrAuditList.add(ds.getValue("REASON"));
                tusrAuditList.add(ds.getValue("LASTACCESSEDTIME"));
                tusrAuditList.add(ds.getValue("IPADDRESS"));
                tusrAuditMap.put("cell", tusrAuditList);
                
                usrAuditList.add(tusrAuditMap);
                
            }
            usrAuditMap.put("rows", usrAuditList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            // On a query failure the map is returned with the page number set but no "rows" key,
            // so callers must handle "rows" being absent.
            return usrAuditMap;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return usrAuditMap;
    }
    
    public void getStarupRunningConflictPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, starupRunningConflictPreRender(params));
    }
    
    /**
     * Every pre-render catches and logs its own exceptions, so a failure partway returns a partly
     * filled map instead of an error response.
     */
    public Map starupRunningConflictPreRender(ApiRequestParams params)throws Exception{
        HashMap details = new HashMap<>();
        
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                // An empty DG_ID maps to group id 0. A non-numeric value throws, and the catch
                // below logs it, so the map is returned without any of the keys after this point.
                long dGroupID = ( "".equals(dGroupIdStr) ) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);

            }        
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=ConflictReport_RTab&DEVICE_GROUP_ID=";
            details.put("EXPORT_PDF_URL", exportPDF);
            // Splitting on the escaped "?" leaves the query string in index 1, for example
            // "&CUSTOMIZE_DATA_VIEWNAME=ConflictReport_RTab&DEVICE_GROUP_ID=", and the group id is
            // appended later as "&DG_ID=".
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "ConflictReport_RTab");
            details.put("TITLE", "Startup-Running Conflict Report");
            // Device counts are merged last, so any key they share with the entries above
            // overwrites that entry.
            details.putAll(getDevicesCount(params));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Startup Running Conflict Pre Renders ", e);
        }
        return details;
    }

    public void getConfigChangeReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, configChangeReportPreRender(params));
    }
    public Map configChangeReportPreRender(ApiRequestParams params)throws Exception{
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                long dGroupID = ( "".equals(dGroupIdStr) ) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);

            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=ConfigChangesReport_RTab&DEVICE_GROUP_ID=";
            String exportCSV="/ConfigChangeTrend_ChangedDevicesView.csv?&CUSTOMIZE_DATA_VIEWNAME=ConfigChangesReport_RTab&REPORT_TYPE=CSV&fileName=ConfigChangesReport&DEVICE_GROUP_ID=";
            details.put("EXPORT_CSV_URL", exportCSV);
            details.put("EXPORT_PDF_URL", exportPDF);
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "ConfigChangesReport_RTab");
             details.put("TITLE", "Configuration Changes Report");
            details.putAll(getDevicesCount(params));
            // Usage is only counted when every step above succeeds; an exception earlier skips the
            // increment.
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_config_change_report");

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;
    }

    public void getConfigChangeTrendReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, configChangeTrendReportPreRender(params));
    }
    
    /**
     * Unlike the conflict, config change and compliance pre-renders, this one adds no device
     * counts.
     */
    public Map configChangeTrendReportPreRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                long dGroupID = ( "".equals(dGroupIdStr) ) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);

            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=ConfigChangeTrendReport_RTab&DEVICE_GROUP_ID=";
            details.put("EXPORT_PDF_URL", exportPDF);
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "ConfigChangeTrendReport_RTab");
             details.put("TITLE", "Configuration Change Trend Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_config_change_trend_report");

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Trend Pre Renders ", e);
        }
        return details;
    }
    
    public void getEOLEOSReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, eolEosReportPreRender(params));
    }
    /**
     * There is no DG_ID handling here, so no device group list or device counts are added to the
     * map.
     */
    public Map eolEosReportPreRender(ApiRequestParams params) throws Exception{
          HashMap details = new HashMap();
        try {

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            // This user-report PDF URL has no DEVICE_GROUP_ID parameter, yet the link still gets
            // "&DG_ID=" appended.
            String exportPDF = "/viewpdf/GenerateUserReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=DeviceEOLReport_RTab";
            String exportCSV="/DeviceEOLReportView.csv?&CUSTOMIZE_DATA_VIEWNAME=DeviceEOLReport_RTab&REPORT_TYPE=CSV&fileName=DeviceEOLReport";
            details.put("EXPORT_CSV_URL", exportCSV);
            details.put("EXPORT_PDF_URL", exportPDF);
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateUserReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "DeviceEOLReport_RTab");
            details.put("TITLE", "End-of-life Status Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_eol_eos_report");

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;
    }
    
    public void getComplianceReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, complianceReportPreRender(params));
    }
    
    public Map complianceReportPreRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                long dGroupID = ( "".equals(dGroupIdStr) ) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);

            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=ComplianceReport_RTab&DEVICE_GROUP_ID=";
            // The split happens before the group id is appended, so EXPORT_PDF_LINK never contains
            // the id.
            String[] exportPDFUrl = exportPDF.split("\\?");
            // dGroupIdStr is appended as-is, so when DG_ID is absent the PDF and CSV URLs end in
            // the text "null". The PDF link still uses the split taken before this append.
            exportPDF = exportPDF + dGroupIdStr;
            String exportCSV="/NCMDGCompCSVReport.csv?&CUSTOMIZE_DATA_VIEWNAME=ComplianceReport_RTab&REPORT_TYPE=CSV&fileName=ComplianceReport&DEVICE_GROUP_ID="+ dGroupIdStr;
            details.put("EXPORT_CSV_URL", exportCSV);
            details.put("EXPORT_PDF_URL", exportPDF);
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "ComplianceReport_RTab");
            details.put("TITLE", "Compliance Report");
            details.putAll(getDevicesCount(params));
             UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_compliance_report");


        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;
    }
    
    public void getUserAccessReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, userAccessReportPreRender(params));
    }
    public Map userAccessReportPreRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();
                // In MSP and RMM editions, users whose MSP type is "Customer" get an authorization
                // message map instead of report data. This check runs outside the try, so an
                // exception from the user lookup propagates to the caller.
                if(NmsUtil.isMSPEdition || NmsUtil.isRMMEdition){
                            String userType = UserUtil.getInstance().getMSPUserType(params.userId);
                            if(userType != null && userType.equals("Customer")){
                                    HashMap returnMap = new HashMap();
                                    returnMap.put("msg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                                    returnMap.put("isSuccess", false);
                                    return returnMap;
                                }
                        }
        try {
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateUserReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=UserAccessReport_RTab";
            details.put("EXPORT_PDF_URL", exportPDF);
            String[] exportPDFUrl = exportPDF.split("\\?");
            // Unlike the device-group reports, this link gets no "&DG_ID=" suffix because the
            // report is per user, not per group.
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]);
            details.put("PDF_HANDLER_VIEW", "GenerateUserReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "UserAccessReport_RTab");
            details.put("TITLE", "User Access Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("user_access_report");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;
    }

    public void getConfigUploadReqReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
                params.resp.sendMapResponse(params, configUploadReqReportPreRender(params));
    }
    public Map configUploadReqReportPreRender(ApiRequestParams params)throws Exception{
         HashMap details = new HashMap();
        try {

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateUserReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=UserUploadRequestReport_RTab";
            details.put("EXPORT_PDF_URL", exportPDF);
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]);
            details.put("PDF_HANDLER_VIEW", "GenerateUserReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "UserUploadRequestReport_RTab");
            details.put("TITLE", "Configuration Upload Request Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("upload_request_report");

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;
    }
    
    public void getUserAuditReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
                params.resp.sendMapResponse(params, userAuditReportPreRender(params));
    }
    
    public Map userAuditReportPreRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();
        try {

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=UserAuditReportView_RTab";
            String exportCSV="/UserAuditReportView_RTab.csv?&CUSTOMIZE_DATA_VIEWNAME=UserAuditReportView_RTab&REPORT_TYPE=CSV&fileName=UserAuditReport";
            details.put("EXPORT_CSV_URL", exportCSV);
            details.put("EXPORT_PDF_URL", exportPDF);
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]);
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "UserAuditReportView_RTab");
            details.put("TITLE", "User Audit Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_user_audit_report");

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;
    }
    
    public void getAnnotationReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
                // This calls the single-argument overload with the same name to build the map that
                // is sent back.
                params.resp.sendMapResponse(params, getAnnotationReportPreRender(params));
    }
    
}
