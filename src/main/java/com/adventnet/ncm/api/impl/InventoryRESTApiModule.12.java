package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMPersonalityConfigurationUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(InventoryRESTApiModule.class.getName());

	public Map getNCMDetails(Long resourceId, Long loginId) throws Exception {
		
		HashMap details = new HashMap();
		try {
			String sysloc = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String sysContact = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String lastopstat = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			long lastsuccess = 0L;
			String lastoptype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String lastOperationTime = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			boolean credential = false;
			String devtemp = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String model = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String series = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String osversion = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String ostype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String serialno = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String macaddr = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String imgfile = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

			if (resourceId == null || resourceId <= 0L) {
				details.put("SUMMARY_NOT_AVAILABLE", true);
				return details;
			}
			Row row = new Row("NCMDevices");
			row.set("RESOURCEID", resourceId);
			
			DataObject ncmDO = NCMClientUtil.getInstance().getNCMData(resourceId, loginId);
			if (ncmDO.isEmpty()) {
				LOGGER.log(Level.FINEST, "Could not retrieve NCMData for resource : " + resourceId);
				throw new NCMException("Could not retrieve NCMData for resource : " + resourceId);
			}


			String protocol = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			if (ncmDO.containsTable("NCMProtocolCombination")) {
				protocol = (String) ncmDO.getFirstValue("NCMProtocolCombination", "DISPLAYNAME");
			}
			if ("".equals(protocol) || protocol == null) { // No I18N
				protocol = NmsUtil.GetString("jsp.commonstr.NA");
			}
			details.put("PROTOCOL", protocol);

			String displayPersonality = NCMServerUtil.getPersonality(resourceId);
			DataObject topoDO = NCMPersonalityConfigurationUtil.getForPersonality(displayPersonality, row);
			topoDO.merge(ncmDO);
			ncmDO.merge(topoDO);
			
			SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
			sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
            DataObject eolDO =persistence.get(sq);
			Criteria eolCri=new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), resourceId,0);
			Row eolRowAdd=eolDO.getRow("NCMDeviceEOL",eolCri);
			if(eolRowAdd==null){
				details.put("ENDOFSALEDATE",NmsUtil.GetString("jsp.commonstr.NotAvailable"));
				details.put("ENDOFSUPPORTDATE", NmsUtil.GetString("jsp.commonstr.NotAvailable"));
			}
			else{
				String creatorendof_saleDate=(String) eolRowAdd.get("ENDOFSALEDATE");
				String creatorendof_supportDate=(String)eolRowAdd.get("ENDOFSUPPORTDATE");
				details.put("ENDOFSALEDATE",creatorendof_saleDate);
				details.put("ENDOFSUPPORTDATE", creatorendof_supportDate);
			}

			Row nedRow = ncmDO.getRow("NEDetails");
			if (nedRow != null) {
				sysloc = (String) nedRow.get("SYSTEMLOCATION");
				sysContact = (String) nedRow.get("SYSTEMCONTACT");
			/// checking for not available
				if ("".equals(sysloc) || sysloc == null|| "NA".equals(sysloc)) {
					sysloc = NmsUtil.GetString("jsp.commonstr.NotAvailable");	
				}
				if ("".equals(sysContact) || sysContact == null|| "NA".equals(sysContact)) {
					sysContact = NmsUtil.GetString("jsp.commonstr.NotAvailable");	
				}
			}
			details.put("SystemLocation", sysloc);
			details.put("SystemContact", sysContact);
			/// checks for last operation status
			
			Row opshRow = ncmDO.getRow("NCMOperationStateHolder");
			if (opshRow != null) {
				lastopstat = (String) opshRow.get("OPERATIONSTATUS");
				lastsuccess=(Long)opshRow.get("LASTOPERATIONTIME");
				lastoptype = (String) opshRow.get("OPERATIONTYPE");
				
			}
			details.put("LastOperationStatus", lastopstat);
            if(lastsuccess== -1 || lastsuccess == 0){
            	
            }else{
			 lastOperationTime = NCMClientUtil.getInstance().getFormatedDateString(lastsuccess);
            }
			details.put("LastSuccessfulOperationAt", lastOperationTime);
			details.put("LastOperationType", lastoptype);
			
/// checking for credential validity
			
			Row credRow = ncmDO.getRow("NCMCredentialValidity");
			if (credRow != null) {
				credential = (Boolean) credRow.get("VALIDITY");
			}
			details.put("CredentialValidity", credential);
			
			
			Row tempRow = ncmDO.getRow("NCMDeviceTemplate");
			if (tempRow != null) {
				devtemp = (String) tempRow.get("DISPLAYNAME");	
			}
			details.put("DeviceTemplateName", devtemp);
			
			Row ncmRow = ncmDO.getRow("NCMResource");
			if (ncmRow != null) {
				model = (String) ncmRow.get("MODEL");
				series = (String) ncmRow.get("SERIES");
				osversion = (String) ncmRow.get("OSVERSION");
				ostype = (String) ncmRow.get("OSTYPE");
				serialno = (String) ncmRow.get("SERIALNUMBER");
				macaddr = (String) ncmRow.get("MACADDRESS");
				imgfile= (String) ncmRow.get("IMAGEFILENAME");
				
			}
			
			details.put("Model", model);
			details.put("Series", series);
			details.put("OSVersion", osversion);
			details.put("OSType", ostype);
			details.put("SerialNo", serialno);
			details.put("MACAddress", macaddr);
			details.put("ImageFileName", imgfile);
			
			  SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResourceCustomColumn"));
			  queryImpl.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
			  queryImpl.setCriteria(new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), resourceId, 0));
			  DataObject dObj = persistence.get(queryImpl);
			  Row res_row=dObj.getRow("NCMResourceCustomColumn");
			  String value1 = NmsUtil.GetString("jsp.commonstr.NA");
			  String value2 = NmsUtil.GetString("jsp.commonstr.NA");
			  String value3 = NmsUtil.GetString("jsp.commonstr.NA");
			  
			  if(res_row!=null){
			  value1 =(String)res_row.get("COLUMNVALUE1");
			  if("".equals(value1)|| value1 == null){
				  value1 = NmsUtil.GetString("jsp.commonstr.NA");
			  }
		
			  value2 =(String)res_row.get("COLUMNVALUE2");
			  if("".equals(value2)|| value2 == null){
				  value2 = NmsUtil.GetString("jsp.commonstr.NA");
			  }
			  value3 =(String)res_row.get("COLUMNVALUE3");
			  if("".equals(value3)|| value3 == null){
				  value3 = NmsUtil.GetString("jsp.commonstr.NA");
			  }
			  details.put("showCustomColumn", true);
			  }
              else {
            	  details.put("showCustomColumn", false);
			  }
			  details.put("COLUMNVALUE1", value1);
			  details.put("COLUMNVALUE2", value2);
			  details.put("COLUMNVALUE3", value3);
			  dObj=NCMServerUtil.getCustomColumnDetails();
			  String colName1=NmsUtil.GetString("jsp.commonstr.NA");
			  String colName2=NmsUtil.GetString("jsp.commonstr.NA");
			  String colName3=NmsUtil.GetString("jsp.commonstr.NA");
			  if(!dObj.isEmpty())
			  {
				  colName1=(String)dObj.getFirstValue("NCMCustomColumnDetails", "COLUMNNAME1");
				  colName2=(String)dObj.getFirstValue("NCMCustomColumnDetails", "COLUMNNAME2");
				  colName3=(String)dObj.getFirstValue("NCMCustomColumnDetails", "COLUMNNAME3");
				  if(!(colName1.equals("") || colName1.equals("NA") || colName1.equals("[NA]")))
				  {
					  details.put("SHOWCOLUMN1",true); 
				  }
				  if(!(colName2.equals("") || colName2.equals("NA") || colName2.equals("[NA]")))
				  {
					  details.put("SHOWCOLUMN2",true); 
				  }
				  if(!(colName3.equals("") || colName3.equals("NA") || colName3.equals("[NA]")))
				  {
					  details.put("SHOWCOLUMN3",true); 
				  }
			  }
			  details.put("COLUMNNAME3", colName3);
			  details.put("COLUMNNAME2", colName2);
			  details.put("COLUMNNAME1", colName1);
			  
			  Row sysRow = ncmDO.getRow("NCMSyslogTrackingState");
			  String changedet=NmsUtil.GetString("jsp.commonstr.NotAvailable");
			  if(sysRow!=null){
				  changedet=(String)sysRow.get("STATE");
			  }
			  details.put("SyslogChangeDetection", changedet);
			 details.put("lastOperationDetails", new ReportRESTApiModule().devResponse(resourceId,null));
			 
			 Row sysLogRow = ncmDO.getRow("NCMDeviceSyslogTemplate");
			 if(sysLogRow != null){
				 details.put("syslogTemplateId", sysLogRow.get("TEMPLATE_ID"));
			 }
			 details.put("SyslogChangeDetection", changedet);
			 details.put("ncmDeviceID", resourceId);
			details.putAll(this.getDeviceActionsList(resourceId));
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return details;


	}


	public Map getConfigBackUpDetails(String name) {
		Map toRet = new HashMap();
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

			SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
			sq.addSelectColumn(new Column("NCMDevices", "*"));
			sq.addSelectColumn(new Column("NCMBackupStateHolder", "*"));
			sq.addJoin(new Join("NCMDevices", "NCMBackupStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.LEFT_JOIN));

			DataObject backupDO = persistence.get(sq);
			Criteria eolCri = new Criteria(new Column("NCMDevices", "RESOURCENAME"), name, 0);
			Row backupRow = backupDO.getRow("NCMBackupStateHolder", eolCri);
			if (backupRow != null) {
				toRet.put("ResourceID", backupRow.get("RESOURCEID"));
				toRet.put("BackUpStatus", backupRow.get("BACKUP_STATUS"));
				toRet.put("TimeStamp", backupRow.get("TIMESTAMP"));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}

	public void getDevConfiglets(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception {
		long deviceId = Long.valueOf(params.request.getParameter("deviceId"));
		//checking whether the resource is accessible
		if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(Long.valueOf(deviceId), Long.valueOf(params.csUId)))
		{
			NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
			return;
		}
		Long[] ids = {deviceId};
		params.resp.sendMapResponse(params, this.executeCustomTemplateHistory(params.userId, params.userName, ids));
	}//This is used to get all detailed info of all configlets history



	public Map executeCustomTemplateHistory(Long userId,String loginName,Long[] resourceId)throws Exception
	{
		Map resultMap=new HashMap();
		ArrayList ecth=new ArrayList();
		NCMLookupUtil.getInstance().getPersistence();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkExecutionStatus"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus","RESOURCEID"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus","EXECUTION_ID"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus","AUDIT_ID"));
		sq.addSelectColumn(new Column("NCMOperationAudit","MESSAGE"));
		sq.addSelectColumn(new Column("NCMOperationAudit","OPERATIONSTATUS"));
		sq.addSelectColumn(new Column("NCMOperationAudit","EXECUTEDON"));
		sq.addSelectColumn(new Column("NCMScriptExecution","TEMPLATE_NAME"));

		Join join1 = new Join("NCMBulkExecutionStatus", "NCMOperationAudit",new String[] {"AUDIT_ID"}, new String[] {"OPERATION_AUDIT_ID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		sq.addSelectColumn(new Column("NCMScriptExecution","*"));
		Join join2 = new Join("NCMBulkExecutionStatus","NCMScriptExecution",new String[] {"EXECUTION_ID"}, new String[] {"EXECUTION_ID"}, Join.INNER_JOIN);
		sq.addJoin(join2);
		Criteria cri1=new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"), resourceId, 8);
        sq.setCriteria(cri1);
		sq.addJoin(new Join("NCMScriptExecution", "NCMBulkExecution",new String[] {"EXECUTION_ID"}, new String[] {"EXECUTION_ID"},Join.LEFT_JOIN));
		sq.addSortColumn(new SortColumn(new Column("NCMOperationAudit","EXECUTEDON"), false));
		boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(userId);
		if (!isAdminServer)
		{

			Criteria cri = new Criteria(new Column("NCMBulkExecution", "LOGIN_NAME"), loginName, 0);
			sq.setCriteria(sq.getCriteria().and(cri));
		}
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds=null;
		try
		{
			conn = relapi.getConnection();


			ds = relapi.executeQuery(sq, conn);

			while(ds.next())
			{
				HashMap cth=new HashMap();
				cth.put("ExceutionId", ds.getValue("EXECUTION_ID"));
				cth.put("TemplateName",ds.getValue("TEMPLATE_NAME"));
				cth.put("rid",ds.getValue("RESOURCEID"));
				cth.put("AuditId", ds.getValue("AUDIT_ID"));
				cth.put("Description",ds.getValue("MESSAGE"));
				cth.put("Status",ds.getValue("OPERATIONSTATUS"));
				cth.put("ExecutedAt",ds.getValue("EXECUTEDON"));
				ecth.add(cth);
			}
			resultMap.put("gridData", ecth);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception is:",e);
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return resultMap;
	}
	
	public void getDevReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		long deviceId = Long.valueOf(params.request.getParameter("deviceId"));
		String reportType = params.request.getParameter("reportType");
		String serverName = params.request.getServerName();
		String ipAddress =  ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
		params.resp.sendMapResponse(params, (Map) this.reportGenerator(deviceId, reportType, serverName, params.userId, params.csUName, ipAddress));
	}
	
}
