/*
 * Turns a fixed table of column ids into the advanced inventory report's chooser lists, grid
 * models and query. Each id maps to a display name and to one table and column that the JOINS
 * chain reaches from NCMDevices. Column lists filter COLUMNS by the ids stored for a report.
 * getAdvReportSQ joins the chosen columns with the report's stored filter criteria and
 * similar-devices choice, and it joins every table that any select column or criterion touches.
 * addDeviceFilter does the reverse: it turns the request's criteria_list into a stored select
 * query. getAdvReportDetails is the shared read of a report's row that the name, default, query
 * and filter methods build on.
 */
package com.adventnet.ncm.reporting.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The columns an advanced (inventory) report may show, each an id bound to one column of a table reached from
 * NCMDevices, and the reports' stored parts: selected columns (NCMAdvReportColumns) and the device filter
 * (NCMDeviceFilters, whose criteria is a stored select query of the host through NCMDeviceQueryFilters).
 */
public class NCMInventoryColumnMgr {

	private static final Logger LOGGER = Logger.getLogger(NCMInventoryColumnMgr.class.getName());
	/**
	 * The shared instance returned by getInstance. The class keeps no per-instance fields, so
	 * every instance behaves the same.
	 */
	private static final NCMInventoryColumnMgr INSTANCE = new NCMInventoryColumnMgr();

	/** id, i18n key of the name, table, column: in the order the column chooser lists them. */
	private static final String[][] COLUMNS = {
		{"device_name", "ncm.acd.Host_Name", "NCMDevices", "RESOURCENAME"},
		{"ip_address", "ncm.acd.IP_Address", "IPv4Address", "ADDRESS"},
		{"device_type", "jsp.commonstr.DeviceType", "NCMDevices", "DISPLAYTYPE"},
		{"vendor", "ncm.acd.Vendor", "NCMVendor", "VENDORNAME"},
		{"device_template", "jsp.commonstr.TemplateName", "NCMDeviceTemplate", "TEMPLATENAME"},
		{"series", "ncm.acd.Series", "NCMResource", "SERIES"},
		{"model", "ncm.acd.Model", "NCMResource", "MODEL"},
		{"os_type", "ncm.acd.OS_Type", "NCMResource", "OSTYPE"},
		{"os_version", "jsp.commonstr.Version", "NCMResource", "OSVERSION"},
		{"serial_number", "ncm.acd.Serial_No", "NCMResource", "SERIALNUMBER"},
		{"mac_address", "ncm.advreport.column.mac_address", "NCMResource", "MACADDRESS"},
		{"image_file", "ncm.advreport.column.image_file", "NCMResource", "IMAGEFILENAME"},
		{"device_status", "ncm.acd.Status", "NCMResourceStateHolder", "STATUS"},
		{"backup_status", "ncm.acd.Backup_Status", "NCMBackupStateHolder", "BACKUP_STATUS"},
		{"last_backup_time", "ncm.acd.Last_Backup_at", "NCMBackupStateHolder", "TIMESTAMP"},
		{"compliance_status", "ncm.advreport.column.compliance_status", "NCMResourceCompStatus", "COMPLIANCE_STATUS"},
		{"conflict", "jsp.commonstr.Conflict", "NCMResourcesConfConflict", "ISCONFLICT"},
		{"credential_status", "ncm.acd.Credential_Status", "NCMCredentialValidity", "VALIDITY"},
		{"oper_status", "ncm.advreport.column.oper_status", "NCMOperationStateHolder", "OPERATIONSTATUS"},
		{"last_operation_time", "ncm.advreport.column.last_operation_time", "NCMOperationStateHolder", "LASTOPERATIONTIME"},
		{"end_of_sale", "ncm.advreport.column.end_of_sale", "NCMDeviceEOL", "ENDOFSALEDATE"},
		{"end_of_support", "ncm.advreport.column.end_of_support", "NCMDeviceEOL", "ENDOFSUPPORTDATE"},
		{"custom_column1", null, "NCMResourceCustomColumn", "COLUMNVALUE1"},
		{"custom_column2", null, "NCMResourceCustomColumn", "COLUMNVALUE2"},
		{"custom_column3", null, "NCMResourceCustomColumn", "COLUMNVALUE3"},
		{"probe_name", "ncmee.common.probe.name", null, null},
	};

	/** Comparators of a criteria_list entry: name, comparator (0 equal, 1 not equal, 10 starts with, 11 ends with, 12 contains). */
	private static final Map<String, Integer> COMPARATORS = new HashMap<String, Integer>();
	static {
		// Keys are lower case because addDeviceFilter lower-cases the request's comparator before
		// the lookup. A name missing from this map makes the filter request answer -1.
		COMPARATORS.put("equals", 0);
		COMPARATORS.put("not_equals", 1);
		COMPARATORS.put("starts_with", 10);
		COMPARATORS.put("ends_with", 11);
		COMPARATORS.put("contains", 12);
	}

	/** Join of each table to the one it hangs from: base table, base columns, referenced columns. */
	private static final Map<String, String[]> JOINS = new HashMap<String, String[]>();
	static {
		// These tables join straight to NCMDevices on RESOURCEID. NCMResourcesInfo is among them
		// so that the template, vendor-device and personality tables can chain through it.
		for (String t : new String[]{"NCMResource", "NCMResourcesInfo", "NCMResourceStateHolder", "NCMBackupStateHolder", "NCMResourceCompStatus",
				"NCMResourcesConfConflict", "NCMCredentialValidity", "NCMOperationStateHolder", "NCMDeviceEOL", "NCMResourceCustomColumn"}) {
			JOINS.put(t, new String[]{"NCMDevices", "RESOURCEID", "RESOURCEID"});
		}
		// These hang off NCMResourcesInfo by DEVICETEMPLATEID. Selecting vendor, for example,
		// joins NCMDevices, then NCMResourcesInfo, then NCMVendorDevice, then NCMVendor.
		JOINS.put("NCMDeviceTemplate", new String[]{"NCMResourcesInfo", "DEVICETEMPLATEID", "DEVICETEMPLATEID"});
		JOINS.put("NCMVendorDevice", new String[]{"NCMResourcesInfo", "DEVICETEMPLATEID", "DEVICETEMPLATEID"});
		JOINS.put("NCMDevicePersonality", new String[]{"NCMResourcesInfo", "DEVICETEMPLATEID", "DEVICETEMPLATEID"});
		JOINS.put("NCMVendor", new String[]{"NCMVendorDevice", "VENDORID", "VENDORID"});
		// The address path runs from NCMDevices.RESOURCEID to NEComponent.NETWORKELEMENTID, then
		// to its interfaces, then to IPv4Address by the interface's address id. One device can
		// yield several interface rows, and getAdvReportSQ narrows them to the primary one.
		JOINS.put("NEComponent", new String[]{"NCMDevices", "RESOURCEID", "NETWORKELEMENTID"});
		JOINS.put("NEInterface", new String[]{"NEComponent", "RESOURCEID", "RESOURCEID"});
		JOINS.put("IPv4Address", new String[]{"NEInterface", "NEINTERFACEADDRESSID", "ADDRESSID"});
	}

	public NCMInventoryColumnMgr() {
	}

	public static NCMInventoryColumnMgr getInstance() {
		return INSTANCE;
	}

	/**
	 * Scans COLUMNS in chooser order and matches the id case-insensitively. It returns null for an
	 * unknown id, and callers treat that as a column to drop or a filter to reject.
	 */
	private static String[] column(String id) {
		for (String[] c : COLUMNS) {
			if (c[0].equalsIgnoreCase(id)) {
				return c;
			}
		}
		return null;
	}

	/** The display name of a column; the custom columns take the names set in NCMCustomColumnDetails. */
	private String columnName(String[] c) {
		// Only the three custom columns have a null key; every built-in column carries an i18n
		// key.
		if (c[1] != null) {
			return NmsUtil.GetString(c[1]);
		}
		// The custom column's number is the last character of its id: custom_column2 gives "2",
		// which reads COLUMNNAME2.
		String n = c[0].substring(c[0].length() - 1);
		String name = null;
		try {
			DataObject d = NCMServerUtil.getCustomColumnDetails();
			if (!d.isEmpty()) {
				name = (String) d.getFirstValue("NCMCustomColumnDetails", "COLUMNNAME" + n);
			}
		} catch (Exception e) {
			// A failure to read the names is logged at FINE only and falls back to the generic
			// label below.
			LOGGER.log(Level.FINE, "No custom column names", e);
		}
		// A missing or blank name gives the localized generic label, a space and the number, such
		// as the custom column label followed by " 3".
		return name != null && !name.trim().isEmpty() ? name : NmsUtil.GetString("ncm.advreport.column.custom_column") + " " + n;
	}

	/**
	 * Builds the {id, name} map shared by the chooser, getReportColumns and the grid.
	 */
	private HashMap columnMap(String[] c) {
		HashMap m = new HashMap();
		m.put("id", c[0]);
		m.put("name", columnName(c));
		return m;
	}

	/** Every column, less those already selected, as {id, name}. */
	public Object getAllInvColumns(List<String> selectedIds) {
		// Ids are lower-cased because every COLUMNS id is lower case, so a stored id in any case
		// still hides its column.
		Set<String> selected = new HashSet<String>();
		for (String s : selectedIds) {
			selected.add(s.toLowerCase());
		}
		List<HashMap> list = new ArrayList<HashMap>();
		for (String[] c : COLUMNS) {
			if (!selected.contains(c[0])) {
				list.add(columnMap(c));
			}
		}
		return list;
	}

	/** The known columns among the ids, in the ids' order, as {id, name}; unknown ids are dropped. */
	public List getFilteredInvColumns(List<String> ids) {
		List<HashMap> list = new ArrayList<HashMap>();
		// seen holds the canonical id, so a column listed twice, even in different case, appears
		// once. The map always carries the COLUMNS spelling, not the caller's.
		Set<String> seen = new HashSet<String>();
		for (String id : ids) {
			String[] c = column(id);
			if (c != null && seen.add(c[0])) {
				list.add(columnMap(c));
			}
		}
		return list;
	}

	/**
	 * Reads the report's stored COLUMN_IDs in ascending ORDER. On a failure it logs and returns
	 * whatever was read before the failure.
	 */
	public List<String> getSelectedColumnsForReport(Long reportId) {
		List<String> ids = new ArrayList<String>();
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvReportColumns"));
			sq.addSelectColumn(new Column("NCMAdvReportColumns", "*"));
			sq.setCriteria(new Criteria(new Column("NCMAdvReportColumns", "REPORTID"), reportId, 0));
			sq.addSortColumn(new SortColumn("NCMAdvReportColumns", "ORDER", true));
			DataObject d = NCMLookupUtil.getInstance().getPersistence().get(sq);
			for (Iterator it = d.getRows("NCMAdvReportColumns"); it.hasNext();) {
				ids.add((String) ((Row) it.next()).get("COLUMN_ID"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while reading the columns of report " + reportId, e);
		}
		return ids;
	}

	/** The report's columns in order ("report_columns") and their names by id ("column_name_map"). */
	public Map<String, Object> getReportColumns(Long reportId) {
		Map<String, Object> m = new HashMap<String, Object>();
		List<String> ids = new ArrayList<String>();
		HashMap names = new HashMap();
		// Unknown or duplicate stored ids are dropped by getFilteredInvColumns before they reach
		// either result.
		for (Object o : getFilteredInvColumns(getSelectedColumnsForReport(reportId))) {
			HashMap c = (HashMap) o;
			ids.add((String) c.get("id"));
			names.put(c.get("id"), c.get("name"));
		}
		m.put("report_columns", ids);
		m.put("column_name_map", names);
		return m;
	}

	/** Column names and models of the report's grid: the hidden id column first, then the report's columns. */
	public HashMap getColumnsForGrid(Long reportId) {
		HashMap m = new HashMap();
		List colNames = new ArrayList();
		List colModel = new ArrayList();
		// The hidden, unsortable id column leads the grid and carries each row's key.
		colNames.add("id");
		colModel.add(gridColumn("id", true, false));
		// A column is sortable only when it maps to a table column; probe_name has none, so it
		// cannot be sorted.
		for (Object o : getFilteredInvColumns(getSelectedColumnsForReport(reportId))) {
			HashMap c = (HashMap) o;
			String id = (String) c.get("id");
			colNames.add(c.get("name"));
			// The operation status cell is drawn from OPERATIONSTATUS and OPERATIONTYPE, the keys loadAdvReport sends.
			colModel.add(gridColumn("oper_status".equals(id) ? "OPERATIONSTATUS" : id, false, column(id)[2] != null));
		}
		m.put("colNames", colNames);
		m.put("colModel", colModel);
		return m;
	}

	/**
	 * name and index are set to the same key.
	 */
	private HashMap gridColumn(String name, boolean hidden, boolean sortable) {
		HashMap m = new HashMap();
		m.put("name", name);
		m.put("index", name);
		m.put("hidden", hidden);
		m.put("sortable", sortable);
		return m;
	}

	/** The report's own details: name, description, type, visibility, similar devices and its filter. */
	public Map getAdvReportDetails(Long reportId) {
		// The map stays empty when no report matches or the read fails; addDeviceFilter takes an
		// empty map to mean no such report.
		HashMap m = new HashMap();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvancedReports"));
			for (String c : new String[]{"REPORTID", "NAME", "DESCRIPTION", "TYPE", "IS_PUBLIC", "IS_DEFAULT", "LAST_MODIFIED_TIME"}) {
				sq.addSelectColumn(new Column("NCMAdvancedReports", c));
			}
			sq.addSelectColumn(new Column("NCMAdvNetworkReports", "SIMILAR_DEVICES"));
			sq.addSelectColumn(new Column("NCMAdvNetworkReports", "PERSONALITYID"));
			sq.addSelectColumn(new Column("NCMAdvReportFilters", "FILTER_ID"));
			sq.addSelectColumn(new Column("NCMDeviceFilters", "FILTER_TYPE"));
			sq.addJoin(new Join("NCMAdvancedReports", "NCMAdvNetworkReports", new String[]{"REPORTID"}, new String[]{"REPORTID"}, 1));
			sq.addJoin(new Join("NCMAdvancedReports", "NCMAdvReportFilters", new String[]{"REPORTID"}, new String[]{"REPORTID"}, 1));
			sq.addJoin(new Join("NCMAdvReportFilters", "NCMDeviceFilters", new String[]{"FILTER_ID"}, new String[]{"FILTER_ID"}, 1));
			sq.setCriteria(new Criteria(new Column("NCMAdvancedReports", "REPORTID"), reportId, 0));
			// The connection and data set are closed in finally whether the query succeeds or not.
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			// Only the first row is read, and nothing is put when no row matches.
			if (ds.next()) {
				m.put("report_id", reportId);
				m.put("report_name", ds.getValue("NAME"));
				m.put("report_desc", ds.getValue("DESCRIPTION"));
				m.put("report_type", ds.getValue("TYPE"));
				m.put("is_public", ds.getAsBoolean("IS_PUBLIC"));
				m.put("is_default", ds.getAsBoolean("IS_DEFAULT"));
				m.put("last_modified_time", ds.getValue("LAST_MODIFIED_TIME"));
				// Boolean.TRUE.equals turns a null SIMILAR_DEVICES into false.
				m.put("similar_devices", Boolean.TRUE.equals(ds.getAsBoolean("SIMILAR_DEVICES")));
				m.put("personality_id", ds.getValue("PERSONALITYID"));
				m.put("filter_id", ds.getValue("FILTER_ID"));
				m.put("filter_type", ds.getValue("FILTER_TYPE"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while reading advanced report " + reportId, e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return m;
	}

	/**
	 * Each call runs the full details query, and isDefaultReport does the same.
	 */
	public String getAdvReportName(Long reportId) {
		return (String) getAdvReportDetails(reportId).get("report_name");
	}

	/**
	 * A missing report gives false, since the empty map yields null.
	 */
	public boolean isDefaultReport(Long reportId) {
		return Boolean.TRUE.equals(getAdvReportDetails(reportId).get("is_default"));
	}

	/**
	 * The rows of the report: NCMDevices.RESOURCEID and one result column per column id (aliased by the id;
	 * oper_status brings oper_type with it), for the devices the report's filter and its similar-devices choice let
	 * through. The caller narrows it to the devices the user may see.
	 */
	public SelectQuery getAdvReportSQ(Long reportId, List<String> columnIds, Long loginId) {
		// Tables are collected from the columns and the criteria and joined once at the end, so
		// the joins cover both.
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		Set<String> tables = new HashSet<String>();
		for (String id : columnIds) {
			String[] c = column(id);
			// Unknown ids and probe_name, which has no table, add no select column.
			if (c == null || c[2] == null) {
				continue;
			}
			// The column id is the alias, so row values are read back under ids such as vendor or
			// last_backup_time.
			sq.addSelectColumn(new Column(c[2], c[3], c[0]));
			tables.add(c[2]);
			if ("oper_status".equals(c[0])) {
				// oper_type needs no extra join: NCMOperationStateHolder is already in tables from
				// oper_status.
				sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONTYPE", "oper_type"));
			}
		}
		Criteria criteria = null;
		try {
			Map details = getAdvReportDetails(reportId);
			// A report with no filter row gives null here, and then only the similar-devices,
			// address and device conditions apply.
			Long filterId = (Long) details.get("filter_id");
			if (filterId != null) {
				criteria = getFilterCriteria(filterId);
				if (criteria != null) {
					// The stored criteria may name tables that no selected column uses; collecting
					// them makes addJoins join those tables too.
					collectTables(criteria, tables);
				}
			}
			// The similar-devices choice keeps devices with the report's PERSONALITYID, reached
			// through NCMResourcesInfo as JOINS shows.
			if (Boolean.TRUE.equals(details.get("similar_devices")) && details.get("personality_id") != null) {
				tables.add("NCMDevicePersonality");
				Criteria similar = new Criteria(new Column("NCMDevicePersonality", "PERSONALITYID"), details.get("personality_id"), 0);
				criteria = criteria == null ? similar : criteria.and(similar);
			}
		} catch (Exception e) {
			// A failure here is logged, and the query is still built with the criteria gathered so
			// far.
			LOGGER.log(Level.SEVERE, "Exception while reading the filter of report " + reportId, e);
		}
		if (tables.contains("IPv4Address")) {
			// Only the primary interface's address, so that a device with several interfaces stays one row.
			Criteria primary = new Criteria(new Column("NEInterface", "ISPRIMARY"), Boolean.TRUE, 0).or(new Column("NEInterface", "RESOURCEID"), null, 0);
			// The second branch accepts rows where NEInterface.RESOURCEID is null, that is, rows
			// with no joined interface.
			criteria = criteria == null ? primary : criteria.and(primary);
		}
		// Devices only: the host's interface resources stand in NCMDevices too, without NCMResourcesInfo.
		tables.add("NCMResourcesInfo");
		// Comparator 1 means not equal, so only rows whose NCMResourcesInfo.RESOURCEID is not null
		// remain.
		Criteria device = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), null, 1);
		criteria = criteria == null ? device : device.and(criteria);
		// Joins are added only after the criteria are final, so every table named anywhere is
		// joined.
		addJoins(sq, tables);
		sq.setCriteria(criteria);
		return sq;
	}

	private void addJoins(SelectQuery sq, Set<String> tables) {
		// done starts with NCMDevices, the base table, which is where every join chain ends.
		Set<String> done = new HashSet<String>(Arrays.asList("NCMDevices"));
		for (String t : tables) {
			addJoin(sq, t, done);
		}
	}

	/**
	 * Joins the parent before the table itself, recursively. IPv4Address, for example, pulls in
	 * NEComponent, then NEInterface, then itself. done keeps shared chain links from being joined
	 * twice.
	 */
	private void addJoin(SelectQuery sq, String table, Set<String> done) {
		if (done.contains(table)) {
			return;
		}
		String[] j = JOINS.get(table);
		// A table with no JOINS entry, such as one named by a stored filter criterion, fails the
		// whole query build with this exception.
		if (j == null) {
			throw new IllegalArgumentException("No way from NCMDevices to " + table);
		}
		addJoin(sq, j[0], done);
		sq.addJoin(new Join(j[0], table, new String[]{j[1]}, new String[]{j[2]}, 1));
		done.add(table);
	}

	/**
	 * A compound criteria, one with an operator, is walked down both sides. A leaf adds its
	 * column's table unless that table is NCMDevices.
	 */
	private void collectTables(Criteria c, Set<String> tables) {
		if (c.getOperator() != null) {
			collectTables(c.getLeftCriteria(), tables);
			collectTables(c.getRightCriteria(), tables);
		} else if (c.getColumn() != null && !"NCMDevices".equalsIgnoreCase(c.getColumn().getTableName())) {
			tables.add(c.getColumn().getTableName());
		}
	}

	private Criteria getFilterCriteria(Long filterId) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject d = persistence.get("NCMDeviceQueryFilters", new Criteria(new Column("NCMDeviceQueryFilters", "FILTER_ID"), filterId, 0));
		// No stored query means the filter adds no condition, so the method returns null.
		if (d.isEmpty()) {
			return null;
		}
		Long queryId = (Long) d.getFirstValue("NCMDeviceQueryFilters", "QUERYID");
		// Only the stored query's criteria is used. Its joins are rebuilt by the caller from the
		// tables the criteria names.
		return QueryUtil.getSelectQuery(queryId).getCriteria();
	}

	/**
	 * The device filter of a report from the request: "criteria_list" (JSON array of {column_id, comparator, value,
	 * condition}; comparator equals, not_equals, contains, starts_with or ends_with; condition AND or OR joins the
	 * entry to those before it) as a stored select query on NCMDevices. With a report_id the report's own filter is
	 * replaced, else a new filter of the caller is added. Answers the FILTER_ID, or -1 when the report belongs to
	 * another user (and the caller is no administrator) or a criterion names no known column.
	 */
	public Long addDeviceFilter(ApiRequestParams params) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			// csUId is the caller's login id. A non-numeric value throws, and the catch answers
			// -1.
			Long loginId = Long.valueOf(params.csUId);
			Criteria criteria = null;
			String criteriaList = params.request.getParameter("criteria_list");
			// A missing or blank criteria_list counts as no criteria, which gives filter type ALL
			// below.
			JSONArray arr = criteriaList != null && !criteriaList.trim().isEmpty() ? new JSONArray(criteriaList) : new JSONArray();
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.getJSONObject(i);
				String[] c = column(o.getString("column_id"));
				// Comparator names match whatever their case. A missing column_id, comparator or
				// value makes getString throw, which also ends in -1.
				Integer comparator = COMPARATORS.get(o.getString("comparator").toLowerCase());
				if (c == null || c[2] == null || comparator == null) {
					LOGGER.log(Level.WARNING, "Unknown column or comparator in the report filter: {0}", o);
					return -1L;
				}
				Criteria one = new Criteria(new Column(c[2], c[3]), o.getString("value"), comparator, false);
				// Entries fold from left to right. A, then B with OR, then C with AND gives (A or
				// B) and C. A missing condition means AND, and the first entry's condition is
				// never read.
				criteria = criteria == null ? one : "OR".equalsIgnoreCase(o.optString("condition")) ? criteria.or(one) : criteria.and(one);
			}
			String filterType = params.request.getParameter("filter_type");
			if (filterType == null || filterType.trim().isEmpty()) {
				// An explicit filter_type wins. Otherwise the type is ALL with no criteria and
				// CRITERIA with some.
				filterType = criteria == null ? "ALL" : "CRITERIA";
			}
			SelectQuery filterQuery = new SelectQueryImpl(new Table("NCMDevices"));
			filterQuery.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
			// With no criteria, the stored query selects every NCMDevices RESOURCEID without a
			// condition.
			if (criteria != null) {
				Set<String> tables = new HashSet<String>();
				collectTables(criteria, tables);
				// This uses the same join building as the report query, so a table with no JOINS
				// entry throws here and the method answers -1.
				addJoins(filterQuery, tables);
				filterQuery.setCriteria(criteria);
			}

			String reportIdStr = params.request.getParameter("report_id");
			Long filterId = null;
			if (reportIdStr != null && !reportIdStr.trim().isEmpty()) {
				Map details = getAdvReportDetails(Long.valueOf(reportIdStr));
				// A report_id that matches no report answers -1 before anything is written.
				if (details.isEmpty()) {
					return -1L;
				}
				// When the report has no filter, filterId stays null and a new filter is created
				// below, just as it is without a report_id.
				filterId = (Long) details.get("filter_id");
			}
			if (filterId != null) {
				DataObject d = persistence.get("NCMDeviceFilters", new Criteria(new Column("NCMDeviceFilters", "FILTER_ID"), filterId, 0));
				Row f = d.getFirstRow("NCMDeviceFilters");
				Long owner = (Long) f.get("LOGIN_ID");
				// A filter with no LOGIN_ID may be changed by any caller. One owned by another
				// login may be changed only by an admin.
				if (owner != null && !owner.equals(loginId) && !NCMUserMgmtUtil.getInstance().isAdminServer(loginId)) {
					return -1L;
				}
				// The FILTER_TYPE change and the new link row are both written by the single
				// persistence.update(d).
				f.set("FILTER_TYPE", filterType);
				d.updateRow(f);
				// The old stored query goes, and with it (cascade) its NCMDeviceQueryFilters row.
				DataObject q = persistence.get("NCMDeviceQueryFilters", new Criteria(new Column("NCMDeviceQueryFilters", "FILTER_ID"), filterId, 0));
				if (!q.isEmpty()) {
					persistence.delete(new Criteria(new Column("SelectQuery", "QUERYID"), q.getFirstValue("NCMDeviceQueryFilters", "QUERYID"), 0));
				}
				Row qf = new Row("NCMDeviceQueryFilters");
				qf.set("FILTER_ID", filterId);
				// addSelectQueryIntoDO puts the new query's rows into d, and its QUERYID links the
				// query to the filter.
				qf.set("QUERYID", QueryUtil.addSelectQueryIntoDO(filterQuery, d).get("QUERYID"));
				d.addRow(qf);
				persistence.update(d);
				return filterId;
			}
			// For a new filter, the filter row, the query rows and the link row all go into one
			// DataObject and are stored in one add.
			DataObject d = persistence.constructDataObject();
			Row f = new Row("NCMDeviceFilters");
			f.set("NAME", params.request.getParameter("report_name"));
			f.set("FILTER_TYPE", filterType);
			f.set("LOGIN_ID", loginId);
			d.addRow(f);
			Row qf = new Row("NCMDeviceQueryFilters");
			qf.set("FILTER_ID", f.get("FILTER_ID"));
			qf.set("QUERYID", QueryUtil.addSelectQueryIntoDO(filterQuery, d).get("QUERYID"));
			d.addRow(qf);
			persistence.add(d);
			// Returns the FILTER_ID that the DataObject holds after the add.
			return (Long) d.getFirstValue("NCMDeviceFilters", "FILTER_ID");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding the device filter", e);
			return -1L;
		}
	}

	/** A value as the report file shows it: times (milliseconds) as dates, flags as Yes/No, nothing as NA. */
	public Object getFormattedValue(String columnId, Object value) {
		// Null in any column shows as the localized NA.
		if (value == null) {
			return NmsUtil.GetString("jsp.commonstr.NA");
		}
		// Only the two time columns are formatted, and only when their value is a number. 0 or
		// less gives NA, and a positive millisecond count gives a date string.
		if (("last_backup_time".equals(columnId) || "last_operation_time".equals(columnId)) && value instanceof Number) {
			long time = ((Number) value).longValue();
			return time <= 0 ? NmsUtil.GetString("jsp.commonstr.NA") : NCMClientUtil.getInstance().getFormatedDateString(time);
		}
		// Flags such as conflict show as a localized Yes or No; any other value passes through
		// unchanged.
		if (value instanceof Boolean) {
			return NmsUtil.GetString((Boolean) value ? "jsp.commonstr.Yes" : "jsp.commonstr.No");
		}
		return value;
	}
}
