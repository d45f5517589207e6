package com.adventnet.ncm.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.download.ScheduleDownloadClientUtil;
import com.adventnet.ncm.client.report.NCMReportPdfUtil;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.deviceconfig.util.DiscoveryUtil;
import com.adventnet.ncm.devicemgmt.compliance.AdhocTestRuleInfo;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.configlet.NCMConfigletGroupUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.task.NCMDownloadConfigTask;
import com.adventnet.ncm.devicemgmt.utils.ConfigBackupUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.devicemgmt.utils.SyslogChangeTrackingUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.ReportSchedulingUtils;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.ncm.virtualterminal.CustomTerminalDevices;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RESTApiQueryUtil {

	private static final Logger LOGGER = Logger.getLogger(RESTApiQueryUtil.class.getName());
	/**
	 * One shared instance. The class keeps no per-call state in fields, so all callers use it
	 * alike.
	 */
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
		// A missing or blank CRITERIA_LIST gives no conditions. The criteria then stays empty,
		// which selects every device.
		JSONArray conditions = list == null || list.toString().trim().isEmpty() ? new JSONArray() : new JSONArray(list.toString());
		for (int i = 0; i < conditions.length(); i++) {
			JSONObject cond = conditions.getJSONObject(i);
			String name = cond.getString("column");
			int dot = name.indexOf('.');
			// A name without a table part (no dot, or a leading dot) gives no column and is
			// rejected just below.
			Column col = dot > 0 ? new Column(name.substring(0, dot), name.substring(dot + 1)) : null;
			TableDefinition def = col == null ? null
					: MetaDataUtil.getTableDefinitionByName(col.getTableName());
			// The column must exist in the metadata and belong to a table the query already joins,
			// so a condition from a client can only name a real column of the query.
			if (col == null || def == null || def.getColumnDefinitionByName(col.getColumnName()) == null
					|| !query.getTableList().contains(new Table(col.getTableName()))) {
				throw new IllegalArgumentException("Unknown device column " + name);
			}
			int comparator = cond.optInt("condition", 0);
			// Only these comparator codes are accepted. Any other number from the client is
			// rejected before a Criteria is built.
			if (!Arrays.asList(0, 1, 2, 5, 6, 7, 10, 11, 12).contains(comparator)) {
				throw new IllegalArgumentException("Unknown condition " + comparator);
			}
			// The trailing false makes text compare in any case. A missing or JSON null value
			// compares with null.
			Criteria each = new Criteria(col, cond.opt("value") == null ? null : cond.get("value").toString(), comparator, false);
			// The first condition's operator is ignored. The others fold left to right with no
			// grouping, so A, OR B, AND C is (A OR B) AND C.
			criteria = i > 0 && "OR".equalsIgnoreCase(cond.optString("operator")) ? criteria.or(each) : criteria.and(each);
		}
		query.setCriteria(criteria);
	}

	/** Adds the custom terminal device of the request for the user (see CustomTerminalDevices); -1 exists, -2 failure. */
	public long addCustomTerminalDevice(HttpServletRequest request, String userName) {
		return CustomTerminalDevices.getInstance().addDevice(request, userName);
	}

	/** Adds a custom terminal device group; -1 when the name exists, -2 on failure. */
	public long addCustomTerminalDeviceGroup(String name) {
		return CustomTerminalDevices.getInstance().addGroup(name);
	}

	/**
	 * Adds a device to the inventory: IPADDRESS, DEVICE_BEHAVIOUR (the device template's name),
	 * SERIES, MODEL, HOSTNAME (the name, else the address) and COLUMNNAME1..3 (custom column values).
	 * isSuccess, statusMsg and resourceId; isDuplicateDevice when a device has the address already.
	 * The device count is licensed (DeviceMgmtUtils.doLC): without a licence nothing is added.
	 */
	public Map addDevice(HashMap details) {
		Map result = new HashMap();
		result.put("isSuccess", false);
		result.put("isDuplicateDevice", false);
		String ip = details.get("IPADDRESS") == null ? null : String.valueOf(details.get("IPADDRESS")).trim();
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Row template = persistence.get("NCMDeviceTemplate",
					new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), details.get("DEVICE_BEHAVIOUR"), 0)).getFirstRow("NCMDeviceTemplate");
			// The template is looked up before the checks, so a missing address and an unknown
			// template answer with the same message.
			if (ip == null || ip.isEmpty() || template == null) {
				result.put("statusMsg", "No address or no device template " + details.get("DEVICE_BEHAVIOUR"));
				return result;
			}
			// A device counts as a duplicate when a device has the address, or a device name
			// equals it (see getResourceFromIP).
			if (getResourceFromIP(ip) != -1L) {
				result.put("isDuplicateDevice", true);
				result.put("statusMsg", "A device with the address " + ip + " is in the inventory already");
				return result;
			}
			// The licence check comes after the duplicate check and before any row is built. A
			// duplicate never uses a licence, and a refusal throws before anything is written.
			DeviceMgmtUtils.getInstance().doLC(1);
			DataObject dobj = persistence.constructDataObject();
			// HOSTNAME, when given, names the device. Otherwise the address does.
			Row device = row(dobj, "NCMDevices", "RESOURCENAME", details.get("HOSTNAME") != null ? details.get("HOSTNAME") : ip,
					"DISPLAYTYPE", template.get("DISPLAYNAME"));
			// The rows below are linked through this id of the row not yet added. persistence.add
			// writes them all in one call.
			Object id = device.get("RESOURCEID");
			row(dobj, "NCMResource", "RESOURCEID", id, "SERIES", details.get("SERIES"), "MODEL", details.get("MODEL"), "OSTYPE", template.get("OSTYPE"));
			row(dobj, "NetworkElement", "RESOURCEID", id, "NETWORKELEMENTNAME", ip);
			// The interface is a resource of its own, named "IF_" plus the address.
			// updateIpAddress renames it when the address changes.
			Object intf = row(dobj, "NCMDevices", "RESOURCENAME", "IF_" + ip, "DISPLAYTYPE", "Interface").get("RESOURCEID");
			row(dobj, "NEComponent", "RESOURCEID", intf, "NETWORKELEMENTID", id);
			Object address = row(dobj, "IPv4Address", "ADDRESS", ip).get("ADDRESSID");
			// ISPRIMARY true makes this the primary interface, which ipAddrforResId and the
			// inventory reports pick.
			row(dobj, "NEInterface", "RESOURCEID", intf, "NEINTERFACEADDRESSID", address, "INTERFACENAME", ip, "ISPRIMARY", true);
			row(dobj, "NCMResourcesInfo", "RESOURCEID", id, "DEVICETEMPLATEID", template.get("DEVICETEMPLATEID"));
			Object combination = persistence.get("NCMProtocolCombination", new Criteria(new Column("NCMProtocolCombination", "DEVICETEMPLATEID"),
					template.get("DEVICETEMPLATEID"), 0)).getFirstValue("NCMProtocolCombination", "DEVICEPROTOCOLID");
			// A template without a protocol combination leaves the device without an
			// NCMResourcesProtocol row.
			if (combination != null) {
				row(dobj, "NCMResourcesProtocol", "RESOURCEID", id, "DEVICEPROTOCOLID", combination);
			}
			row(dobj, "NCMResourceStateHolder", "RESOURCEID", id, "STATUS", "READY");
			row(dobj, "ManagedStateHolder", "RESOURCEID", id, "MANAGED", true);
			row(dobj, "NEDetails", "RESOURCEID", id);
			row(dobj, "NCMResourceCustomColumn", "RESOURCEID", id, "COLUMNVALUE1", details.get("COLUMNNAME1"), "COLUMNVALUE2", details.get("COLUMNNAME2"),
					"COLUMNVALUE3", details.get("COLUMNNAME3"));
			dobj = persistence.add(dobj);
			// Read from the row after add, when it carries the stored id.
			result.put("resourceId", device.get("RESOURCEID"));
			result.put("isSuccess", true);
			result.put("statusMsg", "Device " + ip + " added");
		} catch (Exception e) {
			// Any failure, a licence refusal included, ends here. Its message becomes statusMsg
			// and isSuccess stays false.
			LOGGER.log(Level.INFO, "Device " + ip + " not added: " + e.getMessage());
			result.put("statusMsg", e.getMessage());
		}
		return result;
	}

	/** A new row of the table with the column, value pairs, added to dobj. */
	private static Row row(DataObject dobj, String table, Object... values) throws Exception {
		Row row = new Row(table);
		// Values come as name, value pairs, and a trailing name without a value is ignored. row(d,
		// "T", "A", 1, "B") sets only A.
		for (int i = 0; i + 1 < values.length; i += 2) {
			row.set((String) values[i], values[i + 1]);
		}
		dobj.addRow(row);
		return row;
	}

	/** Adds a static device group of the resources, owned by the user (by the super administrator when global) and
	 *  tagged with the user's tag; distributed to the probes on a central server when asked. Throws when the name
	 *  is taken. */
	public boolean addDeviceGroup(String name, String description, Boolean isGlobal, ArrayList resourceIds, Long userId, boolean isDistribute) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			HashMap form = new HashMap();
			form.put("ComponentSelection", "Static");
			form.put("SELECTEDDEVICES", getAsStringArray(resourceIds));
			DataObject dobj = persistence.constructDataObject();
			// The group's query is stored in the same DataObject first, so the group row can refer
			// to it by QUERYID.
			Row sqRow = QueryUtil.addSelectQueryIntoDO(getSelectQuery(form), dobj);
			Row dgRow = new Row("NCMDeviceGroup");
			dgRow.set("DEVICE_GROUP_NAME", name);
			dgRow.set("DESCRIPTION", description);
			dgRow.set("SELECTQUERYID", sqRow.get("QUERYID"));
			dgRow.set("GLOBAL_GROUP", Boolean.TRUE.equals(isGlobal));
			dgRow.set("IS_DIST", isDistribute);
			dgRow.set("DEVICE_GROUP_TYPE", "Static_Group");
			// A global group belongs to the super administrator, not to the user who made it.
			dgRow.set("LOGIN_ID", Boolean.TRUE.equals(isGlobal)
					? NCMUserMgmtUtil.getInstance().getLoginID(ITOMAAAUtil.getSuperAdminUserName())
					: userId);
			dobj.addRow(dgRow);
			persistence.add(dobj);
			Long dgId = (Long) dgRow.get("DEVICE_GROUP_ID");
			// The tag is the creating user's, even for a global group.
			Long tagId = getTagIdforUser(userId);
			if (tagId != null) {
				Map tagged = addTagtoObject(tagId, dgId, "NCMTagDeviceGroup", "DEVICE_GROUP_ID");
				if (Boolean.TRUE.equals(tagged.get("isSuccess"))) {
					// The tag row is merged into dobj so the distributed data carries the tag as
					// well.
					dobj.merge((DataObject) tagged.get("DataObject"));
				}
			}
			// Distribution runs only on server role 1 with a valid installation (the central
			// server), and only when asked.
			if (NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation() && isDistribute) {
				NCMEEDataCollector.getInstance().distributeDeviceGroup(dobj, name, true);
			}
			return true;
		} catch (Exception e) {
			// Any failure, a taken name included, becomes an unchecked exception, so the method
			// never returns false.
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
		// The first select column is what gets counted. It is read before the select columns are
		// removed.
		Column counted = sq.getSelectColumns().get(0);
		// The columns are iterated over a copy because the loop removes them from the query's own
		// list.
		for (Column c : new ArrayList<Column>(sq.getSelectColumns())) {
			sq.removeSelectColumn(c);
		}
		// The caller's sorts would name columns that are no longer selected, so they are dropped.
		// The groups are sorted in Java below.
		sq.getSortColumns().clear();
		Column group = new Column(tableName, columnName);
		sq.addSelectColumn(group);
		// COUNT(DISTINCT) so that a device joined to several rows counts once per group.
		sq.addSelectColumn(new Column(counted.getTableName(), counted.getColumnName()).distinct().count());
		// The query is changed in place, so the caller must pass one it no longer needs as it was.
		sq.setGroupByClause(new GroupByClause(Collections.singletonList(group)));
		List values = new ArrayList();
		DataSet ds = null;
		try {
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				Object value = ds.getValue(1);
				Map each = new LinkedHashMap();
				// A null group value is sent as the text "null", which getDeviceSortCriteria turns
				// back into null.
				each.put("value", value == null ? "null" : value);
				Object label = labels != null && labels.containsKey(value) ? labels.get(value) : value;
				each.put("label", label == null ? NmsUtil.GetString("jsp.commonstr.NA") : label);
				each.put("count", ((Number) ds.getValue(2)).intValue());
				values.add(each);
			}
		} finally {
			NCMServerUtil.closeDataSet(ds);
		}
		// Largest count first (b is compared before a). Equal counts go by value text, so counts
		// 5, 5, 2 with values "b", "a", "c" give a, b, c.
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
		// The sort is added before counting. getResultCount drops it from its clone, so it does
		// not slow the count.
		addGridSortColumn(sq, ctx.getSortColumn(), defaultSort, ascending);
		// Counted before the range is set, so the total covers every row and not just one page.
		int total = getResultCount(sq, countColumn, conn);
		ctx.processPagingContext(total);
		resultMap.put("page", ctx.pageNumber);
		resultMap.put("total", ctx.totalPages);
		resultMap.put("records", total);
		// The range is set last because it needs the page number as processPagingContext clamped
		// it.
		sq.setRange(ctx.getRange());
	}

	/**
	 * As above, counting the rows of tableName (its primary key) on a connection of its own.
	 */
	public void addPagingContextDetails(SelectQuery sq, String tableName, JQGridRequestParams jqParams, Map resultMap, Column defaultSort, boolean ascending) throws Exception {
		Connection conn = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			// This connection serves the count only and is closed here whatever happens. The
			// caller runs the query later on a connection of its own.
			addPagingContextDetails(sq, getCountColumn(tableName), conn, jqParams, resultMap, defaultSort, ascending);
		} finally {
			NCMServerUtil.closeConnection(conn);
		}
	}

	/**
	 * The grid's sort goes first. A sidx without a table is a column alias or a column name of
	 * the query's tables; one the query does not hold gives way to the default sort.
	 */
	private void addGridSortColumn(SelectQuery sq, SortColumn requested, Column defaultSort, boolean ascending) {
		SortColumn sort = null;
		if (requested != null) {
			Column col = requested.getColumn();
			// A sidx without a table is first matched to a select column's alias, case ignored.
			// Aggregate columns are skipped, since sorting by them would need the function.
			if (col.getTableName() == null) {
				for (Column c : sq.getSelectColumns()) {
					if (c.getFunction() == null && c.getAlias() != null && c.getAlias().equalsIgnoreCase(col.getColumnName())) {
						col = new Column(c.getTableName(), c.getColumnName());
						break;
					}
				}
			}
			// The column must then exist in one of the query's tables, and the first such table
			// wins. A requested column found in none gives way to the default sort.
			for (Table t : sq.getTableList()) {
				TableDefinition def = MetaDataUtil.getTableDefinitionByName(t.getTableName());
				if ((col.getTableName() == null || col.getTableName().equalsIgnoreCase(t.getTableName())) && def != null
						&& def.getColumnDefinitionByName(col.getColumnName()) != null) {
					sort = new SortColumn(new Column(t.getTableName(), col.getColumnName()), requested.isAscending());
					break;
				}
			}
		}
		if (sort == null) {
			sort = new SortColumn(defaultSort, ascending);
		}
		// The chosen sort goes first. Earlier sorts stay after it as tie-breakers unless they name
		// the same column.
		List<SortColumn> others = new ArrayList<SortColumn>(sq.getSortColumns());
		sq.getSortColumns().clear();
		sq.addSortColumn(sort);
		for (SortColumn s : others) {
			if (!s.getColumn().equals(sort.getColumn())) {
				sq.addSortColumn(s);
			}
		}
	}

	/** COUNT(DISTINCT table.pk) for a table with a one-column primary key, else a count of its rows. */
	private Column getCountColumn(String tableName) {
		TableDefinition def = MetaDataUtil.getTableDefinitionByName(tableName);
		// A composite or missing key gives "*", which getResultCount counts as COUNT(*) without
		// DISTINCT.
		if (def != null && def.getPrimaryKey().size() == 1) {
			return new Column(tableName, def.getPrimaryKey().get(0));
		}
		return new Column(tableName, "*");
	}

	/** The number of distinct values of countColumn among the rows the query selects (no sort, no range). */
	private int getResultCount(SelectQuery sq, Column countColumn, Connection conn) throws Exception {
		// Works on a clone so the caller's select columns, sorts and range stay as they were.
		SelectQuery countQuery = (SelectQuery) sq.clone();
		for (Column c : new ArrayList<Column>(countQuery.getSelectColumns())) {
			countQuery.removeSelectColumn(c);
		}
		countQuery.getSortColumns().clear();
		// The range is removed so the count covers every row, not the current page.
		countQuery.setRange(null);
		countQuery.addSelectColumn("*".equals(countColumn.getColumnName()) ? countColumn.count() : countColumn.distinct().count());
		DataSet ds = null;
		try {
			ds = RelationalAPI.getInstance().executeQuery(countQuery, conn);
			// A count query that gives no row counts as zero.
			return ds.next() ? ((Number) ds.getValue(1)).intValue() : 0;
		} finally {
			NCMServerUtil.closeDataSet(ds);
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
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			// Counts distinct CVEs, not rows, since one CVE repeats on a row for each reference
			// link and type.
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
			// DISTINCT on the CVE makes each CVE one row of the page. The sort columns are
			// selected too, since DISTINCT with ORDER BY needs them in the select list.
			pageQuery.setDistinct(true);
			pageQuery.addSelectColumn(cveCol);
			List<SortColumn> sorts = new ArrayList<SortColumn>(sq.getSortColumns());
			if (sorts.isEmpty()) {
				sorts.add(new SortColumn(defaultSort, ascending));
			}
			for (SortColumn sort : sorts) {
				if (!sort.getColumn().equals(cveCol)) {
					pageQuery.addSelectColumn(sort.getColumn());
				}
				pageQuery.addSortColumn(sort);
			}
			// The CVE id goes last as a tie-breaker, so equal sort values keep the same order from
			// page to page.
			pageQuery.addSortColumn(new SortColumn(cveCol, true));
			pageQuery.setRange(jqParams.ctx.getRange());
			List<String> cveIds = new ArrayList<String>();
			ds = RelationalAPI.getInstance().executeQuery(pageQuery, conn);
			while (ds.next()) {
				cveIds.add(ds.getAsString("CVEID"));
			}
			// The caller's query is then limited by IN to the page's CVEs and keeps its own sort.
			// The DISTINCT query above only chose which CVEs.
			sq.setCriteria(getCriteria(sq.getCriteria(), new Criteria(cveCol, cveIds.toArray(new String[cveIds.size()]), 8)));
		} catch (Exception e) {
			// A failure is only logged, and the caller's query is then not narrowed to a page.
			LOGGER.log(Level.SEVERE, "Cannot page the firmware vulnerabilities", e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
	}

	/** Has the host monitor the device as well: its ManagedObject and TopoObject (a node at the address), unless it has them. */
	public void addPollToOPM(String ipAddress, String moName) throws Exception {
		// Without a name, the address names the node.
		String name = moName != null && !moName.isEmpty() ? moName : ipAddress;
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			// ON CONFLICT (NAME) DO NOTHING (PostgreSQL syntax) makes a repeated call leave an
			// existing node as it is.
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO ManagedObject (NAME) VALUES (?) ON CONFLICT (NAME) DO NOTHING")) {
				ps.setString(1, name);
				ps.executeUpdate();
			}
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO TopoObject (NAME, IPADDRESS) VALUES (?, ?) ON CONFLICT (NAME) DO NOTHING")) {
				ps.setString(1, name);
				ps.setString(2, ipAddress);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Adds the table's columns (name to display name) to the query, each under its display name, placed after the
	 * first two columns (device id and name) in the order of the sorted display names.
	 */
	public SelectQuery addSelectColumntoSq(SelectQuery sq, String tableName, HashMap columns, List sortedDisplayNames) {
		for (Object name : columns.keySet()) {
			Object display = columns.get(name);
			Column c = new Column(tableName, String.valueOf(name), String.valueOf(display));
			// Positions 0 and 1 hold the device id and name. Added columns follow them in the
			// order of sortedDisplayNames.
			int position = sortedDisplayNames.indexOf(display) + 2;
			int index = 2;
			// Walks past columns whose display name sorts earlier, so each insert lands in sorted
			// place whatever the map's order. With sorted [A, B, C] and A, C present, B goes
			// between them.
			while (index < sq.getSelectColumns().size() && sortedDisplayNames.indexOf(sq.getSelectColumns().get(index).getColumnAlias()) + 2 < position) {
				index++;
			}
			sq.addSelectColumn(c, index);
		}
		return sq;
	}

	/** Adds the vulnerability types (NCMCVETypeDetails.TYPENAME, null for a CVE without one) to a query that has NCMFVVULNERABILITYDETAILS. */
	public void addSqlVulType(SelectQuery sq) {
		// Left joins: a CVE without a type stays, with TYPENAME null, and a CVE of two types gives
		// two rows.
		sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMCVETypeRel", new String[] { "VULID" }, new String[] { "VULID" }, 1));
		sq.addJoin(new Join("NCMCVETypeRel", "NCMCVETypeDetails", new String[] { "TYPEID" }, new String[] { "TYPEID" }, 1));
		sq.addSelectColumn(new Column("NCMCVETypeDetails", "TYPENAME"));
	}

	/** Tags the object (row of the tag mapping table with TAG_ID and the object's id column), replacing a
	 *  tag it had; isSuccess and the written DataObject. */
	public Map addTagtoObject(Long tagId, Long objectId, String tagTable, String objectColumn) {
		Map result = new HashMap();
		try {
			DataObject dObj = NCMServerUtil.setRowValue(tagTable, "TAG_ID", tagId, objectColumn, objectId);
			result.put("isSuccess", true);
			result.put("DataObject", dObj);
		} catch (Exception e) {
			// A failure is logged and answered as isSuccess false, without a DataObject.
			LOGGER.log(Level.SEVERE, "Cannot tag " + objectColumn + " " + objectId, e);
			result.put("isSuccess", false);
		}
		return result;
	}

	/** The devices' query (with every table a user's device criteria may name) joined to their policy
	 *  associations (NCMPolicyResourceMap, NCMCompliancePolicy); criteria on the policy and the user's devices come from the caller. */
	public SelectQueryImpl associateCompQuery() {
		try {
			SelectQueryImpl sq = (SelectQueryImpl) NCMUserMgmtUtil.getInstance().getResourceSelectQuery(false);
			sq.addSelectColumn(new Column("NCMPolicyResourceMap", "*"));
			// Inner joins: only devices with a policy association stay.
			sq.addJoin(new Join("NCMDevices", "NCMPolicyResourceMap", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
			sq.addJoin(new Join("NCMPolicyResourceMap", "NCMCompliancePolicy", new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"}, 2));
			return sq;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot build the device query", e);
		}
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
		// NOTSTARTED means neither SUCCESS nor FAILURE: NOT IN (comparator 9), or no state row at
		// all (null through the join). Any other status is compared upper-cased, so "success"
		// matches SUCCESS.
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
		// Devices without a row count as not backed up. For example, 10 devices with 6 in sync and
		// 2 in conflict give 2.
		result.put("NotBackedUp", resourceIds.length - inSync - conflict);
		return result;
	}

	/** How many of the resources have each value of the column of their row in the table (keyed by RESOURCEID). */
	private static Map countByValue(String tableName, String columnName, Long[] resourceIds) {
		Map counts = new HashMap();
		// With no resources no query is run and the map is empty, so callers count zero.
		if (resourceIds == null || resourceIds.length == 0) {
			return counts;
		}
		SelectQuery sq = new SelectQueryImpl(new Table(tableName));
		sq.addSelectColumn(new Column(tableName, columnName));
		Column count = new Column(tableName, "RESOURCEID").count();
		count.setColumnAlias("COUNTCOLUMN");
		sq.addSelectColumn(count);
		sq.setCriteria(new Criteria(new Column(tableName, "RESOURCEID"), resourceIds, 8));
		List groupBy = new ArrayList();
		groupBy.add(new Column(tableName, columnName));
		sq.setGroupByClause(new GroupByClause(groupBy));
		try {
			return NCMServerUtil.readQuery(sq, ds -> {
				while (ds.next()) {
					Object value = ds.getValue(columnName);
					// Null values are not counted, so those devices fall into the caller's
					// remainder.
					if (value != null) {
						counts.put(value, ds.getAsLong("COUNTCOLUMN"));
					}
				}
				return counts;
			});
		} catch (Exception e) {
			throw new IllegalStateException("Cannot count " + tableName + "." + columnName, e);
		}
	}

	/** The compliance status of the devices (see complianceStatusRows) as a grid page: rows of id and cell [RESOURCEID,
	 *  RESOURCENAME, COMPLIANCE_STATUS, LAST_CHECKED_TIME (and the probe on a central server)]. */
	public Object centralComplianceList(Long userId, String dgId, String status, JQGridRequestParams jqParams) throws Exception {
		List<Map> all = complianceStatusRows(userId, dgId, status);
		PagingContext ctx = jqParams.ctx;
		// Paged in memory: every row is read, then one page is cut out.
		ctx.processPagingContext(all.size());
		Map result = new HashMap();
		result.put("page", ctx.pageNumber);
		result.put("total", ctx.totalPages);
		result.put("records", all.size());
		List rows = new ArrayList();
		// Page 2 at 10 rows covers indexes 10 to 19. The max keeps a page number of 0 at index 0.
		int from = Math.max(0, (ctx.pageNumber - 1) * ctx.rowsPerPage);
		for (int i = from; i < all.size() && i < from + ctx.rowsPerPage; i++) {
			Map device = all.get(i);
			List cell = new ArrayList();
			cell.add(device.get("RESOURCEID"));
			cell.add(device.get("RESOURCENAME"));
			cell.add(device.get("COMPLIANCE_STATUS"));
			cell.add(getProperValue(device.get("LAST_CHECKED_TIME") == null ? null : String.valueOf(device.get("LAST_CHECKED_TIME"))));
			NCMEEUtil.getInstance().addProbeNameToGridList(cell, String.valueOf(device.get("RESOURCEID")));
			Map row = new HashMap();
			row.put("id", device.get("RESOURCEID"));
			row.put("cell", cell);
			rows.add(row);
		}
		result.put("rows", rows);
		return result;
	}

	/** Closes the reader; null and failures to close are ignored. */
	public void closeBufferedReader(BufferedReader reader) {
		NCMServerUtil.close(reader);
	}

	/** Closes the statement (null is left alone); a failure is logged. */
	public void closePreparedStatement(PreparedStatement stmt) {
		NCMServerUtil.closeStatement(stmt);
	}

	/** Closes the result set (null is left alone); a failure is logged. */
	public void closeResultSet(ResultSet rs) {
		NCMServerUtil.closeResultSet(rs);
	}

	/**
	 * Shapes a policy test result (ComplianceChecker.runPolicyAdhocTest on the policy data) for display: Devices, one
	 * entry per device tested (resName, RESOURCEID, CONFIG_TYPE, Policies: policyName, COMPPOLICY_ID, isCompliant,
	 * status, vioCriCount, vioMajCount, vioWarnCount, compliantCount, ViolatedRules and CompliantRules with COMPRULE_ID,
	 * ruleName, rgName, severity, descr). A resource, policy, rule group or rule id given limits the result to it;
	 * no policy data or result gives an empty map.
	 */
	public Map compCheckResultRender(Object resourceId, Object policyId, Object ruleGroupId, Object ruleId, String configType, DataObject policyDO, HashMap resultMap) {
		Map details = new HashMap();
		if (policyDO == null || resultMap == null) {
			return details;
		}
		try {
			List devices = new ArrayList();
			for (Object resId : (List) resultMap.get("RESID_LIST")) {
				// Ids are compared as text, so a Long and a String of the same number match.
				if (resourceId != null && !String.valueOf(resourceId).equals(String.valueOf(resId))) {
					continue;
				}
				Map resResult = (Map) resultMap.get(resId);
				Map device = new HashMap();
				device.put("RESOURCEID", resId);
				device.put("resName", resResult.get("RESOURCENAME"));
				device.put("CONFIG_TYPE", configType);
				List policies = new ArrayList();
				Map policyResults = (Map) resResult.get("POLICY_RESULTS");
				for (Object pid : policyResults.keySet()) {
					if (policyId != null && !String.valueOf(policyId).equals(String.valueOf(pid))) {
						continue;
					}
					Map result = (Map) policyResults.get(pid);
					Map policy = new HashMap();
					// The status is unboxed, so a result without it throws. Any failure leaves
					// details empty, since Devices is put only at the end.
					boolean compliant = (Boolean) result.get("COMPLIANCE_STATUS");
					policy.put("COMPPOLICY_ID", pid);
					policy.put("policyName", policyDO.getValue("NCMCompliancePolicy", "COMPPOLICY_NAME", new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), pid, 0)));
					policy.put("isCompliant", compliant);
					policy.put("status", NmsUtil.GetString(compliant ? "jsp.commonstr.Compliant" : "jsp.commonstr.Violation"));
					policy.put("vioCriCount", result.get("CRITICAL_COUNT"));
					policy.put("vioMajCount", result.get("MAJOR_COUNT"));
					policy.put("vioWarnCount", result.get("WARNING_COUNT"));
					policy.put("compliantCount", result.get("SUCCESS_COUNT"));
					policy.put("ViolatedRules", renderRules((List) result.get("FAILED_LIST"), policyDO, ruleGroupId, ruleId));
					policy.put("CompliantRules", renderRules((List) result.get("SUCCESS_LIST"), policyDO, ruleGroupId, ruleId));
					policies.add(policy);
				}
				device.put("Policies", policies);
				devices.add(device);
			}
			// Put only after every device is rendered, so a failure answers an empty map rather
			// than a partial list.
			details.put("Devices", devices);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot render the compliance result", e);
		}
		return details;
	}

	/**
	 * The rules of one result list that pass the rule-group and rule filters, each with its names
	 * and severity from policyDO.
	 */
	private List renderRules(List ruleInfos, DataObject policyDO, Object ruleGroupId, Object ruleId) throws Exception {
		List rules = new ArrayList();
		for (Object o : ruleInfos) {
			AdhocTestRuleInfo info = (AdhocTestRuleInfo) o;
			// A rule-group or rule filter drops rules of other ids. Null filters keep every rule.
			if ((ruleGroupId != null && !String.valueOf(ruleGroupId).equals(String.valueOf(info.getRuleGrpId())))
					|| (ruleId != null && !String.valueOf(ruleId).equals(String.valueOf(info.getRuleId())))) {
				continue;
			}
			Row ruleRow = policyDO.getRow("NCMComplianceRule", new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), info.getRuleId(), 0));
			Map rule = new HashMap();
			rule.put("COMPRULE_ID", info.getRuleId());
			rule.put("ruleName", ruleRow.get("COMPRULE_NAME"));
			rule.put("rgName", policyDO.getValue("NCMCompRuleGroup", "COMPRULEGROUP_NAME", new Criteria(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), info.getRuleGrpId(), 0)));
			// The severity name becomes a resource key, for example jsp.commonstr.Critical.
			rule.put("severity", NmsUtil.GetString("jsp.commonstr." + ruleRow.get("VIOLATION_SEVERITY")));
			rule.put("descr", ruleRow.get("DESCRIPTION"));
			rules.add(rule);
		}
		return rules;
	}

	/** Compliance criteria conditions by code (NCMCompRuleCriteria.CONDITION) as the XML export names them. */
	private static final String[][] COMP_RULE_CONDITIONS = {{"10", "CONTAINS_ALL"}, {"20", "NOT_CONTAINS_ANY"}, {"30", "CONTAINS_EXACT"},
			{"40", "NOT_CONTAINS_EXACT"}, {"80", "CONTAINS"}, {"90", "NOT_CONTAINS"}};

	/** The name of a criteria condition code (10 CONTAINS_ALL, 20 NOT_CONTAINS_ANY, 30 CONTAINS_EXACT, 40 NOT_CONTAINS_EXACT,
	 *  80 CONTAINS, 90 NOT_CONTAINS); an unknown code as its number. */
	public String compRuleCodetoCondition(int code) {
		for (String[] c : COMP_RULE_CONDITIONS) {
			if (c[0].equals(String.valueOf(code))) {
				return c[1];
			}
		}
		// An unknown code comes back as its number, so an export still carries it.
		return String.valueOf(code);
	}

	/** The code of a criteria condition name (see compRuleCodetoCondition) or number. */
	public int compRuleConditiontoCode(String condition) {
		for (String[] c : COMP_RULE_CONDITIONS) {
			// Names match in any case. Anything else must be a number or NumberFormatException is
			// thrown, and a null condition throws NullPointerException.
			if (c[1].equalsIgnoreCase(condition.trim())) {
				return Integer.parseInt(c[0]);
			}
		}
		return Integer.parseInt(condition.trim());
	}

	/** The devices the user sees (those of the device group dgId when given) with their compliance status and last check
	 *  time, in name order; status Compliant or Violation keeps those, NotAvailable the devices never checked. */
	private List<Map> complianceStatusRows(Long userId, String dgId, String status) throws Exception {
		Map devices = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(userId);
		List resIds = new ArrayList(devices.keySet());
		if (dgId != null && !dgId.trim().isEmpty()) {
			// Only devices that are both visible and in the group stay.
			resIds.retainAll(resourceIdforDG(Long.valueOf(dgId.trim()), userId));
		}
		// One query reads every status. The statuses are then matched to each device in memory.
		DataObject statusDO = NCMLookupUtil.getInstance().getPersistence().get("NCMResourceCompStatus",
				new Criteria(new Column("NCMResourceCompStatus", "RESOURCEID"), resIds.toArray(), 8));
		List<Map> rows = new ArrayList<Map>();
		for (Object resId : resIds) {
			Row statusRow = statusDO.getRow("NCMResourceCompStatus", new Criteria(new Column("NCMResourceCompStatus", "RESOURCEID"), resId, 0));
			String compStatus = statusRow != null ? (String) statusRow.get("COMPLIANCE_STATUS") : null;
			// No status, an empty one or All keeps every device. NotAvailable keeps those without
			// a status, and any other value keeps equal statuses, case ignored.
			boolean keep = status == null || status.trim().isEmpty() || "All".equalsIgnoreCase(status)
					|| ("NotAvailable".equalsIgnoreCase(status) ? compStatus == null : status.equalsIgnoreCase(compStatus));
			if (keep) {
				Map row = new HashMap();
				row.put("RESOURCEID", resId);
				row.put("RESOURCENAME", devices.get(resId));
				// A device never checked shows the Data_Not_Available text instead of null.
				row.put("COMPLIANCE_STATUS", compStatus != null ? compStatus : NmsUtil.GetString("jsp.commonstr.Data_Not_Available"));
				row.put("LAST_CHECKED_TIME", statusRow != null ? statusRow.get("LAST_CHECKED_TIME") : null);
				rows.add(row);
			}
		}
		return rows;
	}

	/** The compliance status of the devices (see complianceStatusRows) as rows of maps (RESOURCEID, RESOURCENAME,
	 *  COMPLIANCE_STATUS, LAST_CHECKED_TIME). */
	public Object compliancePopupTable(Long userId, String dgId, String status) throws Exception {
		Map result = new HashMap();
		result.put("rows", complianceStatusRows(userId, dgId, status));
		return result;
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
		// The primitive ids are copied into a Long[] for the IN criteria. Null ids give an empty
		// list.
		Long[] ids = new Long[resourceIds != null ? resourceIds.length : 0];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = resourceIds[i];
		}
		SelectQuery sq = getDevicesWithAddressSQ();
		// Left join, so a device without a conflict row stays and can match a null conflict.
		sq.addJoin(new Join("NCMDevices", conflictTable, new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1));
		sq.addJoin(new Join("NCMDevices", "ManagedStateHolder", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1));
		sq.addSelectColumn(new Column("ManagedStateHolder", "MANAGED"));
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), ids, 8);
		// A null conflict selects ISCONFLICT IS NULL, meaning devices without a conflict state
		// yet.
		sq.setCriteria(cri.and(new Criteria(new Column(conflictTable, "ISCONFLICT"), conflict, 0)));
		addDeviceGridRows(sq, jqParams, result, (ds, cell) -> {
			for (String column : new String[] {"RESOURCENAME", "ADDRESS", "DISPLAYTYPE", "MANAGED"}) {
				cell.add(ds.getValue(column));
			}
		}, "Cannot list the devices by " + conflictTable);
		return result;
	}

	/** The cells of a device grid row after its RESOURCEID. */
	private interface DeviceCells {
		void add(DataSet ds, List cell) throws Exception;
	}

	/**
	 * The grid's page of the devices the query selects (sorted by name unless asked otherwise) into result's rows:
	 * each id and cell (RESOURCEID, what cells adds, the probe); a failure is logged with the text given.
	 */
	private void addDeviceGridRows(SelectQuery sq, JQGridRequestParams jqParams, Map result, DeviceCells cells, String failure) {
		List rows = new ArrayList();
		Connection conn = null;
		DataSet ds = null;
		try {
			// Paging and its count come first, on a connection of their own. The page is then read
			// on a second connection.
			addPagingContextDetails(sq, "NCMDevices", jqParams, result, new Column("NCMDevices", "RESOURCENAME"), true);
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				Long resId = ds.getAsLong("RESOURCEID");
				List cell = new ArrayList();
				cell.add(resId);
				cells.add(ds, cell);
				NCMEEUtil.getInstance().addProbeNameToGridList(cell, String.valueOf(resId));
				Map row = new HashMap();
				row.put("id", resId);
				row.put("cell", cell);
				rows.add(row);
			}
			result.put("rows", rows);
		} catch (Exception e) {
			// A failure leaves result without rows but with the paging keys already put.
			LOGGER.log(Level.SEVERE, failure, e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
	}

	/** Devices (NCMDevices) with their address: RESOURCEID, RESOURCENAME, DISPLAYTYPE and ADDRESS selected. */
	private static SelectQuery getDevicesWithAddressSQ() {
		SelectQuery sq = getDeviceAddressQuery();
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		return sq;
	}

	/** Asks for approval to upload the draft (as Running or Startup) to the query's devices; COMMENT is the annotation. */
	public DataObject createDraftBasedDownloadRequest(Long draftId, String downloadAs, Long queryId, Long loginId, HttpServletRequest request) throws Exception {
		Row input = new Row("NCMDraftDownloadRQ");
		input.set("DRAFT_ID", draftId);
		input.set("DOWNLOAD_AS", downloadAs);
		// Without a request there is no annotation.
		return DownloadRequestUtil.getInstance().createDownloadRequest("DRAFT_BASED", input, queryId, loginId,
				request == null ? null : request.getParameter("COMMENT"));
	}

	/** Asks for approval to upload the version (as Running or Startup) to the query's devices. */
	public DataObject createVersionBasedDownloadRequest(Long versionId, String downloadAs, Long queryId, Long loginId) throws Exception {
		Row input = new Row("NCMVersionDownloadRQ");
		input.set("VERSION_ID", versionId);
		input.set("DOWNLOAD_AS", downloadAs);
		return DownloadRequestUtil.getInstance().createDownloadRequest("VERSION_BASED", input, queryId, loginId, null);
	}

	/**
	 * The devices a report covers, as NCMDevices.RESOURCEID IN a Long[]: those of the device groups DEVICE_GROUP_ID
	 * (or the one DG_ID; empty or 0 meaning all) that the caller may see.
	 */
	public Criteria criteriaReportRes(ApiRequestParams params) {
		// A LinkedHashSet, so a device in two groups appears once, in first-seen order.
		LinkedHashSet<Long> ids = new LinkedHashSet<Long>();
		try {
			String dg = params.request.getParameter("DEVICE_GROUP_ID");
			// A DEVICE_GROUP_ID that is missing, blank or the text "null" falls back to DG_ID.
			if (dg == null || dg.trim().isEmpty() || "null".equals(dg.trim())) {
				dg = params.request.getParameter("DG_ID");
			}
			String[] dgIds = dg == null ? null : getAsStringArray(dg);
			Set visible = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId).keySet();
			// No group, or the single id 0, means every device the caller sees.
			if (dgIds == null || dgIds.length == 0 || (dgIds.length == 1 && "0".equals(dgIds[0].trim()))) {
				for (Object id : visible) {
					ids.add(Long.valueOf(id.toString()));
				}
			} else {
				for (String dgId : dgIds) {
					for (Object id : resourceIdforDG(Long.valueOf(dgId.trim()), params.userId)) {
						Long resId = Long.valueOf(id.toString());
						// Group members the caller may not see are dropped.
						if (visible.contains(resId)) {
							ids.add(resId);
						}
					}
				}
			}
		} catch (Exception e) {
			// A failure is logged. The criteria then holds the ids gathered so far, possibly none.
			LOGGER.log(Level.SEVERE, "Cannot read the devices of the report", e);
		}
		return new Criteria(new Column("NCMDevices", "RESOURCEID"), ids.toArray(new Long[ids.size()]), 8);
	}

	/** Deletes a custom terminal device group; false while devices belong to it. */
	public boolean deleteCustomTerminalDeviceGroup(String groupId) throws Exception {
		return CustomTerminalDevices.getInstance().deleteGroup(groupId);
	}

	/** Deletes the custom terminal devices the login may change; false when one could not be deleted. */
	public boolean deleteCustomTerminalDevices(String[] deviceIds, Long loginId) throws Exception {
		return CustomTerminalDevices.getInstance().deleteDevices(deviceIds, loginId);
	}

	/**
	 * Deletes the host's nodes of these names (comma separated: ManagedObject, TopoObject) for the
	 * user; answers 3001 when some were deleted, 5051 when the host has none of them.
	 */
	public int deleteDevice(Long userId, String deviceNames) throws Exception {
		List<String> names = tokens(deviceNames);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// Rows are deleted by exact name. The count adds up both tables' rows.
		int deleted = persistence.delete(new Criteria(new Column("ManagedObject", "NAME"), names.toArray(), 8));
		deleted += persistence.delete(new Criteria(new Column("TopoObject", "NAME"), names.toArray(), 8));
		LOGGER.log(Level.INFO, "Host nodes {0} deleted for user {1}: {2} row(s)",
				new Object[] { names, userId, deleted });
		// Any deleted row counts as success (3001). Only when nothing matched does it answer 5051.
		return deleted > 0 ? 3001 : 5051;
	}

	/** Checks a value or an array/collection of values for script injection: isSuccess false with the
	 *  XSS message (and the log message logged) when one of them carries it, else isSuccess true. */
	public HashMap detectXSSVulnerability(Object values, String logMessage) {
		HashMap result = new HashMap();
		List<Object> all = new ArrayList<Object>();
		// An array or collection is checked item by item, any other value as one item. Null items
		// pass.
		if (values instanceof Object[]) {
			all.addAll(Arrays.asList((Object[]) values));
		} else if (values instanceof Collection) {
			all.addAll((Collection) values);
		} else {
			all.add(values);
		}
		for (Object v : all) {
			// Stops at the first item that carries script, so only one log line is written per
			// call.
			if (v != null && XSSUtil.detectXSS(v.toString())) {
				LOGGER.log(Level.SEVERE, logMessage);
				result.put("isSuccess", false);
				result.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
				return result;
			}
		}
		result.put("isSuccess", true);
		return result;
	}

	/** The operation audits of devices: id, device id and name, operation, status, invoked by, executed on, message. */
	public SelectQuery deviceAuditReportQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
		sq.addJoin(new Join("NCMOperationAudit", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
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
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		// Left joins (type 1) keep devices without an address or state rows. A device with several
		// interfaces gives a row for each.
		addAddressJoins(sq, 1);
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", res, res, 1));
		String[] template = new String[] { "DEVICETEMPLATEID" };
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", template, template, 1));
		sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesProtocol", res, res, 1));
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] { "DEVICEPROTOCOLID" }, new String[] { "DEVICEPROTOCOLID" }, 1));
		for (String table : new String[] { "NCMResource", "NCMOperationStateHolder", "NCMResourcesConfConflict", "NCMResourceCompStatus", "NCMCredentialValidity", "NCMDeviceState" }) {
			sq.addJoin(new Join("NCMDevices", table, res, res, 1));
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

	/**
	 * The devices of a policy (COMPPOLICY_ID, those the user sees) with their result for one of its rules
	 * (COMPRULE_ID): a grid page whose rows hold id and cell [RESOURCEID, RESOURCENAME, status text, STATUS (true
	 * compliant, false violated, null no data)], in name order; complianceType VIOLATED_RULES_ONLY,
	 * COMPLIANT_RULES_ONLY or DATA_NOT_AVAIL keeps those devices only.
	 */
	public Object devicesAssociatedwithRules(ApiRequestParams params) throws Exception {
		// A missing or non-numeric id throws NumberFormatException before any query runs.
		Long policyId = Long.valueOf(params.request.getParameter("COMPPOLICY_ID"));
		Long ruleId = Long.valueOf(params.request.getParameter("COMPRULE_ID"));
		String option = params.request.getParameter("complianceType");
		long[] resIds = ComplianceUtil.getInstance().getResourcesForPolicy(policyId, params.userId);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
		sq.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
		sq.addSelectColumn(new Column("NCMResourceRGroupMap", "*"));
		sq.addSelectColumn(new Column("NCMResourceRuleMap", "*"));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMResourceRGroupMap", new String[] {"RESOURCE_POLICY_ID"}, new String[] {"RESOURCE_POLICY_ID"}, 2));
		sq.addJoin(new Join("NCMResourceRGroupMap", "NCMResourceRuleMap", new String[] {"RESOURCE_RULEGROUP_ID"}, new String[] {"RESOURCE_RULEGROUP_ID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"), policyId, 0)
				.and(new Criteria(new Column("NCMResourceRuleMap", "COMPRULE_ID"), ruleId, 0))
				.and(new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), resIds, 8)));
		DataObject results = persistence.get(sq);
		Map<Long, Boolean> status = new HashMap<Long, Boolean>();
		for (Iterator itr = results.getRows("NCMResourceRuleMap"); itr.hasNext();) {
			Row ruleRow = (Row) itr.next();
			Row groupRow = results.getRow("NCMResourceRGroupMap", ruleRow);
			Long resId = (Long) results.getRow("NCMResourcePolicyMap", groupRow).get("RESOURCEID");
			Boolean s = (Boolean) ruleRow.get("STATUS");
			// A device with the rule in several rule groups is compliant only when every row is:
			// true AND false gives false.
			status.put(resId, status.containsKey(resId) ? status.get(resId) && s : s);
		}
		SelectQuery devices = new SelectQueryImpl(new Table("NCMDevices"));
		devices.addSelectColumn(new Column("NCMDevices", "*"));
		devices.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resIds, 8));
		devices.addSortColumn(new SortColumn(new Column("NCMDevices", "RESOURCENAME"), true));
		DataObject devicesDO = persistence.get(devices);
		List rows = new ArrayList();
		for (Iterator itr = devicesDO.getRows("NCMDevices"); itr.hasNext();) {
			Row device = (Row) itr.next();
			Long resId = (Long) device.get("RESOURCEID");
			Boolean s = status.get(resId);
			// VIOLATED_RULES_ONLY keeps false, COMPLIANT_RULES_ONLY keeps true, and DATA_NOT_AVAIL
			// keeps null. Any other option keeps every device.
			if (("VIOLATED_RULES_ONLY".equals(option) && !Boolean.FALSE.equals(s)) || ("COMPLIANT_RULES_ONLY".equals(option) && !Boolean.TRUE.equals(s))
					|| ("DATA_NOT_AVAIL".equals(option) && s != null)) {
				continue;
			}
			List cell = new ArrayList();
			cell.add(resId);
			cell.add(device.get("RESOURCENAME"));
			cell.add(NmsUtil.GetString(s == null ? "jsp.commonstr.Data_Not_Available" : s ? "jsp.commonstr.Compliant" : "jsp.commonstr.Violation"));
			cell.add(s);
			Map row = new HashMap();
			row.put("id", resId);
			row.put("cell", cell);
			rows.add(row);
		}
		Map result = new HashMap();
		// Not paged: one page holds every row.
		result.put("page", 1);
		result.put("total", 1);
		result.put("records", rows.size());
		result.put("rows", rows);
		return result;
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
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("NCMResource", "SERIES"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		String[] eolColumns = {"ENDOFSALEDATE", "ENDOFENGINEERINGDATE", "ENDOFCONTACTRENEWALDATE", "ENDOFSUPPORTDATE"};
		Criteria cri;
		// A non-null futureEOL selects NCMDeviceEOL rows with that FUTURE_EOL. Null selects the
		// devices listed in NCMDeviceNotEOL.
		if (futureEOL != null) {
			sq.addJoin(new Join("NCMDevices", "NCMDeviceEOL", res, res, 2));
			for (String column : eolColumns) {
				sq.addSelectColumn(new Column("NCMDeviceEOL", column));
			}
			cri = new Criteria(new Column("NCMDeviceEOL", "FUTURE_EOL"), futureEOL, 0);
		} else {
			sq.addJoin(new Join("NCMDevices", "NCMDeviceNotEOL", res, res, 2));
			sq.addSelectColumn(new Column("NCMDeviceNotEOL", "EOLOPERATIONSTATUS"));
			// An empty criteria, the same as an empty CRITERIA_LIST gives in
			// addCriteriaForDeviceByCriteria.
			cri = new Criteria();
		}
		sq.setCriteria(resCriteria != null ? cri.and(resCriteria) : cri);
		addDeviceGridRows(sq, jqParams, result, (ds, cell) -> {
			for (String column : new String[] {"RESOURCENAME", "DISPLAYTYPE", "SERIES", "MODEL"}) {
				cell.add(ds.getValue(column));
			}
			// The cell follows the query's shape: the four EOL dates, or the one status.
			if (futureEOL != null) {
				for (String column : eolColumns) {
					cell.add(ds.getValue(column));
				}
			} else {
				cell.add(ds.getValue("EOLOPERATIONSTATUS"));
			}
		}, "Cannot list the EOL devices");
		return result;
	}

	/** The title of the report view (ReportSchedulingUtils' titles), or the view name without its "_RTab". */
	public String fileNameforReport(String viewName) {
		try {
			Object title = ReportSchedulingUtils.getReportNameTitleMap().get(viewName);
			if (title != null) {
				return title.toString();
			}
		} catch (Exception e) {
			// Titles that cannot be read are logged at FINE, and the view name is used instead.
			LOGGER.log(Level.FINE, "No report titles", e);
		}
		// For example, "BackupStatus_RTab" becomes "BackupStatus", and a null view gives "Report".
		return viewName == null ? "Report" : viewName.replaceAll("_RTab$", "");
	}

	/** Puts into details (LoginId) what the device chooser offers the user: DG_INFO (device group names by id, as
	 *  getAllDeviceGroupsForUser) and DEVICE_INFO (device names by id as text, in name order). */
	public void fillDeviceGroupChooserInfo(HashMap details) {
		getAllDeviceGroupsForUser(details);
		LinkedHashMap deviceInfo = new LinkedHashMap();
		try {
			Map devices = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(String.valueOf(details.get("LoginId"))));
			for (Object id : devices.keySet()) {
				deviceInfo.put(String.valueOf(id), devices.get(id));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the devices of user " + details.get("LoginId"), e);
		}
		details.put("DEVICE_INFO", deviceInfo);
	}

	/**
	 * Fetches the device's Running (running) and Startup (startup) configurations again and checks each in as a new
	 * version when it changed, as a backup does; a file that cannot be fetched is logged and stays as stored.
	 */
	public void getAllConfigs(Long resourceId, boolean running, boolean startup) {
		// A null entry stands for a file not asked for and is skipped. Running is always fetched
		// before Startup.
		for (String fileType : new String[] { running ? "Running" : null, startup ? "Startup" : null }) {
			if (fileType == null) {
				continue;
			}
			try {
				DataObject resourcesDO = NCMLookupUtil.getInstance().getPersistence().get("NCMDevices",
						new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
				// The operation name comes from the type: BackupRunningConfig or
				// BackupStartupConfig.
				byte[] content = new NCMDownloadConfigTask().backup(resourcesDO, "Backup" + fileType + "Config",
						NCMServerUtil.getPersonality(resourceId));
				// Checked in only when the content differs from the stored version, with System as
				// the user.
				VersionUtils.getInstance().checkInNewVersionIfFileDiffers(resourceId, fileType,
						ConfigBackupUtil.getInstance().fileFormat(resourceId), "System", "System", null, content);
			} catch (Exception e) {
				// A failure of one type is logged at INFO, and the other type is still tried.
				LOGGER.log(Level.INFO, "Cannot fetch the " + fileType + " configuration of " + resourceId, e);
			}
		}
	}

	/** Puts into details (LoginId, SHOW_ONLY_PUBLIC_DEVICE_GROUP) DG_INFO: the names of the device groups the user
	 *  sees by id as text, in name order; returns details. */
	public HashMap getAllDeviceGroupsForUser(HashMap details) {
		LinkedHashMap dgInfo = new LinkedHashMap();
		Object showOnlyPublic = details.get("SHOW_ONLY_PUBLIC_DEVICE_GROUP");
		try {
			// LoginId must be present and numeric, else the failure is logged and DG_INFO stays
			// empty. A missing SHOW_ONLY_PUBLIC_DEVICE_GROUP reads as "null", which
			// Boolean.valueOf turns into false.
			Map groups = NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(Long.valueOf(String.valueOf(details.get("LoginId"))),
					Boolean.valueOf(String.valueOf(showOnlyPublic)));
			for (Object id : groups.keySet()) {
				dgInfo.put(String.valueOf(id), groups.get(id));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the device groups of user " + details.get("LoginId"), e);
		}
		details.put("DG_INFO", dgInfo);
		return details;
	}

	/**
	 * The device grid: each device with its address, personality, protocol, credential validity,
	 * EOL, last operation, conflicts, compliance, custom columns, managed and backup state.
	 */
	public SelectQuery getAllDevicesSelectQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 2));
		// Inner address joins: a device without an interface address is left out of the grid, and
		// several addresses give several rows.
		addAddressJoins(sq, 2);
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", res, res, 2));
		String[] template = new String[] { "DEVICETEMPLATEID" };
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", template, template, 1));
		sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesProtocol", res, res, 1));
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] { "DEVICEPROTOCOLID" }, new String[] { "DEVICEPROTOCOLID" }, 1));
		for (String table : new String[] { "NCMCredentialValidity", "NCMDeviceEOL", "NCMOperationStateHolder", "NCMResourcesConfConflict",
				"NCMBaseRunningConflict", "NCMResourceCompStatus", "NCMResourceCustomColumn", "ManagedStateHolder", "NCMBackupStateHolder" }) {
			sq.addJoin(new Join("NCMDevices", table, res, res, 1));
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
		// Both conflict tables have ISCONFLICT, so the baseline one is aliased to keep the two
		// apart.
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
		// The address is put at position 0, since getFirstColumnValues reads column 1. Repeated
		// addresses are dropped.
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"), 0);
		return getFirstColumnValues(sq);
	}

	/** PCI reviews (REVIEW_ID, REVIEW_REQUESTED_TIME, LOGIN_NAME of the requester, NAME of the reviewer, STATUS,
	 *  DESCRIPTION), of the reviewer and in the status when given. */
	public SelectQuery getAllReviewSelecteQuery(Long reviewerId, String status) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkPCIReview"));
		sq.addJoin(new Join("NCMBulkPCIReview", "AaaLogin", new String[] {"REVIEWER_ID"}, new String[] {"LOGIN_ID"}, 2));
		for (String column : new String[] {"REVIEW_ID", "REVIEW_REQUESTED_TIME", "LOGIN_NAME", "STATUS", "DESCRIPTION", "REVIEWER_ID"}) {
			sq.addSelectColumn(new Column("NCMBulkPCIReview", column));
		}
		sq.addSelectColumn(new Column("AaaLogin", "NAME"));
		Criteria cri = null;
		if (reviewerId != null) {
			cri = new Criteria(new Column("NCMBulkPCIReview", "REVIEWER_ID"), reviewerId, 0);
		}
		if (status != null && !status.trim().isEmpty()) {
			Criteria statusCri = new Criteria(new Column("NCMBulkPCIReview", "STATUS"), status.trim(), 0);
			cri = cri == null ? statusCri : cri.and(statusCri);
		}
		// With no reviewer and no status the criteria is null, which selects every review.
		sq.setCriteria(cri);
		return sq;
	}

	/** The SNMP credential profiles: name by PROFILEID, in name order. */
	public Map getAllSNMPProfiles() {
		Map profiles = new LinkedHashMap();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMSharedProfile"));
		sq.addSelectColumn(new Column("NCMSharedProfile", "*"));
		// Only SNMP profiles. The LinkedHashMap keeps the name order of the query.
		sq.setCriteria(new Criteria(new Column("NCMSharedProfile", "ISSNMPPROFILE"), Boolean.TRUE, 0));
		sq.addSortColumn(new SortColumn(new Column("NCMSharedProfile", "PROFILENAME"), true));
		try {
			Iterator rows = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMSharedProfile");
			while (rows.hasNext()) {
				Row row = (Row) rows.next();
				profiles.put(row.get("PROFILEID"), row.get("PROFILENAME"));
			}
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the SNMP profiles", e);
		}
		return profiles;
	}

	/** The addresses the device may send syslogs to: this server's, its NAT address of it, the syslog forwarders. */
	public List getAllSyslogServerIps(Long resourceId) throws Exception {
		return SyslogChangeTrackingUtil.getInstance().getAllSyslogServerIps(resourceId);
	}

	/** The ids of every configuration version of the devices the user may see, oldest first. */
	public List getAllVersionIdList(Long loginId) throws Exception {
		Map visible = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
		List ids = new ArrayList();
		// With no visible device no query is run, so no IN criteria is built over an empty list.
		if (visible.isEmpty()) {
			return ids;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
		sq.addSelectColumn(new Column("NCMConfigFileVersion", "VERSION_ID"));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMResourceConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), visible.keySet().toArray(), 8));
		sq.addSortColumn(new SortColumn("NCMConfigFileVersion", "VERSION_ID", true));
		return NCMServerUtil.readQuery(sq, ds -> {
			while (ds.next()) {
				ids.add(ds.getAsLong("VERSION_ID"));
			}
			return ids;
		});
	}

	/** The approved configuration-upload requests (NCMApprovalRequestAudit) of the report period, newest first, each a map of its columns. */
	public Object getApprovedRequestList(ApiRequestParams params) throws Exception {
		return getAuditedRequestList(params, "Approved");
	}

	/** The requests of the status audited in the report period (TIME_DURATION, all when not given), newest first, each a map of its columns. */
	private List getAuditedRequestList(ApiRequestParams params, String status) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequestAudit"));
		sq.addSelectColumn(new Column("NCMApprovalRequestAudit", "*"));
		// getCriteria drops the time part when no period is given.
		sq.setCriteria(getCriteria(new Criteria(new Column("NCMApprovalRequestAudit", "STATUS"), status, 0),
				getTimeCriteria(params, ReportUtil.getInstance().getChangeAuditTableProperties())));
		sq.addSortColumn(new SortColumn("NCMApprovalRequestAudit", "CREATED_TIME", false));
		List requests = new ArrayList();
		Iterator rows = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMApprovalRequestAudit");
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			HashMap request = new HashMap();
			for (String column : row.getColumns()) {
				request.put(column, row.get(column));
			}
			requests.add(request);
		}
		return requests;
	}

	/** The ids given as texts (each may itself be a comma separated list) as Longs; null for null. */
	public Long[] getAsArray(String[] ids) {
		// Each text may hold several ids, so ["1,2", "3"] gives 1, 2, 3. A non-numeric item throws
		// NumberFormatException.
		List<String> items = tokens(ids == null ? null : String.join(",", ids));
		if (items == null) {
			return null;
		}
		Long[] result = new Long[items.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = Long.valueOf(items.get(i));
		}
		return result;
	}

	/** The items of a comma separated text (brackets and quotes of a JSON or List text dropped), of an
	 *  array or of a collection, as trimmed texts without empty ones; null for null. */
	private static List<String> tokens(Object values) {
		if (values == null) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		if (values instanceof String) {
			// Brackets and double quotes are removed before splitting, so both ["1","2"] and [1,
			// 2] give "1" and "2".
			for (String s : ((String) values).replaceAll("[\\[\\]\"]", "").split(",")) {
				items.add(s);
			}
		} else if (values.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(values); i++) {
				items.add(String.valueOf(Array.get(values, i)));
			}
		} else if (values instanceof Collection) {
			for (Object o : (Collection) values) {
				items.add(String.valueOf(o));
			}
		} else {
			items.add(values.toString());
		}
		List<String> result = new ArrayList<String>();
		for (String s : items) {
			// Blank items are dropped, so "1,,2, " gives "1" and "2".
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
				// Numeric items become Longs and the others stay text: "5,abc" gives 5L and "abc".
				list.add(Long.valueOf(s));
			} catch (NumberFormatException e) {
				list.add(s);
			}
		}
		return list;
	}

	/** The ids of the list (Long, or anything whose text is a number) as an array. */
	public Long[] getAsLongArr(ArrayList list) {
		Long[] ids = new Long[list == null ? 0 : list.size()];
		for (int i = 0; i < ids.length; i++) {
			Object id = list.get(i);
			// Longs are kept. Other items are parsed from their trimmed text, so an Integer 5
			// becomes 5L.
			ids[i] = id instanceof Long ? (Long) id : Long.valueOf(String.valueOf(id).trim());
		}
		return ids;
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
			// A non-numeric item throws NumberFormatException.
			ids[i] = Long.parseLong(items.get(i));
		}
		return ids;
	}

	/** The ids (TEMPLATE_ID) of the configlets the user may use: all of them for an administrator or when
	 *  ncm.templates.visibletoall is true, else the user's own, the system's and those of the user's configlet groups;
	 *  null (no list to hold to) for no user name. */
	public ArrayList getAssociatedConfigletsForUser(String loginName) {
		if (loginName == null) {
			return null;
		}
		ArrayList ids = new ArrayList();
		try {
			NCMUserMgmtUtil userUtil = NCMUserMgmtUtil.getInstance();
			Long loginId = userUtil.getLoginID(loginName);
			// A missing property reads as false.
			boolean visibleToAll = Boolean.valueOf(SystemProperties.getInstance().get("ncm.templates.visibletoall", "false"));
			Criteria cri = null;
			// cri stays null for an administrator, or when configlets are visible to all, which
			// selects every configlet.
			if (!visibleToAll && !userUtil.isAdminServer(loginId)) {
				cri = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), loginName, 0).or(new Criteria(new Column("NCMTemplate", "OWNER_NAME"), "system", 0));
				// The user's group configlets are OR'ed in only when getConfigletsFromGroup
				// answers a Criteria (see getOrCriteria).
				cri = getOrCriteria(cri, NCMConfigletGroupUtil.getInstance().getConfigletsFromGroup(loginId));
			}
			DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMTemplate", cri);
			for (Iterator itr = dObj.getRows("NCMTemplate"); itr.hasNext();) {
				ids.add(((Row) itr.next()).get("TEMPLATE_ID"));
			}
		} catch (Exception e) {
			// A failure is logged, and the ids read so far are returned.
			LOGGER.log(Level.SEVERE, "Cannot read the configlets of " + loginName, e);
		}
		return ids;
	}

	/** The name ("Snmp_" and the profile's own name) of the SNMP profile the device is mapped to; null when none. */
	public String getAssociatedSNMPProfile(Long resourceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceToSNMPMapping"));
		sq.addJoin(new Join("NCMDeviceToSNMPMapping", "NCMSharedProfile", new String[] { "PROFILEID" }, new String[] { "PROFILEID" }, 2));
		sq.addSelectColumn(new Column("NCMSharedProfile", "PROFILENAME"));
		sq.setCriteria(new Criteria(new Column("NCMDeviceToSNMPMapping", "RESOURCEID"), resourceId, 0));
		try {
			List names = getFirstColumnValues(sq);
			// A device mapped to several profiles answers the first name read.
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
		// The remainder: 10 devices with 6 success and 1 failure give 3 not backed up. resourceIds
		// must not be null here.
		result.put("notbackedup", resourceIds.length - success - failure);
		return result;
	}

	/**
	 * Devices (NCMDevices) with what their backup state shows: RESOURCEID, RESOURCENAME, MODEL, the address, credential
	 * VALIDITY, the protocol (alias ProtocolDisplayName), the personality (alias NCMPERSONALITY_DISPLAYNAME), the last
	 * backup TIMESTAMP, the device STATUS, the last operation (OPERATIONSTATUS) with its DISPLAYNAME and IMAGEICON
	 * (NCMClientOperationStatus); no criteria.
	 */
	public SelectQuery getBackupDetailsQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] {"RESOURCEID"};
		String[] template = new String[] {"DEVICETEMPLATEID"};
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 2));
		addAddressJoins(sq, 2);
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", res, res, 2));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", template, template, 1));
		sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] {"PERSONALITYID"}, new String[] {"PERSONALITYID"}, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesProtocol", res, res, 1));
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] {"DEVICEPROTOCOLID"}, new String[] {"DEVICEPROTOCOLID"}, 1));
		sq.addJoin(new Join("NCMDevices", "NCMCredentialValidity", res, res, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResourceStateHolder", res, res, 1));
		sq.addJoin(new Join("NCMDevices", "NCMBackupStateHolder", res, res, 1));
		// Inner joins to the operation state and its status text: a device never operated on is
		// not in the result.
		sq.addJoin(new Join("NCMDevices", "NCMOperationStateHolder", res, res, 2));
		sq.addJoin(new Join("NCMOperationStateHolder", "NCMClientOperationStatus", new String[] {"OPERATIONTYPE", "OPERATIONSTATUS"},
				new String[] {"OPERATIONTYPE", "OPERATIONSTATUS"}, 2));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.addSelectColumn(new Column("NCMCredentialValidity", "VALIDITY"));
		sq.addSelectColumn(new Column("NCMProtocolCombination", "DISPLAYNAME", "ProtocolDisplayName"));
		sq.addSelectColumn(new Column("NCMPersonality", "DISPLAYNAME", "NCMPERSONALITY_DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "timestamp", "TIMESTAMP"));
		sq.addSelectColumn(new Column("NCMResourceStateHolder", "STATUS"));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONSTATUS"));
		sq.addSelectColumn(new Column("NCMClientOperationStatus", "DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMClientOperationStatus", "IMAGEICON"));
		return sq;
	}

	/** How many of the criteria's devices were last backed up with SUCCESS, with FAILURE, and NOTSTARTED (all others). */
	public HashMap getBackupDeviceCount(Criteria resCriteria) {
		HashMap counts = new HashMap();
		counts.put("SUCCESS", 0L);
		counts.put("FAILURE", 0L);
		counts.put("NOTSTARTED", 0L);
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
		sq.addJoin(new Join("NCMDevices", "NCMBackupStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
		sq.setCriteria(resCriteria);
		try {
			NCMServerUtil.readQuery(sq, ds -> {
				while (ds.next()) {
					String status = (String) ds.getValue("BACKUP_STATUS");
					// Any other status, and no state row at all (null through the left join),
					// counts as NOTSTARTED.
					String key = "SUCCESS".equals(status) || "FAILURE".equals(status) ? status : "NOTSTARTED";
					counts.put(key, (Long) counts.get(key) + 1);
				}
				return null;
			});
		} catch (Exception e) {
			// A failure is logged, and the counts reached so far are returned.
			LOGGER.log(Level.SEVERE, "Cannot count the backup states", e);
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
		SelectQuery sq = NCMReportPdfUtil.getBackupStatusQuery(criteria);
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			// With paging, the grid's sort and range are applied. Without, every device is listed
			// by name.
			if (isPaging) {
				addPagingContextDetails(sq, new Column("NCMDevices", "RESOURCEID"), conn, jqParams, resultMap, new Column("NCMDevices", "RESOURCENAME"), true);
			} else {
				sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
			}
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				ArrayList cell = new ArrayList();
				Object id = ds.getValue("RESOURCEID");
				cell.add(id);
				cell.add(ds.getValue("RESOURCENAME"));
				cell.add(ds.getValue("ADDRESS"));
				// A device without a backup state shows NOTSTARTED.
				cell.add(ds.getValue("BACKUP_STATUS") != null ? ds.getValue("BACKUP_STATUS") : "NOTSTARTED");
				cell.add(ds.getValue("TEMPLATENAME"));
				cell.add(ds.getValue("SERIES"));
				cell.add(ds.getValue("MODEL"));
				Long time = ds.getAsLong("TIMESTAMP");
				// A missing or zero time shows the NA text.
				cell.add(time != null && time > 0 ? NCMClientUtil.getInstance().getFormatedDateString(time)
						: NmsUtil.GetString("jsp.commonstr.NA"));
				NCMEEUtil.getInstance().addProbeNameToGridList(cell, String.valueOf(id));
				HashMap row = new HashMap();
				row.put("id", id);
				row.put("cell", cell);
				rows.add(row);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the backup states", e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return rows;
	}

	/** Per resource (NCMResource) its latest backup entry of the operation audit: RESOURCEID and operationId (the
	 *  OPERATION_AUDIT_ID); a resource never backed up has no row. */
	public SelectQuery getBackupStatusResourceIdsSQ() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addJoin(new Join("NCMResource", "NCMOperationAudit", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		// The largest audit id per resource is taken as its latest backup entry.
		Column latest = new Column("NCMOperationAudit", "OPERATION_AUDIT_ID").maximum();
		latest.setColumnAlias("operationId");
		sq.addSelectColumn(latest);
		// Comparator 2 with "Backup*" keeps every operation whose name starts with Backup.
		sq.setCriteria(new Criteria(new Column("NCMOperationAudit", "OPERATIONNAME"), "Backup*", 2));
		List groupBy = new ArrayList();
		groupBy.add(new Column("NCMResource", "RESOURCEID"));
		sq.setGroupByClause(new GroupByClause(groupBy));
		return sq;
	}

	/** The grid's options a report file keeps: the view (CUSTOMIZE_DATA_VIEWNAME) and the grid's sort (SORT_COLUMN, a SortColumn, when asked). */
	public Object getCSVReportOption(JQGridRequestParams jqParams) {
		HashMap options = new HashMap();
		options.put("CUSTOMIZE_DATA_VIEWNAME", jqParams.request.getParameter("CUSTOMIZE_DATA_VIEWNAME"));
		// getSortColumn gives null for a missing or malformed sidx, and then there is no
		// SORT_COLUMN.
		if (jqParams.ctx != null && jqParams.ctx.getSortColumn() != null) {
			options.put("SORT_COLUMN", jqParams.ctx.getSortColumn());
		}
		return options;
	}

	/** The data of the syslog change detection page for the devices (see SyslogChangeTrackingUtil.getPreRenderData). */
	public Object getChangeDetectionPreRendersData(long[] resourceIds) throws Exception {
		return SyslogChangeTrackingUtil.getInstance().getPreRenderData(resourceIds);
	}

	/** The objects to copy, from a JSON array of {"id": .., "newName": ".."}: maps with id (Long) and newName. */
	public List getCloneList(String cloneJSON) {
		List cloneList = new ArrayList();
		JSONArray arr = new JSONArray(cloneJSON);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.getJSONObject(i);
			Map clone = new HashMap();
			// id may be a number or numeric text, and newName is required and trimmed. A missing
			// key throws.
			clone.put("id", Long.valueOf(obj.get("id").toString()));
			clone.put("newName", obj.getString("newName").trim());
			cloneList.add(clone);
		}
		return cloneList;
	}

	/** The values (trimmed, empty ones left out) separated by commas; null for none. */
	public String getCommaSepString(String[] values) {
		if (values == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			if (v != null && !v.trim().isEmpty()) {
				sb.append(sb.length() > 0 ? "," : "").append(v.trim());
			}
		}
		// All values blank gives "", not null.
		return sb.toString();
	}

	/** The labels (maps of LABEL_ID, LABEL_NAME, by name) that every one of the devices carries. */
	public List getCommonLabelsList(List resourceIds) throws Exception {
		Map<Object, Object> common = null;
		for (Object resourceId : resourceIds) {
			Map<Object, Object> labels = new TreeMap<Object, Object>();
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(getSelectQueryForAllLabels(resourceId));
			for (Iterator it = dobj.getRows("NCMLabel"); it.hasNext();) {
				Row row = (Row) it.next();
				labels.put(row.get("LABEL_NAME"), row.get("LABEL_ID"));
			}
			// The first device's labels start the set. Each later device keeps only the names it
			// shares.
			if (common == null) {
				common = labels;
			} else {
				// Labels are matched by name, and the id kept is the first device's. The TreeMap
				// keeps the names sorted.
				common.keySet().retainAll(labels.keySet());
			}
		}
		List list = new ArrayList();
		// With no devices, the list is empty.
		for (Map.Entry<Object, Object> e : (common == null ? new TreeMap<Object, Object>() : common).entrySet()) {
			Map label = new HashMap();
			label.put("LABEL_ID", e.getValue());
			label.put("LABEL_NAME", e.getKey());
			list.add(label);
		}
		return list;
	}

	/** The compliance results of devices for policies: NCMResourcePolicyMap with the device (NCMDevices, NCMResource),
	 *  the policy and the device's compliance status (left joined); no select column, no criteria. */
	public SelectQuery getComplianceDevicesFilterQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
		String[] res = new String[] {"RESOURCEID"};
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMDevices", res, res, 2));
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"}, 2));
		sq.addJoin(new Join("NCMDevices", "NCMResourceCompStatus", res, res, 1));
		return sq;
	}

	/** The compliance policies (not marked for delete) by name: COMPPOLICY_ID, COMPPOLICY_NAME, DESCRIPTION, CONFIG_TYPE. */
	public SelectQuery getCompliancePolicyQuery() {
		return getComplianceNamesQuery("NCMCompliancePolicy", "COMPPOLICY_ID", "COMPPOLICY_NAME", "CONFIG_TYPE");
	}

	/** The compliance rule groups (not marked for delete) by name: COMPRULEGROUP_ID, COMPRULEGROUP_NAME, DESCRIPTION. */
	public SelectQuery getComplianceRuleGroupsQuery() {
		return getComplianceNamesQuery("NCMCompRuleGroup", "COMPRULEGROUP_ID", "COMPRULEGROUP_NAME");
	}

	/** The compliance rules (not marked for delete) by name: COMPRULE_ID, COMPRULE_NAME, DESCRIPTION. */
	public SelectQuery getComplianceRulesQuery() {
		return getComplianceNamesQuery("NCMComplianceRule", "COMPRULE_ID", "COMPRULE_NAME");
	}

	/** The table's rows not marked for delete, sorted by name: its id, name, DESCRIPTION and the other columns given. */
	private static SelectQuery getComplianceNamesQuery(String table, String idColumn, String nameColumn, String... others) {
		SelectQuery sq = new SelectQueryImpl(new Table(table));
		sq.addSelectColumn(new Column(table, idColumn));
		sq.addSelectColumn(new Column(table, nameColumn));
		sq.addSelectColumn(new Column(table, "DESCRIPTION"));
		for (String other : others) {
			sq.addSelectColumn(new Column(table, other));
		}
		// Rows marked for delete are hidden.
		sq.setCriteria(new Criteria(new Column(table, "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
		sq.addSortColumn(new SortColumn(table, nameColumn, true));
		return sq;
	}

	/** By day of the period ("MMM dd, yyyy"): the devices' Authorized and Unauthorized configuration changes (ReportUtil). */
	public LinkedHashMap getConfigChangeTrendMap(Criteria resCriteria, Criteria timeCriteria) {
		try {
			return ReportUtil.getInstance().getConfigChangeTrendMap(resCriteria, timeCriteria);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the configuration change trend", e);
		}
	}

	/**
	 * The devices whose configuration changed: a row (RESOURCEID) for each version after the first of one of their
	 * configuration files (each device once when distinct).
	 */
	public SelectQueryImpl getConfigChangesReportQuery(boolean distinct) {
		SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addJoin(new Join("NCMDevices", "NCMResourceConfigFile", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFileVersion", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 2));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.setDistinct(distinct);
		// Comparator 1 is not-equal: any VERSION_NO other than 1, so every version after a file's
		// first.
		sq.setCriteria(new Criteria(new Column("NCMVersion", "VERSION_NO"), 1, 1));
		return sq;
	}

	/** As above, for the changes of the period (no period: all). */
	public SelectQueryImpl getConfigChangesReportQuery(boolean distinct, Criteria timeCriteria) {
		SelectQueryImpl sq = getConfigChangesReportQuery(distinct);
		if (timeCriteria != null) {
			// The period is AND-ed with the version condition and never replaces it.
			sq.setCriteria(sq.getCriteria().and(timeCriteria));
		}
		return sq;
	}

	/** Every backed-up version (NCMVersion.VERSION_ID first) with its config file, device, template, vendor and NCMResource. */
	public SelectQuery getConfigDevicesFilterQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 2));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new Join("NCMConfigFile", "NCMResourceConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		addDeviceTypeJoins(sq);
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		return sq;
	}

	/** NCMDevices (already in the query) to NCMResource, its template and the template's vendor. */
	private void addDeviceTypeJoins(SelectQuery sq) {
		String[] res = new String[] { "RESOURCEID" };
		String[] template = new String[] { "DEVICETEMPLATEID" };
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", res, res, 2));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", template, template, 2));
		// Left joins, so a template without a vendor keeps its devices.
		sq.addJoin(new Join("NCMDeviceTemplate", "NCMVendorDevice", template, template, 1));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 1));
	}

	/**
	 * The drafts with their device's template, vendor and NCMResource, and the config type
	 * (NCMConfigFile.FILE_TYPE) of the version a draft was made from, when it was.
	 */
	public SelectQuery getConfigDraftsFilterSelectQuery() {
		SelectQuery sq = getConfigDraftsSelectQuery();
		addDeviceTypeJoins(sq);
		sq.addJoin(new Join("NCMDraft", "NCMDraftVersion", new String[] { "DRAFT_ID" }, new String[] { "DRAFT_ID" }, 1));
		// BASE_VERSION names the version a draft came from. Left joins keep drafts made from none.
		sq.addJoin(new Join("NCMDraftVersion", "NCMConfigFileVersion", new String[] { "BASE_VERSION" }, new String[] { "VERSION_ID" }, 1));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 1));
		return sq;
	}

	/** The drafts (NCMDraft.DRAFT_ID first) of devices. */
	public SelectQuery getConfigDraftsSelectQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDraft"));
		sq.addJoin(new Join("NCMDraft", "NCMResourceDraft", new String[] { "DRAFT_ID" }, new String[] { "DRAFT_ID" }, 2));
		sq.addJoin(new Join("NCMResourceDraft", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addSelectColumn(new Column("NCMDraft", "DRAFT_ID"));
		sq.addSelectColumn(new Column("NCMDraft", "DRAFT_NAME"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		return sq;
	}

	/** The current config of each backed-up file (its NCMConfigFileMaxVersion version, NCMVersion.VERSION_ID first) with its device. */
	public SelectQuery getConfigFilesFilterQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		// Joining on MAX_VERSION_ID keeps only each file's current version.
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileMaxVersion", new String[] { "VERSION_ID" }, new String[] { "MAX_VERSION_ID" }, 2));
		sq.addJoin(new Join("NCMConfigFileMaxVersion", "NCMConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new Join("NCMConfigFile", "NCMResourceConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		return sq;
	}

	/**
	 * Configuration versions with their file and device: VERSION_ID, VERSION_NO, CHANGED_BY, TIMESTAMP, FILE_TYPE,
	 * RESOURCEID, RESOURCENAME and the device's address (ADDRESS, null when it has none); the caller sets the criteria.
	 */
	public SelectQuery getConfigFilesSelectQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		String[] version = new String[] { "VERSION_ID" }, file = new String[] { "FILE_ID" }, res = new String[] { "RESOURCEID" };
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion", version, version, 2));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMConfigFile", file, file, 2));
		sq.addJoin(new Join("NCMConfigFile", "NCMResourceConfigFile", file, file, 2));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMDevices", res, res, 2));
		// Left address joins: a device without an address keeps its versions, with ADDRESS null.
		addAddressJoins(sq, 1);
		for (String c : new String[] { "VERSION_ID", "VERSION_NO", "CHANGED_BY", "TIMESTAMP" }) {
			sq.addSelectColumn(new Column("NCMVersion", c));
		}
		sq.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.addSortColumn(new SortColumn("NCMVersion", "VERSION_ID", true));
		return sq;
	}

	/** The devices of the config change grid: id, name, device type (DISPLAYNAME), model and last operation (type, status). */
	public SelectQueryImpl getConfigNoChangesReportQuery() {
		SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 1));
		sq.addJoin(new Join("NCMDevices", "NCMOperationStateHolder", res, res, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", res, res, 1));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 1));
		sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 1));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMPersonality", "DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONTYPE"));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONSTATUS"));
		return sq;
	}

	/**
	 * The results of configlet executions for their report files: each execution (NCMBulkExecution) with its
	 * template (NCMScriptExecution), the devices it ran on (NCMBulkExecutionStatus) and each device's operation
	 * audit (status, device response), by device name; the caller sets the execution.
	 */
	public SelectQuery getConfigletResultQueryforCSV() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkExecution"));
		String[] execution = new String[] { "EXECUTION_ID" };
		// Left join: an execution without a template row stays. The inner join below drops
		// executions that ran on no device.
		sq.addJoin(new Join("NCMBulkExecution", "NCMScriptExecution", execution, execution, 1));
		sq.addJoin(new Join("NCMBulkExecution", "NCMBulkExecutionStatus", execution, execution, 2));
		// Left join: a device's status row without an audit row stays.
		sq.addJoin(new Join("NCMBulkExecutionStatus", "NCMOperationAudit", new String[] { "AUDIT_ID" }, new String[] { "OPERATION_AUDIT_ID" }, 1));
		for (String table : new String[] { "NCMBulkExecution", "NCMScriptExecution", "NCMBulkExecutionStatus", "NCMOperationAudit" }) {
			sq.addSelectColumn(new Column(table, "*"));
		}
		sq.addSortColumn(new SortColumn("NCMBulkExecutionStatus", "RESOURCENAME", true));
		return sq;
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
	 * when missing), timeout in seconds and retries (SnmpTimeout, SnmpRetries; 5 and 1 when missing),
	 * community and WriteCommunity (ReadCommunity, WriteCommunity), and for v3 userName,
	 * contextName, authProtocol, authPassword, privProtocol, privPassword (SnmpUserName,
	 * SnmpContextName, SnmpAuthProtocol, SnmpAuthPassword, SnmpPrivProtocol, SnmpPrivPassword; the
	 * protocols by name or code, "" when none). Empty for an unknown profile.
	 */
	public HashMap<String, String> getCredentialMapFromSNMPProfile(String profileName) {
		HashMap<String, String> cred = new HashMap<String, String>();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMSharedProfile"));
		sq.addJoin(new Join("NCMSharedProfile", "NCMProfileProps", new String[] { "PROFILEID" }, new String[] { "PROFILEID" }, 2));
		sq.addSelectColumn(new Column("NCMSharedProfile", "PROFILENAME"));
		sq.addSelectColumn(new Column("NCMProfileProps", "PROPERTYNAME"));
		sq.addSelectColumn(new Column("NCMProfileProps", "PROPERTYVALUE"));
		// Both spellings of the name are read in one query. The Snmp_ one wins below when both
		// exist.
		sq.setCriteria(new Criteria(new Column("NCMSharedProfile", "PROFILENAME"), new String[] { "Snmp_" + profileName, profileName }, 8));
		Map<String, Map<String, String>> byProfile = new HashMap<String, Map<String, String>>();
		try {
			NCMServerUtil.readQuery(sq, ds -> {
				while (ds.next()) {
					byProfile.computeIfAbsent((String) ds.getValue("PROFILENAME"), k -> new HashMap<String, String>())
							.put((String) ds.getValue("PROPERTYNAME"), (String) ds.getValue("PROPERTYVALUE"));
				}
				return null;
			});
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the SNMP profile " + profileName, e);
		}
		// Profile "x" is looked up as "Snmp_x" first, then as "x".
		Map<String, String> props = byProfile.containsKey("Snmp_" + profileName) ? byProfile.get("Snmp_" + profileName) : byProfile.get(profileName);
		if (props == null) {
			return cred;
		}
		String[][] names = { { "VER_TYPE", "SnmpVersion" }, { "port", "SnmpPort" }, { "community", "ReadCommunity" }, { "WriteCommunity", "WriteCommunity" },
				{ "userName", "SnmpUserName" }, { "contextName", "SnmpContextName" }, { "authProtocol", "SnmpAuthProtocol" },
				{ "authPassword", "SnmpAuthPassword" }, { "privProtocol", "SnmpPrivProtocol" }, { "privPassword", "SnmpPrivPassword" },
				{ "timeout", "SnmpTimeout" }, { "retries", "SnmpRetries" } };
		for (String[] name : names) {
			cred.put(name[0], props.get(name[1]));
		}
		String[][] defaults = { { "port", "161" }, { "timeout", "5" }, { "retries", "1" } };
		for (String[] d : defaults) {
			// A missing or blank port, timeout or retries takes 161, 5 or 1.
			if (cred.get(d[0]) == null || cred.get(d[0]).trim().isEmpty()) {
				cred.put(d[0], d[1]);
			}
		}
		if (cred.get("VER_TYPE") == null) {
			// No stored version means v1 (0).
			cred.put("VER_TYPE", "0");
		}
		// Missing protocols become "" rather than null.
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
		// "high" means Critical and Important, and a number is a SEVERITYID. Anything else is
		// names split at commas, with spaces around them ignored, compared in any case (false).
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
			// isHighSev filters on the device's highest severity, not on the CVE's own.
			cri = getCriteria(cri, new Criteria(new Column("NCMFirmVulDeviceSeverityHolder", "SEVERITY"), highSev, 8, false));
		}
		// Any EXPLOIT text but "true" (any case) leaves the filter off.
		if (request != null && Boolean.valueOf(request.getParameter("EXPLOIT"))) {
			List<Long> exploits = NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(userId);
			// No known exploits give an empty IN list, which matches no vulnerability.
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
		// Untagged means no NCMTagConfiglet row (TAG_ID null through the join). Those are kept
		// only when the user or the system owns them.
		Criteria untagged = new Criteria(new Column("NCMTagConfiglet", "TAG_ID"), null, 0).and(
				new Criteria(new Column("NCMTemplate", "OWNER_NAME"), loginName, 0).or(new Criteria(new Column("NCMTemplate", "OWNER_NAME"), "system", 0)));
		return new Criteria(new Column("NCMTagConfiglet", "TAG_ID"), tagId, 0).or(untagged);
	}

	/** Device groups carrying the tag (the query joins NCMTagDeviceGroup). */
	public Criteria getCriteriaforTagsDeviceGroups(Long tagId) {
		return new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), tagId, 0);
	}

	/** The devices carrying the tag (NCMTagResource), as a criteria on NCMDevices.RESOURCEID; none when none carries it. */
	public Criteria getCriteriaforTagsDevices(String tagId) throws Exception {
		// tagId must be numeric text, and blanks around it are trimmed.
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMTagResource",
				new Criteria(new Column("NCMTagResource", "TAG_ID"), Long.valueOf(tagId.trim()), 0));
		List<Long> resourceIds = new ArrayList<Long>();
		for (Iterator it = dObj.getRows("NCMTagResource"); it.hasNext();) {
			resourceIds.add((Long) ((Row) it.next()).get("RESOURCEID"));
		}
		// When no device carries the tag, the IN list is empty.
		return new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds.toArray(new Long[0]), 8);
	}

	/** The login name of the custom terminal device the login sees; null otherwise. */
	public String getCustomDeviceLoginName(Long loginId, String deviceId, String userName) throws Exception {
		return CustomTerminalDevices.getInstance().getValue(loginId, deviceId, "LOGINNAME");
	}

	/** The custom terminal device the login sees (host, port, loginName, password, prompts, ...); null otherwise. */
	public HashMap<String,Object> getCustomTerminalDeviceDetails(Long loginId, String deviceId) throws Exception {
		return CustomTerminalDevices.getInstance().getDetails(loginId, deviceId);
	}

	/** The host of the custom terminal device the login sees; null otherwise. */
	public String getCustomTerminalHost(Long loginId, String deviceId, String userName) throws Exception {
		return CustomTerminalDevices.getInstance().getValue(loginId, deviceId, "HOSTNAME");
	}

	/**
	 * The devices of the map (resource id to name, those the user sees) that belong to the customer the host's
	 * dashboard widget shows (CustomerWidget); the map as it is when the widget is set to no customer.
	 */
	public HashMap getCustomerSpecificData(HashMap map, Long userId, String widgetId) throws Exception {
		Long customerId = null;
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT CUSTOMERID FROM CustomerWidget WHERE WIDGETID = ?")) {
			ps.setString(1, widgetId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					// No widget row leaves customerId null and the map unchanged.
					customerId = rs.getLong(1);
				}
			}
		}
		// An empty map is returned as is, without asking for the customer's devices.
		return customerId == null || map.isEmpty() ? map : NCMUserMgmtUtil.getInstance().getAvailableResorceForCustomer(map, customerId);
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
		// Without a CVE id no query is run, and isAvailable stays false.
		if (cveId == null || cveId.trim().length() == 0) {
			return details;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			Long vulId = null;
			// UPPER on both sides matches the id in any case. The subquery counts the CVE's device
			// rows.
			try (PreparedStatement ps = conn.prepareStatement("SELECT d.VULID, d.CVEID, d.BASESCORE2, s.SEVERITYNAME, d.PUBLISHED_DATE, d.LAST_UPDATED_DATE, d.SUMMARY, c.COMMENT,"
					+ " (SELECT COUNT(*) FROM VULNERABLEDEVICES vd WHERE vd.VULID = d.VULID) FROM NCMFVVULNERABILITYDETAILS d LEFT JOIN NCMFVSeverityDetails s ON s.SEVERITYID = d.SEVERITYID"
					+ " LEFT JOIN FIRMWAREVULNERABILITYCVECOMMENTVALUES c ON c.VULID = d.VULID WHERE UPPER(d.CVEID) = UPPER(?)")) {
				ps.setString(1, cveId.trim());
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next()) {
						// An unknown CVE returns with isAvailable false. Try-with-resources still
						// closes the statement and the connection.
						return details;
					}
					vulId = rs.getLong(1);
					details.put("VULID", vulId);
					details.put("CVEID", rs.getString(2));
					details.put("BASESCORE", rs.getObject(3));
					details.put("SEVERITY", rs.getString(4));
					// Dates are epoch milliseconds, and a null or non-positive one shows "-".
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
						// A reference link naming exploit-db marks the CVE as having a known
						// exploit.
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
				// Left joins: the device's name comes back even when it has no row for this CVE,
				// with STATE null.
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
			// Set only after every query succeeded. A failure keeps false with whatever was put
			// before it.
			details.put("isAvailable", true);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot get the details of " + cveId, e);
		}
		return details;
	}

	/** The details of a CVE, with its comment, without a device's. */
	public HashMap getCveDetailsForIdWithoutDeviceSpecific(String cveId) {
		return getCveDetailsForId(null, cveId, true);
	}

	/** The device groups a central server's schedules may use: those distributed to the probes (IS_DIST). */
	public Criteria getDGCriforCentralSch() {
		return new Criteria(new Column("NCMDeviceGroup", "IS_DIST"), Boolean.TRUE, 0);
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
			isAdmin = NCMUserMgmtUtil.getInstance().isAdminServer(loginId);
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
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		String[] res = new String[] {"RESOURCEID"};
		sq.addJoin(new Join("NCMResource", "NCMDevices", res, res, 2));
		addAddressJoins(sq, 2);
		for (String table : new String[] {"NCMOperationStateHolder", "ManagedStateHolder", "NCMBackupStateHolder"}) {
			sq.addJoin(new Join("NCMResource", table, res, res, 1));
		}
		return sq;
	}

	/** The time as "MMM d, yyyy hh:mm aaa" in the server's time zone, "-" when there is none. */
	public Object getDateFromEpoch(Long epochMillis) {
		if (epochMillis == null || epochMillis <= 0) {
			return "-";
		}
		// A new formatter per call, in the server's default locale and time zone. hh is the
		// 12-hour clock and aaa gives AM or PM.
		return new SimpleDateFormat("MMM d, yyyy hh:mm aaa").format(new Date(epochMillis));
	}

	/** The date ("dateYr", e.g. "Mar 5, 2025") and the time of day ("time", e.g. "02:30 PM") of an epoch time. */
	public HashMap getDateFromEpochForUpdateDetailsFV(long epochMillis) {
		HashMap details = new HashMap();
		Date date = new Date(epochMillis);
		details.put("dateYr", new SimpleDateFormat("MMM d, yyyy").format(date));
		details.put("time", new SimpleDateFormat("hh:mm aaa").format(date));
		return details;
	}

	/**
	 * The configuration summary of a device: RESOURCEID, RESOURCENAME, BackupStatus, LastBackupTime,
	 * StartupRunningConflict and BaselineConflict (true/false, NA before any check), ComplianceStatus,
	 * and the current RunningVersion, StartupVersion and BaselineVersion numbers (NA when none).
	 * An unknown device gives SUMMARY_NOT_AVAILABLE true.
	 */
	public Map getDetailforResId(Long resourceId) throws Exception {
		String na = NmsUtil.GetString("jsp.commonstr.NA");
		Map details = new HashMap();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		for (String table : new String[] { "NCMBackupStateHolder", "NCMOperationStateHolder", "NCMResourcesConfConflict", "NCMResourceCompStatus" }) {
			sq.addJoin(new Join("NCMDevices", table, res, res, 1));
		}
		sq.addJoin(new Join("NCMDevices", "NCMBaseRunningConflict", res, res, 1));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
		sq.addSelectColumn(new Column("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME"));
		sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));
		sq.addSelectColumn(new Column("NCMBaseRunningConflict", "ISCONFLICT", "BASELINE_ISCONFLICT"));
		sq.addSelectColumn(new Column("NCMResourceCompStatus", "COMPLIANCE_STATUS"));
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			// An unknown device answers only SUMMARY_NOT_AVAILABLE. The finally still closes the
			// data set and the connection.
			if (!ds.next()) {
				details.put("SUMMARY_NOT_AVAILABLE", true);
				return details;
			}
			details.put("RESOURCEID", resourceId);
			details.put("RESOURCENAME", ds.getValue("RESOURCENAME"));
			details.put("BackupStatus", ds.getValue("BACKUP_STATUS") != null ? ds.getValue("BACKUP_STATUS") : na);
			Object backupTime = ds.getValue("LASTBACKUPOPERATIONTIME");
			// A missing or zero time shows the NA text.
			details.put("LastBackupTime", backupTime != null && ((Long) backupTime) > 0
					? NCMClientUtil.getInstance().getFormatedDateString((Long) backupTime) : na);
			details.put("StartupRunningConflict", ds.getValue("ISCONFLICT") != null ? ds.getValue("ISCONFLICT") : na);
			details.put("BaselineConflict", ds.getValue("BASELINE_ISCONFLICT") != null ? ds.getValue("BASELINE_ISCONFLICT") : na);
			details.put("ComplianceStatus", ds.getValue("COMPLIANCE_STATUS") != null ? ds.getValue("COMPLIANCE_STATUS") : na);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		// The version numbers default to NA and are replaced by whatever the two version queries
		// find.
		details.put("RunningVersion", na);
		details.put("StartupVersion", na);
		details.put("BaselineVersion", na);
		// the current version of each config file of the device, and its baseline
		SelectQuery versions = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
		String[] file = new String[] { "FILE_ID" };
		versions.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", file, file, 2));
		versions.addJoin(new Join("NCMConfigFile", "NCMConfigFileMaxVersion", file, file, 2));
		versions.addJoin(new Join("NCMConfigFileMaxVersion", "NCMVersion", new String[] { "MAX_VERSION_ID" }, new String[] { "VERSION_ID" }, 2));
		versions.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
		versions.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
		versions.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0));
		SelectQuery baseline = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
		baseline.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFileBaselineVersion", file, file, 2));
		baseline.addJoin(new Join("NCMConfigFileBaselineVersion", "NCMVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 2));
		baseline.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
		// The baseline query uses the same device condition.
		baseline.setCriteria(versions.getCriteria());
		try {
			// A second connection, since the first was closed in the finally above.
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(versions, conn);
			while (ds.next()) {
				String type = String.valueOf(ds.getValue("FILE_TYPE"));
				// Any file type other than STARTUP counts as running. With several such files, the
				// last one read wins.
				details.put("STARTUP".equalsIgnoreCase(type) ? "StartupVersion" : "RunningVersion", ds.getValue("VERSION_NO"));
			}
			// The first data set is closed before ds is reused, otherwise it would stay open.
			NCMServerUtil.closeDataSet(ds);
			ds = RelationalAPI.getInstance().executeQuery(baseline, conn);
			if (ds.next()) {
				details.put("BaselineVersion", ds.getValue("VERSION_NO"));
			}
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return details;
	}

	/** The configuration changes of the device of the change type (0 authorized, 1 unauthorized, -1 any). */
	public long getDeviceConfigChangesCount(Long resourceId, int changeType) {
		return getDeviceConfigChangesCount(resourceId, changeType, null);
	}

	/** As above, within the period (null: all time). */
	public long getDeviceConfigChangesCount(Long resourceId, int changeType, Criteria timeCriteria) {
		try {
			return ReportUtil.getInstance().getDeviceConfigChangesCount(resourceId, timeCriteria, changeType);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot count the changes of device " + resourceId, e);
		}
	}

	/** The device groups the user (LoginId, SHOW_ONLY_PUBLIC_DEVICE_GROUP) sees, in name order: id and name of each. */
	public List getDeviceGroupsListForUser(HashMap details) {
		List groups = new ArrayList();
		// Works on a copy of details, so DG_INFO is not added to the caller's map.
		Map dgInfo = (Map) getAllDeviceGroupsForUser(new HashMap(details)).get("DG_INFO");
		for (Object id : dgInfo.keySet()) {
			Map group = new LinkedHashMap();
			group.put("id", Long.valueOf(id.toString()));
			group.put("name", dgInfo.get(id));
			groups.add(group);
		}
		return groups;
	}

	/** The devices of a row of the device inventory report (DEVICETYPE, SERIES, MODEL): see inventoryDevices. */
	public Map getDeviceInvData(ApiRequestParams params) {
		return inventoryDevices(params, "SERIES", "MODEL");
	}

	/** Devices by type, series and model: DISPLAYTYPE, SERIES, MODEL, the count (INTEGER) and the personality's display name. */
	public SelectQuery getDeviceModelCountSQ() {
		return deviceCountSQ("SERIES", "MODEL");
	}

	/** Devices by type, OS type and OS version: DISPLAYTYPE, OSTYPE, OSVERSION, the count (INTEGER) and the personality's display name. */
	public SelectQuery getDeviceOSVersionCountSQ() {
		return deviceCountSQ("OSTYPE", "OSVERSION");
	}

	/**
	 * Groups the devices by type, two NCMResource columns and personality, counting each group's
	 * devices.
	 */
	private SelectQuery deviceCountSQ(String first, String second) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", res, res, 2));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 1));
		sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 1));
		List<Column> group = new ArrayList<Column>();
		group.add(new Column("NCMDevices", "DISPLAYTYPE"));
		group.add(new Column("NCMResource", first));
		group.add(new Column("NCMResource", second));
		// The personality is grouped too, so one type, series and model with two personalities
		// gives two rows.
		group.add(new Column("NCMPersonality", "DISPLAYNAME"));
		for (int i = 0; i < 3; i++) {
			sq.addSelectColumn(group.get(i));
		}
		// Selected as type, first, second, count (DEVICECOUNT), then personality, so callers can
		// read the columns by position.
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID", "DEVICECOUNT").count());
		sq.addSelectColumn(group.get(3));
		sq.setGroupByClause(new GroupByClause(group));
		// Sorted on the three report columns only.
		for (int i = 0; i < 3; i++) {
			sq.addSortColumn(new SortColumn(group.get(i), true));
		}
		return sq;
	}

	/**
	 * The devices behind a row of an inventory report (criteriaReportRes narrowed by DEVICETYPE and the two values
	 * of the row: SERIES and MODEL, or OSTYPE and OSVERSION), a page of the grid: {id, cell: [id, name, IP address,
	 * type, first value, second value]}.
	 */
	private Map inventoryDevices(ApiRequestParams params, String first, String second) {
		Map result = new HashMap();
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		result.put("page", jqParams.ctx.pageNumber);
		SelectQuery sq = getDeviceAddressQuery();
		String[] res = new String[] { "RESOURCEID" };
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("NCMResource", first));
		sq.addSelectColumn(new Column("NCMResource", second));
		// Only the primary interface, so each device gives one row.
		Criteria cri = criteriaReportRes(params).and(new Criteria(new Column("NEInterface", "ISPRIMARY"), Boolean.TRUE, 0));
		for (String[] p : new String[][] { { "DEVICETYPE", "NCMDevices", "DISPLAYTYPE" }, { first, "NCMResource", first }, { second, "NCMResource", second } }) {
			String value = params.request.getParameter(p[0]);
			if (value != null) {
				// A parameter that is present but empty or "null" matches devices without a value.
				// An absent parameter does not filter.
				cri = cri.and(new Criteria(new Column(p[1], p[2]), value.isEmpty() || "null".equals(value) ? null : value, 0));
			}
		}
		sq.setCriteria(cri);
		ArrayList rows = new ArrayList();
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			addPagingContextDetails(sq, new Column("NCMDevices", "RESOURCEID"), conn, jqParams, result, new Column("NCMDevices", "RESOURCENAME"), true);
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				ArrayList cell = new ArrayList();
				// Columns 1 to 6 in the order added: RESOURCEID, RESOURCENAME, ADDRESS,
				// DISPLAYTYPE, first, second.
				for (int i = 1; i <= 6; i++) {
					cell.add(ds.getValue(i));
				}
				NCMEEUtil.getInstance().addProbeNameToGridList(cell, String.valueOf(cell.get(0)));
				HashMap row = new HashMap();
				row.put("id", cell.get(0));
				row.put("cell", cell);
				rows.add(row);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the devices of the inventory report", e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		result.put("rows", rows);
		return result;
	}

	/** The rule results of one device-policy result: each rule (with its remediation configlet, left joined), the
	 *  device id and the rule's STATUS; criteria on RESOURCE_POLICY_ID. */
	public SelectQuery getDevicePolicyCompDetailQuery(Long resourcePolicyId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMResourceRGroupMap", new String[] {"RESOURCE_POLICY_ID"}, new String[] {"RESOURCE_POLICY_ID"}, 2));
		sq.addJoin(new Join("NCMResourceRGroupMap", "NCMResourceRuleMap", new String[] {"RESOURCE_RULEGROUP_ID"}, new String[] {"RESOURCE_RULEGROUP_ID"}, 2));
		sq.addJoin(new Join("NCMResourceRuleMap", "NCMComplianceRule", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, 2));
		sq.addJoin(new Join("NCMComplianceRule", "NCMTemplate", new String[] {"REMEDIATION_TEMPLATE_ID"}, new String[] {"TEMPLATE_ID"}, 1));
		for (String column : new String[] {"COMPRULE_ID", "COMPRULE_NAME", "DESCRIPTION", "VIOLATION_SEVERITY", "REMEDIATION_DESCR", "REMEDIATION_TEMPLATE_ID"}) {
			sq.addSelectColumn(new Column("NCMComplianceRule", column));
		}
		sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_NAME"));
		sq.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMResourceRuleMap", "STATUS"));
		sq.addSelectColumn(new Column("NCMResourceRuleMap", "RESOURCE_RULE_ID"));
		sq.setCriteria(new Criteria(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"), resourcePolicyId, 0));
		return sq;
	}

	/**
	 * The devices of one facet value: type is the facet's "TABLE.COLUMN" (as addNextGroupMap
	 * names it), value its value ("null" for devices without one). Null for a column that no
	 * device facet has.
	 */
	public Criteria getDeviceSortCriteria(String type, String value) throws Exception {
		int dot = type.indexOf('.');
		// A type without a table part gives null.
		if (dot <= 0) {
			return null;
		}
		Column col = new Column(type.substring(0, dot), type.substring(dot + 1));
		SelectQuery sq = getDevicesFilterSelectQuery();
		TableDefinition def = MetaDataUtil.getTableDefinitionByName(col.getTableName());
		// Only a real column of the facet query's tables is accepted, so a type sent by a client
		// cannot name anything else.
		if (!sq.getTableList().contains(new Table(col.getTableName())) || def == null
				|| def.getColumnDefinitionByName(col.getColumnName()) == null) {
			return null;
		}
		// The facet value "null" matches devices without one.
		sq.setCriteria(new Criteria(col, "null".equals(value) ? null : value, 0));
		// The ids are read from NCMDevices and matched on NCMResource.RESOURCEID.
		return new Criteria(new Column("NCMResource", "RESOURCEID"), getFirstColumnValues(sq).toArray(), 8);
	}

	/** A device group's stored query (NCMDevices rows) with its sub-group criteria (NCMDeviceGroup.DEVICE_GROUP_ID, the
	 *  member group ids separated by "!%%!") replaced by the ids of those groups' devices; a group met again on the
	 *  way down adds no devices. */
	public SelectQuery getDeviceSubGroupSelectQuery(Long queryId) {
		try {
			return resolveSubGroups(queryId, new HashSet<Long>());
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the device group query " + queryId, e);
		}
	}

	/**
	 * Loads the stored query and resolves its sub-group criteria. path holds the query ids already
	 * on the way down.
	 */
	private SelectQuery resolveSubGroups(Long queryId, Set<Long> path) throws Exception {
		SelectQuery sq = QueryUtil.getSelectQuery(queryId);
		// The id joins the path before its criteria are resolved, so a group that contains itself
		// adds nothing.
		path.add(queryId);
		if (sq.getCriteria() != null) {
			sq.setCriteria(resolveSubGroupCriteria(sq.getCriteria(), path));
		}
		return sq;
	}

	/**
	 * Rebuilds the criteria tree, replacing each NCMDeviceGroup.DEVICE_GROUP_ID leaf by the member
	 * groups' device ids.
	 */
	private Criteria resolveSubGroupCriteria(Criteria cri, Set<Long> path) throws Exception {
		if (cri.getOperator() != null) {
			Criteria left = resolveSubGroupCriteria(cri.getLeftCriteria(), path);
			Criteria right = resolveSubGroupCriteria(cri.getRightCriteria(), path);
			// Both sides are rebuilt and joined again. Any operator other than OR joins them with
			// AND.
			return "OR".equals(cri.getOperator()) ? left.or(right) : left.and(right);
		}
		Column column = cri.getColumn();
		// Criteria on any other column stay as they are.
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
			// One value may name several groups: "3!%%!7" names groups 3 and 7. Empty parts are
			// skipped.
			for (String dgId : v.toString().split("!%%!")) {
				if (dgId.trim().length() == 0) {
					continue;
				}
				DataObject dg = NCMLookupUtil.getInstance().getPersistence().get("NCMDeviceGroup",
						new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), Long.valueOf(dgId.trim()), 0));
				Long childQueryId = (Long) dg.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
				// A group without a stored query, or one already on the path (a cycle), adds
				// nothing.
				if (childQueryId == null || path.contains(childQueryId)) {
					continue;
				}
				// Each branch gets its own copy of the path. A group reached by two routes still
				// counts, and only a group met again on its own way down is cut.
				for (Long id : resourceIdsOf(resolveSubGroups(childQueryId, new HashSet<Long>(path)))) {
					if (!resourceIds.contains(id)) {
						resourceIds.add(id);
					}
				}
			}
		}
		// Not-equal or NOT IN on the group becomes NOT IN (9) its devices. Anything else becomes
		// IN (8).
		int comparator = cri.getComparator() == 1 || cri.getComparator() == 9 ? 9 : 8;
		return new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds.toArray(new Long[resourceIds.size()]), comparator);
	}

	/** Devices (NCMResource, NCMDevices) with their policy results, the results' policies and the devices' compliance
	 *  status, all left joined so that a device without results stays; no select column, no criteria. */
	public SelectQuery getDevicesComplianceFilterQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		String[] res = new String[] {"RESOURCEID"};
		sq.addJoin(new Join("NCMResource", "NCMDevices", res, res, 2));
		sq.addJoin(new Join("NCMDevices", "NCMResourcePolicyMap", res, res, 1));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"}, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResourceCompStatus", res, res, 1));
		return sq;
	}

	/**
	 * The devices (NCMDevices.RESOURCEID first) with every table a device facet groups by: backup
	 * state, template and vendor, tags, credential validity, model/OS/series, conflicts,
	 * compliance and managed state.
	 */
	public SelectQuery getDevicesFilterSelectQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		addDeviceTypeJoins(sq);
		sq.addJoin(new Join("NCMDevices", "NCMTagResource", res, res, 1));
		sq.addJoin(new Join("NCMTagResource", "NCMTag", new String[] { "TAG_ID" }, new String[] { "TAGID" }, 1));
		for (String table : new String[] { "NCMBackupStateHolder", "NCMCredentialValidity", "NCMResourcesConfConflict", "NCMResourceCompStatus",
				"ManagedStateHolder", "NCMBaseRunningConflict" }) {
			sq.addJoin(new Join("NCMDevices", table, res, res, 1));
		}
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		return sq;
	}

	/** The devices (NCMResourcesInfo) with their result for the policy (NCMResourcePolicyMap, left joined; null when
	 *  they have none). */
	public SelectQuery getDistributionPolicyQuery(long[] resourceIds, Long policyId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
		sq.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMResourcePolicyMap", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1));
		Column policyCol = new Column("NCMResourcePolicyMap", "COMPPOLICY_ID");
		// A null COMPPOLICY_ID keeps the devices with no policy result at all (from the left
		// join).
		Criteria cri = new Criteria(policyCol, policyId, 0).or(new Criteria(policyCol, null, 0));
		sq.setCriteria(cri.and(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceIds, 8)));
		return sq;
	}

	/** A grid page of the devices (of the criteria) that have no EOL data. */
	public Map getEolDataNotAvailablelist(ApiRequestParams params, Criteria resCriteria) {
		return eolGrid(params, resCriteria, null);
	}

	/** The text with HTML's special characters escaped, for showing it in a page; null stays null. */
	public static String getEscapedString(String text) {
		return text == null ? null : IAMEncoder.encodeHTML(text);
	}

	/** The content of the file uploaded with the request (the first multipart part that carries a file
	 *  name), null when the request has none. */
	public InputStream getFileInputStream(ApiRequestParams params) {
		HttpServletRequest request = params.request;
		String contentType = request.getContentType();
		// getParts is called only for multipart requests. Any other request answers null.
		if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
			return null;
		}
		try {
			for (Part part : request.getParts()) {
				// Parts without a file name are form fields and are skipped. The first file wins,
				// and the caller owns and closes the stream.
				if (part.getSubmittedFileName() != null) {
					return part.getInputStream();
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the uploaded file", e);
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
				List<Long> exploits = NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId);
				cri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), exploits.toArray(new Long[exploits.size()]), 8);
			}
			for (Object[] row : getFirmVulRows(NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet(), cri, false)) {
				// Keyed by VULID, so each CVE counts once. Its severity is the CVE's own, the same
				// on every row.
				highest.put(String.valueOf(row[1]), (String) row[2]);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot count the vulnerabilities", e);
		}
		// A failure leaves every count at zero.
		return getFirmVulSevCountMap(highest, null);
	}

	/**
	 * The vulnerabilities of the resources (in the states the grids show, unless all): per row the
	 * resource id, VULID, severity name, vendor name, OS version and whether it has a known exploit.
	 */
	private List<Object[]> getFirmVulRows(Collection resourceIds, Criteria cri, boolean allStates) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "VULID"));
		sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" }, 2));
		sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" }, 2));
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 1));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 1));
		// An empty resource collection gives an empty IN list.
		sq.setCriteria(getCriteria(new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceIds.toArray(), 8), cri));
		if (!allStates) {
			// Unless allStates is set, only the states the grids show are kept.
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		}
		// Exploit flags come from a cache whose key set is read once before the query.
		Set exploits = NCMFirmwareVulnerabilityUtil.getInstance().exploitTableCache.keySet();
		List<Object[]> rows = new ArrayList<Object[]>();
		return NCMServerUtil.readQuery(sq, ds -> {
			while (ds.next()) {
				Long vulId = ds.getAsLong("VULID");
				// Row layout: 0 resource id, 1 VULID, 2 severity name, 3 vendor, 4 OS version, 5
				// exploit flag.
				rows.add(new Object[] { ds.getAsLong("RESOURCEID"), vulId, ds.getAsString("SEVERITYNAME"), ds.getAsString("VENDORNAME"), ds.getAsString("OSVERSION"), exploits.contains(vulId) });
			}
			return rows;
		});
	}

	/**
	 * Counts per severity of the highest severity of each key (a CVE, device or version): Critical,
	 * Important, Moderate, Low and totalCount as Long; with exploit keys also exploitCountMap (severity to
	 * the number of those keys).
	 */
	private HashMap getFirmVulSevCountMap(Map<String, String> highest, Set<String> exploitKeys) {
		HashMap counts = new HashMap();
		HashMap<String, Integer> exploitCountMap = new HashMap<String, Integer>();
		for (String severity : NCMFirmwareVulConstants.SEVERITIES) {
			counts.put(severity, 0L);
		}
		for (Map.Entry<String, String> e : highest.entrySet()) {
			// Severities outside the known list are not counted by name but still add to
			// totalCount.
			if (counts.containsKey(e.getValue())) {
				counts.put(e.getValue(), (Long) counts.get(e.getValue()) + 1);
			}
			if (exploitKeys != null && exploitKeys.contains(e.getKey())) {
				exploitCountMap.put(e.getValue(), exploitCountMap.getOrDefault(e.getValue(), 0) + 1);
			}
		}
		// For example, keys {a: Critical, b: Low, c: Critical} give Critical 2, Low 1, totalCount
		// 3.
		counts.put("totalCount", (long) highest.size());
		if (exploitKeys != null) {
			counts.put("exploitCountMap", exploitCountMap);
		}
		return counts;
	}

	/** The highest of two severity names (null for none). */
	private static String higherSeverity(String a, String b) {
		List<String> order = Arrays.asList(NCMFirmwareVulConstants.SEVERITIES);
		if (a == null || order.indexOf(a) < 0) {
			return b;
		}
		// The one earlier in SEVERITIES wins, and a tie keeps a. An unknown name loses to a known
		// one.
		return b == null || order.indexOf(b) < 0 || order.indexOf(a) <= order.indexOf(b) ? a : b;
	}

	/** Severity counts per device (per is false) or per vendor and OS version, of the devices of the group that the user sees. */
	private HashMap getFirmVulGroupSevCount(Long dgId, Long userId, boolean perDevice) {
		Map<String, String> highest = new HashMap<String, String>();
		Set<String> exploitKeys = new HashSet<String>();
		try {
			NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(userId);
			DeviceChooserUtil chooser = DeviceChooserUtil.getInstance();
			List resourceIds = chooser.getAssociatedResourceIdsUsingSQForUser(chooser.getDeviceGroupSelectQueryID(dgId), userId);
			for (Object[] row : getFirmVulRows(resourceIds, null, false)) {
				// Per device the key is the resource id. Per version it is vendor and OS version
				// joined by "__", for example "VendorA__15.1".
				String key = perDevice ? String.valueOf(row[0]) : row[3] + "__" + row[4];
				// Each key keeps the highest severity over all its rows.
				highest.put(key, higherSeverity(highest.get(key), (String) row[2]));
				// A key becomes an exploit key when any of its CVEs has a known exploit.
				if (Boolean.TRUE.equals(row[5])) {
					exploitKeys.add(key);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot count the vulnerabilities of device group " + dgId, e);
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

	/**
	 * Adds the user's device groups to details only when asked. A failure there is logged and does
	 * not affect the counts.
	 */
	private void addFirmVulDeviceGroups(HashMap details, Long userId, Long dgId, boolean updateDeviceGrp) {
		if (updateDeviceGrp) {
			try {
				// A null group is shown as 0 in the selection.
				updateDeviceGroupList(userId, details, dgId == null ? 0L : dgId);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Cannot add the device groups", e);
			}
		}
	}

	/** The CVE counts per severity of the list-all grid (as getFirmVulCveBasedSevCount) with exploitCount; with updateDeviceGrp also the user's device groups. */
	public Object getFirmVulListAllDashCount(Long loginId, boolean updateDeviceGrp) {
		// With exploit false, every CVE is counted.
		HashMap counts = getFirmVulCveBasedSevCount(false, loginId);
		counts.put("exploitCount", NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId).size());
		addFirmVulDeviceGroups(counts, loginId, 0L, updateDeviceGrp);
		return counts;
	}

	/** The summary of each vulnerability (VULID to summary), of those on the rows of VULNERABLEDEVICES the criteria selects when given. */
	public HashMap<Long, String> getFirmVulSummaryDetails(Criteria cri) {
		HashMap<Long, String> summaries = new HashMap<Long, String>();
		SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "SUMMARY"));
		if (cri != null) {
			// DISTINCT because joining the devices repeats each CVE once per device.
			sq.setDistinct(true);
			sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", new String[] { "VULID" }, new String[] { "VULID" }, 2));
			sq.setCriteria(cri);
		}
		try {
			NCMServerUtil.readQuery(sq, ds -> {
				while (ds.next()) {
					summaries.put(ds.getAsLong("VULID"), ds.getAsString("SUMMARY"));
				}
				return null;
			});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot get the vulnerability summaries", e);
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
			Set resourceIds = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet();
			Set<Long> exposed = new HashSet<Long>();
			// allStates true: a device counts as exposed whatever state its vulnerabilities are
			// in.
			for (Object[] row : getFirmVulRows(resourceIds, null, true)) {
				exposed.add((Long) row[0]);
			}
			details.put("exposedDeviceCount", exposed.size());
			// Not exposed is the remainder: 20 visible devices with 5 exposed give 15.
			details.put("notExposedDeviceCount", resourceIds.size() - exposed.size());
			details.put("totalCount", resourceIds.size());
			JSONArray data = new JSONArray();
			data.put(new JSONArray().put(NmsUtil.GetString("ncm.firmvuln.exposedDevices")).put(exposed.size()).put("#F34848"));
			data.put(new JSONArray().put(NmsUtil.GetString("ncm.firmvuln.notExposedDevices")).put(resourceIds.size() - exposed.size()).put("#4CAF50"));
			details.put("Data", data);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot count the exposed devices", e);
		}
		// The device groups are added even when counting failed.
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
			Map<String, Set<Long>> devices = new LinkedHashMap<String, Set<Long>>();
			Map<String, Set<Long>> vulns = new HashMap<String, Set<Long>>();
			for (Object[] row : getFirmVulRows(NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet(), null, true)) {
				// Without a vendor only the version is left. Vendor X and 15.1 give "X 15.1".
				String key = (row[3] == null ? "" : row[3] + " ") + row[4];
				devices.computeIfAbsent(key, k -> new HashSet<Long>()).add((Long) row[0]);
				vulns.computeIfAbsent(key, k -> new HashSet<Long>()).add((Long) row[1]);
			}
			List<String> keys = new ArrayList<String>(devices.keySet());
			// Most devices first, and equal counts in key text order.
			keys.sort((a, b) -> devices.get(b).size() != devices.get(a).size() ? devices.get(b).size() - devices.get(a).size() : a.compareTo(b));
			JSONArray data = new JSONArray();
			for (String key : keys) {
				data.put(new JSONArray().put(key).put(devices.get(key).size()).put(vulns.get(key).size()));
			}
			details.put("Data", data);
			details.put("totalCount", keys.size());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot count the vulnerable versions", e);
		}
		addFirmVulDeviceGroups(details, loginId, 0L, updateDeviceGrp);
		return details;
	}

	/** The devices of a row of the firmware inventory report (DEVICETYPE, OSTYPE, OSVERSION): see inventoryDevices. */
	public Map getFirmwareInvData(ApiRequestParams params) {
		return inventoryDevices(params, "OSTYPE", "OSVERSION");
	}

	/**
	 * The details of a device for the network inventory report (the caller sets the device): NEDetails,
	 * NCMResource, the personality's hardware table when it has one, its vendor, last operation, custom columns and
	 * EOL dates, each table's columns.
	 */
	public SelectQuery getHardwareInvReportDataQuery(boolean isHardwareInfoAvailable, String hardwareTableName) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		String[] template = new String[] { "DEVICETEMPLATEID" };
		sq.addJoin(new Join("NCMDevices", "NCMResource", res, res, 2));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", res, res, 2));
		// Inner joins to the vendor: a device whose template has no vendor is not in the report.
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", template, template, 2));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2));
		for (String table : new String[] { "NEDetails", "NCMOperationStateHolder", "NCMResourceCustomColumn", "NCMDeviceEOL" }) {
			sq.addJoin(new Join("NCMDevices", table, res, res, 1));
		}
		if (isHardwareInfoAvailable) {
			sq.addJoin(new Join("NCMDevices", hardwareTableName, res, res, 1));
		}
		// Selects every joined table's columns, the hardware table's included when it was joined.
		for (Table t : sq.getTableList()) {
			sq.addSelectColumn(new Column(t.getTableName(), "*"));
		}
		return sq;
	}

	/** The device's name (NCMDevices.RESOURCENAME); null for an unknown device. */
	public String getHostNameForResourceID(long resourceId) {
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0);
		try {
			return (String) NCMLookupUtil.getInstance().getPersistence().get("NCMDevices", cri).getFirstValue("NCMDevices", "RESOURCENAME");
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read device " + resourceId, e);
		}
	}

	/** The id of the host's association of the device snapshot's inventory widget (SnapshotWidgetAssociation of WIDGETNAME ncm.inventory); -1 when the host has none. */
	public long getInventoryWidgetAssocId() {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT ASSOCIATIONID FROM SnapshotWidgetAssociation WHERE WIDGETNAME = ?")) {
			ps.setString(1, "ncm.inventory");
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : -1L;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the association of the inventory widget", e);
		}
	}

	/** The device of each of the IPv4 addresses (the address of its interface), keyed by the address as given; addresses of no device are left out. */
	public HashMap<String, Long> getIpMappedRsidFromIpArr(String[] ipAddresses) {
		HashMap<String, Long> result = new HashMap<String, Long>();
		if (ipAddresses == null || ipAddresses.length == 0) {
			return result;
		}
		Map<String, List<String>> given = new HashMap<String, List<String>>();
		for (String ip : ipAddresses) {
			given.computeIfAbsent(ip.trim(), k -> new ArrayList<String>()).add(ip);
		}
		SelectQuery sq = getDeviceAddressQuery();
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.setCriteria(new Criteria(new Column("IPv4Address", "ADDRESS"), given.keySet().toArray(new String[given.size()]), 8));
		try {
			NCMServerUtil.readQuery(sq, ds -> {
				while (ds.next()) {
					// An address held by two devices maps to the last one read.
					for (String ip : given.get(ds.getAsString("ADDRESS"))) {
						result.put(ip, ds.getAsLong("RESOURCEID"));
					}
				}
				return null;
			});
		} catch (Exception e) {
			// A failure is logged, and the matches found so far are returned.
			LOGGER.log(Level.SEVERE, "Cannot get the devices of the addresses", e);
		}
		return result;
	}

	/** The ids (Longs or numeric texts) as a Long array. */
	public Object[] getLongArray(List ids) {
		Long[] arr = new Long[ids.size()];
		for (int i = 0; i < arr.length; i++) {
			// Items are parsed from their trimmed text, so Long 5 and "5 " both give 5.
			arr[i] = Long.valueOf(String.valueOf(ids.get(i)).trim());
		}
		return arr;
	}

	/** The host's node (TopoObject NAME) at the address of each device, to the device's id; devices the host has no node for are left out. */
	public HashMap<String,Long> getMoNamesMapFromRsid(Long[] resourceIds) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		addAddressJoins(sq, 2);
		// Nodes are matched by the host's IPADDRESS against the device's interface address.
		sq.addJoin(new Join("IPv4Address", "TopoObject", new String[] { "ADDRESS" }, new String[] { "IPADDRESS" }, 2));
		sq.addSelectColumn(new Column("TopoObject", "NAME"));
		HashMap<String,Long> names = new HashMap<String,Long>();
		for (Long resourceId : resourceIds) {
			// One query per device, with the criteria replaced each time.
			sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
			for (Object name : getFirstColumnValues(sq)) {
				// A node name found for two devices maps to the later one.
				names.put((String) name, resourceId);
			}
		}
		return names;
	}

	/**
	 * The devices the login may see: "devices" a list of RESOURCEID, RESOURCENAME, IPADDRESS and
	 * DISPLAYTYPE by name, and their "count".
	 */
	public Map getNCMDevicesListforUserId(String userId) throws Exception {
		Map visible = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(userId));
		SelectQuery sq = getDeviceAddressQuery();
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		// The inner address joins leave out devices without an address. userId must be numeric
		// text.
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), visible.keySet().toArray(), 8));
		sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
		List devices = new ArrayList();
		NCMServerUtil.readQuery(sq, ds -> {
			while (ds.next()) {
				Map device = new LinkedHashMap();
				device.put("RESOURCEID", ds.getValue("RESOURCEID"));
				device.put("RESOURCENAME", ds.getValue("RESOURCENAME"));
				device.put("IPADDRESS", ds.getValue("ADDRESS"));
				device.put("DISPLAYTYPE", ds.getValue("DISPLAYTYPE"));
				devices.add(device);
			}
			return null;
		});
		Map result = new HashMap();
		result.put("devices", devices);
		result.put("count", devices.size());
		return result;
	}

	/**
	 * The security audit of a configuration the audit tool does not read (a PaloAlto XML configuration), written as the
	 * HTML file fileName in reportDir: each security rule with its zones, addresses, applications, services and action,
	 * and its findings (disabled; allowing any source, destination, application or service; no log at session end; no
	 * security profile). Answers isSuccess and statusMsg.
	 */
	public Map getNCMSecurityAuditGeneratedFile(Long resourceId, String vendor, String contents, String resName, String reportDir, String fileName) {
		Map result = new HashMap();
		String msgKey = "ncm.nipper.securityauditreport.Success";
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities, external DTDs, XInclude and entity expansion are all off, so a
			// configuration cannot make the parser read other files or hosts.
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			Document doc = dbf.newDocumentBuilder()
					.parse(new InputSource(new StringReader(contents)));
			XPath xpath = XPathFactory.newInstance().newXPath();
			// Only the security rules of the rulebase are audited.
			NodeList rules = (NodeList) xpath.evaluate("//rulebase/security/rules/entry", doc, XPathConstants.NODESET);
			String[] fields = { "from", "to", "source", "destination", "application", "service", "action" };
			StringBuilder html = new StringBuilder("<html><head><title>Security Audit Report - ").append(IAMEncoder.encodeHTML(resName))
					.append("</title></head><body><h1>Security Audit Report - ").append(IAMEncoder.encodeHTML(resName) + " (" + IAMEncoder.encodeHTML(vendor) + ")")
					.append("</h1><table border=\"1\"><tr><th>Rule</th>");
			for (String field : fields) {
				html.append("<th>").append(field).append("</th>");
			}
			html.append("<th>Findings</th></tr>");
			for (int i = 0; i < rules.getLength(); i++) {
				Node rule = rules.item(i);
				// Every text taken from the configuration is HTML-encoded before it goes into the
				// page.
				html.append("<tr><td>").append(IAMEncoder.encodeHTML(xpath.evaluate("@name", rule))).append("</td>");
				for (String field : fields) {
					html.append("<td>").append(IAMEncoder.encodeHTML(members(xpath, rule, field))).append("</td>");
				}
				List<String> findings = new ArrayList<String>();
				if ("yes".equals(xpath.evaluate("disabled", rule))) {
					findings.add("Rule is disabled");
				}
				// The any, log and profile findings apply to allow rules only.
				if ("allow".equals(xpath.evaluate("action", rule))) {
					for (String field : new String[] { "source", "destination", "application", "service" }) {
						// [. = 'any'] is true when any one member is "any".
						if ((boolean) xpath.evaluate(field + "/member[. = 'any']", rule, XPathConstants.BOOLEAN)) {
							findings.add("Allows any " + field);
						}
					}
					// Only an explicit "no" counts. A missing log-end is not a finding.
					if ("no".equals(xpath.evaluate("log-end", rule))) {
						findings.add("No log at session end");
					}
					// A missing or empty profile-setting is a finding.
					if (xpath.evaluate("profile-setting", rule).trim().isEmpty()) {
						findings.add("No security profile");
					}
				}
				html.append("<td>").append(IAMEncoder.encodeHTML(findings.isEmpty() ? "-" : String.join("; ", findings))).append("</td></tr>");
			}
			html.append("</table></body></html>");
			new File(reportDir).mkdirs();
			// An earlier report of the same file name is overwritten.
			Files.write(new File(reportDir, fileName).toPath(), html.toString().getBytes(StandardCharsets.UTF_8));
			result.put("isSuccess", true);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot audit the configuration of " + resName, e);
			// The failure key is derived from the success key.
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			result.put("isSuccess", false);
		}
		// resName fills the message's {0} for both outcomes.
		result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), resName));
		return result;
	}

	/** The members of a field of a rule (e.g. source/member), separated by spaces; the field's text when it has none. */
	private static String members(XPath xpath, Node rule, String field) throws Exception {
		NodeList nodes = (NodeList) xpath.evaluate(field + "/member", rule, XPathConstants.NODESET);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < nodes.getLength(); i++) {
			values.add(nodes.item(i).getTextContent().trim());
		}
		// A field without members, such as <action>allow</action>, gives its own text.
		return values.isEmpty() ? xpath.evaluate(field, rule).trim() : String.join(" ", values);
	}

	/** The devices (those with a template) with their primary interface and its address; no select columns yet. */
	public SelectQuery getNetworkInvResReportQuery() {
		SelectQuery sq = getDeviceAddressQuery();
		// RESOURCEID is removed so the caller's columns are the only ones. The joins stay.
		sq.removeSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.setCriteria(new Criteria(new Column("NEInterface", "ISPRIMARY"), Boolean.TRUE, 0));
		return sq;
	}

	/** The criteria or'ed with the other one (a Criteria; null leaves the criteria as it is). */
	public Criteria getOrCriteria(Criteria criteria, Object other) {
		// Anything that is not a Criteria, null included, leaves criteria as it was.
		if (!(other instanceof Criteria)) {
			return criteria;
		}
		return criteria == null ? (Criteria) other : criteria.or((Criteria) other);
	}

	/** The names of the map (name to sequence id) in sequence order, in pairs: a chassis row shows two of them. */
	public Object getOrderedSequenceList(HashMap sequenceMap) {
		List pairs = new ArrayList();
		try {
			List sorted = NCMClientUtil.getInstance().getOrderedSequenceList(sequenceMap);
			for (int i = 0; i < sorted.size(); i += 2) {
				// Pairs of names: five names give [a, b], [c, d], [e].
				pairs.add(new ArrayList(sorted.subList(i, Math.min(i + 2, sorted.size()))));
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot order the hardware details", e);
		}
		return pairs;
	}

	/**
	 * The configuration-upload requests waiting for approval (NCMApprovalRequest), newest first, each with REQUEST_ID,
	 * REQUESTED_USER (the name of the login that asked), REQUEST_ANNOTATION, CREATED_TIME and REQUEST_TYPE.
	 */
	public Object getPendingRequestList(ApiRequestParams params) throws Exception {
		List requests = new ArrayList();
		// Inner join: a request whose login is gone is not listed. Equal times are ordered by id,
		// newest first.
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT r.REQUEST_ID, l.NAME, r.ANNOTATION, r.CREATED_TIME, r.REQUEST_TYPE FROM NCMApprovalRequest r"
						+ " JOIN AaaLogin l ON l.LOGIN_ID = r.LOGIN_ID ORDER BY r.CREATED_TIME DESC, r.REQUEST_ID DESC");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				HashMap request = new HashMap();
				request.put("REQUEST_ID", rs.getLong(1));
				request.put("REQUESTED_USER", rs.getString(2));
				request.put("REQUEST_ANNOTATION", rs.getString(3));
				request.put("CREATED_TIME", rs.getObject(4));
				request.put("REQUEST_TYPE", rs.getString(5));
				requests.add(request);
			}
		}
		return requests;
	}

	/** The query with its first "?" (after the column to match) made a match against a list of count values:
	 *  "= ANY(?)" taking one array parameter, or for MSSQL "IN (?, ...)" with one parameter per value. */
	public String getPreparedStmtForQuery(String query, int count, boolean isMssql) {
		// Only the first "?" is replaced, so the query must end with the column to match right
		// before it, as in "WHERE ID ?".
		int at = query.indexOf('?');
		if (at < 0) {
			return query;
		}
		String match;
		if (isMssql) {
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < count; i++) {
				marks.append(i > 0 ? "," : "").append('?');
			}
			// With no values MSSQL gets IN (NULL), which matches no row. An empty IN () would not
			// parse.
			match = count == 0 ? "IN (NULL)" : "IN (" + marks + ")";
		} else {
			// Other databases take one array parameter: "WHERE ID = ANY(?)".
			match = "= ANY(?)";
		}
		return query.substring(0, at) + match + query.substring(at + 1);
	}

	/** The status of the last finished run of the configlet (templateName of the map) on the device; empty when none. */
	public String getPrevScriptExeStatus(HashMap map, Long resourceId, String operationType) throws Exception {
		return ConfigBackupUtil.getInstance().getPrevScriptExeStatus(map, resourceId, operationType);
	}

	/** The probes (NCMDeviceToProbeMapping.PROBE) of the devices that carry the tag (its name), by name, each once. */
	public ArrayList<String> getProbeNamesForTag(String tagName) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceToProbeMapping"));
		sq.addSelectColumn(new Column("NCMDeviceToProbeMapping", "PROBE"));
		sq.addJoin(new Join("NCMDeviceToProbeMapping", "NCMTagResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new Join("NCMTagResource", "NCMTag", new String[] { "TAG_ID" }, new String[] { "TAGID" }, 2));
		sq.setCriteria(new Criteria(new Column("NCMTag", "TAGNAME"), tagName, 0));
		sq.addSortColumn(new SortColumn("NCMDeviceToProbeMapping", "PROBE", true));
		// getFirstColumnValues drops repeats, so each probe appears once.
		return new ArrayList<String>(getFirstColumnValues(sq));
	}

	/** The value as it is, or the NA text for a missing (null, empty or "null") one. */
	public Object getProperValue(String value) {
		// The text "null" in any case, as String.valueOf gives for null, counts as missing.
		if (value == null || value.trim().isEmpty() || "null".equalsIgnoreCase(value.trim())) {
			return NmsUtil.GetString("jsp.commonstr.NA");
		}
		return value;
	}

	/**
	 * The query of the device's protocol combination: DISPLAYNAME (e.g. "SSH-TFTP", "TELNET"), the management
	 * protocol's PROTOCOLNAME, and VALIDITY of its credentials (null when never checked).
	 */
	public SelectQuery getProtocolDetailsForResource(Long resourceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesProtocol"));
		sq.addSelectColumn(new Column("NCMResourcesProtocol", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMProtocolCombination", "DISPLAYNAME"));
		sq.addSelectColumn(new Column("NCMProtocol", "PROTOCOLNAME"));
		sq.addSelectColumn(new Column("NCMCredentialValidity", "VALIDITY"));
		// Inner join: a device without a protocol combination gives no row.
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] {"DEVICEPROTOCOLID"}, new String[] {"DEVICEPROTOCOLID"}, 2));
		// join type 1: left outer, a combination may lack a management protocol and a device a validity
		sq.addJoin(new Join("NCMProtocolCombination", "NCMProtocol", new String[] {"MANAGEMENTPROTOCOLID"}, new String[] {"PROTOCOLID"}, 1));
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMCredentialValidity", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1));
		sq.setCriteria(new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resourceId, 0));
		return sq;
	}

	/** The id (Long) of the row of the table with that name, not marked for delete; null when none. */
	private Long idByName(String table, String idColumn, String nameColumn, String name, boolean markedForDelete) throws Exception {
		Criteria cri = new Criteria(new Column(table, nameColumn), name, 0);
		// When the flag is set, only rows with MARKED_FOR_DELETE false are searched.
		if (markedForDelete) {
			cri = cri.and(new Criteria(new Column(table, "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
		}
		// With two rows of the name, the first one read answers.
		return (Long) NCMLookupUtil.getInstance().getPersistence().get(table, cri).getFirstValue(table, idColumn);
	}

	/** The id (Long) of the rule group of that name; null when none. */
	public Object getRGID(String ruleGroupName) throws Exception {
		return idByName("NCMCompRuleGroup", "COMPRULEGROUP_ID", "COMPRULEGROUP_NAME", ruleGroupName, true);
	}

	/** The rejected configuration-upload requests (NCMApprovalRequestAudit) of the report period, newest first, each a map of its columns. */
	public Object getRejectedRequestList(ApiRequestParams params) throws Exception {
		return getAuditedRequestList(params, "Rejected");
	}

	/**
	 * The device as the user sees it: RESOURCEID, RESOURCENAME, IP address, device template (DISPLAYTYPE), vendor name,
	 * model and OS version; empty when there is no such device of the user (any device when no user is given).
	 */
	public List getResourceData(Long resourceId, Long userId) throws Exception {
		List data = new ArrayList();
		NCMUserMgmtUtil users = NCMUserMgmtUtil.getInstance();
		// Administrators, and calls without a user, see any device. Everyone else sees only the
		// devices visible to them.
		if (userId != null && !users.isAdminServer(userId) && !users.getAvailableResourcesInfoForUser(userId).containsKey(resourceId)) {
			return data;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addJoin(new Join("NCMDevices", "NCMResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 1));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 1));
		String[][] columns = { { "NCMDevices", "RESOURCEID" }, { "NCMDevices", "RESOURCENAME" }, { "NCMDevices", "DISPLAYTYPE" }, { "NCMVendor", "VENDORNAME" },
				{ "NCMResource", "MODEL" }, { "NCMResource", "OSVERSION" } };
		for (String[] column : columns) {
			sq.addSelectColumn(new Column(column[0], column[1]));
		}
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		// No NCMDevices row means no device, so the list is empty.
		if (dobj.containsTable("NCMDevices")) {
			for (String[] column : columns) {
				data.add(dobj.getFirstValue(column[0], column[1]));
			}
			// The address goes in at index 2 and shifts the rest: id, name, address, template,
			// vendor, model, OS version.
			data.add(2, ipAddrforResId(resourceId));
		}
		return data;
	}

	/** The device with this IP address (else with this name); -1 when there is none. */
	public Long getResourceFromIP(String ipAddress) throws Exception {
		if (ipAddress == null || ipAddress.trim().isEmpty()) {
			return -1L;
		}
		SelectQuery sq = getDeviceAddressQuery();
		sq.setCriteria(new Criteria(new Column("IPv4Address", "ADDRESS"), ipAddress.trim(), 0));
		// Sorted by id so the oldest device with the address answers.
		sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCEID", true));
		List ids = getFirstColumnValues(sq);
		if (ids.isEmpty()) {
			// When no device has the address, it is tried again as a device name, case ignored.
			sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCENAME"), ipAddress.trim(), 0, false));
			ids = getFirstColumnValues(sq);
		}
		// -1 marks none; addDevice relies on it.
		return ids.isEmpty() ? Long.valueOf(-1L) : (Long) ids.get(0);
	}

	/** The resource whose configuration file has the version, null for an unknown version. */
	public Long getResourceIdFromConfigVersion(Long versionId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFileVersion", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMConfigFileVersion", "VERSION_ID"), versionId, 0));
		try {
			return (Long) NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstValue("NCMResourceConfigFile", "RESOURCEID");
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the resource of version " + versionId, e);
		}
	}

	/** The device of the draft, null when the draft is unknown. */
	public Long getResourceIdFromDraftId(Long draftId) throws Exception {
		return (Long) NCMLookupUtil.getInstance().getPersistence()
				.get("NCMResourceDraft", new Criteria(new Column("NCMResourceDraft", "DRAFT_ID"), draftId, 0)).getFirstValue("NCMResourceDraft", "RESOURCEID");
	}

	/** The devices of a device group's stored query (sub-groups resolved) that the user sees: name by id, in name
	 *  order; empty when there is no such query. */
	public HashMap getResourceIdsUsingSQForUser(Long queryId, Long userId) {
		LinkedHashMap result = new LinkedHashMap();
		try {
			// A query id with no SelectQuery row answers empty instead of failing later in
			// QueryUtil.
			if (queryId == null || NCMLookupUtil.getInstance().getPersistence()
					.get("SelectQuery", new Criteria(new Column("SelectQuery", "QUERYID"), queryId, 0)).isEmpty()) {
				return result;
			}
			List<Long> members = resourceIdsOf(getDeviceSubGroupSelectQuery(queryId));
			Map available = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(userId);
			// Walks the visible devices, so the result keeps their name order.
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
		DataSet ds = null;
		try {
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				Long id = ds.getAsLong("RESOURCEID");
				// Null ids are skipped and repeats kept once, in first-read order.
				if (id != null && !ids.contains(id)) {
					ids.add(id);
				}
			}
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return ids;
	}

	/** The device template the device shows (NCMDevices.DISPLAYTYPE); null for a device the user (when given) does not see. */
	public String getResourcePersonality(Long resourceId, Long userId) throws Exception {
		List data = getResourceData(resourceId, userId);
		// Index 3 is DISPLAYTYPE once getResourceData has put the address at 2.
		return data.isEmpty() ? null : (String) data.get(3);
	}

	/** The number of distinct tableName.columnName values among the rows the query selects. */
	public int getResultCount(SelectQuery sq, String tableName, String columnName) throws Exception {
		Connection conn = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			return getResultCount(sq, new Column(tableName, columnName), conn);
		} finally {
			NCMServerUtil.closeConnection(conn);
		}
	}

	/** The number of tableName rows (by its primary key) among the rows the query selects. */
	public int getResultCount(SelectQuery sq, String tableName) throws Exception {
		Column countColumn = getCountColumn(tableName);
		// A composite key gives "*", and so a plain count of rows.
		return getResultCount(sq, tableName, countColumn.getColumnName());
	}

	/** One device of a PCI review: RESOURCEID, RESOURCENAME, its STATUS, REVIEWED_TIME, REVIEW_COMMENTS with the review's
	 *  REVIEW_REQUESTED_TIME, LOGIN_NAME, REVIEWER_ID and the reviewer's NAME. */
	public SelectQuery getReviewStatusSelecteQuery(Long reviewId, Long resourceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkPCIReviewStatus"));
		sq.addJoin(new Join("NCMBulkPCIReviewStatus", "NCMBulkPCIReview", new String[] {"REVIEW_ID"}, new String[] {"REVIEW_ID"}, 2));
		sq.addJoin(new Join("NCMBulkPCIReview", "AaaLogin", new String[] {"REVIEWER_ID"}, new String[] {"LOGIN_ID"}, 2));
		for (String column : new String[] {"RESOURCEID", "RESOURCENAME", "STATUS", "REVIEWED_TIME", "REVIEW_COMMENTS"}) {
			sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", column));
		}
		for (String column : new String[] {"REVIEW_REQUESTED_TIME", "LOGIN_NAME", "REVIEWER_ID"}) {
			sq.addSelectColumn(new Column("NCMBulkPCIReview", column));
		}
		sq.addSelectColumn(new Column("AaaLogin", "NAME"));
		sq.setCriteria(new Criteria(new Column("NCMBulkPCIReviewStatus", "REVIEW_ID"), reviewId, 0)
				.and(new Criteria(new Column("NCMBulkPCIReviewStatus", "RESOURCEID"), resourceId, 0)));
		return sq;
	}

	/** The device of each of the names (NCMDevices.RESOURCENAME, ignoring case), keyed by the name as given; names of no device are left out. */
	public static Map<? extends String, ? extends Long> getRsidFromHostName(String[] hostNames) {
		HashMap<String, Long> result = new HashMap<String, Long>();
		if (hostNames == null || hostNames.length == 0) {
			return result;
		}
		Map<String, List<String>> given = new HashMap<String, List<String>>();
		for (String name : hostNames) {
			// Names are compared trimmed and lower-cased. Each spelling given gets the id.
			given.computeIfAbsent(name.trim().toLowerCase(), k -> new ArrayList<String>()).add(name);
		}
		// "= ANY(?)" with a text array is PostgreSQL syntax.
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT RESOURCEID, RESOURCENAME FROM NCMDevices WHERE LOWER(RESOURCENAME) = ANY(?)")) {
			ps.setArray(1, conn.createArrayOf("text", given.keySet().toArray()));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					for (String name : given.get(rs.getString(2).toLowerCase())) {
						result.put(name, rs.getLong(1));
					}
				}
			}
		} catch (Exception e) {
			// A failure is logged, and the matches found so far are returned.
			LOGGER.log(Level.SEVERE, "Cannot get the devices of the host names", e);
		}
		return result;
	}

	/** The id (Long) of the compliance rule of that name; null when none. */
	public Object getRuleID(String ruleName) throws Exception {
		return idByName("NCMComplianceRule", "COMPRULE_ID", "COMPRULE_NAME", ruleName, true);
	}

	/** The id of the SNMP profile with this name; -1 when there is none. */
	public long getSNMPProfileIDFromName(String profileName) {
		Criteria cri = new Criteria(new Column("NCMSharedProfile", "PROFILENAME"), profileName, 0)
				.and(new Criteria(new Column("NCMSharedProfile", "ISSNMPPROFILE"), Boolean.TRUE, 0));
		try {
			Object id = NCMLookupUtil.getInstance().getPersistence().get("NCMSharedProfile", cri).getFirstValue("NCMSharedProfile", "PROFILEID");
			// -1 when there is no SNMP profile of the name. A non-SNMP profile of that name counts
			// as none.
			return id == null ? -1L : ((Long) id).longValue();
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read the SNMP profile " + profileName, e);
		}
	}

	/** The devices mapped to the SNMP profile (NCMDeviceToSNMPMapping). */
	public List getSNMPRefDevices(Long profileId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceToSNMPMapping"));
		sq.addSelectColumn(new Column("NCMDeviceToSNMPMapping", "RESOURCEID"));
		sq.setCriteria(new Criteria(new Column("NCMDeviceToSNMPMapping", "PROFILEID"), profileId, 0));
		return getFirstColumnValues(sq);
	}

	/** The values of the query's first column, in order (a list the caller may change). */
	private List getFirstColumnValues(SelectQuery sq) throws Exception {
		List values = new ArrayList();
		return NCMServerUtil.readQuery(sq, ds -> {
			while (ds.next()) {
				// Repeats are dropped and first-read order kept, so a device with two addresses
				// appears once.
				if (!values.contains(ds.getValue(1))) {
					values.add(ds.getValue(1));
				}
			}
			return values;
		});
	}

	/** Joins NCMDevices to its interfaces (NEComponent, NEInterface) and their IPv4Address, with the join type given. */
	private static void addAddressJoins(SelectQuery sq, int joinType) {
		String[] res = new String[] { "RESOURCEID" };
		// The interface's NEComponent row points back to the device by NETWORKELEMENTID. Its own
		// RESOURCEID is the interface's.
		sq.addJoin(new Join("NCMDevices", "NEComponent", res, new String[] { "NETWORKELEMENTID" }, joinType));
		sq.addJoin(new Join("NEComponent", "NEInterface", res, res, joinType));
		sq.addJoin(new Join("NEInterface", "IPv4Address", new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" }, joinType));
	}

	/** NCMDevices with the IPv4 address of its interface. */
	private static SelectQuery getDeviceAddressQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		// Inner joins: only devices with an interface address, one row per address.
		addAddressJoins(sq, 2);
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		return sq;
	}

	/** The subject of the mails of the scheduled task input (NCM_Email_Task_Input of its NCMEmailRecipients); null when it has none. */
	public String getScheduleSubject(Long instanceId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMEmailRecipients"));
		sq.addSelectColumn(new Column("NCM_Email_Task_Input", "*"));
		sq.addJoin(new Join("NCMEmailRecipients", "NCM_Email_Task_Input", new String[] { "NCM_INPUT_ID" }, new String[] { "NCM_INPUT_ID" }, 2));
		sq.setCriteria(new Criteria(new Column("NCMEmailRecipients", "INSTANCE_ID"), instanceId, 0));
		// The first subject read, or null.
		return (String) NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstValue("NCM_Email_Task_Input", "SUBJECT");
	}

	/** The time (ms) a scheduled upload runs at (see ScheduleDownloadClientUtil.getScheduledTime). */
	public long getScheduledTime(HttpServletRequest request) {
		return ScheduleDownloadClientUtil.getInstance().getScheduledTime(request);
	}

	/** The name of the configlet the bulk execution ran (NCMScriptExecution); null for none. */
	public String getScriptExecutionTemplateName(Long bulkExecutionId) throws Exception {
		return ConfigBackupUtil.getInstance().getScriptExecutionTemplateName(bulkExecutionId);
	}

	/**
	 * The devices whose name, address, type, series, model, OS type or OS version contains the
	 * search text (any case); for a user who is not an administrator only the devices he may see.
	 */
	public List getSearchDeviceList(String searchString, boolean isAdminServer, Long userId) throws Exception {
		SelectQuery sq = getAllDevicesSelectQuery();
		// A null search text throws NullPointerException.
		String text = searchString.trim();
		// Comparator 12 with false means contains, in any case.
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCENAME"), text, 12, false);
		cri = cri.or(new Criteria(new Column("IPv4Address", "ADDRESS"), text, 12, false));
		cri = cri.or(new Criteria(new Column("NCMDevices", "DISPLAYTYPE"), text, 12, false));
		for (String col : new String[] { "SERIES", "MODEL", "OSTYPE", "OSVERSION" }) {
			cri = cri.or(new Criteria(new Column("NCMResource", col), text, 12, false));
		}
		if (!isAdminServer) {
			// The whole OR of the search fields is AND-ed with the user's device criteria.
			cri = cri.and(NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(userId));
		}
		sq.setCriteria(cri);
		sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
		// Answers device ids only, each once, in name order.
		return getFirstColumnValues(sq);
	}

	/** The query a device group keeps, from its add/edit form: for the ComponentSelection "DeviceByCriteria" the
	 *  devices matching the form's criteria; for a selection naming "SubGroup" the member groups (SELECTEDDEVICEGROUPS,
	 *  kept as one NCMDeviceGroup.DEVICE_GROUP_ID value with the ids separated by "!%%!") and any SELECTEDDEVICES;
	 *  else the SELECTEDDEVICES. */
	public SelectQuery getSelectQuery(HashMap map) {
		String selection = (String) map.get("ComponentSelection");
		// DeviceByCriteria stores the full device query with the form's conditions. An unknown
		// column throws IllegalArgumentException.
		if ("DeviceByCriteria".equals(selection)) {
			SelectQuery sq = getAllDevicesSelectQuery();
			addCriteriaForDeviceByCriteria(map, sq);
			return sq;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "*"));
		List devices = map.get("SELECTEDDEVICES") != null ? (List) getAsList(map.get("SELECTEDDEVICES")) : new ArrayList();
		Long[] resourceIds = new Long[devices.size()];
		for (int i = 0; i < resourceIds.length; i++) {
			// SELECTEDDEVICES may be a list, an array or comma text. A non-numeric id throws.
			resourceIds[i] = Long.valueOf(devices.get(i).toString());
		}
		// With no devices and no sub-groups this is an empty IN list, which selects no device.
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds, 8);
		String[] groups = getAsStringArray(map.get("SELECTEDDEVICEGROUPS"));
		if (selection != null && selection.contains("SubGroup") && groups != null && groups.length > 0) {
			// All the groups go into one value joined by "!%%!" (groups 3 and 7 as "3!%%!7").
			// resolveSubGroupCriteria splits it again.
			Criteria subGroups = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), String.join("!%%!", groups), 0);
			// Devices OR groups. With no devices, the group condition stands alone.
			cri = resourceIds.length > 0 ? cri.or(subGroups) : subGroups;
		}
		sq.setCriteria(cri);
		return sq;
	}

	/** The query of the labels (NCMLabel) carried by a configuration version of the device, by name. */
	public SelectQuery getSelectQueryForAllLabels(Object resourceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMLabel"));
		sq.addSelectColumn(new Column("NCMLabel", "*"));
		sq.addJoin(new Join("NCMLabel", "NCMConfigFileVersionLabel", new String[] {"LABEL_ID"}, new String[] {"LABEL_ID"}, 2));
		sq.addJoin(new Join("NCMConfigFileVersionLabel", "NCMResourceConfigFile", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		// resourceId may be a Long or numeric text.
		sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), Long.valueOf(String.valueOf(resourceId)), 0));
		sq.addSortColumn(new SortColumn(new Column("NCMLabel", "LABEL_NAME"), true));
		return sq;
	}

	/** The devices' query for the devices chosen in the device chooser (SELECTEDDEVICES, else RESOURCEID; ids separated
	 *  by commas): its criteria is (RESOURCEID set) AND (RESOURCEID IN the chosen ids as a String array). */
	public SelectQuery getSelectQueryForSpecificDevices(HttpServletRequest request) {
		try {
			String selected = request.getParameter("SELECTEDDEVICES");
			if (selected == null) {
				selected = request.getParameter("RESOURCEID");
			}
			String[] ids = getAsStringArray(selected);
			SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
			Column resId = new Column("NCMDevices", "RESOURCEID");
			// Comparator 1 against null means RESOURCEID is set. With no ids the IN list is empty.
			sq.setCriteria(new Criteria(resId, null, 1).and(new Criteria(resId, ids != null ? ids : new String[0], 8)));
			return sq;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot build the chosen devices' query", e);
		}
	}

	/** The syslog server address set in the settings, null when none is set. */
	public String getSyslogSeverIpFromSettings() throws Exception {
		return SyslogChangeTrackingUtil.getInstance().getSyslogServerIpFromSettings();
	}

	/** The object's tag: tagId (null when untagged) and tagName (the tag's display name, "" when untagged). */
	public Map getTagDetailsforObject(Long objectId, String tagTable, String tagColumn, String objectColumn) {
		Map result = new HashMap();
		result.put("tagId", null);
		result.put("tagName", "");
		try {
			SelectQuery sq = new SelectQueryImpl(new Table(tagTable));
			sq.addSelectColumn(new Column(tagTable, "*"));
			sq.addSelectColumn(new Column("NCMTag", "*"));
			// Inner join: a mapping to a tag that no longer exists reads as untagged.
			sq.addJoin(new Join(tagTable, "NCMTag", new String[] {tagColumn}, new String[] {"TAGID"}, 2));
			sq.setCriteria(new Criteria(new Column(tagTable, objectColumn), objectId, 0));
			DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(sq);
			if (dObj.containsTable(tagTable)) {
				result.put("tagId", dObj.getFirstValue(tagTable, tagColumn));
				Object name = dObj.getFirstValue("NCMTag", "DISPLAYNAME");
				// The tag's DISPLAYNAME is preferred, and TAGNAME is used when it has none.
				result.put("tagName", name != null ? name : dObj.getFirstValue("NCMTag", "TAGNAME"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the tag of " + objectColumn + " " + objectId, e);
		}
		return result;
	}

	/** The tag a user is limited to (NCMUserTagsInfo), or null when the user sees every tag. */
	public Long getTagIdforUser(Long loginId) {
		if (loginId == null) {
			return null;
		}
		try {
			DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMUserTagsInfo", new Criteria(new Column("NCMUserTagsInfo", "LOGIN_ID"), loginId, 0));
			return (Long) dObj.getFirstValue("NCMUserTagsInfo", "TAG_ID");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the tag of user " + loginId, e);
			// A failure reads as no tag, the same as a user who sees every tag.
			return null;
		}
	}

	/** The id of the configlet (NCMTemplate) of that name; 0 (no configlet) when none. */
	public long getTemplateID(String templateName) throws Exception {
		Long id = idByName("NCMTemplate", "TEMPLATE_ID", "TEMPLATE_NAME", templateName, false);
		// 0 marks no configlet. Rows marked for delete are not filtered here.
		return id != null ? id : 0L;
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
		// "custom" takes START_TIME and END_TIME. Any other value is a predefined range name.
		if ("custom".equalsIgnoreCase(time)) {
			map.put("IS_PREDEFINED", Boolean.FALSE);
			map.put("START_TIME", params.request.getParameter("START_TIME"));
			map.put("END_TIME", params.request.getParameter("END_TIME"));
		} else {
			map.put("IS_PREDEFINED", Boolean.TRUE);
			map.put("PREDEFINED_TIME", time);
		}
		// getTimeDuration answers the start and end in epoch milliseconds, separated by a comma.
		String[] period = ReportUtil.getInstance().getTimeDuration(map).split(",");
		Column col = new Column(prop.getProperty("TIME_CRITERIA_TABLE_NAME"), prop.getProperty("TIME_CRITERIA_COLUMN_NAME"));
		// Comparator 4 is >= and 6 is <=, so both ends are inclusive.
		return new Criteria(col, new Timestamp(Long.parseLong(period[0].trim())), 4)
				.and(new Criteria(col, new Timestamp(Long.parseLong(period[1].trim())), 6));
	}

	/** The period ("start,end" in epoch milliseconds) of a predefined time (PREDEFINED_TIME, e.g. last_7_days) or of START_TIME and END_TIME, as reports work it out. */
	public String getTimeDuration(HashMap map) {
		try {
			return ReportUtil.getInstance().getTimeDuration(map);
		} catch (Exception e) {
			// A failure becomes IllegalArgumentException with the input map in its message.
			throw new IllegalArgumentException("Cannot work out the time period of " + map, e);
		}
	}

	/** The number of vulnerabilities (CVEs) on the user's devices, in the states the grids show. */
	public int getTotalVulnCount(Long loginId) {
		Set vulIds = new HashSet();
		try {
			for (Object[] row : getFirmVulRows(NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet(), null, false)) {
				// Distinct VULIDs: a CVE on three devices counts once.
				vulIds.add(row[1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot count the vulnerabilities of user " + loginId, e);
		}
		return vulIds.size();
	}

	/** The ids of the custom terminal devices the login sees. */
	public ArrayList getUserResourcesForTerminal(Long loginId) throws Exception {
		return CustomTerminalDevices.getInstance().getVisibleDeviceIds(loginId);
	}

	/**
	 * The change trend for a chart: DATA, a {DATE, Authorized, Unauthorized} for each day of the period, and
	 * TOTAL_AUTHORIZED, TOTAL_UNAUTHORIZED.
	 */
	public LinkedHashMap getV2ConfigChangeTrendMap(Criteria resCriteria, Criteria timeCriteria) {
		LinkedHashMap byDay = getConfigChangeTrendMap(resCriteria, timeCriteria);
		List data = new ArrayList();
		int authorized = 0;
		int unauthorized = 0;
		for (Object day : byDay.keySet()) {
			Map counts = (Map) byDay.get(day);
			LinkedHashMap entry = new LinkedHashMap();
			entry.put("DATE", day);
			entry.put("Authorized", counts.get("Authorized"));
			entry.put("Unauthorized", counts.get("Unauthorized"));
			// Each day's counts must be numbers. The totals sum them over the period.
			authorized += ((Number) counts.get("Authorized")).intValue();
			unauthorized += ((Number) counts.get("Unauthorized")).intValue();
			data.add(entry);
		}
		LinkedHashMap result = new LinkedHashMap();
		result.put("DATA", data);
		result.put("TOTAL_AUTHORIZED", authorized);
		result.put("TOTAL_UNAUTHORIZED", unauthorized);
		return result;
	}

	/** The vendors (names in lower case, e.g. "cisco") of the devices' templates. */
	public Set<String> getVendorListForRsids(Long[] resourceIds) {
		Set<String> vendors = new TreeSet<String>();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceIds, 8));
		try {
			return NCMServerUtil.readQuery(sq, ds -> {
				while (ds.next()) {
					String name = (String) ds.getValue("VENDORNAME");
					if (name != null) {
						// Lower-cased into a TreeSet, so "Cisco" and "cisco" count once and the
						// set is sorted.
						vendors.add(name.toLowerCase());
					}
				}
				return vendors;
			});
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the vendors of the devices", e);
		}
	}

	/**
	 * The vulnerabilities of devices with the device (id, name, series, model, OS version and vendor) and
	 * the CVE (id, VULID, score, severity); with highSeverityOnly only Critical and Important ones.
	 */
	public SelectQuery getVulnDetailsSq(boolean highSeverityOnly) {
		SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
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
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" }, 2));
		sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" }, 2));
		// Inner joins throughout: a device without a resource, template or vendor row is left out.
		sq.addJoin(new Join("VULNERABLEDEVICES", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new Join("NCMDevices", "NCMResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new Join("NCMResource", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2));
		if (highSeverityOnly) {
			// false: severity names are compared in any case.
			sq.setCriteria(new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"), new String[] { "Critical", "Important" }, 8, false));
		}
		return sq;
	}

	/**
	 * The interfaces of the device (NCMResourceInterfaceInfo) by name: maps of Name, Description,
	 * IPAddress, Netmask, Type, AdminStatus, OperStatus, InSpeed, OutSpeed and MACAddress.
	 */
	public Object interfaceList(Long resourceId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));
		sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
		sq.setCriteria(new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceId, 0));
		sq.addSortColumn(new SortColumn("NCMResourceInterfaceInfo", "INTERFACENAME", true));
		List interfaces = new ArrayList();
		Iterator rows = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMResourceInterfaceInfo");
		String[][] keys = { { "Name", "INTERFACENAME" }, { "Description", "DESCRIPTION" }, { "IPAddress", "IPADDRESS" }, { "Netmask", "IFNETMASK" },
				{ "Type", "IFTYPE" }, { "AdminStatus", "IFADMINSTATUS" }, { "OperStatus", "IFOPERSTATUS" }, { "InSpeed", "IFINSPEED" },
				{ "OutSpeed", "IFOUTSPEED" }, { "MACAddress", "IFMACADDR" } };
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			Map each = new LinkedHashMap();
			for (String[] key : keys) {
				Object value = row.get(key[1]);
				// Null or empty values show the NA text.
				each.put(key[0], value == null || "".equals(value) ? NmsUtil.GetString("jsp.commonstr.NA") : value);
			}
			interfaces.add(each);
		}
		return interfaces;
	}

	/** The IPv4 address of the device (of its primary interface first); null when it has none. */
	public String ipAddrforResId(Long resourceId) {
		SelectQuery sq = getDeviceAddressQuery();
		sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
		// Descending ISPRIMARY puts true first, so the primary address answers when there is one.
		sq.addSortColumn(new SortColumn("NEInterface", "ISPRIMARY", false));
		try {
			return NCMServerUtil.readQuery(sq, ds -> ds.next() ? (String) ds.getValue("ADDRESS") : null);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the address of device " + resourceId, e);
		}
	}

	/** Whether the SHA-256 of the file (hex) is the given checksum, ignoring case; false for a missing
	 *  file or checksum. */
	public boolean isCheckSumMatch(File file, String checkSum) {
		if (file == null || !file.isFile() || checkSum == null) {
			return false;
		}
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			// Reads until the stream ends. Only the bytes read are digested.
			for (int n; (n = in.read(buffer)) > 0;) {
				digest.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				// Lower-case hex, two digits a byte, so SHA-256's 32 bytes give 64 characters.
				hex.append(String.format("%02x", b));
			}
			// Compared trimmed and in any case, so an upper-case checksum matches.
			return hex.toString().equalsIgnoreCase(checkSum.trim());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot compute the checksum of " + file, e);
			return false;
		}
	}

	/** True when the user (not an administrator) may not see one of the resources: a Long, a list or array of ids. */
	public boolean isResourceAccessRestricted(Object resourceIds, Long userId) {
		NCMUserMgmtUtil userMgmt;
		try {
			userMgmt = NCMUserMgmtUtil.getInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot check the devices of user " + userId, e);
		}
		if (resourceIds == null) {
			// No ids means nothing is restricted.
			return false;
		}
		if (resourceIds instanceof Long) {
			return userMgmt.isResourceAccessRestricted((Long) resourceIds, userId);
		}
		List<Long> ids = new ArrayList<Long>();
		for (Object id : (List) getAsList(resourceIds)) {
			// Numbers and numeric texts become Longs. A non-numeric text throws.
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
			// false: the value is compared in any case, so "Core" clashes with "core".
			Criteria cri = new Criteria(new Column(tableName, columnName), value, 0, false);
			if (idColumn != null && id != null) {
				// Comparator 1 is not-equal, so the row being edited does not clash with itself.
				cri = cri.and(new Criteria(new Column(tableName, idColumn), id, 1));
			}
			return NCMLookupUtil.getInstance().getPersistence().get(tableName, cri).isEmpty();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot check " + tableName + "." + columnName, e);
			// A failure answers not unique, so the caller refuses instead of allowing a duplicate.
			return false;
		}
	}

	/** True when no label has the name (case-insensitive). */
	public boolean isUniqueLabel(String labelName) {
		return isUniqueColumn("NCMLabel", "LABEL_NAME", labelName);
	}

	/** The current (latest) version (NCMVersion.VERSION_ID) of each configuration file of the resources. */
	public SelectQuery labelCurrConfigQuery(List resourceIds) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFileMaxVersion", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.addJoin(new Join("NCMConfigFileMaxVersion", "NCMVersion", new String[] {"MAX_VERSION_ID"}, new String[] {"VERSION_ID"}, 2));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		// Null resourceIds give an empty IN list.
		Object[] ids = resourceIds != null ? resourceIds.toArray() : new Long[0];
		sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), ids, 8));
		sq.addSortColumn(new SortColumn(new Column("NCMVersion", "VERSION_ID"), true));
		return sq;
	}

	/** The label's place on the configuration file (NCMConfigFileVersionLabel) and, for the label that marks the
	 *  baseline, the file's baseline (NCMConfigFileBaselineVersion). */
	public SelectQuery labelCurrConfigQuery2(Long fileId, Long labelId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersionLabel"));
		// Left join on both file and label: the baseline row is present only when this label is
		// the file's baseline label.
		sq.addJoin(new Join("NCMConfigFileVersionLabel", "NCMConfigFileBaselineVersion",
				new String[] {"FILE_ID", "LABEL_ID"}, new String[] {"FILE_ID", "LABEL_ID"}, 1));
		sq.addSelectColumn(new Column("NCMConfigFileVersionLabel", "*"));
		sq.addSelectColumn(new Column("NCMConfigFileBaselineVersion", "*"));
		sq.setCriteria(new Criteria(new Column("NCMConfigFileVersionLabel", "FILE_ID"), fileId, 0)
				.and(new Criteria(new Column("NCMConfigFileVersionLabel", "LABEL_ID"), labelId, 0)));
		return sq;
	}

	/**
	 * Manages the devices (ManagedStateHolder.MANAGED) after the licence check for those not yet
	 * managed (DeviceMgmtUtils.doLC); answers isSuccess and statusMsg (ncm.ResourceEnableSuccess, the
	 * licence or other failure text), the transaction marked for rollback on failure.
	 */
	public Map manageDevice(Long[] resourceIds) throws Exception {
		return setManagedState(resourceIds, true, "ncm.ResourceEnableSuccess");
	}

	/** (Un)manages the devices whose managed state differs, managing licence-checked first, and saves their status (NCMResourceStateHolder). */
	private Map setManagedState(Long[] resourceIds, boolean managed, String msgKey) throws Exception {
		Map result = new HashMap();
		boolean isSuccess = true;
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			// Only devices whose MANAGED differs from the target are read, so devices already in
			// that state use no licence and are not written.
			DataObject dobj = persistence.get("ManagedStateHolder",
					new Criteria(new Column("ManagedStateHolder", "RESOURCEID"), resourceIds, 8).and(new Column("ManagedStateHolder", "MANAGED"), Boolean.valueOf(managed), 1));
			// For example, 5 devices asked with 2 already managed give 3 changing.
			int changing = dobj.size("ManagedStateHolder");
			if (changing > 0) {
				if (managed) {
					// The licence check covers only the changing devices. A refusal throws before
					// anything is written.
					DeviceMgmtUtils.getInstance().doLC(changing);
				}
				dobj.set("ManagedStateHolder", "MANAGED", Boolean.valueOf(managed));
				persistence.update(dobj);
			}
			// The resource state is updated for every device given, changed or not.
			DataObject stateDO = SelectQueryNotificationUtil.getInstance().updateManagedResourceStateHolder(resourceIds, managed);
			if (stateDO != null) {
				persistence.update(stateDO);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot change the managed state of the devices", e);
			String errorKey = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
			// A key for the specific failure when there is one, otherwise the success key turned
			// into its failure form.
			msgKey = errorKey != null ? errorKey : NCMClientUtil.removeSuccessWithFailure(msgKey);
			isSuccess = false;
			try {
				NCMClientUtil.markTransactionForRollback();
			} catch (IllegalStateException noTransaction) {
				// outside a transaction (a GET) nothing was written after the failure
			}
		}
		result.put("isSuccess", isSuccess);
		result.put("statusMsg", NmsUtil.GetString(msgKey));
		// Licence counts are refreshed after success and failure alike.
		LicenseFrameWorkAPI.getInstance().loadAvailableCountCache();
		DeviceMgmtUtils.getInstance().updateLCDetails();
		return result;
	}

	/** Limits the device query to the page (1-based, pageSize devices) and puts PAGE_NO, PAGE_SIZE, TOTAL_RECORDS and TOTAL_PAGES into details. */
	public void processInvReportPAging(SelectQuery sq, int pageNumber, int pageSize, HashMap details) {
		Connection conn = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			int total = getResultCount(sq, new Column("NCMDevices", "RESOURCEID"), conn);
			// A page size below 1 is taken as 1.
			int size = Math.max(pageSize, 1);
			int pages = (total + size - 1) / size;
			// The page is kept between 1 and the last page: page 9 with 45 records at 10 gives
			// page 5.
			int page = Math.max(1, Math.min(pageNumber, Math.max(pages, 1)));
			details.put("PAGE_NO", page);
			details.put("PAGE_SIZE", size);
			details.put("TOTAL_RECORDS", total);
			details.put("TOTAL_PAGES", pages);
			// Page 5 at 10 a page starts at row 41.
			sq.setRange(new Range((page - 1) * size + 1, size));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot page the inventory report", e);
		} finally {
			NCMServerUtil.closeConnection(conn);
		}
	}

	/**
	 * Removes the devices of DEVICE_IDS (Long[]) from the inventory: their config files with all
	 * versions, their drafts, their SNMP connection specs, their interface resources and topology
	 * rows, and the devices themselves (with every NCM row of theirs), each audited for LoginName
	 * from IpAddr. Answers isSuccess and statusMsg (ncm.ResourceRemoveSuccess or its failure text,
	 * the transaction then marked for rollback).
	 */
	public Map removeDevice(HashMap details) throws Exception {
		// DEVICE_IDS must be a Long[]. Any other type throws ClassCastException before the try,
		// with nothing deleted.
		Long[] ids = (Long[]) details.get("DEVICE_IDS");
		String loginName = (String) details.get("LoginName");
		String msgKey = "ncm.ResourceRemoveSuccess";
		boolean isSuccess = true;
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		try {
			List names = new ArrayList();
			for (Long id : ids) {
				// Names are read before deleting, for the audit entries written at the end.
				names.add(NCMClientUtil.getInstance().getResourceName(id));
			}
			// config files and their versions
			SelectQuery files = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
			files.addSelectColumn(new Column("NCMResourceConfigFile", "FILE_ID"));
			files.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), ids, 8));
			// File ids are read before the files go, since the versions are found through them.
			List fileIds = getFirstColumnValues(files);
			SelectQuery versions = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
			versions.addSelectColumn(new Column("NCMConfigFileVersion", "VERSION_ID"));
			versions.setCriteria(new Criteria(new Column("NCMConfigFileVersion", "FILE_ID"), fileIds.toArray(), 8));
			List versionIds = getFirstColumnValues(versions);
			persistence.delete(new Criteria(new Column("NCMConfigFile", "FILE_ID"), fileIds.toArray(), 8));
			// The versions are deleted by the ids read above.
			persistence.delete(new Criteria(new Column("NCMVersion", "VERSION_ID"), versionIds.toArray(), 8));
			// drafts of the devices
			SelectQuery drafts = new SelectQueryImpl(new Table("NCMResourceDraft"));
			drafts.addSelectColumn(new Column("NCMResourceDraft", "DRAFT_ID"));
			drafts.setCriteria(new Criteria(new Column("NCMResourceDraft", "RESOURCEID"), ids, 8));
			persistence.delete(new Criteria(new Column("NCMDraft", "DRAFT_ID"), getFirstColumnValues(drafts).toArray(), 8));
			// SNMP connection specs (with their IPParameters and ResourceConnection rows)
			SelectQuery specs = new SelectQueryImpl(new Table("ResourceConnection"));
			specs.addSelectColumn(new Column("ResourceConnection", "CONNECTIONSPECID"));
			specs.setCriteria(new Criteria(new Column("ResourceConnection", "RESOURCEID"), ids, 8));
			// The spec's ConnectionID is matched to CONNECTIONSPECID of ResourceConnection.
			persistence.delete(new Criteria(new Column("SnmpConnectionSpec", "ConnectionID"), getFirstColumnValues(specs).toArray(), 8));
			// interface resources and their addresses
			SelectQuery interfaces = new SelectQueryImpl(new Table("NEComponent"));
			interfaces.addJoin(new Join("NEComponent", "NEInterface", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
			interfaces.addSelectColumn(new Column("NEComponent", "RESOURCEID"));
			interfaces.addSelectColumn(new Column("NEInterface", "NEINTERFACEADDRESSID"));
			interfaces.setCriteria(new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), ids, 8));
			// The join gives the interface ids first. With RESOURCEID removed, the same query then
			// reads the address ids.
			List interfaceIds = getFirstColumnValues(interfaces);
			interfaces.removeSelectColumn(new Column("NEComponent", "RESOURCEID"));
			List addressIds = getFirstColumnValues(interfaces);
			persistence.delete(new Criteria(new Column("NEComponent", "RESOURCEID"), interfaceIds.toArray(), 8));
			persistence.delete(new Criteria(new Column("IPv4Address", "ADDRESSID"), addressIds.toArray(), 8));
			List resources = new ArrayList(Arrays.asList(ids));
			// Interface resources are removed from these tables along with the devices.
			resources.addAll(interfaceIds);
			for (String table : new String[] { "NetworkElement", "ManagedStateHolder", "NEDetails", "ManagedResource", "NENetwork", "AlarmStateHolder",
					"ResourceContainer", "ResourceContainee" }) {
				persistence.delete(new Criteria(new Column(table, "RESOURCEID"), resources.toArray(), 8));
			}
			persistence.delete(new Criteria(new Column("NEContext", "NETWORKELEMENTID"), ids, 8));
			// The NCMDevices rows go last, the interfaces' IF_ rows among them.
			persistence.delete(new Criteria(new Column("NCMDevices", "RESOURCEID"), resources.toArray(), 8));
			String ipAddress = (String) details.get("IpAddr");
			// One audit entry per device name.
			for (Object name : names) {
				ImportUsersUtil.userAudit(loginName, "N/A", ipAddress, NmsUtil.GetString("ncm.mid.Delete_Devices"),
						MessageFormat.format(NmsUtil.GetString("ncm.deletedevice.deletedby"), name, loginName));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot remove the devices", e);
			msgKey = "ncm.ResourceRemoveFailure";
			isSuccess = false;
			try {
				NCMClientUtil.markTransactionForRollback();
			} catch (IllegalStateException noTransaction) {
				// outside a transaction (a GET) the rows deleted before the failure stay deleted
			}
		}
		Map result = new HashMap();
		result.put("isSuccess", isSuccess);
		result.put("statusMsg", NmsUtil.GetString(msgKey));
		return result;
	}

	/** The ids of the group's devices that the user sees (empty for an unknown group). */
	public List resourceIdforDG(Long dgId, Long userId) {
		Long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dgId);
		return new ArrayList(getResourceIdsUsingSQForUser(queryId, userId).keySet());
	}

	/** The ids of the devices the user sees in the groups named by DEVICE_GROUP_ID (ids separated by commas), each once. */
	public List resourceIdforDG(ApiRequestParams params) {
		List resourceIds = new ArrayList();
		String[] dgIds = getAsStringArray(params.request.getParameter("DEVICE_GROUP_ID"));
		if (dgIds != null) {
			for (String dgId : dgIds) {
				// Group ids must be numeric. A device in two groups is listed once.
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

	/**
	 * Moves the label (BASELINE as a rule) of the version's file to the version; with baseline the
	 * file's baseline version moves with it, as labelling BASELINE does.
	 */
	public void setAsBaseline(Long versionId, boolean baseline, String labelName) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// Label and file are looked up by name and by version. An unknown one gives a null id.
		Long labelId = (Long) persistence.get("NCMLabel", new Criteria(new Column("NCMLabel", "LABEL_NAME"), labelName, 0)).getFirstValue("NCMLabel", "LABEL_ID");
		Long fileId = (Long) persistence.get("NCMConfigFileVersion", new Criteria(new Column("NCMConfigFileVersion", "VERSION_ID"), versionId, 0)).getFirstValue("NCMConfigFileVersion", "FILE_ID");
		DataObject dObj = persistence.get(labelCurrConfigQuery2(fileId, labelId));
		// The file already has this label, so it moves to the version.
		if (dObj.getRows("NCMConfigFileVersionLabel").hasNext()) {
			Row row = dObj.getFirstRow("NCMConfigFileVersionLabel");
			row.set("VERSION_ID", versionId);
			dObj.updateRow(row);
			// The baseline moves only when the file's baseline row belongs to this label (see
			// labelCurrConfigQuery2).
			if (baseline && dObj.containsTable("NCMConfigFileBaselineVersion")) {
				Row baselineRow = dObj.getFirstRow("NCMConfigFileBaselineVersion");
				baselineRow.set("VERSION_ID", versionId);
				dObj.updateRow(baselineRow);
			}
			persistence.update(dObj);
			return;
		}
		// The first label of this name on the file: new rows are added.
		DataObject addDO = persistence.constructDataObject();
		Row row = new Row("NCMConfigFileVersionLabel");
		row.set("FILE_ID", fileId);
		row.set("VERSION_ID", versionId);
		row.set("LABEL_ID", labelId);
		addDO.addRow(row);
		if (baseline) {
			Row baselineRow = new Row("NCMConfigFileBaselineVersion");
			baselineRow.set("FILE_ID", fileId);
			baselineRow.set("VERSION_ID", versionId);
			baselineRow.set("LABEL_ID", labelId);
			addDO.addRow(baselineRow);
		}
		persistence.add(addDO);
	}

	/** Binds the values to the statement's parameters 1, 2, ... in order. */
	public void setValues(PreparedStatement stmt, List values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			// JDBC parameters start at 1.
			stmt.setObject(i + 1, values.get(i));
		}
	}

	/**
	 * Marks the backup of the devices in progress, as a bulk backup does, then backs up each device
	 * in a task of its own on the shared scheduler, so the caller does not wait; msg is the
	 * annotation of the new versions.
	 */
	public void splitAndExecuteBackup(Long[] resourceIds, String loginName, String msg) throws Exception {
		// Every device is marked in progress before any task runs, so the state shows at once.
		DeviceMgmtUtils.getInstance().setInprogressStatusForOperation(resourceIds, loginName, "Backup");
		for (final Long resourceId : resourceIds) {
			// Each device runs on its own task. A failure is logged and does not stop the others,
			// and the call returns before the backups finish.
			NCMClientUtil.getInstance().getScheduledExecutor().execute(() -> {
				try {
					DeviceMgmtUtils.getInstance().backupConfiguration(resourceId, loginName, "NCM User: " + loginName, msg);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Backup of " + resourceId + " failed", e);
				}
			});
		}
	}

	/** Unmanages the devices (ManagedStateHolder.MANAGED false); answers isSuccess and statusMsg (ncm.ResourceDisableSuccess). */
	public Map unManageDevice(Long[] resourceIds) throws Exception {
		return setManagedState(resourceIds, false, "ncm.ResourceDisableSuccess");
	}

	/** Updates the custom terminal device of the request's deviceID; false when the user may not change it. */
	public boolean updateCustomTerminalDevice(HttpServletRequest request, String userName) throws Exception {
		return CustomTerminalDevices.getInstance().updateDevice(request, userName);
	}

	/** Renames a custom terminal device group; false when unknown or the name is taken. */
	public boolean updateCustomTerminalDeviceGroup(String groupId, String name) throws Exception {
		return CustomTerminalDevices.getInstance().updateGroup(groupId, name);
	}

	/**
	 * Names the device after the DNS name of its IP address (NCMDevices.RESOURCENAME); a device
	 * whose address has no DNS name keeps its name. An unknown device throws NCMException.
	 */
	public void updateDNSName(String resourceId) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.get(getDeviceAddressDOQuery(Long.valueOf(resourceId)));
		Row device = dobj.getFirstRow("NCMDevices");
		Row address = dobj.getFirstRow("IPv4Address");
		if (device == null || address == null) {
			// A device without an address is treated as unknown.
			throw new NCMException("No device with the id " + resourceId);
		}
		String ipAddress = (String) address.get("ADDRESS");
		String dnsName = NCMServerUtil.reverseDns(ipAddress);
		// No DNS name, a lookup that answers the address itself, or the current name: nothing
		// changes.
		if (dnsName != null && !dnsName.equals(ipAddress) && !dnsName.equals(device.get("RESOURCENAME"))) {
			device.set("RESOURCENAME", dnsName);
			dobj.updateRow(device);
			persistence.update(dobj);
			LOGGER.log(Level.INFO, "Device {0} ({1}) is now named {2}",
					new Object[] { resourceId, ipAddress, dnsName });
		}
	}

	/** The device's NCMDevices, NetworkElement, NEInterface and IPv4Address rows (its interface resource's NCMDevices row not among them). */
	private SelectQuery getDeviceAddressDOQuery(Long resourceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		String[] res = new String[] { "RESOURCEID" };
		addAddressJoins(sq, 2);
		// Left join, so a device without a NetworkElement row still loads.
		sq.addJoin(new Join("NCMDevices", "NetworkElement", res, res, 1));
		for (String table : new String[] { "NCMDevices", "NetworkElement", "NEInterface", "IPv4Address" }) {
			sq.addSelectColumn(new Column(table, "*"));
		}
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0));
		return sq;
	}

	/** Narrows the device query to the devices of the group that the user may see. */
	public void updateDeviceGroupFilter(SelectQuery sq, long dgId, Long userId) {
		List ids = resourceIdforDG(dgId, userId);
		Long[] resourceIds = new Long[ids.size()];
		for (int i = 0; i < resourceIds.length; i++) {
			resourceIds[i] = Long.valueOf(ids.get(i).toString());
		}
		Criteria group = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds, 8);
		// AND-ed with the query's criteria. A group with no visible devices selects none.
		sq.setCriteria(sq.getCriteria() == null ? group : sq.getCriteria().and(group));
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
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Criteria profileCri = new Criteria(new Column("NCMSharedProfile", "PROFILEID"), profileId, 0)
					.and(new Criteria(new Column("NCMSharedProfile", "ISSNMPPROFILE"), Boolean.TRUE, 0));
			// An unknown id, or a profile that is not an SNMP profile, leaves every mapping as it
			// was.
			if (persistence.get("NCMSharedProfile", profileCri).isEmpty()) {
				LOGGER.log(Level.WARNING, "No SNMP profile " + profileId);
				return false;
			}
			Long[] ids = new Long[resourceIds.length];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = resourceIds[i];
			}
			Criteria resCri = new Criteria(new Column("NCMDeviceToSNMPMapping", "RESOURCEID"), ids, 8);
			DataObject mapping = persistence.get("NCMDeviceToSNMPMapping", resCri);
			// The devices' old mappings are deleted before the new ones are added, so each device
			// ends with one.
			mapping.deleteRows("NCMDeviceToSNMPMapping", resCri);
			persistence.update(mapping);
			mapping = persistence.constructDataObject();
			for (Long id : ids) {
				Row row = new Row("NCMDeviceToSNMPMapping");
				row.set("RESOURCEID", id);
				row.set("PROFILEID", profileId);
				mapping.addRow(row);
			}
			persistence.add(mapping);
			return true;
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot map the devices to SNMP profile " + profileId, e);
		}
	}

	/**
	 * Reads the device's sysObjectID at host with the SNMP settings cred (as
	 * getCredentialMapFromSNMPProfile gives them) and records it: NCMDeviceSysoidMapping, and
	 * NEDetails.SYSTEMOBJECTID when the device has its row. False when no value came.
	 */
	public boolean updateDeviceSysOIDMapping(long resourceId, String host, HashMap cred) throws Exception {
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		String sysOID;
		try {
			SNMPUtil snmp = SNMPUtil.getInstance();
			// port must be numeric text. 161 is the default getCredentialMapFromSNMPProfile gives.
			int port = Integer.parseInt(String.valueOf(cred.get("port")).trim());
			// VER_TYPE "3" uses v3 settings. Any other value uses the read community.
			if ("3".equals(cred.get("VER_TYPE"))) {
				// Timeout 5 and 1 retry are fixed here, not taken from the profile.
				snmp.initSnmpV3Target(target, host, port, 5, 1, cred);
			} else {
				snmp.initSnmpV1Target(target, host, port, (String) cred.get("community"), 5, 1);
			}
			target.setObjectID(SNMPUtil.SYSOBJECTID_OID);
			sysOID = snmp.snmpGet(target);
		} finally {
			// The target goes back to the factory whether the get succeeded or threw.
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
		if (sysOID == null || sysOID.trim().isEmpty()) {
			return false;
		}
		// Recorded only when a value came back.
		NCMServerUtil.setRowValue("NCMDeviceSysoidMapping", "SYSOID", sysOID, "RESOURCEID", resourceId);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject details = persistence.get("NEDetails", new Criteria(new Column("NEDetails", "RESOURCEID"), resourceId, 0));
		Row neRow = details.getFirstRow("NEDetails");
		// A device without an NEDetails row keeps only the mapping.
		if (neRow != null) {
			neRow.set("SYSTEMOBJECTID", sysOID);
			details.updateRow(neRow);
			persistence.update(details);
		}
		return true;
	}

	/** The download name of a firmware vulnerability report: the title of its vulReportType (cve, device, version), else of the view. */
	public String updateFirmVulnFileName(String vulReportType, String viewName) {
		// Types compare in any case. An unknown type uses viewName.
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
		// Parsed outside the try, so a bad time throws the parser's ParseException before anything
		// changes.
		Timestamp next = new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(nextRunTime).getTime());
		String scheduleName = "NCMFirmwareVulnerabilitydetails";
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Scheduler scheduler = Scheduler.getInstance();
			Criteria nameCri = new Criteria(new Column("Schedule", "SCHEDULE_NAME"), scheduleName, 0);
			DataObject schedule = persistence.get(Arrays.asList("Schedule", "Calendar"), nameCri);
			// A schedule without a calendar is removed and made again as a daily one.
			if (!schedule.containsTable("Calendar")) {
				if (schedule.containsTable("Schedule")) {
					scheduler.removeSchedule((Long) schedule.getFirstValue("Schedule", "SCHEDULE_ID"));
				}
				schedule = new WritableDataObject();
				Row scheduleRow = new Row("Schedule");
				scheduleRow.set("SCHEDULE_NAME", scheduleName);
				schedule.addRow(scheduleRow);
				Row calendarRow = new Row("Calendar");
				// The calendar row takes the new schedule's id before createSchedule adds both
				// rows.
				calendarRow.set("SCHEDULE_ID", scheduleRow.get("SCHEDULE_ID"));
				calendarRow.set("REPEAT_FREQUENCY", "daily");
				// TIME_OF_DAY is minutes after midnight, so 90 is 01:30.
				calendarRow.set("TIME_OF_DAY", (long) timeOfDayMins);
				calendarRow.set("UNIT_OF_TIME", "minutes");
				schedule.addRow(calendarRow);
				scheduler.createSchedule(schedule);
				DataObject taskInput = new WritableDataObject();
				taskInput.addRow(new Row("Task_Input"));
				scheduler.scheduleTask(scheduleName, "NCMFirmwareVulnerabilityUpdate", NCMFirmVulnManager.class.getName(), taskInput);
			} else {
				Row calendarRow = schedule.getFirstRow("Calendar");
				calendarRow.set("TIME_OF_DAY", (long) timeOfDayMins);
				calendarRow.set("UNIT_OF_TIME", "minutes");
				schedule.updateRow(calendarRow);
				scheduler.updateSchedule(schedule);
			}
			// The next run is set directly on the task input of the named schedule.
			try (Connection conn = RelationalAPI.getInstance().getConnection();
					PreparedStatement ps = conn.prepareStatement("UPDATE Task_Input SET SCHEDULE_TIME = ? WHERE SCHEDULE_ID = (SELECT SCHEDULE_ID FROM Schedule WHERE SCHEDULE_NAME = ?)")) {
				ps.setTimestamp(1, next);
				ps.setString(2, scheduleName);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot change the vulnerability update schedule", e);
			// Any failure is reported as a ParseException, with the cause attached.
			ParseException pe = new ParseException("Cannot change the schedule " + scheduleName + ": " + e, 0);
			pe.initCause(e);
			throw pe;
		}
	}

	/**
	 * Gives the device the IP address its name (NCMDevices.RESOURCENAME) resolves to, where the
	 * address is kept: IPv4Address, its interface (NEInterface name, the "IF_" resource name), the
	 * network element's name, the SNMP connection's RemoteHost and the CLI RemoteHost; the change is
	 * audited for userName. A name that does not resolve, or to the same address, changes nothing;
	 * an unknown device throws NCMException.
	 */
	public void updateIpAddress(String resourceId, String userName) throws Exception {
		Long resId = Long.valueOf(resourceId);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.get(getDeviceAddressDOQuery(resId));
		Row device = dobj.getFirstRow("NCMDevices");
		Row address = dobj.getFirstRow("IPv4Address");
		if (device == null || address == null) {
			throw new NCMException("No device with the id " + resourceId);
		}
		String name = (String) device.get("RESOURCENAME");
		String oldIp = (String) address.get("ADDRESS");
		String newIp;
		try {
			// The device's name is resolved. A name that does not resolve changes nothing.
			newIp = DiscoveryUtil.getIpAddress(name);
		} catch (UnknownHostException e) {
			LOGGER.log(Level.INFO, "The name {0} of device {1} does not resolve", new Object[] { name, resourceId });
			return;
		}
		// The same address: nothing is updated or audited.
		if (newIp.equals(oldIp)) {
			return;
		}
		address.set("ADDRESS", newIp);
		dobj.updateRow(address);
		Row neInterface = dobj.getFirstRow("NEInterface");
		// The interface is named after its address, so it follows the address.
		neInterface.set("INTERFACENAME", newIp);
		dobj.updateRow(neInterface);
		Row element = dobj.getFirstRow("NetworkElement");
		if (element != null) {
			element.set("NETWORKELEMENTNAME", newIp);
			dobj.updateRow(element);
		}
		persistence.update(dobj);
		// The interface's own NCMDevices row is renamed "IF_" plus the new address, as addDevice
		// names it.
		DataObject interfaceDO = persistence.get("NCMDevices", new Criteria(new Column("NCMDevices", "RESOURCEID"), neInterface.get("RESOURCEID"), 0));
		if (!interfaceDO.isEmpty()) {
			interfaceDO.set("NCMDevices", "RESOURCENAME", "IF_" + newIp);
			persistence.update(interfaceDO);
		}
		DataObject specDO = NCMCredentialUtil.getInstance().getSnmpConnectionSpec(resId);
		// Devices without SNMP or CLI specs skip those updates.
		if (specDO.containsTable("IPParameters")) {
			specDO.set("IPParameters", "RemoteHost", newIp);
			persistence.update(specDO);
		}
		DataObject cliDO = NCMCredentialUtil.getInstance().getCLIConnectionSpec(resId);
		Row remoteHost = cliDO.getRow("CLITransportParameters", new Criteria(new Column("CLITransportParameters", "PropertyName"), "RemoteHost", 0));
		if (remoteHost != null) {
			remoteHost.set("PropertyValue", newIp);
			cliDO.updateRow(remoteHost);
			persistence.update(cliDO);
		}
		// No client address is known here, so the audit records N/A.
		ImportUsersUtil.userAudit(userName, "N/A", "N/A", "",
				MessageFormat.format("IP address of {0} changed from {1} to {2}", name, oldIp, newIp));
	}

	/** Replaces the stored query QUERYID by the one the form in map describes (see getSelectQuery). */
	public void updateSelectQueryInDB(HashMap map) {
		// QUERYID may be a number or numeric text.
		long queryId = Long.parseLong(String.valueOf(map.get("QUERYID")));
		try {
			DataObject selectQueryDO = QueryUtil.getSelectQueryDO(queryId);
			// The stored rows are rewritten under the same id, so device groups keep pointing at
			// the query.
			QueryUtil.updateDOWithSelectQuery(selectQueryDO, getSelectQuery(map), queryId);
			NCMLookupUtil.getInstance().getPersistence().update(selectQueryDO);
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot update select query " + queryId, e);
		}
	}

	/** The logins with their roles (ROLE_NAME, a row a role) and e-mail address (ContactDetails_EMAILID, also as EMAILID). */
	public SelectQuery userAccessReportQuery() {
		SelectQuery sq = new SelectQueryImpl(new Table("AaaLogin"));
		sq.addJoin(new Join("AaaLogin", "AaaAccount", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 2));
		sq.addJoin(new Join("AaaAccount", "AaaAuthorizedRole", new String[] { "ACCOUNT_ID" }, new String[] { "ACCOUNT_ID" }, 2));
		// Inner joins to roles: a login without a role is not listed, and one with two roles gives
		// two rows.
		sq.addJoin(new Join("AaaAuthorizedRole", "AaaRole", new String[] { "ROLE_ID" }, new String[] { "ROLE_ID" }, 2));
		sq.addJoin(new Join("AaaLogin", "AaaUserContactInfo", new String[] { "USER_ID" }, new String[] { "USER_ID" }, 1));
		sq.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[] { "CONTACTINFO_ID" }, new String[] { "CONTACTINFO_ID" }, 1));
		sq.addSelectColumn(new Column("AaaLogin", "LOGIN_ID"));
		sq.addSelectColumn(new Column("AaaLogin", "NAME"));
		sq.addSelectColumn(new Column("AaaRole", "NAME", "ROLE_NAME"));
		sq.addSelectColumn(new Column("AaaContactInfo", "EMAILID", "ContactDetails_EMAILID"));
		// The e-mail is selected under two aliases, for callers that read either name.
		sq.addSelectColumn(new Column("AaaContactInfo", "EMAILID", "EMAILID"));
		return sq;
	}

	/**
	 * Reads a custom column file: one "IP address,value 1,value 2,value 3" line per device (values
	 * may be left out at the end; blank lines and a heading line are skipped). isSuccess, statusMsg
	 * and FILE_CONTENT, the three values joined by "?" (a missing one as the NA text) by IP address.
	 */
	public HashMap validateCustomColumnFile(InputStream file) {
		// Two to four fields: the address and one to three values.
		HashMap result = readDeviceFile(file, 2, 4);
		HashMap<String, String> content = (HashMap<String, String>) result.get("FILE_CONTENT");
		if (content != null) {
			String na = NmsUtil.GetString("jsp.commonstr.NA");
			for (Map.Entry<String, String> entry : content.entrySet()) {
				// -1 keeps trailing empty values so each value stays in its position.
				String[] values = entry.getValue().split(",", -1);
				StringBuilder joined = new StringBuilder();
				for (int i = 0; i < 3; i++) {
					String value = i < values.length ? values[i].trim() : "";
					// For example, "a,,c" gives "a?NA?c" and "a" gives "a?NA?NA", NA being the NA
					// text.
					joined.append(i > 0 ? "?" : "").append(value.isEmpty() ? na : value);
				}
				entry.setValue(joined.toString());
			}
		}
		return result;
	}

	/**
	 * The lines "IP address,field,..." of an imported device file with minFields to maxFields fields:
	 * FILE_CONTENT maps each address to the rest of its line.
	 */
	private static HashMap readDeviceFile(InputStream file, int minFields, int maxFields) {
		HashMap result = new HashMap();
		HashMap<String, String> content = new LinkedHashMap<String, String>();
		String invalid = NmsUtil.GetString("ncm.invalidFile");
		// Read as UTF-8. Closing the reader closes the caller's stream too.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(file, StandardCharsets.UTF_8))) {
			String line;
			int number = 0;
			while ((line = reader.readLine()) != null) {
				number++;
				if (line.trim().isEmpty()) {
					continue;
				}
				// -1 keeps trailing empty fields, so "ip,x," has three fields.
				String[] fields = line.split(",", -1);
				String ip = fields[0].trim().replace("\"", "");
				// Four dot-separated numbers, or a hex-and-colon IPv6 form. Octet ranges are not
				// checked.
				boolean isAddress = ip.matches("\\d{1,3}(\\.\\d{1,3}){3}") || (ip.contains(":") && ip.matches("[0-9a-fA-F:.]+"));
				// Only the first line may be a heading. A later line that is not an address fails
				// the file.
				if (number == 1 && !isAddress) {
					continue;
				}
				// The first wrong line fails the whole file, and none of the lines before it are
				// returned.
				if (!isAddress || fields.length < minFields || fields.length > maxFields || fields[1].trim().isEmpty()) {
					result.put("isSuccess", false);
					result.put("statusMsg", invalid + " (line " + number + ": " + line.trim() + ")");
					return result;
				}
				// The rest of the line after the first comma, quotes removed. A repeated address
				// keeps its last line.
				content.put(ip, line.substring(line.indexOf(',') + 1).replace("\"", "").trim());
			}
		} catch (IOException e) {
			result.put("isSuccess", false);
			result.put("statusMsg", NmsUtil.GetString("ncm.file.operationFailure"));
			return result;
		}
		// A file of only blank lines or a heading is invalid.
		if (content.isEmpty()) {
			result.put("isSuccess", false);
			result.put("statusMsg", invalid);
			return result;
		}
		result.put("isSuccess", true);
		result.put("FILE_CONTENT", content);
		return result;
	}

	/**
	 * Reads a host name file: one "IP address,host name" line per device (blank lines and a first
	 * line that is a heading are skipped). isSuccess, statusMsg (the first wrong line) and
	 * FILE_CONTENT, the new name by IP address.
	 */
	public HashMap validateImportEditHostNamesFile(InputStream file) {
		// Exactly two fields: the address and the name.
		return readDeviceFile(file, 2, 2);
	}

	/** Writes an uploaded vulnerability data file to FVDATA.dat in the data folder (emptied first):
	 *  isSuccess, and filePath on success; an empty upload is not written. */
	public HashMap writeToDumpFile(InputStream is) {
		HashMap details = new HashMap();
		details.put("isSuccess", false);
		try {
			// The data folder is emptied first, so an older file cannot be picked up.
			NCMFirmwareVulnerabilityUtil.cleanupDataFolder();
			File folder = new File(NCMFirmwareVulConstants.SQLDATAFOLDERPATH);
			folder.mkdirs();
			File dumpFile = new File(folder, NCMFirmwareVulConstants.DATA_FILE_NAME);
			// REPLACE_EXISTING overwrites the file. The size is the number of bytes copied.
			long size = Files.copy(is, dumpFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// An upload of no bytes answers isSuccess false, without filePath.
			if (size > 0) {
				details.put("isSuccess", true);
				details.put("filePath", dumpFile.getAbsolutePath());
			}
		} catch (Exception e) {
			// The stream is not closed here; the caller owns it.
			LOGGER.log(Level.SEVERE, "Cannot write the vulnerability data file", e);
		}
		return details;
	}
}
