/*
 * Drives VLAN discovery for a resource. startVlanDiscovery builds and initializes the parameters
 * on the caller's thread. On success it schedules a task on SNMPUtil's scheduled executor after
 * 100 ms; on failure it clears the resource's stored VLAN rows and records a failed VLAN update.
 * The task asks the retriever whether the device supports VLANs, refreshes indexes, names and
 * statuses, and replaces the resource's NCMVlanDetails rows. It then records the outcome through
 * modifyIntfVlanLastUpdatedTime. getVendorForResource separately resolves a resource's vendor name
 * through joined inventory tables.
 */
package com.adventnet.ncm.vlan;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.impl.InventoryRESTApiModule;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.manageengine.opmanager.server.vlan.DeviceVlanMembers;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The VlanDiscoveryServer used for Vlan Discovery
 */
public class NCMVlanDiscoveryServer {

	/** This is used to implement singleton pattern */
	private static volatile NCMVlanDiscoveryServer instance = null;

	/** This is used store ncm logs. */
	private static final Logger LOGGER = Logger.getLogger(NCMVlanDiscoveryServer.class.getName());

	/**
	 * This method is used to create a singleton of NCMVlanDiscoveryServer
	 * @return {@link NCMVlanDiscoveryServer}.
	 */
	public static NCMVlanDiscoveryServer getInstance() {
		// Lazily creates the instance; the second null check under the class lock stops two
		// threads that both saw null from each creating one.
		if(instance == null)
		{
			synchronized(NCMVlanDiscoveryServer.class){
				instance = instance == null ? new NCMVlanDiscoveryServer() : instance;
			}
		}
		return instance;
	}

	/**
	 * This is the default constructor of NCMVlanDiscoveryServer class
	 */
	private NCMVlanDiscoveryServer(){}

	/**
	 * Method to start the NCM Vlan discovery for the device
	 * @param {@link Long} resourceID.
	 */
	public void startVlanDiscovery(Long resourceID, String vendorName, String profileName){ 
		try {
			NCMVlanDiscoveryParams params = new NCMVlanDiscoveryParams(resourceID, vendorName, profileName);
			params.initialize();
			if (!params.isInitialized()) {
				LOGGER.log(Level.SEVERE, "NCMVlanDiscovery params not initialized");
				// The rows are deleted so that VLANs from an earlier run are not kept once
				// discovery can no longer start, and the update time is recorded with status
				// false.
				deleteExistingVlanDetailsForResource(resourceID); 
				InventoryRESTApiModule.modifyIntfVlanLastUpdatedTime(resourceID ,"VLAN", false );
				return;
			}
			NCMVlanDiscoveryCallable timerTask = new  NCMVlanDiscoveryCallable(params); 
			// The returned future is not kept, so the task must log its own failures; run()
			// catches everything for that reason.
			SNMPUtil.getInstance().getScheduledExecutor().schedule(timerTask,100,TimeUnit.MILLISECONDS);
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "VlanDiscovery Error while initialize and add vlan params ::::  ", ex);
		}
	}


	/**
	 * Removes every NCMVlanDetails row whose RESOURCEID matches, returning false on any error.
	 * Both callers ignore the result.
	 */
	private boolean deleteExistingVlanDetailsForResource(Long resourceID){
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Criteria cri = new Criteria(new Column("NCMVlanDetails", "RESOURCEID"), resourceID, QueryConstants.EQUAL);
			persistence.delete(cri); 
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while deleting deleteExistingVlanDetailsForResource ",e);			
			return false;
		}
	} 


	/**
	 * Method to get the vendor details .
	 * @param ResourceId.
	 */
	public String getVendorForResource(Long resourceId) {
		String vendorName = null;
		try{
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
			sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
			sq.addSelectColumn(new Column("NCMResourcesInfo","RESOURCEID"));
			sq.addSelectColumn(new Column("NCMResourcesInfo", "DEVICETEMPLATEID"));
			sq.addSelectColumn(new Column("NCMVendorDevice", "*"));
			sq.addSelectColumn(new Column("NCMVendor", "VENDORID"));
			sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
			Join join1 = new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"},new String[]{"RESOURCEID"}, Join.INNER_JOIN);
			sq.addJoin(join1);
			Join join2 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN);
			sq.addJoin(join2);
			Join join3 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"},new String[]{"VENDORID"}, Join.INNER_JOIN);
			sq.addJoin(join3);
			Criteria criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
			sq.setCriteria(criteria);
			DataObject dobj = persistence.get(sq);
			if (!dobj.isEmpty()) {
				vendorName = (String)dobj.getFirstValue("NCMVendor", "VENDORNAME");    			
			}
		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "@@@ Exception while fetching vendor name : ",e);
		}

		return vendorName;
	}



	/** Task that performs the Vlan Discovery of a device.
	 */
	class NCMVlanDiscoveryCallable implements Runnable {

		/**
		 * Params already passed initialize(), so they carry both the retriever and the resource
		 * ID.
		 */
		NCMVlanDiscoveryParams params;

		NCMVlanDiscoveryCallable (NCMVlanDiscoveryParams params) {
			this.params = params;
		}

		@Override
		public void run() {
			try{
				NCMVlanRetriever vlanRetriever = params.getVlanRetriever();  
				// Stays false unless storeVlanDetails succeeds. When vlanImplemented returns
				// false, no rows are touched and false is recorded.
				boolean status = false;
				try{
					boolean isVlanImplemented = vlanRetriever.vlanImplemented();              
					if(isVlanImplemented)  {
						// Names and statuses are updated before getVlanProps and getVlanMembers
						// read the results.
						vlanRetriever.updateVlanIndexName();
						vlanRetriever.updateVlanIndexStatus();
						Map<Integer,Properties> vlanProps = vlanRetriever.getVlanProps(); 
						DeviceVlanMembers vlanMembers = vlanRetriever.getVlanMembers();            		
						// An empty map is only logged. storeVlanDetails still runs, deletes the
						// old rows, adds none and returns true.
						if (vlanProps.isEmpty()) {
							LOGGER.log(Level.SEVERE, "VlanDiscovery Empty VlanObjects::::");
						}
						status = storeVlanDetails(vlanProps ,vlanMembers , params.getResourceID());
					}        		

				}catch(Exception ex){
					LOGGER.log(Level.SEVERE, "VlanDiscovery Error while executing vlandiscovery callable :::: ", ex);
				}
				finally {
					// In finally so the retriever's SNMP target is released whether discovery
					// completed, was skipped or threw.
					vlanRetriever.releaseTarget();
				}

				// Runs after the target is released, recording true only when rows were stored.
				InventoryRESTApiModule.modifyIntfVlanLastUpdatedTime(params.getResourceID(),"VLAN",status);


			}catch(Exception e){
				LOGGER.log(Level.SEVERE, "Exception while executing vlandiscovery callable :::: ",e);
			}

		}

		/**
		 * Deletes the resource's existing rows first, then adds one NCMVlanDetails row per map
		 * entry in a single persistence.add. Only the Properties values are read, under the keys
		 * vlanIndex, vlanName and vlanStatus; the map key is ignored. Any exception returns false,
		 * after the delete may already have run.
		 */
		private boolean storeVlanDetails(Map<Integer,Properties> vlanInfo , DeviceVlanMembers vlanMembers,Long resourceID)throws Exception{
			try{
				Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	        	DataObject dobj =  persistence.constructDataObject();

	        	Iterator entries = vlanInfo.entrySet().iterator();

	        	// delete existing records in table
	        	deleteExistingVlanDetailsForResource(resourceID);

	        	while (entries.hasNext()) {
	        		Row row = new Row("NCMVlanDetails");
	        		Map.Entry map = (Map.Entry)entries.next();
	        		Properties props = (Properties)map.getValue();
	        		String vlanIndex = (String)props.get("vlanIndex");
	        		String vlanName =  (String)props.get("vlanName");
	        		String vlanStatus = (String)props.get("vlanStatus");
	        		// A numeric status is mapped to its name through getVlanRowStatus, and a
	        		// missing one is stored as "unknown". A non-numeric value throws
	        		// NumberFormatException and makes the whole store return false.
	        		if (vlanStatus != null) {
	        			vlanStatus = NCMVlanUtil.getInstance().getVlanRowStatus(Integer.parseInt(vlanStatus));
	        		} else {
	        			vlanStatus = "unknown";
	        		}
	        		row.set("RESOURCEID", resourceID);
	        		row.set("VLANINDEX", vlanIndex);
	        		row.set("VLANNAME", vlanName);
	        		row.set("VLANSTATUS", vlanStatus);
	            	dobj.addRow(row);
	        	}
	        	persistence.add(dobj); 
	        	return true;
			}catch(Exception e){
				LOGGER.log(Level.SEVERE,"Error while storeVlanDetails ...",e);
				return false;
			}
		}
	}



}
