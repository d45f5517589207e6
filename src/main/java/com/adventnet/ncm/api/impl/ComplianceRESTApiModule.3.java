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
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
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

/**
 * REST handlers for compliance rules, rule groups, policies and per-device rule results. Each grid
 * method returns a map with "page" and, on success, "rows", where every row holds an "id" and a
 * positional "cell" list.
 */
public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Lists rules evaluated for one resource-policy pair. The cell order is id, name, blank,
     * description, severity, remediation, configlet name, template id, resource id, status.
     */
    public Map getDevicePolicyCompDetails(ApiRequestParams params, Long resourcePolicyId, String severity,
        boolean compliant) throws Exception {
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("page", jqParams.ctx.pageNumber);
        ArrayList cmpRuleList = new ArrayList();
        NCMLookupUtil.getInstance().getPersistence();
        new ArrayList();
        new ArrayList();
        SelectQuery sq = RESTApiQueryUtil.getInstance().getDevicePolicyCompDetailQuery(resourcePolicyId);
        Criteria failureCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), Boolean.valueOf(false), 0);
        Criteria successCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), Boolean.valueOf(true), 0);
        // The pass/fail status filter is applied only when no "details" parameter is sent. With
        // "details" present, both compliant and violated rules are returned and the compliant flag
        // is ignored.
        if (params.request.getParameter("details") == null) {
            if (compliant) {
                sq.setCriteria(sq.getCriteria().and(successCri));
            } else {
                sq.setCriteria(sq.getCriteria().and(failureCri));
            }
        }
        // A null severity or "All" in any letter case leaves severity unfiltered. Any other value
        // must match VIOLATION_SEVERITY exactly.
        if ((severity != null) && (!("All".equalsIgnoreCase(severity)))) {
            Criteria criteria = new Criteria(new Column("NCMComplianceRule", "VIOLATION_SEVERITY"), severity, 0);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
        // Paging is added only after every criterion is set, so the paging details are built from
        // the final filtered query.
        RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMComplianceRule", jqParams, resultMap, new Column("NCMComplianceRule", "VIOLATION_SEVERITY"), true);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                List compl = new ArrayList();
                Map<String, Object> rowMap = new HashMap<>();
                Long ruleId = (Long) ds.getValue("COMPRULE_ID");
                rowMap.put("id", ruleId);
                compl.add(ruleId);
                String ruleName = (String) ds.getValue("COMPRULE_NAME");
                compl.add(ruleName);

                // This empty entry holds a cell position so later values stay aligned with the
                // grid columns.
                compl.add("");
                String descr = (String) ds.getValue("DESCRIPTION");
                compl.add(descr);
                String ruleSeverity = (String) ds.getValue("VIOLATION_SEVERITY");
                compl.add(ruleSeverity);
                String remediation = (String) ds.getValue("REMEDIATION_DESCR");
                compl.add(remediation);
                // Falls back to the localized "not available" text when the rule has no
                // remediation template name.
                String configletName = NmsUtil.GetString("jsp.commonstr.NA");
                if (ds.getValue("TEMPLATE_NAME") != null) {
                    configletName = String.valueOf(ds.getValue("TEMPLATE_NAME"));
                }
                compl.add(configletName);
                compl.add(ds.getValue("REMEDIATION_TEMPLATE_ID"));
                compl.add(ds.getValue("RESOURCEID"));
                compl.add(ds.getValue("STATUS"));
                rowMap.put("cell", compl);
                cmpRuleList.add(rowMap);
            }
            resultMap.put("rows", cmpRuleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            // The usage counter is incremented even when the query failed.
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_compliance_details");
        }
        return resultMap;
    }

    public void getAssocaitedPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Sends the map built by the overload below as the response.
        params.resp.sendMapResponse(params, getAssocaitedPolicy(params));
    }

    /**
     * Returns "allpolicies" and "allruleGroups" in every case. "policies" is added only when
     * RULEGROUP_ID is given.
     */
    public Map getAssocaitedPolicy(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Map<String, Object> ruleGroupMap = new HashMap<>();
        ArrayList ruleGroupList = new ArrayList();
        try {
            String ruleId = (String) params.request.getParameter("RULEGROUP_ID");
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMPolicyToRuleGrpMap"));
            if (ruleId != null) {
                // A non-numeric RULEGROUP_ID throws here. The catch block then returns a map
                // without any of the lists.
                sq.setCriteria(new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPRULEGROUP_ID"), new Long(ruleId), 0));
                sq.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    ruleGroupList.add(ds.getValue("COMPPOLICY_ID"));
                }
                ruleGroupMap.put("policies", ruleGroupList);
            }

            // This calls the ruleGroupList(params) method, not the local list with the same name.
            ruleGroupMap.put("allpolicies", policyList(params));

            ruleGroupMap.put("allruleGroups", ruleGroupList(params));

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return ruleGroupMap;
    }

    public void getAssocaitedRuleGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getAssocaitedRuleGroup(params));
    }

    /**
     * Returns "allGroups" and "allRules" in every case. "ruleGroups" is added only when RULE_ID is
     * given.
     */
    public Map getAssocaitedRuleGroup(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Map<String, Object> ruleGroupMap = new HashMap<>();
        ArrayList ruleGroupList = new ArrayList();
        try {
            String ruleId = (String) params.request.getParameter("RULE_ID");
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMRuleGroupToRuleMap"));
            if (ruleId != null) {
                // A non-numeric RULE_ID throws here, and the partly filled map is returned after
                // logging.
                sq.setCriteria(new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULE_ID"), new Long(ruleId), 0));
                sq.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    ruleGroupList.add(ds.getValue("COMPRULEGROUP_ID"));
                }
                ruleGroupMap.put("ruleGroups", ruleGroupList);
            }

            ruleGroupMap.put("allGroups", ruleGroupList(params));
            ruleGroupMap.put("allRules", ruleList(params));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return ruleGroupMap;
    }

    public Map getRuleGroup(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = ((JQGridRequestParams) params);
        Map<String, Object> ruleGroupMap = new HashMap<>();
        ruleGroupMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleGroupList = new ArrayList();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
            sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
            // Paging is set up before the tag joins and the tag criterion are added.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), conn, jqParams, ruleGroupMap, new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"), true);
            sq.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
            // Both joins use join type 1 so that groups without a tag can still be listed. In that
            // case DISPLAYNAME is null and the tag column is shown blank.
            sq.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 1));
            sq.addJoin(new Join("NCMTagCompRuleGroup", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, 1));
            sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            // A null tag id means the user is not limited to one tag, so every group not marked
            // for delete is listed.
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, 0);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList tempRuleGroupList = new ArrayList();
                HashMap tempRuleGroupMap = new HashMap();
                long resid = 0;
                // Unboxing a null id would throw and stop the loop. Rows read so far are then
                // lost, because "rows" is never put.
                resid = (long) ds.getValue("COMPRULEGROUP_ID");
                tempRuleGroupMap.put("id", resid);
                tempRuleGroupList.add((long) resid);
                tempRuleGroupList.add(ds.getValue("COMPRULEGROUP_NAME"));
                // toString() needs non-null DESCRIPTION, CREATED_BY and LAST_MODIFIED_BY. A null
                // value ends the listing the same way.
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("DESCRIPTION").toString()));
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("CREATED_BY").toString()));
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("LAST_MODIFIED_BY").toString()));
                if (ds.getValue("DISPLAYNAME") != null) {
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tempRuleGroupList.add(tagDisplayName);
                tempRuleGroupMap.put("cell", tempRuleGroupList);
                ruleGroupList.add(tempRuleGroupMap);
            }
            ruleGroupMap.put("rows", ruleGroupList);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroups");
        }
        return ruleGroupMap;
    }

    /**
     * Cell order is id, name, description, severity, remediation, creator, modifier, tag, criteria
     * type, template id, template name, then the name again as the last column.
     */
    public Map getRule(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = ((JQGridRequestParams) params);
        Map<String, Object> ruleMap = new HashMap<>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
            Join join = new Join("NCMComplianceRule", "NCMTemplate", new String[]{"REMEDIATION_TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 1);
            sq.addJoin(join);
            sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
            // As with rule groups, paging is set up before the select columns and tag joins are
            // added.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMComplianceRule", "COMPRULE_ID"), conn, jqParams, ruleMap, new Column("NCMComplianceRule", "COMPRULE_NAME"), true);
            sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
            sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_NAME"));
            sq.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 1));
            sq.addJoin(new Join("NCMTagCompRule", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, 1));
            sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, 0);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList tempRuleList = new ArrayList();
                HashMap tempRuleMap = new HashMap();
                long resid = 0;
                resid = (long) ds.getValue("COMPRULE_ID");
                tempRuleMap.put("id", resid);
                tempRuleList.add((long) resid);
                tempRuleList.add(ds.getValue("COMPRULE_NAME"));
                // DESCRIPTION, VIOLATION_SEVERITY and REMEDIATION_DESCR must be non-null, or
                // toString() throws and the listing ends without rows.
                tempRuleList.add(NmsUtil.GetString(ds.getValue("DESCRIPTION").toString()));
                tempRuleList.add(NmsUtil.GetString(ds.getValue("VIOLATION_SEVERITY").toString()));
                tempRuleList.add(NmsUtil.GetString(ds.getValue("REMEDIATION_DESCR").toString()));
                tempRuleList.add(ds.getValue("CREATED_BY"));
                tempRuleList.add(ds.getValue("LAST_MODIFIED_BY"));
                if (ds.getValue("DISPLAYNAME") != null) {
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tempRuleList.add(tagDisplayName);
                tempRuleList.add(ds.getValue("CRITERIA_TYPE"));
                tempRuleList.add(ds.getValue("REMEDIATION_TEMPLATE_ID"));
                // A template id of 0 means no remediation template. For example, an id of 0 shows
                // the localized "NA" text instead of TEMPLATE_NAME. A null id throws on unboxing.
                long tempId = (Long) ds.getValue("REMEDIATION_TEMPLATE_ID");
                if (tempId == 0) {
                    tempRuleList.add(NmsUtil.GetString("jsp.compliance.DeviceDetailsPolicyData.NA"));
                } else {
                    tempRuleList.add(ds.getValue("TEMPLATE_NAME"));
                }
                // The rule name is repeated as the final cell column.
                tempRuleList.add(ds.getValue("COMPRULE_NAME"));
                tempRuleMap.put("cell", tempRuleList);
                ruleList.add(tempRuleMap);
            }
            ruleMap.put("rows", ruleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rules");
        }
        return ruleMap;
    }

    /**
     * Flattens the request parameters into one map for the addRule(Map) overload and sends its
     * result.
     */
    public void addRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map paramMap = params.request.getParameterMap();
        HashMap tmap = new HashMap();
        // "loginId" is put before the copy loop, so a request parameter named "loginId" replaces
        // it.
        tmap.put("loginId", params.csUId);
        paramMap = params.request.getParameterMap();
        Iterator iter = paramMap.entrySet().iterator();
        // Only the first value of each request parameter is passed on
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = (Map.Entry) iter.next();
            String key = entry.getKey();
            String value = entry.getValue()[0];
            tmap.put(key, value);
        }
        // "UserName" is set after the loop, so it always wins over a request parameter with the
        // same name.
        tmap.put("UserName", params.csUName);
        params.resp.sendMapResponse(params, addRule(tmap));
    }
}
