package com.adventnet.ncm.api;

import java.util.Map;

public class NCMPushNotification {

	public NCMPushNotification(String arg0, Map arg1) {
	}

	public String getNotifType() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getProperties() {
		throw new UnsupportedOperationException("unwritten");
	}
}
