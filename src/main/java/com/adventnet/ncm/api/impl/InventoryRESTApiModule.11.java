package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.NCMConfigletDBUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.NCMPersonalityConfigurationUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * REST handler that builds the inventory summary for one NCM device as a single map of nested maps
 * and lists.
 */
public class InventoryRESTApiModule extends DefaultApiHandler {

	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(InventoryRESTApiModule.class.getName());

	

	/**
	 * Returns one of two shapes. For a null or non-positive resourceId it returns only
	 * {SUMMARY_NOT_AVAILABLE=true}. Otherwise it returns the outer map, with the per-device fields
	 * nested under "devDetails". Throws NCMException when no NCM data exists for the device.
	 */
	public Map devDetails(Long resourceId,Long loginId) throws Exception {
		// Outer response map. Most keys are added later, after the device fields in "details" are
		// filled in.
		HashMap hdetails = new HashMap();
		Persistence persistence =NCMLookupUtil.getInstance().getPersistence();

		HashMap details = new HashMap();
		// A resourceId of 0 or less counts as no device, the same as null.
		if(resourceId != null && resourceId > 0){
			details.put("SUMMARY_NOT_AVAILABLE", false);
			// Key-only row, used only to look up the personality configuration for this device.
			Row row = new Row("NCMDevices");
			row.set("RESOURCEID", resourceId);
			DataObject ncmDO = NCMClientUtil.getInstance().getNCMData(resourceId,loginId);
			if(ncmDO.isEmpty())
			{
				LOGGER.log(Level.FINEST, "Could not retrieve NCMData for resource : "+resourceId);
				throw new NCMException("Could not retrieve NCMData for resource : "+resourceId);
			}
			else
			{
				String protocol = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String temp1;
				if(ncmDO.containsTable( "NCMProtocolCombination" ))
				{ 
					temp1 = (String)ncmDO.getFirstValue("NCMProtocolCombination", "DISPLAYNAME");
					protocol=temp1;
				}
				// Both a missing protocol table and a null or empty display name fall back to "NA"
				// here. The first fallback value is replaced only if the table exists.
				if("".equals(protocol) || protocol == null)
				{
					protocol = NmsUtil.GetString("jsp.commonstr.NA");
				}
				details.put("PROTOCOL", protocol);

				String vendor = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				Row vendRow= ncmDO.getRow("NCMVendor");
				if (vendRow != null)
				{
					vendor = (String)vendRow.get("VENDORNAME");
				} 
				details.put("vendorName", vendor);

				String tagName="";
				if(ncmDO.containsTable( "NCMTagResource" ))
				{
					Row tagRow = ncmDO.getRow("NCMTag");
					if (tagRow != null)
					{
						tagName = (String)tagRow.get("DISPLAYNAME");
					}
					details.put("tagName", tagName);
					details.put("isTagAssociated", true);
				}
				else
				{
					details.put("isTagAssociated", false);
				}
				String displayPersonality= NCMServerUtil.getPersonality(resourceId);
				// The merges run in both directions, so ncmDO also holds the personality tables.
				// The hardware lookup further down reads from ncmDO, and the template query reads
				// NCMPersonality from topoDO.
				DataObject topoDO = NCMPersonalityConfigurationUtil.getForPersonality(displayPersonality,row);
				topoDO.merge(ncmDO);
				ncmDO.merge(topoDO);
				Criteria cri = new Criteria(new Column("NCMResourceCustomColumn","RESOURCEID"),resourceId,QueryConstants.EQUAL);
				// This is one lookup across all resources, filtered in memory to this device's
				// row.
				DataObject cusDobj=NCMServerUtil.getResourceCustomColumnValues();
				Row res_row = cusDobj.getRow("NCMResourceCustomColumn",cri);
				String value1 = NmsUtil.GetString("jsp.commonstr.NA");
				String value2 = NmsUtil.GetString("jsp.commonstr.NA");
				String value3 = NmsUtil.GetString("jsp.commonstr.NA");

				// cusDobj is reused from here on. It now holds the global custom column defaults
				// and names, not the per-resource values.
				cusDobj = NCMServerUtil.getCustomColumnDetails();

				// Each per-device value that is null, empty or "NA" falls back to the global
				// default from NCMCustomColumnDetails. When no defaults exist it stays "NA".
				if(res_row!=null){
					value1 = (String) res_row.get("COLUMNVALUE1");
					if(("".equals(value1)) || (value1 == null) || (value1.equals(NmsUtil.GetString("jsp.commonstr.NA")))){
						if(cusDobj.isEmpty()){
							value1 = NmsUtil.GetString("jsp.commonstr.NA");
						}else{
							value1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1");
						}
					}
					value2 = (String) res_row.get("COLUMNVALUE2");
					if(("".equals(value2)) || (value2 == null) || (value2.equals(NmsUtil.GetString("jsp.commonstr.NA")))){
						if(cusDobj.isEmpty()){
							value2 = NmsUtil.GetString("jsp.commonstr.NA");
						}else{
							value2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");
						}
					}
					value3 = (String) res_row.get("COLUMNVALUE3");
					if(("".equals(value3)) || (value3 == null) || (value3.equals(NmsUtil.GetString("jsp.commonstr.NA")))){
						if(cusDobj.isEmpty()){
							value3 = NmsUtil.GetString("jsp.commonstr.NA");
						}else{
							value3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");
						}
					}
					details.put("showCustomColumn", true);
				}else if(!cusDobj.isEmpty()){
					value1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1");
					value2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");
					value3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");
					details.put("showCustomColumn", true);
				} else {
					details.put("showCustomColumn", false);
				}
				details.put("COLUMNVALUE1",value1);
				details.put("COLUMNVALUE2",value2);
				details.put("COLUMNVALUE3",value3);
				String colName1 = NmsUtil.GetString("jsp.customcolumn.CustomColumn1");
				String colName2 = NmsUtil.GetString("jsp.customcolumn.CustomColumn2");
				String colName3 = NmsUtil.GetString("jsp.customcolumn.CustomColumn3");
				if(!cusDobj.isEmpty() ){
					colName1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME1");
					colName2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME2");
					colName3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME3");
				}

				// A column is shown only once its name differs from the built-in default label.
				// When not shown, the SHOWCOLUMN key is absent rather than false.
				if(!((colName1.equals(NmsUtil.GetString("jsp.customcolumn.CustomColumn1"))))){
					details.put("SHOWCOLUMN1",true);
				}
				if(!(colName2.equals(NmsUtil.GetString("jsp.customcolumn.CustomColumn2")))){
					details.put("SHOWCOLUMN2",true);
				}
				if(!(colName3.equals(NmsUtil.GetString("jsp.customcolumn.CustomColumn3")))){
					details.put("SHOWCOLUMN3",true);
				}
				details.put("COLUMNNAME3",colName3);
				details.put("COLUMNNAME2",colName2);
				details.put("COLUMNNAME1",colName1);
				

				String fileformat = (String)DeviceMgmtUtils.getInstance().getFileFormatDO(resourceId).getFirstValue("NCMConfigFileFormat", "FILEFORMAT");

				details.put("fileformat",fileformat);
				// Every NCMDeviceEOL row is read, and this device's row is picked out in memory.
				SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
				sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
				DataObject eolDO = persistence.get(sq);
				Criteria eolCri = new Criteria(new Column("NCMDeviceEOL","RESOURCEID"),resourceId,QueryConstants.EQUAL);
				Row eolRowAdd=eolDO.getRow("NCMDeviceEOL",eolCri);
				if (eolRowAdd==null) {
					details.put("ENDOFSALEDATE",NmsUtil.GetString("jsp.commonstr.NotAvailable"));
					details.put("ENDOFSUPPORTDATE",NmsUtil.GetString("jsp.commonstr.NotAvailable"));
				}else {
					String creatorendof_saleDate = (String)eolRowAdd.get("ENDOFSALEDATE");
					String creatorendof_supportDate =(String)eolRowAdd.get("ENDOFSUPPORTDATE");
					details.put("ENDOFSALEDATE",creatorendof_saleDate);
					details.put("ENDOFSUPPORTDATE",creatorendof_supportDate);
				}
				//Get the details of Device
				Row resRow = ncmDO.getRow("NCMDevices");

				Row ipRow = ncmDO.getRow("IPv4Address");

				Row tempRow = ncmDO.getRow("NCMDeviceTemplate");

				Row ncmRow = ncmDO.getRow("NCMResource");

				Row credRow = ncmDO.getRow("NCMCredentialValidity");

				Row opshRow = ncmDO.getRow("NCMOperationStateHolder");

				Row sysRow = ncmDO.getRow("NCMSyslogTrackingState");

				Row managRow = ncmDO.getRow("ManagedStateHolder");

				String ipaddr = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (ipRow != null)
				{
					ipaddr = (String)ipRow.get("ADDRESS");
				}
				details.put("IPAddress", ipaddr);

				//add OPM Details
				Map opmdetails = APIDBUtil.getInstance().getOPMDetails(ipaddr);
				String ip = (String)opmdetails.get("IPAddress");
				hdetails.put("isOPMDevice",ip !=null);
				hdetails.put("moid", opmdetails.get("Moid"));
				//check if ip address exists
				if(ip!=null){
					//Get device name
					hdetails.put("opmDeviceName", opmdetails.get("Name"));
					//Get availability data for the device
					List graphData =APIUtil.getInstance().getAvailGraphDataForDevice((String)opmdetails.get("Name"));
					hdetails.put("availability",graphData);
				}

				String hostname = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String devtype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (resRow != null)
				{
					hostname = (String)resRow.get("RESOURCENAME");
					devtype = (String)resRow.get("DISPLAYTYPE");
				}
				details.put("HostName", hostname);
				details.put("DeviceType", devtype);

				String devtemp = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String templateName="";
				if (tempRow != null)
				{
					devtemp = (String)tempRow.get("DISPLAYNAME");
					templateName=(String)tempRow.get("TEMPLATENAME");
					Long deviceTemplateId  = (Long)tempRow.get("DEVICETEMPLATEID");

					Map restDetailsMap = NCMConfigletDBUtil.getInstance().getRESTTemplateDetails(deviceTemplateId);
					details.putAll(restDetailsMap);

					// restDetailsMap must contain "restEnabled" as a Boolean. The unboxing here
					// fails on null.
					if((Boolean)restDetailsMap.get("restEnabled"))
					{
						details.put("hasRESTCredentials", NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId));
					}
				}

				Long personalityID = (Long)topoDO.getFirstValue("NCMPersonality", "PERSONALITYID");
				SelectQuery sq1 = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
				sq1.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
				// Lists the non-deprecated templates that belong to the same personality as this
				// device. The result fills the "DeviceTemplates" choices.
				sq1.addJoin(new Join("NCMDeviceTemplate","NCMDevicePersonality", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, Join.INNER_JOIN));
				sq1.addJoin(new Join("NCMDevicePersonality","NCMPersonality", new String[] {"PERSONALITYID"}, new String[] {"PERSONALITYID"}, Join.INNER_JOIN));		
				sq1.setCriteria(new Criteria(new Column("NCMPersonality", "PERSONALITYID"),personalityID,QueryConstants.EQUAL).and(new Column("NCMDeviceTemplate","IS_DEPRICATED"),false,QueryConstants.EQUAL));

				DataObject templateDO = persistence.get(sq1);

				Row rowTemp = null;
				List devTypeList = new ArrayList();


				Iterator itr=templateDO.getRows("NCMDeviceTemplate");
				while(itr.hasNext())
				{
					rowTemp=(Row) itr.next();    
					String templateName1=(String)rowTemp.get("TEMPLATENAME");
					String templateDispName = (String)rowTemp.get("DISPLAYNAME");

					Map mapTemp = new HashMap();
					mapTemp.put("templateName",templateName1);
					mapTemp.put("templateDispName",templateDispName);

					devTypeList.add(mapTemp);
				}
				details.put("DeviceTemplates",devTypeList);
				details.put("templateName",templateName);
				details.put("DeviceTemplateName",devtemp);

				String model = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String series = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String osversion = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String ostype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String serialno = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String macaddr = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String imgfile = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (ncmRow != null)
				{
					model = (String)ncmRow.get("MODEL");
					series = (String)ncmRow.get("SERIES");
					osversion = (String)ncmRow.get("OSVERSION");
					ostype = (String)ncmRow.get("OSTYPE");
					serialno = (String)ncmRow.get("SERIALNUMBER");
					macaddr = (String)ncmRow.get("MACADDRESS");
					imgfile = (String)ncmRow.get("IMAGEFILENAME");

				}
				details.put("Model", model);
				details.put("Series", series);
				details.put("OSVersion", osversion);
				details.put("OSType", ostype);
				details.put("SerialNo", serialno);
				details.put("MACAddress", macaddr);
				details.put("ImageFileName", imgfile);

				boolean credential = false;
				if (credRow != null)
				{
					// VALIDITY and MANAGED are unboxed. A row that is present with a null value
					// would throw.
					credential = (Boolean)credRow.get("VALIDITY");
				}

				details.put("CredentialValidity", credential);


				boolean managed = false;
				if (managRow != null)
				{
					managed = (Boolean)managRow.get("MANAGED");
				}
				NCMUserMgmtUtil.getInstance().isAdminServer(loginId);
				details.put("managed", managed);

				String cred = "Apply Credentials";
				String imgUrl = "/apiclient/fluidicv2/img/ncm/notready_ico.gif";
				String credTitle = "ncm.device.summary.applycred.title";
				final boolean validCredentials = credential;
				// Order matters here: an unmanaged device overrides the credential result and
				// always shows an empty label with the disabled icon.
				if (validCredentials) {
					cred = protocol;
					imgUrl = "/apiclient/fluidicv2/img/ncm/ready_ico.gif";
					credTitle = "ncm.device.summary.updatecred.title";
				}
				if (!managed){
					cred="";
					imgUrl = "/apiclient/fluidicv2/img/ncm/icon_disable.gif";
				}
				details.put("cred", cred);
				details.put("imgUrl",imgUrl);
				details.put("credTitle" , NmsUtil.GetString(credTitle));
				String lastopstat = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				long lastsuccess = 0;
				String lastoptype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (opshRow != null)
				{
					lastopstat = (String)opshRow.get("OPERATIONSTATUS");
					// LASTOPERATIONTIME is unboxed. Both 0 and -1 are treated as "no successful
					// operation yet" in the check below.
					lastsuccess = (Long)opshRow.get("LASTOPERATIONTIME");
					lastoptype = (String)opshRow.get("OPERATIONTYPE");

				}
				details.put("LastOperationStatus", lastopstat);
				String lastOperationTime = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if((lastsuccess !=-1) && (lastsuccess !=0)) {
					lastOperationTime = NCMClientUtil.getInstance().getFormatedDateString(lastsuccess);
				}
				details.put("LastSuccessfulOperationAt", lastOperationTime);

				details.put("LastOperationType", lastoptype);

				String changedet = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (sysRow != null)
				{
					changedet = (String)sysRow.get("STATE");
				}
				details.put("SyslogChangeDetection", changedet);

				// resRow is dereferenced here without a null check, unlike the earlier use.
				String personality = (String)resRow.get("DISPLAYTYPE");
				NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
				String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);
				hdetails.put("HardwareValue", hardwareDetailsList(ncmDO, hardwareTableName));




				String sysloc = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String sysdes = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				Row nedRow = ncmDO.getRow("NEDetails");
				if(nedRow != null){
					sysloc = (String)nedRow.get("SYSTEMLOCATION");
					if ("".equals(sysloc) || sysloc == null)
					{
						sysloc = NmsUtil.GetString("jsp.commonstr.NotAvailable");
					}

					sysdes = (String)nedRow.get("SYSTEMDESCRIPTION");
					if ("".equals(sysdes) || sysdes == null)
					{
						sysdes = NmsUtil.GetString("jsp.commonstr.NotAvailable");
					}
				}
				// A description that is literally "Not Available" is swapped for the localized
				// text.
				if(sysdes.equals("Not Available")){
					sysdes = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				}
				String truncatedDesc = sysdes;
				// Keeps the first 25 characters and adds "...". For example, a 40-character
				// description becomes 28 characters.
				if(sysdes.length() > 25 ){
					truncatedDesc = sysdes.substring(0,25)+"...";
				}
				details.put("SystemLocation", sysloc);
				details.put("SystemDescriptionTruncated", truncatedDesc);
				details.put("SystemDescription", sysdes);

				String profileName = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
				// The first five characters of the profile name are dropped. A non-null name
				// shorter than 5 characters would throw.
				details.put("AssocSNMPProfile", profileName == null ? "" : profileName.substring(5));

				HashMap configCountMap = NCMClientUtil.getInstance().getConfigCount(new Long(resourceId));
				int draftCount = NCMClientUtil.getInstance().getDraftCount(new Long(resourceId));
				// The count map must contain both keys as Integer. A missing key fails on
				// unboxing.
				int runningCount = (Integer) configCountMap.get("RUNNING_COUNT");
				int startupCount = (Integer) configCountMap.get("STARTUP_COUNT");
				Map confDetails = RESTApiQueryUtil.getInstance().getDetailforResId(resourceId);
				Map chartData = new HashMap();
				chartData.put("DraftCount",draftCount);
				chartData.put("RunningCount",runningCount);
				chartData.put("StartupCount",startupCount);
				confDetails.put("cmpchartData",chartData);  
				hdetails.put("confDetails",confDetails);	


				hdetails.put("devDetails",details);
				hdetails.put("InterfaceDetails", RESTApiQueryUtil.getInstance().interfaceList(resourceId));
				// Audit details are fetched only after a failed last operation. Otherwise a stub
				// map reports that no audit info is available.
				if("FAILURE".equalsIgnoreCase(lastopstat)) {
					hdetails.put("lastOperationDetails",new ReportRESTApiModule().devResponse(resourceId, null));
				}else {
					Map devResponseMap=new HashMap();
					devResponseMap.put("AUDIT_INFO_AVAILABLE",false);
					hdetails.put("lastOperationDetails",devResponseMap);
				}	
				hdetails.put("cmpdetails",ComplianceDetailsList(resourceId));
				hdetails.put("isNipperReportAvailable", Boolean.TRUE);
				String exportConfigChangePDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=ConfigChangesReport_RTab&DEVICE_GROUP_ID=";
				// These fragments end in "DEVICE_ID=", so the caller appends the device id.
				String exportCCTPDF ="&CUSTOMIZE_DATA_VIEWNAME=ConfigChangeTrendReport_RTab&DEVICE_ID=";
				String exportComplPDF = "&CUSTOMIZE_DATA_VIEWNAME=Device_ComplianceReport&REP_CRI=ALL_RULES&DEVICE_ID=" ;
				String exportDEVAuditPDF ="&CUSTOMIZE_DATA_VIEWNAME=OperationAuditReport_RTab&DEVICE_ID=";
				String exportAnnotationPDF = "&CUSTOMIZE_DATA_VIEWNAME=AnnotationReport_RTab&DEVICE_ID=";
				// Keeps only the query string after '?', then appends empty DG_ID and DEVICE_ID
				// parameters for the caller to fill.
				String[] exportconfigChangePDFUrl = exportConfigChangePDF.split("\\?");
				hdetails.put("EXPORT_CONFIG_CHANGE_PDF_LINK",exportconfigChangePDFUrl[1]+"&DG_ID=&DEVICE_ID=");
				hdetails.put("EXPORT_CONFIG_CHANGE_TERND_PDF_LINK",exportCCTPDF);
				hdetails.put("EXPORT_CONFIG_CHANGE_COMPL_PDF_LINK",exportComplPDF);
				hdetails.put("EXPORT_CONFIG_CHANGE_DEV_AUDIT_PDF_LINK",exportDEVAuditPDF);
				hdetails.put("EXPORT_ANNOTATION_PDF_LINK",exportAnnotationPDF);
				Row sysLogRow = ncmDO.getRow("NCMDeviceSyslogTemplate");

				if(sysLogRow != null)
				{
					Long syslogTemplateID = (Long)sysLogRow.get("TEMPLATE_ID");
					ArrayList userTemplateList = RESTApiQueryUtil.getInstance().getAssociatedConfigletsForUser(NCMUserMgmtUtil.getInstance().getLoginName(loginId));
					// The syslog template is exposed only if the logged-in user has that configlet
					// among their associated ones.
					if(userTemplateList!=null && userTemplateList.contains(syslogTemplateID))
						hdetails.put("syslogTemplateId", syslogTemplateID);
				}
				hdetails.putAll(getDeviceActionsList(resourceId));
				List RESTObjectActions = NCMConfigletDBUtil.getInstance().getRESTActionsList(resourceId);
				// The "RESTObjects" key is added only when there is at least one action.
				if(RESTObjectActions != null && RESTObjectActions.size()>0) {
					hdetails.put("RESTObjects",RESTObjectActions);
				}
				hdetails.put("RESOOURCEID", resourceId);
			}
		}else{
			details.put("SUMMARY_NOT_AVAILABLE", true);
			return details;
		}
		return hdetails;
	}

}
