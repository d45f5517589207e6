package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.devicemgmt.utils.SyslogChangeTrackingUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Shared server helpers: closing resources, running queries, and reading settings, schedules,
 * protocols and addresses.
 */
public class NCMServerUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMServerUtil.class.getName());
	public static boolean IS_DEMO = false;
	/**
	 * Read once when the class loads, from ncm.home or else the working directory; later changes
	 * to either are not seen.
	 */
	public static String SERVER_HOME = new File(System.getProperty("ncm.home", System.getProperty("user.dir"))).getAbsolutePath();

	/** The items separated by commas, e.g. "3,7,9"; null items are left out. */
	public static String ObjectArrayToString(Object[] items) {
		StringBuilder sb = new StringBuilder();
		// items must be non-null; an empty array or one holding only nulls gives "".
		for (Object o : items) {
			if (o != null) {
				sb.append(sb.length() > 0 ? "," : "").append(o);
			}
		}
		return sb.toString();
	}

	public static String avoidAmbiguousColumn(String tableName, String columnNames) {
		// Each of the comma-separated columns is qualified with its table, so a name that two joined
		// tables share is not ambiguous.
		StringBuilder sb = new StringBuilder();
		// Names are trimmed and blank entries dropped, e.g. table R with " ID, NAME,," gives
		// "R.ID,R.NAME".
		for (String column : columnNames.split(",")) {
			if (column.trim().isEmpty()) {
				continue;
			}
			sb.append(sb.length() > 0 ? "," : "").append(tableName).append('.').append(column.trim());
		}
		return sb.toString();
	}

	/** Closes what is given (null is left alone); a failure is logged. */
	public static void close(AutoCloseable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			}
			catch (Exception e) {
				// Swallowed so that a close in a finally block never hides the exception that is
				// already propagating.
				LOGGER.log(Level.FINE, "Unable to close", e);
			}
		}
	}

	public static void closeConnection(Connection conn) {
		close(conn);
	}

	public static void closeDataSet(DataSet ds) {
		if (ds != null) {
			// The method reference lets the DataSet's close go through close(AutoCloseable).
			close(ds::close);
		}
	}

	/** Reads what it needs of a query's result (see readQuery). */
	public interface DataSetReader<T> {
		T read(DataSet ds) throws Exception;
	}

	/** Runs the query on a connection of its own and answers what the reader makes of the result; both are closed after. */
	public static <T> T readQuery(SelectQuery sq, DataSetReader<T> reader) throws Exception {
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			return reader.read(ds);
		} finally {
			// The DataSet is closed before its connection; the reader must finish with it inside
			// read, since nothing read lazily survives the return.
			closeDataSet(ds);
			closeConnection(conn);
		}
	}

	/**
	 * Sets the column of the table's row that the key columns (name, value pairs) find, adding the row with the keys
	 * when there is none; answers the written DataObject.
	 */
	public static DataObject setRowValue(String table, String column, Object value, Object... keys) throws Exception {
		Criteria criteria = null;
		// keys are name, value pairs; an odd count throws ArrayIndexOutOfBoundsException, and no
		// keys leaves the criteria null.
		for (int i = 0; i < keys.length; i += 2) {
			Criteria key = new Criteria(new Column(table, (String) keys[i]), keys[i + 1], 0);
			criteria = criteria == null ? key : criteria.and(key);
		}
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dObj = persistence.get(table, criteria);
		// When several rows match, only the first is set.
		Row row = dObj.getFirstRow(table);
		if (row == null) {
			row = new Row(table);
			for (int i = 0; i < keys.length; i += 2) {
				row.set((String) keys[i], keys[i + 1]);
			}
			row.set(column, value);
			dObj.addRow(row);
		} else {
			row.set(column, value);
			dObj.updateRow(row);
		}
		persistence.update(dObj);
		return dObj;
	}

	public static void closeResultSet(ResultSet rs) {
		close(rs);
	}

	public static void closeStatement(PreparedStatement ps) {
		close(ps);
	}

	public static void closeStream(OutputStream os) {
		close(os);
	}

	/** The list's ids (Long, number or text) as a Long array. */
	public static Long[] convertToLongArray(ArrayList ids) {
		Long[] result = new Long[ids == null ? 0 : ids.size()];
		for (int i = 0; i < result.length; i++) {
			Object id = ids.get(i);
			// Numbers are cut to long (3.9 gives 3); text is trimmed and must be a whole number,
			// else NumberFormatException, and a null item fails as "null".
			result[i] = id instanceof Number ? Long.valueOf(((Number) id).longValue()) : Long.valueOf(String.valueOf(id).trim());
		}
		return result;
	}

	/** Numeric texts (ids) as a list of Longs; empty for null. */
	public static List getAsList(String[] ids) {
		List<Long> list = new ArrayList<Long>();
		if (ids != null) {
			for (String id : ids) {
				// Null and blank items are skipped; any other non-numeric text throws
				// NumberFormatException.
				if (id != null && !id.trim().isEmpty()) {
					list.add(Long.valueOf(id.trim()));
				}
			}
		}
		return list;
	}

	/**
	 * The device's enable-mode credentials of the protocol (TELNET or SSH): the values named
	 * protocol_EnableUserNamePrompt, _EnableUserName, _EnablePasswordPrompt, _EnablePassword, _EnablePrompt and
	 * _EnablePasswordType that are set.
	 */
	public static HashMap getCLIEnableLoginParams(Long resourceId, String protocol) throws Exception {
		String[] names = new String[] {"EnableUserNamePrompt", "EnableUserName", "EnablePasswordPrompt", "EnablePassword", "EnablePrompt", "EnablePasswordType"};
		for (int i = 0; i < names.length; i++) {
			// E.g. protocol SSH gives SSH_EnableUserName; the prefix keeps the case given, while
			// getProtocolId matches in any case.
			names[i] = protocol + "_" + names[i];
		}
		return NCMCredentialUtil.getInstance().getNewCredentialValues(resourceId, getProtocolId(protocol), names);
	}

	/**
	 * The login dialogue (NCMCLILoginParams) of the device: the row of its device template's name, else of its
	 * personality with its model, else of its personality without a model; an empty row when none is given.
	 */
	public static Row getCLILoginParams(Long resourceId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "TEMPLATENAME"));
		sq.addSelectColumn(new Column("NCMDevicePersonality", "PERSONALITYID"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		String[] template = new String[] {"DEVICETEMPLATEID"};
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", template, template, 2));
		// join type 1: left outer, personality and model are optional
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", template, template, 1));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMResource", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1));
		sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0));
		// Only the first row is read; with none, all three stay null and only the empty row can
		// come back.
		Object[] first = readQuery(sq, ds -> ds.next() ? new Object[] {ds.getAsString("TEMPLATENAME"), ds.getAsLong("PERSONALITYID"), ds.getAsString("MODEL")} : new Object[3]);
		String templateName = (String) first[0], model = (String) first[2];
		Long personalityId = (Long) first[1];
		// Every NCMCLILoginParams row is read and matched here.
		DataObject paramsDO = NCMLookupUtil.getInstance().getPersistence().get("NCMCLILoginParams", (Criteria) null);
		Row byPersonality = null;
		for (Iterator it = paramsDO.getRows("NCMCLILoginParams"); it.hasNext();) {
			Row row = (Row) it.next();
			// A template-name match returns at once, even when a personality row was already
			// chosen.
			if (templateName != null && templateName.equals(row.get("DEVICETEMPLATENAME"))) {
				return row;
			}
			if (personalityId != null && personalityId.equals(row.get("PERSONALITYID")) && row.get("DEVICETEMPLATENAME") == null) {
				Object rowModel = row.get("MODEL");
				// A row of the device's model always takes the slot, while a model-less row only
				// fills an empty one, so a model match wins in any order; of two rows with the
				// same model, the later wins.
				if (rowModel != null && rowModel.equals(model) || rowModel == null && byPersonality == null) {
					byPersonality = row;
				}
			}
		}
		// A fresh row in no DataObject, so callers never get null.
		return byPersonality != null ? byPersonality : new Row("NCMCLILoginParams");
	}

	/**
	 * The rows of the query as a table model, the values in the order of its select columns;
	 * viewName only names the model in the log.
	 */
	public static CVTableModel getCVModelUsingSQ(String viewName, SelectQuery sq) throws Exception {
		return readQuery(sq, ds -> {
			List<String> columns = new ArrayList<String>();
			// DataSet columns are numbered from 1.
			for (int i = 1; i <= ds.getColumnCount(); i++) {
				columns.add(ds.getColumnName(i));
			}
			List<Object[]> rows = new ArrayList<Object[]>();
			while (ds.next()) {
				Object[] row = new Object[columns.size()];
				for (int i = 0; i < row.length; i++) {
					row[i] = ds.getValue(i + 1);
				}
				rows.add(row);
			}
			Logger.getLogger(NCMServerUtil.class.getName()).log(Level.FINEST, "{0}: {1} rows", new Object[] {viewName, rows.size()});
			return new CVTableModel(columns, rows);
		});
	}

	public static DataObject getCustomColumnDetails() {
		try {
			return NCMLookupUtil.getInstance().getPersistence().get("NCMCustomColumnDetails", (Criteria) null);
		}
		catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Unable to read the custom column details", e);
			// A read failure gives an empty DataObject, which callers cannot tell from a table
			// without rows.
			return new WritableDataObject();
		}
	}

	/** The display name of an operation type: its words apart, e.g. "ComplianceCheck" gives "Compliance Check". */
	public static String getDisplayNameOfOperationType(String operationType) {
		// A space goes only between a lower-case and an upper-case letter, so "CLICommand" stays
		// as it is.
		return operationType == null ? null : operationType.replaceAll("(?<=[a-z])(?=[A-Z])", " ");
	}

	public static List<Properties> getListFromExecutedQuery(String query) {
		// One Properties a row: each column label with its value as text; a null value is left out.
		List<Properties> rows = new ArrayList<Properties>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ps = conn.prepareStatement(query);
			rs = ps.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Properties row = new Properties();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					if (value != null) {
						// Labels are upper-cased so keys do not depend on how the database cases
						// them; two labels differing only in case keep the later value.
						row.setProperty(meta.getColumnLabel(i).toUpperCase(), String.valueOf(value));
					}
				}
				rows.add(row);
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to run " + query, e);
		}
		finally {
			closeResultSet(rs);
			closeStatement(ps);
			closeConnection(conn);
		}
		return rows;
	}

	/**
	 * The command line of the configuration audit tool (Nipper) for a configuration file and the report to write:
	 * the tool of the setting ncm.nipper.command (else "nipper", run in the server home's Nipper folder),
	 * --input=, --output= and --company-name= (the product name).
	 */
	public static List<String> getNipperCommand(String configFile, String reportFile, String productName) {
		List<String> command = new ArrayList<String>();
		command.add(SystemProperties.getInstance().get("ncm.nipper.command", SERVER_HOME + File.separator + "Nipper" + File.separator + "nipper"));
		command.add("--input=" + configFile);
		command.add("--output=" + reportFile);
		// The company name is left out when null or empty.
		if (productName != null && !productName.isEmpty()) {
			command.add("--company-name=" + productName);
		}
		return command;
	}

	/** How many device operations run at once: the setting ncm.parallel.operation.count, 10 when not set or not a number. */
	public static int getParallelOperationCount() {
		try {
			// Surrounding whitespace is ignored; zero or a negative number is answered as it is.
			return Integer.parseInt(SystemProperties.getInstance().get("ncm.parallel.operation.count", "10").trim());
		} catch (NumberFormatException e) {
			return 10;
		}
	}

	/** The personality name of the device (through its device template), null when it has none. */
	public static String getPersonality(Long resourceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addSelectColumn(new Column("NCMPersonality", "*"));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 2));
		sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] {"PERSONALITYID"}, new String[] {"PERSONALITYID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0));
		try {
			return (String) NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstValue("NCMPersonality", "PERSONALITYNAME");
		} catch (Exception e) {
			// Read failures surface unchecked, so callers declare nothing; a device without a
			// personality answers null instead.
			throw new IllegalStateException("Cannot read the personality of resource " + resourceId, e);
		}
	}

	public static Long getPersonalityID(String personalityName) {
		try {
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get("NCMPersonality", new Criteria(new Column("NCMPersonality", "PERSONALITYNAME"), personalityName, 0));
			// An unknown name answers null, as does a read failure, which is logged.
			return dobj.isEmpty() ? null : (Long) dobj.getFirstValue("NCMPersonality", "PERSONALITYID");
		}
		catch (DataAccessException e) {
			LOGGER.log(Level.SEVERE, "Unable to read the personality " + personalityName, e);
			return null;
		}
	}

	public static DataObject getProtocolDetailsForResource(long[] resourceIds) throws Exception {
		// The management protocol (NCMProtocol) of each resource, through its protocol combination.
		SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource((Long) null);
		sq.addSelectColumn(new Column("NCMProtocol", "*"));
		sq.setCriteria(new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resourceIds, 8));
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/** The id of the protocol (NCMProtocol, name in any case), null when it is unknown. */
	public static Long getProtocolId(String protocolName) throws Exception {
		if (protocolName == null) {
			return null;
		}
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get("NCMProtocol",
				new Criteria(new Column("NCMProtocol", "PROTOCOLNAME"), protocolName, 0, false));
		return (Long) dobj.getFirstValue("NCMProtocol", "PROTOCOLID");
	}

	/** The name of the protocol with this id, null when it is unknown. */
	public static String getProtocolName(long protocolId) throws Exception {
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get("NCMProtocol",
				new Criteria(new Column("NCMProtocol", "PROTOCOLID"), protocolId, 0));
		return (String) dobj.getFirstValue("NCMProtocol", "PROTOCOLNAME");
	}

	/** The custom column values of every device (NCMResourceCustomColumn). */
	public static DataObject getResourceCustomColumnValues() throws Exception {
		return NCMLookupUtil.getInstance().getPersistence().get("NCMResourceCustomColumn", (Criteria) null);
	}

	public static DataObject getResourceModelDetails(Long resourceId) throws DataAccessException {
		return NCMLookupUtil.getInstance().getPersistence().get("NCMResource", new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0));
	}

	/** The password devices log in to NCM's SCP server with (the SCPPassword setting of NCMTftpScpSyslogIpAddress), "" when unset. */
	public static Object getSCPPassword() throws Exception {
		String value = tftpScpSyslogSetting("SCPPassword");
		return value != null ? value : "";
	}

	/** A setting of NCMTftpScpSyslogIpAddress, null when unset or empty. */
	private static String tftpScpSyslogSetting(String name) throws Exception {
		Object value = NCMLookupUtil.getInstance().getPersistence().get("NCMTftpScpSyslogIpAddress",
				new Criteria(new Column("NCMTftpScpSyslogIpAddress", "PROPERTYNAME"), name, 0))
				.getFirstValue("NCMTftpScpSyslogIpAddress", "PROPERTYVALUE");
		// Trimmed; a blank value counts as unset, so callers fall back to their own default.
		return value == null || value.toString().trim().isEmpty() ? null : value.toString().trim();
	}

	/** The address devices copy files to NCM's SCP server at (the SCPServerIP setting), else the server's address. */
	public static Object getSCPServerAdd() throws Exception {
		String value = tftpScpSyslogSetting("SCPServerIP");
		// The fallback itself tries ncm.server.ipaddress before the local host.
		return value != null ? value : getServerIPAddress();
	}

	/** The user devices log in to NCM's SCP server as (the SCPUserName setting), "" when unset. */
	public static Object getSCPUserName() throws Exception {
		String value = tftpScpSyslogSetting("SCPUserName");
		return value != null ? value : "";
	}

	/** The login name of the schedule's creator (NCMSchedule.LOGIN_ID, else NCMConfigAutomation.LOGIN_ID); "System" when none is known. */
	public static String getScheduleCreatedLoginName(Object scheduleId) {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT l.NAME FROM AaaLogin l WHERE l.LOGIN_ID = COALESCE("
						+ "(SELECT s.LOGIN_ID FROM NCMSchedule s WHERE s.SCHEDULE_ID = ?), (SELECT a.LOGIN_ID FROM NCMConfigAutomation a WHERE a.SCHEDULE_ID = ?))")) {
			// The id is parsed from its text, so Long, Integer or numeric String all work;
			// anything else ends in the catch and answers "System".
			ps.setLong(1, Long.parseLong(String.valueOf(scheduleId)));
			ps.setLong(2, Long.parseLong(String.valueOf(scheduleId)));
			try (ResultSet rs = ps.executeQuery()) {
				// No AaaLogin row, when neither table names a creator, also answers "System".
				return rs.next() ? rs.getString(1) : "System";
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the creator of schedule " + scheduleId, e);
			return "System";
		}
	}

	/** The name of the schedule (Schedule.SCHEDULE_NAME); null for none or an unknown id. */
	public static String getScheduleName(Object scheduleId) {
		if (scheduleId == null) {
			return null;
		}
		try {
			DataObject d = NCMLookupUtil.getInstance().getPersistence().get("Schedule",
					new Criteria(new Column("Schedule", "SCHEDULE_ID"), Long.valueOf(scheduleId.toString()), 0));
			return (String) d.getFirstValue("Schedule", "SCHEDULE_NAME");
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read schedule " + scheduleId, e);
		}
	}

	/** Whether the runs of the schedule only make their report and mail nothing (NCMSchedule.SKIP_MAIL); false for none. */
	public static boolean getScheduleReportNotifType(Object scheduleId) {
		if (scheduleId == null) {
			return false;
		}
		try {
			DataObject d = NCMLookupUtil.getInstance().getPersistence().get("NCMSchedule",
					new Criteria(new Column("NCMSchedule", "SCHEDULE_ID"), Long.valueOf(scheduleId.toString()), 0));
			// Only a stored TRUE counts; null or no row gives false.
			return Boolean.TRUE.equals(d.getFirstValue("NCMSchedule", "SKIP_MAIL"));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read schedule " + scheduleId, e);
		}
	}

	/** The address devices reach this server at: the setting ncm.server.ipaddress, else the local host's address. */
	public static String getServerIPAddress() {
		return getServerIPAddress(true);
	}

	/** As getServerIPAddress(); withSetting false ignores the setting and answers the local host's address. */
	public static String getServerIPAddress(boolean withSetting) {
		String address = withSetting ? SystemProperties.getInstance().get("ncm.server.ipaddress") : null;
		// A blank setting counts as unset.
		if (address != null && !address.trim().isEmpty()) {
			return address.trim();
		}
		try {
			return InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			LOGGER.log(Level.WARNING, "Cannot resolve the local host", e);
			// Falling back to loopback means callers always get an address.
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
	}

	/** The address the device reaches this server at through NAT (NCMResourceToServerNATIP), null when none is set. */
	public static String getServerNATIP(Long resourceId) throws Exception {
		return SyslogChangeTrackingUtil.getInstance().getServerNATIP(resourceId);
	}

	/** The address devices send syslogs to: the SyslogServerIP setting, else the server's address. */
	public static String getSyslogServerAdd() throws Exception {
		return SyslogChangeTrackingUtil.getInstance().getSyslogServerAddress();
	}

	/** The DNS name of the address; the address itself when it has none. */
	public static String reverseDns(String ipAddress) {
		try {
			// getCanonicalHostName answers the address text when no name is found and may block on
			// a DNS lookup; a null ipAddress fails in the try and answers null.
			return InetAddress.getByName(ipAddress.trim()).getCanonicalHostName();
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "No DNS name for " + ipAddress, e);
			return ipAddress;
		}
	}
}
