/*
 * Reads four hardware values of a Cisco device over SNMP and stores them, formatted, in the
 * device's row of a personality table. executeCommandsAndGetProperties resolves the device's SNMP
 * profile into credentials and sends one GET for OIDS. It returns the parsed numbers as a one-row
 * ProtocolTableRecord labelled by LABELS. populate reads that record, converts the three sizes to
 * KB and the register to hex, then adds or updates the row. The per-personality classes reuse
 * populate with their own table names, and CiscoRouter is the default.
 */
package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hardware properties of Cisco devices read over SNMP (OLD-CISCO-CHASSIS-MIB processorRam,
 * nvRAMSize, configRegister and OLD-CISCO-FLASH-MIB flashSize) with the device's SNMP profile;
 * populate stores them in the CiscoRouter row of the device.
 */
public class SNMPCiscoHardwarePropPopulator {

	private static Logger logger = Logger.getLogger(SNMPCiscoHardwarePropPopulator.class.getName());

	static final String[] LABELS = { "PROCESSORRAM", "NVRAMSIZE", "FLASHSIZE", "CONFIGREGISTER" };
	/**
	 * OIDS and LABELS are paired by position; answer i is stored under LABELS[i].
	 */
	static final String[] OIDS = { ".1.3.6.1.4.1.9.3.6.6.0", ".1.3.6.1.4.1.9.3.6.7.0", ".1.3.6.1.4.1.9.2.10.1.0", ".1.3.6.1.4.1.9.3.6.9.0" };

	/**
	 * One row with the Integer values labelled PROCESSORRAM, NVRAMSIZE, FLASHSIZE (bytes) and
	 * CONFIGREGISTER, null where the device has no value; an NCMException when the device has no
	 * SNMP profile or does not answer.
	 */
	public static ProtocolTableRecord executeCommandsAndGetProperties(Long resourceId, String personality, String protocol) throws NCMException {
		String profile = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
		if (profile == null) {
			throw new NCMException("No SNMP profile is associated with resource " + resourceId);
		}
		// The first five characters of the profile name are dropped before the credential lookup.
		HashMap<String, String> cred = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profile.substring(5));
		String ip = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
		NCMSnmpTarget target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		try {
			SNMPUtil snmp = SNMPUtil.getInstance();
			// A missing or non-numeric port, timeout or retries fails here and is rewrapped by the
			// generic catch as an NCMException.
			int port = Integer.parseInt(cred.get("port"));
			int timeout = Integer.parseInt(cred.get("timeout"));
			int retries = Integer.parseInt(cred.get("retries"));
			// Any VER_TYPE other than "3" sets up a v1 target with the community; for v3 the whole
			// credential map is passed.
			if ("3".equals(cred.get("VER_TYPE"))) {
				snmp.initSnmpV3Target(target, ip, port, timeout, retries, cred);
			} else {
				snmp.initSnmpV1Target(target, ip, port, cred.get("community"), timeout, retries);
			}
			target.setAttemptPartial(true);
			target.setObjectIDList(OIDS);
			String[] values = snmp.snmpGetList(target);
			if (values == null) {
				throw new NCMException("No hardware properties from " + ip + " (" + personality + "): " + target.getErrorString());
			}
			Object[] row = new Object[LABELS.length];
			for (int i = 0; i < row.length; i++) {
				try {
					// Values are parsed as long and narrowed to int, so only their low 32 bits
					// remain; text that is not a number leaves the slot null and is logged at
					// FINE.
					row[i] = values[i] == null ? null : Integer.valueOf((int) Long.parseLong(values[i].trim()));
				} catch (NumberFormatException e) {
					logger.log(Level.FINE, "Not a number for " + LABELS[i] + " of " + ip + ": " + values[i]);
				}
			}
			List<Object[]> rows = new ArrayList<Object[]>();
			rows.add(row);
			return new ProtocolTableRecord(LABELS, LABELS, rows);
		} catch (NCMException e) {
			// Rethrown as is, so the generic catch below does not wrap it a second time.
			throw e;
		} catch (Exception e) {
			throw new NCMException("Unable to read the hardware properties of resource " + resourceId + ": " + e.getMessage(), e);
		} finally {
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
	}

	public static boolean populate(DataObject dobj, String personality, String protocol) {
		// Devices of this class keep the values in CiscoRouter.
		return populate(dobj, personality, protocol, "CiscoRouter");
	}

	/**
	 * Reads the properties and stores them in the device's row of the personality table (added
	 * when missing): DRAMSIZE, NVRAMSIZE and FLASHSIZE in KB ("65536K"), CONFIGREGISTER in hex.
	 * False on any error.
	 */
	static boolean populate(DataObject dobj, String personality, String protocol, String table) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Long resourceId = (Long) dobj.getFirstRow("NCMDevices").get("RESOURCEID");
			ProtocolTableRecord ptr = executeCommandsAndGetProperties(resourceId, personality, protocol);
			// Moves to the single row so that getObjectByLabel reads its values.
			ptr.next();
			Row row = new Row(table);
			row.set("RESOURCEID", resourceId);
			// Looks the row up by RESOURCEID; when none exists the new row is added later,
			// otherwise the stored one is changed in place.
			DataObject propDO = persistence.get(table, row);
			boolean isNew = propDO.getFirstRow(table) == null;
			if (!isNew) {
				row = propDO.getFirstRow(table);
			}
			// Paired with LABELS by index, so PROCESSORRAM is stored as DRAMSIZE; CONFIGREGISTER
			// is handled after the loop.
			String[] columns = { "DRAMSIZE", "NVRAMSIZE", "FLASHSIZE" };
			for (int i = 0; i < columns.length; i++) {
				Integer bytes = (Integer) ptr.getObjectByLabel(LABELS[i]);
				if (bytes != null) {
					// Integer division by 1024: 67108864 bytes becomes "65536K" and 1500 becomes
					// "1K"; a null value leaves the column as it was.
					row.set(columns[i], (bytes.intValue() / 1024) + "K");
				}
			}
			Integer configRegister = (Integer) ptr.getObjectByLabel("CONFIGREGISTER");
			if (configRegister != null) {
				// For example 8450 becomes "0x2102"; null keeps the stored register.
				row.set("CONFIGREGISTER", "0x" + Integer.toHexString(configRegister.intValue()));
			}
			if (isNew) {
				propDO.addRow(row);
				persistence.add(propDO);
			} else {
				propDO.updateRow(row);
				persistence.update(propDO);
			}
			return true;
		} catch (Exception e) {
			// Any exception, from the SNMP read or the database, is only logged and turns into
			// false.
			logger.log(Level.INFO, "Exception while populating hardware properties of " + personality + " in " + table, e);
			return false;
		}
	}
}
