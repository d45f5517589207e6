package com.adventnet.ncm;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * A device's SNMP agent as a test gives it (v1 and v2c, one community): answers GET, GETNEXT and
 * GETBULK from a sorted map of values on 127.0.0.1, and keeps the traps sent to it.
 */
public class SnmpTestAgent implements CommandResponder, AutoCloseable {

	/**
	 * Sorted by OID so that higherEntry yields the lexicographic successor that GETNEXT and
	 * GETBULK walk through.
	 */
	private final TreeMap<OID, Variable> mib = new TreeMap<OID, Variable>();
	private final String community;
	private final Snmp snmp;
	private final int port;
	/**
	 * Filled on the transport thread with TRAP, V1TRAP and INFORM events of the right community;
	 * tests read it from their own thread.
	 */
	public final BlockingQueue<CommandResponderEvent<?>> traps = new LinkedBlockingQueue<CommandResponderEvent<?>>();

	/**
	 * Port 0 lets the system choose a free port. That port is read from the transport only after
	 * listen has bound it.
	 */
	public SnmpTestAgent(String community) throws IOException {
		this.community = community;
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0"));
		snmp = new Snmp(transport);
		snmp.addCommandResponder(this);
		snmp.listen();
		port = transport.getListenAddress().getPort();
	}

	public int getPort() {
		return port;
	}

	/**
	 * A leading dot is removed, so ".1.3.6" and "1.3.6" key the same entry; a second put for an
	 * OID replaces its value.
	 */
	public synchronized SnmpTestAgent put(String oid, Variable value) {
		mib.put(new OID(oid.startsWith(".") ? oid.substring(1) : oid), value);
		return this;
	}

	public SnmpTestAgent put(String oid, String text) {
		return put(oid, new OctetString(text));
	}

	public SnmpTestAgent put(String oid, int value) {
		return put(oid, new Integer32(value));
	}

	/**
	 * A copy taken under the lock, so callers can iterate it while requests keep arriving.
	 */
	public synchronized Map<OID, Variable> values() {
		return new TreeMap<OID, Variable>(mib);
	}

	@Override
	public synchronized <A extends Address> void processPdu(CommandResponderEvent<A> event) {
		PDU request = event.getPDU();
		if (request == null || !community.equals(new String(event.getSecurityName()))) {
			return;
		}
		if (request.getType() == PDU.TRAP || request.getType() == PDU.V1TRAP || request.getType() == PDU.INFORM) {
			traps.add(event);
			event.setProcessed(true);
			return;
		}
		// Message processing model 0 is SNMPv1. There a missing value turns the whole reply into
		// an error, while v2c answers with exception values.
		boolean v1 = event.getMessageProcessingModel() == 0;
		PDU response = new PDU();
		response.setType(PDU.RESPONSE);
		response.setRequestID(request.getRequestID());
		List<? extends VariableBinding> asked = request.getVariableBindings();
		switch (request.getType()) {
			// Under v1, asking for a present OID and then a missing one returns both request
			// bindings with noSuchName and error index 2.
			case PDU.GET:
				for (int i = 0; i < asked.size(); i++) {
					Variable value = mib.get(asked.get(i).getOid());
					if (value == null && v1) {
						error(response, asked, PDU.noSuchName, i);
						break;
					}
					response.add(new VariableBinding(asked.get(i).getOid(), value != null ? value : Null.noSuchObject));
				}
				break;
			case PDU.GETNEXT:
				for (int i = 0; i < asked.size(); i++) {
					VariableBinding next = next(asked.get(i).getOid());
					if (next.getVariable().isException() && v1) {
						error(response, asked, PDU.noSuchName, i);
						break;
					}
					response.add(next);
				}
				break;
			case PDU.GETBULK:
				// Clamped to 0..asked.size(). With 1 non-repeater, 2 bindings and maxRepetitions
				// 3, the reply holds 1 + 3 × 2 = 7 bindings.
				int nonRepeaters = Math.min(Math.max(request.getNonRepeaters(), 0), asked.size());
				for (int i = 0; i < nonRepeaters; i++) {
					response.add(next(asked.get(i).getOid()));
				}
				// One cursor per repeating binding, moved to the returned OID each round. At the
				// end of the map it stays put and keeps yielding endOfMibView.
				OID[] last = new OID[asked.size() - nonRepeaters];
				for (int i = 0; i < last.length; i++) {
					last[i] = asked.get(nonRepeaters + i).getOid();
				}
				for (int r = 0; r < Math.max(request.getMaxRepetitions(), 0) && last.length > 0; r++) {
					for (int i = 0; i < last.length; i++) {
						VariableBinding next = next(last[i]);
						response.add(next);
						last[i] = next.getOid();
					}
				}
				break;
			default:
				// SET and other request types go unanswered.
				return;
		}
		try {
			// The event's state reference lets the dispatcher match the reply to the request; a
			// send failure is only printed.
			event.getMessageDispatcher().returnResponsePdu(event.getMessageProcessingModel(), event.getSecurityModel(), event.getSecurityName(),
					event.getSecurityLevel(), response, event.getMaxSizeResponsePDU(), event.getStateReference(), new StatusInformation());
		} catch (MessageException e) {
			e.printStackTrace();
		}
		event.setProcessed(true);
	}

	/**
	 * Strictly greater key. Past the last entry, the asked OID comes back with endOfMibView.
	 */
	private VariableBinding next(OID oid) {
		Map.Entry<OID, Variable> next = mib.higherEntry(oid);
		return next == null ? new VariableBinding(oid, Null.endOfMibView) : new VariableBinding(next.getKey(), next.getValue());
	}

	/**
	 * Partial results are dropped and the request bindings are echoed; the error index is 1-based,
	 * hence index + 1.
	 */
	private static void error(PDU response, List<? extends VariableBinding> asked, int status, int index) {
		response.clear();
		response.addAll(asked.toArray(new VariableBinding[0]));
		response.setErrorStatus(status);
		response.setErrorIndex(index + 1);
	}

	@Override
	public void close() throws IOException {
		snmp.close();
	}
}
