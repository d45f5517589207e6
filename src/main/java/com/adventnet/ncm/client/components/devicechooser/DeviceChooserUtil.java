package com.adventnet.ncm.client.components.devicechooser;

import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class DeviceChooserUtil {

	private static final DeviceChooserUtil INSTANCE = new DeviceChooserUtil();

	public DeviceChooserUtil() {
	}

	public static DeviceChooserUtil getInstance() {
		return INSTANCE;
	}

	public List getAssociatedResourceIdsForUser(Long arg0, HttpServletRequest arg1, Long arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getAssociatedResourceIdsForUser(Long arg0, HttpServletRequest arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getAssociatedResourceIdsUsingSQForUser(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getDeviceGroupId(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getDeviceGroupSelectQueryID(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isDeviceGroupSelected(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
