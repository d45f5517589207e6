/*
 * Builds the data behind report file exports: column lists per view and rows as maps from column
 * title to the value as shown. getRequiredColumns gives each view either Column objects, whose
 * alias is a localized title, or plain title strings. getSelectQueryForCSV sends a few views to
 * dedicated builders and runs the rest through getViewQuery, reading each result by column name
 * and keying it by alias. The firmware vulnerability exports skip the maps: fvRows turns results
 * into string arrays and writeFVRows writes them as CSV or into an xlsx sheet. Every query is run
 * through readRows, which fills the caller's list in place.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.GenerateNetworkInventoryReport;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * The table of a report view for its files: the columns (Column objects whose alias is the column title) and the
 * rows (maps from title to the value as shown). A view's rows are narrowed by the map's RES_CRITERIA (devices),
 * CRITERIA (the backup status report) and time settings (TIME_DURATION "true" with IS_PREDEFINED and
 * PREDEFINED_TIME, or START_TIME and END_TIME).
 */
public class NCMReportCSVUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMReportCSVUtil.class.getName());
	private static final NCMReportCSVUtil INSTANCE = new NCMReportCSVUtil();

	/** The data keys of the hardware inventory rows and the keys of their titles, in column order. */
	private static final String[][] HARDWARE_COLUMNS = {
		{"HOSTNAME", "ncm.acd.Host_Name"}, {"IPADDRESS", "ncm.acd.IP_Address"}, {"DEVICETYPE", "jsp.commonstr.DeviceType"}, {"VENDOR", "ncm.acd.Vendor"},
		{"SERIES", "ncm.acd.Series"}, {"MODEL", "ncm.acd.Model"}, {"OSTYPE", "ncm.acd.OS_Type"}, {"OSVERSION", "jsp.commonstr.Version"},
		{"SYSTEMDESCRIPTION", "ncm.acd.Description"}, {"SYSTEMLOCATION", "ncm.report.SystemLocation"}, {"LASTBACKUPDATE", "ncm.acd.Last_Backup_at"},
		{"ENDOFSALEDATE", "ncm.advreport.column.end_of_sale"}, {"ENDOFSUPPORTDATE", "ncm.advreport.column.end_of_support"},
		{"MACADDRESS", "ncm.advreport.column.mac_address"}, {"IMAGEFILENAME", "ncm.advreport.column.image_file"}, {"SERIALNUMBER", "ncm.acd.Serial_No"}};

	public NCMReportCSVUtil() {
	}

	/**
	 * The class keeps only static final state, so this instance and one made with the public
	 * constructor behave alike.
	 */
	public static NCMReportCSVUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Writes the vulnerability history of the devices of the map's CRITERIA (on NCMDevices.RESOURCEID),
	 * a row per state change in the columns of FvDeviceVulnHistoryReport_RTab, as csv or into the xlsx
	 * sheet (the workbook then written out).
	 */
	public void exportDeviceVulnHistory(HashMap paramMap, String exportType, Vector headerData, OutputStream os, SXSSFWorkbook workbook, SXSSFSheet sheet) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceFirmwareHistory"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
		sq.addSelectColumn(new Column("NCMResourceFirmwareHistory", "OSVERSION"));
		sq.addSelectColumn(new Column("NCMCVEHistory", "STATE"));
		sq.addSelectColumn(new Column("NCMCVEHistory", "COMMENT"));
		sq.addSelectColumn(new Column("NCMCVEHistory", "UPDATEDTIME"));
		sq.addJoin(new Join("NCMResourceFirmwareHistory", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
		sq.addJoin(new Join("NCMResourceFirmwareHistory", "NCMResourcesVulnerabilities", new String[] { "DEVICE_INFO_ID" }, new String[] { "DEVICE_INFO_ID" }, 2));
		sq.addJoin(new Join("NCMResourcesVulnerabilities", "NCMCVEHistory", new String[] { "VULN_INFO_ID" }, new String[] { "VULN_INFO_ID" }, 2));
		sq.addJoin(new Join("NCMResourcesVulnerabilities", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" }, 2));
		// The map's CRITERIA is the only filter; an entry that is not a Criteria fails the cast,
		// which this method does not catch.
		sq.setCriteria((Criteria) paramMap.get("CRITERIA"));
		// Sorted by device name, then newest state change first, then CVE id, so each device's
		// history reads from its latest change.
		sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
		sq.addSortColumn(new SortColumn("NCMCVEHistory", "UPDATEDTIME", false));
		sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
		// The labels are the select column names that fvRows reads by name, in the column order of
		// FvDeviceVulnHistoryReport_RTab; headerData is not used, and fvRows and writeFVRows each
		// catch and log their own failures.
		writeFVRows(fvRows(sq, new String[] { "RESOURCENAME", "CVEID", "OSVERSION", "STATE", "COMMENT", "UPDATEDTIME" }, null), exportType, os, workbook, sheet);
	}

	/**
	 * Writes the firmware vulnerabilities of the user's devices (of the device group dg_id when given),
	 * a row per device and CVE in the states the grids show, narrowed by SEVERITY and isExploit, in the
	 * columns of the CVE, device and version reports, as csv or into the xlsx sheet.
	 */
	public void exportFVCveReport(HashMap paramMap, String exportType, Vector headerData, OutputStream os, SXSSFWorkbook workbook, SXSSFSheet sheet) {
		// Any failure before writeFVRows is logged and nothing is written to the stream or sheet.
		try {
			Long userId = (Long) paramMap.get("userId");
			// Starts from every device in the user's available resource map, taken by its keys.
			Collection resourceIds = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(userId).keySet();
			String dgId = (String) paramMap.get("dg_id");
			// dg_id narrows to a device group only when it is all digits and above zero: "12"
			// picks group 12, while "0", "-3" or "abc" keep the user's full device list; a digit
			// string too long for a long throws and is caught below.
			if (dgId != null && dgId.trim().matches("\\d+") && Long.parseLong(dgId.trim()) > 0) {
				DeviceChooserUtil chooser = DeviceChooserUtil.getInstance();
				// The group's device ids, resolved through the group's select query for this user,
				// replace the user's list.
				resourceIds = chooser.getAssociatedResourceIdsUsingSQForUser(chooser.getDeviceGroupSelectQueryID(Long.valueOf(dgId.trim())), userId);
			}
			SelectQuery sq = RESTApiQueryUtil.getInstance().getVulnDetailsSq(false);
			sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
			sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
			Criteria cri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceIds.toArray(), 8);
			// Combines the base query's own criteria, the device filter and the SEVERITY filter
			// from the vulnerability details criteria.
			cri = RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), cri, RESTApiQueryUtil.getInstance().getCriFirmVulnDet(null, (String) paramMap.get("SEVERITY"), userId, false));
			// The exploit ids are read even when isExploit is off, because fvRows also uses them
			// to print Yes or No in the exploit column.
			List<Long> exploits = NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(userId);
			// Boolean.valueOf on the string form: only "true" in any case turns the exploit filter
			// on; a missing key becomes "null" and counts as false.
			if (Boolean.valueOf(String.valueOf(paramMap.get("isExploit")))) {
				cri = cri.and(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), exploits.toArray(new Long[exploits.size()]), 8));
			}
			sq.setCriteria(cri);
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
			// Within each device, the highest BASESCORE2 comes first, then CVE ids in ascending
			// order.
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
			// The label order matches the column list of the firmware vulnerability views in
			// getRequiredColumns; the VULID label prints the exploit flag instead of the id.
			writeFVRows(fvRows(sq, new String[] { "RESOURCENAME", "VENDORNAME", "SERIES", "MODEL", "OSVERSION", "CVEID", "SEVERITYNAME", "BASESCORE2", "VULID", "STATE" }, exploits),
					exportType, os, workbook, sheet);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot export the firmware vulnerability report", e);
		}
	}

	/**
	 * Writes the daily fix trend rows of the map's CRITERIA (the period on NCMFVFixTrend.DATE, and the CVE),
	 * latest day first, in the columns of the fix trend reports, as csv or into the xlsx sheet.
	 */
	public void exportFvTrendReport(HashMap paramMap, String exportType, Vector headerData, OutputStream os, SXSSFWorkbook workbook, SXSSFSheet sheet) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMFVFixTrend"));
		sq.addSelectColumn(new Column("NCMFVFixTrend", "DATE"));
		sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
		sq.addSelectColumn(new Column("NCMFVFixTrend", "TOTAL_DEVICES_COUNT"));
		sq.addSelectColumn(new Column("NCMFVFixTrend", "FIXED_DEVICES_COUNT"));
		sq.addJoin(new Join("NCMFVFixTrend", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" }, 2));
		// CRITERIA carries both the period on NCMFVFixTrend.DATE and the CVE choice; nothing else
		// narrows the rows.
		sq.setCriteria((Criteria) paramMap.get("CRITERIA"));
		// Latest day first, then CVE ids in ascending order within a day.
		sq.addSortColumn(new SortColumn("NCMFVFixTrend", "DATE", false));
		sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
		writeFVRows(fvRows(sq, new String[] { "DATE", "CVEID", "TOTAL_DEVICES_COUNT", "FIXED_DEVICES_COUNT" }, null), exportType, os, workbook, sheet);
	}

	/**
	 * The rows of a firmware vulnerability export as texts, in the order of the labels: times as the
	 * client shows them, a VULID as Yes or No for whether it is one of the exploits.
	 */
	private List<String[]> fvRows(SelectQuery sq, String[] labels, List<Long> exploits) {
		// A failure partway through is logged and the rows read so far are returned, so an export
		// can be shorter than the result.
		List<String[]> rows = new ArrayList<String[]>();
		try {
			readRows(sq, rows, ds -> {
				String[] row = new String[labels.length];
				for (int i = 0; i < labels.length; i++) {
					Object v = ds.getValue(labels[i]);
					// VULID is tested by label before the Timestamp test, so the raw id is never
					// printed; with exploits null every VULID shows No.
					if ("VULID".equals(labels[i])) {
						row[i] = NmsUtil.GetString(exploits != null && exploits.contains(ds.getAsLong("VULID")) ? "jsp.commonstr.Yes" : "jsp.commonstr.No");
					} else if (v instanceof Timestamp) {
						// The DATE label, the fix trend day, goes through the vulnerability day
						// formatter on its string form; other timestamps such as UPDATEDTIME use
						// the client date format from epoch milliseconds.
						row[i] = "DATE".equals(labels[i]) ? String.valueOf(NCMFirmwareVulnerabilityUtil.getFormattedDate(v.toString()))
								: NCMClientUtil.getInstance().getFormatedDateString(((Timestamp) v).getTime());
					} else {
						// Null becomes an empty string, so writeFVRows can run its regex on every
						// cell without a null check.
						row[i] = v == null ? "" : v.toString();
					}
				}
				return row;
			});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the rows of the firmware vulnerability export", e);
		}
		return rows;
	}

	/** Makes the row of a report file from the current result. */
	interface RowReader {
		Object read(DataSet ds) throws Exception;
	}

	/** Runs the query and adds to the rows the row the reader makes of each result. */
	static void readRows(SelectQuery sq, List rows, RowReader reader) throws Exception {
		// The result of readQuery is discarded; the rows come back through the list passed in, so
		// callers keep their own List or Vector type.
		NCMServerUtil.readQuery(sq, ds -> {
			while (ds.next()) {
				// One entry per result, in the query's sort order; whatever the reader returns is
				// added, null included.
				rows.add(reader.read(ds));
			}
			return null;
		});
	}

	/** Writes the rows as csv lines (values with a comma, quote or line break quoted), or into the sheet from its second row and the workbook to the stream. */
	private void writeFVRows(List<String[]> rows, String exportType, OutputStream os, SXSSFWorkbook workbook, SXSSFSheet sheet) {
		try {
			// xlsx is used only when a workbook is also given; with exportType xlsx and no
			// workbook the rows fall through to CSV on the stream.
			if ("xlsx".equals(exportType) && workbook != null) {
				// Data starts at sheet row 1; row 0 is not touched here.
				int r = 1;
				for (String[] row : rows) {
					SXSSFRow sheetRow = sheet.createRow(r++);
					for (int i = 0; i < row.length; i++) {
						sheetRow.createCell(i).setCellValue(row[i]);
					}
				}
				// The workbook is written out and disposed here, which also releases SXSSF's
				// temporary files, so the caller must not add rows to it afterwards.
				workbook.write(os);
				workbook.dispose();
			} else {
				StringBuilder sb = new StringBuilder();
				for (String[] row : rows) {
					for (int i = 0; i < row.length; i++) {
						String v = row[i];
						// (?s) lets the dot match line breaks, so a break anywhere in the value is
						// found; for example a,"b" is written as "a,""b""".
						sb.append(i > 0 ? "," : "").append(v.matches("(?s).*[,\"\\r\\n].*") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
					}
					sb.append("\n");
				}
				// The whole CSV is built in memory and written in one call, with no header line;
				// the stream is neither flushed nor closed here.
				os.write(sb.toString().getBytes("UTF-8"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot write the firmware vulnerability export", e);
		}
	}

	/** The titles of the columns ("ColumnAlias"), or their names; a String entry stands as it is. */
	public Vector getColumnDetail(ArrayList columns, String detail) {
		// String entries, the titles of views listed without Column objects, pass through
		// unchanged, so both kinds of column list give a vector of titles; any detail other than
		// "ColumnAlias" in any case gives column names.
		Vector v = new Vector();
		for (Object o : columns) {
			if (o instanceof Column) {
				v.add("ColumnAlias".equalsIgnoreCase(detail) ? ((Column) o).getColumnAlias() : ((Column) o).getColumnName());
			} else {
				v.add(o);
			}
		}
		return v;
	}

	/**
	 * The configlet execution rows of the query with the columns (its select columns are replaced by them), keyed by
	 * the columns' titles: START_TIME as it is stored (NCMReportTxtGenerator formats it), the device response as text
	 * with its command and response marks turned into plain separators.
	 */
	public Vector getConfigletData(SelectQuery sq, Object unused, ArrayList columns) {
		Vector rows = new Vector();
		// Clears the query's select columns so that result position i+1 lines up with columns[i]
		// in the reader below.
		for (Column c : sq.getSelectColumns()) {
			sq.removeSelectColumn(c);
		}
		for (Object o : columns) {
			sq.addSelectColumn((Column) o);
		}
		try {
			readRows(sq, rows, ds -> {
				HashMap row = new HashMap();
				for (int i = 0; i < columns.size(); i++) {
					Column c = (Column) columns.get(i);
					// Values are read by 1-based position, not by name, relying on the column
					// order set just above.
					Object v = ds.getValue(i + 1);
					if (v instanceof InputStream) {
						// A stream value is read whole as UTF-8; response start marks are dropped,
						// response ends become line breaks, and each command is framed by the
						// "...****" markers before the text is trimmed.
						v = new String(((InputStream) v).readAllBytes(), StandardCharsets.UTF_8).replace("[RESPONSE_START]", "")
								.replace("[RESPONSE_END]", "\n").replace("[COMMAND_START]", "...**** ").replace("[COMMAND_END]", " ...****\n").trim();
					}
					// Keyed by the column's alias, the title, with timestamps and flags converted
					// by shown().
					row.put(c.getColumnAlias(), shown(v));
				}
				return row;
			});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while reading the configlet results", e);
		}
		return rows;
	}

	/** Runs the query: a row per result, from each select column's alias to its value. */
	public Vector getDataFromSelectQuery(SelectQuery sq, String viewName, Object unused, HashMap map) {
		Vector rows = new Vector();
		// A null query gives an empty Vector instead of an exception.
		if (sq == null) {
			return rows;
		}
		try {
			readRows(sq, rows, ds -> {
				HashMap row = new HashMap();
				// Keyed by the result column name from 1 to the column count; customReportRows and
				// configChangeRows read these maps by lowercase names such as "resourceid", so
				// they depend on the names the data set reports.
				for (int i = 1; i <= ds.getColumnCount(); i++) {
					row.put(ds.getColumnName(i), shown(ds.getValue(i)));
				}
				return row;
			});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while reading the rows of " + viewName, e);
		}
		return rows;
	}

	public ArrayList getRequiredColumns(String viewName) {
		// The same lists with an empty map; only CustomTemplateResultView passes the map on.
		return getRequiredColumns(viewName, new HashMap());
	}

	/** The columns of the view, each with its title as alias; a view without a table here has none. */
	public ArrayList getRequiredColumns(String viewName, HashMap map) {
		ArrayList c = new ArrayList();
		if (viewName == null) {
			return c;
		}
		// Column entries carry the localized title as alias; getSelectQueryForCSV reads results by
		// the column name and keys each row by that alias.
		switch (viewName) {
			case "DeviceStatusReport_RTab":
				c.add(col("NCMDevices", "RESOURCENAME", "ncm.acd.Host_Name"));
				c.add(col("IPv4Address", "ADDRESS", "ncm.acd.IP_Address"));
				c.add(col("NCMPersonality", "NCMPERSONALITY_DISPLAYNAME", "jsp.commonstr.DeviceType"));
				c.add(col("NCMResource", "MODEL", "ncm.acd.Model"));
				c.add(col("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME", "ncm.acd.Last_Backup_at"));
				c.add(col("NCMResourcesConfConflict", "ISCONFLICT", "jsp.commonstr.Conflict"));
				c.add(col("NCMResourceCompStatus", "COMPLIANCE_STATUS", "ncm.advreport.column.compliance_status"));
				break;
			case "DeviceManagementStatusReport_RTab":
				c.add(col("NCMDevices", "RESOURCENAME", "ncm.acd.Host_Name"));
				c.add(col("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME", "ncm.acd.Last_Backup_at"));
				c.add(col("NCMCredentialValidity", "VALIDITY", "ncm.acd.Credential_Status"));
				c.add(col("NCMProtocolCombination", "DISPLAYNAME", "ncm.report.Protocol"));
				c.add(col("NCMDeviceState", "STATE", "ncm.acd.Status"));
				break;
			case "OperationAuditReport_RTab":
				c.add(col("NCMDevices", "RESOURCENAME", "ncm.acd.Host_Name"));
				c.add(col("NCMOperationAudit", "OPERATIONNAME", "ncm.report.Operation"));
				c.add(col("NCMOperationAudit", "OPERATIONSTATUS", "ncm.acd.Status"));
				c.add(col("NCMOperationAudit", "INVOKEDBY", "ncm.report.InvokedBy"));
				c.add(col("NCMOperationAudit", "EXECUTEDON", "ncm.report.ExecutedOn"));
				c.add(col("NCMOperationAudit", "MESSAGE", "ncm.report.Message"));
				break;
			case "DeviceModelReport_RTab":
				c.add(col("NCMResource", "MODEL", "ncm.acd.Model"));
				// The name COUNT matches the alias that getViewQuery gives the counted RESOURCEID,
				// so the reader finds the count by this name.
				c.add(col("NCMDevices", "COUNT", "ncm.report.DeviceCount"));
				break;
			case "OSVersionReport_RTab":
				c.add(col("NCMResource", "OSVERSION", "jsp.commonstr.Version"));
				c.add(col("NCMDevices", "COUNT", "ncm.report.DeviceCount"));
				break;
			case "DeviceEOLReport_RTab":
				c.add(col("NCMDevices", "RESOURCENAME", "ncm.acd.Host_Name"));
				c.add(col("NCMDeviceEOL", "SERIES", "ncm.acd.Series"));
				c.add(col("NCMDeviceEOL", "MODEL", "ncm.acd.Model"));
				c.add(col("NCMDeviceEOL", "ENDOFSALEDATE", "ncm.advreport.column.end_of_sale"));
				c.add(col("NCMDeviceEOL", "ENDOFSUPPORTDATE", "ncm.advreport.column.end_of_support"));
				break;
			case "UserAuditReportView_RTab":
				c.add(col("NCM_UserAudit", "NAME", "ncm.report.UserName"));
				c.add(col("NCM_UserAudit", "OPERATIONTYPE", "ncm.report.Operation"));
				c.add(col("NCM_UserAudit", "REASON", "ncm.acd.Description"));
				c.add(col("NCM_UserAudit", "LASTACCESSEDTIME", "ncm.report.ExecutedOn"));
				c.add(col("NCM_UserAudit", "IPADDRESS", "ncm.acd.IP_Address"));
				break;
			case "UserAccessReport_RTab":
				c.add(col("AaaLogin", "NAME", "ncm.report.UserName"));
				c.add(col("AaaRole", "ROLE_NAME", "ncm.report.Role"));
				c.add(col("AaaContactInfo", "EMAILID", "ncm.report.EmailId"));
				break;
			case "HardwareInventoryReport_RTab":
				// Titles in HARDWARE_COLUMNS order, the same keys that hardwareRows puts into each
				// row.
				for (String[] h : HARDWARE_COLUMNS) {
					c.add(NmsUtil.GetString(h[1]));
				}
				break;
			case "BackupStatusReport_RTab":
				c.addAll(Arrays.asList(NmsUtil.GetString("ncm.acd.Host_Name"), NmsUtil.GetString("ncm.acd.IP_Address"), NmsUtil.GetString("ncm.acd.Backup_Status"),
						NmsUtil.GetString("ncm.customreports.devicetemplate"), NmsUtil.GetString("ncm.acd.Series"), NmsUtil.GetString("ncm.acd.Model"),
						NmsUtil.GetString("ncm.acd.Last_Backup_at")));
				// The probe name column is added only when the installation check passes and the
				// server role is 1.
				if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1) {
					c.add(NmsUtil.GetString("ncmee.common.probe.name"));
				}
				break;
			case "FirmwareVulnerabilityReport_RTab":
			// The four firmware views share one column list, in the label order used by
			// exportFVCveReport.
			case "FirmVulCveReport_RTab":
			case "FirmVulDeviceReport_RTab":
			case "FirmVulVersionReport_RTab":
				c.add(col("NCMDevices", "RESOURCENAME", "ncm.acd.Host_Name"));
				c.add(col("NCMVendor", "VENDORNAME", "ncm.acd.Vendor"));
				c.add(col("NCMResource", "SERIES", "ncm.acd.Series"));
				c.add(col("NCMResource", "MODEL", "ncm.acd.Model"));
				c.add(col("NCMResource", "OSVERSION", "jsp.commonstr.Version"));
				c.add(col("NCMFVVULNERABILITYDETAILS", "CVEID", "ncm.firmvuln.report.cveId"));
				c.add(col("NCMFVSeverityDetails", "SEVERITYNAME", "ncm.firmvuln.report.severity"));
				c.add(col("NCMFVVULNERABILITYDETAILS", "BASESCORE2", "ncm.firmvuln.report.baseScore"));
				c.add(col("NCMFVVULNERABILITYDETAILS", "VULID", "ncm.firmvuln.report.exploit"));
				c.add(col("VULNERABLEDEVICES", "STATE", "ncm.firmvuln.report.state"));
				break;
			case "FvFixTrendReport_RTab":
			case "FvFixTrendCveReport_RTab":
				c.add(col("NCMFVFixTrend", "DATE", "ncm.firmvuln.report.date"));
				c.add(col("NCMFVVULNERABILITYDETAILS", "CVEID", "ncm.firmvuln.report.cveId"));
				c.add(col("NCMFVFixTrend", "TOTAL_DEVICES_COUNT", "ncm.firmvuln.report.totalDevices"));
				c.add(col("NCMFVFixTrend", "FIXED_DEVICES_COUNT", "ncm.firmvuln.report.fixedDevices"));
				break;
			case "FvDeviceVulnHistoryReport_RTab":
				c.add(col("NCMDevices", "RESOURCENAME", "ncm.acd.Host_Name"));
				c.add(col("NCMFVVULNERABILITYDETAILS", "CVEID", "ncm.firmvuln.report.cveId"));
				c.add(col("NCMResourceFirmwareHistory", "OSVERSION", "jsp.commonstr.Version"));
				c.add(col("NCMCVEHistory", "STATE", "ncm.firmvuln.report.state"));
				c.add(col("NCMCVEHistory", "COMMENT", "ncm.firmvuln.report.comment"));
				c.add(col("NCMCVEHistory", "UPDATEDTIME", "ncm.firmvuln.report.updatedTime"));
				break;
			case "CustomTemplateResultView":
				// The configlet result columns come from NCMReportTxtUtil with this view's map.
				c.addAll(NCMReportTxtUtil.getInstance().getRequiredColumns(viewName, map));
				break;
			case "ConfigChangesReport_RTab":
				c.addAll(Arrays.asList(NmsUtil.GetString("ncm.acd.Host_Name"), NmsUtil.GetString("jsp.commonstr.DeviceType"), NmsUtil.GetString("ncm.acd.Model"),
						NmsUtil.GetString("ncm.Util.GraphUtil.Auth_Changes"), NmsUtil.GetString("ncm.Util.GraphUtil.Unauth_changes")));
				break;
			case "ConfigChangeTrendReport_RTab":
				c.addAll(Arrays.asList(NmsUtil.GetString("ncm.firmvuln.report.date"), NmsUtil.GetString("ncm.Util.GraphUtil.Auth_Changes"),
						NmsUtil.GetString("ncm.Util.GraphUtil.Unauth_changes")));
				break;
			case "CustomReports_RTab":
				c.add(NmsUtil.GetString("ncm.acd.Hostname"));
				// Titles in the order of the counters customReportRows fills for each device.
				for (String key : new String[]{"jsp.commonstr.Critical", "jsp.commonstr.Major", "jsp.commonstr.Warning", "jsp.commonstr.Compliant"}) {
					c.add(NmsUtil.GetString(key));
				}
				break;
			default:
				// An unknown view is logged and gets an empty list, not an exception.
				LOGGER.log(Level.WARNING, "No columns for the report view {0}", viewName);
		}
		return c;
	}

	private static Column col(String table, String column, String titleKey) {
		// The title is looked up from its key each time a list is built.
		return new Column(table, column, NmsUtil.GetString(titleKey));
	}

	/** The rows of the view (maps from column title to the value as shown). */
	public Vector getSelectQueryForCSV(String viewName, HashMap map) {
		// A null view gives an empty Vector.
		if (viewName == null) {
			return new Vector();
		}
		try {
			// RES_CRITERIA counts only when it is a Criteria; anything else is treated as null.
			Criteria res = map.get("RES_CRITERIA") instanceof Criteria ? (Criteria) map.get("RES_CRITERIA") : null;
			switch (viewName) {
				case "HardwareInventoryReport_RTab":
					return hardwareRows(res);
				case "BackupStatusReport_RTab":
					// The backup status rows come from NCMReportPdfUtil using the whole map, with
					// its CRITERIA, not from res.
					return new NCMReportPdfUtil().getBackupStatusFileExportData(map);
				case "CustomReports_RTab":
					return customReportRows(res, map);
				case "ConfigChangesReport_RTab":
				case "ConfigChangeTrendReport_RTab":
					return configChangeRows(viewName, res, map);
				case "CustomTemplateResultView":
					SelectQuery configlets = RESTApiQueryUtil.getInstance().getConfigletResultQueryforCSV();
					// EXECUTION_ID is used as the map holds it; an optional RESOURCEID, parsed
					// from its string form, narrows the results to one device.
					Criteria execution = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), map.get("EXECUTION_ID"), 0);
					if (map.get("RESOURCEID") != null) {
						execution = execution.and(new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"), Long.valueOf(map.get("RESOURCEID").toString()), 0));
					}
					configlets.setCriteria(execution);
					// The second argument is unused; the columns are this view's list.
					Vector runs = getConfigletData(configlets, null, getRequiredColumns(viewName, map));
					String invokedOn = NmsUtil.GetString("jsp.commonstr.InvokedOn");
					// InvokedOn is kept raw by shown() and formatted here from epoch milliseconds;
					// each run must hold a Long under that title.
					for (Object run : runs) {
						((Map) run).put(invokedOn, NCMClientUtil.getInstance().getFormatedDateString((Long) ((Map) run).get(invokedOn)));
					}
					return runs;
				default:
			}
			// Views without a case above use getViewQuery; one it doesn't build, such as the
			// firmware vulnerability views, gives null and so an empty result.
			SelectQuery sq = getViewQuery(viewName, res, map);
			if (sq == null) {
				return new Vector();
			}
			ArrayList columns = getRequiredColumns(viewName, map);
			Vector rows = new Vector();
			readRows(sq, rows, ds -> {
				HashMap row = new HashMap();
				for (Object o : columns) {
					Column c = (Column) o;
					Object v = ds.getValue(c.getColumnName());
					if ("LASTBACKUPOPERATIONTIME".equals(c.getColumnName())) {
						// A null or non-positive backup time means the device was never backed up;
						// 0 shows the Not Backed Up text, while a positive value such as 5000 is
						// formatted as a date.
						v = v == null || ((Number) v).longValue() <= 0 ? NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up") : NCMClientUtil.getInstance().getFormatedDateString(((Number) v).longValue());
					}
					row.put(c.getColumnAlias(), shown(v));
				}
				return row;
			});
			return rows;
		} catch (Exception e) {
			// The rows list lives inside the try, so any failure discards the partial rows and
			// returns an empty Vector.
			LOGGER.log(Level.SEVERE, "Exception while reading the rows of " + viewName, e);
			return new Vector();
		}
	}

	/** A value as a report file shows it: times as dates, flags as Yes or No. */
	private static Object shown(Object v) {
		// Other values, null included, pass through unchanged.
		if (v instanceof Timestamp) {
			return NCMClientUtil.getInstance().getFormatedDateString(((Timestamp) v).getTime());
		}
		// Boolean columns such as VALIDITY become the localized Yes or No.
		if (v instanceof Boolean) {
			return NmsUtil.GetString((Boolean) v ? "jsp.commonstr.Yes" : "jsp.commonstr.No");
		}
		return v;
	}

	/** The query of a view with its columns under their names, for the devices and the period of the map. */
	private SelectQuery getViewQuery(String viewName, Criteria res, HashMap map) throws Exception {
		RESTApiQueryUtil util = RESTApiQueryUtil.getInstance();
		SelectQuery sq;
		// By default the device filter alone applies; some cases below replace or extend it.
		Criteria criteria = res;
		switch (viewName) {
			case "DeviceStatusReport_RTab":
			case "DeviceManagementStatusReport_RTab":
				sq = util.deviceStatusReportQuery();
				// Keeps the rows whose interface is primary or whose NEInterface RESOURCEID is
				// null, and ANDs the device filter when there is one.
				criteria = and(new Criteria(new Column("NEInterface", "ISPRIMARY"), Boolean.TRUE, 0).or(new Column("NEInterface", "RESOURCEID"), null, 0), res);
				sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
				break;
			case "OperationAuditReport_RTab":
				sq = util.deviceAuditReportQuery();
				// Either part may be null; and() then keeps the other one, or neither.
				criteria = and(res, timeCriteria(map, "NCMOperationAudit", "EXECUTEDON"));
				sq.addSortColumn(new SortColumn("NCMOperationAudit", "EXECUTEDON", false));
				break;
			case "DeviceModelReport_RTab":
			case "OSVersionReport_RTab":
				// Model and OS version reports share one grouped count query, differing only in
				// the grouped column.
				String column = "DeviceModelReport_RTab".equals(viewName) ? "MODEL" : "OSVERSION";
				sq = new SelectQueryImpl(new Table("NCMDevices"));
				sq.addJoin(new Join("NCMDevices", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
				sq.addSelectColumn(new Column("NCMResource", column));
				// The count takes the alias COUNT, the name that getRequiredColumns uses for it,
				// so the reader finds it by that name.
				sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID", "COUNT").count());
				// One row per distinct model or version, counting its devices.
				sq.setGroupByClause(new GroupByClause(Arrays.asList(new Column("NCMResource", column))));
				sq.addSortColumn(new SortColumn("NCMResource", column, true));
				break;
			case "DeviceEOLReport_RTab":
				sq = new SelectQueryImpl(new Table("NCMDevices"));
				sq.addJoin(new Join("NCMDevices", "NCMDeviceEOL", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
				sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
				for (String c : new String[]{"SERIES", "MODEL", "ENDOFSALEDATE", "ENDOFSUPPORTDATE"}) {
					sq.addSelectColumn(new Column("NCMDeviceEOL", c));
				}
				sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
				break;
			case "UserAuditReportView_RTab":
				sq = new SelectQueryImpl(new Table("NCM_UserAudit"));
				sq.addSelectColumn(new Column("NCM_UserAudit", "*"));
				// The user audit ignores the device filter; its criteria is only the period, or
				// null when there is none.
				criteria = timeCriteria(map, "NCM_UserAudit", "LASTACCESSEDTIME");
				sq.addSortColumn(new SortColumn("NCM_UserAudit", "LASTACCESSEDTIME", false));
				break;
			case "UserAccessReport_RTab":
				sq = util.userAccessReportQuery();
				// The criteria is on role names only; the device filter does not apply to user
				// access.
				criteria = new Criteria(new Column("AaaRole", "NAME"), new String[]{"ncmRestricted", "AccessAllTables", "AccessAllMethods", "superadmin"}, 9);
				sq.addSortColumn(new SortColumn("AaaLogin", "NAME", true));
				break;
			default:
				return null;
		}
		// The criteria can be null here when neither a device filter nor a period applies.
		sq.setCriteria(criteria);
		return sq;
	}

	private static Criteria and(Criteria a, Criteria b) {
		// Null-tolerant AND: null when both are null, otherwise whichever is present, or both
		// joined.
		return a == null ? b : b == null ? a : a.and(b);
	}

	/** The period of the map's time settings on the column, or null when the map has none. */
	static Criteria timeCriteria(Map map, String table, String column) throws Exception {
		// Only the exact string "true" turns on the period; a missing key becomes "null" and gives
		// no period.
		if (!"true".equals(String.valueOf(map.get("TIME_DURATION")))) {
			return null;
		}
		// ReportUtil gets a copy of the map, so the caller's map is untouched; the result is
		// expected as "start,end" in epoch milliseconds.
		String[] period = ReportUtil.getInstance().getTimeDuration(new HashMap(map)).split(",");
		// Anything but exactly two parts logs PREDEFINED_TIME and gives no time criteria; for
		// example "1000,2000" gives the bounds 1000 and 2000.
		if (period.length != 2) {
			LOGGER.log(Level.WARNING, "Unknown report period {0}, the report covers all time", map.get("PREDEFINED_TIME"));
			return null;
		}
		Column c = new Column(table, column);
		// Both bounds apply to the same column; a part that is not a number throws
		// NumberFormatException to the caller.
		return new Criteria(c, new Timestamp(Long.parseLong(period[0].trim())), 5).and(new Criteria(c, new Timestamp(Long.parseLong(period[1].trim())), 6));
	}

	/**
	 * A custom report's rows: for a network report the chosen columns of the devices (keyed by their titles), for
	 * a compliance report each device's count of violated rules by severity and of compliant rules.
	 */
	private Vector customReportRows(Criteria res, HashMap map) throws Exception {
		// A network report uses the columns chosen for the personality table; RESOURCEID is
		// removed so it doesn't appear as a column of the file.
		if ("network_report".equals(map.get("REPORT_TYPE"))) {
			SelectQuery sq = CustomReportUtil.getHardwareCustomReportSQ((String) map.get("PERSONALITY_TABLE"), (HashMap) map.get("CUSTOMREPORTS_COLUMNSMAP"));
			sq.removeSelectColumn(new Column("NCMDevices", "RESOURCEID"));
			sq.setCriteria(res);
			sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
			// The rows are keyed by result column name, not by title.
			return getDataFromSelectQuery(sq, "CustomReports_RTab", null, map);
		}
		Vector rows = new Vector();
		// COMPLIANCE_CRITERIA counts only when it is a Criteria, then it is ANDed with the device
		// filter.
		Criteria cri = map.get("COMPLIANCE_CRITERIA") instanceof Criteria ? (Criteria) map.get("COMPLIANCE_CRITERIA") : null;
		SelectQuery sq = CustomReportUtil.getCompliancceCustomReportsSQ(String.valueOf(map.get("selectedColumn")));
		// These four columns are added so each result carries the keys read below in lowercase:
		// resourceid, resourcename, status and violation_severity.
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMResourceRuleStatus", "STATUS"));
		sq.addSelectColumn(new Column("NCMComplianceRule", "VIOLATION_SEVERITY"));
		sq.setCriteria(and(cri, res));
		sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
		// A LinkedHashMap keeps the devices in the name order of the query while merging their
		// rule rows.
		Map<Object, HashMap> byDevice = new LinkedHashMap<Object, HashMap>();
		String[] keys = {"jsp.commonstr.Critical", "jsp.commonstr.Major", "jsp.commonstr.Warning", "jsp.commonstr.Compliant"};
		for (Object o : getDataFromSelectQuery(sq, "CustomReports_RTab", null, map)) {
			Map r = (Map) o;
			// Each device's row is created at its first rule, with the host name and all four
			// counters at 0.
			HashMap row = byDevice.get(r.get("resourceid"));
			if (row == null) {
				row = new HashMap();
				row.put(NmsUtil.GetString("ncm.acd.Hostname"), r.get("resourcename"));
				for (String k : keys) {
					row.put(NmsUtil.GetString(k), 0);
				}
				byDevice.put(r.get("resourceid"), row);
			}
			// "Compliant" counts as Compliant and "Violation" uses its severity, so severity Major
			// gives the key jsp.commonstr.Major; any other status counts nowhere.
			String key = "Compliant".equals(r.get("status")) ? "jsp.commonstr.Compliant" : "Violation".equals(r.get("status")) ? "jsp.commonstr." + r.get("violation_severity") : null;
			// A severity whose title is not one of the four counters, for example Minor, is
			// skipped instead of adding a new column.
			if (key != null && row.containsKey(NmsUtil.GetString(key))) {
				// For example, a device with two critical violations and one compliant rule ends
				// with Critical 2, Compliant 1 and the others 0.
				row.put(NmsUtil.GetString(key), (Integer) row.get(NmsUtil.GetString(key)) + 1);
			}
		}
		rows.addAll(byDevice.values());
		return rows;
	}

	/**
	 * The configuration changes (versions after a file's first) of the devices in the period of the map: for the
	 * changes report each changed device with its counts of authorized and unauthorized changes, for the trend
	 * report the counts of each day (the trend needs a period).
	 */
	private Vector configChangeRows(String viewName, Criteria res, HashMap map) throws Exception {
		// Null when the map has no time settings; it is passed as is to both the trend and the
		// change queries.
		Criteria period = timeCriteria(map, "NCMVersion", "TIMESTAMP");
		String auth = NmsUtil.GetString("ncm.Util.GraphUtil.Auth_Changes");
		String unauth = NmsUtil.GetString("ncm.Util.GraphUtil.Unauth_changes");
		Vector rows = new Vector();
		if ("ConfigChangeTrendReport_RTab".equals(viewName)) {
			Map days = ReportUtil.getInstance().getConfigChangeTrendMap(res, period);
			for (Object day : days.keySet()) {
				HashMap row = new HashMap((Map) days.get(day));
				// remove returns the count, so each count moves to its localized title in one
				// step; a missing count becomes a null value.
				row.put(auth, row.remove("Authorized"));
				row.put(unauth, row.remove("Unauthorized"));
				row.put(NmsUtil.GetString("ncm.firmvuln.report.date"), day);
				rows.add(row);
			}
			return rows;
		}
		RESTApiQueryUtil util = RESTApiQueryUtil.getInstance();
		// The first query finds the devices changed in the period; it keeps its own criteria,
		// ANDed with the device filter.
		SelectQuery changed = util.getConfigChangesReportQuery(true, period);
		changed.setCriteria(and(changed.getCriteria(), res));
		List<Long> ids = new ArrayList<Long>();
		for (Object o : getDataFromSelectQuery(changed, viewName, null, map)) {
			// Each id must come back as a Long under the lowercase key "resourceid".
			ids.add((Long) ((Map) o).get("resourceid"));
		}
		// The second query gives the name, type and model of the changed devices only, sorted by
		// name.
		SelectQuery sq = util.getConfigNoChangesReportQuery();
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), ids.toArray(new Long[0]), 8));
		sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
		for (Object o : getDataFromSelectQuery(sq, viewName, null, map)) {
			Map r = (Map) o;
			HashMap row = new HashMap();
			row.put(NmsUtil.GetString("ncm.acd.Host_Name"), r.get("resourcename"));
			row.put(NmsUtil.GetString("jsp.commonstr.DeviceType"), r.get("displayname"));
			row.put(NmsUtil.GetString("ncm.acd.Model"), r.get("model"));
			// The second argument is 0 for the authorized count and 1 for the unauthorized one;
			// these are two extra count queries per device.
			row.put(auth, util.getDeviceConfigChangesCount((Long) r.get("resourceid"), 0, period));
			row.put(unauth, util.getDeviceConfigChangesCount((Long) r.get("resourceid"), 1, period));
			rows.add(row);
		}
		return rows;
	}

	/** The hardware inventory rows (GenerateNetworkInventoryReport) under the column titles. */
	private Vector hardwareRows(Criteria res) throws Exception {
		Vector rows = new Vector();
		// Each inventory entry is a map by data key, copied to the title keys of HARDWARE_COLUMNS;
		// a key the entry lacks becomes a null value.
		for (Object o : new GenerateNetworkInventoryReport().generateReport(res)) {
			Map data = (Map) o;
			HashMap row = new HashMap();
			for (String[] h : HARDWARE_COLUMNS) {
				row.put(NmsUtil.GetString(h[1]), data.get(h[0]));
			}
			rows.add(row);
		}
		return rows;
	}
}
