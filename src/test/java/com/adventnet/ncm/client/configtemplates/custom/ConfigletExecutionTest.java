package com.adventnet.ncm.client.configtemplates.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.client.report.NCMReportTxtGenerator;
import com.adventnet.ncm.devicemgmt.DeviceBackupTestBase;
import com.adventnet.ncm.util.NCMHttpRequestWrapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Configlet execution: CustomTemplateUtil.executeTemplate runs a script configlet on devices (SSH peers on
 * 127.0.0.1) as ConfigExecutionTask on the task engine and records each device's outcome in the bulk execution.
 */
public class ConfigletExecutionTest extends DeviceBackupTestBase {

	private static final String RUNNING = "hostname sw-1\nvlan 10\n name users\ninterface Gi0/4\n switchport access vlan 10\nend";

	@Test
	public void scriptConfigletRunsOnFreeDevicesAndRecordsEachOutcome() throws Exception {
		long ready = sshDevice("sw-1", RUNNING, null);
		long unmanaged = sshDevice("sw-2", RUNNING.replace("sw-1", "sw-2"), null);
		sql("UPDATE ManagedStateHolder SET MANAGED = FALSE WHERE RESOURCEID = ?", unmanaged);
		peers.get(ready).answers.put("show clock", "10:00:00 UTC");
		peers.get(ready).answers.put("show users", "admin vty 0");
		List devices = new ArrayList(Arrays.asList(ready, unmanaged));

		CustomTemplateUtil util = CustomTemplateUtil.getInstance();
		Long bulkId = util.executeTemplate("7", "daily checks", CustomTemplateUtil.COMMAND_LINE_MODE, devices, "admin", "show clock\nshow users".getBytes(), false);
		waitFor(() -> "COMPLETED".equals(text("SELECT STATUS FROM NCMBulkExecution WHERE EXECUTION_ID = ?", bulkId)), 30000);

		assertEquals(Arrays.asList("show clock", "show users"), peers.get(ready).received);
		assertTrue(peers.get(unmanaged).received.isEmpty());
		HashMap status = util.getDevicesExecutionStatus(bulkId, true);
		assertEquals("[sw-1]", status.get("SUCCESS_LIST").toString());
		assertEquals("[sw-2]", status.get("FAILURE_LIST").toString());
		HashMap counts = util.getExecutionResultInfo(bulkId);
		assertEquals(1, ((Number) counts.get("COMPLETED")).intValue());
		assertEquals(1, ((Number) counts.get("REJECTED")).intValue());
		String transcript = text("SELECT convert_from(DEVICE_RESPONSE, 'UTF8') FROM NCMOperationAudit WHERE RESOURCEID = ? AND OPERATIONNAME = 'Script Execution'", ready);
		assertTrue(transcript, transcript.contains("[COMMAND_START]show users[COMMAND_END][RESPONSE_START]admin vty 0"));
		assertTrue(text("SELECT MESSAGE FROM NCMOperationAudit WHERE RESOURCEID = ?", unmanaged).startsWith("Not executed"));
		assertEquals("SUCCESS", text("SELECT OPERATIONSTATUS FROM NCMOperationStateHolder WHERE RESOURCEID = ?", ready));
	}

	/** The TXT report of a run, a file of each device's response in a folder of the template and time. */
	@Test
	public void txtReportOfAConfigletRun() throws Exception {
		long id = sshDevice("sw-4", RUNNING, null);
		peers.get(id).answers.put("show clock", "11:00:00 UTC");
		Long bulkId = CustomTemplateUtil.getInstance().executeTemplate("9", "clock", CustomTemplateUtil.COMMAND_LINE_MODE, new ArrayList(Arrays.asList(id)), "admin",
				"show clock".getBytes(), false);
		waitFor(() -> "COMPLETED".equals(text("SELECT STATUS FROM NCMBulkExecution WHERE EXECUTION_ID = ?", bulkId)), 30000);
		HashMap params = new HashMap();
		params.put("CUSTOMIZE_DATA_VIEWNAME", "CustomTemplateResultView");
		HashMap map = new HashMap();
		map.put("EXECUTION_ID", bulkId);
		Map result = NCMReportTxtGenerator.getInstance().generateTxtFile(new NCMHttpRequestWrapper("/txtreport", params, new HashMap()), map);
		String file = new String(Files.readAllBytes(Paths.get((String) result.get("directoryPath"), "sw-4.txt")), StandardCharsets.UTF_8);
		assertEquals("Device Response :\t...**** show clock ...****\n11:00:00 UTC\n", file);
		assertTrue(result.get("directoryName").toString().startsWith("clock_"));
	}

	@Test
	public void fileTransferConfigletIsUploadedAsRunningConfiguration() throws Exception {
		long id = sshDevice("sw-3", RUNNING, null);
		peers.get(id).answers.put("snmp-server location rack-7", "");
		CustomTemplateUtil util = CustomTemplateUtil.getInstance();
		Long bulkId = util.executeTemplate("8", "location", CustomTemplateUtil.TFTP_FILE_TRANSFER_MODE, new ArrayList(Arrays.asList(id)), "admin",
				"snmp-server location rack-7\n".getBytes(), false);
		waitFor(() -> "COMPLETED".equals(text("SELECT STATUS FROM NCMBulkExecution WHERE EXECUTION_ID = ?", bulkId)), 30000);
		assertEquals(Arrays.asList("configure terminal", "snmp-server location rack-7", "end"), peers.get(id).received);
		assertEquals("[sw-3]", util.getDevicesExecutionStatus(bulkId, false).get("SUCCESS_LIST").toString());
		assertEquals("location", text("SELECT TEMPLATE_NAME FROM NCMConfigUpload WHERE EXECUTION_ID = ?", bulkId));
	}
}
