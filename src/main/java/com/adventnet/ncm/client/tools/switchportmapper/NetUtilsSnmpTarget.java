package com.adventnet.ncm.client.tools.switchportmapper;

import com.adventnet.snmp.snmp2.SnmpOID;

public class NetUtilsSnmpTarget {

	public NetUtilsSnmpTarget() {
	}

	public void releaseResources() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setAttemptComplete(boolean arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setAttemptPartial(boolean arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setCommunity(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setMaxNumRows(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setRetries(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setSnmpOID(SnmpOID arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setSnmpVersion(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setStatus(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setTargetHost(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setTargetPort(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setTimeout(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String snmpGet() {
		throw new UnsupportedOperationException("unwritten");
	}
}
