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

	/** The devices the SSH key is mapped to (NCMResourceSSHKeyMapping), as a list the caller may change. */
	public List getResourcesforSSHKeyId(Long privateKeyId) throws Exception {
		List resourceIds = new java.util.ArrayList();
		DataObject dobj = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get("NCMResourceSSHKeyMapping",
				new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMResourceSSHKeyMapping", "PRIVATEKEYID"), privateKeyId, 0));
		java.util.Iterator rows = dobj.getRows("NCMResourceSSHKeyMapping");
		while (rows.hasNext()) {
			resourceIds.add(((com.adventnet.persistence.Row) rows.next()).get("RESOURCEID"));
		}
		return resourceIds;
	}

	public DataObject getSSHKeyResourceMappingDOforResID(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
