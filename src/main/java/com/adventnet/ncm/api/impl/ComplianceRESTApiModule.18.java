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
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnDataUpdateException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnImportDataUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

/**
 * REST handlers for firmware vulnerability views: CVE-affected devices, CVE comments, CVE search,
 * vulnerability data import and severity widgets. Each handler writes its result through
 * params.resp.sendMapResponse and does not rethrow most inner failures, so the client gets a map
 * even when a step fails.
 */
public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final java.util.logging.Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * This method is used to get the devices which are vulnerable to the current CVE ID
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void getCveAffectedDeviceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long loginId = params.csUId;
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVEID");
        ArrayList list = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        // The page number is echoed back in the response, as the grid expects.
        details.put("page", jqParams.ctx.pageNumber);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMResource", "SERIES"));
        sq.addSelectColumn(new Column("NCMResource", "MODEL"));
        sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
        sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
        Join join1 = new Join("VULNERABLEDEVICES", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join1);
        Join join2 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMDevices", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join3);
        Join join4 = new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join4);
        Join join5 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
        sq.addJoin(join5);
        Join join6 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
        sq.addJoin(join6);
        Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveId, 0);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        // Operator 8 restricts rows to resources the user may see. An empty resource map produces
        // an empty IN list, whose behaviour depends on the query layer.
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(criteria.and(resourceIdCri));
        // Paging and sorting are added after the criteria are set, using VULID as the column
        // passed to addPagingContextDetails.
        RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "VULNERABLEDEVICES", jqParams, details, new Column("VULNERABLEDEVICES", "VULID"), true);
        // The state filter is added last, so it applies on top of both the CVE and resource
        // criteria.
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap map = new HashMap();
                ArrayList currRowList = new ArrayList();
                //vulnerable devices id
                currRowList.add(ds.getValue("Vulnerable_devices_ID"));
                //resource name
                currRowList.add(ds.getValue("RESOURCENAME"));
                //vendor name
                currRowList.add(ds.getValue("VENDORNAME"));
                //os version
                currRowList.add(ds.getValue("OSVERSION"));
                //series
                currRowList.add(ds.getValue("SERIES"));
                //model
                currRowList.add(ds.getValue("MODEL"));
                //state
                currRowList.add(ds.getValue("STATE"));
                //state
                currRowList.add(ds.getValue("STATE"));
                map.put("cell", currRowList);
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        details.put("rows", list);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * This method is used to update / save the comment value for a CVE
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void saveCommentValCveDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String comment = params.request.getParameter("comment");
        String cveId = params.request.getParameter("cveId");
        Long vulId = null;
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
            sq.addSelectColumn(new Column("FIRMWAREVULNERABILITYCVECOMMENTVALUES", "*"));
            // Join type 1 lets a CVE with no comment row yet still return its VULID, which is how
            // an add is told apart from an update below.
            sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "FIRMWAREVULNERABILITYCVECOMMENTVALUES", new String[]{"VULID"}, new String[]{"VULID"}, 1));
            // The trailing false makes the CVE id match without regard to case.
            Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveId, 0, false);
            sq.setCriteria(criteria);
            DataObject dObj = persistence.get(sq);
            // If no detail row matches the CVE id, vulId stays null and the comment row is written
            // with a null VULID.
            if (dObj.containsTable("NCMFVVULNERABILITYDETAILS")) {
                Row row = dObj.getRow("NCMFVVULNERABILITYDETAILS");
                vulId = (Long) row.get("VULID");
            }
            Row row = null;
            boolean isAdd = false;
            if (dObj.containsTable("FIRMWAREVULNERABILITYCVECOMMENTVALUES")) {
                row = dObj.getRow("FIRMWAREVULNERABILITYCVECOMMENTVALUES");
            }
            if (row == null) {
                isAdd = true;
                row = new Row("FIRMWAREVULNERABILITYCVECOMMENTVALUES");
            }
            row.set("VULID", vulId);
            row.set("COMMENT", comment);
            if (!isAdd) {
                dObj.updateRow(row);
            } else {
                dObj.addRow(row);
            }
            // The clone is taken before persistence.update so that, on an edit, the object passed
            // to the central sync is a separate copy of the in-memory DataObject.
            DataObject clonedObject = (DataObject) dObj.clone();
            // On an add, the sync receives the same DataObject that was persisted rather than the
            // clone taken above.
            if (isAdd) {
                clonedObject = dObj;
            }
            persistence.update(dObj);
            try {
                // Forwarding to the central server happens only when the server role is 2 and the
                // installation is valid. A failure here is caught on its own, so the local save
                // still reports success.
                if ((NmsUtil.getServerRole() == 2) && NCMEEUtil.getInstance().isValidInstallation()) {
                    NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(clonedObject, null, isAdd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        details.put("isSuccess", isSuccess);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * This method is used on a CVE search tool, which briefs about a CVE
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void getCveDetailsForFirmwareVulnerabilityCveSearchTool(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVE_ID");
        String rsId = params.request.getParameter("resourceId");
        // A resourceId switches to the device-specific lookup. A non-numeric value throws
        // NumberFormatException from the handler.
        if (rsId != null) {
            details = RESTApiQueryUtil.getInstance().getCveDetailsForId(Long.valueOf(rsId), cveId, true);
        } else {
            details = RESTApiQueryUtil.getInstance().getCveDetailsForIdWithoutDeviceSpecific(cveId);
        }
        params.resp.sendMapResponse(params, details);
    }

    /**
     * This method is used to import vulnerability data to NCM
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void importVulData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String checkSumEnc = params.request.getParameter("checkSum");
        boolean isSuccess = false;
        String auditMsg = null;
        String msg = NmsUtil.GetString("ncm.firmvuln.invalidFileImported");
        InputStream is = null;
        Long timestamp = -1L;
        try {
            // Import is refused while a sync is running. Error code 13 is handled separately
            // below: it only sets a message, with no audit entry.
            if (NCMFirmVulnManager.getInstance().isSyncProgress()) {
                throw new NCMFirmVulnDataUpdateException(13);
            }
            is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            if (is == null) {
                throw new NCMFirmVulnDataUpdateException(11);
            }
            // The upload is first written to a dump file. The checksum below is checked against
            // FVDATA.dat in SQLDATAFOLDERPATH, so this step must finish before the comparison.
            HashMap fileDetMap = RESTApiQueryUtil.getInstance().writeToDumpFile(is);
            // A missing or non-true isSuccess entry counts as failure, because the value is
            // compared as a string and defaults to "false".
            if (!Boolean.valueOf(String.valueOf(fileDetMap.getOrDefault("isSuccess", "false")))) {
                throw new NCMFirmVulnDataUpdateException(11);
            }
            String fileLoc = NCMFirmwareVulConstants.SQLDATAFOLDERPATH + File.separator + "FVDATA.dat";
            // the check sum sent with the request is encrypted
            if (!RESTApiQueryUtil.getInstance().isCheckSumMatch(new File(fileLoc), NCMClientUtil.decrypt(checkSumEnc))) {
                msg = NmsUtil.GetString("ncm.firmvuln.vuln.import.checksum.errorMsg");
                throw new NCMFirmVulnDataUpdateException(10);
            }
            // The message says importing is in progress, so this call is expected to start the
            // database update rather than finish it before the response.
            NCMFirmVulnImportDataUtil.getInstance().updateVulnDataToDB(params.csUName, ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()));
            msg = NmsUtil.GetString("ncm.firmvuln.DataImportingInprogress");
            isSuccess = true;
        } catch (NCMFirmVulnDataUpdateException e) {
            LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING VUL DATA " + e);
            e.printStackTrace();
            // Every import failure with a known error code clears the data folder, so no partly
            // written dump is left for a later import.
            NCMFirmwareVulnerabilityUtil.cleanupDataFolder();
            if (e.getErrorCode() == 13) {
                msg = "Sync is in progress, cannot import vulnerability data";
            } else {
                // The audit message defaults to whatever user message was set before the failure.
                // A checksum mismatch (code 10) uses its own audit text instead.
                auditMsg = msg;
                if (e.getErrorCode() == 10) {
                    auditMsg = NmsUtil.GetString("ncm.firmvuln.vuln.import.checksum.erroraudit");
                }
                try {
                    ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", auditMsg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING VUL DATA " + e);
            e.printStackTrace();
            auditMsg = msg;
            try {
                ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", auditMsg);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // The upload stream is closed on every path. An IOException from close would escape
            // the method before any response is sent.
            if (is != null) {
                is.close();
            }
        }
        details.put("isSuccess", isSuccess);
        details.put("msg", msg);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * This method is used to get CVE severity status count for the devices the logged in user may view
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void getFirmVulCveSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmVulCveSeverityStatus(params));
    }

    /**
     * Builds the CVE-count widget for the user's visible devices. The Data rows go in the order
     * Critical, Important, Moderate, Low, and must line up one-to-one with the Color array below.
     */
    public Map firmVulCveSeverityStatus(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        Long loginId = params.csUId;
        // The EXPLOIT flag is parsed by Boolean.valueOf, so a missing or unrecognised value means
        // false.
        HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulCveBasedSevCount(Boolean.valueOf(params.request.getParameter("EXPLOIT")), loginId);
        Long criticalCount = 0L;
        Long importantCount = 0L;
        Long moderateCount = 0L;
        Long lowCount = 0L;
        // Counts absent from countMap stay null in the output. They are not treated as zero,
        // despite the 0L initial values.
        criticalCount = (Long) countMap.get("Critical");
        importantCount = (Long) countMap.get("Important");
        moderateCount = (Long) countMap.get("Moderate");
        lowCount = (Long) countMap.get("Low");
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new org.json.JSONArray();
        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.totalVulnCount"));
        details.put("DescriptionName", NmsUtil.GetString("ncm.firmvuln.vuln"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);
        HashMap<String, Integer> exploitCountMap = new HashMap<>();
        // Exploit counts are tallied per severity name taken from exploitTableCache. A VULID
        // missing from the cache is counted under a null key and does not appear in the four
        // totals.
        for (Long vulid : NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId)) {
            String sev = NCMFirmwareVulnerabilityUtil.getInstance().exploitTableCache.get(vulid);
            exploitCountMap.put(sev, exploitCountMap.getOrDefault(sev, 0) + 1);
        }
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }

    /**
     * This method is used to get Device Severity Status for a given datagroup ID.
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void getFirmVulDeviceSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmVulDeviceSeverityStatus(params));
    }

    /**
     * Same widget shape as the CVE version, but counted per device for the DG_ID data group. A
     * missing or non-numeric DG_ID throws NumberFormatException.
     */
    public Map firmVulDeviceSeverityStatus(ApiRequestParams params) throws Exception {
        HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulDeviceBasedSevCount(Long.valueOf(params.request.getParameter("DG_ID")), Long.valueOf(params.csUId), true);
        HashMap details = new HashMap();
        Long criticalCount = (Long) countMap.get("Critical");
        Long importantCount = (Long) countMap.get("Important");
        Long moderateCount = (Long) countMap.get("Moderate");
        Long lowCount = (Long) countMap.get("Low");
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new org.json.JSONArray();
        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.vulndevice.count"));
        details.put("DescriptionName", NmsUtil.GetString("pdf.Devices"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);
        // Unlike the CVE version, exploit counts come precomputed in countMap. If that map lacks
        // exploitCountMap, the lines below throw NullPointerException.
        HashMap exploitCountMap = (HashMap) countMap.get("exploitCountMap");
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }
}
