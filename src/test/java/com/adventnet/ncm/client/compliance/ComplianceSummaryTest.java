package com.adventnet.ncm.client.compliance;

import static org.junit.Assert.assertEquals;

import com.adventnet.ncm.api.impl.ComplianceTestBase;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.jfree.data.DefaultCategoryDataset;
import org.jfree.data.DefaultPieDataset;
import org.junit.Test;

/**
 * Compliance summaries and chart datasets of a policy, a device and a device group after a compliance check.
 */
public class ComplianceSummaryTest extends ComplianceTestBase {

	/** A request with these parameters and attributes kept as set. */
	private static HttpServletRequest request(String... params) {
		// Only getParameter, getAttribute and setAttribute work. Any other method returns null,
		// which throws NullPointerException if that method has a primitive return type.
		Map<String, Object> attributes = new HashMap<String, Object>();
		Map<String, String> parameters = new HashMap<String, String>();
		// A trailing name with no value is ignored.
		for (int i = 0; i + 1 < params.length; i += 2) {
			parameters.put(params[i], params[i + 1]);
		}
		return (HttpServletRequest) Proxy.newProxyInstance(ComplianceSummaryTest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getParameter": return parameters.get(a[0]);
				case "getAttribute": return attributes.get(a[0]);
				case "setAttribute": attributes.put((String) a[0], a[1]); return null;
				default: return null;
			}
		});
	}

	@Test
	public void summariesCountCheckedDevicesAndViolationsBySeverity() throws Exception {
		long a = addDevice("a", "10.5.0.1", "Cisco Switch", "C2960", "15.0");
		long b = addDevice("b", "10.5.0.2", "Cisco Switch", "C2960", "15.0");
		long c = addDevice("c", "10.5.0.3", "Cisco Switch", "C2960", "15.0");
		// core a is expected to comply; b uses telnet and is expected to break the advanced rule
		// too; c has no config, so it shows as Data Not Available.
		storeConfig(a, "Running", "service password-encryption\nline vty 0 4\n transport input ssh\n");
		storeConfig(b, "Running", "line vty 0 4\n transport input telnet\nip http server\n");
		long group = addRuleGroup("Hardening", addSimpleRule("NoTelnet", "Critical", 20, "transport input telnet"),
				addAdvancedRule("Encrypt", "Major", ADVANCED));
		long policy = addPolicy("Base", "ANY_FAILURE", group);
		post("ncmcompliance/exeAssocCompDev", "COMPPOLICY_ID", String.valueOf(policy), "ASSIGNED_RESOURCES", ids(a, b, c));
		post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", "all", "DG_DESCRIPTION", "all", "ComponentSelection", "Devices",
				"SELECTEDDEVICES", ids(a, b, c));
		long dgId = insert("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = 'all'");
		post("ncmcompliance/exeComplianceCheck", "COMPPOLICY_IDS", String.valueOf(policy));
		// Waits up to 15 s for status rows of the two devices that have configs.
		for (int i = 0; i < 150 && count("NCMResourceCompStatus") < 2; i++) {
			Thread.sleep(100);
		}
		long admin = insert("SELECT LOGIN_ID FROM AaaLogin WHERE NAME = 'admin'");
		ComplianceClientUtil util = ComplianceClientUtil.getInstance();

		DefaultPieDataset pie = util.getPolicyGraphDataSet(request("COMPPOLICY_ID", String.valueOf(policy), "CREATED_LOGIN_ID", String.valueOf(admin)));
		assertEquals(1, pie.getValue("Compliant").intValue());
		assertEquals(1, pie.getValue("Violation").intValue());
		assertEquals(1, pie.getValue("Data Not Available").intValue());

		DefaultCategoryDataset bars = util.getDDCompGraphDataSet(request("RESOURCEID", String.valueOf(b)));
		// b has one Critical and one Major violation.
		assertEquals(1, bars.getValue("Violations - Critical", "Violations - Critical").intValue());
		assertEquals(1, bars.getValue("Violations - Major", "Violations - Major").intValue());
		assertEquals(0, bars.getValue("Compliant", "Compliant").intValue());

		HttpServletRequest dgRequest = request("DEVICE_GROUP_ID", String.valueOf(dgId), "CREATED_LOGIN_ID", String.valueOf(admin));
		DefaultPieDataset dgPie = util.getDGCompGraphDataSet(dgRequest);
		assertEquals(1, dgPie.getValue("Violation").intValue());
		// The total device count is stored as a String, "3".
		assertEquals("3", dgRequest.getAttribute("TOTAL_DEVICE_COUNT"));
		assertEquals("Compliant", util.getComplianceStatus(a));
	}
}
