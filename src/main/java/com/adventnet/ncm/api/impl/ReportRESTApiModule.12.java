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
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());

    /**
     * Builds the render details for the overall firmware vulnerability report: report time, PDF
     * export targets, title, and a usage counter increment. Failures are logged and whatever was
     * filled so far is returned.
     */
    public Map firmwareVulnerabilityCVERender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();

        try {
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateUserReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FirmwareVulnerabilityReport_RTab";
            details.put("EXPORT_PDF_URL", exportPDF);
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1] + "&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateUserReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "FirmwareVulnerabilityReport_RTab");
            details.put("TITLE", "Firmware Vulnerabilities Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("FirmwareVulnerability_report");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;

    }
    
    public void getFirmwareVulCVEReportRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmwareVulCVEReportRender(params));
    }

    /**
     * Builds the render details for the CVE view of the group report. When DG_ID is present, the
     * group list for the user is added first.
     */
    public Map firmwareVulCVEReportRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();

        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
                // An empty DG_ID is treated as group 0. A non-numeric value throws
                // NumberFormatException, which the catch below logs, so the map is returned
                // without any of the later keys.
                long dGroupID = "".equals(dGroupIdStr) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            }

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FirmVulCveReport_RTab&DEVICE_GROUP_ID=";
            // The split happens before the group id is appended, so EXPORT_PDF_LINK gets the query
            // part without the id, while EXPORT_PDF_URL carries it.
            String exportPDFUrl[] = exportPDF.split("\\?");
            exportPDF += dGroupIdStr;

            String exportCSV = "/NCMDGFirmVulCSVReport.csv?&CUSTOMIZE_DATA_VIEWNAME=FirmVulCveReport_RTab&REPORT_TYPE=CSV&fileName=FirmwareVulnerabilityReport&DEVICE_GROUP_ID=" + dGroupIdStr;
            details.put("EXPORT_CSV_URL", exportCSV);
            details.put("EXPORT_PDF_URL", exportPDF);
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1] + "&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "FirmVulCveReport_RTab");
            details.put("TITLE", "Firmware Vulnerabilities Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("FirmwareVulnerabilityDevice_report");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;

    }
    
    public void getFirmwareVulDeviceReportRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmwareVulDeviceReportRender(params));
    }

    /**
     * Builds the render details for the exposed-device view of the group report. Apart from the
     * view name and title, it matches the CVE view.
     */
    public Map firmwareVulDeviceReportRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();

        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
                // An empty DG_ID is treated as group 0. A non-numeric value throws here and the
                // catch returns the map without the later keys.
                long dGroupID = "".equals(dGroupIdStr) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            }

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FirmVulDeviceReport_RTab&DEVICE_GROUP_ID=";
            // The split happens before the group id is appended, so EXPORT_PDF_LINK holds only the
            // query part ending in "DEVICE_GROUP_ID=" followed by "&DG_ID=", leaving the id for
            // the client to fill in. EXPORT_PDF_URL carries the id.
            String exportPDFUrl[] = exportPDF.split("\\?");
            exportPDF += dGroupIdStr;

            String exportCSV = "/NCMDGFirmVulCSVReport.csv?&CUSTOMIZE_DATA_VIEWNAME=FirmVulDeviceReport_RTab&REPORT_TYPE=CSV&fileName=FirmwareVulnerabilityReport&DEVICE_GROUP_ID=" + dGroupIdStr;
            details.put("EXPORT_CSV_URL", exportCSV);
            details.put("EXPORT_PDF_URL", exportPDF);
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1] + "&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "FirmVulDeviceReport_RTab");
            details.put("TITLE", "Firmware Vulnerabilities Exposed Device Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("FirmwareVulnerabilityDevice_report");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;

    }

    public void getFirmwareVulVersionReportRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmwareVulVersionReportRender(params));
    }

    /**
     * Builds the render details for the version distribution view of the group report. Apart from
     * the view name and title, it matches the CVE view.
     */
    public Map firmwareVulVersionReportRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();

        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
                // An empty DG_ID is treated as group 0. A non-numeric value throws here and the
                // catch returns the map without the later keys.
                long dGroupID = "".equals(dGroupIdStr) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            }

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FirmVulVersionReport_RTab&DEVICE_GROUP_ID=";
            // The split happens before the group id is appended, so EXPORT_PDF_LINK gets the query
            // part without the id, while EXPORT_PDF_URL carries it.
            String exportPDFUrl[] = exportPDF.split("\\?");
            exportPDF += dGroupIdStr;

            String exportCSV = "/NCMDGFirmVulCSVReport.csv?&CUSTOMIZE_DATA_VIEWNAME=FirmVulVersionReport_RTab&REPORT_TYPE=CSV&fileName=FirmwareVulnerabilityReport&DEVICE_GROUP_ID=" + dGroupIdStr;
            details.put("EXPORT_CSV_URL", exportCSV);
            details.put("EXPORT_PDF_URL", exportPDF);
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1] + "&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "FirmVulVersionReport_RTab");
            details.put("TITLE", "Firmware Vulnerabilities Version Distribution Report");
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("FirmwareVulnerabilityDevice_report");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Configuration Change Pre Renders ", e);
        }
        return details;

    }

    /**
     * Sends two area series, total and fixed counts per day, for the trend graph, optionally
     * limited to one CVE and always limited to the requested time range.
     */
    public void getFVDailyTrendGraphData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        HashMap resultData = new HashMap();
        // LinkedHashMap keeps keys in first-seen order, which follows the ascending DATE sort
        // below, so both series come out in date order without resorting.
        HashMap<Long,Long> totalCount = new LinkedHashMap();
        HashMap<Long,Long> fixedCount = new LinkedHashMap();
        boolean isCveSelected = false;
        try
        {
            String cve = params.request.getParameter("CVEID");
            // A blank CVEID counts as no selection. This flag also picks the series labels further
            // down.
            isCveSelected = cve != null && !cve.equals("");
            Criteria timeCriteria =  NCMReportsQueryUtil.getTimeCriteria(params.request,"NCMFVFixTrend","DATE");
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            SelectQuery sQuery = new SelectQueryImpl(new Table("NCMFVFixTrend"));
            sQuery.addSelectColumn(new Column("NCMFVFixTrend","DATE"));
            sQuery.addSelectColumn(new Column("NCMFVFixTrend","TOTAL_DEVICES_COUNT"));
            sQuery.addSelectColumn(new Column("NCMFVFixTrend","FIXED_DEVICES_COUNT"));
            if(isCveSelected) {
                Join join1 = new Join("NCMFVFixTrend","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},2);
                sQuery.addJoin(join1);
                Criteria cveCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS","CVEID"),cve.trim(),0,false);
                sQuery.setCriteria(cveCri);
            }
            // Combines the CVE filter, if one was set, with the time range. Without a CVE the time
            // range alone applies.
            sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sQuery.getCriteria(),timeCriteria));
            sQuery.addSortColumn(new SortColumn("NCMFVFixTrend","DATE",true));
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);
                while (ds.next()) {
                    // The DATE value is expected to be a Timestamp. Any other type throws here and
                    // ends the fetch through the catch below.
                    Long date = ((Timestamp)ds.getValue("DATE")).getTime();
                    Long totalDeviceCount = ds.getAsLong("TOTAL_DEVICES_COUNT");
                    Long fixedDeviceCount = ds.getAsLong("FIXED_DEVICES_COUNT");

                    // Calculate totalCount
                    Long previousTotalCount = 0L;
                    if (totalCount.containsKey(date)) {
                        previousTotalCount = totalCount.get(date);
                    }
                    totalCount.put(date, previousTotalCount + totalDeviceCount);

                    // Calculate fixedCount
                    Long previousFixedCount = 0L;
                    if (fixedCount.containsKey(date)) {
                        previousFixedCount = fixedCount.get(date);
                    }
                    fixedCount.put(date, previousFixedCount + fixedDeviceCount);
                }
            } catch (Exception e) {
                LOGGER.severe("Error occurred while fetching Vendor Details from creator Firmware Vulnerability" + e);
                e.printStackTrace();
            }
            finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Data for Total Vuln graph
        JSONArray seriesArray = new JSONArray();
        JSONObject seriesObjectOne = new JSONObject();
        seriesObjectOne.put("type", "area");
        seriesObjectOne.put("seriesname", isCveSelected ? NmsUtil.GetString("opm.advreports.meraki.count.alldevices") : NmsUtil.GetString("ncm.firmvuln.totalVuln"));
        JSONArray seriesDataArrOne = new JSONArray();
        for(Long date : totalCount.keySet()) {
            JSONArray eachDataArr = new JSONArray();
            eachDataArr.put(NCMFirmwareVulnerabilityUtil.getStartOfDay(date));
            eachDataArr.put(totalCount.get(date));
            seriesDataArrOne.put(eachDataArr);
        }
        // "data" is an array holding one array of [startOfDay, count] pairs, not the pairs
        // directly.
        seriesObjectOne.put("data", new JSONArray().put(seriesDataArrOne));

        // Data for NoOfFixedVuln graph
        JSONObject seriesObjectTwo = new JSONObject();
        seriesObjectTwo.put("type", "area");
        seriesObjectTwo.put("seriesname", isCveSelected ? NmsUtil.GetString("jsp.report.FVFixedDevice") : NmsUtil.GetString("jsp.report.FVFixedCount"));
        JSONArray seriesDataArrTwo = new JSONArray();
        for(Long date : fixedCount.keySet()) {
            JSONArray eachDataArr = new JSONArray();
            eachDataArr.put(NCMFirmwareVulnerabilityUtil.getStartOfDay(date));
            eachDataArr.put(fixedCount.get(date));
            seriesDataArrTwo.put(eachDataArr);
        }
        // The same nesting as the first series: one array wrapping the list of [startOfDay, count]
        // pairs.
        seriesObjectTwo.put("data", new JSONArray().put(seriesDataArrTwo));

        seriesArray.put(seriesObjectOne);
        seriesArray.put(seriesObjectTwo);

        resultData.put("data", seriesArray);
        params.resp.sendMapResponse(params, resultData);
    }

    /**
     * Sends one page of per-day trend rows for the grid, each with its CVE and a flag that says
     * whether a sub-grid may be opened.
     */
    public void getFVDailyTrendData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        HashMap resultData = new HashMap();
        try
        {
            Criteria timeCriteria =  NCMReportsQueryUtil.getTimeCriteria(params.request,"NCMFVFixTrend","DATE");
            // The handler requires grid paging parameters. Any other params type makes this cast
            // throw, and the outer catch then sends an empty result.
            JQGridRequestParams jqParams = (JQGridRequestParams)params;
            String cve = params.request.getParameter("CVEID");
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            SelectQuery sQuery = new SelectQueryImpl(new Table("NCMFVFixTrend"));
            sQuery.addSelectColumn(new Column("NCMFVFixTrend","TREND_ID"));
            sQuery.addSelectColumn(new Column("NCMFVFixTrend","DATE"));
            sQuery.addSelectColumn(new Column("NCMFVFixTrend","TOTAL_DEVICES_COUNT"));
            sQuery.addSelectColumn(new Column("NCMFVFixTrend","FIXED_DEVICES_COUNT"));
            sQuery.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
            sQuery.setCriteria(timeCriteria);
            Join join1 = new Join("NCMFVFixTrend","NCMFVVULNERABILITYDETAILS",new String[]{"VULID"},new String[]{"VULID"},2);
            sQuery.addJoin(join1);
            // Rows are always joined to vulnerability details so CVEID can be shown. A non-blank
            // CVEID further narrows the rows to that one CVE.
            if(cve != null && !cve.equals("")) {
                Criteria cveCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS","CVEID"),cve.trim(),0,false);
                sQuery.setCriteria(sQuery.getCriteria().and(cveCri));
            }
            // Applies the grid's paging and sorting to the query and records paging details into
            // resultData before the rows are fetched.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sQuery, "NCMFVFixTrend", jqParams, resultData, new Column("NCMFVFixTrend","DATE"), false);

            try {
                Long fvDataRetainDays = Long.valueOf(SystemProperties.getInstance().get("FV_HISTORY_RETAIN_DAYS", "30"));
                ArrayList rowList = new ArrayList();
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);
                while(ds.next())
                {
                    HashMap currRowMap = new HashMap();
                    String date = ds.getAsString("DATE");
                    Long totalDeviceCount = ds.getAsLong("TOTAL_DEVICES_COUNT");
                    Long fixedDeviceCount = ds.getAsLong("FIXED_DEVICES_COUNT");

                    currRowMap.put("id",ds.getAsLong("TREND_ID"));
                    currRowMap.put("DATE", NCMFirmwareVulnerabilityUtil.getFormattedDate(date));
                    currRowMap.put("CVEID",ds.getValue("CVEID"));
                    currRowMap.put("TOTAL_DEVICES_COUNT", totalDeviceCount);
                    currRowMap.put("FIXED_DEVICES_COUNT", fixedDeviceCount);

                    boolean showSubGrid = true;
                    // Rows older than FV_HISTORY_RETAIN_DAYS (30 when the property is unset) get
                    // no sub-grid, since their detail history is past the retention window. For
                    // example, a row 45 days old with the default gives false.
                    if(NCMFirmwareVulnerabilityUtil.getDaysCount(date) > fvDataRetainDays) {
                        showSubGrid = false;
                    }
                    currRowMap.put("showSubGrid", showSubGrid);

                    rowList.add(currRowMap);
                }
                // "rows" is only set when the whole fetch succeeds. On a failure the response
                // carries the paging details without rows.
                resultData.put("rows",rowList);
            } catch (Exception e) {
                LOGGER.severe("Error occurred while fetching Vendor Details from creator Firmware Vulnerability" + e);
                e.printStackTrace();
            }
            finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        params.resp.sendMapResponse(params, resultData);
    }

}
