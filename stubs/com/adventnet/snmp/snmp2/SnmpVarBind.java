// Stand-in for the in-house SNMP API's variable binding, on SNMP4J's VariableBinding.
package com.adventnet.snmp.snmp2;

import org.snmp4j.smi.Null;
import org.snmp4j.smi.VariableBinding;

public class SnmpVarBind {

	private final SnmpOID oid;
	private final SnmpVar var;

	/** A null value is sent as NULL. */
	public SnmpVarBind(SnmpOID oid, SnmpVar var) {
		this.oid = oid;
		this.var = var != null ? var : new SnmpVar(new Null());
	}

	public SnmpVarBind(VariableBinding vb) {
		this(new SnmpOID(vb.getOid()), new SnmpVar(vb.getVariable()));
	}

	/** 0, or the v2 exception tag (128 noSuchObject, 129 noSuchInstance, 130 endOfMibView). */
	public int getErrindex() {
		return toVariableBinding().isException() ? var.toVariable().getSyntax() : 0;
	}

	public SnmpOID getObjectID() {
		return oid;
	}

	public SnmpVar getVariable() {
		return var;
	}

	public VariableBinding toVariableBinding() {
		return new VariableBinding(oid.toOID(), var.toVariable());
	}

	@Override
	public String toString() {
		return oid + ": " + var;
	}
}
