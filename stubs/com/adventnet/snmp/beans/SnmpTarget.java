// Stand-in for the in-house SNMP bean SnmpTarget, on SNMP4J: one agent's settings, get, get-list, table walk, get-next, get-bulk and v3 user set-up.
package com.adventnet.snmp.beans;

import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.ScopedPDU;
import org.snmp4j.Snmp;
import org.snmp4j.Target;
import org.snmp4j.UserTarget;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.*;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.util.DefaultPDUFactory;
import org.snmp4j.util.RetrievalEvent;
import org.snmp4j.util.TableEvent;
import org.snmp4j.util.TableUtils;

/**
 * Settings: host and port (161), timeout in seconds (5), retries (0), version 0 v1 / 1 v2c / 3 v3,
 * community ("public"), and for v3 the user, context, auth protocol (20 none, 21 MD5, 22 SHA,
 * 23 SHA-256, 24 SHA-512), priv protocol (51 none, 50 DES, 49 AES-128, 48 AES-192, 47 AES-256),
 * passwords and security level (0 noAuthNoPriv, 1 authNoPriv, 3 authPriv; derived from the
 * protocols when not set). Values come back as strings, OIDs with a leading dot, missing ones null.
 * After a request getErrorCode() is 0 or the SNMP error status (100 timeout, 101 local failure);
 * after create_v3_tables/manage_v3_tables it is -1 when the user is set up, else 51 discovery
 * failed, 52 no answer, 48 auth, 49 priv, 47 engine ID, 46 time window, 44 security level.
 */
public class SnmpTarget {

	private static final Logger LOG = Logger.getLogger(SnmpTarget.class.getName());
	private static final int NO_AUTH = 20, NO_PRIV = 51, TIMED_OUT = 100, FAILED = 101, V3_OK = -1;
	private static final Map<Integer, OID> AUTH = Map.of(21, AuthMD5.ID, 22, AuthSHA.ID, 23, AuthHMAC192SHA256.ID, 24, AuthHMAC384SHA512.ID);
	private static final Map<Integer, OID> PRIV = Map.of(50, PrivDES.ID, 49, PrivAES128.ID, 48, PrivAES192.ID, 47, PrivAES256.ID);
	private static final Map<OID, Integer> REPORTS = Map.of(SnmpConstants.usmStatsUnsupportedSecLevels, 44, SnmpConstants.usmStatsNotInTimeWindows, 46,
			SnmpConstants.usmStatsUnknownUserNames, 51, SnmpConstants.usmStatsUnknownEngineIDs, 47, SnmpConstants.usmStatsWrongDigests, 48,
			SnmpConstants.usmStatsDecryptionErrors, 49);
	private static final OID SYS_UP_TIME = new OID("1.3.6.1.2.1.1.3.0");

	private String host, community = "public", principal, contextName, authPassword, privPassword, errorString = "";
	private int port = 161, timeout = 5, retries = 0, version = 0, securityModel = 3, authProtocol = NO_AUTH, privProtocol = NO_PRIV;
	private int maxRepetitions = 50, errorCode;
	private byte securityLevel = -1;
	private boolean attemptPartial, attemptComplete, validateUser, debug, v3DatabaseFlag = true;
	private OID[] oids = new OID[0];
	private OctetString engineID;

	public SnmpTarget() {
	}

	/** Every target sends through the one shared engine; session and MIBs add nothing. */
	public SnmpTarget(SnmpSession session, MibOperations mibOperations) {
	}

	public void setTargetHost(String host) {
		this.host = host;
		engineID = null;
	}

	public void setTargetPort(int port) {
		this.port = port;
		engineID = null;
	}

	/** Seconds. */
	public void setTimeout(int timeout) {
		this.timeout = Math.max(1, timeout);
	}

	public void setRetries(int retries) {
		this.retries = Math.max(0, retries);
	}

	public void setSnmpVersion(int version) {
		this.version = version;
	}

	public int getSnmpVersion() {
		return version;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public void setContextName(String contextName) {
		this.contextName = contextName;
	}

	public void setAuthProtocol(int authProtocol) {
		this.authProtocol = authProtocol;
	}

	public void setAuthPassword(String authPassword) {
		this.authPassword = authPassword;
	}

	public void setPrivProtocol(int privProtocol) {
		this.privProtocol = privProtocol;
	}

	public void setPrivPassword(String privPassword) {
		this.privPassword = privPassword;
	}

	public void setSecurityLevel(byte securityLevel) {
		this.securityLevel = securityLevel;
	}

	/** Only 3 (USM) is served. */
	public void setSecurityModel(int securityModel) {
		if (securityModel != 3)
			LOG.warning("Only the USM security model (3) is served, not " + securityModel);
		this.securityModel = securityModel;
	}

	/** When set, create_v3_tables/manage_v3_tables send a GET of sysUpTime.0 to check the user. */
	public void validateUser(boolean validate) {
		this.validateUser = validate;
	}

	/** The v3 user table lives in memory only; the flag is kept for the log. */
	public void setV3DatabaseFlag(boolean flag) {
		this.v3DatabaseFlag = flag;
	}

	/** With it, requests and answers are logged at INFO instead of FINEST. */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/** snmpGetList: on an error naming one OID, drop it (its value null) and ask again for the rest. */
	public void setAttemptPartial(boolean attemptPartial) {
		this.attemptPartial = attemptPartial;
	}

	/** snmpGetList: when the answer is too big, ask for each OID on its own. */
	public void setAttemptComplete(boolean attemptComplete) {
		this.attemptComplete = attemptComplete;
	}

	/** Rows per GETBULK, and per PDU of a table walk. */
	public void setMaxRepetitions(int maxRepetitions) {
		this.maxRepetitions = Math.max(1, maxRepetitions);
	}

	public void setObjectID(String oid) {
		oids = oid == null ? new OID[0] : new OID[] { new SnmpOID(oid).toOID() };
	}

	public String getObjectID() {
		return oids.length == 0 ? null : "." + oids[0];
	}

	public void setObjectIDList(String[] list) {
		oids = list == null ? new OID[0] : Arrays.stream(list).map(s -> new SnmpOID(s).toOID()).toArray(OID[]::new);
	}

	public void setSnmpOID(SnmpOID oid) {
		oids = oid == null ? new OID[0] : new OID[] { oid.toOID() };
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorString() {
		return errorString;
	}

	/** Whether oid lies in the subtree rooted at root (or is root). */
	public static boolean isInSubTree(SnmpOID root, SnmpOID oid) {
		return root != null && oid != null && oid.toOID().startsWith(root.toOID());
	}

	/** Forgets the OIDs and the last error; the shared engine and its v3 users stay. */
	public void releaseResources() {
		oids = new OID[0];
		errorCode = 0;
		errorString = "";
	}

	/** Value of the first OID; null when it failed or does not exist. */
	public String snmpGet() {
		if (!hasOids())
			return null;
		PDU r = request(PDU.GET, oids[0]);
		if (r == null || r.getErrorStatus() != 0)
			return null;
		String value = value(r.get(0));
		if (value == null)
			fail(PDU.noSuchName, r.get(0).toString());
		return value;
	}

	/** Values of all OIDs, in their order; null when no answer came. */
	public String[] snmpGetList() {
		if (!hasOids())
			return null;
		String[] values = new String[oids.length];
		List<Integer> pending = new ArrayList<>();
		for (int i = 0; i < oids.length; i++)
			pending.add(i);
		while (!pending.isEmpty()) {
			PDU r = request(PDU.GET, pending.stream().map(i -> oids[i]).toArray(OID[]::new));
			if (r == null)
				return null;
			int status = r.getErrorStatus(), index = r.getErrorIndex();
			if (status == 0) {
				for (int i = 0; i < pending.size() && i < r.size(); i++)
					values[pending.get(i)] = value(r.get(i));
				return values;
			}
			if (status == PDU.tooBig && attemptComplete && pending.size() > 1) {
				for (int i : pending) {
					PDU one = request(PDU.GET, oids[i]);
					values[i] = one == null || one.getErrorStatus() != 0 ? null : value(one.get(0));
				}
				return values;
			}
			if (!attemptPartial || index < 1 || index > pending.size() || pending.size() == 1)
				return null;
			pending.remove(index - 1);
		}
		return values;
	}

	/** Walks the columns in the OID list: one row per index, cells in OID order (null where missing). */
	public String[][] snmpGetAllList() {
		if (!hasOids() || !ready())
			return null;
		try {
			DefaultPDUFactory factory = new DefaultPDUFactory(version == 0 ? PDU.GETNEXT : PDU.GETBULK);
			if (version == 3 && contextName != null)
				factory.setContextName(new OctetString(contextName));
			TableUtils tables = new TableUtils(SnmpAPI.engine(), factory);
			tables.setMaxNumRowsPerPDU(maxRepetitions);
			log("Walking " + Arrays.toString(oids));
			List<String[]> rows = new ArrayList<>();
			for (TableEvent event : tables.getTable(target(), oids, null, null)) {
				if (event.isError()) {
					fail(event.getStatus() == RetrievalEvent.STATUS_TIMEOUT ? TIMED_OUT : event.getReportPDU() != null ? report(event.getReportPDU())
							: event.getStatus() > 0 ? event.getStatus() : FAILED, event.getErrorMessage());
					break;
				}
				VariableBinding[] cells = event.getColumns();
				String[] row = new String[oids.length];
				for (int j = 0; cells != null && j < row.length && j < cells.length; j++)
					row[j] = cells[j] == null ? null : value(cells[j]);
				rows.add(row);
			}
			log("Walk gave " + rows.size() + " rows");
			return rows.isEmpty() ? null : rows.toArray(new String[0][]);
		} catch (IOException | RuntimeException e) {
			fail(FAILED, e.toString());
			return null;
		}
	}

	/** GET-NEXT of the first OID; null on failure or at the end of the MIB. */
	public SnmpVarBind snmpGetNextVariableBinding() {
		if (!hasOids())
			return null;
		PDU r = request(PDU.GETNEXT, oids[0]);
		return r == null || r.getErrorStatus() != 0 || r.get(0).isException() ? null : new SnmpVarBind(r.get(0));
	}

	/**
	 * GETBULK of the OID list (v1: as many GET-NEXT rounds): [column][row], null after a short
	 * last row; null when the request failed.
	 */
	public SnmpVarBind[][] snmpGetBulkVariableBindings() {
		if (!hasOids())
			return null;
		List<? extends VariableBinding> got;
		if (version == 0) {
			List<VariableBinding> all = new ArrayList<>();
			OID[] next = oids;
			for (int round = 0; round < maxRepetitions; round++) {
				PDU r = request(PDU.GETNEXT, next);
				if (r == null || r.getErrorStatus() != 0)
					break;
				all.addAll(r.getVariableBindings());
				next = r.getVariableBindings().stream().map(VariableBinding::getOid).toArray(OID[]::new);
			}
			if (all.isEmpty())
				return null;
			errorCode = 0;
			got = all;
		} else {
			PDU r = request(PDU.GETBULK, oids);
			if (r == null || r.getErrorStatus() != 0)
				return null;
			got = r.getVariableBindings();
		}
		int n = oids.length;
		SnmpVarBind[][] out = new SnmpVarBind[n][(got.size() + n - 1) / n];
		for (int i = 0; i < got.size(); i++)
			out[i % n][i / n] = new SnmpVarBind(got.get(i));
		return out;
	}

	/**
	 * Finds the agent's engine ID and enters the v3 user for it: 0 when done (error code -1),
	 * -3 when that user is already entered for that engine (then manage_v3_tables replaces it),
	 * -1 on failure (error code says why).
	 */
	public int create_v3_tables() {
		return setUpUser(false);
	}

	/** Enters the v3 user again with the current settings. */
	public void manage_v3_tables() {
		setUpUser(true);
	}

	private int setUpUser(boolean replace) {
		errorCode = V3_OK;
		errorString = "";
		byte level = level();
		OID auth = AUTH.get(authProtocol), priv = PRIV.get(privProtocol);
		if (principal == null || principal.isEmpty() || (level != 0 && level != 1 && level != 3))
			return v3Fail(44, "No v3 user name, or security level " + level + " is none of 0, 1, 3");
		if (level != 0 && (auth == null || authPassword == null || authPassword.length() < 8))
			return v3Fail(48, "Auth protocol " + authProtocol + " unknown or password shorter than 8");
		if (level == 3 && (priv == null || privPassword == null || privPassword.length() < 8))
			return v3Fail(49, "Priv protocol " + privProtocol + " unknown or password shorter than 8");
		try {
			Snmp snmp = SnmpAPI.engine();
			if (engineID == null || replace) {
				byte[] id = snmp.discoverAuthoritativeEngineID(address(), timeout * 1000L * (retries + 1));
				if (id == null || id.length == 0)
					return v3Fail(51, "No engine ID from " + host + ":" + port);
				engineID = new OctetString(id);
			}
			OctetString user = new OctetString(principal);
			USM usm = snmp.getUSM();
			if (usm.hasUser(engineID, user) && !replace)
				return -3;
			usm.removeAllUsers(user, engineID);
			usm.addUser(new UsmUser(user, level == 0 ? null : auth, level == 0 ? null : new OctetString(authPassword),
					level == 3 ? priv : null, level == 3 ? new OctetString(privPassword) : null), engineID);
			log("v3 user " + principal + " entered for engine " + engineID.toHexString() + " at " + host + " (database flag " + v3DatabaseFlag + ")");
			if (validateUser) {
				PDU r = request(PDU.GET, SYS_UP_TIME);
				if (r == null) {
					usm.removeAllUsers(user, engineID);
					return v3Fail(errorCode == TIMED_OUT ? 52 : errorCode >= 44 && errorCode <= 51 ? errorCode : 51, errorString);
				}
				errorCode = V3_OK;
				errorString = "";
			}
			return 0;
		} catch (IOException | RuntimeException e) {
			return v3Fail(51, e.toString());
		}
	}

	private int v3Fail(int code, String message) {
		fail(code, message);
		return -1;
	}

	private byte level() {
		if (securityLevel >= 0)
			return securityLevel;
		boolean auth = AUTH.containsKey(authProtocol) && authPassword != null, priv = auth && PRIV.containsKey(privProtocol) && privPassword != null;
		return (byte) (priv ? 3 : auth ? 1 : 0);
	}

	private boolean hasOids() {
		if (oids.length > 0)
			return true;
		fail(FAILED, "No OID set");
		return false;
	}

	/** Resets the error and, for v3, enters the user if that was not done yet. */
	private boolean ready() {
		errorCode = 0;
		errorString = "";
		if (host == null || host.isEmpty()) {
			fail(FAILED, "No target host set");
			return false;
		}
		if (version != 3)
			return true;
		try {
			if (engineID != null && principal != null && SnmpAPI.engine().getUSM().hasUser(engineID, new OctetString(principal)))
				return true;
		} catch (IOException e) {
			fail(FAILED, e.toString());
			return false;
		}
		int result = create_v3_tables();
		if (result == -3)
			manage_v3_tables();
		if (errorCode != V3_OK)
			return false;
		errorCode = 0;
		return true;
	}

	/** Sends one request; the answer (with its error status recorded) or null with the error recorded. */
	private PDU request(int type, OID... list) {
		if (!ready())
			return null;
		try {
			PDU pdu = version == 3 ? new ScopedPDU() : new PDU();
			if (version == 3 && contextName != null)
				((ScopedPDU) pdu).setContextName(new OctetString(contextName));
			pdu.setType(type);
			for (OID oid : list)
				pdu.add(new VariableBinding(oid));
			if (type == PDU.GETBULK) {
				pdu.setNonRepeaters(0);
				pdu.setMaxRepetitions(maxRepetitions);
			}
			log("Request to " + host + ":" + port + " " + pdu);
			ResponseEvent<UdpAddress> event = SnmpAPI.engine().send(pdu, target());
			PDU r = event.getResponse();
			log("Answer " + r);
			if (r == null)
				return nul(event.getError() != null ? FAILED : TIMED_OUT, event.getError() != null ? event.getError().toString() : "Request to " + host + ":" + port + " timed out");
			if (r.getType() == PDU.REPORT)
				return nul(report(r), "Report " + r.getVariableBindings());
			if (r.getErrorStatus() != 0)
				fail(r.getErrorStatus(), r.getErrorStatusText() + " at index " + r.getErrorIndex());
			return r;
		} catch (IOException | RuntimeException e) {
			return nul(FAILED, e.toString());
		}
	}

	private PDU nul(int code, String message) {
		fail(code, message);
		return null;
	}

	private static int report(PDU report) {
		return report.size() == 0 ? FAILED : REPORTS.entrySet().stream().filter(e -> report.get(0).getOid().startsWith(e.getKey())).map(Map.Entry::getValue).findFirst().orElse(FAILED);
	}

	private UdpAddress address() throws IOException {
		if (host == null || host.isEmpty())
			throw new IOException("No target host set");
		return new UdpAddress(InetAddress.getByName(host), port);
	}

	private Target<UdpAddress> target() throws IOException {
		Target<UdpAddress> t;
		if (version == 3) {
			byte level = level();
			t = new UserTarget<>(address(), new OctetString(principal), engineID.getValue(),
					level == 3 ? SecurityLevel.AUTH_PRIV : level == 1 ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.NOAUTH_NOPRIV);
		} else
			t = new CommunityTarget<>(address(), new OctetString(community == null ? "" : community));
		t.setVersion(version == 3 ? SnmpConstants.version3 : version == 1 ? SnmpConstants.version2c : SnmpConstants.version1);
		t.setTimeout(timeout * 1000L);
		t.setRetries(retries);
		return t;
	}

	/** A cell as text: OIDs with a leading dot, null for NULL and the v2 exceptions. */
	private static String value(VariableBinding vb) {
		return vb == null || vb.isException() || vb.getSyntax() == 5 ? null : new SnmpVar(vb.getVariable()).toString();
	}

	private void fail(int code, String message) {
		errorCode = code;
		errorString = message;
		log("SNMP error " + code + ": " + message);
	}

	private void log(String message) {
		LOG.log(debug ? Level.INFO : Level.FINEST, message);
	}
}
