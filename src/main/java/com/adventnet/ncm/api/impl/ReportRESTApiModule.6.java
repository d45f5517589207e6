package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.client.util.GraphUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;

import java.awt.Color;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.jfree.data.DefaultCategoryDataset;
import org.json.JSONArray;

public class ReportRESTApiModule extends DefaultApiHandler {
  private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());

  /**
   * Builds the three backup-status buckets for the requesting user's resources.
   */
  private List backupDeviceCount(ApiRequestParams params) throws Exception {

    List backupDeviceCountList = new ArrayList();
    HashMap backupDeviceCountMap = new HashMap();

    try {

      Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);

      // Restricts the count to resources the user may see; an empty resource map gives an empty
      // value array.
      Criteria resCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"),
          resourceMap.keySet().toArray(), 8);

      // On any failure the map stays empty, so each entry below gets a null count and the three
      // entries are still returned.
      backupDeviceCountMap = RESTApiQueryUtil.getInstance().getBackupDeviceCount(resCriteria);

    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while fetching Backup Status select queries ", e);
      e.printStackTrace();
    }

    // The list order is always success, failure, not-started; each entry carries a localized name,
    // a count and an icon class.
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
   * Returns the static page metadata for the device inventory report and, when DG_ID is given, the
   * device group list.
   */
  public Map getDeviceModelPrerender(ApiRequestParams params) throws Exception {

    HashMap details = new HashMap();

    try {

      String dGroupIdStr = params.request.getParameter("DG_ID");

      if (dGroupIdStr != null) {

        // An empty DG_ID is read as group 0; a non-numeric value throws and is logged below,
        // leaving details with only the entries already put.
        long dGroupID = "".equals(dGroupIdStr) ? 0L : Long.valueOf(dGroupIdStr);

        RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
      }

      details.put("REPORT_TIME",
          (Object) NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));

      String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=DeviceModelReport_RTab&DEVICE_GROUP_ID=";

      details.put("EXPORT_PDF_URL", (Object) exportPDF);

      // Splitting on "?" keeps only the query part, so EXPORT_PDF_LINK ends in
      // "...&DEVICE_GROUP_ID=&DG_ID=" with the group ID left for the caller to append.
      String[] exportPDFUrl = exportPDF.split("\\?");

      details.put("EXPORT_PDF_LINK", (Object) (exportPDFUrl[1] + "&DG_ID="));

      details.put("PDF_HANDLER_VIEW", (Object) "GenerateDGReport_PDF");

      details.put("CUSTOMIZE_DATA_VIEWNAME", (Object) "DeviceModelReport_RTab");

      details.put("TITLE", (Object) "Device Inventory Report");

      // Counted only when every step above succeeds.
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
   * Lists device count per type, series and model for the resources the request may report on;
   * errors are logged and the map is returned partly filled.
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

      // The resource criteria value is expected to be a Long array; its length is the total device
      // count reported, even when the query returns fewer rows.
      long resourceCount = ((Long[]) (Long[]) resCriteria.getValue()).length;

      DefaultCategoryDataset deviceTypeDataset = new DefaultCategoryDataset();

      LinkedList valueList = new LinkedList();

      // With no resources the query is skipped, giving an empty Result and TotalDevices 0.
      if (resourceCount > 0L) {

        SelectQuery sq = RESTApiQueryUtil.getInstance().getDeviceModelCountSQ();
        // This check comes after resCriteria.getValue() has already been dereferenced, so a null
        // criteria fails there.
        if (resCriteria != null) {
          sq.setCriteria(resCriteria);
        }

        ds = relapi.executeQuery(sq, conn);

        while (ds.next()) {
          // Built for each row but not used in the response.
          String deviceType = (String) ds.getValue(1) + " " + (String) ds.getValue(2) + ", "
              + (String) ds.getValue(3);

          long count = ((Integer) ds.getValue(4));

          // Column order here is type, display type, series, model, count; the loop below reads
          // the fields by these indices.
          String[] value = new String[] { (String) ds.getValue(1), (String) ds.getValue(5),
              (String) ds.getValue(2), (String) ds.getValue(3), ((Integer) ds.getValue(4)).toString() };
          valueList.add(value);
        }
      }

      String[][] rowData = new String[valueList.size()][5];
      for (int count = 0; count < valueList.size(); count++) {
        rowData[count] = (String[]) (String[]) valueList.get(count);
      }

      ArrayList modelList = new ArrayList();
      for (int i = 0; i < rowData.length; i++) {
        HashMap modelMap = new HashMap();

        String tdeviceType = rowData[i][0];

        // The id is the row position, so it changes with the query's row order.
        modelMap.put("id", i);
        // The raw type value from column 1 is sent as the filter parameter, while DeviceType shows
        // column 5.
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
   * Picks one of four localized labels from the authorized and comments flags.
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
   * Maps a level string to a row background colour; a null value throws at the equals call.
   */
  public Color getBackgroundColor(String value) {
    Color color = Color.WHITE;

    // This compares references, not content, so a "0" built at runtime still enters the block;
    // either way "0" ends up white.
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

      // Any value other than "1", "2" or "3" falls back to white, so unknown values never keep a
      // colour.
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
   * Counts permitted devices with and without config changes in the time window for a two-slice
   * chart; errors leave the map partly filled.
   */
  public Map getconfigChangesStatusData(ApiRequestParams params) throws Exception {

    Map details = new HashMap();

    ReportUtil reportUtil = ReportUtil.getInstance();

    // Called once more than needed; the result here is discarded and fetched again below.
    reportUtil.getConfigFileTableProperties();

    Criteria resourceCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);

    Criteria timeCriteria = RESTApiQueryUtil.getInstance()
        .getTimeCriteria(params, reportUtil.getConfigFileTableProperties());

    SelectQueryImpl query = RESTApiQueryUtil.getInstance().getConfigChangesReportQuery(true);
    // The query's own criteria are narrowed to the permitted resources and the selected time
    // window.
    query.setCriteria(query.getCriteria().and(resourceCriteria).and(timeCriteria));

    RelationalAPI relapi = RelationalAPI.getInstance();

    Connection conn = null;
    DataSet ds1 = null;
    try {
      conn = relapi.getConnection();

      ds1 = relapi.executeQuery(query, conn);

      Long[] resCriIds = (Long[]) (Long[]) resourceCriteria.getValue();

      List<Long> ids = new ArrayList<>();

      // One ID is collected per row; duplicates are possible, and contains() below only checks
      // presence.
      while (ds1.next()) {
        Long id = (Long) ds1.getValue("RESOURCEID");
        ids.add(id);
      }
      int changeCount = 0;
      int notChangedCount = 0;
      // Each permitted resource is counted exactly once, so the two counts always add up to the
      // number of permitted resources.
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

      // Each chart entry is [label, count, colour]; the Color array repeats the same two colours
      // in the same order.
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
   * Builds one page of the config change grid, with either changed or unchanged devices depending
   * on ISCHANGES.
   */
  public Map getConfigChangesReportData(ApiRequestParams params) throws Exception {
    Map details = new HashMap();

    NCMLookupUtil.getInstance().getPersistence();
    ReportUtil reportUtil = ReportUtil.getInstance();

    Properties prop = reportUtil.getConfigFileTableProperties();

    Criteria resourceCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);

    Criteria criTime = RESTApiQueryUtil.getInstance().getTimeCriteria(params, prop);

    // A missing or non-"true" ISCHANGES parameter means false, so the grid then lists devices
    // without changes.
    boolean isChanges = Boolean.valueOf(params.request.getParameter("ISCHANGES")).booleanValue();

    SelectQueryImpl query = RESTApiQueryUtil.getInstance().getConfigChangesReportQuery(true, criTime);
    query.setCriteria(query.getCriteria().and(resourceCriteria));

    ArrayList usrAuditList = new ArrayList();

    Map<String, Object> usrAuditMap = new HashMap<String, Object>();

    // This cast fails unless the request was built as a grid request.
    JQGridRequestParams jqParams = (JQGridRequestParams) params;
    usrAuditMap.put("page", jqParams.ctx.pageNumber);

    RelationalAPI relapi = RelationalAPI.getInstance();

    Connection conn = null;
    DataSet ds = null;
    DataSet ds1 = null;

    try {
      conn = relapi.getConnection();

      ds1 = relapi.executeQuery(query, conn);

      Long[] resCriIds = (Long[]) (Long[]) resourceCriteria.getValue();

      List<Long> ids = new ArrayList<>();

      while (ds1.next()) {
        Long id = (Long) ds1.getValue("RESOURCEID");
        ids.add(id);
      }
      // The first query only gathers the changed device IDs; the grid query is replaced here.
      query = RESTApiQueryUtil.getInstance().getConfigNoChangesReportQuery();
      Criteria criteria = null;
      // Operator 9 keeps devices not in the changed set and 8 keeps those in it, both within the
      // permitted resources.
      if (!isChanges) {

        criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"),
            (Long[]) ids.toArray(new Long[ids.size()]), 9);

      } else {

        criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"),
            (Long[]) ids.toArray(new Long[ids.size()]), 8);

      }
      query.setCriteria(resourceCriteria.and(criteria));

      RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCMDevices", jqParams,
          usrAuditMap, new Column("NCMOperationStateHolder", "OPERATIONSTATUS"), true);

      // Falls back to sorting by resource name only when paging set no sort, so paging stays in a
      // stable order.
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

        // Two more queries run for each row, with type 0 for authorized changes and 1 for
        // unauthorized ones.
        long authChangeCnt = RESTApiQueryUtil.getInstance()
            .getDeviceConfigChangesCount((Long) ds.getValue("RESOURCEID"), 0);

        long unAuthChangeCnt = RESTApiQueryUtil.getInstance()
            .getDeviceConfigChangesCount((Long) ds.getValue("RESOURCEID"), 1);

        tusrAuditList.add(Long.valueOf(authChangeCnt));
        tusrAuditList.add(Long.valueOf(unAuthChangeCnt));

        String opstat = NmsUtil.GetString("jsp.commonstr.NA");
        String optype = NmsUtil.GetString("jsp.commonstr.NA");
        // Both operation fields must be present; otherwise both show NA, giving "NA__NA".
        if (ds.getValue("OPERATIONSTATUS") != null && ds.getValue("OPERATIONTYPE") != null) {
          opstat = (String) ds.getValue("OPERATIONSTATUS");
          optype = (String) ds.getValue("OPERATIONTYPE");
        }
        // The grid cell holds type and status joined by a double underscore.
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
    // On error "rows" may be missing while "page" is still set.
    return usrAuditMap;
  }

  public void getDevResponse(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

    Long resId = null;
    Long operatrionId = null;
    // Operators are refused with a failure message before any parameter is read.
    if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId))) {
      HashMap result = new HashMap();
      result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
      result.put("isSuccess", Boolean.valueOf(false));
      params.resp.sendMapResponse(params, result);
      return;
    }
    // DeviceId wins when present; otherwise OperationId is required, and a missing or non-numeric
    // value throws.
    if (params.request.getParameter("DeviceId") != null) {
      resId = Long.valueOf(params.request.getParameter("DeviceId"));
    } else {
      operatrionId = Long.valueOf(params.request.getParameter("OperationId"));
    }

    params.resp.sendMapResponse(params, devResponse(resId, operatrionId));
  }
}
