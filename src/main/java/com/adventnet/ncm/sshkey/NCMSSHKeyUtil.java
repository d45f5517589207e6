package com.adventnet.ncm.sshkey;

import com.adventnet.persistence.DataObject;
import java.util.List;

public class NCMSSHKeyUtil {

	private static final NCMSSHKeyUtil INSTANCE = new NCMSSHKeyUtil();

	public NCMSSHKeyUtil() {
	}

	public static NCMSSHKeyUtil getInstance() {
		return INSTANCE;
	}

	public List getResourcesforSSHKeyId(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject getSSHKeyResourceMappingDOforResID(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
