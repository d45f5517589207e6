package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.devicemgmt.compliance.AdhocTestRuleInfo;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Builds the data for the add/edit rule group form. With no COMPRULEGROUP_ID only AllRules is
     * filled; with one, the group's name, description and member rule ids are added as well. A
     * non-numeric id makes new Long throw.
     */
    public Map ruleGroupPreRenders(ApiRequestParams params) throws Exception {
        // see processPreRendering in AddCompRuleGrpViewController
        HashMap details = new HashMap();
        String compRuleGrpId = params.request.getParameter("COMPRULEGROUP_ID");
        LOGGER.finest("processPreRendering in AddCompRuleGrpViewController called, rulegrpid : " + compRuleGrpId);        
        if (compRuleGrpId != null) {//existing ruleGroup
            DataObject compRuleGrpDO = getRuleGroupData(new Long(compRuleGrpId));
            LOGGER.finest("Compliance Rule Group Data DO : " + compRuleGrpDO);
            Iterator itr = compRuleGrpDO.getRows("NCMRuleGroupToRuleMap");
            Row ruleGrpToRule = null;
            List rules = new ArrayList();
            while (itr.hasNext()) {
                ruleGrpToRule = (Row) itr.next();
                rules.add(ruleGrpToRule.get("COMPRULE_ID"));
            }
            details.put("Rules", rules);
            // Assumes the group row exists; an unknown id leaves getFirstRow without a row to
            // read.
            Row ruleGrp = compRuleGrpDO.getFirstRow("NCMCompRuleGroup");
            details.put("CompRuleGroupId", ruleGrp.get("COMPRULEGROUP_ID"));
            details.put("CompRuleGroupName", (String) ruleGrp.get("COMPRULEGROUP_NAME"));
            details.put("CompRuleGroupDesc", (String) ruleGrp.get("DESCRIPTION"));
        } 
        // The usage counter is bumped on every call, for both new and existing groups.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroup_addedit");
        details.put("AllRules", this.ruleList(params));
        return details;
    }

    /**
     * Sends policy form data, plus snapshot details when snapType is given and the device
     * association data in every case.
     */
    public void getPolicyPreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String snapshotName = null;
        Map policyDetails = new HashMap();
        policyDetails = this.policyPreRenders(params);
        if ( params.request.getParameter("snapType") != null) {   
        snapshotName = params.request.getParameter("snapType");
        policyDetails.put("snapDetails", SnapshotDetails.getSnapDetailsList(snapshotName));            
        }
        policyDetails.put("associationDetails", this.assocCompDevPreRender(params)); 
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("policy_addedit");
        params.resp.sendMapResponse(params, policyDetails);        
    }
    
    /**
     * Builds the add/edit policy form data; returns an empty map for a new policy, where
     * COMPPOLICY_ID is absent.
     */
    public Map policyPreRenders(ApiRequestParams params) throws Exception {
        // see processPreRendering in AddCompPolicyViewController
        HashMap details = new HashMap();
        String compPolicyId = params.request.getParameter("COMPPOLICY_ID");
        LOGGER.finest("processPreRendering in AddCompPolicyViewController called, policyId : " + compPolicyId);
        if (compPolicyId != null) {//existing Compliance policy
            DataObject compPolicyDO = getPolicyData(new Long(compPolicyId));
            LOGGER.finest("Compliance Policy Data DO : " + compPolicyDO);
            Iterator itr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
            Row policytoRuleGrp = null;
            List rulesGroups = new ArrayList();            
            while (itr.hasNext()) {
                policytoRuleGrp = (Row) itr.next();
                rulesGroups.add(policytoRuleGrp.get("COMPRULEGROUP_ID"));
            }
            details.put("RuleGroups", rulesGroups);
            Row policyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
            details.put("PolicyId", policyRow.get("COMPPOLICY_ID"));
            details.put("PolicyName", (String) policyRow.get("COMPPOLICY_NAME"));
            details.put("PolicyDesc", (String) policyRow.get("DESCRIPTION"));
            details.put("ConfigType", (String) policyRow.get("CONFIG_TYPE"));
            details.put("ViolationCriteria", (String) policyRow.get("COMPLIANCE_CRITERIA"));
        }
        return details;
    }

    /**
     * Lists policies not marked for deletion. When the user has a tag, only policies linked to
     * that tag are returned. Query errors are logged and give a partial or empty list instead of
     * an exception.
     */
    public List policyList(ApiRequestParams params) throws Exception {
        List detailsList = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
        sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
        sq.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        if (tagId != null) {
            // The final 1 is the join type passed to Join; the tag criteria below then keeps only
            // rows matching the user's tag.
            sq.addJoin(new Join("NCMCompliancePolicy", "NCMTagCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1));
            Criteria criteria = new Criteria(new Column("NCMTagCompliancePolicy", "TAG_ID"), tagId, 0);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("PolicyId", ds.getValue("COMPPOLICY_ID"));
                details.put("PolicyName", (String) ds.getValue("COMPPOLICY_NAME"));
                details.put("PolicyDesc", (String) ds.getValue("DESCRIPTION"));
                details.put("ConfigType", (String) ds.getValue("CONFIG_TYPE"));
                details.put("ViolationCriteria", (String) ds.getValue("COMPLIANCE_CRITERIA"));
                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }

    /**
     * Lists rules not marked for deletion, limited by tag. A user without a tag who is editing an
     * existing group is limited to the group's own tag, so the form offers only rules from that
     * group's tag.
     */
    public List ruleList(ApiRequestParams params) throws Exception {        
        String compRuleGrpId = params.request.getParameter("COMPRULEGROUP_ID");
        List detailsList = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
        sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
        sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        // "new" is the placeholder group id used for an unsaved group, which has no tag to look
        // up.
        if(tagId == null && compRuleGrpId!=null && !compRuleGrpId.equalsIgnoreCase("new")) {
            Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compRuleGrpId), "NCMTagCompRuleGroup", "TAG_ID", "COMPRULEGROUP_ID");           
            tagId = (Long)tagDetails.get("tagId");
        } 
        if(tagId!=null) {
            sq.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[] {"COMPRULE_ID"}, new String[]{"COMPRULE_ID"},1));
            Criteria criteria = new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId,
                        0);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
       
        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("COMPRULE_ID", ds.getValue("COMPRULE_ID"));
                details.put("COMPRULE_NAME", ds.getValue("COMPRULE_NAME"));
                details.put("DESCRIPTION", ds.getValue("DESCRIPTION"));
                details.put("REMEDIATION_DESCR", ds.getValue("REMEDIATION_DESCR"));
                details.put("REMEDIATION_TEMPLATE_ID", ds.getValue("REMEDIATION_TEMPLATE_ID"));
                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }

    /**
     * Lists rule groups not marked for deletion, limited to the user's tag when there is one;
     * errors give an empty or partial list.
     */
    public List ruleGroupList(ApiRequestParams params) throws Exception {
        List detailsList = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
        sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
        sq.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        if (tagId != null) {
            sq.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 1));
            Criteria criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, 0);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("COMPRULEGROUP_ID", ds.getValue("COMPRULEGROUP_ID"));
                details.put("COMPRULEGROUP_NAME", ds.getValue("COMPRULEGROUP_NAME"));
                details.put("DESCRIPTION", ds.getValue("DESCRIPTION"));
                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }
    public void getAdhocTestPreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.adhocTestPreRenders(params));
    }    
    /**
     * Gathers everything the ad hoc test form needs: device group chooser data and the policy,
     * rule group and rule lists, each filtered by the user's tag.
     */
    public Map adhocTestPreRenders(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        details.put("LoginId", params.userId);
        details.put("CSLoginId", params.csUId);
        details.put("IsDeviceGroupSelected", false);
        RESTApiQueryUtil.getInstance().fillDeviceGroupChooserInfo(details);
        details.put("policies", this.policyList(params));
        details.put("ruleGroups", this.ruleGroupList(params));
        details.put("rules", this.ruleList(params));
        return details;
    }
    
    public void getRuleAdhocTestResult(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, ruleAdhocTestResult(params));
    }
    
    /**
     * Runs an ad hoc compliance test of the chosen rules or rule groups against either a device
     * group or a set of specific devices, and shapes the result per device into violated and
     * compliant rule lists.
     */
    public Map ruleAdhocTestResult(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        LOGGER.finest("processPreRendering in RuleAdhocTestResultVC called");       
        List<Long> resourceIds = null;
        boolean dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(
                params.request);
        //Get the Selected Resources IDs
        dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);        
        // With a device group, only the group's resources associated with this user are tested.
        if (dg_selected) {
            LOGGER.log(Level.FINEST,
                    "Device Group Selected for Custom Template Upload");
            Long dg_id = DeviceChooserUtil.getInstance().getDeviceGroupId(
                    params.request);
            resourceIds = DeviceChooserUtil.getInstance()
                    .getAssociatedResourceIdsForUser(dg_id,params.request,params.userId);
            LOGGER.log(Level.FINEST, "Resources present in the DeviceGroup({0}) : {1}", new Object[]{dg_id, resourceIds});
        } else {
            LOGGER.log(Level.FINEST,
                    "Specific devices are selected for Custom Template Upload");
            SelectQuery deviceQuery = RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(params.request);
            // The device ids are read back out of the query built for the chosen devices: the
            // right-hand side of its criteria holds the selected ids as a String array, so this
            // depends on how getSelectQueryForSpecificDevices shapes that criteria.
            String[] resourceIdStr = (String[]) (String[]) deviceQuery
                    .getCriteria().getRightCriteria().getValue();
            resourceIds = NCMServerUtil.getAsList(resourceIdStr);
            LOGGER.log(Level.FINEST, "Selected devices are " + resourceIds);
        }
        //converting resourceIds to long array
        long[] resIds = new long[resourceIds.size()];
        int j = 0;
        for (Long res : resourceIds) {
            resIds[j++] = res.longValue();
        }       
        String configType = params.request.getParameter("CONFIG_TYPE");
        LOGGER.finest("Config Type to test : " + configType);
        HashMap resultMap = null;
        long[] ruleIds = null;
        String compRuleIds = params.request.getParameter("COMPRULE_ID");
        String compRGIds = params.request.getParameter("COMPRULEGROUP_ID");
        if (compRuleIds != null) {//for rule
            ruleIds = RESTApiQueryUtil.getInstance().getAslongArray(compRuleIds);
            // The last argument tells runRuleRGAdhocTest whether the ids are rule ids (true) or
            // rule group ids (false); when both parameters are sent, the rule ids win and the
            // group ids are ignored.
            resultMap = ComplianceChecker.getInstance().runRuleRGAdhocTest(ruleIds, resIds, configType, true);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_adhoctest_result");
        } else if (compRGIds != null) {//for rulegrp
            ruleIds = RESTApiQueryUtil.getInstance().getAslongArray(compRGIds);
            resultMap = ComplianceChecker.getInstance().runRuleRGAdhocTest(ruleIds, resIds, configType, false);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroup_adhoctest_result");
        }
        // A null result means neither COMPRULE_ID nor COMPRULEGROUP_ID was supplied, or the
        // checker returned nothing; the caller then gets only an Error flag and no device list.
        if(resultMap == null) {          
            details.put("Error",true);
            return details;
        }
        DataObject ruleDataDO = (DataObject) resultMap.get("RULE_DATA_DO");
        ArrayList resIdList = (ArrayList) resultMap.get("RESID_LIST");
        Iterator resItr = resIdList.iterator();
        Column ruleCol = new Column("NCMComplianceRule", "COMPRULE_ID");
        Column ruleGrpCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
        ArrayList resultList = new ArrayList();
        while (resItr.hasNext()) {
            HashMap tempMap = new HashMap();
            Long resId = (Long) resItr.next();
            // The result map is keyed both by fixed string keys and by each resource id (a Long);
            // RESID_LIST gives the ids whose per-device maps can be looked up here.
            HashMap resResultMap = (HashMap) resultMap.get(resId);
            String resName = (String) resResultMap.get("RESOURCENAME");
            ArrayList successList = (ArrayList) resResultMap.get("SUCCESS_LIST");
            ArrayList failureList = (ArrayList) resResultMap.get("FAILED_LIST");
            failureList.size();
            // These counts are unboxed to int, so every per-device map must carry all three
            // violation counts or this line throws.
            int vioCriCount = (Integer) resResultMap.get("VIO_CRITICAL_COUNT");
            int vioMajCount = (Integer) resResultMap.get("VIO_MAJOR_COUNT");
            int vioWarnCount = (Integer) resResultMap.get("VIO_WARNING_COUNT");            
            tempMap.put("resName", resName);
            tempMap.put("Violations", NmsUtil.GetString("jsp.commonstr.Violations"));
            tempMap.put("vioCriCount", vioCriCount);
            tempMap.put("vioMajCount", vioMajCount);
            tempMap.put("vioWarnCount", vioWarnCount);
            // Table names are derived from the resource id, e.g. resource 1205 gives
            // "1205__compliance" and "1205__violant", so each device in the response gets its own
            // pair of table ids.
            tempMap.put("compliantTable", resId + "__compliance");
            tempMap.put("violationTable", resId + "__violant");
            HashMap result = new HashMap();
            int failureSize = failureList.size();
            int successSize = successList.size();            
            if (failureSize > 0) {
                tempMap.put("ViolatedRules", NmsUtil.GetString("jsp.commonstr.ViolatedRules"));
                ArrayList failList = new ArrayList();
                for (int i = 0; i < failureSize; i++) {
                    HashMap failMap = new HashMap();
                    AdhocTestRuleInfo ruleInfo = (AdhocTestRuleInfo) failureList.get(i);
                    Long ruleId = ruleInfo.getRuleId();
                    Criteria ruleCri = new Criteria(ruleCol, ruleId, 0);
                    // Rule rows are looked up in the DataObject returned by the checker rather
                    // than queried again, so every rule id in the success and failure lists must
                    // be present in RULE_DATA_DO.
                    Row compRuleRow = ruleDataDO.getRow("NCMComplianceRule", ruleCri);
                    // Critical is the default icon; any severity other than "Major" or "Warning"
                    // shows the critical icon.
                    String severityImgName = "critical_ico.gif";
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    // Severity text is localised by prefixing it with "jsp.commonstr.", e.g.
                    // "Major" looks up "jsp.commonstr.Major".
                    String severity_disp = NmsUtil.GetString("jsp.commonstr." + severity);
                    if (severity.equals("Major")) {
                        severityImgName = "major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        severityImgName = "warning_ico.gif";
                    }
                    String descr = (String) compRuleRow.get("DESCRIPTION");
                    Long rgId = ruleInfo.getRuleGrpId();
                    String rgName = null;
                    // A rule tested on its own carries no rule group id, so rgName is set only
                    // when the rule came from a group, and the rgName key is left out otherwise.
                    if (rgId != null) {
                        Criteria ruleGrpCri = new Criteria(ruleGrpCol, rgId, 0);
                        Row compRGRow = ruleDataDO.getRow("NCMCompRuleGroup", ruleGrpCri);
                        rgName = (String) compRGRow.get("COMPRULEGROUP_NAME");
                    }                    
                    failMap.put("severityImgName",severityImgName);
                    failMap.put("severity",severity_disp);
                    failMap.put("COMPRULE_ID", ruleId);
                    failMap.put("RESOURCEID", resId);
                    failMap.put("CONFIG_TYPE", configType);
                    failMap.put("ruleName", NmsUtil.GetString(ruleName));
                    if (rgName != null) {
                        failMap.put("rgName", NmsUtil.GetString(rgName));                        
                    }
                    failMap.put("descr", (NmsUtil.GetString(descr)));                    
                    failList.add(failMap);                   
                }
                result.put("Failure", failList);
            }
            // The compliant-rules branch builds the same entries as the violated-rules branch
            // above; keep the two in step when changing the keys.
            if (successSize > 0) {
                tempMap.put("CompliantRules", NmsUtil.GetString("jsp.commonstr.CompliantRules"));
                ArrayList succList = new ArrayList();
                for (int i = 0; i < successSize; i++) {
                    HashMap succMap = new HashMap();
                    AdhocTestRuleInfo ruleInfo = (AdhocTestRuleInfo) successList.get(i);
                    Long ruleId = ruleInfo.getRuleId();
                    Criteria ruleCri = new Criteria(ruleCol, ruleId, 0);
                    Row compRuleRow = ruleDataDO.getRow("NCMComplianceRule", ruleCri);
                    String severityImgName = "critical_ico.gif";
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    if (severity.equals("Major")) {
                        severityImgName = "major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        severityImgName = "warning_ico.gif";
                    }
                    String descr = (String) compRuleRow.get("DESCRIPTION");
                    Long rgId = ruleInfo.getRuleGrpId();
                    String rgName = null;
                    if (rgId != null) {
                        Criteria ruleGrpCri = new Criteria(ruleGrpCol, rgId, 0);
                        Row compRGRow = ruleDataDO.getRow("NCMCompRuleGroup", ruleGrpCri);
                        rgName = (String) compRGRow.get("COMPRULEGROUP_NAME");
                    }                    
                    succMap.put("severityImgName", severityImgName);
                    succMap.put("severity",NmsUtil.GetString("jsp.commonstr." + severity));
                    succMap.put("COMPRULE_ID", ruleId);
                    succMap.put("RESOURCEID", resId);
                    succMap.put("CONFIG_TYPE", configType);
                    succMap.put("ruleName", (NmsUtil.GetString(ruleName)));
                    if (rgName != null) {
                        succMap.put("rgName", (NmsUtil.GetString(rgName)));                        
                    }
                    succMap.put("descr", (NmsUtil.GetString(descr)));                    
                    succList.add(succMap);                          
                }
                result.put("Success", succList);
            }
            // Status holds only the Failure and Success lists that are non-empty, so a device with
            // no results gets an empty map.
            tempMap.put("Status",result);
            resultList.add(tempMap);                
        }
        details.put("CouldNotTest",NmsUtil.GetString("jsp.compliance.RuleAdhocTestResultView.CouldNotTest"));
        // Devices that could not be tested are passed through as the checker returned them, next
        // to the localised heading text.
        details.put("NOT_TESTED_LIST", resultMap.get("NOT_TESTED_LIST"));
        details.put("Devices", resultList);
        return details;
    }
}
