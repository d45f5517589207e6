package com.adventnet.ncm.vlan;

import com.adventnet.ncm.NCMException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VLANs of Force10 (FTOS) switches: their Q-BRIDGE-MIB static VLAN table is indexed by the ifIndex
 * of the VLAN interface, whose ifDescr ("Vlan 10") gives the VLAN id.
 */
public class NCMForce10VlanRetriever extends NCMDefaultVlanRetriever {

	public static final String IF_DESCR = ".1.3.6.1.2.1.2.2.1.2.";
	private static final Pattern VLAN_DESCR = Pattern.compile("(?i)vlan\\s*(\\d+)");

	public NCMForce10VlanRetriever(NCMVlanDiscoveryParams vlanDiscoveryParams) throws NCMException {
		super(vlanDiscoveryParams);
	}

	@Override
	protected Integer getVlanId(String index) {
		try {
			// One SNMP get per row, in both the name and the status walk. The shared snmpTarget is
			// left pointing at the last ifDescr read.
			snmpTarget.setObjectID(IF_DESCR + index);
			String descr = ncmSnmpUtil.snmpGet(snmpTarget);
			Matcher m = descr == null ? null : VLAN_DESCR.matcher(descr);
			// "Vlan 10" or "vlan10" gives 10, in any case and anywhere in the text. Without a
			// match, the index itself is used as the id.
			return m != null && m.find() ? Integer.valueOf(m.group(1)) : super.getVlanId(index);
		} catch (NCMException e) {
			// Unchecked because getVlanId declares no exception. One failed get ends the whole
			// walk rather than skipping the row.
			throw new IllegalStateException("Could not read interface description for index " + index, e);
		}
	}
}
