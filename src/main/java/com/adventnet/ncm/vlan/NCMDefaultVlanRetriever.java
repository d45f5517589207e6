package com.adventnet.ncm.vlan;

import com.adventnet.ncm.NCMException;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VLANs from the standard Q-BRIDGE-MIB (RFC 4363) static VLAN table: dot1qVlanStaticName and
 * dot1qVlanStaticRowStatus, indexed by the VLAN id. Vendor retrievers override the table or the
 * way an index becomes a VLAN id.
 */
public class NCMDefaultVlanRetriever extends NCMVlanRetriever {

	private static final Logger LOGGER = Logger.getLogger(NCMDefaultVlanRetriever.class.getName());

	public static final String DOT1Q_VLAN_STATIC_NAME = ".1.3.6.1.2.1.17.7.1.4.3.1.1";
	public static final String DOT1Q_VLAN_STATIC_ROW_STATUS = ".1.3.6.1.2.1.17.7.1.4.3.1.5";

	/** VLAN id -> vlanIndex, vlanName, vlanStatus (a RowStatus number). */
	protected final Map<Integer, Properties> vlanProps = new TreeMap<Integer, Properties>();

	public NCMDefaultVlanRetriever(NCMVlanDiscoveryParams vlanDiscoveryParams) throws NCMException {
		super(vlanDiscoveryParams);
	}

	protected String getNameOid() {
		return DOT1Q_VLAN_STATIC_NAME;
	}

	protected String getStatusOid() {
		return DOT1Q_VLAN_STATIC_ROW_STATUS;
	}

	/** The VLAN id a table index stands for; null to skip the row. Here the index is the id. */
	protected Integer getVlanId(String index) {
		try {
			// Only the last sub-identifier counts, so an index of "1.10" (domain 1, VLAN 10) gives
			// 10. An index ending in '.' or not numeric gives null.
			return Integer.valueOf(index.substring(index.lastIndexOf('.') + 1));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The table's status value as a RowStatus number. */
	protected String toRowStatus(String status) {
		return status;
	}

	@Override
	public boolean vlanImplemented() {
		return util.isVlanMibImplemented(vlanDiscoveryParams.getSnmpDevice(), getNameOid());
	}

	@Override
	public Map<Integer, Properties> getVlanProps() {
		return vlanProps;
	}

	@Override
	public void updateVlanIndexName() {
		// Only the name walk adds entries. The map is a TreeMap, so the VLANs come out in
		// ascending id order.
		for (Map.Entry<String, String> entry : util.getOidResultMap(snmpTarget, getNameOid()).entrySet()) {
			Integer vlanId = getVlanId(entry.getKey());
			if (vlanId == null) {
				LOGGER.log(Level.FINE, "VlanDiscovery skipped VLAN table index " + entry.getKey());
				continue;
			}
			// Two indexes that give the same VLAN id share one entry, and the later name
			// overwrites the earlier.
			Properties props = props(vlanId);
			props.put("vlanName", entry.getValue());
		}
	}

	@Override
	public void updateVlanIndexStatus() {
		for (Map.Entry<String, String> entry : util.getOidResultMap(snmpTarget, getStatusOid()).entrySet()) {
			Integer vlanId = getVlanId(entry.getKey());
			String status = toRowStatus(entry.getValue());
			// Sets status only on VLANs the name walk added, so updateVlanIndexName must run
			// first. Rows with no id, no mapped status or no name are dropped.
			if (vlanId != null && status != null && vlanProps.containsKey(vlanId)) {
				vlanProps.get(vlanId).put("vlanStatus", status);
			}
		}
	}

	/**
	 * Returns the entry for the id, creating it on first use with vlanIndex set to the VLAN id
	 * (not the table index).
	 */
	protected Properties props(Integer vlanId) {
		Properties props = vlanProps.get(vlanId);
		if (props == null) {
			props = new Properties();
			props.put("vlanIndex", String.valueOf(vlanId));
			vlanProps.put(vlanId, props);
		}
		return props;
	}
}
