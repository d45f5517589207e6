package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.AddResource;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMHardwarePropsUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler
{
	private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

	/**
	 * Method to update the summary details of the Device, such as host name, IP address, OS, model, series,
	 * system description, system location, custom columns and device template.
	 * @param params
	 * @return Hashmap
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public Map updateDevSummary(ApiRequestParams params) throws Exception
	{
		// Details is both the response and an echo of the submitted values. On failure after this
		// point it still carries those values, with isSuccess false.
		HashMap Details = new HashMap();
		// distMap collects everything written here, so a server with role 2 can send the same
		// edits to the central server when the installation is valid.
		HashMap distMap = new HashMap();
		boolean isSuccess = true;
		// dObjDist gathers a clone of each DataObject just before it is persisted. The clone is
		// merged first, so the snapshot matches what is written.
		DataObject dObjDist = new WritableDataObject();
		HttpServletRequest request = params.request; 
		if(NCMClientUtil.isDemo(params.userName))
		{
			Details.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
			Details.put("isSuccess", false);
			return Details;
		}		
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// RESOURCEID must be present and numeric. MODEL and SERIES are trimmed without a null
		// check, so all three are required request parameters.
		Long resourceId = new Long(request.getParameter("RESOURCEID"));

		if (!(NCMUserMgmtUtil.getInstance().isResourceAvailableForUser(params.csUId, resourceId)))
		{
			Details.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			Details.put("isSuccess", false);
			return Details;
		}
	

		String hostName = request.getParameter("HOSTNAME");
		String ipaddress = request.getParameter("IPADDRESS");
		String osVersion = request.getParameter("OSVERSION");
		String osType = request.getParameter("OSTYPE");
		String modelNo = request.getParameter("MODEL").trim();
		String seriesNo = request.getParameter("SERIES").trim();
		String systemDescription = request.getParameter("SYSTEMDESCRIPTION");
		String systemLocation = request.getParameter("SYSTEMLOCATION");
		String msgKey = "ncm.deviceDetailsUpdateSuccess";
		String column1Value = request.getParameter("COLUMNNAME1");
		String column2Value = request.getParameter("COLUMNNAME2");
		String column3Value = request.getParameter("COLUMNNAME3");
		String oldDeviceTempName = request.getParameter("OLD_TEMPLATE_NAME");
		String newDeviceTempName = request.getParameter("NEW_TEMPLATE_NAME");
		String[] validateFields =  {hostName,ipaddress,osVersion,osType,modelNo,seriesNo,systemDescription,systemLocation,column1Value,column2Value,column3Value,oldDeviceTempName,newDeviceTempName};
		
		// Every submitted text field is screened together, and its failure map is returned as is,
		// before anything is resolved or written.
		HashMap XSSDetails=RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields,"XSS Attempted in updateDevSummary");
		if((XSSDetails).get("isSuccess").equals(false)) {
			return XSSDetails;
		}

		// The IPADDRESS value may be a host name. It is resolved and replaced by its literal
		// address, so later comparisons and stored values always use the address form.
		try
		{
			ipaddress=InetAddress.getByName(ipaddress).getHostAddress();
		}
		catch(Exception e)
		{
			ipaddress=null;
			LOGGER.log(Level.SEVERE, "### Invalid hostname ###");
		}
		// An unresolvable address stops the request before any row is touched.
		if(ipaddress==null)
		{
			Details.put("statusMsg", NmsUtil.GetString("jsp.errorsg.44"));
			Details.put("isSuccess", false);
			return Details;
		}
		Details.put("HOSTNAME", hostName);
		Details.put("IPADDRESS", ipaddress);
		Details.put("OSVERSION", osVersion);
		Details.put("MODEL", modelNo);
		Details.put("SERIES", seriesNo);
		Details.put("OSTYPE", osType);
		String truncatedDesc = systemDescription;
		// A description longer than 25 characters is cut to its first 25 plus "..." for display.
		// For example, 30 characters become 28. The full text is still returned and stored.
		if(truncatedDesc.length() > 25)	truncatedDesc = systemDescription.substring(0, 25)+"...";
		Details.put("SystemDescriptionTruncated",truncatedDesc);
		Details.put("SYSTEMDESCRIPTION", systemDescription);
		Details.put("SYSTEMLOCATION", systemLocation);
		Details.put("COLUMNNAME1", column1Value);
		Details.put("COLUMNNAME2", column2Value);
		Details.put("COLUMNNAME3", column3Value);
		Details.put("NEW_TEMPLATE_NAME", newDeviceTempName);

		HashMap<String, String> currentFirmwareInfo = NCMHardwarePropsUtil.getFirmwareInfo(resourceId);
		// The audit entry is always recorded under this fixed user name, not params.userName.
		String userName="admin";
		String remoteipAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
		try
		{
			DataObject deviceDO = getDeviceDO(resourceId);
			// msgKey is reassigned before each stage, so the catch block reports the stage that
			// failed. A key still ending in "Success" is turned into its failure form there.
			msgKey = "ncm.ChangeHostNameFailure";
			Row resourceRow = (Row)deviceDO.getFirstRow("NCMDevices");
			// deviceDO changes stay in memory until the single persistence.update further down. An
			// early return in the IP branch therefore leaves the device rows unchanged.
			resourceRow.set("RESOURCENAME",hostName);
			deviceDO.updateRow((Row)resourceRow);

			msgKey = "ncm.ChangeIPAddressFailure";
			NCMCredentialUtil credentialUtil = NCMCredentialUtil.getInstance();
			DataObject snmpCSpecDO = credentialUtil.getSnmpConnectionSpec(resourceId);
			Row snmpCSpecRow = (Row)snmpCSpecDO.getFirstRow("SnmpConnectionSpec");
			String oldSnmpCSpecName = (String)snmpCSpecRow.get("ConnectionID");

			LOGGER.log(Level.FINEST, "Current SNMPConnectionSpec name = "+oldSnmpCSpecName);

			Row ipparamsRow = new Row("IPParameters");
			ipparamsRow.set("TransportParamsID",oldSnmpCSpecName); 
			ipparamsRow = (Row)snmpCSpecDO.findRow(ipparamsRow);
			String writeCommunity = (String)snmpCSpecRow.get("WriteCommunity");
			String readCommunity = (String)snmpCSpecRow.get("Community");
			Integer snmpVersion = (Integer)snmpCSpecRow.get("SnmpVersion");
			String oldIpAddress = (String)ipparamsRow.get("RemoteHost");
			Integer remotePort = (Integer)ipparamsRow.get("RemotePort");
			String subnetMask = (String) ipparamsRow.get("SubNetMask");

			// The connection rework runs only when the resolved address differs from the one
			// stored in IPParameters. Otherwise only the descriptive fields are updated.
			if(!ipaddress.equals(oldIpAddress))
			{ 
				AddResource addResourceUtil = AddResource.getInstance();

				// The first generated spec name is used only when no spec exists yet for the new
				// address. An existing unused spec overrides it below.
				String snmpCSpecName = (String)addResourceUtil.getSnmpCSpecNames(ipaddress).get(0);
				HashMap snmpCSpecMap = AddResource.getInstance().getSnmpConnectionSpecAvailability(ipaddress);

				if((Boolean)snmpCSpecMap.get("IS_AVAILABLE"))
				{
					LOGGER.log(Level.INFO, "SnmpConnectionSpec is already available in the inventory.");

					// A spec bound to another device means the address already belongs to a
					// different device, so the edit is refused. Nothing has been persisted at this
					// point.
					if((Boolean)snmpCSpecMap.get("IS_USED"))
					{
						LOGGER.log(Level.INFO, "SnmpConnectionSpec is available and used by some other device. So returning as such...");
						msgKey = "ncm.ChangeIPAddress_DuplicateDeviceFailure";
						Details.put("isSuccess", false);
						Details.put("statusMsg", NmsUtil.GetString(msgKey));
						return Details;
					}
					else
					{
						snmpCSpecName = (String)snmpCSpecMap.get("CONNECTION_SPEC_NAME");
						LOGGER.log(Level.INFO, "Reusing the existing unused SnmpConnectionSpec="+snmpCSpecName);

						DataObject newSpecDO = getSnmpConnectionSpecDO(snmpCSpecName);
						snmpCSpecRow = (Row)newSpecDO.getFirstRow("SnmpConnectionSpec");
						ipparamsRow = (Row)newSpecDO.getFirstRow("IPParameters");

						// The reused spec takes over the old spec's SNMP version, communities,
						// port and subnet mask, so only the address changes.
						snmpCSpecRow.set("SnmpVersion",snmpVersion);
						snmpCSpecRow.set("Community", readCommunity);
						snmpCSpecRow.set("WriteCommunity",writeCommunity);
						newSpecDO.updateRow(snmpCSpecRow);
						
						ipparamsRow.set("RemoteHost", ipaddress);
						ipparamsRow.set("RemotePort", remotePort);
						ipparamsRow.set("SubNetMask", subnetMask);
						newSpecDO.updateRow(ipparamsRow);

						DataObject dobjSend =(DataObject)newSpecDO.clone();
						dObjDist.merge(dobjSend);
						persistence.update(newSpecDO);
					}
				}
				else
				{
					LOGGER.log(Level.INFO, "Creating a new SnmpConnectionSpec="+snmpCSpecName);
					HashMap map = new HashMap();
					map.put("CONNECITON_SPEC_NAME", snmpCSpecName);
					map.put("REMOTEHOST", ipaddress);
					map.put("REMOTEPORT", remotePort);
					map.put("SNMP_VERSION", snmpVersion);
					map.put("READ_COMMUNITY", readCommunity);
					map.put("WRITE_COMMUNITY", writeCommunity);
					map.put("SUBNET_MASK", subnetMask);
					addResourceUtil.createSnmpConnectionSpec(map);
				}

				LOGGER.log(Level.INFO, "Deleting old ResourceConnection info");
				// All SnmpConnectionSpec rows of the old spec are removed, which detaches the
				// device from its old address.
				for(Iterator itr = snmpCSpecDO.getRows("SnmpConnectionSpec"); itr.hasNext();)
				{
					snmpCSpecDO.deleteRow((Row)itr.next());
				}
				DataObject dobjSend =(DataObject)snmpCSpecDO.clone();
				dObjDist.merge(dobjSend);
				persistence.update(snmpCSpecDO);

				LOGGER.log(Level.INFO, "Populating new ResourceConnection info");
				DataObject newSnmpCSpecDO = new WritableDataObject();
				// A fresh ResourceConnection row binds the device to the new spec. It goes into
				// distMap under its own key because it is an insert, not an update.
				Row resourceConRow = new Row("ResourceConnection");
				resourceConRow.set("RESOURCEID", resourceId);
				resourceConRow.set("CONNECTIONSPECID",snmpCSpecName);
				newSnmpCSpecDO.addRow(resourceConRow);
				distMap.put("DEV_EDIT_ADD_OBJECT",newSnmpCSpecDO);
				persistence.add(newSnmpCSpecDO);

				LOGGER.log(Level.INFO, "Updating the NEInterface table info");
				Row neInterfaceRow = (Row)deviceDO.getFirstRow("NEInterface");
				neInterfaceRow.set("INTERFACENAME", ipaddress); 
				deviceDO.updateRow(neInterfaceRow);

				Row neRow = (Row)deviceDO.getFirstRow("NetworkElement");
				neRow.set("NETWORKELEMENTNAME", ipaddress); 
				deviceDO.updateRow(neRow);

				LOGGER.log(Level.INFO, "Modifying the Interface name");
				Row interfaceRow = new Row("NCMDevices");
				interfaceRow.set("RESOURCEID", neInterfaceRow.get("RESOURCEID"));
				DataObject interfaceDO= persistence.get("NCMDevices",interfaceRow);
				interfaceRow = (Row) interfaceDO.findRow(interfaceRow);
				interfaceRow.set("RESOURCENAME", "IF_"+ipaddress);
				interfaceDO.updateRow(interfaceRow);
				dobjSend =(DataObject)interfaceDO.clone();
				dObjDist.merge(dobjSend);
				persistence.update(interfaceDO);

				LOGGER.log(Level.INFO, "Modifying the IPv4Address info");
				Row ipv4addressRow = (Row)deviceDO.getFirstRow("IPv4Address");
				ipv4addressRow.set("ADDRESS", ipaddress);
				deviceDO.updateRow(ipv4addressRow);
				
				LOGGER.log(Level.INFO, "Modifying the CLITransportParameters info");
				DataObject cliCSpecDO = credentialUtil.getCLIConnectionSpec(resourceId);
				// The CLI spec is saved only when it has a RemoteHost property
				for(Iterator iter = cliCSpecDO.getRows("CLITransportParameters"); iter.hasNext();)
				{
					Row currentRow = (Row)iter.next();
					String propName = (String)currentRow.get("PropertyName");
					if(propName.equals("RemoteHost"))
					{
						currentRow.set("PropertyValue", ipaddress);
						cliCSpecDO.updateRow(currentRow);
						dobjSend =(DataObject)cliCSpecDO.clone();
						dObjDist.merge(dobjSend);
						persistence.update(cliCSpecDO);
						break;
					}
				}
			}
			else
			{
				LOGGER.log(Level.FINEST, "IPAddress is not changed. So returning as such....");
			}
			LOGGER.finest("DeviceDO before updating : "+ deviceDO);
			DataObject dobjSend =(DataObject)deviceDO.clone();
			dObjDist.merge(dobjSend);
			persistence.update(deviceDO);

			msgKey = "ncm.deviceDetailsUpdateSuccess";
			Row ncmResource = new Row("NCMResource");
			ncmResource.set("RESOURCEID", resourceRow.get("RESOURCEID"));
			DataObject resourceDO = persistence.get("NCMResource", ncmResource);
			resourceDO.set("NCMResource","SERIES",seriesNo);
			resourceDO.set("NCMResource","MODEL",modelNo);
			resourceDO.set("NCMResource","OSVERSION",osVersion);
			resourceDO.set("NCMResource","OSTYPE",osType);
			// A template change points the device at the new template. It also marks the device
			// NOTREADY and its credentials invalid, so they have to be validated again for the new
			// template.
			if(!oldDeviceTempName.equals(newDeviceTempName)) {
				msgKey = "ncm.deviceModelUpdateSuccess";
				SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
				sq.addSelectColumn(new Column("NCMDeviceTemplate","*"));										  
				sq.addJoin(new Join("NCMDeviceTemplate", "NCMDevicePersonality", new String[] { "DEVICETEMPLATEID"}, new String[] { "DEVICETEMPLATEID"},2));
				sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID"}, new String[] { "PERSONALITYID"},2));
				Criteria criteria = new Criteria(new Column("NCMDeviceTemplate","TEMPLATENAME"), newDeviceTempName,0);
				sq.setCriteria(criteria);
				DataObject templateDO = persistence.get(sq);
				// This assumes a template with this name exists and has a personality. An empty
				// result fails here and is reported with the failure form of
				// "ncm.deviceModelUpdateSuccess".
				Long deviceTemplateId = (Long)templateDO.getFirstValue("NCMDeviceTemplate","DEVICETEMPLATEID");
				Details.put("templateName", templateDO.getFirstValue("NCMDeviceTemplate","DISPLAYNAME"));

				SelectQuery select = new SelectQueryImpl(new Table("NCMResourcesInfo"));
				select.addSelectColumn(new Column("NCMResourcesInfo","*"));
				select.addSelectColumn(new Column("NCMResourceStateHolder","*"));
				select.addSelectColumn(new Column("NCMCredentialValidity","*"));
				select.addJoin(new Join("NCMResourcesInfo", "NCMResourceStateHolder", new String[] { "RESOURCEID"}, new String[] { "RESOURCEID"},2));
				select.addJoin(new Join("NCMResourceStateHolder", "NCMCredentialValidity", new String[] { "RESOURCEID"}, new String[] { "RESOURCEID"},2));
				criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId,0);
				select.setCriteria(criteria);
				DataObject dataObject = persistence.get(select);
				Row row1 = dataObject.getFirstRow("NCMResourcesInfo");
				row1.set("DEVICETEMPLATEID",deviceTemplateId);
				Row row2 = dataObject.getFirstRow("NCMResourceStateHolder");
				row2.set("STATUS", "NOTREADY");
				Row row3 = dataObject.getFirstRow("NCMCredentialValidity");
				row3.set("VALIDITY", Boolean.FALSE);
				dataObject.updateRow(row1);
				dataObject.updateRow(row2);
				dataObject.updateRow(row3);
				dobjSend = (DataObject)dataObject.clone();
				dObjDist.merge(dobjSend);
				persistence.update(dataObject);
			}
			LOGGER.finest("Resource DO before updating : "+ resourceDO);
			dobjSend =(DataObject)resourceDO.clone();
			dObjDist.merge(dobjSend);
			persistence.update(resourceDO);

			ncmResource = new Row("NEDetails");
			ncmResource.set("RESOURCEID", resourceRow.get("RESOURCEID"));
			resourceDO = persistence.get("NEDetails", ncmResource);
			resourceDO.set("NEDetails","SYSTEMDESCRIPTION",systemDescription);
			resourceDO.set("NEDetails","SYSTEMLOCATION",systemLocation);
			dobjSend =(DataObject)resourceDO.clone();
			dObjDist.merge(dobjSend);
			persistence.update(resourceDO);
			Criteria cri = new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), resourceId, 0); // Custom column
			DataObject cusDobj = NCMServerUtil.getResourceCustomColumnValues();
			// The custom column row is looked up in the full value set. The device gets a new row
			// when it has none yet.
			Row res_row= cusDobj.getRow("NCMResourceCustomColumn", cri);

			boolean res_row_null_check = false;
			if (res_row == null) {
				res_row = new Row("NCMResourceCustomColumn");
				res_row.set("RESOURCEID", resourceId);
				res_row_null_check = true;
			}

			// An empty custom value is stored as the localized "NA" text. A missing (null)
			// parameter is not replaced.
			if ("".equalsIgnoreCase(column1Value))
				column1Value = NmsUtil.GetString("jsp.commonstr.NA");

			if ("".equalsIgnoreCase(column2Value))
				column2Value = NmsUtil.GetString("jsp.commonstr.NA");

			if ("".equalsIgnoreCase(column3Value))
				column3Value = NmsUtil.GetString("jsp.commonstr.NA");

			res_row.set("COLUMNVALUE1",column1Value);
			res_row.set("COLUMNVALUE2",column2Value);
			res_row.set("COLUMNVALUE3",column3Value);

			if(res_row_null_check)
			{
				cusDobj.addRow(res_row);
			}
			else
			{
				cusDobj.updateRow(res_row);
			}
			dobjSend =(DataObject)cusDobj.clone();
			dObjDist.merge(dobjSend);
			persistence.update(cusDobj);

			// The audit entry and the firmware change check run only after every write has
			// succeeded.
			ImportUsersUtil.userAudit(userName, "N/A", remoteipAddress, "", MessageFormat.format(NmsUtil.GetString("ncm.deviceprop.editdevice.details"), new Object[] { hostName }) );

			NCMHardwarePropsUtil.checkPropertyChangeAndNotify(resourceId, currentFirmwareInfo, osType, osVersion);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while editing device details ",e);
			if (msgKey.endsWith("Success"))
			{
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			}

			isSuccess = false;
			// Any failure marks the surrounding transaction for rollback, so earlier persistence
			// calls in this method are not meant to stand alone.
			NCMClientUtil.markTransactionForRollback();
		}
		Details.put("isSuccess", isSuccess);
		Details.put("statusMsg", NmsUtil.GetString(msgKey));

		distMap.put("DEV_EDIT_UPDATE_OBJECT",dObjDist);
		// The collected changes are forwarded even when the edit failed, if the role and
		// installation checks pass.
		if(NmsUtil.getServerRole() == 2) 
		{
			if( NCMEEUtil.getInstance().isValidInstallation())
				NCMEEDataCollector.getInstance().sendEditDeviceDetToCentral(distMap);
		}

		return Details; 
	}
	
	/**
	 * Loads a connection spec together with its IPParameters row, matched on ConnectionID, so both
	 * can be updated in one DataObject.
	 */
	private DataObject getSnmpConnectionSpecDO(String cspecName) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("SnmpConnectionSpec"));
		sq.addSelectColumn(new Column("SnmpConnectionSpec", "*"));
		sq.addSelectColumn(new Column("IPParameters", "*"));

		Join join = new Join("SnmpConnectionSpec", "IPParameters",
				new String[] { "ConnectionID" }, new String[] { "TransportParamsID" }, 2);
		sq.addJoin(join);

		Criteria cri = new Criteria(
				new Column("SnmpConnectionSpec", "ConnectionID"), cspecName,
				0);

		sq.setCriteria(cri);
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/**
	 * Loads the device with its NEComponent, interface and IPv4 address rows, plus its NEContext
	 * and NetworkElement rows. The IP change branch expects NEInterface, NetworkElement and
	 * IPv4Address rows to be present.
	 */
	private DataObject getDeviceDO(Long resourceId) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices","*"));
		sq.addSelectColumn(new Column("IPv4Address","*"));
		sq.addSelectColumn(new Column("NEContext","*"));
		sq.addSelectColumn(new Column("NetworkElement","*"));
		sq.addSelectColumn(new Column("NEInterface","*"));

		Join join =new Join("NCMDevices", "NEComponent",new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" },2);
		sq.addJoin(join);

		join=new Join("NEComponent", "NEInterface",new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },2);
		sq.addJoin(join);

		join=new Join("NEInterface", "IPv4Address",new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" },2);
		sq.addJoin(join);

		join=new Join("NCMDevices", "NEContext",new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" },1);
		sq.addJoin(join);

		join=new Join("NCMDevices", "NetworkElement",new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },1);
		sq.addJoin(join);



		Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId,0);
		sq.setCriteria(criteria);
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/**
	 * Sends the result of checkIPAvailable straight back as a map response. The req and res
	 * arguments are not used.
	 */
	public void isIPAvailable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		params.resp.sendMapResponse(params, checkIPAvailable(params));
	}

}
