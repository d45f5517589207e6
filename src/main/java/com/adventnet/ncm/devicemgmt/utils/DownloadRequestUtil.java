package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Hands out one shared instance through getInstance; the class keeps no state of its own.
 */
public class DownloadRequestUtil {

	private static final DownloadRequestUtil INSTANCE = new DownloadRequestUtil();

	public DownloadRequestUtil() {
	}

	public static DownloadRequestUtil getInstance() {
		return INSTANCE;
	}

	/** Stores the query of these devices (NCMDevices with NCMResourcesInfo) and answers its QUERYID. */
	public Long addSelectQueryForResourceIds(long[] resourceIds) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds, 8));
		DataObject dobj = new WritableDataObject();
		QueryUtil.addSelectQueryIntoDO(sq, dobj);
		// The QUERYID is read from the DataObject returned by add, not from dobj as built.
		dobj = NCMLookupUtil.getInstance().getPersistence().add(dobj);
		return (Long) dobj.getFirstValue("SelectQuery", "QUERYID");
	}

	/** Asks for approval to upload the devices' (the query's) configurations that carry the label. */
	public DataObject createLabelBasedDownloadRequest(String labelName, Long queryId, Long loginId, HttpServletRequest request) throws Exception {
		Row input = new Row("NCMLabelDownloadRQ");
		input.set("LABEL_NAME", labelName);
		// With no HTTP request there is no annotation, and the comment stays null.
		return createDownloadRequest("LABEL_BASED", input, queryId, loginId, request == null ? null : request.getParameter("COMMENT"));
	}

	/**
	 * Adds an upload request waiting for approval (NCMApprovalRequest of REQUEST_TYPE VERSION_BASED, DRAFT_BASED or
	 * LABEL_BASED, by the login, with the comment as annotation), the query of its devices (NCMApprovalDevicesRQ) and
	 * what is to be uploaded (the input row: NCMVersionDownloadRQ, NCMDraftDownloadRQ or NCMLabelDownloadRQ).
	 */
	public DataObject createDownloadRequest(String requestType, Row input, Long queryId, Long loginId, String comment) throws Exception {
		DataObject dobj = new WritableDataObject();
		Row request = new Row("NCMApprovalRequest");
		request.set("LOGIN_ID", loginId);
		request.set("ANNOTATION", comment);
		request.set("CREATED_TIME", System.currentTimeMillis());
		request.set("REQUEST_TYPE", requestType);
		request.set("READ_STATUS", Boolean.FALSE);
		dobj.addRow(request);
		Row devices = new Row("NCMApprovalDevicesRQ");
		// The approval request row's REQUEST_ID is copied before anything is stored. The devices
		// and input rows then point at the same request, and all three go to the database in the
		// one add below.
		devices.set("REQUEST_ID", request.get("REQUEST_ID"));
		devices.set("QUERY_ID", queryId);
		dobj.addRow(devices);
		input.set("REQUEST_ID", request.get("REQUEST_ID"));
		dobj.addRow(input);
		return NCMLookupUtil.getInstance().getPersistence().add(dobj);
	}

	/** The port the web client reaches this server at: the setting ncm.client.port, else the server's port (ncm.port, 8060). */
	public Object getClientPort() {
		String port = SystemProperties.getInstance().get("ncm.client.port");
		// A setting that is unset or only blanks falls back. A set value is trimmed, e.g. " 8443 "
		// becomes "8443".
		return port != null && !port.trim().isEmpty() ? port.trim() : System.getProperty("ncm.port", "8060");
	}

	/** The protocol the web client reaches this server with: the setting ncm.client.protocol, else http. */
	public Object getClientProtocol() {
		// Unlike the port, this value is used as stored, without trimming.
		return SystemProperties.getInstance().get("ncm.client.protocol", "http");
	}

	/** The web client's address of this server: protocol://address:port/, to which a path under the server home is appended (ScheduleController). */
	public String getClientURL() {
		return getClientProtocol() + "://" + NCMServerUtil.getServerIPAddress() + ":" + getClientPort() + "/";
	}

	/** The mail address of the login's user (AaaLogin, AaaUserContactInfo, AaaContactInfo), null when none is set. */
	public String getEmailAddress(Long loginId) {
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("AaaLogin"));
			sq.addSelectColumn(new Column("AaaContactInfo", "EMAILID"));
			sq.addJoin(new Join("AaaLogin", "AaaUserContactInfo", new String[] {"USER_ID"}, new String[] {"USER_ID"}, 2));
			sq.addJoin(new Join("AaaUserContactInfo", "AaaContactInfo", new String[] {"CONTACTINFO_ID"}, new String[] {"CONTACTINFO_ID"}, 2));
			sq.setCriteria(new Criteria(new Column("AaaLogin", "LOGIN_ID"), loginId, 0)
					.and(new Criteria(new Column("AaaContactInfo", "EMAILID"), null, 1)));
			Connection conn = null;
			DataSet ds = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(sq, conn);
				// Only the first row's EMAILID is answered, and the query sets no order among
				// several contact rows.
				return ds.next() ? ds.getAsString("EMAILID") : null;
			} finally {
				// The data set is closed before its connection. Both calls run even when the query
				// fails.
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
		} catch (Exception e) {
			// Any failure is logged and answered as null, the same as a login with no address.
			Logger.getLogger(DownloadRequestUtil.class.getName()).log(Level.SEVERE, "Cannot read the mail address of login " + loginId, e);
			return null;
		}
	}
}
