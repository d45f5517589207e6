package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

	private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

	/**
	 * Returns the summary of one device group as chart-ready data: startup conflict, compliance,
	 * baseline conflict and backup status. Each chart series is a list of [label, count, status
	 * key, status value]. The response always carries either "dGroup" or "isSuccess" false with a
	 * "statusMsg".
	 */
	public void listDeviceGroupDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap deviceGroupMap = new HashMap();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sq.addSelectColumn(new Column("NCMDeviceGroup","*"));

		String dGroupIdStr = params.request.getParameter("dGroupId");

		if (dGroupIdStr != null && !"".equals(dGroupIdStr)) {
	
			// A value that is not numeric throws NumberFormatException here. That is outside the
			// try, so it reaches the caller instead of becoming a status message.
			Long dGroupId = new Long(dGroupIdStr);
	
			Criteria cri = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_ID"), dGroupId, 0); 

			Join join1 = new Join("NCMDeviceGroup","NCMTagDeviceGroup", new String[] {"DEVICE_GROUP_ID"}, new String[] {"DEVICE_GROUP_ID"}, 1);
			sq.addJoin(join1);
			Join join2 = new Join("NCMTagDeviceGroup","NCMTag", new String[] {"TAG_ID"}, new String[] {"TAGID"}, 1);
			sq.addJoin(join2);
			// Limits the lookup to groups visible to this user. On an admin server, groups with a
			// null LOGIN_ID are also included.
			Criteria userCri = RESTApiQueryUtil.getInstance().getDGUserCriteria(params.csUId, false);
			if(NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId))
			{
				Criteria cri1 = new Criteria(new Column("NCMDeviceGroup","LOGIN_ID"), null, 0);
				userCri = userCri.or(cri1);
			}
			cri = cri.and(userCri);
	
			sq.setCriteria(cri); 
			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			DataSet ds = null;
	
			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				// Only the first row is used, even if the tag joins return several rows for the
				// group.
				if(ds.next()) {
					HashMap gmapRow = new HashMap();
					Long dgId = (Long) ds.getValue("DEVICE_GROUP_ID");
					Long loginId = (Long) ds.getValue("LOGIN_ID");
					if(loginId == null ) {
						loginId = 1L;
					}
					Long selqueryId = (Long) ds.getValue("SELECTQUERYID");
					String dgName = (String) ds.getValue("DEVICE_GROUP_NAME");
					String desc = (String) ds.getValue("DESCRIPTION");
					gmapRow.put("id", dgId);
					gmapRow.put("name", NmsUtil.GetString(dgName));
					gmapRow.put("isGlobalGroup", ds.getValue("GLOBAL_GROUP"));
					gmapRow.put("desc", NmsUtil.GetString(desc));
					List resourceIdList=DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(selqueryId, params.userId);
					Long[] resIdsArra = (Long[]) resourceIdList.toArray(new Long[resourceIdList.size()]);
					gmapRow.put("deviceCount", resIdsArra.length);
					HashMap conflictData = getConfigConflictDevicesData(resourceIdList);
					Map startupConflict = new HashMap();
					List multiData = new ArrayList();
					List innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("jsp.commonstr.InSync"));
					// A missing key becomes 0, which covers a failed conflict query. The
					// compliance, baseline and backup values below are put in as returned, with no
					// such default.
					innerData.add(conflictData.get("NoConflictDevices")!=null?conflictData.get("NoConflictDevices"):0);
					innerData.add("startupStatus");
					innerData.add("insync");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Conflict"));
					innerData.add(conflictData.get("Conflict")!=null?conflictData.get("Conflict"):0);
					innerData.add("startupStatus");
					innerData.add("conflict");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("NotAvail"));
					innerData.add(conflictData.get("NotBackedupDevices")!=null?conflictData.get("NotBackedupDevices"):0);
					innerData.add("startupStatus");
					innerData.add("NA");
					multiData.add(innerData);
					// Colours pair by position with the three entries of each series: the first
					// with InSync/Compliant/Success, the second with Conflict/Violation/Failure,
					// the third with NA/not backed up.
					List colrsArr = new ArrayList();
					colrsArr.add("#46bb7d");
					colrsArr.add("#fa5b5b");
					colrsArr.add("#faad5a");
					startupConflict.put("data",multiData);
					gmapRow.put("startupConflict",startupConflict);
					HashMap complianceData = getComplianceData(resourceIdList,params.csUId);
					Map compliance = new HashMap();
					multiData = new ArrayList();
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Compliant"));
					innerData.add(complianceData.get("CompliantDevices"));
					innerData.add("complainceStatus");
					innerData.add("compliant");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Violation"));
					innerData.add(complianceData.get("DeviceswithViolation"));
					innerData.add("complainceStatus");
					innerData.add("violation");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("NotAvail"));
					innerData.add(complianceData.get("DataNotAvailableDevices"));
					innerData.add("complainceStatus");
					innerData.add("NA");
					multiData.add(innerData);
					compliance.put("data",multiData);
					gmapRow.put("compliance",compliance);
					Map bconflictData = RESTApiQueryUtil.getInstance().baseRunningconfDetail(resIdsArra);
					Map baseRunning = new HashMap();
					multiData = new ArrayList();
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("jsp.commonstr.InSync"));
					innerData.add(bconflictData.get("InSync"));
					innerData.add("baselineStatus");
					innerData.add("insync");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Conflict"));
					innerData.add(bconflictData.get("Conflict"));
					innerData.add("baselineStatus");
					innerData.add("conflict");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("NotAvail"));
					innerData.add(bconflictData.get("NotBackedUp"));
					innerData.add("baselineStatus");
					innerData.add("NA");
					multiData.add(innerData);
					baseRunning.put("data",multiData);
					gmapRow.put("baselineConflict",baseRunning);
					Map backupData = RESTApiQueryUtil.getInstance().getBackupCountDetails(resIdsArra);
					Map backupMap = new HashMap();
					multiData = new ArrayList();
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("jsp.commonstr.Success"));
					innerData.add(backupData.get("success"));
					innerData.add("backupStatus");
					innerData.add("success");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("jsp.commonstr.Failure"));
					innerData.add(backupData.get("failure"));
					innerData.add("backupStatus");
					innerData.add("failure");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"));
					innerData.add(backupData.get("notbackedup"));
					innerData.add("backupStatus");
					innerData.add("not_backed_up");
					multiData.add(innerData);
					backupMap.put("data",multiData);
					gmapRow.put("colors", colrsArr);
					gmapRow.put("backupData",backupMap);
					deviceGroupMap.put("dGroup",gmapRow);
				}
				else
				{
					deviceGroupMap.put("statusMsg",NmsUtil.GetString("No data"));
					deviceGroupMap.put("isSuccess",false);
				}
			}
			catch(Exception e)
			{
				deviceGroupMap.put("statusMsg",NmsUtil.GetString("Error while getting devicegroup details"));
				deviceGroupMap.put("isSuccess",false);
				LOGGER.log(Level.SEVERE,"Exception is:",e);
			}
			finally
			{	
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			params.resp.sendMapResponse(params,deviceGroupMap);
		}
		else
		{
			deviceGroupMap.put("statusMsg",NmsUtil.GetString("Missing Parameter : dGroupId"));
			deviceGroupMap.put("isSuccess",false);
			params.resp.sendMapResponse(params,deviceGroupMap);
		}
	}

	/**
	 * Sends the paged device group list built by getDeviceGroup.
	 */
	public void listDeviceGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		params.resp.sendMapResponse(params, getDeviceGroup(params));
	}

	/**
	 * Builds a jqGrid page of device groups visible to the user. Each "cell" list is positional:
	 * id, name, global flag, description, conflict, in sync, not backed up, conflict note,
	 * violation, compliant, no data, compliance note, device count. The cell order must match what
	 * the grid expects. On a query error, "rows" is left out and only "page" plus any paging
	 * details are returned.
	 */
	public Map getDeviceGroup(ApiRequestParams params) throws Exception {
		HashMap deviceGroupMap = new HashMap();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sq.addSelectColumn(new Column("NCMDeviceGroup","*"));
		Join join1 = new Join("NCMDeviceGroup","NCMTagDeviceGroup", new String[] {"DEVICE_GROUP_ID"}, new String[] {"DEVICE_GROUP_ID"}, 1);
		sq.addJoin(join1);
		sq.addSelectColumn(new Column("NCMTagDeviceGroup","TAG_ID"));
		Join join2 = new Join("NCMTagDeviceGroup","NCMTag", new String[] {"TAG_ID"}, new String[] {"TAGID"}, 1);
		sq.addJoin(join2);
		sq.addSelectColumn(new Column("NCMTag","DISPLAYNAME"));
		Criteria cri = RESTApiQueryUtil.getInstance().getDGUserCriteria(params.csUId, false);
		if(NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId))
		{
				Criteria cri1 = new Criteria(new Column("NCMDeviceGroup","LOGIN_ID"), null, 0);
				cri = cri.or(cri1);
		}
		sq.setCriteria(cri);

		// The cast throws ClassCastException unless the request parameters are jqGrid ones.
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		deviceGroupMap.put("page",jqParams.ctx.pageNumber);
		ArrayList deviceGroupList = new ArrayList();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;

		try {
			conn = relapi.getConnection();
			// Adds paging and sorting to the query before it runs, sorting by group name by
			// default, and records paging fields in deviceGroupMap.
			RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDeviceGroup", jqParams, deviceGroupMap, new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), true);
			ds = relapi.executeQuery(sq,conn);

			while(ds.next()) {
				HashMap gmapRow = new HashMap();
				Long dgId = (Long) ds.getValue("DEVICE_GROUP_ID");
				Long loginId = (Long) ds.getValue("LOGIN_ID");
				if(loginId == null ) {
					loginId = 1L;
				}
				Long selqueryId = (Long) ds.getValue("SELECTQUERYID");
				String dgName = (String) ds.getValue("DEVICE_GROUP_NAME");
				String desc = (String) ds.getValue("DESCRIPTION");
				ArrayList deviceGroup = new ArrayList();
				gmapRow.put("id", dgId);
				deviceGroup.add(dgId);
				deviceGroup.add(NmsUtil.GetString(dgName));
				deviceGroup.add(ds.getValue("GLOBAL_GROUP"));
				deviceGroup.add(NmsUtil.GetString(desc));
				List resourceIdList=DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(selqueryId, params.userId);
				HashMap conflictData = getConfigConflictDevicesData(resourceIdList);
				// For an empty group the counts are 0 and the note slot carries the "no device"
				// text. Otherwise the note slot is empty, so the cell always has the same number
				// of entries.
				if(resourceIdList.size() > 0)
				{
					deviceGroup.add(conflictData.get("Conflict"));
					deviceGroup.add(conflictData.get("NoConflictDevices"));
					deviceGroup.add(conflictData.get("NotBackedupDevices"));
					deviceGroup.add("");
				}
				else
				{
					deviceGroup.add(0);
					deviceGroup.add(0);
					deviceGroup.add(0);
					deviceGroup.add(conflictData.get("DATA"));
				}
				HashMap complianceData = getComplianceData(resourceIdList,params.csUId);
				if(resourceIdList.size() > 0)
				{
					deviceGroup.add(complianceData.get("DeviceswithViolation"));
					deviceGroup.add(complianceData.get("CompliantDevices"));
					deviceGroup.add(complianceData.get("DataNotAvailableDevices"));
					deviceGroup.add("");
				}
				else
				{	
					deviceGroup.add(0);
					deviceGroup.add(0);
					deviceGroup.add(0);
					deviceGroup.add(complianceData.get("DATA"));
				}
				deviceGroup.add(resourceIdList.size());
				gmapRow.put("cell",deviceGroup);
				deviceGroupList.add(gmapRow);	
			}
			deviceGroupMap.put("rows",deviceGroupList);	

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception is:",e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
			
		return deviceGroupMap;
		
	}

	/**
	 * Builds the startup/running conflict counts for a list of resource IDs. On an empty list it
	 * only adds "DATA" with the "no device" text, and all three counts stay 0. If an exception is
	 * thrown, it returns whatever the map holds so far, possibly with no count keys, so callers
	 * substitute 0 for missing values.
	 */
	private HashMap getConfigConflictDevicesData(List resourceIdList) throws Exception {
		String valueStr = NmsUtil.GetString("ncm.devicegroup.DeviceGroupImageTransformer.No_device_available");
		Connection conn = null;
		DataSet ds = null;
		HashMap map = new HashMap();
		try {
		RelationalAPI relapi = RelationalAPI.getInstance();
		conn = relapi.getConnection();
        
		long unchanged = 0;
		long conflict = 0;
		long notbackedup = 0; 
		long resourceCount =  resourceIdList.size();
		
		if(resourceCount > 0) {
			Criteria resCriteria = new Criteria(new Column("NCMDevices","RESOURCEID"), (Long[]) resourceIdList.toArray(new Long[resourceIdList.size()]), 8);

			SelectQuery sq= ReportUtil.getInstance().getConfigurationConflictCountSQ(resCriteria);
			ds = relapi.executeQuery(sq,conn);
			boolean isEmpty = true;
			Object isConflict;
			// column 2 holds the conflict flag, column 1 the device count for that flag
			while(ds.next()){
				isConflict = ds.getValue(2);
				isEmpty = false;
				if(isConflict != null)
				{
					if(((Boolean)isConflict))
					{
						// Each flag value is expected once. A repeated row overwrites the earlier
						// count instead of adding to it.
						conflict = ((Integer)ds.getValue(1)).intValue();
					}
					else if(!((Boolean)isConflict)) {
						unchanged = ((Integer)ds.getValue(1)).intValue();
					}
				}
			}
			// Devices with no conflict row, or with a null flag, are counted as not backed up. For
			// example, 10 resources with 3 in conflict and 5 unchanged give 10 - (3+5) = 2 not
			// backed up.
			notbackedup = resourceCount - (conflict+unchanged);
			LOGGER.log(Level.FINEST,"ConfigurationConflict : Unchanged={0} Conflict={1} NotBackedUp={2}",new Object[]{new Long(unchanged),new Long(conflict),new Long(notbackedup)});
			// Integer percentages are truncated, so they may not add up to 100. For example, 1 of
			// 3 gives 33. resourceCount is above 0 here, so the division is defined.
			long conflictPer = conflict * 100 / resourceCount;
			long notbackedupPer = notbackedup * 100 / resourceCount;
			long unchangedPer = unchanged * 100 / resourceCount;
			// A zero count is reported as an empty string rather than 0.
			map.put("ConflictPer",conflict != 0?new Long(conflictPer):"");
			map.put("NotBackedUpPer",notbackedup != 0?new Long(notbackedupPer):"");
			map.put("NoConflictPer",unchanged != 0?new Long(unchangedPer):"");
		}
		else {
			map.put("DATA",valueStr);
		}
		map.put("Conflict",conflict);	
		map.put("NotBackedupDevices",notbackedup);	
		map.put("NoConflictDevices",unchanged);
		
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while executing Config Conflict select query", e);
			return map;
		}
		finally 
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return map;
	}

	/**
	 * Counts compliant, violating and no-data devices for the given resources. When the user has a
	 * tag, a device without a tag-linked policy row counts as no data. The counts come from result
	 * rows, not distinct devices, so joined rows can count one device more than once.
	 */
	private HashMap getComplianceData(List resourceIdList, Long loginId) throws Exception {
			String valueStr = NmsUtil.GetString("ncm.devicegroup.DeviceGroupImageTransformer.No_device_available");
			HashMap map = new HashMap();
			long violation = 0;
			long nodata = 0;
			long compliant = 0;
			long resourceCount = resourceIdList.size();
			
			if(resourceCount > 0) {

			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
			sq.addSelectColumn(new Column("NCMResourcesInfo","*"));
			sq.addSelectColumn(new Column("NCMResourceCompStatus","*"));
			Join join = new Join("NCMResourcesInfo","NCMResourceCompStatus", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1);
			sq.addJoin(join);
			Criteria resCriteria = new Criteria(new Column("NCMResourcesInfo","RESOURCEID"), (Long[]) resourceIdList.toArray(new Long[resourceIdList.size()]), 8);
			Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
			// The extra joins and TAG_ID column are only added for users with a tag. The loop
			// reads TAG_ID only under the same condition.
			if(tagId != null) {
				Join policyMap = new Join("NCMResourcesInfo","NCMResourcePolicyMap",new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"},1);
				sq.addJoin(policyMap);
				Join tagPolicy = new Join("NCMResourcePolicyMap","NCMTagCompliancePolicy",new String[] {"COMPPOLICY_ID"},new String[] {"COMPPOLICY_ID"},1);
				sq.addJoin(tagPolicy);
				sq.addSelectColumn(new Column("NCMTagCompliancePolicy","TAG_ID"));
			}
			sq.setCriteria(resCriteria);


			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			DataSet ds = null;

			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				while (ds.next()) {
					if(tagId != null) {
						if(ds.getValue("TAG_ID") == null) {
							nodata++;
							continue;
						}
					}
					if (ds.getValue("COMPLIANCE_STATUS") != null) {
						// Any non-null status other than "Compliant" counts as a violation.
						if(ds.getAsString("COMPLIANCE_STATUS").equals("Compliant")) {
							compliant ++;
						}else {
							violation++;
						}
					}else {
						nodata++;
					}
				}
				
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception is ",e);
			} finally {
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			// Runs even after a failed query. resourceCount is above 0 on this path, so there is
			// no division by zero.
			long violationPer = violation * 100 / resourceCount;
			long nodataPer = nodata * 100 / resourceCount;
			long compliantPer = compliant * 100 / resourceCount;
			map.put("NoDataPer",nodata != 0?new Long(nodataPer):"");
			map.put("CompliantPer",compliant != 0?new Long(compliantPer):"");
			map.put("ViolationPer",violation != 0?new Long(violationPer):"");
		LOGGER.finest("Total Device Count : "+resourceCount+" Compliant : "+compliant+" Violation : "+violation);

		}
		else {
			map.put("DATA",valueStr);
		}
		map.put("CompliantDevices",compliant);		
		map.put("DeviceswithViolation",violation);	
		map.put("DataNotAvailableDevices",nodata);	
		return map;
	}

	/**
	 * Lists the devices of a group that the user can access. A missing or non-numeric
	 * DEVICE_GROUP_ID throws instead of sending a status response.
	 */
	public void deviceGroupResources(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		long dg_id=Long.valueOf(params.request.getParameter("DEVICE_GROUP_ID"));
		long dgQId =DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
		HashMap map = RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(new Long(dgQId) , params.userId);
		String snapshotName = null;
		Map deviceDetails = new HashMap();
		deviceDetails = getDevList(params,map);
		// Snapshot details are added only when snapType is sent.
		if(params.request.getParameter("snapType") != null){
			snapshotName = params.request.getParameter("snapType");
			deviceDetails.put("snapDetails", SnapshotDetails.getSnapDetailsList(snapshotName));
		}
		params.resp.sendMapResponse(params,deviceDetails);
	}
}
