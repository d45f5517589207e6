package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.di.probe.RegionalLicenseListener;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;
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

    public void manage(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        Long[] resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("RESOURCEID"));
        HashMap result = new HashMap();

        if(NCMClientUtil.isDemo(params.csUName))
        {
            result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            result.put("isSuccess",false);
            params.resp.sendMapResponse(params, result);
        }
        else
        {
            Map responseMap;
            // With element based licensing the devices are first managed in OpManager
            if (LicenseFrameWorkAPI.getInstance().isElementBasedLicense()) {
                int operationStatus = -1;
                String statusMsg = "ncm.ResourceEnableSuccess";
                ArrayList managedDeviceList = new ArrayList();
                try {
                    HashMap<String, Long> moNameMap = RESTApiQueryUtil.getInstance().getMoNamesMapFromRsid(resourceIds);
                    TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                    for (String moname : moNameMap.keySet()) {
                        ManagedObject mo = topoAPI.getByName(moname);
                        if (mo.getManaged()) {
                            managedDeviceList.add(moNameMap.get(moname));
                        } else {
                            operationStatus = APIUtil.getInstance().setManaged(null, moname, "Device", true);
                            if (operationStatus == 1) {
                                managedDeviceList.add(moNameMap.get(moname));
                            }
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception in changing managing device in OPM", e);
                    e.printStackTrace();
                }
                if (managedDeviceList.size() == 0) {
                    result.put("isSuccess", false);
                    result.put("statusMsg", NmsUtil.GetString("ncm.ResourceEnableFailure"));
                    params.resp.sendMapResponse(params, result);
                    return;
                }
                RESTApiQueryUtil.getInstance().manageDevice(RESTApiQueryUtil.getInstance().getAsLongArr(managedDeviceList));
                result.put("isSuccess", true);
                result.put("statusMsg", NmsUtil.GetString(statusMsg));
                NCMAudit.getInstance().addAuditforSnapshot(resourceIds, params.userName, "Manage", NmsUtil.GetString(statusMsg),"");
                params.resp.sendMapResponse(params, result);
                return;
            }
            responseMap = RESTApiQueryUtil.getInstance().manageDevice(resourceIds);
            NCMAudit.getInstance().addAuditforSnapshot(resourceIds,params.userName,"Manage",(String)responseMap.get("statusMsg"),"");
            params.resp.sendMapResponse(params, responseMap);

            if(NmsUtil.getServerRole() == 2){
                int requestId = LicenseQueryUtil.getInstance().getRequestId();
                RegionalLicenseListener.getInstance().sendLicenseDataToNOC(9, requestId, 11);
            }
        }
    }

    @Deprecated
    public Map manageDevice(Long[] resourceIdArr) throws Exception
    {
        String msgKey = "ncm.ResourceEnableSuccess";
        boolean isSuccessMsg = true;
        HashMap result = new HashMap();
        try
        {
            Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceIdArr,8);
            DeviceMgmtUtils.getInstance().doLC(resourceIdArr.length);
            updateMRStatus(cri,true);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while updating Resource", e);
            String errorKey = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
            if(errorKey!=null){
                msgKey = errorKey;
            }else
            {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }
            NCMClientUtil.markTransactionForRollback();
            isSuccessMsg = false;
        }

        result.put("isSuccess",isSuccessMsg);
        result.put("statusMsg",NmsUtil.GetString(msgKey));
        LicenseFrameWorkAPI.getInstance().loadAvailableCountCache();
        DeviceMgmtUtils.getInstance().updateLCDetails();
        return result;
    }

    public void unmanage(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        Long[] resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("RESOURCEID"));
        HashMap result = new HashMap();

        if(NCMClientUtil.isDemo(params.userName))
        {
            result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            result.put("isSuccess",false);
            params.resp.sendMapResponse(params, result);
            return;
        }

        Map responseMap = RESTApiQueryUtil.getInstance().unManageDevice(resourceIds);
        NCMAudit.getInstance().addAuditforSnapshot(resourceIds,params.userName,"Unmanage",(String)responseMap.get("statusMsg"),"");
        try {
            if (NmsUtil.getServerRole() == 2) {
                int requestId = LicenseQueryUtil.getInstance().getRequestId();
                RegionalLicenseListener.getInstance().sendLicenseDataToNOC(9, requestId, 11);
            }
            OpManagerUtil.getInstance().setNCMLicenseStatusInSession(req.getSession());
        }catch(Exception e){}
        params.resp.sendMapResponse(params, responseMap);
    }

    @Deprecated
    public Map unManageDevice(Long[] resourceIdArr) throws Exception
    {
        String msgKey = "ncm.ResourceDisableSuccess";
        boolean isSuccessMsg = true;
        HashMap result = new HashMap();
        try
        {
            Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceIdArr,8);
            DeviceMgmtUtils.getInstance().doLC(resourceIdArr.length);
            updateMRStatus(cri,false);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while updating Resource", e);
            String errorKey = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
            if(errorKey!=null){
                msgKey = errorKey;
            }else
            {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }
            NCMClientUtil.markTransactionForRollback();
            isSuccessMsg = false;
        }

        result.put("isSuccess",isSuccessMsg);
        result.put("statusMsg",NmsUtil.GetString(msgKey));
        LicenseFrameWorkAPI.getInstance().loadAvailableCountCache();
        DeviceMgmtUtils.getInstance().updateLCDetails();
        return result;
    }

    private void updateMRStatus(Criteria cri,boolean newStatus)throws Exception
    {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Persistence persistenceLite = (Persistence)BeanUtil.lookup("PersistenceLite");
        ArrayList tableList = new ArrayList();
        tableList.add("NCMDevices");
        tableList.add("ManagedStateHolder");

        Criteria selCriteria = new Criteria(new Column("ManagedStateHolder","MANAGED"),Boolean.valueOf(newStatus), 1);
        if(cri != null)
        {
            cri = cri.and(selCriteria);
        }
        else
        {
            cri = selCriteria;
        }

       DataObject dataObject = persistence.get(tableList, cri);
       if(!dataObject.isEmpty())
       {
           dataObject.set("ManagedStateHolder","MANAGED",newStatus);
           DataObject clonedObj = (DataObject)dataObject.clone();
           persistence.update(dataObject);
           if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation())
           {
               try {
                   NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj, false, 1);
                   if(NCMEEUtil.getInstance().isValidOPMMSPInstallation()) {
                       NCMEEDataCollector.getInstance().sendLicenseDetailsToRMM(dataObject.size("NCMDevices"), newStatus);
                   }
               }
               catch(Exception e){
                   e.printStackTrace();
               }
           }
       }
        LOGGER.finest("Managed Property of Resources with the Criter : "+cri+" were set to :"+newStatus);
    }

    public void stopOperation(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        String deviceIds = params.request.getParameter("RESOURCEID");
        String dgId =  params.request.getParameter("DEVICE_GROUP_ID");
        List resourceIds = null;        
        if(deviceIds != null && !"".equals(deviceIds)){
            resourceIds = RESTApiQueryUtil.getInstance().getAsLongList(deviceIds);
        }else if(dgId != null && !"".equals(dgId)){            
            resourceIds = RESTApiQueryUtil.getInstance().resourceIdforDG(new Long(dgId), new Long(params.csUId));            
        }else{           
            resourceIds = RESTApiQueryUtil.getInstance().resourceIdforDG(1l, new Long(params.csUId));
        }
        if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, new Long(params.csUId))){
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }        
        HashMap result = new HashMap();

        if(NCMClientUtil.isDemo(params.csUName))
        {
            result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            result.put("isSuccess",false);
            params.resp.sendMapResponse(params, result);
        }
        else
        {
            params.resp.sendMapResponse(params, stopOperation(resourceIds));
        }
    }

    public Map stopOperation(List resourceIdArr) throws Exception
    {
        String msgKey = "ncm.ResourceStopOperationSuccess";
        boolean isSuccessMsg = true;
        HashMap result = new HashMap();
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationStateHolder"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder","*"));

            Criteria cri1 = new Criteria(new Column("NCMOperationStateHolder","RESOURCEID"),resourceIdArr.toArray(),8);
            Criteria cri2 = new Criteria(new Column("NCMOperationStateHolder","OPERATIONSTATUS"),"INPROGRESS",0);
            Criteria cri3 = new Criteria(new Column("NCMOperationStateHolder","ENDTIME"),new Long(System.currentTimeMillis()),7);
            Criteria cri4 = new Criteria(new Column("NCMOperationStateHolder","ENDTIME"),new Long(0),1);
            sq.setCriteria(cri1.and(cri2).and(cri3).and(cri4));

            DataObject dataObject = NCMLookupUtil.getInstance().getPersistence().get(sq);
            if(!dataObject.isEmpty())
            {
                dataObject.set("NCMOperationStateHolder","OPERATIONSTATUS","INTERRUPTED");
                DataObject clonedObj = (DataObject)dataObject.clone();
                NCMLookupUtil.getInstance().getPersistence().update(dataObject);
                if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation())
                {
                    try{
                        NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                DeviceMgmtUtils.getInstance().doLC(resourceIdArr.size());
            }
            else{
                msgKey = NmsUtil.GetString("jsp.devices.stopoperation.nooperationstostop");
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while updating Resource", e);
            String errorKey = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
            if(errorKey!=null){
                msgKey = errorKey;
            }else
            {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }

            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
        }

        result.put("statusMsg",NmsUtil.GetString(msgKey));
        result.put("isSuccess",isSuccessMsg);
        LicenseFrameWorkAPI.getInstance().loadAvailableCountCache();
        DeviceMgmtUtils.getInstance().updateLCDetails();
        return result;
    }

    public void eolDataNotAvailable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{   

        HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);                   
        Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),8);  
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().getEolDataNotAvailablelist(params, cri)); 
    } 

    public void eolDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{  
        
        HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);                   
        Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),8);
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().eolDeviceslist(params, cri));
    }

    public void eolAnnouncedDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{  
        
        HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);                   
        Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),8);
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().eolAnnouncedDeviceslist(params, cri));
    }

    public void updateIpAddress(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{   

   		String resIdStr =params.request.getParameter("RESOURCEIDS");
   		Long[] resourceIds = null;
   		if(resIdStr!= null && !resIdStr.equals("")){
   			resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(resIdStr);                       
   		}
                if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, new Long(params.csUId))){
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            } 
   		params.resp.sendMapResponse(params, updateIpAddr(resourceIds, params.csUName));
    }

    public Map updateIpAddr(Long[] resourceIds, String userName) throws Exception    
    {
        String msgKey = "ncm.UpdateIpAddressSuccess";
        boolean isSuccessMsg = true;
        HashMap result = new HashMap();
        try{	        
        	if(NCMClientUtil.isDemo(userName)){
        		result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
    			result.put("isSuccess",false);
                return result;
        	}
        	if(resourceIds != null) 
        	{ 
		        for(int i=0;i<resourceIds.length;i++){
		        	RESTApiQueryUtil.getInstance().updateIpAddress(resourceIds[i].toString(), userName);
		        }	
        	}
        	else
        	{	
		        SelectQuery sq1 = new SelectQueryImpl(new Table("NCMResource"));
                 sq1.addSelectColumn(new Column("NCMResource","*"));
                 DataObject dobj1 = NCMLookupUtil.getInstance().getPersistence().get(sq1);  
                 Iterator itr = dobj1.getRows("NCMResource");
                 while(itr.hasNext())
                 {
		     Row ddRow = (Row)itr.next();
                     String resourceId= ddRow.get("RESOURCEID").toString();
		     RESTApiQueryUtil.getInstance().updateIpAddress(resourceId,userName);
		 }
        	}
        }
        catch(Exception exp)
        {
                msgKey = "ncm.UpdateIpAddressFailure";
                isSuccessMsg = false;
                LOGGER.log(Level.FINER,"Exception in resolving ipaddress if condition"+exp.getCause());
        }

        result.put("statusMsg",NmsUtil.GetString(msgKey));
        result.put("isSuccess",isSuccessMsg);
        return result;
    }

    public void updateDNS(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{ 
        String[] resId = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("RESOURCEID"));
        HashMap resultMap = new HashMap();
        
        if(NCMClientUtil.isDemo(params.userName))
        {
            resultMap.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            resultMap.put("isSuccess",false);    	
    		params.resp.sendMapResponse(params, resultMap);
        }
        else
        {
              if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resId, new Long(params.csUId))){
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }  
            params.resp.sendMapResponse(params, updateDNS(resId));
        }    
    }

    public Map updateDNS(String [] resId) throws Exception
    {
         HashMap result = new HashMap();
         Long[] resourceIds = null;
         String msgKey = "ncm.UpdateDNSSuccess";
         boolean isSuccessMsg = true;          
         try{
                if(resId != null) 
               { 
                    resourceIds = RESTApiQueryUtil.getInstance().getAsArray(resId);
                    for(int i=0;i<resourceIds.length;i++){
                              RESTApiQueryUtil.getInstance().updateDNSName(resourceIds[i].toString());                       
                    }              
               }              
              }
                catch(Exception exp)
              {
                       msgKey = "ncm.UpdateDNSFailure";
                       isSuccessMsg = false;
                       LOGGER.log(Level.SEVERE,"Exception in resolving dns if condition"+exp.getCause());
                } 

              result.put("statusMsg",NmsUtil.GetString(msgKey));
              result.put("isSuccess",isSuccessMsg);
              return result;
    }
}
