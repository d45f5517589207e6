package com.adventnet.ncm.client.credential;

import com.adventnet.model.table.CVTableModel;
import com.adventnet.persistence.DataObject;
import java.util.HashMap;
import java.util.List;

public class NCMCredentialUtil {

	private static final NCMCredentialUtil INSTANCE = new NCMCredentialUtil();

	public NCMCredentialUtil() {
	}

	public static NCMCredentialUtil getInstance() {
		return INSTANCE;
	}

	public DataObject getCLIConnectionSpec(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public CVTableModel getCVTableModel(Long arg0, long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * The device's credential values of the protocol (any protocol when protocolId is null) by name, for the names
	 * asked (e.g. SSH_LoginName, SSH_Password, SSH_Prompt, SSH_RemotePort); a value comes from NCMCredentialStaticValue
	 * or from the property of a shared profile (NCMCredentialProfileValue, NCMProfileProps). Names without a value
	 * are left out.
	 */
	public HashMap getNewCredentialValues(Long resourceId, Long protocolId, String[] names) throws Exception {
		HashMap values = new HashMap();
		if (resourceId == null || names == null || names.length == 0) {
			return values;
		}
		com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMCredentialValue"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMCredentialValueDef", "CREDENTIALNAME"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMCredentialStaticValue", "CREDENTIALVALUE"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMProfileProps", "PROPERTYVALUE"));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMCredentialValue", "NCMCredentialValueDef", new String[] {"DEFINITIONID"}, new String[] {"DEFINITIONID"}, 2));
		// join type 1: left outer, a value is either static or from a profile
		sq.addJoin(new com.adventnet.ds.query.Join("NCMCredentialValue", "NCMCredentialStaticValue", new String[] {"CREDENTIALID"}, new String[] {"CREDENTIALID"}, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMCredentialValue", "NCMCredentialProfileValue", new String[] {"CREDENTIALID"}, new String[] {"CREDENTIALID"}, 1));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMCredentialProfileValue", "NCMProfileProps", new String[] {"PROFILEID", "PROPERTYNAME"}, new String[] {"PROFILEID", "PROPERTYNAME"}, 1));
		com.adventnet.ds.query.Criteria cri = new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMCredentialValue", "RESOURCEID"), resourceId, 0)
				.and(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMCredentialValueDef", "CREDENTIALNAME"), names, 8));
		if (protocolId != null) {
			cri = cri.and(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMCredentialValue", "PROTOCOLID"), protocolId, 0));
		}
		sq.setCriteria(cri);
		java.sql.Connection conn = null;
		com.adventnet.ds.query.DataSet ds = null;
		try {
			conn = com.adventnet.db.api.RelationalAPI.getInstance().getConnection();
			ds = com.adventnet.db.api.RelationalAPI.getInstance().executeQuery(sq, conn);
			while (ds.next()) {
				String value = ds.getAsString("CREDENTIALVALUE");
				if (value == null) {
					value = ds.getAsString("PROPERTYVALUE");
				}
				if (value != null) {
					values.put(ds.getAsString("CREDENTIALNAME"), value);
				}
			}
		} finally {
			com.adventnet.ncm.util.NCMServerUtil.closeDataSet(ds);
			com.adventnet.ncm.util.NCMServerUtil.closeConnection(conn);
		}
		return values;
	}

	/** The ids of the devices with these IP addresses, in their order; addresses of no device are left out. */
	public List getResourceIdsForIpAddresses(String[] ipAddresses) throws Exception {
		List resourceIds = new java.util.ArrayList();
		for (int i = 0; ipAddresses != null && i < ipAddresses.length; i++) {
			Long resourceId = com.adventnet.ncm.api.RESTApiQueryUtil.getInstance().getResourceFromIP(ipAddresses[i]);
			if (resourceId > 0 && !resourceIds.contains(resourceId)) {
				resourceIds.add(resourceId);
			}
		}
		return resourceIds;
	}

	public List getResourceNames(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject getSnmpConnectionSpec(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void handleUpdateAction(NCMCredentialRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
