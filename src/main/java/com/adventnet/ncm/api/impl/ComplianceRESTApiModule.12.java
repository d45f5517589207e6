package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Turns the NCMCompRuleCriteria rows of a rule into display maps under "Result", and sets
     * "criCount" to the number of criteria. When showResult is true, it also adds per-criterion
     * match results and the combined expression under "RuleCriteria". The three input keys are
     * taken out of details, so details must hold all of them and showResult must not be null.
     */
    public void advBlockValidate(HashMap details) throws Exception {
        int criCount = 0;
        String criteriaPattern = "";
        ArrayList resultList = new ArrayList();

        ArrayList individualResultList = (ArrayList) details.get("individualResultList");
        details.remove("individualResultList");

        Row criteriaRow = null;
        DataObject ruleDataDO = (DataObject) details.get("ruleDataDO");
        details.remove("ruleDataDO");
        Iterator itr = ruleDataDO.getRows("NCMCompRuleCriteria");

        String op = null;
        int condition = 80;
        String allowedCountStr = null;
        String conditionDisp = null;
        String pattern = null;

        boolean showResult = ((Boolean) details.get("showResult")).booleanValue();
        details.remove("showResult");

        while (itr.hasNext()) {
            HashMap resultDataMap = new HashMap();
            criteriaRow = (Row) itr.next();

            op = (String) criteriaRow.get("OPERATOR");
            // "NA" marks a criterion with no joining operator, usually the first one, and is shown
            // as blank.
            if (op.equals("NA")) {
                op = "";
            }
            condition = ((Integer) criteriaRow.get("CONDITION")).intValue();
            allowedCountStr = (String) criteriaRow.get("ALLOWED_COUNT");
            // An allowed count of "0" is shown as "Any".
            if (allowedCountStr.equals("0")) {
                allowedCountStr = "Any";
            }

            // Condition 80 is treated as "should contain". Any other value is shown as "should not
            // contain".
            if (condition == 80) {
                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
            } else {
                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
            }
            pattern = (String) criteriaRow.get("PATTERN");

            if (showResult) {
                // Only a running value. The final criCount put after the loop overwrites it
                // whether or not showResult is set.
                details.put("criCount", criCount + 1);
            }
            resultDataMap.put("op", op);
            resultDataMap.put("Condition", conditionDisp);
            resultDataMap.put("NumberOfTimes", allowedCountStr);
            resultDataMap.put("Pattern", pattern);

            if (showResult) {
                // individualResultList is indexed by criteria position, so it must hold at least
                // as many Booleans as there are criteria rows, in the same iteration order.
                boolean individualResult = ((Boolean) individualResultList.get(criCount)).booleanValue();
                String resultDisplayStr = individualResult ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Matches")
                        : NmsUtil.GetString("jsp.compliance.RuleSummaryView.DoesNotMatch");
                String indResultImg = individualResult ? "success.gif" : "failed.gif";
                resultDataMap.put("indResultImg", indResultImg);
                resultDataMap.put("Result", resultDisplayStr);
            }

            if (criCount != 0) {
                // Nests the expression left to right with 1-based criterion numbers. For three
                // rows joined by AND then OR, this builds "( ( 1 AND 2 ) OR 3 )". The first row's
                // operator is never used.
                criteriaPattern = "( " + criteriaPattern + " " + op + " " + (criCount + 1) + " )";
            } else {
                criteriaPattern = "1";
            }
            criCount++;
            resultList.add(resultDataMap);
        }
        details.put("Result", resultList);
        details.put("criCount", criCount);
        if (showResult) {
            details.put("RuleCriteria", criteriaPattern);
        }
    }

    public void exeAssocCompDevPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, assocCompDevPreRender(params));
    }

    public Map assocCompDevPreRender(ApiRequestParams params) throws Exception {

        HashMap details = new HashMap();

        String compPolicyIdStr = params.request.getParameter("COMPPOLICY_ID");
        // A missing or non-numeric COMPPOLICY_ID stays -1. Every lookup below then finds no policy
        // or mapping, so everything visible is listed as available.
        Long compPolicyId = Long.valueOf(-1);

        if (compPolicyIdStr != null) {
            try {
                compPolicyId = new Long(compPolicyIdStr);
            } catch (Exception e) {

            }
        }

        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
        Criteria criteria = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), compPolicyId, 0);
        queryImpl.setCriteria(criteria);
        DataObject compPolicyDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
        LOGGER.finest("Compliance Policy Data DO : " + compPolicyDO);

        // When no policy matches, the policy fields are left out of the response and the rest is
        // still built.
        if (compPolicyDO != null && compPolicyDO.containsTable("NCMCompliancePolicy")) {
            Row compRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
            String policyName = (String) compRow.get("COMPPOLICY_NAME");
            String descr = (String) compRow.get("DESCRIPTION");
            String configType = (String) compRow.get("CONFIG_TYPE");
            String compCriteria = (String) compRow.get("COMPLIANCE_CRITERIA");

            // Any value other than ANY_FAILURE is shown as "only if critical".
            if (compCriteria.equals("ANY_FAILURE")) {
                compCriteria = NmsUtil.GetString("jsp.commonstr.AnyRule");
            } else {
                compCriteria = NmsUtil.GetString("jsp.commonstr.OnlyifCritical");
            }
            details.put("policyName", policyName);
            details.put("descr", descr);
            details.put("configType", configType);
            details.put("compCriteria", compCriteria);
        }
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        // A user with no tag of their own falls back to the policy's tag, so the device and
        // rule-group lists are limited to that tag.
        if (tagId == null) {
            Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compPolicyId.longValue()), "NCMTagCompliancePolicy", "TAG_ID", "COMPPOLICY_ID");
            tagId = (Long) tagDetails.get("tagId");
        }

        Criteria userDeviceCr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(params.userId);

        queryImpl = (SelectQueryImpl) NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
        queryImpl.setCriteria(userDeviceCr);
        if (tagId != null) {
            Criteria cri = RESTApiQueryUtil.getInstance().getCriteriaforTagsDevices(tagId.toString());
            // The tag criteria are ANDed onto the user's device criteria, so both restrictions
            // apply.
            queryImpl.setCriteria(queryImpl.getCriteria().and(cri));
        }
        SortColumn sortColumn = new SortColumn(new Column("NCMDevices", "RESOURCENAME"), true);

        DataObject resourcesDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

        criteria = new Criteria(new Column("NCMPolicyResourceMap", "COMPPOLICY_ID"), compPolicyId, 0);
        DataObject policyResMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyResourceMap", criteria);
        ArrayList availableResMap = new ArrayList();
        ArrayList availableGrpMap = new ArrayList();
        ArrayList assignedResMap = new ArrayList();
        ArrayList assignedGrpMap = new ArrayList();

        Iterator itr = resourcesDO.getRows("NCMDevices");
        Row resRow = null;
        Long resId = null;
        String resName = null;
        Row policyResRow = null;

        while (itr.hasNext()) {
            resRow = (Row) itr.next();
            resId = (Long) resRow.get("RESOURCEID");
            resName =  (String) resRow.get("RESOURCENAME");

            policyResRow = new Row("NCMPolicyResourceMap");
            policyResRow.set("COMPPOLICY_ID", compPolicyId);
            policyResRow.set("RESOURCEID", resId);

            // findRow matches on the policy and resource IDs, which puts each visible device in
            // exactly one of the two lists.
            policyResRow = policyResMapDO.findRow(policyResRow);
            if (policyResRow != null) {
                Map map = new HashMap();
                map.put("id", resId);
                map.put("Name", resName);
                assignedResMap.add(map);
            } else {
        Map map = new HashMap();
        map.put("id", resId);
        map.put("Name", resName);
        availableResMap.add(map);
            }
        }

        details.put("AVAILABLE_RESOURCE_LIST", availableResMap);
        details.put("SELECTED_RESOURCE_LIST", assignedResMap);

        queryImpl = new SelectQueryImpl(new Table("NCMDeviceGroup"));
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"));
        // The join must be an outer join so that groups without a tag row still come back. The
        // TAG_ID null checks below depend on this.
        queryImpl.addJoin(new Join("NCMDeviceGroup", "NCMTagDeviceGroup", new String[] {"DEVICE_GROUP_ID"}, new String[] {"DEVICE_GROUP_ID"}, 1));
        queryImpl.addSelectColumn(new Column("NCMTagDeviceGroup", "*"));
        Criteria dgGlobalCri = new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), Boolean.valueOf(true), 0);

        // Admin servers also see untagged groups, and so do users with no tag: global groups plus
        // untagged groups for admins. Tagged users see global groups limited to their tag's
        // groups. Anyone else sees only global groups that have no tag.
        if (NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
           dgGlobalCri = dgGlobalCri.or(new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), null, 1));
        } else if (tagId != null) {
            dgGlobalCri = dgGlobalCri.and(RESTApiQueryUtil.getInstance().getCriteriaforTagsDeviceGroups(tagId));
         } else {
            dgGlobalCri = dgGlobalCri.and(new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), null, 0));
         }
        queryImpl.setCriteria(dgGlobalCri);
        NCMEEUtil.getInstance().addCriteriaForMSPCustomer(queryImpl, "NCMDeviceGroup", "DEVICE_GROUP_ID", Long.valueOf(params.userId));
        sortColumn = new SortColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), true);
        queryImpl.addSortColumn(sortColumn);
        DataObject dgDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

        criteria = new Criteria(new Column("NCMPolicyDGMap", "COMPPOLICY_ID"), compPolicyId, 0);
        DataObject policyDGMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyDGMap", criteria);

        itr = dgDO.getRows("NCMDeviceGroup");
        Row dgRow = null;
        Long dgId = null;
        String dgName = null;
        Row policyDGRow = null;

        while (itr.hasNext()) {
            dgRow = (Row) itr.next();
            dgId = (Long) dgRow.get("DEVICE_GROUP_ID");
            dgName = (String) dgRow.get("DEVICE_GROUP_NAME");

            policyDGRow = new Row("NCMPolicyDGMap");
            policyDGRow.set("COMPPOLICY_ID", compPolicyId);
            policyDGRow.set("DEVICE_GROUP_ID", dgId);

            policyDGRow = policyDGMapDO.findRow(policyDGRow);
            if (policyDGRow != null) {
                Map map = new HashMap();
                map.put("id", dgId);
                map.put("Name", dgName);
                assignedGrpMap.add(map);
            } else {
                Map map = new HashMap();
                map.put("id", dgId);
                map.put("Name", dgName);
                availableGrpMap.add(map);
            }
        }

        queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
        queryImpl.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.valueOf(false), 0));
        if(tagId != null) {
          // Rule groups are joined only when a tag exists, which limits the list to that tag's
          // groups. Without a tag, every rule group not marked for delete is listed.
          queryImpl.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[] {"COMPRULEGROUP_ID"}, new String[] {"COMPRULEGROUP_ID"}, 2));
          criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, 0);
          queryImpl.setCriteria(queryImpl.getCriteria().and(criteria));
        }

        sortColumn = new SortColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"), true);
        queryImpl.addSortColumn(sortColumn);
        DataObject rgDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

        itr = rgDO.getRows("NCMCompRuleGroup");
        List allRGs = new ArrayList();
        while (itr.hasNext()) {
            // These variables are reused from the device-group loop and hold rule-group values
            // here.
            dgRow = (Row) itr.next();
            dgId = (Long) dgRow.get("COMPRULEGROUP_ID");
            dgName = (String) dgRow.get("COMPRULEGROUP_NAME");
            Map hashmap = new HashMap();
            hashmap.put("rgID", dgId);
            hashmap.put("rgName", dgName);
            allRGs.add(hashmap);
        }
        details.put("AVAILABLE_RULEGROUP_LIST", allRGs);
        details.put("AVAILABLE_GROUP_LIST", availableGrpMap);
        details.put("SELECTED_GROUP_LIST", assignedGrpMap);
        return details;
    }
    public void exeAssocCompDev(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, assocCompDev(params, null));
    }

    /**
     * Replaces the policy's device and device-group mappings with the ones in the request, then
     * may schedule a compliance check. compPolicyId may be null, in which case it is read from
     * COMPPOLICY_ID. Any exception marks the transaction for rollback and reports failure with the
     * policy name. The name stays empty if the failure happens before it is read.
     */
    public Map assocCompDev(ApiRequestParams params, Long compPolicyId) throws Exception {
        HashMap details = new HashMap();
        LOGGER.finest("processEventInTxn in PolicyDeviceAssociationVC called");
        String msgKey = "ncm.policyDeviceAssociationSuccess";
        boolean isSuccessMsg = true;
        String policyName = "";
        try {
            // Demo users cannot change associations. The method returns before anything is read or
            // written.
            if (NCMClientUtil.isDemo(params.csUName)) {
                details.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
                details.put("isSuccess", Boolean.valueOf(false));
                return details;
            }

            if (compPolicyId == null) {
                compPolicyId = new Long(params.request.getParameter("COMPPOLICY_ID"));
            }
            LOGGER.finest("Policy Id : " + compPolicyId);

            Criteria criteria = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), compPolicyId, 0);
            DataObject compPolicyDO = NCMLookupUtil.getInstance().getPersistence().get("NCMCompliancePolicy", criteria);
            policyName = (String) compPolicyDO.getFirstValue("NCMCompliancePolicy", "COMPPOLICY_NAME");
            SelectQueryImpl queryImpl = RESTApiQueryUtil.getInstance().associateCompQuery();

            Criteria userDeviceCr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(params.userId);
            // Only mappings for devices the user can see are loaded and changed.
            queryImpl.setCriteria(criteria.and(userDeviceCr));

            DataObject policyResMapDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

            LOGGER.finest("Existing Policy-Resource Mapping : " + policyResMapDO);
            List<Long> newResList = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("ASSIGNED_RESOURCES"));
            HashMap userResourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            ArrayList keyList = new ArrayList(userResourceMap.keySet());

            if (newResList == null) {
                newResList = new ArrayList<>();
            }
            // Drops every requested resource ID the caller's user cannot see, so a forged ID can
            // never be mapped to the policy. An absent parameter was already turned into an empty
            // list, so every existing mapping gets removed.
            newResList.retainAll(keyList);
            Iterator policyResMapItr = policyResMapDO.getRows("NCMPolicyResourceMap");
            Row policyResourceMapRow = null;
            Long resId = null;
            while (policyResMapItr.hasNext()) {
                policyResourceMapRow = (Row) policyResMapItr.next();
                resId = (Long) policyResourceMapRow.get("RESOURCEID");
                // remove(Object) is picked here because resId is a Long, so the ID is removed by
                // value, not by index. Whatever is left in newResList afterwards has no mapping
                // yet.
                if (newResList.contains(resId)) {
                    newResList.remove(resId);
                } else {
                    // Removing through the iterator marks the row deleted in the DataObject, so
                    // the update below drops the mapping for resources that are no longer
                    // selected. Existing rows outside the user's device criteria are never loaded,
                    // so they survive.
                    policyResMapItr.remove();
                }
            }

            int len = newResList.size();
            for (int i = 0; i < len; i++) {
                policyResourceMapRow = new Row("NCMPolicyResourceMap");
                policyResourceMapRow.set("COMPPOLICY_ID", compPolicyId);
                policyResourceMapRow.set("RESOURCEID", newResList.get(i));
                policyResMapDO.addRow(policyResourceMapRow);
            }
            LOGGER.finest("Policy Resource Map DO to be updated : " + policyResMapDO);
            NCMLookupUtil.getInstance().getPersistence().update(policyResMapDO);

            // Policy to device group mapping
            criteria = new Criteria(new Column("NCMPolicyDGMap", "COMPPOLICY_ID"), compPolicyId, 0);
            DataObject policyDGMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyDGMap", criteria);

            LOGGER.finest("Existing Policy-DG Mapping : " + policyDGMapDO);
            HashMap prevAssociatedDGMap = new HashMap();
            for (Iterator itr = policyDGMapDO.getRows("NCMPolicyDGMap"); itr.hasNext();) {
                Row policyDGMapRow = (Row) itr.next();
                // Keyed by the ID as a string, to match the string IDs parsed from the request.
                // What is left in this map after the loop gets deleted.
                prevAssociatedDGMap.put(policyDGMapRow.get("DEVICE_GROUP_ID").toString(), policyDGMapRow);
            }

            // Insert newly assigned deviceGroup
            String dgIds = params.request.getParameter("ASSIGNED_DEVICEGROUP");
            // A missing parameter is treated as an empty selection, so all earlier group mappings
            // are deleted below.
            if (dgIds != null) {
                String[] dgIdList = RESTApiQueryUtil.getInstance().getAsStringArray(dgIds);
                LOGGER.finest("Newly assigned devicegroup list : " + Arrays.toString(dgIdList));

                HashMap dgMap = new HashMap();
                dgMap.put("LoginId", params.csUId);
                dgMap.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", true);
                HashMap userGroups = RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(dgMap);
                ArrayList dgIDList = new ArrayList(((HashMap) userGroups.get("DG_INFO")).keySet());

                for (String dgID : dgIdList) {
                    // Only public groups visible to the login user may be associated. Any other ID
                    // is logged and skipped.
                    if (dgIDList.contains(dgID)) {
                        if (prevAssociatedDGMap.containsKey(dgID)) {
                            prevAssociatedDGMap.remove(dgID);
                        } else {
                            Row policyDGMapRow = new Row("NCMPolicyDGMap");
                            policyDGMapRow.set("COMPPOLICY_ID", compPolicyId);
                            policyDGMapRow.set("DEVICE_GROUP_ID", Long.valueOf(Long.parseLong(dgID)));
                            policyDGMapDO.addRow(policyDGMapRow);
                        }
                    } else {
                        LOGGER.log(Level.SEVERE, "### User cannot associate this device group : " + dgID);
                    }
                }
            } else {
                LOGGER.finest("No DeviceGroup selected for association of the policyid=" + compPolicyId);
            }
            // Groups that were mapped before but not sent again are unmapped here.
            for (Iterator itr = prevAssociatedDGMap.keySet().iterator(); itr.hasNext();) {
                policyDGMapDO.deleteRow((Row) prevAssociatedDGMap.get(itr.next()));
            }
            NCMLookupUtil.getInstance().getPersistence().update(policyDGMapDO);

            String runCompCheckStatus = params.request.getParameter("RUNCOMPCHECK_STATUS");
            if ((runCompCheckStatus != null) && (runCompCheckStatus.equalsIgnoreCase("true"))) {
                long policyResIds[] = ComplianceUtil.getInstance().getResourcesForPolicy(compPolicyId, params.userId);
                // The check runs only over devices this user can see on the policy. With no such
                // devices, nothing is scheduled.
                if (policyResIds.length == 0) {
                    LOGGER.log(Level.FINEST, "Cannot run compliance check for policy : " + compPolicyId + ", no device associated with this policy for this user");
                } else {
                    try {
                        Long[] resIdArr = NCMClientUtil.getInstance().getAsLongArray(policyResIds);
                        DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
                        // The status check may shorten the list. Only the returned IDs are marked
                        // in progress, but the task gets the full policyResIds.
                        resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
                        deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, params.csUName, "ComplianceCheck");
                        ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(policyResIds, params.csUName);
                        // The check runs on the executor after 50 ms, so the response does not
                        // wait for it.
                        NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50L, TimeUnit.MILLISECONDS);
                        msgKey = "ncm.policyDeviceAssociationRunSuccess";
                    } catch (NCMException ncme) {
                        String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(ncme);
                        LOGGER.log(Level.FINEST, "Cannot run compliance check for policy : " + compPolicyId + " reason : " + str);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while associating device & device group to policy", e);
            // Turns the success key into its failure counterpart. That key is what gets formatted
            // with the policy name below.
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
        }
        details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), new Object[] { policyName }));
        details.put("isSuccess", Boolean.valueOf(isSuccessMsg));
        return details;
    }

}
