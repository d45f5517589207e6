package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.impl.InventoryRESTApiModule;
import com.adventnet.ncm.devicemgmt.api.NCMInterfaceRestApi;
import com.adventnet.ncm.devicemgmt.api.NCMInterfaceRestApiResponse;
import com.adventnet.ncm.devicemgmt.api.NCMRestApiResponse;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device data over the device's REST connector.
 */
public class NCMDeviceRESTUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMDeviceRESTUtil.class.getName());
	private static final NCMDeviceRESTUtil INSTANCE = new NCMDeviceRESTUtil();

	public NCMDeviceRESTUtil() {
	}

	public static NCMDeviceRESTUtil getInstance() {
		return INSTANCE;
	}

	/** The value of a field of a device's JSON object; "" when it is missing or null. */
	public Object getCellValue(JSONObject json, String key) {
		// A missing key and a JSON null both give "", so callers never see null or
		// JSONObject.NULL. Any other value comes back as stored, not as text.
		if (json == null || !json.has(key) || json.isNull(key)) {
			return "";
		}
		return json.get(key);
	}

	/**
	 * Reads the interfaces through the connector and replaces the device's rows in
	 * NCMResourceInterfaceInfo; an address given with its mask ("10.0.0.1 255.255.255.0") is split
	 * into IPADDRESS and IFNETMASK. Records the interface change time with the outcome; throws when
	 * the device gave no interfaces, so that the caller can try SNMP.
	 */
	public void populateInterfaceDetails(Long resourceId) throws Exception {
		NCMRestApiResponse response = new NCMInterfaceRestApi(resourceId).execute();
		// Any response that is not an interface response counts the same as no interfaces.
		JSONArray interfaces = response instanceof NCMInterfaceRestApiResponse ? ((NCMInterfaceRestApiResponse) response).getInterfaces() : null;
		if (interfaces == null || interfaces.length() == 0) {
			// The failed attempt is recorded before throwing, so the change time moves even when
			// nothing was read.
			InventoryRESTApiModule.modifyIntfVlanLastUpdatedTime(resourceId, "INTERFACE", false);
			throw new NCMException("No interface details from the REST API of resource " + resourceId
					+ (response != null && response.getMessage() != null ? " :: " + response.getMessage() : ""));
		}
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.constructDataObject();
		for (int i = 0; i < interfaces.length(); i++) {
			JSONObject intf = interfaces.optJSONObject(i);
			if (intf == null) {
				continue;
			}
			Row row = new Row("NCMResourceInterfaceInfo");
			row.set("RESOURCEID", resourceId);
			row.set("INTERFACENAME", text(intf, "name"));
			row.set("DESCRIPTION", text(intf, "description"));
			String ip = text(intf, "ip");
			if (ip != null && ip.trim().contains(" ")) {
				String[] ipAndMask = ip.trim().split("\\s+");
				ip = ipAndMask[0];
				row.set("IFNETMASK", ipAndMask[1]);
			}
			row.set("IPADDRESS", ip);
			row.set("IFINDEX", text(intf, "devindex"));
			row.set("IFTYPE", text(intf, "type"));
			row.set("IFINSPEED", text(intf, "speed"));
			// The single speed field fills both directions.
			row.set("IFOUTSPEED", text(intf, "speed"));
			String status = text(intf, "status");
			row.set("IFADMINSTATUS", status);
			String operStatus = text(intf, "operstatus");
			// Without an operational status, the admin status stands in.
			row.set("IFOPERSTATUS", operStatus != null ? operStatus : status);
			row.set("IFMACADDR", text(intf, "macaddr"));
			dobj.addRow(row);
		}
		// The old rows are deleted only after every new row is built. An empty answer throws
		// earlier, so it never clears the table.
		persistence.delete(new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		persistence.add(dobj);
		LOGGER.log(Level.INFO, interfaces.length() + " interfaces of resource " + resourceId + " updated through REST API");
		InventoryRESTApiModule.modifyIntfVlanLastUpdatedTime(resourceId, "INTERFACE", true);
	}

	/** A field as text; null when missing or empty. */
	private String text(JSONObject json, String key) {
		// A non-string value becomes its text, e.g. 1000 gives "1000".
		String value = String.valueOf(getCellValue(json, key));
		return value.isEmpty() ? null : value;
	}
}
