package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Configuration change detection through syslog: which devices support it (the operation
 * EnableConfigChangeTrackingThruSyslog), their vendors' logging levels (NCMVendorSyslogTrackingLevel), the addresses
 * devices may send syslogs to, and configuring a device (the operation, with the user input HostIpAddress and
 * LoggingLevel) with its tracking state (NCMSyslogTrackingState: InProgress, Enabled, Disabled, Failed).
 */
public class SyslogChangeTrackingUtil {

	private static final Logger LOGGER = Logger.getLogger(SyslogChangeTrackingUtil.class.getName());
	private static final SyslogChangeTrackingUtil INSTANCE = new SyslogChangeTrackingUtil();
	/**
	 * ENABLE decides support on the page. On success, any operation other than ENABLE records the
	 * state Disabled.
	 */
	static final String ENABLE = "EnableConfigChangeTrackingThruSyslog", DISABLE = "DisableConfigChangeTrackingThruSyslog";
	/** The NCMTftpScpSyslogIpAddress property of the syslog server address devices are configured with. */
	public static final String SYSLOG_SERVER_PROPERTY = "SyslogServerIP";

	public static SyslogChangeTrackingUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * For the change detection page: SUPPORTED_DEVICES and SUPPORTED_RESOURCE_ID (names and ids of the supporting
	 * devices by vendor), LOGGING_LEVEL ("level,number" of each vendor in order), NOT_SUPPORTED_DEVICES (names),
	 * SHOW_IP_OVERWRITE_NOTE (a device has a NAT address of the server), FORWARDER_IP_ADDR (syslog forwarders) and
	 * IP_ADDR_LIST (this server's addresses).
	 */
	public HashMap getPreRenderData(long[] resourceIds) throws Exception {
		// Linked maps keep vendors in first-seen order, which follows the name sort below.
		HashMap supportedNames = new LinkedHashMap(), supportedIds = new LinkedHashMap(), levels = new LinkedHashMap();
		ArrayList notSupported = new ArrayList();
		boolean natNote = false;
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORID"));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 2));
		sq.addJoin(new Join("NCMVendorDevice", "NCMVendor", new String[] {"VENDORID"}, new String[] {"VENDORID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds, 8));
		sq.addSortColumn(new SortColumn(new Column("NCMDevices", "RESOURCENAME"), true));
		Connection conn = null;
		DataSet ds = null;
		// All rows are read first, so the data set and connection are closed before the per-device
		// lookups in the loop.
		List<Object[]> devices = new ArrayList<Object[]>();
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				devices.add(new Object[] {ds.getAsLong("RESOURCEID"), ds.getAsString("RESOURCENAME"), ds.getAsLong("VENDORID"), ds.getAsString("VENDORNAME")});
			}
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		for (Object[] d : devices) {
			Long resourceId = (Long) d[0];
			// A device without the enable operation is listed by name only; its levels and NAT
			// address are not read.
			if (!ConfigUploadUtil.getInstance().getSupportedOperations(resourceId).contains(ENABLE)) {
				notSupported.add(d[1]);
				continue;
			}
			String vendor = (String) d[3];
			// Vendors are keyed by name. The levels are read once, with the vendor id of the first
			// device seen under that name.
			if (!supportedNames.containsKey(vendor)) {
				supportedNames.put(vendor, new ArrayList());
				supportedIds.put(vendor, new ArrayList());
				levels.put(vendor, loggingLevels((Long) d[2]));
			}
			((List) supportedNames.get(vendor)).add(d[1]);
			((List) supportedIds.get(vendor)).add(resourceId);
			// A single supported device with a NAT address turns the note on.
			natNote |= getServerNATIP(resourceId) != null;
		}
		HashMap data = new HashMap();
		data.put("SUPPORTED_DEVICES", supportedNames);
		data.put("SUPPORTED_RESOURCE_ID", supportedIds);
		data.put("LOGGING_LEVEL", levels);
		data.put("NOT_SUPPORTED_DEVICES", notSupported);
		data.put("SHOW_IP_OVERWRITE_NOTE", natNote);
		data.put("FORWARDER_IP_ADDR", forwarderIps());
		// The copy keeps the syslog server address first.
		data.put("IP_ADDR_LIST", new ArrayList(serverAddresses()));
		return data;
	}

	/** The addresses the device may be told to send syslogs to: this server's, the device's NAT address of it, the forwarders. */
	public List getAllSyslogServerIps(Long resourceId) throws Exception {
		// The set keeps the order (server addresses, NAT address, forwarders) and drops repeats.
		LinkedHashSet ips = new LinkedHashSet(serverAddresses());
		String nat = getServerNATIP(resourceId);
		if (nat != null) {
			ips.add(nat);
		}
		ips.addAll(forwarderIps());
		return new ArrayList(ips);
	}

	/** The syslog server address set in the settings (NCMTftpScpSyslogIpAddress SyslogServerIP), null when none is set. */
	public String getSyslogServerIpFromSettings() throws Exception {
		Row row = persistence().get("NCMTftpScpSyslogIpAddress", new Criteria(new Column("NCMTftpScpSyslogIpAddress", "PROPERTYNAME"), SYSLOG_SERVER_PROPERTY, 0))
				.getFirstRow("NCMTftpScpSyslogIpAddress");
		String ip = row == null ? null : (String) row.get("PROPERTYVALUE");
		// A blank setting counts as none; the value is returned trimmed.
		return ip == null || ip.trim().isEmpty() ? null : ip.trim();
	}

	/** The address of this server devices send syslogs to: the setting, else the server's address. */
	public String getSyslogServerAddress() throws Exception {
		String ip = getSyslogServerIpFromSettings();
		return ip != null ? ip : NCMServerUtil.getServerIPAddress();
	}

	/** The address the device reaches this server at through NAT, null when none is set. */
	public String getServerNATIP(Long resourceId) throws Exception {
		Object ip = persistence().get("NCMResourceToServerNATIP", new Criteria(new Column("NCMResourceToServerNATIP", "RESOURCEID"), resourceId, 0))
				.getFirstValue("NCMResourceToServerNATIP", "SERVERNATIP");
		// A blank NAT address counts as none.
		return ip == null || ip.toString().trim().isEmpty() ? null : ip.toString().trim();
	}

	/** Marks the operation in progress on the devices, their tracking state InProgress. */
	public void setInProgress(Long[] resourceIds, String userName, String operationName) throws Exception {
		// resourceIds must not be null.
		DeviceMgmtUtils.getInstance().setInprogressStatusForOperation(resourceIds, userName, NCMServerUtil.getDisplayNameOfOperationType(operationName));
		for (Long resourceId : resourceIds) {
			setState(resourceId, "InProgress");
		}
	}

	/**
	 * Runs the enable or disable operation on the device with the user input (HostIpAddress, LoggingLevel,
	 * LoggingLevelNumber); the tracking state becomes Enabled or Disabled, or Failed; the operation is ended and
	 * audited with the device's transcript. Throws NCMException on failure.
	 */
	public void configure(Long resourceId, String loginName, String changedBy, String operationName, HashMap userInput) throws Exception {
		String displayName = NCMServerUtil.getDisplayNameOfOperationType(operationName);
		ConfigUploadUtil upload = ConfigUploadUtil.getInstance();
		upload.deleteExecutionInfo(resourceId);
		NCMConfigurationUtil util = NCMConfigurationUtil.getInstance();
		String status = "SUCCESS", message = displayName + " done for " + userInput.get("HostIpAddress") + " by " + changedBy;
		NCMException failure = null;
		try {
			HashMap executionMap = util.executeCommandAndGetResult(operationName, resourceId, userInput);
			// The execution result is stored before it is checked, so it is kept even when the
			// check throws.
			upload.updateExecutionInfo(resourceId, executionMap);
			util.checkResult(operationName, resourceId, executionMap);
			setState(resourceId, ENABLE.equals(operationName) ? "Enabled" : "Disabled");
		} catch (NCMException e) {
			LOGGER.log(Level.WARNING, operationName + " failed on resource " + resourceId, e);
			status = "FAILURE";
			message = displayName + " failed: " + e.getMessage();
			failure = e;
			setState(resourceId, "Failed");
		}
		// The status and audit are written on both success and failure, before the failure is
		// rethrown.
		DeviceMgmtUtils.getInstance().setOperationStatus_WorkOnSameThread(resourceId, displayName, status, loginName, "MAIN_OPERATION");
		NCMAudit.getInstance().addOperationAuditRecord(resourceId, displayName, status, loginName, message, upload.transcript(resourceId));
		if (failure != null) {
			throw failure;
		}
	}

	private void setState(Long resourceId, String state) throws Exception {
		NCMServerUtil.setRowValue("NCMSyslogTrackingState", "STATE", state, "RESOURCEID", resourceId);
	}

	/** The vendor's logging levels as "level,number", in order. */
	private ArrayList loggingLevels(Long vendorId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVendorSyslogTrackingLevel"));
		sq.addSelectColumn(new Column("NCMVendorSyslogTrackingLevel", "*"));
		sq.setCriteria(new Criteria(new Column("NCMVendorSyslogTrackingLevel", "VENDORID"), vendorId, 0));
		// SEQUENCEID gives the order the levels are offered in.
		sq.addSortColumn(new SortColumn(new Column("NCMVendorSyslogTrackingLevel", "SEQUENCEID"), true));
		ArrayList levels = new ArrayList();
		for (Iterator it = persistence().get(sq).getRows("NCMVendorSyslogTrackingLevel"); it.hasNext();) {
			Row row = (Row) it.next();
			levels.add(row.get("LOGGING_LEVEL") + "," + row.get("LOGGING_LEVEL_NUMBER"));
		}
		return levels;
	}

	private ArrayList forwarderIps() throws Exception {
		ArrayList ips = new ArrayList();
		// A null criteria reads every forwarder row.
		for (Iterator it = persistence().get("NCMSyslogFrwdIP", (Criteria) null).getRows("NCMSyslogFrwdIP"); it.hasNext();) {
			ips.add(((Row) it.next()).get("IPADDRESS"));
		}
		return ips;
	}

	/** The syslog server address, then this host's other non-loopback addresses. */
	private LinkedHashSet<String> serverAddresses() throws Exception {
		LinkedHashSet<String> ips = new LinkedHashSet<String>();
		// The syslog server address goes first; a later equal host address is not added again.
		ips.add(getSyslogServerAddress());
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress a : Collections.list(nif.getInetAddresses())) {
				// Only IPv4 addresses are offered, without loopback or link-local ones.
				if (!a.isLoopbackAddress() && !a.isLinkLocalAddress() && a instanceof Inet4Address) {
					ips.add(a.getHostAddress());
				}
			}
		}
		return ips;
	}

	private static Persistence persistence() {
		return NCMLookupUtil.getInstance().getPersistence();
	}
}
