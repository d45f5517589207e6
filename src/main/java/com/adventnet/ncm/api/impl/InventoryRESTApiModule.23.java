package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.download.ScheduleDownloadClientUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMScheduleDownload;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {
	private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

	public Map uploadConfigDevices(ApiRequestParams params) throws Exception {

		HashMap details = new HashMap();

		String labelName = params.request.getParameter("LABEL_NAME");
		LOGGER.log(Level.FINE, "Label Name is : " + labelName);

		DownloadRequestUtil       						 downloadRequestUtil          		= DownloadRequestUtil.getInstance();
		DeviceChooserUtil  								 deviceChooserUtil 					= DeviceChooserUtil.getInstance();
		NCMUserMgmtUtil                                  ncmUserMgmtUtil                    = NCMUserMgmtUtil.getInstance();
		DeviceMgmtUtils        							 utils                              = DeviceMgmtUtils.getInstance();
		ScheduleDownloadClientUtil  					 scheduleDownloadClientUtil 		= ScheduleDownloadClientUtil.getInstance();

		boolean isSuccessMsg     =  false;
		String  msgKey          =  "ncm.LabelDownloadRequestSuccess";

		String dg_id_str           = params.request.getParameter("DEVICE_GROUP_ID");
		String[] resourceIds           = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("RESOURCE_ID"));

		if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, (Long.valueOf(params.csUId)))) {
             Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
             return rep;
        }

		try
		{
			boolean isApprovalNeeded=ncmUserMgmtUtil.isApprovalNeeded(params.csUId);
	        
	        if(isApprovalNeeded){
	            Set userPermissions=ITOMAAAUtil.getPermissionsForUser(params.csUId);
	            isApprovalNeeded=userPermissions.contains("ncmDevMgmtWrite")?false:userPermissions.contains("ncmDevMgmtRead")||userPermissions.contains("operatorAccess");

	        }

	        isApprovalNeeded= isApprovalNeeded?isConfigUploadAutoApproved(): isApprovalNeeded;

	        if(isApprovalNeeded){
	        	msgKey    = "ncm.LabelDownloadRequestSuccess" ;
				isSuccessMsg = true;
			    Long queryID = null;
				if( (dg_id_str != null) && (!dg_id_str.equals("null")) )
				{
					queryID =     deviceChooserUtil.getDeviceGroupSelectQueryID( new Long(dg_id_str) );
				}
				else
				{
					long[] resourceIdArr = NCMClientUtil.getAsArr(resourceIds);
					queryID   =     downloadRequestUtil.addSelectQueryForResourceIds(resourceIdArr);
				}
				DataObject dobj  = downloadRequestUtil.createLabelBasedDownloadRequest(labelName,queryID,params.csUId,params.request);
				LOGGER.log(Level.FINEST, "Request has been placed for download. {0}", dobj) ;

	        }
	        else if( scheduleDownloadClientUtil.isScheduledDownload(params.request) )
	        {
	            msgKey    = "ncm.ScheduledLabelDownloadOperationSuccess";
	            isSuccessMsg = true;

				long timeValue = scheduleDownloadClientUtil.getScheduledTime(params.request);
				String  comment    = params.request.getParameter("COMMENT");
	            String schName = timeValue + "_" + System.currentTimeMillis();

	            NCMScheduleDownload inst = NCMScheduleDownload.getInstance();

				DataObject taskInput = inst.getTaskInputForLabelBasedDownload( labelName );

				if( (dg_id_str != null) && (!dg_id_str.equals("null")) )
				{
				    Long dg_id = new Long( dg_id_str );
				    inst.createDownloadSchedule( schName, comment, taskInput,   dg_id , timeValue , Long.valueOf(params.csUId)); 
				}
				else
				{
					long[] resourceIdArr = NCMClientUtil.getAsArr(resourceIds);
				    inst.createDownloadSchedule( schName, comment, taskInput,   resourceIdArr, timeValue , Long.valueOf(params.csUId));
				}

	        }
		  else
		  {
			isSuccessMsg = true;
			msgKey    = NmsUtil.GetString("jsp.common.LabelBasedDownloadSuccess");

			for( int k = 0 ; k < resourceIds.length ; k++ )
			{
				Long resourceId = new Long( resourceIds[k] );
				utils.uploadConfigByLabel( resourceId, params.csUName, labelName, params.csUName, false );
			}

		  }

		}
		catch( Exception e )
		{
			LOGGER.log(Level.SEVERE, "Exception encountered while downloading config",e);
			msgKey    = "ncm.LabelBasedDownloadSuccess";
			isSuccessMsg = false;

			String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
			if(str != null)
			{
				msgKey = str;
			}
			else
			{
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			}
			NCMClientUtil.markTransactionForRollback();
		}

		details.put("statusMsg", NmsUtil.GetString(msgKey));
		details.put("isSuccess",isSuccessMsg);
		return details;

	}

	public void uploadConfigPreRenders(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, this.uploadConfigPreRenders(params));
	}

	public Map uploadConfigPreRenders(ApiRequestParams params) throws Exception {

		HashMap details = new HashMap();

		LOGGER.log(Level.FINEST,"processPreRendering called in NCMConfigDownloadViewController");

		NCMLookupUtil.getInstance().getPersistence();
		DeviceMgmtUtils        deviceMgmtUtils       = DeviceMgmtUtils.getInstance();

		String  draftIdStr        = params.request.getParameter("DRAFT_ID");
		String  versionIdStr     = params.request.getParameter("VERSION_ID");

		NCMUserMgmtUtil                                  ncmUserMgmtUtil                    = NCMUserMgmtUtil.getInstance();

		boolean isUploadNeedsApproval=ncmUserMgmtUtil.isApprovalNeeded(params.csUId);
        isUploadNeedsApproval= isUploadNeedsApproval?isConfigUploadAutoApproved(): isUploadNeedsApproval;
        details.put("DOWNLOAD_NEEDS_APPROVAL", isUploadNeedsApproval);

		if( draftIdStr == null )
		{
			Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromConfigVersion(  new Long(versionIdStr)  );
			try
	        {
	            deviceMgmtUtils.performStatusCheck( resourceId  );
	        }
	        catch( Exception e )
	        {
				String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
				details.put("CREDEN_VALUE", str);
	        }
			List notallowed_dwd_opr = deviceMgmtUtils.getNotSupportedBasicUploadOperations(  resourceId  );
			details.put("NOT_SUPPORTED_DOWNLOAD_OPERATIONS", notallowed_dwd_opr);
			details.put("DOWNLOAD_TYPE", "VERSION_BASED");
			details.put("CONFIG_ID", versionIdStr);
			String downloadAs = deviceMgmtUtils.getUploadAsOptionForVersion( new Long( versionIdStr ) );
			details.put("DOWNLOAD_AS", downloadAs);
			boolean dwdAllowed = deviceMgmtUtils.checkUploadSupported( new Long( versionIdStr ) );
			details.put("IS_DOWNLOAD_ALLOWED", dwdAllowed);
		}
		else
		{
			Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromDraftId(  Long.parseLong( draftIdStr )  );

			try
	        {
	            deviceMgmtUtils.performStatusCheck( resourceId  );
	        }
	        catch( Exception e )
	        {
				String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
			    details.put("CREDEN_VALUE", str);

	        }
			List notallowed_dwd_opr = deviceMgmtUtils.getNotSupportedBasicUploadOperations(  resourceId  );
			details.put("NOT_SUPPORTED_DOWNLOAD_OPERATIONS", notallowed_dwd_opr);
			details.put("DOWNLOAD_TYPE", "DRAFT_BASED");
			details.put("CONFIG_ID", draftIdStr);
			String downloadAs = deviceMgmtUtils.getUploadAsOptionForDraft( new Long( draftIdStr ) );
			details.put("DOWNLOAD_AS", downloadAs);
			details.put("IS_DOWNLOAD_ALLOWED", true);
		}

		return details;
	}

	public void exeUploadConfig(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, this.uploadConfig(params));
	}

	public Map uploadConfig(ApiRequestParams params) throws Exception {

		HashMap details = new HashMap();

		DeviceMgmtUtils						utils             			= DeviceMgmtUtils.getInstance();
		NCMScheduleDownload					scheduleDownload         	= NCMScheduleDownload.getInstance();
		NCMUserMgmtUtil                     ncmUserMgmtUtil         = NCMUserMgmtUtil.getInstance();
		DownloadRequestUtil               downloadRequestUtil               = DownloadRequestUtil.getInstance();

		boolean isSuccessMsg    = true;
		String  msgKey          = null;

		LOGGER.log(Level.FINEST, "processEvent called in NCMConfigDownloadViewController") ;

		boolean isUploadNeedsApproval=ncmUserMgmtUtil.isApprovalNeeded(params.csUId);
		if(isUploadNeedsApproval){
	            Set userPermissions=ITOMAAAUtil.getPermissionsForUser(params.csUId);
	            isUploadNeedsApproval=userPermissions.contains("ncmDevMgmtWrite")?false:userPermissions.contains("ncmDevMgmtRead")||userPermissions.contains("operatorAccess");

	        }
		isUploadNeedsApproval= isUploadNeedsApproval?isConfigUploadAutoApproved(): isUploadNeedsApproval;
		try
		{
			String  configIdStr   = params.request.getParameter("CONFIG_ID");
			String  downloadType = params.request.getParameter("DOWNLOAD_TYPE");
			String downloadAs    = params.request.getParameter("DOWNLOAD_AS");
        	String  comment = params.request.getParameter("COMMENT");

			if(downloadType.equals("VERSION_BASED"))
			{
				Long versionId      = new Long( configIdStr );
				Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromConfigVersion( versionId );
				if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, (Long.valueOf(params.csUId)))) {
                    Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                    return rep;
                }
    			long[] resourceIds = {resourceId}; 

		                 if(isUploadNeedsApproval){
		                    msgKey = "ncm.VersionDownloadRequestSuccess";
		                    details.put("statusMsg", NmsUtil.GetString(msgKey));
		                    details.put("isSuccess",isSuccessMsg);
		                    Long queryID = downloadRequestUtil.addSelectQueryForResourceIds(resourceIds);
		                    DataObject dobj = RESTApiQueryUtil.getInstance().createVersionBasedDownloadRequest(versionId, downloadAs, queryID, params.csUId);
		                    LOGGER.log(Level.FINEST, "Request has been placed for download. {0}", dobj) ;
		                }

		                else if (this.isScheduledDownload( params.request) )
				{
					msgKey     = "ncm.ScheduledVersionDownloadOperationSuccess";
					details.put("statusMsg", NmsUtil.GetString(msgKey));
					details.put("isSuccess",isSuccessMsg);
					DataObject taskInput = scheduleDownload.getTaskInputForVersionBasedDownload(versionId, downloadAs);
					long scheduleTimeValue = RESTApiQueryUtil.getInstance().getScheduledTime(params.request);
					scheduleDownload.createDownloadSchedule(scheduleTimeValue + "_" + System.currentTimeMillis(), comment, taskInput, resourceIds, scheduleTimeValue, Long.valueOf(params.csUId));
				}
				else
				{
					utils.uploadConfigByVersionId( versionId, params.csUName, downloadAs, params.csUName, false);
					msgKey     = "ncm.VersionUploadSuccess";
					details.put("statusMsg", NmsUtil.GetString(msgKey));
				}

			}
			else if(downloadType.equals("DRAFT_BASED"))
			{
				Long draftId    = new Long( configIdStr );
				Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromDraftId(draftId);
				if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, (Long.valueOf(params.csUId)))) {
                     Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                     return rep;
                }
    			long[] resourceIds = {resourceId}; 

		                  if(isUploadNeedsApproval){
		                    msgKey = "ncm.DraftDownloadRequestSuccess";
		                    details.put("statusMsg", NmsUtil.GetString(msgKey));
		                    details.put("isSuccess",isSuccessMsg);
		                    Long queryID = downloadRequestUtil.addSelectQueryForResourceIds(resourceIds);
		                    DataObject dobj = RESTApiQueryUtil.getInstance().createDraftBasedDownloadRequest(draftId, downloadAs, queryID, Long.valueOf(params.csUId), params.request);
		                    LOGGER.log(Level.FINEST, "Request has been placed for download. {0}", dobj) ;
		                } 

		                else if(this.isScheduledDownload( params.request))
	 			{
					msgKey                                  = "ncm.ScheduledDraftDownloadOperationSuccess";
					details.put("statusMsg", NmsUtil.GetString(msgKey));
					DataObject taskInput = scheduleDownload.getTaskInputForDraftBasedDownload(draftId, downloadAs);
					long scheduleTimeValue = RESTApiQueryUtil.getInstance().getScheduledTime(params.request);
					scheduleDownload.createDownloadSchedule(scheduleTimeValue + "_" + System.currentTimeMillis(), comment, taskInput, resourceIds, scheduleTimeValue, Long.valueOf(params.csUId));
					
				}
				else
				{
					utils.uploadConfigByDraftId(  resourceId, params.csUName, draftId, downloadAs, params.csUName, false );
					msgKey                                  = "ncm.DraftUploadSuccess";
					details.put("statusMsg", NmsUtil.GetString(msgKey));
				}

			}
		}
		catch( Exception e )
		{
			isSuccessMsg = false;
			LOGGER.log(Level.SEVERE, "Exception in Download draft to the device", e) ;

			String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
			if(str != null)
			{
				msgKey = str;
			}
			else
			{
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			}

			NCMClientUtil.markTransactionForRollback();
		}
		if( isSuccessMsg == false || isUploadNeedsApproval)
		{
			details.put("statusMsg", NmsUtil.GetString(msgKey));
		}
		details.put("isSuccessMsg",isSuccessMsg);
		return details;
	}

	public boolean isScheduledDownload( HttpServletRequest request )
	{
		String downloadOption = request.getParameter("DOWNLOAD_OPTION");
		if( (downloadOption != null) && ( downloadOption.equals("DOWNLOAD_LATER") ) )
		{
			return true;
		}
		return false;
	}

	public void updateHostNamefromFileImp(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, this.updateHostNamefromFileImp(params));
	}

	public Map updateHostNamefromFileImp(ApiRequestParams params) throws Exception {

		HashMap details = new HashMap();
		boolean isSuccessMsg = true;
		boolean isInvalidFile = false;
		boolean isAdminServer=NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
		String msg = "";
		try {

			InputStream fileContents = RESTApiQueryUtil.getInstance().getFileInputStream(params);
			if(fileContents==null){
				LOGGER.log(Level.SEVERE,"### Hostname file import - Imported file is invalid. ###");
				msg = NmsUtil.GetString("ncm.file.operationFailure");
				throw new NCMException(msg);
			}

			/*Server side validation of imported file starts here*/

			java.util.HashMap map;
			try {
				map =  RESTApiQueryUtil.getInstance().validateImportEditHostNamesFile(fileContents); // server side validation starts


				if (map != null && !map.isEmpty()) {
					isSuccessMsg = ((Boolean) map.get("isSuccess")).booleanValue();
					if (!isSuccessMsg) {
						msg = (String) map.get("statusMsg");
						LOGGER.log(Level.SEVERE,msg);
						throw new NCMException(msg);

					}
				}
			} catch (Exception ex) {
				isInvalidFile = true;
				throw ex;
			}

			/*Server side validation of imported file ends here*/


			//Fetch the corresponding Devices from FileIP and HostName entries
			if(isInvalidFile == false){
				SelectQuery queryImpl = NCMUserMgmtUtil.getInstance().getResourceSelectQuery(false);
				queryImpl.addSelectColumn(new Column("NEComponent", "*"));
				queryImpl.addSelectColumn(new Column("NEInterface", "*"));
				HashMap fileContentMap = (HashMap) map.get("FILE_CONTENT");
				Criteria criteria = new Criteria(new Column("IPv4Address", "ADDRESS"), fileContentMap.keySet().toArray(), 8);
				queryImpl.setCriteria(criteria);


				DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
				Row resRow = null;
				isSuccessMsg = dobj.containsTable("NCMDevices");
				if (!isSuccessMsg) {
					msg = NmsUtil.GetString("ncm.NoMatchingDeviceFound");
					LOGGER.log(Level.SEVERE,"### No matching device found ###");
					throw new NCMException(msg);
				} 


				details.put("RESOURCE_DO", dobj);
				details.put("HASHMAP_CONTENTS", map);

				HashMap resourceMap = new HashMap();
				java.util.ArrayList list = new java.util.ArrayList();
				Iterator itr = dobj.getRows("NCMDevices");
				while(itr.hasNext()){
					HashMap resourceDataMap = new HashMap();
					resRow = (Row) itr.next();
					Long resourceId = (Long) resRow.get("RESOURCEID");
					if(!isAdminServer && !NCMUserMgmtUtil.getInstance().isResourceAvailableForUser(params.csUId,resourceId)){
					    continue;
					}

					Join join = new Join("NEComponent", "NCMDevices", new String[]{"NETWORKELEMENTID"}, new String[]{"RESOURCEID"}, 2);
					Criteria ridCriteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceId, 0);
					Row neCompRow = dobj.getRow("NEComponent", ridCriteria, join);
					Object ifResId = neCompRow.get("RESOURCEID");

					join = new Join("IPv4Address", "NEInterface", new String[]{"ADDRESSID"}, new String[]{"NEINTERFACEADDRESSID"}, 2);
					ridCriteria = new Criteria(new Column("NEInterface", "RESOURCEID"), ifResId, 0);
					Row ipv4Row = dobj.getRow("IPv4Address", ridCriteria, join);
					String ipAddress = (String) ipv4Row.get("ADDRESS");
					String newName = (String) fileContentMap.get(ipAddress);

					//composing map for schedule
					resourceMap.put(resourceId,newName);

					//composing details map that will be sent to client
					resourceDataMap.put("resourceName", (String) resRow.get("RESOURCENAME"));
					resourceDataMap.put("resourceId",resourceId);
					resourceDataMap.put("ipAddress",ipAddress);
					resourceDataMap.put("newName", newName);
					list.add(resourceDataMap);
				} //end of while -- querying resourceIds
				details.put("Resource",list);
				HostNameUpdateScheduleThread hostNameUpdateScheduleTask = new HostNameUpdateScheduleThread(resourceMap); 
				NCMClientUtil.getInstance().getScheduledExecutor().schedule(hostNameUpdateScheduleTask,50,TimeUnit.MILLISECONDS);

				int deviceCount = 0;
				Iterator itr1         = dobj.getRows("NCMDevices");
				while(itr1.hasNext()){
					itr1.next();
					deviceCount++;
				}
				details.put("MATCHED_DEVICE_COUNT",new Integer(deviceCount));
			}//end of "if isInvalidFile ==false"
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in BulkEditHostNames ", e);
			isSuccessMsg = false;
		}

		try{
			if (isSuccessMsg == true) {
				
				msg= NmsUtil.GetString("ncm.HostFileImport") + " - " + NmsUtil.GetString("ncm.fileImport.Success");
				LOGGER.log(Level.FINEST, "EditHostName file entries are proper.");
				details.put("statusMsg", NmsUtil.GetString("ncm.UpdateHostNameOperationStart"));
				details.put("isSuccess",isSuccessMsg);
				this.updateHostNameFilePreRender(details);  // details map holds the resource DataObject and the map with the contents of the file.
				details.remove("HASHMAP_CONTENTS");
				details.remove("RESOURCE_DO");
			}
			else {
				msg = msg != null ? msg : NmsUtil.GetString("ncm.invalidFile");
				msg = NmsUtil.GetString("ncm.HostFileImport") + " - " + msg;
				details.put("statusMsg", NmsUtil.GetString(msg));
				details.put("isSuccess",isSuccessMsg);
				details.put("isInvalidFile",isInvalidFile);
			}

		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception while updating hostname details : " , e);
		}finally{
			
			ImportUsersUtil.userAudit(params.csUName, "N/A", params.request.getRemoteAddr() , NmsUtil.GetString("ncm.HostFileImport") , msg);
		}

		return details;
	}
}
