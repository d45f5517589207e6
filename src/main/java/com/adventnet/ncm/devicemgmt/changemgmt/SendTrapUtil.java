/*
 * Builds and sends SNMP trap PDUs to a given host and port, either for configuration change events
 * or for failed operations. A lazily created shared instance exposes sendConfigChangeTrap, which
 * passes null for the three failure-only fields of sendTrap. sendTrap chooses the trap kind by
 * whether configType is null. A non-null configType gives change-event varbinds that include the
 * current version ID and a previous version ID looked up through persistence. A null configType
 * gives failure varbinds that carry the operation type, message and audit ID. Every PDU begins
 * with a fixed sysUpTime varbind and a snmpTrapOID varbind naming its kind.
 */
package com.adventnet.ncm.devicemgmt.changemgmt;

import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.versioning.utils.SelectQueryUtils;
import com.adventnet.persistence.Persistence;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SendTrapUtil {

	private static Logger logger = Logger.getLogger(SendTrapUtil.class.getName());
	
	// sysUpTime
	private static final String SYS_UP_TIME_OID = ".1.3.6.1.2.1.1.3.0";
	/**
	 * The same fixed uptime value is sent in every trap.
	 */
	private static final String SYS_UP_TIME_VALUE = "1000";
	
	// snmpTrapOID
	private static final String ENTERPRISE_OID = ".1.3.6.1.6.3.1.1.4.1.0";
	/**
	 * This value is placed under snmpTrapOID for change-event traps, and the next one for failure
	 * traps.
	 */
	private static final String CONFIG_CHANGE_EVENT_TRAP_ENTERPRISE = ".1.3.6.1.4.1.2162.100.4.1.2.1";
	private static final String CONFIG_BACKUP_TRAP_ENTERPRISE = ".1.3.6.1.4.1.2162.100.4.1.2.2";
	
	/**
	 * These OIDs label the varbinds of the change-event trap.
	 */
	private static final String CHANGE_EVENT_DEVICE_NAME_OID = ".1.3.6.1.4.1.2162.100.4.1.1.1";
	private static final String CHANGE_EVENT_IP_ADDR_OID = ".1.3.6.1.4.1.2162.100.4.1.1.2";
	private static final String CHANGE_EVENT_CONFIG_TYPE_OID = ".1.3.6.1.4.1.2162.100.4.1.1.3";
	private static final String CHANGE_EVENT_CHANGED_BY_OID = ".1.3.6.1.4.1.2162.100.4.1.1.4";
	private static final String CHANGE_EVENT_VERSION_OID = ".1.3.6.1.4.1.2162.100.4.1.1.5";
	private static final String CHANGE_EVENT_PREV_VERSION_OID = ".1.3.6.1.4.1.2162.100.4.1.1.6";
	
	/**
	 * These OIDs label the varbinds of the operation-failure trap.
	 */
	private static final String FAILED_DEVICE_NAME_OID = ".1.3.6.1.4.1.2162.100.4.1.3.1";
	private static final String FAILED_DEVICE_IP_ADDR_OID = ".1.3.6.1.4.1.2162.100.4.1.3.2";
	private static final String FAILED_OPERATION_TYPE_OID = ".1.3.6.1.4.1.2162.100.4.1.3.3";
	private static final String FAILED_OPERATION_MSG_OID = ".1.3.6.1.4.1.2162.100.4.1.3.4";
	private static final String FAILED_OPERATION_AUDIT_ID_OID = ".1.3.6.1.4.1.2162.100.4.1.3.5";
	
	/**
	 * Holds the shared instance that getInstance creates.
	 */
	private static SendTrapUtil sendTrapUtil = null;
	
	private SendTrapUtil(){
	}
	
	public static SendTrapUtil getInstance(){
		// The first call creates the instance, and later calls return the same one.
		if(sendTrapUtil == null){
			sendTrapUtil = new SendTrapUtil();
		}
		return sendTrapUtil;
	}
	
	/**
	 * configType must be non-null for a change-event trap to be built, and currVersionId must be
	 * non-null because its toString is called.
	 */
	public void sendConfigChangeTrap(String hostName, int port,
			String community, String deviceName, String deviceIpAddress,
			String configType, String changedBy, String changeTypeString, Long currVersionId, Long fileId) throws Exception {
		
		logger.log(Level.FINEST,"sendConfigChangeTrap called with ", hostName);
		
		try {
			// Leaving the audit ID, operation type and message null sends sendTrap down the
			// change-event branch whenever configType is non-null.
			sendTrap(hostName, port, community, deviceName, deviceIpAddress, configType, changedBy, changeTypeString, currVersionId, fileId, null, null, null);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while sending config change event trap", e);
			throw e;
		}
	}

	/**
	 * Which arguments are used depends on the branch: change events use configType through fileId,
	 * and failures use the last three.
	 */
	public void sendTrap(String hostName, int port,
			String community, String deviceName, String deviceIpAddress,
			String configType, String changedBy, String changeTypeString, Long currVersionId, Long fileId,
			Object operationAuditId , String operationType, String message) throws Exception {

		logger.log(Level.FINEST,"sendTrap called with ", hostName);
		
		try {
			logger.finest("Creating session and PDU");
			// A named session is fetched and then given this call's community and UDP target, so
			// every send sets both again before use.
			SnmpSession session = OPMSnmpAPIUtil.getInstance().getSnmpSession("NCMSnmpSession");
			session.setVersion(1);
			session.setCommunity(community);
			UDPProtocolOptions udpOpt = new UDPProtocolOptions(hostName,port);
			session.setProtocolOptions(udpOpt);
			
			SnmpPDU pdu = new SnmpPDU();
			pdu.setCommand((byte) -89);
			pdu.setAgentAddr(deviceIpAddress);
			
			logger.finest("Adding varbind for sysUpTime");
			SnmpOID oid = new SnmpOID(SYS_UP_TIME_OID);
			SnmpVar var = null;
			// If the uptime variable cannot be created, the error is logged at INFO and a binding
			// is still added with a null variable.
			try
			{
				var = SnmpVar.createVariable(SYS_UP_TIME_VALUE,
						(byte) 67);
			}
			catch (SnmpException e)
			{
				logger.log(Level.INFO, "Exception while creating SnmpVar for Timeticks", e);
			}
			SnmpVarBind varbind = new SnmpVarBind(oid, var);
			pdu.addVariableBinding(varbind);
			
			logger.finest("Adding varbind for SnmpTrapOid");
			
			// For example, a non-null configType such as "running" yields a change-event trap,
			// while null yields a failure trap.
			if (configType != null) { // config change event trap
				oid = new SnmpOID(ENTERPRISE_OID);
				var = SnmpVar.createVariable(CONFIG_CHANGE_EVENT_TRAP_ENTERPRISE,
						(byte) 6);
				varbind = new SnmpVarBind(oid, var);
				pdu.addVariableBinding(varbind);
				
				logger.finest("Adding changeEventInfo varbinds");
				SnmpOID deviceNameOID = new SnmpOID(CHANGE_EVENT_DEVICE_NAME_OID);
				SnmpVar deviceNameVar = SnmpVar.createVariable(deviceName, (byte) 4);
				varbind = new SnmpVarBind(deviceNameOID,deviceNameVar);
				pdu.addVariableBinding(varbind);

				SnmpOID ipAddrOID = new SnmpOID(CHANGE_EVENT_IP_ADDR_OID);
				SnmpVar ipAddrVar = SnmpVar.createVariable(deviceIpAddress, (byte) 64);
				varbind = new SnmpVarBind(ipAddrOID,ipAddrVar);
				pdu.addVariableBinding(varbind);

				SnmpOID configTypeOID = new SnmpOID(CHANGE_EVENT_CONFIG_TYPE_OID);
				SnmpVar configTypeVar = SnmpVar.createVariable(configType, (byte) 4);
				varbind = new SnmpVarBind(configTypeOID,configTypeVar);
				pdu.addVariableBinding(varbind);

				SnmpOID changedByOID = new SnmpOID(CHANGE_EVENT_CHANGED_BY_OID);
				SnmpVar changedByVar = SnmpVar.createVariable(changedBy, (byte) 4);
				varbind = new SnmpVarBind(changedByOID,changedByVar);
				pdu.addVariableBinding(varbind);

				SnmpOID versionidOID = new SnmpOID(CHANGE_EVENT_VERSION_OID);
				// The version ID is sent as its decimal string, e.g. 42 becomes "42".
				SnmpVar versionidVar = SnmpVar.createVariable(currVersionId.toString(), (byte) 2);
				varbind = new SnmpVarBind(versionidOID,versionidVar);
				pdu.addVariableBinding(varbind);
				// This extra varbind is added only when a change type string is given.
				if(changeTypeString !=null){
					SnmpOID changeTypeOID = new SnmpOID(CHANGE_EVENT_VERSION_OID);
					SnmpVar changeTypeVar = SnmpVar.createVariable(changeTypeString.toString(), (byte) 4);
					varbind = new SnmpVarBind(changeTypeOID,changeTypeVar);
					pdu.addVariableBinding(varbind);
				}
				
				Persistence persistence = NCMLookupUtil.getInstance()
						.getPersistence();
				
				// The previous version is looked up from the current version ID through a
				// persistence handle fetched on each call.
				Long prevVersionNo= SelectQueryUtils.getInstance(persistence)
				        .getPreviousVersionId(currVersionId);
				
				SnmpOID prev_versionidOID = new SnmpOID(CHANGE_EVENT_PREV_VERSION_OID);
				// prevVersionNo must be non-null here, since its toString is called.
				SnmpVar prev_versionidVar = SnmpVar.createVariable(prevVersionNo.toString(), (byte) 2);
				varbind = new SnmpVarBind(prev_versionidOID,prev_versionidVar);
				pdu.addVariableBinding(varbind);
			}
			else { // operation failure trap
				oid = new SnmpOID(ENTERPRISE_OID);
				var = SnmpVar.createVariable(CONFIG_BACKUP_TRAP_ENTERPRISE,
						(byte) 6);
				varbind = new SnmpVarBind(oid, var);
				pdu.addVariableBinding(varbind);
				
				SnmpOID deviceNameOID = new SnmpOID(FAILED_DEVICE_NAME_OID);
				SnmpVar deviceNameVar = SnmpVar.createVariable(deviceName, (byte) 4);
				varbind = new SnmpVarBind(deviceNameOID,deviceNameVar);
				pdu.addVariableBinding(varbind);
				
				SnmpOID ipAddrOID = new SnmpOID(FAILED_DEVICE_IP_ADDR_OID);
				SnmpVar ipAddrVar = SnmpVar.createVariable(deviceIpAddress, (byte) 64);
				varbind = new SnmpVarBind(ipAddrOID,ipAddrVar);
				pdu.addVariableBinding(varbind);
				
				SnmpOID operationTypeOID = new SnmpOID(FAILED_OPERATION_TYPE_OID);
				SnmpVar operationTypeVar = SnmpVar.createVariable(operationType, (byte) 4);
				varbind = new SnmpVarBind(operationTypeOID,operationTypeVar);
				pdu.addVariableBinding(varbind);
				
				SnmpOID messageOID = new SnmpOID(FAILED_OPERATION_MSG_OID);
				SnmpVar messageVar = SnmpVar.createVariable(message, (byte) 4);
				varbind = new SnmpVarBind(messageOID,messageVar);
				pdu.addVariableBinding(varbind);
				
				SnmpOID operationAuditIdOID = new SnmpOID(FAILED_OPERATION_AUDIT_ID_OID);
				// String.valueOf accepts any object, so a null audit ID is sent as the text
				// "null".
				SnmpVar operationAuditIdVar = SnmpVar.createVariable(String.valueOf(operationAuditId), (byte) 4);
				varbind = new SnmpVarBind(operationAuditIdOID,operationAuditIdVar);
				pdu.addVariableBinding(varbind);
			}
			
			
			logger.finest("Sending Trap PDU "+pdu);
			session.send(pdu);
		}
		catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while sending config change event trap", e);
			throw e;
		}

	
	}
}
