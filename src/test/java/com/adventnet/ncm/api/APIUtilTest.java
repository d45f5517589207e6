/*
 * Tests of the APIUtil device helpers on devices that InventoryTestBase sets up, checked against
 * rows the tests write with raw SQL. The tests cover address lookup, backup status, recent
 * configuration versions, credential updates, adding devices through SNMP ranges under a licence
 * that refuses them, and device details. Each test builds its own devices and rows, then reads the
 * outcome back either through the API or through scalar SELECT queries.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.ncm.api.impl.InventoryTestBase;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.deviceprop.RecentConfigChangesData;
import com.adventnet.ncm.util.NCMTopoUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The device API helpers on inventoried devices; the topology lookup they use.
 */
public class APIUtilTest extends InventoryTestBase {

	@Test
	public void devicesAreFoundByTheirAddresses() throws Exception {
		// Both devices share template data and differ only in name and address, which the lookups
		// below tell apart.
		long r1 = addDevice("router-1", "127.0.0.21", "Cisco IOS", "2900", "15.1");
		long r2 = addDevice("router-2", "127.0.0.22", "Cisco IOS", "2900", "15.1");
		APIUtil util = APIUtil.getInstance();
		assertEquals(Arrays.asList(r1, r2), util.getResourceIdsForIpAddresses(new String[] {"127.0.0.22", "127.0.0.21", "127.0.0.99"}));
		// A known address yields its resource id, and an unknown one yields null rather than an
		// exception.
		assertEquals(Long.valueOf(r2), APIUtil.isIPAvailable("127.0.0.22"));
		assertNull(APIUtil.isIPAvailable("127.0.0.99"));
		assertArrayEquals(new String[] {"127.0.0.21"}, APIUtil.getAvailableIpAddresses(new String[] {"127.0.0.21", "127.0.0.98"}));
		// in the order of the device names
		assertArrayEquals(new String[] {"127.0.0.21", "127.0.0.22"}, APIUtil.getIPAddresses(new Long[] {r2, r1}));
		// The topology lookup must agree with APIUtil in both directions: address to id and id to
		// primary address.
		assertEquals(Long.valueOf(r1), NCMTopoUtil.getInstance().getResourceId("127.0.0.21"));
		assertEquals("127.0.0.22", NCMTopoUtil.getInstance().getPrimaryIP(r2));
		assertNull(NCMTopoUtil.getInstance().getResourceId("127.0.0.99"));
	}

	@Test
	public void backupStatusComesFromTheLastOperationOrTheLastBackup() throws Exception {
		// The three devices cover three cases: a running backup, a last operation that is not a
		// backup, and no operation row at all.
		long running = addDevice("router-1", "127.0.0.21", "Cisco IOS", "2900", "15.1");
		long uploaded = addDevice("router-2", "127.0.0.22", "Cisco IOS", "2900", "15.1");
		long unknown = addDevice("router-3", "127.0.0.23", "Cisco IOS", "2900", "15.1");
		// These UPDATEs change only rows that already exist for the device. The DELETE removes the
		// row of the third device so that it has none.
		sql("UPDATE NCMOperationStateHolder SET OPERATIONTYPE = 'Backup', OPERATIONSTATUS = 'INPROGRESS' WHERE RESOURCEID = ?", running);
		sql("UPDATE NCMOperationStateHolder SET OPERATIONTYPE = 'Upload', OPERATIONSTATUS = 'SUCCESS' WHERE RESOURCEID = ?", uploaded);
		sql("DELETE FROM NCMOperationStateHolder WHERE RESOURCEID = ?", unknown);
		sql("INSERT INTO NCMBackupStateHolder (RESOURCEID, BACKUP_STATUS) VALUES (?, 'FAILURE')", uploaded);
		APIUtil util = APIUtil.getInstance();
		// A backup still in progress reports the operation's own status.
		assertEquals("INPROGRESS", util.getBackupStatus(running));
		// The last operation is an Upload, so the status falls back to the backup record, FAILURE,
		// and not to the Upload's SUCCESS.
		assertEquals("FAILURE", util.getBackupStatus(uploaded));
		// With neither an operation nor a backup row, the status is ERROR.
		assertEquals("ERROR", util.getBackupStatus(unknown));
	}

	/**
	 * The timestamp column is quoted because its name is an SQL keyword. Contents are stored as
	 * UTF-8 bytes, and each version is linked to its configuration file.
	 */
	private long version(long fileId, int number, String annotation, String contents, long time) throws Exception {
		long id = insert("INSERT INTO NCMVersion (VERSION_NO, CHANGED_BY, \"timestamp\", ANNOTATION, FILE_CONTENTS) VALUES (?, 'admin', ?, ?, ?) RETURNING VERSION_ID",
				number, new Timestamp(time), annotation, contents.getBytes(StandardCharsets.UTF_8));
		sql("INSERT INTO NCMConfigFileVersion (FILE_ID, VERSION_ID) VALUES (?, ?)", fileId, id);
		return id;
	}

	@Test
	public void recentChangesLeaveOutTheFirstVersion() throws Exception {
		long device = addDevice("router-1", "127.0.0.21", "Cisco IOS", "2900", "15.1");
		long file = insert("INSERT INTO NCMConfigFile (FILE_TYPE) VALUES ('RUNNING') RETURNING FILE_ID");
		sql("INSERT INTO NCMResourceConfigFile (RESOURCEID, FILE_ID) VALUES (?, ?)", device, file);
		long first = version(file, 1, "first", "hostname r1", 1000000L);
		long second = version(file, 2, "second", "hostname r1\nntp server 127.0.0.1", 2000000L);
		long third = version(file, 3, "third", "hostname r2", 3000000L);
		APIUtil util = APIUtil.getInstance();
		// The limit of 5 is above the three versions, so any version missing from the result was
		// excluded rather than cut off by the limit.
		DataObject changes = util.getRecentChanges(device, 5);
		List<Long> ids = new ArrayList<Long>();
		for (Iterator it = changes.getRows("NCMVersion"); it.hasNext();) {
			ids.add((Long) ((Row) it.next()).get("VERSION_ID"));
		}
		// Newest first, and the first version, which has nothing before it to differ from, is
		// absent.
		assertEquals(Arrays.asList(third, second), ids);

		// Details are keyed by version id. Asking for two ids yields exactly two entries.
		HashMap details = util.getVersionDetails(new Long[] {second, third});
		assertEquals(2, details.size());
		RecentConfigChangesData data = (RecentConfigChangesData) details.get(second);
		assertEquals("RUNNING", data.fileType);
		assertEquals(Integer.valueOf(2), data.versionNo);
		assertEquals("second", data.annotation);
		assertEquals("hostname r1\nntp server 127.0.0.1", new String(data.fileContents, StandardCharsets.UTF_8));
		assertEquals(third, ((RecentConfigChangesData) details.get(third)).versionId.longValue());
		// An id that matches no version yields an empty map, not an error.
		assertEquals(0, util.getVersionDetails(new Long[] {first + 100}).size());
	}

	/**
	 * Every credential field is present as an empty string under the protocol prefix, so a test
	 * sets only the fields it cares about.
	 */
	private JSONObject credentials(String protocol, String ip, String prefix) throws Exception {
		JSONObject json = new JSONObject().put("PROTOCOL", protocol).put("IPADDRESS", ip);
		for (String field : new String[] {"LOGINNAME", "PASSWORD", "PROMPT", "ENABLEUSERNAME", "ENABLEPASSWORD", "ENABLEPROMPT"}) {
			json.put(prefix + "_" + field, "");
		}
		return json;
	}

	@Test
	public void credentialsAreStoredForAProtocolTheTemplateOffers() throws Exception {
		long device = addDevice("router-1", "127.0.0.21", "Cisco IOS", "2900", "15.1");
		long ssh = insert("INSERT INTO NCMProtocol (PROTOCOLNAME) VALUES ('SSH') RETURNING PROTOCOLID");
		insert("INSERT INTO NCMProtocol (PROTOCOLNAME) VALUES ('TELNET') RETURNING PROTOCOLID");
		// Only SSH is offered by the Cisco IOS template; TELNET exists as a protocol but has no
		// combination, which drives the mismatch below.
		long combination = insert("INSERT INTO NCMProtocolCombination (DEVICETEMPLATEID, MANAGEMENTPROTOCOLID, DISPLAYNAME) VALUES (?, ?, 'SSH') RETURNING DEVICEPROTOCOLID",
				template("Cisco IOS"), ssh);
		// The device starts NOTREADY so the test can show that stored credentials make it READY.
		sql("UPDATE NCMResourceStateHolder SET STATUS = 'NOTREADY' WHERE RESOURCEID = ?", device);

		JSONObject json = credentials("SSH", "127.0.0.21", "SSH").put("SSH_LOGINNAME", " netadmin ").put("SSH_PASSWORD", "s3cret");
		assertEquals("SUCCESS", APIUtil.updateCredentials(json));
		HashMap values = NCMCredentialUtil.getInstance().getNewCredentialValues(device, ssh, new String[] {"SSH_LoginName", "SSH_Password", "SSH_Prompt", "SSH_RemotePort"});
		// The surrounding spaces of " netadmin " are trimmed before storage.
		assertEquals("netadmin", values.get("SSH_LoginName"));
		assertEquals("s3cret", values.get("SSH_Password"));
		// a login without a prompt gets the usual one
		assertEquals(">", values.get("SSH_Prompt"));
		// An empty port is stored as the SSH default, 22.
		assertEquals("22", values.get("SSH_RemotePort"));
		// insert is used here to read a single value: the device is bound to the SSH combination
		// of its template.
		assertEquals(combination, insert("SELECT DEVICEPROTOCOLID FROM NCMResourcesProtocol WHERE RESOURCEID = ?", device));
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMResourceStateHolder WHERE RESOURCEID = ? AND STATUS = 'READY'", device));

		// a second update replaces the values
		assertEquals("SUCCESS", APIUtil.updateCredentials(credentials("SSH", "127.0.0.21", "SSH").put("SSH_PASSWORD", "n3w")));
		assertEquals("n3w", NCMCredentialUtil.getInstance().getNewCredentialValues(device, ssh, new String[] {"SSH_Password"}).get("SSH_Password"));

		// A protocol the template does not offer is refused, and none of its values are stored.
		assertEquals("PROTOCOL_MISMATCH", APIUtil.updateCredentials(credentials("TELNET", "127.0.0.21", "TELNET").put("TELNET_PASSWORD", "x")));
		assertEquals(0, insert("SELECT COUNT(*) FROM NCMCredentialStaticValue WHERE CREDENTIALVALUE = 'x'"));
		// An address of no device gives FAILURE.
		assertEquals("FAILURE", APIUtil.updateCredentials(credentials("SSH", "127.0.0.99", "SSH")));
	}

	@Test
	public void credentialsWithoutTheOptionalFieldsAreStored() throws Exception {
		long device = addDevice("router-1", "127.0.0.21", "Cisco IOS", "2900", "15.1");
		long ssh = insert("INSERT INTO NCMProtocol (PROTOCOLNAME) VALUES ('SSH') RETURNING PROTOCOLID");
		insert("INSERT INTO NCMProtocolCombination (DEVICETEMPLATEID, MANAGEMENTPROTOCOLID, DISPLAYNAME) VALUES (?, ?, 'SSH') RETURNING DEVICEPROTOCOLID",
				template("Cisco IOS"), ssh);
		// Only login and password are sent, with no prompt or enable keys at all, and the update
		// must not fail on the missing keys.
		JSONObject json = new JSONObject().put("PROTOCOL", "SSH").put("IPADDRESS", "127.0.0.21").put("SSH_LOGINNAME", "netadmin").put("SSH_PASSWORD", "s3cret");
		assertEquals("SUCCESS", APIUtil.updateCredentials(json));
		assertEquals("s3cret", NCMCredentialUtil.getInstance().getNewCredentialValues(device, ssh, new String[] {"SSH_Password"}).get("SSH_Password"));
	}

	@Test
	public void addingDevicesComparesTheSnmpValuesOfEachProfile() throws Exception {
		// An existing v1 profile with the same community and port, so only the version differs
		// from the range below.
		long v1 = insert("INSERT INTO NCMSharedProfile (PROFILENAME, ISSNMPPROFILE) VALUES ('v1-public', TRUE) RETURNING PROFILEID");
		sql("INSERT INTO NCMProfileProps (PROFILEID, PROPERTYNAME, PROPERTYVALUE) VALUES (?, 'ReadCommunity', 'public'), (?, 'SnmpPort', '161'), (?, 'SnmpVersion', '0')",
				v1, v1, v1);
		JSONObject range = new JSONObject().put("START_IP", "127.0.0.41").put("END_IP", "127.0.0.43")
				.put("SNMP_VERSION", "v2c").put("SNMP_PORT", "161").put("SNMP_READ_COMMUNITY", "public").put("SNMP_WRITE_COMMUNITY", "private");
		// v2c does not match the v1 profile, so a new profile is made and it carries the write
		// community.
		APIUtil.getInstance().addDevices(range);
		long profile = insert("SELECT PROFILEID FROM NCMSharedProfile WHERE PROFILEID <> ?", v1);
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMProfileProps WHERE PROFILEID = ? AND PROPERTYNAME = 'WriteCommunity' AND PROPERTYVALUE = 'private'", profile));
		// The same range again reuses the new profile, so two profiles exist in all, not three.
		APIUtil.getInstance().addDevices(range);
		assertEquals(2, insert("SELECT COUNT(*) FROM NCMSharedProfile"));
	}

	@Test
	public void addingDevicesStopsAtTheRefusingLicence() throws Exception {
		APIUtil util = APIUtil.getInstance();
		// The licence in this setup refuses new devices: the result is empty, the manual addition
		// reports failure, and no device row is written.
		assertEquals(0, util.addDevices(new JSONObject().put("IPADDRESS", "127.0.0.31")).length());
		assertEquals("Adding  Failed", APIUtil.manualAddition(new JSONObject().put("IPADDRESS", "127.0.0.31").put("DEVICE_TYPE", "Cisco IOS")));
		assertEquals(0, insert("SELECT COUNT(*) FROM NCMDevices"));

		// a range with SNMP credentials keeps the discovery settings and a new SNMP profile before the licence check
		JSONObject range = new JSONObject().put("START_IP", "127.0.0.41").put("END_IP", "127.0.0.43").put("SNMP_TIMEOUT", "3000")
				.put("SNMP_VERSION", "v2c").put("SNMP_PORT", "161").put("SNMP_READ_COMMUNITY", "public").put("SNMP_WRITE_COMMUNITY", "private");
		// Discovery settings and the profile are saved before the licence refuses, so they exist
		// even though nothing is added.
		assertEquals(0, util.addDevices(range).length());
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMClientProps WHERE PROPERTYNAME = 'ncm.discovery.snmp.timeout' AND PROPERTYVALUE = '3000'"));
		long profile = insert("SELECT PROFILEID FROM NCMSharedProfile WHERE ISSNMPPROFILE");
		// v2c is stored as version 1.
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMProfileProps WHERE PROFILEID = ? AND PROPERTYNAME = 'SnmpVersion' AND PROPERTYVALUE = '1'", profile));
		// The connection spec is found through the id kept in the client property, and it holds
		// the read community.
		assertEquals(1, insert("SELECT COUNT(*) FROM SnmpConnectionSpec s JOIN NCMClientProps p ON p.PROPERTYVALUE = s.ConnectionID"
				+ " WHERE p.PROPERTYNAME = 'ncm.discovery.snmp.connectionspec' AND s.Community = 'public'"));
		// the same credentials use that profile again
		assertEquals(0, util.addDevices(range).length());
		// Repeating the credentials reuses that profile, so the count stays at one.
		assertEquals(1, insert("SELECT COUNT(*) FROM NCMSharedProfile"));
	}

	@Test
	public void deviceDetailsShowHardwareStateAndEndOfLife() throws Exception {
		long fw = addDevice("fw1", "127.0.0.31", "CheckPoint Firewall", "R80", "80.40");
		long personality = insert("SELECT PERSONALITYID FROM NCMPersonality WHERE PERSONALITYNAME = 'CheckPointFirewall'");
		sql("INSERT INTO CheckPointFirewall (RESOURCEID, HARDWARE_VERSION, HARDWARE_TYPE, MEMORY_SIZE, BOOTCODE_VERSION) VALUES (?, 'v2', 'appliance', '8 GB', 'Not Available')", fw);
		// Display names become the keys of the details in upper case, so "Memory" yields MEMORY
		// and "Hardware Type" yields HARDWARE TYPE.
		String[][] columns = {{"MEMORY_SIZE", "Memory"}, {"HARDWARE_VERSION", "Hardware Version"}, {"HARDWARE_TYPE", "Hardware Type"}, {"BOOTCODE_VERSION", "Boot Code"}};
		for (int i = 0; i < columns.length; i++) {
			sql("INSERT INTO NCMColumnDetails (TABLE_NAME, COLUMN_NAME, DISPLAY_NAME, SEQUENCEID, PERSONALITY_ID) VALUES ('CheckPointFirewall', ?, ?, ?, ?)",
					columns[i][0], columns[i][1], i + 1, personality);
		}
		// The description holds a '<' and runs past the displayed length, so its escaping and
		// shortening can be checked.
		sql("UPDATE NEDetails SET SYSTEMDESCRIPTION = 'Check Point Gaia R80.40 <appliance>', SYSTEMLOCATION = '' WHERE RESOURCEID = ?", fw);
		sql("INSERT INTO NCMDeviceEOL (RESOURCEID, ENDOFSALEDATE, ENDOFSUPPORTDATE) VALUES (?, '2025-01-01', '2028-01-01')", fw);

		JSONObject details = APIUtil.getInstance().getDeviceDetails(fw);
		assertEquals("8 GB", details.getString("MEMORY"));
		// The value is upper-cased as well: "appliance" becomes APPLIANCE.
		assertEquals("APPLIANCE", details.getString("HARDWARE TYPE"));
		// values the device did not report are left out
		assertEquals(false, details.has("BOOT CODE"));
		assertEquals("CheckPoint Firewall", details.getString("DEVICE_TYPE"));
		// The '<' comes back as &lt;, and the text is cut and ends with "...".
		assertEquals("Check Point Gaia R80.40 &lt;app...", details.getString("SYSTEM_DESCRIPTION"));
		assertEquals("R80", details.getString("MODEL"));
		assertEquals("2028-01-01", details.getString("EO_SUPPORT_DATE"));
		assertEquals("READY", details.getString("STATUS"));
		// No credentials were stored for this device, so CREDENTIAL_SUPPLIED is false.
		assertEquals(false, details.getBoolean("CREDENTIAL_SUPPLIED"));
		// An unknown id gives an empty object rather than an error.
		assertEquals(0, APIUtil.getInstance().getDeviceDetails(99999L).length());
	}
}
