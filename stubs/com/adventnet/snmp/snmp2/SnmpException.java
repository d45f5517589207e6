// Stand-in for the in-house SNMP API's checked exception, on SNMP4J.
package com.adventnet.snmp.snmp2;

/** Thrown when a variable cannot be built or a PDU cannot be sent. */
public class SnmpException extends Exception {

	private static final long serialVersionUID = 1L;

	public SnmpException(String message) {
		super(message);
	}

	public SnmpException(String message, Throwable cause) {
		super(message, cause);
	}
}
