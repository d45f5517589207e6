package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.persistence.DataObject;
import javax.servlet.http.HttpServletRequest;

public class DownloadRequestUtil {

	private static final DownloadRequestUtil INSTANCE = new DownloadRequestUtil();

	public DownloadRequestUtil() {
	}

	public static DownloadRequestUtil getInstance() {
		return INSTANCE;
	}

	/** Stores the query of these devices (NCMDevices with NCMResourcesInfo) and answers its QUERYID. */
	public Long addSelectQueryForResourceIds(long[] resourceIds) throws Exception {
		com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMDevices"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMDevices", "RESOURCENAME"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevices", "NCMResourcesInfo", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
		sq.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMDevices", "RESOURCEID"), resourceIds, 8));
		DataObject dobj = new com.adventnet.persistence.WritableDataObject();
		com.adventnet.ds.query.util.QueryUtil.addSelectQueryIntoDO(sq, dobj);
		dobj = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().add(dobj);
		return (Long) dobj.getFirstValue("SelectQuery", "QUERYID");
	}

	/** Asks for approval to upload the devices' (the query's) configurations that carry the label. */
	public DataObject createLabelBasedDownloadRequest(String labelName, Long queryId, Long loginId, HttpServletRequest request) throws Exception {
		com.adventnet.persistence.Row input = new com.adventnet.persistence.Row("NCMLabelDownloadRQ");
		input.set("LABEL_NAME", labelName);
		return createDownloadRequest("LABEL_BASED", input, queryId, loginId, request == null ? null : request.getParameter("COMMENT"));
	}

	/**
	 * Adds an upload request waiting for approval (NCMApprovalRequest of REQUEST_TYPE VERSION_BASED, DRAFT_BASED or
	 * LABEL_BASED, by the login, with the comment as annotation), the query of its devices (NCMApprovalDevicesRQ) and
	 * what is to be uploaded (the input row: NCMVersionDownloadRQ, NCMDraftDownloadRQ or NCMLabelDownloadRQ).
	 */
	public DataObject createDownloadRequest(String requestType, com.adventnet.persistence.Row input, Long queryId, Long loginId, String comment) throws Exception {
		DataObject dobj = new com.adventnet.persistence.WritableDataObject();
		com.adventnet.persistence.Row request = new com.adventnet.persistence.Row("NCMApprovalRequest");
		request.set("LOGIN_ID", loginId);
		request.set("ANNOTATION", comment);
		request.set("CREATED_TIME", System.currentTimeMillis());
		request.set("REQUEST_TYPE", requestType);
		request.set("READ_STATUS", Boolean.FALSE);
		dobj.addRow(request);
		com.adventnet.persistence.Row devices = new com.adventnet.persistence.Row("NCMApprovalDevicesRQ");
		devices.set("REQUEST_ID", request.get("REQUEST_ID"));
		devices.set("QUERY_ID", queryId);
		dobj.addRow(devices);
		input.set("REQUEST_ID", request.get("REQUEST_ID"));
		dobj.addRow(input);
		return com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().add(dobj);
	}

	/** The port the web client reaches this server at: the setting ncm.client.port, else the server's port (ncm.port, 8060). */
	public Object getClientPort() {
		String port = com.adventnet.ncm.util.SystemProperties.getInstance().get("ncm.client.port");
		return port != null && !port.trim().isEmpty() ? port.trim() : System.getProperty("ncm.port", "8060");
	}

	/** The protocol the web client reaches this server with: the setting ncm.client.protocol, else http. */
	public Object getClientProtocol() {
		return com.adventnet.ncm.util.SystemProperties.getInstance().get("ncm.client.protocol", "http");
	}

	/** The web client's address of this server: protocol://address:port/, to which a path under the server home is appended (ScheduleController). */
	public String getClientURL() {
		return getClientProtocol() + "://" + com.adventnet.ncm.util.NCMServerUtil.getServerIPAddress() + ":" + getClientPort() + "/";
	}

	/** The mail address of the login's user (AaaLogin, AaaUserContactInfo, AaaContactInfo), null when none is set. */
	public String getEmailAddress(Long loginId) {
		try {
			com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("AaaLogin"));
			sq.addSelectColumn(new com.adventnet.ds.query.Column("AaaContactInfo", "EMAILID"));
			sq.addJoin(new com.adventnet.ds.query.Join("AaaLogin", "AaaUserContactInfo", new String[] {"USER_ID"}, new String[] {"USER_ID"}, 2));
			sq.addJoin(new com.adventnet.ds.query.Join("AaaUserContactInfo", "AaaContactInfo", new String[] {"CONTACTINFO_ID"}, new String[] {"CONTACTINFO_ID"}, 2));
			sq.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("AaaLogin", "LOGIN_ID"), loginId, 0)
					.and(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("AaaContactInfo", "EMAILID"), null, 1)));
			java.sql.Connection conn = null;
			com.adventnet.ds.query.DataSet ds = null;
			try {
				conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
				ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
				return ds.next() ? ds.getAsString("EMAILID") : null;
			} finally {
				com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
				com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
			}
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(DownloadRequestUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot read the mail address of login " + loginId, e);
			return null;
		}
	}
}
