// Stand-in for the host's credential store: credentials by name from the CredentialManager table.
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class CredentialsUtil {

	private static final CredentialsUtil INSTANCE = new CredentialsUtil();

	public CredentialsUtil() {
	}

	public static CredentialsUtil getInstance() {
		return INSTANCE;
	}

	public DataObject getCredentialManagerDO(String credentialName) throws Exception {
		return DataAccess.get("CredentialManager", new Criteria(new Column("CredentialManager", "CREDENTIALNAME"), credentialName, QueryConstants.EQUAL));
	}
}
