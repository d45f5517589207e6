package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.fa.server.api.FWAUserTracker;
import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.deviceconfig.util.DiscoveryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpSession;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler
{
	private static final Logger EXPORT_FLOW_LOGGER = Logger.getLogger("com.adventnet.netflow.exportflow");

	public void directFlowExport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

		// The page attribute is set before the export runs, so it is already on the request while
		// that export is handled.
		params.request.setAttribute("RequestPage", "FlowExport");
		Map resultMap = flowExportThroughSSH(params);
		params.resp.sendMapResponse(params, resultMap);
	}

	public void directSendSyslogs(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The usage counter is incremented before the export, so it counts every call, including
		// calls that later fail.
		FWAUserTracker.getInstance().addOrIncrementFWAClientStatistics("add_firewall_execute_configlet");
		Map result = flowExportThroughSSH(params);
		params.resp.sendMapResponse(params, result);


	}

	private HashMap snmpDeviceDetails( Map params)
	{
		HashMap hashMap = new HashMap();
		SnmpTarget snmpTarget = null;
		boolean isSuccess = true ;
		String  statusMsg = "SysObjectId and System Description fetched successfully" ;
		try
		{
			String hostname = (String) params.get("hostname");
			if (hostname != null) {
				String port = (String) params.get("port");
				String ver_type = (String) params.get("VER_TYPE");
				SnmpSession snmpSession = OPMSnmpAPIUtil.getInstance().getSnmpSession("NCMSnmpSession");
				snmpTarget = new SnmpTarget(snmpSession, new MibOperations());
				snmpTarget.setTargetHost(hostname);
				snmpTarget.setTargetPort(Integer.parseInt(port));
				if (ver_type != null && ver_type.equalsIgnoreCase("3") ) {
					//This is for snmp v3
					String userName = (String) params.get("userName");
					String contextName = (String) params.get("contextName");
					String authProtocol = (String) params.get("authProtocol");
					String authPassword = (String) params.get("authPassword");
					String privProtocol = (String) params.get("privProtocol");
					String privPassword = (String) params.get("privPassword");
					snmpTarget.setSnmpVersion(3);
					snmpTarget.setPrincipal(userName);
					if (contextName != null) {
						snmpTarget.setContextName(contextName);
					}
					if (authProtocol != null) {
						// An auth protocol of "none" or "20" skips both the auth and the priv
						// settings. Privacy is only ever configured together with authentication.
						if(!(authProtocol.equalsIgnoreCase("none") || authProtocol.equalsIgnoreCase("20"))){
							snmpTarget.setAuthPassword(authPassword);
							// Each protocol is accepted by name or by its numeric code. For an
							// unrecognised value, the password is set but the protocol is left
							// unchanged.
							if (authProtocol.equalsIgnoreCase("MD5") || authProtocol.equalsIgnoreCase("21")) {
								snmpTarget.setAuthProtocol(21);
							} else if (authProtocol.equalsIgnoreCase("SHA") || authProtocol.equalsIgnoreCase("22")) {
								snmpTarget.setAuthProtocol(22);
							} else if (authProtocol.equalsIgnoreCase("SHA-256") || authProtocol.equalsIgnoreCase("23")) {
								snmpTarget.setAuthProtocol(23);
							} else if (authProtocol.equalsIgnoreCase("SHA-512") || authProtocol.equalsIgnoreCase("24")) {
								snmpTarget.setAuthProtocol(24);
							}

							if (privProtocol != null && !(privProtocol.equalsIgnoreCase("none") || privProtocol.equalsIgnoreCase("51"))) {
								snmpTarget.setPrivPassword(privPassword);
								if (privProtocol.equalsIgnoreCase("DES") || privProtocol.equalsIgnoreCase("50")) {
									snmpTarget.setPrivProtocol(50);
								} else if (privProtocol.equalsIgnoreCase("AES-128") || privProtocol.equalsIgnoreCase("49")) {
									snmpTarget.setPrivProtocol(49);
								} else if (privProtocol.equalsIgnoreCase("AES-192")) {
									snmpTarget.setPrivProtocol(48);
								} else if (privProtocol.equalsIgnoreCase("AES-256")) {
									snmpTarget.setPrivProtocol(47);
								}
							}
						}
					}
					String v3Debug = (String) params.get("snmpv3Debug");
					if (v3Debug != null && v3Debug.equals("true")) {
						snmpTarget.setDebug(true);
					}
					int discoveryResult = snmpTarget.create_v3_tables();
					boolean alreadyExists = false;
					// A result of -3 means an engine table entry already exists for this target.
					// It is managed instead of created, and that case is not treated as a failure
					// on its own.
					if (discoveryResult == -3) {
						//v3 table entry already exists, so manage it instead.
						snmpTarget.manage_v3_tables();
						alreadyExists = true;
					}
					// The check parses as (!alreadyExists && discoveryResult < 0) || errorCode !=
					// -1, so even after manage_v3_tables succeeds on the -3 path, any error code
					// other than -1 still marks the request as failed.
					if(!alreadyExists && discoveryResult < 0 || snmpTarget.getErrorCode() != -1)
					{
						int errorcode = snmpTarget.getErrorCode();
						// This stays "NoError" when the error code matches none of the listed
						// values. The raw code and result are still returned beside it.
						String errorString = "NoError";
						if(errorcode == 51){errorString = NmsUtil.GetString("webclient.admin.devicetype.discoveryfailed"); }
						else if(errorcode == 52){errorString = NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed"); }
						else if(errorcode == 48){errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectauthprotocol");}
						else if(errorcode == 49){errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectprivprotocol");}
						else if(errorcode == 47){errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectengineid");}
						else if(errorcode == 46){errorString = NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed");}
						else if(errorcode == 44){errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectsecuritylevel");}
						EXPORT_FLOW_LOGGER.log(Level.SEVERE, "Error while creating or managing snmp v3 engine tables");
						EXPORT_FLOW_LOGGER.log(Level.SEVERE, "Engine Table Result is : " + discoveryResult + " Engine Table Error Code is : " + snmpTarget.getErrorCode() + " Engine Table Error String is : " + snmpTarget.getErrorString());
						isSuccess = false ;
						statusMsg = "Error while fetching SysObjectId and System Description" ;
						hashMap.put("engineTableError", errorString);
						hashMap.put("engineTableErrorCode", snmpTarget.getErrorCode());
						hashMap.put("engineTableResult", discoveryResult);
					}
				} else {
					//This is for snmp v1/v2
					String community = (String) params.get("community");
					snmpTarget.setCommunity(community);
					String timeout = (String) params.get("timeout");
					// Integer.parseInt throws on a null or non-numeric timeout, retries or port.
					// The outer catch then reports failure with the generic status message.
					snmpTarget.setTimeout(Integer.parseInt(timeout));

					String retries = (String) params.get("retries");
					snmpTarget.setRetries(Integer.parseInt(retries));
					// A version of "1" maps to 0. Any other value, including null, maps to 1. Only
					// "3" reaches the v3 branch above.
					int versionId = (ver_type != null && ver_type.equalsIgnoreCase("1")) ? 0 : 1;
					snmpTarget.setSnmpVersion(versionId);

					hashMap.put("HOST", hostname);
					hashMap.put("COMMUNITY", community);
					hashMap.put("TIMEOUT", timeout);
					hashMap.put("RETRIES", retries);
					hashMap.put("PORT", port);
				}
				if(isSuccess) {
					// The order is fixed: index 0 is sysDescr and index 1 is sysObjectID. The code
					// below reads the array by those positions.
					String[] oids = {".1.3.6.1.2.1.1.1.0", ".1.3.6.1.2.1.1.2.0"};
					snmpTarget.setObjectIDList(oids);
					String[] snmpGetArr = snmpTarget.snmpGetList();
					// Both values must come back. A missing or partial reply is reported as a
					// fetch error, and no interface data is collected.
					if (snmpGetArr != null && snmpGetArr.length == 2) {
						String devType = null;
						List resultList = getDeviceTypeForSysOID(snmpGetArr[1]);
						hashMap.put("Details",resultList);

						if(resultList != null){
							// Only the first matching template row decides devType. If no template
							// matches the OID, devType stays null and the request is flagged as
							// unsuccessful, but the SNMP details are still returned.
							Map<String,String> map = (Map<String,String>)resultList.get(0);
							if(map != null){
								devType = map.get("DeviceTemplateName");
							}
						}
						if (devType == null ){
							isSuccess = false ;
							statusMsg = "Unable to fetch configlets for the device" ;
						}


						hashMap.put("devType", devType);
						hashMap.put("OID", snmpGetArr[1]);
						hashMap.put("SysDescr", snmpGetArr[0]);
						hashMap.put("SHOW_RESULT", true);
					/*Map each interface description to its IP address and
					find the interface that holds the given hostname.*/
						snmpTarget.setObjectID(".1.3.6.1.2.1.4.20.1.1");
						// ip and index are read from the same address table, so row j of each
						// refers to the same entry. allIndex and allDesc are read from the
						// interface table and are paired the same way by row i.
						String[][] ip = snmpTarget.snmpGetAllList();

						snmpTarget.setObjectID(".1.3.6.1.2.1.4.20.1.2");
						String[][] index = snmpTarget.snmpGetAllList();

						snmpTarget.setObjectID(".1.3.6.1.2.1.2.2.1.1");
						String[][] allIndex = snmpTarget.snmpGetAllList();

						snmpTarget.setObjectID(".1.3.6.1.2.1.2.2.1.2");
						String[][] allDesc = snmpTarget.snmpGetAllList();

						HashMap<String, String> interfaceNames = new HashMap<String, String>();
						String selIntf = null;

						if(allIndex != null ) {
							if(index != null) {
								for (int i = 0; i < allIndex.length; i++) {
									if (!interfaceNames.containsKey(allDesc[i][0])) {
										// Interfaces with no address still appear, mapped to null.
										// An interface with several addresses keeps the last one
										// found.
										interfaceNames.put(allDesc[i][0], null);
									}

									for (int j = 0; j < index.length; j++) {
										if (allIndex[i][0].equals(index[j][0])) {
											interfaceNames.put(allDesc[i][0], ip[j][0]);
											// The match is a case-insensitive string comparison
											// against the hostname as given. A hostname entered as
											// a DNS name will not match any interface address.
											if (ip[j][0].equalsIgnoreCase(hostname)) {
												selIntf = allDesc[i][0];
											}
										}
									}
								}
							}
						}
						hashMap.put("interfaceNames", interfaceNames);
						hashMap.put("selectedInterface", selIntf);
					} else {
						isSuccess = false ;
						statusMsg = "Error while fetching SysObjectId and System Description" ;
						EXPORT_FLOW_LOGGER.log(Level.SEVERE, "target.snmpGetList() is null and Error Code is : " + snmpTarget.getErrorCode() + " Error String is : " + snmpTarget.getErrorString());
					}
				}
			} else {
				// Without a hostname, no SNMP request is made. Only the stored discovery defaults
				// are returned, and isSuccess stays true.
				HashMap discDetails = DiscoveryUtil.getInstance().getDiscoverySettings();
				hashMap.put("COMMUNITY", discDetails.get("COMMUNITY"));
				hashMap.put("TIMEOUT", discDetails.get("TIMEOUT"));
				hashMap.put("RETRIES", discDetails.get("RETRIES"));
				hashMap.put("PORT", discDetails.get("PORT"));
			}
		} catch(Exception ex ) {
			isSuccess = false ;
			statusMsg = "Error while fetching SysObjectId and System Description" ;
			EXPORT_FLOW_LOGGER.log(Level.SEVERE, "Error while fetching SysObjectId and System Description");
			EXPORT_FLOW_LOGGER.log(Level.SEVERE, "Error Code is : " + snmpTarget.getErrorCode() + " Error String is : " + snmpTarget.getErrorString());
			ex.printStackTrace();
		}
		// These two keys are always present, whichever path ran, including the exception path.
		hashMap.put("isSuccess", isSuccess);
		hashMap.put("statusMsg", statusMsg);
		return hashMap ;
	}

	/**
	 * The customer table is consulted only when the built-in lookup returns null. That happens
	 * when it found no rows, or when it failed before any rows were read.
	 */
	public List getDeviceTypeForSysOID(String sysOID){
		List resultList = getListFromSysoid(sysOID);
		if(resultList == null){
			resultList = getListFromCustomerSysoid(sysOID);
		}
		return resultList;
	}

	/**
	 * Looks up templates whose built-in sysOID row equals the given OID exactly. It returns null
	 * when nothing matches, and otherwise one map per combination of the joined rows that the
	 * nested loops visit.
	 */
	public List getListFromSysoid(String oid){
		List resultList = null;
		DataObject dataObject = null;
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceCustomTemplate"));
		queryImpl.addSelectColumn(new Column("NCMDeviceCustomTemplate","*"));
		queryImpl.addSelectColumn(new Column("NCMDeviceTemplate","*"));
		queryImpl.addSelectColumn(new Column("NCMDeviceSysOID", "*"));
		queryImpl.addSelectColumn(new Column("NCMTemplate", "*"));
		queryImpl.addJoin(new Join("NCMDeviceCustomTemplate", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
		queryImpl.addJoin(new Join("NCMDeviceCustomTemplate", "NCMDeviceSysOID", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
		queryImpl.addJoin(new Join("NCMDeviceCustomTemplate", "NCMTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2));
		// Comparison type 0 is used here as an exact match on SYSOID.
		queryImpl.setCriteria(new Criteria(new Column("NCMDeviceSysOID", "SYSOID"), oid, 0));
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		try {
			dataObject = persistence.get(queryImpl);
			if(dataObject.isEmpty()){
				return null;
			}
			String deviceTemplateId 	= null;
			String templateId 			= null;
			String deviceTemplateName 	= null;
			String templateName 		= null;
			String model 		  		= null;
			String series 		  		= null;
			resultList = new LinkedList();
			Iterator<Row> ite1 = dataObject.getRows("NCMDeviceCustomTemplate");
			while(ite1.hasNext()){
				Row row1 = ite1.next();
				deviceTemplateId = row1.get("DEVICETEMPLATEID").toString();
				templateId = row1.get("TEMPLATE_ID").toString();
				// This loop walks every NCMDeviceTemplate row in the result, not only the row with
				// this DEVICETEMPLATEID. The lookup relies on the OID criteria keeping the result
				// small.
				Iterator<Row> ite2 = dataObject.getRows("NCMDeviceTemplate");
				while(ite2.hasNext()){
					Row row2 = ite2.next();
					deviceTemplateName = row2.get("TEMPLATENAME").toString();
					// Template rows are filtered by the TEMPLATE_ID of the current custom-template
					// row, so the TemplateName always belongs to that TemplateId.
					Iterator<Row> ite3 = dataObject.getRows("NCMTemplate", new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), templateId, 0));
					while(ite3.hasNext()){
						Row row3 = ite3.next();
						templateName	= row3.get("TEMPLATE_NAME").toString();
						Iterator<Row> ite4 = dataObject.getRows("NCMDeviceSysOID");
						while(ite4.hasNext()){
							Row row4 = ite4.next();
							HashMap map = new HashMap();
							model = row4.get("MODEL").toString();
							series = row4.get("SERIES").toString();
							map.put("DeviceTemplateId", deviceTemplateId);
							map.put("DeviceTemplateName", deviceTemplateName);
							map.put("TemplateId", templateId);
							map.put("TemplateName", templateName);
							map.put("Model", model);
							map.put("Series", series);
							resultList.add(map);
						}
					}
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return resultList;
	}

	/**
	 * This mirrors getListFromSysoid but matches against the customer-defined sysOID table. The
	 * result has the same map keys.
	 */
	public List getListFromCustomerSysoid(String oid){
		List resultList = null;
		DataObject dataObject = null;
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceCustomTemplate"));
		queryImpl.addSelectColumn(new Column("NCMDeviceCustomTemplate","*"));
		queryImpl.addSelectColumn(new Column("NCMDeviceTemplate","*"));
		queryImpl.addSelectColumn(new Column("CustDeviceSysOID", "*"));
		queryImpl.addSelectColumn(new Column("NCMTemplate", "*"));
		queryImpl.addJoin(new Join("NCMDeviceCustomTemplate", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
		queryImpl.addJoin(new Join("NCMDeviceCustomTemplate", "CustDeviceSysOID", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
		queryImpl.addJoin(new Join("NCMDeviceCustomTemplate", "NCMTemplate", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 2));
		queryImpl.setCriteria(new Criteria(new Column("CustDeviceSysOID", "SYSOID"), oid, 0));
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		try {
			dataObject = persistence.get(queryImpl);
			if(dataObject.isEmpty()){
				return null;
			}
			String deviceTemplateId 	= null;
			String templateId 			= null;
			String deviceTemplateName 	= null;
			String templateName 		= null;
			String model 		  		= null;
			String series 		  		= null;
			resultList = new LinkedList();
			Iterator<Row> ite1 = dataObject.getRows("NCMDeviceCustomTemplate");
			while(ite1.hasNext()){
				Row row1 = ite1.next();
				deviceTemplateId = row1.get("DEVICETEMPLATEID").toString();
				templateId = row1.get("TEMPLATE_ID").toString();
				Iterator<Row> ite2 = dataObject.getRows("NCMDeviceTemplate");
				while(ite2.hasNext()){
					Row row2 = ite2.next();
					deviceTemplateName = row2.get("TEMPLATENAME").toString();
					Iterator<Row> ite3 = dataObject.getRows("NCMTemplate", new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), templateId, 0));
					while(ite3.hasNext()){
						Row row3 = ite3.next();
						templateName	= row3.get("TEMPLATE_NAME").toString();
						Iterator<Row> ite4 = dataObject.getRows("CustDeviceSysOID");
						while(ite4.hasNext()){
							Row row4 = ite4.next();
							HashMap map = new HashMap();
							model = row4.get("MODEL").toString();
							series = row4.get("SERIES").toString();
							map.put("DeviceTemplateId", deviceTemplateId);
							map.put("DeviceTemplateName", deviceTemplateName);
							map.put("TemplateId", templateId);
							map.put("TemplateName", templateName);
							map.put("Model", model);
							map.put("Series", series);
							resultList.add(map);
						}
					}
				}
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return resultList;
	}
}
