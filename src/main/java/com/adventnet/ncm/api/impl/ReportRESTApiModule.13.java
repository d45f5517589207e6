package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.report.NCMReportCSVUtil;
import com.adventnet.ncm.client.report.NCMReportXLSGenerator;
import com.adventnet.ncm.client.report.NCMReportXLSUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ReportRESTApiModule extends DefaultApiHandler
{
    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());

    /**
     * Returns the devices of one firmware trend (TREND_ID) for a jqGrid sub-grid, limited to
     * resources visible to the calling user. A missing or non-numeric TREND_ID is caught, and a
     * response with no "rows" is still sent.
     */
    public void getFVDailyTrendDataSubGrid(ApiRequestParams params , HttpServletRequest req , HttpServletResponse res) throws Exception{

        HashMap resultData = new HashMap();

        try {
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            Long trendId = Long.valueOf(params.request.getParameter("TREND_ID"));
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            SelectQuery sQuery = new SelectQueryImpl(new Table("NCMFVTrendInfo"));
            sQuery.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
            sQuery.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
            sQuery.addSelectColumn(new Column("NCMResource", "SERIES"));
            sQuery.addSelectColumn(new Column("NCMResource", "MODEL"));
            sQuery.addSelectColumn(new Column("NCMFVTrendInfo", "OSVERSION"));
            sQuery.addSelectColumn(new Column("NCMFVTrendInfo", "STATE"));
            Join join1 = new Join("NCMFVTrendInfo", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sQuery.addJoin(join1);
            Join join2 = new Join("NCMFVTrendInfo", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sQuery.addJoin(join2);
            Criteria trendCri = new Criteria(new Column("NCMFVTrendInfo", "TREND_ID"), trendId, 0);
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            // Operator 8 is an IN over the user's permitted resource ids. It is combined with the
            // trend filter, so rows outside the user's scope are never returned.
            Criteria resourceIdCri = new Criteria(new Column("NCMFVTrendInfo", "RESOURCEID"), resourceMap.keySet().toArray(),
                    8);
            sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(trendCri, resourceIdCri));
            ArrayList rowList = new ArrayList();
            // Paging and sorting are applied by resource name. Paging details are put into
            // resultData before the query runs.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sQuery, "NCMDevices", jqParams, resultData, new Column("NCMDevices", "RESOURCENAME"), true);
            try{
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery,conn);
                while(ds.next())
                {
                    HashMap currRowMap	= new HashMap();
                    currRowMap.put("id",ds.getAsLong("RESOURCEID"));
                    currRowMap.put("RESOURCENAME",ds.getAsString("RESOURCENAME"));
                    currRowMap.put("SERIES",ds.getAsString("SERIES"));
                    currRowMap.put("MODEL",ds.getAsString("MODEL"));
                    currRowMap.put("OSVERSION",ds.getAsString("OSVERSION"));
                    currRowMap.put("STATE",ds.getAsString("STATE"));
                    // The probe name is added only on a valid installation whose server role is 1.
                    // Other deployments omit the PROBE_NAME key entirely.
                    if(NCMEEUtil.getInstance().isValidInstallation()&& NmsUtil.getServerRole() == 1) {
                        currRowMap.put("PROBE_NAME", NCMEEUtil.getInstance().getProbeForDevice(ds.getAsString("RESOURCEID")));
                    }
                    rowList.add(currRowMap);
                }
            }catch(Exception e){
                LOGGER.severe("Error occurred while fetching Vendor Details from creator Firmware Vulnerability" + e);
                e.printStackTrace();
            }
            finally{
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            resultData.put("rows", rowList);
        }catch(Exception e){
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params, resultData);
    }

    /**
     * Lists devices with their count of distinct vulnerabilities. An optional DG_ID narrows the
     * list to a device group, and the user's resource scope always applies.
     */
    public void getVulnDevicesList(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{

        HashMap resultData = new HashMap();
        ArrayList rowsList = new ArrayList();
        try{
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();

            SelectQuery sQuery = new SelectQueryImpl(new Table("NCMDevices"));
            Column rsIdCol = new Column("NCMDevices","RESOURCEID");
            Column rsNameCol = new Column("NCMDevices","RESOURCENAME");
            Column seriesCol = new Column("NCMResource","SERIES");
            Column modelCol = new Column("NCMResource","MODEL");
            Column osTypeCol = new Column("NCMResource","OSTYPE");
            Column osVerCol = new Column("NCMResource","OSVERSION");
            // The count uses distinct VULID so each vulnerability counts once per device. Every
            // other selected column is in the GROUP BY below.
            Column countCol = new Column("VULNERABLEDEVICES","VULID").distinct().count();
            countCol.setColumnAlias("VULCOUNT");
            sQuery.addSelectColumn(rsIdCol);
            sQuery.addSelectColumn(rsNameCol);
            sQuery.addSelectColumn(seriesCol);
            sQuery.addSelectColumn(modelCol);
            sQuery.addSelectColumn(osTypeCol);
            sQuery.addSelectColumn(osVerCol);
            sQuery.addSelectColumn(countCol);
            List list = new ArrayList();
            list.add(rsIdCol);
            list.add(rsNameCol);
            list.add(seriesCol);
            list.add(modelCol);
            list.add(osTypeCol);
            list.add(osVerCol);
            sQuery.setGroupByClause(new GroupByClause(list));
            if(params.request.getParameter("DG_ID")!= null && !params.request.getParameter("DG_ID").equals("")) {
                try {
                    Long dg_id = Long.valueOf(params.request.getParameter("DG_ID"));
                    long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);

                    List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, params.csUId);

                    // A bad or unknown DG_ID is caught here and the group filter is dropped, so
                    // the user's full visible device list is returned.
                    Criteria dgCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), (Long[]) (Long[])resIdList.toArray(new Long[resIdList.size()]), 8);
                    sQuery.setCriteria(dgCriteria);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            Criteria resourceIdCri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(),
                    8);

            // getCriteria receives a null first argument when there is no DG_ID. The result is
            // expected to be just the resource-scope criteria in that case.
            sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sQuery.getCriteria(),resourceIdCri));
            sQuery.addJoin(new Join("NCMDevices","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
            // Join type 1 is used for VULNERABLEDEVICES, unlike the type 2 joins elsewhere, so
            // devices with no rows there can still appear with a zero count.
            sQuery.addJoin(new Join("NCMDevices","VULNERABLEDEVICES",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},1));
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sQuery,"NCMDevices",jqParams,resultData,new Column("NCMDevices","RESOURCEID"),true);
            try{
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery,conn);
                while(ds.next()) {
                    HashMap eachRowMap = new HashMap();
                    eachRowMap.put("id",ds.getAsString("RESOURCEID"));
                    eachRowMap.put("RESOURCENAME",ds.getAsString("RESOURCENAME"));
                    eachRowMap.put("SERIES",ds.getAsString("SERIES"));
                    eachRowMap.put("MODEL",ds.getAsString("MODEL"));
                    eachRowMap.put("OSTYPE",ds.getAsString("OSTYPE"));
                    eachRowMap.put("OSVERSION",ds.getAsString("OSVERSION"));
                    eachRowMap.put("VULCOUNT",ds.getAsString("VULCOUNT"));
                    if(NCMEEUtil.getInstance().isValidInstallation()&& NmsUtil.getServerRole() == 1) {
                        eachRowMap.put("PROBE_NAME", NCMEEUtil.getInstance().getProbeForDevice(ds.getAsString("RESOURCEID")));
                    }
                    rowsList.add(eachRowMap);
                }
            }catch(Exception e){
                LOGGER.severe("Error occurred in getVulnDevicesList api "+e);
                e.printStackTrace();
            }finally{
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        }catch(Exception e){
            LOGGER.severe("Error occurred in getVulnDevicesList api "+e);
            e.printStackTrace();
        }
        resultData.put("rows",rowsList);
        params.resp.sendMapResponse(params,resultData);

    }


    /**
     * Returns the CVE state history for one resourceId, restricted to resources the caller may
     * see. A resource outside the caller's scope yields empty rows.
     */
    public void getDeviceVulnHistory(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {

        HashMap resultData = new HashMap();
        ArrayList rowsList = new ArrayList();
        try{
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            Long rsid = Long.valueOf(params.request.getParameter("resourceId"));
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();

            SelectQuery sQuery = new SelectQueryImpl(new Table("NCMResourceFirmwareHistory"));
            sQuery.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sQuery.addSelectColumn(new Column("NCMResourceFirmwareHistory","OSVERSION"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory", "UPDATEDTIME"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory", "STATE"));
            sQuery.addSelectColumn(new Column("NCMCVEHistory", "COMMENT"));
            sQuery.addJoin(new Join("NCMResourceFirmwareHistory","NCMResourcesVulnerabilities",new String[]{"DEVICE_INFO_ID"},new String[]{"DEVICE_INFO_ID"},2));
            sQuery.addJoin(new Join("NCMResourcesVulnerabilities","NCMCVEHistory",new String[]{"VULN_INFO_ID"},new String[]{"VULN_INFO_ID"},2));
            sQuery.addJoin(new Join("NCMResourcesVulnerabilities","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},2));
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            Criteria resourceIdCri = new Criteria(new Column("NCMResourceFirmwareHistory", "RESOURCEID"), resourceMap.keySet().toArray(),
                    8);
            sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(new Criteria(new Column("NCMResourceFirmwareHistory","RESOURCEID"), rsid, 0), resourceIdCri));
            // Paging sorts by UPDATEDTIME. STATE and then CVEID, both with false, are added
            // afterwards as further sort keys.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sQuery,"NCMCVEHistory",jqParams,resultData,new Column("NCMCVEHistory","UPDATEDTIME"),false);
            sQuery.addSortColumn(new SortColumn("NCMCVEHistory", "STATE", false));
            sQuery.addSortColumn(new SortColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"),false));
            try{
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery,conn);
                while(ds.next()) {
                    HashMap eachRowMap = new HashMap();
                    eachRowMap.put("CVEID", ds.getAsString("CVEID"));
                    eachRowMap.put("OSVERSION",ds.getAsString("OSVERSION"));
                    eachRowMap.put("UPDATEDTIME",ds.getAsTimestamp("UPDATEDTIME"));
                    eachRowMap.put("STATE",ds.getAsString("STATE"));
                    eachRowMap.put("COMMENT",ds.getAsString("COMMENT"));
                    rowsList.add(eachRowMap);
                }
            }catch(Exception e){
                LOGGER.severe("Error occurred in getDeviceVulnHistory api "+e);
                e.printStackTrace();
            }finally{
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        }catch(Exception e){
            LOGGER.severe("Error occurred in getDeviceVulnHistory api "+e);
            e.printStackTrace();
        }
        resultData.put("rows",rowsList);
        params.resp.sendMapResponse(params,resultData);

    }

    /**
     * Streams a firmware-vulnerability report as an xlsx or csv attachment, then pushes
     * "enableFvExportIcons" to the client. The push is sent even when the export fails, because it
     * sits outside the main try block.
     */
    public void exportFVReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
        OutputStream os = null;
        Long currTime = System.currentTimeMillis();
        try {
            // The current time in millis keys the push-notification registration. The same string
            // must be passed to alertInstantlyByContext at the end, or the client never hears that
            // the export finished.
            NCMPushNotificationUtil.getInstance().registerNCMNotificationByContext(request,String.valueOf(currTime),NCMPushNotificationUtil.sessionContext);

            String viewName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
            String fileName = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
            Criteria criteria = null;
            String export_type = params.request.getParameter("export_type");
            // Produces a suffix such as "Mar_5_14_07_09". It has no year, and its one-second
            // resolution means two exports of the same view in the same second get the same name.
            SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
            String file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".xlsx";
            // The switch throws a NullPointerException when export_type is absent. The outer catch
            // only logs it, no file is written, and the completion push is still sent. Any value
            // other than "csv" keeps the ".xlsx" name set just above.
            switch (export_type) {
                case "xlsx":
                    file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".xlsx";
                    break;
                case "csv":
                    file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".csv";
                    break;
            }
            // The file name is URL-encoded because it goes unquoted into the Content-Disposition
            // header below. Spaces were already turned into underscores, so encoding mostly
            // affects other characters.
            file_on_server = URLEncoder.encode(file_on_server, "UTF-8");
            HashMap paramMap = new HashMap();
            // The four FirmVul/FirmwareVulnerability views build their own query from the exploit,
            // severity, user and device-group values. The other views get a prebuilt Criteria
            // instead. An unlisted view name leaves paramMap empty.
            if(!"FirmVulCveReport_RTab".equalsIgnoreCase(viewName) && !"FirmwareVulnerabilityReport_RTab".equalsIgnoreCase(viewName) && !"FirmVulVersionReport_RTab".equalsIgnoreCase(viewName) && !"FirmVulDeviceReport_RTab".equalsIgnoreCase(viewName)) {
                // Here the view names are compared case-insensitively. The dispatch further down
                // uses case-sensitive equals, so a differently cased name can get a criteria but
                // never be exported.
                if ("FvFixTrendCveReport_RTab".equalsIgnoreCase(viewName)) {
                    String cve = request.getParameter("CVEID");
                    Criteria cveCriteria=null;
                    criteria = NCMReportsQueryUtil.getTimeCriteria(params.request, "NCMFVFixTrend", "DATE");
                    if(cve !=null) {
                         // The trailing false makes the CVE match case-insensitive. When CVEID is
                         // missing, cveCriteria stays null and is combined with the time criteria
                         // as is.
                         cveCriteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cve, 0,false);
                        }
                    criteria =RESTApiQueryUtil.getInstance().getCriteria(cveCriteria,criteria);

                    paramMap.put("CRITERIA", criteria);
                } else if ("FvFixTrendReport_RTab".equalsIgnoreCase(viewName)) {
                    criteria = NCMReportsQueryUtil.getTimeCriteria(params.request, "NCMFVFixTrend", "DATE");
                    paramMap.put("CRITERIA", criteria);

                } else if("FvDeviceVulnHistoryReport_RTab".equals(viewName))
                {
                    Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
                    paramMap.put("CRITERIA",resCriteria);
                }
            } else {
                paramMap.put("isExploit", params.request.getParameter("EXPLOIT"));
                paramMap.put("SEVERITY", params.request.getParameter("SEVERITY"));
                paramMap.put("userId",params.csUId);
                paramMap.put("dg_id",params.request.getParameter("DG_ID"));
            }
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "max-age=0");
            response.setHeader("Content-Disposition", "attachment; filename=" + file_on_server);
            // Headers must be set before the output stream is obtained. The csv header row is
            // written to it directly.
            os = response.getOutputStream();
            SXSSFSheet sxss_sheet = null;
            SXSSFWorkbook workbook = null;
            SXSSFRow header_row;
            Vector headerData= null;
            NCMReportCSVUtil csvUtil = NCMReportCSVUtil.getInstance();
            ArrayList columnsList = null;
            // headerData stays null for any other export type. The xlsx branch would then fail on
            // iteration, and the csv branch skips the header row.
            if(export_type.equals("xlsx") || export_type.equals("csv")){
                columnsList = csvUtil.getRequiredColumns(viewName);
                headerData = csvUtil.getColumnDetail(columnsList, (String) "ColumnAlias");
            }
            if(export_type.equals("xlsx"))
            {
                workbook = new SXSSFWorkbook();
                sxss_sheet = (SXSSFSheet) workbook.createSheet(NCMReportXLSUtil.getInstance().getFVSheetName(viewName));
                // Sets a default width of 20 characters per column. Header cells fill row 0, so
                // data rows from the export helpers are expected to start at row 1.
                sxss_sheet.setDefaultColumnWidth(20);
                int index=0;
                header_row = (SXSSFRow) sxss_sheet.createRow(0);
                for (Object column_header : headerData) {
                    NCMReportXLSGenerator.getInstance().createHeaderCell(workbook, header_row, index++, (String) column_header);
                }
            }
            else if(export_type.equals("csv"))
            {
                StringBuilder sb = new StringBuilder();
                if (headerData != null) {
                    for (int i = 0; i < headerData.size(); i++) {
                        String columnName = (String) headerData.get(i);
                        sb.append(columnName);
                        // Writes a comma between names and a newline after the last one. Column
                        // aliases are not quoted, so an alias containing a comma would shift the
                        // columns.
                        if (i != headerData.size() - 1) {

                            sb.append(",");
                        } else {
                            sb.append("\n");
                        }
                    }
                    os.write(sb.toString().getBytes("UTF-8"));
                }
            }

            // Chooses the export routine by view name. workbook and sxss_sheet are null for csv,
            // and each routine receives them whether or not they are used.
            if (viewName.equals("FirmVulVersionReport_RTab") || viewName.equals("FirmVulDeviceReport_RTab") || viewName.equals("FirmwareVulnerabilityReport_RTab") || viewName.equals("FirmVulCveReport_RTab")) {
                csvUtil.exportFVCveReport(paramMap, export_type, headerData, os,workbook,sxss_sheet);
            } else if (viewName.equals("FvFixTrendReport_RTab") || viewName.equals("FvFixTrendCveReport_RTab")) {
                csvUtil.exportFvTrendReport(paramMap, export_type, headerData, os,workbook,sxss_sheet);
            }else if(viewName.equals("FvDeviceVulnHistoryReport_RTab"))
            {
                csvUtil.exportDeviceVulnHistory(paramMap, export_type, headerData, os,workbook,sxss_sheet);
            }
            // An audit entry is written only when the export reaches this point without an
            // exception.
            String auditType = "Report Generated";
            String auditDesc = "Report - " + fileName + " - " + export_type;
            String remoteipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
            ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            // Close failures are swallowed so they cannot stop the completion push below.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                    LOGGER.fine("....OUtPUT STREAM CLOSED");
                }
            } catch (Exception e) {
            }
        }
        // tell the client the export has finished so it can re-enable the export icons
        try{
            HashMap json = new HashMap<>();
            NCMPushNotificationUtil.getInstance().alertInstantlyByContext("enableFvExportIcons", json, String.valueOf(currTime));
        }catch(Exception e){
            e.printStackTrace();
        }

    }


}
