package com.adventnet.ncm.api;

import java.util.HashMap;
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
			JSONObject item = array.optJSONObject(i);
			if (item == null) {
				continue;
			}
			JSONObject picked = new JSONObject();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				if (item.has(field.getValue())) {
					picked.put(field.getKey(), item.get(field.getValue()));
				}
			}
			if (picked.length() == fields.size()) {
				filtered.put(picked);
			}
		}
		return filtered;
	}

	public Map getCiscoInventory(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getCommaSeparatedString(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getV2InterfacesList(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The members of a JSON object as text (nested values in their JSON form, null as null). */
	public HashMap<String,String> toStringMap(JSONObject json) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (String key : json.keySet()) {
			Object value = json.get(key);
			map.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
		}
		return map;
	}
}
