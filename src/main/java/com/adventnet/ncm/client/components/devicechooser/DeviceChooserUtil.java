package com.adventnet.ncm.client.components.devicechooser;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import java.util.ArrayList;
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

	/** The ids of the devices of a device group's stored query that the user sees, in name order. */
	public List getAssociatedResourceIdsUsingSQForUser(Long queryId, Long userId) {
		return new ArrayList(RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(queryId, userId).keySet());
	}

	public Long getDeviceGroupId(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/** The stored query (NCMDeviceGroup.SELECTQUERYID) of the device group, -1 for an unknown group. */
	public Long getDeviceGroupSelectQueryID(Long dgId) {
		try {
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get("NCMDeviceGroup",
					new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), dgId, 0));
			Long queryId = (Long) dobj.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
			return queryId != null ? queryId : Long.valueOf(-1L);
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read device group " + dgId, e);
		}
	}

	public boolean isDeviceGroupSelected(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
