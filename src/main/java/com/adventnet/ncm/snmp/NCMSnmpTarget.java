package com.adventnet.ncm.snmp;

import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;

public class NCMSnmpTarget extends SnmpTarget {

	public void releaseResources() {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setSnmpOID(SnmpOID arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SnmpVarBind snmpGetNextVariableBinding() {
		throw new UnsupportedOperationException("unwritten");
	}
}
