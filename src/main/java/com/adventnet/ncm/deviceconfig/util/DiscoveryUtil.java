package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.impl.NCMAddDiscoveredDevices;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Discovers devices over SNMP with the discovery settings kept in NCMClientProps, and changes
 * those settings.
 */
public class DiscoveryUtil {

	private static final DiscoveryUtil INSTANCE = new DiscoveryUtil();

	public DiscoveryUtil() {
	}

	public static DiscoveryUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Discovers the device at the address for the discovery task it is in progress in: reads its
	 * sysDescr, sysObjectID and sysName with the discovery SNMP settings, finds the device template
	 * of the sysObjectID (NCMDeviceSysOID, else CustDeviceSysOID), adds the device to the inventory
	 * (NCMAddDiscoveredDevices) and records the outcome in the address's in-progress
	 * NCMDiscoveryStateHolder row: SUCCESS, or FAILURE with SNMP_TIME_OUT, DISCOVERY_NOT_SUPPORT,
	 * NOT_SUPPORTED_MODEL or DEVICE_ADDITION_FAILED (e.g. without a licence for one more device).
	 */
	public void discoverDevice(String ipAddress) throws Exception {
		Properties state = new Properties();
		// Starts as FAILURE so that every path that does not reach a confirmed addition, including
		// an exception, reports a failure.
		state.setProperty("DISCOVERYSTATUS", "FAILURE");
		try {
			// A null spec means either that no spec name is configured or that the device gave no
			// answer to sysDescr; both end as SNMP_TIME_OUT.
			DataObject cspec = getSupportedGlobalSnmpCSpecDO(ipAddress, getDiscoverySettings());
			String[] system = cspec == null ? null : readSystem(ipAddress, cspec, getDiscoverySettings());
			// system[1] is the sysObjectID, because readSystem lists it second; without it no
			// template can be looked up.
			if (system == null || system[1] == null) {
				state.setProperty("DESCRIPTION", "SNMP_TIME_OUT");
			} else {
				// This is set as soon as SNMP answered, even when the device is later refused or
				// not added.
				state.setProperty("RESOURCEINFOPOPULATION", "SUCCESS");
				Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
				Criteria bySysOID = new Criteria(new Column("NCMDiscNotSupportedModels", "SYSOID"), system[1], 0);
				Row model = templateOfSysOID("NCMDeviceSysOID", system[1]);
				if (model == null) {
					model = templateOfSysOID("CustDeviceSysOID", system[1]);
				}
				// A sysOID listed as not supported wins, even when a template matches it.
				if (!persistence.get("NCMDiscNotSupportedModels", bySysOID).isEmpty()) {
					state.setProperty("DESCRIPTION", "DISCOVERY_NOT_SUPPORT");
				} else if (model == null) {
					state.setProperty("DESCRIPTION", "NOT_SUPPORTED_MODEL");
				} else {
					new NCMAddDiscoveredDevices("SYSTEM", null, ipAddress, (String) model.get("SERIES"), (String) model.get("MODEL"), system[1],
							(String) model.get("TEMPLATENAME"), ipAddress).run();
					// Success is judged by whether a resource now exists for the address, not by
					// the outcome of run itself.
					if (RESTApiQueryUtil.getInstance().getResourceFromIP(ipAddress) != -1L) {
						state.setProperty("DISCOVERYSTATUS", "SUCCESS");
						state.setProperty("DESCRIPTION", "SUCCESSFULLY_ADDED");
					} else {
						state.setProperty("DESCRIPTION", "DEVICE_ADDITION_FAILED");
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(DiscoveryUtil.class.getName()).log(Level.SEVERE, "Discovery of " + ipAddress + " failed", e);
			// Any exception, from SNMP or from the database, is logged and then reported as
			// DEVICE_ADDITION_FAILED.
			state.setProperty("DESCRIPTION", "DEVICE_ADDITION_FAILED");
		}
		// This runs after the try, so the in-progress row is updated on every outcome except an
		// Error.
		MessageBoard.getInstance().updateInprogressValues(ipAddress, state);
	}

	/** The NCMDeviceTemplate row (TEMPLATENAME) with the SERIES and MODEL of the sysOID in the table; null when it has none. */
	private static Row templateOfSysOID(String table, String sysOID) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table(table));
		sq.addSelectColumn(new Column(table, "*"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
		sq.addJoin(new Join(table, "NCMDeviceTemplate", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
		// The tables may hold the sysOID with or without the leading dot, so both forms are
		// matched: "1.2.3" also finds ".1.2.3".
		String other = sysOID.startsWith(".") ? sysOID.substring(1) : "." + sysOID;
		sq.setCriteria(new Criteria(new Column(table, "SYSOID"), new String[] { sysOID, other }, 8));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		// When several rows share the sysOID, only the first match is used.
		Row sysRow = dobj.getFirstRow(table);
		if (sysRow == null) {
			return null;
		}
		Row template = dobj.getFirstRow("NCMDeviceTemplate");
		Row model = new Row("NCMDeviceTemplate");
		model.set("TEMPLATENAME", template.get("TEMPLATENAME"));
		model.set("SERIES", sysRow.get("SERIES"));
		model.set("MODEL", sysRow.get("MODEL"));
		return model;
	}

	/** sysDescr, sysObjectID and sysName of the device with the connection spec; null when it does not answer. */
	private static String[] readSystem(String ipAddress, DataObject cspec, HashMap settings) throws Exception {
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		try {
			init(target, ipAddress, cspec, settings);
			target.setAttemptPartial(true);
			// The OID order fixes the result indexes: 0 is sysDescr, 1 is sysObjectID and 2 is
			// sysName.
			target.setObjectIDList(new String[] { SNMPUtil.SYSDESCRIPTION_OID, SNMPUtil.SYSOBJECTID_OID,
					SNMPUtil.HOSTNAME_OID });
			return target.snmpGetList();
		} finally {
			// The target goes back to the factory on every path, also when the GET throws.
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}

	/** Sets the target up for the address with the connection spec's version, community or v3 user, port, and the settings' TIMEOUT (ms) and RETRIES. */
	private static void init(SnmpTarget target, String ipAddress, DataObject cspec, HashMap settings) throws Exception {
		Row spec = cspec.getFirstRow("SnmpConnectionSpec");
		int version = ((Integer) spec.get("SnmpVersion")).intValue();
		int port = ((Integer) cspec.getFirstRow("IPParameters").get("RemotePort")).intValue();
		// TIMEOUT is in ms, but the target takes whole seconds, at least 1: 5000 gives 5 and 500
		// gives 1. A non-numeric value throws NumberFormatException.
		int timeout = Math.max(1, Integer.parseInt(String.valueOf(settings.getOrDefault("TIMEOUT", "5000")).trim()) / 1000);
		int retries = Integer.parseInt(String.valueOf(settings.getOrDefault("RETRIES", "1")).trim());
		SNMPUtil snmp = SNMPUtil.getInstance();
		if (version == 3) {
			snmp.initSnmpV3TargetUsingDO(target, ipAddress, port, timeout, retries, cspec);
		} else {
			// Every version other than 3 gets the v1 setup, then its own version number from the
			// spec.
			snmp.initSnmpV1Target(target, ipAddress, port, (String) spec.get("Community"), timeout, retries);
			target.setSnmpVersion(version);
		}
	}

	/**
	 * The discovery SNMP settings (NCMClientProps): CONNECTION_SPEC_NAME (ncm.discovery.snmp.connectionspec,
	 * e.g. "$Snmp_lab" of a profile), TIMEOUT in ms (ncm.discovery.snmp.timeout, 5000) and RETRIES
	 * (ncm.discovery.snmp.retries, 1).
	 */
	public HashMap getDiscoverySettings() throws Exception {
		// The defaults stay when a property is missing or blank. CONNECTION_SPEC_NAME has no
		// default, so it is absent until it is set.
		HashMap settings = new HashMap();
		settings.put("TIMEOUT", "5000");
		settings.put("RETRIES", "1");
		String[][] names = { { "CONNECTION_SPEC_NAME", "ncm.discovery.snmp.connectionspec" }, { "TIMEOUT", "ncm.discovery.snmp.timeout" },
				{ "RETRIES", "ncm.discovery.snmp.retries" } };
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		for (String[] name : names) {
			Object value = persistence.get("NCMClientProps", new Criteria(new Column("NCMClientProps", "PROPERTYNAME"), name[1], 0))
					.getFirstValue("NCMClientProps", "PROPERTYVALUE");
			if (value != null && !String.valueOf(value).trim().isEmpty()) {
				settings.put(name[0], String.valueOf(value).trim());
			}
		}
		return settings;
	}

	/** The IP address of a host name or address (an address stays as it is). */
	public static String getIpAddress(String hostNameOrAddress) throws UnknownHostException {
		// Host names are resolved by lookup; an unknown host throws UnknownHostException.
		return InetAddress.getByName(hostNameOrAddress.trim()).getHostAddress();
	}

	/**
	 * The discovery's SNMP connection spec (getDiscoverySettings) when the device at the address
	 * answers a GET of sysDescr with it, within the TIMEOUT (ms) and RETRIES of snmpSettings; null
	 * when there is no such spec or no answer.
	 */
	public DataObject getSupportedGlobalSnmpCSpecDO(String ipAddress, HashMap snmpSettings) throws Exception {
		// The spec name always comes from the stored settings; snmpSettings only supplies TIMEOUT
		// and RETRIES.
		String specName = (String) getDiscoverySettings().get("CONNECTION_SPEC_NAME");
		if (specName == null) {
			return null;
		}
		DataObject cspec = NCMCredentialUtil.getInstance().getSnmpConnectionSpec(specName);
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		try {
			// Without settings, the defaults in init apply: 5000 ms becomes 5 seconds, with 1
			// retry.
			init(target, ipAddress, cspec, snmpSettings != null ? snmpSettings : new HashMap());
			target.setObjectID(SNMPUtil.SYSDESCRIPTION_OID);
			// Any non-null answer to sysDescr accepts the spec.
			return target.snmpGet() != null ? cspec : null;
		} finally {
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}

	/** The communities of a comma separated list, trimmed, without empty ones. */
	public ArrayList splitCommunityStrings(String communities) {
		// For example, "a, ,b," gives [a, b]. communities must not be null.
		ArrayList list = new ArrayList();
		for (String community : communities.split(",")) {
			if (!community.trim().isEmpty()) {
				list.add(community.trim());
			}
		}
		return list;
	}

	/** Discovery uses the SNMP connection spec of this name (e.g. "$Snmp_1" of a profile) by default. */
	public void updateDiscoverySettings(String connectionSpecName) throws Exception {
		setClientProp("ncm.discovery.snmp.connectionspec", connectionSpecName);
	}

	/** The SNMP timeout (ms) and retries of discovery. */
	public void updateDiscoverySnmpInteractionSettings(String timeout, String retries) throws Exception {
		setClientProp("ncm.discovery.snmp.timeout", timeout);
		setClientProp("ncm.discovery.snmp.retries", retries);
	}

	/** Adds or replaces the NCMClientProps row of the name. */
	private static void setClientProp(String name, String value) throws Exception {
		NCMServerUtil.setRowValue("NCMClientProps", "PROPERTYVALUE", value, "PROPERTYNAME", name);
	}
}
