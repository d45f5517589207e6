package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.report.CustomReportUtil;
import com.adventnet.ncm.client.report.NCMReportXLSGenerator;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class ReportRESTApiModule extends DefaultApiHandler {
    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());
    CustomReportUtil reportUtil = CustomReportUtil.getInstance();

    public void NCMReportXLSGenerator(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String viewName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
        try {
            String fileName = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
            SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
            // Example: a report named "Backup Status" at 14:05:09 on Mar 3 becomes
            // "Backup_Status_Mar_3_14_05_09.xlsx".
            String file_on_server = fileName.replace(" ", "_") + "_" + df.format(new Date()) + ".xlsx";
            // The name is URL encoded before going into Content-Disposition, so spaces already
            // replaced by underscores survive and other characters become percent escapes.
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
                        // Custom reports need REPORTID; without it nothing is written and the
                        // response body stays empty.
                        if (params.request.getParameter("REPORTID") == null) {
                            LOGGER.log(Level.SEVERE, "@@@ Cannot create report. Report ID is null @@@");
                            return;
                        }
                        Long reportId = Long.valueOf(params.request.getParameter("REPORTID"));
                        String[] resIds = getSelectedDevicesOfCustomReports(request, reportId);
                        // Operator 8 is used here as an IN match over the device ids; with no
                        // selected devices the criteria stays null and the resource column is not
                        // restricted by the report.
                        Criteria cri = (resIds != null) && (resIds.length > 0) ? new Criteria(new Column("NCMDevices", "RESOURCEID"), resIds, 8) : null;
                        if (!NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId())) {
                            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(APIUtil.getInstance().getLoginId());
                            // An empty resource map yields an IN criteria with no values rather
                            // than no criteria.
                            Criteria cri2 = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
                            // Both criteria are combined so a non-admin only ever exports the
                            // report's selected devices that also fall within the devices
                            // available to that user.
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
                        Properties prop = (Properties)reportList.get(0);
                        String reportType = (String)prop.get("reporttype");
                        criteriaMap.put("REPORT_TYPE", reportType);
                        // Only network reports get extra hardware details added to the criteria
                        // map; other report types pass just the resource criteria and type.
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
                        // Template result exports require EXECUTION_ID; a missing or non-numeric
                        // value throws here and is only printed.
                        Long bulkExecutionId = Long.valueOf(jqParams.request.getParameter("EXECUTION_ID"));
                        if (jqParams.request.getParameter("RESOURCE_ID") != null) {
                            criteriaMap.put("RESOURCEID", jqParams.request.getParameter("RESOURCE_ID"));
                        }
                        criteriaMap.put("IS_SCRIPT_EXECUTION", true);
                        criteriaMap.put("EXECUTION_ID", bulkExecutionId);
                    }
                    // Views not matched above still generate, with whatever criteria the generator
                    // applies for an empty map.
                    NCMReportXLSGenerator.getInstance().generateXLS(request, response, os, criteriaMap);
                    String auditType = "Report Generated";
                    String auditDesc = "Report - " + fileName + " - XLS";
                    String remoteipAddress = ImportUsersUtil.getRemoteHost(jqParams.request.getRemoteAddr());
                    ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);
                    // The stream is closed here and again in finally; the second close must
                    // tolerate an already closed stream.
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

    private String[] getSelectedDevicesOfCustomReports(HttpServletRequest request, Long reportId)
            throws Exception {
        List reportDefinitionList = this.reportUtil.getReportDefintions(reportId);
        // Assumes at least one definition exists; an empty list throws here before the caller's
        // isEmpty check is reached.
        Properties prop = (Properties)reportDefinitionList.get(0);
        LOGGER.log(Level.ALL, "Custom Reports CSV Properties--->" + prop);
        String selDev = null;
        // Only "Device" and "DeviceGroup" report options select devices; any other option returns
        // null.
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

            // The user is resolved from the request's apiKey, not the session login, when
            // filtering group members.
            Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
            Long userId = Long.valueOf(userDetailsForKey.getProperty("LOGIN_ID"));


            Properties props = this.reportUtil.getAssociatedDevicesForDeviceGroup(deviceGroupId, userId);
            Map devMap = (Map)props.get("devices");
            Set keySet = devMap.keySet();
            // An empty group leaves selDev null, so the caller applies no report-level device
            // filter.
            if (!keySet.isEmpty()) {
                Object[] arrObj = keySet.toArray();
                selDev = NCMServerUtil.ObjectArrayToString(arrObj);
            }
        }
        // The device list is a comma separated string, so it is split back into individual
        // resource id strings; null means no device restriction.
        return selDev != null ? selDev.split(",") : null;
    }

    public void showComplianceCustomReportsDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws java.lang.Exception {
        params.resp.sendMapResponse(params, complianceCRDetails(params));
    }

    public Map complianceCRDetails(ApiRequestParams params) throws java.lang.Exception {
        JQGridRequestParams jqParams;
        String reportIdStr = params.request.getParameter("REPORT_ID");
        String resIdStr = params.request.getParameter("RESOURCE_ID");
        // Both ids are mandatory; a missing or non-numeric parameter throws NumberFormatException
        // to the caller.
        long reportId = Long.valueOf(reportIdStr).longValue();
        long resId = Long.valueOf(resIdStr).longValue();
        ArrayList<Properties> reportList = (ArrayList)this.reportUtil.getReportDefintions(Long.valueOf(reportId));
        // An unknown report returns an empty map with no rows or page entry.
        if (reportList.isEmpty()) {
            LOGGER.log(Level.ALL, "ERROR IN GETTING REPORTDETAILS FOR CustomReports details CREATION");
            return new HashMap();
        }
        Properties prop = (Properties)reportList.get(0);
        Properties complianceProp = this.reportUtil.getCustomReportComplianceDetails(prop, "ID");

        String showOnlyValue = (String)prop.get("showonly");
        long[] ruleIds = this.reportUtil.getAssociatedRulesArrayOfCR(complianceProp);

        // Restricts status rows to the rules associated with the report and to the single
        // requested device.
        Criteria complianceCriteria = new Criteria(new Column("NCMResourceRuleStatus", "COMPRULE_ID"), ruleIds, 8);
        complianceCriteria = complianceCriteria.and(new Criteria(new Column("NCMDevices", "RESOURCEID"), Long.valueOf(resId), 0));
        Criteria finalCriteria = complianceCriteria;
        // Any showonly value other than the two filters keeps both compliant and violated rules; a
        // null value throws here.
        if (showOnlyValue.equals("COMPLIANT_RULES_ONLY")) {
            finalCriteria = complianceCriteria.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), "Compliant", 0));
        }
        else if (showOnlyValue.equals("VIOLATED_RULES_ONLY")) {
            finalCriteria = complianceCriteria.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), "Violation", 0));
        }
        SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
        // Join type 2 joins only devices that have rule status and rules that exist for that
        // status.
        query.addJoin(new Join("NCMDevices", "NCMResourceRuleStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));

        query.addJoin(new Join("NCMResourceRuleStatus", "NCMComplianceRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
        query.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
        query.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
        query.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
        query.addSelectColumn(new Column("NCMComplianceRule", "VIOLATION_SEVERITY"));
        query.addSelectColumn(new Column("NCMResourceRuleStatus", "STATUS"));
        query.addSelectColumn(new Column("NCMResourceRuleStatus", "RESOURCEID"));

        query.setCriteria(finalCriteria);
        // When the user is tied to a tag, only rules carrying that tag are returned; the tag join
        // uses type 1 while the row filter is applied on TAG_ID.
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

            // Paging is applied to the query after all criteria are set, ordering by device name.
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

                // Adds the probe name as an extra cell after the six rule columns, so the grid
                // expects that column order.
                NCMEEUtil.getInstance().addProbeNameToGridList(valuesList, ds.getValue("RESOURCEID").toString());

                // Rows are keyed by rule id, which is unique here because the query is limited to
                // one device.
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

    private Map<String, Object> requestToUpdateEOLData(ApiRequestParams params) throws java.lang.Exception {
        Map toRet = new HashMap();
        boolean isSuccess = true;
        String msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.success");

        // Without a primary mail server the request cannot be sent, so the method returns a
        // failure message before touching the database.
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

            // Outer joins keep resources that lack an OID mapping, template or device row; those
            // fields then read as null.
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

            filePath = getCSVFileForEOLRequest(ds);

            ArrayList toAddress = new ArrayList();
            toAddress.add("support@vendor.example");

            // The sender comes from mail server entry 1, falling back to the support address when
            // empty.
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

    private String getCSVFileForEOLRequest(DataSet ds) throws java.lang.Exception {
        // The file path is relative, so it resolves against the server's working directory and is
        // overwritten on every request.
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

    /**
     * Column order here must match the order written per row in writeEOLRequestFileTable.
     */
    private void writeEOLRequestFileHeader(FileOutputStream os) throws java.lang.Exception {
        String[] columnNames = {"Series", "Model", "Device Type", "Device Template", "SysOID"};
        String header = StringUtils.join(columnNames, ",") + "\n";

        os.write(header.getBytes("UTF-8"));
    }

    private void writeEOLRequestFileTable(FileOutputStream os, DataSet ds) throws java.lang.Exception {
        StringBuilder table = new StringBuilder();
        // Holds the dedup keys of rows already written, so each series/model/OID combination
        // appears once.
        ArrayList<String> eolList = new ArrayList();
        while (ds.next()) {
            String series = ds.getAsString("SERIES");
            String model = ds.getAsString("MODEL");
            String deviceType = ds.getAsString("DISPLAYTYPE");
            String oid = ds.getAsString("SYSOID");
            String template = ds.getAsString("DISPLAYNAME");
            // The key joins series, model and OID with no separator, so "AB"+"C" and "A"+"BC"
            // collide; null parts concatenate as the text "null".
            String concat = series + "" + model + "" + oid;
            boolean writeToFile = false;
            // A row is kept only if it carries an OID or a series or model other than "[NA]"; rows
            // with nothing identifying are dropped from the request file.
            if ((oid != null) || ((series != null) && (!series.equals("[NA]"))) || ((model != null) && (!model.equals("[NA]")))) {
                writeToFile = true;
            }
            // Duplicates are suppressed by a linear list scan, so cost grows quadratically with
            // the number of distinct rows.
            if ((!eolList.contains(concat)) && (writeToFile)) {
                eolList.add(concat);
                // Values are written without quoting, so a comma inside a field shifts the
                // following columns.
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
}
