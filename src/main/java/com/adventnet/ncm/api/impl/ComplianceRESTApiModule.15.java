package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnDataUpdateException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnEnterpriseManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.PersistenceInitializer;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {
	private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

	/**
	 * Builds the top-five compliance policy rows for the resources the user can see, shaped as a
	 * jqGrid page with "page" and "rows". Any failure inside the query block returns the map with
	 * only "page" set, so callers must handle a missing "rows" key.
	 */
	public Map compliancePolicyViolations(ApiRequestParams params)
			throws Exception {
		String usedDB = PersistenceInitializer.getConfigurationValue("DBName");
		String queryStr = "";
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		List resIdLIst = new ArrayList();
		String resIdStr = params.request.getParameter("ResourceId");
		HashMap map = NCMUserMgmtUtil.getInstance()
				.getAvailableResourcesInfoForUser(params.userId);
		// With a ResourceId parameter, only a resource the user can already access is kept. An
		// unknown or foreign id leaves the list empty rather than falling back to every resource.
		if (resIdStr != null) {
			String reqResId = resIdStr.trim();
			for (Object key : map.keySet()) {
				if (String.valueOf(key).equals(reqResId)) {
					resIdLIst.add(key);
					break;
				}
			}
		} else {
			resIdLIst.addAll(Arrays.asList(map.keySet().toArray()));
		}
		// ridIn is derived from the list's "[a, b]" text by dropping the brackets. For an empty
		// list, "[]" yields "".
		String ridIn = "";
		String ridList = resIdLIst.toString();
		int end = ridList.indexOf("]");
		ridIn = ridList.substring(1, end);
		if (usedDB.equals("mssql")) {
			// Policies 1, 2 and 3 get fixed sort keys of 10002, 10001 and 10000, so they always
			// lead in that order. Every other policy sorts by its summed critical count, for
			// example a policy with 40 criticals falls after those three. Only the first five rows
			// are returned.
			queryStr = "select top 5 NCMCompliancePolicy.COMPPOLICY_ID as COMP_ID,COMPPOLICY_NAME,sum(CRITICAL_COUNT) as CRITICAL_COUNT,sum(MAJOR_COUNT) as MAJOR_COUNT,sum(WARNING_COUNT) as WARNING_COUNT,sum(SUCCESS_COUNT) as SUCCESS_COUNT,DUMMY_COUNT = CASE NCMCompliancePolicy.COMPPOLICY_ID WHEN 1 then 10002 WHEN 2 then 10001 WHEN 3 then 10000 ELSE sum(CRITICAL_COUNT) END from NCMCompliancePolicy inner join NCMResourcePolicyMap on NCMCompliancePolicy.COMPPOLICY_ID=NCMResourcePolicyMap.COMPPOLICY_ID where NCMResourcePolicyMap.RESOURCEID ? and NCMCompliancePolicy.COMPPOLICY_ID in (select COMPPOLICY_ID from NCMPolicyDGMap union select COMPPOLICY_ID from NCMPolicyResourceMap)  group by NCMCompliancePolicy.COMPPOLICY_ID,COMPPOLICY_NAME order by DUMMY_COUNT desc";
		} else if (usedDB.equals("postgres")) {
			// The postgres variant computes dummy_col but orders by policy name descending with
			// limit 5. The two databases can therefore return a different five policies for the
			// same data.
			queryStr = "select NCMCompliancePolicy.COMPPOLICY_ID as COMP_ID,COMPPOLICY_NAME,sum(CRITICAL_COUNT) as CRITICAL_COUNT,sum(MAJOR_COUNT) as MAJOR_COUNT,sum(WARNING_COUNT) as WARNING_COUNT,sum(SUCCESS_COUNT) as SUCCESS_COUNT,case NCMCompliancePolicy.COMPPOLICY_ID  when 1 then  10002 when 2 then  10001 when 3 then  10000 else sum(CRITICAL_COUNT) end as dummy_col from NCMCompliancePolicy inner join NCMResourcePolicyMap on NCMCompliancePolicy.COMPPOLICY_ID=NCMResourcePolicyMap.COMPPOLICY_ID where NCMResourcePolicyMap.RESOURCEID ? and NCMCompliancePolicy.COMPPOLICY_ID in (select COMPPOLICY_ID from NCMPolicyDGMap union select COMPPOLICY_ID from NCMPolicyResourceMap) group by NCMCompliancePolicy.COMPPOLICY_NAME,NCMCompliancePolicy.COMPPOLICY_ID order by NCMCompliancePolicy.COMPPOLICY_NAME desc limit 5";
		}
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map<String, Object> policyMap = new HashMap<String, Object>();
		policyMap.put("page", jqParams.ctx.pageNumber);
		ArrayList policyList = new ArrayList();
		ResultSet compRS = null;
		PreparedStatement st = null;
		try {
			conn = relapi.getConnection();
			// This check uses PureServerUtils and is case-insensitive, unlike the exact "mssql"
			// match used above to pick the query text. Both must agree for the placeholder shape
			// to match the SQL.
			boolean isMssql = (PureServerUtils.getDatabaseName())
					.equalsIgnoreCase("MSSQL");
			// On non-MSSQL databases the whole resource list is bound as one bigint array, so the
			// statement takes exactly one parameter at index 1. MSSQL gets no array and instead
			// has each value bound separately through setValues.
			Array criteria = (((!isMssql) == true) ? conn.createArrayOf(
					"bigint", RESTApiQueryUtil.getInstance().getLongArray(
							resIdLIst)) : null);
			// The "?" after RESOURCEID is rewritten here from the list size and the database flag.
			// It must stay a single placeholder in both query strings, or the binding below will
			// no longer line up.
			queryStr = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(
					queryStr, resIdLIst.size(), isMssql);
			st = conn.prepareStatement(queryStr);
			if (!isMssql)
				st.setArray(1, criteria);
			else {
				RESTApiQueryUtil.getInstance().setValues(st, resIdLIst);
			}
			compRS = st.executeQuery();
			while (compRS.next()) {
				ArrayList tempPolicyList = new ArrayList();
				HashMap tempPolicyMap = new HashMap();
				tempPolicyMap.put("id", compRS.getString("COMP_ID"));
				tempPolicyList.add(compRS.getString("COMP_ID"));
				tempPolicyList.add(compRS.getString("COMPPOLICY_NAME"));
				tempPolicyList.add(compRS.getString("CRITICAL_COUNT"));
				tempPolicyList.add(compRS.getString("MAJOR_COUNT"));
				tempPolicyList.add(compRS.getString("WARNING_COUNT"));
				tempPolicyList.add(compRS.getString("SUCCESS_COUNT"));
				tempPolicyMap.put("cell", tempPolicyList);
				policyList.add(tempPolicyMap);
			}
			policyMap.put("rows", policyList);
		} catch (Exception e) {
			return policyMap;
		} finally {
			// Resources are closed in reverse order of opening. This also runs on the early return
			// from the catch block.
			NCMServerUtil.closeResultSet(compRS);
			NCMServerUtil.closeStatement(st);
			NCMServerUtil.closeConnection(conn);
		}
		return policyMap;
	}

	/**
	 * Starts a firmware vulnerability data sync and always answers with isSuccess, status and
	 * showMsg, even when it fails.
	 */
	public void startFirmwareVulDataSyncProcess(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {

		UserStatisticsTracker.getInstance()
				.addOrIncrementNCMClientStatistics(
						"fv_start_sync_process");

		boolean isSucess = true;
		String status = "";

		HashMap map = new HashMap();

		try {
			// A sync that is already running is reported through the exception path, so the client
			// sees status "FAILURE", not a distinct code.
			if (NCMFirmVulnManager.getInstance().isSyncProgress()) {
				throw new NCMFirmVulnDataUpdateException(13);
			}

			 if (HttpUtil.testInternetConnectivity()) {
                 // check stratus connectivity
                 if (HttpUtil.testStratusServerConnectivity()) {
                	 		NCMFirmVulnManager.getInstance().startSyncProcess(params.userName, ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), true, false);
                 } else {
                     isSucess = false;
                     status = "CONNECTION_FAILURE";
                 }
			 }
			 else {
                 isSucess = false;
                 status = "NOINTERNET";
             }
			// On either connectivity failure, the flag is recorded in SystemProperties and the
			// sync state is set to the same status string the client receives.
			if (!isSucess) {
				SystemProperties.getInstance().put(
						"ncm.stratus.connectionFailure", "true");
				NCMFirmVulnManager.getInstance().updateSyncProgressState(status);

			}

			// For a valid installation with server role 1, a probe database sync is scheduled.
			// This happens even when the connectivity checks above failed.
			if (NCMEEUtil.getInstance().isValidInstallation()
					&& NmsUtil.getServerRole() == 1) {
				NCMMethodScheduler
						.builder(NCMFirmVulnEnterpriseManager.class,
								"syncProbeDb")
						.setExecutor(
								NCMFirmwareVulnerabilityUtil
										.getScheduledExecutor()).schedule();
			}

		} catch (Exception e) {
			isSucess = false;
			status = "FAILURE";
			e.printStackTrace();
		}

		map.put("isSuccess", isSucess);
		map.put("status", status);
		map.put("showMsg", true);
		params.resp.sendMapResponse(params, map);
	}


	public void getFirmwareVulnerabilityGridSeverityCount(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		boolean updateDeviceGrp = true;
		params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
				.getFirmVulListAllDashCount(params.csUId, updateDeviceGrp));
	}

	/**
	 * Returns one row per CVE visible to the user, with severity, base score, affected device
	 * count, exploit flag, reference URLs, vulnerability types and summary.
	 */
	public void getFirmVulnDetails(ApiRequestParams params, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap();
		Long loginId = params.csUId;

		HashMap finalRowsMap = new HashMap();
		HashMap eachRowMap = new HashMap();
		LinkedList ListOfHashMaps = new LinkedList();

		Connection conn = null;
		DataSet ds = null;
		RelationalAPI relapi = RelationalAPI.getInstance();
		try {
			Criteria resourceIdCri = null;
			Column cveIdCol = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
			Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS",
					"BASESCORE2");
			Column severityNameCol = new Column("NCMFVSeverityDetails",
					"SEVERITYNAME");
			Column urlCol = new Column("NCMFVREFERENCELINKS", "URL");
			Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS", "VULID");
			SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addSelectColumn(cveIdCol);
			sq.addSelectColumn(baseScoreCol);
			sq.addSelectColumn(severityNameCol);
			sq.addSelectColumn(vulIdCol);
			sq.addSelectColumn(urlCol);
			Join join1 = new Join("VULNERABLEDEVICES",
					"NCMFVVULNERABILITYDETAILS", new String[] { "VULID" },
					new String[] { "VULID" }, 2);
			sq.addJoin(join1);
			Join join2 = new Join("NCMFVVULNERABILITYDETAILS",
					"NCMFVSeverityDetails", new String[] { "SEVERITYID" },
					new String[] { "SEVERITYID" }, 2);
			sq.addJoin(join2);
			Join join3 = new Join("NCMFVVULNERABILITYDETAILS",
					"NCMFVCVETOREFLINKS", new String[] { "VULID" },
					new String[] { "VULID" }, 1);
			sq.addJoin(join3);
			Join join4 = new Join("NCMFVCVETOREFLINKS",
					"NCMFVREFERENCELINKS", new String[] { "URLID" },
					new String[] { "URLID" }, 1);
			sq.addJoin(join4);
            // TYPENAME is grouped on below, so addSqlVulType has to bring NCMCVETypeDetails into
            // the query first.
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
			List list = new ArrayList();
			list.add(cveIdCol);
			list.add(baseScoreCol);
			list.add(severityNameCol);
			list.add(urlCol);
			list.add(vulIdCol);
            list.add(new Column("NCMCVETypeDetails", "TYPENAME"));
			// The count is of distinct resources per group. Because URL and TYPENAME are in the
			// group-by, each CVE can span several rows. Only the first row's count is kept.
			Column countColumn = (new Column("VULNERABLEDEVICES", "RESOURCEID"))
					.distinct().count();
			countColumn.setColumnAlias("TOTAL_DEVICES");
			sq.addSelectColumn(countColumn);
			sq.setGroupByClause(new GroupByClause(list));
			Map map = NCMUserMgmtUtil.getInstance()
					.getAvailableResourcesInfoForUser(loginId);
			// Restricts results to the user's accessible resources. The same visibility rule
			// applies in the sub-grid below.
			resourceIdCri = new Criteria(new Column(
					"VULNERABLEDEVICES", "RESOURCEID"), map.keySet()
					.toArray(), 8);
			sq.setCriteria(resourceIdCri);
			// Rows come back by base score descending, then CVE id ascending. The LinkedHashMap
			// keeps that order for the response.
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
					"BASESCORE2", false));
			sq.addSortColumn(new SortColumn(
					"NCMFVVULNERABILITYDETAILS", "CVEID", true));
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				while (ds.next()) {
					String cveId = ds.getAsString("CVEID");
					String url = ds.getAsString("URL");
                    String vulType = ds.getAsString("TYPENAME");
					// Later rows for an already-seen CVE only add URLs and types to the existing
					// sets. Severity, score, count and VULID stay as read from the first row.
					if (cveDetails.containsKey(cveId)) {
						HashMap detMap = cveDetails.get(cveId);
						if (url != null) {
							HashSet<String> prevUrl = (HashSet<String>) detMap.get("URL");
                            prevUrl.add(url);
							detMap.put("URL", prevUrl);
						}
                        if (vulType != null) {
                            HashSet<String> vulTypeList = (HashSet<String>) detMap.get("VULTYPE");
                            vulTypeList.add(vulType);
                            detMap.put("VULTYPE", vulTypeList);
                        }
						cveDetails.put(cveId,detMap);
					} else {
						HashMap detMap = new HashMap();
						detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
						detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
						// The count is read as an Integer. A driver returning another numeric type
						// would throw here, ending the loop through the inner catch.
						detMap.put("COUNT", ((Integer) ds.getValue("TOTAL_DEVICES")).intValue());
						HashSet<String> urlList = new HashSet<String>();
						if (url != null)
							urlList.add(url);
						detMap.put("URL", urlList);
                        HashSet<String> vulTypeList = new HashSet<String>();
                        if (vulType != null)
                            vulTypeList.add(vulType);
                        detMap.put("VULTYPE", vulTypeList);
						detMap.put("VULID", ds.getValue("VULID"));
						cveDetails.put(cveId, detMap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			// The summaries are fetched once for all vulnerabilities and looked up by VULID. A
			// missing id yields a null summary.
			HashMap<Long, String> summaryMap = RESTApiQueryUtil
					.getInstance().getFirmVulSummaryDetails(null);

			for (String cve : cveDetails.keySet()) {
				HashMap detMap = cveDetails.get(cve);
				eachRowMap = new HashMap();
				Long vulId = (Long) detMap.get("VULID");
				eachRowMap.put("cveid", cve);
				eachRowMap.put("basescore", detMap.get("BASESCORE"));
				eachRowMap.put("severity", detMap.get("SEVERITY"));
				// getExploitkeySet is called once per CVE. The flag is true only when this VULID
				// is in the user's exploit key set.
				eachRowMap.put("exploit", NCMFirmwareVulnerabilityUtil
						.getInstance().getExploitkeySet(loginId).contains(vulId));
				eachRowMap.put("devicecount", detMap.get("COUNT"));
                eachRowMap.put("vulType", detMap.get("VULTYPE"));
				eachRowMap.put("url", (HashSet<String>) detMap.get("URL"));
				eachRowMap.put("summary", summaryMap.get(vulId));
				eachRowMap.put("vulid", vulId);
				ListOfHashMaps.add(eachRowMap);
			}

			finalRowsMap.put("details", ListOfHashMaps);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in getting getFirmVulnDetails ==> "
					+ e);
			e.printStackTrace();
		}
		// The response is always sent. When an error occurs before the details are placed, it is
		// an empty map.
		params.resp.sendMapResponse(params, finalRowsMap);

	}


	/**
	 * Lists the devices the user can see that are affected by one vulnerability, for the expanding
	 * sub-grid.
	 */
	public void getNCMFirmwareVulListAllSubGrid(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The vulId parameter is parsed outside any try block. A missing or non-numeric value
		// throws NumberFormatException to the caller before any query runs.
		Long vulId = new Long(params.request.getParameter("vulId"));
		Long loginId = params.csUId;
		HashMap details = new HashMap();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		SelectQuery sq = new SelectQueryImpl(new Table(
				"NCMFVVULNERABILITYDETAILS"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES",
				"Vulnerable_devices_ID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
		sq.addSelectColumn(new Column("NCMResource", "SERIES"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		Join join1 = new Join("NCMFVVULNERABILITYDETAILS",
				"VULNERABLEDEVICES", new String[] { "VULID" },
				new String[] { "VULID" }, 2);
		sq.addJoin(join1);
		Join join2 = new Join("VULNERABLEDEVICES", "NCMDevices",
				new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
				2);
		sq.addJoin(join2);
		Join join3 = new Join("NCMDevices", "NCMResource",
				new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
				2);
		sq.addJoin(join3);
		Join join4 = new Join("NCMResource", "NCMResourcesInfo",
				new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
				2);
		sq.addJoin(join4);
		Join join5 = new Join("NCMResourcesInfo", "NCMVendorDevice",
				new String[] { "DEVICETEMPLATEID" },
				new String[] { "DEVICETEMPLATEID" }, 2);
		sq.addJoin(join5);
		Join join6 = new Join("NCMVendorDevice", "NCMVendor",
				new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
		sq.addJoin(join6);
		Criteria criteria = new Criteria(new Column(
				"NCMFVVULNERABILITYDETAILS", "VULID"),
				vulId, 0);
		Map resourceMap = NCMUserMgmtUtil
				.getInstance().getAvailableResourcesInfoForUser(loginId);
		Criteria resourceIdCri = new Criteria(new Column(
				"VULNERABLEDEVICES", "RESOURCEID"), resourceMap
				.keySet().toArray(), 8);
		sq.setCriteria(criteria.and(resourceIdCri));
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCEID", true));
		// The firmware vulnerability state filter is applied after the criteria are set, as in
		// getFirmVulnDetails, so both views filter the same way.
		NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		ArrayList toRetList = new ArrayList();
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				HashMap map = new HashMap();
				String deviceId = ds.getAsString("RESOURCEID");
				map.put("vulid", ds.getAsString("Vulnerable_devices_ID"));
				map.put("HostName", ds.getAsString("RESOURCENAME"));
				map.put("Vendor", ds.getAsString("VENDORNAME"));
				map.put("Version", ds.getAsString("OSVERSION"));
				map.put("STATE", ds.getAsString("STATE"));
				map.put("Series", ds.getAsString("SERIES"));
				map.put("Model", ds.getAsString("MODEL"));
				map.put("resourceID", deviceId);
                // The probe name is added only on a valid installation with server role 1.
                // Otherwise rows carry no PROBENAME key.
                if (NCMEEUtil.getInstance().isValidInstallation()
						&& NmsUtil.getServerRole() == 1) {
									
					map.put("PROBENAME", NCMEEUtil.getInstance()
							.getProbeForDevice(String.valueOf(deviceId)));
					
				} 
				toRetList.add(map);
			}
			details.put("Result", toRetList);
		} catch (Exception e) {
			LOGGER.log(
					Level.SEVERE,
					"CANNOT GET getNCMFirmwareVulnerabilitySubGrid " + e);
			e.printStackTrace();
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		params.resp.sendMapResponse(params, details);
	}

}
