package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.persistence.DataObject;

/** Hardware properties of a CiscoIAD over SNMP, kept in its CiscoIAD row (see SNMPCiscoHardwarePropPopulator). */
public class SNMPCiscoIADHardwarePropPopulator {

	public static boolean populate(DataObject dobj, String personality, String protocol) {
		return SNMPCiscoHardwarePropPopulator.populate(dobj, personality, protocol, "CiscoIAD");
	}
}
