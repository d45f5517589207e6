package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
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
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler{

	private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
	
	public void associateToPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		String msgKey = "ncm.addCompliancePolicyAssocaitedSuccess";
		boolean isSuccessMsg = true;
		String successString="";
		Map result = new HashMap();
		try
        {
        	
			String ruleGrpIdStr = params.request.getParameter("COMPRULEGROUP_IDS");
			List<Long> ruleGrpIds = null;			
			if(ruleGrpIdStr!=null && !ruleGrpIdStr.equalsIgnoreCase(""))
			{
				ruleGrpIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleGrpIdStr);
			}	
			String policyIds = params.request.getParameter("COMPPOLICY_IDS");
			List<Long> policyIdsList = null;
			if(policyIds!=null && !policyIds.equalsIgnoreCase(""))
			{
				policyIdsList = RESTApiQueryUtil.getInstance().getAsLongList(policyIds);
				
			}
			Boolean createNew =  Boolean.valueOf(params.request.getParameter("CREATE_NEW"));
			if(createNew)
			{
				HashMap tmap=new HashMap();
				tmap.put("UserName",params.csUName);
				Map paramMap = params.request.getParameterMap();
			    
			    Iterator iter = paramMap.entrySet().iterator();
			    while (iter.hasNext())
			    {
			         Map.Entry<String,String[]> entry = (Map.Entry) iter.next();

			        String key = entry.getKey();
			        String value = entry.getValue()[0];
					tmap.put(key, value);
			        
			    }	
			    tmap.put("COMPRULEGROUP_ID",ruleGrpIds );
			    String policyName = (String)tmap.get("COMPPOLICY_NAME");
			    String descr = (String)tmap.get("COMPPOLICY_DESCR");
			    String[] validateFields = {policyName,descr};
			    HashMap result1 = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields, "XSS Attempted in addCompPolicy");
			    if(result1.get("isSuccess").equals(false))
				{
					params.resp.sendMapResponse(params, result1);
					return;
				} 
			    Map resultMap = addCompPolicy(tmap);
			    if((boolean) resultMap.get("isSuccess") && policyIdsList != null && policyIdsList.size() != 0)
			    	{
			    		successString=(String) resultMap.get("statusMsg")+". ";
			    	}
			    else
			    	{
			    		params.resp.sendMapResponse(params, resultMap);
			    		return;
			    	}
			}
			
			if(policyIdsList != null && policyIdsList.size()>0)
			{
			
				for(int i=0; i< policyIdsList.size();i++)
				{
					/*Associate selected Compliance policy to Rule group */
					DataObject compPolicyDO = getPolicyData(new Long(policyIdsList.get(i)));
					LOGGER.finest("Existing Policy DO : "+compPolicyDO);
					Row compPolicyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
					List<Long> newRGList = new ArrayList<Long>();
					newRGList.addAll(ruleGrpIds);
					Iterator policyRGMapItr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
					Row policyRGMapRow = null;
					Long rgId = null;
					while(policyRGMapItr.hasNext())
					{
						policyRGMapRow = (Row)policyRGMapItr.next();
						rgId = (Long)policyRGMapRow.get("COMPRULEGROUP_ID");

						if(newRGList.contains(rgId))
						{
							newRGList.remove(rgId);
						}
					}
					
					for(Long nrGroup : newRGList)
					{
						policyRGMapRow = new Row("NCMPolicyToRuleGrpMap");
						policyRGMapRow.set("COMPPOLICY_ID", compPolicyRow.get("COMPPOLICY_ID"));
						policyRGMapRow.set("COMPRULEGROUP_ID", nrGroup);
						compPolicyDO.addRow(policyRGMapRow);
					}
					
					LOGGER.finest("Policy DO to be updated "+compPolicyDO);
					Persistence per = NCMLookupUtil.getInstance().getPersistence();
					per.update(compPolicyDO);
					
				}
			}
		
			boolean association = true;
			if(params.request.getParameter("forceUpdate")!=null)
			{
				association = !Boolean.valueOf(params.request.getParameter("forceUpdate"));
			}
			if(!association)
			{
				DataObject ruleGDO = getRuleGroupPolicyData(new Long(ruleGrpIds.get(0)));
				Iterator ruleGrpRulMapItr = ruleGDO.getRows("NCMPolicyToRuleGrpMap");
				Row rulepolicyRuleGMapRow = null;
				while(ruleGrpRulMapItr.hasNext())
				{
					rulepolicyRuleGMapRow = (Row)ruleGrpRulMapItr.next();
					Long policyId = (Long)rulepolicyRuleGMapRow.get("COMPPOLICY_ID");

					if(policyIdsList != null && policyIdsList.contains(policyId))
					{
						
					}
					else {
						Row comppolicyRow = ruleGDO.getRow("NCMCompliancePolicy",new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyId, 0));
						comppolicyRow.set("LAST_MODIFIED_BY", params.csUName);
						ruleGDO.updateRow(comppolicyRow);
						ruleGrpRulMapItr.remove();
					}
					
				}
				Persistence per = NCMLookupUtil.getInstance().getPersistence();
				per.update(ruleGDO);
			}
        }
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance policy", e);
            msgKey=NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
            
        }
		result.put("statusMsg", successString+NmsUtil.GetString(msgKey));
		result.put("isSuccess", isSuccessMsg);
		params.resp.sendMapResponse(params, result);
	}

	public Map addCompPolicy(HashMap map) throws Exception 
	{
        HashMap result = new HashMap();
		String msgKey="ncm.addCompliancePolicySuccess";
        boolean isSuccessMsg = true;
        
        String policyName = "";
        String loginName = (String)map.get("UserName");
       	Long loginId = (Long)map.get("loginId");
     	Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
        try
        {
        	if (NCMClientUtil.isDemo(loginName)) 
    		{
    			
    			result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
				result.put("isSuccess", false);
				return result;
    		}
        	
        	
        	 String descr = (String)map.get("COMPPOLICY_DESCR");
             descr = descr.trim();
             String configType = (String)map.get("CONFIG_TYPE");
             String complianceCriteria = (String)map.get("COMP_CRITERIA");
        	
            String policyId = (String)map.get("COMPPOLICY_ID");
            Long longPolicyId=null;
            if(policyId==null)
            {
                policyName = (String)map.get("COMPPOLICY_NAME");
                policyName = policyName.trim();
            	boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMCompliancePolicy", "COMPPOLICY_NAME", policyName);
            	if(uniqueFlag) {
					HashMap XSSdetails = new HashMap();
					XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(policyName,"XSS Attempted while adding policy");
					if(XSSdetails.get("isSuccess").equals(false))
						{
							return XSSdetails;
						}
	                LOGGER.finest("Adding new Policy "+policyName);
	                
	                DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();


	                
	                Row compPolicyRow = new Row("NCMCompliancePolicy");
	                compPolicyRow.set("COMPPOLICY_NAME",policyName);
	                compPolicyRow.set("DESCRIPTION",descr);
	                compPolicyRow.set("CONFIG_TYPE",configType);
	                compPolicyRow.set("COMPLIANCE_CRITERIA",complianceCriteria);
	                compPolicyRow.set("CREATED_BY",loginName);
	                compPolicyRow.set("LAST_MODIFIED_BY", loginName);
	                dObj.addRow(compPolicyRow); 
                     
	                List<Long> ruleGrpIds = (List<Long>)map.get("COMPRULEGROUP_ID");
	                
	                Row policyRuleGrpMapRow = null;
	                for(Long grpId : ruleGrpIds)
	                {
	                	policyRuleGrpMapRow = new Row("NCMPolicyToRuleGrpMap");
	                	policyRuleGrpMapRow.set("COMPPOLICY_ID", compPolicyRow.get("COMPPOLICY_ID"));
	                	policyRuleGrpMapRow.set("COMPRULEGROUP_ID", grpId);
	                	dObj.addRow(policyRuleGrpMapRow);
	                	
	                }
	                NCMLookupUtil.getInstance().getPersistence().add(dObj);
	                policyId =  Long.toString((Long)dObj.getFirstValue("NCMCompliancePolicy","COMPPOLICY_ID"));
	             	if(tagId == null)
	    			{
	    				String tagIdName = (String) map.get("TAG_ID");
	    				if(tagIdName != null && tagIdName.trim().length() > 0){
	    					tagId =  Long.valueOf(tagIdName);
	    				}
	    			}
	    			if(tagId != null){
	    				Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId,new Long(policyId),"NCMTagCompliancePolicy","COMPPOLICY_ID");
	    				if((boolean)mergeMap.get("isSuccess")){
	    					dObj.merge((DataObject)mergeMap.get("DataObject"));
	    				}

	    			}

					result.put("NEW_POLICY_ID",dObj.getFirstValue("NCMCompliancePolicy","COMPPOLICY_ID"));
					NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMCompliancePolicy", true);

            	} else{
            		msgKey="webclient.ncm.compliane.validatePolicy.DulplicateNamealert";//duplicate alert key
					isSuccessMsg = false;

				}
            }
            else
            {
                msgKey="ncm.editCompliancePolicySuccess";
                longPolicyId=new Long(policyId);

    			if(tagId != null)
    			{

    				Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(longPolicyId,"NCMTagCompliancePolicy","TAG_ID","COMPPOLICY_ID");
    				Long tagIdforPolicy=(Long)tagDetails.get("tagId");
    				if(! tagId.equals(tagIdforPolicy)) 
    				{
    					result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        				result.put("isSuccess", false);
    					return result;
    				}
    			}
                DataObject compPolicyDO = getPolicyData(new Long(policyId));
                Row compPolicyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
                policyName = (String)compPolicyRow.get("COMPPOLICY_NAME");
                LOGGER.finest("Editing existing policy "+policyName);
                compPolicyRow.set("DESCRIPTION", descr);
                compPolicyRow.set("CONFIG_TYPE", configType);
                compPolicyRow.set("COMPLIANCE_CRITERIA", complianceCriteria);
                compPolicyRow.set("LAST_MODIFIED_BY", loginName);
                compPolicyDO.updateRow(compPolicyRow);
                
                /* Edit existing policy itself*/
                List<Long> newRGList =  (List<Long>)map.get("COMPRULEGROUP_ID");
                Iterator policyRGMapItr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
				Row policyRGMapRow = null;
				Long rgId = null;
				while(policyRGMapItr.hasNext())
				{
					policyRGMapRow = (Row)policyRGMapItr.next();
					rgId = (Long)policyRGMapRow.get("COMPRULEGROUP_ID");

					if(newRGList.contains(rgId))
					{
						newRGList.remove(rgId);
					}
					else
					{
						policyRGMapItr.remove();
					}
				}
				
				for(Long nrGroup : newRGList)
				{
					policyRGMapRow = new Row("NCMPolicyToRuleGrpMap");
					policyRGMapRow.set("COMPPOLICY_ID", compPolicyRow.get("COMPPOLICY_ID"));
					policyRGMapRow.set("COMPRULEGROUP_ID", nrGroup);
					compPolicyDO.addRow(policyRGMapRow);
				}
				Persistence per = NCMLookupUtil.getInstance().getPersistence();
				per.update(compPolicyDO);
				
				String tagIdName = (String) map.get("TAG_ID");
				if(tagIdName != null && tagIdName.trim().length() > 0){
					tagId =  Long.valueOf(tagIdName);
				}
				if(tagId != null){
					RESTApiQueryUtil.getInstance().addTagtoObject(tagId,new Long(policyId),"NCMTagCompliancePolicy","COMPPOLICY_ID");
				}
				
				try
				{
					List array = new ArrayList();

					Map gridRow = new HashMap();
					gridRow.put("id", policyId);
								
				

					Map columns = new HashMap();
					columns.put("NCMCompliancePolicy__DESCRIPTION", descr);
					columns.put("NCMCompliancePolicy__CONFIG_TYPE", configType);
					columns.put("NCMCompliancePolicy__LAST_MODIFIED_BY", loginName);
					gridRow.put("columns", columns);
					array.add(gridRow);
					Map obj = new HashMap();
					obj.put("data", array);
					NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj,"NCMCompliancePolicy");
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE,"Error due to , ", e);
				}
				
            }
        }
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance policy", e);
            msgKey=NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
            
        }
		result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), IAMEncoder.encodeHTML(policyName)));
		result.put("isSuccess", isSuccessMsg);
        return result;
    }
	
	private DataObject getPolicyData(Long compPolicyId) throws Exception
	{
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
		queryImpl.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
		
		Join join = new Join("NCMCompliancePolicy","NCMPolicyToRuleGrpMap", 
				new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1);
		queryImpl.addJoin(join);
		Criteria criteria = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), compPolicyId, 0);
		
		queryImpl.setCriteria(criteria);
		return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
	}
	
	public void deleteCompPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)throws Exception {
        HashMap map = new HashMap();
        HashMap result = new HashMap();
        String msgKey="ncm.deletePolicySuccess";
        String msgData = null;
        boolean isSuccessMsg = true;
		String policyIdsStr = params.request.getParameter("COMP_POLICYIDS");
		if(policyIdsStr!=null && !policyIdsStr.equalsIgnoreCase("")) 
		{
			try{
				 if (NCMClientUtil.isDemo(params.csUName)) 
				  {	 
					 msgKey="js.commonstr.SettingsModelAlert9";
					 isSuccessMsg = false;
				  }
				  else
				  {
						Long[] ruleGrpIds = RESTApiQueryUtil.getInstance().getAsLongArray(policyIdsStr);				
						msgData = deletePolicies(ruleGrpIds);  
						 if(msgData!=null)
					    	{
					    		msgKey = "ncm.deleteUsedPoliciesFailure";
					    		isSuccessMsg=false;
					    	}
				  }
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Advanced filter is not well formatted", e);
				isSuccessMsg = false;
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
				NCMClientUtil.markTransactionForRollback();
			}
			if(msgData==null)
				result.put("statusMsg", NmsUtil.GetString(msgKey));
			else
				result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey),msgData));
			
			result.put("isSuccess", isSuccessMsg);
			params.resp.sendMapResponse(params, result);
		 }
	}
	
	private String deletePolicies(Long[] policyIds) throws Exception
	{
		int len = policyIds.length;
		long[] policyIdArray = new long[len];
		for(int i=0;i<len;i++)
			policyIdArray[i] = new Long(policyIds[i]);
		
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
		
		queryImpl.addSelectColumn(new Column("NCMPolicyResourceMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMPolicyDGMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"));
		
		Join join = new Join("NCMCompliancePolicy","NCMPolicyResourceMap", 
				new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1);
		queryImpl.addJoin(join);
		
		join = new Join("NCMCompliancePolicy","NCMPolicyDGMap", 
				new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1);
		queryImpl.addJoin(join);
		
		
		join = new Join("NCMCompliancePolicy","NCMResourcePolicyMap", 
				new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1);
		queryImpl.addJoin(join);
		
		Criteria cri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyIdArray, 8);
		queryImpl.setCriteria(cri);
		DataObject dObj = persistence.get(queryImpl);
		LOGGER.finest("Policies mapped DO : "+dObj);
		boolean isPolicyUsed = 	dObj.containsTable("NCMPolicyResourceMap") ||
								dObj.containsTable("NCMPolicyDGMap");
		
		LOGGER.finest("isPolicyUsed : "+isPolicyUsed);
		if(isPolicyUsed)
		{
			String usedPolicyNames = getCompPolicyNames(dObj);
			
			return usedPolicyNames;
		}
		
		
		/* Policies without runtime data are deleted,
		 * policies with runtime data are marked for delete */
		Iterator resPolicyMapItr = dObj.getRows("NCMResourcePolicyMap");
		
		ArrayList runtimePolicyList = new ArrayList();
		Long policyId = null;
		while(resPolicyMapItr.hasNext())
		{
			policyId = (Long)((Row)resPolicyMapItr.next()).get("COMPPOLICY_ID");
			if(!runtimePolicyList.contains(policyId))
			{
				runtimePolicyList.add(policyId);
			}
		}
		LOGGER.finest("Policies with runtime data : "+runtimePolicyList);
		int size=runtimePolicyList.size();
		long[] runtimePolicyArr = new long[size];//building array with size of runtimearray
		for(int i=0;i<size;i++)
		{
			runtimePolicyArr[i] = (Long)runtimePolicyList.get(i);
		}
		
		
		Column compPolicyIdCol = new Column("NCMCompliancePolicy","COMPPOLICY_ID");
		cri = new Criteria(compPolicyIdCol, runtimePolicyArr, 9);
		dObj.deleteRows("NCMCompliancePolicy",cri);
		
		cri = new Criteria(compPolicyIdCol, runtimePolicyArr, 8);
		Iterator compPolicyItr = dObj.getRows("NCMCompliancePolicy",cri);
		
		Boolean mfdStatus = Boolean.TRUE;
		Row compPolicyRow = null;
		while(compPolicyItr.hasNext())
		{
			compPolicyRow = (Row)compPolicyItr.next();
			compPolicyRow.set("MARKED_FOR_DELETE", mfdStatus);
			dObj.updateRow(compPolicyRow);
		}
		Criteria delCri = new Criteria(new Column("NCMPolicyToRuleGrpMap","COMPPOLICY_ID"), runtimePolicyArr, 8);
		persistence.delete(delCri);
		
		LOGGER.finest("DO to be updated : "+dObj);
		persistence.update(dObj);
		NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE", "NCMCompliancePolicy", true);
		return null;
		
	}
	
}
