// Stand-in for the in-house SNMP API's object identifier, on SNMP4J's OID.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.OID;

/**
 * ".1.3.6..." is absolute, as is "1.3.6.1...."; any other form without a leading dot is taken
 * relative to mib-2 (".1.3.6.1.2.1"), so "1.1.0" is sysDescr.0. The string form has a leading dot.
 */
public class SnmpOID {

	private final OID oid;

	public SnmpOID(String oid) {
		String s = oid.trim();
		this.oid = new OID(s.startsWith(".") ? s.substring(1) : s.startsWith("1.3.6.1.") ? s : "1.3.6.1.2.1." + s);
	}

	public SnmpOID(OID oid) {
		this.oid = oid;
	}

	public OID toOID() {
		return oid;
	}

	@Override
	public String toString() {
		return "." + oid;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SnmpOID && ((SnmpOID) o).oid.equals(oid);
	}

	@Override
	public int hashCode() {
		return oid.hashCode();
	}
}
