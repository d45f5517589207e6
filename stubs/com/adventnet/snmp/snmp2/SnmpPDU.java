// Stand-in for the in-house SNMP API's PDU, on SNMP4J's PDU.
package com.adventnet.snmp.snmp2;

import java.util.ArrayList;
import java.util.List;
import org.snmp4j.PDU;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.VariableBinding;

/**
 * A request, trap or response. Peer, community, version (0 v1, 1 v2c), timeout (milliseconds)
 * and retries left unset here are taken from the session.
 */
public class SnmpPDU {

	private byte command = SnmpAPI.GET_REQ_MSG;
	private UDPProtocolOptions options;
	private String community, agentAddr;
	private int version = -1, timeout = -1, retries = -1, errstat, errindex;
	private final List<SnmpVarBind> varBinds = new ArrayList<>();

	public SnmpPDU() {
	}

	/** A response as received. */
	SnmpPDU(PDU response) {
		command = (byte) response.getType();
		errstat = response.getErrorStatus();
		errindex = response.getErrorIndex();
		for (VariableBinding vb : response.getVariableBindings())
			varBinds.add(new SnmpVarBind(vb));
	}

	public void addNull(SnmpOID oid) {
		varBinds.add(new SnmpVarBind(oid, new SnmpVar(new Null())));
	}

	public void addVariableBinding(SnmpVarBind varBind) {
		varBinds.add(varBind);
	}

	/** The error status as text ("Success" when there is none), with the failing index. */
	public String getError() {
		return PDU.toErrorStatusText(errstat) + (errstat != 0 ? " at index " + errindex : "");
	}

	public int getErrstat() {
		return errstat;
	}

	/** Sender address of a v1 trap; SNMPv2 traps carry none, so there it is only shown. */
	public void setAgentAddr(String agentAddr) {
		this.agentAddr = agentAddr;
	}

	/** PDU type tag, e.g. SnmpAPI.GET_REQ_MSG (0xA0) or 0xA7 for an SNMPv2 trap. */
	public void setCommand(byte command) {
		this.command = command;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setProtocolOptions(UDPProtocolOptions options) {
		this.options = options;
	}

	public void setRetries(int retries) {
		if (retries < 0)
			throw new IllegalArgumentException("retries < 0: " + retries);
		this.retries = retries;
	}

	public void setTimeout(int timeout) {
		if (timeout <= 0)
			throw new IllegalArgumentException("timeout <= 0: " + timeout);
		this.timeout = timeout;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	UDPProtocolOptions options() {
		return options;
	}

	String community() {
		return community;
	}

	int version() {
		return version;
	}

	int timeout() {
		return timeout;
	}

	int retries() {
		return retries;
	}

	/** The SNMP4J form of this PDU. */
	PDU toPDU() {
		PDU pdu = new PDU();
		pdu.setType(command & 0xFF);
		for (SnmpVarBind vb : varBinds)
			pdu.add(vb.toVariableBinding());
		return pdu;
	}

	@Override
	public String toString() {
		return "SnmpPDU[type=0x" + Integer.toHexString(command & 0xFF) + ", peer=" + options + (agentAddr != null ? ", agent=" + agentAddr : "")
				+ (errstat != 0 ? ", error=" + getError() : "") + ", " + varBinds + "]";
	}
}
