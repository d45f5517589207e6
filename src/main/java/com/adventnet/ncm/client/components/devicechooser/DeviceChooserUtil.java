package com.adventnet.ncm.client.components.devicechooser;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Device chooser helpers: the devices of a device group that a user sees, and what the chooser
 * request selected.
 */
public class DeviceChooserUtil {

	private static final DeviceChooserUtil INSTANCE = new DeviceChooserUtil();

	public DeviceChooserUtil() {
	}

	public static DeviceChooserUtil getInstance() {
		return INSTANCE;
	}

	/** The ids of the devices of the device group that the user sees. */
	public List getAssociatedResourceIdsForUser(Long dgId, HttpServletRequest request, Long userId) {
		return RESTApiQueryUtil.getInstance().resourceIdforDG(dgId, userId);
	}

	/** The ids of the devices of the device group that the user making the request sees. */
	public List getAssociatedResourceIdsForUser(Long dgId, HttpServletRequest request) {
		try {
			// Any failure, including reading the login id, comes out as an IllegalStateException
			// naming the group.
			return getAssociatedResourceIdsForUser(dgId, request, NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request));
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the devices of device group " + dgId, e);
		}
	}

	/** The ids of the devices of a device group's stored query that the user sees, in name order. */
	public List getAssociatedResourceIdsUsingSQForUser(Long queryId, Long userId) {
		// A new list, so changes to it do not reach the returned map.
		return new ArrayList(RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(queryId, userId).keySet());
	}

	/** The device group chosen in the device chooser (DEVICE_GROUP_ID); null when none. */
	public Long getDeviceGroupId(HttpServletRequest request) {
		String dgId = request.getParameter("DEVICE_GROUP_ID");
		// Missing or blank means null; " 12 " gives 12, and non-numeric text throws
		// NumberFormatException.
		return dgId == null || dgId.trim().isEmpty() ? null : Long.valueOf(dgId.trim());
	}

	/** The stored query (NCMDeviceGroup.SELECTQUERYID) of the device group, -1 for an unknown group. */
	public Long getDeviceGroupSelectQueryID(Long dgId) {
		try {
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get("NCMDeviceGroup",
					new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), dgId, 0));
			Long queryId = (Long) dobj.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
			// -1 when no SELECTQUERYID value comes back.
			return queryId != null ? queryId : Long.valueOf(-1L);
		} catch (DataAccessException e) {
			throw new IllegalStateException("Cannot read device group " + dgId, e);
		}
	}

	/** Whether the device chooser names a device group rather than devices: IsDeviceGroupSelected, else a
	 *  DEVICE_GROUP_ID given without SELECTEDDEVICES. */
	public boolean isDeviceGroupSelected(HttpServletRequest request) {
		String selected = request.getParameter("IsDeviceGroupSelected");
		if (selected != null && !selected.trim().isEmpty()) {
			// Any text other than "true" in any case, e.g. "yes", gives false, and the fallback
			// below is then not used.
			return Boolean.parseBoolean(selected.trim());
		}
		// Only a missing SELECTEDDEVICES counts; an empty one still means devices were chosen.
		return getDeviceGroupId(request) != null && request.getParameter("SELECTEDDEVICES") == null;
	}
}
