package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.NCMDiscoveryReportManager;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.EOLUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.manageengine.opmanager.server.util.DeviceSynchHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This thread will be called to add a discovered device to the ncm inventory
 */

public class NCMAddDiscoveredDevices implements Runnable {
	private static Logger logger = Logger.getLogger(NCMAddDiscoveredDevices.class.getName());
	String ipAddress = null;
	String series = null;
	String model = null;
	String sysoid = null;
	String deviceTemplate = null;
	String userName = null;
	String moName = null;
	String profileId = null;

	/**
	 * Constructor to initialize NCMAddDiscoveredDevices
	 *
	 * @param userName user name
	 * @param profileId discovery profile id
	 * @param ipAddress IP of device
	 * @param series series name
	 * @param model Model name
	 * @param sysoid sysOid of device
	 * @param deviceTemplate deviceTemplate name
	 * @param moName Managed Object name of OpManager
	 */
	public NCMAddDiscoveredDevices( String userName, String profileId, String ipAddress,String series, String model,String sysoid,String deviceTemplate,String moName) {
		this.ipAddress = ipAddress;
		this.series = series;
		this.model = model;
		this.sysoid = sysoid;
		this.deviceTemplate = deviceTemplate;
		this.userName = userName;
		this.moName = moName;
		this.profileId = profileId;
	}

	/**
	 * Runs one device add and records the result in the discovery report; all failures are logged
	 * and never rethrown.
	 */
	public void run() {
		try {
			logger.info("Adding resource to inventory:: "+ipAddress);    //No I18N
			HashMap map = new HashMap();
			map.put("UserName",userName);    // No I18N        			
			map.put("DEVICE_BEHAVIOUR",deviceTemplate);    // No I18N            		
			map.put("SERIES",series);    // No I18N
			map.put("MODEL",model);    // No I18N
			// The three custom column values are sent as empty strings.
			map.put("COLUMNNAME1","");    // No I18N                
			map.put("COLUMNNAME2","");    // No I18N
			map.put("COLUMNNAME3","");    // No I18N
			map.put("IPADDRESS",ipAddress);    // No I18N
			Map resultMap = RESTApiQueryUtil.getInstance().addDevice(map);
			// The flags are read as strings, so a missing key counts as false.
			boolean isDuplicate = Boolean.valueOf(String.valueOf(resultMap.get("isDuplicateDevice")));
			// The follow-up steps run only for a new device that was added; a duplicate is
			// reported separately.
			if(Boolean.valueOf(String.valueOf(resultMap.get("isSuccess"))) && !isDuplicate) {
				logger.info("Resource added successfully to inventory:: "+ipAddress);    //No I18N
				// Assumes a successful add always returns a Long resourceId; a missing one throws
				// and skips every later step.
				long resourceId = (Long)resultMap.get("resourceId");
				try{
					// The OpManager sync and syslog cache steps each catch their own failures, so
					// one failing does not stop the rest.
					DeviceSynchHandler.getInstance().addDeviceInQueue(ipAddress, "NCM", resourceId);    //No I18N
				}
				catch(Exception e){
					e.printStackTrace();
					logger.log(Level.SEVERE,"Error while adding device in OpManager",e);
				}				
				try {
					com.adventnet.ncm.devicemgmt.syslog.service.SyslogServer.addIPAddressToList(ipAddress);
				}
				catch(Exception e) {
					e.printStackTrace();
					logger.log(Level.SEVERE,"Error while adding ipAddress to SyslogServer Cache",e);
				}
				// Unlike the steps around it, a failure here skips the SYSOID mapping and the
				// report entry and goes to the outer catch.
				RESTApiQueryUtil.getInstance().addPollToOPM(ipAddress, moName);
				try{
					Row row = new Row("NCMDeviceSysoidMapping");
					row.set("RESOURCEID",resourceId);    // No I18N        			
					row.set("SYSOID",sysoid);    // No I18N 
					DataObject dobj = new WritableDataObject();
					dobj.addRow(row);
					DataAccess.update(dobj);
					// The SYSOID mapping is sent to the central server only when the server role
					// is 2 and the installation is valid.
					if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
						try {
							NCMEEDataCollector.getInstance().sendSysOIDDataToCentral(dobj);
						}
						catch(Exception e) {
							e.printStackTrace();
						}
					}
					EOLUtil.updateEOLData(resourceId, sysoid);
					logger.log(Level.INFO,"NCMDEVICESSYSOIDMAPPING table updated successfully");    // No I18N            	
				}
				catch(Exception e){
					logger.log(Level.SEVERE,"Exception while updating NCMDEVICESSYSOIDMAPPING table",e);    // No I18N
				}
				//update discovery report
				if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE){
					NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress,profileId,"1_SUCCESS");    //No I18N
				}
			}

			else if(isDuplicate) {
				//update discovery report
				if(NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isNetFlowDE){
					NCMDiscoveryReportManager.getInstance().addRecordForStatusChange(ipAddress,profileId,"2_DEVICE_ALREADY_EXISTS");    //No I18N
				}
				// The discovery report is updated only in NCM or NetFlow modes; the log line is
				// written in every case.
				logger.log(Level.SEVERE,"Error while adding device to Inventory:: Resource already ");    // No I18N
			}
			else {
				logger.log(Level.SEVERE,"Error while adding device to Inventory:: "+ resultMap.get("statusMsg"));    // No I18N
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE,"Error while adding device to Inventory", e);
		}
	}
}
