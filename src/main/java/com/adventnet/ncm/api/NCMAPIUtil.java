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

	public JSONArray filterJSONArray(JSONArray arg0, HashMap arg1) {
		throw new UnsupportedOperationException("unwritten");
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

	public HashMap<String,String> toStringMap(JSONObject arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
