/*
 * Collects per-interface inventory for one managed resource and stores it as
 * NCMResourceInterfaceInfo rows. When run on a thread, it loads SNMP credentials from the named
 * profile and prepares an SNMP target for v3 or v1. It then walks the interface indices and issues
 * one get per column per index, converting type, speed and status values before replacing the
 * resource's existing rows. A second pass matches IP address entries to those rows by interface
 * index and appends addresses and netmasks as comma-separated lists. When the index walk returns
 * nothing, it falls back to command-based population chosen by protocol and personality. The SNMP
 * target and util live in fields shared by the private methods, so populateInterfaceDetails must
 * set them before the discovery methods run.
 */
package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.impl.InventoryRESTApiModule;
import com.adventnet.ncm.deviceconfig.util.ResourceInterfacesInfoPopulator;
import com.adventnet.ncm.devicemgmt.utils.CLICiscoInventoryPopulator;
import com.adventnet.ncm.devicemgmt.utils.CLIInterfacesInfoPopulator;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.netutils.api.reports.ReportsAPIUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.net.InetSocketAddress;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * It contains the details of the interface supported by particular device
 * Also uses RESTApiQueryUtil class get the SNMP Credentials
 */
public class NCMInterfaceDetails implements Runnable{

    /**
     * Inputs from the constructor; resourceID keys every row written and fromBackup decides
     * whether Cisco inventory is refreshed afterwards.
     */
    String profileName = null;
    String ipAddress = null;
    Long resourceID = null;
    boolean fromBackup = false;
    private String ip ;
    private int port;
    /**
     * Replaced by the profile's community in populateInterfaceDetails before a v1 target is set
     * up.
     */
    private String community = "public";
    /**
     * Prefixes ending in a dot are completed by appending an interface index, e.g. ifDescOid +
     * "3"; ifIndexOid and ifIpAddrOid carry no trailing dot.
     */
    public static String ifIndexOid = ".1.3.6.1.2.1.2.2.1.1";
    public static String ifDescOid = ".1.3.6.1.2.1.2.2.1.2.";
    public static String ifTypeOid = ".1.3.6.1.2.1.2.2.1.3.";
    public static String ifSpeedOid = ".1.3.6.1.2.1.2.2.1.5.";
    public static String macAddressOid = ".1.3.6.1.2.1.2.2.1.6.";
    public static String adminStatusOid = ".1.3.6.1.2.1.2.2.1.7.";
    public static String operStatusOid = ".1.3.6.1.2.1.2.2.1.8.";
    public static String ifIpAddrOid = ".1.3.6.1.2.1.4.20.1.1"; // 1.3.6.1.2.1.4.20.1.1 // .iso.org.dod.internet.mgmt.mib-2.ip.ipAddrTable.ipAddrEntry.ipAdEntAddr 
    public static String ifIpIndexOid = ".1.3.6.1.2.1.4.20.1.2."; //1.3.6.1.2.1.4.20.1.2 // .iso.org.dod.internet.mgmt.mib-2.ip.ipAddrTable.ipAddrEntry.ipAdEntIfIndex 
    public static String ifIpNetMaskOid = ".1.3.6.1.2.1.4.20.1.3."; //1.3.6.1.2.1.4.20.1.3//  .iso.org.dod.internet.mgmt.mib-2.ip.ipAddrTable.ipAddrEntry.ipAdEntNetMask
    /**
     * Binary multiples; convertIFSpeedValue divides by decimal 1e3, 1e6 and 1e9 instead.
     */
    public static final long KILOBYTES = 1024L; 
    public static final long MEGABYTES = (KILOBYTES*1024L); 
    public static final long GIGABYTES = (MEGABYTES*1024L);
    
    /**
     * Set on each run by populateInterfaceDetails, read by both discovery methods, and handed back
     * to the factory in its finally block.
     */
    NCMSnmpTarget ncmSnmpTarget = null;
    SNMPUtil ncmSnmpUtil = null;

    private static final Logger LOGGER = Logger.getLogger(NCMInterfaceDetails.class.getName());
	
	/**
	 * Only stores the inputs; no device or database is touched until run.
	 */
	public NCMInterfaceDetails(String ipAddress,String profileName,Long resourceID,boolean fromBackup){
        	this.ipAddress = ipAddress;
        	this.profileName = profileName;
        	this.resourceID = resourceID;
        	this.fromBackup = fromBackup;
    }
	
	@Override
    public void run() {
        try {
        	// A null ipAddress makes the run a no-op.
        	if(ipAddress!=null)
        		this.populateInterfaceDetails(ipAddress);
        } catch(Exception e){
        	LOGGER.log(Level.SEVERE,"@@@ Exception in NCMInterfaceDetails run method @@@", e);
        }
    }
    
    /**
     * Fetches and populates device interface details
     * 
     */
	
	private void populateInterfaceDetails(String ip){
		HashMap credentialDetails = new HashMap();
		try{
			ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
			ncmSnmpUtil = SNMPUtil.getInstance();
			if(profileName != null )
			{
                                int timeout = 5;
				int retries = 1;
				// The credential map must supply VER_TYPE, community and port.
				credentialDetails = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profileName);
				String snmpType = (String)credentialDetails.get("VER_TYPE");
				community = (String)credentialDetails.get("community");
				// Port must be a numeric string; a missing or non-numeric value throws, is logged
				// below, and no interfaces are updated.
				int port = Integer.valueOf((String)credentialDetails.get("port")).intValue();
				
				// Only "3" selects v3, which receives the whole credential map; any other value,
				// null included, sets up a v1 target with the community.
				if((snmpType != null) && (snmpType.equals("3")))
				{
					ncmSnmpUtil.initSnmpV3Target(ncmSnmpTarget, ip, port, timeout, retries, credentialDetails);
				}
				else
				{
					ncmSnmpUtil.initSnmpV1Target(ncmSnmpTarget, ip, port, community, retries, timeout);
				}
				addInterfaceDetailsUsingSNMP();
			}
			else{
				LOGGER.log(Level.SEVERE,"@@@ Credential profile is not associated for "+ip);
			}
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE,"@@@ Exception while populating interface details @@@", e);
		} finally{
			// Runs on success and on failure, so the target borrowed at the start always goes back
			// to the factory.
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(ncmSnmpTarget);
		}
	}
	
	/**
	 * Populates interface details through device commands for the supported personalities
	 * 
	 * @param resID - Resource Id
	 * @param protocol,personality
	 * @return false if the protocol or personality is not available
	 */
	public static boolean addInterfaceDetailsUsingCommand(Long resID, String protocol, String personality, boolean isFromBackup) throws Exception
	{
		// Personalities that take the Cisco-style path, by CLI/SSH or by SNMP.
		ArrayList ifPopulationCiscoList = new ArrayList<>();
		
		ifPopulationCiscoList.add("CiscoRouter");
		ifPopulationCiscoList.add("CiscoSwitch");
		ifPopulationCiscoList.add("CiscoIAD");
		ifPopulationCiscoList.add("CiscoAccessPoint");
		ifPopulationCiscoList.add("CiscoAccessServer");
		ifPopulationCiscoList.add("AdtranNetvantaRouter");
		
		// Both values are looked up only when both are null; if a caller passes just one, the
		// other stays null and the method returns false below.
		if(protocol == null && personality == null)
		{
			protocol = getProtocolNameForResource(resID);
			personality = NCMServerUtil.getPersonality(resID);
		}
		LOGGER.severe("Protocol : "+protocol+" Personality : "+personality);
		DeviceMgmtUtils mgmtUtils = DeviceMgmtUtils.getInstance();
		CLIInterfacesInfoPopulator cliInterfacePopulator = CLIInterfacesInfoPopulator.getInstance();
		if(protocol == null || personality == null){
			LOGGER.severe("### Device protocols are not valid. Hence interface details cannot be updated ###");
			return false;
		}
		else
		{
			// Each branch locks the resource before populating; a listed personality with any
			// other protocol does nothing yet still returns true.
			if(ifPopulationCiscoList.contains(personality))
			{	
				if(protocol.equals("CLI") || protocol.equals("SSH"))
				{
					mgmtUtils.lockResources(resID);
					cliInterfacePopulator.populateCiscoInterfacesInfo(resID);
				}
				else if(protocol.equals("SNMP"))
				{
					mgmtUtils.lockResources(resID);
					ResourceInterfacesInfoPopulator.populate(resID, personality, protocol);
				}
			}
			if(personality.equals("AlaxalaSwitch") & (protocol.equals("CLI")||protocol.equals("SSH")))
			{
				mgmtUtils.lockResources(resID);
				cliInterfacePopulator.populateAlaxalaInterfacesInfo(resID);
			}
			if(personality.equals("FoundrySwitch") & (protocol.equals("CLI")||protocol.equals("SSH")))
			{
				mgmtUtils.lockResources(resID);
				cliInterfacePopulator.populateFoundryInterfacesInfo(resID, personality, protocol);
			}
		}
		// True only means protocol and personality were known, not that any populator ran.
		return true;
	}
	
	/**
	 * Returns PROTOCOLNAME from the first joined row for the resource; it returns null when
	 * nothing matches or on an exception, which is logged without its stack trace.
	 */
	public static String getProtocolNameForResource(Long resID) throws Exception {
		    String protocol = null;
		    Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	        DataObject dObj = persistence.constructDataObject();
	        try{
	        	SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesProtocol"));
	            sq.addSelectColumn(new Column("NCMResourcesProtocol", "*"));
	            sq.addSelectColumn(new Column("NCMProtocolCombination", "*"));
	            sq.addSelectColumn(new Column("NCMProtocol", "*"));
	            Join join = new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] { "DEVICEPROTOCOLID" }, new String[] { "DEVICEPROTOCOLID" }, 2);
	            sq.addJoin(join);
	            join = new Join("NCMProtocolCombination", "NCMProtocol", new String[] { "MANAGEMENTPROTOCOLID" }, new String[] { "PROTOCOLID" }, 2);
	            sq.addJoin(join);
	            Criteria cri = new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resID, 0);
	            sq.setCriteria(cri);
	            dObj = persistence.get(sq); 
	            if (!dObj.isEmpty() && dObj.containsTable("NCMProtocol")) {
	                protocol = (String) dObj.getFirstValue("NCMProtocol", "PROTOCOLNAME");
	            }
	        }catch(Exception e){
	        	LOGGER.log(Level.SEVERE,"@@@ Exception while fetching protocol name for resource : "+resID);
	        }
			return protocol;
	    }

	private void addInterfaceDetailsUsingSNMP() throws Exception {
		try{
			// Entry j must line up with tableColumns[j] in discoverInterfaceList; ifSpeedOid
			// appears twice so the same speed value fills both IFINSPEED and IFOUTSPEED.
			ArrayList<String> oidList1 = new ArrayList();
			oidList1.add(ifDescOid);
			oidList1.add(ifTypeOid);
			oidList1.add(ifSpeedOid);
			oidList1.add(ifSpeedOid);
			oidList1.add(adminStatusOid);
			oidList1.add(operStatusOid);
			oidList1.add(macAddressOid);
			// The outcome is recorded as the interface update status whether it succeeded or not.
			boolean isIntfDiscSuccess = discoverInterfaceList(oidList1, ifIndexOid);
			InventoryRESTApiModule.modifyIntfVlanLastUpdatedTime(resourceID, "INTERFACE", isIntfDiscSuccess);
			// A null personality makes updateCiscoInventory look it up for the resource.
			if(fromBackup) {
				updateCiscoInventory(resourceID, null);
			}
			
		} catch(Exception e){
			LOGGER.log(Level.SEVERE,"@@@ Exception in addInterfaceDetails..."+ e);
		}
	}
 
	private boolean discoverInterfaceList(ArrayList<String> oidList,String ifIndexOid)
	{
		try {
			// Names the column for oidList.get(j); an oidList longer than this array throws on the
			// lookup and the method returns false.
			String[] tableColumns = {"INTERFACENAME", "IFTYPE", "IFINSPEED", "IFOUTSPEED", "IFADMINSTATUS", "IFOPERSTATUS", "IFMACADDR"};
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.constructDataObject();
			// Existing interface rows for the resource are deleted only after the walk completes,
			// so a failure partway leaves the previous rows in place.
			String[][] indices = ncmSnmpUtil.getInterfaceIndex(ncmSnmpTarget);
			/*
			 * Interface description value will be collected using 'INDEX' as extension to the outer OID
			 * For ex: .1.3.6.1.2.1.2.2.1.2.1, last .1 - is the index here
			 */
			if(indices != null){
				// indices[i][0] is the index string appended to every column prefix for this
				// interface.
				for(int i=0;i<indices.length;i++){
					Row row = new Row("NCMResourceInterfaceInfo");
					row.set("RESOURCEID", resourceID);
					row.set("IFINDEX", indices[i][0]);
					for(int j=0; j<oidList.size(); j++){
						String oid =  oidList.get(j);
						String finalOid = oid+indices[i][0];
						ncmSnmpTarget.setObjectID(finalOid);
						String oidValue = ncmSnmpUtil.snmpGet(ncmSnmpTarget);
						if(tableColumns[j].equals("IFTYPE")){
							// The raw numeric type is replaced by its i18n key.
							oidValue = ReportsAPIUtil.getI18NKeyFromIntegerCategorySet(oidValue,"IFTYPE");
						}
						
						if((tableColumns[j].equals("IFINSPEED")) || (tableColumns[j].equals("IFOUTSPEED")))
						{
							// A non-numeric speed throws here; the catch returns false, and the
							// old rows survive because deletion happens later.
							oidValue = convertIFSpeedValue(Double.valueOf(oidValue));
						}
						if((tableColumns[j].equals("IFADMINSTATUS")) || (tableColumns[j].equals("IFOPERSTATUS")))
						{
							// For example "2" becomes "Down"; a non-numeric value throws like the
							// speed parse above.
							oidValue = formatAdminOperStatus(Integer.valueOf(oidValue));
						}
						if(tableColumns[j].equals("IFMACADDR")) {
							// A freshly built row has no MAC yet, so the fetched value passes
							// through unchanged.
							String macAddress = row.get("IFMACADDR")!=null?row.get("IFMACADDR").toString():null;
							oidValue = checkValueAlreadyExists(macAddress,oidValue);
						}
						row.set(tableColumns[j], oidValue);
					}
					dobj.addRow(row);
				}
				// Delete and insert run only after every interface has been read successfully.
				removeInterfaceDetailsForResource(resourceID);
				persistence.add(dobj);
				ArrayList<String> oidList2 = new ArrayList();
				oidList2.add(ifIpIndexOid);
				oidList2.add(ifIpNetMaskOid);
				// The IP pass's boolean is ignored, so this method still returns true if that pass
				// fails.
				discoverInterfaceIP(oidList2,ifIpAddrOid);
			}
			else{
				LOGGER.log(Level.SEVERE,"@@@ Device SNMP response not available for Interface. Hence updating interfaces by commands @@@");
				// Old rows are cleared before the command path repopulates them.
				removeInterfaceDetailsForResource(resourceID);
				addInterfaceDetailsUsingCommand(resourceID, null, null, fromBackup);
			}
			return true;
		} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"@@@ Exception in discoverInterfaceList..."+ e);
				return false;
			}
		} 
	
	
	private boolean discoverInterfaceIP(ArrayList<String> oidList, String ifIndexOid) {
		try {
			String[] tableColumns = {"IPADDRESS", "IFNETMASK"};
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj = persistence.constructDataObject();
			
			// Loads the resource's rows; the same query is narrowed by IFINDEX for each address
			// below.
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));
            sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
            Criteria criteria1 = new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"),resourceID,0);
            sq.setCriteria(criteria1);
            dobj = persistence.get(sq);
            
			// Each entry's first element is appended to the IP prefixes to form the per-address
			// OIDs.
			String[][] indices = ncmSnmpUtil.getInterfaceIPAddress(ncmSnmpTarget);
			if(indices != null){
				for(int i=0;i < indices.length;i++){
					Row row = null;
					Criteria criteria2 = null;
					for(int j=0; j < oidList.size(); j++) {
						String oid =  oidList.get(j);
						LOGGER.log(Level.FINEST,"############################### NCMInterfaceDetails discoverInterfaceIP oid : "+oid);
						String finalOid = oid + indices[i][0];
						LOGGER.log(Level.FINEST,"############################### NCMInterfaceDetails discoverInterfaceIP finalOid : "+finalOid);
						ncmSnmpTarget.setObjectID(finalOid);
						String oidValue = ncmSnmpUtil.snmpGet(ncmSnmpTarget);
						LOGGER.log(Level.FINEST,"############################### NCMInterfaceDetails discoverInterfaceIP oidValue == null : "+(oidValue == null));
						if(tableColumns[j].equals("IPADDRESS")) {
							// The value read through ifIpIndexOid is an interface index, matched
							// against IFINDEX within this resource.
							criteria2 = new Criteria(new Column("NCMResourceInterfaceInfo", "IFINDEX"),oidValue,0);
							sq.setCriteria(criteria2.and(criteria1));
							dobj = persistence.get(sq);
							
							if(dobj.containsTable("NCMResourceInterfaceInfo")){
								row = dobj.getFirstRow("NCMResourceInterfaceInfo");
								//including the below conditon to check on same interface, multiple IP exists. If so we will be displaying that IPs in comma separated manner in inventory page
								//an Interface can have more than one IP address in SNMP
								String ifAddress = row.get("IPADDRESS")!=null?row.get("IPADDRESS").toString():null;
								ifAddress = checkValueAlreadyExists(ifAddress,indices[i][0]);
								row.set("IPADDRESS", ifAddress);
							}
						
						} else if(tableColumns[j].equals("IFNETMASK") && row != null){
							// If no interface row matched the address, row stays null and the
							// netmask is skipped for this address.
							String ifNetMask = row != null && row.get("IFNETMASK")!=null?row.get("IFNETMASK").toString():null;
							ifNetMask = checkValueAlreadyExists(ifNetMask,oidValue);
							row.set("IFNETMASK", ifNetMask);
						}
					}
					if(row != null){
						// Each matched row is written immediately, so later entries for the same
						// interface read the merged value back.
						dobj.updateRow(row);
						persistence.update(dobj);
					}
				}
			}
			else{
				LOGGER.log(Level.INFO,"@@@ Device SNMP response not available for Interface IP List @@@");
			}
			return true;
		} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"@@@ Exception in discoverInterfaceIP..",e);
				return false;
			}
		} 
	
	/**
	 * Only personalities containing "cisco", ignoring case, trigger the Cisco inventory populator;
	 * failures are logged and never thrown.
	 */
	public static void updateCiscoInventory(Long resID, String personality) {
        try {
            if(personality == null) {
                personality = NCMServerUtil.getPersonality(resID);
            }
            if(personality != null && personality.toLowerCase().contains("cisco")) {
            	CLICiscoInventoryPopulator.getInstance().populateCiscoInterfacesInfo(resID);
            }
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while populating inventory details", e);
        }
    }
	 
	/**
	 * Resolves a host name through InetSocketAddress; it returns null for a null host, an
	 * unresolved name or an error.
	 */
	private String getIP(String host){
        if(host==null){
            return null;
        }
        try{
        	InetSocketAddress isa = new InetSocketAddress(host, 0);
        	if (isa.getAddress() == null) {
        		return null;
        	}
        	return isa.getAddress().getHostAddress(); 
        }catch(Exception er){
            LOGGER.log(Level.SEVERE, "Error in resolving IP.." + er);
            return null;
        }
    }
	
	/**
	 * Merges val2 into a comma-separated list: a null, "null" or "NA" val1 yields val2, a val2
	 * already present leaves val1 as is, otherwise ",val2" is appended, e.g. "a, b" with "c" gives
	 * "a, b,c"; an exception yields "NA".
	 */
	private String checkValueAlreadyExists(String val1,String val2){
		List list = new ArrayList();
		String result = "NA";
		try{
			if(val1 == null || val1.equals("null") || val1.equals("NA")){
			result = val2;
			}
			else{
			list = Arrays.asList(val1.split("\\s*,\\s*"));
			result = (list.contains(val2))?val1:val1.concat(",").concat(val2);
			}
		}
		catch(Exception e){
			LOGGER.log(Level.SEVERE,"@@@ Exception in NCMInterfaceDetails -> checkValueAlreadyExists @@@",e);
		}
		return result;
	}
 
    /**
     * Removes every interface row of the resource; failure is logged and reported as false rather
     * than thrown, so callers carry on.
     */
    private boolean removeInterfaceDetailsForResource(Long resID) throws Exception {
        try{
        	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        	Criteria cri= new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resID, 0);
        	persistence.delete(cri);//deleting row based on resource id
        	return true;
        }catch(Exception e){
        	LOGGER.log(Level.SEVERE,"@@@ Exception in removeInterfaceDetailsForResource ...",e);
        	return false;
        }
    }
    
    /**
     * 1 gives "Up", 2 "Down", 3 "Testing"; any other value gives an empty string.
     */
    private static String formatAdminOperStatus(int oidvalue) throws Exception {
    	 String status = "";
         try {
             if(oidvalue == 1) {
                 status = "Up";
             }
             else if(oidvalue == 2) {
            	 status = "Down";
             }
             else if(oidvalue == 3) {
            	 status = "Testing";
             }
         }catch(Exception e){
         	LOGGER.log(Level.SEVERE,"@@@ Exception in formatAdminOperStatus ...",e);
         }
         return status;
    }
    
    /**
     * The unit is chosen from the digit count of the integer part: 100000000 has 9 digits, is
     * divided by 1e6 and gives "100 Mbps"; 1544000 gives "1.544 Mbps"; values under 1000 get a
     * trailing space and no unit.
     */
    public static String convertIFSpeedValue(double num) {
		// Negative speeds are treated as 0
		if (num < 0) {
			num = 0;
		}
		Double numObj = new Double(num);
		long numLong = numObj.longValue();
		String numStr = Long.toString(numLong);
		int numOfDigs = numStr.length();
		if (numOfDigs > 9) {
			return roundOff(num, 1e9) + " Gbps";
		} else if (numOfDigs > 6) {
			return roundOff(num, 1e6) + " Mbps";
		} else if (numOfDigs > 3) {
			return roundOff(num, 1e3) + " Kbps";
		} else {
			return roundOff(num) + " ";
		}
	}
    
    public static String roundOff(double num, double div) {
		return roundOff(num / div);
	}

	public static String roundOff(double num) {
		DecimalFormat formatter = new DecimalFormat("0.000", new DecimalFormatSymbols(Locale.ENGLISH));
		// Truncates to three decimals rather than rounding: 1.5449 becomes 1544.9, then 1544, then
		// 1.544.
		Double dValue = new Double((formatter.format((long) (num * 1e3) / 1e3)));
		return removeDotZero(dValue);
	}

	/**
	 * A whole value drops its fraction, e.g. 100.0 gives "100" while 1.544 stays "1.544".
	 */
	public static String removeDotZero(Double num) {
		long lValue = num.longValue();
		double dValue = num;
		if (lValue == dValue) {
			return lValue + "";
		} else {
			return dValue + "";
		}
	}
	
}
