package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.deviceconfig.util.DiscoveryUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Devices ServiceNow tells NCM about (an asset notification calling the API): discovered into the
 * inventory with the SNMP profile chosen for it (NCMServiceNowDiscoveryDetails). ServiceNow itself
 * is not called from here.
 */
public class NCMServiceNowUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMServiceNowUtil.class.getName());
	private static final NCMServiceNowUtil INSTANCE = new NCMServiceNowUtil();

	public NCMServiceNowUtil() {
	}

	public static NCMServiceNowUtil getInstance() {
		return INSTANCE;
	}

	/** The asset's details as the notification gives them (request parameters but the apiKey), e.g. resourceName. */
	public HashMap getServiceNowAssetDetails(HttpServletRequest request) {
		HashMap details = new HashMap();
		for (Enumeration<String> names = request.getParameterNames(); names.hasMoreElements();) {
			String name = names.nextElement();
			// The apiKey is left out so the credential the call came with never reaches the
			// details handed on.
			if (!"apiKey".equals(name)) {
				details.put(name, request.getParameter(name));
			}
		}
		return details;
	}

	/** Whether an SNMP profile is chosen for discovering the devices ServiceNow notifies. */
	public boolean isNcmDiscoveryEnabled() throws Exception {
		// Only whether a row exists matters here. syncDevicesWithNCM reads the row's PROFILEID.
		return !NCMLookupUtil.getInstance().getPersistence().get("NCMServiceNowDiscoveryDetails", (Criteria) null).isEmpty();
	}

	/**
	 * Starts a discovery task for the devices (names or addresses; unknown names are left out) with
	 * the chosen SNMP profile's community, version and port, and audits it for the user.
	 */
	public void syncDevicesWithNCM(String clientAddress, String userName, HashSet devices) throws Exception {
		// Expects a NCMServiceNowDiscoveryDetails row (check isNcmDiscoveryEnabled first). With
		// several rows, the first row's profile is used.
		Object profileId = NCMLookupUtil.getInstance().getPersistence().get("NCMServiceNowDiscoveryDetails", (Criteria) null)
				.getFirstValue("NCMServiceNowDiscoveryDetails", "PROFILEID");
		String profileName = (String) NCMLookupUtil.getInstance().getPersistence().get("NCMSharedProfile",
				new Criteria(new Column("NCMSharedProfile", "PROFILEID"), profileId, 0))
				.getFirstValue("NCMSharedProfile", "PROFILENAME");
		Map<String, String> cred = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profileName);
		List<String> addresses = new ArrayList<String>();
		for (Object device : devices) {
			// A device that does not resolve is logged and skipped, so one bad name does not stop
			// the others from being discovered.
			try {
				addresses.add(DiscoveryUtil.getIpAddress(String.valueOf(device)));
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "ServiceNow device " + device + " has no address", e);
			}
		}
		// When no address resolved, no discovery task is created and nothing is audited.
		if (addresses.isEmpty()) {
			return;
		}
		MessageBoard board = MessageBoard.getInstance();
		DataObject task = board.addDiscoveryTaskInfo("ServiceNow " + String.join(",", addresses), addresses, "INPROGRESS");
		HashMap snmp = new HashMap();
		snmp.put("COMMUNITY", cred.get("community"));
		// Only VER_TYPE "1" gives v2c. Every other value gives v1.
		snmp.put("SNMP_VERSION", "1".equals(cred.get("VER_TYPE")) ? "v2c" : "v1");
		snmp.put("SNMP_PORT", cred.get("port"));
		// The profile keeps the timeout in seconds and the task takes milliseconds, so 5 becomes
		// "5000". A non-numeric timeout throws NumberFormatException before the task gets its
		// settings.
		snmp.put("TIMEOUT", String.valueOf(Integer.parseInt(cred.get("timeout")) * 1000));
		snmp.put("RETRIES", cred.get("retries"));
		// The task's SNMP settings are stored before updateDiscoverySettings and handleStateInfo
		// are called. Keep them ahead of handleStateInfo.
		board.setSnmpPropertiesInMemory((Long) task.getFirstValue("NCMDiscoveryTask", "TASKID"), snmp);
		DiscoveryUtil.getInstance().updateDiscoverySettings("$" + profileName);
		board.handleStateInfo(task);
		ImportUsersUtil.userAudit(userName, "N/A", clientAddress, "ServiceNow device discovery", String.join(",", addresses));
	}
}
