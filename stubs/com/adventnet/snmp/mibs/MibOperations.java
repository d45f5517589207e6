// Stand-in for the in-house SNMP API's MIB loader, on SNMP4J: no MIBs are loaded, OIDs are numeric.
package com.adventnet.snmp.mibs;

/** Passed to SnmpTarget only; numeric OIDs need no MIB, so it holds nothing. */
public class MibOperations {
}
