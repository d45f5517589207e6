package com.adventnet.ncm.client.inventory;

import java.util.List;

public class NCMPullCredentialsUtil {

	private static final NCMPullCredentialsUtil INSTANCE = new NCMPullCredentialsUtil();

	public NCMPullCredentialsUtil() {
	}

	public static NCMPullCredentialsUtil getInstance() {
		return INSTANCE;
	}

	public List getCredentialNotGivenResources() {
		throw new UnsupportedOperationException("unwritten");
	}
}
