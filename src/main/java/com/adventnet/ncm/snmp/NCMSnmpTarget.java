package com.adventnet.ncm.snmp;

import com.adventnet.snmp.beans.SnmpTarget;

/**
 * The SNMP target NCM's discovery code works with; everything it needs (get, get-list, table walk,
 * get-next, get-bulk, v3 user set-up, releaseResources) comes from SnmpTarget.
 */
public class NCMSnmpTarget extends SnmpTarget {
}
