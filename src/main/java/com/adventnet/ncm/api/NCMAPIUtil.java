package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMAPIUtil {

	private static final NCMAPIUtil INSTANCE = new NCMAPIUtil();

	public NCMAPIUtil() {
	}

	public static NCMAPIUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Picks fields out of each object of a device's answer: fields maps an output key to the name
	 * of the field to read (e.g. q_origin_key -> "name", name -> "alias"). Objects lacking one of
	 * those fields, and entries that are no objects, are left out.
	 */
	public JSONArray filterJSONArray(JSONArray array, HashMap<String, String> fields) {
		JSONArray filtered = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for entries that are not objects, so those are skipped.
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			JSONObject picked = new JSONObject();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// has() is also true for a JSON null member, which is copied as JSONObject.NULL.
				if (item.has(field.getValue())) {
					picked.put(field.getKey(), item.get(field.getValue()));
				}
			}
			// An object lacking any field is dropped, never emitted in part; e.g. fields {a ->
			// "x", b -> "y"} and item {x: 1} give nothing.
			if (picked.length() == fields.size()) {
				filtered.put(picked);
			}
		}
		return filtered;
	}

	/** The Cisco entity inventory of the devices: by RESOURCEID a list of {NAME, DESCR, PID, VID, SN}, in name order. */
	public Map getCiscoInventory(List resourceIds) {
		return rowsByDevice("NCMCiscoInventory", "NAME", new String[] { "NAME", "DESCR", "PID", "VID", "SN" }, resourceIds);
	}

	private static Map rowsByDevice(String table, String sortColumn, String[] columns, List resourceIds) {
		Map byDevice = new LinkedHashMap();
		// Null or empty ids return an empty map without running a query.
		if (resourceIds == null || resourceIds.isEmpty()) {
			return byDevice;
		}
		SelectQuery sq = new SelectQueryImpl(new Table(table));
		sq.addSelectColumn(new Column(table, "RESOURCEID"));
		for (String c : columns) {
			sq.addSelectColumn(new Column(table, c));
		}
		Long[] ids = new Long[resourceIds.size()];
		for (int i = 0; i < ids.length; i++) {
			// Ids may be any objects whose text is a number.
			ids[i] = Long.valueOf(resourceIds.get(i).toString());
		}
		sq.setCriteria(new Criteria(new Column(table, "RESOURCEID"), ids, 8));
		sq.addSortColumn(new SortColumn(table, sortColumn, true));
		try {
			return NCMServerUtil.readQuery(sq, ds -> {
				while (ds.next()) {
					Map row = new LinkedHashMap();
					for (String c : columns) {
						row.put(c, ds.getValue(c));
					}
					Object id = ds.getValue("RESOURCEID");
					// Rows come sorted by sortColumn, so each device's list keeps that order;
					// devices appear in the order of their first row.
					if (!byDevice.containsKey(id)) {
						byDevice.put(id, new ArrayList());
					}
					((List) byDevice.get(id)).add(row);
				}
				return byDevice;
			});
		} catch (Exception e) {
			// Read failures are rethrown unchecked, with the table named in the message.
			throw new IllegalStateException("Cannot read " + table + " of the devices", e);
		}
	}

	/** The values separated by commas, e.g. "3,5,8"; "" for none. */
	public String getCommaSeparatedString(long[] values) {
		StringBuilder sb = new StringBuilder();
		for (long v : values) {
			sb.append(sb.length() > 0 ? "," : "").append(v);
		}
		return sb.toString();
	}

	/** The interfaces of the devices (NCMResourceInterfaceInfo): by RESOURCEID a list of their details, in name order. */
	public Map getV2InterfacesList(List resourceIds) {
		return rowsByDevice("NCMResourceInterfaceInfo", "INTERFACENAME", new String[] { "INTERFACENAME", "DESCRIPTION", "IPADDRESS", "IFINDEX", "IFTYPE", "IFINSPEED",
				"IFOUTSPEED", "IFNETMASK", "IFADMINSTATUS", "IFOPERSTATUS", "IFMACADDR" }, resourceIds);
	}

	/** The members of a JSON object as text (nested values in their JSON form, null as null). */
	public HashMap<String,String> toStringMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : json.keySet()) {
			Object value = json.get(key);
			// A JSON null becomes a Java null, not the text "null".
			map.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
		}
		return map;
	}
}
