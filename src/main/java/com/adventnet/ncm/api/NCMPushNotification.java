package com.adventnet.ncm.api;

import java.util.Map;

/**
 * One notification for the pusher: its type (GRID, Inventory, AlertAllAdmins, AlertInstantly,
 * AlertInstantlyByContext) and the properties that type reads (table, jsonString, jsMethod,
 * userIDs, context).
 */
public class NCMPushNotification {

	private final String notifType;
	/**
	 * The map is kept as given, not copied, so later changes to it show through.
	 */
	private final Map properties;

	public NCMPushNotification(String notifType, Map properties) {
		this.notifType = notifType;
		this.properties = properties;
	}

	public String getNotifType() {
		return notifType;
	}

	public Map getProperties() {
		return properties;
	}
}
