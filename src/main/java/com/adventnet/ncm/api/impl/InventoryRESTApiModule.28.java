package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Criteria;
import com.adventnet.i18n.I18N;
import com.adventnet.me.opmanager.server.api.MSPRequestDispatcher;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.deviceconfig.util.DiscoveryUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMExcludeCriteriaUtil;
import com.adventnet.ncm.util.NCMHardwarePropsUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler{
	private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
	
	public Map updateDevSysInfo(ApiRequestParams params) throws Exception 
	{
		
		HashMap returnParams = new HashMap();
		HttpServletRequest request = params.request;
		String ipaddresses = request.getParameter("IPADDRESSES");
		String osVersion = request.getParameter("OSVERSION");
		String osType = request.getParameter("OSTYPE");
		String model = request.getParameter("MODEL");
		String series = request.getParameter("SERIES");
		String systemDescription = request.getParameter("SYSTEMDESCRIPTION");
		String systemLocation = request.getParameter("SYSTEMLOCATION");
		String column1Value = request.getParameter("COLUMNNAME1");
		String column2Value = request.getParameter("COLUMNNAME2");
		String column3Value = request.getParameter("COLUMNNAME3");
		String endOfSaleDate =  request.getParameter("ENDOFSALEDATE");
		String endOfSupportDate =  request.getParameter("ENDOFSUPPORTDATE");
		
		String[] fields = {osVersion, osType, model, series, systemDescription, systemLocation, column1Value, column2Value, column3Value, endOfSaleDate, endOfSupportDate};
		boolean canUpdate = false;
		
		for(String fieldValue : fields){
			if(fieldValue != null && !fieldValue.isEmpty()){
				
				canUpdate = true;
			}
		}
	
		if (!canUpdate)
		{
			returnParams.put("isSuccess", Boolean.valueOf(false));
			returnParams.put("statusMsg", NmsUtil.GetString("ncm.deviceSystemInfoMinParamsRequired"));
			return returnParams;
		}	
		
		String[] ipAddressArr = RESTApiQueryUtil.getInstance().getAsStringArray(ipaddresses);
		
		//validate IP Address
		for (int index = 0; index < ipAddressArr.length; index++)
		{
			String ipAddr = ipAddressArr[index];
			String[] checkIPv4 = ipAddr.split("\\.");
			String[] checkIPv6 = ipAddr.split("\\:");
		
			if (checkIPv4.length == 4)
			{  	
				if (!(sun.net.util.IPAddressUtil.isIPv4LiteralAddress(ipAddr))) {
					LOGGER.log(Level.SEVERE, "### Invalid IPv4 address ###");
					returnParams.put("isSuccess", Boolean.valueOf(false));
					returnParams.put("statusMsg",NmsUtil.GetString("jsp.errorsg.44"));
					return returnParams;
				}
			}
			else if (checkIPv6.length > 1)
			{  
				if (!(sun.net.util.IPAddressUtil.isIPv6LiteralAddress(ipAddr))) {
					LOGGER.log(Level.SEVERE, "### Invalid IPv6 address ###");
					returnParams.put("statusMsg",NmsUtil.GetString("jsp.errorsg.44"));
					returnParams.put("isSuccess", Boolean.valueOf(false));
					return returnParams;
				}
			}
			else
			{  
				LOGGER.log(Level.SEVERE, "### Invalid IP address ###");
				returnParams.put("statusMsg",NmsUtil.GetString("jsp.errorsg.44"));
				returnParams.put("isSuccess", Boolean.valueOf(false));
				return returnParams;
			}
			try
			{
				DiscoveryUtil discoveryUtil = DiscoveryUtil.getInstance();
				ipAddressArr[index] = discoveryUtil.getIpAddress(ipAddr);
			}
			catch (Exception e)
			{  
				LOGGER.log(Level.SEVERE, "### Invalid IP address ###");
			}
		}

		NCMCredentialUtil utilobj = NCMCredentialUtil.getInstance();
		ArrayList resIdsList = (ArrayList)utilobj.getResourceIdsForIpAddresses(ipAddressArr);
		Long[] resourceIds = NCMServerUtil.convertToLongArray(resIdsList);
		ArrayList<Long> availableResourceIds = new ArrayList(NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId)).keySet());

		      
		if ((resourceIds.length == 0) || (availableResourceIds.isEmpty()))
		{
			returnParams.put("isSuccess", Boolean.valueOf(false));
			returnParams.put("statusMsg", NmsUtil.GetString("ncm.deviceSystemInfoUnauthorizedResources"));
			return returnParams;
		}
		
		HashMap<String, String> firmwareToBeUpdated = new HashMap();
		DataObject distDO = new WritableDataObject();
		boolean isSuccess = true;
		String msgKey = "ncm.deviceSystemInfoUpdateSuccess";
		// if the operator tries to update the device system info for only few ipaddresses among the given IPadddress. The user is notified with the Success message for permitted devices
		if (resourceIds.length != ipAddressArr.length)
		{

			msgKey = "ncm.deviceSystemInfoUpdatePermittedResourcesSuccess";
		}

		List<Long> updatedResourceIds = new ArrayList();
		try
		{
			DataObject devSysInfoDO = null;

			Date saleDate = null;
			Date supportDate = null;
			Long sale_date_mili = null;
			Long support_date_mili = null;
			DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			
			for (Long resourceId : resourceIds)
			{

				if (!(availableResourceIds.contains(resourceId)))
				{	
					LOGGER.log(Level.SEVERE, "### Device System Information is NOT updated for the resource id: {0}, as you do not have permission to access the resource ###", resourceId);
					continue;
				}
				else
				{
					HashMap<String, String> currentFirmwareInfo = NCMHardwarePropsUtil.getFirmwareInfo(resourceId);

					devSysInfoDO = DataAccess.constructDataObject();
					//updte ncmResource table
					Row devSysInfoRow = new Row("NCMResource");
					devSysInfoRow.set("RESOURCEID", resourceId);
					DataObject ncmRsrcDO = DataAccess.get("NCMResource", devSysInfoRow);

					updateProperty(ncmRsrcDO,"NCMResource","SERIES",series);
					updateProperty(ncmRsrcDO,"NCMResource","MODEL",model);
					updateProperty(ncmRsrcDO,"NCMResource","OSVERSION",osVersion);
					updateProperty(ncmRsrcDO,"NCMResource","OSTYPE",osType);
					devSysInfoDO.merge(ncmRsrcDO);

					//update NEDetails Table
					devSysInfoRow = new Row("NEDetails");
					devSysInfoRow.set("RESOURCEID", resourceId);
					DataObject neDO = DataAccess.get("NEDetails", devSysInfoRow);

					updateProperty(neDO,"NEDetails","SYSTEMDESCRIPTION",systemDescription);
					updateProperty(neDO,"NEDetails","SYSTEMLOCATION",systemLocation);
					devSysInfoDO.merge(neDO);

					//update CustomColumn table
					devSysInfoRow = new Row("NCMResourceCustomColumn");
					devSysInfoRow.set("RESOURCEID", resourceId);
					DataObject custColDO = DataAccess.get("NCMResourceCustomColumn", devSysInfoRow);
					if (!(custColDO.containsTable("NCMResourceCustomColumn")) )
						custColDO.addRow(devSysInfoRow);
					updateProperty(custColDO,"NCMResourceCustomColumn","COLUMNVALUE1",column1Value);
					updateProperty(custColDO,"NCMResourceCustomColumn","COLUMNVALUE2",column2Value);
					updateProperty(custColDO,"NCMResourceCustomColumn","COLUMNVALUE3",column3Value);
					devSysInfoDO.merge(custColDO);

					
					//update EOL Table

				      String resourceName = NCMClientUtil.getInstance().getResourceName(resourceId);
				      String deviceTemplateName = NCMExcludeCriteriaUtil.getInstance().getDeviceTemplate(resourceId);
					  devSysInfoRow = new Row("NCMDeviceEOL");
				      devSysInfoRow.set("RESOURCEID", resourceId);
				      DataObject eolDO = DataAccess.get("NCMDeviceEOL", devSysInfoRow);
				      
				      if (!(eolDO.containsTable("NCMDeviceEOL"))) {
				        eolDO.addRow(devSysInfoRow);
				        updateProperty(eolDO,"NCMDeviceEOL","RESOURCENAME",resourceName);
						updateProperty(eolDO,"NCMDeviceEOL","PERSONALITYNAME",deviceTemplateName);
				      } 
				      
				      updateProperty(eolDO,"NCMDeviceEOL","SERIES",series);
				      updateProperty(eolDO,"NCMDeviceEOL","MODEL",model);
				      updateProperty(eolDO,"NCMDeviceEOL","ENDOFSALEDATE",endOfSaleDate);
				      updateProperty(eolDO,"NCMDeviceEOL","ENDOFSUPPORTDATE",endOfSupportDate);
				      
				      if(((endOfSaleDate != null && !endOfSaleDate.isEmpty()) || (endOfSupportDate != null && !endOfSupportDate.isEmpty()))) {
					      devSysInfoRow = eolDO.getFirstRow("NCMDeviceEOL");
					      // dates as now stored for this device; the request values stay untouched for the next device
					      String storedSaleDate = (String)devSysInfoRow.get("ENDOFSALEDATE");
					      String storedSupportDate = (String)devSysInfoRow.get("ENDOFSUPPORTDATE");

					      eolDO.set("NCMDeviceEOL", "FUTURE_EOL", false);
					      	if ((storedSaleDate != null && !storedSaleDate.isEmpty()) && (storedSupportDate != null && !storedSupportDate.isEmpty())) {
							  saleDate = formatter.parse(storedSaleDate);
		                      supportDate = formatter.parse(storedSupportDate);
		                      sale_date_mili = Long.valueOf(saleDate.getTime());
		                      support_date_mili = Long.valueOf(supportDate.getTime());
		                      Long current_mili_sec = Long.valueOf(System.currentTimeMillis());
		                      if (sale_date_mili.longValue() > current_mili_sec.longValue() && support_date_mili.longValue() > current_mili_sec.longValue()) {
		                          eolDO.set("NCMDeviceEOL", "FUTURE_EOL", true);
		                        }
		                      saleDate = null;
		                      supportDate = null;
							  sale_date_mili = null;
							  support_date_mili = null;
					      }
					      devSysInfoDO.merge(eolDO);

				      	  Row notEolRow = new Row("NCMDeviceNotEOL");
						  notEolRow.set("RESOURCEID", resourceId);
					      DataObject notEolDO = DataAccess.get("NCMDeviceNotEOL", notEolRow);

					      if (notEolDO.containsTable("NCMDeviceNotEOL")) {
					    	   notEolDO.deleteRow(notEolRow);
					      }
					      devSysInfoDO.merge(notEolDO);
				      }

					distDO.merge((DataObject)devSysInfoDO.clone());
			
					DataAccess.update(devSysInfoDO);
					updatedResourceIds.add(resourceId);

					NCMHardwarePropsUtil.checkPropertyChangeAndNotify
						(resourceId, currentFirmwareInfo, osType, osVersion);
				}
			}

			if (updatedResourceIds.size() == 0)
			{
				msgKey = "ncm.deviceSystemInfoUnauthorizedResources";
				isSuccess = false;
			}
			else if (updatedResourceIds.size() < resourceIds.length)
			{
				msgKey = "ncm.deviceSystemInfoUpdatePermittedResourcesSuccess";
			}

		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while updating device system information ", e);
			msgKey = "ncm.deviceSystemInfoUpdateFailure";
			isSuccess = false;
			NCMClientUtil.markTransactionForRollback();
		}
		
		
		if (updatedResourceIds.size() > 0)
		{
		    for (Long resId: updatedResourceIds){
			        LOGGER.log(Level.SEVERE, "Device system information has been successfully updated for : {0}", resId);
			      }
			String remoteIpAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
			ImportUsersUtil.userAudit(params.csUName, "N/A", remoteIpAddress, "", MessageFormat.format(NmsUtil.GetString("ncm.deviceSystemInfoUpdate.audit"), new Object[] { Integer.valueOf(updatedResourceIds.size()) }));
		
			if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation()))
			{
				NCMEEDataCollector.getInstance().distributeAddUpdateDobjDT(distDO, false, false);
			}
		}
		returnParams.put("isSuccess", Boolean.valueOf(isSuccess));
		returnParams.put("statusMsg", NmsUtil.GetString(msgKey));
		return returnParams;

	}
	
	private void updateProperty(DataObject devSysInfoDO, String tableName,String propertyName, String propertyValue) throws Exception
	{
		if ((propertyValue != null) && (!(propertyValue.isEmpty())))
			devSysInfoDO.set(tableName, propertyName, propertyValue);
	}
	
	
	public void handleRMMShortfall(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		HashMap resultMap = new HashMap();
	
		if (NmsUtil.isRMMCentral) 
		{
			
			try 
			{
				Long[] resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("DEVICE_IDS"));
				DataObject existing = DataAccess.get("NCMDeviceState", (Criteria) null);
				Iterator<Row> iterator = existing.getRows("NCMDeviceState");
				ArrayList<Long> existingResources = new ArrayList<>(); 
				while (iterator.hasNext()) {
					existingResources.add((Long) iterator.next().get("RESOURCEID"));
				}
				WritableDataObject dObj = new WritableDataObject();
				for (long resourceId : resourceIds) {
					if (! existingResources.contains(resourceId)) 
					{
						Row row = new Row("NCMDeviceState");
						row.set("RESOURCEID", resourceId);
						row.set("STATE", "DELETED");
						dObj.addRow(row);
					}
				}
				DataAccess.add(dObj);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			List<String> probeRegion = NCMEEUtil.getInstance().getRegionIds();
			String probeNames = String.join(",", probeRegion);
			MSPRequestDispatcher.getInstance().processRequest(req, res, probeNames, false);

		}
		else if (NmsUtil.isRMMProbe)
		{
			params.request.setAttribute("fromRMMShortFall", true);
			deleteDevice(params, req, res);
		}
		else
		{
			resultMap.put("statusMsg", I18N.getMsg("ncm.AuthorizationRestriction", new Object[0]));
			resultMap.put("isSuccess", false);
			params.resp.sendMapResponse(params, resultMap);
		}
	}
	
	private boolean isConfigUploadAutoApproved() {
	    boolean operatorAutoApproved = false;
	    try {
	      operatorAutoApproved = Boolean.valueOf(SystemProperties.getInstance().get("operator.uploadConfiguration.autoapproval")).booleanValue();
	      operatorAutoApproved = !(operatorAutoApproved);
	    } catch (Exception ex) {
	      operatorAutoApproved = true;
	    } 
	    return operatorAutoApproved;
	  }
}
