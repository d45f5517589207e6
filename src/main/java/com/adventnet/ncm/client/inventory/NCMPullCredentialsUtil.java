/*
 * Lists the devices whose NCMResourceStateHolder row has STATUS NOTREADY, through one shared
 * instance. A failed read is logged at SEVERE and gives back the list as far as it got, so callers
 * never see an exception from here.
 */
package com.adventnet.ncm.client.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMPullCredentialsUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMPullCredentialsUtil.class.getName());
	private static final NCMPullCredentialsUtil INSTANCE = new NCMPullCredentialsUtil();

	public NCMPullCredentialsUtil() {
	}

	public static NCMPullCredentialsUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The devices still waiting for their credentials (state NOTREADY); none when they cannot be read.
	 */
	public List getCredentialNotGivenResources() {
		// Created before the try, so a failure partway through the iteration still returns the ids
		// read so far, or an empty list.
		List resourceIds = new ArrayList();
		try {
			Criteria notReady = new Criteria(new Column("NCMResourceStateHolder", "STATUS"), "NOTREADY", 0);
			DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMResourceStateHolder", notReady);
			Iterator itr = dObj.getRows("NCMResourceStateHolder");
			while (itr.hasNext()) {
				// Each entry is the stored RESOURCEID value as the row gives it, unconverted, in
				// an untyped List.
				resourceIds.add(((Row) itr.next()).get("RESOURCEID"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the devices without credentials", e);
		}
		return resourceIds;
	}
}
