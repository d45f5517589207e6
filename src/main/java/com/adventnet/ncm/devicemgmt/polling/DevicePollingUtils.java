/*
 * Reads the rows that name the devices one scheduled task input covers, from both of its scope
 * tables, and returns them merged in a single DataObject.
 */
package com.adventnet.ncm.devicemgmt.polling;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

public class DevicePollingUtils {

	private static final DevicePollingUtils INSTANCE = new DevicePollingUtils();

	public DevicePollingUtils() {
	}

	public static DevicePollingUtils getInstance() {
		return INSTANCE;
	}

	/** The device scope of a scheduled task input: its NCMPollingCriteria (stored query) or NCMPollingDeviceGroup rows. */
	public DataObject getScheduleDetailsByInstanceId(Long instanceId) throws DataAccessException {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject d = persistence.get("NCMPollingCriteria", new Criteria(new Column("NCMPollingCriteria", "INSTANCE_ID"), instanceId, 0));
		// The group rows are merged into the result of the first read, so a caller gets the rows
		// of both tables; either part may be empty.
		d.merge(persistence.get("NCMPollingDeviceGroup", new Criteria(new Column("NCMPollingDeviceGroup", "INSTANCE_ID"), instanceId, 0)));
		return d;
	}
}
