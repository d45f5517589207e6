// Stand-in for the host's snapshot-page widget settings: a standalone server configures no extra widgets.
package com.adventnet.me.opmanager.server.widgets;

import org.json.JSONObject;

public class SnapshotDetails {

	public static JSONObject getSnapDetailsList(String snapType) {
		return new JSONObject();
	}
}
