package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler
{
   private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
   
   public Map labelCurrConfig (ApiRequestParams params) throws Exception
   {
	  HashMap details = new HashMap();
      List resourceIds = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("SELECTED_DEVICES"));
      if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds,params.csUId))
      {
         Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
         return rep;
      }     
      
      String msgKey = "ncm.LabelingCurrentConfigSuccess";
      boolean isSuccessMsg = true;
      String labelName = null;
      try{
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = RESTApiQueryUtil.getInstance().labelCurrConfigQuery(resourceIds);
            DataObject dataObject1 = persistence.get(sq);
            List backedVersionIds = new ArrayList();
            Iterator it = dataObject1.getRows("NCMVersion");
            while(it.hasNext())
            {
            	Row row = (Row)it.next();
            	backedVersionIds.add(row.get("VERSION_ID"));
            }
            labelName = (String)params.request.getParameter("LABEL_NAME");
        	Long versionId = null;
        	List<Long> lableIds = new ArrayList<Long>();
        	
            if(labelName!=null)
            {
                if(labelName.equals("---")){
                	String description = params.request.getParameter("DESCRIPTION");
                	labelName = params.request.getParameter("NEW_LABEL_NAME");
                	if ( XSSUtil.detectXSS(labelName) || XSSUtil.detectXSS(description)){
              			isSuccessMsg = false;
                  	    details.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                  	    details.put("isSuccess", isSuccessMsg);
            		    LOGGER.log(Level.SEVERE, "XSS Attempted in Add Label");
              			return details;
              		}
                	if(!RESTApiQueryUtil.getInstance().isUniqueLabel(labelName))
                	{
                		isSuccessMsg = false;
                		msgKey = "ncm.LabelAddDuplicate";
                	    details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), labelName));
                	    details.put("isSuccess", isSuccessMsg);
                		return details;
                	}
                	
                	Row row = new Row("NCMLabel");
                	row.set("LABEL_NAME", labelName);
                	row.set("DESCRIPTION", description);
                	DataObject dobj = persistence.constructDataObject();
                	dobj.addRow(row);
                	persistence.add(dobj);
                    try{
                    	if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation()))
                        {
                    		NCMEEDataCollector.getInstance().sendLabelToCentral(dobj, true, 10);
                        }
                    }
                    catch(Exception e)
                    {
                  	    e.printStackTrace();
                    }
                }
                Criteria criteria = new Criteria(new Column("NCMLabel","LABEL_NAME"),labelName,0);
                DataObject dObj = persistence.get("NCMLabel", criteria);
            	Long labelId = (Long)dObj.getFirstValue("NCMLabel","LABEL_ID");
            	lableIds.add(labelId);
            }
            else if(params.request.getParameter("LABLE_IDS")!=null)
            {
                	lableIds = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("LABLE_IDS"));
            }

        	if(lableIds.size() == 0)
        	{
      		    details.put("statusMsg", "No lables selected");
    		    details.put("isSuccess", false);
        		return details;
        	}
        	for(int i=0; i<backedVersionIds.size() ; i++)
        	{
        		versionId = (Long)backedVersionIds.get(i);
        		LOGGER.log(Level.FINE,"Version Id : "+versionId);
            	Row configFileVersionRow = new Row("NCMConfigFileVersion");
            	configFileVersionRow.set("VERSION_ID", versionId);
            	DataObject dObj = persistence.get("NCMConfigFileVersion", configFileVersionRow);
            	Long fileId = (Long)dObj.getFirstValue("NCMConfigFileVersion","FILE_ID");
            	LOGGER.log(Level.FINE, "File Id : "+fileId);
            	for(Long labelId : lableIds)
            	{
            		LOGGER.log(Level.FINE, "Label Id : "+labelId);
	            	SelectQuery query = RESTApiQueryUtil.getInstance().labelCurrConfigQuery2(fileId,labelId);
	            	dObj = persistence.get(query);
	            	if(dObj.getRows("NCMConfigFileVersionLabel").hasNext())
	            	{
	            		LOGGER.log(Level.FINE,"Label already assigned, hence updating new version");
	            		Row row = dObj.getFirstRow("NCMConfigFileVersionLabel");
	            		row.set("VERSION_ID", versionId);
	            		dObj.updateRow(row);
	            		
	            		if(dObj.containsTable("NCMConfigFileBaselineVersion"))
	            		{
	            			LOGGER.log(Level.FINE,"BASELINE label, updating new version");
	            			Row baselineRow = dObj.getFirstRow("NCMConfigFileBaselineVersion");
	            			baselineRow.set("VERSION_ID", versionId);
	            			dObj.updateRow(baselineRow);
	            		}
	            		
	            		DataObject cloned = (DataObject)dObj.clone();
	            		persistence.update(dObj);
                        
	                    try{
	                    	if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation()))
	                        {
	                    		NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(cloned, false);
	                        }
	                        
	                    }
	                    catch(Exception e)
	                    {
	                  	    e.printStackTrace();
	                    }
	            	}
	            	else
	            	{
	            		DataObject addDO = persistence.constructDataObject();
		            	LOGGER.log(Level.FINE,"Label not assigned, creating new ncmconfigfileversionlabel & ncmconfigfilebaselineversion rows");
		            	Row row = new Row("NCMConfigFileVersionLabel");
		            	row.set("FILE_ID",fileId);
		            	row.set("VERSION_ID",versionId);
		            	row.set("LABEL_ID", labelId);
		            	addDO.addRow(row);
	            		persistence.add(addDO);
                        
	                    try{
	                    	if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation()))
	                        {
	                    		NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(addDO, true);
	                        }
	                        
	                    }
	                    catch(Exception e)
	                    {
	                  	    e.printStackTrace();
	                    }
	            	}
            	}
            	if(isSuccessMsg){
                	Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromConfigVersion(versionId);
                	String personality=NCMServerUtil.getPersonality(resourceId);
                	DeviceMgmtUtils.getInstance().updateBaseRunConfigConfEntry(resourceId,personality);
            	}
        	}
        }
        catch(Exception e)
        {
              LOGGER.log(Level.SEVERE,"Exception ",e);
              msgKey = "ncm.LabelingCurrentConfigFailure";
              isSuccessMsg = false;
              NCMClientUtil.markTransactionForRollback();
        }
    	if(labelName!=null){
    		details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), labelName));
    	}
    	else
    	{
    		msgKey = "ncm.LabelingCurrentConfigMultipleSuccess";
    		details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(isSuccessMsg?msgKey:"ncm.LabelingCurrentConfigMultipleFailure"), labelName));
    	}
	    details.put("isSuccess", isSuccessMsg);
    	return details;
   }
   public void labelCurrConfigPreRenders (ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception
   {
      params.resp.sendMapResponse(params, labelCurrConfigPreRenders(params));
   }
   public Map labelCurrConfigPreRenders (ApiRequestParams params) throws Exception
   {
      HashMap details = new HashMap();
      List resourceIds = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("RESOURCEID"));
      HashMap tMap = (HashMap) labelCurrConfigPreRenderData(resourceIds);
      DataObject labelListDO = (DataObject) tMap.get("labelListObject");
   	 ArrayList tList=new ArrayList();
   	 Iterator it = labelListDO.getRows("NCMLabel");
   	 while (it.hasNext()) {
   		HashMap labDataMap=new HashMap();
   		Row row = (Row) it.next();
   		String labelName=(String)row.get("LABEL_NAME");
   		String labelDescr=(String)row.get("DESCRIPTION");
   		labelDescr=NmsUtil.GetString(labelDescr);
   		labDataMap.put("LabelName", labelName);
   		labDataMap.put("LabelDescr", labelDescr);
      	tList.add(labDataMap);
   	}
   	details.put("LabelData", tList);
   	details.put("backedResourceList", tMap.get("backedResourceList"));
   	details.put("notBackedResourceList", tMap.get("notBackedResourceList"));
   	details.put("backedResourceIdsList", tMap.get("backedResourceIdsList"));
   	return details;
   }
   
   public Map labelCurrConfigPreRenderData (List resourceIds) throws Exception 
   {
	HashMap details = new HashMap();
	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	HashMap all_resource_map=getResourceInfoMap(resourceIds);
	Set backedResourceIds = new HashSet();
	SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFile"));
	sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
    Join join1 = new Join("NCMConfigFile", "NCMResourceConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
    sq.addJoin(join1);
    Join join2 = new Join("NCMResourceConfigFile", "NCMConfigFileVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
    sq.addJoin(join2);
    Join join3 = new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN);
    sq.addJoin(join3);
    Join join4 = new Join("NCMConfigFile", "NCMConfigFileMaxVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
    sq.addJoin(join4);
    Join join5 = new Join("NCMConfigFileVersion", "NCMConfigFileBaselineVersion", new String[]{"FILE_ID","VERSION_ID"}, new String[]{"FILE_ID","VERSION_ID"}, Join.LEFT_JOIN);
    sq.addJoin(join5);
    
    Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"),(Long[])(Long[])resourceIds.toArray(new Long[resourceIds.size()]), 8);
    Criteria cri1 = new Criteria(new Column("NCMVersion","VERSION_ID"), new Column("NCMConfigFileMaxVersion", "MAX_VERSION_ID"), 0);
    sq.setCriteria(cri.and(cri1));
    
    List list = new ArrayList();
    list.add(new Column("NCMResourceConfigFile", "RESOURCEID"));
    list.add(new Column("NCMResourceConfigFile", "FILE_ID"));
    sq.setGroupByClause(new GroupByClause(list));
    DataObject dataObject = persistence.get(sq);

    Iterator it = dataObject.getRows("NCMResourceConfigFile");
    while(it.hasNext())
    {
    	Row row = (Row)it.next();
    	backedResourceIds.add(row.get("RESOURCEID"));
    }
    
    List backedResourceNames = new ArrayList();
    for (Iterator iter = backedResourceIds.iterator(); iter.hasNext();) 
    {
		Object key = iter.next();
		if (all_resource_map.get(key) != null)
		{
			backedResourceNames.add(all_resource_map.get(key));
		}
	}
    
    List notBackedResourceIds = new ArrayList();
    for(int i=0;i<resourceIds.size();i++)
    {
    	if(!backedResourceIds.contains(resourceIds.get(i)))
    	{
    		notBackedResourceIds.add(resourceIds.get(i));
    	}
    }
    List notBackedResourceNames = new ArrayList();
    for(int i=0;i<notBackedResourceIds.size();i++)
    {
    	notBackedResourceNames.add(all_resource_map.get(notBackedResourceIds.get(i)));
    }
    details.put("backedResourceList", backedResourceNames);
    details.put("notBackedResourceList", notBackedResourceNames);
    details.put("backedResourceIdsList", backedResourceIds);
    DataObject dobj1 = persistence.get("NCMLabel", (Criteria)null);
    details.put("labelListObject",dobj1);

    return details;
   }
   
   public HashMap getResourceInfoMap(List resourceIds) throws Exception
   {
	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),(Long[])(Long[])resourceIds.toArray(new Long[resourceIds.size()]),8);
	DataObject dobj = persistence.get("NCMDevices", cri);

	HashMap resource_map = new HashMap();
	Row row = null;
	Iterator itr = dobj.getRows("NCMDevices");
	while ( itr.hasNext())
	{
	   row = (Row)itr.next();
	   resource_map.put( row.get( "RESOURCEID"), row.get( "RESOURCENAME"));
	}
	return resource_map;
   }
   
   public String getResourceNameForId(Long resourceId) throws Exception
   {
	   String resourceName = null;
	   try
	   {
		   Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		   Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceId,0);
		   DataObject dobj = persistence.get("NCMDevices", cri);
		   if(!dobj.isEmpty())
			{
				resourceName=(String)dobj.getFirstValue("NCMDevices", "RESOURCENAME");
			}
	   }
	   catch (Exception e) {
           LOGGER.log(Level.SEVERE, "Exception while fetching resource Name", e);
       }
	   
	   return resourceName;
   }
      
   public void performStatusCheck(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception
   {
	   params.resp.sendMapResponse(params, exeCheckStatusForDevices(params));
   }
   
   public Map exeCheckStatusForDevices(ApiRequestParams params) throws Exception
   {
	   String dg_id_str = params.request.getParameter("DEVICE_GROUP_ID");
	   List resourceIds=null;
	   HashMap details = new HashMap();
	   boolean isSuccessMsg = true;
	   String msgKey = "ncm.LabelDownloadRequestSuccess";
	   if(dg_id_str != null){
		   Long dg_id = new Long(dg_id_str);
		   resourceIds = DeviceChooserUtil.getInstance().getAssociatedResourceIdsForUser(dg_id,params.request,params.csUId);
		   if(resourceIds.size() == 0){
			   msgKey = "ncm.deviceGroupBulkOperationFailure";
			   details.put("statusMsg", NmsUtil.GetString(msgKey));
			   details.put("isSuccess", false);
			   return details;
		   }
	   }else{
		   resourceIds = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("RESOURCEIDS"));
	   }
	   details.put("resourceIds", resourceIds);
	   try{
           DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
           deviceMgmtUtils.performStatusCheck(resourceIds);
           deviceMgmtUtils.performBaselineAvailabilityCheck(resourceIds);
       }catch (Exception exp){
           String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(exp);
           msgKey = str != null ? str : "ncm.inventory.GeneralAction.DeviceNotBackedup";
           isSuccessMsg = false;
           String msg = msgKey.contains("DeviceNotBackedUp") ? NmsUtil.GetString("ncm.inventory.GeneralAction.DeviceNotBackedup") : msgKey;
           msg = msg.contains("CredentialNotGivenFailure") ? NmsUtil.GetString("ncm.inventory.GeneralAction.GiveCredential") :msg;
           msg = msg.contains("Associate") ? NmsUtil.GetString("ncm.inventory.GeneralAction.AssociateLabelError") :msg;
           msg = msg.contains("ConfigurationInProgressTryLater") ? NmsUtil.GetString("ncm.inventory.GeneralAction.TryLater") :msg;
           msgKey = msg;
       }
	   details.put("statusMsg", NmsUtil.GetString(msgKey));
	   details.put("isSuccess", isSuccessMsg);
	   return details;
   }
   public void uploadConfigDevicesPrerender(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception
   {
	  params.resp.sendMapResponse(params, uploadConfigDevicesPrerender(params));
   }

   public Map uploadConfigDevicesPrerender(ApiRequestParams params) throws Exception
   {
	   HashMap details = new HashMap();
	   LOGGER.log(Level.FINEST,"processPreRendering called in NCMConfigDownloadViewController");
	   Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	   DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
	   
	   
       String resourceIdStr = params.request.getParameter("RESOURCEIDS");
	   List resourceids =RESTApiQueryUtil.getInstance().getAsLongList(resourceIdStr);
	     
       LOGGER.log(Level.FINEST,"Size of the input : {0}.",new Integer(resourceids.size()));
	   List labelList = new ArrayList();
	   String message;
	   
	   List resourceName_list = NCMCredentialUtil.getInstance().getResourceNames(resourceids);
	   details.put("RESOURCENAME_LIST", resourceName_list);
	   
	   if(resourceids.size() == 1){
			  
			  SelectQuery sq_label = RESTApiQueryUtil.getInstance().getSelectQueryForAllLabels(resourceids.get(0));
			  DataObject dobj = persistence.get(sq_label);
			  Iterator itr = dobj.getRows("NCMLabel");
			  while(itr.hasNext()){
				  Row ncmlabel = (Row)itr.next();
				  Map labelMap = new HashMap();
				  labelMap.put("LABEL_ID", ncmlabel.get("LABEL_ID"));
				  labelMap.put("LABEL_NAME", ncmlabel.get("LABEL_NAME"));
				  labelList.add(labelMap);
			  }
			  details.put("DOWNLOADLABELDATA", labelList);
			  List notallowed_dwd_opr = deviceMgmtUtils.getNotSupportedBasicUploadOperations((Long)resourceids.get(0));
			  details.put("NOT_SUPPORTED_DOWNLOAD_OPERATIONS", notallowed_dwd_opr);
	   }
	   else if(resourceids.size() > 1){
		  labelList = RESTApiQueryUtil.getInstance().getCommonLabelsList(resourceids);
		  message = "The list contains the common labels present across the selected devices";
		  details.put("DOWNLOADLABELDATA", labelList);
		  details.put("NOT_SUPPORTED_DOWNLOAD_OPERATIONS", new ArrayList());
	   }
	   return details;
   }
   
   public void uploadConfigDevices(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception
   {
	  params.resp.sendMapResponse(params, uploadConfigDevices(params));
   }
}
