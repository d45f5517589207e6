/*
 * Turns a scheduled report request into files. generateNipperReportforSchedule runs the per-device
 * audit report for each selected device, copies each produced file into the requested folder and
 * stores one bulk execution with a status row per device. generatePDF narrows the request's device
 * criteria, builds the period and generated-on lines, takes headers and rows from NCMReportCSVUtil
 * and hands them to NCMReportPdfUtil.writeTable. customReport runs before the headers are chosen
 * because it puts REPORT_TYPE and the column map that choice reads.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.impl.InventoryRESTApiModule;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The PDF of a report view (the request's CUSTOMIZE_DATA_VIEWNAME): the table its CSV has, for the devices of the
 * request (DEVICE_GROUP_ID / DG_ID / DEVICE_ID, REPORTID of a custom report) and its period (TIME_DURATION).
 */
public class ScheduleReportPdfGenerator {

	private static final Logger LOGGER = Logger.getLogger(ScheduleReportPdfGenerator.class.getName());

	public ScheduleReportPdfGenerator() {
	}

	/**
	 * The scheduled audit report (CUSTOMIZE_DATA_VIEWNAME SecurityAudit_Report, else the configuration analysis) of each
	 * device of the request, made as for one device (InventoryRESTApiModule.reportGenerator) by the schedule's creator
	 * (CREATED_LOGIN_ID) and copied into REPORT_DIRECTORY; the run is kept as a bulk execution (NCMBulkExecution with a
	 * status per device) whose id is answered.
	 */
	public Long generateNipperReportforSchedule(NCMHttpRequestWrapper request) throws Exception {
		// Any other view name, null included, gives DeviceConfigurationReport.
		String reportType = "SecurityAudit_Report".equalsIgnoreCase(request.getParameter("CUSTOMIZE_DATA_VIEWNAME")) ? "SecurityAuditReport" : "DeviceConfigurationReport";
		// A missing or non-numeric CREATED_LOGIN_ID throws here, before any row is stored.
		Long loginId = Long.valueOf(request.getParameter("CREATED_LOGIN_ID"));
		String loginName = NCMUserMgmtUtil.getInstance().getLoginName(loginId);
		Path directory = Paths.get(request.getParameter("REPORT_DIRECTORY"));
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject devices = persistence.get("NCMDevices", new NCMReportPdfUtil().getResourceCriteriaFromRequest(request));
		DataObject execution = new WritableDataObject();
		// The bulk row goes in first so that each status row below can take its EXECUTION_ID;
		// nothing is stored until persistence.add at the end.
		Row bulk = new Row("NCMBulkExecution");
		bulk.set("TYPE", reportType);
		bulk.set("DESCRIPTION", request.getParameter("REPORT_URL"));
		bulk.set("LOGIN_NAME", loginName);
		bulk.set("START_TIME", System.currentTimeMillis());
		execution.addRow(bulk);
		// Starts true, so a request that selects no devices is stored as SUCCESS with no status
		// rows.
		boolean allDone = true;
		InventoryRESTApiModule reports = new InventoryRESTApiModule();
		for (Iterator it = devices.getRows("NCMDevices"); it.hasNext();) {
			Row device = (Row) it.next();
			Map rep = reports.reportGenerator((Long) device.get("RESOURCEID"), reportType, "localhost", loginId, loginName, "N/A");
			boolean done = Boolean.TRUE.equals(rep.get("isSuccess"));
			if (done) {
				String url = (String) rep.get("clientUrl");
				// The file name is the URL's last segment, e.g. a clientUrl ending in
				// /reports/r1.pdf gives r1.pdf; a URL without a slash is taken whole.
				String name = url.substring(url.lastIndexOf('/') + 1);
				// Overwrites a same-named file in the target folder; a failed copy throws out of
				// the method, so the whole execution is then never stored.
				Files.copy(Paths.get(NCMServerUtil.SERVER_HOME, "schedule_results", "Nipper_Reports", name), directory.resolve(name),
						StandardCopyOption.REPLACE_EXISTING);
			}
			Row status = new Row("NCMBulkExecutionStatus");
			status.set("EXECUTION_ID", bulk.get("EXECUTION_ID"));
			status.set("RESOURCEID", device.get("RESOURCEID"));
			status.set("RESOURCENAME", device.get("RESOURCENAME"));
			status.set("STATUS", done ? "SUCCESS" : "FAILURE");
			execution.addRow(status);
			allDone &= done;
		}
		bulk.set("STATUS", allDone ? "SUCCESS" : "FAILURE");
		bulk.set("END_TIME", System.currentTimeMillis());
		return (Long) persistence.add(execution).getFirstValue("NCMBulkExecution", "EXECUTION_ID");
	}

	/** Writes the PDF of the request's report view; pdfViewName names the page layout and is not read further. */
	public void generatePDF(String pdfViewName, HttpServletRequest request, FileOutputStream fos) throws Exception {
		String viewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
		HashMap map = new HashMap();
		// Extra query parameters come from the jqParamsMap request attribute when it is a Map;
		// otherwise the map starts empty.
		Object options = request.getAttribute("jqParamsMap");
		if (options instanceof Map) {
			map.putAll((Map) options);
		}
		NCMReportPdfUtil pdfUtil = new NCMReportPdfUtil();
		Criteria res = pdfUtil.getResourceCriteriaFromRequest(request);
		List<String> lines = new ArrayList<String>();
		if ("CustomReports_RTab".equals(viewName)) {
			res = customReport(request, map, res);
		} else if ("BackupStatusReport_RTab".equals(viewName)) {
			String status = request.getParameter("BACKUP_STATUS");
			if (status != null && !status.trim().isEmpty() && !"ALL".equalsIgnoreCase(status)) {
				Column col = new Column("NCMBackupStateHolder", "BACKUP_STATUS");
				// NOTSTARTED is not a stored value: it combines a criteria on SUCCESS and FAILURE
				// with one on a null BACKUP_STATUS. Any other status is compared upper-cased, and
				// a blank or ALL status adds no condition.
				Criteria byStatus = "NOTSTARTED".equalsIgnoreCase(status) ? new Criteria(col, new String[]{"SUCCESS", "FAILURE"}, 9).or(new Criteria(col, null, 0))
						: new Criteria(col, status.toUpperCase(), 0);
				res = res == null ? byStatus : res.and(byStatus);
			}
		}
		map.put("RES_CRITERIA", res);
		String time = request.getParameter("TIME_DURATION");
		if (time != null && !time.trim().isEmpty()) {
			map.put("TIME_DURATION", "true");
			NCMReportsQueryUtil.putTimeDuration(map, request);
			// getTimeDuration gets a copy, so its changes don't reach map; its answer is read as
			// start,end in milliseconds, e.g. "1000,2000" gives a period line from 1000 to 2000.
			String[] period = ReportUtil.getInstance().getTimeDuration(new HashMap(map)).split(",");
			if (period.length == 2) {
				lines.add(NmsUtil.GetString("ncm.report.Period") + " " + NCMClientUtil.getInstance().getFormatedDateString(Long.parseLong(period[0].trim()))
						+ " - " + NCMClientUtil.getInstance().getFormatedDateString(Long.parseLong(period[1].trim())));
			} else {
				// Any other shape drops the flag and no period line is written; a part that is not
				// a number throws instead.
				LOGGER.log(Level.WARNING, "Unknown report period {0}, the report covers all time", time);
				map.remove("TIME_DURATION");
			}
		}
		lines.add(NmsUtil.GetString("ncm.ReportPdfUtil.GeneratedOn") + " " + NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));

		NCMReportCSVUtil csvUtil = NCMReportCSVUtil.getInstance();
		Vector headers;
		// For a network custom report the headers are Hostname followed by every column alias of
		// every group in CUSTOMREPORTS_COLUMNSMAP, sorted, e.g. groups {b, a} and {c} give
		// Hostname, a, b, c.
		if ("network_report".equals(map.get("REPORT_TYPE"))) {
			headers = new Vector();
			headers.add(NmsUtil.GetString("ncm.acd.Hostname"));
			List names = new ArrayList();
			for (Object columns : ((Map) map.get("CUSTOMREPORTS_COLUMNSMAP")).values()) {
				names.addAll(((Map) columns).values());
			}
			Collections.sort(names);
			headers.addAll(names);
		} else {
			headers = csvUtil.getColumnDetail(csvUtil.getRequiredColumns(viewName, map), "ColumnAlias");
		}
		List<String> head = new ArrayList<String>();
		for (Object h : headers) {
			head.add(String.valueOf(h));
		}
		List<List<Object>> rows = new ArrayList<List<Object>>();
		// Each result row is a Map keyed by header text; cells follow the header order and a
		// header the row lacks gives a null cell.
		for (Object o : csvUtil.getSelectQueryForCSV(viewName, map)) {
			Map row = (Map) o;
			List<Object> cells = new ArrayList<Object>();
			for (String h : head) {
				cells.add(row.get(h));
			}
			rows.add(cells);
		}
		// The header lines go above the table; the output name comes from the view name.
		NCMReportPdfUtil.writeTable(fos, RESTApiQueryUtil.getInstance().fileNameforReport(viewName), lines, head, rows);
	}

	/** Puts the custom report's type and details (REPORTID) into the map; answers its devices within the request's. */
	private Criteria customReport(HttpServletRequest request, HashMap map, Criteria res) throws Exception {
		Long reportId = Long.valueOf(request.getParameter("REPORTID"));
		List<Properties> definitions = CustomReportUtil.getReportDefintions(reportId);
		if (definitions.isEmpty()) {
			LOGGER.log(Level.WARNING, "No custom report {0}", reportId);
			// With no definition the answer is a RESOURCEID criteria with an empty id list, which
			// replaces the request's own device criteria.
			return new Criteria(new Column("NCMDevices", "RESOURCEID"), new Long[0], 8);
		}
		Properties prop = definitions.get(0);
		String type = prop.getProperty("reporttype");
		map.put("REPORT_TYPE", type);
		// Only the first definition is used; it fills the map with the report's columns and
		// details, and the network branch is what later picks the Hostname headers.
		if ("network_report".equals(type)) {
			CustomReportUtil.getInstance().getHardwareCustomReportCSVDetailsMap(prop, map);
		} else {
			CustomReportUtil.getComplianceCustomReportCSVDetailsMap(prop, map);
		}
		String devices = null;
		// Device takes the stored comma-separated ids; DeviceGroup takes the group's devices as
		// the analyzed login sees them; any other option keeps the request's criteria.
		if ("Device".equals(prop.getProperty("reportoption"))) {
			devices = prop.getProperty("selecteddevices");
		} else if ("DeviceGroup".equals(prop.getProperty("reportoption")) && prop.getProperty("selecteddevicegroup") != null) {
			Long loginId = NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request);
			Map devMap = (Map) CustomReportUtil.getAssociatedDevicesForDeviceGroup(Long.valueOf(prop.getProperty("selecteddevicegroup")), loginId).get("devices");
			devices = devMap.isEmpty() ? null : NCMServerUtil.ObjectArrayToString(devMap.keySet().toArray());
		}
		if (devices == null || devices.trim().isEmpty()) {
			return res;
		}
		List<Long> ids = new ArrayList<Long>();
		// Blank entries are skipped, e.g. "12, ,34" gives 12 and 34; a non-numeric entry throws.
		for (String id : devices.split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Long.valueOf(id.trim()));
			}
		}
		Criteria own = new Criteria(new Column("NCMDevices", "RESOURCEID"), ids.toArray(new Long[0]), 8);
		// Both criteria are joined with and, so only devices in both the report's list and the
		// request's selection remain.
		return res == null ? own : own.and(res);
	}
}
