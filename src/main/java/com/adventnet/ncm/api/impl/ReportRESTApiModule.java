package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.report.CustomReportUtil;
import com.adventnet.ncm.client.report.NCMCSVFile;
import com.adventnet.ncm.client.report.NCMReportPdfUtil;
import com.adventnet.ncm.client.report.NCMXSSFWorkBook;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * REST handlers for advanced inventory reports: listing, metadata, column details, paged grid rows
 * and file export. Every handler that takes a report_id checks it against the caller with
 * isAdvReportAllowed before touching the database, and returns right after sending the
 * unauthorized error.
 */
public class ReportRESTApiModule extends DefaultApiHandler
{

    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());
    public static final String HARDWARE_REPORT = "HardwareInventoryReport_RTab";
    CustomReportUtil reportUtil = CustomReportUtil.getInstance();

    public void getAdvReportMeta(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> report_meta = new HashMap<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            // A missing or non-numeric report_id makes Long.valueOf throw. That is caught below,
            // so an empty map is still sent as the response.
            Long report_id = Long.valueOf(params.request.getParameter("report_id"));
            if (!NCMUserMgmtUtil.getInstance().isAdvReportAllowed(report_id, params.csUId)) {
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }

            conn = relapi.getConnection();

            SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvancedReports"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "NAME"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "DESCRIPTION"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "TYPE"));

            Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"), report_id, 0);
            sq.setCriteria(criteria);

            ds = relapi.executeQuery(sq, conn);

            if (ds.next()) {
                report_meta.put("report_id", report_id);
                report_meta.put("report_name", ds.getValue("NAME"));
                report_meta.put("report_desc", ds.getValue("DESCRIPTION"));
                report_meta.put("report_type", ds.getValue("TYPE"));
            }
            // The grid column details are merged into the same map, so their keys can overwrite
            // the report_* entries.
            HashMap column_details = NCMInventoryColumnMgr.getInstance().getColumnsForGrid(report_id);
            report_meta.putAll(column_details);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // The response is sent even after an exception, so callers may receive an empty or partial
        // map.
        params.resp.sendMapResponse(params, report_meta);

    }

    public void getAdvReportDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String,Object> report_details = new HashMap<>();
        try {
            String report_id_str = params.request.getParameter("report_id");
            List<String> sel_column_ids = new ArrayList<>();
            // Without a report_id, the authorization check and the selected-column lookup are
            // skipped, and only the full column list is returned.
            if(report_id_str != null && !report_id_str.trim().equals("")) {
                Long report_id = Long.valueOf(report_id_str);
                if (!NCMUserMgmtUtil.getInstance().isAdvReportAllowed(report_id, params.csUId)) {
                    NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                    return;
                }

                report_details.putAll(NCMInventoryColumnMgr.getInstance().getAdvReportDetails(report_id));
                sel_column_ids = NCMInventoryColumnMgr.getInstance().getSelectedColumnsForReport(report_id);

                List sel_column_list = NCMInventoryColumnMgr.getInstance().getFilteredInvColumns(sel_column_ids);
                report_details.put("sel_columns_list", sel_column_list);
            }

            // sel_column_ids stays empty when no report_id is given, so getAllInvColumns gets
            // nothing to exclude or mark.
            report_details.put("columns_list", NCMInventoryColumnMgr.getInstance().getAllInvColumns(sel_column_ids));
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        params.resp.sendMapResponse(params, report_details);
    }

    public void exportAdvReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        OutputStream os = null;
        String export_type = "pdf";
        try {
            Long report_id = Long.valueOf(params.request.getParameter("report_id"));
            if (!NCMUserMgmtUtil.getInstance().isAdvReportAllowed(report_id, params.csUId)) {
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }

            conn = relapi.getConnection();

            Map<String, Object> reports_columns = NCMInventoryColumnMgr.getInstance().getReportColumns(report_id);
            List<String> column_ids = (List<String>) reports_columns.get("report_columns");
            HashMap headers = (HashMap) reports_columns.get("column_name_map");
            SelectQuery sq = NCMInventoryColumnMgr.getInstance().getAdvReportSQ(report_id, column_ids, Long.valueOf(params.csUId));

            if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
                Criteria criteria = sq.getCriteria();
                Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
                // Non-admin callers are limited to the resources returned for their userId. The
                // limit is ANDed onto any criteria the report query already has, so the report's
                // own filters still apply on top of it.
                Criteria resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
                if(criteria == null) {
                    criteria = resCriteria;
                } else {
                    criteria = criteria.and(resCriteria);
                }
                sq.setCriteria(criteria);
            }

            ds = relapi.executeQuery(sq, conn);

            List data_list = new ArrayList<>();
            while (ds.next()) {
                HashMap templist = new HashMap();
                Long resource_id = (Long) ds.getValue("RESOURCEID");
                templist.put("id", resource_id);
                for (String column_id : column_ids) {
                    // No continue here. The oper_type value is added, and then execution falls
                    // through so oper_status itself is also formatted and stored below. Export
                    // rows therefore carry both keys, while loadAdvReport uses different key names
                    // for the same pair.
                    if (column_id.equalsIgnoreCase("oper_status")) {
                        templist.put("oper_type", ds.getValue("oper_type"));
                    }
                    else if (column_id.equalsIgnoreCase("probe_name")) {
                        continue;
                    }
                    Object value = ds.getValue(column_id);
                    templist.put(column_id, NCMInventoryColumnMgr.getInstance().getFormattedValue(column_id, value));
                }

                // The probe_name column is skipped in the loop above, so this is the only place it
                // gets a value. It is filled only on a valid installation whose server role is 1;
                // otherwise the row has no probe_name key at all.
                if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                    templist.put("probe_name", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resource_id)));
                }

                data_list.add(templist);
            }
            HashMap report_details = (HashMap) NCMInventoryColumnMgr.getInstance().getAdvReportDetails(report_id);
            String fileName = (String) report_details.get("report_name");
            // The timestamp has no year, so names built in different years at the same moment
            // would be the same.
            SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
            // This .xlsx name is kept only when export_type matches none of the cases below. The
            // names built in the switch also replace '/' and '\' with '_'; for example "Core/Edge
            // Devices" becomes "Core_Edge_Devices", followed by the timestamp and the extension.
            String file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".xlsx";

            export_type = params.request.getParameter("export_type");

            switch (export_type) {
                case "xlsx":
                    file_on_server = fileName.replace(" ", "_").replace("/", "_").replace("\\", "_") + "_" + df.format(new Date()) + ".xlsx";
                    break;
                case "csv":
                    file_on_server = fileName.replace(" ", "_").replace("/", "_").replace("\\", "_") + "_" + df.format(new Date()) + ".csv";
                    break;
                case "pdf":
                    file_on_server = fileName.replace(" ", "_").replace("/", "_").replace("\\", "_") + "_" + df.format(new Date()) + ".pdf";
                    break;
            }

            // The file name is URL-encoded because it goes straight into the Content-Disposition
            // header.
            file_on_server = URLEncoder.encode(file_on_server, "UTF-8");

            res.setHeader("Pragma", "public");
            res.setHeader("Cache-Control", "max-age=0");

            if (export_type.equalsIgnoreCase("pdf")) {
                res.setContentType("application/pdf");
            }

            res.setHeader("Content-Disposition", "attachment; filename=" + file_on_server);
            // All headers are set before the stream is obtained, because once the body is written
            // they can no longer change.
            os = res.getOutputStream();
            String reportName = (String) report_details.get("report_name");
            // The sheet and report title use the same character replacement as the file name, but
            // they are not URL-encoded.
            reportName = reportName.replace(" ", "_").replace("/", "_").replace("\\", "_");

            switch (export_type) {
                case "xlsx":
                    NCMXSSFWorkBook work_book = new NCMXSSFWorkBook();
                    work_book.addSheet(reportName, column_ids, headers, data_list);
                    work_book.writeToStream(os, false);
                    break;
                case "csv":
                    NCMCSVFile csv_file = new NCMCSVFile(reportName, column_ids, headers, data_list);
                    csv_file.writeToStream(os, false);
                    break;
                case "pdf":
                    NCMReportPdfUtil ncmReportPdfUtil = new NCMReportPdfUtil();
                    ncmReportPdfUtil.generateAdvCustomReportPDF(report_details, column_ids, headers, data_list, file_on_server, params.csUId);
                    ncmReportPdfUtil.writePDFDataToStream(os, file_on_server);
                    break;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            // Flush and close failures are ignored, so a client that has already disconnected does
            // not raise an error from the finally block.
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                    LOGGER.fine("....OUtPUT STREAM CLOSED");
                }
            } catch (Exception e) {}
        }
        // This runs after the finally block, so it is counted even when the export failed. If the
        // failure happened before export_type was read, the key ends in the initial "pdf".
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("adv_report_export_" + export_type);
    }

    public void loadAdvReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        // The requested page number is echoed back before the query runs, so it is present even if
        // loading fails.
        resultMap.put("page", jqParams.ctx.pageNumber);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            Long report_id = Long.valueOf(params.request.getParameter("report_id"));
            if (!NCMUserMgmtUtil.getInstance().isAdvReportAllowed(report_id, params.csUId)) {
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }

            conn = relapi.getConnection();

            Map<String, Object> reports_columns = NCMInventoryColumnMgr.getInstance().getReportColumns(report_id);
            List<String> column_ids = (List<String>) reports_columns.get("report_columns");

            SelectQuery sq = NCMInventoryColumnMgr.getInstance().getAdvReportSQ(report_id, column_ids, Long.valueOf(params.csUId));
            if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
                Criteria criteria = sq.getCriteria();
                Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
                // Same resource restriction as in export. It has to be set before paging is added,
                // so the page is cut from rows the user may see.
                Criteria resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
                if(criteria == null) {
                    criteria = resCriteria;
                } else {
                    criteria = criteria.and(resCriteria);
                }
                sq.setCriteria(criteria);
            }

            // Runs after the criteria is final, so paging and sorting by RESOURCENAME work on the
            // restricted query.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, resultMap, new Column("NCMDevices", "RESOURCENAME"), true);

            ds = relapi.executeQuery(sq, conn);

            ArrayList drtList = new ArrayList();
            while (ds.next()) {
                HashMap templist = new HashMap();
                Long resource_id = (Long) ds.getValue("RESOURCEID");
                templist.put("id", resource_id);
                for (String column_id : column_ids) {
                    if (column_id.equalsIgnoreCase("oper_status")) {
                        // The grid expects upper-case OPERATIONTYPE and OPERATIONSTATUS keys
                        // instead of the raw column ids.
                        templist.put("OPERATIONTYPE",ds.getValue("oper_type"));
                        templist.put("OPERATIONSTATUS",ds.getValue("oper_status"));
                    }
                    else if(column_id.equalsIgnoreCase("probe_name")) {
                        continue;
                    }
                    else{
                        // A null cell is replaced with the localized "not available" text, so the
                        // grid never shows null. Export rows instead pass every value through
                        // getFormattedValue.
                        templist.put(column_id, ds.getValue(column_id) != null ? ds.getValue(column_id) : NmsUtil.GetString("webclient.general.notavailable"));
                    }
                }
                // Same rule as the export path: probe_name comes only from here, and only when the
                // installation is valid and the server role is 1.
                if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                    templist.put("probe_name", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resource_id)));
                }
                drtList.add(templist);
            }
            resultMap.put("rows", drtList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // The view is counted after the finally block, so failed loads are counted as well.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("adv_report_view");
        params.resp.sendMapResponse(params, resultMap);
    }

    public void getAdvReportList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        resultMap.put("page", jqParams.ctx.pageNumber);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvancedReports"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "REPORTID"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "NAME"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "DESCRIPTION"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "TYPE"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "IS_PUBLIC"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "IS_DEFAULT"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "LOGIN_ID"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "LAST_MODIFIED_TIME"));
            sq.addSelectColumn(new Column("AaaLogin", "NAME", "USER_NAME"));
            sq.addSelectColumn(new Column("NCMDeviceFilters", "FILTER_TYPE"));

            Join join1 = new Join("NCMAdvancedReports", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 1);
            sq.addJoin(join1);

            Join join2 = new Join("NCMAdvancedReports", "NCMAdvReportFilters", new String[]{"REPORTID"}, new String[]{"REPORTID"}, 1);
            sq.addJoin(join2);

            Join join3 = new Join("NCMAdvReportFilters", "NCMDeviceFilters", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 1);
            sq.addJoin(join3);

            Criteria criteria = null;
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
            if(!isAdminServer) {
                // Non-admins see reports they created plus all public ones. Admins get no criteria
                // and see every report.
                criteria = new Criteria(new Column("NCMAdvancedReports", "LOGIN_ID"), Long.valueOf(params.csUId), 0);
                criteria = criteria.or(new Column("NCMAdvancedReports", "IS_PUBLIC"), Boolean.TRUE, 0);
            }

            // A null criteria here means no filter, which is the admin case.
            sq.setCriteria(criteria);

            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMAdvancedReports", jqParams, resultMap, new Column("NCMAdvancedReports", "NAME"), true);

            ds = relapi.executeQuery(sq, conn);

            ArrayList drtList = new ArrayList();
            while(ds.next()){
                HashMap templist = new HashMap();
                Long report_id = (Long) ds.getValue("REPORTID");
                templist.put("id",report_id);
                templist.put("NAME",ds.getValue("NAME"));
                templist.put("DESCRIPTION",ds.getValue("DESCRIPTION"));
                templist.put("TYPE",ds.getValue("TYPE"));
                templist.put("IS_PUBLIC",ds.getValue("IS_PUBLIC"));

                // getAsBoolean and getAsLong are used here because these values drive the editable
                // rule below; the other columns are passed through unchanged.
                boolean isDefault = ds.getAsBoolean("IS_DEFAULT");
                templist.put("IS_DEFAULT",isDefault);
                Long reportCreatedLogin = ds.getAsLong("LOGIN_ID");
                // Default reports are never editable. An admin may edit any other report. A
                // non-admin may edit only reports whose LOGIN_ID equals their own csUId.
                boolean isEditable = isAdminServer ? !isDefault : !isDefault && reportCreatedLogin.equals(Long.valueOf(params.csUId));
                templist.put("IS_EDITABLE", isEditable);

                Object lastModifiedTime = ds.getValue("LAST_MODIFIED_TIME");
                // A null modification time is shown as "[NA]" instead of being left out.
                templist.put("LAST_MODIFIED_TIME", lastModifiedTime == null ? "[NA]" : lastModifiedTime);
                templist.put("USER_NAME",ds.getValue("USER_NAME"));
                templist.put("FILTER_TYPE",ds.getValue("FILTER_TYPE"));
                drtList.add(templist);
            }
            resultMap.put("rows", drtList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // Counted on every list request, including ones that fail.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("adv_report_inv");
        params.resp.sendMapResponse(params, resultMap);
    }


}
