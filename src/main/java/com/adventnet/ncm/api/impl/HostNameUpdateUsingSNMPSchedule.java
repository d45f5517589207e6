package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This thread updates the host names of devices via SNMP, using the associated or the selected SNMP profiles.
 * Once a host name is fetched, the RESOURCENAME column gets updated.
 */

class HostNameUpdateUsingSNMPSchedule implements Runnable {
	private static Logger logger = Logger.getLogger(HostNameUpdateUsingSNMPSchedule.class.getName());
	List resourceIds = new ArrayList();
	String[] selectedProfiles = null;

	public HostNameUpdateUsingSNMPSchedule (List resourceIds,String[] selectedProfiles) {
		this.resourceIds = resourceIds;
		this.selectedProfiles = selectedProfiles;
	}

	public void run() {
		logger.log(Level.INFO, "HostName updation initiated..........");    //No I18N		
		//for each resource, first check whether it is already associated with some profile or not, 
		//if the host name is not updated from it, all the selected profiles are tried to fetch the hostname of the device
		for( int i = 0; i < resourceIds.size(); i++ ) {    
			// Every element must be a Long, or this cast fails and stops the whole loop.
			Long resId = (Long)resourceIds.get(i);
            HashMap<String,String> credentialDetails = null;
			String profileName = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resId);
			boolean hostUpdated = false;
			if(profileName != null) {
				//since a profile is already associated to resource, fetch credentials from this profile and update host for this new device from the associated profile
				logger.log(Level.INFO,"Resource : "+resId+ " is associated to profile : " + profileName);    //NO I18N
                // The associated profile name carries a five-character prefix that is cut off
                // before the lookup; a shorter name throws and ends the run.
                profileName = profileName.substring(5);
				credentialDetails = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profileName);
				hostUpdated = updateHostForResource(resId, credentialDetails);
			}
			if( !hostUpdated) {
				//host is not updated yet, iterate each selected profile and try getting hostname
				logger.log(Level.INFO,"###Proceeding to update host name using selected profiles for resource : " + resId);    //No I18N
				// Profiles are tried in order until one yields a host name; a null
				// selectedProfiles throws here.
				for( String snmpProfile : selectedProfiles ) {
					try {
						credentialDetails = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(snmpProfile);
						hostUpdated = updateHostForResource(resId, credentialDetails);
						if( hostUpdated )
							break;
					}
					catch(Exception e) {
						logger.log(Level.SEVERE,"###Exception occurred while updating hostname for :: " + resId + " using profile : " + snmpProfile);    //No I18N
					}
				}
			}
		}
	}

	/**
	* Method to update hostname.
	* @param resourceID resource id
	* @param credentialDetails HashMap<String,String>
	* @return boolean value to track if hostname is updated or not
	*/
	private boolean updateHostForResource(Long resourceID, HashMap<String,String> credentialDetails) {
		String ip = null;
		boolean hostUpdated = false;
		NCMSnmpTarget ncmSnmpTarget = null;
		SNMPUtil ncmSnmpUtil = null;
		try {
			ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
			ncmSnmpUtil = SNMPUtil.getInstance();
			ip = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceID);
			logger.log(Level.INFO,"### Updating Hostname for resource : "+resourceID+" IP : "+ip);
			SnmpTarget target = null;
			boolean isSuccess = true;
			String statusMsg = null;
			// A missing or non-numeric port, timeout or retries entry throws, and the method then
			// returns false.
			int port = Integer.valueOf(credentialDetails.get("port"));    // No I18N        			
			int timeout = Integer.valueOf(credentialDetails.get("timeout"));    // No I18N            		
			int retries = Integer.valueOf(credentialDetails.get("retries"));
			String snmpVersion = credentialDetails.get("VER_TYPE");    // No I18N                
			// Only "3", in any case, selects SNMPv3; any other or absent value is treated as v1
			// with the community string.
			if(snmpVersion != null && snmpVersion.equalsIgnoreCase("3") ) {    // No I18N
				try {
					ncmSnmpUtil.initSnmpV3Target(ncmSnmpTarget, ip, port, timeout, retries, credentialDetails );
				}
				catch( Exception ncmEx ) {                           
					// A failed v3 setup is not acted on here; the host name fetch below is still
					// tried.
					isSuccess = false; 
				}
			}
			else {
				logger.log(Level.INFO,"### V1 version");
				String community = credentialDetails.get("community");
				ncmSnmpUtil.initSnmpV1Target( ncmSnmpTarget,  ip,  port,  community,  timeout, retries);
			}
			String hostName = ncmSnmpUtil.getHostname( ncmSnmpTarget );
			logger.log(Level.INFO,"### HostName : "+hostName);                    
			// A null host name leaves the row untouched and returns false, so the caller moves on
			// to the next profile.
			if (hostName != null ) {            	
				SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));                        
				sq.addSelectColumn(new Column("NCMDevices", "*"));    
				Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceID, QueryConstants.EQUAL);
				sq.setCriteria(criteria);
				Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
				DataObject dobj = persistence.get(sq);
				Row row = null;
				if (!dobj.isEmpty()) {
					row = dobj.getFirstRow("NCMDevices");    //NO I18N
					row.set("RESOURCENAME", hostName);    //NO I18N
					dobj.updateRow(row);
				}
				// When no device row exists, the empty object is still persisted and notified, and
				// true is returned.
				DataObject clonedObj = (DataObject) dobj.clone();
				persistence.update(dobj);
				NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("UPDATE", "NCMDevices");
				if( NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==2 ) {
					try {
						NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj, false, 1);
					}
					catch(Exception e) {
						e.printStackTrace();
					}            
				} 
				hostUpdated = true;
			}        
		}
		catch(Exception e) {
			logger.log(Level.SEVERE,"###Exception while fetching hostname for device : "+ip, e);        	
		}
		finally {
			// The target is always returned to the factory, even when it was never set up.
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget( ncmSnmpTarget );
		}
		return hostUpdated;
	}
}
