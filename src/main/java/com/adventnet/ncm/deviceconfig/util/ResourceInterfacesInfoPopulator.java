/*
 * Reads one row per interface of a device over SNMP and replaces the device's
 * NCMResourceInterfaceInfo rows with them. populate takes the device's stored SNMP credentials and
 * sets up a pooled target for v3 or v1/v2c. It walks the seven columns in COLUMNS and turns each
 * returned row into a table row, with the type as an i18n key, a formatted speed and textual admin
 * and operational status from status. It then deletes the old rows and adds the new ones, and the
 * borrowed target goes back to the factory however the method ends.
 */
package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.NCMInterfaceDetails;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.netutils.api.reports.ReportsAPIUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Interfaces of a device managed over SNMP, read from its ifTable with the device's own SNMP
 * credentials (SnmpVersion, SnmpPort, ReadCommunity and the v3 values) into
 * NCMResourceInterfaceInfo, whose rows for the device are replaced.
 */
public class ResourceInterfacesInfoPopulator {

	private static final Logger LOGGER = Logger.getLogger(ResourceInterfacesInfoPopulator.class.getName());
	/**
	 * Order matters: cell i of each returned row is stored by position, 0 as IFINDEX, 1
	 * INTERFACENAME, 2 IFTYPE, 3 the speed, 4 IFMACADDR, 5 admin and 6 operational status.
	 */
	private static final String[] COLUMNS = { ".1.3.6.1.2.1.2.2.1.1", ".1.3.6.1.2.1.2.2.1.2", ".1.3.6.1.2.1.2.2.1.3", ".1.3.6.1.2.1.2.2.1.5",
			".1.3.6.1.2.1.2.2.1.6", ".1.3.6.1.2.1.2.2.1.7", ".1.3.6.1.2.1.2.2.1.8" };
	/**
	 * Indexed by status code; slot 0 is never read because status accepts only codes 1 to 3.
	 */
	private static final String[] STATUS = { null, "Up", "Down", "Testing" };

	public static void populate(Long resourceId, String personality, String protocol) throws Exception {
		String[] names = { "SnmpVersion", "SnmpPort", "ReadCommunity", "SnmpUserName", "SnmpContextName", "SnmpAuthProtocol", "SnmpAuthPassword",
				"SnmpPrivProtocol", "SnmpPrivPassword" };
		HashMap values = NCMCredentialUtil.getInstance().getNewCredentialValues(resourceId, null, names);
		// Without a community or a v3 user name nothing is read and the existing rows stay.
		if (values.get("ReadCommunity") == null && values.get("SnmpUserName") == null) {
			throw new NCMException("No SNMP credentials for resource " + resourceId + " (" + personality + ", " + protocol + ")");
		}
		String ip = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
		// An absent SnmpPort falls back to 161; a non-numeric one throws NumberFormatException.
		int port = values.get("SnmpPort") != null ? Integer.parseInt(((String) values.get("SnmpPort")).trim()) : 161;
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		try {
			SNMPUtil snmp = SNMPUtil.getInstance();
			if ("3".equals(values.get("SnmpVersion"))) {
				HashMap<String, String> v3 = new HashMap<String, String>();
				String[][] keys = { { SNMPUtil.USER_NAME, "SnmpUserName" }, { SNMPUtil.CONTEXT_NAME, "SnmpContextName" }, { SNMPUtil.AUTH_PROTOCOL, "SnmpAuthProtocol" },
						{ SNMPUtil.AUTH_PASSWORD, "SnmpAuthPassword" }, { SNMPUtil.PRIV_PROTOCOL, "SnmpPrivProtocol" }, { SNMPUtil.PRIV_PASSWORD, "SnmpPrivPassword" } };
				for (String[] key : keys) {
					// Missing v3 values are passed as empty strings, never null.
					v3.put(key[0], values.get(key[1]) == null ? "" : (String) values.get(key[1]));
				}
				snmp.initSnmpV3Target(target, ip, port, 5, 1, v3);
			} else {
				snmp.initSnmpV1Target(target, ip, port, (String) values.get("ReadCommunity"), 5, 1);
				// Any version other than "3" or "1", including none, gives version 0.
				target.setSnmpVersion("1".equals(values.get("SnmpVersion")) ? 1 : 0);
			}
			target.setObjectIDList(COLUMNS);
			String[][] rows = snmp.snmpGetAllList(target);
			// A null result means the walk failed; the stored rows are left untouched.
			if (rows == null) {
				throw new NCMException("No interfaces from " + ip + ": " + target.getErrorString());
			}
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.constructDataObject();
			for (String[] cells : rows) {
				Row row = new Row("NCMResourceInterfaceInfo");
				row.set("RESOURCEID", resourceId);
				row.set("IFINDEX", cells[0]);
				row.set("INTERFACENAME", cells[1]);
				row.set("IFTYPE", ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(cells[2], "IFTYPE"));
				// Without a speed cell both speed columns stay unset; one speed value fills both
				// IFINSPEED and IFOUTSPEED.
				if (cells[3] != null) {
					String speed = NCMInterfaceDetails.convertIFSpeedValue(Double.parseDouble(cells[3]));
					row.set("IFINSPEED", speed);
					row.set("IFOUTSPEED", speed);
				}
				row.set("IFMACADDR", cells[4]);
				row.set("IFADMINSTATUS", status(cells[5]));
				row.set("IFOPERSTATUS", status(cells[6]));
				dobj.addRow(row);
			}
			// Deleting only after the whole walk succeeded means a failed read keeps the previous
			// rows; delete and add are two separate calls.
			persistence.delete(new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceId, 0));
			persistence.add(dobj);
			LOGGER.log(Level.INFO, rows.length + " interfaces of resource " + resourceId + " read over SNMP with its own credentials");
		} finally {
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}

	/**
	 * Maps a status code to text: "1" gives "Up", "2" "Down", "3" "Testing"; "7", null or "abc"
	 * give an empty string.
	 */
	private static String status(String value) {
		try {
			int code = Integer.parseInt(value);
			return code >= 1 && code <= 3 ? STATUS[code] : "";
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
