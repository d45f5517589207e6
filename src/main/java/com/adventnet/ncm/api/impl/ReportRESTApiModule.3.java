package com.adventnet.ncm.api.impl;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.reporting.utils.ReportUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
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

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());

    /**
     * Builds one page of the network inventory report: for each device it gathers device details,
     * custom columns, end-of-life dates, chassis attributes in sequence order and interfaces, and
     * puts the list under REPORTS.
     */
    public Map getDeviceInterfaces(ApiRequestParams params) throws Exception{
    	HashMap details = new HashMap();
		LOGGER.log(Level.SEVERE, "generateReport called in GenerateNetworkInventoryReport");
		Persistence persistence = null;
		persistence = NCMLookupUtil.getInstance().getPersistence();
		
		SelectQuery sq = null;
		ReportUtils.getInstance();
		ArrayList networkReportList = new ArrayList();
		//Retreive all the details of assigned resources from DB
		sq=RESTApiQueryUtil.getInstance().getNetworkInvResReportQuery();
		String pageNum = params.request.getParameter("PAGE_NO");
		String pageSizeStr = params.request.getParameter("PAGE_SIZE");
		
		// Defaults are page 1 with 50 rows; a non-numeric PAGE_NO or PAGE_SIZE throws
		// NumberFormatException out of the method.
		int pageSize = 50, pageNumber = 1;
		if (pageNum != null) {
			pageNumber = Integer.parseInt(pageNum);
		}
		if (pageSizeStr != null) {
			pageSize = Integer.parseInt(pageSizeStr);
		}

		// Paging is applied to the device query before it runs, so only one page of devices is
		// loaded and processed; the helper can also add paging details to the response map.
		RESTApiQueryUtil.getInstance().processInvReportPAging(sq, pageNumber, pageSize, details);

		sq.addSelectColumn(new Column("NCMDevices", "*"));
		sq.addSelectColumn(new Column("NEComponent", "*"));
		sq.addSelectColumn(new Column("NEInterface", "*"));
		sq.addSelectColumn(new Column("IPv4Address", "*"));
		sq.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
		sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
		
		DataObject assignedResourcesDO = persistence.get(sq);
		
		//Retreive Resource IDs from DB
		List resourceIDList = new ArrayList();
		// Collects the IDs of every device on the current page; the list is not read again in this
		// method.
		Iterator itr=assignedResourcesDO.getRows("NCMDevices");
		while(itr.hasNext()) {
			resourceIDList.add(((Row)itr.next()).get("RESOURCEID"));	
		}		
		
		Row resourceRow=null;
		String personality=null;
		//Iterate through each device (assigned) in ncmhardware
		Iterator itr1=assignedResourcesDO.getRows("NCMDevices");
		while(itr1.hasNext()) {
		
			resourceRow=(Row)itr1.next();
			
			personality=( String )resourceRow.get("DISPLAYTYPE");
			
			NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
			String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);
			// The "UnknowTableName" spelling must match exactly what
			// getHardwareTableNameForPersonality returns for unmapped types; a null table name
			// would throw here.
			boolean isHardwareInfoAvailable = !hardwareTableName.equals("UnknowTableName");
			LOGGER.log(Level.SEVERE, "HardwareTableName is : " + hardwareTableName);
			LOGGER.log(Level.SEVERE, "Hardware info availability : " + isHardwareInfoAvailable);
			LOGGER.log(Level.SEVERE, "Going to retrieve data for the devicetype '" + personality + "', TableName : '" + hardwareTableName +"'.");

			HashMap rowData = new HashMap();
			HashMap devDetailsMap = new HashMap();
			sq =RESTApiQueryUtil.getInstance().getHardwareInvReportDataQuery(isHardwareInfoAvailable,hardwareTableName);
		
			// Limits the per-device query to this one device; the hardware table joined in depends
			// on the device's DISPLAYTYPE, so the query is rebuilt inside the loop rather than
			// shared across devices.
			Criteria criteria = new Criteria(new Column("NCMDevices",
					"RESOURCEID"), resourceRow.get("RESOURCEID"),
					0);
			sq.setCriteria(criteria);

			DataObject resourceDO = persistence.get(sq);

			// Device details
			Row extendedRow = resourceDO.getRow("NCMResource");
			Row vendorRow = resourceDO.getRow("NCMVendor");
			Row customColumnRow =  resourceDO.getRow("NCMResourceCustomColumn");
			Row eolRow = resourceDO.getRow("NCMDeviceEOL");
			// The cast unboxes straight to long, so a device with no LASTBACKUPOPERATIONTIME value
			// throws here; -1 is the value treated as "never backed up" below.
			long backupTime = (Long)resourceDO.getFirstValue("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME");
			String systemDescription = (String)resourceDO.getFirstValue("NEDetails","SYSTEMDESCRIPTION");
			String systemLocation  = (String)resourceDO.getFirstValue("NEDetails","SYSTEMLOCATION");
			String lastBackedupTime = "Not Backedup";
			systemDescription = (systemDescription == null) ? "Not Available" : systemDescription;
			systemLocation = (systemLocation == null) ? "Not Available" : systemLocation;

			if(backupTime != -1) {
				lastBackedupTime = NCMClientUtil.getInstance().getFormatedDateString(backupTime);
			}
			
			Long resId = (Long) resourceRow.get("RESOURCEID");
			// The IP address is looked up from the page-wide data object using this device's row,
			// not from the per-device query.
			devDetailsMap.put("IPADDRESS",getIpAddress(assignedResourcesDO,resourceRow));
			devDetailsMap.put("RESOURCEID", resId);
			devDetailsMap.put("HOSTNAME", ( String )resourceRow.get("RESOURCENAME"));
			devDetailsMap.put("DEVICETYPE", personality);
			devDetailsMap.put("VENDOR", ( String )vendorRow.get("VENDORNAME"));
			devDetailsMap.put("SERIES", ( String )extendedRow.get("SERIES"));
			devDetailsMap.put("MODEL", ( String )extendedRow.get("MODEL"));
			devDetailsMap.put("OSTYPE", ( String )extendedRow.get("OSTYPE"));
			devDetailsMap.put("OSVERSION", ( String )extendedRow.get("OSVERSION"));
			devDetailsMap.put("SYSTEMDESCRIPTION", systemDescription);
			devDetailsMap.put("SYSTEMLOCATION", systemLocation);
			devDetailsMap.put("LASTBACKUPDATE", lastBackedupTime);
			
			String colVal1 = null;
			String colVal2 = null;
			String colVal3 = null;
			
			if(customColumnRow != null){
				colVal1 = (String)customColumnRow.get("COLUMNVALUE1");
			}
			
			if(customColumnRow != null){
				colVal2 = (String)customColumnRow.get("COLUMNVALUE2");
			}
			
			if(customColumnRow != null){
				colVal3 = (String)customColumnRow.get("COLUMNVALUE3");
			}
			
			DataObject cusDobj =  NCMServerUtil.getCustomColumnDetails();
			
			// Empty, null and the localized NA text all count as unset; the value then falls back
			// to the first NCMCustomColumnDetails row, or to NA when that data object is empty.
			// The null check must stay ahead of colVal1.equals.
			if("".equals(colVal1) || colVal1 == null || colVal1.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
				if(cusDobj.isEmpty()){
                                        colVal1=NmsUtil.GetString("jsp.commonstr.NA");
				}else{
					colVal1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1");
				}
			}
			
			if("".equals(colVal2) || colVal2 == null || colVal2.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
				if(cusDobj.isEmpty()){
					colVal2=NmsUtil.GetString("jsp.commonstr.NA");
				}else{
					colVal2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");
				}
			}
			
			if("".equals(colVal3) || colVal3 == null || colVal3.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
				if(cusDobj.isEmpty()){
					colVal3=NmsUtil.GetString("jsp.commonstr.NA");
				}else{
					colVal3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");
				}
			}	
			
			devDetailsMap.put("COLUMNVALUE1", colVal1);
			devDetailsMap.put("COLUMNVALUE2", colVal2);
			devDetailsMap.put("COLUMNVALUE3", colVal3);

			String end_of_saledate = (String) NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String end_of_supportdate = (String) NmsUtil.GetString("jsp.commonstr.NotAvailable");
			// Without an EOL row both dates stay as the localized Not Available text; with a row,
			// null columns are passed through as null.
			if(eolRow != null) {
				end_of_saledate = (String)eolRow.get("ENDOFSALEDATE");
				end_of_supportdate = (String)eolRow.get("ENDOFSUPPORTDATE");
			}
			devDetailsMap.put("ENDOFSALEDATE", end_of_saledate);
			devDetailsMap.put("ENDOFSUPPORTDATE", end_of_supportdate);


			//Hardware details
			HashMap hardwareValueMap = new HashMap();
			HashMap newSequenceMap = new HashMap();
			String columnName = null;

			if (isHardwareInfoAvailable) {
				Row specificRow = resourceDO.getFirstRow(hardwareTableName);
				TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
				List columnNames = tableDefinition.getColumnNames();
				HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
				HashMap displayColumnMap = (HashMap) columnMap.get("DISPLAYNAME_MAP");
				HashMap sequenceMap = (HashMap) columnMap.get("SEQUENCEID_MAP");

				Iterator columnItr = columnNames.iterator();
				while (columnItr.hasNext()) {
					columnName = (String) columnItr.next();
					String displayName = (String) displayColumnMap.get(columnName);
					// A column with no configured display name is shown under its raw column name,
					// and that name is then the key for both the value and its sequence.
					displayName = (displayName == null) ? columnName : displayName;
					// RESOURCEID is the join key, not a hardware attribute, so it is kept out of
					// both the value map and the sequence map.
					if(!columnName.equals("RESOURCEID")) {
						hardwareValueMap.put(displayName, specificRow.get(columnName));
						newSequenceMap.put(displayName, sequenceMap.get(columnName));
					}
				}
			} 

			devDetailsMap.put("MACADDRESS",(String)extendedRow.get("MACADDRESS"));
			devDetailsMap.put("IMAGEFILENAME",(String)extendedRow.get("IMAGEFILENAME"));
			devDetailsMap.put("SERIALNUMBER",(String)extendedRow.get("SERIALNUMBER"));
			
			rowData.put("DEVICE_DETAILS", devDetailsMap);
			
			rowData.put("HARDWARE_MAP", hardwareValueMap);
			rowData.put("SEQUENCE_LIST", RESTApiQueryUtil.getInstance().getOrderedSequenceList(newSequenceMap));
			List seqListMap = new ArrayList();
			List orderedSqeList = (List)rowData.get("SEQUENCE_LIST");
			// Each entry of the ordered sequence list is a group of display names; each group
			// becomes a list of key/value maps so the response keeps both the order and the
			// values. With hardware info unavailable both maps are empty, so this list is empty
			// too.
			for(int i=0;i<orderedSqeList.size();i++) {
				List seqCouple = (List)orderedSqeList.get(i);
				List seqCoupleMap = new ArrayList();
				for(int j=0;j<seqCouple.size();j++) {
					Map map = new HashMap();
					map.put("key", seqCouple.get(j));
					map.put("value", hardwareValueMap.get(seqCouple.get(j)));
					seqCoupleMap.add(map);
				}
				seqListMap.add(seqCoupleMap);
			}
			rowData.put("CHASSIS_DETAILS", seqListMap);
			LOGGER.log(Level.FINEST, "DeviceInfo : " + rowData);
			// Interfaces are fetched per device by resource ID after the device map is logged, so
			// they never show up in the FINEST log line.
			rowData.put("Interfaces",RESTApiQueryUtil.getInstance().interfaceList(resId));
			networkReportList.add(rowData);
		}//end of while
		//prepare nw inv report
		details.put("REPORTS", networkReportList);		
		return details;		
	}

	
	public void getNetworkInvReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, networkInvReport(params));
	}
	
}
