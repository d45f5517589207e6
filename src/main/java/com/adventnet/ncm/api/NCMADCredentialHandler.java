package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataAccessException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Devices and device groups whose CLI logins are authenticated against Active Directory
 * (NCMADAuthResources, OBJECT_TYPE 1 device, 2 device group).
 */
public class NCMADCredentialHandler {

	private static final Logger LOGGER = Logger.getLogger(NCMADCredentialHandler.class.getName());
	private static final NCMADCredentialHandler INSTANCE = new NCMADCredentialHandler();

	public NCMADCredentialHandler() {
	}

	public static NCMADCredentialHandler getInstance() {
		return INSTANCE;
	}

	/** Removes the devices (type 1) or device groups (type 2) with the ids in the list from AD authentication. */
	public void deleteDevicesFromADAuth(Object ids, int type) throws DataAccessException {
		List<Long> objectIds = new ArrayList<Long>();
		// A null list returns without touching the database.
		if (ids == null) {
			return;
		}
		for (Object id : (List) RESTApiQueryUtil.getInstance().getAsList(ids)) {
			// Each id is read through its text, so Long, Integer and numeric strings are accepted;
			// other text throws NumberFormatException.
			objectIds.add(Long.valueOf(id.toString()));
		}
		// No ids means no delete is issued.
		if (objectIds.isEmpty()) {
			return;
		}
		// Only rows with one of the ids and exactly this OBJECT_TYPE are deleted, so a device and
		// a group with the same id stay apart.
		Criteria cri = new Criteria(new Column("NCMADAuthResources", "OBJECT_ID"), objectIds.toArray(new Long[objectIds.size()]), 8)
				.and(new Criteria(new Column("NCMADAuthResources", "OBJECT_TYPE"), Integer.valueOf(type), 0));
		int deleted = NCMLookupUtil.getInstance().getPersistence().delete(cri);
		LOGGER.log(Level.FINE, "{0} AD authentication entries of type {1} removed for {2}", new Object[] {deleted, type, objectIds});
	}
}
