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

	public Long addSelectQueryForResourceIds(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject createLabelBasedDownloadRequest(String arg0, Long arg1, Long arg2, HttpServletRequest arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getClientPort() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getClientProtocol() {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getClientURL() {
		throw new UnsupportedOperationException("unwritten");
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
