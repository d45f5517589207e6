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
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {
    private static final Logger LOGGER = Logger
            .getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Lists the devices exposed to firmware vulnerabilities, with the number of vulnerabilities per device.
     *
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     * @throws Exception if sending the response fails
     */
    public void getFirmVulnExposedDevicesList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        HashMap details = new HashMap();
        Long loginId = params.csUId;
        LinkedList<HashMap> ListOfHashMaps = new LinkedList<HashMap>();
        String severity = params.request.getParameter("SEVERITY");
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        try {
            boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
            Column rIdCol = new Column("NCMDevices", "RESOURCEID");
            Column resourceNameCol = new Column("NCMDevices", "RESOURCENAME");
            Column seriesCol = new Column("NCMResource", "SERIES");
            Column modelCol = new Column("NCMResource", "MODEL");
            Column vendorNameCol = new Column("NCMVendor", "VENDORNAME");
            Column osVerCol = new Column("NCMResource", "OSVERSION");
            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(rIdCol);
            sq.addSelectColumn(resourceNameCol);
            sq.addSelectColumn(vendorNameCol);
            sq.addSelectColumn(seriesCol);
            sq.addSelectColumn(modelCol);
            sq.addSelectColumn(osVerCol);
            Join join1 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join1);
            Join join2 = new Join("VULNERABLEDEVICES", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join2);
            Join join3 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1);
            sq.addJoin(join3);
            Join join4 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 1);
            sq.addJoin(join4);
            Join join5 = new Join("VULNERABLEDEVICES", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join5);
            Join join6 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 1);
            sq.addJoin(join6);
            Join join7 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join7);
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            // Limits rows to resources available to the logged-in user; operator 8 matches the
            // column against the array of allowed ids.
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            sq.setCriteria(resourceIdCri);
            // Paging and sort context are added before the group-by and count column, with
            // RESOURCENAME as the named sort column.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, details, new Column("NCMDevices", "RESOURCENAME"), true);
            List list = new ArrayList();
            list.add(rIdCol);
            list.add(resourceNameCol);
            list.add(vendorNameCol);
            list.add(seriesCol);
            list.add(modelCol);
            list.add(osVerCol);
            // Groups on every plain select column so the count below is taken per device.
            sq.setGroupByClause(new GroupByClause(list));
            // Counts vulnerability rows per device; the value is read back under the COUNT alias.
            Column countColumn = new Column("VULNERABLEDEVICES", "VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            // Combines the user's resource restriction with the severity-based firmware
            // vulnerability criteria.
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, params.csUId, false), null));
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            try {
                conn = relapi.getConnection();
                // If getting the connection or running the query fails, ds stays null and the loop
                // below fails inside its own try, so the response carries an empty rows list.
                ds = relapi.executeQuery(sq, conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                while (ds.next()) {
                    HashMap eachRowMap = new HashMap();
                    ArrayList currRowList = new ArrayList();
                    Long rsId = ds.getAsLong("RESOURCEID");
                    currRowList.add(rsId);
                    currRowList.add(ds.getValue("RESOURCENAME"));
                    currRowList.add(ds.getValue("VENDORNAME"));
                    // Cell order here is OSVERSION, then SERIES, then MODEL, which differs from
                    // the select order; the client reads cells by position.
                    currRowList.add(ds.getValue("OSVERSION"));
                    currRowList.add(ds.getValue("SERIES"));
                    currRowList.add(ds.getValue("MODEL"));
                    currRowList.add((Integer) ds.getValue("COUNT"));
                    // The probe name is appended only on a central server, so cells have one more
                    // column there.
                    if (isCentral) {
                        currRowList.add(NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                    }
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing happens in finally so the data set and connection are released even when
                // reading rows fails.
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            details.put("rows", ListOfHashMaps);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> " + e);
            e.printStackTrace();
        }
        // Runs even after an exception, so the client always gets a response, possibly without
        // "rows".
        params.resp.sendMapResponse(params,details );
    }

    /**
     * Get device Vulnerability details
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     */
    public void getFirmVulExposedDeviceVul(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        HashMap details = new HashMap();
        LinkedList<HashMap> ListOfHashMaps = new LinkedList<HashMap>();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        // Long.valueOf throws before the try block if rsId is missing or not numeric, so no
        // response map is sent.
        Long rsId = Long.valueOf(params.request.getParameter("rsId"));
        String severity = params.request.getParameter("SEVERITY");
        Long loginId = params.csUId;
        try {

            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));

            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);
            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join2);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);

            // Equality match (operator 0) on the single requested device; it is merged below with
            // the user's allowed-resource criteria, so a device outside the user's set yields no
            // rows.
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), rsId, 0);
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();

            // A grid-requested sort replaces the default of highest base score first; CVEID
            // ascending is added afterwards as a tie-breaker.
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }

            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            Criteria rsIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            // setCriteria replaces any criteria already on the query, so this must come before the
            // merge on the next line.
            sq.setCriteria(rsIdCri);

            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, params.csUId, false), resourceIdCri));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinkedHashMap<String, Object> cveDet = new LinkedHashMap<String, Object>();
            try {
                while (ds.next()) {
                    String cve = ds.getAsString("CVEID");
                    String vulType = ds.getAsString("TYPENAME");
                    HashMap cveDetMap = new HashMap();
                    HashSet vulTypeList = new HashSet();
                    // A CVE may arrive on several rows, one per vulnerability type added by the
                    // type join; rows for a known CVE only extend its type set, so each CVE
                    // appears once.
                    if (cveDet.containsKey(cve)) {
                        cveDetMap = (HashMap) cveDet.get(cve);
                        Object object = cveDetMap.get("VULTYPE");
                        vulTypeList = (HashSet) ((object != null) ? object : new HashSet());
                    } else {
                        cveDetMap.put("CVEID", ds.getValue("CVEID"));
                        cveDetMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                        cveDetMap.put("SEVERITY", ds.getValue("SEVERITYID"));
                        // The exploit key set is fetched again for every new CVE; the flag is true
                        // when this row's VULID is in it.
                        cveDetMap.put("EXPLOIT", NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId).contains(ds.getAsLong("VULID")));
                    }
                    // VULTYPE is only set when a type name exists, so a CVE with no type has no
                    // VULTYPE key rather than an empty set.
                    if (vulType != null) {
                        vulTypeList.add(vulType);
                        cveDetMap.put("VULTYPE", vulTypeList);
                    }
                    // Putting an existing key again keeps its original insertion position in the
                    // LinkedHashMap, so CVE order follows the first row of each CVE.
                    cveDet.put(cve, cveDetMap);

                }
                // Rows are emitted in first-seen CVE order, which keeps the query's sort.
                for (String cve : cveDet.keySet()) {
                    HashMap eachRowMap = (HashMap) cveDet.get(cve);

                    ListOfHashMaps.add(eachRowMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            details.put("rows", ListOfHashMaps);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> " + e);
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params,details );
    }

    /**
     * JQgrid for Version wise fetches details about subtable for specific vendor and version
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     */
    public void getFirmVulVersionSubTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        HashMap details = new HashMap();
        LinkedList<HashMap> ListOfHashMaps = new LinkedList<HashMap>();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        String osVersion = params.request.getParameter("osVer");
        String vendor = params.request.getParameter("vendor");
        String severity = params.request.getParameter("SEVERITY");
        try {
            // The base query already carries its own criteria, so each filter is merged into it
            // rather than set directly.
            SelectQuery sq = RESTApiQueryUtil.getInstance().getVulnDetailsSq(false);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            Criteria osVerCri = new Criteria(new Column("NCMResource", "OSVERSION"), osVersion, 0);
            Criteria vendorCri = new Criteria(new Column("NCMVendor", "VENDORNAME"), vendor, 0);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), osVerCri, vendorCri));
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            Criteria rsIdCri = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), rsIdCri, null));
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, params.csUId, false), null));
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinkedHashMap<String, Object> cveDet = new LinkedHashMap<String, Object>();
            HashMap resHostMap = new HashMap();
            // Records each distinct CVE and device pair in first-seen order, so the output keeps
            // the query's sort order and lists a pair once even when several type rows repeat it.
            LinkedHashSet<String> orderedCveResid = new LinkedHashSet<String>();
            // A central installation is one that is valid and has server role 1; only then is the
            // probe per device looked up.
            boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
            try {
                while (ds.next()) {
                    String cve = ds.getAsString("CVEID");
                    String vulType = ds.getAsString("TYPENAME");
                    HashMap cveDetMap = new HashMap();
                    HashSet vulTypeList = new HashSet();
                    Long rsId = ds.getAsLong("RESOURCEID");
                    String cveRsidKey = cve + "__" + String.valueOf(rsId);
                    orderedCveResid.add(cveRsidKey);
                    // The per-CVE entry is built from the first row seen for that CVE, so its ID,
                    // SERIES and MODEL come from whichever device sorted first; later rows only
                    // add vulnerability types.
                    if (cveDet.containsKey(cve)) {
                        cveDetMap = (HashMap) cveDet.get(cve);
                        Object object = cveDetMap.get("VULTYPE");
                        vulTypeList = (HashSet) ((object != null) ? object : new HashSet());
                    } else {
                        cveDetMap.put("CVEID", cve);
                        cveDetMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                        cveDetMap.put("SEVERITY", ds.getValue("SEVERITYID"));
                        // Uses params.userId for the exploit lookup, while the resource filter in
                        // this method uses params.csUId.
                        cveDetMap.put("EXPLOIT", NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(params.userId).contains(ds.getAsLong("VULID")));
                        cveDetMap.put("ID", rsId);
                        cveDetMap.put("SERIES", ds.getValue("SERIES"));
                        cveDetMap.put("MODEL", ds.getValue("MODEL"));
                    }
                    if (vulType != null) {
                        vulTypeList.add(vulType);
                        cveDetMap.put("VULTYPE", vulTypeList);
                    }
                    // Device names are kept per resource id because the shared CVE entry holds
                    // only one device's fields.
                    resHostMap.put(rsId, ds.getAsString("RESOURCENAME"));
                    cveDet.put(cve, cveDetMap);
                }
                // one row per CVE and device, sharing the CVE details
                for (String cveRsidKey : orderedCveResid) {
                    // The key was built as CVE id, then "__", then resource id, so split yields
                    // the CVE at index 0 and the id at index 1; a CVE id containing "__" would
                    // shift these parts.
                    String[] key = cveRsidKey.split("__");
                    String cve = key[0];
                    Long rsid = Long.valueOf(key[1]);
                    HashMap eachRowMap = (HashMap) cveDet.get(cve);
                  
                    // Each device row gets its own shallow copy so HOSTNAME and PROBENAME differ
                    // per device, while the VULTYPE set and other values stay shared with the CVE
                    // entry.
                    HashMap clonedMap = (HashMap) eachRowMap.clone();
                    clonedMap.put("HOSTNAME", resHostMap.get(rsid));
                    if (isCentral) {
                         clonedMap.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsid)));
                    }
                    ListOfHashMaps.add(clonedMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            details.put("rows", ListOfHashMaps);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmVulVersionSubTable==> " + e);
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params,details );
    }

    /**
     * Sends the dashboard counts of devices exposed to firmware vulnerabilities.
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     */
    public void getFirmVulnExposedDeviceDashCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)throws Exception {
        // Always asks the helper to update device groups for the count.
        boolean updateDeviceGrp = true;
        params.resp.sendMapResponse(params,RESTApiQueryUtil.getInstance().getFirmVulnExposedDeviceDashCount(params.csUId, updateDeviceGrp));
    }

    /**
     * Sends the dashboard counts of the firmware vulnerability distribution by version.
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     */
    public void getFirmVulnVersionDistDashCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)throws Exception {
        // Always asks the helper to update device groups for the count.
        boolean updateDeviceGrp = true;
        params.resp.sendMapResponse(params,RESTApiQueryUtil.getInstance().getFirmVulnVersionDistDashCount(params.csUId, updateDeviceGrp));
    }
}
