// Stand-in for the in-house SNMP API's variable value, on SNMP4J's Variable.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.*;

/** A value of an SNMP variable; the string form writes an OID with a leading dot. */
public class SnmpVar {

	private final Variable var;

	public SnmpVar(Variable var) {
		this.var = var;
	}

	/**
	 * Builds a value from its text and BER type tag: 2 INTEGER, 4 OCTET STRING, 5 NULL, 6 OBJECT
	 * IDENTIFIER, 64 IpAddress, 65 Counter32, 66 Gauge32, 67 TimeTicks, 68 Opaque, 70 Counter64.
	 */
	public static SnmpVar createVariable(String value, byte type) throws SnmpException {
		if (value == null && type != 5)
			throw new SnmpException("No value for an SNMP variable of type " + type);
		try {
			switch (type) {
			case 2: return new SnmpVar(new Integer32(Integer.parseInt(value.trim())));
			case 4: return new SnmpVar(new OctetString(value));
			case 5: return new SnmpVar(new Null());
			case 6: return new SnmpVar(new SnmpOID(value).toOID());
			case 64: return new SnmpVar(new IpAddress(value.trim()));
			case 65: return new SnmpVar(new Counter32(Long.parseLong(value.trim())));
			case 66: return new SnmpVar(new Gauge32(Long.parseLong(value.trim())));
			case 67: return new SnmpVar(new TimeTicks(Long.parseLong(value.trim())));
			case 68: return new SnmpVar(new Opaque(value.getBytes()));
			case 70: return new SnmpVar(new Counter64(Long.parseUnsignedLong(value.trim())));
			default: throw new SnmpException("Unknown SNMP variable type " + type);
			}
		} catch (RuntimeException e) {
			throw new SnmpException("Bad value '" + value + "' for SNMP variable type " + type, e);
		}
	}

	public Variable toVariable() {
		return var;
	}

	@Override
	public String toString() {
		return var instanceof OID ? "." + var : var.toString();
	}
}
