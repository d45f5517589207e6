/*
 * Answers the report requests of a REST API handler. Each public handler with the
 * (ApiRequestParams, HttpServletRequest, HttpServletResponse) signature does one of two things: it
 * builds a map and hands it to params.resp.sendMapResponse, often through a same-named helper that
 * returns the map so other callers can reuse it, or it streams a PDF, CSV or XLSX file straight to
 * the servlet output stream. Queries are built with the SelectQuery and Criteria API and run
 * either on a pooled Connection, whose DataSet and Connection are closed in finally blocks, or
 * through Persistence. Before reading data, many handlers check the caller's rights and, for users
 * not on the admin server, narrow rows to the resource ids from getAvailableResourcesInfoForUser.
 * Pre-render helpers only fill titles, view names and export URLs, while the advanced-report
 * handlers add, edit and delete rows and write the outcome to the user audit.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.NCMClientPropsUtil;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.report.CustomReportUtil;
import com.adventnet.ncm.client.report.NCMCSVFile;
import com.adventnet.ncm.client.report.NCMReportCSVGenerator;
import com.adventnet.ncm.client.report.NCMReportCSVUtil;
import com.adventnet.ncm.client.report.NCMReportPdfUtil;
import com.adventnet.ncm.client.report.NCMReportXLSGenerator;
import com.adventnet.ncm.client.report.NCMReportXLSUtil;
import com.adventnet.ncm.client.report.NCMXSSFWorkBook;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.client.report.ScheduleReportPdfGenerator;
import com.adventnet.ncm.client.util.GraphUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;
import com.adventnet.ncm.reporting.utils.ReportUtils;
import com.adventnet.ncm.util.EOLUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.utilities.BackupConfigUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.jfree.data.DefaultCategoryDataset;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReportRESTApiModule extends DefaultApiHandler
{

    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());
    /**
     * Holds the view name that networkInvReport also writes literally into its CSV and PDF export
     * URLs and into CUSTOMIZE_DATA_VIEWNAME.
     */
    public static final String HARDWARE_REPORT = "HardwareInventoryReport_RTab";
    /**
     * One CustomReportUtil instance per handler object, taken from getInstance when the handler is
     * built. The custom-report handlers, retainAccessibleDevices,
     * getSelectedDevicesOfCustomReports and complianceCRDetails read definitions, device groups
     * and column lists through it, while some calls in this class reach CustomReportUtil's static
     * methods directly.
     */
    CustomReportUtil reportUtil = CustomReportUtil.getInstance();

    /**
     * Sends the header of one advanced report (report_id, report_name, report_desc, report_type)
     * merged with the grid column layout from NCMInventoryColumnMgr, so the client can draw the
     * grid before loadAdvReport supplies rows. The access check runs before a connection is taken.
     * On refusal sendUnauthorizedError answers the request and the method returns, so the map
     * response below is not sent a second time.
     */
    public void getAdvReportMeta(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String, Object> report_meta = new HashMap<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            // Parsed inside the try: a missing or non-numeric report_id raises
            // NumberFormatException, which is logged, and the client then receives an empty map
            // rather than an error.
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

            // Operator 0 compares REPORTID for equality with the requested id; REPORTID identifies
            // one report, so at most one row is expected.
            Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"), report_id, 0);
            sq.setCriteria(criteria);

            ds = relapi.executeQuery(sq, conn);

            // Only the first row is read. If the id matches no report the four report_* keys stay
            // absent, yet the column details below are still added and sent.
            if (ds.next()) {
                report_meta.put("report_id", report_id);
                report_meta.put("report_name", ds.getValue("NAME"));
                report_meta.put("report_desc", ds.getValue("DESCRIPTION"));
                report_meta.put("report_type", ds.getValue("TYPE"));
            }
            // getColumnsForGrid is keyed by report id alone; its entries are merged into the same
            // map so one response carries both the report header and the column layout.
            HashMap column_details = NCMInventoryColumnMgr.getInstance().getColumnsForGrid(report_id);
            report_meta.putAll(column_details);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            // Closed in finally so the connection is released when the query or column lookup
            // throws, and also on the early unauthorized return.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // Runs after success and after a logged exception alike; after an exception the map
        // carries only the keys filled before the failure, possibly none.
        params.resp.sendMapResponse(params, report_meta);

    }

    /**
     * Feeds the advanced-report editor. For an existing report it adds the stored details and the
     * ids of the selected columns resolved to column entries (sel_columns_list). In every case it
     * adds columns_list from getAllInvColumns, which receives the selected ids. With no report_id,
     * or a blank one, no access check runs because nothing stored is read, and columns_list is
     * built from an empty selection.
     */
    public void getAdvReportDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String,Object> report_details = new HashMap<>();
        try {
            String report_id_str = params.request.getParameter("report_id");
            List<String> sel_column_ids = new ArrayList<>();
            if(report_id_str != null && !report_id_str.trim().equals("")) {
                Long report_id = Long.valueOf(report_id_str);
                if (!NCMUserMgmtUtil.getInstance().isAdvReportAllowed(report_id, params.csUId)) {
                    NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                    return;
                }

                // getAdvReportDetails returns the stored report fields; putAll copies them into
                // the response so they sit beside the column lists under their own keys.
                report_details.putAll(NCMInventoryColumnMgr.getInstance().getAdvReportDetails(report_id));
                sel_column_ids = NCMInventoryColumnMgr.getInstance().getSelectedColumnsForReport(report_id);

                // getFilteredInvColumns turns the id strings into the column entries that the
                // editor shows as already chosen.
                List sel_column_list = NCMInventoryColumnMgr.getInstance().getFilteredInvColumns(sel_column_ids);
                report_details.put("sel_columns_list", sel_column_list);
            }

            // Reached for new and existing reports alike; for a new report sel_column_ids is still
            // the empty list created above, never null.
            report_details.put("columns_list", NCMInventoryColumnMgr.getInstance().getAllInvColumns(sel_column_ids));
        }catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        // Sent even when an exception was logged, in which case the map may hold only part of the
        // keys.
        params.resp.sendMapResponse(params, report_details);
    }

    /**
     * Streams one advanced report as an attachment. After the access check it loads the report's
     * ordered column ids and their display names, then runs the report query, narrowed to the
     * caller's resources off the admin server. Each row becomes a map keyed by column id with
     * values passed through getFormattedValue, and export_type then picks the file name, headers
     * and writer. Database resources are closed before the output stream is flushed, and a usage
     * statistic named after the export type is recorded unless the request was refused.
     */
    public void exportAdvReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        OutputStream os = null;
        // Starts as pdf so the statistics key after the finally block has a value even if the
        // request fails before export_type is read from the request.
        String export_type = "pdf";
        try {
            Long report_id = Long.valueOf(params.request.getParameter("report_id"));
            if (!NCMUserMgmtUtil.getInstance().isAdvReportAllowed(report_id, params.csUId)) {
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }

            conn = relapi.getConnection();

            Map<String, Object> reports_columns = NCMInventoryColumnMgr.getInstance().getReportColumns(report_id);
            // column_ids fixes both which values are read from each row and the column order in
            // the exported file; headers maps each id to the display name used for the header row.
            List<String> column_ids = (List<String>) reports_columns.get("report_columns");
            HashMap headers = (HashMap) reports_columns.get("column_name_map");
            // getAdvReportSQ builds the query from the report's filters and columns; the caller's
            // id is passed along, so the query may already carry user-specific conditions.
            SelectQuery sq = NCMInventoryColumnMgr.getInstance().getAdvReportSQ(report_id, column_ids, Long.valueOf(params.csUId));

            // Users who are not on the admin server see only the resources returned by
            // getAvailableResourcesInfoForUser. The keys go into an operator 8 (in) condition on
            // NCMDevices.RESOURCEID, which replaces a null criteria or is ANDed onto the report's
            // own. For example, with reachable resources 11 and 12 and a report filter F, the
            // query ends up as F AND RESOURCEID in (11, 12).
            if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
                Criteria criteria = sq.getCriteria();
                Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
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
                // Every row map carries the resource id under "id" whatever columns the report
                // selected.
                Long resource_id = (Long) ds.getValue("RESOURCEID");
                templist.put("id", resource_id);
                for (String column_id : column_ids) {
                    // For oper_status the operation type is stored as well, and since that branch
                    // does not continue, oper_status itself is then formatted and stored like any
                    // other column. probe_name is skipped here because it is filled per device
                    // below instead of being read from the query.
                    if (column_id.equalsIgnoreCase("oper_status")) {
                        templist.put("oper_type", ds.getValue("oper_type"));
                    }
                    else if (column_id.equalsIgnoreCase("probe_name")) {
                        continue;
                    }
                    Object value = ds.getValue(column_id);
                    templist.put(column_id, NCMInventoryColumnMgr.getInstance().getFormattedValue(column_id, value));
                }

                // Probe names are looked up per device only when NCMEEUtil reports a valid
                // installation and NmsUtil.getServerRole() returns 1; otherwise the probe_name key
                // is left out of the row.
                if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                    templist.put("probe_name", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resource_id)));
                }

                data_list.add(templist);
            }
            HashMap report_details = (HashMap) NCMInventoryColumnMgr.getInstance().getAdvReportDetails(report_id);
            String fileName = (String) report_details.get("report_name");
            SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
            // Default name if export_type matches none of the cases below. Each case replaces
            // spaces, slashes and backslashes with underscores, then adds a MMM_d_H_mm_ss
            // timestamp and the extension. A report named "Core / Edge" exported as pdf thus
            // becomes Core___Edge_ followed by the timestamp and .pdf.
            String file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".xlsx";

            // Read again from the request; a missing export_type makes the switch below throw
            // NullPointerException, which the catch logs, so nothing is written to the response
            // and the statistics key ends in null.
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

            // URL-encoded for the Content-Disposition header; because spaces were already
            // replaced, no + signs come from them.
            file_on_server = URLEncoder.encode(file_on_server, "UTF-8");

            res.setHeader("Pragma", "public");
            res.setHeader("Cache-Control", "max-age=0");

            // Only pdf gets an explicit content type in this method; the xlsx and csv paths leave
            // it unset here.
            if (export_type.equalsIgnoreCase("pdf")) {
                res.setContentType("application/pdf");
            }

            res.setHeader("Content-Disposition", "attachment; filename=" + file_on_server);
            os = res.getOutputStream();
            // The sheet name, CSV name and PDF input use the report name with the same underscore
            // replacements, but without the timestamp or URL encoding.
            String reportName = (String) report_details.get("report_name");
            reportName = reportName.replace(" ", "_").replace("/", "_").replace("\\", "_");

            switch (export_type) {
                case "xlsx":
                    // The same column_ids, headers and data_list feed each of the three writers,
                    // so all formats carry the same columns in the same order.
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
                    // The PDF is generated under the encoded file name and then copied to the
                    // response by writePDFDataToStream with that same name, so both calls must use
                    // the identical string.
                    ncmReportPdfUtil.generateAdvCustomReportPDF(report_details, column_ids, headers, data_list, file_on_server, params.csUId);
                    ncmReportPdfUtil.writePDFDataToStream(os, file_on_server);
                    break;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            try {
                if (os != null) {
                    os.flush();
                    os.close();
                    LOGGER.fine("....OUtPUT STREAM CLOSED");
                }
            } catch (Exception e) {}
        }
        // Reached after success and after a logged failure, but not after the unauthorized return,
        // which leaves the method from inside the try.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("adv_report_export_" + export_type);
    }

    /**
     * Serves one grid page of an advanced report. It repeats the access check, query construction
     * and resource narrowing of exportAdvReport. addPagingContextDetails then applies the grid's
     * paging and sorting, with RESOURCENAME as its column argument, and records paging figures in
     * resultMap. Values are sent unformatted, with nulls replaced by the localized not-available
     * text.
     */
    public void loadAdvReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map<String,Object> resultMap = new HashMap<String,Object>();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        // The requested page number goes into the map first so the grid gets it back even when the
        // query fails.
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
                Criteria resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
                if(criteria == null) {
                    criteria = resCriteria;
                } else {
                    criteria = criteria.and(resCriteria);
                }
                sq.setCriteria(criteria);
            }

            // Runs after the resource criteria are set, so paging figures computed from the query
            // reflect only rows the user may see.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, resultMap, new Column("NCMDevices", "RESOURCENAME"), true);

            ds = relapi.executeQuery(sq, conn);

            ArrayList drtList = new ArrayList();
            while (ds.next()) {
                HashMap templist = new HashMap();
                Long resource_id = (Long) ds.getValue("RESOURCEID");
                templist.put("id", resource_id);
                for (String column_id : column_ids) {
                    if (column_id.equalsIgnoreCase("oper_status")) {
                        // The grid expects operation type and status under OPERATIONTYPE and
                        // OPERATIONSTATUS, so this column is split into those two keys and is not
                        // stored under its own id.
                        templist.put("OPERATIONTYPE",ds.getValue("oper_type"));
                        templist.put("OPERATIONSTATUS",ds.getValue("oper_status"));
                    }
                    else if(column_id.equalsIgnoreCase("probe_name")) {
                        continue;
                    }
                    else{
                        // A null column value is shown as the localized
                        // webclient.general.notavailable string rather than an empty cell.
                        templist.put(column_id, ds.getValue(column_id) != null ? ds.getValue(column_id) : NmsUtil.GetString("webclient.general.notavailable"));
                    }
                }
                if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
                    templist.put("probe_name", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resource_id)));
                }
                drtList.add(templist);
            }
            // rows is set only when the loop finishes; after an exception the grid receives page
            // and any paging keys without rows.
            resultMap.put("rows", drtList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // Counted even when the query failed, but skipped on the unauthorized early return.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("adv_report_view");
        params.resp.sendMapResponse(params, resultMap);
    }

    /**
     * Lists advanced reports for the report grid, joined with the creator's login name and the
     * type of the report's device filter. On the admin server every report is listed; otherwise
     * only reports created by the caller or marked public. Each row also gets IS_EDITABLE:
     * admin-server users may edit any non-default report, other users only the non-default reports
     * they created.
     */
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

            // LOGIN_ID links the report to its creator in AaaLogin, which gives USER_NAME;
            // REPORTID and FILTER_ID chain through NCMAdvReportFilters to NCMDeviceFilters for
            // FILTER_TYPE.
            Join join1 = new Join("NCMAdvancedReports", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 1);
            sq.addJoin(join1);

            Join join2 = new Join("NCMAdvancedReports", "NCMAdvReportFilters", new String[]{"REPORTID"}, new String[]{"REPORTID"}, 1);
            sq.addJoin(join2);

            Join join3 = new Join("NCMAdvReportFilters", "NCMDeviceFilters", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 1);
            sq.addJoin(join3);

            Criteria criteria = null;
            // Evaluated once and reused inside the loop for IS_EDITABLE.
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
            if(!isAdminServer) {
                // Matches LOGIN_ID equal to the caller OR IS_PUBLIC true. On the admin server
                // criteria stays null, so no condition is placed on the reports.
                criteria = new Criteria(new Column("NCMAdvancedReports", "LOGIN_ID"), Long.valueOf(params.csUId), 0);
                criteria = criteria.or(new Column("NCMAdvancedReports", "IS_PUBLIC"), Boolean.TRUE, 0);
            }

            sq.setCriteria(criteria);

            // Paging uses NAME as its column argument; page figures land in resultMap next to
            // page.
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

                boolean isDefault = ds.getAsBoolean("IS_DEFAULT");
                templist.put("IS_DEFAULT",isDefault);
                Long reportCreatedLogin = ds.getAsLong("LOGIN_ID");
                // Example: a non-admin caller with id 5 sees a public, non-default report created
                // by id 7, and isEditable is false because the creator differs. The same row is
                // editable for an admin-server user, and a default report is not editable for
                // anyone.
                boolean isEditable = isAdminServer ? !isDefault : !isDefault && reportCreatedLogin.equals(Long.valueOf(params.csUId));
                templist.put("IS_EDITABLE", isEditable);

                Object lastModifiedTime = ds.getValue("LAST_MODIFIED_TIME");
                // Reports without a modification time show the literal [NA] instead of null.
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
        // Counted for every call that reaches this point, including ones whose query failed.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("adv_report_inv");
        params.resp.sendMapResponse(params, resultMap);
    }

	/**
	 * REST operations for advanced reports: deleting, adding and editing them,
	 * including permission checks, XSS screening of criteria, and audit logging.
	 */


    /**
     * Deletes the given advanced reports. Every report is checked for the user's access
     * before anything is deleted; default reports are never deleted.
     */
    public void deleteAdvReport (ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception 
    {
        // details, msgKey and isSuccessMsg start as success and only the catch overwrites them, so
        // the response carries either the success text or the failure text.
        HashMap details = new HashMap();
        String msgKey = "ncm.AdvReportDeleteSuccess";
        boolean isSuccessMsg = true;
        
        // Parsed before the try, so a malformed report_id parameter propagates out of the method
        // instead of producing a failure message.
        Long[] reportIDArr = RESTApiQueryUtil.getInstance().getAsLongArray( params.request.getParameter( "report_id" ) );        
        String statusMessage = "";
        String remoteipAddress = "";
        
        try {
            // Resolved first so both the restriction audit and the final audit carry the caller's
            // host.
            remoteipAddress = ImportUsersUtil.getRemoteHost( params.request.getRemoteAddr() );
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // Every id is checked before any delete is issued. The first refused id answers with
            // sendUnauthorizedError, writes an audit naming that report (HTML-encoded) and
            // returns, so no report in the request is deleted and no map response follows.
            for(int index=0; index<reportIDArr.length; index++){
                if ( !NCMUserMgmtUtil.getInstance().isAdvReportAllowed(reportIDArr[index], params.csUId) ) {
                    NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                    String reportName = NCMInventoryColumnMgr.getInstance().getAdvReportName(reportIDArr[index]);
                    String message = MessageFormat.format( NmsUtil.GetString( "ncm.AdvReportDeleteRestriction" ), IAMEncoder.encodeHTML( reportName ) );
                    ImportUsersUtil.userAudit( IAMEncoder.encodeHTML( params.userName ), "N/A", remoteipAddress, NmsUtil.GetString( "ncm.AdvReport.deleteAudit" ), message );
                    return;
                }
            }
            // 0 = equal, 8 = in
            Criteria def_report_cri = new Criteria(new Column("NCMAdvancedReports", "IS_DEFAULT"),Boolean.valueOf(false),0);
            // One statement deletes the requested ids at once. The IS_DEFAULT false condition
            // leaves default reports among the ids in place while the rest are deleted, and the
            // response still reports success. For ids 3 and 9 where 9 is a default report, only 3
            // is removed.
            Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"),reportIDArr,8).and(def_report_cri);
            persistence.delete( criteria );
        } catch ( Exception e ) {
            LOGGER.log( Level.SEVERE, "Exception while deleting advanced report : ", e );
            msgKey = "ncm.AdvReport.delete.failure";
            isSuccessMsg = false;
            // On failure the message switches to the failure key and the surrounding transaction
            // is marked for rollback.
            NCMClientUtil.markTransactionForRollback();
        } 
        // Looked up after the try so the audit entry and the response carry the same localized
        // text.
        statusMessage = NmsUtil.GetString( msgKey );
        
        // Making audit for the delete operation
        ImportUsersUtil.userAudit( IAMEncoder.encodeHTML( params.userName ), "N/A", remoteipAddress, NmsUtil.GetString( "ncm.AdvReport.deleteAudit" ), statusMessage );
        details.put("statusMsg", statusMessage);
        details.put("isSuccess", isSuccessMsg);
        params.resp.sendMapResponse( params, details );
    }
    
    /**
     * Creates an advanced report, audits the outcome and sends it as the response.
     */
    public void addAdvReport ( ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception 
    {
        // createAdvancedReport catches its own failures and reports them in statusMsg, so the
        // audit, the usage counter and the response run for successful and failed additions alike.
        Map response = createAdvancedReport( params );
        String remoteipAddress = ImportUsersUtil.getRemoteHost( params.request.getRemoteAddr() );
        String statusMessage = ( String )response.get("statusMsg");
        ImportUsersUtil.userAudit( IAMEncoder.encodeHTML( params.userName ), "N/A", remoteipAddress, NmsUtil.GetString( "ncm.AdvReport.addAudit" ), statusMessage );
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("adv_report_add");
        params.resp.sendMapResponse( params, response ); 
    }

    /** 
     * Creates an advanced report.
     * The steps are:
     * Reject criteria containing XSS strings.
     * Check whether the report already exists. If yes return "ncm.AdvReportAddDuplicate".
     * Else, copy the device filter of the inventory and associate it to the report. If that fails, "ncm.AdvReportFailure" is returned.
     * Based on report type insert into the matching reports table.
     * Finally insert the selected columns and the filter_id for the report.
     */
    private Map createAdvancedReport( ApiRequestParams params ) throws Exception {
        // Every exit returns this map with statusMsg and isSuccess. Validation failures return
        // early, and exceptions fall to the catch, which sets the failure key.
        HashMap details = new HashMap();
        String msgKey = "ncm.AdvReportAddSuccess";
        boolean isSuccessMsg = true;
        String reportName = null;
        try  {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            params.request.getParameter( "filter_type");
            reportName = params.request.getParameter( "report_name" );
            String description = params.request.getParameter( "report_desc" );
            // Boolean.valueOf yields false for a missing value or any text other than true in any
            // letter case, so a report is private unless is_public is sent as true.
            Boolean isPublic = Boolean.valueOf( params.request.getParameter( "is_public" ) );
            // An empty or missing report_type defaults to NETWORK, the only type that adds a row
            // to a type-specific table below.
            String type = params.request.getParameter( "report_type" );
            if (type == null || "".equals(type)) {
                type = "NETWORK";
            }
            // criteria_list is optional. When present it must be a JSON array of objects, each
            // carrying column_id, value, condition and comparator as strings; otherwise getString
            // throws and the catch reports a failure.
            String criteriaList = params.request.getParameter( "criteria_list" );
            if (criteriaList != null) {
                JSONArray arr = new JSONArray(criteriaList);
                // The index only advances past an entry that passes. The first entry in which any
                // of the four fields trips XSSUtil.detectXSS ends the method with the XSS message
                // before any row is written.
                for (int i = 0; i < arr.length(); ) {
                    JSONObject obj= (JSONObject)arr.get(i);
	            String field = obj.getString("column_id");
	            String value = obj.getString("value");
	            String condition = obj.getString("condition");
	            String comparator = obj.getString("comparator");
	            if(XSSUtil.detectXSS(field) || XSSUtil.detectXSS(value) || XSSUtil.detectXSS(condition) || XSSUtil.detectXSS(comparator)) {
                        isSuccessMsg = false;
                        //@ if request contains XSS string, return an error
                        details.put("statusMsg", NmsUtil.GetString( "opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY" ));
                        details.put("isSuccess", isSuccessMsg);
                        LOGGER.log(Level.SEVERE, "XSS Attempted in Add report");
                        return details; 
	            }
                    i++;
                }
            }
            // The name must not already appear in the NAME column of NCMAdvancedReports; a
            // duplicate returns the duplicate message with the HTML-encoded name and writes
            // nothing.
            if ( !RESTApiQueryUtil.getInstance().isUniqueColumn( "NCMAdvancedReports", "NAME", reportName ) ) {
                isSuccessMsg = false;
                msgKey = "ncm.AdvReportAddDuplicate";
                details.put("statusMsg", MessageFormat.format(NmsUtil.GetString( msgKey ), IAMEncoder.encodeHTML( reportName )));
                details.put("isSuccess", isSuccessMsg);
                return details;
            }
            //@ Copy filters of selected inventory into report
            Long filter_id = NCMInventoryColumnMgr.getInstance().addDeviceFilter( params );
            if (filter_id <= 0L) {
                throw new NCMException("Unauthorized Access");
            }
            Row report_row = new Row( "NCMAdvancedReports" );
            report_row.set("NAME", reportName );
            report_row.set("DESCRIPTION", description );
            // The creating user is stored as LOGIN_ID, which getAdvReportList later uses for
            // visibility and IS_EDITABLE.
            report_row.set("LOGIN_ID", Long.valueOf( params.csUId ) );
            report_row.set("TYPE", (type != null && !"".equals(type)) ? type : "NETWORK" );
            Timestamp timestamp = new Timestamp( new Date().getTime() );
            report_row.set( "LAST_MODIFIED_TIME", timestamp );
            report_row.set("IS_PUBLIC", isPublic);
            DataObject additional_do = persistence.constructDataObject();
            additional_do.addRow( report_row );
            // The report row is added on its own first, and its REPORTID is then read from the
            // same DataObject, because every dependent row below needs that id.
            persistence.add( additional_do );
            DataObject additional_do1 = persistence.constructDataObject();
            Long report_id =  (Long)additional_do.getFirstValue("NCMAdvancedReports", "REPORTID");
            // Only NETWORK adds a row to NCMAdvNetworkReports; any other type passes through the
            // switch and gets only the column and filter rows.
            switch( type ) {
                case "NETWORK":
                    Row adv_network_do = new Row( "NCMAdvNetworkReports" );
                    adv_network_do.set("REPORTID", report_id );
                    Boolean similar_devices = Boolean.valueOf( params.request.getParameter( "similar_devices" ) );
                    // SIMILAR_DEVICES stays true only when a non-blank personality_id is also
                    // sent. With similar_devices=true but no personality_id, the flag is set back
                    // to false and no PERSONALITYID is stored.
                    if (similar_devices) {
                        adv_network_do.set( "SIMILAR_DEVICES", similar_devices );
                        String personality_id = params.request.getParameter( "personality_id" );
                        if (personality_id != null && !personality_id.trim().equals("")) {
                            Long personalityId = Long.valueOf( personality_id );
                            adv_network_do.set("PERSONALITYID", personalityId );
                        } else {
                            adv_network_do.set( "SIMILAR_DEVICES", Boolean.valueOf( false ) );
                        }
                    }
                   additional_do1.addRow( adv_network_do );
            }
       
            //@ Adding Selected Columns to report
            String sel_columns = params.request.getParameter( "sel_columns" );
            // sel_columns must be a JSON array of column id strings; a missing parameter makes the
            // JSONArray constructor throw, and the catch then reports a failure.
            JSONArray sel_cols_array = new JSONArray( sel_columns );
            List<String> column_ids = new ArrayList();
            for(int i=0;i<sel_cols_array.length();i++){
                String column_id = sel_cols_array.getString(i);
                column_ids.add(column_id);
            }
            // Only ids that getFilteredInvColumns returns are stored, and each returned entry's id
            // and name become COLUMN_ID and DISPLAY_NAME.
            List <HashMap> columns_map = NCMInventoryColumnMgr.getInstance().getFilteredInvColumns(column_ids);
            for (int i=0; i<columns_map.size();i++) {
                HashMap column = columns_map.get(i);
                Row col_row = new Row("NCMAdvReportColumns");
                col_row.set("REPORTID",report_id);
                col_row.set("COLUMN_ID",column.get("id"));
                col_row.set("DISPLAY_NAME",column.get("name"));
                // ORDER is the 1-based position in the returned list, so three columns get 1, 2
                // and 3.
                col_row.set("ORDER",i+1);
                additional_do1.addRow(col_row);
            }
            
            //@ Adding Filters to Report
            Row report_filter_row = new Row("NCMAdvReportFilters");
            report_filter_row.set("FILTER_ID",filter_id);
            report_filter_row.set("REPORTID",report_id);
            additional_do1.addRow(report_filter_row);

            // The network row, column rows and filter link are written in one add, after the
            // report row exists.
            persistence.add( additional_do1 );
            // Pushes an ADD notice for NCMAdvancedReports to NCM grids.
            NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMAdvancedReports");
        } catch ( Exception e) {
            LOGGER.log( Level.SEVERE, "Exception while adding Label", e );
            msgKey = "ncm.AdvReportFailure";
            isSuccessMsg = false;
        }
        // The same message format serves success and failure; the report name is HTML-encoded
        // before it is inserted into the localized text.
        details.put("statusMsg", MessageFormat.format(NmsUtil.GetString( msgKey ), IAMEncoder.encodeHTML( reportName )));
        details.put( "isSuccess", isSuccessMsg );
        return details;
    }

    /**
     * Edits an advanced report, audits the outcome and sends it as the response.
     */
    public void editAdvReport ( ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception 
    {
        // Calls the overload that returns the outcome map, audits its statusMsg under the edit
        // audit type and sends the map; unlike addAdvReport, no usage statistic is recorded.
        HashMap response = editAdvReport( params );
        String remoteipAddress = ImportUsersUtil.getRemoteHost( params.request.getRemoteAddr() );
        String statusMessage = ( String )response.get("statusMsg");
        ImportUsersUtil.userAudit( IAMEncoder.encodeHTML( params.userName ), "N/A", remoteipAddress, NmsUtil.GetString( "ncm.AdvReport.editAudit" ), statusMessage );
        params.resp.sendMapResponse( params, response ); 
    }

    /**
     * Updates name, description and visibility of an advanced report and replaces its columns.
     * Default reports and reports the user may not access are refused.
     */
    public HashMap editAdvReport( ApiRequestParams params ) throws Exception {
        // Same shape as createAdvancedReport: the map always ends with statusMsg and isSuccess,
        // early returns carry validation outcomes, and the catch turns exceptions into the failure
        // key.
        HashMap details = new HashMap();
        String msgKey = "ncm.AdvReportEditSuccess";
        boolean isSuccessMsg = true;
        String reportName = null;
        try  {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // new Long parses report_id; a missing or non-numeric value throws inside the try and
            // is reported as a failure.
            Long report_id = new Long( params.request.getParameter( "report_id" ) );
            // Edits are refused for reports outside the caller's access and for default reports;
            // the refusal text is the plain authorization message, without the report name.
            if ( !NCMUserMgmtUtil.getInstance().isAdvReportAllowed(report_id, params.csUId)
                    || NCMInventoryColumnMgr.getInstance().isDefaultReport(report_id) ) {
                isSuccessMsg = false;
                details.put("isSuccess", isSuccessMsg);
                details.put("statusMsg", NmsUtil.GetString( "ncm.AuthorizationRestriction" ));
                return details;
            }
            params.request.getParameter( "filter_type");
            reportName = params.request.getParameter( "report_name" );
            String description = params.request.getParameter( "report_desc" );
            Boolean isPublic = Boolean.valueOf( params.request.getParameter( "is_public" ) );
            String type = params.request.getParameter( "type" );
            if (type == null || "".equals(type)) {
                type = "NETWORK";
            }
            // Criteria entries are screened for XSS the same way as when a report is added, before
            // anything is read or written.
            String criteriaList = params.request.getParameter( "criteria_list" );
            if (criteriaList != null) {
                JSONArray arr = new JSONArray(criteriaList);
                for (int i = 0; i < arr.length(); ) {
                    JSONObject obj= (JSONObject)arr.get(i);
	            String field = obj.getString("column_id");
	            String value = obj.getString("value");
	            String condition = obj.getString("condition");
	            String comparator = obj.getString("comparator");
	            if(XSSUtil.detectXSS(field) || XSSUtil.detectXSS(value) || XSSUtil.detectXSS(condition) || XSSUtil.detectXSS(comparator)) {
                        isSuccessMsg = false;
                        //@ if request contains XSS string, return an error
                        details.put("statusMsg", NmsUtil.GetString( "opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY" ));
                        details.put("isSuccess", isSuccessMsg);
                        LOGGER.log(Level.SEVERE, "XSS Attempted in Add report");
                        return details; 
	            }
                    i++;
                }
            }
            // The extra REPORTID arguments let isUniqueColumn leave this report out of the
            // comparison, so keeping the current name is not rejected as a duplicate.
            if ( !RESTApiQueryUtil.getInstance().isUniqueColumn( "NCMAdvancedReports", "NAME", reportName, "REPORTID", report_id ) ) {
                isSuccessMsg = false;
                msgKey = "ncm.AdvReportAddDuplicate";
                details.put("statusMsg", MessageFormat.format(NmsUtil.GetString( msgKey ), IAMEncoder.encodeHTML( reportName )));
                details.put("isSuccess", isSuccessMsg);
                return details;
            }
            Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"), report_id, 0);
            // Loads the stored report row so it can be changed in memory; the change is written
            // only by persistence.update further down.
            DataObject additional_do = persistence.get( "NCMAdvancedReports", criteria );
            Row report_row = additional_do.getFirstRow( "NCMAdvancedReports" );
            report_row.set("NAME", reportName );
            report_row.set("DESCRIPTION", description );
            Timestamp timestamp = new Timestamp( new Date().getTime() );
            report_row.set( "LAST_MODIFIED_TIME", timestamp );
            report_row.set("IS_PUBLIC", isPublic);
            // The changed row and the new column rows collect in the same DataObject, so one
            // update call writes both.
            additional_do.updateRow( report_row );

            //@ Replacing Selected Columns of report
            String sel_columns = params.request.getParameter( "sel_columns" );
            JSONArray sel_cols_array = new JSONArray( sel_columns );
            List<String> column_ids = new ArrayList();
            for(int i=0;i<sel_cols_array.length();i++){
                String column_id = sel_cols_array.getString(i);
                column_ids.add(column_id);
            }
            // Each new column row gets a 1-based ORDER from its position in the list returned by
            // getFilteredInvColumns, as in createAdvancedReport.
            List <HashMap> columns_map = NCMInventoryColumnMgr.getInstance().getFilteredInvColumns(column_ids);
            for (int i=0; i<columns_map.size();i++) {
                HashMap column = columns_map.get(i);
                Row col_row = new Row("NCMAdvReportColumns");
                col_row.set("REPORTID",report_id);
                col_row.set("COLUMN_ID",column.get("id"));
                col_row.set("DISPLAY_NAME",column.get("name"));
                col_row.set("ORDER",i+1);
                additional_do.addRow(col_row);
            }

            // A non-positive filter id aborts the edit before anything is written, because the
            // delete and the update below come after this check.
            Long filter_id = NCMInventoryColumnMgr.getInstance().addDeviceFilter( params );
            if (filter_id <= 0L) {
                throw new NCMException("Unauthorized Access");
            }
            if (filter_id > 0L) {
                // All existing column rows of the report are deleted first, and only then is
                // additional_do, with the changed report row and the new column rows, written. In
                // the other order the delete would also remove the freshly written columns.
                Criteria criteria1 = new Criteria(new Column("NCMAdvReportColumns", "REPORTID"), report_id, 0);
                persistence.delete( criteria1 );
                persistence.update( additional_do );
                NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMAdvancedReports");
            }
        } catch ( Exception e) {
            LOGGER.log( Level.SEVERE, "Exception while adding Label", e );
            msgKey = "ncm.AdvReportFailure";
            isSuccessMsg = false;
        }
        details.put("statusMsg", MessageFormat.format(NmsUtil.GetString( msgKey ), IAMEncoder.encodeHTML( reportName )));
        details.put( "isSuccess", isSuccessMsg );
        return details;
    }

    /**
     * Builds a paged per-device inventory list. Each entry holds device details, custom column
     * values, end-of-life dates, hardware values from the personality's hardware table, chassis
     * details and the interface list. A first query loads the page of devices with their
     * component, interface and address rows, then a second query per device reads that device's
     * detail tables. Errors are not caught here and reach the caller.
     */
    public Map getDeviceInterfaces(ApiRequestParams params) throws Exception{
    	HashMap details = new HashMap();
		LOGGER.log(Level.SEVERE, "generateReport called in GenerateNetworkInventoryReport");
		Persistence persistence = null;
		persistence = NCMLookupUtil.getInstance().getPersistence();
		
		SelectQuery sq = null;
		ReportUtils.getInstance();
		ArrayList networkReportList = new ArrayList();
		//Retreive all the details of assigned resources from DB
		sq=RESTApiQueryUtil.getInstance().getNetworkInvResReportQuery();
		// PAGE_NO and PAGE_SIZE default to 1 and 50; non-numeric values throw
		// NumberFormatException to the caller.
		String pageNum = params.request.getParameter("PAGE_NO");
		String pageSizeStr = params.request.getParameter("PAGE_SIZE");
		
		int pageSize = 50, pageNumber = 1;
		if (pageNum != null) {
			pageNumber = Integer.parseInt(pageNum);
		}
		if (pageSizeStr != null) {
			pageSize = Integer.parseInt(pageSizeStr);
		}

		// processInvReportPAging applies the page to the query and puts paging figures into
		// details before the select columns are added.
		RESTApiQueryUtil.getInstance().processInvReportPAging(sq, pageNumber, pageSize, details);

		// All columns of these six tables are loaded because getIpAddress later walks from
		// NCMDevices through NEComponent and NEInterface to IPv4Address inside this one
		// DataObject.
		sq.addSelectColumn(new Column("NCMDevices", "*"));
		sq.addSelectColumn(new Column("NEComponent", "*"));
		sq.addSelectColumn(new Column("NEInterface", "*"));
		sq.addSelectColumn(new Column("IPv4Address", "*"));
		sq.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
		sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
		
		DataObject assignedResourcesDO = persistence.get(sq);
		
		//Retreive Resource IDs from DB
		List resourceIDList = new ArrayList();
		Iterator itr=assignedResourcesDO.getRows("NCMDevices");
		while(itr.hasNext()) {
			resourceIDList.add(((Row)itr.next()).get("RESOURCEID"));	
		}		
		
		Row resourceRow=null;
		String personality=null;
		//Iterate through each device (assigned) in ncmhardware
		Iterator itr1=assignedResourcesDO.getRows("NCMDevices");
		while(itr1.hasNext()) {
		
			resourceRow=(Row)itr1.next();
			
			personality=( String )resourceRow.get("DISPLAYTYPE");
			
			NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
			// getHardwareTableNameForPersonality answers UnknowTableName (spelled that way) for a
			// device type without a hardware table; that value decides whether the hardware
			// section below is filled.
			String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);
			boolean isHardwareInfoAvailable = !hardwareTableName.equals("UnknowTableName");
			LOGGER.log(Level.SEVERE, "HardwareTableName is : " + hardwareTableName);
			LOGGER.log(Level.SEVERE, "Hardware info availability : " + isHardwareInfoAvailable);
			LOGGER.log(Level.SEVERE, "Going to retrieve data for the devicetype '" + personality + "', TableName : '" + hardwareTableName +"'.");

			HashMap rowData = new HashMap();
			HashMap devDetailsMap = new HashMap();
			// The detail query is built per device, with or without the hardware table, and
			// limited by equality to this device's RESOURCEID.
			sq =RESTApiQueryUtil.getInstance().getHardwareInvReportDataQuery(isHardwareInfoAvailable,hardwareTableName);
		
			Criteria criteria = new Criteria(new Column("NCMDevices",
					"RESOURCEID"), resourceRow.get("RESOURCEID"),
					0);
			sq.setCriteria(criteria);

			DataObject resourceDO = persistence.get(sq);

			// Device details
			Row extendedRow = resourceDO.getRow("NCMResource");
			Row vendorRow = resourceDO.getRow("NCMVendor");
			Row customColumnRow =  resourceDO.getRow("NCMResourceCustomColumn");
			Row eolRow = resourceDO.getRow("NCMDeviceEOL");
			// LASTBACKUPOPERATIONTIME is cast and unboxed directly, so this query needs an
			// NCMOperationStateHolder row for the device. A value of -1 there leaves
			// lastBackedupTime as Not Backedup.
			long backupTime = (Long)resourceDO.getFirstValue("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME");
			String systemDescription = (String)resourceDO.getFirstValue("NEDetails","SYSTEMDESCRIPTION");
			String systemLocation  = (String)resourceDO.getFirstValue("NEDetails","SYSTEMLOCATION");
			String lastBackedupTime = "Not Backedup";
			// A missing description or location is shown as the fixed text Not Available.
			systemDescription = (systemDescription == null) ? "Not Available" : systemDescription;
			systemLocation = (systemLocation == null) ? "Not Available" : systemLocation;

			if(backupTime != -1) {
				lastBackedupTime = NCMClientUtil.getInstance().getFormatedDateString(backupTime);
			}
			
			Long resId = (Long) resourceRow.get("RESOURCEID");
			devDetailsMap.put("IPADDRESS",getIpAddress(assignedResourcesDO,resourceRow));
			devDetailsMap.put("RESOURCEID", resId);
			devDetailsMap.put("HOSTNAME", ( String )resourceRow.get("RESOURCENAME"));
			devDetailsMap.put("DEVICETYPE", personality);
			devDetailsMap.put("VENDOR", ( String )vendorRow.get("VENDORNAME"));
			devDetailsMap.put("SERIES", ( String )extendedRow.get("SERIES"));
			devDetailsMap.put("MODEL", ( String )extendedRow.get("MODEL"));
			devDetailsMap.put("OSTYPE", ( String )extendedRow.get("OSTYPE"));
			devDetailsMap.put("OSVERSION", ( String )extendedRow.get("OSVERSION"));
			devDetailsMap.put("SYSTEMDESCRIPTION", systemDescription);
			devDetailsMap.put("SYSTEMLOCATION", systemLocation);
			devDetailsMap.put("LASTBACKUPDATE", lastBackedupTime);
			
			String colVal1 = null;
			String colVal2 = null;
			String colVal3 = null;
			
			// Each of the three custom values is read only when the device has a custom column
			// row.
			if(customColumnRow != null){
				colVal1 = (String)customColumnRow.get("COLUMNVALUE1");
			}
			
			if(customColumnRow != null){
				colVal2 = (String)customColumnRow.get("COLUMNVALUE2");
			}
			
			if(customColumnRow != null){
				colVal3 = (String)customColumnRow.get("COLUMNVALUE3");
			}
			
			DataObject cusDobj =  NCMServerUtil.getCustomColumnDetails();
			
			// A value that is empty, null or equal to the localized NA text is replaced by the
			// same-numbered COLUMNVALUE from the first NCMCustomColumnDetails row, or by NA when
			// that table is empty. For example, a device whose COLUMNVALUE1 is empty while
			// NCMCustomColumnDetails holds Rack for COLUMNVALUE1 reports Rack.
			if("".equals(colVal1) || colVal1 == null || colVal1.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
				if(cusDobj.isEmpty()){
                                        colVal1=NmsUtil.GetString("jsp.commonstr.NA");
				}else{
					colVal1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1");
				}
			}
			
			if("".equals(colVal2) || colVal2 == null || colVal2.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
				if(cusDobj.isEmpty()){
					colVal2=NmsUtil.GetString("jsp.commonstr.NA");
				}else{
					colVal2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");
				}
			}
			
			if("".equals(colVal3) || colVal3 == null || colVal3.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
				if(cusDobj.isEmpty()){
					colVal3=NmsUtil.GetString("jsp.commonstr.NA");
				}else{
					colVal3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");
				}
			}	
			
			devDetailsMap.put("COLUMNVALUE1", colVal1);
			devDetailsMap.put("COLUMNVALUE2", colVal2);
			devDetailsMap.put("COLUMNVALUE3", colVal3);

			// Both end-of-life dates default to the localized NotAvailable text and are replaced
			// by the stored strings when the device has an NCMDeviceEOL row.
			String end_of_saledate = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String end_of_supportdate = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			if(eolRow != null) {
				end_of_saledate = (String)eolRow.get("ENDOFSALEDATE");
				end_of_supportdate = (String)eolRow.get("ENDOFSUPPORTDATE");
			}
			devDetailsMap.put("ENDOFSALEDATE", end_of_saledate);
			devDetailsMap.put("ENDOFSUPPORTDATE", end_of_supportdate);


			//Hardware details
			HashMap hardwareValueMap = new HashMap();
			HashMap newSequenceMap = new HashMap();
			String columnName = null;

			// Every column of the hardware table except RESOURCEID becomes one entry keyed by its
			// display name, falling back to the column name when DISPLAYNAME_MAP has none.
			// newSequenceMap keeps the same key with the column's SEQUENCEID_MAP value for
			// ordering. For example, column SLOTS with display name Slots and sequence 3 maps
			// Slots to the row value in hardwareValueMap and Slots to 3 in newSequenceMap.
			if (isHardwareInfoAvailable) {
				Row specificRow = resourceDO.getFirstRow(hardwareTableName);
				TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
				List columnNames = tableDefinition.getColumnNames();
				HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
				HashMap displayColumnMap = (HashMap) columnMap.get("DISPLAYNAME_MAP");
				HashMap sequenceMap = (HashMap) columnMap.get("SEQUENCEID_MAP");

				Iterator columnItr = columnNames.iterator();
				while (columnItr.hasNext()) {
					columnName = (String) columnItr.next();
					String displayName = (String) displayColumnMap.get(columnName);
					displayName = (displayName == null) ? columnName : displayName;
					if(!columnName.equals("RESOURCEID")) {
						hardwareValueMap.put(displayName, specificRow.get(columnName));
						newSequenceMap.put(displayName, sequenceMap.get(columnName));
					}
				}
			} 

			devDetailsMap.put("MACADDRESS",(String)extendedRow.get("MACADDRESS"));
			devDetailsMap.put("IMAGEFILENAME",(String)extendedRow.get("IMAGEFILENAME"));
			devDetailsMap.put("SERIALNUMBER",(String)extendedRow.get("SERIALNUMBER"));
			
			rowData.put("DEVICE_DETAILS", devDetailsMap);
			
			rowData.put("HARDWARE_MAP", hardwareValueMap);
			// getOrderedSequenceList turns the sequence map into a list of display-name groups.
			// Each group is then rewritten below as a list of key/value maps, so [[Chassis,
			// Slots]] becomes [[{key: Chassis, value: ...}, {key: Slots, value: ...}]].
			rowData.put("SEQUENCE_LIST", RESTApiQueryUtil.getInstance().getOrderedSequenceList(newSequenceMap));
			List seqListMap = new ArrayList();
			List orderedSqeList = (List)rowData.get("SEQUENCE_LIST");
			for(int i=0;i<orderedSqeList.size();i++) {
				List seqCouple = (List)orderedSqeList.get(i);
				List seqCoupleMap = new ArrayList();
				for(int j=0;j<seqCouple.size();j++) {
					Map map = new HashMap();
					map.put("key", seqCouple.get(j));
					map.put("value", hardwareValueMap.get(seqCouple.get(j)));
					seqCoupleMap.add(map);
				}
				seqListMap.add(seqCoupleMap);
			}
			rowData.put("CHASSIS_DETAILS", seqListMap);
			LOGGER.log(Level.FINEST, "DeviceInfo : " + rowData);
			// Interfaces come from a separate lookup per resource id rather than from the first
			// query.
			rowData.put("Interfaces",RESTApiQueryUtil.getInstance().interfaceList(resId));
			networkReportList.add(rowData);
		}//end of while
		//prepare nw inv report
		details.put("REPORTS", networkReportList);		
		return details;		
	}

	
	/**
	 * Sends the networkInvReport map; when that method returns null, the null is handed to
	 * sendMapResponse.
	 */
	public void getNetworkInvReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, networkInvReport(params));
	}

    /**
     * Builds the hardware inventory report page. The device query is optionally narrowed to a
     * device group and paged; when PRERENDERS is true it returns only the report metadata and
     * paging figures. Otherwise data from getCiscoInventory and getV2InterfacesList is fetched
     * once for all devices on the page, and each device then gets its own detail query. Entries
     * carry device details, custom columns, end-of-life dates, hardware values and chassis groups
     * in the shape getDeviceInterfaces also produces.
     */
    public Map networkInvReport(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        LOGGER.log(Level.SEVERE, "generateReport called in GenerateNetworkInventoryReport");

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ReportUtils.getInstance();
        ArrayList networkReportList = new ArrayList();
        List dgDevicesList = null;
        SelectQuery sq = RESTApiQueryUtil.getInstance().getNetworkInvResReportQuery();
        String pageNum = params.request.getParameter("PAGE_NO");
        String pageSizeStr = params.request.getParameter("PAGE_SIZE");
        int pageSize = 50;
        int pageNumber = 1;
        if (pageNum != null) {
           pageNumber = Integer.parseInt(pageNum);
       }
        if (pageSizeStr != null) {
           pageSize = Integer.parseInt(pageSizeStr);
       }
        String dGroupIdStr = params.request.getParameter("DG_ID");
        if(dGroupIdStr != null) {
            // An empty DG_ID means no group was chosen. The first group that is owned by the
            // caller, marked GLOBAL_GROUP, or (for admin-server users) owned by nobody is used
            // instead. When no such group exists the method returns null instead of a map.
            long dGroupID = "".equals(dGroupIdStr) ? 0L : Long.valueOf(dGroupIdStr).longValue();
            if (dGroupID == 0L) {
                Criteria criteria = new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), Long.valueOf(params.userId), 0);
                criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), Boolean.valueOf(true), 0));
                if (NCMUserMgmtUtil.getInstance().isAdminServer(params.userId)) {
                    criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), null, 0));
                }
                // When several groups match, the one taken depends on the order persistence
                // returns them in; only the first DEVICE_GROUP_ID is read.
                DataObject tempdobj = persistence.get("NCMDeviceGroup", criteria);
                if(tempdobj.isEmpty())
                    return null;
                else
                    dGroupID =((Long)tempdobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID")).longValue();
            }
    
            // The chosen group narrows the device query, fills the group list for the page's
            // selector, and gives dgDevicesList, whose emptiness later ends the method early.
            RESTApiQueryUtil.getInstance().updateDeviceGroupFilter(sq, dGroupID, params.userId);
            RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            dgDevicesList = RESTApiQueryUtil.getInstance().resourceIdforDG(dGroupID, params.userId);
        }
        details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
        // DG_ID is appended as sent; when the parameter is absent, string concatenation writes the
        // text null into both URLs.
        String exportCSV="/HardwareInventoryTableReport.csv?&CUSTOMIZE_DATA_VIEWNAME=HardwareInventoryReport_RTab&REPORT_TYPE=CSV&fileName=HardwareInventoryReport&DEVICE_GROUP_ID=" + dGroupIdStr;
        String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=HardwareInventoryReport_RTab&DEVICE_GROUP_ID=" + dGroupIdStr;
        // EXPORT_PDF_LINK is the query part after ? with &DG_ID= appended for the client to
        // complete, e.g.
        // &CUSTOMIZE_DATA_VIEWNAME=HardwareInventoryReport_RTab&DEVICE_GROUP_ID=5&DG_ID=.
        String[] exportPDFUrl = exportPDF.split("\\?");
        details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
        details.put("EXPORT_PDF_URL", exportPDF);
        details.put("EXPORT_CSV_URL", exportCSV);
        details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
        details.put("CUSTOMIZE_DATA_VIEWNAME", "HardwareInventoryReport_RTab");
        details.put("TITLE", "Hardware Inventory Report");
        // Paging is applied after the group filter, so the figures placed in details describe only
        // the group's devices.
        RESTApiQueryUtil.getInstance().processInvReportPAging(sq, pageNumber, pageSize, details);
        // Boolean.valueOf returns the shared Boolean.TRUE instance, so the == test holds exactly
        // when PRERENDERS is true in any letter case. The client then gets metadata and paging
        // figures without any device data being loaded.
        if(params.request.getParameter("PRERENDERS")!=null && Boolean.TRUE==Boolean.valueOf(params.request.getParameter("PRERENDERS"))) { 
            return details; 
        }
        
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
        sq.addSelectColumn(new Column("NEComponent", "NETWORKELEMENTID"));
        sq.addSelectColumn(new Column("NEInterface", "INTERFACENAME"));
        sq.addSelectColumn(new Column("NEInterface", "PORTID"));
        sq.addSelectColumn(new Column("NEInterface", "ISPRIMARY"));
        sq.addSelectColumn(new Column("NEInterface", "NEINTERFACEADDRESSID"));
        sq.addSelectColumn(new Column("IPv4Address", "*"));
        // A chosen group with no devices answers with an empty REPORTS list without running the
        // device query. Without DG_ID, dgDevicesList is null and the query runs with no group
        // restriction.
        if(dgDevicesList != null && dgDevicesList.size() == 0) {
            details.put("REPORTS", networkReportList);
            return details;
        }
        sq.addSortColumn(new SortColumn(new Column("NCMDevices", "RESOURCEID"), true));
        DataObject assignedResourcesDO = persistence.get(sq);
        List resourceIDList = new ArrayList();
        Iterator itr = assignedResourcesDO.getRows("NCMDevices");
        while(itr.hasNext()) {
            resourceIDList.add(((Row)itr.next()).get("RESOURCEID"));
        }
        // Both lookups take the whole page's resource ids in one call each and return maps keyed
        // by resource id, which the loop checks with containsKey.
        Map ciscoInvMap = NCMAPIUtil.getInstance().getCiscoInventory(resourceIDList);
        Map interfacesMap = NCMAPIUtil.getInstance().getV2InterfacesList(resourceIDList);
        Row resourceRow = null;
        String personality = null;
        itr = assignedResourcesDO.getRows("NCMDevices");
        while(itr.hasNext()) {
            resourceRow = (Row)itr.next();
            personality = (String)resourceRow.get("DISPLAYTYPE");
            HashMap rowData = new HashMap();
            HashMap devDetailsMap = new HashMap();
            if(ciscoInvMap.containsKey(resourceRow.get("RESOURCEID"))) {
                rowData.put("CISCO_INV", ciscoInvMap.get(resourceRow.get("RESOURCEID")));
                rowData.put("IS_CISCO_INV_AVAILABLE", Boolean.valueOf(true));
            }
            // The interface lookup has its own try, so a device whose entry fails is logged and
            // skipped instead of ending the whole report.
            try {
                if(interfacesMap.containsKey(resourceRow.get("RESOURCEID"))) {
                    rowData.put("INTERFACE", interfacesMap.get(resourceRow.get("RESOURCEID")));
                    rowData.put("IS_INTERFACE_AVAILABLE", Boolean.valueOf(true));
                }
            } catch(Exception e) {
                LOGGER.log(Level.SEVERE, "@@@ Exception while fetching interface details for resource : " + resourceRow.get("RESOURCEID"));
            }
            NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
            String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);
            boolean isHardwareInfoAvailable = !hardwareTableName.equals("UnknowTableName");
            sq = RESTApiQueryUtil.getInstance().getHardwareInvReportDataQuery(isHardwareInfoAvailable, hardwareTableName);
            
            Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceRow.get("RESOURCEID"), 0);
            sq.setCriteria(criteria);
            DataObject resourceDO = persistence.get(sq);
            Row extendedRow = resourceDO.getRow("NCMResource");
            Row vendorRow = resourceDO.getRow("NCMVendor");
            Row customColumnRow = resourceDO.getRow("NCMResourceCustomColumn");
            Row eolRow = resourceDO.getRow("NCMDeviceEOL");
            long backupTime = -1L;
            // Without an NCMOperationStateHolder row the value stays -1, which below leaves
            // lastBackedupTime as Not Backedup.
            if(resourceDO.containsTable("NCMOperationStateHolder")) {
                backupTime = ((Long)resourceDO.getFirstValue("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME")).longValue();
            }

            String systemDescription = (String)resourceDO.getFirstValue("NEDetails", "SYSTEMDESCRIPTION");
            String systemLocation = (String)resourceDO.getFirstValue("NEDetails", "SYSTEMLOCATION");
            String lastBackedupTime = "Not Backedup";
            systemDescription = systemDescription == null? NmsUtil.GetString("jsp.commonstr.NotAvailable"): systemDescription;
            systemLocation = systemLocation == null? NmsUtil.GetString("jsp.commonstr.NotAvailable"): systemLocation;
            if(backupTime != -1L) {
                lastBackedupTime = NCMClientUtil.getInstance().getFormatedDateString(backupTime);
            }

            Long resId = (Long)resourceRow.get("RESOURCEID");

            // The IP address comes from ipAddrforResId by id here, not from the first query's
            // address rows as in getDeviceInterfaces.
            devDetailsMap.put("IPADDRESS", RESTApiQueryUtil.getInstance().ipAddrforResId(resId));

            devDetailsMap.put("RESOURCEID", resId);
            devDetailsMap.put("HOSTNAME", (String)resourceRow.get("RESOURCENAME"));
            devDetailsMap.put("DEVICETYPE", personality);
            devDetailsMap.put("VENDOR", (String)vendorRow.get("VENDORNAME"));
            devDetailsMap.put("SERIES", (String)extendedRow.get("SERIES"));
            devDetailsMap.put("MODEL", (String)extendedRow.get("MODEL"));
            devDetailsMap.put("OSTYPE", (String)extendedRow.get("OSTYPE"));
            devDetailsMap.put("OSVERSION", (String)extendedRow.get("OSVERSION"));
            
            // The full text is kept for SYSTEMDESCTITLE. The shown text is cut only above 40
            // characters, to the first 38 plus ..., so a 50-character description is shown as 41
            // characters.
            String title = systemDescription;
            if(systemDescription.length() > 40) {
                systemDescription = systemDescription.substring(0, 38) + "...";
            }
            
            devDetailsMap.put("SYSTEMDESCTITLE", title);
            devDetailsMap.put("SYSTEMDESCRIPTION", systemDescription);
            devDetailsMap.put("SYSTEMLOCATION", systemLocation);
            devDetailsMap.put("LASTBACKUPDATE", lastBackedupTime);

            String colVal1 = null;
            String colVal2 = null;
            String colVal3 = null;
            DataObject cusDobj = NCMServerUtil.getCustomColumnDetails();   
            if (customColumnRow!=null)
                colVal1 = (String)customColumnRow.get("COLUMNVALUE1");
            if (customColumnRow!=null)
                 colVal2 = (String)customColumnRow.get("COLUMNVALUE2");
             if (customColumnRow!=null)
                 colVal3 = (String)customColumnRow.get("COLUMNVALUE3");
            
            // Same fallback as in getDeviceInterfaces: an empty, null or localized-NA value takes
            // the first NCMCustomColumnDetails value of the same number, or NA when that table has
            // no rows.
            if(("".equals(colVal1) || colVal1 == null)||(colVal1.equals(NmsUtil.GetString("jsp.commonstr.NA"))))
            {
                if(cusDobj.isEmpty()) {
                colVal1 = NmsUtil.GetString("jsp.commonstr.NA"); } else {
             colVal1 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE1");}
            }
            if(("".equals(colVal2) || colVal2 == null)||(colVal2.equals(NmsUtil.GetString("jsp.commonstr.NA"))))
            {
                if(cusDobj.isEmpty()) {
                colVal2 = NmsUtil.GetString("jsp.commonstr.NA");} else {
             colVal2 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE2");}
            }
            if(("".equals(colVal3) || colVal3 == null)||(colVal3.equals(NmsUtil.GetString("jsp.commonstr.NA"))))
            {
                if(cusDobj.isEmpty()) {
                colVal3 = NmsUtil.GetString("jsp.commonstr.NA"); } else {
             colVal3 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE3");}
            }
            devDetailsMap.put("COLUMNVALUE1",colVal1);
            devDetailsMap.put("COLUMNVALUE2",colVal2);
            devDetailsMap.put("COLUMNVALUE3",colVal3);

            String end_of_saledate = NmsUtil.GetString("jsp.commonstr.NotAvailable");
            String end_of_supportdate = NmsUtil.GetString("jsp.commonstr.NotAvailable");
            if (eolRow!=null) {
              end_of_saledate = (String)eolRow.get("ENDOFSALEDATE");
              end_of_supportdate = (String)eolRow.get("ENDOFSUPPORTDATE");
              }

            devDetailsMap.put("ENDOFSALEDATE", end_of_saledate);
            devDetailsMap.put("ENDOFSUPPORTDATE", end_of_supportdate);

            HashMap hardwareValueMap = new HashMap();
            HashMap newSequenceMap = new HashMap();
            String columnName = null;
            // Hardware values are keyed by display name and ordered through SEQUENCEID_MAP exactly
            // as in getDeviceInterfaces, with RESOURCEID left out.
            if(isHardwareInfoAvailable) {
                Row specificRow = resourceDO.getFirstRow(hardwareTableName);
                TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
                List columnNames = tableDefinition.getColumnNames();
                HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
                HashMap displayColumnMap = (HashMap)columnMap.get("DISPLAYNAME_MAP");
                HashMap sequenceMap = (HashMap)columnMap.get("SEQUENCEID_MAP");
                Iterator columnItr = columnNames.iterator();
                while(columnItr.hasNext()) {
                    columnName = (String)columnItr.next();
                    String displayName = (String)displayColumnMap.get(columnName);
                    displayName = displayName == null? columnName: displayName;
                    if(!columnName.equals("RESOURCEID")) {
                        hardwareValueMap.put(displayName, specificRow.get(columnName));
                        newSequenceMap.put(displayName, sequenceMap.get(columnName));
                    }
                }
            }
            devDetailsMap.put("MACADDRESS", (String)extendedRow.get("MACADDRESS"));
            devDetailsMap.put("IMAGEFILENAME", (String)extendedRow.get("IMAGEFILENAME"));
            devDetailsMap.put("SERIALNUMBER", (String)extendedRow.get("SERIALNUMBER"));
            rowData.put("DEVICE_DETAILS", devDetailsMap);
            rowData.put("HARDWARE_MAP", hardwareValueMap);
            rowData.put("SEQUENCE_LIST", RESTApiQueryUtil.getInstance().getOrderedSequenceList(newSequenceMap));
            /**
             * chassis details as a list of key/value map lists
             * */
            List seqListMap=new ArrayList();
            List orderedSqeList=(List)rowData.get("SEQUENCE_LIST");
            for(int i=0;i<orderedSqeList.size();i++) {
                List seqCouple=(List)orderedSqeList.get(i);
                List seqCoupleMap=new ArrayList();
                for(int j=0;j<seqCouple.size();j++) {
                    Map map=new HashMap();
                    map.put("key", seqCouple.get(j));
                    map.put("value", hardwareValueMap.get(seqCouple.get(j)));
                    seqCoupleMap.add(map);
                }
                seqListMap.add(seqCoupleMap);
            }
            rowData.put("CHASSIS_DETAILS", seqListMap);
            LOGGER.log(Level.FINEST, "DeviceInfo : " + rowData);
            networkReportList.add(rowData);
        }
        
        /* NCM API Service Usage Statistics */
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_inv_report");

        // The usage counter just before this runs only for full reports, since the PRERENDERS and
        // empty-group returns exit earlier. Devices appear in the order of the sorted first query.
        details.put("REPORTS", networkReportList);
        return details;
    }

    /**
     * Looks up a device's address inside the DataObject loaded by getDeviceInterfaces. It takes
     * the NEComponent row whose NETWORKELEMENTID equals the resource id, the NEInterface row
     * related to it, then the IPv4Address row whose ADDRESSID equals that interface's
     * NEINTERFACEADDRESSID. If any step finds no row, the next get call is made on null and
     * throws.
     */
    private String getIpAddress(DataObject dobj, Row resourceRow) throws Exception {
        Criteria criteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceRow.get("RESOURCEID"), 0);
        Row neComponentRow = dobj.getRow("NEComponent", criteria);
        Row neInterfaceRow = dobj.getRow("NEInterface", neComponentRow);
        Row ipv4AddressRow = new Row("IPv4Address");
        ipv4AddressRow.set("ADDRESSID", neInterfaceRow.get("NEINTERFACEADDRESSID"));
        ipv4AddressRow = dobj.findRow(ipv4AddressRow);
        return (String)ipv4AddressRow.get("ADDRESS");
    }


    public void getUserAccessReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, userAccessReport(params));
    }
    	
    /**
     * Lists users for the user access grid; in MSP or RMM editions, callers of type Customer get
     * the authorization message instead. Users come from userAccessReportQuery, filtered on role
     * NAME against four role names with operator 9 and paged by the grid. Each row becomes a cell
     * list of login id, name, role name and e-mail.
     */
    public Map userAccessReport(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        if(NmsUtil.isMSPEdition||NmsUtil.isRMMEdition){
            String userType = UserUtil.getInstance().getMSPUserType(params.userId);
            if(userType!=null && userType.equals("Customer")){
                HashMap returnMap = new HashMap();
                returnMap.put("msg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
                returnMap.put("isSuccess",false);
                return returnMap;
            }
       }
       LOGGER.log(Level.FINEST, "generateReport called in UserAccessReport");
        
        VersionUtils.getInstance();
        JQGridRequestParams jqParams=(JQGridRequestParams)params;
        // The page number is stored before the query so the grid gets it back even after a
        // failure.
        details.put("page", jqParams.ctx.pageNumber);

        ArrayList loginList = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = RESTApiQueryUtil.getInstance().userAccessReportQuery();
        sq.setCriteria(new Criteria(new Column("AaaRole", "NAME"), new String[]{"ncmRestricted", "AccessAllTables", "AccessAllMethods", "superadmin"}, 9));
        try {
          conn = relapi.getConnection();
          RESTApiQueryUtil.getInstance().addPagingContextDetails(sq,"AaaLogin",jqParams,details,new Column("AaaLogin","NAME"),true);
          ds = relapi.executeQuery(sq, conn);

           while(ds.next()){
            HashMap aaloginRow = new HashMap();
            Long loginId = (Long) ds.getValue("LOGIN_ID");
            OpManagerServerUtil.getEnabledModuleIds(loginId.longValue()).contains(Integer.valueOf(4));
            ArrayList login = new ArrayList();
            aaloginRow.put("id", loginId);
            login.add(loginId);
            login.add(ds.getValue("NAME"));
            String roles = (String)ds.getValue("ROLE_NAME");
            login.add(roles);
            String emailId = NmsUtil.GetString("jsp.commonstr.NotAvailable");
            // The e-mail shown prefers ContactDetails_EMAILID, then EMAILID, and falls back to the
            // localized NotAvailable text when both are null.
            if(ds.getValue("ContactDetails_EMAILID")!=null) {
              emailId = (String)ds.getValue("ContactDetails_EMAILID");
            }
            else if(ds.getValue("EMAILID")!=null) {
                emailId = (String)ds.getValue("EMAILID");
            }
            login.add(emailId);
            aaloginRow.put("cell", login);
            loginList.add(aaloginRow);
          } 
          details.put("rows", loginList);
        }
        catch (Exception e) {
          LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return details;
    }


    public void getDeviceAuditPrerender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getDeviceAuditInvPrerender(params));
    }

    /**
     * Fills the device audit report header: the group list when DG_ID is sent (an empty value is
     * passed on as group 0), report time, PDF and CSV export URLs, handler view, view name and
     * title. The PDF link is the query part of the PDF URL with &DG_ID= appended for the client to
     * complete. Any exception is logged and the map is returned with the keys set so far.
     */
    public Map getDeviceAuditInvPrerender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
                long dGroupID = "".equals(dGroupIdStr)?0L:Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details , dGroupID);
            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=OperationAuditReport_RTab&DEVICE_GROUP_ID=";
            details.put("EXPORT_PDF_URL",exportPDF);
            // Splitting on the escaped ? gives the path and the query; index 1 is the query, which
            // begins with & because the URL contains ?&.
            String[] exportPDFUrl=exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK",exportPDFUrl[1]+"&DG_ID=");
            String exportCSV = "/OperationAuditReport_RTab.csv?&CUSTOMIZE_DATA_VIEWNAME=OperationAuditReport_RTab&REPORT_TYPE=CSV&fileName=DeviceAuditReport&DEVICE_GROUP_ID=";
            details.put("EXPORT_CSV_URL",exportCSV);
            details.put("PDF_HANDLER_VIEW","GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME","OperationAuditReport_RTab");
            details.put("TITLE","Device Audit Report");
            // A usage counter per report page; it runs last, so a failure earlier in the block
            // skips it.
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
    
    /**
     * Same header building as getDeviceAuditInvPrerender, for the device management status report
     * and its own CSV file name.
     */
    public Map getDevMgmtStatusInvPrerender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
        	String dGroupIdStr = params.request.getParameter("DG_ID");
        	if(dGroupIdStr != null) {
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
    
    /**
     * Same header building, for the network health status report, whose CSV file name is
     * NetworkHealthStatusReport.
     */
    public Map getDevStatusInvPrerender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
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
    /**
     * Header for the PCI report: no device group handling, and EXPORT_PDF_LINK is the bare query
     * part without a &DG_ID= suffix.
     */
    public Map PCIReportPreRender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            details.put("EXPORT_PDF_URL","/viewpdf/NCMPCIReportView.pdf");
            details.put("EXPORT_CSV_URL","/viewpdf/NCMPCIReportView.pdf");
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=PCIReviewReport_RTab";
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
     * Header for the firmware inventory report; unlike most of its siblings it sets no CSV export
     * URL.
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
 
    /**
     * TotalDevices is the length of the id array held by criteriaReportRes's criteria, e.g. 3 for
     * resources 4, 8 and 15. That value must be a Long array; any other type, or a failure while
     * building the criteria, leaves the map empty after logging.
     */
    public Map getDevicesCount(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try{
            Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            long resourceCount = ((Long [])resCriteria.getValue()).length;
            details.put("TotalDevices", resourceCount);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
        }
        return details;
    }
    

    /**
     * Counts devices per OS version for the caller's report resources. When the resource list is
     * empty no query runs, Result is an empty list and TotalDevices is 0. Each row of
     * getDeviceOSVersionCountSQ becomes one map in Result, whose id is the row's position. On an
     * exception the catch returns the map as it is, after the finally block has closed the data
     * set and connection.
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
            long resourceCount = ((Long [])resCriteria.getValue()).length;
            LinkedList valueList = new LinkedList();
            if (resourceCount > 0) {
                SelectQuery sq = RESTApiQueryUtil.getInstance().getDeviceOSVersionCountSQ();
                if (resCriteria != null) {
                    sq.setCriteria(resCriteria);
                }

                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    String deviceType = ds.getValue(1)+" "+ds.getValue(2)+", "+ds.getValue(3);
                    long deviceCount = ((Integer) ds.getValue(4)).intValue();
                    // The array holds the first, fifth, second and third selected values and then
                    // the fourth as text; the fourth column must come back as an Integer or the
                    // cast throws.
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
            String[][] rowData = new String[valueList.size()][5];
            for(int count=0;count<valueList.size();count++) {
                rowData[count] = (String[]) valueList.get(count);
            }

            ArrayList firmList = new ArrayList();
            // Mapping from the array: devicetypeParam is selected value 1, DeviceType value 5,
            // OsType value 2, OsVersion value 3 and DeviceCount value 4, so a change in the
            // query's column order must be mirrored here.
            for (int i = 0; i < rowData.length; i++) {
                HashMap firmMap = new HashMap();
                String tdeviceType = rowData[i][0];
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
            LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
            return details;
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return details;
    }

    /**
     * Header for the FvFixTrendReport_RTab view; it takes no device group and records no usage
     * statistic.
     */
    private Map fvFixTrendReportPreRender(ApiRequestParams params) 
    {
        HashMap details = new HashMap();
        try {
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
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

    /**
     * Same header for the FvFixTrendCveReport_RTab view.
     */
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

    /**
     * Header for a device's vulnerability history. Unlike most headers, an empty DG_ID is resolved
     * through BackupConfigUtil to the id of the group named All Devices Group, and renderDg is set
     * whenever DG_ID is sent.
     */
    private Map fvDeviceVulnHistoryReportPreRender(ApiRequestParams params) 
    {
        HashMap details = new HashMap();
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                long dGroupID;
                if ("".equals(dGroupIdStr)) {
                    // An empty group id selects the all-devices group
                    BackupConfigUtil bUtil = new BackupConfigUtil();
                    dGroupID = bUtil.getDeviceGroupId("All Devices Group");
                } else {
                    dGroupID = Long.valueOf(dGroupIdStr);
                }
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
                details.put("renderDg", true);
            }
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FvDeviceVulnHistoryReport_RTab";
            details.put("EXPORT_PDF_URL",exportPDF);
            String[] exportPDFUrl=exportPDF.split("\\?");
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

    /**
     * Header for the backup status report. It resolves an empty DG_ID to All Devices Group as
     * fvDeviceVulnHistoryReportPreRender does, and adds the three backup count tiles from
     * backupDeviceCount.
     */
    private Map backupStatusReportRenderer(ApiRequestParams params) 
    {
        HashMap details = new HashMap();

        try
        {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                long dGroupID;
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
            // backupDeviceCount catches failures of its count lookup, so the tiles are still added
            // when that lookup fails, then with null counts.
            details.put("DASHCOUNTLIST", backupDeviceCount(params));
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching Backup Status Report select queries ", e);
        }
        return details;
    }

    /**
     * One grid page of backup status rows: backupStatusReportCriteria turns the request into a
     * criteria, and getBackupStatusReportData applies it with the grid's paging, writing paging
     * figures into resultMap and returning the rows.
     */
    private Map backupStatusReport(ApiRequestParams params) throws Exception
    {
        Map<String, Object> resultMap = new HashMap<String, Object>();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        resultMap.put("page", jqParams.ctx.pageNumber);

        try {
            Vector bckupList = new Vector();
            Criteria finalCriteria = RESTApiQueryUtil.getInstance().backupStatusReportCriteria(params);
            bckupList = RESTApiQueryUtil.getInstance().getBackupStatusReportData(finalCriteria,
                true, jqParams, resultMap);

            resultMap.put("rows", bckupList);
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching Backup Status select queries ", e);
            // On failure the map holds page and any paging keys, without rows.
            e.printStackTrace();
        }

        return resultMap;
    }

  /**
   * Returns three tiles in a fixed order: success, failure and not backed up. Each holds a
   * localized name, an icon class and the count under SUCCESS, FAILURE or NOTSTARTED from
   * getBackupDeviceCount, computed over the caller's accessible resources. If the count lookup
   * fails the map stays empty and each count is null.
   */
  private List backupDeviceCount(ApiRequestParams params) throws Exception {

    List backupDeviceCountList = new ArrayList();
    HashMap backupDeviceCountMap = new HashMap();

    try {

      Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);

      Criteria resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"),
          resourceMap.keySet().toArray(), 8);

      backupDeviceCountMap = RESTApiQueryUtil.getInstance().getBackupDeviceCount(resCriteria);

    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while fetching Backup Status select queries ", e);
      e.printStackTrace();
    }

    HashMap backupSuccessmap = new HashMap();
    backupSuccessmap.put("name", NmsUtil.GetString("ncm.Util.GraphUtil.Backup_success"));
    backupSuccessmap.put("count", backupDeviceCountMap.get("SUCCESS"));
    backupSuccessmap.put("class", "icon-svg-BackupSuccess");
    backupDeviceCountList.add(backupSuccessmap);

    HashMap backupFailureMap = new HashMap();
    backupFailureMap.put("name", NmsUtil.GetString("ncm.Util.GraphUtil.Backup_failure"));
    backupFailureMap.put("count", backupDeviceCountMap.get("FAILURE"));
    backupFailureMap.put("class", "icon-svg-BackupFailure");
    backupDeviceCountList.add(backupFailureMap);

    HashMap notBackedUpMap = new HashMap();
    notBackedUpMap.put("name", NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"));
    notBackedUpMap.put("count", backupDeviceCountMap.get("NOTSTARTED"));
    notBackedUpMap.put("class", "icon-svg-BackedUp");
    backupDeviceCountList.add(notBackedUpMap);

    return backupDeviceCountList;

  }

  public void getDeviceModelInvPrerender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
      throws Exception {

    params.resp.sendMapResponse(params, getDeviceModelPrerender(params));
  }

  /**
   * Header for the device model inventory report, with the group list when DG_ID is sent and no
   * CSV export URL.
   */
  public Map getDeviceModelPrerender(ApiRequestParams params) throws Exception {

    HashMap details = new HashMap();

    try {

      String dGroupIdStr = params.request.getParameter("DG_ID");

      if (dGroupIdStr != null) {

        long dGroupID = "".equals(dGroupIdStr) ? 0L : Long.valueOf(dGroupIdStr);

        RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
      }

      details.put("REPORT_TIME",
          (Object) NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));

      String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=DeviceModelReport_RTab&DEVICE_GROUP_ID=";

      details.put("EXPORT_PDF_URL", (Object) exportPDF);

      String[] exportPDFUrl = exportPDF.split("\\?");

      details.put("EXPORT_PDF_LINK", (Object) (exportPDFUrl[1] + "&DG_ID="));

      details.put("PDF_HANDLER_VIEW", (Object) "GenerateDGReport_PDF");

      details.put("CUSTOMIZE_DATA_VIEWNAME", (Object) "DeviceModelReport_RTab");

      details.put("TITLE", (Object) "Device Inventory Report");

      UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_deviceinv_report");
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while executing OSVersion Count graph select queries ", e);
    }

    return details;
  }

  public void getDeviceModelInvReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
      throws Exception {

    params.resp.sendMapResponse(params, deviceModelInvReport(params));
  }

  /**
   * Counts devices per model for the caller's report resources, the same way firmwareInvReport
   * counts OS versions. Rows of getDeviceModelCountSQ become maps with devicetypeParam,
   * DeviceType, Series, Model and DeviceCount from selected values 1, 5, 2, 3 and 4. The criteria
   * is built before the try, so a failure there reaches the caller; later failures are logged and
   * leave Result and TotalDevices unset.
   */
  public Map deviceModelInvReport(ApiRequestParams params) throws Exception {

    HashMap details = new HashMap();

    Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);

    Connection conn = null;
    DataSet ds = null;

    try {
      RelationalAPI relapi = RelationalAPI.getInstance();

      conn = relapi.getConnection();

      GraphUtil graphUtil = new GraphUtil();

      long resourceCount = ((Long[]) resCriteria.getValue()).length;

      DefaultCategoryDataset deviceTypeDataset = new DefaultCategoryDataset();

      LinkedList valueList = new LinkedList();

      // No query runs when the caller has no report resources; Result is then empty and
      // TotalDevices is 0.
      if (resourceCount > 0L) {

        SelectQuery sq = RESTApiQueryUtil.getInstance().getDeviceModelCountSQ();
        if (resCriteria != null) {
          sq.setCriteria(resCriteria);
        }

        ds = relapi.executeQuery(sq, conn);

        while (ds.next()) {
          String deviceType = (String) ds.getValue(1) + " " + (String) ds.getValue(2) + ", "
              + (String) ds.getValue(3);

          long count = ((Integer) ds.getValue(4));

          String[] value = new String[] { (String) ds.getValue(1), (String) ds.getValue(5),
              (String) ds.getValue(2), (String) ds.getValue(3), ((Integer) ds.getValue(4)).toString() };
          valueList.add(value);
        }
      }

      String[][] rowData = new String[valueList.size()][5];
      for (int count = 0; count < valueList.size(); count++) {
        rowData[count] = (String[]) valueList.get(count);
      }

      ArrayList modelList = new ArrayList();
      for (int i = 0; i < rowData.length; i++) {
        HashMap modelMap = new HashMap();

        String tdeviceType = rowData[i][0];

        modelMap.put("id", i);
        modelMap.put("devicetypeParam", tdeviceType);

        tdeviceType = rowData[i][1];

        modelMap.put("DeviceType", tdeviceType);

        String series = rowData[i][2];

        modelMap.put("Series", series);

        String model = rowData[i][3];

        modelMap.put("Model", model);

        String deviceCount = rowData[i][4];

        modelMap.put("DeviceCount", deviceCount);

        modelList.add(modelMap);
      }

      details.put("REPORT_TIME",
          (Object) NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));

      details.put("TotalDevices", (Object) Long.valueOf(resourceCount));

      details.put("Result", (Object) modelList);

    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while executing DeviceType Count graph select queries ", e);
    } finally {
      NCMServerUtil.closeDataSet(ds);
      NCMServerUtil.closeConnection(conn);
    }

    return details;
  }

  /**
   * Picks one of four localized labels from the two flags: authorized with comments, authorized
   * by, unauthorized with comments, or unauthorized by. false/false gives the unauthorized-by
   * label.
   */
  public String getDisplayString(boolean isAuthorized, boolean isComments) throws Exception {
    String result = "";

    if (isAuthorized && isComments) {
      result = NmsUtil.GetString("ncm.ReportPdfUtil.AuthorizedComments");
    } else if (isAuthorized && !isComments) {
      result = NmsUtil.GetString("ncm.ReportPdfUtil.AuthorizedBy");
    } else if (!isAuthorized && isComments) {
      result = NmsUtil.GetString("ncm.ReportPdfUtil.UnauthorizedComments");
    } else {
      result = NmsUtil.GetString("ncm.ReportPdfUtil.UnauthorizedBy");
    }
    return result;
  }

  /**
   * Maps the strings 1, 2 and 3 to three fixed colours and any other value to white. A null value
   * throws at the first equals call.
   */
  public Color getBackgroundColor(String value) {
    Color color = Color.WHITE;

    if (value != "0") {
      if (value.equals("3")) {
        color = new Color(12239359);
      }

      if (value.equals("2")) {
        color = new Color(16433601);
      }

      if (value.equals("1")) {
        color = new Color(12971695);
      }

      if (value.equals("1") || value.equals("2") || value.equals("3")) {
        color = color;
      } else {
        color = Color.WHITE;
      }
    }
    return color;
  }

  public void getConfigChangesReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
      throws Exception {

    params.resp.sendMapResponse(params, getConfigChangesReportData(params));
  }

  public void getconfigChangesStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
      throws Exception {

    params.resp.sendMapResponse(params, getconfigChangesStatusData(params));
  }

  /**
   * Splits the caller's report resources into devices with and without configuration changes in
   * the requested time range, and returns both counts with chart data. The resource and time
   * criteria are ANDed onto the criteria getConfigChangesReportQuery already holds, and the ids
   * the query returns are the changed devices.
   */
  public Map getconfigChangesStatusData(ApiRequestParams params) throws Exception {

    Map details = new HashMap();

    ReportUtil reportUtil = ReportUtil.getInstance();

    reportUtil.getConfigFileTableProperties();

    Criteria resourceCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);

    Criteria timeCriteria = RESTApiQueryUtil.getInstance()
        .getTimeCriteria(params, reportUtil.getConfigFileTableProperties());

    SelectQueryImpl query = RESTApiQueryUtil.getInstance().getConfigChangesReportQuery(true);
    // The base query must already carry a criteria, since its getCriteria result is ANDed with the
    // resource and time criteria.
    query.setCriteria(query.getCriteria().and(resourceCriteria).and(timeCriteria));

    RelationalAPI relapi = RelationalAPI.getInstance();

    Connection conn = null;
    DataSet ds1 = null;
    try {
      conn = relapi.getConnection();

      ds1 = relapi.executeQuery(query, conn);

      Long[] resCriIds = (Long[]) resourceCriteria.getValue();

      List<Long> ids = new ArrayList<>();

      while (ds1.next()) {
        Long id = (Long) ds1.getValue("RESOURCEID");
        ids.add(id);
      }
      int changeCount = 0;
      int notChangedCount = 0;
      // Counted over the resource ids, not the query rows, so a device with several changes counts
      // once: resources 1, 2 and 3 with returned ids 2, 2 and 3 give 2 with changes and 1 without.
      for (int i = 0; i < resCriIds.length; i++) {
        Long id = resCriIds[i];
        if (ids.contains(id)) {
          changeCount++;

        } else {
          notChangedCount++;

        }
      }
      details.put("DEVICES_WITH_CHANGES", changeCount);
      details.put("DEVICES_WITHOUT_CHANGES", notChangedCount);

      // Each chart entry is [label, count, colour], and Color repeats the two colours in the same
      // order for the widget.
      JSONArray widgetJson = new JSONArray();
      JSONArray resultJSON = new JSONArray();
      resultJSON.put(NmsUtil.GetString("jsp.report.ReportConstruction.DevicesWithConfig"));
      resultJSON.put(changeCount);
      resultJSON.put("#F4F40B");
      widgetJson.put(resultJSON);

      resultJSON = new JSONArray();
      resultJSON.put(NmsUtil.GetString("jsp.report.ReportConstruction.DevicesWithoutConfig"));
      resultJSON.put(notChangedCount);
      resultJSON.put("#46BB7D");
      widgetJson.put(resultJSON);

      details.put("Data", widgetJson);
      details.put("Percentage", "false");
      details.put("Label", "Number of Devices");
      JSONArray colorJson = new JSONArray();
      colorJson.put("#F4F40B");
      colorJson.put("#46BB7D");
      details.put("Color", colorJson);

    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception is:", e);
    } finally {
      NCMServerUtil.closeDataSet(ds1);
      NCMServerUtil.closeConnection(conn);
    }

    return details;
  }

  /**
   * Lists one grid page of devices: those with configuration changes in the time range when
   * ISCHANGES is true, or the rest otherwise. A first query collects the changed resource ids. A
   * second, paged query then keeps the ids in that set with operator 8 (in), or applies operator 9
   * to them otherwise, always within the report resources. Each row gets two change counts and the
   * last operation as type__status.
   */
  public Map getConfigChangesReportData(ApiRequestParams params) throws Exception {
    Map details = new HashMap();

    NCMLookupUtil.getInstance().getPersistence();
    ReportUtil reportUtil = ReportUtil.getInstance();

    Properties prop = reportUtil.getConfigFileTableProperties();

    Criteria resourceCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);

    Criteria criTime = RESTApiQueryUtil.getInstance().getTimeCriteria(params, prop);

    // A missing ISCHANGES reads as false, selecting the devices without changes.
    boolean isChanges = Boolean.valueOf(params.request.getParameter("ISCHANGES")).booleanValue();

    SelectQueryImpl query = RESTApiQueryUtil.getInstance().getConfigChangesReportQuery(true, criTime);
    query.setCriteria(query.getCriteria().and(resourceCriteria));

    ArrayList usrAuditList = new ArrayList();

    Map<String, Object> usrAuditMap = new HashMap<String, Object>();

    JQGridRequestParams jqParams = (JQGridRequestParams) params;
    usrAuditMap.put("page", jqParams.ctx.pageNumber);

    RelationalAPI relapi = RelationalAPI.getInstance();

    Connection conn = null;
    DataSet ds = null;
    DataSet ds1 = null;

    try {
      conn = relapi.getConnection();

      ds1 = relapi.executeQuery(query, conn);

      Long[] resCriIds = (Long[]) resourceCriteria.getValue();

      List<Long> ids = new ArrayList<>();

      while (ds1.next()) {
        Long id = (Long) ds1.getValue("RESOURCEID");
        ids.add(id);
      }
      query = RESTApiQueryUtil.getInstance().getConfigNoChangesReportQuery();
      Criteria criteria = null;
      if (!isChanges) {

        // Both branches use the ids collected above; operator 9 applies when ISCHANGES is false,
        // operator 8 (in) when it is true.
        criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"),
            ids.toArray(new Long[ids.size()]), 9);

      } else {

        criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"),
            ids.toArray(new Long[ids.size()]), 8);

      }
      query.setCriteria(resourceCriteria.and(criteria));

      RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCMDevices", jqParams,
          usrAuditMap, new Column("NCMOperationStateHolder", "OPERATIONSTATUS"), true);

      // Falls back to sorting by RESOURCENAME when the paging step added no sort column.
      if (query.getSortColumns() == null || query.getSortColumns().size() == 0) {
        SortColumn sColumn = new SortColumn(
            new Column("NCMDevices", "RESOURCENAME"), false);
        query.addSortColumn(sColumn);
      }

      ds = relapi.executeQuery(query, conn);

      while (ds.next()) {
        ArrayList tusrAuditList = new ArrayList();
        HashMap tusrAuditMap = new HashMap();

        tusrAuditMap.put("id", ds.getValue("RESOURCEID"));

        tusrAuditList.add(ds.getValue("RESOURCEID"));

        tusrAuditList.add(ds.getValue("RESOURCENAME"));
        tusrAuditList.add(ds.getValue("DISPLAYNAME"));
        tusrAuditList.add(ds.getValue("MODEL"));

        // Counts for the device are fetched per row with second argument 0 and then 1, and stored
        // in that order after the model.
        long authChangeCnt = RESTApiQueryUtil.getInstance()
            .getDeviceConfigChangesCount((Long) ds.getValue("RESOURCEID"), 0);

        long unAuthChangeCnt = RESTApiQueryUtil.getInstance()
            .getDeviceConfigChangesCount((Long) ds.getValue("RESOURCEID"), 1);

        tusrAuditList.add(Long.valueOf(authChangeCnt));
        tusrAuditList.add(Long.valueOf(unAuthChangeCnt));

        String opstat = NmsUtil.GetString("jsp.commonstr.NA");
        String optype = NmsUtil.GetString("jsp.commonstr.NA");
        // The two operation fields are used only when both are present; otherwise both show the
        // localized NA text. The cell reads type__status, e.g. X__Y for type X and status Y.
        if (ds.getValue("OPERATIONSTATUS") != null && ds.getValue("OPERATIONTYPE") != null) {
          opstat = (String) ds.getValue("OPERATIONSTATUS");
          optype = (String) ds.getValue("OPERATIONTYPE");
        }
        tusrAuditList.add(optype + "__" + opstat);

        NCMEEUtil.getInstance().addProbeNameToGridList(tusrAuditList, ds.getValue("RESOURCEID").toString());

        tusrAuditMap.put("cell", tusrAuditList);
        usrAuditList.add(tusrAuditMap);
      }
      usrAuditMap.put("rows", usrAuditList);
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception is:", e);
    } finally {
      NCMServerUtil.closeDataSet(ds1);
      NCMServerUtil.closeDataSet(ds);
      NCMServerUtil.closeConnection(conn);
    }
    return usrAuditMap;
  }

  /**
   * Sends the command and response log of one operation audit; operators are refused. DeviceId
   * takes precedence over OperationId, and with neither parameter Long.valueOf throws. Off the
   * admin server, the audit's device must be among the caller's resources. An OperationId that
   * matches no audit passes this check because its resource is null, and devResponse then reports
   * AUDIT_INFO_AVAILABLE false.
   */
  public void getDevResponse(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

    Long resId = null;
    Long operatrionId = null;
    if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId))) {
      HashMap result = new HashMap();
      result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
      result.put("isSuccess", Boolean.valueOf(false));
      params.resp.sendMapResponse(params, result);
      return;
    }
    if (params.request.getParameter("DeviceId") != null) {
      resId = Long.valueOf(params.request.getParameter("DeviceId"));
    } else {
      operatrionId = Long.valueOf(params.request.getParameter("OperationId"));
    }
    if (!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
      Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
      Long auditResId = resId != null ? resId : getOperationAuditResource(operatrionId);
      if (auditResId != null && !resourceMap.containsKey(auditResId)) {
        HashMap result = new HashMap();
        result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        result.put("isSuccess", Boolean.valueOf(false));
        params.resp.sendMapResponse(params, result);
        return;
      }
    }

    params.resp.sendMapResponse(params, devResponse(resId, operatrionId));
  }

  /**
   * Reads RESOURCEID of the NCMOperationAudit row with the given OPERATION_AUDIT_ID, or null when
   * there is no such row.
   */
  private Long getOperationAuditResource(Long operationId) throws Exception {
    Row auditRow = new Row("NCMOperationAudit");
    auditRow.set("OPERATION_AUDIT_ID", operationId);
    DataObject auditDO = NCMLookupUtil.getInstance().getPersistence().get("NCMOperationAudit", auditRow);
    return auditDO.isEmpty() ? null : (Long) auditDO.getFirstValue("NCMOperationAudit", "RESOURCEID");
  }

    /**
     * Splits the stored DEVICE_RESPONSE text into rows of command and response. Without an
     * operation id, the failure audit found for resId is used; if neither yields an id, or the
     * audit row is gone, AUDIT_INFO_AVAILABLE is false. The text is consumed marker by marker.
     * Commands that follow a response containing Password: are masked both in the rows and in the
     * Contents text.
     */
    public Map devResponse(Long resId, Long operatrionId) throws Exception {

        HashMap details = new HashMap();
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
                    // new String decodes the stored bytes with the platform default charset.
                    contents = new String(VersionUtils.getByteArrayFromStream(is));
                }
                String newContent = contents;
                String maskedContents = contents;
                List<Map> table = new ArrayList<Map>();
                // Each pass takes at most one response and one command off the front of
                // newContent, and the loop ends when neither start marker is left. The offsets 16,
                // 14, 15 and 13 are the lengths of [RESPONSE_START], [RESPONSE_END],
                // [COMMAND_START] and [COMMAND_END]. Each start marker needs its end marker after
                // it, or substring throws.
                while (true) {
                    String commandClassCode = "green_Code";
                    int responseStartIndex = newContent.indexOf("[RESPONSE_START]");
                    int responseEndIndex = newContent.indexOf("[RESPONSE_END]");
                    int commandStartIndex = newContent.indexOf("[COMMAND_START]");
                    int commandEndIndex = newContent.indexOf("[COMMAND_END]");
                    String command = "";
                    String deviceResponse = "";
                    boolean isPassword = false;
                    if (responseStartIndex <= -1 && commandStartIndex <= -1) {
                        break;
                    }
                    int nextResponseStartIndex = newContent.indexOf("[RESPONSE_START]", responseEndIndex);
                    if (responseStartIndex > -1) {
                        // Example:
                        // [RESPONSE_START]Password:[RESPONSE_END][COMMAND_START]abc[COMMAND_END]
                        // yields the response Password: and leaves
                        // [COMMAND_START]abc[COMMAND_END]. The command abc is then taken and
                        // masked, and the next pass finds no markers and stops.
                        deviceResponse = newContent.substring(responseStartIndex + 16, responseEndIndex) + "";
                        newContent = newContent.substring(responseEndIndex + 14, newContent.length()) + "";
                    }
                    if (deviceResponse.contains("Password:")) {
                        isPassword = true;
                    }
                    ArrayList responseList = CustomTemplateUtil.getInstance().getDeviceResponseAsList(deviceResponse);
                    if (commandStartIndex > -1) {
                        // Command positions are searched again because newContent was shortened
                        // after the response was removed; the earlier index only tells whether a
                        // command exists.
                        int newCommandStartIndex = newContent.indexOf("[COMMAND_START]");
                        int newCommandEndIndex = newContent.indexOf("[COMMAND_END]");
                        command = newContent.substring(newCommandStartIndex + 15, newCommandEndIndex) + "";
                        newContent = newContent.substring(newCommandEndIndex + 13, newContent.length()) + "";
                        if (isPassword && !command.isEmpty()) {
                            // Replaces every occurrence of that exact command block in the full
                            // text, so the same command elsewhere in the log is masked too.
                            maskedContents = maskedContents.replace("[COMMAND_START]" + command + "[COMMAND_END]", "[COMMAND_START]**********[COMMAND_END]");
                        }
                        // The LOGGED_INTO_ENABLE_MODE marker is shown as a localized sentence with
                        // its own CSS class rather than as a command.
                        if (command.equals("LOGGED_INTO_ENABLE_MODE")) {
                            command =NmsUtil.GetString("ncm.ReportPdfUtil.EnteredIntoEnable");
                            commandClassCode = "enableMode_Code";

                        }
                    }
                    Map row = new HashMap();
                    row.put("DEVICE_RESPOSE", responseList);
                    // Shown commands are HTML-encoded, and a masked command shows ten asterisks.
                    // The response lines come from getDeviceResponseAsList and are stored under
                    // DEVICE_RESPOSE as spelled.
                    row.put("COMMAND", !isPassword ? IAMEncoder.encodeHTML(command) : "**********");
                    row.put("commandClassCode", commandClassCode);
                    row.put("responseClassCode", "grey_Code");
                    table.add(row);
                }
                details.put("COMMAND_RESPONSE", table);
                details.put("RESOURCENAME", auditRow.get("RESOURCENAME"));
                details.put("Contents", maskedContents);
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

     /**
      * One grid page of device status rows for primary interfaces of the report resources. Each
      * row holds id, name, address, device type name, model, last backup time or Not Backed Up,
      * conflict flag, compliance status, a View label and probe data from addProbeNameToGridList.
      * The grid ids DENipperConfigAnalysisReport and DENipperSecurityAuditReport are refused on
      * MSP or RMM editions with server role 1, and answered with empty rows for callers not on the
      * admin server.
      */
     public Map deviceStatusReport(ApiRequestParams params)throws Exception{
        String gridID = params.request.getParameter("jqgrid_id");
         if(((NmsUtil.isMSPEdition || NmsUtil.isRMMEdition) && NmsUtil.getServerRole() == 1) && gridID != null && (gridID.equalsIgnoreCase("DENipperConfigAnalysisReport") || gridID.equalsIgnoreCase("DENipperSecurityAuditReport"))) {
             HashMap returnMap = new HashMap();
                returnMap.put("msg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                returnMap.put("isSuccess", false);
                return returnMap;
            }
            SelectQuery query = RESTApiQueryUtil.getInstance().deviceStatusReportQuery();
            Criteria cri = new Criteria(new Column("NEInterface", "ISPRIMARY"), true, 0);
            Criteria cri1 = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            query.setCriteria(cri.and(cri1));
            ArrayList deviceStatusList = new ArrayList();
            Map<String, Object> deviceStatusMap = new HashMap<String, Object>();
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            deviceStatusMap.put("page", jqParams.ctx.pageNumber);
            // Admin status is taken from APIUtil's login id here, not from params.csUId.
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId());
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
                    // A value of -1 shows the localized Not_Backed_Up text; any other value is
                    // shown as a Timestamp of that millisecond time.
                    Long lastBackupTime = (Long) ds.getValue("LASTBACKUPOPERATIONTIME");
                    if (lastBackupTime.longValue() != -1) {
                        tdeviceStatusList.add(new Timestamp(lastBackupTime));
                    } else {
                        tdeviceStatusList.add(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"));
                    }

                    // A missing conflict flag or compliance status is shown as the literal [NA].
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
     * Same query and resource narrowing as deviceStatusReport, without the grid-id refusals. Cells
     * hold id, name, last backup time or Not Backed up, VALIDITY, the credential DISPLAYNAME or
     * Credentials Not Supplied, STATE or Data Not Available, and probe data.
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

    /**
     * One grid page of operation audits for the report resources, optionally limited to one
     * RESOURCEID; sorting falls back to EXECUTEDON when paging adds none. Cells hold audit id,
     * device name, operation name, status, invoked by, executed on, message and probe data.
     */
    public Map deviceAuditReport(ApiRequestParams params)throws Exception{
            SelectQuery query = RESTApiQueryUtil.getInstance().deviceAuditReportQuery();
            String resId = params.request.getParameter("RESOURCEID");
            if (resId != null && !"".equals(resId)) {
                Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), new Long(resId), 0);
                Criteria resCri = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
                // A RESOURCEID outside the report resources yields no rows because the two
                // conditions are ANDed.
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
     * When the caller passes no resource array, the devices of group dgId returned for loginId are
     * used.
     */
    public Map setDGCompCountSummary(Long loginId, long[] resArray, Long dgId)throws Exception {
        LOGGER.finest("setDGCompCountSummaryInReq, dgId : " + dgId + " loginId " + loginId);
        if (resArray == null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(dgId, loginId);
        }
        return getCompSummaryForMulDevices(resArray);
    }

    /**
     * Counts devices by compliance status. Rows of NCMResourcesInfo among resArray are totalled;
     * those with a status row count as compliant when the status is exactly Compliant and as a
     * violation otherwise, and those without one count as data not available. Counts are returned
     * as strings: 5 devices with 3 Compliant, 1 other status and 1 with no row give 5, 3, 1 and 1.
     */
    public Map getCompSummaryForMulDevices(long[] resArray) throws Exception {
        HashMap details = new HashMap();
        int totalDeviceCount = 0;
        int complianceCount = 0;
        int violationCount = 0;
        int dataNotAvailable = 0;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
        sq.addSelectColumn(new Column("NCMResourceCompStatus", "*"));
        Join join = new Join("NCMResourcesInfo", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1);
        sq.addJoin(join);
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
        details.put("TOTAL_DEVICE_COUNT", new String("" + totalDeviceCount));
        details.put("COMPLIANT_DEVICE_COUNT", new String("" + complianceCount));
        details.put("VIOLATION_DEVICE_COUNT", new String("" + violationCount));
        details.put("DATANOTAVA_DEVICE_COUNT", new String("" + dataNotAvailable));
        return details;
    }

     /**
      * Sends the pending, approved and rejected upload request lists, each built by
      * RESTApiQueryUtil from the request parameters.
      */
     public void getConfigUploadReport(ApiRequestParams params)throws Exception{
        params.resp.sendMapResponse(params, configUploadReport(params));
    }

     public Map configUploadReport(ApiRequestParams params)throws Exception{
            HashMap details = new HashMap();
            Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            details.put("PendingRequest", RESTApiQueryUtil.getInstance().getPendingRequestList(params));
            details.put("ApprovedRequest", RESTApiQueryUtil.getInstance().getApprovedRequestList(params));
            details.put("RejectedRequest", RESTApiQueryUtil.getInstance().getRejectedRequestList(params));
            return details;
    }

     public void getConfigChangeTrendReport(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res)throws Exception{
        params.resp.sendMapResponse(params, configChangeTrendReport(params));
    }

     /**
      * Trend values come from getConfigChangeTrendMap in its LinkedHashMap insertion order; only
      * the values are sent, and the trend report header keys are merged in afterwards.
      */
     public Map configChangeTrendReport(ApiRequestParams params)throws Exception{
            HashMap details = new HashMap();
            ReportUtil reportUtil = ReportUtil.getInstance();
            Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
            Criteria timeCriteria = RESTApiQueryUtil.getInstance().getTimeCriteria(params, reportUtil.getConfigFileTableProperties());
            LinkedHashMap dateMap = RESTApiQueryUtil.getInstance().getConfigChangeTrendMap(resCriteria, timeCriteria);

            details.put("DATA", dateMap.values());
            details.putAll(configChangeTrendReportPreRender(params));
            return details;
    }

	/**
	 * Request handlers and pre-render helpers for the NCM report endpoints.
	 */

    public void getChangeTrendReport(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
        // Picks the device scope in order. DG_ID present uses criteriaReportRes; otherwise a
        // deviceId is ANDed with the caller's accessible resources; otherwise all accessible
        // resources are used. For example, deviceId 42 while the caller can reach 7 and 9 gives
        // two in-conditions that no row meets, so the trend is empty.
        ReportUtil reportUtil = ReportUtil.getInstance();
        Criteria resCriteria = null;
        if (params.request.getParameter("DG_ID") != null) {
            resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
        } else if (params.request.getParameter("deviceId") != null) {
            HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), new Long[]{new Long(params.request.getParameter("deviceId"))}, 8)
                    .and(new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8));
        } else {
            HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
        }
        Criteria timeCriteria = RESTApiQueryUtil.getInstance().getTimeCriteria(params, reportUtil.getConfigFileTableProperties());
        LinkedHashMap dateMap = RESTApiQueryUtil.getInstance().getV2ConfigChangeTrendMap(resCriteria, timeCriteria);
        params.resp.sendMapResponse(params, dateMap);
    }
    
    public void getFirmwareInvInnerData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmwareInvInnerData(params));
    }
    
    /**
     * Copies the map built by getFirmwareInvData into a new HashMap.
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
    
    /**
     * One grid page of NCM_UserAudit rows, paged with LASTACCESSEDTIME as the column argument;
     * cells hold audit id, name, reason, last access time and IP address. This method narrows by
     * neither resource nor user.
     */
    public Map userAuditReport(ApiRequestParams params) throws Exception{
        SelectQuery query = new SelectQueryImpl(new Table("NCM_UserAudit"));
        query.addSelectColumn(new Column("NCM_UserAudit","*"));
        ArrayList usrAuditList = new ArrayList();
        Map<String,Object> usrAuditMap = new HashMap();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        usrAuditMap.put("page", jqParams.ctx.pageNumber);
        
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        
        try {
            conn = relapi.getConnection();
            RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCM_UserAudit", jqParams, usrAuditMap, new Column("NCM_UserAudit", "LASTACCESSEDTIME"), false);
            ds = relapi.executeQuery(query, conn);
           
            ArrayList tusrAuditList = null;
            HashMap tusrAuditMap = null;
            
          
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
     * Header for the startup and running conflict report, with the group list when DG_ID is sent
     * and TotalDevices from getDevicesCount.
     */
    public Map starupRunningConflictPreRender(ApiRequestParams params)throws Exception{
        HashMap details = new HashMap<>();
        
        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if (dGroupIdStr != null) {
                long dGroupID = ( "".equals(dGroupIdStr) ) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);

            }        
            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=ConflictReport_RTab&DEVICE_GROUP_ID=";
            details.put("EXPORT_PDF_URL", exportPDF);
            String[] exportPDFUrl = exportPDF.split("\\?");
            details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
            details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
            details.put("CUSTOMIZE_DATA_VIEWNAME", "ConflictReport_RTab");
            details.put("TITLE", "Startup-Running Conflict Report");
            details.putAll(getDevicesCount(params));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Startup Running Conflict Pre Renders ", e);
        }
        return details;
    }

    public void getConfigChangeReportPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, configChangeReportPreRender(params));
    }
    /**
     * Header for the configuration changes report, with CSV export, group list and TotalDevices.
     */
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
     * Header for the configuration change trend report; configChangeTrendReport merges these keys
     * into its data response.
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
     * Header for the end-of-life report, which uses the user-report PDF handler and takes no
     * device group, though its PDF link still ends in &DG_ID=.
     */
    public Map eolEosReportPreRender(ApiRequestParams params) throws Exception{
          HashMap details = new HashMap();
        try {

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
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
    
    /**
     * Header for the compliance report. The PDF URL is split before DG_ID is appended, so
     * EXPORT_PDF_LINK ends with an empty DEVICE_GROUP_ID followed by &DG_ID=. EXPORT_PDF_URL and
     * EXPORT_CSV_URL carry the sent DG_ID, e.g. DEVICE_GROUP_ID=12.
     */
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
            String[] exportPDFUrl = exportPDF.split("\\?");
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
    /**
     * Header for the user access report; in MSP or RMM editions a Customer user gets the
     * authorization message instead, as in userAccessReport.
     */
    public Map userAccessReportPreRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();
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
    /**
     * Header for the configuration upload request report, without device group.
     */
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
    
    /**
     * Header for the user audit report, with CSV export and no device group.
     */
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
                params.resp.sendMapResponse(params, getAnnotationReportPreRender(params));
    }

	/*
	 * Handles report-related REST API requests: rendering and emailing reports, End-of-Life updates,
	 * configuration change data, and creating, listing, showing and editing custom reports.
	 */

	public HashMap getAnnotationReportPreRender(ApiRequestParams params) throws Exception{
		// Header for the annotation report with group list and TotalDevices; no usage statistic is
		// recorded for it.
		HashMap details = new HashMap();
		try {
			String dGroupIdStr = params.request.getParameter("DG_ID");
			if (dGroupIdStr != null) {
				long dGroupID = ("".equals(dGroupIdStr)) ? 0 : Long.valueOf(dGroupIdStr);
				RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
			}

			details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
			String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=AnnotationReport_RTab&DEVICE_GROUP_ID=";
			details.put("EXPORT_PDF_URL", exportPDF);

			String[] exportPDFUrl = exportPDF.split("\\?");
			details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
			details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
			details.put("CUSTOMIZE_DATA_VIEWNAME", "AnnotationReport_RTab");
			details.put("TITLE", "Configuration Change Annotation Report");
			details.putAll(getDevicesCount(params));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"### Exception while rendering annotation report : ",e);
		}
		return details;
	}
	
	public void sendReportMail(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
	    params.resp.sendMapResponse(params, sendReportMail(params)); 
	}
	
	/**
	 * E-mails a report as a PDF attachment. The PDF view string has the form
	 * handler;CUSTOMIZE_DATA_VIEWNAME=view followed by comma-separated key=value pairs, e.g.
	 * GenerateDGReport_PDF;CUSTOMIZE_DATA_VIEWNAME=ComplianceReport_RTab,apiKey=k,DEVICE_GROUP_ID=3.
	 * Report-specific pairs are added by view name, recipients are split from TO_ADDRESS, and
	 * EmailReportUtil generates and sends the file. Success adds an audit entry naming the report.
	 */
	public Map sendReportMail(ApiRequestParams params) throws Exception{

		HashMap details = new HashMap();
        LOGGER.log(Level.FINEST,"processEvent in NCMEmailReportViewController called");
        String msgKey = "ncm.emailReportSuccess";
        boolean isSuccessMsg = true;
        boolean  isComplianceCR = false;
        HashMap complianceCRParameterMap = new HashMap();
        String messageStr=NmsUtil.GetString("ncm.client.report.NCMEmailReportViewController.Reportemailed.msg");
        String vulReportType = null;
        HashMap jqParamsMap = new HashMap();
        try {
            String reportName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
            String pdfHandlerViewName = params.request.getParameter("PDF_HANDLER_VIEW");
            String pdfReportViewName = pdfHandlerViewName + ";CUSTOMIZE_DATA_VIEWNAME=" + reportName;
            String apiKey = params.request.getParameter("apiKey");
            // apiKey is appended even when the request carries none, in which case the pair reads
            // apiKey=null.
            pdfReportViewName = pdfReportViewName + ",apiKey=" + apiKey;
            String dgId = params.request.getParameter("DEVICE_GROUP_ID");
            if(dgId != null){
                pdfReportViewName = pdfReportViewName + ",DEVICE_GROUP_ID=" + dgId;
            }
            String compPolicyId = params.request.getParameter("COMPPOLICY_ID");
            if(compPolicyId != null){
                pdfReportViewName = pdfReportViewName + ",COMPPOLICY_ID=" + compPolicyId;
            }

            if(reportName.equals("ConfigChangesReport_RTab") || reportName.equals("ConfigChangeTrendReport_RTab") || reportName.equalsIgnoreCase("FvFixTrendCveReport_RTab") || reportName.equalsIgnoreCase("FvFixTrendReport_RTab")){
                String time = params.request.getParameter("TIME_DURATION");
                if(time != null && !"".equalsIgnoreCase(time)){
                    // A custom range appends START_TIME and END_TIME as further pairs after the
                    // word custom; a predefined range is appended as sent.
                    String urlParams = (time.equalsIgnoreCase("custom")) ? time + ",START_TIME=" + params.request.getParameter("START_TIME") + ",END_TIME=" + params.request.getParameter("END_TIME") : time;
                    pdfReportViewName = pdfReportViewName + ",TIME_DURATION=" + urlParams;
                }
            }
            String title = params.request.getParameter("TITLE");
            if(reportName.contains("FirmVul") || reportName.contains("FirmwareVulnerabilityReport_RTab")){
                String firmVulnExploit = params.request.getParameter("EXPLOIT");
                    if(firmVulnExploit != null){
                        pdfReportViewName = pdfReportViewName + ",EXPLOIT=" + firmVulnExploit;
                    }
                    String firmVulnSev = params.request.getParameter("SEVERITY");
                    if(firmVulnSev != null){
                        // Commas in the severity list become - because commas separate the pairs
                        // of the view string.
                        firmVulnSev = firmVulnSev.replaceAll(",", "-");
                        pdfReportViewName = pdfReportViewName + ",SEVERITY=" + firmVulnSev;
                    }
				
                    vulReportType = params.request.getParameter("vulReportType");
                if(vulReportType != null){
                    pdfReportViewName = pdfReportViewName + ",vulReportType=" + vulReportType;
                    // A vulReportType replaces the title, which is also the mail subject.
                    title = RESTApiQueryUtil.getInstance().updateFirmVulnFileName(vulReportType, null);
                }
            } else if(reportName.equalsIgnoreCase("FvFixTrendCveReport_RTab")) { 
                // Reached for the FvFixTrendCveReport_RTab view, which adds the requested CVEID.
                pdfReportViewName = pdfReportViewName + ",CVEID=" + params.request.getParameter("CVEID");
            } else if(reportName.equals("AnnotationReport_RTab")){
                JQGridRequestParams jqParams = (JQGridRequestParams)params;
                // Annotation reports pass the grid's options as a map instead of through the view
                // string, and use the send overload that accepts it.
                jqParamsMap.put("jqParamsMap", (HashMap)RESTApiQueryUtil.getInstance().getCSVReportOption(jqParams));
            }else if(reportName.equals("BackupStatusReport_RTab")){
                String filterValue = params.request.getParameter("FILTER_VALUE");
                if(filterValue != null){
                    filterValue = filterValue.replaceAll(",", "-");
                    pdfReportViewName = pdfReportViewName + ",FILTER_VALUE=" + filterValue;
                }
            }
            LOGGER.log(Level.FINEST,"ViewName is : " +reportName+" Title is : "+title);
            String fromAddress = NCMClientUtil.getInstance().getDefaultFromAddress();
            // TO_ADDRESS is required; a missing value throws here and the catch reports the mail
            // failure. The list is split on commas only, without trimming the parts.
            String toAddrStr = params.request.getParameter("TO_ADDRESS").trim();
            ArrayList toAddresses=new ArrayList();
            StringTokenizer strTok = new StringTokenizer(toAddrStr, ",");
            while(strTok.hasMoreTokens()){
                toAddresses.add(strTok.nextToken());
            }

            ArrayList ccList=new ArrayList();
            String subject = title;
            String message = MessageFormat.format(NmsUtil.GetString("ncm.client.report.NCMEmailReportViewController.mailbodymsg"), NCMMessageUtil.getInstance().getProductName());
            LOGGER.log(Level.FINEST,"From Address is : " +fromAddress+" Subject is : "+subject+" Message is : "+message);
            boolean deletePDF = Boolean.TRUE;
            String savePdfStr = NCMClientPropsUtil.getInstance().getClientPropertyValue("ncm.report.saveAfterEmail");
	    try{
                if (savePdfStr == null) {
                    savePdfStr = "false";
                }
		// The PDF is deleted after sending unless the client property ncm.report.saveAfterEmail is
		// true; a missing property counts as false.
		deletePDF = !Boolean.valueOf(savePdfStr);
	    }catch(Exception ee){
                LOGGER.log(Level.SEVERE,"Exception while retrieving ncm.report.deletePDFMail",ee);
	    }
            if(!isComplianceCR){
                if(reportName.equals("AnnotationReport_RTab")){
                    EmailReportUtil.getInstance().sendEmailWithPdfAttachment(fromAddress, toAddresses, ccList, subject, message, pdfReportViewName,title,deletePDF,Long.valueOf(params.userId),jqParamsMap,false);
                }else{
                    EmailReportUtil.getInstance().sendEmailWithPdfAttachment(fromAddress, toAddresses, ccList, subject, message, pdfReportViewName,title,deletePDF,Long.valueOf(params.userId));
                }
            }else{
                pdfReportViewName = "NCMComplianceCustomReportsView";
                EmailReportUtil.getInstance().sendEmailWithPdfAttachment(fromAddress, toAddresses, ccList, subject, message, pdfReportViewName,title,deletePDF,Long.valueOf(params.userId),complianceCRParameterMap);
            }
        }catch (Exception e) {
            // On failure the message key finally used is ncm.emailFailedCheckMailSettings, and
            // messageStr is added only in this case.
            isSuccessMsg = false;
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            LOGGER.log(Level.SEVERE, "Exception in sending report through email",e);
            msgKey = "ncm.emailFailedCheckMailSettings";
            details.put("messageStr", messageStr);
         }
		details.put("isSuccess",isSuccessMsg);
        details.put("statusMsg",NmsUtil.GetString(msgKey));

		// The audit entry names the report file derived from the view name, replaced by the
		// firmware vulnerability name when vulReportType was sent.
		if(isSuccessMsg){
			String auditType = "Report Generated";
			String viewName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
			String fName = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
			if(vulReportType != null){
				fName = RESTApiQueryUtil.getInstance().updateFirmVulnFileName(vulReportType, viewName);
			}
			String auditDesc = "Report - "+fName+" - Mail";
			String remoteipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
			ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);
		}
		return details;
	}

	public void updateEOL(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, updateEOL(params)); 
	}

	/**
	 * Refreshes end-of-life data. The static EOLUtil.creatorConnectionStatus is set to inprogress
	 * during the fetch, then to completed, then cleared to null before returning, so other readers
	 * see a state only while this call runs. On success EOLGeneratedTime carries
	 * EOLUtil.reportGenerationDate.
	 */
	public Map updateEOL(ApiRequestParams params) throws Exception{
		HashMap details = new HashMap(); 
		boolean isSuccess = true;
		EOLUtil.creatorConnectionStatus = "inprogress";
		try {
			EOLUtil.getJSONArrayFromCreator();
		}catch(Exception e) {
			isSuccess = false;
            LOGGER.log(Level.SEVERE, e.toString());
		}
		EOLUtil.creatorConnectionStatus = "completed";
		if(isSuccess) { 
			details.put("EOLGeneratedTime", EOLUtil.reportGenerationDate);
		}
		EOLUtil.creatorConnectionStatus = null;
		details.put("isSuccess",isSuccess);
		return details;
	}

	public void exeConfigChangeInnerData(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, configChangeInnerData(params)); 
	}
	
	/**
	 * Lists the devices of the report resources that had configuration changes within an explicit
	 * time window, with per-device change counts restricted to that same window. TIME_DURATION is
	 * taken from the request attribute first and the parameter second. It must hold two
	 * millisecond values separated by a comma, e.g. 1000,5000; a missing value or fewer than two
	 * parts throws before the try.
	 */
	public Map configChangeInnerData(ApiRequestParams params) throws Exception{

		ReportUtil reportUtil = ReportUtil.getInstance();
		Criteria resourceCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
		ArrayList usrAuditList=new ArrayList();
		Map<String, Object> usrAuditMap = new HashMap<String, Object>();

		String timeDuration = (String) params.request.getAttribute("TIME_DURATION");
		if (timeDuration == null) {
			timeDuration = params.request.getParameter("TIME_DURATION");
		}
		Properties prop = reportUtil.getConfigFileTableProperties(); 
		String tableName = prop.getProperty("TIME_CRITERIA_TABLE_NAME");
		String columnName = prop.getProperty("TIME_CRITERIA_COLUMN_NAME");
		String[] values = timeDuration.split(",");

		long startTime = new Long(values[0]);
		long endTime = new Long(values[1]);
		// The start bound uses operator 5 and the end bound operator 7 on the configured time
		// column.
		Criteria timeCriteria=new Criteria(new Column(tableName, columnName), new Timestamp(startTime),5);
		timeCriteria = timeCriteria.and(new Criteria(new Column(tableName, columnName), new Timestamp(endTime),7));

		DataObject changedDO = reportUtil.getConfigChangedDevicesDO(resourceCriteria,timeCriteria);
		List changedlist = reportUtil.constructResourceList(changedDO);
		// The resource criteria is replaced by the ids of the devices that changed in the window,
		// so the listing holds only those devices.
		resourceCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), changedlist.toArray(new Long[changedlist.size()]), 8);

		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		SelectQueryImpl query = null;
		try {
			conn = relapi.getConnection();
			query = RESTApiQueryUtil.getInstance().getConfigNoChangesReportQuery();
			query.setCriteria(resourceCriteria);
			ds = relapi.executeQuery(query, conn);

			while(ds.next()) {
				ArrayList tusrAuditList=new ArrayList();
				HashMap tusrAuditMap = new HashMap();
				tusrAuditMap.put("id", ds.getValue("RESOURCEID"));
				tusrAuditList.add(ds.getValue("RESOURCEID"));
				tusrAuditList.add(ds.getValue("RESOURCENAME"));
				tusrAuditList.add(ds.getValue("DISPLAYNAME"));
				tusrAuditList.add(ds.getValue("MODEL"));
				// Change counts take the same timeCriteria, so they match the window of the
				// listing.
				long authChangeCnt = RESTApiQueryUtil.getInstance().getDeviceConfigChangesCount((Long)ds.getValue("RESOURCEID"),0,timeCriteria);
				long unAuthChangeCnt = RESTApiQueryUtil.getInstance().getDeviceConfigChangesCount((Long)ds.getValue("RESOURCEID"),1,timeCriteria);
				tusrAuditList.add(authChangeCnt);
				tusrAuditList.add(unAuthChangeCnt);
				String opstat = NmsUtil.GetString("jsp.commonstr.NA");
				String optype = NmsUtil.GetString("jsp.commonstr.NA");
				if((ds.getValue("OPERATIONSTATUS") != null) && (ds.getValue("OPERATIONTYPE") != null)) {
					opstat = (String)ds.getValue("OPERATIONSTATUS");
					optype = (String)ds.getValue("OPERATIONTYPE");
				}

				tusrAuditList.add(optype+"__"+opstat);
				NCMEEUtil.getInstance().addProbeNameToGridList(tusrAuditList, ds.getValue("RESOURCEID").toString());

				tusrAuditMap.put("cell", tusrAuditList);
				usrAuditList.add(tusrAuditMap);
			}
			usrAuditMap.put("rows", usrAuditList);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception is:", e);
			return usrAuditMap;
		}
		finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return usrAuditMap;
	}

	/**
	 * Returns the devices of one device type that the caller can access, plus the hardware column
	 * names for that type. TYPEID must be numeric, and the column names are returned even when the
	 * type has no devices.
	 */
	public void getDevicesAndColumnsOfDevType(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		HashMap toReturn = new HashMap();
		String devTypeID = params.request.getParameter("TYPEID");

		Map devMap = reportUtil.getDevicesOfSpecificDevTypes(Long.valueOf(devTypeID));
		if(!devMap.isEmpty()){
			ArrayList devList = new ArrayList();
			HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);

			// keep only the devices this user may access
			for (Object resId : devMap.keySet()) {
				if (map.containsKey(resId)) {
					devList.add(devMap.get(resId));
				}
			}
			toReturn.put("devices",devList);

		}else{
			toReturn.put("devices",new ArrayList<>());
		}
		toReturn.put("columnNames",reportUtil.getColumnsOfHardwareCustomReports(Long.valueOf(devTypeID)));
		params.resp.sendMapResponse(params,toReturn);
	}

	public void getListOfCustomReports(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		params.resp.sendMapResponse(params, reportUtil.getAllCustomReportDetailsMap(params));
	}

	/**
	 * Loads the first definition of a custom report and resolves its devices. A Device report
	 * keeps only the selected ids the caller can access; any other option takes the devices of the
	 * selected group returned for the caller. A network report then reads the chosen columns from
	 * the personality's table, and anything else is handled as a compliance report. An unknown
	 * REPORTID yields an empty map.
	 */
	public void showCustomReportDetails(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String reportID = params.request.getParameter("REPORTID");
		List<Properties> reportList = reportUtil.getReportDefintions(Long.valueOf(reportID));
		HashMap details = new HashMap();

		if(!reportList.isEmpty()){
			Properties prop = reportList.get(0);
            String selectedDev = null;
			String reportOption = (String)prop.get("reportoption");
			if(reportOption.equalsIgnoreCase("Device")){
				selectedDev = retainAccessibleDevices(params, (String)prop.get("selecteddevices"));
			}else {
				String deviceGroup = (String)prop.get("selecteddevicegroup");
				List<Map> devGroupList = reportUtil.getAllDeviceGroups(Long.valueOf(deviceGroup), null,params.userId);
				// Only the first group returned for the stored group id is used.
				Long devGroupID = (Long)devGroupList.get(0).get("groupID");
				Properties props = reportUtil.getAssociatedDevicesForDeviceGroup(devGroupID, params.userId);
				Map devMap = (Map)props.get("devices");
				Set keySet = devMap.keySet();
				if (!keySet.isEmpty()) {
					Object[] arrObj = keySet.toArray();
					selectedDev = NCMServerUtil.ObjectArrayToString(arrObj);
				}
			}

			if("network_report".equalsIgnoreCase((String)prop.get("reporttype"))){
				Long personalityID = Long.valueOf((String)prop.get("devicetype"));
				String deviceType = reportUtil.getPersonalityName(personalityID);
				// When the personality has no name the failure keys are set, yet processing
				// continues, and the details merged below may add to or replace them.
				if(deviceType==null){
					details.put("isSuccess", false);
					details.put("statusMsg", "ncm.customreports.deviceType_NA");
				}
				String tableName = reportUtil.getDevTypeSpecificTableName(personalityID);
				String columns = (String)prop.get("selectedreportcolumns");
				LOGGER.log(Level.SEVERE,"DeviceType  = "+deviceType+" ,PersonalityID = "+personalityID+" ,TableName = "+tableName+" SelectedDevices = "+selectedDev);
				details.putAll(reportUtil.getNetworkCustomReportDetails(params,tableName, columns, selectedDev));
			}else{
				Properties complianceIdsProp = reportUtil.getCustomReportComplianceDetails(prop,"ID");
				details.putAll(reportUtil.getComplianceCustomReportDetails(params,selectedDev,complianceIdsProp));
			}
		}
		params.resp.sendMapResponse(params,details);
	}

	/**
	 * Keeps, in input order, the ids from a comma-separated list that appear among the caller's
	 * accessible resources. Blank tokens are skipped and a non-numeric token throws. Example: "4,
	 * 9,,12" with access to 4 and 12 keeps 4 and 12. An empty result, like a null input, returns
	 * null.
	 */
	private String retainAccessibleDevices(ApiRequestParams params, String selectedDev) throws Exception{
		if (selectedDev == null) {
			return null;
		}
		HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
		List<Object> accessible = new ArrayList<Object>();
		StringTokenizer strTok = new StringTokenizer(selectedDev, ",");
		while (strTok.hasMoreTokens()) {
			String token = strTok.nextToken().trim();
			if (token.isEmpty()) {
				continue;
			}
			Long resId = Long.valueOf(token);
			if (map != null && map.containsKey(resId)) {
				accessible.add(resId);
			}
		}
		return accessible.isEmpty() ? null : NCMServerUtil.ObjectArrayToString(accessible.toArray());
	}

	/**
	 * The outcome of addCustomReportInfo decides between the success and failure texts passed
	 * through NmsUtil.GetString.
	 */
	public void addNewCustomReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map toReturn = new HashMap();
		boolean isSuccess = true;
		boolean isAdded = reportUtil.addCustomReportInfo(params.request, params.userId, params.csUName);

		if(isAdded){
			toReturn.put("statusMsg",NmsUtil.GetString("Report has been successfully added"));
		}else{
			toReturn.put("statusMsg",NmsUtil.GetString("Unable to add report. Report addition failed"));
			isSuccess = false;
		}
		toReturn.put("isSuccess",isSuccess);
		params.resp.sendMapResponse(params, toReturn);
	}

	public void editCustomReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		params.resp.sendMapResponse(params,reportUtil.customReportPreRenders(params));
	}

	/**
	 * Updates a custom report by adding the new definition and then deleting the old one, so a
	 * failed add leaves the old definition untouched. Success requires both steps.
	 */
	public void updateCustomReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		@SuppressWarnings("rawtypes")
		Map toReturn = new HashMap();

		boolean isSuccess = true;
		boolean isAdded = CustomReportUtil.addCustomReportInfo(params.request, params.userId, params.userName);
		if(isAdded)
		{
			boolean isDeleted = CustomReportUtil.deleteCustomReportInfo(params.request);
			if(isDeleted){
				toReturn.put("statusMsg", NmsUtil.GetString("Report has been successfully updated"));
			} else {
				toReturn.put("statusMsg", NmsUtil.GetString("Unable to update report. Report updation failed"));
				isSuccess = false;
			}
		} else {
			toReturn.put("statusMsg", NmsUtil.GetString("Unable to update report. Report updation failed"));
			isSuccess = false;
		}
		toReturn.put("isSuccess", isSuccess);
		params.resp.sendMapResponse(params, toReturn);
	}

	/**
	 * The deletion outcome comes from deleteCustomReportInfo, which reads the report to delete
	 * from the request.
	 */
	public void deleteCustomReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		@SuppressWarnings("rawtypes")
		Map toReturn = new HashMap();

		boolean isSuccess = true;
		boolean isDeleted = CustomReportUtil.deleteCustomReportInfo(params.request);
		if(isDeleted){
			toReturn.put("statusMsg", NmsUtil.GetString("Report has been successfully deleted"));
		} else {
			toReturn.put("statusMsg", NmsUtil.GetString("Unable to delete report. Report deletion failed"));
			isSuccess = false;
		}
		toReturn.put("isSuccess", isSuccess);
		params.resp.sendMapResponse(params, toReturn);
	}

	/**
	 * generates pdf of a report on the server
	 *
	 * @param   request - request carrying the report parameters
	 * @param   title - name of the file on server and title of the pdf
	 * @return  path of the pdf generated, or null if it cannot be placed in the report directory
	 */
	public String reportPDFCreator(HttpServletRequest request, String title) throws Exception
	{
		// The target directory is SERVER_HOME/schedule_results/report and is created if missing;
		// the file name is the sanitized title plus a MMM_d_H_mm_ss timestamp and .pdf.
		String FS = System.getProperty("file.separator");
		String pdfParentDirectory = NCMServerUtil.SERVER_HOME + FS + "schedule_results" + FS + "report";
		String viewName = "NCMGenerateReportView"; //NO I18n

		final SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
		// Spaces and both slash kinds become underscores, e.g. the title a/b c turns into a_b_c.
		title = title.replace(" ", "_").replace("/","_").replace("\\", "_");

		String fname = title + "_" + df.format(new Date()) + ".pdf";
		final File pdfFileHome = new File(pdfParentDirectory);
		if(!pdfFileHome.exists()){
			pdfFileHome.mkdirs();
		}

		String pdfFileName = pdfFileHome.getAbsolutePath() + FS + fname;
		// The canonical path must still start with the parent directory; otherwise no file is
		// written and null is returned.
		pdfFileName = new File(pdfFileName).getCanonicalPath();

		if (pdfFileName != null && pdfFileName.startsWith(pdfParentDirectory)) {

			File f = new File(pdfFileName);
			String filePath = f.toString();
			FileOutputStream fos = null;
			try{
				// The stream is closed in finally whether or not generation succeeds, and the path
				// is returned only after generatePDF returns normally.
				fos = new FileOutputStream(f);

				ScheduleReportPdfGenerator pdfGen=new ScheduleReportPdfGenerator();
				pdfGen.generatePDF(viewName, request, fos);
			}finally{
				if(fos!=null){
					fos.close();
				}
			}
			return filePath;
		} else {
			return null;
		}
	}

	/**
	 * download report to PDF
	 * @param   params - CUSTOMIZE_DATA_VIEWNAME and grid options from UI necessary to identify report
	 * @param   request
	 * @param   response - pdf generated as output stream to user
	 */
	public void NCMReportPDFGenerator(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Generates the report PDF on the server and streams it to the caller. For firmware
		// vulnerability views, a push-notification context keyed by the current time is registered
		// first, and an enableFvExportIcons alert is sent to the same key after the download. The
		// grid options are stored as the request attribute jqParamsMap before the PDF is built.
		OutputStream responseOutputStream = null;
		String viewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
		Long currTime = System.currentTimeMillis();
		if(NCMReportsQueryUtil.isFvReport(viewName)) {
			NCMPushNotificationUtil.getInstance().registerNCMNotificationByContext(request, String.valueOf(currTime), NCMPushNotificationUtil.sessionContext);
		}

		try {
			// The download name comes from fileNameforReport, or from updateFirmVulnFileName for
			// the four firmware vulnerability views.
			String fname = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
			if (viewName.equalsIgnoreCase("FirmwareVulnerabilityReport_RTab") || viewName.equalsIgnoreCase("FirmVulCveReport_RTab") || viewName.equalsIgnoreCase("FirmVulDeviceReport_RTab") || viewName.equalsIgnoreCase("FirmVulVersionReport_RTab")) {
				fname = RESTApiQueryUtil.getInstance().updateFirmVulnFileName(request.getParameter("vulReportType"), viewName);
			}
			JQGridRequestParams jqParams=((JQGridRequestParams) params);
			HashMap jqParamsMap = (HashMap) RESTApiQueryUtil.getInstance().getCSVReportOption(jqParams);
			request.setAttribute("jqParamsMap", jqParamsMap);
			String path = null;

			try {
				path = reportPDFCreator(request, viewName);
				// A null path ends the method here, so the closing alert is not sent in this case.
				// If reportPDFCreator throws instead, path stays null and new File(null) throws;
				// the outer catch prints that before the alert runs.
				if(path == null) {
		     			LOGGER.log(Level.SEVERE,"### PDF generation is not possible in the specified location. Invalid value may be specified in title attribute");
					return;
				}
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE,"### Exception while generating PDF : ", e);
			}

			File file = new File(path);
			final SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
			// Whitespace in the name becomes underscores before the timestamp is appended and the
			// name is URL-encoded.
			String file_on_server = fname.replaceAll("\\s","_") + "_" + df.format(new Date()) + ".pdf";
			file_on_server = URLEncoder.encode(file_on_server, "UTF-8");
			responseOutputStream = params.response.getOutputStream();
			// In MSP or RMM editions a null output stream is answered with the authorization
			// message instead of the file.
			if(responseOutputStream == null &&  (NmsUtil.isMSPEdition || NmsUtil.isRMMEdition)){
				Map<String,Object> resultMap = new HashMap<String,Object>();
				resultMap.put("statusMsg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
				resultMap.put("isSuccess", false);
				params.resp.sendMapResponse(params, resultMap);
				return;
			}

			FileInputStream fileInputStream = null;
			params.response.setContentType("application/pdf");
			params.response.addHeader("Content-Disposition", "attachment; filename=" + file_on_server);
			// The content length is the file size cast to int.
			params.response.setContentLength((int) file.length());

			try {
				String auditType = "Report Generated";
				String auditDesc = "Report - "+ fname + " - PDF";
				String remoteipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
				// The audit entry is written before the file is copied.
				ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);
				fileInputStream = new FileInputStream(file);
				int bytes;
				// Copied one byte at a time from the file to the response.
				while ((bytes = fileInputStream.read()) != -1) {
					responseOutputStream.write(bytes);
				}
			}
			finally {
				if(fileInputStream != null) {
					fileInputStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Re-enable the export icons on the client for firmware vulnerability reports
		try {
			if(NCMReportsQueryUtil.isFvReport(viewName)) {
				HashMap json = new HashMap();
				NCMPushNotificationUtil.getInstance().alertInstantlyByContext("enableFvExportIcons", json, String.valueOf(currTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * used for extracting report type for given report id
	 * @param   reportId
	 * @return  reportType - e.g. network_report
	 */
	public String getCustomReportTypeforId(Long reportId) throws Exception{
		// Returns the REPORTTYPE of the NCMCustomReportDefinition row whose REPORTID matches, e.g.
		// network_report.
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		Row row = new Row("NCMCustomReportDefinition");
		row.set("REPORTID", reportId);
		DataObject dobj = persistence.get("NCMCustomReportDefinition",row);
		return (String) dobj.getFirstValue("NCMCustomReportDefinition", "REPORTTYPE");
	}

	/**
	 * used for generating map of details of a column for jqgrid
	 * @param   name/index - colName/index of column
	 * @param   hidden
	 * @param   width - width of column
	 * @param   formatter
	 * @param   sortable
	 * @param   searchable
	 * @param   searchType
	 * @param   className
	 * @result  map of Column Details
	 */

	public Map getColumnDetailsMap(String name,String index,boolean hidden,int width,String formatter,boolean sortable,boolean searchable,String searchType,String className){
		// width is stored only when positive, and formatter, searchType and className only when
		// neither null nor blank; searchable goes under the key search and className under
		// classes.
		HashMap map = new HashMap();
		map.put("name", name);
		map.put("index", index);
		map.put("hidden", hidden);
		if(width>0){
			map.put("width", width);
		}
		if(formatter!=null && !formatter.trim().equalsIgnoreCase("")){
			map.put("formatter", formatter);
		}
		map.put("sortable", sortable);
		map.put("search", searchable);
		if(searchType!=null && !searchType.trim().equalsIgnoreCase("")){
			map.put("searchtype", searchType);
		}
		if(className!=null && !className.trim().equalsIgnoreCase("")){
			map.put("classes", className);
		}
		return map;
	}

	/**
	 * used for generating list of column names and model list required for the jqgrid of a custom report
	 * @param   params - REPORTID of the custom report
	 * @return  colNamesList - names of columns
	 * @return	colModelList - model of the columns
	 */
	public void getCustomReportColNameandModels(ApiRequestParams params,HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		// Builds the jqGrid definition for a custom report. The column name and model lists run in
		// parallel: a hidden blank column and the host name come first, then either the sorted
		// selected columns of a network report or four compliance severity columns. A network
		// report with no stored column selection answers with DeviceTypeNA and returns early.
		HashMap details = new HashMap();
		boolean isSuccess = Boolean.TRUE;
		try{

			Long reportID = Long.valueOf(params.request.getParameter("REPORTID"));
			String reportType = getCustomReportTypeforId(reportID);
			String gridId = "";
			String apiUrl = "/client/api/json/ncmreports/showCustomReportDetails";
			List colNameList = new ArrayList();
			List colModelList = new ArrayList();
			Map colNamesAndModel = new HashMap();
			colNameList.add("");
			colModelList.add(getColumnDetailsMap("", "", Boolean.TRUE, 0, null, Boolean.FALSE,Boolean.FALSE, null, null));
			colNameList.add(NmsUtil.GetString("jsp.commonstr.HostName"));
			colModelList.add(getColumnDetailsMap("hostName", "hostName", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));

			details.put("reportType", reportType);
			if("network_report".equals(reportType)){
				List selectedRepCols = reportUtil.getCustomReportSelColsforId(reportID);
				if(selectedRepCols == null) {
					details.put("isSuccess", false);
					details.put("statusMsg", NmsUtil.GetString("ncm.customreports.DeviceTypeNA"));
					params.resp.sendMapResponse(params, details);
					return;
				}
				gridId = "NetworkReportGrid";
				// Selected column names are sorted alphabetically, so the grid order does not
				// depend on how they were stored.
				Collections.sort(selectedRepCols);
				for(int i=0; i<selectedRepCols.size(); i++){
					String colName = (String)selectedRepCols.get(i);
					colNameList.add(colName);
					colModelList.add(getColumnDetailsMap(colName, colName, Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null)); 
				}
			}
			else{
				gridId = "ComplianceReportGrid";
				colNameList.add(NmsUtil.GetString("jsp.commonstr.Critical"));
				colModelList.add(getColumnDetailsMap("critical", "critical", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));
				colNameList.add(NmsUtil.GetString("jsp.commonstr.Major"));
				colModelList.add(getColumnDetailsMap("major", "major", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));
				colNameList.add(NmsUtil.GetString("jsp.commonstr.Warning"));
				colModelList.add(getColumnDetailsMap("warning", "warning", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));
				colNameList.add(NmsUtil.GetString("jsp.commonstr.Compliant"));
				colModelList.add(getColumnDetailsMap("compliant", "compliant", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));
			}
			details.put("id", gridId);
			details.put("apiUrl", apiUrl);
			details.put("remote", Boolean.TRUE);
			details.put("dataUrl", "");
			details.put("colNamesList", colNameList);
			details.put("colModelList", colModelList);
		}
		catch(Exception e){
			isSuccess = Boolean.FALSE;
			e.printStackTrace();
		}
		details.put("isSuccess", isSuccess);
		params.resp.sendMapResponse(params, details);
	}

	/**
	 * used for extracting time range from request Params for generating CSV
	 * @param   request
	 * @return	TimeComponentDetailsMapforCSV
	 */

	public Map getTimeComponentDetailsMapforCSV(HttpServletRequest request) throws Exception
	{
		// Without TIME_DURATION the predefined range last_7_days is used. The value custom, in any
		// letter case, returns START_TIME and END_TIME as the raw strings sent; any other value is
		// returned as PREDEFINED_TIME.
		final String DEFAULT_PREDEFINED_TIME = "last_7_days";

		String time = request.getParameter("TIME_DURATION");

		time = time == null ? DEFAULT_PREDEFINED_TIME : time;

		HashMap map = new HashMap();

		if("custom".equalsIgnoreCase(time)) {
			map.put("IS_PREDEFINED", Boolean.FALSE);

			map.put("START_TIME", request.getParameter("START_TIME"));
			map.put("END_TIME", request.getParameter("END_TIME"));
		}
		else {
			map.put("IS_PREDEFINED", Boolean.TRUE);
			map.put("PREDEFINED_TIME", time);
		}
		return map;
	}

	/**
	 * Create CSV file of a report from the download icon
	 * @param   request - specifies details as to what time period and what report should be exported
	 * @param   response - used by Servlet to generate CSV file for the download
	 * @throws  Exception
	 */
	public void NCMReportCSVGenerator(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		// Streams a report as a CSV attachment. The view name decides which options csvDetailsMap
		// gets: custom reports get resource criteria and definition details, most views get
		// criteriaReportRes, the discovery and backup views get their own keys, and the custom
		// template result views get execution ids. A TIME_DURATION adds the time details before
		// NCMReportCSVGenerator writes to the stream, after which an audit entry is written.
		String viewName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME"); //No I18N

		try {
			String fname = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
			SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
			// Only spaces are replaced in this file name before the timestamp, .csv and URL
			// encoding are added.
			String file_on_server= fname.replace(" ","_") + "_" +  df.format(new Date()) + ".csv"; //No I18N
			file_on_server = URLEncoder.encode(file_on_server, "UTF-8");

			NCMReportCSVGenerator csvGen = new NCMReportCSVGenerator();
			OutputStream os = response.getOutputStream();
			// In MSP or RMM editions a null output stream is answered with the authorization
			// message and no file.
			if(os == null &&  (NmsUtil.isMSPEdition || NmsUtil.isRMMEdition)) {
				Map<String,Object> resultMap = new HashMap<String,Object>();
				resultMap.put("statusMsg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
				resultMap.put("isSuccess", false);
				params.resp.sendMapResponse(params, resultMap);
				return;
			}
			response.setHeader("Pragma","public");//No I18N
			response.setHeader("Cache-Control","max-age=0");//No I18N
			response.setHeader("Content-Disposition","attachment; filename=" + file_on_server);        //No I18N

			FileInputStream inputStream = null;
			JQGridRequestParams jqParams=((JQGridRequestParams) params);
			HashMap csvDetailsMap=new HashMap();
			try {
				LOGGER.fine("Going to generate CSV Report-->" + params + " Opened outputStream");//No I18N
				csvDetailsMap = (HashMap) RESTApiQueryUtil.getInstance().getCSVReportOption(jqParams);
				if (viewName.equals("CustomReports_RTab")) {
					if (params.request.getParameter("REPORTID") == null) {
						LOGGER.fine("Exception in Creating CSV of CUSTOMREPORTS.. NO REPORTID FOUND IN PARAMS..");//No I18N
						return;
					}
					Long reportId = Long.valueOf(params.request.getParameter("REPORTID"));
					String[] resIds = getSelectedDevicesOfCustomReports(request, reportId);
					// No selected devices gives a null criteria. After the narrowing that follows,
					// a selection of 1, 2 and 3 with access to 2 and 5 ends as device 2 alone.
					Criteria cri = (resIds == null || resIds.length <= 0) ? null : new Criteria(new Column("NCMDevices", "RESOURCEID"), resIds, 8);
					// For users who are not on the admin server, the selected devices are narrowed
					// to the resources that user can access. When no device criteria exist, the
					// accessible resources alone are used.
					if(!NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId())){
						Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(APIUtil.getInstance().getLoginId());
						Criteria cri2 = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
						if(cri!=null && cri2!=null){
							cri=cri.and(cri2);
						} else if(cri == null){
							cri = cri2;
						}
					}
					csvDetailsMap.put("RES_CRITERIA", cri);

					// An unknown report id ends the export with nothing written after the headers.
					ArrayList<Properties> reportList = (ArrayList<Properties>) CustomReportUtil.getReportDefintions(reportId);
					if (reportList.isEmpty()) {
						LOGGER.log(Level.ALL, "ERROR IN GETTING REPORTDETAILS FOR CSV CREATION");
						return;
					}
					Properties prop = reportList.get(0);
					String reportType = (String) prop.get("reporttype");
					csvDetailsMap.put("REPORT_TYPE", reportType);
					// network_report definitions add hardware column details, and every other type
					// is handled as a compliance report.
					if (reportType.equals("network_report")) {
						reportUtil.getHardwareCustomReportCSVDetailsMap(prop, csvDetailsMap);
					} else { // COMPLIANCE_REPORT
						CustomReportUtil.getComplianceCustomReportCSVDetailsMap(prop, csvDetailsMap);
					}
				} else if(!"CustomTemplateResultView".equalsIgnoreCase(viewName) && !"RestApiCustomTemplateResultView".equalsIgnoreCase(viewName) && !"DiscoveryReport_RTab".equalsIgnoreCase(viewName) && !"FirmVulCveReport_RTab".equalsIgnoreCase(viewName)  && !"FirmVulDeviceReport_RTab".equalsIgnoreCase(viewName) && !"FirmVulVersionReport_RTab".equalsIgnoreCase(viewName) && !"FirmwareVulnerabilityReport_RTab".equalsIgnoreCase(viewName) && !"BackupStatusReport_RTab".equalsIgnoreCase(viewName) && !"FvFixTrendReport_RTab".equalsIgnoreCase(viewName) && !"FvFixTrendCveReport_RTab".equalsIgnoreCase(viewName)) {
					Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
					csvDetailsMap.put("RES_CRITERIA", resCriteria);
				} else if (!"CustomTemplateResultView".equalsIgnoreCase(viewName) && !"RestApiCustomTemplateResultView".equalsIgnoreCase(viewName)){
					if("DiscoveryReport_RTab".equalsIgnoreCase(viewName)){//No I18N
						csvDetailsMap.put("PROFILE_ID",params.request.getParameter("PROFILE_ID"));//No I18N
					}else if ("BackupStatusReport_RTab".equalsIgnoreCase(viewName)) {
						Criteria resCriteria = RESTApiQueryUtil.getInstance().backupStatusReportCriteria(params);
						csvDetailsMap.put("CRITERIA",resCriteria);
					}
				} else {
					// The custom template result views need EXECUTION_ID; RESOURCE_ID, when sent,
					// narrows the output to one resource.
					Long bulkExecutionId = Long.valueOf(params.request.getParameter("EXECUTION_ID"));
					if(params.request.getParameter("RESOURCE_ID")!=null){
						csvDetailsMap.put("RESOURCEID",params.request.getParameter("RESOURCE_ID")); //Scriptname vs Resource(res-wise details)
					}
					csvDetailsMap.put("IS_SCRIPT_EXECUTION",true);//No I18N                               
					csvDetailsMap.put("EXECUTION_ID", bulkExecutionId);//No I18N
				}

				String time = params.request.getParameter("TIME_DURATION");
				// A non-empty TIME_DURATION sets TIME_DURATION to true in the map and adds
				// IS_PREDEFINED and the range keys from getTimeComponentDetailsMapforCSV.
				if(time != null && !time.equalsIgnoreCase("")){
					csvDetailsMap.put("TIME_DURATION", "true");//No I18N
					csvDetailsMap.putAll(getTimeComponentDetailsMapforCSV(params.request));
				}
				csvGen.generateCSV(request, response, os, csvDetailsMap);

				String auditType = "Report Generated";
				String auditDesc = "Report - "+ fname + " - CSV";
				String remoteipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
				ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);

				os.flush();
				os.close();
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					os.close();
					LOGGER.fine("....OUtPUT STREAM CLOSED");//No I18N
				}
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Streams a report as an XLSX attachment. The headers are set first. For a non-null view name,
     * the view then decides which criteria the generator gets, much as in the CSV export, and
     * NCMReportXLSGenerator writes the workbook before the audit entry. With a null view name only
     * the headers are sent.
     */
    public void NCMReportXLSGenerator(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String viewName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
        try {
            String fileName = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
            SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
            String file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".xlsx";
            file_on_server = URLEncoder.encode(file_on_server, "UTF-8");
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "max-age=0");
            response.setHeader("Content-Disposition", "attachment; filename=" + file_on_server);
            new NCMReportXLSGenerator();
            JQGridRequestParams jqParams = (JQGridRequestParams)params;
            OutputStream os = null;
            FileInputStream inputStream = null;
            HashMap criteriaMap = new HashMap();
            try {
                os = response.getOutputStream();
                if (viewName != null) {
                    if (viewName.equals("CustomReports_RTab")) {
                        if (params.request.getParameter("REPORTID") == null) {
                            LOGGER.log(Level.SEVERE, "@@@ Cannot create report. Report ID is null @@@");
                            return;
                        }
                        Long reportId = Long.valueOf(params.request.getParameter("REPORTID"));
                        String[] resIds = getSelectedDevicesOfCustomReports(request, reportId);
                        // The selected devices are narrowed to the caller's accessible resources
                        // off the admin server, as in the CSV export.
                        Criteria cri = (resIds != null) && (resIds.length > 0) ? new Criteria(new Column("NCMDevices", "RESOURCEID"), resIds, 8) : null;
                        if (!NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId())) {
                            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(APIUtil.getInstance().getLoginId());
                            Criteria cri2 = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
                            if ((cri != null) && (cri2 != null)) {
                                cri = cri.and(cri2);
                            }
                            else if (cri == null) {
                                cri = cri2;
                            }
                        }
                        criteriaMap.put("RES_CRITERIA", cri);
                        ArrayList<Properties> reportList = (ArrayList)this.reportUtil.getReportDefintions(reportId);
                        if (reportList.isEmpty()) {
                            LOGGER.log(Level.SEVERE, "@@@ ERROR IN GETTING REPORTDETAILS FOR CSV CREATION @@@");
                            return;
                        }
                        Properties prop = reportList.get(0);
                        String reportType = (String)prop.get("reporttype");
                        criteriaMap.put("REPORT_TYPE", reportType);
                        // Only network_report definitions add the hardware column details here;
                        // other report types go on with RES_CRITERIA and REPORT_TYPE alone.
                        if (reportType.equals("network_report")) {
                            this.reportUtil.getHardwareCustomReportCSVDetailsMap(prop, criteriaMap);
                        }
                    }
                    else if ((viewName.equalsIgnoreCase("HardwareInventoryReport_RTab")) || (viewName.equalsIgnoreCase("FvDeviceVulnHistoryReport_RTab"))) {
                        Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
                        criteriaMap.put("RES_CRITERIA", resCriteria);
                    }
                    else if (viewName.equalsIgnoreCase("BackupStatusReport_RTab")) {
                        Criteria resCriteria = RESTApiQueryUtil.getInstance().backupStatusReportCriteria(params);
                        criteriaMap.put("CRITERIA", resCriteria);
                    }
                    else if ((viewName.equalsIgnoreCase("CustomTemplateResultView")) || (("RestApiCustomTemplateResultView".equalsIgnoreCase(viewName)))) {
                        Long bulkExecutionId = Long.valueOf(jqParams.request.getParameter("EXECUTION_ID"));
                        if (jqParams.request.getParameter("RESOURCE_ID") != null) {
                            criteriaMap.put("RESOURCEID", jqParams.request.getParameter("RESOURCE_ID"));
                        }
                        criteriaMap.put("IS_SCRIPT_EXECUTION", true);
                        criteriaMap.put("EXECUTION_ID", bulkExecutionId);
                    }
                    NCMReportXLSGenerator.getInstance().generateXLS(request, response, os, criteriaMap);
                    String auditType = "Report Generated";
                    String auditDesc = "Report - " + fileName + " - XLS";
                    String remoteipAddress = ImportUsersUtil.getRemoteHost(jqParams.request.getRemoteAddr());
                    ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);
                    os.flush();
                    os.close();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (os != null) {
                    os.close();
                    LOGGER.fine("....OUtPUT STREAM CLOSED");
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves a custom report's devices to id strings. The Device option uses the stored selected
     * devices. The DeviceGroup option uses the devices of the stored group returned for the user
     * whose apiKey the request carries. Any other option, a missing group id or a group with no
     * devices returns null. The report must have a definition, since the first one is read without
     * a check.
     */
    private String[] getSelectedDevicesOfCustomReports(HttpServletRequest request, Long reportId)
            throws Exception {
        List reportDefinitionList = this.reportUtil.getReportDefintions(reportId);
        Properties prop = (Properties)reportDefinitionList.get(0);
        LOGGER.log(Level.ALL, "Custom Reports CSV Properties--->" + prop);
        String selDev = null;
        if ("Device".equals(prop.getProperty("reportoption"))) {
            selDev = prop.getProperty("selecteddevices");
        }
        else if ("DeviceGroup".equals(prop.getProperty("reportoption"))) {
            String deviceGroupIdStr = prop.getProperty("selecteddevicegroup");
            if (deviceGroupIdStr == null) {
                LOGGER.fine("Error in generating csv report...  DeviceGroupId is null");
                return null;
            }
            Long deviceGroupId = Long.valueOf(deviceGroupIdStr);

            // The user is looked up from the request's apiKey rather than from params.
            Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
            Long userId = Long.valueOf(userDetailsForKey.getProperty("LOGIN_ID"));


            Properties props = this.reportUtil.getAssociatedDevicesForDeviceGroup(deviceGroupId, userId);
            Map devMap = (Map)props.get("devices");
            Set keySet = devMap.keySet();
            if (!keySet.isEmpty()) {
                Object[] arrObj = keySet.toArray();
                selDev = NCMServerUtil.ObjectArrayToString(arrObj);
            }
        }
        return selDev != null ? selDev.split(",") : null;
    }

    public void showComplianceCustomReportsDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws java.lang.Exception {
        params.resp.sendMapResponse(params, complianceCRDetails(params));
    }

    /**
     * Lists the compliance rules of one custom report for one device, with their status. Rules are
     * filtered by the report's showonly setting and, when the caller has a tag, limited to rules
     * carrying that tag. REPORT_ID and RESOURCE_ID must both be numeric, and an unknown report
     * returns an empty map.
     */
    public Map complianceCRDetails(ApiRequestParams params) throws java.lang.Exception {
        JQGridRequestParams jqParams;
        String reportIdStr = params.request.getParameter("REPORT_ID");
        String resIdStr = params.request.getParameter("RESOURCE_ID");
        long reportId = Long.valueOf(reportIdStr).longValue();
        long resId = Long.valueOf(resIdStr).longValue();
        ArrayList<Properties> reportList = (ArrayList)this.reportUtil.getReportDefintions(Long.valueOf(reportId));
        if (reportList.isEmpty()) {
            LOGGER.log(Level.ALL, "ERROR IN GETTING REPORTDETAILS FOR CustomReports details CREATION");
            return new HashMap();
        }
        Properties prop = reportList.get(0);
        Properties complianceProp = this.reportUtil.getCustomReportComplianceDetails(prop, "ID");

        String showOnlyValue = (String)prop.get("showonly");
        long[] ruleIds = this.reportUtil.getAssociatedRulesArrayOfCR(complianceProp);

        Criteria complianceCriteria = new Criteria(new Column("NCMResourceRuleStatus", "COMPRULE_ID"), ruleIds, 8);
        complianceCriteria = complianceCriteria.and(new Criteria(new Column("NCMDevices", "RESOURCEID"), Long.valueOf(resId), 0));
        Criteria finalCriteria = complianceCriteria;
        // COMPLIANT_RULES_ONLY keeps Compliant rows, VIOLATED_RULES_ONLY keeps Violation rows, and
        // any other value keeps every rule of the report.
        if (showOnlyValue.equals("COMPLIANT_RULES_ONLY")) {
            finalCriteria = complianceCriteria.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), "Compliant", 0));
        }
        else if (showOnlyValue.equals("VIOLATED_RULES_ONLY")) {
            finalCriteria = complianceCriteria.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), "Violation", 0));
        }
        SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
        query.addJoin(new Join("NCMDevices", "NCMResourceRuleStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));

        query.addJoin(new Join("NCMResourceRuleStatus", "NCMComplianceRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
        query.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
        query.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
        query.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
        query.addSelectColumn(new Column("NCMComplianceRule", "VIOLATION_SEVERITY"));
        query.addSelectColumn(new Column("NCMResourceRuleStatus", "STATUS"));
        query.addSelectColumn(new Column("NCMResourceRuleStatus", "RESOURCEID"));

        query.setCriteria(finalCriteria);
        // A non-null tag id limits the rules to those linked to it in NCMTagCompRule.
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        if (tagId != null) {
            query.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 1));
            query.setCriteria(query.getCriteria().and(new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, 0)));
        }
        Map tableRowsMap = new HashMap();
        jqParams = (JQGridRequestParams)params;
        tableRowsMap.put("page", jqParams.ctx.pageNumber);
        ArrayList rowsList = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();

            RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCMDevices", jqParams, tableRowsMap, new Column("NCMDevices", "RESOURCENAME"), true);
            ds = relapi.executeQuery(query, conn);
            LOGGER.log(Level.SEVERE, "DataObject is:" + ds);
            Map colsMap = new HashMap();
            while (ds.next()) {
                HashMap rowMap = new HashMap();

                ArrayList valuesList = new ArrayList();
                valuesList.add(ds.getValue("COMPRULE_ID"));
                valuesList.add(ds.getValue("COMPRULE_NAME"));
                valuesList.add(ds.getValue("DESCRIPTION"));
                valuesList.add(ds.getValue("VIOLATION_SEVERITY"));
                valuesList.add(ds.getValue("STATUS"));
                valuesList.add(ds.getValue("RESOURCEID"));

                NCMEEUtil.getInstance().addProbeNameToGridList(valuesList, ds.getValue("RESOURCEID").toString());

                // Rows are keyed by rule id, since every row here belongs to the same device.
                rowMap.put("id", ds.getValue("COMPRULE_ID"));
                rowMap.put("cell", valuesList);
                rowsList.add(rowMap);
            }
            tableRowsMap.put("rows", rowsList);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getting data of Compliance_CustomReports:", e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return tableRowsMap;
    }

    public void requestToUpdateEOLEOSData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
            throws java.lang.Exception {
        params.resp.sendMapResponse(params, requestToUpdateEOLData(params));
    }

    /**
     * Mails a CSV of device series, model, type, template and SysOID for devices without
     * end-of-life data. Without primary mail server settings it returns the mail server message at
     * once. The sender is the fromemailid of mail server entry 1, or a fixed address when that is
     * empty. A failure in the query, the file or the mail gives the failure message.
     */
    private Map<String, Object> requestToUpdateEOLData(ApiRequestParams params) throws java.lang.Exception {
        Map toRet = new HashMap();
        boolean isSuccess = true;
        String msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.success");

        if (!NmsUtil.hasPrimaryMailServerSettings()) {
            isSuccess = false;
            msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.mailserver");
            toRet.put("isSuccess", Boolean.valueOf(isSuccess));
            toRet.put("msg", msg);
            return toRet;
        }
        DataSet ds = null;
        Connection conn = null;

        String filePath = null;
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));

            sq.addSelectColumn(new Column("NCMDeviceSysoidMapping", "SYSOID"));
            sq.addSelectColumn(new Column("NCMResource", "SERIES"));
            sq.addSelectColumn(new Column("NCMResource", "MODEL"));
            sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
            sq.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME"));

            sq.addJoin(new Join("NCMResource", "NCMDeviceSysoidMapping", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
            sq.addJoin(new Join("NCMResource", "NCMDeviceEOL", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
            sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
            sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1));
            sq.addJoin(new Join("NCMResource", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));

            // Only devices that have no EOL entry yet
            Criteria cr4 = new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), null, 0);
            sq.setCriteria(cr4);

            conn = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(sq, conn);

            // The CSV is written from the open data set before the connection is closed in
            // finally.
            filePath = getCSVFileForEOLRequest(ds);

            ArrayList toAddress = new ArrayList();
            toAddress.add("support@vendor.example");

            String fromMailID = (String)((Properties)NmsUtil.mailServerDetailsHash.get(Integer.valueOf(1))).get("fromemailid");
            if ((fromMailID == null) || ("".equals(fromMailID))) {
                fromMailID = "support@vendor.example";
            }

            String emailBody = getEOLRequestMsg();
            EmailReportUtil.getInstance().sendEmail(fromMailID, toAddress, null, "Request for EOL EOS update", emailBody, filePath);
        }
        catch (Exception exp) {
            isSuccess = false;
            msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.failure");
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        toRet.put("isSuccess", Boolean.valueOf(isSuccess));
        toRet.put("msg", msg);
        return toRet;
    }

    private String getEOLRequestMsg() {
        return "Hi Team,\nPlease update the EOL/EOS data for all the devices mentioned in the attached CSV file.\nThank you.\n";
    }

    /**
     * Writes to a fixed relative file name, so each request overwrites the previous file in the
     * process's working directory, and returns its absolute path for the mail attachment.
     */
    private String getCSVFileForEOLRequest(DataSet ds) throws java.lang.Exception {
        File file = new File("Request_For_EOL_Data_Update.csv");
        if (!file.exists())
            file.createNewFile();
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);

            writeEOLRequestFileHeader(os);
            writeEOLRequestFileTable(os, ds);
        }
        finally {
            if (os != null)
                os.close();
        }
        return file.getAbsolutePath();
    }

    private void writeEOLRequestFileHeader(FileOutputStream os) throws java.lang.Exception {
        String[] columnNames = {"Series", "Model", "Device Type", "Device Template", "SysOID"};
        String header = StringUtils.join(columnNames, ",") + "\n";

        // The header holds five names in the same order in which the table writer emits its
        // columns.
        os.write(header.getBytes("UTF-8"));
    }

    /**
     * Writes one line per distinct series, model and SysOID combination, keyed by their
     * concatenation. A device is written only when it has a SysOID, or a series or model other
     * than [NA]. Nulls become empty cells and values are written unquoted. Example: two devices
     * with series S, model M and SysOID 1.2 give one line, and a device with no SysOID, null
     * series and model [NA] gives none.
     */
    private void writeEOLRequestFileTable(FileOutputStream os, DataSet ds) throws java.lang.Exception {
        StringBuilder table = new StringBuilder();
        ArrayList<String> eolList = new ArrayList();
        while (ds.next()) {
            String series = ds.getAsString("SERIES");
            String model = ds.getAsString("MODEL");
            String deviceType = ds.getAsString("DISPLAYTYPE");
            String oid = ds.getAsString("SYSOID");
            String template = ds.getAsString("DISPLAYNAME");
            String concat = series + "" + model + "" + oid;
            boolean writeToFile = false;
            if ((oid != null) || ((series != null) && (!series.equals("[NA]"))) || ((model != null) && (!model.equals("[NA]")))) {
                writeToFile = true;
            }
            if ((!eolList.contains(concat)) && (writeToFile)) {
                eolList.add(concat);
                table.append(series == null ? "" : series);
                table.append(",");
                table.append(model == null ? "" : model);
                table.append(",");
                table.append(deviceType == null ? "" : deviceType);
                table.append(",");
                table.append(template == null ? "" : template);
                table.append(",");
                table.append(oid == null ? "" : oid);
                table.append("\n");
            }
        }
        os.write(table.toString().getBytes("UTF-8"));
    }

    public void getFirmwareVulnerabilityCVERender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws java.lang.Exception {
        params.resp.sendMapResponse(params, firmwareVulnerabilityCVERender(params));
    }

    /**
     * Header for the firmware vulnerability report, with the user-report PDF handler and no CSV
     * export.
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
     * Header for the CVE view; as in complianceReportPreRender, the PDF link is taken before DG_ID
     * is appended to the URLs.
     */
    public Map firmwareVulCVEReportRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();

        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
                long dGroupID = "".equals(dGroupIdStr) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            }

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FirmVulCveReport_RTab&DEVICE_GROUP_ID=";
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
     * Header for the exposed-device view, built like the CVE view.
     */
    public Map firmwareVulDeviceReportRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();

        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
                long dGroupID = "".equals(dGroupIdStr) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            }

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FirmVulDeviceReport_RTab&DEVICE_GROUP_ID=";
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
     * Header for the version distribution view, built like the CVE view.
     */
    public Map firmwareVulVersionReportRender(ApiRequestParams params) throws Exception{
        HashMap details = new HashMap();

        try {
            String dGroupIdStr = params.request.getParameter("DG_ID");
            if(dGroupIdStr != null) {
                long dGroupID = "".equals(dGroupIdStr) ? 0 : Long.valueOf(dGroupIdStr);
                RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            }

            details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
            String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=FirmVulVersionReport_RTab&DEVICE_GROUP_ID=";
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
     * Returns two area series for the NCMFVFixTrend chart: totals and fixed counts per DATE,
     * optionally for one CVE. Rows with the same DATE value are summed, so two rows at one
     * timestamp with totals 3 and 4 give 7. LinkedHashMap keeps the DATE order of the sorted
     * query, so the points come out in that order.
     */
    public void getFVDailyTrendGraphData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        HashMap resultData = new HashMap();
        HashMap<Long,Long> totalCount = new LinkedHashMap();
        HashMap<Long,Long> fixedCount = new LinkedHashMap();
        boolean isCveSelected = false;
        try
        {
            String cve = params.request.getParameter("CVEID");
            // A non-blank CVEID adds the vulnerability details join and a CVE condition, and
            // renames both series.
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
            // getCriteria combines the optional CVE criteria with the time criteria taken from the
            // request.
            sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sQuery.getCriteria(),timeCriteria));
            sQuery.addSortColumn(new SortColumn("NCMFVFixTrend","DATE",true));
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sQuery, conn);
                while (ds.next()) {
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
            // The x value is what getStartOfDay returns for the row's timestamp; the y value is
            // the summed count.
            eachDataArr.put(NCMFirmwareVulnerabilityUtil.getStartOfDay(date));
            eachDataArr.put(totalCount.get(date));
            seriesDataArrOne.put(eachDataArr);
        }
        // The point list is wrapped in one more array, so data reads [[[x, y], ...]].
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
        seriesObjectTwo.put("data", new JSONArray().put(seriesDataArrTwo));

        seriesArray.put(seriesObjectOne);
        seriesArray.put(seriesObjectTwo);

        resultData.put("data", seriesArray);
        params.resp.sendMapResponse(params, resultData);
    }

    /**
     * One grid page of NCMFVFixTrend rows joined with their CVE ids, limited by the requested time
     * range and optionally to one CVE. Each row gets showSubGrid false when getDaysCount for its
     * date exceeds FV_HISTORY_RETAIN_DAYS (30 by default); a count of 45 therefore disables it.
     */
    public void getFVDailyTrendData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        HashMap resultData = new HashMap();
        try
        {
            Criteria timeCriteria =  NCMReportsQueryUtil.getTimeCriteria(params.request,"NCMFVFixTrend","DATE");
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
            if(cve != null && !cve.equals("")) {
                Criteria cveCri = new Criteria(new Column("NCMFVVULNERABILITYDETAILS","CVEID"),cve.trim(),0,false);
                sQuery.setCriteria(sQuery.getCriteria().and(cveCri));
            }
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
                    if(NCMFirmwareVulnerabilityUtil.getDaysCount(date) > fvDataRetainDays) {
                        showSubGrid = false;
                    }
                    currRowMap.put("showSubGrid", showSubGrid);

                    rowList.add(currRowMap);
                }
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

    /**
     * Sub-grid for one trend row: the devices recorded in NCMFVTrendInfo for TREND_ID, limited to
     * the caller's accessible resources. Each row carries series, model, OS version and state,
     * plus the probe name on a valid installation with server role 1.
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
            Criteria resourceIdCri = new Criteria(new Column("NCMFVTrendInfo", "RESOURCEID"), resourceMap.keySet().toArray(),
                    8);
            sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(trendCri, resourceIdCri));
            ArrayList rowList = new ArrayList();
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
     * Lists devices with their number of distinct vulnerabilities, grouped by device id, name,
     * series, model, OS type and OS version. An optional DG_ID narrows the list to the group's
     * members returned for the caller; if that lookup fails, the error is printed and only the
     * accessible-resource condition remains. The caller's accessible resources are ANDed on in
     * either case.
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

                    Criteria dgCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), (Long[])resIdList.toArray(new Long[resIdList.size()]), 8);
                    sQuery.setCriteria(dgCriteria);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            Criteria resourceIdCri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(),
                    8);

            sQuery.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sQuery.getCriteria(),resourceIdCri));
            sQuery.addJoin(new Join("NCMDevices","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
            // VULCOUNT counts distinct VULID values from VULNERABLEDEVICES within each group of
            // device columns.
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
     * Lists the CVE history of one device: OS version, update time, state and comment for each
     * vulnerability recorded against its firmware history. A device outside the caller's
     * accessible resources yields no rows. The STATE and CVEID sorts are added after the grid's
     * paging, so they follow any sort the paging step sets.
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
     * Exports a firmware vulnerability view as xlsx or csv. A push-notification context keyed by
     * the current time is registered first, and an enableFvExportIcons alert is sent at the end,
     * even after a failure. The view decides the parameter map: the four firmware vulnerability
     * views pass exploit, severity, user and group; the trend views pass a time criteria with an
     * optional CVE condition; the history view passes the report resources. Headers are written
     * first, then csvUtil writes the rows.
     */
    public void exportFVReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
        OutputStream os = null;
        Long currTime = System.currentTimeMillis();
        try {
            NCMPushNotificationUtil.getInstance().registerNCMNotificationByContext(request,String.valueOf(currTime),NCMPushNotificationUtil.sessionContext);

            String viewName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
            String fileName = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
            Criteria criteria = null;
            String export_type = params.request.getParameter("export_type");
            SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
            String file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".xlsx";
            // A missing export_type throws at the switch; the catch logs it and nothing is written
            // to the stream.
            switch (export_type) {
                case "xlsx":
                    file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".xlsx";
                    break;
                case "csv":
                    file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".csv";
                    break;
            }
            file_on_server = URLEncoder.encode(file_on_server, "UTF-8");
            HashMap paramMap = new HashMap();
            if(!"FirmVulCveReport_RTab".equalsIgnoreCase(viewName) && !"FirmwareVulnerabilityReport_RTab".equalsIgnoreCase(viewName) && !"FirmVulVersionReport_RTab".equalsIgnoreCase(viewName) && !"FirmVulDeviceReport_RTab".equalsIgnoreCase(viewName)) {
                if ("FvFixTrendCveReport_RTab".equalsIgnoreCase(viewName)) {
                    String cve = request.getParameter("CVEID");
                    Criteria cveCriteria=null;
                    criteria = NCMReportsQueryUtil.getTimeCriteria(params.request, "NCMFVFixTrend", "DATE");
                    if(cve !=null) {
                         cveCriteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cve, 0,false);
                        }
                    // With no CVEID the CVE criteria passed to getCriteria is null, leaving the
                    // time criteria alone.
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
            os = response.getOutputStream();
            SXSSFSheet sxss_sheet = null;
            SXSSFWorkbook workbook = null;
            SXSSFRow header_row;
            Vector headerData= null;
            NCMReportCSVUtil csvUtil = NCMReportCSVUtil.getInstance();
            ArrayList columnsList = null;
            // Column headers come from the view's required columns under their ColumnAlias.
            if(export_type.equals("xlsx") || export_type.equals("csv")){
                columnsList = csvUtil.getRequiredColumns(viewName);
                headerData = csvUtil.getColumnDetail(columnsList, "ColumnAlias");
            }
            if(export_type.equals("xlsx"))
            {
                // For xlsx, a streaming workbook gets one sheet named for the view, a default
                // column width of 20 and the header cells in row 0; the workbook and sheet are
                // then handed to csvUtil for the rows.
                workbook = new SXSSFWorkbook();
                sxss_sheet = workbook.createSheet(NCMReportXLSUtil.getInstance().getFVSheetName(viewName));
                sxss_sheet.setDefaultColumnWidth(20);
                int index=0;
                header_row = sxss_sheet.createRow(0);
                for (Object column_header : headerData) {
                    NCMReportXLSGenerator.getInstance().createHeaderCell(workbook, header_row, index++, (String) column_header);
                }
            }
            else if(export_type.equals("csv"))
            {
                // For csv the header line is written straight to the response: names joined by
                // commas and ended by a newline.
                StringBuilder sb = new StringBuilder();
                if (headerData != null) {
                    for (int i = 0; i < headerData.size(); i++) {
                        String columnName = (String) headerData.get(i);
                        sb.append(columnName);
                        if (i != headerData.size() - 1) {

                            sb.append(",");
                        } else {
                            sb.append("\n");
                        }
                    }
                    os.write(sb.toString().getBytes("UTF-8"));
                }
            }

            if (viewName.equals("FirmVulVersionReport_RTab") || viewName.equals("FirmVulDeviceReport_RTab") || viewName.equals("FirmwareVulnerabilityReport_RTab") || viewName.equals("FirmVulCveReport_RTab")) {
                csvUtil.exportFVCveReport(paramMap, export_type, headerData, os,workbook,sxss_sheet);
            } else if (viewName.equals("FvFixTrendReport_RTab") || viewName.equals("FvFixTrendCveReport_RTab")) {
                csvUtil.exportFvTrendReport(paramMap, export_type, headerData, os,workbook,sxss_sheet);
            }else if(viewName.equals("FvDeviceVulnHistoryReport_RTab"))
            {
                csvUtil.exportDeviceVulnHistory(paramMap, export_type, headerData, os,workbook,sxss_sheet);
            }
            String auditType = "Report Generated";
            String auditDesc = "Report - " + fileName + " - " + export_type;
            String remoteipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
            // The audit entry names the file and export type; it is written only when the export
            // returned without an exception.
            ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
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
