package com.adventnet.ncm.api;

import java.text.ParseException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.persistence.DataObject;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

public class RESTApiQueryUtil {

	private static final RESTApiQueryUtil INSTANCE = new RESTApiQueryUtil();

	public RESTApiQueryUtil() {
	}

	public static RESTApiQueryUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Sets on the device query the criteria of details' CRITERIA_LIST, a JSON array of
	 * {"column": "TABLE.COLUMN" of the query's tables, "condition": a comparator (0 equal,
	 * 1 not equal, 2 like with * wildcards, 10 contains, 5/6/7 greater/less-or-equal/less),
	 * "value", "operator": AND or OR with the conditions before it}. Text compares in any case.
	 * Without conditions the criteria is empty (every device); an unknown column or comparator
	 * throws IllegalArgumentException.
	 */
	public void addCriteriaForDeviceByCriteria(HashMap details, SelectQuery query) {
		Criteria criteria = new Criteria();
		Object list = details.get("CRITERIA_LIST");
		org.json.JSONArray conditions = list == null || list.toString().trim().isEmpty() ? new org.json.JSONArray() : new org.json.JSONArray(list.toString());
		for (int i = 0; i < conditions.length(); i++) {
			org.json.JSONObject cond = conditions.getJSONObject(i);
			String name = cond.getString("column");
			int dot = name.indexOf('.');
			Column col = dot > 0 ? new Column(name.substring(0, dot), name.substring(dot + 1)) : null;
			com.adventnet.db.persistence.metadata.TableDefinition def = col == null ? null
					: com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(col.getTableName());
			if (col == null || def == null || def.getColumnDefinitionByName(col.getColumnName()) == null
					|| !query.getTableList().contains(new com.adventnet.ds.query.Table(col.getTableName()))) {
				throw new IllegalArgumentException("Unknown device column " + name);
			}
			int comparator = cond.optInt("condition", 0);
			if (!java.util.Arrays.asList(0, 1, 2, 5, 6, 7, 10).contains(comparator)) {
				throw new IllegalArgumentException("Unknown condition " + comparator);
			}
			Criteria each = new Criteria(col, cond.opt("value") == null ? null : cond.get("value").toString(), comparator, false);
			criteria = i > 0 && "OR".equalsIgnoreCase(cond.optString("operator")) ? criteria.or(each) : criteria.and(each);
		}
		query.setCriteria(criteria);
	}

	public long addCustomTerminalDevice(HttpServletRequest arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long addCustomTerminalDeviceGroup(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map addDevice(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Adds a static device group of the resources, owned by the user (by the super administrator when global) and
	 *  tagged with the user's tag; distributed to the probes on a central server when asked. Throws when the name
	 *  is taken. */
	public boolean addDeviceGroup(String name, String description, Boolean isGlobal, ArrayList resourceIds, Long userId, boolean isDistribute) {
		try {
			com.adventnet.persistence.Persistence persistence = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence();
			HashMap form = new HashMap();
			form.put("ComponentSelection", "Static");
			form.put("SELECTEDDEVICES", getAsStringArray(resourceIds));
			DataObject dobj = persistence.constructDataObject();
			com.adventnet.persistence.Row sqRow = com.adventnet.ds.query.util.QueryUtil.addSelectQueryIntoDO(getSelectQuery(form), dobj);
			com.adventnet.persistence.Row dgRow = new com.adventnet.persistence.Row("NCMDeviceGroup");
			dgRow.set("DEVICE_GROUP_NAME", name);
			dgRow.set("DESCRIPTION", description);
			dgRow.set("SELECTQUERYID", sqRow.get("QUERYID"));
			dgRow.set("GLOBAL_GROUP", Boolean.TRUE.equals(isGlobal));
			dgRow.set("IS_DIST", isDistribute);
			dgRow.set("DEVICE_GROUP_TYPE", "Static_Group");
			dgRow.set("LOGIN_ID", Boolean.TRUE.equals(isGlobal)
					? com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getLoginID(com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil.getSuperAdminUserName())
					: userId);
			dobj.addRow(dgRow);
			persistence.add(dobj);
			Long dgId = (Long) dgRow.get("DEVICE_GROUP_ID");
			Long tagId = getTagIdforUser(userId);
			if (tagId != null) {
				Map tagged = addTagtoObject(tagId, dgId, "NCMTagDeviceGroup", "DEVICE_GROUP_ID");
				if (Boolean.TRUE.equals(tagged.get("isSuccess"))) {
					dobj.merge((DataObject) tagged.get("DataObject"));
				}
			}
			if (com.adventnet.nms.util.NmsUtil.getServerRole() == 1 && com.adventnet.ncm.ncmee.NCMEEUtil.getInstance().isValidInstallation() && isDistribute) {
				com.adventnet.ncm.ncmee.NCMEEDataCollector.getInstance().distributeDeviceGroup(dobj, name, true);
			}
			return true;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot add the device group " + name, e);
		}
	}

	/**
	 * One facet of a filter query: the rows grouped by tableName.columnName, each group counting
	 * the distinct values of the query's first column. Answers "Name" (displayName), "type"
	 * ("TABLE.COLUMN", what getDeviceSortCriteria takes) and "values": per group "value" (the
	 * raw value, "null" when there is none), "label" (from labels when it holds the value, else
	 * the value; NA for none) and "count", by count then value.
	 */
	public Map addNextGroupMap(SelectQuery sq, String tableName, String columnName, String displayName, Connection conn, Map labels) throws Exception {
		Column counted = sq.getSelectColumns().get(0);
		for (Column c : new ArrayList<Column>(sq.getSelectColumns())) {
			sq.removeSelectColumn(c);
		}
		sq.getSortColumns().clear();
		Column group = new Column(tableName, columnName);
		sq.addSelectColumn(group);
		sq.addSelectColumn(new Column(counted.getTableName(), counted.getColumnName()).distinct().count());
		sq.setGroupByClause(new com.adventnet.ds.query.GroupByClause(java.util.Collections.singletonList(group)));
		List values = new ArrayList();
		com.adventnet.ds.query.DataSet ds = null;
		try {
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				Object value = ds.getValue(1);
				Map each = new LinkedHashMap();
				each.put("value", value == null ? "null" : value);
				Object label = labels != null && labels.containsKey(value) ? labels.get(value) : value;
				each.put("label", label == null ? com.adventnet.nms.util.NmsUtil.GetString("jsp.commonstr.NA") : label);
				each.put("count", ((Number) ds.getValue(2)).intValue());
				values.add(each);
			}
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
		}
		values.sort((a, b) -> {
			int byCount = Integer.compare((Integer) ((Map) b).get("count"), (Integer) ((Map) a).get("count"));
			return byCount != 0 ? byCount : String.valueOf(((Map) a).get("value")).compareTo(String.valueOf(((Map) b).get("value")));
		});
		Map result = new LinkedHashMap();
		result.put("Name", displayName);
		result.put("type", tableName + "." + columnName);
		result.put("values", values);
		return result;
	}

	/**
	 * The common grid paging: sorts by the grid's sidx (else by defaultSort), counts the distinct
	 * values of countColumn, works out the pages, puts "page", "total" (pages) and "records" into
	 * resultMap and limits the query to the rows of the asked page.
	 */
	public void addPagingContextDetails(SelectQuery sq, Column countColumn, Connection conn, JQGridRequestParams jqParams, Map resultMap, Column defaultSort, boolean ascending) throws Exception {
		PagingContext ctx = jqParams.ctx;
		addGridSortColumn(sq, ctx.getSortColumn(), defaultSort, ascending);
		int total = getResultCount(sq, countColumn, conn);
		ctx.processPagingContext(total);
		resultMap.put("page", ctx.pageNumber);
		resultMap.put("total", ctx.totalPages);
		resultMap.put("records", total);
		sq.setRange(ctx.getRange());
	}

	/**
	 * As above, counting the rows of tableName (its primary key) on a connection of its own.
	 */
	public void addPagingContextDetails(SelectQuery sq, String tableName, JQGridRequestParams jqParams, Map resultMap, Column defaultSort, boolean ascending) throws Exception {
		Connection conn = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			addPagingContextDetails(sq, getCountColumn(tableName), conn, jqParams, resultMap, defaultSort, ascending);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
	}

	/**
	 * The grid's sort goes first. A sidx without a table is a column alias or a column name of
	 * the query's tables; one the query does not hold gives way to the default sort.
	 */
	private void addGridSortColumn(SelectQuery sq, com.adventnet.ds.query.SortColumn requested, Column defaultSort, boolean ascending) {
		com.adventnet.ds.query.SortColumn sort = null;
		if (requested != null) {
			Column col = requested.getColumn();
			if (col.getTableName() == null) {
				for (Column c : sq.getSelectColumns()) {
					if (c.getFunction() == null && c.getAlias() != null && c.getAlias().equalsIgnoreCase(col.getColumnName())) {
						col = new Column(c.getTableName(), c.getColumnName());
						break;
					}
				}
			}
			for (com.adventnet.ds.query.Table t : sq.getTableList()) {
				com.adventnet.db.persistence.metadata.TableDefinition def = com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(t.getTableName());
				if ((col.getTableName() == null || col.getTableName().equalsIgnoreCase(t.getTableName())) && def != null
						&& def.getColumnDefinitionByName(col.getColumnName()) != null) {
					sort = new com.adventnet.ds.query.SortColumn(new Column(t.getTableName(), col.getColumnName()), requested.isAscending());
					break;
				}
			}
		}
		if (sort == null) {
			sort = new com.adventnet.ds.query.SortColumn(defaultSort, ascending);
		}
		List<com.adventnet.ds.query.SortColumn> others = new ArrayList<com.adventnet.ds.query.SortColumn>(sq.getSortColumns());
		sq.getSortColumns().clear();
		sq.addSortColumn(sort);
		for (com.adventnet.ds.query.SortColumn s : others) {
			if (!s.getColumn().equals(sort.getColumn())) {
				sq.addSortColumn(s);
			}
		}
	}

	/** COUNT(DISTINCT table.pk) for a table with a one-column primary key, else a count of its rows. */
	private Column getCountColumn(String tableName) {
		com.adventnet.db.persistence.metadata.TableDefinition def = com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(tableName);
		if (def != null && def.getPrimaryKey().size() == 1) {
			return new Column(tableName, def.getPrimaryKey().get(0));
		}
		return new Column(tableName, "*");
	}

	/** The number of distinct values of countColumn among the rows the query selects (no sort, no range). */
	private int getResultCount(SelectQuery sq, Column countColumn, Connection conn) throws Exception {
		SelectQuery countQuery = (SelectQuery) sq.clone();
		for (Column c : new ArrayList<Column>(countQuery.getSelectColumns())) {
			countQuery.removeSelectColumn(c);
		}
		countQuery.getSortColumns().clear();
		countQuery.setRange(null);
		countQuery.addSelectColumn("*".equals(countColumn.getColumnName()) ? countColumn.count() : countColumn.distinct().count());
		com.adventnet.ds.query.DataSet ds = null;
		try {
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(countQuery, conn);
			return ds.next() ? ((Number) ds.getValue(1)).intValue() : 0;
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
		}
	}

	/**
	 * Pages a firmware vulnerability query by CVE (its rows repeat a CVE for each reference link and
	 * type): puts page, total and records (CVEs) into details and limits the query to the CVEs of the
	 * page, in the query's sort order (defaultSort when it has none).
	 */
	public void addPagingForFirmwareVulTable(SelectQuery sq, JQGridRequestParams jqParams, HashMap details, Column defaultSort, boolean ascending) {
		Column cveCol = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			int total = getResultCount(sq, cveCol, conn);
			jqParams.ctx.processPagingContext(total);
			details.put("page", jqParams.ctx.pageNumber);
			details.put("total", jqParams.ctx.totalPages);
			details.put("records", total);
			SelectQueryImpl pageQuery = (SelectQueryImpl) sq.clone();
			for (Column c : new ArrayList<Column>(pageQuery.getSelectColumns())) {
				pageQuery.removeSelectColumn(c);
			}
			pageQuery.getSortColumns().clear();
			pageQuery.setDistinct(true);
			pageQuery.addSelectColumn(cveCol);
			List<com.adventnet.ds.query.SortColumn> sorts = new ArrayList<com.adventnet.ds.query.SortColumn>(sq.getSortColumns());
			if (sorts.isEmpty()) {
				sorts.add(new com.adventnet.ds.query.SortColumn(defaultSort, ascending));
			}
			for (com.adventnet.ds.query.SortColumn sort : sorts) {
				if (!sort.getColumn().equals(cveCol)) {
					pageQuery.addSelectColumn(sort.getColumn());
				}
				pageQuery.addSortColumn(sort);
			}
			pageQuery.addSortColumn(new com.adventnet.ds.query.SortColumn(cveCol, true));
			pageQuery.setRange(jqParams.ctx.getRange());
			List<String> cveIds = new ArrayList<String>();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(pageQuery, conn);
			while (ds.next()) {
				cveIds.add(ds.getAsString("CVEID"));
			}
			sq.setCriteria(getCriteria(sq.getCriteria(), new Criteria(cveCol, cveIds.toArray(new String[cveIds.size()]), 8)));
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot page the firmware vulnerabilities", e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
	}

	public void addPollToOPM(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery addSelectColumntoSq(SelectQuery arg0, String arg1, HashMap arg2, List arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Adds the vulnerability types (NCMCVETypeDetails.TYPENAME, null for a CVE without one) to a query that has NCMFVVULNERABILITYDETAILS. */
	public void addSqlVulType(SelectQuery sq) {
		sq.addJoin(new com.adventnet.ds.query.Join("NCMFVVULNERABILITYDETAILS", "NCMCVETypeRel", new String[] { "VULID" }, new String[] { "VULID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMCVETypeRel", "NCMCVETypeDetails", new String[] { "TYPEID" }, new String[] { "TYPEID" }, 1));
		sq.addSelectColumn(new Column("NCMCVETypeDetails", "TYPENAME"));
	}

	/** Tags the object (row of the tag mapping table with TAG_ID and the object's id column), replacing a
	 *  tag it had; isSuccess and the written DataObject. */
	public Map addTagtoObject(Long tagId, Long objectId, String tagTable, String objectColumn) {
		Map result = new HashMap();
		try {
			com.adventnet.persistence.Persistence persistence = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence();
			DataObject dObj = persistence.get(tagTable, new Criteria(new Column(tagTable, objectColumn), objectId, 0));
			com.adventnet.persistence.Row row = dObj.getFirstRow(tagTable);
			if (row == null) {
				row = new com.adventnet.persistence.Row(tagTable);
				row.set(objectColumn, objectId);
				row.set("TAG_ID", tagId);
				dObj.addRow(row);
			} else {
				row.set("TAG_ID", tagId);
				dObj.updateRow(row);
			}
			persistence.update(dObj);
			result.put("isSuccess", true);
			result.put("DataObject", dObj);
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot tag " + objectColumn + " " + objectId, e);
			result.put("isSuccess", false);
		}
		return result;
	}

	public SelectQueryImpl associateCompQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The backup status report's devices (criteriaReportRes), narrowed by BACKUP_STATUS when given: SUCCESS,
	 * FAILURE, or NOTSTARTED for every device with neither.
	 */
	public Criteria backupStatusReportCriteria(ApiRequestParams params) {
		Criteria criteria = criteriaReportRes(params);
		String status = params.request.getParameter("BACKUP_STATUS");
		if (status == null || status.trim().isEmpty() || "ALL".equalsIgnoreCase(status.trim())) {
			return criteria;
		}
		Column col = new Column("NCMBackupStateHolder", "BACKUP_STATUS");
		Criteria statusCri = "NOTSTARTED".equalsIgnoreCase(status.trim())
				? new Criteria(col, new String[] { "SUCCESS", "FAILURE" }, 9).or(new Criteria(col, null, 0))
				: new Criteria(col, status.trim().toUpperCase(), 0);
		return criteria.and(statusCri);
	}

	/** A grid page of the resources whose running configuration differs from the baseline (conflict) or not. */
	public Map baseRunningConflictDetails(ApiRequestParams params, long[] resourceIds, boolean conflict) {
		return conflictGrid(params, resourceIds, "NCMBaseRunningConflict", conflict);
	}

	/** Of the resources: InSync (running equals baseline), Conflict and NotBackedUp (no baseline/running state) counts. */
	public Map baseRunningconfDetail(Long[] resourceIds) {
		Map counts = countByValue("NCMBaseRunningConflict", "ISCONFLICT", resourceIds);
		long inSync = counts.containsKey(Boolean.FALSE) ? (Long) counts.get(Boolean.FALSE) : 0L;
		long conflict = counts.containsKey(Boolean.TRUE) ? (Long) counts.get(Boolean.TRUE) : 0L;
		Map result = new HashMap();
		result.put("InSync", inSync);
		result.put("Conflict", conflict);
		result.put("NotBackedUp", resourceIds.length - inSync - conflict);
		return result;
	}

	/** How many of the resources have each value of the column of their row in the table (keyed by RESOURCEID). */
	private static Map countByValue(String tableName, String columnName, Long[] resourceIds) {
		Map counts = new HashMap();
		if (resourceIds == null || resourceIds.length == 0) {
			return counts;
		}
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table(tableName));
		sq.addSelectColumn(new Column(tableName, columnName));
		Column count = new Column(tableName, "RESOURCEID").count();
		count.setColumnAlias("COUNTCOLUMN");
		sq.addSelectColumn(count);
		sq.setCriteria(new Criteria(new Column(tableName, "RESOURCEID"), resourceIds, 8));
		List groupBy = new ArrayList();
		groupBy.add(new Column(tableName, columnName));
		sq.setGroupByClause(new com.adventnet.ds.query.GroupByClause(groupBy));
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				Object value = ds.getValue(columnName);
				if (value != null) {
					counts.put(value, ds.getAsLong("COUNTCOLUMN"));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot count " + tableName + "." + columnName, e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return counts;
	}

	public Object centralComplianceList(Long arg0, String arg1, String arg2, JQGridRequestParams arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void closeBufferedReader(BufferedReader arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void closePreparedStatement(PreparedStatement arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void closeResultSet(ResultSet arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map compCheckResultRender(Object arg0, Object arg1, Object arg2, Object arg3, String arg4, DataObject arg5, HashMap arg6) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String compRuleCodetoCondition(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean compRuleConditiontoCode(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object compliancePopupTable(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** A grid page of the resources with a startup/running conflict (conflict true), without one (false) or not
	 *  backed up (null: no conflict state yet). */
	public Map configConflictDetails(ApiRequestParams params, long[] resourceIds, Boolean conflict) {
		return conflictGrid(params, resourceIds, "NCMResourcesConfConflict", conflict);
	}

	/**
	 * A grid page of the given resources whose conflict state in the table (NCMResourcesConfConflict or
	 * NCMBaseRunningConflict) is the one asked, null meaning none: each cell is resource id, name, address, type and
	 * managed state (and the probe on a central server).
	 */
	private Map conflictGrid(ApiRequestParams params, long[] resourceIds, String conflictTable, Boolean conflict) {
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map result = new HashMap();
		result.put("page", jqParams.ctx.pageNumber);
		Long[] ids = new Long[resourceIds != null ? resourceIds.length : 0];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = resourceIds[i];
		}
		SelectQuery sq = getDevicesWithAddressSQ();
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", conflictTable, new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "ManagedStateHolder", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1));
		sq.addSelectColumn(new Column("ManagedStateHolder", "MANAGED"));
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), ids, 8);
		sq.setCriteria(cri.and(new Criteria(new Column(conflictTable, "ISCONFLICT"), conflict, 0)));
		List rows = new ArrayList();
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			addPagingContextDetails(sq, "NCMDevices", jqParams, result, new Column("NCMDevices", "RESOURCENAME"), true);
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				Long resId = ds.getAsLong("RESOURCEID");
				List cell = new ArrayList();
				cell.add(resId);
				cell.add(ds.getValue("RESOURCENAME"));
				cell.add(ds.getValue("ADDRESS"));
				cell.add(ds.getValue("DISPLAYTYPE"));
				cell.add(ds.getValue("MANAGED"));
				com.adventnet.ncm.ncmee.NCMEEUtil.getInstance().addProbeNameToGridList(cell, String.valueOf(resId));
				Map row = new HashMap();
				row.put("id", resId);
				row.put("cell", cell);
				rows.add(row);
			}
			result.put("rows", rows);
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot list the devices by " + conflictTable, e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return result;
	}

	/** Devices (NCMDevices) with their address: RESOURCEID, RESOURCENAME, DISPLAYTYPE and ADDRESS selected. */
	private static SelectQuery getDevicesWithAddressSQ() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		String[] res = new String[] {"RESOURCEID"};
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NEComponent", res, new String[] {"NETWORKELEMENTID"}, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NEComponent", "NEInterface", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NEInterface", "IPv4Address", new String[] {"NEINTERFACEADDRESSID"}, new String[] {"ADDRESSID"}, 2));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		return sq;
	}

	public DataObject createDraftBasedDownloadRequest(Long arg0, String arg1, Long arg2, Long arg3, HttpServletRequest arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject createVersionBasedDownloadRequest(Long arg0, String arg1, Long arg2, Long arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The devices a report covers, as NCMDevices.RESOURCEID IN a Long[]: those of the device groups DEVICE_GROUP_ID
	 * (or the one DG_ID; empty or 0 meaning all) that the caller may see.
	 */
	public Criteria criteriaReportRes(ApiRequestParams params) {
		java.util.LinkedHashSet<Long> ids = new java.util.LinkedHashSet<Long>();
		try {
			String dg = params.request.getParameter("DEVICE_GROUP_ID");
			if (dg == null || dg.trim().isEmpty() || "null".equals(dg.trim())) {
				dg = params.request.getParameter("DG_ID");
			}
			String[] dgIds = dg == null ? null : getAsStringArray(dg);
			Set visible = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId).keySet();
			if (dgIds == null || dgIds.length == 0 || (dgIds.length == 1 && "0".equals(dgIds[0].trim()))) {
				for (Object id : visible) {
					ids.add(Long.valueOf(id.toString()));
				}
			} else {
				for (String dgId : dgIds) {
					for (Object id : resourceIdforDG(Long.valueOf(dgId.trim()), params.userId)) {
						Long resId = Long.valueOf(id.toString());
						if (visible.contains(resId)) {
							ids.add(resId);
						}
					}
				}
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot read the devices of the report", e);
		}
		return new Criteria(new Column("NCMDevices", "RESOURCEID"), ids.toArray(new Long[ids.size()]), 8);
	}

	public boolean deleteCustomTerminalDeviceGroup(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean deleteCustomTerminalDevices(String[] arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public int deleteDevice(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Checks a value or an array/collection of values for script injection: isSuccess false with the
	 *  XSS message (and the log message logged) when one of them carries it, else isSuccess true. */
	public HashMap detectXSSVulnerability(Object values, String logMessage) {
		HashMap result = new HashMap();
		List<Object> all = new ArrayList<Object>();
		if (values instanceof Object[]) {
			all.addAll(java.util.Arrays.asList((Object[]) values));
		} else if (values instanceof java.util.Collection) {
			all.addAll((java.util.Collection) values);
		} else {
			all.add(values);
		}
		for (Object v : all) {
			if (v != null && com.adventnet.iam.xss.XSSUtil.detectXSS(v.toString())) {
				java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, logMessage);
				result.put("isSuccess", false);
				result.put("statusMsg", com.adventnet.nms.util.NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
				return result;
			}
		}
		result.put("isSuccess", true);
		return result;
	}

	/** The operation audits of devices: id, device id and name, operation, status, invoked by, executed on, message. */
	public SelectQuery deviceAuditReportQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMOperationAudit"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMOperationAudit", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		for (String col : new String[] { "OPERATION_AUDIT_ID", "RESOURCEID", "OPERATIONNAME", "OPERATIONSTATUS", "INVOKEDBY", "EXECUTEDON", "MESSAGE" }) {
			sq.addSelectColumn(new Column("NCMOperationAudit", col));
		}
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		return sq;
	}

	/**
	 * The devices with their health and management state: id, name, address (one row an interface: the caller
	 * keeps the primary one), personality (NCMPERSONALITY_DISPLAYNAME), model, last backup, conflict, compliance,
	 * credential validity, protocol (DISPLAYNAME) and device STATE.
	 */
	public SelectQuery deviceStatusReportQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NEComponent", res, new String[] { "NETWORKELEMENTID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NEComponent", "NEInterface", res, res, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NEInterface", "IPv4Address", new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResourcesInfo", res, res, 1));
		String[] template = new String[] { "DEVICETEMPLATEID" };
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesInfo", "NCMDevicePersonality", template, template, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResourcesProtocol", res, res, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] { "DEVICEPROTOCOLID" }, new String[] { "DEVICEPROTOCOLID" }, 1));
		for (String table : new String[] { "NCMResource", "NCMOperationStateHolder", "NCMResourcesConfConflict", "NCMResourceCompStatus", "NCMCredentialValidity", "NCMDeviceState" }) {
			sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", table, res, res, 1));
		}
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.addSelectColumn(new Column("NCMPersonality", "DISPLAYNAME", "NCMPERSONALITY_DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME"));
		sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));
		sq.addSelectColumn(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"));
		sq.addSelectColumn(new Column("NCMCredentialValidity", "VALIDITY"));
		sq.addSelectColumn(new Column("NCMProtocolCombination", "DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMDeviceState", "STATE"));
		return sq;
	}

	public Object devicesAssociatedwithRules(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** A grid page of the devices (of the criteria) whose end of life is announced for a later date (FUTURE_EOL). */
	public Map eolAnnouncedDeviceslist(ApiRequestParams params, Criteria resCriteria) {
		return eolGrid(params, resCriteria, Boolean.TRUE);
	}

	/** A grid page of the devices (of the criteria) that have reached their end of life. */
	public Map eolDeviceslist(ApiRequestParams params, Criteria resCriteria) {
		return eolGrid(params, resCriteria, Boolean.FALSE);
	}

	/**
	 * The EOL grids: with futureEOL the devices with NCMDeviceEOL data of that kind, each cell resource id, name, type,
	 * series, model, end of sale, end of engineering, end of contract renewal and end of support dates; without, the
	 * devices with no EOL data (NCMDeviceNotEOL), each cell resource id, name, type, series, model and whether their
	 * data was asked for (EOLOPERATIONSTATUS).
	 */
	private Map eolGrid(ApiRequestParams params, Criteria resCriteria, Boolean futureEOL) {
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map result = new HashMap();
		result.put("page", jqParams.ctx.pageNumber);
		String[] res = new String[] {"RESOURCEID"};
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("NCMResource", "SERIES"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		String[] eolColumns = {"ENDOFSALEDATE", "ENDOFENGINEERINGDATE", "ENDOFCONTACTRENEWALDATE", "ENDOFSUPPORTDATE"};
		Criteria cri;
		if (futureEOL != null) {
			sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMDeviceEOL", res, res, 2));
			for (String column : eolColumns) {
				sq.addSelectColumn(new Column("NCMDeviceEOL", column));
			}
			cri = new Criteria(new Column("NCMDeviceEOL", "FUTURE_EOL"), futureEOL, 0);
		} else {
			sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMDeviceNotEOL", res, res, 2));
			sq.addSelectColumn(new Column("NCMDeviceNotEOL", "EOLOPERATIONSTATUS"));
			cri = new Criteria();
		}
		sq.setCriteria(resCriteria != null ? cri.and(resCriteria) : cri);
		List rows = new ArrayList();
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			addPagingContextDetails(sq, "NCMDevices", jqParams, result, new Column("NCMDevices", "RESOURCENAME"), true);
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				Long resId = ds.getAsLong("RESOURCEID");
				List cell = new ArrayList();
				cell.add(resId);
				for (String column : new String[] {"RESOURCENAME", "DISPLAYTYPE", "SERIES", "MODEL"}) {
					cell.add(ds.getValue(column));
				}
				if (futureEOL != null) {
					for (String column : eolColumns) {
						cell.add(ds.getValue(column));
					}
				} else {
					cell.add(ds.getValue("EOLOPERATIONSTATUS"));
				}
				com.adventnet.ncm.ncmee.NCMEEUtil.getInstance().addProbeNameToGridList(cell, String.valueOf(resId));
				Map row = new HashMap();
				row.put("id", resId);
				row.put("cell", cell);
				rows.add(row);
			}
			result.put("rows", rows);
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot list the EOL devices", e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return result;
	}

	/** The title of the report view (ReportSchedulingUtils' titles), or the view name without its "_RTab". */
	public String fileNameforReport(String viewName) {
		try {
			Object title = com.adventnet.ncm.reporting.utils.ReportSchedulingUtils.getReportNameTitleMap().get(viewName);
			if (title != null) {
				return title.toString();
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.FINE, "No report titles", e);
		}
		return viewName == null ? "Report" : viewName.replaceAll("_RTab$", "");
	}

	public void fillDeviceGroupChooserInfo(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void getAllConfigs(Long arg0, boolean arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Puts into details (LoginId, SHOW_ONLY_PUBLIC_DEVICE_GROUP) DG_INFO: the names of the device groups the user
	 *  sees by id as text, in name order; returns details. */
	public HashMap getAllDeviceGroupsForUser(HashMap details) {
		LinkedHashMap dgInfo = new LinkedHashMap();
		Object showOnlyPublic = details.get("SHOW_ONLY_PUBLIC_DEVICE_GROUP");
		try {
			Map groups = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(Long.valueOf(String.valueOf(details.get("LoginId"))),
					Boolean.valueOf(String.valueOf(showOnlyPublic)));
			for (Object id : groups.keySet()) {
				dgInfo.put(String.valueOf(id), groups.get(id));
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot read the device groups of user " + details.get("LoginId"), e);
		}
		details.put("DG_INFO", dgInfo);
		return details;
	}

	/**
	 * The device grid: each device with its address, personality, protocol, credential validity,
	 * EOL, last operation, conflicts, compliance, custom columns, managed and backup state.
	 */
	public SelectQuery getAllDevicesSelectQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NEComponent", res, new String[] { "NETWORKELEMENTID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NEComponent", "NEInterface", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NEInterface", "IPv4Address", new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResourcesInfo", res, res, 2));
		String[] template = new String[] { "DEVICETEMPLATEID" };
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesInfo", "NCMDevicePersonality", template, template, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResourcesProtocol", res, res, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] { "DEVICEPROTOCOLID" }, new String[] { "DEVICEPROTOCOLID" }, 1));
		for (String table : new String[] { "NCMCredentialValidity", "NCMDeviceEOL", "NCMOperationStateHolder", "NCMResourcesConfConflict",
				"NCMBaseRunningConflict", "NCMResourceCompStatus", "NCMResourceCustomColumn", "ManagedStateHolder", "NCMBackupStateHolder" }) {
			sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", table, res, res, 1));
		}
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		for (String col : new String[] { "SERIES", "MODEL", "OSTYPE", "OSVERSION", "SERIALNUMBER" }) {
			sq.addSelectColumn(new Column("NCMResource", col));
		}
		sq.addSelectColumn(new Column("NCMPersonality", "PERSONALITYNAME"));
		sq.addSelectColumn(new Column("NCMPersonality", "DISPLAYNAME", "NCMPERSONALITY_DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMProtocolCombination", "DISPLAYNAME", "NCMPROTOCOLCOMBINATION_DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMCredentialValidity", "VALIDITY"));
		sq.addSelectColumn(new Column("NCMDeviceEOL", "ENDOFSALEDATE"));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONTYPE"));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONSTATUS"));
		sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));
		sq.addSelectColumn(new Column("NCMBaseRunningConflict", "ISCONFLICT", "BASELINE_ISCONFLICT"));
		sq.addSelectColumn(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"));
		for (String col : new String[] { "COLUMNVALUE1", "COLUMNVALUE2", "COLUMNVALUE3" }) {
			sq.addSelectColumn(new Column("NCMResourceCustomColumn", col));
		}
		sq.addSelectColumn(new Column("ManagedStateHolder", "MANAGED"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
		return sq;
	}

	/** The IP addresses of all inventory devices. */
	public List<String> getAllIpAddresses() throws Exception {
		SelectQuery sq = getDeviceAddressQuery();
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"), 0);
		return getFirstColumnValues(sq);
	}

	public SelectQuery getAllReviewSelecteQuery(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The SNMP credential profiles: name by PROFILEID, in name order. */
	public Map getAllSNMPProfiles() {
		Map profiles = new LinkedHashMap();
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMSharedProfile"));
		sq.addSelectColumn(new Column("NCMSharedProfile", "*"));
		sq.setCriteria(new Criteria(new Column("NCMSharedProfile", "ISSNMPPROFILE"), Boolean.TRUE, 0));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn(new Column("NCMSharedProfile", "PROFILENAME"), true));
		try {
			java.util.Iterator rows = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMSharedProfile");
			while (rows.hasNext()) {
				com.adventnet.persistence.Row row = (com.adventnet.persistence.Row) rows.next();
				profiles.put(row.get("PROFILEID"), row.get("PROFILENAME"));
			}
		} catch (com.adventnet.persistence.DataAccessException e) {
			throw new IllegalStateException("Cannot read the SNMP profiles", e);
		}
		return profiles;
	}

	public List getAllSyslogServerIps(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getAllVersionIdList(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getApprovedRequestList(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long[] getAsArray(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The items of a comma separated text (brackets and quotes of a JSON or List text dropped), of an
	 *  array or of a collection, as trimmed texts without empty ones; null for null. */
	private static List<String> tokens(Object values) {
		if (values == null) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		if (values instanceof String) {
			for (String s : ((String) values).replaceAll("[\\[\\]\"]", "").split(",")) {
				items.add(s);
			}
		} else if (values.getClass().isArray()) {
			for (int i = 0; i < java.lang.reflect.Array.getLength(values); i++) {
				items.add(String.valueOf(java.lang.reflect.Array.get(values, i)));
			}
		} else if (values instanceof java.util.Collection) {
			for (Object o : (java.util.Collection) values) {
				items.add(String.valueOf(o));
			}
		} else {
			items.add(values.toString());
		}
		List<String> result = new ArrayList<String>();
		for (String s : items) {
			if (s != null && !s.trim().isEmpty()) {
				result.add(s.trim());
			}
		}
		return result;
	}

	/** The values (text, array or collection) as an ArrayList: Long items stay Longs, numeric texts become Longs. */
	public Object getAsList(Object values) {
		if (values == null) {
			return null;
		}
		ArrayList list = new ArrayList();
		for (String s : tokens(values)) {
			try {
				list.add(Long.valueOf(s));
			} catch (NumberFormatException e) {
				list.add(s);
			}
		}
		return list;
	}

	public Long[] getAsLongArr(ArrayList arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Comma separated ids as Longs; null for null. */
	public Long[] getAsLongArray(String ids) {
		List<Long> list = getAsLongList(ids);
		return list == null ? null : list.toArray(new Long[list.size()]);
	}

	/** Comma separated ids as a list of Longs; null for null. */
	public List getAsLongList(String ids) {
		List<String> items = tokens(ids);
		if (items == null) {
			return null;
		}
		List<Long> list = new ArrayList<Long>();
		for (String s : items) {
			list.add(Long.valueOf(s));
		}
		return list;
	}

	/** Comma separated values (or an array / collection) as trimmed texts; null for null. */
	public String[] getAsStringArray(Object values) {
		List<String> items = tokens(values);
		return items == null ? null : items.toArray(new String[items.size()]);
	}

	/** Comma separated ids (or an array / collection of them) as longs; null for null. */
	public long[] getAslongArray(Object values) {
		List<String> items = tokens(values);
		if (items == null) {
			return null;
		}
		long[] ids = new long[items.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = Long.parseLong(items.get(i));
		}
		return ids;
	}

	/** The ids (TEMPLATE_ID) of the configlets the user may use: all of them for an administrator or when
	 *  ncm.templates.visibletoall is true, else the user's own, the system's and those of the user's configlet groups. */
	public ArrayList getAssociatedConfigletsForUser(String loginName) {
		ArrayList ids = new ArrayList();
		try {
			com.adventnet.ncm.util.NCMUserMgmtUtil userUtil = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance();
			Long loginId = userUtil.getLoginID(loginName);
			boolean visibleToAll = Boolean.valueOf(com.adventnet.ncm.util.SystemProperties.getInstance().get("ncm.templates.visibletoall", "false"));
			Criteria cri = null;
			if (!visibleToAll && !userUtil.isAdminServer(loginId)) {
				cri = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), loginName, 0).or(new Criteria(new Column("NCMTemplate", "OWNER_NAME"), "system", 0));
				cri = getOrCriteria(cri, com.adventnet.ncm.devicemgmt.configlet.NCMConfigletGroupUtil.getInstance().getConfigletsFromGroup(loginId));
			}
			DataObject dObj = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get("NCMTemplate", cri);
			for (java.util.Iterator itr = dObj.getRows("NCMTemplate"); itr.hasNext();) {
				ids.add(((com.adventnet.persistence.Row) itr.next()).get("TEMPLATE_ID"));
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot read the configlets of " + loginName, e);
		}
		return ids;
	}

	/** The name ("Snmp_" and the profile's own name) of the SNMP profile the device is mapped to; null when none. */
	public String getAssociatedSNMPProfile(Long resourceId) {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDeviceToSNMPMapping"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDeviceToSNMPMapping", "NCMSharedProfile", new String[] { "PROFILEID" }, new String[] { "PROFILEID" }, 2));
		sq.addSelectColumn(new Column("NCMSharedProfile", "PROFILENAME"));
		sq.setCriteria(new Criteria(new Column("NCMDeviceToSNMPMapping", "RESOURCEID"), resourceId, 0));
		try {
			List names = getFirstColumnValues(sq);
			return names.isEmpty() ? null : (String) names.get(0);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the SNMP profile of device " + resourceId, e);
		}
	}

	/** Of the resources: how many were last backed up with success, with failure, and not backed up (any other state). */
	public Map getBackupCountDetails(Long[] resourceIds) {
		Map counts = countByValue("NCMBackupStateHolder", "BACKUP_STATUS", resourceIds);
		long success = counts.containsKey("SUCCESS") ? (Long) counts.get("SUCCESS") : 0L;
		long failure = counts.containsKey("FAILURE") ? (Long) counts.get("FAILURE") : 0L;
		Map result = new HashMap();
		result.put("success", success);
		result.put("failure", failure);
		result.put("notbackedup", resourceIds.length - success - failure);
		return result;
	}

	public SelectQuery getBackupDetailsQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	/** How many of the criteria's devices were last backed up with SUCCESS, with FAILURE, and NOTSTARTED (all others). */
	public HashMap getBackupDeviceCount(Criteria resCriteria) {
		HashMap counts = new HashMap();
		counts.put("SUCCESS", 0L);
		counts.put("FAILURE", 0L);
		counts.put("NOTSTARTED", 0L);
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMBackupStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
		sq.setCriteria(resCriteria);
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				String status = (String) ds.getValue("BACKUP_STATUS");
				String key = "SUCCESS".equals(status) || "FAILURE".equals(status) ? status : "NOTSTARTED";
				counts.put(key, (Long) counts.get(key) + 1);
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot count the backup states", e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return counts;
	}

	/**
	 * The backup status grid rows ({id, cell: [id, name, IP address, status, device template, series, model, last
	 * backup, probe when central]}) of the criteria's devices; with paging, one page of them (paging details into
	 * resultMap).
	 */
	public Vector getBackupStatusReportData(Criteria criteria, boolean isPaging, JQGridRequestParams jqParams, Map resultMap) {
		Vector rows = new Vector();
		SelectQuery sq = com.adventnet.ncm.client.report.NCMReportPdfUtil.getBackupStatusQuery(criteria);
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			if (isPaging) {
				addPagingContextDetails(sq, new Column("NCMDevices", "RESOURCEID"), conn, jqParams, resultMap, new Column("NCMDevices", "RESOURCENAME"), true);
			} else {
				sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMDevices", "RESOURCENAME", true));
			}
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				ArrayList cell = new ArrayList();
				Object id = ds.getValue("RESOURCEID");
				cell.add(id);
				cell.add(ds.getValue("RESOURCENAME"));
				cell.add(ds.getValue("ADDRESS"));
				cell.add(ds.getValue("BACKUP_STATUS") != null ? ds.getValue("BACKUP_STATUS") : "NOTSTARTED");
				cell.add(ds.getValue("TEMPLATENAME"));
				cell.add(ds.getValue("SERIES"));
				cell.add(ds.getValue("MODEL"));
				Long time = ds.getAsLong("TIMESTAMP");
				cell.add(time != null && time > 0 ? com.adventnet.ncm.client.util.NCMClientUtil.getInstance().getFormatedDateString(time)
						: com.adventnet.nms.util.NmsUtil.GetString("jsp.commonstr.NA"));
				com.adventnet.ncm.ncmee.NCMEEUtil.getInstance().addProbeNameToGridList(cell, String.valueOf(id));
				HashMap row = new HashMap();
				row.put("id", id);
				row.put("cell", cell);
				rows.add(row);
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot read the backup states", e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return rows;
	}

	/** Per resource (NCMResource) its latest backup entry of the operation audit: RESOURCEID and operationId (the
	 *  OPERATION_AUDIT_ID); a resource never backed up has no row. */
	public SelectQuery getBackupStatusResourceIdsSQ() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMResource"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResource", "NCMOperationAudit", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		Column latest = new Column("NCMOperationAudit", "OPERATION_AUDIT_ID").maximum();
		latest.setColumnAlias("operationId");
		sq.addSelectColumn(latest);
		sq.setCriteria(new Criteria(new Column("NCMOperationAudit", "OPERATIONNAME"), "Backup*", 2));
		List groupBy = new ArrayList();
		groupBy.add(new Column("NCMResource", "RESOURCEID"));
		sq.setGroupByClause(new com.adventnet.ds.query.GroupByClause(groupBy));
		return sq;
	}

	/** The grid's options a report file keeps: the view (CUSTOMIZE_DATA_VIEWNAME) and the grid's sort (SORT_COLUMN, a SortColumn, when asked). */
	public Object getCSVReportOption(JQGridRequestParams jqParams) {
		HashMap options = new HashMap();
		options.put("CUSTOMIZE_DATA_VIEWNAME", jqParams.request.getParameter("CUSTOMIZE_DATA_VIEWNAME"));
		if (jqParams.ctx != null && jqParams.ctx.getSortColumn() != null) {
			options.put("SORT_COLUMN", jqParams.ctx.getSortColumn());
		}
		return options;
	}

	public Object getChangeDetectionPreRendersData(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The objects to copy, from a JSON array of {"id": .., "newName": ".."}: maps with id (Long) and newName. */
	public List getCloneList(String cloneJSON) {
		List cloneList = new ArrayList();
		org.json.JSONArray arr = new org.json.JSONArray(cloneJSON);
		for (int i = 0; i < arr.length(); i++) {
			org.json.JSONObject obj = arr.getJSONObject(i);
			Map clone = new HashMap();
			clone.put("id", Long.valueOf(obj.get("id").toString()));
			clone.put("newName", obj.getString("newName").trim());
			cloneList.add(clone);
		}
		return cloneList;
	}

	public String getCommaSepString(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getCommonLabelsList(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getComplianceDevicesFilterQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getCompliancePolicyQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getComplianceRuleGroupsQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getComplianceRulesQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public LinkedHashMap getConfigChangeTrendMap(Criteria arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQueryImpl getConfigChangesReportQuery(boolean arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQueryImpl getConfigChangesReportQuery(boolean arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Every backed-up version (NCMVersion.VERSION_ID first) with its config file, device, template, vendor and NCMResource. */
	public SelectQuery getConfigDevicesFilterQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMVersion"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMVersion", "NCMConfigFileVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFileVersion", "NCMConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFile", "NCMResourceConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourceConfigFile", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		addDeviceTypeJoins(sq);
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		return sq;
	}

	/** NCMDevices (already in the query) to NCMResource, its template and the template's vendor. */
	private void addDeviceTypeJoins(SelectQuery sq) {
		String[] res = new String[] { "RESOURCEID" };
		String[] template = new String[] { "DEVICETEMPLATEID" };
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResourcesInfo", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesInfo", "NCMDeviceTemplate", template, template, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDeviceTemplate", "NCMVendorDevice", template, template, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 1));
	}

	/**
	 * The drafts with their device's template, vendor and NCMResource, and the config type
	 * (NCMConfigFile.FILE_TYPE) of the version a draft was made from, when it was.
	 */
	public SelectQuery getConfigDraftsFilterSelectQuery() {
		SelectQuery sq = getConfigDraftsSelectQuery();
		addDeviceTypeJoins(sq);
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDraft", "NCMDraftVersion", new String[] { "DRAFT_ID" }, new String[] { "DRAFT_ID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDraftVersion", "NCMConfigFileVersion", new String[] { "BASE_VERSION" }, new String[] { "VERSION_ID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFileVersion", "NCMConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 1));
		return sq;
	}

	/** The drafts (NCMDraft.DRAFT_ID first) of devices. */
	public SelectQuery getConfigDraftsSelectQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDraft"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDraft", "NCMResourceDraft", new String[] { "DRAFT_ID" }, new String[] { "DRAFT_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourceDraft", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addSelectColumn(new Column("NCMDraft", "DRAFT_ID"));
		sq.addSelectColumn(new Column("NCMDraft", "DRAFT_NAME"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		return sq;
	}

	/** The current config of each backed-up file (its NCMConfigFileMaxVersion version, NCMVersion.VERSION_ID first) with its device. */
	public SelectQuery getConfigFilesFilterQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMVersion"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMVersion", "NCMConfigFileMaxVersion", new String[] { "VERSION_ID" }, new String[] { "MAX_VERSION_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFileMaxVersion", "NCMConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFile", "NCMResourceConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourceConfigFile", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		return sq;
	}

	public SelectQuery getConfigFilesSelectQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQueryImpl getConfigNoChangesReportQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getConfigletResultQueryforCSV() {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The current configs (as getConfigFilesFilterQuery) with their device's template, vendor and NCMResource. */
	public SelectQuery getConfigsInvFilterQuery() {
		SelectQuery sq = getConfigFilesFilterQuery();
		addDeviceTypeJoins(sq);
		return sq;
	}

	/**
	 * The settings of the SNMP profile "Snmp_" + name (or of the profile named so) as SNMPUtil reads
	 * them, from its NCMProfileProps: VER_TYPE (SnmpVersion: 0 v1, 1 v2c, 3 v3), port (SnmpPort, 161
	 * when missing), community and WriteCommunity (ReadCommunity, WriteCommunity), and for v3 userName,
	 * contextName, authProtocol, authPassword, privProtocol, privPassword (SnmpUserName,
	 * SnmpContextName, SnmpAuthProtocol, SnmpAuthPassword, SnmpPrivProtocol, SnmpPrivPassword; the
	 * protocols by name or code, "" when none). Empty for an unknown profile.
	 */
	public HashMap<String, String> getCredentialMapFromSNMPProfile(String profileName) {
		HashMap<String, String> cred = new HashMap<String, String>();
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMSharedProfile"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMSharedProfile", "NCMProfileProps", new String[] { "PROFILEID" }, new String[] { "PROFILEID" }, 2));
		sq.addSelectColumn(new Column("NCMSharedProfile", "PROFILENAME"));
		sq.addSelectColumn(new Column("NCMProfileProps", "PROPERTYNAME"));
		sq.addSelectColumn(new Column("NCMProfileProps", "PROPERTYVALUE"));
		sq.setCriteria(new Criteria(new Column("NCMSharedProfile", "PROFILENAME"), new String[] { "Snmp_" + profileName, profileName }, 8));
		Map<String, Map<String, String>> byProfile = new HashMap<String, Map<String, String>>();
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				byProfile.computeIfAbsent((String) ds.getValue("PROFILENAME"), k -> new HashMap<String, String>())
						.put((String) ds.getValue("PROPERTYNAME"), (String) ds.getValue("PROPERTYVALUE"));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the SNMP profile " + profileName, e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		Map<String, String> props = byProfile.containsKey("Snmp_" + profileName) ? byProfile.get("Snmp_" + profileName) : byProfile.get(profileName);
		if (props == null) {
			return cred;
		}
		String[][] names = { { "VER_TYPE", "SnmpVersion" }, { "port", "SnmpPort" }, { "community", "ReadCommunity" }, { "WriteCommunity", "WriteCommunity" },
				{ "userName", "SnmpUserName" }, { "contextName", "SnmpContextName" }, { "authProtocol", "SnmpAuthProtocol" },
				{ "authPassword", "SnmpAuthPassword" }, { "privProtocol", "SnmpPrivProtocol" }, { "privPassword", "SnmpPrivPassword" } };
		for (String[] name : names) {
			cred.put(name[0], props.get(name[1]));
		}
		if (cred.get("port") == null || cred.get("port").trim().isEmpty()) {
			cred.put("port", "161");
		}
		if (cred.get("VER_TYPE") == null) {
			cred.put("VER_TYPE", "0");
		}
		cred.put("authProtocol", cred.get("authProtocol") == null ? "" : cred.get("authProtocol"));
		cred.put("privProtocol", cred.get("privProtocol") == null ? "" : cred.get("privProtocol"));
		return cred;
	}

	/**
	 * The filters of a firmware vulnerability view: the severity ("high" for Critical and Important, else
	 * severity names separated by commas, or a SEVERITYID; none or "all" for every severity), with
	 * isHighSev the devices whose highest severity is Critical or Important, and with the request's
	 * EXPLOIT=true the vulnerabilities with a known exploit on the user's devices. null when none applies.
	 */
	public Criteria getCriFirmVulnDet(HttpServletRequest request, String severity, Long userId, boolean isHighSev) {
		String[] highSev = new String[] { "Critical", "Important" };
		Criteria cri = null;
		if (severity != null && severity.trim().length() > 0 && !"all".equalsIgnoreCase(severity.trim())) {
			if ("high".equalsIgnoreCase(severity.trim())) {
				cri = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), highSev, 8, false);
			} else if (severity.trim().matches("\\d+")) {
				cri = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYID"), Long.valueOf(severity.trim()), 0);
			} else {
				cri = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), severity.trim().split("\\s*,\\s*"), 8, false);
			}
		}
		if (isHighSev) {
			cri = getCriteria(cri, new Criteria(new Column("NCMFirmVulDeviceSeverityHolder", "SEVERITY"), highSev, 8, false));
		}
		if (request != null && Boolean.valueOf(request.getParameter("EXPLOIT"))) {
			List<Long> exploits = com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(userId);
			cri = getCriteria(cri, new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), exploits.toArray(new Long[exploits.size()]), 8));
		}
		return cri;
	}

	/** The given criteria joined by AND, skipping null ones; null when all are null. */
	public Criteria getCriteria(Criteria cri1, Criteria cri2, Criteria cri3) {
		return getCriteria(getCriteria(cri1, cri2), cri3);
	}

	/** Both criteria joined by AND, or the one that is not null; null when both are null. */
	public Criteria getCriteria(Criteria cri1, Criteria cri2) {
		if (cri1 == null) {
			return cri2;
		}
		return cri2 == null ? cri1 : cri1.and(cri2);
	}

	/** Configlets (NCMTemplate left joined to NCMTagConfiglet) of the tag, and the untagged ones of the user or the system. */
	public Criteria getCriteriaforTagsConfiglets(Long tagId, Long loginId, String loginName) {
		Criteria untagged = new Criteria(new Column("NCMTagConfiglet", "TAG_ID"), null, 0).and(
				new Criteria(new Column("NCMTemplate", "OWNER_NAME"), loginName, 0).or(new Criteria(new Column("NCMTemplate", "OWNER_NAME"), "system", 0)));
		return new Criteria(new Column("NCMTagConfiglet", "TAG_ID"), tagId, 0).or(untagged);
	}

	/** Device groups carrying the tag (the query joins NCMTagDeviceGroup). */
	public Criteria getCriteriaforTagsDeviceGroups(Long tagId) {
		return new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), tagId, 0);
	}

	public Criteria getCriteriaforTagsDevices(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getCustomDeviceLoginName(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap<String,Object> getCustomTerminalDeviceDetails(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getCustomTerminalHost(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getCustomerSpecificData(HashMap arg0, Long arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The details of a CVE (id ignoring case): score, severity, dates, summary, reference links, types,
	 * exploit flag, affected products, the number of vulnerable devices and, with includeComment, its
	 * comment; for a resource (id above 0) also the resource's name, OS version and state of the CVE.
	 * isAvailable false for an unknown CVE.
	 */
	public HashMap getCveDetailsForId(Long resourceId, String cveId, boolean includeComment) {
		HashMap details = new HashMap();
		details.put("isAvailable", false);
		if (cveId == null || cveId.trim().length() == 0) {
			return details;
		}
		try (Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection()) {
			Long vulId = null;
			try (PreparedStatement ps = conn.prepareStatement("SELECT d.VULID, d.CVEID, d.BASESCORE2, s.SEVERITYNAME, d.PUBLISHED_DATE, d.LAST_UPDATED_DATE, d.SUMMARY, c.COMMENT,"
					+ " (SELECT COUNT(*) FROM VULNERABLEDEVICES vd WHERE vd.VULID = d.VULID) FROM NCMFVVULNERABILITYDETAILS d LEFT JOIN NCMFVSeverityDetails s ON s.SEVERITYID = d.SEVERITYID"
					+ " LEFT JOIN FIRMWAREVULNERABILITYCVECOMMENTVALUES c ON c.VULID = d.VULID WHERE UPPER(d.CVEID) = UPPER(?)")) {
				ps.setString(1, cveId.trim());
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						return details;
					}
					vulId = rs.getLong(1);
					details.put("VULID", vulId);
					details.put("CVEID", rs.getString(2));
					details.put("BASESCORE", rs.getObject(3));
					details.put("SEVERITY", rs.getString(4));
					details.put("PUBLISHED_DATE", getDateFromEpoch((Long) rs.getObject(5)));
					details.put("LAST_UPDATED_DATE", getDateFromEpoch((Long) rs.getObject(6)));
					details.put("SUMMARY", rs.getString(7));
					if (includeComment) {
						details.put("COMMENT", rs.getString(8) == null ? "" : rs.getString(8));
					}
					details.put("DEVICECOUNT", rs.getLong(9));
				}
			}
			List<String> urls = new ArrayList<String>();
			boolean exploit = false;
			try (PreparedStatement ps = conn.prepareStatement("SELECT u.URL FROM NCMFVCVETOREFLINKS l JOIN NCMFVREFERENCELINKS u ON u.URLID = l.URLID WHERE l.VULID = ? ORDER BY u.URL")) {
				ps.setLong(1, vulId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						urls.add(rs.getString(1));
						exploit |= rs.getString(1).toLowerCase().contains("exploit-db");
					}
				}
			}
			details.put("URL", urls);
			details.put("EXPLOIT", exploit);
			List<String> types = new ArrayList<String>();
			try (PreparedStatement ps = conn.prepareStatement("SELECT t.TYPENAME FROM NCMCVETypeRel r JOIN NCMCVETypeDetails t ON t.TYPEID = r.TYPEID WHERE r.VULID = ? ORDER BY t.TYPENAME")) {
				ps.setLong(1, vulId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						types.add(rs.getString(1));
					}
				}
			}
			details.put("VULTYPE", types);
			List<Map> affected = new ArrayList<Map>();
			try (PreparedStatement ps = conn.prepareStatement("SELECT p.VENDOR, p.PRODUCT, p.AFFECTEDVERSION FROM NCMFVAffectedCVE a JOIN NCMFVPRODUCTDetails p ON p.AFFECTEDID = a.AFFECTEDID"
					+ " WHERE a.VULID = ? ORDER BY p.VENDOR, p.PRODUCT, p.AFFECTEDVERSION")) {
				ps.setLong(1, vulId);
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						Map product = new LinkedHashMap();
						product.put("VENDOR", rs.getString(1));
						product.put("PRODUCT", rs.getString(2));
						product.put("VERSION", rs.getString(3));
						affected.add(product);
					}
				}
			}
			details.put("AFFECTED", affected);
			if (resourceId != null && resourceId > 0) {
				try (PreparedStatement ps = conn.prepareStatement("SELECT d.RESOURCENAME, r.OSVERSION, vd.STATE FROM NCMDevices d LEFT JOIN NCMResource r ON r.RESOURCEID = d.RESOURCEID"
						+ " LEFT JOIN VULNERABLEDEVICES vd ON vd.RESOURCEID = d.RESOURCEID AND vd.VULID = ? WHERE d.RESOURCEID = ?")) {
					ps.setLong(1, vulId);
					ps.setLong(2, resourceId);
					try (ResultSet rs = ps.executeQuery()) {
						if (rs.next()) {
							details.put("RESOURCEID", resourceId);
							details.put("RESOURCENAME", rs.getString(1));
							details.put("OSVERSION", rs.getString(2));
							details.put("STATE", rs.getString(3));
						}
					}
				}
			}
			details.put("isAvailable", true);
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot get the details of " + cveId, e);
		}
		return details;
	}

	/** The details of a CVE, with its comment, without a device's. */
	public HashMap getCveDetailsForIdWithoutDeviceSpecific(String cveId) {
		return getCveDetailsForId(null, cveId, true);
	}

	public Criteria getDGCriforCentralSch() {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The device groups a user sees: his own and the global ones (only the global ones when onlyGlobal); a user who is
	 *  not an administrator only those of his tag, or the untagged ones when he has none (the query joins
	 *  NCMTagDeviceGroup to NCMDeviceGroup). */
	public Criteria getDGUserCriteria(Long loginId, boolean onlyGlobal) {
		Criteria cri = new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), Boolean.TRUE, 0);
		if (!onlyGlobal) {
			cri = new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), loginId, 0).or(cri);
		}
		boolean isAdmin;
		try {
			isAdmin = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().isAdminServer(loginId);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the roles of user " + loginId, e);
		}
		if (!isAdmin) {
			Long tagId = getTagIdforUser(loginId);
			cri = cri.and(tagId != null ? getCriteriaforTagsDeviceGroups(tagId) : new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), null, 0));
		}
		return cri;
	}

	/** Resources (NCMResource) with their device, address and last operation, managed and backup states; the caller
	 *  picks the columns. */
	public SelectQuery getDGroupStatusBackupSQ() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMResource"));
		String[] res = new String[] {"RESOURCEID"};
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResource", "NCMDevices", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NEComponent", res, new String[] {"NETWORKELEMENTID"}, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NEComponent", "NEInterface", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NEInterface", "IPv4Address", new String[] {"NEINTERFACEADDRESSID"}, new String[] {"ADDRESSID"}, 2));
		for (String table : new String[] {"NCMOperationStateHolder", "ManagedStateHolder", "NCMBackupStateHolder"}) {
			sq.addJoin(new com.adventnet.ds.query.Join("NCMResource", table, res, res, 1));
		}
		return sq;
	}

	/** The time as "MMM d, yyyy hh:mm aaa" in the server's time zone, "-" when there is none. */
	public Object getDateFromEpoch(Long epochMillis) {
		if (epochMillis == null || epochMillis <= 0) {
			return "-";
		}
		return new java.text.SimpleDateFormat("MMM d, yyyy hh:mm aaa").format(new java.util.Date(epochMillis));
	}

	/** The date ("dateYr", e.g. "Mar 5, 2025") and the time of day ("time", e.g. "02:30 PM") of an epoch time. */
	public HashMap getDateFromEpochForUpdateDetailsFV(long epochMillis) {
		HashMap details = new HashMap();
		java.util.Date date = new java.util.Date(epochMillis);
		details.put("dateYr", new java.text.SimpleDateFormat("MMM d, yyyy").format(date));
		details.put("time", new java.text.SimpleDateFormat("hh:mm aaa").format(date));
		return details;
	}

	public Map getDetailforResId(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getDeviceConfigChangesCount(Long arg0, int arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getDeviceConfigChangesCount(Long arg0, int arg1, Criteria arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The device groups the user (LoginId, SHOW_ONLY_PUBLIC_DEVICE_GROUP) sees, in name order: id and name of each. */
	public List getDeviceGroupsListForUser(HashMap details) {
		List groups = new ArrayList();
		Map dgInfo = (Map) getAllDeviceGroupsForUser(new HashMap(details)).get("DG_INFO");
		for (Object id : dgInfo.keySet()) {
			Map group = new LinkedHashMap();
			group.put("id", Long.valueOf(id.toString()));
			group.put("name", dgInfo.get(id));
			groups.add(group);
		}
		return groups;
	}

	public Map getDeviceInvData(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDeviceModelCountSQ() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDeviceOSVersionCountSQ() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDevicePolicyCompDetailQuery(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The devices of one facet value: type is the facet's "TABLE.COLUMN" (as addNextGroupMap
	 * names it), value its value ("null" for devices without one). Null for a column that no
	 * device facet has.
	 */
	public Criteria getDeviceSortCriteria(String type, String value) throws Exception {
		int dot = type.indexOf('.');
		if (dot <= 0) {
			return null;
		}
		Column col = new Column(type.substring(0, dot), type.substring(dot + 1));
		SelectQuery sq = getDevicesFilterSelectQuery();
		com.adventnet.db.persistence.metadata.TableDefinition def = com.adventnet.db.persistence.metadata.util.MetaDataUtil.getTableDefinitionByName(col.getTableName());
		if (!sq.getTableList().contains(new com.adventnet.ds.query.Table(col.getTableName())) || def == null
				|| def.getColumnDefinitionByName(col.getColumnName()) == null) {
			return null;
		}
		sq.setCriteria(new Criteria(col, "null".equals(value) ? null : value, 0));
		return new Criteria(new Column("NCMResource", "RESOURCEID"), getFirstColumnValues(sq).toArray(), 8);
	}

	/** A device group's stored query (NCMDevices rows) with its sub-group criteria (NCMDeviceGroup.DEVICE_GROUP_ID, the
	 *  member group ids separated by "!%%!") replaced by the ids of those groups' devices; a group met again on the
	 *  way down adds no devices. */
	public SelectQuery getDeviceSubGroupSelectQuery(Long queryId) {
		try {
			return resolveSubGroups(queryId, new java.util.HashSet<Long>());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the device group query " + queryId, e);
		}
	}

	private SelectQuery resolveSubGroups(Long queryId, Set<Long> path) throws Exception {
		SelectQuery sq = com.adventnet.ds.query.util.QueryUtil.getSelectQuery(queryId);
		path.add(queryId);
		if (sq.getCriteria() != null) {
			sq.setCriteria(resolveSubGroupCriteria(sq.getCriteria(), path));
		}
		return sq;
	}

	private Criteria resolveSubGroupCriteria(Criteria cri, Set<Long> path) throws Exception {
		if (cri.getOperator() != null) {
			Criteria left = resolveSubGroupCriteria(cri.getLeftCriteria(), path);
			Criteria right = resolveSubGroupCriteria(cri.getRightCriteria(), path);
			return "OR".equals(cri.getOperator()) ? left.or(right) : left.and(right);
		}
		Column column = cri.getColumn();
		if (column == null || !"NCMDeviceGroup".equalsIgnoreCase(column.getTableName()) || !"DEVICE_GROUP_ID".equalsIgnoreCase(column.getColumnName())) {
			return cri;
		}
		List<Long> resourceIds = new ArrayList<Long>();
		List values = new ArrayList();
		Object value = cri.getValue();
		if (value != null && value.getClass().isArray()) {
			values.addAll((List) getAsList(value));
		} else if (value != null) {
			values.add(value);
		}
		for (Object v : values) {
			for (String dgId : v.toString().split("!%%!")) {
				if (dgId.trim().length() == 0) {
					continue;
				}
				DataObject dg = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get("NCMDeviceGroup",
						new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), Long.valueOf(dgId.trim()), 0));
				Long childQueryId = (Long) dg.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
				if (childQueryId == null || path.contains(childQueryId)) {
					continue;
				}
				for (Long id : resourceIdsOf(resolveSubGroups(childQueryId, new java.util.HashSet<Long>(path)))) {
					if (!resourceIds.contains(id)) {
						resourceIds.add(id);
					}
				}
			}
		}
		int comparator = cri.getComparator() == 1 || cri.getComparator() == 9 ? 9 : 8;
		return new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds.toArray(new Long[resourceIds.size()]), comparator);
	}

	public SelectQuery getDevicesComplianceFilterQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The devices (NCMDevices.RESOURCEID first) with every table a device facet groups by: backup
	 * state, template and vendor, tags, credential validity, model/OS/series, conflicts,
	 * compliance and managed state.
	 */
	public SelectQuery getDevicesFilterSelectQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		String[] template = new String[] { "DEVICETEMPLATEID" };
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResourcesInfo", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesInfo", "NCMDeviceTemplate", template, template, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDeviceTemplate", "NCMVendorDevice", template, template, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMTagResource", res, res, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMTagResource", "NCMTag", new String[] { "TAG_ID" }, new String[] { "TAGID" }, 1));
		for (String table : new String[] { "NCMBackupStateHolder", "NCMCredentialValidity", "NCMResourcesConfConflict", "NCMResourceCompStatus",
				"ManagedStateHolder", "NCMBaseRunningConflict" }) {
			sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", table, res, res, 1));
		}
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		return sq;
	}

	public SelectQuery getDistributionPolicyQuery(long[] arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** A grid page of the devices (of the criteria) that have no EOL data. */
	public Map getEolDataNotAvailablelist(ApiRequestParams params, Criteria resCriteria) {
		return eolGrid(params, resCriteria, null);
	}

	public static String getEscapedString(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The content of the file uploaded with the request (the first multipart part that carries a file
	 *  name), null when the request has none. */
	public InputStream getFileInputStream(ApiRequestParams params) {
		HttpServletRequest request = params.request;
		String contentType = request.getContentType();
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		try {
			for (javax.servlet.http.Part part : request.getParts()) {
				if (part.getSubmittedFileName() != null) {
					return part.getInputStream();
				}
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot read the uploaded file", e);
		}
		return null;
	}

	/**
	 * The number of distinct CVEs on the user's devices per severity (Critical, Important, Moderate, Low)
	 * and totalCount, in the states the grids show; with exploit only those with a known exploit.
	 */
	public HashMap getFirmVulCveBasedSevCount(Boolean exploit, Long loginId) {
		HashMap<String, String> highest = new HashMap<String, String>();
		try {
			Criteria cri = null;
			if (Boolean.TRUE.equals(exploit)) {
				List<Long> exploits = com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId);
				cri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), exploits.toArray(new Long[exploits.size()]), 8);
			}
			for (Object[] row : getFirmVulRows(com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet(), cri, false)) {
				highest.put(String.valueOf(row[1]), (String) row[2]);
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot count the vulnerabilities", e);
		}
		return getFirmVulSevCountMap(highest, null);
	}

	/**
	 * The vulnerabilities of the resources (in the states the grids show, unless all): per row the
	 * resource id, VULID, severity name, vendor name, OS version and whether it has a known exploit.
	 */
	private List<Object[]> getFirmVulRows(java.util.Collection resourceIds, Criteria cri, boolean allStates) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("VULNERABLEDEVICES"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "VULID"));
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
		sq.addJoin(new com.adventnet.ds.query.Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("VULNERABLEDEVICES", "NCMResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 1));
		sq.setCriteria(getCriteria(new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceIds.toArray(), 8), cri));
		if (!allStates) {
			com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		}
		java.util.Set exploits = com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().exploitTableCache.keySet();
		List<Object[]> rows = new ArrayList<Object[]>();
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				Long vulId = ds.getAsLong("VULID");
				rows.add(new Object[] { ds.getAsLong("RESOURCEID"), vulId, ds.getAsString("SEVERITYNAME"), ds.getAsString("VENDORNAME"), ds.getAsString("OSVERSION"), exploits.contains(vulId) });
			}
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return rows;
	}

	/**
	 * Counts per severity of the highest severity of each key (a CVE, device or version): Critical,
	 * Important, Moderate, Low and totalCount as Long; with exploit keys also exploitCountMap (severity to
	 * the number of those keys).
	 */
	private HashMap getFirmVulSevCountMap(Map<String, String> highest, java.util.Set<String> exploitKeys) {
		HashMap counts = new HashMap();
		HashMap<String, Integer> exploitCountMap = new HashMap<String, Integer>();
		for (String severity : com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants.SEVERITIES) {
			counts.put(severity, 0L);
		}
		for (Map.Entry<String, String> e : highest.entrySet()) {
			if (counts.containsKey(e.getValue())) {
				counts.put(e.getValue(), (Long) counts.get(e.getValue()) + 1);
			}
			if (exploitKeys != null && exploitKeys.contains(e.getKey())) {
				exploitCountMap.put(e.getValue(), exploitCountMap.getOrDefault(e.getValue(), 0) + 1);
			}
		}
		counts.put("totalCount", (long) highest.size());
		if (exploitKeys != null) {
			counts.put("exploitCountMap", exploitCountMap);
		}
		return counts;
	}

	/** The highest of two severity names (null for none). */
	private static String higherSeverity(String a, String b) {
		List<String> order = java.util.Arrays.asList(com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants.SEVERITIES);
		if (a == null || order.indexOf(a) < 0) {
			return b;
		}
		return b == null || order.indexOf(b) < 0 || order.indexOf(a) <= order.indexOf(b) ? a : b;
	}

	/** Severity counts per device (per is false) or per vendor and OS version, of the devices of the group that the user sees. */
	private HashMap getFirmVulGroupSevCount(Long dgId, Long userId, boolean perDevice) {
		Map<String, String> highest = new HashMap<String, String>();
		java.util.Set<String> exploitKeys = new java.util.HashSet<String>();
		try {
			com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(userId);
			com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil chooser = com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil.getInstance();
			List resourceIds = chooser.getAssociatedResourceIdsUsingSQForUser(chooser.getDeviceGroupSelectQueryID(dgId), userId);
			for (Object[] row : getFirmVulRows(resourceIds, null, false)) {
				String key = perDevice ? String.valueOf(row[0]) : row[3] + "__" + row[4];
				highest.put(key, higherSeverity(highest.get(key), (String) row[2]));
				if (Boolean.TRUE.equals(row[5])) {
					exploitKeys.add(key);
				}
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot count the vulnerabilities of device group " + dgId, e);
		}
		return getFirmVulSevCountMap(highest, exploitKeys);
	}

	/**
	 * The devices of the device group that the user sees, counted by the highest severity of their
	 * vulnerabilities, with exploitCountMap (devices with a known exploit per highest severity); with
	 * updateDeviceGrp also the user's device groups.
	 */
	public HashMap getFirmVulDeviceBasedSevCount(Long dgId, Long userId, boolean updateDeviceGrp) {
		HashMap counts = getFirmVulGroupSevCount(dgId, userId, true);
		addFirmVulDeviceGroups(counts, userId, dgId, updateDeviceGrp);
		return counts;
	}

	private void addFirmVulDeviceGroups(HashMap details, Long userId, Long dgId, boolean updateDeviceGrp) {
		if (updateDeviceGrp) {
			try {
				updateDeviceGroupList(userId, details, dgId == null ? 0L : dgId);
			} catch (Exception e) {
				java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot add the device groups", e);
			}
		}
	}

	/** The CVE counts per severity of the list-all grid (as getFirmVulCveBasedSevCount) with exploitCount; with updateDeviceGrp also the user's device groups. */
	public Object getFirmVulListAllDashCount(Long loginId, boolean updateDeviceGrp) {
		HashMap counts = getFirmVulCveBasedSevCount(false, loginId);
		counts.put("exploitCount", com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId).size());
		addFirmVulDeviceGroups(counts, loginId, 0L, updateDeviceGrp);
		return counts;
	}

	/** The summary of each vulnerability (VULID to summary), of those on the rows of VULNERABLEDEVICES the criteria selects when given. */
	public HashMap<Long, String> getFirmVulSummaryDetails(Criteria cri) {
		HashMap<Long, String> summaries = new HashMap<Long, String>();
		SelectQueryImpl sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMFVVULNERABILITYDETAILS"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "SUMMARY"));
		if (cri != null) {
			sq.setDistinct(true);
			sq.addJoin(new com.adventnet.ds.query.Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", new String[] { "VULID" }, new String[] { "VULID" }, 2));
			sq.setCriteria(cri);
		}
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				summaries.put(ds.getAsLong("VULID"), ds.getAsString("SUMMARY"));
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot get the vulnerability summaries", e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return summaries;
	}

	/** As getFirmVulDeviceBasedSevCount, counting the vendor and OS version pairs of the devices instead of the devices. */
	public HashMap getFirmVulVersionBasedSevCount(Long dgId, Long userId, boolean updateDeviceGrp) {
		HashMap counts = getFirmVulGroupSevCount(dgId, userId, false);
		addFirmVulDeviceGroups(counts, userId, dgId, updateDeviceGrp);
		return counts;
	}

	/**
	 * The user's devices exposed to a firmware vulnerability (any state) against those that are not:
	 * exposedDeviceCount, notExposedDeviceCount, totalCount and the widget Data ([name, count, color]);
	 * with updateDeviceGrp also the user's device groups.
	 */
	public Object getFirmVulnExposedDeviceDashCount(Long loginId, boolean updateDeviceGrp) {
		HashMap details = new HashMap();
		try {
			java.util.Set resourceIds = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet();
			java.util.Set<Long> exposed = new java.util.HashSet<Long>();
			for (Object[] row : getFirmVulRows(resourceIds, null, true)) {
				exposed.add((Long) row[0]);
			}
			details.put("exposedDeviceCount", exposed.size());
			details.put("notExposedDeviceCount", resourceIds.size() - exposed.size());
			details.put("totalCount", resourceIds.size());
			org.json.JSONArray data = new org.json.JSONArray();
			data.put(new org.json.JSONArray().put(com.adventnet.nms.util.NmsUtil.GetString("ncm.firmvuln.exposedDevices")).put(exposed.size()).put("#F34848"));
			data.put(new org.json.JSONArray().put(com.adventnet.nms.util.NmsUtil.GetString("ncm.firmvuln.notExposedDevices")).put(resourceIds.size() - exposed.size()).put("#4CAF50"));
			details.put("Data", data);
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot count the exposed devices", e);
		}
		addFirmVulDeviceGroups(details, loginId, 0L, updateDeviceGrp);
		return details;
	}

	/**
	 * The vulnerable firmware versions of the user's devices (any state), most devices first: Data as
	 * [vendor and version, devices, vulnerabilities] and totalCount (versions); with updateDeviceGrp also
	 * the user's device groups.
	 */
	public Object getFirmVulnVersionDistDashCount(Long loginId, boolean updateDeviceGrp) {
		HashMap details = new HashMap();
		try {
			Map<String, java.util.Set<Long>> devices = new LinkedHashMap<String, java.util.Set<Long>>();
			Map<String, java.util.Set<Long>> vulns = new HashMap<String, java.util.Set<Long>>();
			for (Object[] row : getFirmVulRows(com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet(), null, true)) {
				String key = (row[3] == null ? "" : row[3] + " ") + row[4];
				devices.computeIfAbsent(key, k -> new java.util.HashSet<Long>()).add((Long) row[0]);
				vulns.computeIfAbsent(key, k -> new java.util.HashSet<Long>()).add((Long) row[1]);
			}
			List<String> keys = new ArrayList<String>(devices.keySet());
			keys.sort((a, b) -> devices.get(b).size() != devices.get(a).size() ? devices.get(b).size() - devices.get(a).size() : a.compareTo(b));
			org.json.JSONArray data = new org.json.JSONArray();
			for (String key : keys) {
				data.put(new org.json.JSONArray().put(key).put(devices.get(key).size()).put(vulns.get(key).size()));
			}
			details.put("Data", data);
			details.put("totalCount", keys.size());
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot count the vulnerable versions", e);
		}
		addFirmVulDeviceGroups(details, loginId, 0L, updateDeviceGrp);
		return details;
	}

	public Map getFirmwareInvData(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getHardwareInvReportDataQuery(boolean arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The device's name (NCMDevices.RESOURCENAME); null for an unknown device. */
	public String getHostNameForResourceID(long resourceId) {
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0);
		try {
			return (String) com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get("NCMDevices", cri).getFirstValue("NCMDevices", "RESOURCENAME");
		} catch (com.adventnet.persistence.DataAccessException e) {
			throw new IllegalStateException("Cannot read device " + resourceId, e);
		}
	}

	public long getInventoryWidgetAssocId() {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap<String,Long> getIpMappedRsidFromIpArr(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object[] getLongArray(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap<String,Long> getMoNamesMapFromRsid(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The devices the login may see: "devices" a list of RESOURCEID, RESOURCENAME, IPADDRESS and
	 * DISPLAYTYPE by name, and their "count".
	 */
	public Map getNCMDevicesListforUserId(String userId) throws Exception {
		Map visible = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(userId));
		SelectQuery sq = getDeviceAddressQuery();
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), visible.keySet().toArray(), 8));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMDevices", "RESOURCENAME", true));
		List devices = new ArrayList();
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				Map device = new LinkedHashMap();
				device.put("RESOURCEID", ds.getValue("RESOURCEID"));
				device.put("RESOURCENAME", ds.getValue("RESOURCENAME"));
				device.put("IPADDRESS", ds.getValue("ADDRESS"));
				device.put("DISPLAYTYPE", ds.getValue("DISPLAYTYPE"));
				devices.add(device);
			}
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		Map result = new HashMap();
		result.put("devices", devices);
		result.put("count", devices.size());
		return result;
	}

	public Map getNCMSecurityAuditGeneratedFile(Long arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getNetworkInvResReportQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The criteria or'ed with the other one (a Criteria; null leaves the criteria as it is). */
	public Criteria getOrCriteria(Criteria criteria, Object other) {
		if (!(other instanceof Criteria)) {
			return criteria;
		}
		return criteria == null ? (Criteria) other : criteria.or((Criteria) other);
	}

	public Object getOrderedSequenceList(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getPendingRequestList(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getPreparedStmtForQuery(String arg0, int arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getPrevScriptExeStatus(HashMap arg0, Long arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public ArrayList<String> getProbeNamesForTag(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getProperValue(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getProtocolDetailsForResource(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getRGID(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getRejectedRequestList(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getResourceData(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The device with this IP address (else with this name); -1 when there is none. */
	public Long getResourceFromIP(String ipAddress) throws Exception {
		if (ipAddress == null || ipAddress.trim().isEmpty()) {
			return -1L;
		}
		SelectQuery sq = getDeviceAddressQuery();
		sq.setCriteria(new Criteria(new Column("IPv4Address", "ADDRESS"), ipAddress.trim(), 0));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMDevices", "RESOURCEID", true));
		List ids = getFirstColumnValues(sq);
		if (ids.isEmpty()) {
			sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCENAME"), ipAddress.trim(), 0, false));
			ids = getFirstColumnValues(sq);
		}
		return ids.isEmpty() ? Long.valueOf(-1L) : (Long) ids.get(0);
	}

	/** The resource whose configuration file has the version, null for an unknown version. */
	public Long getResourceIdFromConfigVersion(Long versionId) {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMResourceConfigFile"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourceConfigFile", "NCMConfigFileVersion", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMConfigFileVersion", "VERSION_ID"), versionId, 0));
		try {
			return (Long) com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstValue("NCMResourceConfigFile", "RESOURCEID");
		} catch (com.adventnet.persistence.DataAccessException e) {
			throw new IllegalStateException("Cannot read the resource of version " + versionId, e);
		}
	}

	public Long getResourceIdFromDraftId(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The devices of a device group's stored query (sub-groups resolved) that the user sees: name by id, in name
	 *  order; empty when there is no such query. */
	public HashMap getResourceIdsUsingSQForUser(Long queryId, Long userId) {
		LinkedHashMap result = new LinkedHashMap();
		try {
			if (queryId == null || com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence()
					.get("SelectQuery", new Criteria(new Column("SelectQuery", "QUERYID"), queryId, 0)).isEmpty()) {
				return result;
			}
			List<Long> members = resourceIdsOf(getDeviceSubGroupSelectQuery(queryId));
			Map available = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(userId);
			for (Object id : available.keySet()) {
				if (members.contains(id)) {
					result.put(id, available.get(id));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the devices of select query " + queryId, e);
		}
		return result;
	}

	/** The RESOURCEID values (each once) of the rows of the query. */
	private static List<Long> resourceIdsOf(SelectQuery sq) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			com.adventnet.db.api.RelationalAPI relapi = com.adventnet.db.api.RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				Long id = ds.getAsLong("RESOURCEID");
				if (id != null && !ids.contains(id)) {
					ids.add(id);
				}
			}
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return ids;
	}

	public String getResourcePersonality(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The number of distinct tableName.columnName values among the rows the query selects. */
	public int getResultCount(SelectQuery sq, String tableName, String columnName) throws Exception {
		Connection conn = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			return getResultCount(sq, new Column(tableName, columnName), conn);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
	}

	/** The number of tableName rows (by its primary key) among the rows the query selects. */
	public int getResultCount(SelectQuery sq, String tableName) throws Exception {
		Column countColumn = getCountColumn(tableName);
		return getResultCount(sq, tableName, countColumn.getColumnName());
	}

	public SelectQuery getReviewStatusSelecteQuery(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static Map<? extends String,? extends Long> getRsidFromHostName(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getRuleID(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The id of the SNMP profile with this name; -1 when there is none. */
	public long getSNMPProfileIDFromName(String profileName) {
		Criteria cri = new Criteria(new Column("NCMSharedProfile", "PROFILENAME"), profileName, 0)
				.and(new Criteria(new Column("NCMSharedProfile", "ISSNMPPROFILE"), Boolean.TRUE, 0));
		try {
			Object id = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get("NCMSharedProfile", cri).getFirstValue("NCMSharedProfile", "PROFILEID");
			return id == null ? -1L : ((Long) id).longValue();
		} catch (com.adventnet.persistence.DataAccessException e) {
			throw new IllegalStateException("Cannot read the SNMP profile " + profileName, e);
		}
	}

	/** The devices mapped to the SNMP profile (NCMDeviceToSNMPMapping). */
	public List getSNMPRefDevices(Long profileId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDeviceToSNMPMapping"));
		sq.addSelectColumn(new Column("NCMDeviceToSNMPMapping", "RESOURCEID"));
		sq.setCriteria(new Criteria(new Column("NCMDeviceToSNMPMapping", "PROFILEID"), profileId, 0));
		return getFirstColumnValues(sq);
	}

	/** The values of the query's first column, in order (a list the caller may change). */
	private List getFirstColumnValues(SelectQuery sq) throws Exception {
		List values = new ArrayList();
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				if (!values.contains(ds.getValue(1))) {
					values.add(ds.getValue(1));
				}
			}
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return values;
	}

	/** NCMDevices with the IPv4 address of its interface. */
	private SelectQuery getDeviceAddressQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NEComponent", res, new String[] { "NETWORKELEMENTID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NEComponent", "NEInterface", res, res, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NEInterface", "IPv4Address", new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" }, 2));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		return sq;
	}

	public String getScheduleSubject(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getScheduledTime(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getScriptExecutionTemplateName(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The devices whose name, address, type, series, model, OS type or OS version contains the
	 * search text (any case); for a user who is not an administrator only the devices he may see.
	 */
	public List getSearchDeviceList(String searchString, boolean isAdminServer, Long userId) throws Exception {
		SelectQuery sq = getAllDevicesSelectQuery();
		String text = searchString.trim();
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCENAME"), text, 10, false);
		cri = cri.or(new Criteria(new Column("IPv4Address", "ADDRESS"), text, 10, false));
		cri = cri.or(new Criteria(new Column("NCMDevices", "DISPLAYTYPE"), text, 10, false));
		for (String col : new String[] { "SERIES", "MODEL", "OSTYPE", "OSVERSION" }) {
			cri = cri.or(new Criteria(new Column("NCMResource", col), text, 10, false));
		}
		if (!isAdminServer) {
			cri = cri.and(com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(userId));
		}
		sq.setCriteria(cri);
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMDevices", "RESOURCENAME", true));
		return getFirstColumnValues(sq);
	}

	/** The query a device group keeps, from its add/edit form: for the ComponentSelection "DeviceByCriteria" the
	 *  devices matching the form's criteria; for a selection naming "SubGroup" the member groups (SELECTEDDEVICEGROUPS,
	 *  kept as one NCMDeviceGroup.DEVICE_GROUP_ID value with the ids separated by "!%%!") and any SELECTEDDEVICES;
	 *  else the SELECTEDDEVICES. */
	public SelectQuery getSelectQuery(HashMap map) {
		String selection = (String) map.get("ComponentSelection");
		if ("DeviceByCriteria".equals(selection)) {
			SelectQuery sq = getAllDevicesSelectQuery();
			addCriteriaForDeviceByCriteria(map, sq);
			return sq;
		}
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "*"));
		List devices = map.get("SELECTEDDEVICES") != null ? (List) getAsList(map.get("SELECTEDDEVICES")) : new ArrayList();
		Long[] resourceIds = new Long[devices.size()];
		for (int i = 0; i < resourceIds.length; i++) {
			resourceIds[i] = Long.valueOf(devices.get(i).toString());
		}
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds, 8);
		String[] groups = getAsStringArray(map.get("SELECTEDDEVICEGROUPS"));
		if (selection != null && selection.contains("SubGroup") && groups != null && groups.length > 0) {
			Criteria subGroups = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), String.join("!%%!", groups), 0);
			cri = resourceIds.length > 0 ? cri.or(subGroups) : subGroups;
		}
		sq.setCriteria(cri);
		return sq;
	}

	public SelectQuery getSelectQueryForAllLabels(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getSelectQueryForSpecificDevices(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getSyslogSeverIpFromSettings() {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The object's tag: tagId (null when untagged) and tagName (the tag's display name, "" when untagged). */
	public Map getTagDetailsforObject(Long objectId, String tagTable, String tagColumn, String objectColumn) {
		Map result = new HashMap();
		result.put("tagId", null);
		result.put("tagName", "");
		try {
			com.adventnet.ds.query.SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table(tagTable));
			sq.addSelectColumn(new Column(tagTable, "*"));
			sq.addSelectColumn(new Column("NCMTag", "*"));
			sq.addJoin(new com.adventnet.ds.query.Join(tagTable, "NCMTag", new String[] {tagColumn}, new String[] {"TAGID"}, 2));
			sq.setCriteria(new Criteria(new Column(tagTable, objectColumn), objectId, 0));
			DataObject dObj = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get(sq);
			if (dObj.containsTable(tagTable)) {
				result.put("tagId", dObj.getFirstValue(tagTable, tagColumn));
				Object name = dObj.getFirstValue("NCMTag", "DISPLAYNAME");
				result.put("tagName", name != null ? name : dObj.getFirstValue("NCMTag", "TAGNAME"));
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot read the tag of " + objectColumn + " " + objectId, e);
		}
		return result;
	}

	/** The tag a user is limited to (NCMUserTagsInfo), or null when the user sees every tag. */
	public Long getTagIdforUser(Long loginId) {
		if (loginId == null) {
			return null;
		}
		try {
			DataObject dObj = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get("NCMUserTagsInfo", new Criteria(new Column("NCMUserTagsInfo", "LOGIN_ID"), loginId, 0));
			return (Long) dObj.getFirstValue("NCMUserTagsInfo", "TAG_ID");
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot read the tag of user " + loginId, e);
			return null;
		}
	}

	public long getTemplateID(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The period of the request's TIME_DURATION (a predefined range name such as last_7_days, or
	 * "custom" with START_TIME and END_TIME) on the TIME_CRITERIA_TABLE_NAME.TIME_CRITERIA_COLUMN_NAME
	 * of prop: (column >= start) AND (column <= end), both Timestamps. Null without TIME_DURATION.
	 */
	public Criteria getTimeCriteria(ApiRequestParams params, Properties prop) throws Exception {
		String time = params.request.getParameter("TIME_DURATION");
		if (time == null || time.trim().isEmpty()) {
			return null;
		}
		HashMap map = new HashMap();
		if ("custom".equalsIgnoreCase(time)) {
			map.put("IS_PREDEFINED", Boolean.FALSE);
			map.put("START_TIME", params.request.getParameter("START_TIME"));
			map.put("END_TIME", params.request.getParameter("END_TIME"));
		} else {
			map.put("IS_PREDEFINED", Boolean.TRUE);
			map.put("PREDEFINED_TIME", time);
		}
		String[] period = com.adventnet.ncm.client.report.ReportUtil.getInstance().getTimeDuration(map).split(",");
		Column col = new Column(prop.getProperty("TIME_CRITERIA_TABLE_NAME"), prop.getProperty("TIME_CRITERIA_COLUMN_NAME"));
		return new Criteria(col, new java.sql.Timestamp(Long.parseLong(period[0].trim())), 4)
				.and(new Criteria(col, new java.sql.Timestamp(Long.parseLong(period[1].trim())), 6));
	}

	/** The period ("start,end" in epoch milliseconds) of a predefined time (PREDEFINED_TIME, e.g. last_7_days) or of START_TIME and END_TIME, as reports work it out. */
	public String getTimeDuration(HashMap map) {
		try {
			return com.adventnet.ncm.client.report.ReportUtil.getInstance().getTimeDuration(map);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot work out the time period of " + map, e);
		}
	}

	public int getTotalVulnCount(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public ArrayList getUserResourcesForTerminal(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public LinkedHashMap getV2ConfigChangeTrendMap(Criteria arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Set<String> getVendorListForRsids(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The vulnerabilities of devices with the device (id, name, series, model, OS version and vendor) and
	 * the CVE (id, VULID, score, severity); with highSeverityOnly only Critical and Important ones.
	 */
	public SelectQuery getVulnDetailsSq(boolean highSeverityOnly) {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("VULNERABLEDEVICES"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMResource", "SERIES"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYID"));
		sq.addJoin(new com.adventnet.ds.query.Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("VULNERABLEDEVICES", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2));
		if (highSeverityOnly) {
			sq.setCriteria(new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), new String[] { "Critical", "Important" }, 8, false));
		}
		return sq;
	}

	public Object interfaceList(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The IPv4 address of the device (of its primary interface first); null when it has none. */
	public String ipAddrforResId(Long resourceId) {
		SelectQuery sq = getDeviceAddressQuery();
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NEInterface", "ISPRIMARY", false));
		Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			return ds.next() ? (String) ds.getValue("ADDRESS") : null;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the address of device " + resourceId, e);
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
	}

	/** Whether the SHA-256 of the file (hex) is the given checksum, ignoring case; false for a missing
	 *  file or checksum. */
	public boolean isCheckSumMatch(File file, String checkSum) {
		if (file == null || !file.isFile() || checkSum == null) {
			return false;
		}
		try (InputStream in = new java.io.FileInputStream(file)) {
			java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString().equalsIgnoreCase(checkSum.trim());
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot compute the checksum of " + file, e);
			return false;
		}
	}

	/** True when the user (not an administrator) may not see one of the resources: a Long, a list or array of ids. */
	public boolean isResourceAccessRestricted(Object resourceIds, Long userId) {
		com.adventnet.ncm.util.NCMUserMgmtUtil userMgmt;
		try {
			userMgmt = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot check the devices of user " + userId, e);
		}
		if (resourceIds == null) {
			return false;
		}
		if (resourceIds instanceof Long) {
			return userMgmt.isResourceAccessRestricted((Long) resourceIds, userId);
		}
		List<Long> ids = new ArrayList<Long>();
		for (Object id : (List) getAsList(resourceIds)) {
			ids.add(id instanceof Number ? Long.valueOf(((Number) id).longValue()) : Long.valueOf(id.toString().trim()));
		}
		return userMgmt.isResourceAccessRestricted(ids, userId);
	}

	/** True when no row of the table has the value (case-insensitive) in the column. */
	public boolean isUniqueColumn(String tableName, String columnName, String value) {
		return isUniqueColumn(tableName, columnName, value, null, null);
	}

	/** True when no row of the table other than the one with idColumn = id has the value (case-insensitive). */
	public boolean isUniqueColumn(String tableName, String columnName, String value, String idColumn, Long id) {
		try {
			Criteria cri = new Criteria(new Column(tableName, columnName), value, 0, false);
			if (idColumn != null && id != null) {
				cri = cri.and(new Criteria(new Column(tableName, idColumn), id, 1));
			}
			return com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get(tableName, cri).isEmpty();
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot check " + tableName + "." + columnName, e);
			return false;
		}
	}

	/** True when no label has the name (case-insensitive). */
	public boolean isUniqueLabel(String labelName) {
		return isUniqueColumn("NCMLabel", "LABEL_NAME", labelName);
	}

	/** The current (latest) version (NCMVersion.VERSION_ID) of each configuration file of the resources. */
	public SelectQuery labelCurrConfigQuery(List resourceIds) {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMResourceConfigFile"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourceConfigFile", "NCMConfigFileMaxVersion", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFileMaxVersion", "NCMVersion", new String[] {"MAX_VERSION_ID"}, new String[] {"VERSION_ID"}, 2));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		Object[] ids = resourceIds != null ? resourceIds.toArray() : new Long[0];
		sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), ids, 8));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn(new Column("NCMVersion", "VERSION_ID"), true));
		return sq;
	}

	/** The label's place on the configuration file (NCMConfigFileVersionLabel) and, for the label that marks the
	 *  baseline, the file's baseline (NCMConfigFileBaselineVersion). */
	public SelectQuery labelCurrConfigQuery2(Long fileId, Long labelId) {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("NCMConfigFileVersionLabel"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFileVersionLabel", "NCMConfigFileBaselineVersion",
				new String[] {"FILE_ID", "LABEL_ID"}, new String[] {"FILE_ID", "LABEL_ID"}, 1));
		sq.addSelectColumn(new Column("NCMConfigFileVersionLabel", "*"));
		sq.addSelectColumn(new Column("NCMConfigFileBaselineVersion", "*"));
		sq.setCriteria(new Criteria(new Column("NCMConfigFileVersionLabel", "FILE_ID"), fileId, 0)
				.and(new Criteria(new Column("NCMConfigFileVersionLabel", "LABEL_ID"), labelId, 0)));
		return sq;
	}

	public Map manageDevice(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void processInvReportPAging(SelectQuery arg0, int arg1, int arg2, HashMap arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map removeDevice(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The ids of the group's devices that the user sees (empty for an unknown group). */
	public List resourceIdforDG(Long dgId, Long userId) {
		Long queryId = com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dgId);
		return new ArrayList(getResourceIdsUsingSQForUser(queryId, userId).keySet());
	}

	/** The ids of the devices the user sees in the groups named by DEVICE_GROUP_ID (ids separated by commas), each once. */
	public List resourceIdforDG(ApiRequestParams params) {
		List resourceIds = new ArrayList();
		String[] dgIds = getAsStringArray(params.request.getParameter("DEVICE_GROUP_ID"));
		if (dgIds != null) {
			for (String dgId : dgIds) {
				for (Object resourceId : resourceIdforDG(Long.valueOf(dgId), params.userId)) {
					if (!resourceIds.contains(resourceId)) {
						resourceIds.add(resourceId);
					}
				}
			}
		}
		return resourceIds;
	}

	/** Answers the call with statusMsg and isSuccess. */
	public void sendMapResponse(ApiRequestParams params, String statusMsg, boolean isSuccess) {
		HashMap result = new HashMap();
		result.put("statusMsg", statusMsg);
		result.put("isSuccess", isSuccess);
		try {
			params.resp.sendMapResponse(params, result);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot answer the call", e);
		}
	}

	public void setAsBaseline(Long arg0, boolean arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setValues(PreparedStatement arg0, List arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * Backs up each device in a task of its own on the shared scheduler, so the caller does not
	 * wait; msg is the annotation of the new versions.
	 */
	public void splitAndExecuteBackup(Long[] resourceIds, String loginName, String msg) {
		for (final Long resourceId : resourceIds) {
			com.adventnet.ncm.client.util.NCMClientUtil.getInstance().getScheduledExecutor().execute(() -> {
				try {
					com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils.getInstance().backupConfiguration(resourceId, loginName, "NCM User: " + loginName, msg);
				} catch (Exception e) {
					java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Backup of " + resourceId + " failed", e);
				}
			});
		}
	}

	public Map unManageDevice(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean updateCustomTerminalDevice(HttpServletRequest arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean updateCustomTerminalDeviceGroup(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDNSName(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDeviceGroupFilter(SelectQuery arg0, long arg1, Long arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Puts the device groups the user may choose (DEVICE_GROUP_LIST: id, name) and the chosen one (SELECTED_DG_ID) into the prerender. */
	public void updateDeviceGroupList(Long loginId, HashMap details, long dgId) {
		HashMap user = new HashMap();
		user.put("LoginId", loginId);
		details.put("DEVICE_GROUP_LIST", getDeviceGroupsListForUser(user));
		details.put("SELECTED_DG_ID", dgId);
	}

	/** Maps each of the devices to the SNMP profile (in place of the profile it had); false when there is no such
	 *  SNMP profile. */
	public boolean updateDeviceSNMPMapping(long[] resourceIds, long profileId) {
		try {
			com.adventnet.persistence.Persistence persistence = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence();
			Criteria profileCri = new Criteria(new Column("NCMSharedProfile", "PROFILEID"), profileId, 0)
					.and(new Criteria(new Column("NCMSharedProfile", "ISSNMPPROFILE"), Boolean.TRUE, 0));
			if (persistence.get("NCMSharedProfile", profileCri).isEmpty()) {
				java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.WARNING, "No SNMP profile " + profileId);
				return false;
			}
			Long[] ids = new Long[resourceIds.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = resourceIds[i];
			}
			Criteria resCri = new Criteria(new Column("NCMDeviceToSNMPMapping", "RESOURCEID"), ids, 8);
			DataObject mapping = persistence.get("NCMDeviceToSNMPMapping", resCri);
			mapping.deleteRows("NCMDeviceToSNMPMapping", resCri);
			persistence.update(mapping);
			mapping = persistence.constructDataObject();
			for (Long id : ids) {
				com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("NCMDeviceToSNMPMapping");
				row.set("RESOURCEID", id);
				row.set("PROFILEID", profileId);
				mapping.addRow(row);
			}
			persistence.add(mapping);
			return true;
		} catch (com.adventnet.persistence.DataAccessException e) {
			throw new IllegalStateException("Cannot map the devices to SNMP profile " + profileId, e);
		}
	}

	public boolean updateDeviceSysOIDMapping(long arg0, String arg1, HashMap arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The download name of a firmware vulnerability report: the title of its vulReportType (cve, device, version), else of the view. */
	public String updateFirmVulnFileName(String vulReportType, String viewName) {
		String view = "cve".equalsIgnoreCase(vulReportType) ? "FirmVulCveReport_RTab" : "device".equalsIgnoreCase(vulReportType) ? "FirmVulDeviceReport_RTab"
				: "version".equalsIgnoreCase(vulReportType) ? "FirmVulVersionReport_RTab" : viewName;
		return fileNameforReport(view);
	}

	/**
	 * Moves the daily vulnerability data update (schedule NCMFirmwareVulnerabilitydetails, made when
	 * missing) to the time of day (minutes after midnight); its next run is nextRunTime
	 * ("yyyy-MM-dd HH:mm:ss"). A time that does not parse, or a schedule that cannot be changed, is a
	 * ParseException.
	 */
	public void updateFirmwareVulnerabilityScheduleTime(String nextRunTime, int timeOfDayMins) throws ParseException {
		java.sql.Timestamp next = new java.sql.Timestamp(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nextRunTime).getTime());
		String scheduleName = "NCMFirmwareVulnerabilitydetails";
		try {
			com.adventnet.persistence.Persistence persistence = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence();
			com.adventnet.taskengine.Scheduler scheduler = com.adventnet.taskengine.Scheduler.getInstance();
			Criteria nameCri = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0);
			DataObject schedule = persistence.get(java.util.Arrays.asList("Schedule", "Calendar"), nameCri);
			if (!schedule.containsTable("Calendar")) {
				if (schedule.containsTable("Schedule")) {
					scheduler.removeSchedule((Long) schedule.getFirstValue("Schedule", "SCHEDULE_ID"));
				}
				schedule = new com.adventnet.persistence.WritableDataObject();
				com.adventnet.persistence.Row scheduleRow = new com.adventnet.persistence.Row("Schedule");
				scheduleRow.set("SCHEDULE_NAME", scheduleName);
				schedule.addRow(scheduleRow);
				com.adventnet.persistence.Row calendarRow = new com.adventnet.persistence.Row("Calendar");
				calendarRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
				calendarRow.set("REPEAT_FREQUENCY", "daily");
				calendarRow.set("TIME_OF_DAY", (long) timeOfDayMins);
				calendarRow.set("UNIT_OF_TIME", "minutes");
				schedule.addRow(calendarRow);
				scheduler.createSchedule(schedule);
				DataObject taskInput = new com.adventnet.persistence.WritableDataObject();
				taskInput.addRow(new com.adventnet.persistence.Row("Task_Input"));
				scheduler.scheduleTask(scheduleName, "NCMFirmwareVulnerabilityUpdate", com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager.class.getName(), taskInput);
			} else {
				com.adventnet.persistence.Row calendarRow = schedule.getFirstRow("Calendar");
				calendarRow.set("TIME_OF_DAY", (long) timeOfDayMins);
				calendarRow.set("UNIT_OF_TIME", "minutes");
				schedule.updateRow(calendarRow);
				scheduler.updateSchedule(schedule);
			}
			try (Connection conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
					PreparedStatement ps = conn.prepareStatement("UPDATE Task_Input SET SCHEDULE_TIME = ? WHERE SCHEDULE_ID = (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = ?)")) {
				ps.setTimestamp(1, next);
				ps.setString(2, scheduleName);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot change the vulnerability update schedule", e);
			ParseException pe = new ParseException("Cannot change the schedule " + scheduleName + ": " + e, 0);
			pe.initCause(e);
			throw pe;
		}
	}

	public void updateIpAddress(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Replaces the stored query QUERYID by the one the form in map describes (see getSelectQuery). */
	public void updateSelectQueryInDB(HashMap map) {
		long queryId = Long.parseLong(String.valueOf(map.get("QUERYID")));
		try {
			DataObject selectQueryDO = com.adventnet.ds.query.util.QueryUtil.getSelectQueryDO(queryId);
			com.adventnet.ds.query.util.QueryUtil.updateDOWithSelectQuery(selectQueryDO, getSelectQuery(map), queryId);
			com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().update(selectQueryDO);
		} catch (com.adventnet.persistence.DataAccessException e) {
			throw new IllegalStateException("Cannot update select query " + queryId, e);
		}
	}

	/** The logins with their roles (ROLE_NAME, a row a role) and e-mail address (ContactDetails_EMAILID, also as EMAILID). */
	public SelectQuery userAccessReportQuery() {
		SelectQuery sq = new SelectQueryImpl(new com.adventnet.ds.query.Table("AaaLogin"));
		sq.addJoin(new com.adventnet.ds.query.Join("AaaLogin", "AaaAccount", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("AaaAccount", "AaaAuthorizedRole", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("AaaAuthorizedRole", "AaaRole", new String[] { "ROLE_ID" }, new String[] { "ROLE_ID" }, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("AaaLogin", "AaaUserContactInfo", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("AaaUserContactInfo", "AaaContactInfo", new String[] { "CONTACTINFO_ID" }, new String[] { "CONTACTINFO_ID" }, 1));
		sq.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
		sq.addSelectColumn(new Column("AaaLogin", "NAME"));
		sq.addSelectColumn(new Column("AaaRole", "NAME", "ROLE_NAME"));
		sq.addSelectColumn(new Column("AaaContactInfo", "EMAILID", "ContactDetails_EMAILID"));
		sq.addSelectColumn(new Column("AaaContactInfo", "EMAILID", "EMAILID"));
		return sq;
	}

	public HashMap validateCustomColumnFile(InputStream arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap validateImportEditHostNamesFile(InputStream arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** Writes an uploaded vulnerability data file to FVDATA.dat in the data folder (emptied first):
	 *  isSuccess, and filePath on success; an empty upload is not written. */
	public HashMap writeToDumpFile(InputStream is) {
		HashMap details = new HashMap();
		details.put("isSuccess", false);
		try {
			com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil.cleanupDataFolder();
			File folder = new File(com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants.SQLDATAFOLDERPATH);
			folder.mkdirs();
			File dumpFile = new File(folder, com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants.DATA_FILE_NAME);
			long size = java.nio.file.Files.copy(is, dumpFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			if (size > 0) {
				details.put("isSuccess", true);
				details.put("filePath", dumpFile.getAbsolutePath());
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(RESTApiQueryUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot write the vulnerability data file", e);
		}
		return details;
	}
}
