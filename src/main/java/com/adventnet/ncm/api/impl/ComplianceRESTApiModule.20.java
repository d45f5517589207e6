package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
    /**
     * Returns the data object for the firmware vulnerability's version wise dashboard table
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void getFirmVulVersionDashTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        final JQGridRequestParams jqParams = (JQGridRequestParams) params;
        // Returns a jqGrid style map with page, records, total and rows, where each row is a cell
        // list of vendor, version, vulnerability count and device count.
        details.put("page", jqParams.ctx.pageNumber);

        boolean isHighSev = false;
        final String severity = params.request.getParameter("SEVERITY");

        ArrayList toRet = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Column vendorCol = new Column("NCMVendor","VENDORNAME");
        Column versionCol = new Column("NCMResource","OSVERSION");
        Column resourceIdCol = new Column("VULNERABLEDEVICES","RESOURCEID");
        Column vendorIdCol  = new Column("NCMVendor", "VENDORID");
        Column vulid = new Column("VULNERABLEDEVICES","VULID");
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(vendorCol);
        sq.addSelectColumn(versionCol);
        sq.addSelectColumn(resourceIdCol);
        sq.addSelectColumn(vendorIdCol);
        sq.addSelectColumn(vulid);
        // When DG_ID is missing or not a number, the group restriction is left out and only the
        // user's resource criteria below apply.
        try {
            Long dg_id = Long.valueOf(params.request.getParameter("DG_ID"));
            long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
            List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, params.csUId);
            Criteria dgCriteria = new Criteria(new Column("NCMResource","RESOURCEID"), resIdList.toArray(new Long[resIdList.size()]),8);
            sq.setCriteria(dgCriteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
        final Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        // Restricts rows to the resources this user may see, combined with any device group
        // criteria set just before.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(),resourceIdCri,null));

        Criteria searchCriteria = jqParams.ctx.getSearchCriteria();

        Join join1 = new Join("VULNERABLEDEVICES","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
        sq.addJoin(join1);
        Join join2 = new Join("NCMResource","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2);
        sq.addJoin(join3);
        Join join4 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},2);
        sq.addJoin(join4);

        final Join join6 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] {"VULID"}, new String[] {"VULID"}, 2);
        sq.addJoin(join6);
        final Join join7 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] {"SEVERITYID"}, new String[] {"SEVERITYID"}, 2);
        sq.addJoin(join7);

        // With no SEVERITY parameter the table shows the high severity view, which needs the
        // per-device severity holder joined in; isHighSev then also skips the state filter below.
        if (severity == null) {
            final Join join5 = new Join("NCMResource", "NCMFirmVulDeviceSeverityHolder", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
            sq.addJoin(join5);
            isHighSev = true;
        }

        // Search, severity and the device group or user resource criteria are combined into one
        // criteria set for the query.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(searchCriteria,
                RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, params.csUId, isHighSev), sq.getCriteria()));

        if(jqParams.ctx.getSortColumn() != null)
            sq.addSortColumn(jqParams.ctx.getSortColumn());//Sortcoln for vendor and version alone
        else
            sq.addSortColumn(new SortColumn("NCMVendor","VENDORNAME",true));// by default sort vendor name

        // The vulnerability state filter is applied only for an explicit severity request.
        if (!isHighSev) {
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        }

        // vulnerability and device count per vendor and version
        LinkedHashMap<String, HashSet> vulnDetails = new LinkedHashMap();
        LinkedHashMap<String, HashSet> devicesDet = new LinkedHashMap();
        try{
            conn = relapi.getConnection();
            ds=relapi.executeQuery(sq, conn);
            while(ds.next()){
                String vendorNameStr = (String) ds.getAsString("VENDORNAME");
                String osVersionStr = (String) ds.getAsString("OSVERSION");
                // Vendor and OS version are joined with a double underscore into one key so that
                // each vendor/version pair becomes one grid row; the key is split back into its
                // two parts when the rows are built.
                String key = vendorNameStr+"__"+osVersionStr;

                // A set per key, so a vulnerability hit by several devices of the same version is
                // counted once, and the same holds for devices below.
                HashSet vulnList = new HashSet();
                if(vulnDetails.containsKey(key)){
                    vulnList = vulnDetails.get(key);
                }
                vulnList.add((Long) ds.getAsLong("VULID"));
                vulnDetails.put(key, vulnList);
                HashSet deviceList = new HashSet();
                if(devicesDet.containsKey(key)){
                    deviceList = devicesDet.get(key);
                }

                deviceList.add((Long) ds.getAsLong("RESOURCEID"));
                devicesDet.put(key, deviceList);
            }
        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception getFirmVulVersionDashTable is:", e);
            e.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        if(!devicesDet.isEmpty()){
            for( String key : devicesDet.keySet()) {
                HashMap currMap=new HashMap();
                String[] val = key.split("__");
                ArrayList<Object> rowList = new ArrayList<>();
                rowList.add(val[0]);
                rowList.add(val[1]);
                rowList.add(vulnDetails.get(key).size());
                rowList.add(devicesDet.get(key).size());
                currMap.put("cell", rowList);
                toRet.add(currMap);
            }
        }


        // On any paging failure the rows stay empty while page, records and total already put are
        // still sent.
        List finalModList= new ArrayList();
        try {
            int totalRec = toRet.size();
            // Paging is worked out only after all rows are grouped, because the total is the
            // number of vendor/version pairs, not the number of query rows; with 25 pairs and 10
            // per page this gives 3 pages.
            jqParams.ctx.processPagingContext(totalRec);
            details.put("records", String.valueOf(totalRec));
            details.put("total", jqParams.ctx.totalPages);
            Range range = jqParams.ctx.getRange();
            int startInd = range.getStartIndex();
            int totalObjects = range.getNumberOfObjects();
            int lastInd = (startInd - 1 + totalObjects);
            int listSize = toRet.size();
            // The paging range is one-based while subList is zero-based, so one is subtracted from
            // the start and the end is clamped to the list size; with start 11, 10 objects and 15
            // rows this takes indexes 10 to 15, the last five rows.
            finalModList = toRet.subList(startInd - 1, lastInd > listSize ? listSize : lastInd);
        } catch (Exception ex) {
            //hide the error
        }
        details.put("rows", finalModList);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Returns the data object for the firmware vulnerability's high severity devices dashboard table
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void getFirmVulHighVulDeviceDashTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap finalRowsMap = new HashMap();
        HashMap eachRowMap = new HashMap();
        LinkedList ListOfHashMaps = new LinkedList();
        List currRowList = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);

        Long loginId = params.csUId;
        try{
            Column resourceNameCol = new Column("NCMDevices","RESOURCENAME");
            Column vendorNameCol = new Column("NCMVendor","VENDORNAME");
            Column osVerCol = new Column("NCMResource","OSVERSION");
            Column rIdCol=new Column("NCMDevices","RESOURCEID");
            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(resourceNameCol);
            sq.addSelectColumn(vendorNameCol);
            sq.addSelectColumn(osVerCol);
            sq.addSelectColumn(rIdCol);

            Join join1 = new Join("VULNERABLEDEVICES","NCMDevices",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join1);
            Join join2 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join2);
            // Vendor tables are joined with a different join type than the other tables in this
            // query.
            Join join3 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 1);
            sq.addJoin(join3);
            Join join4 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},1);
            sq.addJoin(join4);
            Join join5 = new Join("VULNERABLEDEVICES", "NCMResource", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
            sq.addJoin(join5);

            Join join6 = new Join("NCMDevices", "NCMFirmVulDeviceSeverityHolder", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
            sq.addJoin(join6);

            final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);

            // Paging and sorting by device name are done in the query here, unlike the version
            // table, which pages in memory.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, finalRowsMap, new Column("NCMDevices", "RESOURCENAME"), true);

            List list = new ArrayList();
            list.add(resourceNameCol);
            list.add(vendorNameCol);
            list.add(osVerCol);
            list.add(rIdCol);
            // Grouping by device name, vendor, version and id makes the VULID count below the
            // number of vulnerabilities per device.
            sq.setGroupByClause(new GroupByClause(list));

            Column countColumn = new Column("VULNERABLEDEVICES", "VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);

            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            String[] highSevArr = {"Critical", "Important"};
            // Only devices whose severity in the holder table is Critical or Important are listed.
            final Criteria highSevCri = new Criteria(new Column("NCMFirmVulDeviceSeverityHolder", "SEVERITY"), highSevArr, 8, false);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), highSevCri, resourceIdCri));
            try{
                conn = relapi.getConnection();
                ds=relapi.executeQuery(sq, conn);
            }catch(Exception e){
                e.printStackTrace();
            }
            // If the query threw above, ds is null and the loop fails into the catch below, so
            // rows stay empty.
            try {
                while(ds.next()) {
                    eachRowMap = new HashMap();
                    currRowList = new ArrayList();
                    currRowList.add(ds.getValue("RESOURCEID"));
                    currRowList.add(ds.getValue("RESOURCENAME"));
                    currRowList.add(ds.getValue("VENDORNAME"));
                    currRowList.add(ds.getValue("OSVERSION"));
                    currRowList.add((Integer) ds.getValue("COUNT"));
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            // Each row's cell list holds resource id, name, vendor, OS version and vulnerability
            // count in that order.
            finalRowsMap.put("rows", ListOfHashMaps);
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> "+e);
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params, finalRowsMap);
    }

    /**
     * Returns the vulnerability, device exploit count for the firmware vulnerability dashboard widget
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void getFirmVulDashDataCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        Long loginId = params.csUId;
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = null;
        final SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "*"));
        final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(resourceIdCri);

        // Sets hold distinct vulnerability and device ids, so a vulnerability on many devices
        // counts once in vulerabilityCount.
        HashSet<Long> vulIdList = new HashSet<Long>();
        HashSet<Long> resourceIdList = new HashSet<Long>();
        try {
            dObj = persistence.get(sq);
            final Iterator iterator = dObj.getRows("VULNERABLEDEVICES");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                vulIdList.add((Long) row.get("VULID"));
                resourceIdList.add((Long) row.get("RESOURCEID"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmVulDashDataCount==> "+e);
            e.printStackTrace();
        } finally {
            details.put("vulerabilityCount", vulIdList.size());
            details.put("deviceCount", resourceIdList.size());
            // The exploit count comes from a separate lookup for this user and is not limited by
            // the query above.
            details.put("exploitCount", NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySetForDashboard(loginId).size());
        }
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Returns the count of vulnerabilities found in the specified timeperiod
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void getFirmVulDiscoverDashWidgetCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        final HashMap details = new HashMap();
        final Long loginId = params.csUId;
        final HashSet<Long> vulIdList = new HashSet<Long>();

        String DEFAULT_PREDEFINED_TIME = "last_7_days";
        String timeDuration = params.request.getParameter("TIME_DURATION");
        final Boolean isDashboard = Boolean.valueOf(params.request.getParameter("isDashboard"));
        // A custom range must be two comma separated millisecond times; anything else is taken as
        // a predefined period name, defaulting to the last seven days when empty.
        if (timeDuration == null || (timeDuration.split(",").length != 2)) {
            final HashMap map = new HashMap();
            map.put("IS_PREDEFINED", true);
            if (timeDuration != null && !("".equals(timeDuration))) {
                DEFAULT_PREDEFINED_TIME = timeDuration;
            }
            map.put("PREDEFINED_TIME", DEFAULT_PREDEFINED_TIME);
            timeDuration = RESTApiQueryUtil.getInstance().getTimeDuration(map);
        }
        final String[] values = timeDuration.split(",");
        // Both bounds are parsed as longs, so a non-numeric custom range throws out of the method.
        final long startTime = new Long(values[0]);
        final long endTime = new Long(values[1]);

        // The start and end times bound DISCOVERYTIME to the chosen period.
        Criteria timeCriteria = new Criteria(new Column("VULNERABILITYDISCOVERYREPORT", "DISCOVERYTIME"), new Timestamp(startTime), 5);
        timeCriteria = timeCriteria.and(new Criteria(new Column("VULNERABILITYDISCOVERYREPORT", "DISCOVERYTIME"), new Timestamp(endTime), 7));

        final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = null;
        final SelectQuery sq = new SelectQueryImpl(new Table("VULNERABILITYDISCOVERYREPORT"));
        sq.addSelectColumn(new Column("VULNERABILITYDISCOVERYREPORT", "*"));
        sq.setCriteria(timeCriteria);

        // The join to VULNERABLEDEVICES lets the result be limited to the user's resources.
        Join join1 = new Join("VULNERABILITYDISCOVERYREPORT","VULNERABLEDEVICES",new String[]{"VULID"},new String[]{"VULID"},2);
        sq.addJoin(join1);

        final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        final Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);

        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), resourceIdCri, null));
        // Dashboard callers skip the state filter and count every matching discovered
        // vulnerability.
        if (!isDashboard) {
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        }

        try {
            dObj = persistence.get(sq);
            final Iterator iterator = dObj.getRows("VULNERABILITYDISCOVERYREPORT");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                // Distinct VULIDs are counted, so a vulnerability reported several times in the
                // period counts once.
                vulIdList.add((Long) row.get("VULID"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "cannot get getFirmVulDiscoverDashWidgetCount details==>" + e);
            e.printStackTrace();
        }
        details.put("VulCount", vulIdList.size());
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Request for upating vulnerability data
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void requestFirmVulDataUpdate(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, requestVulDataUpdate(params));
    }

    /**
     * Sends mail to support team to request to get vulnerability data update
     *
     * @param ApiRequestParams params
     * @throws Exception
     */
    private HashMap requestVulDataUpdate(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        final String vendor = params.request.getParameter("vendor");
        final String product = params.request.getParameter("product");
        final String version = params.request.getParameter("version");
        boolean isSuccess = true;
        // Any of vendor, product or version failing the XSS check stops the request before a mail
        // is built, as these values go into an HTML mail body.
        if (XSSUtil.detectXSS(vendor) || XSSUtil.detectXSS(product) || XSSUtil.detectXSS(version)) {
            HashMap result = new HashMap();
            result.put("msg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
            result.put("isSuccess", false);
            LOGGER.log(Level.SEVERE, "XSS Attempted in Request vulnerability data option");
            return result;
        }
        String msg = NmsUtil.GetString("ncm.firmvuln.VulnDataRequested");
        // Without primary mail server settings no mail is attempted and the user gets the mail
        // server message instead.
        if (!NmsUtil.hasPrimaryMailServerSettings()) {
            isSuccess = false;
            msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.mailserver");
            details.put("isSuccess", isSuccess);
            details.put("msg", msg);
            return details;
        }
        try {
            final ArrayList toAddress = new ArrayList();
            toAddress.add("vuln-support@mail.example");
            // The sender is taken from the first mail server entry, falling back to the fixed
            // support address when it is empty.
            String fromMailID = (String) ((Properties) NmsUtil.mailServerDetailsHash.get(1)).get("fromemailid");
            if (fromMailID == null || "".equals(fromMailID)) {
                fromMailID = "vuln-support@mail.example";
            }
            String subject = "Request for Vulnerability Data update";
            String emailBody = getVulDataReqMsg(vendor, product, version);
            EmailReportUtil.getInstance().sendEmail(fromMailID, toAddress, null,subject,emailBody,"");
        } catch (Exception e) {
            isSuccess = false;
            msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.failure");
            e.printStackTrace();
        }
        details.put("isSuccess", isSuccess);
        details.put("msg", msg);
        return details;
    }

    /**
     * Returns the vulnerability data update request message with vendor,product and version
     *
     * @param vendor, product, version
     * @return String
     */
    private String getVulDataReqMsg(String vendor, String product, String version) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Hi Team,<br>");
        sb.append("Please update the Vulnerability Data for ");
        sb.append("<br>");
        if(vendor!=null && vendor.length()>0){
            sb.append("vendor - " + vendor + " " + "<br>");
        }
        if(product!=null && product.length()>0){
            sb.append("product - " + product + " " + "<br>");
        }
        if(version!=null && version.length()>0){
            sb.append("version - " + version + " " + "<br>");
        }
        sb.append("Thank you.<br>");
        return sb.toString();
    }
}
