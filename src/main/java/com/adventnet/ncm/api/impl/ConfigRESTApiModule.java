/*
 * Reads every configuration version of one device in a single query and returns them as a list of
 * maps through the request's response object. getDevChanges takes the device's configuration-file
 * query, adds its sort order, copies each row into a map, closes the data set and connection, and
 * only then sends the result.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The configuration API (module ncmconfig); NCMv2Config (v2/ncmconfig) pages what it lists.
 */
public class ConfigRESTApiModule extends DefaultApiHandler {

	/**
	 * The change history of the device deviceId: every version of its configuration files, latest first, as
	 * "changes" (id, versionNo, approvedBy, backedupBy, changeType, changedBy, timestamp, comments, fileType).
	 */
	public void getDevChanges(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		// A missing or non-numeric deviceId throws NumberFormatException here, before any
		// connection is taken.
		long deviceId = Long.valueOf(params.request.getParameter("deviceId"));
		SelectQuery sq = NCMSelectQueryUtil.getConfigFilesForDevSQ(deviceId);
		// TIMESTAMP descending puts the newest version first; VERSION_ID descending then orders
		// versions that share a timestamp.
		sq.addSortColumn(new SortColumn(new Column("NCMVersion", "TIMESTAMP"), false));
		sq.addSortColumn(new SortColumn(new Column("NCMVersion", "VERSION_ID"), false));
		List changes = new ArrayList();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				Map change = new HashMap();
				change.put("id", ds.getValue("VERSION_ID"));
				change.put("versionNo", ds.getValue("VERSION_NO"));
				change.put("approvedBy", ds.getValue("APPROVED_BY"));
				change.put("backedupBy", ds.getValue("BACKEDUP_BY"));
				change.put("changeType", ds.getValue("CHANGE_TYPE"));
				change.put("changedBy", ds.getValue("CHANGED_BY"));
				change.put("timestamp", ds.getValue("TIMESTAMP"));
				change.put("comments", ds.getValue("COMMENTS"));
				change.put("fileType", ds.getValue("FILE_TYPE"));
				changes.add(change);
			}
		} finally {
			// This runs even when the query fails part way, closing the data set before the
			// connection it reads from.
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		Map result = new HashMap();
		// A device with no versions still gets a "changes" entry, holding an empty list.
		result.put("changes", changes);
		params.resp.sendMapResponse(params, result);
	}
}
