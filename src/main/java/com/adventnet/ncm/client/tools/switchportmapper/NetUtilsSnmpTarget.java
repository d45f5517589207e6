package com.adventnet.ncm.client.tools.switchportmapper;

import com.adventnet.snmp.beans.SnmpTarget;

/**
 * An SNMP target of the network tools, marked "In Use" / "Not in Use" while a caller holds it;
 * everything else comes from SnmpTarget.
 */
public class NetUtilsSnmpTarget extends SnmpTarget {

	/**
	 * In Use or Not in Use as set by the holder; null until set.
	 */
	private String status;

	public NetUtilsSnmpTarget() {
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	/** Rows per request of a table walk. */
	public void setMaxNumRows(int rows) {
		// Passed on as SnmpTarget's max repetitions.
		setMaxRepetitions(rows);
	}
}
