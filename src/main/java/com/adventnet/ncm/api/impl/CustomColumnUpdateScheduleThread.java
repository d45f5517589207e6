/*
 * Writes up to three custom-column values per resource with one read and two writes. All existing
 * rows for the map's resources are fetched at once; each resource's row is then updated in memory
 * or built new. Updates and new rows are stored separately, the device grid is told to refresh,
 * and a merged copy of both goes to the central server on qualifying installations. Any failure is
 * logged, not thrown.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

// This class stores the custom column values of the resources listed in the map (resource id -> the three values)

public class CustomColumnUpdateScheduleThread implements Runnable {
	private static Logger logger = Logger.getLogger(CustomColumnUpdateScheduleThread.class.getName());
	/**
	 * Keys are resource ids; each value is read in run as a List of up to three column values.
	 */
	HashMap map = null;

	public CustomColumnUpdateScheduleThread(HashMap map) {
		this.map = map;
	}

	/**
	 * Sets COLUMNVALUE1..3 of each resource's NCMResourceCustomColumn row (added when it has none); a
	 * value given as the NA text clears the column.
	 */
	public void run() {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			// One query fetches the rows of every resource in the map, so the per-resource lookup
			// below reads only this DataObject.
			Criteria criteria = new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), map.keySet().toArray(), 8);
			DataObject dobj = persistence.get("NCMResourceCustomColumn", criteria);
			DataObject added = persistence.constructDataObject();
			// Looked up once; a value equal to this text is stored as null.
			String na = NmsUtil.GetString("jsp.commonstr.NA");
			for (Object entry : map.entrySet()) {
				Object resourceId = ((Map.Entry) entry).getKey();
				List values = (List) ((Map.Entry) entry).getValue();
				Row row = dobj.getRow("NCMResourceCustomColumn", new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), resourceId, 0));
				// A resource with no stored row gets a new one, kept apart in added so it is
				// inserted rather than updated.
				boolean isNew = row == null;
				if (isNew) {
					row = new Row("NCMResourceCustomColumn");
					row.set("RESOURCEID", resourceId);
				}
				// Example: values ["A", NA text] gives COLUMNVALUE1 = "A", COLUMNVALUE2 = null,
				// and COLUMNVALUE3 = null, because the list is too short.
				for (int i = 0; i < 3; i++) {
					Object value = i < values.size() ? values.get(i) : null;
					row.set("COLUMNVALUE" + (i + 1), value == null || na.equals(value) ? null : value);
				}
				if (isNew) {
					added.addRow(row);
				} else {
					dobj.updateRow(row);
				}
			}
			// The merged copy holds both the updated and the new rows, so the central server
			// receives them as one object.
			DataObject clonedObj = (DataObject) dobj.clone();
			clonedObj.merge((DataObject) added.clone());
			persistence.update(dobj);
			persistence.add(added);
			NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("UPDATE", "NCMDevices");
			// Failures in this send are only printed, so they never reach the log below and never
			// stop the run.
			if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 2) {
				try {
					NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj, false, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in CustomColumnUpdateScheduleThread while updating custom columns", e);
		}
	}
}
