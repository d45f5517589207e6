package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.fa.server.api.FWAUserTracker;
import com.adventnet.me.metracker.EvaluatorTrackerUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.CLIConfigletUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import com.adventnet.netflow.flow.util.NFAProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class InventoryRESTApiModule extends DefaultApiHandler {
	private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
	private static final Logger EXPORT_FLOW_LOGGER = Logger.getLogger("com.adventnet.netflow.exportflow");

	
	/**
	 * Returns the firewall device types plus the configlets for the selected type, defaulting to
	 * the first listed type when no deviceType parameter is sent.
	 */
	public void getFWADeviceAndConfiglet(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Map responseMap = new HashMap();
		String device = "";
		List list = getAllFWADeviceList();
		responseMap.put("devTypeList", list);
		// Relies on getAllFWADeviceList returning a non-empty list; it always appends "Others"
		// unless the query throws, in which case list is empty and get(0) throws.
		device = (String) ((Map) list.get(0)).get("id");
		if(!StringUtils.isEmpty(params.request.getParameter("deviceType"))){
			list = getFWADeviceList(params.request.getParameter("deviceType"));
			responseMap.put("seldevType", params.request.getParameter("deviceType"));
		}else{
			list = getFWADeviceList(device);
			responseMap.put("seldevType", device);
		}
		String firewallIP = params.request.getParameter("firewallIP");
		// "Others" is the synthetic entry added by getAllFWADeviceList and has no syslog
		// templates, so a single placeholder configlet is returned instead of querying
		// NCMTemplate.
		if("Others".equals(responseMap.get("seldevType"))){
			List cmdList = new ArrayList<>();
			Map details = new HashMap<>();
			details.put("Id", "");
			details.put("TemplateName", "");
			details.put("Description", "");
			details.put("TemplateType", "");
			details.put("TemplateContents", "<Please enter the list of commands to export syslog from your Firewall>");
			cmdList.add(details);
			responseMap.put("configlets", cmdList);
		} else {
            // Only the firewall IP is substituted here; interface names and loopback stay null, so
            // those template parameters keep their defaults.
            responseMap.put("configlets", getConfigletForDevice(list, null, null, firewallIP));
		}
		FWAUserTracker.getInstance().addOrIncrementFWAClientStatistics("add_firewall_page");
		params.resp.sendMapResponse(params, responseMap);
		return;
	}
	
	/**
	 * Lists device templates that have syslog templates, excluding Citrix_NetScaler, with "Others"
	 * appended last; on a query failure the list is empty.
	 */
	public List<Map> getAllFWADeviceList(){
		List<Map> resultList = new LinkedList<Map>();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
		queryImpl.addSelectColumn(new Column("NCMDeviceTemplate", "DEVICETEMPLATEID"));
		Column col = new Column("NCMDeviceTemplate", "TEMPLATENAME");
		col.distinct();
		queryImpl.addSelectColumn(col);
		queryImpl.addSelectColumn(new Column("NCMDeviceTemplate", "DISPLAYNAME"));
		Join join = new Join("NCMDeviceTemplate", "NCMDeviceSyslogTemplate", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 2);
		queryImpl.addJoin(join);
		queryImpl.setCriteria(new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), "Citrix_NetScaler", 1));
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		try {
			DataObject dataObject = persistence.get(queryImpl);
			Iterator<Row> ite1 = dataObject.getRows("NCMDeviceTemplate");
			while (ite1.hasNext()) {
				Row row1 = ite1.next();
				Map resultMap = new HashMap();
				String displayName = (String) row1.get("DISPLAYNAME");
				String templatename = (String) row1.get("TEMPLATENAME");
				resultMap.put("id", templatename);
				// FortiGate and Cisco PIX variants are collapsed to one display name each, while
				// "id" keeps the exact template name used for later lookups.
				if (displayName.startsWith("FortiGate")) {
					resultMap.put("dispName", "FortiGate");
				} else if(displayName.startsWith("Cisco PIX")) {
					resultMap.put("dispName", "Cisco PIX");
				} else {
					resultMap.put("dispName", displayName);
				}
				resultList.add(resultMap);
			}
			Map resultMap = new HashMap();
			resultMap.put("id", "Others");
			resultMap.put("dispName", "Others");
			resultList.add(resultMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}
	
	/**
	 * Returns one map per syslog template of the named device template, each carrying
	 * deviceTemplateId, deviceTemplateName and templateId for getConfigletForDevice.
	 */
	public List getFWADeviceList(String device){
		List resultList = new LinkedList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceSyslogTemplate"));
		queryImpl.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
		queryImpl.addSelectColumn(new Column("NCMDeviceSyslogTemplate", "*"));
		Join join = new Join("NCMDeviceSyslogTemplate", "NCMDeviceTemplate", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 2);
		queryImpl.addJoin(join);
		Criteria c = new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), device, 0);
		queryImpl.setCriteria(c);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		try {
			DataObject dataObject = persistence.get(queryImpl);
			Iterator<Row> ite = dataObject.getRows("NCMDeviceTemplate");
			while (ite.hasNext()) {
				Row row = ite.next();
				String deviceTemplateId = row.get("DEVICETEMPLATEID").toString();
				String deviceTemplateName = row.get("TEMPLATENAME").toString();
				// Filters the already loaded DataObject in memory, so syslog rows are grouped
				// under their device template without another query.
				Iterator<Row> ite1 = dataObject.getRows("NCMDeviceSyslogTemplate",
						new Criteria(new Column("NCMDeviceSyslogTemplate", "DEVICETEMPLATEID"), deviceTemplateId,
								0));
				while (ite1.hasNext()) {
					Row row1 = ite1.next();
					String templateId = row1.get("TEMPLATE_ID").toString();
					Map resultMap = new HashMap();
					resultMap.put("deviceTemplateId", deviceTemplateId);
					resultMap.put("deviceTemplateName", deviceTemplateName);
					resultMap.put("templateId", templateId);
					resultList.add(resultMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	/**
	 * Builds flow-export configlets; only administrators who are not customer logins get data,
	 * everyone else gets a status message.
	 */
	public void getNFADeviceAndConfiglet(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		String device = "";
		Map responseMap = new HashMap();
		boolean directFlowExport = false;
		String ifNames = "$LV_IF_NAME";
		String loopBackInterface = null;
		
		if (NFACredentialThreadLocal.isUserRole("Administrator") && !(UserUtil.getInstance().isCustomerLogin(APIUtil.getInstance().getUserId()))) {
			if(!StringUtils.isEmpty(params.request.getParameter("flowExportType"))){
				directFlowExport = params.request.getParameter("flowExportType").equals("DirectFlowExport");
			}
			if(!StringUtils.isEmpty(params.request.getParameter("credentialName"))){
				String credName = params.request.getParameter("credentialName");
				String hostName = params.request.getParameter("hostname");
				// When a credential is given, the device type is detected over SNMP; an empty
				// result ends the request with deviceAvailable false.
				ArrayList respList = getDeviceTypeFromNCM(credName, hostName);
				device = (String)respList.get(0);
				String intfName = (String)respList.get(1);
				if(intfName!=null){
					responseMap.put("selectedInterface", intfName);
					loopBackInterface = intfName;
				}
				if(!StringUtils.isEmpty(device)){
					EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "DEVICE_AVAILABLE");
				} else {
					EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "DEVICE_UNAVAILABLE");
					responseMap.put("deviceAvailable", false);
					params.resp.sendMapResponse(params, responseMap);
					return;
				}
			}
			String[] ifNamesArray = null;
			List list = getAllNFADeviceList();
			responseMap.put("devTypeList", list);
			// An explicit deviceType overrides the detected one; with neither, only the type list
			// is returned.
			if (!StringUtils.isEmpty(params.request.getParameter("deviceType"))) {
				if (directFlowExport) {
					EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export",
							"DEVICE_CHANGED");
				} else {
					EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export",
							"TERMINAL_DEVICE_CHANGED");
				}
				list = getNFADeviceList(params.request.getParameter("deviceType"));
				responseMap.put("seldevType", params.request.getParameter("deviceType"));
			} else {
				if (StringUtils.isEmpty(device)) {
					params.resp.sendMapResponse(params, responseMap);
					return;
				} else {
					list = getNFADeviceList(device);
					responseMap.put("seldevType", device);
				}
			}
			if (!StringUtils.isEmpty(params.request.getParameter("interfaceNames"))) {
				ifNames = params.request.getParameter("interfaceNames");
			}

			// The default "$LV_IF_NAME" yields a one-element array, so the template keeps its
			// placeholder when no interface names are given.
			ifNamesArray = ifNames.split(",");
			// An explicit loopBackInterface parameter replaces the interface found by SNMP
			// detection.
			if (!StringUtils.isEmpty(params.request.getParameter("loopBackInterface"))) {
				loopBackInterface = params.request.getParameter("loopBackInterface");
			}
			responseMap.put("configlets",
					getConfigletForDevice(list, ifNamesArray, loopBackInterface, null));

			params.resp.sendMapResponse(params, responseMap);
			return;
		} else{
			responseMap.put("statusMsg", NmsUtil.GetString("nfa.userrole"));
			params.resp.sendMapResponse(params, responseMap);
			// This is added after the response has already been sent.
			responseMap.put("deviceAvailable", false);
		}
	}
	
	/**
	 * Returns [device type, selected interface, interface name map] in that order; callers index
	 * by position.
	 */
	public ArrayList getDeviceTypeFromNCM(String snmpCredential, String hostName) throws Exception{
		String snmpType = ApiDBUtil.getInstance().getSNMPVersion(snmpCredential);
		Map snmpMap = getCredentialDetails(snmpCredential, snmpType);
		snmpMap.put("hostname", hostName);
		Map deviceMap = snmpDeviceDetails(snmpMap);
		ArrayList respList = new ArrayList<>();
		respList.add((String)deviceMap.get("devType"));
		respList.add((String)deviceMap.get("selectedInterface"));
		// The cast means a non-HashMap value here throws ClassCastException.
		respList.add((HashMap) deviceMap.get("interfaceNames"));
		return respList;
	}
	
	/**
	 * Names of device templates that have custom (flow-export) templates; unlike the FWA list
	 * there is no "Others" entry.
	 */
	public List getAllNFADeviceList() {
		List resultList = new LinkedList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
		queryImpl.addSelectColumn(new Column("NCMDeviceTemplate", "DEVICETEMPLATEID"));
		Column col = new Column("NCMDeviceTemplate", "TEMPLATENAME");
		col.distinct();
		queryImpl.addSelectColumn(col);
		Join join = new Join("NCMDeviceTemplate", "NCMDeviceCustomTemplate", new String[] { "DEVICETEMPLATEID" },
				new String[] { "DEVICETEMPLATEID" }, 2);
		queryImpl.addJoin(join);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		try {
			DataObject dataObject = persistence.get(queryImpl);
			Iterator<Row> ite1 = dataObject.getRows("NCMDeviceTemplate");
			while (ite1.hasNext()) {
				Row row1 = ite1.next();
				String deviceTemplateName = row1.get("TEMPLATENAME").toString();
				resultList.add(deviceTemplateName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}

	/**
	 * Same shape as getFWADeviceList but reads NCMDeviceCustomTemplate, so the maps feed the same
	 * configlet builder.
	 */
	public List getNFADeviceList(String device) {
		List resultList = new LinkedList();
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceCustomTemplate"));
		queryImpl.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
		queryImpl.addSelectColumn(new Column("NCMDeviceCustomTemplate", "*"));
		Join join = new Join("NCMDeviceCustomTemplate", "NCMDeviceTemplate", new String[] {"DEVICETEMPLATEID"},
				new String[] {"DEVICETEMPLATEID"}, 2);
		queryImpl.addJoin(join);
		Criteria c = new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), device, 0);
		queryImpl.setCriteria(c);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		try {
			DataObject dataObject = persistence.get(queryImpl);
			Iterator<Row> ite = dataObject.getRows("NCMDeviceTemplate");
			while (ite.hasNext()) {
				Row row = ite.next();
				String deviceTemplateId = row.get("DEVICETEMPLATEID").toString();
				String deviceTemplateName = row.get("TEMPLATENAME").toString();
				Iterator<Row> ite1 = dataObject.getRows("NCMDeviceCustomTemplate",
						new Criteria(new Column("NCMDeviceCustomTemplate", "DEVICETEMPLATEID"), deviceTemplateId,
								0));
				while (ite1.hasNext()) {
					Row row1 = ite1.next();
					String templateId = row1.get("TEMPLATE_ID").toString();
					Map resultMap = new HashMap();
					resultMap.put("deviceTemplateId", deviceTemplateId);
					resultMap.put("deviceTemplateName", deviceTemplateName);
					resultMap.put("templateId", templateId);
					resultList.add(resultMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}
	
	/**
	 * Loads every NCMTemplate row once and filters per device entry in memory. Returns null when
	 * no templates exist at all, but an empty or partial list on errors.
	 */
	public List getConfigletForDevice(List deviceList, String[] ifNames, String loopBackInterface, String firewallIP) {
		List resultList = new LinkedList();
		DataObject dataObject = null;
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMTemplate"));
		queryImpl.addSelectColumn(new Column("NCMTemplate", "*"));
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		try {
			dataObject = persistence.get(queryImpl);
			if (dataObject.isEmpty()) {
				return null;
			}
			for (int i = 0; i < deviceList.size(); i++) {
				Map<String, String> map = (Map) deviceList.get(i);
				String templateId = map.get("templateId");
				Iterator<Row> ite = dataObject.getRows("NCMTemplate", 
						new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"), templateId, 0));
				while (ite.hasNext()) {
					Row row = ite.next();
					Map details = new HashMap();
					details.put("Id", row.get("TEMPLATE_ID"));
					details.put("TemplateName", (String)row.get("TEMPLATE_NAME"));
					details.put("Description", (String)row.get("DESCRIPTION"));
					details.put("TemplateType", (String)row.get("TEMPLATE_TYPE"));
					String configletContent = new String(VersionUtils.getByteArrayFromStream((InputStream)row.get("TEMPLATE_CONTENTS")));
					// A fresh parameter map per template keeps one template's substitutions from
					// leaking into the next.
					Map tParams = getDefaultConfigletParameters();
					if (loopBackInterface != null) {
						tParams.put("LOOPBACK_IFNAME", loopBackInterface);
					}
					if (ifNames != null) {
						tParams.put("IF_NAMES", ifNames);
					}
                    if (firewallIP != null) {
                        tParams.put("FIREWALL_IP", firewallIP);
                    }
					configletContent = CLIConfigletUtil.getInstance().parseTemplate(configletContent, tParams);
					// Strips the command wrapper tags so the UI shows plain CLI lines; only the
					// '#' and '>' prompt forms are removed.
					configletContent = configletContent.replaceAll("<command prompt='#'>", "");
					configletContent = configletContent.replaceAll("<command prompt='>'>", "");
					configletContent = configletContent.replaceAll("</command>", "");
					details.put("TemplateContents", configletContent);
					resultList.add(details);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}
	
	/**
	 * All server IP keys map to the same address. Syslog ports are fixed at 1514 for FWA and 514
	 * for NCM, while NETFLOW_PORT is set only when the property is non-empty.
	 */
	public Map getDefaultConfigletParameters() throws Exception {
		Map paramMap = new HashMap();
		String serverIp = NCMServerUtil.getServerIPAddress();
		paramMap.put("NETFLOW_IP", serverIp);
		paramMap.put("SERVER_IP", serverIp);
		paramMap.put("OPM_SERVER_IP", serverIp);
		paramMap.put("NCM_SERVER_IP", serverIp);
		paramMap.put("FWA_SYSLOG_PORT", 1514);
		paramMap.put("NCM_SYSLOG_PORT", 514);
		String listenerPort = NFAProperties.getInstance().getProperty("NETFLOW_LISTENER_PORT");
		if (listenerPort != null && !"".equals(listenerPort)) {
			// only the first of several configured listener ports is used
			if (listenerPort.contains(",")) {
				// For example "9996,9995" yields NETFLOW_PORT "9996".
				listenerPort = listenerPort.split(",")[0];
			}
			paramMap.put("NETFLOW_PORT", listenerPort);
		}
		return paramMap;
	}
	
	/**
	 * Returns null when the credential does not exist, and an empty map for any type other than V1
	 * or V3; VER_TYPE is "0" for V1 and "3" for V3.
	 */
	public static Map getCredentialDetails(String credentialName, String type) throws Exception {
		Map toRet = new HashMap();
		FillCredentialDetails fillCredentDetails = new FillCredentialDetails();
		// The type is encoded before the comparison, so the "V1"/"V3" checks match the encoded
		// form.
		type=OpManagerUtil.getInstance().encodeString(type);
		String credName = null;

		credName = credentialName;

		DataObject credManDO = CredentialsUtil.getInstance().getCredentialManagerDO(credName);
		if (credManDO.isEmpty()) {
			return null;
		}
		if (type.equals("V1")) {
			DataObject snmpdo = fillCredentDetails.getSnmpDO(credName);
			String readCommunity = snmpdo.getFirstValue("SnmpCredentialDetails", "READCOMMUNITY").toString();
			String port = snmpdo.getFirstValue("SnmpCredentialDetails", "PORT").toString();
			String timeout = snmpdo.getFirstValue("SnmpCredentialDetails", "TIMEOUT").toString();
			String retries = snmpdo.getFirstValue("SnmpCredentialDetails", "RETRIES").toString();

			toRet.put("community", readCommunity);
			toRet.put("timeout", timeout);
			toRet.put("port", port);
			toRet.put("retries", retries);
			toRet.put("VER_TYPE", "0");

		} else if (type.equals("V3")) {
			DataObject snmpdo = fillCredentDetails.getSnmpV3DO(credName);
			String userName = snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "USERNAME").toString();
			String contextName = snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "CONTEXTNAME").toString();
			String port = snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "PORT").toString();
			String timeout = snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "TIMEOUT").toString();
			String retries = snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "RETRIES").toString();

			String temp = "";
			// Missing protocols default to "None" and missing passwords to the empty string, so no
			// SNMPv3 field is null.
			String authProtocol = ((temp = (String) snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "AUTHPROTOCOL")) == null) ? "None"
					: temp.toString();
			String authPwd = ((temp = (String) snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "AUTHPASSWORD")) == null) ? ""
					: temp.toString();
			String privProtocol = ((temp = (String) snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "PRIVPROTOCOL")) == null) ? "None"
					: temp.toString();
			String privPassword = ((temp = (String) snmpdo.getFirstValue("SNMPV3CREDENTIALDETAILS", "PRIVPASSWORD")) == null) ? ""
					: temp.toString();
			toRet.put("userName", userName);
			toRet.put("contextName", contextName);
			toRet.put("port", port);
			toRet.put("timeout", timeout);
			toRet.put("retries", retries);
			toRet.put("authProtocol", authProtocol);
			toRet.put("authPassword", authPwd);
			toRet.put("privProtocol", privProtocol);
			toRet.put("privPassword", privPassword);
			toRet.put("VER_TYPE", "3");
		}
		return toRet;
	}
	
}
