package com.adventnet.ncm.vlan;

import com.adventnet.ncm.NCMException;

/**
 * VLANs of Cisco switches from CISCO-VTP-MIB's vtpVlanTable, indexed by management domain and
 * VLAN id: vtpVlanName and vtpVlanState (operational 1 is shown as active, suspended 2 as
 * notInService, the MTU states as notReady).
 */
public class NCMCiscoVlanRetriever extends NCMDefaultVlanRetriever {

	public static final String VTP_VLAN_STATE = ".1.3.6.1.4.1.9.9.46.1.3.1.1.2";
	public static final String VTP_VLAN_NAME = ".1.3.6.1.4.1.9.9.46.1.3.1.1.4";

	public NCMCiscoVlanRetriever(NCMVlanDiscoveryParams vlanDiscoveryParams) throws NCMException {
		super(vlanDiscoveryParams);
	}

	@Override
	protected String getNameOid() {
		return VTP_VLAN_NAME;
	}

	@Override
	protected String getStatusOid() {
		return VTP_VLAN_STATE;
	}

	@Override
	protected String toRowStatus(String state) {
		// Maps vtpVlanState to a RowStatus number: 1 stays 1, 2 stays 2, and 3 or 4 become 3. Any
		// other state gives null, which leaves vlanStatus unset.
		switch (state) {
			case "1":
				return "1";
			case "2":
				return "2";
			case "3":
			case "4":
				return "3";
			default:
				return null;
		}
	}
}
