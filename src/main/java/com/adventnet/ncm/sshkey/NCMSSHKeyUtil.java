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

	/** The device's SSH key mapping (NCMResourceSSHKeyMapping) with its key (NCMSSHPrivPubKeys); empty when it logs in by password. */
	public DataObject getSSHKeyResourceMappingDOforResID(Long resourceId) throws Exception {
		com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMResourceSSHKeyMapping"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMResourceSSHKeyMapping", "*"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMSSHPrivPubKeys", "*"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMResourceSSHKeyMapping", "NCMSSHPrivPubKeys", new String[] {"PRIVATEKEYID"}, new String[] {"PRIVATEKEYID"}, 2));
		sq.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMResourceSSHKeyMapping", "RESOURCEID"), resourceId, 0));
		return com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get(sq);
	}
}
