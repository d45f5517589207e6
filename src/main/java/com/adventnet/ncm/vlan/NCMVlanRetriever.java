/*
 * Serves as the base for vendor-specific VLAN retrievers. The constructor seeds a
 * DeviceVlanMembers with the device's IP and DNS name and builds its own SNMP target from the
 * params' SnmpDevice. Subclasses implement the four abstract queries. NCMVlanDiscoveryCallable
 * calls them in the order vlanImplemented, updateVlanIndexName, updateVlanIndexStatus,
 * getVlanProps, then reads getVlanMembers and finally calls releaseTarget.
 */
package com.adventnet.ncm.vlan;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.manageengine.opmanager.server.util.SnmpDevice;
import com.manageengine.opmanager.server.vlan.DeviceVlanMembers;
import com.manageengine.opmanager.server.vlan.util.VlanConstants;

import java.util.Map;
import java.util.Properties;

public abstract class NCMVlanRetriever extends VlanConstants{


	NCMSnmpTarget snmpTarget = null; 	//Target for snmp sessions.
	public NCMVlanDiscoveryParams vlanDiscoveryParams; //Stores device related information

	public DeviceVlanMembers vlanMembers = new DeviceVlanMembers();

	public NCMVlanUtil util = NCMVlanUtil.getInstance();
	public SNMPUtil ncmSnmpUtil = SNMPUtil.getInstance();


	/**
	 * The params must already hold their SnmpDevice, as they do when setRetrievers creates the
	 * retriever during initialize.
	 */
	public NCMVlanRetriever (NCMVlanDiscoveryParams vlanDiscoveryParams) throws NCMException {
		this.vlanDiscoveryParams = vlanDiscoveryParams;
		vlanMembers.setSwitchName(vlanDiscoveryParams.getDeviceName());
		vlanMembers.setDnsName(vlanDiscoveryParams.getDnsName());
		intialize();
	}

	private void intialize() throws NCMException {
		// Takes a fresh target from the factory rather than the one the params built, and
		// configures it from the params' SnmpDevice.
		snmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
		SnmpDevice snmpDevice = vlanDiscoveryParams.getSnmpDevice();
		ncmSnmpUtil.getVlanSnmpTargetfromDevice(snmpTarget, snmpDevice);

	}
	/**
	 * The cast throws ClassCastException for any SnmpTarget that is not an NCMSnmpTarget.
	 */
	public void setSnmpTarget(SnmpTarget snmpTarget) {
		this.snmpTarget = (NCMSnmpTarget) snmpTarget;
	}

	public abstract boolean vlanImplemented();     

	public abstract Map<Integer,Properties> getVlanProps() ;

	public abstract void updateVlanIndexName();

	public abstract void updateVlanIndexStatus();

	public DeviceVlanMembers getVlanMembers(){
		return vlanMembers;
	}

	/**
	 * Does nothing when no target was set.
	 */
	public void releaseTarget() {
		if (snmpTarget != null) {
			snmpTarget.releaseResources();
		}
	}
}
