package com.adventnet.ncm.apic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Configuration exports a Cisco APIC copies to NCM's SCP folder (the server home's APIC folder, watched since the start) become versions of the device. */
public class ApicBackupServiceTest extends SnmpDeviceTestBase {

	@Test
	public void exportedArchivesAreCheckedInForTheDeviceOfTheirAddress() throws Exception {
		long apic = device("apic-1", "10.1.1.5", "Cisco");
		// Only devices whose template carries the CiscoAPICFileTransfer personality take exports;
		// switch-9 never gets it.
		long personality = insert("INSERT INTO NCMPersonality (PERSONALITYNAME) VALUES ('CiscoAPICFileTransfer') RETURNING PERSONALITYID");
		sql("INSERT INTO NCMDevicePersonality (DEVICETEMPLATEID, PERSONALITYID) SELECT DEVICETEMPLATEID, ? FROM NCMResourcesInfo WHERE RESOURCEID = ?", personality, apic);
		long other = device("switch-9", "10.1.1.9", "Cisco");

		File folder = new File(NCMServerUtil.SERVER_HOME, "tftp_files" + File.separator + "APIC");
		File work = Files.createTempDirectory("apic-export").toFile();
		Files.writeString(new File(work, "fabric.json").toPath(), "{\n  \"fabricInst\": {\n    \"attributes\": {\"dn\": \"uni/fabric\"}\n  }\n}\n");
		Files.writeString(new File(work, "tenant-common.json").toPath(), "{\"fvTenant\":{\"attributes\":{\"name\":\"common\"}}}\n");
		// The address after "NCM_" selects the device the archive is checked in for.
		String archive = "NCM_10.1.1.5-20240601-fabric-1200.tar.gz";
		// "-C" stores bare file names, and these become the "# name" headers in the version.
		Process tar = new ProcessBuilder("tar", "czf", new File(folder, archive).getPath(), "-C", work.getPath(), "fabric.json", "tenant-common.json").start();
		assertEquals(0, tar.waitFor());
		String foreign = "NCM_10.1.1.9-20240601-fabric-1200.tar.gz";
		// Same content under switch-9's address, which must produce no audit for it.
		Files.copy(new File(folder, archive).toPath(), new File(folder, foreign).toPath());

		// Waits until the check-in is audited; exactly one Backup Running row is expected.
		assertEquals(List.of("Backup Running|SUCCESS"), awaitRows("SELECT OPERATIONNAME, OPERATIONSTATUS FROM NCMOperationAudit WHERE RESOURCEID = ?", apic));
		String version = rows("SELECT convert_from(v.FILE_CONTENTS, 'UTF8') FROM NCMVersion v JOIN NCMConfigFileVersion fv ON fv.VERSION_ID = v.VERSION_ID"
				+ " JOIN NCMResourceConfigFile rf ON rf.FILE_ID = fv.FILE_ID JOIN NCMConfigFile f ON f.FILE_ID = fv.FILE_ID WHERE rf.RESOURCEID = ? AND f.FILE_TYPE = 'Running'", apic).get(0);
		// Each archived file appears in archive order, preceded by a "# file name" line.
		assertEquals("# fabric.json\n{\n  \"fabricInst\": {\n    \"attributes\": {\"dn\": \"uni/fabric\"}\n  }\n}\n# tenant-common.json\n{\"fvTenant\":{\"attributes\":{\"name\":\"common\"}}}\n", version);
		assertFalse("the export is removed once checked in", new File(folder, archive).exists());
		assertTrue("a device of another personality gets nothing", rows("SELECT 1 FROM NCMOperationAudit WHERE RESOURCEID = ?", other).isEmpty());
		// Only the checked-in archive is expected to disappear, so the other one is deleted here.
		new File(folder, foreign).delete();
		new File(work, "fabric.json").delete();
		new File(work, "tenant-common.json").delete();
		work.delete();
	}
}
