package com.adventnet.ncm.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.io.File;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMServerUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMServerUtil.class.getName());
	public static boolean IS_DEMO = false;
	public static String SERVER_HOME = new File(System.getProperty("ncm.home", System.getProperty("user.dir"))).getAbsolutePath();

	public static String ObjectArrayToString(Object[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static Object avoidAmbiguousColumn(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static void closeConnection(Connection conn) {
		if (conn != null) {
			try {
				conn.close();
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, "Unable to close", e);
			}
		}
	}

	public static void closeDataSet(DataSet ds) {
		if (ds != null) {
			try {
				ds.close();
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, "Unable to close", e);
			}
		}
	}

	public static void closeResultSet(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, "Unable to close", e);
			}
		}
	}

	public static void closeStatement(PreparedStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, "Unable to close", e);
			}
		}
	}

	public static void closeStream(OutputStream os) {
		if (os != null) {
			try {
				os.close();
			}
			catch (Exception e) {
				LOGGER.log(Level.FINE, "Unable to close", e);
			}
		}
	}

	public static Long[] convertToLongArray(ArrayList arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static List getAsList(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static HashMap getCLIEnableLoginParams(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static Row getCLILoginParams(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The rows of the query as a table model, the values in the order of its select columns;
	 * viewName only names the model in the log.
	 */
	public static CVTableModel getCVModelUsingSQ(String viewName, SelectQuery sq) throws Exception {
		com.adventnet.db.api.RelationalAPI relapi = com.adventnet.db.api.RelationalAPI.getInstance();
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			java.util.List<String> columns = new java.util.ArrayList<String>();
			for (int i = 1; i <= ds.getColumnCount(); i++) {
				columns.add(ds.getColumnName(i));
			}
			java.util.List<Object[]> rows = new java.util.ArrayList<Object[]>();
			while (ds.next()) {
				Object[] row = new Object[columns.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = ds.getValue(i + 1);
				}
				rows.add(row);
			}
			java.util.logging.Logger.getLogger(NCMServerUtil.class.getName()).log(java.util.logging.Level.FINEST, "{0}: {1} rows", new Object[] {viewName, rows.size()});
			return new CVTableModel(columns, rows);
		} finally {
			closeDataSet(ds);
			closeConnection(conn);
		}
	}

	public static DataObject getCustomColumnDetails() {
		try {
			return NCMLookupUtil.getInstance().getPersistence().get("NCMCustomColumnDetails", (Criteria) null);
		}
		catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Unable to read the custom column details", e);
			return new WritableDataObject();
		}
	}

	public static String getDisplayNameOfOperationType(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static List<Properties> getListFromExecutedQuery(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static List<String> getNipperCommand(String arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static int getParallelOperationCount() {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The personality name of the device (through its device template), null when it has none. */
	public static String getPersonality(Long resourceId) {
		com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMResourcesInfo"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMPersonality", "*"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourcesInfo", "NCMDevicePersonality", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMDevicePersonality", "NCMPersonality", new String[] {"PERSONALITYID"}, new String[] {"PERSONALITYID"}, 2));
		sq.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0));
		try {
			return (String) NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstValue("NCMPersonality", "PERSONALITYNAME");
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the personality of resource " + resourceId, e);
		}
	}

	public static Long getPersonalityID(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static DataObject getProtocolDetailsForResource(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static Long getProtocolId(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getProtocolName(long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static DataObject getResourceCustomColumnValues() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static DataObject getResourceModelDetails(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static Object getSCPPassword() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static Object getSCPServerAdd() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static Object getSCPUserName() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getScheduleCreatedLoginName(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getScheduleName(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static boolean getScheduleReportNotifType(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getServerIPAddress() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getServerIPAddress(boolean arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getServerNATIP(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getSyslogServerAdd() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String reverseDns(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
