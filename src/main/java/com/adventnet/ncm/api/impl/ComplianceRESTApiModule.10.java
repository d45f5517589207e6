package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.DraftUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles compliance-related REST API requests.
 */
public class ComplianceRESTApiModule extends DefaultApiHandler
{
        
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());        
       
    public List notTestedDOfun(DataObject notTestedDO) throws Exception
    {
        Row row=null;
        List notTesteList=new ArrayList();
        Iterator itr=notTestedDO.getRows("NCMDevices");
        while(itr.hasNext())
         {
             row=(Row)itr.next();
             Map map = new HashMap(); 
             map.put("RESOURCEID", row.get("RESOURCEID"));
             map.put("RESOURCENAME", row.get("RESOURCENAME"));
             notTesteList.add(map);
         }
         return notTesteList; 
    }   
  
   public void getPolicyAdhocResult(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
   {
      params.resp.sendMapResponse(params,policyAdhocResult(params));
   }
 
   public Map policyAdhocResult(ApiRequestParams params) throws Exception
   {
      HashMap details= new HashMap();
      List<Long> resourceIds = null;
      // First see if the device group is selected
      boolean dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);
      dg_selected=DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);
       if(dg_selected)
       {
           LOGGER.log(Level.FINEST, "Device Group Selected for Custom Template Upload");
           //Device group is selected. get the corresponding device group id
           Long dg_id = DeviceChooserUtil.getInstance().getDeviceGroupId(params.request);
           //get the list of devices in the device group (for the user)
           resourceIds = DeviceChooserUtil.getInstance().getAssociatedResourceIdsForUser(dg_id,params.request,params.userId);
           LOGGER.log(Level.FINEST, "Resources present in the DeviceGroup({0}) : {1}", new Object[]{dg_id, resourceIds});
       }
       else
       {
           LOGGER.log(Level.FINEST, "Specific devices are selected for Custom Template Upload");
            //Individual devices are selected. Get the corresponding deviceids
            SelectQuery deviceQuery = RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(params.request);
            String[] resourceIdStr = (String[]) deviceQuery.getCriteria().getRightCriteria().getValue();
            resourceIds = NCMServerUtil.getAsList(resourceIdStr);
            LOGGER.log(Level.FINEST, "Selected devices are " + resourceIds);
       }            
    //Constructing the array with resourceId
    long []resIds = new long[resourceIds.size()];
    int j = 0;
        for (Long res : resourceIds) 
        {
            resIds[j++] = res;
        }
    
    String configType=params.request.getParameter("CONFIG_TYPE");
    LOGGER.finest("Config Type to test : " + configType);
    
    HashMap resultMap = null;                    
    DataObject policyDO=null;
    String[] compPolicyIds = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("COMPPOLICY_ID"));
    
    if(compPolicyIds!=null)
    {
        int size = compPolicyIds.length;
        long[] newPolicyArr = new long[size];
        for(int i=0;i<size;i++)
        {	
           newPolicyArr[i] = new Long(compPolicyIds[i]).longValue();
        }
        policyDO = ComplianceUtil.getInstance().getCompletePolicyData(newPolicyArr);
        LOGGER.finest("Policy Data DO for adhoc policy check : " + policyDO);
        //Get the result for the Policy Test
        resultMap = ComplianceChecker.getInstance().runPolicyAdhocTest(resIds, policyDO, configType);
        // Add the "could not test" message for the config type
        details.put("CouldNotTest",MessageFormat.format(NmsUtil.GetString("jsp.compliance.RuleAdhocTestResultView.CouldNotTest"), new Object[] {configType} ));
        details.put("NOT_TESTED_LIST",resultMap.get("NOT_TESTED_LIST"));
    }
    details.putAll(RESTApiQueryUtil.getInstance().compCheckResultRender(null, null, null, null, configType, policyDO,resultMap));  
    // ##### Adding/Incrementing Tracker count #####
    UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("policy_adhoctest_result");
    return details;
   }
   
   public void exeValidateRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
   {
      params.resp.sendMapResponse(params,validateCriteriaRule(params));
   }
 
   public Map validateCriteriaRule(ApiRequestParams params) throws Exception
   {
      HashMap details= new HashMap();
      boolean isSuccess=Boolean.TRUE;
      try
      {
        DataObject ruleData = null;
        Boolean validateCriteria = Boolean.valueOf(params.request.getParameter("VALIDATECRITERIA"));

        if(validateCriteria) {//Validate a temporary rule built from the request parameters
            String criteriaType = params.request.getParameter("CRITERIATYPE");
            String startBlockConfig = params.request.getParameter("STARTBLOCKCONFIG");
            String endBlockConfig = params.request.getParameter("ENDBLOCKCONFIG");

            String blockCondition = params.request.getParameter("BLOCK_CONDITION");
            String blockConditionValue = params.request.getParameter("BLOCK_CONDITION_VALUE");
            blockCondition = (blockCondition == null) ? "NONE" : blockCondition; // NO I18N

            ruleData = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
            Row compRuleRow = new Row("NCMComplianceRule");

            compRuleRow.set("COMPRULE_ID",new Long(700));
            compRuleRow.set("COMPRULE_NAME", "temp");
            compRuleRow.set("DESCRIPTION", "NA");
            compRuleRow.set("CRITERIA_TYPE", criteriaType);
            compRuleRow.set("VIOLATION_SEVERITY", "NA");
            compRuleRow.set("REMEDIATION_DESCR", "NA");
            compRuleRow.set("CREATED_BY", "NONE");
            compRuleRow.set("LAST_MODIFIED_BY", "NONE");
            compRuleRow.set("MARKED_FOR_DELETE", "0");
            compRuleRow.set("BLOCK_START", startBlockConfig);
            compRuleRow.set("BLOCK_END", endBlockConfig);
            compRuleRow.set("BLOCK_CONDITION", blockCondition);
            compRuleRow.set("BLOCK_COND_VALUE", blockConditionValue);
            ruleData.addRow(compRuleRow);

            String criteriaJSON = params.request.getParameter("CRITERIA_LIST");
            List criteriaList = getCriteriaList(criteriaJSON);
            for(int i = 0 ; i < criteriaList.size(); i++) {
                Map cri = (Map)criteriaList.get(i);
                String allowedCount = "0";
                String operator = null;
                String condition = null;
                String pattern = null;
                int currentRowId = i + 1;
                condition = (String)cri.get("condition");
                operator = (String)cri.get("operator");
                pattern = (String)cri.get("pattern");
                if(i == 0) {
                    operator = "NA";
                }
                if(condition.equals("80")) {
                    allowedCount = (String)cri.get("allowedCount");
                }
                Row compRuleCriteriaRow = new Row("NCMCompRuleCriteria");
                compRuleCriteriaRow.set("COMPRULE_ID",new Long(700));
                compRuleCriteriaRow.set("SEQUENCE_NO", new Integer(currentRowId));
                compRuleCriteriaRow.set("OPERATOR", operator);
                compRuleCriteriaRow.set("CONDITION",Integer.parseInt(condition));
                compRuleCriteriaRow.set("PATTERN", pattern);
                compRuleCriteriaRow.set("ALLOWED_COUNT", allowedCount);
                ruleData.addRow(compRuleCriteriaRow);
            }
            Row ruleRow = (Row)ruleData.getFirstRow("NCMComplianceRule");
            Iterator criteriaRows= ruleData.getRows("NCMCompRuleCriteria", compRuleRow);

            String configContents = params.request.getParameter("CONTENT");

            ArrayList individualResult = new ArrayList();
            boolean compCheckResult = ComplianceChecker.getInstance().validateAdvancedCriteria(ruleRow,criteriaRows,"Running",configContents,null,individualResult);
            details.put("RULE_RESULT",compCheckResult);
            details.put("INDIVIDUAL_RESULT",individualResult);
            details.put("isValidateCriteria",Boolean.TRUE);
            details.put("isSimpleCriteria",Boolean.FALSE);
            details.putAll(compCheckResult(criteriaType,ruleData,compCheckResult,individualResult));
        } else {//Validate a stored rule against a device configuration
            NCMLookupUtil.getInstance().getPersistence();
            Long ruleId = new Long(params.request.getParameter("COMPRULE_ID"));
            ruleData = ComplianceUtil.getInstance().getCompRuleData(ruleId);
            String resourceId = params.request.getParameter("RESOURCEID");
            if(resourceId!=null)
            {
                ComplianceChecker checkerInst = ComplianceChecker.getInstance();
                Long resPolicyID = -1L;
                String configType  = null;
                if( params.request.getParameter("RESPOLICY_ID") != null)
                {
                    resPolicyID = Long.valueOf(params.request.getParameter("RESPOLICY_ID"));
                    configType = getConfigTypeForResPolicy(resPolicyID);
                }
                else
                {
                    configType = params.request.getParameter("CONFIG_TYPE");
                }

                String configContents = null;
                if(!configType.equals("DRAFT"))
                {
                    String versionId = params.request.getParameter("VERSION_ID");
                    byte[] contents=null;
                    if(versionId == null)
                    {
                        DataObject configDO = checkerInst.getConfigContentsForResources(new long[]{new Long(resourceId).longValue()}, configType, false);
                        contents=checkerInst.getFileContentFromDO(configDO,configType);
                    }
                    else
                    {
                        contents = VersionUtils.getInstance().getFileContentsForVersionId(new Long(versionId));
                    }
                    configContents=new String(contents);
                }
                else
                {
                    Long draftId= new Long(params.request.getParameter("DRAFT_ID"));
                    byte[] contents=DraftUtils.getInstance().getDraftContents(draftId);
                    configContents=new String(contents);
                }
                Row ruleRow= ruleData.getFirstRow("NCMComplianceRule");

                String criteriaType=(String)ruleRow.get("CRITERIA_TYPE");
                Iterator criteriaRows= ruleData.getRows("NCMCompRuleCriteria", ruleRow);         

                if (criteriaType.equals("Simple"))
                {
                    ArrayList failureLineNos = new ArrayList();
                    boolean compCheckResult=true;

                    if(configType!=null && configType.equalsIgnoreCase("Running"))
                    {
                       compCheckResult=checkerInst.validateSimpleCriteria((Row)criteriaRows.next(),configType,configContents,null,failureLineNos);
                    }
                    else if(configType!=null && configType.equalsIgnoreCase("Startup"))
                    {
                        compCheckResult=checkerInst.validateSimpleCriteria((Row)criteriaRows.next(),configType,null,configContents,failureLineNos);
                    }
                    details.put("FAILURE_LINES",failureLineNos);
                    details.put("RULE_RESULT",compCheckResult);
                    details.put("isSimpleCriteria",Boolean.TRUE);

                    Row compCriteriaRow = (Row)ruleData.getFirstRow("NCMCompRuleCriteria");
                    int simpleCon = ((Integer)compCriteriaRow.get("CONDITION")).intValue();
                    String simplePatt = (String)compCriteriaRow.get("PATTERN");
                    String allowedCountStr = (String)compCriteriaRow.get("ALLOWED_COUNT");
                    int allowedCount = Integer.parseInt(allowedCountStr);
                    String conditionStr=null;
                    String countSuffix = (allowedCount > 1) ? MessageFormat.format( NmsUtil.GetString("jsp.commonstr.NumOfTimes"), new Object[]{allowedCount}) : NmsUtil.GetString("jsp.commonstr.Once");
                    if(allowedCount == 0)
                    {
                        countSuffix = ".";
                    }
                    boolean colorAll = false;
                    switch(simpleCon)
                    {
                      case 10 : conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainAll") + countSuffix;
                            break;
                      case 20 : conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainAny");
                            break;
                      case 30 : conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainExact") +  countSuffix;
                            break;
                      case 40 : conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainExact");
                            break;
                    }
                    details.put("conditionStr",conditionStr);
                    StringTokenizer strTok = new StringTokenizer(simplePatt,"\n");
                    ArrayList configLinesList = new ArrayList();
                    while(strTok.hasMoreTokens()) {
                        configLinesList.add(strTok.nextToken());
                    }
                    details.put("configLines",configLinesList);
                }
                else if (criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria"))
                {
                    ArrayList individualResult = new ArrayList();
                    boolean compCheckResult=true;

                    if(configType!=null && configType.equalsIgnoreCase("Running"))
                    {
                        compCheckResult=checkerInst.validateAdvancedCriteria(ruleRow,criteriaRows,configType,configContents,null,individualResult);
                    }
                    else if(configType!=null && configType.equalsIgnoreCase("Startup"))
                    {
                        compCheckResult=checkerInst.validateAdvancedCriteria(ruleRow,criteriaRows,configType,null,configContents,individualResult);
                    }

                    details.put("INDIVIDUAL_RESULT",individualResult);
                    details.put("RULE_RESULT",compCheckResult);
                    details.put("isValidateCriteria",Boolean.FALSE);
                    details.put("isSimpleCriteria",Boolean.FALSE);
                    details.putAll(compCheckResult(criteriaType,ruleData,compCheckResult,individualResult));
                }
            }
        }

        Row compRow = ruleData.getFirstRow("NCMComplianceRule");
        String blockStart = (String)compRow.get("BLOCK_START");
        String blockEnd = (String)compRow.get("BLOCK_END");
        String blockCondition = (String)compRow.get("BLOCK_CONDITION");
        String blockConditionValue = (String)compRow.get("BLOCK_COND_VALUE");
        details.put("blockStart",getStringorNa(blockStart));
        details.put("blockEnd",getStringorNa(blockEnd));
        details.put("blockCondition",getStringorNa(blockCondition));
        details.put("blockConditionValue",getStringorNa(blockConditionValue));

        String blockConditionStr = (blockCondition.equals("CONTAINS")) ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
        details.put("blockConditionStr",getStringorNa(blockConditionStr));

        String remediationDesc = (String)compRow.get("REMEDIATION_DESCR");
        details.put("remediationDesc",getStringorNa(remediationDesc));

        String vioSever = (String)compRow.get("VIOLATION_SEVERITY");
        details.put("vioSever",getStringorNa(vioSever));

        String vioSeverStr = NmsUtil.GetString("jsp.commonstr."+vioSever);
        details.put("vioSeverStr",vioSeverStr);
      }
      catch (Exception e) 
      {
              isSuccess=Boolean.FALSE;
              e.printStackTrace();
      }
      // ##### Adding/Incrementing Tracker count #####
      UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("compliance_validate_result");
      details.put("isSuccess",isSuccess);
      return details;
    }
   
   public String getConfigTypeForResPolicy(Long resPolicyID)
   {

    String configType = null;
    try
    {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQueryImpl selectQueryImpl = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));        
        selectQueryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
        selectQueryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"));
        selectQueryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
        selectQueryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "CONFIG_TYPE"));

        Join join1 = new Join("NCMResourcePolicyMap","NCMCompliancePolicy",new String[]{"COMPPOLICY_ID"},new String[]{"COMPPOLICY_ID"},2);
        selectQueryImpl.addJoin(join1);

        Criteria criteria =  new Criteria(new Column("NCMResourcePolicyMap","RESOURCE_POLICY_ID"),resPolicyID,0);
        selectQueryImpl.setCriteria(criteria);
        DataObject dObj = persistence.get(selectQueryImpl);
        if (dObj !=null && !dObj.isEmpty())
        {
             configType =(String)dObj.getFirstValue("NCMCompliancePolicy", "CONFIG_TYPE");
        }

    }
    catch (Exception e)
    {
        LOGGER.log(Level.SEVERE,"#### Exception while fetching config type ####",e);
    }

    return configType;
   }
   
    public String getStringorNa(String str) throws Exception
    {
        if(str==null || str.equals(""))
        {
            return NmsUtil.GetString("jsp.commonstr.NA");
        }
        else
        {
            return str;
        }
    }    
   
    
}
