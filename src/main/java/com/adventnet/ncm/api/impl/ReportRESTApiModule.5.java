package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.util.GraphUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.utilities.BackupConfigUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportRESTApiModule extends DefaultApiHandler {
    private static final Logger LOGGER = Logger.getLogger(
        ReportRESTApiModule.class.getName());

    public Map getDeviceAuditInvPrerender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            // With no DG_ID parameter the group list is left out, and only the report metadata is
            // returned.
            if(dGroupIdStr != null) {
                // A present but empty DG_ID is mapped to group 0. A value that is not numeric
                // throws NumberFormatException, which the catch below logs, and the map is
                // returned without REPORT_TIME or the links.
                long dGroupID = "".equals(dGroupIdStr)?0L:Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details , dGroupID);
            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            // The URL ends with an empty DEVICE_GROUP_ID= so the client can append the selected
            // group id.
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=OperationAuditReport_RTab&DEVICE_GROUP_ID=";
            details.put("EXPORT_PDF_URL",exportPDF);
            // Splitting on the literal "?" makes index 1 the query string, here
            // "&CUSTOMIZE_DATA_VIEWNAME=OperationAuditReport_RTab&DEVICE_GROUP_ID=". Appending
            // "&DG_ID=" leaves both group parameters open for the caller to fill in.
            String[] exportPDFUrl=exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]+"&DG_ID=");
            String exportCSV = "/OperationAuditReport_RTab.csv?&CUSTOMIZE_DATA_VIEWNAME=OperationAuditReport_RTab&REPORT_TYPE=CSV&fileName=DeviceAuditReport&DEVICE_GROUP_ID=";
            details.put("EXPORT_CSV_URL",exportCSV);
            details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME","OperationAuditReport_RTab");
            details.put("TITLE","Device Audit Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_device_audit_report");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        }
        return details;
    }

    public void getDevMgmtStatusPrerender(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getDevMgmtStatusInvPrerender(params));
    }
    
    public Map getDevMgmtStatusInvPrerender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
        	String dGroupIdStr = params.request.getParameter("DG_ID");
        	if(dGroupIdStr != null) {
        		// An empty DG_ID becomes group 0 here. The vulnerability history and backup
        		// renderers instead resolve it to the all-devices group.
        		long dGroupID = "".equals(dGroupIdStr)?0L:Long.valueOf(dGroupIdStr);
        	    RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details , dGroupID);
            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=DeviceManagementStatusReport_RTab&DEVICE_GROUP_ID=";
            details.put("EXPORT_PDF_URL",exportPDF);
            String[] exportPDFUrl=exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]+"&DG_ID=");
            String exportCSV = "/DeviceManagementStatusReport_RTab.csv?&CUSTOMIZE_DATA_VIEWNAME=DeviceManagementStatusReport_RTab&REPORT_TYPE=CSV&fileName=DeviceManagementStatusReport&DEVICE_GROUP_ID=";
            details.put("EXPORT_CSV_URL",exportCSV);
            details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME","DeviceManagementStatusReport_RTab");
            details.put("TITLE","Device Management Status Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_mgmt_status_report");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        }
        return details;
    }

    public void getDevStatusPrerender(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {        
        params.resp.sendMapResponse(params, getDevStatusInvPrerender(params));
    }
    
    public Map getDevStatusInvPrerender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
            	// An empty DG_ID becomes 0, and a non-numeric one throws into the catch below,
            	// leaving a partial map.
            	long dGroupID = "".equals(dGroupIdStr)?0L:Long.valueOf(dGroupIdStr);
        	    RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details , dGroupID);
            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=DeviceStatusReport_RTab&DEVICE_GROUP_ID=";
            details.put("EXPORT_PDF_URL",exportPDF);
            String[] exportPDFUrl=exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]+"&DG_ID=");
            String exportCSV = "/DeviceStatusReport_RTab.csv?&CUSTOMIZE_DATA_VIEWNAME=DeviceStatusReport_RTab&REPORT_TYPE=CSV&fileName=NetworkHealthStatusReport&DEVICE_GROUP_ID=";
            details.put("EXPORT_CSV_URL",exportCSV);
            details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME","DeviceStatusReport_RTab");
            details.put("TITLE","Network Health Status Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_network_health_report");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        }
        return details;
    }

    public void getFirmwareInvReport(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmwareInvReport(params));
    }
    
    public void getBackupStatusReport(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, backupStatusReport(params));
    }
    
    public void getBackupStatusReportRenderer(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, backupStatusReportRenderer(params));
    }
    public void getFvFixTrendReportPreRender(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {        
        params.resp.sendMapResponse(params, fvFixTrendReportPreRender(params));
    }
    public void getFvFixTrendCveReportPreRender(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {        
        params.resp.sendMapResponse(params, fvFixTrendCveReportPreRender(params));
    }
    public void getFvDeviceVulnHistoryReportPreRender(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {        
        params.resp.sendMapResponse(params, fvDeviceVulnHistoryReportPreRender(params));
    }
    public void getPCIReportPreRender(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {        
        params.resp.sendMapResponse(params, PCIReportPreRender(params));
    }
    public Map PCIReportPreRender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            // The CSV export entry points at the same PDF view path as the PDF export.
            details.put("EXPORT_PDF_URL","/viewpdf/NCMPCIReportView.pdf");
            details.put("EXPORT_CSV_URL","/viewpdf/NCMPCIReportView.pdf");
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=PCIReviewReport_RTab";
            // The query string has no DEVICE_GROUP_ID or DG_ID, because this report takes no
            // device group.
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]);
            details.put("TITLE","PCI Report");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "PCIReviewReport_RTab");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("pci_report");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        }
        return details;
    }    
    public void getFirmwareInvPrerender(ApiRequestParams params, HttpServletRequest req,
            HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getFirmwarePrerender(params));
    }
    
    /**
     * Same shape as the other group reports, but no EXPORT_CSV_URL is set.
     */
    public Map getFirmwarePrerender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
        	String dGroupIdStr = params.request.getParameter("DG_ID");
        	if(dGroupIdStr != null) {
            	long dGroupID = "".equals(dGroupIdStr)?0L:Long.valueOf(dGroupIdStr);
          	    RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details , dGroupID);
              }
        	details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
        	String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=OSVersionReport_RTab&DEVICE_GROUP_ID=";
        	details.put("EXPORT_PDF_URL",exportPDF);
        	String[] exportPDFUrl=exportPDF.split("\\?");
        	details.put("EXPORT_PDF_LINK",exportPDFUrl[1]+"&DG_ID=");
        	details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
        	details.put("CUSTOMIZE_DATA_VIEWNAME","OSVersionReport_RTab");
            details.put("TITLE","Firmware Inventory Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_firmware_report");
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        }
        return details;
    }
 
    public Map getDevicesCount(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try{
            // Errors are logged and an empty map is returned, so a missing TotalDevices means the
            // lookup failed.
            Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            // The report criteria's value must be a Long array of resource ids; the device total
            // is its length, so duplicate ids in that array are counted twice.
            long resourceCount = ((Long [])resCriteria.getValue()).length;
            details.put("TotalDevices", resourceCount);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        }
        return details;
    }
    

    /**
     * Builds one map per firmware and OS version row for the selected devices, plus a report time
     * and the device total. Any failure yields an empty map.
     */
    public Map firmwareInvReport(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        Connection conn = null;
        DataSet ds = null;
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            GraphUtil gUtil = new GraphUtil();

            Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            // The total is the length of the criteria's Long id array. A criteria whose value is
            // not a Long array throws here, and the method then returns an empty map.
            long resourceCount = ((Long [])resCriteria.getValue()).length;
            LinkedList valueList = new LinkedList();
            // With no devices the query is skipped, and the method still returns an empty Result
            // list and a TotalDevices of 0.
            if (resourceCount > 0) {
                SelectQuery sq = RESTApiQueryUtil.getInstance().getDeviceOSVersionCountSQ();
                // By this point resCriteria has already been dereferenced above, so this null
                // check can never be the branch that guards a null value.
                if (resCriteria != null) {
                    sq.setCriteria(resCriteria);
                }

                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    // Read from the row but never used; each row's values are copied into the
                    // five-column array below.
                    String deviceType = ds.getValue(1)+" "+ds.getValue(2)+", "+ds.getValue(3);
                    // Column 4 must come back as an Integer. Any other numeric type fails this
                    // cast and ends the whole report in the catch block.
                    long deviceCount = ((Integer) ds.getValue(4)).intValue();
                    // Column order in the array is 1, 5, 2, 3, 4. The loop below reads index 0 as
                    // devicetypeParam, 1 as DeviceType, 2 as OsType, 3 as OsVersion and 4 as
                    // DeviceCount, so the two orders must be changed together.
                    String[] value = new String[] {
                            (String) ds.getValue(1),
                            (String) ds.getValue(5),
                            (String) ds.getValue(2),
                            (String) ds.getValue(3),
                            ((Integer) ds.getValue(4)).toString()
                    };
                    valueList.add(value);
                }
            }
            // Each row is a separate five-element array. The loop below replaces the preallocated
            // inner arrays with the ones collected from the result set.
            String[][] rowData = new String[valueList.size()][5];
            for(int count=0;count<valueList.size();count++) {
                rowData[count] = (String[]) valueList.get(count);
            }

            ArrayList firmList = new ArrayList();
            for (int i = 0; i < rowData.length; i++) {
                HashMap firmMap = new HashMap();
                String tdeviceType = rowData[i][0];
                // The row id is the zero-based position in the result set, so it stays unique only
                // within a single response.
                firmMap.put("id", i);
                firmMap.put("devicetypeParam",tdeviceType);
                tdeviceType = rowData[i][1];
                firmMap.put("DeviceType",tdeviceType);
                String osType = rowData[i][2];
                firmMap.put("OsType",osType);
                String osVersion = rowData[i][3];
                firmMap.put("OsVersion",osVersion);
                String deviceCount = rowData[i][4];
                firmMap.put("DeviceCount",deviceCount);
                firmList.add(firmMap);
            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(
                    System.currentTimeMillis()));
            details.put("Result", firmList);
            details.put("TotalDevices", resourceCount);
        }
        catch (Exception e) {
            // Returns whatever was put in before the failure; REPORT_TIME, Result and TotalDevices
            // are added only at the end, so after an exception they are all absent. The finally
            // block still runs.
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
            return details;
        }
        finally {
            // The data set is closed before its connection. Both variables start as null, so this
            // runs even when getting the connection fails.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return details;
    }

    private Map fvFixTrendReportPreRender(ApiRequestParams params) 
    {
        HashMap details = new HashMap();
        try {
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            // This report does not use a device group, so there is no DG_ID handling and no group
            // parameter in the link.
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FvFixTrendReport_RTab";
            details.put("EXPORT_PDF_URL",exportPDF);
            String[] exportPDFUrl=exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]);
            details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME","FvFixTrendReport_RTab");
            details.put("TITLE",NmsUtil.GetString("jsp.report.FVFixTrendReport"));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in fvFixTrendReportPreRender ", e);
        }
        return details;
    }

    private Map fvFixTrendCveReportPreRender(ApiRequestParams params) 
    {
        HashMap details = new HashMap();
        try {
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FvFixTrendCveReport_RTab";
            details.put("EXPORT_PDF_URL",exportPDF);
            String[] exportPDFUrl=exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]);
            details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME","FvFixTrendCveReport_RTab");
            details.put("TITLE",NmsUtil.GetString("jsp.report.FVFixTrendCveReport"));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in fvFixTrendCveReportPreRender ", e);
        }
        return details;
    }

    private Map fvDeviceVulnHistoryReportPreRender(ApiRequestParams params) 
    {
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                long dGroupID;
                // An empty DG_ID is resolved by name to the all-devices group instead of 0.
                if ("".equals(dGroupIdStr)) {
                    // An empty group id selects the all-devices group
                    BackupConfigUtil bUtil = new BackupConfigUtil();
                    dGroupID = bUtil.getDeviceGroupId("All Devices Group");
                } else {
                    dGroupID = Long.valueOf(dGroupIdStr);
                }
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
                // Set only when DG_ID was sent, so the client can tell whether to render the group
                // selector.
                details.put("renderDg", true);
            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FvDeviceVulnHistoryReport_RTab";
            details.put("EXPORT_PDF_URL",exportPDF);
            String[] exportPDFUrl=exportPDF.split("\\?");
            // The PDF URL has no DEVICE_GROUP_ID, but the link still ends in "&DG_ID=" so the
            // caller can append a group.
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]+"&DG_ID=");
            details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME","FvDeviceVulnHistoryReport_RTab");
            details.put("TITLE",NmsUtil.GetString("jsp.report.FVDeviceVulnHistoryReport"));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in fvDeviceVulnHistoryReportPreRender ", e);
        }
        return details;
    }

    private Map backupStatusReportRenderer(ApiRequestParams params) 
    {
        HashMap details = new HashMap();

        try
        {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                long dGroupID;
                // As in the vulnerability history report, an empty DG_ID is looked up by name as
                // the all-devices group.
                if ("".equals(dGroupIdStr)) {
                    // An empty group id selects the all-devices group
                    BackupConfigUtil bUtil = new BackupConfigUtil();
                    dGroupID = bUtil.getDeviceGroupId("All Devices Group");
                } else {
                    dGroupID = Long.valueOf(dGroupIdStr);
                }
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=BackupStatusReport_RTab";
            details.put("EXPORT_PDF_URL",exportPDF);
            String[] exportPDFUrl=exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]+"&DG_ID=");
            details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME","BackupStatusReport_RTab");
            details.put("TITLE",NmsUtil.GetString("jsp.report.Report.NetworkBackupStatusReport"));
            // Runs last in the try, so if the count lookup throws, the map still carries the group
            // list, the links and the title, and only DASHCOUNTLIST is missing.
            details.put("DASHCOUNTLIST", backupDeviceCount(params));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching Backup Status Report select queries ", e);
        }
        return details;
    }

    private Map backupStatusReport(ApiRequestParams params) throws Exception
    {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        // The cast requires grid request parameters. Any other ApiRequestParams throws
        // ClassCastException here, outside the try block, so the exception reaches the caller.
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        // The page number is set before the query runs, so even a failed fetch returns the
        // requested page.
        resultMap.put("page", jqParams.ctx.pageNumber);

        try {
            Vector bckupList = new Vector();
            Criteria finalCriteria = RESTApiQueryUtil.getInstance().backupStatusReportCriteria(params);
            // The criteria, paging parameters and resultMap are all handed to the data call, which
            // may also write into resultMap. Only rows is set here.
            bckupList = RESTApiQueryUtil.getInstance().getBackupStatusReportData(finalCriteria,
                true, jqParams, resultMap);

            resultMap.put("rows", bckupList);
        }
        catch(Exception e) {
            // On failure the response holds the page, anything the data call had already added,
            // and no rows.
            LOGGER.log(Level.SEVERE, "Exception while fetching Backup Status select queries ", e);
            e.printStackTrace();
        }

        return resultMap;
    }

}
