package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.persistence.DataObject;

/** Hardware properties of a CiscoAccessServer over SNMP, kept in its CiscoAccessServer row (see SNMPCiscoHardwarePropPopulator). */
public class SNMPCiscoASHardwarePropPopulator {

	/**
	 * Same reading as for CiscoRouter; only the table that receives the values differs.
	 */
	public static boolean populate(DataObject dobj, String personality, String protocol) {
		return SNMPCiscoHardwarePropPopulator.populate(dobj, personality, protocol, "CiscoAccessServer");
	}
}
