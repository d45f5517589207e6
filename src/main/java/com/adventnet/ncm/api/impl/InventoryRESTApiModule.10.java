package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.util.MSPUtil;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryRESTApiModule extends DefaultApiHandler {
	private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());


	/**
	 * Builds the Inventory tab strip for the user. Each tab is a map with Name, count and link,
	 * and it is added only when the user holds the matching permission. Order in the list is the
	 * display order: Devices, Non-Inventory, Groups, Firmware, Compliance, Configs, Changes,
	 * Drafts.
	 */
	public Map getInventoryTabDetails(ApiRequestParams params) {

		Map finalMap = new HashMap();
		List tabDetails = new ArrayList();
		try {
			Map resultMap = new HashMap();
			try {
				HashMap map = new HashMap();
				// Keys of this map are the resource IDs the user may see. The device count and the
				// IN filters for configs, changes and drafts all depend on them.
				map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
				boolean deviceMgmtPermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList("ncmDevMgmtRead","operatorAccess","ncmRestricted"));
				if(deviceMgmtPermission){
					// The singular label is used only when the count is exactly 1; zero and larger
					// counts take the plural.
					resultMap.put("Name", map.size()==1?NmsUtil.GetString("ncm.inventory.tab.device"):NmsUtil.GetString("ncm.inventory.tab.devices"));
					resultMap.put("count", map.size());
					resultMap.put("link", "Devices");

					tabDetails.add(resultMap);
				}
				
				if(LicenseFrameWorkAPI.getInstance().isElementBasedLicense()  && deviceMgmtPermission) 
				{
					// A fresh map is needed for every tab, because the previous map is already
					// held in tabDetails and reusing it would overwrite that tab.
					resultMap = new HashMap();
					int nonInventoryDevicesCount = 0;
					ResultSet rs = null;
					StringBuffer queryString = new StringBuffer();
					// Selects node IPs in network categories or their subcategories. Each IP not
					// found in NCM counts as one non-inventory device.
					queryString.append("SELECT IPAddress FROM TopoObject INNER JOIN OpManagerObject opm ON TopoObject.NAME=opm.NAME where ("                    
							+ "opm.CATEGORY IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer')"
							+ " OR opm.CATEGORY IN (select def.CATEGORYNAME from ParentCategory pcat "
							+"INNER  JOIN CategoryDefinition def ON def.CATEGORYID=pcat.CATEGORYID AND pcat.PARENTNAME "
							+"IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer')))"
							+" and TopoObject.ISNODE = 'true'");
					List<String> ipAddressesInNCM = RESTApiQueryUtil.getInstance().getAllIpAddresses();
					try {
						rs = NmsUtil.relapi.query(queryString.toString());
						while(rs.next()){
							String ip = rs.getString(1);
							// contains is a linear scan of the list, so the cost grows as rows
							// times NCM addresses.
							if(!ipAddressesInNCM.contains(ip)){
								nonInventoryDevicesCount++ ;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally{
						try{
							if(rs != null){
								rs.close();
							}
						}catch (Exception ee) { 
						}
					}

					resultMap.put("Name", NmsUtil.GetString("ncm.inventory.tab.nonInventoryDevices"));
					resultMap.put("count", nonInventoryDevicesCount);
					resultMap.put("link", "NonInventoryDevices");

					tabDetails.add(resultMap);
				}

				SelectQuery sq = null;
				Criteria cri = null;
				int totalRec = 0;
				Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
				DataObject dobj = persistence.constructDataObject();
				boolean deviceGroupPermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList("ncmDevGroupsRead","operatorAccess"));
				if(deviceGroupPermission){
					sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));

					Join join = new Join("NCMDeviceGroup","NCMTagDeviceGroup",new String[] {"DEVICE_GROUP_ID"},new String[] {"DEVICE_GROUP_ID"},1);
					sq.addJoin(join);
					sq.addSelectColumn(new Column("NCMTagDeviceGroup","TAG_ID"));

					Join join2 = new Join("NCMTagDeviceGroup","NCMTag",new String[] {"TAG_ID"},new String[] {"TAGID"},1);
					sq.addJoin(join2);
					sq.addSelectColumn(new Column("NCMTag","DISPLAYNAME"));

					cri = RESTApiQueryUtil.getInstance().getDGUserCriteria(params.csUId,false);
					sq.setCriteria(cri);
					sq.addSelectColumn(new Column("NCMDeviceGroup", "*"));

					// The selected columns come from NCMDeviceGroup joined to its tags. The count
					// taken is the number of NCMDeviceGroup rows in the result.
					dobj = persistence.get(sq);
					if(dobj.containsTable("NCMDeviceGroup")){
						totalRec = dobj.size("NCMDeviceGroup");
					}else {
						totalRec = 0;
					}

					resultMap = new HashMap();
					resultMap.put("Name", totalRec==1?NmsUtil.GetString("ncm.inventory.tab.group"):NmsUtil.GetString("ncm.inventory.tab.groups"));
					resultMap.put("count", totalRec);
					resultMap.put("link", "DGroup");

					// The group total is also exposed at the top level, apart from the tabs list.
					finalMap.put("TotalDeviceGroups", totalRec);
					tabDetails.add(resultMap);
				}
				
				// Firmware and compliance tabs appear only when NmsUtil.isNCM is false.
				if(!NmsUtil.isNCM){
					boolean firmwarePermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList("ncmFirmwareVulnerabilityRead"));
					if(firmwarePermission){
						Long loginId = params.csUId;
						resultMap = new HashMap();
						totalRec = RESTApiQueryUtil.getInstance().getTotalVulnCount(loginId);

						resultMap.put("Name", NmsUtil.GetString("ncm.firmwarevulnerability.title"));
						resultMap.put("count", totalRec);
						resultMap.put("link", "FirmwareVulnerability");

						tabDetails.add(resultMap);
					}
					
			   	    // Compliance is shown unless all three hold: a valid EE installation, server
			   	    // role 1, and a region ID that is null or "-1". Lines 176 and 208 repeat this
			   	    // same test for the Configs and Drafts tabs.
			   	    if(!NCMEEUtil.getInstance().isValidInstallation() || NmsUtil.getServerRole() != 1 || (!"-1".equals(MSPUtil.getInstance().getRegionID()) && MSPUtil.getInstance().getRegionID() != null) )
					{
						boolean compliancePermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList("ncmComplianceRead","operatorAccess"));
						if(compliancePermission){
							resultMap = new HashMap();
							sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
							sq.addSelectColumn(new Column("NCMCompliancePolicy","*"));
							// Policies marked for delete are left out of the count.
							sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy","MARKED_FOR_DELETE"),Boolean.FALSE,QueryConstants.EQUAL));
							dobj = persistence.get(sq);

							if(dobj.containsTable("NCMCompliancePolicy")){
								totalRec = dobj.size("NCMCompliancePolicy");
							}else {
								totalRec = 0;
							}

							resultMap.put("Name", NmsUtil.GetString("ncm.inventory.tab.compliance"));
							resultMap.put("count", totalRec);
							resultMap.put("link", "Compliance");

							tabDetails.add(resultMap);
						}
					}
				}

                if((!NCMEEUtil.getInstance().isValidInstallation() || NmsUtil.getServerRole() != 1 || (!"-1".equals(MSPUtil.getInstance().getRegionID()) && MSPUtil.getInstance().getRegionID() != null)) && deviceMgmtPermission)
				{
					resultMap = new HashMap();
					// Limits config files to the devices the user may see.
					Criteria cri1 = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),QueryConstants.IN);
					sq = RESTApiQueryUtil.getInstance().getConfigFilesFilterQuery();
					sq.setCriteria(cri1);
					int count = RESTApiQueryUtil.getInstance().getResultCount(sq,"NCMVersion","VERSION_ID");

					resultMap.put("Name", count==1?NmsUtil.GetString("ncm.inventory.tab.config"):NmsUtil.GetString("ncm.inventory.tab.configs"));
					resultMap.put("count", count);
					resultMap.put("link", "Configs");

					tabDetails.add(resultMap);
				}

				int count = 0;
				Criteria cri1 = null;
				if(deviceMgmtPermission){
					resultMap = new HashMap();
					sq = RESTApiQueryUtil.getInstance().getConfigDevicesFilterQuery();
					// cri1 is built only inside this permission block. The Drafts block at 212
					// reuses it, and that block is also guarded by deviceMgmtPermission, so it is
					// never null there.
					cri1 = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),QueryConstants.IN);
					// Version number 1 is the first backup of a device. Excluding it leaves only
					// later versions, which are the changes.
					cri = new Criteria(new Column("NCMVersion","VERSION_NO"),1,QueryConstants.NOT_EQUAL);
					sq.setCriteria(cri1.and(cri));
					count = RESTApiQueryUtil.getInstance().getResultCount(sq,"NCMVersion","VERSION_ID");

					resultMap.put("Name", count==1?NmsUtil.GetString("ncm.inventory.tab.change"):NmsUtil.GetString("ncm.inventory.tab.changes"));
					resultMap.put("count", count);
					resultMap.put("link", "Changes");

					tabDetails.add(resultMap);
				}

				if((!NCMEEUtil.getInstance().isValidInstallation() || NmsUtil.getServerRole() != 1 || (!"-1".equals(MSPUtil.getInstance().getRegionID()) && MSPUtil.getInstance().getRegionID() != null)) && deviceMgmtPermission)
				{
					resultMap = new HashMap();
					SelectQuery sq1 = RESTApiQueryUtil.getInstance().getConfigDraftsSelectQuery();
					sq1.setCriteria(cri1);
					count = RESTApiQueryUtil.getInstance().getResultCount(sq1,"NCMDraft");

					resultMap.put("Name", count==1?NmsUtil.GetString("ncm.inventory.tab.draft"):NmsUtil.GetString("ncm.inventory.tab.drafts"));
					resultMap.put("count", count);
					resultMap.put("link", "Drafts");

					tabDetails.add(resultMap);
				}

				// tabs is set only when every step succeeds. After an exception, finalMap has no
				// "tabs" key but may still hold TotalDeviceGroups.
				finalMap.put("tabs", tabDetails);

			}
			catch(Exception ex){
				ex.printStackTrace();
				LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			LOGGER.log(Level.SEVERE, "Exception while fetching config details due to, ", ex);
		}
		return finalMap;
	}
        /**
         * Resolves the device from deviceId, or from ip when deviceId is absent. It then checks
         * access before returning the last operation.
         */
        public void lastOperationDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Long deviceId = -1l;
		if(params.request.getParameter("deviceId") != null){
			// A non-numeric deviceId throws NumberFormatException out of this handler.
			deviceId = Long.valueOf(params.request.getParameter("deviceId"));

		}
		// -1 means no deviceId was given; only then is the ip parameter used.
		if(deviceId == -1){
			String ip = params.request.getParameter("ip");
			if(ip != null && !"".equals(ip)){
				deviceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ip);
			}
		}
		// The access check runs on the resolved ID, so a lookup by IP is covered the same way.
		if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(deviceId,Long.valueOf(params.csUId))){
			NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
			return;
		}
		params.resp.sendMapResponse(params, lastOperationDetails(deviceId));
	}

	/**
	 * Returns the last operation status, time and type for a resource. When no state row exists,
	 * status and type are "Not Available" and the time is 0.
	 */
	public Map lastOperationDetails(Long resourceId) throws Exception {
		HashMap hdetails = new HashMap();
		DataObject ncmDO = NCMClientUtil.getInstance().getNCMLastOperationData(resourceId);
		String lastopstat = NmsUtil.GetString("jsp.commonstr.NotAvailable");
		long lastsuccess = 0l;
		String lastoptype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
		if(!ncmDO.isEmpty() && ncmDO.containsTable("NCMOperationStateHolder")){
			Row opshRow = ncmDO.getRow("NCMOperationStateHolder");
			if(opshRow != null){
				lastopstat = (String) opshRow.get("OPERATIONSTATUS");
				lastsuccess = (Long) opshRow.get("LASTOPERATIONTIME");
				lastoptype = (String) opshRow.get("OPERATIONTYPE");
			}
		}

		hdetails.put("lastopstat", lastopstat);
		hdetails.put("lastsuccess", lastsuccess);
		hdetails.put("lastoptype", lastoptype);
		return hdetails;
	}

	/**
	 * Returns device details for the resolved device. When snapType is given, it also adds the
	 * snapshot layout with fullView set to false.
	 */
	public void devSummary(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Long deviceId = -1l;
		if(params.request.getParameter("deviceId") != null){
			deviceId = Long.valueOf(params.request.getParameter("deviceId"));

		}
		if(deviceId == -1){
			String ip = params.request.getParameter("ip");
			if(ip != null && !"".equals(ip)){
				deviceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ip);
			}
		}
		String snapshotName = null;
		Map deviceDetails = new HashMap();
		// Access is checked before any device data is read.
		if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(deviceId,Long.valueOf(params.csUId))){
			NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
			return;
		}

		deviceDetails = devDetails(deviceId, params.userId);
		if(params.request.getParameter("snapType") != null){
			snapshotName = params.request.getParameter("snapType");

			JSONObject snapDetails = SnapshotDetails.getSnapDetailsList(snapshotName);
			Map devDetails  = (HashMap) deviceDetails.get("devDetails");		
			try {
				snapDetails.put("fullView", false);
				// Only for templates whose name does not contain "Cisco", the inventory widget is
				// removed from the Inventory tab.
				if(((String)devDetails.get("DeviceTemplateName")).indexOf("Cisco")==-1){
					if(snapDetails.has("tabs") && snapDetails.getJSONObject("tabs").has("tabs")){
						JSONObject tabDetails = snapDetails.getJSONObject("tabs");
						JSONArray tabs = tabDetails.getJSONArray("tabs");
						for(int i=0;i<tabs.length();i++){
							if("webclient.customtab.inventory".equalsIgnoreCase(tabs.getJSONObject(i).getString("name"))){
								long tabId = tabs.getJSONObject(i).getLong("tabid");
								// Widgets are keyed by the tab ID as a string, for example tab 5
								// becomes key "5".
								JSONArray widgets = (JSONArray) ((JSONObject) tabDetails.get("tabWidgets")).get(tabId+"");
								long inventoryAssocId = RESTApiQueryUtil.getInstance().getInventoryWidgetAssocId();
								int j = 0;
								// The loop stops at the first widget whose association ID matches
								// the inventory widget, leaving j at that index.
								for(j=0;j<widgets.length();j++){
									JSONObject widget = widgets.getJSONObject(j);
									long associationId = widget.getLong("ASSOCIATIONID");
									if(associationId == inventoryAssocId){
										break;
									}
								}
								widgets.remove(j);
							}
						}
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			deviceDetails.put("snapDetails", snapDetails);
		}
		params.resp.sendMapResponse(params, deviceDetails);
	}
}
