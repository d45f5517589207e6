package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.configlet.NCMConfigletGroupUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {

  private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

  private String getCompPolicyNames(DataObject dObj) throws Exception {
    Iterator itr = dObj.getRows("NCMPolicyResourceMap");
    String compPolicyName = null;
    Row policyResMapRow = null;
    Row compPolicyRow = null;
    String usedPolicyNames = null;
    String policyName = null;

    while (itr.hasNext()) {
      policyResMapRow = (Row) itr.next();
      compPolicyRow = dObj.getRow("NCMCompliancePolicy", policyResMapRow);
      policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");

      if (usedPolicyNames != null) {
        if (("," + usedPolicyNames + ",").indexOf("," + policyName + ",") == -1) {
          usedPolicyNames = usedPolicyNames + "," + policyName;
        }
      } else {
        usedPolicyNames = policyName;
      }
    }

    itr = dObj.getRows("NCMPolicyDGMap");
    Row policyDGMapRow = null;

    while (itr.hasNext()) {
      policyDGMapRow = (Row) itr.next();
      compPolicyRow = dObj.getRow("NCMCompliancePolicy", policyDGMapRow);

      policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");
      if (usedPolicyNames != null) {
        if (("," + usedPolicyNames + ",").indexOf("," + policyName + ",") == -1) {
          usedPolicyNames = usedPolicyNames + "," + policyName;
        }
      } else {
        usedPolicyNames = policyName;
      }
    }

    return usedPolicyNames;
  }

  public void exeComplianceCheck(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    params.resp.sendMapResponse(params, complianceCheck(params));
  }

  /*
   this method runs compliance check for :
   1. selected policies from the policy page
   2. selected Device from Device Page
   3. selected DG from Device Group page
   */
  public Map complianceCheck(ApiRequestParams params)  throws Exception {
    HashMap result = new HashMap();

    String msgKey = "ncm.runComplianceCheckSuccess";
    boolean isSuccessMsg = true;

    try {
      NCMLookupUtil.getInstance().getPersistence();
      ComplianceUtil complianceUtil = ComplianceUtil.getInstance();
      ComplianceChecker.getInstance();
      DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();

      Long loginId = params.userId;
      String loginName = params.csUName;

      String policyIds = params.request.getParameter("COMPPOLICY_IDS");
      String resourceId = params.request.getParameter("RESOURCEID");  //For associate device from device page
      String deviceGroupId = params.request.getParameter("DEVICE_GROUP_ID"); //For associate device group from device group page

      if (policyIds != null) {
        LOGGER.finest("Called from Policy Page, policyId : " + policyIds);

        Long[] complainceIds = RESTApiQueryUtil.getInstance().getAsLongArray(policyIds);
        msgKey = "ncm.noDeviceAvaForPolicyFailure";
        isSuccessMsg = false;

        for (int i = 0; i < complainceIds.length; i++) {
          long resourceIds[] = complianceUtil.getResourcesForPolicy(complainceIds[i], loginId);

          if (resourceIds.length == 0) {
            LOGGER.log(Level.INFO, "Cannot run compliance check for policy : " + complainceIds[i] + ", no device associated with this policy for this user");
          } else {
            msgKey = "ncm.runComplianceCheckSuccess";
            isSuccessMsg = true;

            Long resIdArr[] = NCMClientUtil.getInstance().getAsLongArray(resourceIds);
            ArrayList policyList = (ArrayList) RESTApiQueryUtil.getInstance().getAsList(complainceIds);
            resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
            deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");

            ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, policyList, loginName);
            NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
          }
        }
        //For single resource Id
      } else if (resourceId != null) {
        LOGGER.finest("Called from Device Page, resourceId : " + resourceId);

        Long resIdLong = new Long(resourceId);
        long resourceIds[] = {resIdLong};
        Long resIdArr[] = {resIdLong};

        deviceMgmtUtils.performStatusCheck(resIdLong);

        if (NCMClientUtil.getInstance().isResourceBackedup(resIdLong)) {
          deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");

          ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, loginName);
          NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
        } else {
          LOGGER.finest("Cannot run compliance check. Device not backed up");
          msgKey = "ncm.deviceNotBackedupFailure";
          isSuccessMsg = false;
        }

      } else if (deviceGroupId != null) {
        LOGGER.finest("Called from Device Group Page, dgId : " + deviceGroupId);
        long resourceIds[] = complianceUtil.getResourcesForDeviceGroup(Long.valueOf(deviceGroupId), loginId);

        if (resourceIds.length == 0) {
          LOGGER.log(Level.INFO, "Device group is empty. Cannot run compliance check");
          msgKey = "ncm.noDeviceInDGFailure";
          isSuccessMsg = false;
        } else {
          Long resIdArr[] = NCMClientUtil.getInstance().getAsLongArray(resourceIds);
          resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
          deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");

          ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, loginName);
          NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
        }
      }

      LOGGER.finest("Compliance Check successfully done");
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception in PolicyCompCheckAction while running compliance check", e);

      String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
      msgKey = (str != null) ? str : NCMClientUtil.removeSuccessWithFailure(msgKey);
      isSuccessMsg = false;
    }

    result.put("statusMsg", NmsUtil.GetString(msgKey));
    result.put("isSuccess", isSuccessMsg);

    return result;
  }

  public void exeAssociatePolicies(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    params.resp.sendMapResponse(params, associatePolicies(params));
  }
  
  /*
  This method associates the list of policies(from request parameter 'ASSIGNED_POLICIES') to the defined resource/DG id
  */
  public Map associatePolicies(ApiRequestParams params) throws Exception {
    HashMap result = new HashMap();

    LOGGER.finest("processEventInTxn in DDManagePolicyAssociation called");

    String msgKey = "ncm.devicePolicyAssociationSuccess";
    boolean isSuccessMsg = true;

    try {
      List<Long> newPolicyList = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("ASSIGNED_POLICIES"));

      Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
      List<Long> resourceIds = new ArrayList<Long>();

      if (params.request.getParameter("RESOURCEID") != null) {
        msgKey = "ncm.devicePolicyAssociationRunSuccess";
        String resId = params.request.getParameter("RESOURCEID");
        Long resourceId = new Long(resId);

        Criteria criteria = new Criteria(new Column("NCMPolicyResourceMap", "RESOURCEID"), resourceId, 0);
        DataObject policyResMapDO = persistence.get("NCMPolicyResourceMap", criteria);

        int size = newPolicyList.size();
        Column policyIdCol = new Column("NCMPolicyResourceMap", "COMPPOLICY_ID");
        Long policyId = null;
        Row policyResMapRow = null;

        for (int i = 0; i < size; i++) {
          policyId = newPolicyList.get(i);
          criteria = new Criteria(policyIdCol, policyId, 0);
          policyResMapRow = policyResMapDO.getRow("NCMPolicyResourceMap", criteria);

          if (policyResMapRow == null) {
            policyResMapRow = new Row("NCMPolicyResourceMap");
            policyResMapRow.set("COMPPOLICY_ID", policyId);
            policyResMapRow.set("RESOURCEID", resourceId);
            policyResMapDO.addRow(policyResMapRow);
          }
        }
        resourceIds.add(resourceId);
        persistence.update(policyResMapDO);
      } else if (params.request.getParameter("DG_ID") != null) {
        msgKey = "ncm.dgPolicyAssociationRunSuccess";
        Long resourceId = new Long(params.request.getParameter("DG_ID"));

        Criteria criteria = new Criteria(new Column("NCMPolicyDGMap", "DEVICE_GROUP_ID"), resourceId, 0);
        DataObject policyResMapDO = persistence.get("NCMPolicyDGMap", criteria);

        int size = newPolicyList.size();
        Column policyIdCol = new Column("NCMPolicyDGMap", "COMPPOLICY_ID");
        Long policyId = null;
        Row policyResMapRow = null;

        for (int i = 0; i < size; i++) {
          policyId = newPolicyList.get(i);
          criteria = new Criteria(policyIdCol, policyId, 0);
          policyResMapRow = policyResMapDO.getRow("NCMPolicyDGMap", criteria);

          if (policyResMapRow == null) {
            policyResMapRow = new Row("NCMPolicyDGMap");
            policyResMapRow.set("COMPPOLICY_ID", policyId);
            policyResMapRow.set("DEVICE_GROUP_ID", resourceId);
            policyResMapDO.addRow(policyResMapRow);
          }
        }
        resourceIds = RESTApiQueryUtil.getInstance().resourceIdforDG(Long.valueOf(resourceId), Long.valueOf(params.userId));
        persistence.update(policyResMapDO);
      }
      String runCompCheckStatus = params.request.getParameter("RUNCOMPCHECK_STATUS");

      if ((runCompCheckStatus != null) && runCompCheckStatus.equalsIgnoreCase("true")) {
        String loginName = params.userName;

        try {
          DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
           deviceMgmtUtils.performStatusCheck(resourceIds);
          
          if ((resourceIds.size() == 1) && (!NCMClientUtil.getInstance().isResourceBackedup(resourceIds.get(0)))) {
            LOGGER.finest("Cannot run compliance check. Device not backed up");
            msgKey = "ncm.devicePolicyAssociationRunFailure";
            isSuccessMsg = false;
          } else {

            int index = 0;
            long resIdArr[] = new long[resourceIds.size()];
            Long resIdLongarr[] = new Long[resourceIds.size()];

            for (Iterator iterator = resourceIds.iterator(); iterator.hasNext();) {
              Long long1 = (Long) iterator.next();
              resIdArr[index] = long1.longValue();
              resIdLongarr[index++] = long1;
            }
            deviceMgmtUtils.setInprogressStatusForOperation(resIdLongarr, loginName, "ComplianceCheck");

            ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resIdArr, loginName);
            NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
          }
        } catch (NCMException ncme) {
          String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(ncme);
          LOGGER.log(Level.FINEST, "Cannot run compliance check for resource : " + resourceIds + " reason : " + str);
        }
      }

    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while managing policy association for resource", e);
      msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
      isSuccessMsg = false;

      NCMClientUtil.markTransactionForRollback();
    }

    result.put("statusMsg", NmsUtil.GetString(msgKey));
    result.put("isSuccess", isSuccessMsg);

    return result;
  }

    public void getRulePreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
	params.resp.sendMapResponse(params, rulePreRenders(params));
    }
  
  public Map rulePreRenders(ApiRequestParams params) throws Exception {
    HashMap details = new HashMap();
    long remediation_templateID = 0l;
    String advOccurence = "0";
    String criteriaType = "Simple";
    boolean isBlockConfig = false;

    String compRuleId = params.request.getParameter("COMPRULE_ID");
    LOGGER.finest("processPreRendering in AddCompRuleViewController called, ruleId : " + compRuleId);

    DataObject ruleDataDO = null;
    DataObject customTemplateDO = null;

    Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);

    if (tagId == null && compRuleId != null && (!compRuleId.equalsIgnoreCase("new"))) {
      Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compRuleId), "NCMTagCompRule", "TAG_ID", "COMPRULE_ID");
      tagId = (Long) tagDetails.get("tagId");
    }

    if (tagId != null) {
      SelectQuery sq = new SelectQueryImpl(new Table("NCMTemplate"));
      sq.addSelectColumn(new Column("NCMTemplate", "*"));
      sq.addJoin(new Join("NCMTemplate", "NCMTagConfiglet", new String[]{"TEMPLATE_ID"}, new String[]{"CONFIGLET_ID"}, 1));

      sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteriaforTagsConfiglets(tagId, params.csUId, params.csUName));
      customTemplateDO = NCMLookupUtil.getInstance().getPersistence().get(sq);
    } else {
      String visibleToAllStr = SystemProperties.getInstance().get("ncm.templates.visibletoall", "false");
      Boolean visibleToAll = Boolean.valueOf(visibleToAllStr);
      boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);

      if (visibleToAll || isAdminServer)
        customTemplateDO = CustomTemplateUtil.getInstance().getAllCustomTemplates();
      else {
        Criteria cri = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), params.csUName, 0);
        Criteria cri1 = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), "system", 0);
        cri1 = RESTApiQueryUtil.getInstance().getOrCriteria(cri1, NCMConfigletGroupUtil.getInstance().getConfigletsFromGroup(params.csUId));
        customTemplateDO = CustomTemplateUtil.getInstance().getAllCustomTemplates(cri.or(cri1));
      }
    }
    LinkedHashMap customTemplateMap = new LinkedHashMap();
    Row ctRow = null;
    if (customTemplateDO != null && customTemplateDO.containsTable("NCMTemplate")) {
      customTemplateMap.put("0", NmsUtil.GetString("webclient.compliance.configlet.none"));
      customTemplateDO.getRows("NCMTemplate");
      for (Iterator itr = customTemplateDO.getRows("NCMTemplate"); itr.hasNext();) {
        ctRow = (Row) itr.next();
        customTemplateMap.put(ctRow.get("TEMPLATE_ID").toString(), ctRow.get("TEMPLATE_NAME"));
      }
    }
    details.put("Configlets", customTemplateMap);
    if (compRuleId != null && (!compRuleId.equalsIgnoreCase("new"))) {
      ruleDataDO = ComplianceUtil.getInstance().getCompRuleData(new Long(compRuleId));
      LOGGER.finest("Compliance Rule Data DO : " + ruleDataDO);
    }

    if (ruleDataDO != null) {
      Row compRow = ruleDataDO.getFirstRow("NCMComplianceRule");
      details.put("RuleName", (String) compRow.get("COMPRULE_NAME"));
      details.put("Description", (String) compRow.get("DESCRIPTION"));
      details.put("RemediationDesc", (String) compRow.get("REMEDIATION_DESCR"));
      details.put("ViolationSeverity", (String) compRow.get("VIOLATION_SEVERITY"));
      try { 
            remediation_templateID = (long) (Long) compRow.get("REMEDIATION_TEMPLATE_ID");
            details.put("RemediationTemplateID", remediation_templateID);
       }
       catch(NullPointerException npe)
       {
           remediation_templateID = 0;
       }
      if (remediation_templateID >= 0) {
        details.put("RemediationTemplateName", (String) customTemplateMap.get(Long.toString(remediation_templateID)));
      }
      criteriaType = (String) compRow.get("CRITERIA_TYPE");
      details.put("CriteriaType", criteriaType);
      isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
      if (isBlockConfig) {
        details.put("BlockStart", (String) compRow.get("BLOCK_START"));
        details.put("BlockEnd", (String) compRow.get("BLOCK_END"));
        details.put("BlockCondition", (String) compRow.get("BLOCK_CONDITION"));
        details.put("BlockConditionValue", (String) compRow.get("BLOCK_COND_VALUE"));
      }
      if (criteriaType.equals("Simple")) {
        Row compCriteriaRow = ruleDataDO.getFirstRow("NCMCompRuleCriteria");

        details.put("SimpleCondition", (int) (Integer) compCriteriaRow.get("CONDITION"));
        details.put("Simplepattern", (String) compCriteriaRow.get("PATTERN"));
        details.put("SimpleOccurence", (String) compCriteriaRow.get("ALLOWED_COUNT"));
      }

      if (criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria")) {
        Iterator itr = ruleDataDO.getRows("NCMCompRuleCriteria");
        Row criteriaRow = null;
        String op = null;
        int condition = 80;
        String conditionDisp = null;
        String pattern = null;

        List conditionList = new ArrayList();

        while (itr.hasNext()) {
          criteriaRow = (Row) itr.next();
          Map map = new HashMap();
          op = (String) criteriaRow.get("OPERATOR");
          advOccurence = (String) criteriaRow.get("ALLOWED_COUNT");

          if (op.equals("NA")) {
            op = "or";
          }
          map.put("Operator", op);
          map.put("AllowedCount", advOccurence);

          condition = (int) (Integer) criteriaRow.get("CONDITION");
          conditionDisp = condition + "";

          map.put("Condition", conditionDisp);

          pattern = (String) criteriaRow.get("PATTERN");
          map.put("Pattern", pattern);

          conditionList.add(map);
        }
        details.put("criteriaList", conditionList);
      }
    }

    UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_addedit");

    return details;
  }
  
  public void getRuleGroupPreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
	params.resp.sendMapResponse(params,  ruleGroupPreRenders(params));
    }
}
