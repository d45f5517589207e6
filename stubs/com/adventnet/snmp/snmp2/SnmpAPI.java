// Stand-in for the in-house SNMP API's engine class, on SNMP4J: one shared SNMP4J engine (UDP, v1/v2c/v3 with USM).
package com.adventnet.snmp.snmp2;

import java.io.IOException;
import java.util.logging.Logger;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.Snmp;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.*;
import org.snmp4j.smi.OctetString;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SnmpAPI {

	private static final Logger LOG = Logger.getLogger(SnmpAPI.class.getName());
	/** PDU type byte of a GET request (0xA0); SNMP4J uses the same tag values. */
	public static final byte GET_REQ_MSG = (byte) 0xA0;
	private static Snmp engine;

	/**
	 * Private in this stub, unlike the real API, where SnmpAPI is created with new and sessions
	 * are built on that instance.
	 */
	private SnmpAPI() {
	}

	/**
	 * The shared engine, opened on first use: one UDP socket on an ephemeral port, its own USM.
	 * Unauthenticated v3 reports (wrong digest, ...) are accepted so a bad credential ends a request
	 * at once with its reason instead of a timeout.
	 */
	public static synchronized Snmp engine() throws IOException {
		if (engine == null) {
			SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
			SecurityProtocols protocols = SecurityProtocols.getInstance().addDefaultProtocols();
			for (AuthenticationProtocol p : new AuthenticationProtocol[] { new AuthMD5(), new AuthSHA(), new AuthHMAC192SHA256(), new AuthHMAC384SHA512() })
				protocols.addAuthenticationProtocol(p);
			for (PrivacyProtocol p : new PrivacyProtocol[] { new PrivDES(), new PrivAES128(), new PrivAES192(), new PrivAES256() })
				protocols.addPrivacyProtocol(p);
			USM usm = new USM(protocols, new OctetString(MPv3.createLocalEngineID()), 0);
			MessageDispatcherImpl dispatcher = new MessageDispatcherImpl();
			dispatcher.addMessageProcessingModel(new MPv1());
			dispatcher.addMessageProcessingModel(new MPv2c());
			dispatcher.addMessageProcessingModel(new MPv3(usm));
			Snmp snmp = new Snmp(dispatcher, new DefaultUdpTransportMapping());
			snmp.listen();
			LOG.fine("SNMP engine listening");
			engine = snmp;
		}
		return engine;
	}
}
