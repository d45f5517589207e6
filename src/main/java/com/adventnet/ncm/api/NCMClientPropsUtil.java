package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;

/** The module's client properties: NCMClientProps rows, a value by name. */
public class NCMClientPropsUtil {

	private static final NCMClientPropsUtil INSTANCE = new NCMClientPropsUtil();

	public NCMClientPropsUtil() {
	}

	public static NCMClientPropsUtil getInstance() {
		return INSTANCE;
	}

	/** The value of the property, or null when it is not set. */
	public String getClientPropertyValue(String name) throws Exception {
		// The name must match PROPERTYNAME exactly; when several rows match, only the first row's
		// value is returned.
		DataObject d = NCMLookupUtil.getInstance().getPersistence().get("NCMClientProps", new Criteria(new Column("NCMClientProps", "PROPERTYNAME"), name, 0));
		// A row whose value is null also gives null.
		return d.isEmpty() ? null : (String) d.getFirstValue("NCMClientProps", "PROPERTYVALUE");
	}
}
