/*
 * Picks a vendor-specific VLAN retriever by reflection, turns a stored SNMP credential map into an
 * SnmpDevice, builds SnmpTarget objects from such devices, and walks OID subtrees into string
 * maps. The vendor-to-class table is static but is filled only by the private constructor, which
 * runs once through getInstance. A typical path starts with a credential map that becomes an
 * SnmpDevice, which getSnmpTarget or getVlanSnmpTarget turns into a target. isVlanMibImplemented
 * then probes a subtree, and getOidResultMap or getBulkResultMap collects its rows. The GETBULK
 * paging in getBulkResultMap relies on getCollectedRowCount to size each batch and on
 * addToResultMap to key each row.
 */
package com.adventnet.ncm.vlan;

import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.SNMPUtil;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.manageengine.opmanager.server.util.SnmpDevice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMVlanUtil {

    /**
     * Declared volatile so that a thread passing the unsynchronized null check in getInstance sees
     * a fully constructed instance.
     */
    private static volatile NCMVlanUtil util = null;
    /**
     * Maps a vendor name, matched exactly and case-sensitively, to the fully qualified class name
     * of its retriever; the "DEFAULT" key is the fallback used by getVlanRetriever.
     */
    private static final Map<String, String> VLANRETRIERVERS =  new HashMap<String, String>();

    private static final Logger LOGGER = Logger.getLogger(NCMVlanUtil.class.getName());

    public static NCMVlanUtil getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check inside it stops two racing threads from each building one.
        if (util == null) {
            synchronized(NCMVlanUtil.class) {
                util = util == null ? new NCMVlanUtil(): util;
            }
        }
        return util;
    }

    private NCMVlanUtil(){
        VLANRETRIERVERS.put("DEFAULT", "com.adventnet.ncm.vlan.NCMDefaultVlanRetriever");
        VLANRETRIERVERS.put("Cisco", "com.adventnet.ncm.vlan.NCMCiscoVlanRetriever");
        VLANRETRIERVERS.put("Force10 Networks", "com.adventnet.ncm.vlan.NCMForce10VlanRetriever");
        VLANRETRIERVERS.put("3Com", "com.adventnet.ncm.vlan.NCM3ComVlanRetriever");
        Collections.unmodifiableMap(VLANRETRIERVERS);
    }
    /**
     * Looks up the retriever class for the vendor, falling back to the DEFAULT entry for an
     * unknown or null vendor, and instantiates it through a constructor that takes the discovery
     * params.
     */
    public NCMVlanRetriever getVlanRetriever(String vendorName, NCMVlanDiscoveryParams params){
        try {
            String className = VLANRETRIERVERS.get(vendorName);
            if(className==null){
                className = VLANRETRIERVERS.get("DEFAULT");
            }
            Object obj[] = new Object[1];
            obj[0] = params;
            Class cArgs[] = new Class[1];
            cArgs[0] = NCMVlanDiscoveryParams.class;
            // The named class must be loadable and must declare a public constructor taking
            // NCMVlanDiscoveryParams, and the cast requires it to be an NCMVlanRetriever; any of
            // these failing ends in the catch below.
            Class classObject = Class.forName(className);
            return (NCMVlanRetriever) classObject.getConstructor(cArgs).newInstance(obj);
        }
        catch(Exception ex) {
            // Every failure is logged and turned into a null return, so callers must check for
            // null before use.
            LOGGER.log(Level.SEVERE,"VlanUtil: Error Occurred while getting Vlan Retriever  : ",ex);
        }
        return null;
    }
    /**
     * Builds an SnmpDevice from the credential map and returns it only if a GET on the supplied
     * target answers; an exception or a null answer yields null.
     */
    public SnmpDevice getVlanSnmpDevice(String switchAddress, Map credentialDetails, SnmpTarget ncmSnmpTarget) throws Exception{
        try {
            SnmpDevice snmpDevice = new SnmpDevice();
            String profileName = (String)credentialDetails.get("profileName");
            String snmpType = (String)credentialDetails.get("snmpType");
            snmpDevice.setName(profileName);
            snmpDevice.setTargetHost(switchAddress);

            // The port value may be any object, so it is read through toString before parsing; a
            // missing port throws here and the catch returns null.
            snmpDevice.setTargetPort(Integer.parseInt(credentialDetails.get("port").toString()));

            snmpDevice.setTimeout(5);
            snmpDevice.setRetries(1);
            // Any snmpType other than "3" gets version 1 with a community string; a null snmpType
            // throws and ends in the catch.
            if(!snmpType.equals("3")) {
                snmpDevice.setVersion(1);
                snmpDevice.setCommunity((String)credentialDetails.get("community"));
            }
            else {
                snmpDevice.setVersion(3);
                snmpDevice.setUserName((String)credentialDetails.get("userName"));
                snmpDevice.setContextName((String)credentialDetails.get("contextName"));
                if(credentialDetails.get("authProtocol") != null) {
                    String authProtocol = (String)credentialDetails.get("authProtocol");
                    // Both the protocol name and its numeric string are accepted, so "SHA" and
                    // "22" set the same value; an unrecognised string falls through to 20.
                    if(authProtocol.equals("MD5") || authProtocol.equals("21")){
                        snmpDevice.setAuthProtocol(21);
                    }else if(authProtocol.equals("SHA") || authProtocol.equals("22")){
                        snmpDevice.setAuthProtocol(22);
                    }else if(authProtocol.equals("SHA-256") || authProtocol.equals("23")){
                        snmpDevice.setAuthProtocol(23);
                    }else if(authProtocol.equals("SHA-512") || authProtocol.equals("24")){
                        snmpDevice.setAuthProtocol(24);
                    }else{
                        snmpDevice.setAuthProtocol(20);
                    }
                    snmpDevice.setAuthPassword((String)credentialDetails.get("authPassword"));
                    if (credentialDetails.get("privProtocol") != null) {
                        String privProtocol = (String)credentialDetails.get("privProtocol");
                        // An unrecognised privacy string sets no privacy protocol, but the privacy
                        // password and security level 3 are still applied.
                        if(privProtocol.equals("50") || privProtocol.equals("DES")){
                            snmpDevice.setPrivProtocol(50);
                        }else if(privProtocol.equals("49") || privProtocol.equals("AES 128")){
                            snmpDevice.setPrivProtocol(49);
                        }else if(privProtocol.equals("48") || privProtocol.equals("AES 192")){
                            snmpDevice.setPrivProtocol(48);
                        }else if(privProtocol.equals("47") || privProtocol.equals("AES 256")){
                            snmpDevice.setPrivProtocol(47);
                        }
                        snmpDevice.setPrivPassword((String)credentialDetails.get("privPassword"));
                        // The security level follows which settings are present: 3 with both
                        // authProtocol and privProtocol, 1 with authProtocol only, and 0 when
                        // authProtocol is absent.
                        snmpDevice.setSecurityLevel(new Integer(3).byteValue());
                    }
                    else {
                    	snmpDevice.setSecurityLevel(new Integer(1).byteValue());
                    }
                }
                else {
                	snmpDevice.setSecurityLevel(new Integer(0).byteValue());
                }
            }
            // The probe runs on the target passed in as already configured; the device built above
            // is not applied to it, and it is returned only when this GET yields a non-null
            // result.
            ncmSnmpTarget.setObjectID(".1.3.6.1.2.1.1.2.0");
            String result = ncmSnmpTarget.snmpGet();
            if (result == null) {
                return null;
            }
            return snmpDevice;
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE,"@@@ Exception in getVlanSNMPDevice ",e);
        }
        return null;
    }

    /**
     * Performs the same steps as getVlanSnmpDevice with its arguments in a different order, so any
     * change to the credential mapping should be made in both methods.
     */
    public SnmpDevice getVlanSnmpTarget(SnmpTarget target,String ipAddress, Map credentialDetails) throws Exception{
        try {
           SnmpDevice snmpDevice = new SnmpDevice();
            String profileName = (String)credentialDetails.get("profileName");
            String snmpType = (String)credentialDetails.get("snmpType");
            snmpDevice.setName(profileName);
            snmpDevice.setTargetHost(ipAddress);
            snmpDevice.setTargetPort(Integer.parseInt(credentialDetails.get("port").toString()));
            snmpDevice.setTimeout(5);
            snmpDevice.setRetries(1);
            if(!snmpType.equals("3")) {
                snmpDevice.setVersion(1);
                snmpDevice.setCommunity((String)credentialDetails.get("community"));
            }
            else {
                snmpDevice.setVersion(3);
                snmpDevice.setUserName((String)credentialDetails.get("userName"));
                snmpDevice.setContextName((String)credentialDetails.get("contextName"));
                if(credentialDetails.get("authProtocol") != null) {
                    String authProtocol = (String)credentialDetails.get("authProtocol");
                    if(authProtocol.equals("MD5") || authProtocol.equals("21")){
                        snmpDevice.setAuthProtocol(21);
                    }else if(authProtocol.equals("SHA") || authProtocol.equals("22")){
                        snmpDevice.setAuthProtocol(22);
                    }else if(authProtocol.equals("SHA-256") || authProtocol.equals("23")){
                        snmpDevice.setAuthProtocol(23);
                    }else if(authProtocol.equals("SHA-512") || authProtocol.equals("24")){
                        snmpDevice.setAuthProtocol(24);
                    }else{
                        snmpDevice.setAuthProtocol(20);
                    }
                    snmpDevice.setAuthPassword((String)credentialDetails.get("authPassword"));
                    if (credentialDetails.get("privProtocol") != null) {
                        String privProtocol = (String)credentialDetails.get("privProtocol");
                        if(privProtocol.equals("50") || privProtocol.equals("DES")){
                            snmpDevice.setPrivProtocol(50);
                        }else if(privProtocol.equals("49") || privProtocol.equals("AES 128")){
                            snmpDevice.setPrivProtocol(49);
                        }else if(privProtocol.equals("48") || privProtocol.equals("AES 192")){
                            snmpDevice.setPrivProtocol(48);
                        }else if(privProtocol.equals("47") || privProtocol.equals("AES 256")){
                            snmpDevice.setPrivProtocol(47);
                        }
                        snmpDevice.setPrivPassword((String)credentialDetails.get("privPassword"));
                        snmpDevice.setSecurityLevel(new Integer(3).byteValue());
                    }
                    else {
                    	snmpDevice.setSecurityLevel(new Integer(1).byteValue());
                    }
                }
                else {
                	snmpDevice.setSecurityLevel(new Integer(0).byteValue());
                }
            }
            target.setObjectID(".1.3.6.1.2.1.1.2.0");
            String result = target.snmpGet();
            if (result == null) {
                return null;
            }
            return snmpDevice;
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE,"@@@ Exception in getVlanSNMPDevice ",e);
        }
        return null;
    }
     /**
      * Returns false only when a GETNEXT from the given OID yields no binding or lands outside
      * that OID's subtree.
      */
     public boolean isVlanMibImplemented(SnmpDevice snmpDevice, String oid) {
        NCMSnmpTarget ncmSnmpTarget = null;
        SNMPUtil ncmSnmpUtil = null;
        try {
             ncmSnmpUtil = SNMPUtil.getInstance();
             ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
             // Copies the device's connection and credential settings into the pooled target
             // before any request is sent.
             ncmSnmpUtil.getVlanSnmpTargetfromDevice(ncmSnmpTarget, snmpDevice);
             SnmpOID snmpOid = new SnmpOID(oid);
             ncmSnmpTarget.setSnmpOID(snmpOid);
             // GETNEXT returns the first object after the OID, so a result still under the OID
             // means the subtree has at least one instance.
             SnmpVarBind varbind  = ncmSnmpTarget.snmpGetNextVariableBinding();
             if(varbind  == null) {
                return Boolean.FALSE;
             }
             SnmpOID nextOID = varbind.getObjectID();
             if(!(SnmpTarget.isInSubTree(snmpOid, nextOID))) {
                 return Boolean.FALSE;
             }

        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE,"VlanUtil: Error Occurred while finding vlan implementation  : ",ex);
        }
        finally{
            // Resources are released in the finally block, so the target is freed on both the
            // false returns and the exception path.
            if(ncmSnmpTarget != null){
            ncmSnmpTarget.releaseResources();
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Copies host, port, timeout and retries from the device onto a new target, then sets
     * credentials according to the device version.
     */
    public SnmpTarget getSnmpTarget(SnmpDevice snmpDevice){
        SnmpTarget target = new SnmpTarget();
        target.setTargetHost(snmpDevice.getTargetHost());
        target.setTargetPort(snmpDevice.getTargetPort());
        target.setTimeout(snmpDevice.getTimeout());
        target.setRetries(snmpDevice.getRetries());
        target.setAttemptPartial(true);
        target.setAttemptComplete(true);
        // Versions 1 and 0 are passed through unchanged with the community string; any other
        // value, including 3, takes the v3 branch.
        if(snmpDevice.getVersion()==1)
        {
            target.setSnmpVersion(1);
            target.setCommunity(snmpDevice.getCommunity());
        }
        else if(snmpDevice.getVersion()==0)
        {
            target.setSnmpVersion(0);
            target.setCommunity(snmpDevice.getCommunity());
        }
        else
        {
            target.setV3DatabaseFlag(false);
            target.setSnmpVersion(3);
            target.setPrincipal(snmpDevice.getUserName());
            target.setContextName(snmpDevice.getContextName());
            target.setAuthProtocol(snmpDevice.getAuthProtocol());
            target.setAuthPassword(snmpDevice.getAuthPassword());
            target.setPrivProtocol(snmpDevice.getPrivProtocol());
            target.setPrivPassword(snmpDevice.getPrivPassword());
            boolean alreadyExists=false;

            // The return code only decides whether manage_v3_tables is called; any other code is
            // not acted on and appears only in the logged error code.
            int discoveryResult = target.create_v3_tables();
            // -3: the v3 entry is already present
            if(discoveryResult==-3)
            {
                target.manage_v3_tables();
                alreadyExists=true;
            }
            LOGGER.log(Level.SEVERE,"SnmpCommonUtil getSnmpTarget SNMP v3 alreadyExists ::::"+alreadyExists);
            LOGGER.log(Level.SEVERE,"SnmpCommonUtil getSnmpTarget SNMP v3 errorcode ::::"+target.getErrorCode());
        }
        return target;
    }

    /**
     * Delegates directly to getSnmpTarget and adds no behaviour of its own.
     */
    public SnmpTarget getVlanSnmpTarget(SnmpDevice snmpDevice){
        return getSnmpTarget(snmpDevice);
    }
    /**
     * Returns a map from OID to value for one subtree, using a full walk for a version 0 target
     * and GETBULK for every other version.
     */
    public Map<String,String>  getOidResultMap(SnmpTarget snmpTarget, String oid){
    	Map<String, String> portVsVlanIndex = new HashMap<String, String>();
        try {
            int version = snmpTarget.getSnmpVersion();
            snmpTarget.setObjectID(oid);
            // In this branch the keys are the full OID strings returned by snmpGetAllList, whereas
            // the bulk branch strips the root OID from each key, so the two branches produce
            // differently shaped keys.
            if(version == 0) {
                String[][] result = snmpTarget.snmpGetAllList();
                if (result == null ) {
                    return portVsVlanIndex;
                }
                for(int i=0; i<result.length; i++) {
                    // Rows whose OID or value is null are skipped rather than stored.
                    if((result[i][0] != null) && ((result[i][1] != null))) {
                        portVsVlanIndex.put(result[i][0], result[i][1]);
                    }
                }

            }
            else {
               portVsVlanIndex = getBulkResultMap(snmpTarget, new String[]{oid});
                            }
         }
        catch(Exception ex){
            // On an exception the map built so far is returned; in the bulk branch that is the
            // empty initial map, because the assignment never completes.
            ex.printStackTrace();
        }
        return portVsVlanIndex;
    }

    // Walks the subtrees with GETBULK until the last OID leaves its subtree or an error occurs
    public Map<String,String>  getBulkResultMap(SnmpTarget snmpTarget, String[] oidList){
    	// Each request asks for all listed columns, with up to 50 repetitions per column, so a
    	// batch holds at most 50 rows.
    	snmpTarget.setObjectIDList(oidList);
        snmpTarget.setMaxRepetitions(50);
        Map<String, String> resultMap = new HashMap<String , String>();
        String rootOIDs[] = oidList;
        // The index of the last column, whose bindings alone decide whether a row is kept and when
        // the walk stops.
        int lastOidLength = oidList.length - 1;
        lop:
        while(true){
            boolean isInSubTree = true;
            SnmpVarBind varBinds[][] = snmpTarget.snmpGetBulkVariableBindings();
            int maxLen = 0;
            // A null batch or a non-zero error code stops the walk, and the rows collected in
            // earlier rounds are kept.
            if(varBinds == null || snmpTarget.getErrorCode() != 0) {
                break lop;
            }
            // If all 50 rows of a batch are complete, this gives 49, so rows 0 to 48 are
            // processed; the next request starts after row 48, so row 49 is fetched again in the
            // following batch.
            maxLen = getCollectedRowCount(varBinds, oidList.length);
            if(maxLen == 0) {
                break lop;
            }
            // If the last binding of the last column is error-free and still inside its root, the
            // whole batch is kept. The next round then restarts from each column's last OID.
            SnmpVarBind lastVarBind = varBinds[lastOidLength][maxLen - 1];
            String lastOidToCheck = rootOIDs[lastOidLength];
            if(lastVarBind.getErrindex() == 0) {
                SnmpOID lastOID = varBinds[lastOidLength][maxLen - 1].getObjectID();
                if(SnmpTarget.isInSubTree(new SnmpOID(rootOIDs[lastOidLength]), lastOID)){
                    for(int i = 0; i < maxLen; i++){
                    	// Only column 0's OID and value are stored, and each key is cut relative
                    	// to the last root; with a single OID both refer to the same column.
                    	addToResultMap(resultMap, varBinds[0][i].getObjectID().toString(), varBinds[0][i].getVariable().toString(), lastOidToCheck);
                    }
                    // oidList keeps one entry per root OID, so lastOidLength and rootOIDs
                    // still match the columns of the next batch.
                    oidList = new String[rootOIDs.length];
                    for(int c = 0; c < oidList.length; c++){
                        // Each column restarts from its own last processed OID; for a single root
                        // ".1.2.3" whose row 48 is ".1.2.3.7", the next request begins at
                        // ".1.2.3.7".
                        oidList[c] = varBinds[c][maxLen - 1].getObjectID().toString();
                    }
                    snmpTarget.setObjectIDList(oidList);
                    continue lop;
                }
                else{
                    // The last binding has already left the subtree, so rows are kept up to the
                    // first one that is outside it or has an error, and the walk then stops.
                    for(int j = 0; j < maxLen; j++){
                        if(SnmpTarget.isInSubTree(new SnmpOID(rootOIDs[lastOidLength]), varBinds[lastOidLength][j].getObjectID()) && varBinds[lastOidLength][j].getErrindex()==0){
                        	addToResultMap(resultMap, varBinds[0][j].getObjectID().toString(), varBinds[0][j].getVariable().toString(), lastOidToCheck);
                        }
                        else{
                            isInSubTree = false;
                            break;
                        }
                    }
                }
            }
            else{
                // The last binding carries an error index, so the batch is scanned row by row with
                // the same stop rule as the branch above.
                for(int j = 0; j < maxLen; j++){
                    if(SnmpTarget.isInSubTree(new SnmpOID(rootOIDs[lastOidLength]), varBinds[lastOidLength][j].getObjectID()) && varBinds[lastOidLength][j].getErrindex()==0){
                    	addToResultMap(resultMap, varBinds[0][j].getObjectID().toString(), varBinds[0][j].getVariable().toString(), lastOidToCheck);
                    }
                    else{
                        isInSubTree = false;
                        break;
                    }
                }
            }
            if(!isInSubTree) {
                break lop;
            }
        }
        return resultMap;
    }
    
    /**
     * Strips everything up to and including the separator after the root OID from the key, then
     * stores the value, joining repeated keys with commas.
     */
    private void addToResultMap(Map<String, String> resultMap, String key, String value, String oid) {
    	// With root ".1.2.3" and key ".1.2.3.10.5", this index is 0 + 6 = 6, and the substring
    	// from 7 gives "10.5".
    	int keyIndex = key.indexOf(oid) + oid.length();
        key = key.substring(keyIndex+1);
        String val = resultMap.get(key);
        if(val != null) {
        	// A repeated key puts the newer value first: an existing "a" followed by a new "b" is
        	// stored as "b,a".
        	value = value + "," + val;
        }
        resultMap.put(key, value);
    }
    
    /**
     * Scans rows of column 0 until a row has a null binding in any column and returns one less
     * than that row's index, or the last index when every row is complete; with 50 complete rows
     * it returns 49, and with the first gap at row 5 it returns 4.
     */
    private int getCollectedRowCount(SnmpVarBind[][] varBinds, int noOfVarBinds){
        int maxLen = 0;
        for (int i = 0; i < varBinds[0].length; i++) {
            try {
                maxLen = i;
                boolean nullVarBindFound = false;
                for(int cnt = 0; cnt<noOfVarBinds; cnt++) {
                    if(varBinds[cnt][i] == null) {
                        nullVarBindFound = true;
                        break;
                    }
                }
                if(nullVarBindFound) {
                    maxLen--;
                    break;
                }
            }
            catch (Exception ex) {
                maxLen--;
                break;
            }
        }
        return maxLen;
    }
    /**
     * Maps row status codes 1 to 6 to their names, and any other value to "unknown".
     */
    public String getVlanRowStatus(int vlanRowStatus) {
    	switch(vlanRowStatus) {
    		case 1:
    			return "active";
    		case 2:
    			return "notInService";
    		case 3:
    			return "notReady";
    		case 4:
    			return "createAndGo";
    		case 5:
    			return "createAndWait";
    		case 6:
    			return "destroy";
    	}
    	return "unknown";
    }

}
