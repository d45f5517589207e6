package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.devicemgmt.changemgmt.ChangeManagementUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.sshkey.NCMSSHKeyUtil;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

	/**
	 * This returns one map per change-management rule linked to the resource. The keys are
	 * prefixed with the table name for the grid.
	 */
	public List getDeviceChangesData(Long resourceId, ApiRequestParams params) throws Exception{
		ArrayList devList = new ArrayList();
		ArrayList associatedRulesList=ChangeManagementUtil.getInstance().getRulesForResource(resourceId);
		int size = associatedRulesList.size();
		long[] ruleIdArray=new long[size];
		for(int i=0;i<size;i++)
		{
			// This unboxes each rule ID, so a null entry in the list throws NullPointerException
			// before the query runs.
			ruleIdArray[i]=(Long)associatedRulesList.get(i);
		}
		try
		{
			Criteria criteria=new Criteria(new Column("NCMChangeMgmtRule","RULE_ID"),ruleIdArray,QueryConstants.IN);
			SelectQuery sq=new SelectQueryImpl(new Table("NCMChangeMgmtRule"));
			sq.addSelectColumn(new Column("NCMChangeMgmtRule","*"));
			sq.setCriteria(criteria);
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj=persistence.get(sq);
			Row chmgmtRow =null;
			Iterator itr=dobj.getRows("NCMChangeMgmtRule");
			while(itr.hasNext())
			{
				Map<String, Object> rule1=new HashMap<>();
				chmgmtRow=(Row)itr.next();
				
				long ruleId=(Long)chmgmtRow.get("RULE_ID");
				rule1.put("id",ruleId);
				rule1.put("NCMChangeMgmtRule__STATUS",chmgmtRow.get("STATUS"));
				rule1.put("NCMChangeMgmtRule__RULE_NAME",chmgmtRow.get("RULE_NAME"));
				rule1.put("NCMChangeMgmtRule__CHANGE_TYPE_ID",chmgmtRow.get("CHANGE_TYPE_ID"));
				rule1.put("NCMChangeMgmtRule__CONDITION_ID",chmgmtRow.get("CONDITION_ID"));
				rule1.put("NCMChangeMgmtRule__ACTIONS_DISPLAY_NAME",chmgmtRow.get("ACTIONS_DISPLAY_NAME"));
				rule1.put("NCMChangeMgmtRule__CREATED_BY",chmgmtRow.get("CREATED_BY"));
				rule1.put("NCMChangeMgmtRule__DESCRIPTION",chmgmtRow.get("DESCRIPTION"));
				rule1.put("NCMChangeMgmtRule__LAST_MODIFIED_BY",chmgmtRow.get("LAST_MODIFIED_BY"));
				devList.add(rule1);
				 
			}
		}
		catch (Exception e)
		{
			LOGGER.log(java.util.logging.Level.SEVERE, "Exception is:" +e);
		}
		return devList;
		
	}



	public void listAllDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
		// Widget-specific narrowing only happens on a valid EE installation with server role 1 and
		// when a widgetId is sent. Otherwise the full per-user map is used.
		if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1 && params.request.getParameter("widgetId") != null) {
			map = RESTApiQueryUtil.getInstance().getCustomerSpecificData(map, params.userId, params.request.getParameter("widgetId"));
		}
		params.resp.sendMapResponse(params, getDevList(params, map));
    }

    /**
     * This builds the device grid page for the resources in map, whose keys are the resource IDs
     * the user may see.
     */
    public Map getDevList(ApiRequestParams params, HashMap map) throws Exception {
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("page", jqParams.ctx.pageNumber);
		ArrayList devList = new ArrayList();
		SelectQuery sq = RESTApiQueryUtil.getInstance().getAllDevicesSelectQuery();
		Criteria cri = null;
		String profileIdStr = params.request.getParameter("PROFILEID");
		String sshKeyIdStr = params.request.getParameter("SSHKEYID");
		// Each branch keeps only the resources the user is allowed to see
		if (profileIdStr != null) {
			// A non-numeric PROFILEID throws NumberFormatException, and that propagates out of
			// this method.
			Long profileId = new Long(profileIdStr);
			List resIds = RESTApiQueryUtil.getInstance().getSNMPRefDevices(profileId);
			Set keySet = map.keySet();
			for (int i = 0; i < resIds.size(); i++) {
			    if (!keySet.contains(resIds.get(i))) {
			    	// Removing while indexing forward shifts later items down by one, so the index
			    	// is stepped back to recheck the same slot. For [5, 7, 9] with only 9 visible,
			    	// 5 and 7 are removed at index 0 in turn, and 9 stays.
			    	resIds.remove(i);
			    	// Without this decrement the element after each removed one would be skipped
			    	// and could stay in the list even if the user may not see it.
			    	i--;
			    }
			}
			cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds.toArray(), QueryConstants.IN);
		}
		else if (sshKeyIdStr != null) {
			Long sshKeyId = new Long(sshKeyIdStr);
			List resIds = NCMSSHKeyUtil.getInstance().getResourcesforSSHKeyId(sshKeyId);
			Set keySet = map.keySet();
			for (int i = 0; i < resIds.size(); i++) {
			    if (!keySet.contains(resIds.get(i))) {
			    	resIds.remove(i);
			    	i--;
			    }
			}
			cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds.toArray(), QueryConstants.IN);
		}
		else {
			String searchString = params.request.getParameter("SEARCH_STRING");
			if(searchString != null && searchString.trim().length() > 0) {
				boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
				List resIds = RESTApiQueryUtil.getInstance().getSearchDeviceList(searchString, isAdminServer, params.userId);
				Set keySet = map.keySet();
				for (int i = 0; i < resIds.size(); i++) {
				   if (!keySet.contains(resIds.get(i))) {
				    	resIds.remove(i);
				    	i--;
				   }
				}
				cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds.toArray(), QueryConstants.IN);
			}
			else {
				List resIds = new ArrayList();
				Set keySet = map.keySet();
				// The hardware search results are intersected with the visible set, keeping the
				// order of the hardware search list.
				if(jqParams.ctx.isHardwareSearchEnabled) {
					for (int i = 0; i < jqParams.ctx.hardwareSearchResIds.size(); i++) {
					    if(keySet.contains(jqParams.ctx.hardwareSearchResIds.get(i))) {
					      resIds.add(jqParams.ctx.hardwareSearchResIds.get(i));
					    }
					}
				} else {
					// With no filter, every resource the user may see is used.
					for (Iterator resIdVal = keySet.iterator(); resIdVal.hasNext();) {
						resIds.add(resIdVal.next());
					}
				}
				cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds.toArray(), QueryConstants.IN);
			}
		}
		
		try {
			String type = params.request.getParameter("type");
			String value = params.request.getParameter("value");
	
			if (type != null && value != null) {
				Criteria criN = RESTApiQueryUtil.getInstance().getDeviceSortCriteria(type, value);
				if(criN != null) {
					// The branches above always assign cri, so cri is non-null here. The sort
					// filter is ANDed onto the resource restriction and never replaces it.
					cri = cri.and(criN);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting sort filter query,", e);
		}
		
		try {
			Criteria newCriteria = null;
			String tableData = params.request.getParameter("TABLE_DATA");
			if (tableData != null) {
				if(tableData.equals("OS_VERSION_TABLE_DATA")) {
					String osVersion = params.request.getParameter("OSVERSION");
					String osType = params.request.getParameter("OSTYPE");
					String deviceType = params.request.getParameter("DEVICE_TYPE");
					newCriteria = new Criteria(new Column("NCMDevices", "DISPLAYTYPE"), deviceType, QueryConstants.EQUAL);
					newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "OSVERSION"), osVersion, QueryConstants.EQUAL));
					newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "OSTYPE"), osType, QueryConstants.EQUAL));
					// This ANDs onto the existing restriction, so the resource ID filter still
					// holds. Unknown TABLE_DATA values add nothing.
					cri = cri.and(newCriteria);
				} else if(tableData.equals("MODEL_TABLE_DATA")) {
					String model = params.request.getParameter("MODEL");
					String deviceType = params.request.getParameter("DEVICE_TYPE");
					newCriteria = new Criteria(new Column("NCMDevices", "DISPLAYTYPE"), deviceType, QueryConstants.EQUAL);
					newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "MODEL"), model, QueryConstants.EQUAL));
					cri = cri.and(newCriteria);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting sort filter query,", e);
		}
		
		RelationalAPI relapi = RelationalAPI.getInstance();

		sq.setCriteria(cri);
		// This runs after setCriteria, so the criteria built above are already on the query when
		// the customer restriction is added.
		NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMResource", "RESOURCEID", Long.valueOf(params.userId));
		Connection conn = null;
		DataSet ds = null;
		try {
		// Paging and sorting are applied to the query before it runs. The total and page details
		// go into resultMap.
		RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, resultMap, new Column("NCMDevices","RESOURCENAME"), true);
		conn = relapi.getConnection();
		ds = relapi.executeQuery(sq, conn);
		DataObject cusDobj = NCMServerUtil.getCustomColumnDetails();
		while(ds.next()) {
			List dev = new ArrayList();
			Map<String, Object> rowMap = new HashMap<String, Object>();
			long resId = (Long)ds.getValue("RESOURCEID");
			dev.add(resId);
			rowMap.put("id", resId);
			// Each cell list is positional, and the grid reads columns by index. Adding, removing
			// or reordering a dev.add shifts every later column.
			dev.add((ds.getValue("VALIDITY") != null)? ds.getValue("VALIDITY") : false);
			dev.add((ds.getValue("NCMPROTOCOLCOMBINATION_DISPLAYNAME") != null)? ds.getValue("NCMPROTOCOLCOMBINATION_DISPLAYNAME") : NmsUtil.GetString("jsp.commonstr.NA"));
			dev.add((ds.getValue("ENDOFSALEDATE") != null)? ds.getValue("ENDOFSALEDATE") : NmsUtil.GetString("Live"));
			dev.add(ds.getValue("RESOURCENAME"));
			dev.add(ds.getValue("ADDRESS"));
			dev.add(ds.getValue("NCMPERSONALITY_DISPLAYNAME"));
			dev.add(ds.getValue("SERIES"));
			dev.add(ds.getValue("MODEL"));
			dev.add(ds.getValue("OSTYPE"));
			dev.add(ds.getValue("OSVERSION"));
			Object opstat = (ds.getValue("OPERATIONSTATUS") != null)? ds.getValue("OPERATIONSTATUS") : NmsUtil.GetString("jsp.commonstr.NA");
			Object optype = (ds.getValue("OPERATIONTYPE") != null)? ds.getValue("OPERATIONTYPE") : NmsUtil.GetString("jsp.commonstr.NA");
			// The localized operation type and the raw status are joined with "__". For example,
			// type X and status Y become "X__Y". A missing value becomes the NA string before it
			// is joined.
			dev.add(NmsUtil.GetString(optype.toString())+"__"+opstat);
			dev.add((ds.getValue("ISCONFLICT") != null)? ds.getValue("ISCONFLICT") : NmsUtil.GetString("jsp.commonstr.NA"));
			dev.add((ds.getValue("COMPLIANCE_STATUS") != null)? ds.getValue("COMPLIANCE_STATUS") : NmsUtil.GetString("jsp.commonstr.NA"));
			String value1 = (String)ds.getValue("COLUMNVALUE1");
			String value2 = (String)ds.getValue("COLUMNVALUE2");
			String value3 = (String)ds.getValue("COLUMNVALUE3");
			// "".equals is checked first and is null-safe. The equals call on the right runs only
			// when value1 is non-null, because the null test comes before it.
			if("".equals(value1) || value1 == null || (value1.equals(NmsUtil.GetString("jsp.commonstr.NA")))) {
				// Empty, null or NA custom values fall back to the first row of
				// NCMCustomColumnDetails. If that table has no rows, they fall back to NA.
				if(cusDobj.isEmpty()) {
					value1 = NmsUtil.GetString("jsp.commonstr.NA");
				} else {
					value1 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1");
				}
			}
			if("".equals(value2) || value2 == null || (value2.equals(NmsUtil.GetString("jsp.commonstr.NA")))) {
				if(cusDobj.isEmpty()) {
					value2 = NmsUtil.GetString("jsp.commonstr.NA");
				} else {
					value2 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");
				}
			}
			if("".equals(value3) || value3 == null || (value3.equals(NmsUtil.GetString("jsp.commonstr.NA")))) {
				if(cusDobj.isEmpty()) {
					value3 = NmsUtil.GetString("jsp.commonstr.NA");
				} else {
					value3 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");
				}
			}
			dev.add(value1);
			dev.add(value2);
			dev.add(value3);
			dev.add(ds.getValue("MANAGED"));
			dev.add(opstat);
			dev.add((ds.getValue("ISCONFLICT") != null)? ds.getValue("ISCONFLICT") : NmsUtil.GetString("jsp.commonstr.NA"));
			dev.add((ds.getValue("BASELINE_ISCONFLICT") != null)? ds.getValue("BASELINE_ISCONFLICT") : NmsUtil.GetString("jsp.commonstr.NA"));
			dev.add(ds.getValue("BACKUP_STATUS"));
			// The probe name is appended after BACKUP_STATUS, so it is always the last cell.
			NCMEEUtil.getInstance().addProbeNameToGridList(dev, String.valueOf(resId));
			rowMap.put("cell", dev);
			devList.add(rowMap);
		}
		resultMap.put("rows", devList);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while feching resource details:", e);
			// On failure the response still carries "page" but no "rows".
			return resultMap;
		} finally {
			// The DataSet is closed before the connection it was read from.
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return resultMap;
    }
	
   /**
    * Operators are refused with isSuccess false and never reach the query.
    */
   public void listInventoriedDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		long id = params.userId;
		if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(id))) {
			HashMap result = new HashMap<>();
			result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			result.put("isSuccess", false);
			params.resp.sendMapResponse(params, result);
			return;
		}
		HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
		params.resp.sendMapResponse(params, getInventoriedDevList(params, map));
    }

    /**
     * The cells here follow a fixed order that the inventoried grid reads by index.
     */
    public Map getInventoriedDevList(ApiRequestParams params, HashMap map) throws Exception {
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("page", jqParams.ctx.pageNumber);
		ArrayList devList = new ArrayList();
		SelectQuery sq = RESTApiQueryUtil.getInstance().getAllDevicesSelectQuery();
		// Every resource available to the user is listed here. No request filters are applied.
		sq.setCriteria(new Criteria(new Column("NCMDevices","RESOURCEID"), map.keySet().toArray(), QueryConstants.IN));
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
		RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, resultMap, new Column("NCMDevices","RESOURCENAME"), true);
		conn = relapi.getConnection();
		ds = relapi.executeQuery(sq, conn);
		while(ds.next()) {
			List dev = new ArrayList();
			Map<String, Object> rowMap = new HashMap<String, Object>();
			long resId = (Long)ds.getValue("RESOURCEID");
			dev.add(resId);
			rowMap.put("id", resId);
			dev.add(ds.getValue("RESOURCENAME"));
			dev.add(ds.getValue("ADDRESS"));
			dev.add(ds.getValue("DISPLAYTYPE"));
			dev.add(ds.getValue("SERIES"));
			dev.add(ds.getValue("MODEL"));
			dev.add(ds.getValue("OSTYPE"));
			dev.add(ds.getValue("OSVERSION"));
			rowMap.put("cell", dev);
			devList.add(rowMap);
		}
		resultMap.put("rows", devList);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while feching resource details:", e);
			return resultMap;
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
			// This statistic is counted in finally, so failed requests are counted too.
			UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("terminal_inventoried");
		}
		return resultMap;
   }
   
   /**
    * The operator check uses csUId, while other methods in this class check userId.
    */
   public void listCustomTerminalDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
	    JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId))) {
			resultMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			resultMap.put("isSuccess", false);
			params.resp.sendMapResponse(params, resultMap);
			return;
		}
		resultMap.put("page", jqParams.ctx.pageNumber);
		ArrayList devList = new ArrayList();
		boolean isAdmin = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
		SelectQuery sq = getCustomDeviceSelectQuery(isAdmin, params.userName);
		// devGroup is ANDed onto the visibility criteria, so group filtering never widens what the
		// user may see.
		if(req.getParameter("devGroup") != null) {
			Criteria existingCrt = sq.getCriteria();
			sq.setCriteria(existingCrt.and(new Criteria(new Column("NCMTerminalDeviceGroups", "NAME"), req.getParameter("devGroup"), QueryConstants.EQUAL)));
		}
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMTerminalDevices", jqParams, resultMap, new Column("NCMTerminalDevices","HOSTNAME"), true);
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while(ds.next()) {
				List dev = new ArrayList();
				Map<String, Object> rowMap = new HashMap<String, Object>();
				long resId = (Long)ds.getValue("TERMINALDEVICEID");
				dev.add(resId);
				rowMap.put("id", resId);
				dev.add(ds.getValue("VISIBILITY"));
				dev.add(ds.getValue("HOSTNAME"));
				dev.add(ds.getValue("TYPE"));
				// A device with no group comes back as NULL from the left join and shows as the
				// literal "[NA]", not the localized NA string.
				dev.add((ds.getValue("NAME") == null) ? "[NA]" : (ds.getValue("NAME")));
				dev.add(ds.getValue("CREATEDBY"));
				dev.add(ds.getValue("LASTMODIFIEDBY"));
				dev.add(ds.getValue("LOGINNAME"));
				rowMap.put("cell", dev);
				devList.add(rowMap);
			}
			resultMap.put("rows", devList);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while feching resource details:", e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
			// This counter runs even when the query fails.
			UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("terminal_custom");
		}
		// The response is sent on both the success path and the error path.
		params.resp.sendMapResponse(params, resultMap);
   }
   
   /**
    * This builds the terminal-device query with a left join, so devices without a group still
    * appear.
    */
   private SelectQuery getCustomDeviceSelectQuery(boolean isAdmin, String userName) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMTerminalDevices"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "TERMINALDEVICEID"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "HOSTNAME"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "TYPE"));
		sq.addSelectColumn(new Column("NCMTerminalDeviceGroups", "NAME"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "VISIBILITY"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "CREATEDBY"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "LASTMODIFIEDBY"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "LOGINNAME"));
		// LEFT_JOIN keeps devices whose TERMINALGROUPID matches no group.
		sq.addJoin(new Join("NCMTerminalDevices", "NCMTerminalDeviceGroups", new String[]{"TERMINALGROUPID"}, new String[]{"TERMINALGROUPID"}, Join.LEFT_JOIN));
		// Non-admins see their own devices and shared ones; admins see everything except others' private devices
		if(!isAdmin) {
			sq.setCriteria(new Criteria(new Column("NCMTerminalDevices","CREATEDBY"), userName, QueryConstants.EQUAL).or(new Column("NCMTerminalDevices","VISIBILITY"), "Everyone", QueryConstants.EQUAL));
		} else {
			// For admins, a device is hidden only when it was created by someone else and its
			// VISIBILITY is "Self".
			sq.setCriteria(new Criteria(new Column("NCMTerminalDevices","CREATEDBY"), userName, QueryConstants.EQUAL).or(new Column("NCMTerminalDevices","VISIBILITY"), "Self", QueryConstants.NOT_EQUAL));
		}
		return sq;
	}
}
