package com.adventnet.ncm.api.impl;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DeleteUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

    /**
     * Deletes the given resources and their stored config data, then audits each one. Returns
     * "ncm.ResourceRemoveSuccess" on success and "failed" if any step throws; rows already deleted
     * before the exception stay deleted here.
     */
    public String removeResources(Long[] resourceIdArr, String userName, String ipAddress) {
        RelationalAPI.getInstance();
        String msgKey = "ncm.ResourceRemoveSuccess";
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // One criteria over NCMDevices.RESOURCEID drives both lookups and the final device
            // delete, so all of them cover the same set of resources.
            Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIdArr, 8);
            SelectQuery query = new SelectQueryImpl(new Table("SnmpConnectionSpec"));
            query.addSelectColumn(new Column("SnmpConnectionSpec", "*"));
            // Walks SnmpConnectionSpec to ResourceConnection to NCMResourcesInfo to NCMDevices, so
            // only connection specs tied to the given resources are collected.
            query.addJoin(new Join("SnmpConnectionSpec", "ResourceConnection", new String[]{"ConnectionID"}, new String[]{"CONNECTIONSPECID"}, 2));
            query.addJoin(new Join("ResourceConnection", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            query.addJoin(new Join("NCMResourcesInfo", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            query.setCriteria(cri);
            DataObject cspecDO = persistence.get(query);
            List cspecNameList = new ArrayList();
            Iterator itr = cspecDO.getRows("SnmpConnectionSpec");
            while (itr.hasNext()) {
                // ConnectionID values are later cast to String[] when building the SNMPv3 and
                // security-model criteria, so they have to be strings.
                cspecNameList.add(((Row) itr.next()).get("ConnectionID"));
            }
            //to get file id for the resource ids
            SelectQuery getQuery0 = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
            getQuery0.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
            getQuery0.addJoin(new Join("NCMResourceConfigFile", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            getQuery0.setCriteria(cri);
            DataObject fileIDObj = persistence.get(getQuery0);
            ArrayList fileIdList = new ArrayList();
            Iterator itr1 = fileIDObj.getRows("NCMResourceConfigFile");
            while (itr1.hasNext()) {
                // File ids are kept as strings and turned back into Long[] through getLongArray
                // before they are used in criteria.
                fileIdList.add(((Row) itr1.next()).get("FILE_ID").toString());
            }
            //to delete the NcmVersion for the fileids obtained
            SelectQuery getQuery1 = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
            getQuery1.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
            Criteria filevercri = new Criteria(new Column("NCMConfigFileVersion", "FILE_ID"), RESTApiQueryUtil.getInstance().getLongArray(fileIdList), 8);
            getQuery1.setCriteria(filevercri);
            DataObject VersionidObj = persistence.get(getQuery1);
            ArrayList verIdList = new ArrayList();
            Iterator itr2 = VersionidObj.getRows("NCMConfigFileVersion");
            while (itr2.hasNext()) {
                verIdList.add(((Row) itr2.next()).get("VERSION_ID"));
            }
            // Version rows are deleted before the config files they belong to, and the file ids
            // and version ids have to be read before the files and devices they hang off are
            // removed.
            Criteria ncmvdelcri = new Criteria(new Column("NCMVersion", "VERSION_ID"), RESTApiQueryUtil.getInstance().getLongArray(verIdList), 8);
            DeleteUtil.executeDelete("NCMVersion", ncmvdelcri);
            Criteria ncmcfdelcri = new Criteria(new Column("NCMConfigFile", "FILE_ID"), RESTApiQueryUtil.getInstance().getLongArray(fileIdList), 8);
            persistence.delete(ncmcfdelcri);
            // This criteria matches NCMResourceConfigFile.FILE_ID against the resource ids, not
            // the file ids collected above.
            Criteria ncmrcfdelcri = new Criteria(new Column("NCMResourceConfigFile", "FILE_ID"), resourceIdArr, 8);
            persistence.delete(ncmrcfdelcri);
            Criteria sNMPv3conCri = new Criteria(new Column("SnmpV3ConnectionSpec", "SSParamsID"), (String[]) cspecNameList.toArray(new String[cspecNameList.size()]), 8);
            persistence.delete(sNMPv3conCri);
            Criteria ssmpCri = new Criteria(new Column("SnmpSecurityModelParams", "SSParamsID"), (String[]) cspecNameList.toArray(new String[cspecNameList.size()]), 8);
            persistence.delete(ssmpCri);
            // The audit loop runs before the devices are deleted so getResourceName can still
            // resolve each id. One audit entry is written per id in the array, including
            // duplicates.
            for (int i = 0; i < resourceIdArr.length; i++) {
                String resName = NCMClientUtil.getInstance().getResourceName(resourceIdArr[i]);

                //To add an NCM Event(Audit Entry)
                ImportUsersUtil.userAudit(userName, "N/A", ipAddress, NmsUtil.GetString("ncm.mid.Delete_Devices"), MessageFormat.format(NmsUtil.GetString("ncm.deletedevice.deletedby"), resName, userName));
            }
            // Deletes the NCMDevices rows themselves; this comes after every dependent lookup that
            // relies on them.
            persistence.delete(cri);
            LOGGER.finest("Resources with the criteria: " + cri + " were deleted successfully");
            // A failure while clearing the PCI review status is swallowed on purpose, so it never
            // turns a completed removal into "failed".
            try {
                Criteria ncmpcidelcri = new Criteria(new Column("NCMBulkPCIReviewStatus", "RESOURCEID"), resourceIdArr, 8);
                DeleteUtil.executeDelete("NCMBulkPCIReviewStatus", ncmpcidelcri);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.severe("Exception in deleting devices");
            msgKey = "failed";
            return msgKey;
        }
        return msgKey;
    }

    /**
     * Parses each string into a Long; a null or non-numeric entry throws NumberFormatException.
     * For example {"12","7"} becomes {12L, 7L}.
     */
    public Long[] getLongArray(String[] rid) {
        Long[] longArr = new Long[rid.length];
        for (int i = 0; i < rid.length; i++) {
            longArr[i] = new Long(rid[i]);
        }
        return longArr;
    }

    /*
     * Adds a device group, or updates an existing one when IS_EDIT_VIEW is true.
     */
    public void addDeviceGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, addDeviceGroup(params));
    }

    /**
     * Returns a map with "isSuccess" and "statusMsg". The message key is formatted with the group
     * name, which is still null on the early selection-failure return.
     */
    public Map addDeviceGroup(ApiRequestParams params) throws Exception {
        HashMap result = new HashMap();
        String msgKey = "ncm.addDeviceGroupSuccess";
        boolean isSuccessMsg = true;
        String dg_name = null;
        String dg_desc = null;
        Object dg_id = null;
        try {
            HashMap map = new HashMap();
            Map paramMap = params.request.getParameterMap();
            Iterator iter = paramMap.entrySet().iterator();
            while (iter.hasNext()) {
                // Only the first value of each request parameter is kept, so repeated parameters
                // lose every value after the first.
                Map.Entry<String, String[]> entry = (Map.Entry) iter.next();
                String key = entry.getKey();
                String value = entry.getValue()[0];
                map.put(key, value);
            }
            // LoginId and UserName are put after the copy, so they override any request parameters
            // with the same names.
            map.put("LoginId", params.csUId);
            map.put("UserName", params.csUName);

            boolean properSelection = true;

            String ncmEEDistribute = params.request.getParameter("isDistribute");

            boolean isDistribute = false;
            // A missing or empty isDistribute leaves distribution off; any value other than "true"
            // (case-insensitive) also means false.
            if (ncmEEDistribute != null && !"".equals(ncmEEDistribute)) {
                isDistribute = Boolean.valueOf(ncmEEDistribute);
            }

            String selectedDevice = params.request.getParameter("SELECTEDDEVICES");
            // A device or group list that is present but parses to null or to an empty array fails
            // the whole request. A parameter that is absent does not fail it.
            if (selectedDevice != null && !"".equals(selectedDevice)) {
                map.put("SELECTEDDEVICES", RESTApiQueryUtil.getInstance().getAsStringArray(selectedDevice));
                if (map.get("SELECTEDDEVICES") == null) {
                    properSelection = false;
                } else {
                    String arr[] = (String[]) map.get("SELECTEDDEVICES");
                    if (arr.length == 0) {
                        properSelection = false;
                    }
                }
            }

            String selectedDeviceG = params.request.getParameter("SELECTEDDEVICEGROUPS");
            if (selectedDeviceG != null && !"".equals(selectedDeviceG)) {
                map.put("SELECTEDDEVICEGROUPS", RESTApiQueryUtil.getInstance().getAsStringArray(selectedDeviceG));
                if (map.get("SELECTEDDEVICEGROUPS") == null) {
                    properSelection = false;
                } else {
                    String arr[] = (String[]) map.get("SELECTEDDEVICEGROUPS");
                    if (arr.length == 0) {
                        properSelection = false;
                    }
                }
            }

            if (!properSelection) {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
                isSuccessMsg = false;
                result.put("isSuccess", isSuccessMsg);
                result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), dg_name));
                return result;
            }

            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            dg_name = (String) map.get("DEVICE_GROUP_NAME");
            dg_desc = (String) map.get("DG_DESCRIPTION");
            // Any value other than "true" (case-insensitive), or no value at all, yields false.
            Boolean isGlobalDG = Boolean.valueOf((String) map.get("GLOBAL_DEVICE_GROUP"));

            // Name and description are checked for XSS before anything is written. This path
            // returns its own map and skips the shared result handling at the end.
            if (XSSUtil.detectXSS(dg_name) || XSSUtil.detectXSS(dg_desc)) {
                HashMap returnMap = new HashMap();
                returnMap.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                returnMap.put("isSuccess", false);
                LOGGER.log(Level.SEVERE, "XSS Attempted while modifying DeviceGroup");
                return returnMap;

            }
            DataObject dobj = persistence.constructDataObject();
            boolean isEditView = Boolean.valueOf((String) map.get("IS_EDIT_VIEW"));
            Row dg_row = null;
            if (isEditView) {
                msgKey = "ncm.updateDeviceGroupSuccess";
                dg_id = new Long((String) map.get("DEVICE_GROUP_ID"));
                // The name must be unique among groups other than the one being edited, so keeping
                // its own name still passes.
                boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMDeviceGroup", "DEVICE_GROUP_NAME", dg_name, "DEVICE_GROUP_ID", new Long((Long) dg_id));
                if (uniqueFlag) {
                    Long userTagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
                    Long objectTagId = null;
                    // A user with a tag may only edit groups carrying that same tag; users without
                    // a tag skip this check.
                    if (userTagId != null) {
                        Map tempMap = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long((Long) dg_id), "NCMTagDeviceGroup", "TAG_ID", "DEVICE_GROUP_ID");
                        objectTagId = (Long) tempMap.get("tagId");
                        if (!userTagId.equals(objectTagId)) {
                            result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                            result.put("isSuccess", false);
                            return result;
                        }
                    }
                    dg_row = new Row("NCMDeviceGroup");
                    dg_row.set("DEVICE_GROUP_ID", dg_id);
                    dobj = persistence.get("NCMDeviceGroup", dg_row);
                    dg_row = dobj.findRow(dg_row);
                    dg_row.set("DEVICE_GROUP_NAME", dg_name);
                    dg_row.set("DESCRIPTION", dg_desc);
                    // The global flag can only go from false to true on edit. A group that is
                    // already global keeps its setting and its owning login.
                    boolean existingGlobalSetting = (Boolean) dg_row.get("GLOBAL_GROUP");
                    if (!existingGlobalSetting) {
                        dg_row.set("GLOBAL_GROUP", isGlobalDG);
                        if (isGlobalDG) {
                            // Global groups are owned by the super admin's login rather than by
                            // the requesting user.
                            dg_row.set("LOGIN_ID", NCMUserMgmtUtil.getInstance().getLoginID(ITOMAAAUtil.getSuperAdminUserName()));
                        }
                    }

                    // Criteria selection wins over subgroup selection, and Static_Group is the
                    // fallback. This order is repeated in the add branch and the two must stay in
                    // step.
                    boolean isCriteriaBased = isCriteriaComponentSelected(map);
                    if (isCriteriaBased) {
                        dg_row.set("DEVICE_GROUP_TYPE", "Criteria_Group");
                    } else if (isSubgroupComponentSelected(map)) {
                        dg_row.set("DEVICE_GROUP_TYPE", "Sub_Group");
                    } else {
                        dg_row.set("DEVICE_GROUP_TYPE", "Static_Group");
                    }
                    dobj.updateRow(dg_row);
                    persistence.update(dobj);

                    String tagIdName = (String) map.get("TAG_ID");
                    Long tagId = null;
                    if (tagIdName != null && tagIdName.trim().length() > 0) {
                        tagId = Long.valueOf(tagIdName);
                    }
                    if (tagId != null) {
                        RESTApiQueryUtil.getInstance().addTagtoObject(tagId, (Long) dg_id, "NCMTagDeviceGroup", "DEVICE_GROUP_ID");
                    }

                    // The group's stored select query id is handed to updateSelectQueryInDB, which
                    // rebuilds the query from the same request map.
                    map.put("QUERYID", String.valueOf(dg_row.get("SELECTQUERYID")));
                    RESTApiQueryUtil.getInstance().updateSelectQueryInDB(map);
                    dg_id = dg_row.get("DEVICE_GROUP_ID");
                    NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("UPDATE", "NCMDeviceGroup");
                } else {
                    msgKey = "webclient.ncm.devicegroup.validateDeviceGroupalert";
                    isSuccessMsg = false;
                }
            } else {
                boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMDeviceGroup", "DEVICE_GROUP_NAME", dg_name);
                if (uniqueFlag) {
                    SelectQuery sq;
                    sq = RESTApiQueryUtil.getInstance().getSelectQuery(map);
                    // The select query row is added to the same data object as the group, so the
                    // group's SELECTQUERYID refers to a query saved in the same add call.
                    Row sq_row = QueryUtil.addSelectQueryIntoDO(sq, dobj);
                    Object sq_id = sq_row.get("QUERYID");
                    dg_row = new Row("NCMDeviceGroup");
                    dg_row.set("DEVICE_GROUP_NAME", dg_name);
                    dg_row.set("DESCRIPTION", dg_desc);
                    dg_row.set("SELECTQUERYID", sq_id);
                    dg_row.set("GLOBAL_GROUP", isGlobalDG);
                    dg_row.set("IS_DIST", Boolean.valueOf(isDistribute));

                    if (isGlobalDG) {
                        dg_row.set("LOGIN_ID", NCMUserMgmtUtil.getInstance().getLoginID(ITOMAAAUtil.getSuperAdminUserName()));
                    } else {
                        dg_row.set("LOGIN_ID", Long.valueOf(params.csUId));
                    }
                    boolean isCriteriaBased = isCriteriaComponentSelected(map);
                    if (isCriteriaBased) {
                        dg_row.set("DEVICE_GROUP_TYPE", "Criteria_Group");
                    } else if (isSubgroupComponentSelected(map)) {
                        dg_row.set("DEVICE_GROUP_TYPE", "Sub_Group");
                    } else {
                        dg_row.set("DEVICE_GROUP_TYPE", "Static_Group");
                    }
                    dobj.addRow(dg_row);
                    dobj = persistence.add(dobj);
                    // A tag assigned to the creating user takes priority over the TAG_ID request
                    // parameter; TAG_ID is only read when the user has no tag.
                    DataObject dObj1 = persistence.get("NCMUserTagsInfo", new Criteria(new Column("NCMUserTagsInfo", "LOGIN_ID"), Long.valueOf(params.csUId), 0));
                    Long tagId = null;
                    if (dObj1 != null && dObj1.containsTable("NCMUserTagsInfo")) {
                        tagId = (Long) dObj1.getFirstValue("NCMUserTagsInfo", "TAG_ID");
                    } else {
                        String tagIdName = (String) map.get("TAG_ID");
                        if (tagIdName != null && tagIdName.trim().length() > 0) {
                            tagId = Long.valueOf(tagIdName);
                        }
                    }
                    if (tagId != null) {
                        Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId, (Long) dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID"), "NCMTagDeviceGroup", "DEVICE_GROUP_ID");
                        if (((Boolean) mergeMap.get("isSuccess")).booleanValue()) {
                            // The tag-mapping rows are merged into dobj so that distribution below
                            // sends the group together with its tag.
                            dobj.merge((DataObject) mergeMap.get("DataObject"));
                        }
                    }

                    // Distribution only runs on server role 1 with a valid installation and when
                    // the request asked for it. A distribution failure is only printed and does
                    // not fail the add.
                    if (NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation() && isDistribute) {
                        try {
                            NCMEEDataCollector.getInstance().distributeDeviceGroup(dobj, dg_name, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ImportUsersUtil.userAudit(params.csUName, "N/A", params.request.getRemoteAddr(), "", MessageFormat.format(NmsUtil.GetString("ncm.usermgmt.newdgcreated"), dg_name));
                    dg_id = dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID");
                } else {
                    msgKey = "webclient.ncm.devicegroup.validateDeviceGroupalert";
                    isSuccessMsg = false;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while add/update the DeviceGroup ", e);
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            // Marks the transaction for rollback so partial writes from this request are undone,
            // and turns the message key into its failure form.
            NCMClientUtil.markTransactionForRollback();
        }
        result.put("isSuccess", isSuccessMsg);
        result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), dg_name));
        return result;
    }

    public void updateSelectQueryInDB(HashMap map) throws Exception {
        // QUERYID must be a parseable long string; the string "null" from a row without a query id
        // would throw here.
        long queryId = Long.parseLong((String) map.get("QUERYID"));

        DataObject selectQueryDO = QueryUtil.getSelectQueryDO(queryId);
        SelectQuery modifiedSelectQuery = RESTApiQueryUtil.getInstance().getSelectQuery(map);
        QueryUtil.updateDOWithSelectQuery(selectQueryDO, modifiedSelectQuery, queryId);
        LOGGER.finest("SelectQueryDO to be updated in DB is " + selectQueryDO);
        NCMLookupUtil.getInstance().getPersistence().update(selectQueryDO);
    }

    /**
     * Throws NullPointerException when ComponentSelection is absent, so callers need that
     * parameter on every add or edit.
     */
    public boolean isCriteriaComponentSelected(HashMap map) throws Exception {
        String selection = (String) map.get("ComponentSelection");
        return selection.equals("DeviceByCriteria");
    }

    /**
     * Matches any selection containing "SubGroup"; like the criteria check, it fails when
     * ComponentSelection is missing.
     */
    public boolean isSubgroupComponentSelected(HashMap map) throws Exception {
        String selection = (String) map.get("ComponentSelection");
        return selection.contains("SubGroup");
    }

    /*
     * Deletes the device groups whose ids are given in DEVICE_GROUP_ID.
     */
    public void deleteDeviceGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Builds the plain map the map-based deleteDeviceGroup overload reads, so that overload
        // can run without the servlet request.
        HashMap tmap = new HashMap();
        tmap.put("UserName", params.csUName);
        tmap.put("LoginId", params.userId);
        tmap.put("getRemoteAddr", params.request.getRemoteAddr());
        // DEVICE_GROUP_ID arrives as a single parameter and is split into a string array of group
        // ids.
        tmap.put("DEVICE_GROUP_ID", RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("DEVICE_GROUP_ID")));
        params.resp.sendMapResponse(params, deleteDeviceGroup(tmap));
    }

}
