package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.api.XMLUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ComplianceRESTApiModule  extends DefaultApiHandler {
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    
    /**
     * This builds one RULE element per ID that has rule data and appends them under a single RULES
     * element. IDs with no rule data produce no element, so the output can have fewer RULE entries
     * than IDs.
     */
    public Element ruleXML(Document doc,Long[] compRuleId) throws Exception{
           LOGGER.finest("Rule XML in ComplianceRestAPIModule");
           XMLUtil xmlUtil = XMLUtil.getInstance();
           Element rules=xmlUtil.createElement(doc,"RULES");
           for(int i=0;i<compRuleId.length;i++){
               long remediation_templateID=0l;
               String advOccurence     = "0";
               String criteriaType     = "Simple";
               boolean isBlockConfig = false;
               DataObject ruleDataDO=null;
               // The template list is re-read for every rule ID and is used only to resolve the
               // remediation template name.
               DataObject customTemplateDO = CustomTemplateUtil.getInstance().getAllCustomTemplates();
               
               if(compRuleId!=null && !compRuleId.equals("new")){
                  ruleDataDO=ComplianceUtil.getInstance().getCompRuleData(compRuleId[i]);
                  LOGGER.finest("Compliance Rule Data DO : "+ruleDataDO);
               }
               if(ruleDataDO!=null){
                   Element rule =xmlUtil.createElement(doc,"RULE");
                   Row compRow=ruleDataDO.getFirstRow("NCMComplianceRule");
                   rule.appendChild(xmlUtil.createNodewithText(doc,"RULE_NAME",( String)compRow.get("COMPRULE_NAME")));
                   rule.appendChild(xmlUtil.createNodewithText(doc,"RULE_DESCRIPTION",( String)compRow.get("DESCRIPTION")));
                   rule.appendChild(xmlUtil.createNodewithText(doc,"REMEDIATION_DESCRIPTION",(String)compRow.get("REMEDIATION_DESCR")));
                   rule.appendChild(xmlUtil.createNodewithText(doc,"VIOLATION_SEVERITY",( String)compRow.get("VIOLATION_SEVERITY")));

                   try {
                        // Casting a missing REMEDIATION_TEMPLATE_ID to Long and unboxing it throws
                        // NullPointerException, so the value falls back to 0.
                        remediation_templateID = (Long)compRow.get("REMEDIATION_TEMPLATE_ID");
                   }catch(NullPointerException npe) {
                        remediation_templateID = 0l;
                        LOGGER.log(Level.SEVERE,"TEMPLATE EXCEPTION CHECK",npe);
                   }
                   String tempName="None";
                   LinkedHashMap customTemplateMap = new LinkedHashMap();
                   Row ctRow = null;

                   if (customTemplateDO != null && customTemplateDO.containsTable("NCMTemplate")) {
                        // Key "0" maps to the localized "none" label, so a rule with template ID 0
                        // gets that label as its template name.
                        customTemplateMap.put("0", NmsUtil.GetString("webclient.compliance.configlet.none"));
                        ArrayList templateIDs =  CustomTemplateUtil.getInstance().getAllCustomTemplateIds();
                        String templID = null;

                        Iterator itr = templateIDs.iterator();
                        while(itr.hasNext()) {
                            templID = (String) itr.next();
                            // Each template ID must have a matching NCMTemplate row in
                            // customTemplateDO. Otherwise ctRow is null and the put throws.
                            Criteria cri = new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"),templID, 0);
                            ctRow = customTemplateDO.getRow("NCMTemplate", cri);
                            // Keys are stored as strings so the lookup below can use
                            // Long.toString(remediation_templateID).
                            customTemplateMap.put(ctRow.get("TEMPLATE_ID").toString(), ctRow.get("TEMPLATE_NAME"));
                        }
                   }
                   try {
                        remediation_templateID = (Long)compRow.get("REMEDIATION_TEMPLATE_ID");
                   }catch(NullPointerException npe) {
                        remediation_templateID = 0l;
                   }
                   if(remediation_templateID>=0){
                       // When the template table is absent, the map is empty and the element is
                       // created with a null text value.
                       rule.appendChild(xmlUtil.createNodewithText(doc,"REMEDIATION_TEMPLATE_NAME",(String)customTemplateMap.get(Long.toString(remediation_templateID))));
                   }
                   criteriaType = (String) compRow.get("CRITERIA_TYPE");
                   new HashMap();
                   Element criteria=xmlUtil.createElement(doc,"CRITERIA");
                   // CRITERIA_TYPE is expected to be "Simple", "Advanced" or
                   // "AdvancedBlockCriteria". Any other value emits only the TYPE element inside
                   // CRITERIA.
                   isBlockConfig = ( criteriaType.equals("AdvancedBlockCriteria") );
                   if(isBlockConfig) {
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"START_BLOCK_CONFIG", (String) compRow.get("BLOCK_START")));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"END_BLOCK_CONFIG", (String) compRow.get("BLOCK_END")));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"BLOCK_CONDITION", (String) compRow.get("BLOCK_CONDITION")));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"BLOCK_CONDITION_VALUE", (String) compRow.get("BLOCK_COND_VALUE")));
                   }
                   if ( criteriaType.equals("Simple")) {
                       // A simple rule uses only the first criteria row, and any further rows are
                       // ignored.
                       Row compCriteriaRow = ruleDataDO.getFirstRow("NCMCompRuleCriteria");
                       String conditionDisp = null;
                       int condition = (Integer) compCriteriaRow.get("CONDITION");
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"SIMPLE_CONDITION",RESTApiQueryUtil.getInstance().compRuleCodetoCondition(condition)));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"SIMPLE_PATTERN", (String) compCriteriaRow.get("PATTERN")));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"SIMPLE_ALLOWED_COUNT", (String)compCriteriaRow.get("ALLOWED_COUNT")));
                   }
                   // Block criteria emit both the block fields above and the full CRITERIA_LIST,
                   // one element per criteria row.
                   if ( criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria")) {
                       Iterator itr = ruleDataDO.getRows("NCMCompRuleCriteria");
                       Row criteriaRow = null;
                       String op = null;
                       int condition = 80;
                       String conditionDisp = null;
                       String pattern = null;
                       new ArrayList();
                       while (itr.hasNext()) {
                          Element criterialist=xmlUtil.createElement(doc,"CRITERIA_LIST");
                          criteriaRow = (Row) itr.next();
                          new HashMap();
                          op = (String) criteriaRow.get("OPERATOR");
                          advOccurence = (String) criteriaRow.get("ALLOWED_COUNT");
                          // An operator stored as "NA" is exported as "or".
                          if (op.equals("NA"))
                          {
                                  op = "or";
                          }
                          criterialist.appendChild(xmlUtil.createNodewithText(doc,"OPERATOR",op));
                          criterialist.appendChild(xmlUtil.createNodewithText(doc,"ALLOWED_COUNT",advOccurence));
                          condition = (Integer) criteriaRow.get("CONDITION");
                          LOGGER.log(Level.SEVERE, "condition:" + condition);
                          criterialist.appendChild(xmlUtil.createNodewithText(doc,"CONDITION",RESTApiQueryUtil.getInstance().compRuleCodetoCondition(condition)));
                          pattern = (String) criteriaRow.get("PATTERN");
                          criterialist.appendChild(xmlUtil.createNodewithText(doc,"PATTERN",pattern));
                          xmlUtil.appendChildtoParent(criteria,criterialist);
                       }

                   }

                   // TYPE is appended after the criteria details, so it is the last child of
                   // CRITERIA.
                   criteria.appendChild(xmlUtil.createNodewithText(doc,"TYPE",criteriaType));
                   xmlUtil.appendChildtoParent(rule,criteria);
                   xmlUtil.appendChildtoParent(rules,rule);
               }

           }
           return rules;
    }

         public void ruleGroupXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
             Long[] compRuleGrpId=RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPRULEGROUP_ID"));
             XMLUtil xmlUtil = XMLUtil.getInstance();
             Document doc = xmlUtil.getDocumentforXML();
             // The returned RULEGROUPS element becomes the document root.
             doc.appendChild(ruleGroupXML(doc,compRuleGrpId));

             String xmlString = xmlUtil.normalizeXML(doc);
             xmlUtil.exportXMLFile(params.response,  "RuleGroups.xml", xmlString);
         }

         public Element ruleGroupXML(Document doc, Long[] compRuleGrpId) throws Exception{
              XMLUtil xmlUtil = XMLUtil.getInstance();
              LOGGER.finest("RuleGroup XML in ComplianceRestAPIModule");
              Element ruleGroups=xmlUtil.createElement(doc,"RULEGROUPS");
             // Each group is built inside its own try, so a failing group is logged and skipped
             // while the rest are still exported. A failure partway through leaves that group out
             // entirely, because the append happens last.
             for (int i=0;i<compRuleGrpId.length;i++){
                try{
                  Element ruleGroup=xmlUtil.createElement(doc,"RULEGROUP");
                  // A null ID still yields an empty RULEGROUP element.
                  if(compRuleGrpId[i]!=null){
                      DataObject compRuleGrpDO=getRuleGroupData(compRuleGrpId[i]);
                      LOGGER.finest("Compliance Rule Group Data DO : "+compRuleGrpDO);
                      Row ruleGrp=compRuleGrpDO.getFirstRow("NCMCompRuleGroup");
                      ruleGroup.appendChild(xmlUtil.createNodewithText(doc,"RULEGROUP_NAME",( String)ruleGrp.get("COMPRULEGROUP_NAME")));
                      ruleGroup.appendChild(xmlUtil.createNodewithText(doc,"RULEGROUP_DESCRIPTION",( String)ruleGrp.get("DESCRIPTION")));
                      Iterator itr=compRuleGrpDO.getRows("NCMRuleGroupToRuleMap");
                      Row ruleGrpToRule=null;
                      List rules=new ArrayList();
                      while(itr.hasNext()){
                        ruleGrpToRule=(Row)itr.next();
                        rules.add(ruleGrpToRule.get("COMPRULE_ID"));
                      }
                      // The rule IDs are passed in list toString form, for example "[5, 9]".
                      Long [] ruleIds=RESTApiQueryUtil.getInstance().getAsLongArray(rules.toString());
                      xmlUtil.appendChildtoParent(ruleGroup,ruleXML(doc,ruleIds));
                  }
                  
                  xmlUtil.appendChildtoParent(ruleGroups,ruleGroup);
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception is:",e);
                }

            }
            return ruleGroups;
         }

         public void policyXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

              Long[] compPolicyId=RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPPOLICY_ID"));
              XMLUtil xmlUtil = XMLUtil.getInstance();
              Document doc = xmlUtil.getDocumentforXML();
              // The returned POLICIES element becomes the document root.
              doc.appendChild(policyXML(doc,compPolicyId));

              String xmlString = xmlUtil.normalizeXML(doc);
              xmlUtil.exportXMLFile(params.response,  "Policies.xml", xmlString);
         }

         public Element policyXML(Document doc,Long[] compPolicyId) throws Exception{

             XMLUtil xmlUtil = XMLUtil.getInstance();
             Element policys=xmlUtil.createElement(doc,"POLICIES");

             // Unlike rule groups, there is no per-item try here. An exception from one policy
             // aborts the whole export.
             for(int i=0;i<compPolicyId.length;i++){
                DataObject compPolicyDO=null;
                 new HashMap();
                 LOGGER.finest("Policy XML in ComplianceRestAPIModule");
                // A null policy ID produces no POLICY element at all.
                if(compPolicyId[i]!=null){
                    compPolicyDO=getPolicyData(compPolicyId[i]);
                    LOGGER.finest("Compliance Policy Data DO : "+compPolicyDO);
                    Iterator itr=compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
                    Row policytoRuleGrp=null;
                    List rulesGroups=new ArrayList();
                    while(itr.hasNext()){
                       policytoRuleGrp=(Row)itr.next();
                       rulesGroups.add(policytoRuleGrp.get("COMPRULEGROUP_ID"));
                    }
                    // Rule group IDs are passed in list toString form, for example "[3, 4]". They
                    // are nested under the policy as a RULEGROUPS element.
                    Long [] ruleGrpIds=RESTApiQueryUtil.getInstance().getAsLongArray(rulesGroups.toString());
                    Element policy=xmlUtil.createElement(doc,"POLICY");
                    Row policyRow=compPolicyDO.getFirstRow("NCMCompliancePolicy");
                    policy.appendChild(xmlUtil.createNodewithText(doc,"POLICY_NAME",( String)policyRow.get("COMPPOLICY_NAME")));
                    policy.appendChild(xmlUtil.createNodewithText(doc,"POLICY_DESCRIPTION",( String)policyRow.get("DESCRIPTION")));
                    policy.appendChild(xmlUtil.createNodewithText(doc,"POLICY_CONFIG_TYPE",( String)policyRow.get("CONFIG_TYPE")));
                    policy.appendChild(xmlUtil.createNodewithText(doc,"POLICY_CRITERIA",( String)policyRow.get("COMPLIANCE_CRITERIA")));
                    xmlUtil.appendChildtoParent(policy,ruleGroupXML(doc,ruleGrpIds));
                    xmlUtil.appendChildtoParent(policys,policy);
                }
              }
              return policys;
           }

    public void exeRulesInPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        params.resp.sendMapResponse(params, rulesInPolicy(params));
    }

    public HashMap rulesInPolicy(ApiRequestParams params) {
        HashMap map = new HashMap();

        // Long.valueOf throws NumberFormatException when COMPPOLICY_ID is absent or not numeric.
        // That happens before any query runs, so the caller gets an exception and no map.
        Long compPolicyId = Long.valueOf(params.request.getParameter("COMPPOLICY_ID"));
        ArrayList list = new ArrayList();
        boolean addCompliant = true;
        boolean addViolation = true;
        boolean addNA = true;
        // An unknown or absent complianceType leaves all three flags true. Each known option
        // clears exactly two flags, so at least one always stays set.
        if(params.request.getParameter("complianceType") != null ) {
            String  option  = params.request.getParameter("complianceType");
            Criteria statusCri = null;
            if ( option.equals("VIOLATED_RULES_ONLY")) {
                addCompliant = false;
                addNA = false;
            }
            else if ( option.equals("COMPLIANT_RULES_ONLY")) {
                addViolation = false;
                addNA        = false;
            }
            else if ( option.equals("DATA_NOT_AVAIL")) {
                addViolation = false;
                addCompliant = false;
            }
        }
        long[] resIds = null;
        String resIdCriteria = "";
        int totalCount=0;
        try{
            // If the resource lookup throws, resIdCriteria stays "" and totalCount stays 0. The
            // per-rule counts below then stay at their zero defaults.
            resIds = ComplianceUtil.getInstance().getResourcesForPolicy(compPolicyId, params.csUId);
            resIdCriteria = NCMAPIUtil.getInstance().getCommaSeparatedString(resIds);
            totalCount = resIds.length;
        }catch(Exception e){}

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        Map ruleCompMap = new HashMap();
        Map ruleViolationMap = new HashMap();


        try {
            // This returns one row per (rule, STATUS) pair, counting distinct device names across
            // the policy's resources. A rule whose devices are all compliant has only a
            // true-STATUS row.
            String queryRuleDist = "select COMPRULE_ID, STATUS, count(distinct RESOURCENAME) "
                    + "from NCMDevices "
                    + "inner join NCMResourcePolicyMap on NCMDevices.RESOURCEID = NCMResourcePolicyMap.RESOURCEID "
                    + "inner join NCMResourceRGroupMap on NCMResourcePolicyMap.RESOURCE_POLICY_ID=NCMResourceRGroupMap.RESOURCE_POLICY_ID "
                    + "inner join NCMResourceRuleMap on NCMResourceRGroupMap.RESOURCE_RULEGROUP_ID=NCMResourceRuleMap.RESOURCE_RULEGROUP_ID "
                    + "where NCMDevices.RESOURCEID in ( "+ resIdCriteria + " ) and NCMResourcePolicyMap.COMPPOLICY_ID = ? group by "
                    + "STATUS,COMPRULE_ID order by COMPRULE_ID";

            conn = relapi.getConnection();
            stmt = conn.prepareStatement(queryRuleDist);
            stmt.setLong(1, compPolicyId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // A rule ID appears at most once per status because of the group by. A later put
                // therefore never overwrites an earlier one for the same status.
                Long ruleId = rs.getLong(1);
                Boolean status = rs.getBoolean(2);
                // a true STATUS counts the devices as compliant, otherwise as violating
                if (status) {
                    ruleCompMap.put(ruleId, rs.getLong(3));
                } else {
                    ruleViolationMap.put(ruleId, rs.getLong(3));
                }
            }
        }catch(Exception e) {
           LOGGER.log(Level.SEVERE, "Exception while getting compliant and violation map", e);
        }finally {
           RESTApiQueryUtil.getInstance().closeResultSet(rs);
           RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
           NCMServerUtil.closeConnection(conn);
           }

        String query = "select COMPPOLICY_ID,NCMComplianceRule.COMPRULE_ID,NCMComplianceRule.COMPRULE_NAME,NCMTemplate.TEMPLATE_ID,NCMTemplate.TEMPLATE_NAME,"
                +"NCMComplianceRule.DESCRIPTION,NCMComplianceRule.REMEDIATION_DESCR "
                +"from NCMComplianceRule "
                +"join NCMRuleGroupToRuleMap on NCMRuleGroupToRuleMap.COMPRULE_ID=NCMComplianceRule.COMPRULE_ID "
                +"join NCMPolicyToRuleGrpMap on NCMPolicyToRuleGrpMap.COMPRULEGROUP_ID=NCMRuleGroupToRuleMap.COMPRULEGROUP_ID "
                +"left join NCMTemplate on NCMComplianceRule.REMEDIATION_TEMPLATE_ID=NCMTemplate.TEMPLATE_ID "
                +"where COMPPOLICY_ID = ? "
                + "group by COMPPOLICY_ID,NCMComplianceRule.COMPRULE_ID,COMPRULE_NAME,TEMPLATE_NAME,TEMPLATE_ID,NCMComplianceRule.REMEDIATION_DESCR,NCMComplianceRule.DESCRIPTION";
        try {

            // The first block's finally already closed conn, stmt and rs. Fresh ones are opened
            // here and closed again in the second finally.
            conn = relapi.getConnection();
            stmt = conn.prepareStatement(query);
            stmt.setLong(1, compPolicyId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The cell order is fixed for the client: ruleId, policyId, rule name,
                // description, violated, compliant, not available, template ID, remediation
                // description, template name.
                ArrayList innerRuleList = new ArrayList();
                HashMap innerRuleMap    = new HashMap();
                Long policyId = rs.getLong(1);
                Long ruleId = rs.getLong(2);
                innerRuleMap.put("id", ruleId);
                innerRuleList.add(ruleId);
                innerRuleList.add(policyId);
                innerRuleList.add(rs.getString(3));
                innerRuleList.add(rs.getString(6));

                Object violCountO = ruleViolationMap.get(ruleId);
                Object compCountO = ruleCompMap.get(ruleId);
                int violCount = 0;
                // The values come from rs.getLong, so they are Long. The Integer branch only
                // matters if another kind of number is stored, and a missing entry counts as 0.
                if (violCountO != null && violCountO instanceof Long) {
                    violCount = ((Long) violCountO).intValue();
                }else if(violCountO != null && violCountO instanceof Integer){
                    violCount = (Integer)violCountO;
                }
                int compCount = 0;
                if (compCountO != null && compCountO instanceof Long) {
                    compCount = ((Long) compCountO).intValue();
                }else if(compCountO != null && compCountO instanceof Integer){
                    compCount = (Integer)compCountO;
                }

                // The known options always keep one flag set, so the else branch is reached only
                // if that changes.
                if(addCompliant || addViolation || addNA)
                {
                    innerRuleList.add(addViolation ? violCount:0);
                    innerRuleList.add(addCompliant ? compCount:0);
                    // Devices with neither status are counted as data not available. For example,
                    // 10 resources with 6 compliant and 3 violating give 1.
                    innerRuleList.add(addNA ? (totalCount-(compCount + violCount)):0);
                }
                else
                {
                    innerRuleList.add(0);
                    innerRuleList.add(0);
                    innerRuleList.add(0);

                }
                // The template comes from a left join. getLong returns 0 for a SQL NULL, so a rule
                // without a remediation template reports template ID 0.
                innerRuleList.add(rs.getLong(4));
                innerRuleList.add(rs.getString(7));
                String tempName=rs.getString(5);
                // A NULL template name from the left join becomes the localized NA text.
                innerRuleList.add(naCheckValue(tempName));
                innerRuleMap.put("cell", innerRuleList);
                list.add(innerRuleMap);
            }

            // "rows" is set only when the rule query completes. On an exception the returned map
            // has no "rows" key.
            map.put("rows", list);
        }catch( Exception e) {
        	LOGGER.log(Level.SEVERE, "Exception is:",e);
        }
        finally
        {
            RESTApiQueryUtil.getInstance().closeResultSet(rs);
            RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
            NCMServerUtil.closeConnection(conn);
            // The usage statistic is incremented in finally, so it counts failed requests too.
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_compliance");
        }


       return map;
    }

    public void exeDevAssocwithRules(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        // This statistic is recorded before the device lookup runs, so it is counted even if that
        // lookup throws.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_compliance_details");
        params.resp.sendMapResponse(params,RESTApiQueryUtil.getInstance().devicesAssociatedwithRules(params));
    }


    /**
     * A null input maps to the localized NA text. Any other string, including "", is returned
     * unchanged.
     */
    public String naCheckValue(String str) throws Exception{
        if( str == null )
            return NmsUtil.GetString("jsp.commonstr.NA");
        else
            return str;
    }

    public void getCompliancePolicyViolations(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        params.resp.sendMapResponse(params, compliancePolicyViolations(params));
    }

}
