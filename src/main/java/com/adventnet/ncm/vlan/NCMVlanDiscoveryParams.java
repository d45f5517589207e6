/*
 * Holds the per-device state for one VLAN discovery run. The constructor resolves the resource's
 * IP address and DNS name. initialize() then builds an SNMP target from the SNMP profile's
 * credentials, obtains an SnmpDevice, and picks a vendor-specific or default retriever.
 * getSnmpDevice and getVlanRetriever stay null until initialize has got that far. Failures inside
 * initialize are logged and reported through a false return.
 */
package com.adventnet.ncm.vlan;

import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.nms.util.WatchUtil;
import com.manageengine.opmanager.server.util.SnmpDevice;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMVlanDiscoveryParams {

	private String ipAddress;

	private String dnsName;

	private String profileName;

	/**
	 * Set to true only as the last step of initialize, after both snmpDevice and retriever have
	 * been assigned.
	 */
	private boolean isInitialized = false;

	private SnmpDevice snmpDevice = null;

	private NCMSnmpTarget ncmSnmpTarget = null;

	private NCMVlanRetriever retriever = null;

	private String vendorName = null; 

	Long resourceID = null;

	/** This is used store ncm logs. */
	private static final Logger LOGGER = Logger.getLogger(NCMVlanDiscoveryParams.class.getName());


	/**
	 * If the IP lookup throws, the exception is logged and every field assigned after it stays
	 * null; if only the DNS lookup throws, just dnsName stays null.
	 */
	public NCMVlanDiscoveryParams(Long resourceID, String vendorName, String profileName) {
		try {
			this.ipAddress =  RESTApiQueryUtil.getInstance().ipAddrforResId(resourceID);
			this.vendorName = vendorName;
			this.profileName = profileName;
			this.resourceID = resourceID;

			this.dnsName = WatchUtil.getDNSName(this.ipAddress);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "@@@ Exception while intializing discovery params constructor ...", e);
		}

	}


	/**
	 * Returns the IP address, not the DNS name; NCMVlanRetriever stores it as the switch name.
	 */
	public String getDeviceName() {
		return this.ipAddress;
	}

	public String getDnsName() {
		return this.dnsName;
	}

	public Long getResourceID() {
		return this.resourceID;
	}

	public boolean isInitialized() {
		return isInitialized;
	}

	public SnmpDevice getSnmpDevice() {
		return snmpDevice;
	}

	public NCMVlanRetriever getVlanRetriever() {
		return retriever;
	}

	/**
	 * Tries the vendor's retriever first and falls back to the "DEFAULT" key when the vendor is
	 * null or no retriever came back. It must run after snmpDevice is set, because
	 * NCMVlanRetriever's constructor reads the device from this object.
	 */
	private void setRetrievers() throws Exception {
		if (vendorName != null) {
			retriever = NCMVlanUtil.getInstance().getVlanRetriever(vendorName, this);
		}

		if (retriever == null) {
			retriever = NCMVlanUtil.getInstance().getVlanRetriever("DEFAULT", this);
		}
		LOGGER.log(Level.INFO,"VlanDiscovery retriever::::"+retriever);
	}


	/**
	 * Returns the isInitialized flag instead of propagating errors: a missing profile, a bad port
	 * or a null device is caught, logged, and leaves the result false.
	 */
	public boolean initialize() throws Exception {
		try{
			if (profileName == null) {
				throw new Exception("@@@ Vlan Discovery can't be initiated for " + this.ipAddress +" as there is no SNMP profile associated");
			}

			Map credentialDetails = new HashMap();
			credentialDetails = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profileName);
			// The version and profile name are copied into the credential map under "snmpType" and
			// "profileName", so the v3 target setup and getVlanSnmpDevice receive them with the
			// credentials.
			String snmpType = (String)credentialDetails.get("VER_TYPE");
			credentialDetails.put("profileName", this.profileName);
			credentialDetails.put("snmpType", snmpType);
			if (credentialDetails == null || credentialDetails.isEmpty()) {
				throw new Exception("Invalid credentials");
			}

			// These fixed values go to both target initializers. The v3 call takes timeout before
			// retries; the v1 call takes retries before timeout.
			int timeout = 5;
			int retries = 1;
			ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
			// The port is stored as a string. A missing or non-numeric value makes Integer.valueOf
			// throw, which the catch below turns into a false result.
			int port = Integer.valueOf((String)credentialDetails.get("port"));
			SNMPUtil ncmSnmpUtil = SNMPUtil.getInstance();

			// Only the exact string "3" selects SNMPv3; any other value, including null, uses the
			// community string.
			if (snmpType != null && snmpType.equals("3")) {
				ncmSnmpUtil.initSnmpV3Target(ncmSnmpTarget, dnsName, port, timeout, retries, credentialDetails);
			} else {
				String community = (String) credentialDetails.get("community");
				ncmSnmpUtil.initSnmpV1Target(ncmSnmpTarget, dnsName, port, community, retries, timeout);
			}

			// The DNS name, not the IP address, is used as the host for both the target and the
			// device.
			snmpDevice = NCMVlanUtil.getInstance().getVlanSnmpDevice(dnsName, credentialDetails, ncmSnmpTarget);  

			if (snmpDevice == null) {
				throw new Exception("Invalid credentials provided for snmpDevice");
			}
			setRetrievers();
			isInitialized = true;
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception while initializing vlan discoveryparams : "+e);
		}

		return isInitialized;
	}


}
