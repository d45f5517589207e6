package com.adventnet.ncm.vlan;

import com.adventnet.ncm.NCMException;

import java.util.Map;

/**
 * VLANs of 3Com switches from the 3Com VLAN MIB's a3ComVlanIfTable, indexed by the VLAN
 * interface: a3ComVlanIfDescr is the name, a3ComVlanIfGlobalIdentifier the VLAN id and
 * a3ComVlanIfStatus a RowStatus.
 */
public class NCM3ComVlanRetriever extends NCMDefaultVlanRetriever {

	public static final String A3COM_VLAN_IF_DESCR = ".1.3.6.1.4.1.43.10.1.14.1.2.1.2";
	public static final String A3COM_VLAN_IF_GLOBAL_ID = ".1.3.6.1.4.1.43.10.1.14.1.2.1.4";
	public static final String A3COM_VLAN_IF_STATUS = ".1.3.6.1.4.1.43.10.1.14.1.2.1.6";

	private Map<String, String> globalIds;

	public NCM3ComVlanRetriever(NCMVlanDiscoveryParams vlanDiscoveryParams) throws NCMException {
		super(vlanDiscoveryParams);
	}

	@Override
	protected String getNameOid() {
		return A3COM_VLAN_IF_DESCR;
	}

	@Override
	protected String getStatusOid() {
		return A3COM_VLAN_IF_STATUS;
	}

	@Override
	protected Integer getVlanId(String index) {
		// Fetched once, on the first lookup, then reused for every later row of both the name and
		// the status walk.
		if (globalIds == null) {
			globalIds = util.getOidResultMap(snmpTarget, A3COM_VLAN_IF_GLOBAL_ID);
		}
		String id = globalIds.get(index);
		try {
			// An index with no global id, or one that is not a number after trimming, gives null,
			// and the row is skipped.
			return id == null ? null : Integer.valueOf(id.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
