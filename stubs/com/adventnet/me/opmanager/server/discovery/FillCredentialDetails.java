// Stand-in for the host's SNMP credential reader: SnmpCredentialDetails / SNMPV3CREDENTIALDETAILS rows by credential name.
package com.adventnet.me.opmanager.server.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class FillCredentialDetails {

	public FillCredentialDetails() {
	}

	public DataObject getSnmpDO(String credentialName) throws Exception {
		return DataAccess.get("SnmpCredentialDetails", new Criteria(new Column("SnmpCredentialDetails", "CREDENTIALNAME"), credentialName, QueryConstants.EQUAL));
	}

	public DataObject getSnmpV3DO(String credentialName) throws Exception {
		return DataAccess.get("SNMPV3CREDENTIALDETAILS", new Criteria(new Column("SNMPV3CREDENTIALDETAILS", "CREDENTIALNAME"), credentialName, QueryConstants.EQUAL));
	}
}
