package com.adventnet.ncm.devicemgmt.polling;

import com.adventnet.persistence.DataObject;

public class DevicePollingUtils {

	private static final DevicePollingUtils INSTANCE = new DevicePollingUtils();

	public DevicePollingUtils() {
	}

	public static DevicePollingUtils getInstance() {
		return INSTANCE;
	}

	public DataObject getScheduleDetailsByInstanceId(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
