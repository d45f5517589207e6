package com.adventnet.ncm.api;

import com.adventnet.ds.query.SelectQuery;

public class NCMSelectQueryUtil {

	public static SelectQuery getConfigFilesForDevSQ(long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static SelectQuery getFirmVulnSyncDetailsSQ() {
		throw new UnsupportedOperationException("unwritten");
	}
}
