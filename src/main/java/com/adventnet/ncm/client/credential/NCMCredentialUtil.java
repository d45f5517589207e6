package com.adventnet.ncm.client.credential;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.SelectQueryNotificationUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads and stores device credentials and connection specs, all through the persistence of
 * NCMLookupUtil; it keeps no state of its own.
 */
public class NCMCredentialUtil {

	private static final NCMCredentialUtil INSTANCE = new NCMCredentialUtil();

	public NCMCredentialUtil() {
	}

	public static NCMCredentialUtil getInstance() {
		return INSTANCE;
	}

	/** The CLI transport parameters of the device (CLITransportParameters: PropertyName, PropertyValue such as RemoteHost). */
	public DataObject getCLIConnectionSpec(Long resourceId) throws Exception {
		return NCMLookupUtil.getInstance().getPersistence().get("CLITransportParameters",
				new Criteria(new Column("CLITransportParameters", "RESOURCEID"), resourceId, 0));
	}

	/**
	 * The SNMP connection spec of the device: the SnmpConnectionSpec rows its ResourceConnection
	 * names, with their IPParameters.
	 */
	private DataObject getDeviceSnmpConnectionSpec(Long resourceId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("SnmpConnectionSpec"));
		sq.addSelectColumn(new Column("SnmpConnectionSpec", "*"));
		sq.addSelectColumn(new Column("IPParameters", "*"));
		// The device is reached through its ResourceConnection row, whose CONNECTIONSPECID names
		// the spec.
		sq.addJoin(new Join("SnmpConnectionSpec", "ResourceConnection", new String[] { "ConnectionID" }, new String[] { "CONNECTIONSPECID" }, 2));
		// Join type 1, so a spec without IPParameters rows still comes back.
		sq.addJoin(new Join("SnmpConnectionSpec", "IPParameters", new String[] { "ConnectionID" }, new String[] { "TransportParamsID" }, 1));
		sq.setCriteria(new Criteria(new Column("ResourceConnection", "RESOURCEID"), resourceId, 0));
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/** The columns of the credential table model, in the positions its readers take them from. */
	private static final String[][] CV_COLUMNS = {
		{"NCMCredentialValue", "CREDENTIALID"}, {"NCMCredentialValue", "RESOURCEID"}, {"NCMCredentialValueDef", "CREDENTIALNAME"},
		{"NCMCredentialValue", "PROTOCOLID"}, {"NCMCredentialValue", "DEFINITIONID"}, {"NCMCredentialStaticValue", "CREDENTIALVALUE"},
		{"NCMCredentialValueDef", "CREDENTIALGROUPID"}, {"NCMProtocol", "PROTOCOLNAME"}, {"NCMCredentialProfileValue", "PROFILEID"},
		{"NCMCredentialProfileValue", "PROPERTYNAME"}, {"NCMSharedProfile", "PROFILENAME"}, {"NCMSharedProfile", "DESCRIPTION"},
		{"NCMProfileProps", "PROPERTYNAME"}, {"NCMProfileProps", "PROPERTYVALUE"}};

	/**
	 * The device's credential values of the protocol, a row each: column 2 the credential name, 5 its static value,
	 * 10 the shared profile it is taken from (null for a static value) and 13 the profile's value.
	 */
	public CVTableModel getCVTableModel(Long resourceId, long protocolId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCredentialValue"));
		// The select columns follow CV_COLUMNS in order. Moving an entry shifts the positions
		// readers take, such as the name at 2 and the static value at 5.
		for (String[] column : CV_COLUMNS) {
			sq.addSelectColumn(new Column(column[0], column[1]));
		}
		sq.addJoin(new Join("NCMCredentialValue", "NCMCredentialValueDef", new String[] {"DEFINITIONID"}, new String[] {"DEFINITIONID"}, 2));
		sq.addJoin(new Join("NCMCredentialValue", "NCMProtocol", new String[] {"PROTOCOLID"}, new String[] {"PROTOCOLID"}, 1));
		sq.addJoin(new Join("NCMCredentialValue", "NCMCredentialStaticValue", new String[] {"CREDENTIALID"}, new String[] {"CREDENTIALID"}, 1));
		sq.addJoin(new Join("NCMCredentialValue", "NCMCredentialProfileValue", new String[] {"CREDENTIALID"}, new String[] {"CREDENTIALID"}, 1));
		sq.addJoin(new Join("NCMCredentialProfileValue", "NCMSharedProfile", new String[] {"PROFILEID"}, new String[] {"PROFILEID"}, 1));
		sq.addJoin(new Join("NCMCredentialProfileValue", "NCMProfileProps", new String[] {"PROFILEID", "PROPERTYNAME"}, new String[] {"PROFILEID", "PROPERTYNAME"}, 1));
		sq.setCriteria(new Criteria(new Column("NCMCredentialValue", "RESOURCEID"), resourceId, 0)
				.and(new Criteria(new Column("NCMCredentialValue", "PROTOCOLID"), protocolId, 0)));
		return NCMServerUtil.getCVModelUsingSQ("NCMCredentialValues", sq);
	}

	/**
	 * The device's credential values of the protocol (any protocol when protocolId is null) by name, for the names
	 * asked (e.g. SSH_LoginName, SSH_Password, SSH_Prompt, SSH_RemotePort); a value comes from NCMCredentialStaticValue
	 * or from the property of a shared profile (NCMCredentialProfileValue, NCMProfileProps). Names without a value
	 * are left out.
	 */
	public HashMap getNewCredentialValues(Long resourceId, Long protocolId, String[] names) throws Exception {
		HashMap values = new HashMap();
		// With no device or no names the result is an empty map, and no query runs.
		if (resourceId == null || names == null || names.length == 0) {
			return values;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCredentialValue"));
		sq.addSelectColumn(new Column("NCMCredentialValueDef", "CREDENTIALNAME"));
		sq.addSelectColumn(new Column("NCMCredentialStaticValue", "CREDENTIALVALUE"));
		sq.addSelectColumn(new Column("NCMProfileProps", "PROPERTYVALUE"));
		sq.addJoin(new Join("NCMCredentialValue", "NCMCredentialValueDef", new String[] {"DEFINITIONID"}, new String[] {"DEFINITIONID"}, 2));
		// join type 1: left outer, a value is either static or from a profile
		sq.addJoin(new Join("NCMCredentialValue", "NCMCredentialStaticValue", new String[] {"CREDENTIALID"}, new String[] {"CREDENTIALID"}, 1));
		sq.addJoin(new Join("NCMCredentialValue", "NCMCredentialProfileValue", new String[] {"CREDENTIALID"}, new String[] {"CREDENTIALID"}, 1));
		sq.addJoin(new Join("NCMCredentialProfileValue", "NCMProfileProps", new String[] {"PROFILEID", "PROPERTYNAME"}, new String[] {"PROFILEID", "PROPERTYNAME"}, 1));
		Criteria cri = new Criteria(new Column("NCMCredentialValue", "RESOURCEID"), resourceId, 0)
				.and(new Criteria(new Column("NCMCredentialValueDef", "CREDENTIALNAME"), names, 8));
		// Without a protocol, the values of all the device's protocols are read.
		if (protocolId != null) {
			cri = cri.and(new Criteria(new Column("NCMCredentialValue", "PROTOCOLID"), protocolId, 0));
		}
		sq.setCriteria(cri);
		return NCMServerUtil.readQuery(sq, ds -> {
			while (ds.next()) {
				String value = ds.getAsString("CREDENTIALVALUE");
				// A static value wins; the profile property is used only when there is no static
				// value.
				if (value == null) {
					value = ds.getAsString("PROPERTYVALUE");
				}
				if (value != null) {
					// When a name has values under several protocols, the last row read wins, and
					// the query sets no order.
					values.put(ds.getAsString("CREDENTIALNAME"), value);
				}
			}
			return values;
		});
	}

	/** The ids of the devices with these IP addresses, in their order; addresses of no device are left out. */
	public List getResourceIdsForIpAddresses(String[] ipAddresses) throws Exception {
		List resourceIds = new ArrayList();
		// A null array gives an empty list.
		for (int i = 0; ipAddresses != null && i < ipAddresses.length; i++) {
			Long resourceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ipAddresses[i]);
			// Only positive ids are kept, and a repeated device keeps its first position.
			if (resourceId > 0 && !resourceIds.contains(resourceId)) {
				resourceIds.add(resourceId);
			}
		}
		return resourceIds;
	}

	/** The names of the devices, in the order of their ids (unknown ids are left out). */
	public List getResourceNames(List resourceIds) throws Exception {
		List names = new ArrayList();
		for (Object id : resourceIds) {
			Object name = NCMLookupUtil.getInstance().getPersistence().get("NCMDevices",
					new Criteria(new Column("NCMDevices", "RESOURCEID"), Long.valueOf(String.valueOf(id)), 0))
					.getFirstValue("NCMDevices", "RESOURCENAME");
			if (name != null) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * For a connection spec name "$Snmp_" + profile (the spec of an SNMP profile): the profile's
	 * settings as the host's connection spec rows, SnmpConnectionSpec (ConnectionID, SnmpVersion,
	 * Community, WriteCommunity), IPParameters (TransportParamsID, RemotePort) and for v3
	 * SnmpV3ConnectionSpec (ContextName) and USMParams (UserName, AuthProtocol, AuthPassword,
	 * PrivProtocol, PrivPassword, SecurityModel); an NCMException for an unknown profile.
	 */
	public DataObject getSnmpConnectionSpec(Object spec) throws Exception {
		// Anything but a String, such as a Long, is read as a device id, and that device's stored
		// spec is returned.
		if (!(spec instanceof String)) {
			return getDeviceSnmpConnectionSpec(Long.valueOf(String.valueOf(spec)));
		}
		String name = (String) spec;
		// "$Snmp_lab" gives the profile name "Snmp_lab"; a name without "$" is used whole.
		String profile = name.startsWith("$") ? name.substring(1) : name;
		HashMap<String, String> cred = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profile);
		if (cred.isEmpty()) {
			throw new NCMException("No SNMP profile for the connection spec " + name);
		}
		DataObject dobj = new WritableDataObject();
		Row cspec = new Row("SnmpConnectionSpec");
		cspec.set("ConnectionID", name);
		// VER_TYPE and port must be present and numeric after trimming, or this throws.
		cspec.set("SnmpVersion", Integer.valueOf(cred.get("VER_TYPE").trim()));
		cspec.set("Community", cred.get("community"));
		cspec.set("WriteCommunity", cred.get("WriteCommunity"));
		dobj.addRow(cspec);
		Row ip = new Row("IPParameters");
		ip.set("TransportParamsID", name);
		ip.set("RemotePort", Integer.valueOf(cred.get("port").trim()));
		dobj.addRow(ip);
		// Only version 3 gets the SnmpV3ConnectionSpec and USMParams rows.
		if ("3".equals(cred.get("VER_TYPE").trim())) {
			Row v3 = new Row("SnmpV3ConnectionSpec");
			v3.set("ContextName", cred.get("contextName"));
			dobj.addRow(v3);
			Row usm = new Row("USMParams");
			usm.set("UserName", cred.get("userName"));
			usm.set("AuthProtocol", snmpProtocolCode(cred.get("authProtocol"), new String[][] { { "MD5", "21" }, { "SHA", "22" }, { "SHA-256", "23" }, { "SHA-512", "24" } }, 20));
			usm.set("AuthPassword", cred.get("authPassword"));
			usm.set("PrivProtocol", snmpProtocolCode(cred.get("privProtocol"), new String[][] { { "DES", "50" }, { "AES 128", "49" }, { "AES 192", "48" }, { "AES 256", "47" } }, 51));
			usm.set("PrivPassword", cred.get("privPassword"));
			usm.set("SecurityModel", 3);
			dobj.addRow(usm);
		}
		return dobj;
	}

	/** A protocol given by name or code as its code; none when unknown. */
	private static Integer snmpProtocolCode(String protocol, String[][] known, int none) {
		// A protocol matches by name or by code. With the auth table, "SHA" and "22" both give 22,
		// and null or an unknown name gives the default, 20.
		for (String[] p : known) {
			if (p[0].equals(protocol) || p[1].equals(protocol)) {
				return Integer.valueOf(p[1]);
			}
		}
		return none;
	}

	/** Credential form fields and the names their values are kept under (NCMCredentialValueDef.CREDENTIALNAME). */
	private static final String[][] CREDENTIAL_FIELDS = {
		{"LOGINNAME", "LoginName"}, {"PASSWORD", "Password"}, {"PROMPT", "Prompt"}, {"PORT", "RemotePort"},
		{"LOGINPROMPT", "LoginPrompt"}, {"PASSWORDPROMPT", "PasswordPrompt"}, {"ENABLEUSERNAME", "EnableUserName"},
		{"ENABLEPASSWORD", "EnablePassword"}, {"ENABLEPROMPT", "EnablePrompt"}, {"ENABLEUSERNAMEPROMPT", "EnableUserNamePrompt"},
		{"ENABLEPASSWORDPROMPT", "EnablePasswordPrompt"}, {"SNMP_VERSION", "SnmpVersion"}, {"SNMP_PORT", "SnmpPort"},
		{"SNMP_READCOMMUNITY", "ReadCommunity"}, {"SNMP_WRITECOMMUNITY", "WriteCommunity"}, {"SNMP_USERNAME", "SnmpUserName"},
		{"SNMP_CONTEXTNAME", "SnmpContextName"}, {"SNMP_AUTHPROTOCOL", "SnmpAuthProtocol"}, {"SNMP_AUTHPASSWORD", "SnmpAuthPassword"},
		{"SNMP_PRIVPROTOCOL", "SnmpPrivProtocol"}, {"SNMP_PRIVPASSWORD", "SnmpPrivPassword"}};

	/**
	 * Stores the credentials of the request for each of its devices, in the caller's transaction: the
	 * protocol combination (one the device template offers, else an exception), the static value of
	 * each management-protocol field given, credentials marked supplied and the device state updated.
	 * When the request asks for it, a backup of the devices follows the commit (SynchronizationInterface).
	 */
	public void handleUpdateAction(NCMCredentialRequest request) throws Exception {
		String combination = String.valueOf(request.get("protocolCombinationList")).trim();
		// The management protocol is the part before the first hyphen, upper-cased: "ssh - tftp"
		// gives "SSH". A value without a hyphen is taken whole.
		String mgmtProtocol = combination.split("\\s*-\\s*")[0].trim().toUpperCase();
		Long protocolId = NCMServerUtil.getProtocolId(mgmtProtocol);
		// RESOURCEID_LIST must be a String[] of numeric ids.
		String[] ids = (String[]) request.get("RESOURCEID_LIST");
		Long[] resourceIds = new Long[ids.length];
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		for (int i = 0; i < ids.length; i++) {
			// Ids are trimmed. A non-numeric id throws before any row of that device is written,
			// while earlier devices are already written in the transaction.
			Long resourceId = Long.valueOf(ids[i].trim());
			resourceIds[i] = resourceId;
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
			sq.addSelectColumn(new Column("NCMProtocolCombination", "*"));
			sq.addJoin(new Join("NCMResourcesInfo", "NCMProtocolCombination", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 2));
			sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0)
					.and(new Criteria(new Column("NCMProtocolCombination", "DISPLAYNAME"), combination, 0, false)));
			DataObject combinationDO = persistence.get(sq);
			// An unknown protocol is reported at the first device; with an empty list no device is
			// checked.
			if (protocolId == null || !combinationDO.containsTable("NCMProtocolCombination")) {
				throw new NCMException("The device " + resourceId + " does not offer the protocol " + combination);
			}
			Row protocolRow = new Row("NCMResourcesProtocol");
			protocolRow.set("RESOURCEID", resourceId);
			// The first matching combination gives the device protocol.
			protocolRow.set("DEVICEPROTOCOLID", combinationDO.getFirstValue("NCMProtocolCombination", "DEVICEPROTOCOLID"));
			DataObject dObj = persistence.get("NCMResourcesProtocol", new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resourceId, 0));
			// A device keeps one NCMResourcesProtocol row, replaced when present and added
			// otherwise.
			if (dObj.containsTable("NCMResourcesProtocol")) {
				dObj.updateRow(protocolRow);
			} else {
				dObj.addRow(protocolRow);
			}
			// setCredentialValues writes each value itself, field by field, before the protocol
			// and validity rows below are written.
			setCredentialValues(persistence, dObj, resourceId, protocolId, mgmtProtocol, request);
			Row validity = new Row("NCMCredentialValidity");
			validity.set("RESOURCEID", resourceId);
			// Validity is set true here without any check against the device.
			validity.set("VALIDITY", Boolean.TRUE);
			DataObject validityDO = persistence.get("NCMCredentialValidity", new Criteria(new Column("NCMCredentialValidity", "RESOURCEID"), resourceId, 0));
			if (validityDO.containsTable("NCMCredentialValidity")) {
				validityDO.updateRow(validity);
			} else {
				validityDO.addRow(validity);
			}
			persistence.update(dObj);
			persistence.update(validityDO);
		}
		// The state of all devices is updated once, after every device is written; a failing
		// device stops the method before this point.
		DataObject stateDO = SelectQueryNotificationUtil.getInstance().updateCredentialResourceStateHolder(resourceIds, true);
		if (stateDO != null) {
			persistence.update(stateDO);
		}
		// Only the text "true", or Boolean.TRUE, asks for a backup.
		if ("true".equals(String.valueOf(request.get("BACKUP_STATUS")))) {
			Hashtable info = new Hashtable();
			info.put("BACKUP_STATUS", "true");
			info.put("RESOURCEID", resourceIds);
			info.put("PROTOCOL", combination);
			info.put("LOGIN_NAME", String.valueOf(request.get("USERPRINCIPALNAME")));
			// The backup is registered on the current transaction, so it runs with that
			// transaction's completion, not now. JTA getTransaction gives null outside a
			// transaction, so this must run inside one.
			DataAccess.getTransactionManager().getTransaction().registerSynchronization(new SynchronizationInterface(info));
		}
	}

	/** Adds or replaces the static value of each credential field of the management protocol that the request gives. */
	private void setCredentialValues(Persistence persistence, DataObject dObj, Long resourceId, Long protocolId, String mgmtProtocol,
			NCMCredentialRequest request) throws Exception {
		for (String[] field : CREDENTIAL_FIELDS) {
			boolean snmpField = field[0].startsWith("SNMP_");
			// A management-protocol field is read under its protocol prefix, as "SSH_LOGINNAME";
			// SNMP fields stand as they are, as "SNMP_READCOMMUNITY".
			String key = snmpField ? field[0] : mgmtProtocol + "_" + field[0];
			Object value = request.get(key);
			// SNMP fields are taken only when the management protocol is SNMP, and the other
			// fields only when it is not. Absent values are skipped and keep their stored value.
			if (value == null || (snmpField != "SNMP".equals(mgmtProtocol))) {
				continue;
			}
			// Stored names follow the same rule: "SSH_LoginName", but "ReadCommunity".
			String name = snmpField ? field[1] : mgmtProtocol + "_" + field[1];
			Criteria byName = new Criteria(new Column("NCMCredentialValueDef", "CREDENTIALNAME"), name, 0, false);
			DataObject defDO = persistence.get("NCMCredentialValueDef", byName);
			// A name without a definition gets one; the data object returned by add is kept, and
			// its DEFINITIONID is read from it.
			if (!defDO.containsTable("NCMCredentialValueDef")) {
				Row def = new Row("NCMCredentialValueDef");
				def.set("CREDENTIALNAME", name);
				defDO.addRow(def);
				defDO = persistence.add(defDO);
			}
			Object definitionId = defDO.getFirstValue("NCMCredentialValueDef", "DEFINITIONID");
			List tables = new ArrayList();
			tables.add("NCMCredentialValue");
			tables.add("NCMCredentialStaticValue");
			// There is one value per device, protocol and definition; the first one found is
			// updated.
			DataObject valueDO = persistence.get(tables, new Criteria(new Column("NCMCredentialValue", "RESOURCEID"), resourceId, 0)
					.and(new Criteria(new Column("NCMCredentialValue", "PROTOCOLID"), protocolId, 0))
					.and(new Criteria(new Column("NCMCredentialValue", "DEFINITIONID"), definitionId, 0)));
			Row valueRow = valueDO.getFirstRow("NCMCredentialValue");
			if (valueRow == null) {
				valueRow = new Row("NCMCredentialValue");
				valueRow.set("RESOURCEID", resourceId);
				valueRow.set("PROTOCOLID", protocolId);
				valueRow.set("DEFINITIONID", definitionId);
				valueDO.addRow(valueRow);
			}
			Row staticRow = valueDO.getFirstRow("NCMCredentialStaticValue");
			if (staticRow == null) {
				staticRow = new Row("NCMCredentialStaticValue");
				staticRow.set("CREDENTIALID", valueRow.get("CREDENTIALID"));
				// Any value is stored as its text, so 22 becomes "22".
				staticRow.set("CREDENTIALVALUE", String.valueOf(value));
				valueDO.addRow(staticRow);
			} else {
				staticRow.set("CREDENTIALVALUE", String.valueOf(value));
				valueDO.updateRow(staticRow);
			}
			// Each field is written at once, so fields written before a failure stay in the
			// transaction.
			persistence.update(valueDO);
		}
	}
}
