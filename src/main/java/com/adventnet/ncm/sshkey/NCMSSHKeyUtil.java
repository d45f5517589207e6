/*
 * Reads device-to-SSH-key mappings through the persistence service that NCMLookupUtil looks up
 * anew on each call. It goes either from a key to the devices it serves, or from a device to its
 * mapping row joined with the key row. No state is kept between calls; getInstance hands out one
 * shared instance.
 */
package com.adventnet.ncm.sshkey;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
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
		// Starts empty, so a key mapped to no device gives an empty list rather than null.
		List resourceIds = new ArrayList();
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get("NCMResourceSSHKeyMapping",
				new Criteria(new Column("NCMResourceSSHKeyMapping", "PRIVATEKEYID"), privateKeyId, 0));
		Iterator rows = dobj.getRows("NCMResourceSSHKeyMapping");
		while (rows.hasNext()) {
			// One entry per mapping row, in the order the rows come back, holding RESOURCEID as
			// stored.
			resourceIds.add(((Row) rows.next()).get("RESOURCEID"));
		}
		return resourceIds;
	}

	/** The device's SSH key mapping (NCMResourceSSHKeyMapping) with its key (NCMSSHPrivPubKeys); empty when it logs in by password. */
	public DataObject getSSHKeyResourceMappingDOforResID(Long resourceId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceSSHKeyMapping"));
		sq.addSelectColumn(new Column("NCMResourceSSHKeyMapping", "*"));
		sq.addSelectColumn(new Column("NCMSSHPrivPubKeys", "*"));
		// Joins each mapping row to its key row by PRIVATEKEYID, so the returned DataObject
		// carries rows of both tables for the one device.
		sq.addJoin(new Join("NCMResourceSSHKeyMapping", "NCMSSHPrivPubKeys", new String[] {"PRIVATEKEYID"}, new String[] {"PRIVATEKEYID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMResourceSSHKeyMapping", "RESOURCEID"), resourceId, 0));
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}
}
