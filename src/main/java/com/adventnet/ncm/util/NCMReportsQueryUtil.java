package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.client.report.ReportUtil;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for report queries: the time period of a request and which views are firmware
 * vulnerability reports.
 */
public class NCMReportsQueryUtil {

	/**
	 * isFvReport compares names exactly, case included.
	 */
	private static final List<String> FV_REPORTS = Arrays.asList("FirmwareVulnerabilityReport_RTab", "FirmVulCveReport_RTab", "FirmVulDeviceReport_RTab",
			"FirmVulVersionReport_RTab", "FvFixTrendReport_RTab", "FvFixTrendCveReport_RTab", "FvDeviceVulnHistoryReport_RTab");

	/**
	 * The period of the request's TIME_DURATION (a predefined range such as last_7_days, the default, or "custom"
	 * with START_TIME and END_TIME) on the timestamp column: from start (exclusive) to end (inclusive).
	 */
	public static Criteria getTimeCriteria(HttpServletRequest request, String tableName, String columnName) throws Exception {
		HashMap map = new HashMap();
		putTimeDuration(map, request);
		// getTimeDuration answers "start,end" in epoch milliseconds, e.g.
		// "1700000000000,1700604800000"; fewer than two parts or a non-number fails here.
		String[] period = ReportUtil.getInstance().getTimeDuration(map).split(",");
		Column c = new Column(tableName, columnName);
		return new Criteria(c, new Timestamp(Long.parseLong(period[0].trim())), 5).and(new Criteria(c, new Timestamp(Long.parseLong(period[1].trim())), 6));
	}

	/**
	 * Puts the period of the request's TIME_DURATION into the map as ReportUtil.getTimeDuration reads it:
	 * IS_PREDEFINED with PREDEFINED_TIME (last_7_days when none is given), or with START_TIME and END_TIME for "custom".
	 */
	public static void putTimeDuration(Map map, HttpServletRequest request) {
		String time = request.getParameter("TIME_DURATION");
		// "custom" is matched in any case; START_TIME and END_TIME pass as given, null when
		// absent.
		if ("custom".equalsIgnoreCase(time)) {
			map.put("IS_PREDEFINED", Boolean.FALSE);
			map.put("START_TIME", request.getParameter("START_TIME"));
			map.put("END_TIME", request.getParameter("END_TIME"));
		} else {
			map.put("IS_PREDEFINED", Boolean.TRUE);
			// Only a null or blank value falls back to the default; any other value passes through
			// unchecked.
			map.put("PREDEFINED_TIME", time == null || time.trim().isEmpty() ? ReportUtil.DEFAULT_PREDEFINED_TIME : time);
		}
	}

	/** Whether the report view is one of the firmware vulnerability reports. */
	public static boolean isFvReport(String viewName) {
		return viewName != null && FV_REPORTS.contains(viewName);
	}
}
