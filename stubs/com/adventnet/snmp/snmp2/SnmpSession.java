// Stand-in for the in-house SNMP API's session, on SNMP4J: v1/v2c requests and traps over the shared engine.
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

/**
 * Defaults for the PDUs sent through it: version 0 (v1; 1 is v2c), community "public", timeout
 * 5000 ms, no retries, and the peer. A PDU's own settings win.
 */
public class SnmpSession {

	private static final Logger LOG = Logger.getLogger(SnmpSession.class.getName());
	private int version = 0;
	private String community = "public";
	private UDPProtocolOptions options;

	/**
	 * In this stub a session takes no SnmpAPI and has no open(), and the shared engine opens on
	 * first use. The real session is built on an SnmpAPI and opened before sending.
	 */
	public SnmpSession() {
	}

	/** Whether the shared engine is open (it is opened here if it was not yet). */
	public boolean isSessionEstablished() {
		try {
			SnmpAPI.engine();
			return true;
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Cannot open the SNMP engine", e);
			return false;
		}
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setProtocolOptions(UDPProtocolOptions options) {
		this.options = options;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/** Sends without waiting for an answer (traps). */
	public void send(SnmpPDU pdu) throws SnmpException {
		dispatch(pdu, false);
	}

	/** Sends and waits; null when no answer came within timeout and retries. */
	public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException {
		return dispatch(pdu, true);
	}

	private SnmpPDU dispatch(SnmpPDU pdu, boolean sync) throws SnmpException {
		UDPProtocolOptions peer = pdu.options() != null ? pdu.options() : options;
		int v = pdu.version() >= 0 ? pdu.version() : version;
		if (v != 0 && v != 1)
			throw new SnmpException("SnmpSession sends v1 (0) or v2c (1) only, not version " + v);
		try {
			if (peer == null)
				throw new IOException("No peer set");
			UdpAddress address = peer.toAddress();
			String c = pdu.community() != null ? pdu.community() : community;
			CommunityTarget<UdpAddress> target = new CommunityTarget<>(address, new OctetString(c == null ? "" : c));
			target.setVersion(v == 0 ? SnmpConstants.version1 : SnmpConstants.version2c);
			target.setTimeout(pdu.timeout() > 0 ? pdu.timeout() : 5000);
			target.setRetries(pdu.retries() >= 0 ? pdu.retries() : 0);
			PDU request = pdu.toPDU();
			LOG.log(Level.FINEST, "Sending {0} to {1}", new Object[] { request, address });
			if (!sync) {
				SnmpAPI.engine().send(request, target, null, null);
				return null;
			}
			ResponseEvent<UdpAddress> event = SnmpAPI.engine().send(request, target);
			if (event.getError() != null)
				throw new SnmpException("SNMP request to " + peer + " failed: " + event.getError(), event.getError());
			return event.getResponse() == null ? null : new SnmpPDU(event.getResponse());
		} catch (IOException | RuntimeException e) {
			throw new SnmpException("Cannot send SNMP PDU to " + peer + ": " + e.getMessage(), e);
		}
	}
}
