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
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * REST endpoints for device inventory: compliance conflict listings, EOL marking,
 * resource lists, configuration contents, and drafts/versions lookups.
 */
public class InventoryRESTApiModule extends DefaultApiHandler {
    private static final java.util.logging.Logger LOGGER = Logger
        .getLogger(com.adventnet.ncm.api.impl.InventoryRESTApiModule.class
            .getName());

    public void configConflicts(final ApiRequestParams params, HttpServletRequest req,
        HttpServletResponse res) throws Exception {
        final String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;

        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),
                params.userId);
        } else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(
                params.userId);
            resArray = new long[map.keySet().size()];

            int i = 0;
            for (Object l: map.keySet()) {
                resArray[i++] = (Long)l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
            .configConflictDetails(params, resArray, true));
    }

    public void configNoConflicts(final ApiRequestParams params, HttpServletRequest req,
        HttpServletResponse res) throws Exception {
        final String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;

        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),
                params.userId);
        } else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(
                params.userId);
            resArray = new long[map.keySet().size()];
            int i = 0;
            for (Object l: map.keySet()) {
                resArray[i++] = (Long)l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
            .configConflictDetails(params, resArray, false));
    }

    public void configNotBackedUp(final ApiRequestParams params, HttpServletRequest req,
        HttpServletResponse res) throws Exception {
        final String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;

        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),
                params.userId);
        } else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(
                params.userId);
            resArray = new long[map.keySet().size()];
            int i = 0;
            for (Object l: map.keySet()) {
                resArray[i++] = (Long)l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
            .configConflictDetails(params, resArray, null));
    }

    public void markEOL(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, markEOL(params));
    }

    public Map markEOL(ApiRequestParams params) throws Exception{
        final HashMap result = new HashMap();
        String pushedToDESupport = "DATANOTSENT";
        boolean successfullySentMail = false;
        boolean isSuccess = true;
        String msgKey = null;

        final String rid = params.request.getParameter("RESOURCEID");
        final String type = params.request.getParameter("DISPLAYTYPE").trim();
        final String model = params.request.getParameter("MODEL").trim();
        final String series = params.request.getParameter("SERIES").trim();

        final boolean homePage = ReportUtil.isHomeForNotEOLView; //If the request has come from home page
        LOGGER.finest("has been called from home page- " + homePage);

        final String userEmailAddress = DownloadRequestUtil.getInstance().getEmailAddress(params.csUId);
        final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            if (!RESTApiQueryUtil.getInstance().isResourceAccessRestricted(new Long(rid), Long.valueOf(params.csUId))) {
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
                sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
                Criteria criteria1 = new Criteria(new Column("NCMDeviceNotEOL",
                    "RESOURCEID"), new Long(rid), 0);

                sq.setCriteria(criteria1);
                DataObject tempDobj = persistence.get(sq);
                Row deviceStatusRow = tempDobj.getFirstRow("NCMDeviceNotEOL");
                final String deviceStatus =  (String)deviceStatusRow.get("EOLOPERATIONSTATUS");
                if ("DATANOTSENT".equalsIgnoreCase(deviceStatus)) {

                    try {
                        final ArrayList toMailList = new ArrayList();
                        toMailList.add("product-support@vendor.example");
                        final ArrayList ccMailList = new ArrayList();
                        ccMailList.add(userEmailAddress);
                        final StringBuffer message = new StringBuffer();
                        message.append("EOL Data <br> <br>").append("Personality--" + IAMEncoder.encodeHTML(type) +
                                "<br> Series--" + IAMEncoder.encodeHTML(series) +
                                "<br>Model--" + IAMEncoder.encodeHTML(model) +
                                "<br>Email-id-- " + userEmailAddress +
                                "<br> <br> <br>Network ConfigManager Team");
                        NmsUtil.GetString("ncm.mid.EolDataSubmittedByUser");
                        int senderId = 1;
                        String fromMailID = null;
                        if (NmsUtil.mailServerDetailsHash != null && NmsUtil.mailServerDetailsHash.get(1) != null) {
                            fromMailID = (String)((Properties) NmsUtil.mailServerDetailsHash.get(new Integer(senderId))).get("fromemailid");
                        }
                        if (fromMailID == null || "".equals(fromMailID)) {
                            fromMailID = "product-support@vendor.example";
                        }
                        final EmailReportUtil emailUtil = EmailReportUtil.getInstance();
                        emailUtil.sendEmail(fromMailID, toMailList, ccMailList, "Device EOL Data", message.toString(), null);
                        msgKey = NmsUtil.GetString("ncm.mid.SuccessfullyMarkedAsEOL");
                        pushedToDESupport = "DATASENT";
                        successfullySentMail = true;
                    } catch (Exception ee) {
                        LOGGER.log(Level.SEVERE, "Exception while sending EOL data to the DE Team",ee);
                        pushedToDESupport = "DATANOTSENT";
                        successfullySentMail = false;
                        msgKey = NmsUtil.GetString("ncm.mid.ErrorSuccessfullyMarkedAsEOL");
                        isSuccess = false;
                    }
                    try {

                        if (successfullySentMail) {
                            sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
                            criteria1 = new Criteria(new Column("NCMDeviceNotEOL",
                                "RESOURCEID"), new Long(rid), 0);
                            sq.setCriteria(criteria1);

                            tempDobj = persistence.get(sq);
                            if (tempDobj != null) {
                                final Row noteolrow = tempDobj.getFirstRow("NCMDeviceNotEOL");
                                noteolrow.set("EOLOPERATIONSTATUS", pushedToDESupport);
                                tempDobj.updateRow(noteolrow);
                                persistence.update(tempDobj);
                            }

                            //When marking other resources of the same series_model-type as EOL

                            //Based on series,model and type , all other resources( belonging to same series_model-type) have to be fetched

                            SelectQuery sq1 = new SelectQueryImpl(new Table("NCMResource"));
                            sq1.addSelectColumn(new Column("NCMResource", "*"));
                            sq1.addSelectColumn(new Column("NCMDevices", "*"));
                            Join join = new Join("NCMResource", "NCMDevices",
                                new String[] { "RESOURCEID" },
                                new String[] { "RESOURCEID" }, 2);
                            sq1.addJoin(join);

                            Criteria criteria2 = new Criteria(new Column("NCMResource",
                                "SERIES"), series, 0);
                            Criteria criteria3 = new Criteria(new Column("NCMResource",
                                "MODEL"), model, 0);
                            Criteria seriesModelCri = criteria2.and(criteria3);

                            DataObject dobj = persistence.get(sq1);
                            Iterator itr = dobj.getRows("NCMResource", seriesModelCri);
                            sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
                            sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
                            DataObject noteolDO = persistence.get(sq);

                            while (itr.hasNext()) {
                                final Row idRow = (Row) itr.next();
                                final long resourceId1 = ((Long) idRow.get("RESOURCEID")).longValue();

                                Criteria idCriteria = new Criteria(new Column("NCMDevices",
                                    "RESOURCEID"), new Long(resourceId1), 0);
                                Criteria displayTypeCri = new Criteria(new Column("NCMDevices",
                                    "DISPLAYTYPE"), type, 0);

                                Criteria finalRresourcesCri = idCriteria.and(displayTypeCri);
                                Iterator itr1 = dobj.getRows("NCMDevices", finalRresourcesCri);
                                while (itr1.hasNext()) {
                                    final Row seriesModelTypeRow = (Row) itr1.next();
                                    final long resourceId = ((Long) seriesModelTypeRow
                                        .get("RESOURCEID")).longValue();

                                    //marking the resource as eol , in case it is not marked as EOL
                                    Criteria noteolridCri = new Criteria(new Column(
                                        "NCMDeviceNotEOL", "RESOURCEID"), new Long(resourceId),
                                        0);
                                    Row notEOLRow = noteolDO.getRow("NCMDeviceNotEOL", noteolridCri);
                                    if (notEOLRow != null) {
                                        notEOLRow.set("EOLOPERATIONSTATUS", pushedToDESupport);
                                        noteolDO.updateRow(notEOLRow);
                                        persistence.update(noteolDO);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.finest("Exception while marking the local resource as EOL"+e);
                    }

                } else {
                    {
                        msgKey = NmsUtil.GetString("ncm.mid.SuccessfullyMarkedAsEOL");
                        deviceStatusRow.set("EOLOPERATIONSTATUS", "DATANOTSENT");
                        tempDobj.updateRow(deviceStatusRow);
                        persistence.update(tempDobj);

                        SelectQuery sq1 = new SelectQueryImpl(new Table("NCMResource"));
                        sq1.addSelectColumn(new Column("NCMResource", "*"));
                        sq1.addSelectColumn(new Column("NCMDevices", "*"));
                        Join join = new Join("NCMResource", "NCMDevices",
                            new String[] { "RESOURCEID" },
                            new String[] { "RESOURCEID" }, 2);
                        sq1.addJoin(join);

                        Criteria criteria2 = new Criteria(new Column("NCMResource",
                            "SERIES"), series, 0);
                        Criteria criteria3 = new Criteria(new Column("NCMResource",
                            "MODEL"), model, 0);
                        Criteria seriesModelCri = criteria2.and(criteria3);

                        DataObject dobj = persistence.get(sq1);
                        Iterator itr = dobj.getRows("NCMResource", seriesModelCri);
                        sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
                        sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
                        DataObject noteolDO = persistence.get(sq);

                        while (itr.hasNext()) {
                            final Row idRow = (Row) itr.next();
                            final long resourceId1 = ((Long) idRow.get("RESOURCEID")).longValue();
                            Criteria idCriteria = new Criteria(new Column("NCMDevices",
                                "RESOURCEID"), new Long(resourceId1), 0);
                            Criteria displayTypeCri = new Criteria(new Column("NCMDevices",
                                "DISPLAYTYPE"), type, 0);

                            Criteria finalRresourcesCri = idCriteria.and(displayTypeCri);
                            Iterator itr1 = dobj.getRows("NCMDevices", finalRresourcesCri);
                            while (itr1.hasNext()) {
                                final Row seriesModelTypeRow = (Row) itr1.next();
                                final long resourceId = ((Long) seriesModelTypeRow
                                    .get("RESOURCEID")).longValue();
                                //resetting the EOL status of the resource
                                Criteria noteolridCri = new Criteria(new Column("NCMDeviceNotEOL",
                                    "RESOURCEID"), new Long(resourceId), 0);
                                Row notEOLRow = noteolDO.getRow("NCMDeviceNotEOL", noteolridCri);
                                if (notEOLRow != null) {
                                    notEOLRow.set("EOLOPERATIONSTATUS", "DATANOTSENT");
                                    noteolDO.updateRow(notEOLRow);
                                    persistence.update(noteolDO);
                                }
                            }
                        }
                    }
                }
            } else {
                return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
            }
        } catch (Exception ee) {
            LOGGER.finest("Exception while UNmarking the local resource as EOL"+ee);
            msgKey = NmsUtil.GetString("ncm.mid.ErrorSuccessfullyMarkedAsEOL");
            isSuccess = false;
        }
        result.put("isSuccess", isSuccess);
        result.put("statusMsg", msgKey);
        return result;
    }

    public void getResources(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, availableResourcesForUser(params.userId));
    }

    public HashMap availableResourcesForUser(final Long loginID) throws Exception {
        final HashMap map = new HashMap();
        final ArrayList list = new ArrayList();
        final SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
        final Criteria criteria = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(loginID);
        sq.setCriteria(criteria);
        final DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);

        Row resRow = null;
        Iterator itr = dobj.getRows("NCMDevices");
        while (itr.hasNext()) {
            final HashMap tMap = new HashMap();
            resRow = (Row)itr.next();
            final Long resId = (Long)resRow.get("RESOURCEID");
            tMap.put("RESOURCEID", resId);
            tMap.put("RESOURCENAME", resRow.get("RESOURCENAME"));
            list.add(tMap);
        }
        map.put("RESOURCES", list);
        return map;
    }

    public void getConfigContents(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, contentsforResource(params));
    }

    public HashMap contentsforResource(final ApiRequestParams params) throws Exception {
        final HashMap map = new HashMap();
        final Long resId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        final String fileType = params.request.getParameter("FileType");
        if (fileType.equals("Startup") || fileType.equals("Running")) {
            map.putAll(getAvailableVersions(resId, fileType));
        } else if(fileType.equals("Draft")) {
            map.putAll(getAvailableDrafts(resId));
        }
        return map;
    }

    public HashMap getAvailableDrafts(final Long resourceId) throws Exception {
        final HashMap map = new HashMap();
        final ArrayList list = new ArrayList();
        final SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMDraft"));
        sq.addSelectColumn(new Column("NCMDraft", "*"));
        sq.addSortColumn(new SortColumn(new Column("NCMDraft", "DRAFT_ID"), false));
        final Join join = new Join("NCMDraft", "NCMResourceDraft", new String[] { "DRAFT_ID" }, new String[] { "DRAFT_ID" }, 2);
        sq.addJoin(join);
        final Criteria cri = new Criteria(new Column("NCMResourceDraft", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(cri);
        LOGGER.log(Level.FINE, "sq is:" + sq);

        final DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
        LOGGER.log(Level.FINE, "Dobj is:" + dobj);

        Iterator itr = null;
        Row row = null;
        HashMap tMap = null;
        long draftId = -1L;
        try {
            itr = dobj.getRows("NCMDraft");
            while (itr.hasNext()) {
                row = (Row) itr.next();
                tMap = new HashMap();
                draftId = (Long) row.get("DRAFT_ID");

                tMap.put("DRAFT_ID", draftId);
                tMap.put("DRAFT_NAME", row.get("DRAFT_NAME"));
                tMap.put("IS_BASELINE", false);
                tMap.put("CHANGED_BY", "NA");
                tMap.put("TIMESTAMP", "NA");
                tMap.put("ANNOTATION", row.get("ANNOTATION"));

                list.add(tMap);
            }
            map.put("DRAFTS", list);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        return map;
    }

    public HashMap getAvailableVersions(final Long resourceId, final String fileType) throws Exception {
        final SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        sq.addSelectColumn(new Column("NCMVersion", "CHANGED_BY"));
        sq.addSelectColumn(new Column("NCMVersion", "TIMESTAMP"));
        sq.addSelectColumn(new Column("NCMVersion", "ANNOTATION"));
        sq.addSelectColumn(new Column("NCMConfigFileBaselineVersion", "LABEL_ID"));
        sq.addSortColumn(new SortColumn(new Column("NCMVersion", "VERSION_NO"), false));

        Join join = new Join("NCMResourceConfigFile", "NCMConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2);
        sq.addJoin(join);
        join = new Join("NCMConfigFile", "NCMConfigFileVersion", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2);
        sq.addJoin(join);
        join = new Join("NCMConfigFileVersion", "NCMVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 2);
        sq.addJoin(join);
        // outer join so that versions without a baseline label are kept
        join = new Join("NCMVersion", "NCMConfigFileBaselineVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 1);
        sq.addJoin(join);

        Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
        cri = cri.and(new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), fileType, 0));
        sq.setCriteria(cri);
        LOGGER.log(Level.FINE, "sq is:" + sq);

        final HashMap map = new HashMap();
        final ArrayList list = new ArrayList();

        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        HashMap tMap = null;
        Long versID = null; Boolean isBaseline = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                tMap = new HashMap();
                versID = ds.getAsLong("VERSION_ID");

                tMap.put("VERSION_ID", versID);
                tMap.put("VERSION_NO", NmsUtil.GetString("jsp.commonstr.Version") + " " + ds.getValue("VERSION_NO"));
                isBaseline = true;
                if (ds.getValue("LABEL_ID") == null) {
                    isBaseline = false;
                }
                tMap.put("IS_BASELINE", isBaseline);
                tMap.put("CHANGED_BY", ds.getValue("CHANGED_BY"));
                tMap.put("TIMESTAMP", ds.getValue("TIMESTAMP"));
                tMap.put("ANNOTATION", ds.getValue("ANNOTATION"));

                list.add(tMap);
            }
            map.put("CONFIGS", list);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return map;
    }

    public void pingTraceRouteResponse(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
        throws Exception {
        params.resp.sendMapResponse(params, pingTraceRouteResponse(params));
    }
}
