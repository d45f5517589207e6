package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a compliance check in the background (scheduled on NCMClientUtil's executor): the devices against
 * the given policies, or against every policy that applies to each device, then ends the devices'
 * ComplianceCheck operation (SUCCESS for a device checked against at least one policy, else FAILURE).
 */
public class ComplianceCheckScheduleTask implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(ComplianceCheckScheduleTask.class.getName());

	private final long[] resourceIds;
	private final long[] policyIds;
	private final String loginName;

	public ComplianceCheckScheduleTask(long[] resourceIds, ArrayList policyList, String loginName) {
		this.resourceIds = resourceIds;
		this.policyIds = new long[policyList.size()];
		for (int i = 0; i < policyIds.length; i++) {
			// Each element must print as a number; any other element throws NumberFormatException
			// here, before the task runs.
			policyIds[i] = Long.parseLong(policyList.get(i).toString());
		}
		this.loginName = loginName;
	}

	public ComplianceCheckScheduleTask(long[] resourceIds, String loginName) {
		this.resourceIds = resourceIds;
		// Null policy ids: each device is checked against every policy that applies to it.
		this.policyIds = null;
		this.loginName = loginName;
	}

	public void run() {
		// Starts empty so that when the check throws, every device still ends, with FAILURE.
		List<Long> checked = new ArrayList<Long>();
		try {
			Long loginId = NCMUserMgmtUtil.getInstance().getLoginID(loginName);
			checked = ComplianceChecker.getInstance().runComplianceCheck(resourceIds, policyIds, loginId);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Compliance check failed", e);
		}
		// Each device is ended on its own; a failure on one is logged and the rest still end.
		for (long resId : resourceIds) {
			try {
				String status = checked.contains(resId) ? "SUCCESS" : "FAILURE";
				DeviceMgmtUtils.getInstance().setOperationStatus_WorkOnSameThread(resId, "ComplianceCheck", status, loginName, "MAIN_OPERATION");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Cannot end the compliance check operation of device " + resId, e);
			}
		}
	}
}
