/*
 * Checks SNMPUtil's updates of system location, description and sysObjectID for devices with and
 * without a mapped SNMP profile. A local agent answers the standard system-group objects under
 * community lab-ro. The candidate list names "missing", which no profile here matches, and "lab".
 * Assertions cover the values written to NEDetails and NCMDeviceSysoidMapping, the resulting
 * profile mappings and the failure audits.
 */
package com.adventnet.ncm.snmp;

import static org.junit.Assert.assertEquals;

import com.adventnet.ncm.SnmpDeviceTestBase;
import com.adventnet.ncm.SnmpTestAgent;

import java.util.List;

import org.junit.Test;
import org.snmp4j.smi.OID;

/**
 * The sysLocation/sysDescr and sysObjectID of devices read over SNMP with the mapped profile,
 * else with the first candidate profile that answers (which then becomes the mapped one).
 */
public class SysLocationAndSysOIDTest extends SnmpDeviceTestBase {

	@Test
	public void locationAndDescriptionWithMappedOrCandidateProfiles() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("lab-ro")) {
			// Sets sysDescr.0 and sysLocation.0.
			agent.put("1.3.6.1.2.1.1.1.0", "Cisco IOS Software, C2960").put("1.3.6.1.2.1.1.6.0", "Rack 4, DC-West");
			long lab = snmpProfile("lab", agent.getPort(), "lab-ro", "1");
			long mapped = device("sw-mapped", "127.0.0.1", null);
			mapProfile(mapped, lab);
			long unmapped = device("sw-unmapped", "127.0.0.1", null);
			long hopeless = device("sw-hopeless", "127.0.0.1", null);
			// Every device starts with location "unknown", so an unchanged value shows that the
			// update failed.
			for (long id : new long[] { mapped, unmapped, hopeless }) {
				sql("INSERT INTO NEDetails (RESOURCEID, SYSTEMLOCATION) VALUES (?, 'unknown')", id);
			}

			SNMPUtil.getInstance().startUpdation(new long[] { mapped, unmapped }, "admin", new String[] { "missing", "lab" });
			// The third device gets only "missing" as a candidate, so every attempt for it fails.
			SNMPUtil.getInstance().startUpdation(new long[] { hopeless }, "admin", new String[] { "missing" });

			// The failed device's description stays null because its row was given only a
			// location.
			assertEquals(List.of(mapped + "|Rack 4, DC-West|Cisco IOS Software, C2960", unmapped + "|Rack 4, DC-West|Cisco IOS Software, C2960",
					hopeless + "|unknown|null"), rows("SELECT RESOURCEID, SYSTEMLOCATION, SYSTEMDESCRIPTION FROM NEDetails ORDER BY RESOURCEID"));
			assertEquals("the profile that answered is now the device's", List.of(String.valueOf(lab)),
					rows("SELECT PROFILEID FROM NCMDeviceToSNMPMapping WHERE RESOURCEID = ?", unmapped));
			// one failure entry per profile tried, then one for the device, with the reason kept as the device response
			assertEquals(List.of("sw-hopeless|System location & Description Update|FAILURE|admin", "sw-hopeless|System location & Description Update|FAILURE|admin",
					"sw-unmapped|System location & Description Update|FAILURE|admin"),
					rows("SELECT RESOURCENAME, OPERATIONNAME, OPERATIONSTATUS, INVOKEDBY FROM NCMOperationAudit ORDER BY RESOURCENAME, OPERATION_AUDIT_ID"));
			// DEVICE_RESPONSE is stored as bytes, so convert_from decodes it before the
			// comparison.
			assertEquals("[COMMAND_START]Error while updating the device, Please try again.[COMMAND_END]",
					rows("SELECT convert_from(DEVICE_RESPONSE, 'UTF8') FROM NCMOperationAudit WHERE RESOURCENAME = 'sw-unmapped'").get(0));
		}
	}

	@Test
	public void sysObjectIdRefresh() throws Exception {
		try (SnmpTestAgent agent = new SnmpTestAgent("lab-ro")) {
			// sysObjectID.0 is answered as an OID value.
			agent.put("1.3.6.1.2.1.1.2.0", new OID("1.3.6.1.4.1.30065.1.3011.7048.427.3648"));
			long mapped = device("arista", "127.0.0.1", null);
			mapProfile(mapped, snmpProfile("lab", agent.getPort(), "lab-ro", "1"));
			long unmapped = device("arista2", "127.0.0.1", null);
			// Only the unmapped device gets an NEDetails row here, which is where its
			// SYSTEMOBJECTID is later read.
			sql("INSERT INTO NEDetails (RESOURCEID) VALUES (?)", unmapped);

			SNMPUtil.getInstance().startSysOIDUpdation(List.of(mapped, unmapped), "admin", new String[] { "missing", "lab" });

			// The OID is expected to be stored with a leading dot.
			assertEquals(List.of(mapped + "|.1.3.6.1.4.1.30065.1.3011.7048.427.3648", unmapped + "|.1.3.6.1.4.1.30065.1.3011.7048.427.3648"),
					rows("SELECT RESOURCEID, SYSOID FROM NCMDeviceSysoidMapping ORDER BY RESOURCEID"));
			assertEquals(List.of(".1.3.6.1.4.1.30065.1.3011.7048.427.3648"), rows("SELECT SYSTEMOBJECTID FROM NEDetails WHERE RESOURCEID = ?", unmapped));
			// Two mappings are expected: the one made above and one added for the unmapped device
			// after "lab" answered.
			assertEquals(2, rows("SELECT 1 FROM NCMDeviceToSNMPMapping").size());
		}
	}
}
