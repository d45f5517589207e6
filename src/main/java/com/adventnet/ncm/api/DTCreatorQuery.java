package com.adventnet.ncm.api;

import com.adventnet.ncm.externaldb.NCMStratusManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/** The device templates shared on the online data service (data set SHARED_DEVICE_TEMPLATES, a JSON array of templates). */
public class DTCreatorQuery {

	private static final DTCreatorQuery INSTANCE = new DTCreatorQuery();

	public DTCreatorQuery() {
	}

	public static DTCreatorQuery getInstance() {
		return INSTANCE;
	}

	/** Each shared template as a map (ID, Name, OS_Type, Vendor, Device_Template_XML ...); none when the service has none. */
	public List getLatestDeviceTemplates() {
		List templates = new ArrayList();
		String data = NCMStratusManager.getData("SHARED_DEVICE_TEMPLATES");
		// Missing or blank data gives an empty list. An entry that is not a JSON object makes
		// getJSONObject throw JSONException.
		if (data != null && !data.trim().isEmpty()) {
			JSONArray array = new JSONArray(data);
			for (int i = 0; i < array.length(); i++) {
				templates.add(array.getJSONObject(i).toMap());
			}
		}
		return templates;
	}
}
