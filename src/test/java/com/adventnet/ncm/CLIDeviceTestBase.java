package com.adventnet.ncm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;

/** Adds inventory devices reached over CLI (SSH or TELNET at 127.0.0.1 and a port) for the tests that log in to devices. */
public abstract class CLIDeviceTestBase extends ApiTestBase {

	/**
	 * The server.dir value from before the test, set back in removeRecordings.
	 */
	private String serverDir;
	private Path recordings;

	/** Session recordings go to a folder of the test's own (the host's server.dir), removed afterwards. */
	@Before
	public void recordingFolder() throws Exception {
		serverDir = System.getProperty("server.dir");
		recordings = Files.createTempDirectory("ncm-rec");
		System.setProperty("server.dir", recordings.toString());
	}

	@After
	public void removeRecordings() throws Exception {
		System.setProperty("server.dir", serverDir);
		try (Stream<Path> files = Files.walk(recordings)) {
			// Files.walk lists a folder before its contents, so reverse order deletes files before
			// their folders; a failed delete is ignored.
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		}
	}

	/** Adds a READY device of the template (and vendor) with valid credentials of the protocol; returns its RESOURCEID. */
	protected long addCLIDevice(String name, String template, String vendor, String protocol, int port, String user, String password, String prompt)
			throws Exception {
		long resourceId = insert("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES (?, ?) RETURNING RESOURCEID", name, template);
		sql("INSERT INTO NCMResource (RESOURCEID, MODEL, OSTYPE) VALUES (?, '2960', 'IOS')", resourceId);
		sql("INSERT INTO NetworkElement (RESOURCEID, NETWORKELEMENTNAME) VALUES (?, '127.0.0.1')", resourceId);
		// The interface is an NCMDevices row of its own, tied to the device through NEComponent
		// and given a primary IPv4 address.
		long interfaceId = insert("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES ('IF_127.0.0.1', 'Interface') RETURNING RESOURCEID");
		sql("INSERT INTO NEComponent (RESOURCEID, NETWORKELEMENTID) VALUES (?, ?)", interfaceId, resourceId);
		long addressId = insert("INSERT INTO IPv4Address (ADDRESS) VALUES ('127.0.0.1') RETURNING ADDRESSID");
		sql("INSERT INTO NEInterface (RESOURCEID, NEINTERFACEADDRESSID, INTERFACENAME, ISPRIMARY) VALUES (?, ?, '127.0.0.1', TRUE)", interfaceId, addressId);
		// Each call inserts new template and vendor rows, even for a name given before.
		long templateId = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES (?, ?) RETURNING DEVICETEMPLATEID", template, template);
		long vendorId = insert("INSERT INTO NCMVendor (VENDORNAME, DISPLAYNAME) VALUES (?, ?) RETURNING VENDORID", vendor, vendor);
		sql("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (?, ?)", templateId, vendorId);
		sql("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (?, ?)", resourceId, templateId);
		long protocolId = protocolId(protocol);
		// The combination ties the template to the protocol, and the device uses it through
		// NCMResourcesProtocol.
		long combinationId = insert("INSERT INTO NCMProtocolCombination (DEVICETEMPLATEID, MANAGEMENTPROTOCOLID, DISPLAYNAME) VALUES (?, ?, ?) RETURNING DEVICEPROTOCOLID",
				templateId, protocolId, protocol);
		sql("INSERT INTO NCMResourcesProtocol (RESOURCEID, DEVICEPROTOCOLID) VALUES (?, ?)", resourceId, combinationId);
		sql("INSERT INTO NCMResourceStateHolder (RESOURCEID, STATUS) VALUES (?, 'READY')", resourceId);
		sql("INSERT INTO NCMCredentialValidity (RESOURCEID, VALIDITY) VALUES (?, TRUE)", resourceId);
		sql("INSERT INTO ManagedStateHolder (RESOURCEID, MANAGED) VALUES (?, TRUE)", resourceId);
		setCredential(resourceId, protocol + "_LoginName", user);
		setCredential(resourceId, protocol + "_Password", password);
		setCredential(resourceId, protocol + "_Prompt", prompt);
		// The port is stored as text, like every other credential value.
		setCredential(resourceId, protocol + "_RemotePort", String.valueOf(port));
		return resourceId;
	}

	/** The device's credential value of that name (e.g. SSH_EnablePassword), for the protocol its name starts with. */
	protected void setCredential(long resourceId, String name, String value) throws Exception {
		long definitionId = insert("INSERT INTO NCMCredentialValueDef (CREDENTIALNAME) VALUES (?) RETURNING DEFINITIONID", name);
		// The protocol is the part of the name before the first '_', e.g. SSH for
		// SSH_EnablePassword; a name without '_' throws StringIndexOutOfBoundsException.
		long credentialId = insert("INSERT INTO NCMCredentialValue (RESOURCEID, PROTOCOLID, DEFINITIONID) VALUES (?, ?, ?) RETURNING CREDENTIALID",
				resourceId, protocolId(name.substring(0, name.indexOf('_'))), definitionId);
		sql("INSERT INTO NCMCredentialStaticValue (CREDENTIALID, CREDENTIALVALUE) VALUES (?, ?)", credentialId, value);
	}

	protected long protocolId(String protocol) throws Exception {
		// DO UPDATE to the same name makes RETURNING yield the existing id on a conflict, where DO
		// NOTHING would return no row, so every call with SSH answers one PROTOCOLID.
		return insert("INSERT INTO NCMProtocol (PROTOCOLNAME) VALUES (?) ON CONFLICT (PROTOCOLNAME) DO UPDATE SET PROTOCOLNAME = EXCLUDED.PROTOCOLNAME RETURNING PROTOCOLID",
				protocol);
	}
}
