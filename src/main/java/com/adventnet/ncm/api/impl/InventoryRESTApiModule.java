package com.adventnet.ncm.api.impl;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.MaxConnectionException;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.Credentials;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.fa.server.api.FWAUserTracker;
import com.adventnet.i18n.I18N;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.metracker.EvaluatorTrackerUtil;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.rebrand.RebrandingUtil;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.MSPRequestDispatcher;
import com.adventnet.me.opmanager.server.discovery.FillCredentialDetails;
import com.adventnet.me.opmanager.server.snmp.OPMSnmpAPIUtil;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.MSPUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.CLIConfigletUtil;
import com.adventnet.ncm.api.DTCreatorQuery;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMADCredentialHandler;
import com.adventnet.ncm.api.NCMConfigletDBUtil;
import com.adventnet.ncm.api.NCMInterfaceDetails;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.NCMServiceNowUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.download.ScheduleDownloadClientUtil;
import com.adventnet.ncm.client.inventory.NCMPullCredentialsUtil;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.config.NEResult;
import com.adventnet.ncm.deviceconfig.util.DiscoveryUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.changemgmt.ChangeManagementUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.configlet.NCMConfigletGroupUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.utils.AddResource;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.DownloadRequestUtil;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMConfigurationUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMDeviceRESTUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMPersonalityConfigurationUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMScheduleDownload;
import com.adventnet.ncm.devicemgmt.utils.ShowCommandUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.sshkey.NCMSSHKeyUtil;
import com.adventnet.ncm.util.NCMExcludeCriteriaUtil;
import com.adventnet.ncm.util.NCMHardwarePropsUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.NipperReportViewController;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.ncm.vlan.NCMVlanDiscoveryServer;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.handler.NFAAudit;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import com.adventnet.netflow.flow.util.NFAProperties;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DeleteUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.telnet.TelnetSession;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.me.opmanager.extranet.remote.communication.di.probe.RegionalLicenseListener;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.probe.NOCServerCommAPI;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;
import com.sshtools.net.SocketTransport;
import sun.net.util.IPAddressUtil;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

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

	/**
	 * Handles a flow export or a credential test over Telnet/SSH; every outcome is reported through
	 * the returned map with "isSuccess" and "showNext" set.
	 */

    /**
     * Flow export over SSH/Telnet: reads the request parameters, opens CLI
     * sessions, runs the commands and builds the response map.
     */
    private Map flowExportThroughSSH(ApiRequestParams params) {
        // When true, errors go under "error" as a JSON object with a "message" key; otherwise they
        // go under "statusMsg" as a plain string.
        boolean requestPageIsFlowExport = false;
        boolean automaticFlowType = false;
        boolean manualFlowType = false;
        Map details = new HashMap();
        Exception ex = null;
        // Holds one response per executed command, in the same order as the command vector, so
        // index i of "result" answers index i of "command".
        Vector map = new Vector(0);
        Vector command = new Vector(0);
        // Paired by index with prefixArr: entry i is the text to wait for and entry i of prefixArr
        // is what is sent in reply. Both arrays must keep the same length.
        String[] prefixPromptArr = new String[]{"ontinue", "(yes/no)?", "[Y/N]", "y/n", "Ctrl-Y to begin", "OK", "login:"};
        String[] prefixArr = new String[]{"\n", "yes\r\n", "y\r\n", "y\n", "CTRL-Y", "atds\r\n", "cli"};
        CLIMessage msg = null;
        List commands = null;
        // Comma-separated list of prompt endings used to detect the end of each command's output;
        // user-supplied prompts are appended to it below.
        String prompt = "$,>,#,ogout";
        String type = "";
        String host = "";
        boolean isCheck = false;
        boolean isEnableMode = false;
        try {
            
            if(!StringUtils.isEmpty((String) params.request.getAttribute("RequestPage")) && ((String) params.request.getAttribute("RequestPage")).equals("FlowExport")) {
                requestPageIsFlowExport = true;
            }

            // Only administrators who are not logged in as a customer may run CLI sessions; any
            // other user gets a failure map before any request parameter is read.
            if (!NFACredentialThreadLocal.isUserRole("Administrator") || UserUtil.getInstance().isCustomerLogin(APIUtil.getInstance().getUserId())) {
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", NmsUtil.GetString("nfa.userrole"));
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", NmsUtil.GetString("nfa.userrole"));
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            }

            Properties prop = new Properties();
            if (StringUtils.isEmpty(params.request.getParameter("HostName"))) {
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", NmsUtil.GetString("jsp.commonstr.HostNameInvalid"));
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", NmsUtil.GetString("jsp.commonstr.HostNameInvalid"));
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            }
            // HostName, UserName and Password are required, and each missing one returns at once
            // with its own message; all other parameters are optional and are set only when
            // non-empty.
            prop.setProperty("HostName", params.request.getParameter("HostName"));
            host = prop.getProperty("HostName");
 
            if (StringUtils.isEmpty(params.request.getParameter("UserName"))) {
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", NmsUtil.GetString("webclient.error.username"));
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", NmsUtil.GetString("webclient.error.username"));
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            }
            prop.setProperty("UserName", params.request.getParameter("UserName"));

            if (StringUtils.isEmpty(params.request.getParameter("Password"))) {
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", NmsUtil.GetString("webclient.error.password"));
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", NmsUtil.GetString("webclient.error.password"));
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            }
            prop.setProperty("Password", params.request.getParameter("Password"));

            if (!StringUtils.isEmpty(params.request.getParameter("Prompt"))) {
                prop.setProperty("Prompt", params.request.getParameter("Prompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("EnableUserName"))) {
                prop.setProperty("EnableUserName", params.request.getParameter("EnableUserName"));
            }
            
            if (!StringUtils.isEmpty(params.request.getParameter("EnablePassword"))) {
                prop.setProperty("EnablePassword", params.request.getParameter("EnablePassword"));
            }
            
            // A non-empty EnableCommand turns on enable mode; in check mode this causes a second
            // login attempt with "isEnableCommand" set.
            if(!StringUtils.isEmpty(params.request.getParameter("EnableCommand"))) {
                isEnableMode = true;
                prop.setProperty("isEnableCommand", "true");
                prop.setProperty("EnableCommand", params.request.getParameter("EnableCommand"));
            }
    
            if (!StringUtils.isEmpty(params.request.getParameter("EnablePrompt"))) {
                prop.setProperty("EnablePrompt", params.request.getParameter("EnablePrompt"));
            }

            // A caller-supplied prefix prompt replaces the whole default list, which leaves one
            // login retry instead of seven. LoginPrefix should be supplied with it, otherwise
            // index 0 pairs the custom prompt with the first default reply.
            if (!StringUtils.isEmpty(params.request.getParameter("LoginPrefixPrompt"))) {
                prefixPromptArr = new String[1];
                prefixPromptArr[0] = params.request.getParameter("LoginPrefixPrompt");
            }

            if (!StringUtils.isEmpty(params.request.getParameter("LoginPrefix"))) {
                prefixArr = new String[1];
                prefixArr[0] = params.request.getParameter("LoginPrefix");
            }

            if (!StringUtils.isEmpty(params.request.getParameter("TelnetSSHPort"))) {
                prop.setProperty("TelnetSSHPort", params.request.getParameter("TelnetSSHPort"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("CLITimeout"))) {
                prop.setProperty("CLITimeout", params.request.getParameter("CLITimeout"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("LoginPrompt"))) {
                prop.setProperty("LoginPrompt", params.request.getParameter("LoginPrompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("PasswordPrompt"))) {
                prop.setProperty("PasswordPrompt", params.request.getParameter("PasswordPrompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("EnableUserPrompt"))) {
                prop.setProperty("EnableUserPrompt", params.request.getParameter("EnableUserPrompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("EnablePasswordPrompt"))) {
                prop.setProperty("EnablePasswordPrompt", params.request.getParameter("EnablePasswordPrompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("snmpCredential"))) {
                String snmpCred = params.request.getParameter("snmpCredential");
                NetFlowUtil.getInstance().addTODeviceSnmpMap(prop.getProperty("HostName"), snmpCred);
            }

            // Any non-empty value other than "Automatic" counts as manual. When the parameter is
            // absent, both flags stay false and the tracking falls under the TEST_CLI counters.
            if (!StringUtils.isEmpty(params.request.getParameter("ConfigletsType"))) {
                if(params.request.getParameter("ConfigletsType").equals("Automatic")) {
                    automaticFlowType = true;
                } else {
                    manualFlowType = true;
                }
            }
            if (params.request.getParameter("isCheck") != null) {
                isCheck = Boolean.parseBoolean(params.request.getParameter("isCheck"));
            }

            // Each literal backslash-n in the text becomes a comma and each literal backslash-t
            // becomes a space before JSON parsing. For example, the text ["a"\n"b"] becomes
            // ["a","b"].
            if (!StringUtils.isEmpty(params.request.getParameter("CommandToExecute"))) {
                String jsonVal = params.request.getParameter("CommandToExecute");
                int ind;
                while (jsonVal.contains("\\n")) {
                    ind = jsonVal.indexOf("\\n");
                    jsonVal = jsonVal.substring(0, ind) + "," + jsonVal.substring(ind+2);
                }
                while (jsonVal.contains("\\t")) {
                    ind = jsonVal.indexOf("\\t");
                    jsonVal = jsonVal.substring(0, ind) + " " + jsonVal.substring(ind+2);
                }
                // When CommandToExecute is absent, commands stays null; a non-check run then fails
                // on commands.size() and is reported through the generic exception branch.
                commands = APIUtil.getInstance().JSONArrayToList(new JSONArray(jsonVal));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("Type"))) {
                prop.setProperty("Type", params.request.getParameter("Type"));
                type = prop.getProperty("Type");
            }

            // A custom Prompt that is not already in the default list is appended, and Prompt is
            // then set to the whole list. Example: "%" gives "$,>,#,ogout,%". If no Prompt was
            // given, the default "$" is already in the list, so nothing changes.
            if(!prompt.contains(prop.getProperty("Prompt", "$"))) {
                prompt += "," + prop.getProperty("Prompt");
                prop.setProperty("Prompt", prompt);
            }
            // Same as above for EnablePrompt, which reuses the already extended list. Example:
            // Prompt "%" and EnablePrompt "!" give "$,>,#,ogout,%,!".
            if(!prompt.contains(prop.getProperty("EnablePrompt", "#"))) {
                prompt += "," + prop.getProperty("EnablePrompt");
                prop.setProperty("EnablePrompt", prompt);
            }
            // "port" takes precedence over "TelnetSSHPort" because it is applied later.
            if(!StringUtils.isEmpty(params.request.getParameter("port"))){
                prop.setProperty("TelnetSSHPort", params.request.getParameter("port"));
            }
            // These click counts only track which options were used; they have no effect on the
            // session logic.
            if(requestPageIsFlowExport){
                if (!StringUtils.isEmpty(params.request.getParameter("isTest"))) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI");
                }
                if("TELNET".equalsIgnoreCase(prop.getProperty("Type"))) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CLI_TELNET");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CLI_SSH");
                }
                if(isCheck) {
                    if (prop.containsKey("EnableUserName")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_USERNAME");
                    }
                    if (prop.containsKey("EnablePassword")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_PASSWORD");
                    }

                    if (prop.containsKey("EnableCommand") && !prop.get("EnableCommand").equals("enable")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_COMMAND");
                    }

                    if (prop.containsKey("EnablePrompt") && !prop.get("EnablePrompt").equals(">,$,#")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_PROMPT");
                    }

                    if (prop.containsKey("TelnetSSHPort")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_CLI_PORT");
                    }

                    if (prop.containsKey("EnableUserPrompt") && !prop.get("EnableUserPrompt").equals(":")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_USER_PROMPT");
                    }

                    if (prop.containsKey("EnablePasswordPrompt") && !prop.get("EnablePasswordPrompt").equals(":")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_PASS_PROMPT");
                    }

                    if (prop.containsKey("LoginPrompt") && !prop.get("LoginPrompt").equals(":")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_LOGIN_PROMPT");
                    }

                    if (prop.containsKey("PasswordPrompt") && !prop.get("PasswordPrompt").equals(":")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_PASS_PROMPT");
                    }

                    if (prefixPromptArr.length == 1) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_PREFIX_PROMPT");
                    }

                    if (prefixArr.length == 1) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_PREFIX");
                    }
                }
            }

                CLISession session = null;
                // First attempt without a login prefix, then retry with each prefix while login fails
                for(int prefixIter = -1; prefixIter < prefixPromptArr.length; prefixIter++) {
                    boolean exceptionFlag = false;
                    boolean loginExceptionFlag = false;
                    try {
                        if(prefixIter >= 0) {
                            prop.setProperty("LoginPrefixPrompt", prefixPromptArr[prefixIter]);
                            prop.setProperty("LoginPrefix",prefixArr[prefixIter]);
                        }
                        // Execute mode runs each command and collects its output; check mode only
                        // logs in and sends a blank line to confirm that the credentials work.
                        if(!isCheck){
                            session = createSession(prop);
                            int iterator=0;
                            for(iterator=0; iterator < commands.size(); iterator++) {
                                if (!StringUtils.isEmpty((String) commands.get(iterator))) {
                                   String commandToExec = (String) commands.get(iterator);
                                    // Text between the first '>' and the last '<' is extracted
                                    // here, but the call below still sends the original,
                                    // unstripped entry.
                                    if(commandToExec.contains("<")&&commandToExec.contains(">")){
                                        commandToExec = commandToExec.substring(commandToExec.indexOf(">")+1,commandToExec.lastIndexOf("<"));
                                    }
                                   // A trailing "exit" is skipped, so the session is closed by
                                   // close() rather than by the device.
                                   if(iterator == commands.size()-1 && "exit".equalsIgnoreCase((String) commands.get(iterator))){
                                       continue;
                                   }
                                    msg = executeCommand(session, (String) commands.get(iterator), prompt);
                                    command.add((String) commands.get(iterator));
                                    map.add(msg.getData());
                                    EXPORT_FLOW_LOGGER.log(Level.INFO, "Executed command for device-"+host+" command-"+commands.get(iterator)+ " response-"+ (msg != null ? msg.getData() : msg));
                                }
                            }
                            details.put("command", command);
                            details.put("result", map);
                        } else {
                            boolean isEnableException = false;
                            boolean isNormalException = false;
                            // In check mode with enable mode on, the enable login is tried first.
                            // Its failure is kept in a flag instead of being thrown, so the plain
                            // login is still tested.
                            if(isEnableMode) {
                                try {
                                    prop.setProperty("isEnableCommand", "true");
                                    session = createSession(prop);
                                    msg = executeCommand(session, " \n", prompt);
                                } catch (Exception e) {
                                    isEnableException = true;
                                }
                            }
                            try {
                                // Removes the enable flag so that the second session is a plain
                                // login.
                                if (prop.containsKey("isEnableCommand")) {
                                    prop.remove("isEnableCommand");
                                }
                                session = createSession(prop);
                                msg = executeCommand(session, " \n", prompt);
                            } catch (Exception e) {
                                isNormalException = true;
                                throw e;
                            } finally {
                                // Reports an enable failure only when the plain login succeeded,
                                // so a working login with a wrong enable setup still produces its
                                // own "ENABLE EXCEPTION" message.
                                if(isEnableException && !isNormalException) {
                                    throw new LoginException("ENABLE EXCEPTION");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Assumes the exception has a non-null message; a null message would throw
                        // a NullPointerException here, out of the retry loop.
                        if (e.getMessage().contains("Login Parameter incorrect")) {
                            loginExceptionFlag = true;
                        }
                        EXPORT_FLOW_LOGGER.log(Level.SEVERE, "Execution Failed in exportflow and response is "+(msg != null ? msg.getData() : msg)+ " and exception is " + e.getMessage());
                        exceptionFlag = true;
                        ex = e;
                    } finally {
                        // Only the session created last is closed. In check mode with enable on,
                        // the enable session is overwritten by the plain one before this point.
                        if (session != null) {
                            session.close();
                        }
                    }
                    // Clears a login error while prefix pairs remain to be tried, so only the
                    // error from the final attempt is rethrown.
                    if (exceptionFlag && loginExceptionFlag && prefixIter < prefixPromptArr.length-1) {
                        ex = null;
                    }
                    // Any outcome other than "Login Parameter incorrect", whether success or
                    // another error, ends the retries.
                    if (!loginExceptionFlag) {
                        break;
                    }
                }
                // The error is rethrown here so that the typed catch blocks below choose the user
                // message.
                if (ex != null) {
                    throw ex;
                }

        } catch (MaxConnectionException e) {
            e.printStackTrace();
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_FAILED");
                } else if(manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_FAILED");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_FAILED");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accessfailed", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            try {
                details.put("command", command);
                details.put("result", map);
                String status = "";
                if (!isCheck) {
                    status = NmsUtil.GetString("ncm.Exception.TemplateExecution") + ". ";
                }
                // The message text is formatted with the host name as argument 0.
                status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.maxconnectionreached"), new Object[] {host});
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", status);
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", status);
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch(LoginException e){
            e.printStackTrace();
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_FAILED");
                } else if (manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_FAILED");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_FAILED");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accessfailed", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            try {
                details.put("command", command);
                details.put("result", map);
                String status = "";
                if (!isCheck) {
                    status = NmsUtil.GetString("ncm.Exception.TemplateExecution") + ". ";
                }
                // "ENABLE EXCEPTION" is the marker thrown by the check-mode path above and means
                // the plain login worked but enable mode failed.
                if(e.getMessage().equals("ENABLE EXCEPTION")) {
                    status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.enableloginfailed"), new Object[] {host});
                } else {
                    // The user message is chosen by matching substrings of the transport exception
                    // message, so changes to that wording in the CLI library would change which
                    // text is shown.
                    if (e.getMessage().contains("exception during logging in Connection timed out") || e.getMessage().contains("No route to host")) {
                        status = status + NmsUtil.GetString("nfa.telnetssh.notreachable");
                    } else if (e.getMessage().contains("Connection refused")) {
                        status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.failed"), new Object[]{type});
                    } else {
                        status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.loginfailed"), new Object[] {host});
                    }
                }
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", status);
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", status);
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch(ConnectException e){
            e.printStackTrace();
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_FAILED");
                } else if (manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_FAILED");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_FAILED");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accessfailed", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            try {
                details.put("command", command);
                details.put("result", map);
                String status = "";
                if (!isCheck) {
                    status = NmsUtil.GetString("ncm.Exception.TemplateExecution") + ". ";
                }
                if (e.getMessage().contains("exception during logging in Connection timed out") || e.getMessage().contains("No route to host")) {
                    status = status + NmsUtil.GetString("nfa.telnetssh.notreachable");
                } else if (e.getMessage().contains("Connection refused")) {
                    status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.failed"), new Object[]{type});
                } else {
                    status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.loginfailed"), new Object[] {host});
                }
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", status);
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", status);
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_FAILED");
                } else if (manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_FAILED");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_FAILED");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accessfailed", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            try {
                details.put("command", command);
                details.put("result", map);
                String status = "";
                if (!isCheck) {
                    status = NmsUtil.GetString("ncm.Exception.TemplateExecution") + ". " + NmsUtil.GetString("ncm.CheckConfiglets");
                } else {
                    status = NmsUtil.GetString("ncm.UnableToConnect");
                }
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", status);
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", status);
                }
                details.put("isSuccess", false);
                // The generic failure keeps showNext true, unlike the connection and login
                // failures, so the user can still continue.
                details.put("showNext", true);
                return details;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }


        // Reached only after the try block ends without a returned map. If a catch handler fails
        // while building its reply, control also falls through to here and the result is reported
        // as success.
        try{
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_SUCCESS");
                } else if (manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_SUCCESS");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_SUCCESS");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accesssuccess", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            EXPORT_FLOW_LOGGER.log(Level.INFO, "Execution Passed in exportflow and response is "+(msg != null ? msg.getData() : msg));
            String status = "";
            if (isCheck) {
                status = "TELNET/SSH " + NmsUtil.GetString("jsp.credential.TestCredentialView.CredentialsAreValid");
            } else {
                status = NmsUtil.GetString("Geo_Locn.Message.Loaded_Successfully");
            }
            // On success the flow-export page reads "message" at the top level, not inside
            // "error".
            details.put(requestPageIsFlowExport ? "message" :  "statusMsg", status);
            details.put("isSuccess", true);
            // After a check, "showNext" is false; after an execution, it is true.
            details.put("showNext", !isCheck);
            return details;
        }  catch (Exception ee) {
            ee.printStackTrace();
        }

        // Reached only if building the success map throws; the map may then be partly filled and
        // carries no "isSuccess" key.
        return details;
    }
    
    private static final String ENABLE_CMD_LABEL = "EnableCommand";
	private static final String ENABLE_PASSWORD_LABEL = "EnablePassword";
    private static final String ENABLE_PROMPT = "EnablePrompt";
	private static final String ENABLE_PASSWORD_PROMPT = "EnablePasswordPrompt";
	private static final String ENABLE_USERNAME_LABEL = "EnableUserName";
	private static final String ENABLE_USERNAME_PROMPT = "EnableUserPrompt";
    
    
    /**
     * Returns null when there is no session; callers must handle a null message.
     */
    private CLIMessage executeCommand(CLISession session, String command,String promptToMatch) throws Exception {
    	
    	if(session == null) {
    		return null;
    	}

		CLIMessage msg = null;
		try{
        	msg = new CLIMessage(command);
			// A request timeout of 0 is passed through so the session-level timeout set in
			// createSession governs this message.
			msg.setRequestTimeout(0);
			msg.setPartialResponse(true);
			// A comma in the prompt means several alternative prompts, any of which ends the
			// response; a single prompt cannot itself contain a comma.
			if(promptToMatch.indexOf(",")>-1) {
				String[] promptToMatchList = promptToMatch.split(",") ;
				msg.setCLIPromptList(promptToMatchList);
			} else {
				msg.setCLIPrompt(promptToMatch);
			}
			msg.setCommandEcho(true);
			msg.setPromptEcho(true);
			msg = session.syncSend(msg);
		} catch (Exception exp) {
			throw exp;
		}
		return msg;
    }
    
    /**
     * Opens a Telnet session when Type is "TELNET" in any case; every other value, including a
     * missing Type, opens SSH. The Prompt property is required and split on commas.
     */
    public CLISession createSession( Properties prop) throws Exception {
        
        CLIProtocolOptions options = null;
        Properties promptAction = null;
        
        if("TELNET".equalsIgnoreCase( prop.getProperty("Type")) )  {
            
            TelnetProtocolOptionsImpl protocolOptions = new TelnetProtocolOptionsImpl();
			// Ports default to 23 for Telnet and 22 for SSH; a non-numeric port throws
			// NumberFormatException.
			protocolOptions.setRemotePort(Integer.parseInt(prop.getProperty("TelnetSSHPort", "23")));
			protocolOptions.setRemoteHost(prop.getProperty("HostName"));
			protocolOptions.setLoginName(prop.getProperty("UserName"));
			protocolOptions.setPassword(prop.getProperty("Password"));
			protocolOptions.setLoginPrompt(prop.getProperty("LoginPrompt", ":"));
			protocolOptions.setPasswdPrompt(prop.getProperty("PasswordPrompt", ":"));
			protocolOptions.setPromptList(prop.getProperty("Prompt").split(","));
			protocolOptions.setLoginTimeout(5 * 1000); 
			if(prop.containsKey("LoginPrefix")) {
				protocolOptions.setLoginPrefix(prop.getProperty("LoginPrefix"));
				protocolOptions.setLoginPrefixPrompt(prop.getProperty("LoginPrefixPrompt"));
			}
			options = (CLIProtocolOptions)protocolOptions;
        }
		else {
			SshProtocolOptionsImpl protocolOptions = new SshProtocolOptionsImpl();
			
			protocolOptions.setRemotePort(Integer.parseInt(prop.getProperty("TelnetSSHPort", "22")));
			protocolOptions.setRemoteHost(prop.getProperty("HostName"));
			protocolOptions.setLoginName(prop.getProperty("UserName"));
			protocolOptions.setPassword(prop.getProperty("Password"));
			protocolOptions.setPromptList(prop.getProperty("Prompt").split(","));
			protocolOptions.setTerminalEcho(false);
			protocolOptions.setLoginTimeout(5 * 1000); 
			if(prop.containsKey("LoginPrefix")) {
				protocolOptions.setLoginPrefix(prop.getProperty("LoginPrefix"));
				protocolOptions.setLoginPrefixPrompt(prop.getProperty("LoginPrefixPrompt"));
			}
			options = (CLIProtocolOptions)protocolOptions;
		}
        
        CLISession cli = null;
		try {
			cli = new CLISession(options);

			if("TELNET".equalsIgnoreCase( prop.getProperty("Type")) ) {
				cli.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
			}
			else{
				cli.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
			}
			
			promptAction = new Properties();

			// Answer paging and confirmation prompts automatically
			promptAction.setProperty("-- MORE --"," ");
			promptAction.setProperty("--- more ---"," ");
			promptAction.setProperty("---(more)---"," ");
			promptAction.setProperty("----More"," ");
			promptAction.setProperty("---MORE---"," ");
			promptAction.setProperty("---MORE---"," ");
			promptAction.setProperty("--More--"," ");
			promptAction.setProperty("y/n", "y\r\n");
			promptAction.setProperty("yes/no", "yes\n");
			promptAction.setProperty("yes,no","yes\n");
			promptAction.setProperty("All", "a");
			promptAction.setProperty("enter key", "\n");
			promptAction.setProperty("Y/N", "Y\n");
			promptAction.setProperty("ontinue", "\n");
			promptAction.setProperty("one", "\n");
			cli.setCLIPromptAction(promptAction); // Setting the default prompt actions for CLIMessage.
			CLISession session = cli;
			CLISession.setDebug(false);

			cli.setKeepAliveTimeout(8); 
			// CLITimeout is in seconds, default 8; for example "15" gives a 15000 ms request
			// timeout.
			int timeout = Integer.parseInt( prop.getProperty("CLITimeout", "8"));
			cli.setRequestTimeout(timeout * 1000);
			cli.setPooling(true);

			cli.open();

			
			// Enable mode is attempted whenever isEnableCommand is present, whatever its value;
			// failure closes nothing here and surfaces as a LoginException.
			if(prop.getProperty("isEnableCommand") != null){
				if(!enterEnableMode(cli, prop)){
					throw new LoginException("ENABLE EXCEPTION");
				}
				else{
					EXPORT_FLOW_LOGGER.log(Level.SEVERE, " Logged into Enable Mode ");
				}
			}
			return cli;
        }
		catch(Exception ee){
			EXPORT_FLOW_LOGGER.log(Level.SEVERE, " Login Failed into Enable Mode ");
			throw ee;
        }
  
 	}
    
    /**
     * Removes the echoed command and everything before it from the response; when the command is
     * not found, only surrounding whitespace is trimmed.
     */
    private String trimString(String cmd,String response){
    	
    	if((response == null) || (cmd == null) ){
    		return response;
    	}
    	int index = response.indexOf(cmd);
    	if(index < 0){
    		return response.trim();
    	}
    	else{
    		return response.substring(index+cmd.length(), response.length());
    	}
    }
    
    private boolean enterEnableMode(CLISession cli, Properties prop) throws Exception{  // check status of Enabling mode
		
		boolean credentialsValid = true;
		CLIMessage msg = null;
		String promptToMatch = null;
		String data = null;
		boolean isEnableUserName = false;
        boolean isEnablePassword = false;
        boolean noEnableCredentials = false;
        
        String enableCMD = prop.getProperty(ENABLE_CMD_LABEL);
		String enableUserName = prop.getProperty(ENABLE_USERNAME_LABEL);
        String enablePassword = prop.getProperty(ENABLE_PASSWORD_LABEL);
        
        // Username takes precedence: when both username and password are set, only the username
        // branch flag is raised, yet the password step still runs if the device asks for it.
        if(enableUserName != null) {
			isEnableUserName = true;
		}
		else if(enablePassword != null) {
			isEnablePassword = true;
		}
		else {
			noEnableCredentials = true;
		}
		
		try {
			// With no enable credentials the command is sent and the method waits for the enable
			// prompt, "#" by default.
			if(noEnableCredentials && enableCMD != null) {
				promptToMatch = prop.getProperty(ENABLE_PROMPT, "#");
				msg = executeCommand(cli,enableCMD,promptToMatch);
				// A null message is turned into the literal text "null", which contains neither
				// prompt word and so passes the final check.
				data = null != msg ? msg.getData() : "null";
				data = trimString(enableCMD,data);
				
			}
			else {
				promptToMatch = isEnableUserName ? prop.getProperty(ENABLE_USERNAME_PROMPT, ":") : prop.getProperty(ENABLE_PASSWORD_PROMPT, ":");
				msg = executeCommand(cli,enableCMD,promptToMatch);
				data = null != msg ? msg.getData() : "null";
				data = trimString(enableCMD,data);
				
				// Matching "sername" and "assword" without the first letter accepts both
				// "Username" and "username", "Password" and "password".
				if(data != null && data.indexOf("sername") >= 0){

					// A username prompt with no configured enable username sends nothing, and the
					// still-present prompt later makes the method return false.
					if (enableUserName != null) {
						promptToMatch = prop.getProperty(ENABLE_PASSWORD_PROMPT, ":");
						msg = executeCommand(cli,enableUserName,promptToMatch);
						data = null != msg ? msg.getData() : "null";
						data = trimString(enableUserName,data);
					}
				
				}
				if(data != null && data.indexOf("assword") >= 0){
					if (enablePassword != null) {
						promptToMatch = prop.getProperty(ENABLE_PROMPT, "#");
						msg = executeCommand(cli,enablePassword,promptToMatch);
						data = null != msg ? msg.getData() : "null";
                        // The password is masked to the same length before searching for the echo,
                        // so the echoed text is assumed to appear as asterisks; "secret" becomes
                        // "******".
                        data = trimString(enablePassword.replaceAll(".","*"),data);
                        if(data != null && ((data.indexOf("nvalid password") >= 0) || (data.indexOf("orry, try again") >= 0)||(data.indexOf("ccess denied") >= 0))){
							return false;

						}
					}
				}
			}
			// Success here means the last response no longer asks for a username or password; a
			// null response also counts as success, so a silent device is treated as having
			// entered enable mode.
			if(data == null || ((data.indexOf("sername")<0) && (data.indexOf("assword")<0))){
				return credentialsValid;
			}
			return false;
	    }
		catch(Exception ee){
			throw ee;
		}
    }

    
    /**
     * Only users holding ncmDevMgmtWrite or ncmRestricted may open a terminal view; others get a
     * failure map rather than an HTTP error.
     */
    public void t(ApiRequestParams params,final HttpServletRequest req,final HttpServletResponse res) throws Exception
	{
		boolean deviceMgmtPermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList(new String[] { "ncmDevMgmtWrite", "ncmRestricted" }));
		if (!deviceMgmtPermission)
		{
			HashMap resultMap = new HashMap();
			resultMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			resultMap.put("isSuccess", false);
			params.resp.sendMapResponse(params, resultMap);
			return;
		}
		final String resourceId = params.request.getParameter("RESOURCEID");
		final String ipAddr = params.request.getParameter("IPADDRESS");
		final String deviceType = params.request.getParameter("deviceType");
		// Only the exact string "Custom" selects the custom terminal view.
		if ("Custom".equals(deviceType)) {
			this.getCustomTerminalView(resourceId, ipAddr, params);
		}
		else{
			this.getTerminalView(resourceId, ipAddr, params);
		}
	}
  
    public void getDevSummaryforResId(ApiRequestParams params,final HttpServletRequest req,final HttpServletResponse res) throws Exception
	{
		// A missing or non-numeric RESOURCEID throws NumberFormatException before the access
		// check.
		Long resId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resId, Long.valueOf(params.csUId)))
        {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
            return;
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().getDetailforResId(resId));
	}
   
    
    
    
    public void changeDeviceTemplate (ApiRequestParams params,final HttpServletRequest req,final HttpServletResponse res) throws Exception
	{
		HashMap distMap = new HashMap();
		java.util.Map resultMap = new HashMap();
        DataObject dObjDist = (DataObject) new WritableDataObject();
        String newDeviceTempName = params.request.getParameter("NEW_TEMPLATE_NAME");
        Long resourceId = new Long(params.request.getParameter("RESOURCEID"));
        // Access is checked before any lookup so restricted users learn nothing about the
        // resource.
        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, Long.valueOf(params.csUId)))
        {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
            return;
        }
		String msgKey = "";
		final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		resultMap.put("isSuccess", true);
		try {
		    // A blank template name leaves msgKey empty, so the response reports success with the
		    // text for an empty key.
		    if (newDeviceTempName != null && newDeviceTempName.trim().length() > 0) {
                msgKey = "ncm.deviceModelUpdateSuccess";
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
                sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
                sq.addJoin(new Join("NCMDeviceTemplate", "NCMDevicePersonality", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
                sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 2));
                sq.setCriteria(new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), newDeviceTempName, 0));
                DataObject templateDO = persistence.get(sq);
                // An unknown template name yields a null id, and the equals call below throws; the
                // catch then reports failure.
                Long deviceTemplateId = (Long)templateDO.getFirstValue("NCMDeviceTemplate", "DEVICETEMPLATEID");
		        sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
                sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
                sq.addSelectColumn(new Column("NCMResourceStateHolder", "*"));
                sq.addSelectColumn(new Column("NCMCredentialValidity", "*"));
                sq.addJoin(new Join("NCMResourcesInfo", "NCMResourceStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
                sq.addJoin(new Join("NCMResourceStateHolder", "NCMCredentialValidity", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
                final Criteria criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0);
                sq.setCriteria(criteria);
                final DataObject dataObject = persistence.get(sq);
                Long currentDtId = (Long)dataObject.getFirstValue("NCMResourcesInfo", "DEVICETEMPLATEID");
                // Changing the template resets the device to NOTREADY and marks its credentials
                // invalid, since both depend on the template.
                if (!deviceTemplateId.equals(currentDtId)) {
                    final Row row1 = dataObject.getFirstRow("NCMResourcesInfo");
                    row1.set("DEVICETEMPLATEID", deviceTemplateId);
                    final Row row2 = dataObject.getFirstRow("NCMResourceStateHolder");
                    row2.set("STATUS", "NOTREADY");
                    final Row row3 = dataObject.getFirstRow("NCMCredentialValidity");
                    row3.set("VALIDITY", Boolean.FALSE);
                    dataObject.updateRow(row1);
                    dataObject.updateRow(row2);
                    dataObject.updateRow(row3);
                    // The clone is taken before persisting so the copy sent to the central server
                    // holds the same modified rows.
                    dObjDist = (DataObject) dataObject.clone();
                    persistence.update(dataObject);
                    
                    distMap.put("DEV_EDIT_UPDATE_OBJECT", dObjDist);
                    // Edits are forwarded to the central server only on a valid installation
                    // running in server role 2.
                    if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 2) {
                        NCMEEDataCollector.getInstance().sendEditDeviceDetToCentral(distMap);
                    }
                }
            }
        }
		catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while editing device details ", e);
            // A success key is turned into its failure counterpart, and the transaction is marked
            // for rollback so partial updates are undone.
            if (msgKey.endsWith("Success")) {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }
            resultMap.put("isSuccess", false);
            NCMClientUtil.markTransactionForRollback();
        }
        resultMap.put("statusMsg", NmsUtil.GetString(msgKey));
		params.resp.sendMapResponse(params, resultMap);
		
	}

    public void updateDevSummary(ApiRequestParams params,final HttpServletRequest req,final HttpServletResponse res) throws Exception
    {
        params.resp.sendMapResponse(params, updateDevSummary(params));
    }

	/**
	 * Method to update the summary details of the Device, such as host name, IP address, OS, model, series,
	 * system description, system location, custom columns and device template.
	 * @param params
	 * @return Hashmap
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public Map updateDevSummary(ApiRequestParams params) throws Exception
	{
		// Details is both the response and an echo of the submitted values. On failure after this
		// point it still carries those values, with isSuccess false.
		HashMap Details = new HashMap();
		// distMap collects everything written here, so a server with role 2 can send the same
		// edits to the central server when the installation is valid.
		HashMap distMap = new HashMap();
		boolean isSuccess = true;
		// dObjDist gathers a clone of each DataObject just before it is persisted. The clone is
		// merged first, so the snapshot matches what is written.
		DataObject dObjDist = new WritableDataObject();
		HttpServletRequest request = params.request; 
		if(NCMClientUtil.isDemo(params.userName))
		{
			Details.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
			Details.put("isSuccess", false);
			return Details;
		}		
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// RESOURCEID must be present and numeric. MODEL and SERIES are trimmed without a null
		// check, so all three are required request parameters.
		Long resourceId = new Long(request.getParameter("RESOURCEID"));

		if (!(NCMUserMgmtUtil.getInstance().isResourceAvailableForUser(params.csUId, resourceId)))
		{
			Details.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			Details.put("isSuccess", false);
			return Details;
		}
	

		String hostName = request.getParameter("HOSTNAME");
		String ipaddress = request.getParameter("IPADDRESS");
		String osVersion = request.getParameter("OSVERSION");
		String osType = request.getParameter("OSTYPE");
		String modelNo = request.getParameter("MODEL").trim();
		String seriesNo = request.getParameter("SERIES").trim();
		String systemDescription = request.getParameter("SYSTEMDESCRIPTION");
		String systemLocation = request.getParameter("SYSTEMLOCATION");
		String msgKey = "ncm.deviceDetailsUpdateSuccess";
		String column1Value = request.getParameter("COLUMNNAME1");
		String column2Value = request.getParameter("COLUMNNAME2");
		String column3Value = request.getParameter("COLUMNNAME3");
		String oldDeviceTempName = request.getParameter("OLD_TEMPLATE_NAME");
		String newDeviceTempName = request.getParameter("NEW_TEMPLATE_NAME");
		String[] validateFields =  {hostName,ipaddress,osVersion,osType,modelNo,seriesNo,systemDescription,systemLocation,column1Value,column2Value,column3Value,oldDeviceTempName,newDeviceTempName};
		
		// Every submitted text field is screened together, and its failure map is returned as is,
		// before anything is resolved or written.
		HashMap XSSDetails=RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields,"XSS Attempted in updateDevSummary");
		if((XSSDetails).get("isSuccess").equals(false)) {
			return XSSDetails;
		}

		// The IPADDRESS value may be a host name. It is resolved and replaced by its literal
		// address, so later comparisons and stored values always use the address form.
		try
		{
			ipaddress=InetAddress.getByName(ipaddress).getHostAddress();
		}
		catch(Exception e)
		{
			ipaddress=null;
			LOGGER.log(Level.SEVERE, "### Invalid hostname ###");
		}
		// An unresolvable address stops the request before any row is touched.
		if(ipaddress==null)
		{
			Details.put("statusMsg", NmsUtil.GetString("jsp.errorsg.44"));
			Details.put("isSuccess", false);
			return Details;
		}
		Details.put("HOSTNAME", hostName);
		Details.put("IPADDRESS", ipaddress);
		Details.put("OSVERSION", osVersion);
		Details.put("MODEL", modelNo);
		Details.put("SERIES", seriesNo);
		Details.put("OSTYPE", osType);
		String truncatedDesc = systemDescription;
		// A description longer than 25 characters is cut to its first 25 plus "..." for display.
		// For example, 30 characters become 28. The full text is still returned and stored.
		if(truncatedDesc.length() > 25)	truncatedDesc = systemDescription.substring(0, 25)+"...";
		Details.put("SystemDescriptionTruncated",truncatedDesc);
		Details.put("SYSTEMDESCRIPTION", systemDescription);
		Details.put("SYSTEMLOCATION", systemLocation);
		Details.put("COLUMNNAME1", column1Value);
		Details.put("COLUMNNAME2", column2Value);
		Details.put("COLUMNNAME3", column3Value);
		Details.put("NEW_TEMPLATE_NAME", newDeviceTempName);

		HashMap<String, String> currentFirmwareInfo = NCMHardwarePropsUtil.getFirmwareInfo(resourceId);
		// The audit entry is always recorded under this fixed user name, not params.userName.
		String userName="admin";
		String remoteipAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
		try
		{
			DataObject deviceDO = getDeviceDO(resourceId);
			// msgKey is reassigned before each stage, so the catch block reports the stage that
			// failed. A key still ending in "Success" is turned into its failure form there.
			msgKey = "ncm.ChangeHostNameFailure";
			Row resourceRow = deviceDO.getFirstRow("NCMDevices");
			// deviceDO changes stay in memory until the single persistence.update further down. An
			// early return in the IP branch therefore leaves the device rows unchanged.
			resourceRow.set("RESOURCENAME",hostName);
			deviceDO.updateRow(resourceRow);

			msgKey = "ncm.ChangeIPAddressFailure";
			NCMCredentialUtil credentialUtil = NCMCredentialUtil.getInstance();
			DataObject snmpCSpecDO = credentialUtil.getSnmpConnectionSpec(resourceId);
			Row snmpCSpecRow = snmpCSpecDO.getFirstRow("SnmpConnectionSpec");
			String oldSnmpCSpecName = (String)snmpCSpecRow.get("ConnectionID");

			LOGGER.log(Level.FINEST, "Current SNMPConnectionSpec name = "+oldSnmpCSpecName);

			Row ipparamsRow = new Row("IPParameters");
			ipparamsRow.set("TransportParamsID",oldSnmpCSpecName); 
			ipparamsRow = snmpCSpecDO.findRow(ipparamsRow);
			String writeCommunity = (String)snmpCSpecRow.get("WriteCommunity");
			String readCommunity = (String)snmpCSpecRow.get("Community");
			Integer snmpVersion = (Integer)snmpCSpecRow.get("SnmpVersion");
			String oldIpAddress = (String)ipparamsRow.get("RemoteHost");
			Integer remotePort = (Integer)ipparamsRow.get("RemotePort");
			String subnetMask = (String) ipparamsRow.get("SubNetMask");

			// The connection rework runs only when the resolved address differs from the one
			// stored in IPParameters. Otherwise only the descriptive fields are updated.
			if(!ipaddress.equals(oldIpAddress))
			{ 
				AddResource addResourceUtil = AddResource.getInstance();

				// The first generated spec name is used only when no spec exists yet for the new
				// address. An existing unused spec overrides it below.
				String snmpCSpecName = (String)addResourceUtil.getSnmpCSpecNames(ipaddress).get(0);
				HashMap snmpCSpecMap = AddResource.getInstance().getSnmpConnectionSpecAvailability(ipaddress);

				if((Boolean)snmpCSpecMap.get("IS_AVAILABLE"))
				{
					LOGGER.log(Level.INFO, "SnmpConnectionSpec is already available in the inventory.");

					// A spec bound to another device means the address already belongs to a
					// different device, so the edit is refused. Nothing has been persisted at this
					// point.
					if((Boolean)snmpCSpecMap.get("IS_USED"))
					{
						LOGGER.log(Level.INFO, "SnmpConnectionSpec is available and used by some other device. So returning as such...");
						msgKey = "ncm.ChangeIPAddress_DuplicateDeviceFailure";
						Details.put("isSuccess", false);
						Details.put("statusMsg", NmsUtil.GetString(msgKey));
						return Details;
					}
					else
					{
						snmpCSpecName = (String)snmpCSpecMap.get("CONNECTION_SPEC_NAME");
						LOGGER.log(Level.INFO, "Reusing the existing unused SnmpConnectionSpec="+snmpCSpecName);

						DataObject newSpecDO = getSnmpConnectionSpecDO(snmpCSpecName);
						snmpCSpecRow = newSpecDO.getFirstRow("SnmpConnectionSpec");
						ipparamsRow = newSpecDO.getFirstRow("IPParameters");

						// The reused spec takes over the old spec's SNMP version, communities,
						// port and subnet mask, so only the address changes.
						snmpCSpecRow.set("SnmpVersion",snmpVersion);
						snmpCSpecRow.set("Community", readCommunity);
						snmpCSpecRow.set("WriteCommunity",writeCommunity);
						newSpecDO.updateRow(snmpCSpecRow);
						
						ipparamsRow.set("RemoteHost", ipaddress);
						ipparamsRow.set("RemotePort", remotePort);
						ipparamsRow.set("SubNetMask", subnetMask);
						newSpecDO.updateRow(ipparamsRow);

						DataObject dobjSend =(DataObject)newSpecDO.clone();
						dObjDist.merge(dobjSend);
						persistence.update(newSpecDO);
					}
				}
				else
				{
					LOGGER.log(Level.INFO, "Creating a new SnmpConnectionSpec="+snmpCSpecName);
					HashMap map = new HashMap();
					map.put("CONNECITON_SPEC_NAME", snmpCSpecName);
					map.put("REMOTEHOST", ipaddress);
					map.put("REMOTEPORT", remotePort);
					map.put("SNMP_VERSION", snmpVersion);
					map.put("READ_COMMUNITY", readCommunity);
					map.put("WRITE_COMMUNITY", writeCommunity);
					map.put("SUBNET_MASK", subnetMask);
					addResourceUtil.createSnmpConnectionSpec(map);
				}

				LOGGER.log(Level.INFO, "Deleting old ResourceConnection info");
				// All SnmpConnectionSpec rows of the old spec are removed, which detaches the
				// device from its old address.
				for(Iterator itr = snmpCSpecDO.getRows("SnmpConnectionSpec"); itr.hasNext();)
				{
					snmpCSpecDO.deleteRow((Row)itr.next());
				}
				DataObject dobjSend =(DataObject)snmpCSpecDO.clone();
				dObjDist.merge(dobjSend);
				persistence.update(snmpCSpecDO);

				LOGGER.log(Level.INFO, "Populating new ResourceConnection info");
				DataObject newSnmpCSpecDO = new WritableDataObject();
				// A fresh ResourceConnection row binds the device to the new spec. It goes into
				// distMap under its own key because it is an insert, not an update.
				Row resourceConRow = new Row("ResourceConnection");
				resourceConRow.set("RESOURCEID", resourceId);
				resourceConRow.set("CONNECTIONSPECID",snmpCSpecName);
				newSnmpCSpecDO.addRow(resourceConRow);
				distMap.put("DEV_EDIT_ADD_OBJECT",newSnmpCSpecDO);
				persistence.add(newSnmpCSpecDO);

				LOGGER.log(Level.INFO, "Updating the NEInterface table info");
				Row neInterfaceRow = deviceDO.getFirstRow("NEInterface");
				neInterfaceRow.set("INTERFACENAME", ipaddress); 
				deviceDO.updateRow(neInterfaceRow);

				Row neRow = deviceDO.getFirstRow("NetworkElement");
				neRow.set("NETWORKELEMENTNAME", ipaddress); 
				deviceDO.updateRow(neRow);

				LOGGER.log(Level.INFO, "Modifying the Interface name");
				Row interfaceRow = new Row("NCMDevices");
				interfaceRow.set("RESOURCEID", neInterfaceRow.get("RESOURCEID"));
				DataObject interfaceDO= persistence.get("NCMDevices",interfaceRow);
				interfaceRow = interfaceDO.findRow(interfaceRow);
				interfaceRow.set("RESOURCENAME", "IF_"+ipaddress);
				interfaceDO.updateRow(interfaceRow);
				dobjSend =(DataObject)interfaceDO.clone();
				dObjDist.merge(dobjSend);
				persistence.update(interfaceDO);

				LOGGER.log(Level.INFO, "Modifying the IPv4Address info");
				Row ipv4addressRow = deviceDO.getFirstRow("IPv4Address");
				ipv4addressRow.set("ADDRESS", ipaddress);
				deviceDO.updateRow(ipv4addressRow);
				
				LOGGER.log(Level.INFO, "Modifying the CLITransportParameters info");
				DataObject cliCSpecDO = credentialUtil.getCLIConnectionSpec(resourceId);
				// The CLI spec is saved only when it has a RemoteHost property
				for(Iterator iter = cliCSpecDO.getRows("CLITransportParameters"); iter.hasNext();)
				{
					Row currentRow = (Row)iter.next();
					String propName = (String)currentRow.get("PropertyName");
					if(propName.equals("RemoteHost"))
					{
						currentRow.set("PropertyValue", ipaddress);
						cliCSpecDO.updateRow(currentRow);
						dobjSend =(DataObject)cliCSpecDO.clone();
						dObjDist.merge(dobjSend);
						persistence.update(cliCSpecDO);
						break;
					}
				}
			}
			else
			{
				LOGGER.log(Level.FINEST, "IPAddress is not changed. So returning as such....");
			}
			LOGGER.finest("DeviceDO before updating : "+ deviceDO);
			DataObject dobjSend =(DataObject)deviceDO.clone();
			dObjDist.merge(dobjSend);
			persistence.update(deviceDO);

			msgKey = "ncm.deviceDetailsUpdateSuccess";
			Row ncmResource = new Row("NCMResource");
			ncmResource.set("RESOURCEID", resourceRow.get("RESOURCEID"));
			DataObject resourceDO = persistence.get("NCMResource", ncmResource);
			resourceDO.set("NCMResource","SERIES",seriesNo);
			resourceDO.set("NCMResource","MODEL",modelNo);
			resourceDO.set("NCMResource","OSVERSION",osVersion);
			resourceDO.set("NCMResource","OSTYPE",osType);
			// A template change points the device at the new template. It also marks the device
			// NOTREADY and its credentials invalid, so they have to be validated again for the new
			// template.
			if(!oldDeviceTempName.equals(newDeviceTempName)) {
				msgKey = "ncm.deviceModelUpdateSuccess";
				SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
				sq.addSelectColumn(new Column("NCMDeviceTemplate","*"));										  
				sq.addJoin(new Join("NCMDeviceTemplate", "NCMDevicePersonality", new String[] { "DEVICETEMPLATEID"}, new String[] { "DEVICETEMPLATEID"},2));
				sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID"}, new String[] { "PERSONALITYID"},2));
				Criteria criteria = new Criteria(new Column("NCMDeviceTemplate","TEMPLATENAME"), newDeviceTempName,0);
				sq.setCriteria(criteria);
				DataObject templateDO = persistence.get(sq);
				// This assumes a template with this name exists and has a personality. An empty
				// result fails here and is reported with the failure form of
				// "ncm.deviceModelUpdateSuccess".
				Long deviceTemplateId = (Long)templateDO.getFirstValue("NCMDeviceTemplate","DEVICETEMPLATEID");
				Details.put("templateName", templateDO.getFirstValue("NCMDeviceTemplate","DISPLAYNAME"));

				SelectQuery select = new SelectQueryImpl(new Table("NCMResourcesInfo"));
				select.addSelectColumn(new Column("NCMResourcesInfo","*"));
				select.addSelectColumn(new Column("NCMResourceStateHolder","*"));
				select.addSelectColumn(new Column("NCMCredentialValidity","*"));
				select.addJoin(new Join("NCMResourcesInfo", "NCMResourceStateHolder", new String[] { "RESOURCEID"}, new String[] { "RESOURCEID"},2));
				select.addJoin(new Join("NCMResourceStateHolder", "NCMCredentialValidity", new String[] { "RESOURCEID"}, new String[] { "RESOURCEID"},2));
				criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId,0);
				select.setCriteria(criteria);
				DataObject dataObject = persistence.get(select);
				Row row1 = dataObject.getFirstRow("NCMResourcesInfo");
				row1.set("DEVICETEMPLATEID",deviceTemplateId);
				Row row2 = dataObject.getFirstRow("NCMResourceStateHolder");
				row2.set("STATUS", "NOTREADY");
				Row row3 = dataObject.getFirstRow("NCMCredentialValidity");
				row3.set("VALIDITY", Boolean.FALSE);
				dataObject.updateRow(row1);
				dataObject.updateRow(row2);
				dataObject.updateRow(row3);
				dobjSend = (DataObject)dataObject.clone();
				dObjDist.merge(dobjSend);
				persistence.update(dataObject);
			}
			LOGGER.finest("Resource DO before updating : "+ resourceDO);
			dobjSend =(DataObject)resourceDO.clone();
			dObjDist.merge(dobjSend);
			persistence.update(resourceDO);

			ncmResource = new Row("NEDetails");
			ncmResource.set("RESOURCEID", resourceRow.get("RESOURCEID"));
			resourceDO = persistence.get("NEDetails", ncmResource);
			resourceDO.set("NEDetails","SYSTEMDESCRIPTION",systemDescription);
			resourceDO.set("NEDetails","SYSTEMLOCATION",systemLocation);
			dobjSend =(DataObject)resourceDO.clone();
			dObjDist.merge(dobjSend);
			persistence.update(resourceDO);
			Criteria cri = new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), resourceId, 0); // Custom column
			DataObject cusDobj = NCMServerUtil.getResourceCustomColumnValues();
			// The custom column row is looked up in the full value set. The device gets a new row
			// when it has none yet.
			Row res_row= cusDobj.getRow("NCMResourceCustomColumn", cri);

			boolean res_row_null_check = false;
			if (res_row == null) {
				res_row = new Row("NCMResourceCustomColumn");
				res_row.set("RESOURCEID", resourceId);
				res_row_null_check = true;
			}

			// An empty custom value is stored as the localized "NA" text. A missing (null)
			// parameter is not replaced.
			if ("".equalsIgnoreCase(column1Value))
				column1Value = NmsUtil.GetString("jsp.commonstr.NA");

			if ("".equalsIgnoreCase(column2Value))
				column2Value = NmsUtil.GetString("jsp.commonstr.NA");

			if ("".equalsIgnoreCase(column3Value))
				column3Value = NmsUtil.GetString("jsp.commonstr.NA");

			res_row.set("COLUMNVALUE1",column1Value);
			res_row.set("COLUMNVALUE2",column2Value);
			res_row.set("COLUMNVALUE3",column3Value);

			if(res_row_null_check)
			{
				cusDobj.addRow(res_row);
			}
			else
			{
				cusDobj.updateRow(res_row);
			}
			dobjSend =(DataObject)cusDobj.clone();
			dObjDist.merge(dobjSend);
			persistence.update(cusDobj);

			// The audit entry and the firmware change check run only after every write has
			// succeeded.
			ImportUsersUtil.userAudit(userName, "N/A", remoteipAddress, "", MessageFormat.format(NmsUtil.GetString("ncm.deviceprop.editdevice.details"), new Object[] { hostName }) );

			NCMHardwarePropsUtil.checkPropertyChangeAndNotify(resourceId, currentFirmwareInfo, osType, osVersion);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while editing device details ",e);
			if (msgKey.endsWith("Success"))
			{
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			}

			isSuccess = false;
			// Any failure marks the surrounding transaction for rollback, so earlier persistence
			// calls in this method are not meant to stand alone.
			NCMClientUtil.markTransactionForRollback();
		}
		Details.put("isSuccess", isSuccess);
		Details.put("statusMsg", NmsUtil.GetString(msgKey));

		distMap.put("DEV_EDIT_UPDATE_OBJECT",dObjDist);
		// The collected changes are forwarded even when the edit failed, if the role and
		// installation checks pass.
		if(NmsUtil.getServerRole() == 2) 
		{
			if( NCMEEUtil.getInstance().isValidInstallation())
				NCMEEDataCollector.getInstance().sendEditDeviceDetToCentral(distMap);
		}

		return Details; 
	}
	
	/**
	 * Loads a connection spec together with its IPParameters row, matched on ConnectionID, so both
	 * can be updated in one DataObject.
	 */
	private DataObject getSnmpConnectionSpecDO(String cspecName) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("SnmpConnectionSpec"));
		sq.addSelectColumn(new Column("SnmpConnectionSpec", "*"));
		sq.addSelectColumn(new Column("IPParameters", "*"));

		Join join = new Join("SnmpConnectionSpec", "IPParameters",
				new String[] { "ConnectionID" }, new String[] { "TransportParamsID" }, 2);
		sq.addJoin(join);

		Criteria cri = new Criteria(
				new Column("SnmpConnectionSpec", "ConnectionID"), cspecName,
				0);

		sq.setCriteria(cri);
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/**
	 * Loads the device with its NEComponent, interface and IPv4 address rows, plus its NEContext
	 * and NetworkElement rows. The IP change branch expects NEInterface, NetworkElement and
	 * IPv4Address rows to be present.
	 */
	private DataObject getDeviceDO(Long resourceId) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices","*"));
		sq.addSelectColumn(new Column("IPv4Address","*"));
		sq.addSelectColumn(new Column("NEContext","*"));
		sq.addSelectColumn(new Column("NetworkElement","*"));
		sq.addSelectColumn(new Column("NEInterface","*"));

		Join join =new Join("NCMDevices", "NEComponent",new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" },2);
		sq.addJoin(join);

		join=new Join("NEComponent", "NEInterface",new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },2);
		sq.addJoin(join);

		join=new Join("NEInterface", "IPv4Address",new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" },2);
		sq.addJoin(join);

		join=new Join("NCMDevices", "NEContext",new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" },1);
		sq.addJoin(join);

		join=new Join("NCMDevices", "NetworkElement",new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },1);
		sq.addJoin(join);



		Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId,0);
		sq.setCriteria(criteria);
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/**
	 * Sends the result of checkIPAvailable straight back as a map response. The req and res
	 * arguments are not used.
	 */
	public void isIPAvailable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		params.resp.sendMapResponse(params, checkIPAvailable(params));
	}
    public Map checkIPAvailable(ApiRequestParams params) throws Exception{
        Map result = new HashMap();
        boolean isSuccess = true;
        String ipAddress = params.request.getParameter("IPADDRESS");
        Long resourceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ipAddress);
        result.put("resourceId", resourceId);
        if(resourceId <= 0){
            result.put("statusMsg", "Failure");
            result.put("ErrorType", "NoDeviceFound");
            isSuccess = false;
        }
        else{
            result.put("statusMsg", "Success");
            result.put("ErrorType", "NoError");
        }
        result.put("isSuccess", isSuccess);
        return result;
    }
    public void executeCommands(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        String deviceId = params.request.getParameter("DEVICEID");
        String command = params.request.getParameter("COMMAND");
        String ipAddress = params.request.getParameter("IPADDRESS");
        params.resp.sendMapResponse(params, executeRawCommands(params, deviceId, command, ipAddress));
    }

    public Map executeRawCommands(ApiRequestParams params, String deviceId, String command, String ipAddress) throws Exception{
        Map result = new HashMap();
        String operationType = "ScriptExecution";
        Long resourceId = -1l;
        if(deviceId != null && !"".equals(deviceId)){
            resourceId = new Long(deviceId);
        }
        else if(ipAddress != null && !"".equals(ipAddress)){
            resourceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ipAddress);
        }
        if(resourceId <= 0){
            result.put("Status", "Failure");
            result.put("ErrorKey", "addRouter.title3");
            result.put("ErrorType", NmsUtil.GetString("addRouter.title3"));
            return result;
       }
        if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, Long.valueOf(params.csUId))){
            return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
        }
        else {
            SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource(resourceId);
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            boolean credential = false;
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                if (ds.next()) {
                    ArrayList colList = new ArrayList();
                    Map colMap = new HashMap();
                    credential = Boolean.valueOf(String.valueOf(ds.getValue("VALIDITY")));
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception is:", e);
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            if (credential) {
                try {
                    HashMap userInput = new HashMap();
                    userInput.put("CommandToExecute", command);
                    if(command.equals("show access-lists")){
                        if(NFAEEUtil.getInstance().isCollectorServer() && params.request.getParameter("collOpt")!=null) {
                            result.put("msgFwActionName", "NFA_Device_Snapshot_ACL");
                        }
                        else{
                            MessageProvider.getInstance().hideMessageForAction("NFA_Device_Snapshot_ACL");
                        }
                    }
                    else if(command.equals("show policy-map")){
                        if(NFAEEUtil.getInstance().isCollectorServer() && params.request.getParameter("collOpt")!=null) {
                            result.put("msgFwActionName", "NFA_Device_Snapshot_Service_Policy");
                        }
                        else{
                            MessageProvider.getInstance().hideMessageForAction("NFA_Device_Snapshot_Service_Policy");
                        }
                    }
                    HashMap executionMap = NCMConfigurationUtil.getInstance().executeCommandAndGetResult(operationType, resourceId, userInput);
                    NCMConfigurationUtil.getInstance().checkResult(operationType, resourceId, executionMap);
                    HashMap mainExeResultMap = (HashMap)executionMap.get("MAIN_EXECUTION_RESULT");
                    HashMap mainUserInputMap = (HashMap)executionMap.get("MAIN_EXECUTION_USERINPUT_MAP");
                    List responseList = new ArrayList();
                    for(Object key: mainExeResultMap.keySet()){
                        Map map = new HashMap();
                        ExecutableTargetResult targetResult = (ExecutableTargetResult)mainExeResultMap.get(key);
                        HashMap userInputMap = (HashMap)mainUserInputMap.get(key);
                        String commandExecuted = String.valueOf(userInputMap.get("{UserInput:CommandToExecute}"));
                        List  recordResult = targetResult.getExecutableRecordResults();
                        ExecutableRecordResult resultRecord = (ExecutableRecordResult)recordResult.get(0);
                        NEResult neresult = resultRecord.getNEResult();
                        ProtocolResponseRecord respondRecord = neresult.getResponseRecord();
                        String response = (String)respondRecord.get("Response");
                        String executionStatus = targetResult.getExecutionStatus();
                        map.put("EXEC_STATUS", executionStatus);
                        map.put("RESPONSE", response);
                        map.put("COMMAND", commandExecuted);
                        responseList.add(map);
                    }
                    result.put("Status", "Success");
                    result.put("Message", NmsUtil.GetString("jsp.commonstr.CommandsExeSuccessfully"));
                    result.put("Response", responseList);
                } catch (Exception e) {
                    result.put("Status", "Failure");
                    result.put("ErrorType", NmsUtil.GetString("ncm.Error.ExecutionFailed"));
                    LOGGER.log(Level.SEVERE, "Error while execution commands, ", e);
                }
            } else {
                result.put("Status", "Failure");
                result.put("ErrorKey", "ncm.Error.NoCredential");
                result.put("ErrorType", NmsUtil.GetString("ncm.Error.NoCredential"));
            }
        }
        return result;
    }
    public void getDeviceActions(ApiRequestParams params) throws Exception {
        Long deviceId = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params, getDeviceActionsList(deviceId));
    }
    public Map getDeviceActionsList(Long deviceId) throws Exception {
        ArrayList devActionsList = new ArrayList();
        Map<String, Object> devTemlateMap = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMTemplate"));
            sq.addSelectColumn(new Column("NCMTemplate", "*"));
            sq.addJoin(new Join("NCMTemplate", "NCMConfigletPromotion", new String[]{"TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("NCMConfigletPromotion", "NCMResourcesInfo", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, Join.INNER_JOIN));
            Criteria criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), deviceId, QueryConstants.EQUAL);
            Criteria criteria2 = null;
            String visibleToAllStr = SystemProperties.getInstance().get("ncm.templates.visibletoall", "false");
            Boolean visibleToAll = Boolean.valueOf(visibleToAllStr);
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId());
            if (!visibleToAll && !isAdminServer) {
                String userName = NCMUserMgmtUtil.getInstance().getLoginName(Long.valueOf(APIUtil.getInstance().getLoginId()));
                Criteria cri1 = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), (Object) userName, QueryConstants.EQUAL);
                Criteria cri2 = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), (Object) "system", QueryConstants.EQUAL);
                cri2 = RESTApiQueryUtil.getInstance().getOrCriteria(cri2, NCMConfigletGroupUtil.getInstance().getConfigletsFromGroup(APIUtil.getInstance().getLoginId()));
                criteria2 = cri1.or(cri2);
            }
            if(criteria2==null){
                sq.setCriteria(criteria);
            }
            else{
                sq.setCriteria(criteria.and(criteria2));
            }

            sq.addSelectColumn(new Column("NCMConfigletPromotion", "*"));
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(sq);
            Row devTemplateRow = null;
            Iterator itr = dobj.getRows("NCMTemplate");
            while (itr.hasNext()) {
                HashMap devRowMap = new HashMap();
                devTemplateRow = (Row) itr.next();
                long templateId = (Long) devTemplateRow.get("TEMPLATE_ID");
                String templateName = String.valueOf(devTemplateRow.get("TEMPLATE_NAME"));
                devRowMap.put("Name", templateName);
                devRowMap.put("Id", templateId);
                devActionsList.add(devRowMap);
            }
            devTemlateMap.put("TemplateActions", devActionsList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:",e);
        }
        return devTemlateMap;
    }
    public void getHwSearchPrerenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
       Map resultMap = new HashMap();
       RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try{
            String personality = params.request.getParameter("PERSONALITY_NAME");
            if(personality == null || "".equals(personality) || (params.request.getParameter("GET_PERSONALITIES")!=null && Boolean.valueOf(params.request.getParameter("GET_PERSONALITIES")))){
                List personalityList = AddResource.getInstance().getPersonalityNames();
                resultMap.put("personalities", personalityList);
                if(personality == null || "".equals(personality)){
                    personality = (String)personalityList.get(0);
                }
            }
            SelectQuery sq = new SelectQueryImpl(new Table("NCMPersonality"));
            sq.addSelectColumn(new Column("NCMColumnDetails", "*"));
            sq.addSortColumn(new SortColumn(new Column("NCMColumnDetails", "DISPLAY_NAME"),true));
            sq.addJoin(new Join("NCMPersonality","NCMColumnDetails",new String[] {"PERSONALITYID"},new String[] {"PERSONALITY_ID"},Join.INNER_JOIN));
            Criteria cri1 = new Criteria(new Column("NCMPersonality", "DISPLAYNAME"), (Object) personality, QueryConstants.EQUAL);
            sq.setCriteria(cri1);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq,conn);
            List columnList = new ArrayList();
            while(ds.next()){
                HashMap devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", ds.getValue("COLUMN_NAME"));
                devRowMap.put("DISPLAY_NAME", ds.getValue("DISPLAY_NAME"));
                devRowMap.put("MAPPEDTABLE", ds.getValue("TABLE_NAME"));
                columnList.add(devRowMap);
            }
            if(personality.indexOf("Cisco") != -1){
                HashMap devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "NAME");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("webclient.dashboards.name"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
                devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "DESCR");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("jsp.commonstr.Description"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
                devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "PID");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("webclient.ncm.cisco.inventory.pid"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
                devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "VID");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("webclient.ncm.cisco.inventory.vid"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
                devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "SN");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("ncm.ReportPdfUtil.SerialNumber"));
                devRowMap.put("MAPPEDTABLE", "NCMCiscoInventory");
                columnList.add(devRowMap);
            }
            else{
                HashMap devRowMap = new HashMap();
                devRowMap.put("COLUMN_NAME", "SERIALNUMBER");
                devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("ncm.ReportPdfUtil.SerialNumber"));
                devRowMap.put("MAPPEDTABLE", "NCMResource");
                columnList.add(devRowMap);
            }
            HashMap devRowMap = new HashMap();
            devRowMap.put("COLUMN_NAME", "MACADDRESS");
            devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("waas.macAddress"));
            devRowMap.put("MAPPEDTABLE", "NCMResource");
            columnList.add(devRowMap);
            devRowMap = new HashMap();
            devRowMap.put("COLUMN_NAME", "IMAGEFILENAME");
            devRowMap.put("DISPLAY_NAME", NmsUtil.GetString("ncm.ReportPdfUtil.ImageFileName"));
            devRowMap.put("MAPPEDTABLE", "NCMResource");
            columnList.add(devRowMap);
            resultMap.put("columns", columnList);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params,resultMap);
    }
    public void sharedDeviceTemplates(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        ArrayList devTempalteList = new ArrayList();
        Map<String, Object> devTemlateMap = new HashMap();
        if(!NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)){
            devTemlateMap.put("statusMsg" , NmsUtil.GetString("ncm.AuthorizationRestriction"));
            devTemlateMap.put("isSuccess",false);
            params.resp.sendMapResponse(params, devTemlateMap);
            return;
        }
        boolean isAdmin = UserUtil.getInstance().isUserAuthorized(params.userId);
        String skipCreatorSync = SystemProperties.getInstance().get("ncm.creator.skipDTSync");
        LOGGER.info("###Skip Creator Sync : "+skipCreatorSync);
        if(LicenseUtil.getInstance().isModuleExpired("AMS")){
            LOGGER.info("### Skipping DT sync with creator. License check failed ###");
            devTemlateMap.put("isSuccess",false);
            devTemlateMap.put("statusMsg" , NmsUtil.GetString("ncm.sharedTemplates.licenseCheck.fail"));
            params.resp.sendMapResponse(params, devTemlateMap);
            return;
        }
        if( !isAdmin || (isAdmin && (skipCreatorSync != null && skipCreatorSync.equals("true"))) ) {
            LOGGER.info("### Skipping DT sync with creator. Creator sync is disabled ###");
            devTemlateMap.put("isSuccess",false);
            if(NCMUserMgmtUtil.getInstance().isAdminServer(params.userId)){
                devTemlateMap.put("statusMsg" , NmsUtil.GetString("ncm.sharedTemplates.creatorSync.fail"));
            } else {
                devTemlateMap.put("statusMsg" , NmsUtil.GetString("ncm.creatorSync.fail.ROAdmin"));
            } 
            params.resp.sendMapResponse(params, devTemlateMap);
            return;
        }
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        try {
            List creatorDTList = DTCreatorQuery.getInstance().getLatestDeviceTemplates();
            if (creatorDTList.size() > 0) {
                for(int i =0 ; i <creatorDTList.size(); i++){
                    Map creatorDT = (Map)creatorDTList.get(i);
                    HashMap devRowMap = new HashMap();
                    String is_Enabled_To_Download = String.valueOf(creatorDT.get("Is_Enabled_To_Download"));
                    if("false".equalsIgnoreCase(is_Enabled_To_Download)){
                        continue;
                    }
                    devRowMap.put("RECORDID", ""+creatorDT.get("ID"));
                    devRowMap.put("Device_Template_Name", creatorDT.get("Name"));
                    devRowMap.put("OS_Type", creatorDT.get("OS_Type"));
                    devRowMap.put("Added_Time", creatorDT.get("Added_Time"));
                    devRowMap.put("Shared_By", creatorDT.get("Shared_By"));
                    devRowMap.put("Tested_Version", creatorDT.get("Tested_Build"));
                    devRowMap.put("Vendor_Name", creatorDT.get("Vendor"));
                    devRowMap.put("Description1", creatorDT.get("Description"));
                    devRowMap.put("Device_Template_XML", creatorDT.get("Device_Template_XML"));
                    devTempalteList.add(devRowMap);
                }
            }
            devTemlateMap.put("gridData", devTempalteList);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("shared_dt");
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        params.resp.sendMapResponse(params, devTemlateMap);
    }
    public void getResourceIds(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        Long[] resourceIds = null;
        String[] ipAddresses = params.request.getParameterValues("IPADDRESS");
        ArrayList resIdsList = (ArrayList)NCMCredentialUtil.getInstance().getResourceIdsForIpAddresses(ipAddresses);
        HashMap map = new HashMap();
        map.put("resourceIds", resIdsList);
        params.resp.sendMapResponse(params, map);
    }
    public void getDeviceGroupsList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
       HashMap details =  new HashMap();
       details.put("LoginId", params.csUId);
       details.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", params.request.getAttribute("SHOW_ONLY_PUBLIC_DEVICE_GROUP"));
       details.put("IsDeviceGroupSelected", false);
       List dGroups = RESTApiQueryUtil.getInstance().getDeviceGroupsListForUser(details);
       details = new HashMap();
       details.put("dGroups", dGroups);
       params.resp.sendMapResponse(params, details);
    }
    public Map getDeviceGroups(ApiRequestParams params) throws Exception{
        HashMap details =  new HashMap();
       details.put("LoginId", params.csUId);
       details.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", params.request.getAttribute("SHOW_ONLY_PUBLIC_DEVICE_GROUP"));
       details.put("IsDeviceGroupSelected", false);
       details.putAll(RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(details));
       return details;
    }

	/**
	 * This returns one map per change-management rule linked to the resource. The keys are
	 * prefixed with the table name for the grid.
	 */
	public List getDeviceChangesData(Long resourceId, ApiRequestParams params) throws Exception{
		ArrayList devList = new ArrayList();
		ArrayList associatedRulesList=ChangeManagementUtil.getInstance().getRulesForResource(resourceId);
		int size = associatedRulesList.size();
		long[] ruleIdArray=new long[size];
		for(int i=0;i<size;i++)
		{
			// This unboxes each rule ID, so a null entry in the list throws NullPointerException
			// before the query runs.
			ruleIdArray[i]=(Long)associatedRulesList.get(i);
		}
		try
		{
			Criteria criteria=new Criteria(new Column("NCMChangeMgmtRule","RULE_ID"),ruleIdArray,QueryConstants.IN);
			SelectQuery sq=new SelectQueryImpl(new Table("NCMChangeMgmtRule"));
			sq.addSelectColumn(new Column("NCMChangeMgmtRule","*"));
			sq.setCriteria(criteria);
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			DataObject dobj=persistence.get(sq);
			Row chmgmtRow =null;
			Iterator itr=dobj.getRows("NCMChangeMgmtRule");
			while(itr.hasNext())
			{
				Map<String, Object> rule1=new HashMap<>();
				chmgmtRow=(Row)itr.next();
				
				long ruleId=(Long)chmgmtRow.get("RULE_ID");
				rule1.put("id",ruleId);
				rule1.put("NCMChangeMgmtRule__STATUS",chmgmtRow.get("STATUS"));
				rule1.put("NCMChangeMgmtRule__RULE_NAME",chmgmtRow.get("RULE_NAME"));
				rule1.put("NCMChangeMgmtRule__CHANGE_TYPE_ID",chmgmtRow.get("CHANGE_TYPE_ID"));
				rule1.put("NCMChangeMgmtRule__CONDITION_ID",chmgmtRow.get("CONDITION_ID"));
				rule1.put("NCMChangeMgmtRule__ACTIONS_DISPLAY_NAME",chmgmtRow.get("ACTIONS_DISPLAY_NAME"));
				rule1.put("NCMChangeMgmtRule__CREATED_BY",chmgmtRow.get("CREATED_BY"));
				rule1.put("NCMChangeMgmtRule__DESCRIPTION",chmgmtRow.get("DESCRIPTION"));
				rule1.put("NCMChangeMgmtRule__LAST_MODIFIED_BY",chmgmtRow.get("LAST_MODIFIED_BY"));
				devList.add(rule1);
				 
			}
		}
		catch (Exception e)
		{
			LOGGER.log(java.util.logging.Level.SEVERE, "Exception is:" +e);
		}
		return devList;
		
	}



	public void listAllDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
		// Widget-specific narrowing only happens on a valid EE installation with server role 1 and
		// when a widgetId is sent. Otherwise the full per-user map is used.
		if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1 && params.request.getParameter("widgetId") != null) {
			map = RESTApiQueryUtil.getInstance().getCustomerSpecificData(map, params.userId, params.request.getParameter("widgetId"));
		}
		params.resp.sendMapResponse(params, getDevList(params, map));
    }

    /**
     * This builds the device grid page for the resources in map, whose keys are the resource IDs
     * the user may see.
     */
    public Map getDevList(ApiRequestParams params, HashMap map) throws Exception {
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("page", jqParams.ctx.pageNumber);
		ArrayList devList = new ArrayList();
		SelectQuery sq = RESTApiQueryUtil.getInstance().getAllDevicesSelectQuery();
		Criteria cri = null;
		String profileIdStr = params.request.getParameter("PROFILEID");
		String sshKeyIdStr = params.request.getParameter("SSHKEYID");
		// Each branch keeps only the resources the user is allowed to see
		if (profileIdStr != null) {
			// A non-numeric PROFILEID throws NumberFormatException, and that propagates out of
			// this method.
			Long profileId = new Long(profileIdStr);
			List resIds = RESTApiQueryUtil.getInstance().getSNMPRefDevices(profileId);
			Set keySet = map.keySet();
			for (int i = 0; i < resIds.size(); i++) {
			    if (!keySet.contains(resIds.get(i))) {
			    	// Removing while indexing forward shifts later items down by one, so the index
			    	// is stepped back to recheck the same slot. For [5, 7, 9] with only 9 visible,
			    	// 5 and 7 are removed at index 0 in turn, and 9 stays.
			    	resIds.remove(i);
			    	// Without this decrement the element after each removed one would be skipped
			    	// and could stay in the list even if the user may not see it.
			    	i--;
			    }
			}
			cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds.toArray(), QueryConstants.IN);
		}
		else if (sshKeyIdStr != null) {
			Long sshKeyId = new Long(sshKeyIdStr);
			List resIds = NCMSSHKeyUtil.getInstance().getResourcesforSSHKeyId(sshKeyId);
			Set keySet = map.keySet();
			for (int i = 0; i < resIds.size(); i++) {
			    if (!keySet.contains(resIds.get(i))) {
			    	resIds.remove(i);
			    	i--;
			    }
			}
			cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds.toArray(), QueryConstants.IN);
		}
		else {
			String searchString = params.request.getParameter("SEARCH_STRING");
			if(searchString != null && searchString.trim().length() > 0) {
				boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
				List resIds = RESTApiQueryUtil.getInstance().getSearchDeviceList(searchString, isAdminServer, params.userId);
				Set keySet = map.keySet();
				for (int i = 0; i < resIds.size(); i++) {
				   if (!keySet.contains(resIds.get(i))) {
				    	resIds.remove(i);
				    	i--;
				   }
				}
				cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds.toArray(), QueryConstants.IN);
			}
			else {
				List resIds = new ArrayList();
				Set keySet = map.keySet();
				// The hardware search results are intersected with the visible set, keeping the
				// order of the hardware search list.
				if(jqParams.ctx.isHardwareSearchEnabled) {
					for (int i = 0; i < jqParams.ctx.hardwareSearchResIds.size(); i++) {
					    if(keySet.contains(jqParams.ctx.hardwareSearchResIds.get(i))) {
					      resIds.add(jqParams.ctx.hardwareSearchResIds.get(i));
					    }
					}
				} else {
					// With no filter, every resource the user may see is used.
					for (Iterator resIdVal = keySet.iterator(); resIdVal.hasNext();) {
						resIds.add(resIdVal.next());
					}
				}
				cri = new Criteria(new Column("NCMResource","RESOURCEID"), resIds.toArray(), QueryConstants.IN);
			}
		}
		
		try {
			String type = params.request.getParameter("type");
			String value = params.request.getParameter("value");
	
			if (type != null && value != null) {
				Criteria criN = RESTApiQueryUtil.getInstance().getDeviceSortCriteria(type, value);
				if(criN != null) {
					// The branches above always assign cri, so cri is non-null here. The sort
					// filter is ANDed onto the resource restriction and never replaces it.
					cri = cri.and(criN);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting sort filter query,", e);
		}
		
		try {
			Criteria newCriteria = null;
			String tableData = params.request.getParameter("TABLE_DATA");
			if (tableData != null) {
				if(tableData.equals("OS_VERSION_TABLE_DATA")) {
					String osVersion = params.request.getParameter("OSVERSION");
					String osType = params.request.getParameter("OSTYPE");
					String deviceType = params.request.getParameter("DEVICE_TYPE");
					newCriteria = new Criteria(new Column("NCMDevices", "DISPLAYTYPE"), deviceType, QueryConstants.EQUAL);
					newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "OSVERSION"), osVersion, QueryConstants.EQUAL));
					newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "OSTYPE"), osType, QueryConstants.EQUAL));
					// This ANDs onto the existing restriction, so the resource ID filter still
					// holds. Unknown TABLE_DATA values add nothing.
					cri = cri.and(newCriteria);
				} else if(tableData.equals("MODEL_TABLE_DATA")) {
					String model = params.request.getParameter("MODEL");
					String deviceType = params.request.getParameter("DEVICE_TYPE");
					newCriteria = new Criteria(new Column("NCMDevices", "DISPLAYTYPE"), deviceType, QueryConstants.EQUAL);
					newCriteria = newCriteria.and(new Criteria(new Column("NCMResource", "MODEL"), model, QueryConstants.EQUAL));
					cri = cri.and(newCriteria);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while getting sort filter query,", e);
		}
		
		RelationalAPI relapi = RelationalAPI.getInstance();

		sq.setCriteria(cri);
		// This runs after setCriteria, so the criteria built above are already on the query when
		// the customer restriction is added.
		NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMResource", "RESOURCEID", Long.valueOf(params.userId));
		Connection conn = null;
		DataSet ds = null;
		try {
		// Paging and sorting are applied to the query before it runs. The total and page details
		// go into resultMap.
		RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, resultMap, new Column("NCMDevices","RESOURCENAME"), true);
		conn = relapi.getConnection();
		ds = relapi.executeQuery(sq, conn);
		DataObject cusDobj = NCMServerUtil.getCustomColumnDetails();
		while(ds.next()) {
			List dev = new ArrayList();
			Map<String, Object> rowMap = new HashMap<String, Object>();
			long resId = (Long)ds.getValue("RESOURCEID");
			dev.add(resId);
			rowMap.put("id", resId);
			// Each cell list is positional, and the grid reads columns by index. Adding, removing
			// or reordering a dev.add shifts every later column.
			dev.add((ds.getValue("VALIDITY") != null)? ds.getValue("VALIDITY") : false);
			dev.add((ds.getValue("NCMPROTOCOLCOMBINATION_DISPLAYNAME") != null)? ds.getValue("NCMPROTOCOLCOMBINATION_DISPLAYNAME") : NmsUtil.GetString("jsp.commonstr.NA"));
			dev.add((ds.getValue("ENDOFSALEDATE") != null)? ds.getValue("ENDOFSALEDATE") : NmsUtil.GetString("Live"));
			dev.add(ds.getValue("RESOURCENAME"));
			dev.add(ds.getValue("ADDRESS"));
			dev.add(ds.getValue("NCMPERSONALITY_DISPLAYNAME"));
			dev.add(ds.getValue("SERIES"));
			dev.add(ds.getValue("MODEL"));
			dev.add(ds.getValue("OSTYPE"));
			dev.add(ds.getValue("OSVERSION"));
			Object opstat = (ds.getValue("OPERATIONSTATUS") != null)? ds.getValue("OPERATIONSTATUS") : NmsUtil.GetString("jsp.commonstr.NA");
			Object optype = (ds.getValue("OPERATIONTYPE") != null)? ds.getValue("OPERATIONTYPE") : NmsUtil.GetString("jsp.commonstr.NA");
			// The localized operation type and the raw status are joined with "__". For example,
			// type X and status Y become "X__Y". A missing value becomes the NA string before it
			// is joined.
			dev.add(NmsUtil.GetString(optype.toString())+"__"+opstat);
			dev.add((ds.getValue("ISCONFLICT") != null)? ds.getValue("ISCONFLICT") : NmsUtil.GetString("jsp.commonstr.NA"));
			dev.add((ds.getValue("COMPLIANCE_STATUS") != null)? ds.getValue("COMPLIANCE_STATUS") : NmsUtil.GetString("jsp.commonstr.NA"));
			String value1 = (String)ds.getValue("COLUMNVALUE1");
			String value2 = (String)ds.getValue("COLUMNVALUE2");
			String value3 = (String)ds.getValue("COLUMNVALUE3");
			// "".equals is checked first and is null-safe. The equals call on the right runs only
			// when value1 is non-null, because the null test comes before it.
			if("".equals(value1) || value1 == null || (value1.equals(NmsUtil.GetString("jsp.commonstr.NA")))) {
				// Empty, null or NA custom values fall back to the first row of
				// NCMCustomColumnDetails. If that table has no rows, they fall back to NA.
				if(cusDobj.isEmpty()) {
					value1 = NmsUtil.GetString("jsp.commonstr.NA");
				} else {
					value1 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1");
				}
			}
			if("".equals(value2) || value2 == null || (value2.equals(NmsUtil.GetString("jsp.commonstr.NA")))) {
				if(cusDobj.isEmpty()) {
					value2 = NmsUtil.GetString("jsp.commonstr.NA");
				} else {
					value2 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");
				}
			}
			if("".equals(value3) || value3 == null || (value3.equals(NmsUtil.GetString("jsp.commonstr.NA")))) {
				if(cusDobj.isEmpty()) {
					value3 = NmsUtil.GetString("jsp.commonstr.NA");
				} else {
					value3 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");
				}
			}
			dev.add(value1);
			dev.add(value2);
			dev.add(value3);
			dev.add(ds.getValue("MANAGED"));
			dev.add(opstat);
			dev.add((ds.getValue("ISCONFLICT") != null)? ds.getValue("ISCONFLICT") : NmsUtil.GetString("jsp.commonstr.NA"));
			dev.add((ds.getValue("BASELINE_ISCONFLICT") != null)? ds.getValue("BASELINE_ISCONFLICT") : NmsUtil.GetString("jsp.commonstr.NA"));
			dev.add(ds.getValue("BACKUP_STATUS"));
			// The probe name is appended after BACKUP_STATUS, so it is always the last cell.
			NCMEEUtil.getInstance().addProbeNameToGridList(dev, String.valueOf(resId));
			rowMap.put("cell", dev);
			devList.add(rowMap);
		}
		resultMap.put("rows", devList);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while feching resource details:", e);
			// On failure the response still carries "page" but no "rows".
			return resultMap;
		} finally {
			// The DataSet is closed before the connection it was read from.
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return resultMap;
    }
	
   /**
    * Operators are refused with isSuccess false and never reach the query.
    */
   public void listInventoriedDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		long id = params.userId;
		if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(id))) {
			HashMap result = new HashMap<>();
			result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			result.put("isSuccess", false);
			params.resp.sendMapResponse(params, result);
			return;
		}
		HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
		params.resp.sendMapResponse(params, getInventoriedDevList(params, map));
    }

    /**
     * The cells here follow a fixed order that the inventoried grid reads by index.
     */
    public Map getInventoriedDevList(ApiRequestParams params, HashMap map) throws Exception {
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		resultMap.put("page", jqParams.ctx.pageNumber);
		ArrayList devList = new ArrayList();
		SelectQuery sq = RESTApiQueryUtil.getInstance().getAllDevicesSelectQuery();
		// Every resource available to the user is listed here. No request filters are applied.
		sq.setCriteria(new Criteria(new Column("NCMDevices","RESOURCEID"), map.keySet().toArray(), QueryConstants.IN));
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
		RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, resultMap, new Column("NCMDevices","RESOURCENAME"), true);
		conn = relapi.getConnection();
		ds = relapi.executeQuery(sq, conn);
		while(ds.next()) {
			List dev = new ArrayList();
			Map<String, Object> rowMap = new HashMap<String, Object>();
			long resId = (Long)ds.getValue("RESOURCEID");
			dev.add(resId);
			rowMap.put("id", resId);
			dev.add(ds.getValue("RESOURCENAME"));
			dev.add(ds.getValue("ADDRESS"));
			dev.add(ds.getValue("DISPLAYTYPE"));
			dev.add(ds.getValue("SERIES"));
			dev.add(ds.getValue("MODEL"));
			dev.add(ds.getValue("OSTYPE"));
			dev.add(ds.getValue("OSVERSION"));
			rowMap.put("cell", dev);
			devList.add(rowMap);
		}
		resultMap.put("rows", devList);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while feching resource details:", e);
			return resultMap;
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
			// This statistic is counted in finally, so failed requests are counted too.
			UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("terminal_inventoried");
		}
		return resultMap;
   }
   
   /**
    * The operator check uses csUId, while other methods in this class check userId.
    */
   public void listCustomTerminalDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
	    JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId))) {
			resultMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			resultMap.put("isSuccess", false);
			params.resp.sendMapResponse(params, resultMap);
			return;
		}
		resultMap.put("page", jqParams.ctx.pageNumber);
		ArrayList devList = new ArrayList();
		boolean isAdmin = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
		SelectQuery sq = getCustomDeviceSelectQuery(isAdmin, params.userName);
		// devGroup is ANDed onto the visibility criteria, so group filtering never widens what the
		// user may see.
		if(req.getParameter("devGroup") != null) {
			Criteria existingCrt = sq.getCriteria();
			sq.setCriteria(existingCrt.and(new Criteria(new Column("NCMTerminalDeviceGroups", "NAME"), req.getParameter("devGroup"), QueryConstants.EQUAL)));
		}
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMTerminalDevices", jqParams, resultMap, new Column("NCMTerminalDevices","HOSTNAME"), true);
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while(ds.next()) {
				List dev = new ArrayList();
				Map<String, Object> rowMap = new HashMap<String, Object>();
				long resId = (Long)ds.getValue("TERMINALDEVICEID");
				dev.add(resId);
				rowMap.put("id", resId);
				dev.add(ds.getValue("VISIBILITY"));
				dev.add(ds.getValue("HOSTNAME"));
				dev.add(ds.getValue("TYPE"));
				// A device with no group comes back as NULL from the left join and shows as the
				// literal "[NA]", not the localized NA string.
				dev.add((ds.getValue("NAME") == null) ? "[NA]" : (ds.getValue("NAME")));
				dev.add(ds.getValue("CREATEDBY"));
				dev.add(ds.getValue("LASTMODIFIEDBY"));
				dev.add(ds.getValue("LOGINNAME"));
				rowMap.put("cell", dev);
				devList.add(rowMap);
			}
			resultMap.put("rows", devList);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while feching resource details:", e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
			// This counter runs even when the query fails.
			UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("terminal_custom");
		}
		// The response is sent on both the success path and the error path.
		params.resp.sendMapResponse(params, resultMap);
   }
   
   /**
    * This builds the terminal-device query with a left join, so devices without a group still
    * appear.
    */
   private SelectQuery getCustomDeviceSelectQuery(boolean isAdmin, String userName) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMTerminalDevices"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "TERMINALDEVICEID"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "HOSTNAME"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "TYPE"));
		sq.addSelectColumn(new Column("NCMTerminalDeviceGroups", "NAME"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "VISIBILITY"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "CREATEDBY"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "LASTMODIFIEDBY"));
		sq.addSelectColumn(new Column("NCMTerminalDevices", "LOGINNAME"));
		// LEFT_JOIN keeps devices whose TERMINALGROUPID matches no group.
		sq.addJoin(new Join("NCMTerminalDevices", "NCMTerminalDeviceGroups", new String[]{"TERMINALGROUPID"}, new String[]{"TERMINALGROUPID"}, Join.LEFT_JOIN));
		// Non-admins see their own devices and shared ones; admins see everything except others' private devices
		if(!isAdmin) {
			sq.setCriteria(new Criteria(new Column("NCMTerminalDevices","CREATEDBY"), userName, QueryConstants.EQUAL).or(new Column("NCMTerminalDevices","VISIBILITY"), "Everyone", QueryConstants.EQUAL));
		} else {
			// For admins, a device is hidden only when it was created by someone else and its
			// VISIBILITY is "Self".
			sq.setCriteria(new Criteria(new Column("NCMTerminalDevices","CREATEDBY"), userName, QueryConstants.EQUAL).or(new Column("NCMTerminalDevices","VISIBILITY"), "Self", QueryConstants.NOT_EQUAL));
		}
		return sq;
	}

  public void addCustomTerminalDeviceGroup(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    long id = -2;
    String statusMsg = NmsUtil.GetString("ncm.customDeviceGroup.addSuccess");
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String groupName    = request.getParameter("groupName");
      if(groupName != null)
      {
        HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(groupName, "XSS Attempted in addCustomTerminalDeviceGroup");
        if(result.get("isSuccess").equals(false))
        {
          params.resp.sendMapResponse(params, result);
          return;
        }
        id = RESTApiQueryUtil.getInstance().addCustomTerminalDeviceGroup(groupName);
        if(id == -2)
          statusMsg = NmsUtil.GetString("ncm.customDeviceGroup.addFailure");
        else if(id == -1)
          statusMsg = NmsUtil.GetString("ncm.customDeviceGroup.addFailureExist");
      }
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDeviceGroup:", e);
      statusMsg = NmsUtil.GetString("ncm.customDeviceGroup.addFailure");
    }
    returnMap.put("isSuccess", id > 0);
    returnMap.put("statusMsg", statusMsg);
    if(id > 0)
      returnMap.put("id", id);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void updateCustomTerminalDeviceGroup(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    String statusMsg = NmsUtil.GetString("Message.Notupdated");
    boolean success = false;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String groupID    = request.getParameter("groupID");
      String groupName    = request.getParameter("groupName");
      if(groupID != null && groupName != null)
      {
        HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(groupName, "XSS Attempted in updateCustomTerminalDeviceGroup");
        if(result.get("isSuccess").equals(false))
        {
          params.resp.sendMapResponse(params, result);
          return;
        }
        success = RESTApiQueryUtil.getInstance().updateCustomTerminalDeviceGroup(groupID, groupName);
        if(success)
          statusMsg = NmsUtil.GetString("ValueUpdated");
      }
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDeviceGroup:", e);
    }
    returnMap.put("isSuccess", success);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void deleteCustomTerminalDeviceGroup(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    String statusMsg = NmsUtil.GetString("ncm.deleteDeviceGroupFailure");
    boolean success = false;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String groupID    = request.getParameter("groupID");
      if(groupID != null)
      {
        success = RESTApiQueryUtil.getInstance().deleteCustomTerminalDeviceGroup(groupID);
        if(success)
          statusMsg = NmsUtil.GetString("ncm.deleteDeviceGroupSuccess");
        else
          statusMsg = NmsUtil.GetString("ncm.deleteDeviceGroup.deleteAssocDevices");
      }
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDeviceGroup:", e);
    }
    returnMap.put("isSuccess", success);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void getCustomTerminalDeviceGroups(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap<String, Object> resultMap = new HashMap();
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        resultMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        resultMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, resultMap);
        return;
      }
      if(request.getParameter("devGroup") != null)
        RESTApiQueryUtil.getInstance().addCustomTerminalDeviceGroup(request.getParameter("devGroup"));
      SelectQuery sq = new SelectQueryImpl(new Table("NCMTerminalDeviceGroups"));
      sq.addSelectColumn(new Column("NCMTerminalDeviceGroups", "*"));
      sq.addSortColumn(new SortColumn(new Column("NCMTerminalDeviceGroups", "NAME"), true));
      Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
      DataObject dObj = persistence.get(sq);
      List<HashMap<String, Object>> list = new ArrayList();
      Iterator<Row> rowIterator = dObj.getRows("NCMTerminalDeviceGroups");
      while(rowIterator.hasNext())
      {
        Row row = rowIterator.next();
        HashMap<String, Object> map = new HashMap();
        map.put("TERMINALGROUPID", row.get("TERMINALGROUPID"));
        map.put("NAME", row.get("NAME"));
        list.add(map);
      }
      resultMap.put("data", list);
    } 
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in getCustomTerminalDeviceGroups:", e);
    }
    params.resp.sendMapResponse(params, resultMap);
  }

  public void getCustomTerminalDeviceDetails(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    boolean success = true;
    HashMap<String, Object> map = null;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        map = new HashMap();
        map.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        map.put("isSuccess", false);
        params.resp.sendMapResponse(params, map);
        return;
      }
      String deviceID    = request.getParameter("deviceID");
      map = RESTApiQueryUtil.getInstance().getCustomTerminalDeviceDetails(params.csUId, deviceID);
      if(map == null)
      {
        map = new HashMap();
        success = false;
      }
      else
      {
        String password = (String)map.get("password");
        password = password.length() > 0 ? "not_to_display" :"";
        map.put("password", password);
      }
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in getCustomTerminalDeviceDetails:", e);
      success = false;
    }
    map.put("isSuccess", success);
    params.resp.sendMapResponse(params, map);
  }

  public void addCustomTerminalDevice(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    String userid = params.userName;
    String statusMsg = NmsUtil.GetString("ncm.customDevice.addSuccess");
    long id = -1;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String loginName = params.request.getParameter("loginName");
      String password = params.request.getParameter("password");
      String deviceType   = params.request.getParameter("type");
      String host = params.request.getParameter("host");
      String[] validateFields = {host, loginName, password, deviceType, host};
      HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields, "XSS Attempted in addCustomTerminalDevice");
      if(result.get("isSuccess").equals(false))
      {
        params.resp.sendMapResponse(params, result);
        return;
      }
      id = RESTApiQueryUtil.getInstance().addCustomTerminalDevice(request, userid);
      if(id == -2)
        statusMsg = NmsUtil.GetString("ncm.customDevice.addFailure");
      else if(id == -1)
        statusMsg = NmsUtil.GetString("ncm.customDevice.addFailureExist");
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDevice:", e);
      statusMsg = NmsUtil.GetString("ncm.customDevice.addFailure");
    }
    returnMap.put("isSuccess", id >= 0);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void updateCustomTerminalDevice(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    String userid = params.userName;
    String statusMsg = NmsUtil.GetString("ncm.customDevice.updateSuccess");
    boolean success = true;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String loginName = params.request.getParameter("loginName");
      String password = params.request.getParameter("password");
      String deviceType   = params.request.getParameter("type");
      String host = params.request.getParameter("host");
      String[] validateFields = {host, loginName, password, deviceType, host};
      HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields, "XSS Attempted in updateCustomTerminalDevice");
      if(result.get("isSuccess").equals(false))
      {
        params.resp.sendMapResponse(params, result);
        return;
      }
      success = RESTApiQueryUtil.getInstance().updateCustomTerminalDevice(request, userid);
      if(!success)
        statusMsg = NmsUtil.GetString("ncm.customDevice.updateFailure");
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDevice:", e);
      statusMsg = NmsUtil.GetString("ncm.customDevice.updateFailure");
      success = false;
    }
    returnMap.put("isSuccess", success);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void deleteCustomTerminalDevice(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
    {
      returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
      returnMap.put("isSuccess", false);
      params.resp.sendMapResponse(params, returnMap);
      return;
    }
    JSONArray jObj = new JSONArray(request.getParameter("deviceIDs"));
    String[] deviceIds = new String[jObj.length()];
    for(int i=0;i<jObj.length();i++)
      deviceIds[i] = jObj.get(i).toString();
    boolean success = true;
    String statusMsg = NmsUtil.GetString("ncm.customDevice.deleteSuccess");
    try
    {
      success = RESTApiQueryUtil.getInstance().deleteCustomTerminalDevices(deviceIds, params.csUId);
      if(!success)
        statusMsg = NmsUtil.GetString("ncm.customDevice.deleteFailure");
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDevice:", e);
      statusMsg = NmsUtil.GetString("ncm.customDevice.deleteFailure");
      success = false;
    }
    returnMap.put("isSuccess", success);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void getTerminalDeviceAuditList(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    JQGridRequestParams jqParams = (JQGridRequestParams)params;
    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("page", jqParams.ctx.pageNumber);

    ArrayList devList = new ArrayList();

    String deviceType=request.getParameter("Type");

    SelectQuery sq = getCustomDeviceAuditHistory(deviceType);
    LOGGER.log(Level.INFO,"Audit Sql Query = "+sq.toString());

    RelationalAPI relapi = RelationalAPI.getInstance();
    Connection conn = null;
    DataSet ds = null;
    try {
      HashMap inventoriedResMap=NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
      ArrayList customResourceMap =RESTApiQueryUtil.getInstance().getUserResourcesForTerminal(params.csUId);
      RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMOperationAudit", jqParams, resultMap, new Column("NCMOperationAudit", "EXECUTEDON"), false);
      conn = relapi.getConnection();
      ds = relapi.executeQuery(sq, conn);
      while (ds.next())
      {
        boolean isResAllowedForUser=true;
        String operationName = (String)ds.getValue("OPERATIONNAME");
        Long resourceID = (Long)ds.getValue("RESOURCEID");
        if(operationName.indexOf("(")==-1)
          isResAllowedForUser=inventoriedResMap.containsKey(resourceID);
        else
          isResAllowedForUser=customResourceMap.contains(resourceID);

        if(isResAllowedForUser)
        {
          List dev = new ArrayList();

          Map<String, Object>rowMap = new HashMap<String, Object>();
          long auditID = (Long)ds.getValue("OPERATION_AUDIT_ID");
          dev.add(auditID);
          rowMap.put("id",auditID);
          dev.add(ds.getValue("RESOURCENAME"));
          dev.add(operationName.substring(0,operationName.indexOf("Access")+6));
          dev.add(ds.getValue("OPERATIONSTATUS"));
          dev.add(ds.getValue("INVOKEDBY"));
          dev.add(ds.getValue("EXECUTEDON"));
          dev.add(ds.getValue("MESSAGE"));
          dev.add(operationName.indexOf("(")==-1?"Inventoried":"Custom");
          rowMap.put("cell", dev);
          devList.add(rowMap);
        }
      }
      resultMap.put("rows",devList);
    }
    catch (Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception while feching audit details:", e);
    }
    finally
    {
      NCMServerUtil.closeDataSet(ds);
      NCMServerUtil.closeConnection(conn);
    }
    params.resp.sendMapResponse(params, resultMap);
  }
  private SelectQuery getCustomDeviceAuditHistory(String deviceType)
  {
    SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "OPERATION_AUDIT_ID"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "RESOURCEID"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "RESOURCENAME"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "OPERATIONNAME"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "OPERATIONSTATUS"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "INVOKEDBY"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "EXECUTEDON"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "MESSAGE"));
    Criteria cri = null;
    if(deviceType.equals("All"))
      cri = new Criteria(new Column("NCMOperationAudit", "OPERATIONNAME"), "SSH Access*", 2).or(new Column("NCMOperationAudit", "OPERATIONNAME"), "TELNET Access*", 2);
    else if(deviceType.equals("Inventoried"))
      cri = new Criteria(new Column("NCMOperationAudit", "OPERATIONNAME"), "SSH Access", 0).or(new Column("NCMOperationAudit", "OPERATIONNAME"), "TELNET Access", 0);
    else
      cri = new Criteria(new Column("NCMOperationAudit", "OPERATIONNAME"), "SSH Access (*", 2).or(new Column("NCMOperationAudit", "OPERATIONNAME"), "TELNET Access (*", 2);
    sq.setCriteria(cri);
    return sq;
  }

    /**
     * Builds the device inventory filter panel: "TotalCount" is the number of resources the user
     * may see, "mainFilters" is the backup status group, and "Filters" lists the other groups in
     * display order.
     */
    public void listDevicesFilters(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        Map finalMap = new HashMap();
        List resultMap = new ArrayList();
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            NCMLookupUtil.getInstance().getPersistence();
            try
            {
                conn = relapi.getConnection();
                HashMap map = new HashMap();
                map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
                // TotalCount comes from the user's resource map, not from a query, so it counts
                // every resource the user can access, whatever the filter groups return.
                finalMap.put("TotalCount", map.size());
                Map columnTemp = new HashMap();
                // The null key supplies the label for rows whose grouped column is null, so they
                // show as NA instead of a blank value.
                columnTemp.put(null, NmsUtil.GetString("jsp.commonstr.NA"));
                SelectQuery sq = RESTApiQueryUtil.getInstance().getDevicesFilterSelectQuery();
                // Restricts every group to the resources this user can see. If the user has no
                // resources the key array is empty, and what the criterion then matches depends on
                // how Criteria handles an empty list.
                Criteria cri1 = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
                sq.setCriteria(cri1);
                // Each group query gets its own clone of sq, so whatever addNextGroupMap changes
                // in one query cannot leak into the next group; reusing sq directly would couple
                // the groups.
                Map detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMBackupStateHolder", "BACKUP_STATUS", "Backup Status", conn, columnTemp);
                finalMap.put("mainFilters", detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMDeviceTemplate", "DISPLAYNAME", NmsUtil.GetString("ipsla.Type"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMTag", "TAGNAME", NmsUtil.GetString("ncm.columnname.tags"), conn, columnTemp);
                resultMap.add(detailMap);
                // columnTemp is shared and mutated between calls, so each group sees whatever
                // true/false labels were last put; the order of these puts against the calls below
                // decides which labels a group gets.
                columnTemp.put(true, NmsUtil.GetString("ncm.ReportTransformer.Credentials_Supplied"));
                columnTemp.put(false, NmsUtil.GetString("ncm.ReportTransformer.Credentials_Not_Supplied"));
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMCredentialValidity", "VALIDITY", NmsUtil.GetString("ncm.acd.Credential_Status"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVendor", "DISPLAYNAME", NmsUtil.GetString("ncm.acd.Vendor"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "MODEL", NmsUtil.GetString("ncm.tools.sysoid.SysOIDView.Model"), conn, columnTemp);
                resultMap.add(detailMap);
                // These labels overwrite the credential labels, so the conflict, compliance, and
                // every later group up to the next puts see Conflict/InSync for true/false.
                columnTemp.put(true, NmsUtil.GetString("jsp.commonstr.Conflict"));
                columnTemp.put(false, NmsUtil.GetString("jsp.commonstr.InSync"));
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResourcesConfConflict", "ISCONFLICT", NmsUtil.GetString("jsp.commonstr.Conflict"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResourceCompStatus", "COMPLIANCE_STATUS", NmsUtil.GetString("ncm.mid.Compliance"), conn, columnTemp);
                resultMap.add(detailMap);
                // Managed/Unmanaged now stay in place for ManagedStateHolder and also for the
                // OSTYPE and SERIES groups that follow, since nothing resets columnTemp between
                // them.
                columnTemp.put(true, NmsUtil.GetString("Managed"));
                columnTemp.put(false, NmsUtil.GetString("Unmanaged"));
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "ManagedStateHolder", "MANAGED", NmsUtil.GetString("ncm.acd.Status"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "OSTYPE", NmsUtil.GetString("ncm.acd.OS_Type"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "SERIES", NmsUtil.GetString("ncm.acd.Series"), conn, columnTemp);
                resultMap.add(detailMap);
                // Puts the Conflict/InSync labels back after the Managed/Unmanaged labels above,
                // so the baseline conflict group does not show those status labels for its boolean
                // values.
                columnTemp.put(true, NmsUtil.GetString("jsp.commonstr.Conflict"));
                columnTemp.put(false, NmsUtil.GetString("jsp.commonstr.InSync"));
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMBaseRunningConflict", "ISCONFLICT", NmsUtil.GetString("ncm.baseline.conflict"), conn, columnTemp);
                resultMap.add(detailMap);
                // Set only after every group succeeds; if any group throws, "Filters" is absent
                // while earlier keys such as "mainFilters" remain.
                finalMap.put("Filters", resultMap);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
            }
            finally
            {
                NCMServerUtil.closeConnection(conn);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while fetching config details due to, ", ex);
        }
        params.resp.sendMapResponse(params, finalMap);
    }

    /**
     * Filters for configuration drafts: "mainFilter" (singular, unlike the device handler) holds
     * the configuration type group, and "Filters" holds device type, vendor, model, and OS.
     */
    public void listDraftFilters(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        Map finalMap = new HashMap();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        List resultList = new ArrayList();
        NCMLookupUtil.getInstance().getPersistence();
        try
        {
            conn = relapi.getConnection();
            HashMap map = new HashMap();
            map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            Map columnTemp = new HashMap();
            columnTemp.put(null, NmsUtil.GetString("jsp.commonstr.NA"));
            Criteria cri1 = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
            SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigDraftsFilterSelectQuery();
            sq.setCriteria(cri1);
            // A null label map is passed, so values from these groups appear unlabelled.
            Map detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMConfigFile", "FILE_TYPE", NmsUtil.GetString("jsp.commonstr.ConfigurationType"), conn, null);
            finalMap.put("mainFilter", detailMap);
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMDeviceTemplate", "DISPLAYNAME", NmsUtil.GetString("jsp.commonstr.DeviceType"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVendor", "DISPLAYNAME", NmsUtil.GetString("ncm.commonstr.Vendor"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "MODEL", NmsUtil.GetString("jsp.commonstr.Model"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "OSTYPE", NmsUtil.GetString("jsp.commonstr.OS"), conn, null));
            finalMap.put("Filters", resultList);
        }
        catch (Exception ex)
        {
            InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
        }
        finally
        {
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params, finalMap);
    }

    /**
     * Same layout as the draft filters but built on the configs inventory query, with the main
     * group under "ConfigType" instead of "mainFilter".
     */
    public void listConfigFilters(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        Map finalMap = new HashMap();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        List resultList = new ArrayList();
        NCMLookupUtil.getInstance().getPersistence();
        try
        {
            conn = relapi.getConnection();
            HashMap map = new HashMap();
            map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            Map columnTemp = new HashMap();
            columnTemp.put(null, NmsUtil.GetString("jsp.commonstr.NA"));
            Criteria cri1 = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
            SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigsInvFilterQuery();
            sq.setCriteria(cri1);
            Map detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMConfigFile", "FILE_TYPE", NmsUtil.GetString("jsp.commonstr.ConfigurationType"), conn, null);
            finalMap.put("ConfigType", detailMap);
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMDeviceTemplate", "DISPLAYNAME", NmsUtil.GetString("jsp.commonstr.DeviceType"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVendor", "DISPLAYNAME", NmsUtil.GetString("ncm.commonstr.Vendor"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "MODEL", NmsUtil.GetString("jsp.commonstr.Model"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "OSTYPE", NmsUtil.GetString("jsp.commonstr.OS"), conn, null));
            finalMap.put("Filters", resultList);
        }
        catch (Exception ex)
        {
            InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
        }
        finally
        {
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params, finalMap);
    }

    public void listChangesFilters(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        params.resp.sendMapResponse(params, getChangesFilters(params));
    }

    /**
     * Returns the map instead of sending it, so other callers can reuse the filters for
     * configuration changes. The result always has "Filters", possibly an empty list, while
     * "mainFilters" is present only when every group query succeeded.
     */
    public Map getChangesFilters(ApiRequestParams params)
    {
        List resultList = new ArrayList();
        Map resultMap = new HashMap();
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try
            {
                conn = relapi.getConnection();
                Map columnTemp = new HashMap();
                // Labels the change type group by integer value: 0 is shown as Authorized and 1 as
                // Unauthorized; any other value gets no label from this map.
                columnTemp.put(0, "Authorized");
                columnTemp.put(1, "Unauthorized");
                SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigDevicesFilterQuery();
                Map map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
                Criteria cri1 = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
                // Keeps the VERSION_NO = 1 condition on NCMVersion, so the groups are counted over
                // the version rows this condition matches and not over every version.
                Criteria cri = new Criteria(new Column("NCMVersion", "VERSION_NO"), Integer.valueOf(1), 1);
                // A null time criterion means the request sets no time range, so the version
                // condition is used alone.
                Criteria timeCriteria = RESTApiQueryUtil.getInstance().getTimeCriteria(params, ReportUtil.getInstance().getConfigFileTableProperties());
                if (timeCriteria != null)
                {
                    cri = cri.and(timeCriteria);
                }
                // Both the resource access restriction and the version/time condition must hold
                // for every group built from sq.
                sq.setCriteria(cri1.and(cri));
                resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVersion", "CHANGED_BY", NmsUtil.GetString("jsp.commonstr.ChangedBy"), conn, null));
                resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVendor", "DISPLAYNAME", NmsUtil.GetString("ncm.commonstr.Vendor"), conn, null));
                resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "MODEL", NmsUtil.GetString("jsp.commonstr.Model"), conn, null));
                resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMConfigFile", "FILE_TYPE", NmsUtil.GetString("jsp.commonstr.ConfigurationType"), conn, null));
                // The change type group is added last, so an exception in any earlier group leaves
                // "mainFilters" out of the result.
                resultMap.put("mainFilters", RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVersion", "CHANGE_TYPE", NmsUtil.GetString("ncm.acd.Change_Type"), conn, columnTemp));
            }
            catch (Exception ex)
            {
                InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
            }
            finally
            {
                NCMServerUtil.closeConnection(conn);
            }
            // Set outside the inner try, so "Filters" is returned even when a query fails, holding
            // only the groups completed before the failure.
            resultMap.put("Filters", resultList);
        }
        catch (Exception ex)
        {
            InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while fetching config details due to, ", ex);
        }
        return resultMap;
    }

    /**
     * Sends the tab details as built by getInventoryTabDetails, which is inherited since this
     * class does not define it.
     */
    public void listInventoryTabs(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        params.resp.sendMapResponse(params, getInventoryTabDetails(params));
    }


	/**
	 * Builds the Inventory tab strip for the user. Each tab is a map with Name, count and link,
	 * and it is added only when the user holds the matching permission. Order in the list is the
	 * display order: Devices, Non-Inventory, Groups, Firmware, Compliance, Configs, Changes,
	 * Drafts.
	 */
	public Map getInventoryTabDetails(ApiRequestParams params) {

		Map finalMap = new HashMap();
		List tabDetails = new ArrayList();
		try {
			Map resultMap = new HashMap();
			try {
				HashMap map = new HashMap();
				// Keys of this map are the resource IDs the user may see. The device count and the
				// IN filters for configs, changes and drafts all depend on them.
				map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
				boolean deviceMgmtPermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList("ncmDevMgmtRead","operatorAccess","ncmRestricted"));
				if(deviceMgmtPermission){
					// The singular label is used only when the count is exactly 1; zero and larger
					// counts take the plural.
					resultMap.put("Name", map.size()==1?NmsUtil.GetString("ncm.inventory.tab.device"):NmsUtil.GetString("ncm.inventory.tab.devices"));
					resultMap.put("count", map.size());
					resultMap.put("link", "Devices");

					tabDetails.add(resultMap);
				}
				
				if(LicenseFrameWorkAPI.getInstance().isElementBasedLicense()  && deviceMgmtPermission) 
				{
					// A fresh map is needed for every tab, because the previous map is already
					// held in tabDetails and reusing it would overwrite that tab.
					resultMap = new HashMap();
					int nonInventoryDevicesCount = 0;
					ResultSet rs = null;
					StringBuffer queryString = new StringBuffer();
					// Selects node IPs in network categories or their subcategories. Each IP not
					// found in NCM counts as one non-inventory device.
					queryString.append("SELECT IPAddress FROM TopoObject INNER JOIN OpManagerObject opm ON TopoObject.NAME=opm.NAME where ("                    
							+ "opm.CATEGORY IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer')"
							+ " OR opm.CATEGORY IN (select def.CATEGORYNAME from ParentCategory pcat "
							+"INNER  JOIN CategoryDefinition def ON def.CATEGORYID=pcat.CATEGORYID AND pcat.PARENTNAME "
							+"IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer')))"
							+" and TopoObject.ISNODE = 'true'");
					List<String> ipAddressesInNCM = RESTApiQueryUtil.getInstance().getAllIpAddresses();
					try {
						rs = NmsUtil.relapi.query(queryString.toString());
						while(rs.next()){
							String ip = rs.getString(1);
							// contains is a linear scan of the list, so the cost grows as rows
							// times NCM addresses.
							if(!ipAddressesInNCM.contains(ip)){
								nonInventoryDevicesCount++ ;
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}finally{
						try{
							if(rs != null){
								rs.close();
							}
						}catch (Exception ee) { 
						}
					}

					resultMap.put("Name", NmsUtil.GetString("ncm.inventory.tab.nonInventoryDevices"));
					resultMap.put("count", nonInventoryDevicesCount);
					resultMap.put("link", "NonInventoryDevices");

					tabDetails.add(resultMap);
				}

				SelectQuery sq = null;
				Criteria cri = null;
				int totalRec = 0;
				Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
				DataObject dobj = persistence.constructDataObject();
				boolean deviceGroupPermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList("ncmDevGroupsRead","operatorAccess"));
				if(deviceGroupPermission){
					sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));

					Join join = new Join("NCMDeviceGroup","NCMTagDeviceGroup",new String[] {"DEVICE_GROUP_ID"},new String[] {"DEVICE_GROUP_ID"},1);
					sq.addJoin(join);
					sq.addSelectColumn(new Column("NCMTagDeviceGroup","TAG_ID"));

					Join join2 = new Join("NCMTagDeviceGroup","NCMTag",new String[] {"TAG_ID"},new String[] {"TAGID"},1);
					sq.addJoin(join2);
					sq.addSelectColumn(new Column("NCMTag","DISPLAYNAME"));

					cri = RESTApiQueryUtil.getInstance().getDGUserCriteria(params.csUId,false);
					sq.setCriteria(cri);
					sq.addSelectColumn(new Column("NCMDeviceGroup", "*"));

					// The selected columns come from NCMDeviceGroup joined to its tags. The count
					// taken is the number of NCMDeviceGroup rows in the result.
					dobj = persistence.get(sq);
					if(dobj.containsTable("NCMDeviceGroup")){
						totalRec = dobj.size("NCMDeviceGroup");
					}else {
						totalRec = 0;
					}

					resultMap = new HashMap();
					resultMap.put("Name", totalRec==1?NmsUtil.GetString("ncm.inventory.tab.group"):NmsUtil.GetString("ncm.inventory.tab.groups"));
					resultMap.put("count", totalRec);
					resultMap.put("link", "DGroup");

					// The group total is also exposed at the top level, apart from the tabs list.
					finalMap.put("TotalDeviceGroups", totalRec);
					tabDetails.add(resultMap);
				}
				
				// Firmware and compliance tabs appear only when NmsUtil.isNCM is false.
				if(!NmsUtil.isNCM){
					boolean firmwarePermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList("ncmFirmwareVulnerabilityRead"));
					if(firmwarePermission){
						Long loginId = params.csUId;
						resultMap = new HashMap();
						totalRec = RESTApiQueryUtil.getInstance().getTotalVulnCount(loginId);

						resultMap.put("Name", NmsUtil.GetString("ncm.firmwarevulnerability.title"));
						resultMap.put("count", totalRec);
						resultMap.put("link", "FirmwareVulnerability");

						tabDetails.add(resultMap);
					}
					
			   	    // Compliance is shown unless all three hold: a valid EE installation, server
			   	    // role 1, and a region ID that is null or "-1". Lines 176 and 208 repeat this
			   	    // same test for the Configs and Drafts tabs.
			   	    if(!NCMEEUtil.getInstance().isValidInstallation() || NmsUtil.getServerRole() != 1 || (!"-1".equals(MSPUtil.getInstance().getRegionID()) && MSPUtil.getInstance().getRegionID() != null) )
					{
						boolean compliancePermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList("ncmComplianceRead","operatorAccess"));
						if(compliancePermission){
							resultMap = new HashMap();
							sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
							sq.addSelectColumn(new Column("NCMCompliancePolicy","*"));
							// Policies marked for delete are left out of the count.
							sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy","MARKED_FOR_DELETE"),Boolean.FALSE,QueryConstants.EQUAL));
							dobj = persistence.get(sq);

							if(dobj.containsTable("NCMCompliancePolicy")){
								totalRec = dobj.size("NCMCompliancePolicy");
							}else {
								totalRec = 0;
							}

							resultMap.put("Name", NmsUtil.GetString("ncm.inventory.tab.compliance"));
							resultMap.put("count", totalRec);
							resultMap.put("link", "Compliance");

							tabDetails.add(resultMap);
						}
					}
				}

                if((!NCMEEUtil.getInstance().isValidInstallation() || NmsUtil.getServerRole() != 1 || (!"-1".equals(MSPUtil.getInstance().getRegionID()) && MSPUtil.getInstance().getRegionID() != null)) && deviceMgmtPermission)
				{
					resultMap = new HashMap();
					// Limits config files to the devices the user may see.
					Criteria cri1 = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),QueryConstants.IN);
					sq = RESTApiQueryUtil.getInstance().getConfigFilesFilterQuery();
					sq.setCriteria(cri1);
					int count = RESTApiQueryUtil.getInstance().getResultCount(sq,"NCMVersion","VERSION_ID");

					resultMap.put("Name", count==1?NmsUtil.GetString("ncm.inventory.tab.config"):NmsUtil.GetString("ncm.inventory.tab.configs"));
					resultMap.put("count", count);
					resultMap.put("link", "Configs");

					tabDetails.add(resultMap);
				}

				int count = 0;
				Criteria cri1 = null;
				if(deviceMgmtPermission){
					resultMap = new HashMap();
					sq = RESTApiQueryUtil.getInstance().getConfigDevicesFilterQuery();
					// cri1 is built only inside this permission block. The Drafts block at 212
					// reuses it, and that block is also guarded by deviceMgmtPermission, so it is
					// never null there.
					cri1 = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),QueryConstants.IN);
					// Version number 1 is the first backup of a device. Excluding it leaves only
					// later versions, which are the changes.
					cri = new Criteria(new Column("NCMVersion","VERSION_NO"),1,QueryConstants.NOT_EQUAL);
					sq.setCriteria(cri1.and(cri));
					count = RESTApiQueryUtil.getInstance().getResultCount(sq,"NCMVersion","VERSION_ID");

					resultMap.put("Name", count==1?NmsUtil.GetString("ncm.inventory.tab.change"):NmsUtil.GetString("ncm.inventory.tab.changes"));
					resultMap.put("count", count);
					resultMap.put("link", "Changes");

					tabDetails.add(resultMap);
				}

				if((!NCMEEUtil.getInstance().isValidInstallation() || NmsUtil.getServerRole() != 1 || (!"-1".equals(MSPUtil.getInstance().getRegionID()) && MSPUtil.getInstance().getRegionID() != null)) && deviceMgmtPermission)
				{
					resultMap = new HashMap();
					SelectQuery sq1 = RESTApiQueryUtil.getInstance().getConfigDraftsSelectQuery();
					sq1.setCriteria(cri1);
					count = RESTApiQueryUtil.getInstance().getResultCount(sq1,"NCMDraft");

					resultMap.put("Name", count==1?NmsUtil.GetString("ncm.inventory.tab.draft"):NmsUtil.GetString("ncm.inventory.tab.drafts"));
					resultMap.put("count", count);
					resultMap.put("link", "Drafts");

					tabDetails.add(resultMap);
				}

				// tabs is set only when every step succeeds. After an exception, finalMap has no
				// "tabs" key but may still hold TotalDeviceGroups.
				finalMap.put("tabs", tabDetails);

			}
			catch(Exception ex){
				ex.printStackTrace();
				LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			LOGGER.log(Level.SEVERE, "Exception while fetching config details due to, ", ex);
		}
		return finalMap;
	}
        /**
         * Resolves the device from deviceId, or from ip when deviceId is absent. It then checks
         * access before returning the last operation.
         */
        public void lastOperationDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Long deviceId = -1l;
		if(params.request.getParameter("deviceId") != null){
			// A non-numeric deviceId throws NumberFormatException out of this handler.
			deviceId = Long.valueOf(params.request.getParameter("deviceId"));

		}
		// -1 means no deviceId was given; only then is the ip parameter used.
		if(deviceId == -1){
			String ip = params.request.getParameter("ip");
			if(ip != null && !"".equals(ip)){
				deviceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ip);
			}
		}
		// The access check runs on the resolved ID, so a lookup by IP is covered the same way.
		if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(deviceId,Long.valueOf(params.csUId))){
			NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
			return;
		}
		params.resp.sendMapResponse(params, lastOperationDetails(deviceId));
	}

	/**
	 * Returns the last operation status, time and type for a resource. When no state row exists,
	 * status and type are "Not Available" and the time is 0.
	 */
	public Map lastOperationDetails(Long resourceId) throws Exception {
		HashMap hdetails = new HashMap();
		DataObject ncmDO = NCMClientUtil.getInstance().getNCMLastOperationData(resourceId);
		String lastopstat = NmsUtil.GetString("jsp.commonstr.NotAvailable");
		long lastsuccess = 0l;
		String lastoptype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
		if(!ncmDO.isEmpty() && ncmDO.containsTable("NCMOperationStateHolder")){
			Row opshRow = ncmDO.getRow("NCMOperationStateHolder");
			if(opshRow != null){
				lastopstat = (String) opshRow.get("OPERATIONSTATUS");
				lastsuccess = (Long) opshRow.get("LASTOPERATIONTIME");
				lastoptype = (String) opshRow.get("OPERATIONTYPE");
			}
		}

		hdetails.put("lastopstat", lastopstat);
		hdetails.put("lastsuccess", lastsuccess);
		hdetails.put("lastoptype", lastoptype);
		return hdetails;
	}

	/**
	 * Returns device details for the resolved device. When snapType is given, it also adds the
	 * snapshot layout with fullView set to false.
	 */
	public void devSummary(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Long deviceId = -1l;
		if(params.request.getParameter("deviceId") != null){
			deviceId = Long.valueOf(params.request.getParameter("deviceId"));

		}
		if(deviceId == -1){
			String ip = params.request.getParameter("ip");
			if(ip != null && !"".equals(ip)){
				deviceId = RESTApiQueryUtil.getInstance().getResourceFromIP(ip);
			}
		}
		String snapshotName = null;
		Map deviceDetails = new HashMap();
		// Access is checked before any device data is read.
		if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(deviceId,Long.valueOf(params.csUId))){
			NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
			return;
		}

		deviceDetails = devDetails(deviceId, params.userId);
		if(params.request.getParameter("snapType") != null){
			snapshotName = params.request.getParameter("snapType");

			JSONObject snapDetails = SnapshotDetails.getSnapDetailsList(snapshotName);
			Map devDetails  = (HashMap) deviceDetails.get("devDetails");		
			try {
				snapDetails.put("fullView", false);
				// Only for templates whose name does not contain "Cisco", the inventory widget is
				// removed from the Inventory tab.
				if(((String)devDetails.get("DeviceTemplateName")).indexOf("Cisco")==-1){
					if(snapDetails.has("tabs") && snapDetails.getJSONObject("tabs").has("tabs")){
						JSONObject tabDetails = snapDetails.getJSONObject("tabs");
						JSONArray tabs = tabDetails.getJSONArray("tabs");
						for(int i=0;i<tabs.length();i++){
							if("webclient.customtab.inventory".equalsIgnoreCase(tabs.getJSONObject(i).getString("name"))){
								long tabId = tabs.getJSONObject(i).getLong("tabid");
								// Widgets are keyed by the tab ID as a string, for example tab 5
								// becomes key "5".
								JSONArray widgets = (JSONArray) ((JSONObject) tabDetails.get("tabWidgets")).get(tabId+"");
								long inventoryAssocId = RESTApiQueryUtil.getInstance().getInventoryWidgetAssocId();
								int j = 0;
								// The loop stops at the first widget whose association ID matches
								// the inventory widget, leaving j at that index.
								for(j=0;j<widgets.length();j++){
									JSONObject widget = widgets.getJSONObject(j);
									long associationId = widget.getLong("ASSOCIATIONID");
									if(associationId == inventoryAssocId){
										break;
									}
								}
								widgets.remove(j);
							}
						}
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			deviceDetails.put("snapDetails", snapDetails);
		}
		params.resp.sendMapResponse(params, deviceDetails);
	}

	/**
	 * REST handler that builds the inventory summary for one NCM device as a single map of nested maps
	 * and lists.
	 */

	

	/**
	 * Returns one of two shapes. For a null or non-positive resourceId it returns only
	 * {SUMMARY_NOT_AVAILABLE=true}. Otherwise it returns the outer map, with the per-device fields
	 * nested under "devDetails". Throws NCMException when no NCM data exists for the device.
	 */
	public Map devDetails(Long resourceId,Long loginId) throws Exception {
		// Outer response map. Most keys are added later, after the device fields in "details" are
		// filled in.
		HashMap hdetails = new HashMap();
		Persistence persistence =NCMLookupUtil.getInstance().getPersistence();

		HashMap details = new HashMap();
		// A resourceId of 0 or less counts as no device, the same as null.
		if(resourceId != null && resourceId > 0){
			details.put("SUMMARY_NOT_AVAILABLE", false);
			// Key-only row, used only to look up the personality configuration for this device.
			Row row = new Row("NCMDevices");
			row.set("RESOURCEID", resourceId);
			DataObject ncmDO = NCMClientUtil.getInstance().getNCMData(resourceId,loginId);
			if(ncmDO.isEmpty())
			{
				LOGGER.log(Level.FINEST, "Could not retrieve NCMData for resource : "+resourceId);
				throw new NCMException("Could not retrieve NCMData for resource : "+resourceId);
			}
			else
			{
				String protocol = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String temp1;
				if(ncmDO.containsTable( "NCMProtocolCombination" ))
				{ 
					temp1 = (String)ncmDO.getFirstValue("NCMProtocolCombination", "DISPLAYNAME");
					protocol=temp1;
				}
				// Both a missing protocol table and a null or empty display name fall back to "NA"
				// here. The first fallback value is replaced only if the table exists.
				if("".equals(protocol) || protocol == null)
				{
					protocol = NmsUtil.GetString("jsp.commonstr.NA");
				}
				details.put("PROTOCOL", protocol);

				String vendor = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				Row vendRow= ncmDO.getRow("NCMVendor");
				if (vendRow != null)
				{
					vendor = (String)vendRow.get("VENDORNAME");
				} 
				details.put("vendorName", vendor);

				String tagName="";
				if(ncmDO.containsTable( "NCMTagResource" ))
				{
					Row tagRow = ncmDO.getRow("NCMTag");
					if (tagRow != null)
					{
						tagName = (String)tagRow.get("DISPLAYNAME");
					}
					details.put("tagName", tagName);
					details.put("isTagAssociated", true);
				}
				else
				{
					details.put("isTagAssociated", false);
				}
				String displayPersonality= NCMServerUtil.getPersonality(resourceId);
				// The merges run in both directions, so ncmDO also holds the personality tables.
				// The hardware lookup further down reads from ncmDO, and the template query reads
				// NCMPersonality from topoDO.
				DataObject topoDO = NCMPersonalityConfigurationUtil.getForPersonality(displayPersonality,row);
				topoDO.merge(ncmDO);
				ncmDO.merge(topoDO);
				Criteria cri = new Criteria(new Column("NCMResourceCustomColumn","RESOURCEID"),resourceId,QueryConstants.EQUAL);
				// This is one lookup across all resources, filtered in memory to this device's
				// row.
				DataObject cusDobj=NCMServerUtil.getResourceCustomColumnValues();
				Row res_row = cusDobj.getRow("NCMResourceCustomColumn",cri);
				String value1 = NmsUtil.GetString("jsp.commonstr.NA");
				String value2 = NmsUtil.GetString("jsp.commonstr.NA");
				String value3 = NmsUtil.GetString("jsp.commonstr.NA");

				// cusDobj is reused from here on. It now holds the global custom column defaults
				// and names, not the per-resource values.
				cusDobj = NCMServerUtil.getCustomColumnDetails();

				// Each per-device value that is null, empty or "NA" falls back to the global
				// default from NCMCustomColumnDetails. When no defaults exist it stays "NA".
				if(res_row!=null){
					value1 = (String) res_row.get("COLUMNVALUE1");
					if(("".equals(value1)) || (value1 == null) || (value1.equals(NmsUtil.GetString("jsp.commonstr.NA")))){
						if(cusDobj.isEmpty()){
							value1 = NmsUtil.GetString("jsp.commonstr.NA");
						}else{
							value1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1");
						}
					}
					value2 = (String) res_row.get("COLUMNVALUE2");
					if(("".equals(value2)) || (value2 == null) || (value2.equals(NmsUtil.GetString("jsp.commonstr.NA")))){
						if(cusDobj.isEmpty()){
							value2 = NmsUtil.GetString("jsp.commonstr.NA");
						}else{
							value2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");
						}
					}
					value3 = (String) res_row.get("COLUMNVALUE3");
					if(("".equals(value3)) || (value3 == null) || (value3.equals(NmsUtil.GetString("jsp.commonstr.NA")))){
						if(cusDobj.isEmpty()){
							value3 = NmsUtil.GetString("jsp.commonstr.NA");
						}else{
							value3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");
						}
					}
					details.put("showCustomColumn", true);
				}else if(!cusDobj.isEmpty()){
					value1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE1");
					value2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE2");
					value3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNVALUE3");
					details.put("showCustomColumn", true);
				} else {
					details.put("showCustomColumn", false);
				}
				details.put("COLUMNVALUE1",value1);
				details.put("COLUMNVALUE2",value2);
				details.put("COLUMNVALUE3",value3);
				String colName1 = NmsUtil.GetString("jsp.customcolumn.CustomColumn1");
				String colName2 = NmsUtil.GetString("jsp.customcolumn.CustomColumn2");
				String colName3 = NmsUtil.GetString("jsp.customcolumn.CustomColumn3");
				if(!cusDobj.isEmpty() ){
					colName1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME1");
					colName2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME2");
					colName3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails","COLUMNNAME3");
				}

				// A column is shown only once its name differs from the built-in default label.
				// When not shown, the SHOWCOLUMN key is absent rather than false.
				if(!((colName1.equals(NmsUtil.GetString("jsp.customcolumn.CustomColumn1"))))){
					details.put("SHOWCOLUMN1",true);
				}
				if(!(colName2.equals(NmsUtil.GetString("jsp.customcolumn.CustomColumn2")))){
					details.put("SHOWCOLUMN2",true);
				}
				if(!(colName3.equals(NmsUtil.GetString("jsp.customcolumn.CustomColumn3")))){
					details.put("SHOWCOLUMN3",true);
				}
				details.put("COLUMNNAME3",colName3);
				details.put("COLUMNNAME2",colName2);
				details.put("COLUMNNAME1",colName1);
				

				String fileformat = (String)DeviceMgmtUtils.getInstance().getFileFormatDO(resourceId).getFirstValue("NCMConfigFileFormat", "FILEFORMAT");

				details.put("fileformat",fileformat);
				// Every NCMDeviceEOL row is read, and this device's row is picked out in memory.
				SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
				sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
				DataObject eolDO = persistence.get(sq);
				Criteria eolCri = new Criteria(new Column("NCMDeviceEOL","RESOURCEID"),resourceId,QueryConstants.EQUAL);
				Row eolRowAdd=eolDO.getRow("NCMDeviceEOL",eolCri);
				if (eolRowAdd==null) {
					details.put("ENDOFSALEDATE",NmsUtil.GetString("jsp.commonstr.NotAvailable"));
					details.put("ENDOFSUPPORTDATE",NmsUtil.GetString("jsp.commonstr.NotAvailable"));
				}else {
					String creatorendof_saleDate = (String)eolRowAdd.get("ENDOFSALEDATE");
					String creatorendof_supportDate =(String)eolRowAdd.get("ENDOFSUPPORTDATE");
					details.put("ENDOFSALEDATE",creatorendof_saleDate);
					details.put("ENDOFSUPPORTDATE",creatorendof_supportDate);
				}
				//Get the details of Device
				Row resRow = ncmDO.getRow("NCMDevices");

				Row ipRow = ncmDO.getRow("IPv4Address");

				Row tempRow = ncmDO.getRow("NCMDeviceTemplate");

				Row ncmRow = ncmDO.getRow("NCMResource");

				Row credRow = ncmDO.getRow("NCMCredentialValidity");

				Row opshRow = ncmDO.getRow("NCMOperationStateHolder");

				Row sysRow = ncmDO.getRow("NCMSyslogTrackingState");

				Row managRow = ncmDO.getRow("ManagedStateHolder");

				String ipaddr = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (ipRow != null)
				{
					ipaddr = (String)ipRow.get("ADDRESS");
				}
				details.put("IPAddress", ipaddr);

				//add OPM Details
				Map opmdetails = APIDBUtil.getInstance().getOPMDetails(ipaddr);
				String ip = (String)opmdetails.get("IPAddress");
				hdetails.put("isOPMDevice",ip !=null);
				hdetails.put("moid", opmdetails.get("Moid"));
				//check if ip address exists
				if(ip!=null){
					//Get device name
					hdetails.put("opmDeviceName", opmdetails.get("Name"));
					//Get availability data for the device
					List graphData =APIUtil.getInstance().getAvailGraphDataForDevice((String)opmdetails.get("Name"));
					hdetails.put("availability",graphData);
				}

				String hostname = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String devtype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (resRow != null)
				{
					hostname = (String)resRow.get("RESOURCENAME");
					devtype = (String)resRow.get("DISPLAYTYPE");
				}
				details.put("HostName", hostname);
				details.put("DeviceType", devtype);

				String devtemp = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String templateName="";
				if (tempRow != null)
				{
					devtemp = (String)tempRow.get("DISPLAYNAME");
					templateName=(String)tempRow.get("TEMPLATENAME");
					Long deviceTemplateId  = (Long)tempRow.get("DEVICETEMPLATEID");

					Map restDetailsMap = NCMConfigletDBUtil.getInstance().getRESTTemplateDetails(deviceTemplateId);
					details.putAll(restDetailsMap);

					// restDetailsMap must contain "restEnabled" as a Boolean. The unboxing here
					// fails on null.
					if((Boolean)restDetailsMap.get("restEnabled"))
					{
						details.put("hasRESTCredentials", NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId));
					}
				}

				Long personalityID = (Long)topoDO.getFirstValue("NCMPersonality", "PERSONALITYID");
				SelectQuery sq1 = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
				sq1.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
				// Lists the non-deprecated templates that belong to the same personality as this
				// device. The result fills the "DeviceTemplates" choices.
				sq1.addJoin(new Join("NCMDeviceTemplate","NCMDevicePersonality", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, Join.INNER_JOIN));
				sq1.addJoin(new Join("NCMDevicePersonality","NCMPersonality", new String[] {"PERSONALITYID"}, new String[] {"PERSONALITYID"}, Join.INNER_JOIN));		
				sq1.setCriteria(new Criteria(new Column("NCMPersonality", "PERSONALITYID"),personalityID,QueryConstants.EQUAL).and(new Column("NCMDeviceTemplate","IS_DEPRICATED"),false,QueryConstants.EQUAL));

				DataObject templateDO = persistence.get(sq1);

				Row rowTemp = null;
				List devTypeList = new ArrayList();


				Iterator itr=templateDO.getRows("NCMDeviceTemplate");
				while(itr.hasNext())
				{
					rowTemp=(Row) itr.next();    
					String templateName1=(String)rowTemp.get("TEMPLATENAME");
					String templateDispName = (String)rowTemp.get("DISPLAYNAME");

					Map mapTemp = new HashMap();
					mapTemp.put("templateName",templateName1);
					mapTemp.put("templateDispName",templateDispName);

					devTypeList.add(mapTemp);
				}
				details.put("DeviceTemplates",devTypeList);
				details.put("templateName",templateName);
				details.put("DeviceTemplateName",devtemp);

				String model = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String series = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String osversion = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String ostype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String serialno = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String macaddr = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String imgfile = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (ncmRow != null)
				{
					model = (String)ncmRow.get("MODEL");
					series = (String)ncmRow.get("SERIES");
					osversion = (String)ncmRow.get("OSVERSION");
					ostype = (String)ncmRow.get("OSTYPE");
					serialno = (String)ncmRow.get("SERIALNUMBER");
					macaddr = (String)ncmRow.get("MACADDRESS");
					imgfile = (String)ncmRow.get("IMAGEFILENAME");

				}
				details.put("Model", model);
				details.put("Series", series);
				details.put("OSVersion", osversion);
				details.put("OSType", ostype);
				details.put("SerialNo", serialno);
				details.put("MACAddress", macaddr);
				details.put("ImageFileName", imgfile);

				boolean credential = false;
				if (credRow != null)
				{
					// VALIDITY and MANAGED are unboxed. A row that is present with a null value
					// would throw.
					credential = (Boolean)credRow.get("VALIDITY");
				}

				details.put("CredentialValidity", credential);


				boolean managed = false;
				if (managRow != null)
				{
					managed = (Boolean)managRow.get("MANAGED");
				}
				NCMUserMgmtUtil.getInstance().isAdminServer(loginId);
				details.put("managed", managed);

				String cred = "Apply Credentials";
				String imgUrl = "/apiclient/fluidicv2/img/ncm/notready_ico.gif";
				String credTitle = "ncm.device.summary.applycred.title";
				final boolean validCredentials = credential;
				// Order matters here: an unmanaged device overrides the credential result and
				// always shows an empty label with the disabled icon.
				if (validCredentials) {
					cred = protocol;
					imgUrl = "/apiclient/fluidicv2/img/ncm/ready_ico.gif";
					credTitle = "ncm.device.summary.updatecred.title";
				}
				if (!managed){
					cred="";
					imgUrl = "/apiclient/fluidicv2/img/ncm/icon_disable.gif";
				}
				details.put("cred", cred);
				details.put("imgUrl",imgUrl);
				details.put("credTitle" , NmsUtil.GetString(credTitle));
				String lastopstat = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				long lastsuccess = 0;
				String lastoptype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (opshRow != null)
				{
					lastopstat = (String)opshRow.get("OPERATIONSTATUS");
					// LASTOPERATIONTIME is unboxed. Both 0 and -1 are treated as "no successful
					// operation yet" in the check below.
					lastsuccess = (Long)opshRow.get("LASTOPERATIONTIME");
					lastoptype = (String)opshRow.get("OPERATIONTYPE");

				}
				details.put("LastOperationStatus", lastopstat);
				String lastOperationTime = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if((lastsuccess !=-1) && (lastsuccess !=0)) {
					lastOperationTime = NCMClientUtil.getInstance().getFormatedDateString(lastsuccess);
				}
				details.put("LastSuccessfulOperationAt", lastOperationTime);

				details.put("LastOperationType", lastoptype);

				String changedet = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				if (sysRow != null)
				{
					changedet = (String)sysRow.get("STATE");
				}
				details.put("SyslogChangeDetection", changedet);

				// resRow is dereferenced here without a null check, unlike the earlier use.
				String personality = (String)resRow.get("DISPLAYTYPE");
				NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
				String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);
				hdetails.put("HardwareValue", hardwareDetailsList(ncmDO, hardwareTableName));




				String sysloc = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				String sysdes = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				Row nedRow = ncmDO.getRow("NEDetails");
				if(nedRow != null){
					sysloc = (String)nedRow.get("SYSTEMLOCATION");
					if ("".equals(sysloc) || sysloc == null)
					{
						sysloc = NmsUtil.GetString("jsp.commonstr.NotAvailable");
					}

					sysdes = (String)nedRow.get("SYSTEMDESCRIPTION");
					if ("".equals(sysdes) || sysdes == null)
					{
						sysdes = NmsUtil.GetString("jsp.commonstr.NotAvailable");
					}
				}
				// A description that is literally "Not Available" is swapped for the localized
				// text.
				if(sysdes.equals("Not Available")){
					sysdes = NmsUtil.GetString("jsp.commonstr.NotAvailable");
				}
				String truncatedDesc = sysdes;
				// Keeps the first 25 characters and adds "...". For example, a 40-character
				// description becomes 28 characters.
				if(sysdes.length() > 25 ){
					truncatedDesc = sysdes.substring(0,25)+"...";
				}
				details.put("SystemLocation", sysloc);
				details.put("SystemDescriptionTruncated", truncatedDesc);
				details.put("SystemDescription", sysdes);

				String profileName = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
				// The first five characters of the profile name are dropped. A non-null name
				// shorter than 5 characters would throw.
				details.put("AssocSNMPProfile", profileName == null ? "" : profileName.substring(5));

				HashMap configCountMap = NCMClientUtil.getInstance().getConfigCount(new Long(resourceId));
				int draftCount = NCMClientUtil.getInstance().getDraftCount(new Long(resourceId));
				// The count map must contain both keys as Integer. A missing key fails on
				// unboxing.
				int runningCount = (Integer) configCountMap.get("RUNNING_COUNT");
				int startupCount = (Integer) configCountMap.get("STARTUP_COUNT");
				Map confDetails = RESTApiQueryUtil.getInstance().getDetailforResId(resourceId);
				Map chartData = new HashMap();
				chartData.put("DraftCount",draftCount);
				chartData.put("RunningCount",runningCount);
				chartData.put("StartupCount",startupCount);
				confDetails.put("cmpchartData",chartData);  
				hdetails.put("confDetails",confDetails);	


				hdetails.put("devDetails",details);
				hdetails.put("InterfaceDetails", RESTApiQueryUtil.getInstance().interfaceList(resourceId));
				// Audit details are fetched only after a failed last operation. Otherwise a stub
				// map reports that no audit info is available.
				if("FAILURE".equalsIgnoreCase(lastopstat)) {
					hdetails.put("lastOperationDetails",new ReportRESTApiModule().devResponse(resourceId, null));
				}else {
					Map devResponseMap=new HashMap();
					devResponseMap.put("AUDIT_INFO_AVAILABLE",false);
					hdetails.put("lastOperationDetails",devResponseMap);
				}	
				hdetails.put("cmpdetails",ComplianceDetailsList(resourceId));
				hdetails.put("isNipperReportAvailable", Boolean.TRUE);
				String exportConfigChangePDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=ConfigChangesReport_RTab&DEVICE_GROUP_ID=";
				// These fragments end in "DEVICE_ID=", so the caller appends the device id.
				String exportCCTPDF ="&CUSTOMIZE_DATA_VIEWNAME=ConfigChangeTrendReport_RTab&DEVICE_ID=";
				String exportComplPDF = "&CUSTOMIZE_DATA_VIEWNAME=Device_ComplianceReport&REP_CRI=ALL_RULES&DEVICE_ID=" ;
				String exportDEVAuditPDF ="&CUSTOMIZE_DATA_VIEWNAME=OperationAuditReport_RTab&DEVICE_ID=";
				String exportAnnotationPDF = "&CUSTOMIZE_DATA_VIEWNAME=AnnotationReport_RTab&DEVICE_ID=";
				// Keeps only the query string after '?', then appends empty DG_ID and DEVICE_ID
				// parameters for the caller to fill.
				String[] exportconfigChangePDFUrl = exportConfigChangePDF.split("\\?");
				hdetails.put("EXPORT_CONFIG_CHANGE_PDF_LINK",exportconfigChangePDFUrl[1]+"&DG_ID=&DEVICE_ID=");
				hdetails.put("EXPORT_CONFIG_CHANGE_TERND_PDF_LINK",exportCCTPDF);
				hdetails.put("EXPORT_CONFIG_CHANGE_COMPL_PDF_LINK",exportComplPDF);
				hdetails.put("EXPORT_CONFIG_CHANGE_DEV_AUDIT_PDF_LINK",exportDEVAuditPDF);
				hdetails.put("EXPORT_ANNOTATION_PDF_LINK",exportAnnotationPDF);
				Row sysLogRow = ncmDO.getRow("NCMDeviceSyslogTemplate");

				if(sysLogRow != null)
				{
					Long syslogTemplateID = (Long)sysLogRow.get("TEMPLATE_ID");
					ArrayList userTemplateList = RESTApiQueryUtil.getInstance().getAssociatedConfigletsForUser(NCMUserMgmtUtil.getInstance().getLoginName(loginId));
					// The syslog template is exposed only if the logged-in user has that configlet
					// among their associated ones.
					if(userTemplateList!=null && userTemplateList.contains(syslogTemplateID))
						hdetails.put("syslogTemplateId", syslogTemplateID);
				}
				hdetails.putAll(getDeviceActionsList(resourceId));
				List RESTObjectActions = NCMConfigletDBUtil.getInstance().getRESTActionsList(resourceId);
				// The "RESTObjects" key is added only when there is at least one action.
				if(RESTObjectActions != null && RESTObjectActions.size()>0) {
					hdetails.put("RESTObjects",RESTObjectActions);
				}
				hdetails.put("RESOOURCEID", resourceId);
			}
		}else{
			details.put("SUMMARY_NOT_AVAILABLE", true);
			return details;
		}
		return hdetails;
	}

	public Map getNCMDetails(Long resourceId, Long loginId) throws Exception {
		
		HashMap details = new HashMap();
		try {
			String sysloc = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String sysContact = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String lastopstat = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			long lastsuccess = 0L;
			String lastoptype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String lastOperationTime = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			boolean credential = false;
			String devtemp = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String model = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String series = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String osversion = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String ostype = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String serialno = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String macaddr = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			String imgfile = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

			if (resourceId == null || resourceId <= 0L) {
				details.put("SUMMARY_NOT_AVAILABLE", true);
				return details;
			}
			Row row = new Row("NCMDevices");
			row.set("RESOURCEID", resourceId);
			
			DataObject ncmDO = NCMClientUtil.getInstance().getNCMData(resourceId, loginId);
			if (ncmDO.isEmpty()) {
				LOGGER.log(Level.FINEST, "Could not retrieve NCMData for resource : " + resourceId);
				throw new NCMException("Could not retrieve NCMData for resource : " + resourceId);
			}


			String protocol = NmsUtil.GetString("jsp.commonstr.NotAvailable");
			if (ncmDO.containsTable("NCMProtocolCombination")) {
				protocol = (String) ncmDO.getFirstValue("NCMProtocolCombination", "DISPLAYNAME");
			}
			if ("".equals(protocol) || protocol == null) { // No I18N
				protocol = NmsUtil.GetString("jsp.commonstr.NA");
			}
			details.put("PROTOCOL", protocol);

			String displayPersonality = NCMServerUtil.getPersonality(resourceId);
			DataObject topoDO = NCMPersonalityConfigurationUtil.getForPersonality(displayPersonality, row);
			topoDO.merge(ncmDO);
			ncmDO.merge(topoDO);
			
			SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
			sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
            DataObject eolDO =persistence.get(sq);
			Criteria eolCri=new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), resourceId,0);
			Row eolRowAdd=eolDO.getRow("NCMDeviceEOL",eolCri);
			if(eolRowAdd==null){
				details.put("ENDOFSALEDATE",NmsUtil.GetString("jsp.commonstr.NotAvailable"));
				details.put("ENDOFSUPPORTDATE", NmsUtil.GetString("jsp.commonstr.NotAvailable"));
			}
			else{
				String creatorendof_saleDate=(String) eolRowAdd.get("ENDOFSALEDATE");
				String creatorendof_supportDate=(String)eolRowAdd.get("ENDOFSUPPORTDATE");
				details.put("ENDOFSALEDATE",creatorendof_saleDate);
				details.put("ENDOFSUPPORTDATE", creatorendof_supportDate);
			}

			Row nedRow = ncmDO.getRow("NEDetails");
			if (nedRow != null) {
				sysloc = (String) nedRow.get("SYSTEMLOCATION");
				sysContact = (String) nedRow.get("SYSTEMCONTACT");
			/// checking for not available
				if ("".equals(sysloc) || sysloc == null|| "NA".equals(sysloc)) {
					sysloc = NmsUtil.GetString("jsp.commonstr.NotAvailable");	
				}
				if ("".equals(sysContact) || sysContact == null|| "NA".equals(sysContact)) {
					sysContact = NmsUtil.GetString("jsp.commonstr.NotAvailable");	
				}
			}
			details.put("SystemLocation", sysloc);
			details.put("SystemContact", sysContact);
			/// checks for last operation status
			
			Row opshRow = ncmDO.getRow("NCMOperationStateHolder");
			if (opshRow != null) {
				lastopstat = (String) opshRow.get("OPERATIONSTATUS");
				lastsuccess=(Long)opshRow.get("LASTOPERATIONTIME");
				lastoptype = (String) opshRow.get("OPERATIONTYPE");
				
			}
			details.put("LastOperationStatus", lastopstat);
            if(lastsuccess== -1 || lastsuccess == 0){
            	
            }else{
			 lastOperationTime = NCMClientUtil.getInstance().getFormatedDateString(lastsuccess);
            }
			details.put("LastSuccessfulOperationAt", lastOperationTime);
			details.put("LastOperationType", lastoptype);
			
/// checking for credential validity
			
			Row credRow = ncmDO.getRow("NCMCredentialValidity");
			if (credRow != null) {
				credential = (Boolean) credRow.get("VALIDITY");
			}
			details.put("CredentialValidity", credential);
			
			
			Row tempRow = ncmDO.getRow("NCMDeviceTemplate");
			if (tempRow != null) {
				devtemp = (String) tempRow.get("DISPLAYNAME");	
			}
			details.put("DeviceTemplateName", devtemp);
			
			Row ncmRow = ncmDO.getRow("NCMResource");
			if (ncmRow != null) {
				model = (String) ncmRow.get("MODEL");
				series = (String) ncmRow.get("SERIES");
				osversion = (String) ncmRow.get("OSVERSION");
				ostype = (String) ncmRow.get("OSTYPE");
				serialno = (String) ncmRow.get("SERIALNUMBER");
				macaddr = (String) ncmRow.get("MACADDRESS");
				imgfile= (String) ncmRow.get("IMAGEFILENAME");
				
			}
			
			details.put("Model", model);
			details.put("Series", series);
			details.put("OSVersion", osversion);
			details.put("OSType", ostype);
			details.put("SerialNo", serialno);
			details.put("MACAddress", macaddr);
			details.put("ImageFileName", imgfile);
			
			  SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResourceCustomColumn"));
			  queryImpl.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
			  queryImpl.setCriteria(new Criteria(new Column("NCMResourceCustomColumn", "RESOURCEID"), resourceId, 0));
			  DataObject dObj = persistence.get(queryImpl);
			  Row res_row=dObj.getRow("NCMResourceCustomColumn");
			  String value1 = NmsUtil.GetString("jsp.commonstr.NA");
			  String value2 = NmsUtil.GetString("jsp.commonstr.NA");
			  String value3 = NmsUtil.GetString("jsp.commonstr.NA");
			  
			  if(res_row!=null){
			  value1 =(String)res_row.get("COLUMNVALUE1");
			  if("".equals(value1)|| value1 == null){
				  value1 = NmsUtil.GetString("jsp.commonstr.NA");
			  }
		
			  value2 =(String)res_row.get("COLUMNVALUE2");
			  if("".equals(value2)|| value2 == null){
				  value2 = NmsUtil.GetString("jsp.commonstr.NA");
			  }
			  value3 =(String)res_row.get("COLUMNVALUE3");
			  if("".equals(value3)|| value3 == null){
				  value3 = NmsUtil.GetString("jsp.commonstr.NA");
			  }
			  details.put("showCustomColumn", true);
			  }
              else {
            	  details.put("showCustomColumn", false);
			  }
			  details.put("COLUMNVALUE1", value1);
			  details.put("COLUMNVALUE2", value2);
			  details.put("COLUMNVALUE3", value3);
			  dObj=NCMServerUtil.getCustomColumnDetails();
			  String colName1=NmsUtil.GetString("jsp.commonstr.NA");
			  String colName2=NmsUtil.GetString("jsp.commonstr.NA");
			  String colName3=NmsUtil.GetString("jsp.commonstr.NA");
			  if(!dObj.isEmpty())
			  {
				  colName1=(String)dObj.getFirstValue("NCMCustomColumnDetails", "COLUMNNAME1");
				  colName2=(String)dObj.getFirstValue("NCMCustomColumnDetails", "COLUMNNAME2");
				  colName3=(String)dObj.getFirstValue("NCMCustomColumnDetails", "COLUMNNAME3");
				  if(!(colName1.equals("") || colName1.equals("NA") || colName1.equals("[NA]")))
				  {
					  details.put("SHOWCOLUMN1",true); 
				  }
				  if(!(colName2.equals("") || colName2.equals("NA") || colName2.equals("[NA]")))
				  {
					  details.put("SHOWCOLUMN2",true); 
				  }
				  if(!(colName3.equals("") || colName3.equals("NA") || colName3.equals("[NA]")))
				  {
					  details.put("SHOWCOLUMN3",true); 
				  }
			  }
			  details.put("COLUMNNAME3", colName3);
			  details.put("COLUMNNAME2", colName2);
			  details.put("COLUMNNAME1", colName1);
			  
			  Row sysRow = ncmDO.getRow("NCMSyslogTrackingState");
			  String changedet=NmsUtil.GetString("jsp.commonstr.NotAvailable");
			  if(sysRow!=null){
				  changedet=(String)sysRow.get("STATE");
			  }
			  details.put("SyslogChangeDetection", changedet);
			 details.put("lastOperationDetails", new ReportRESTApiModule().devResponse(resourceId,null));
			 
			 Row sysLogRow = ncmDO.getRow("NCMDeviceSyslogTemplate");
			 if(sysLogRow != null){
				 details.put("syslogTemplateId", sysLogRow.get("TEMPLATE_ID"));
			 }
			 details.put("SyslogChangeDetection", changedet);
			 details.put("ncmDeviceID", resourceId);
			details.putAll(this.getDeviceActionsList(resourceId));
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		return details;


	}


	public Map getConfigBackUpDetails(String name) {
		Map toRet = new HashMap();
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

			SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
			sq.addSelectColumn(new Column("NCMDevices", "*"));
			sq.addSelectColumn(new Column("NCMBackupStateHolder", "*"));
			sq.addJoin(new Join("NCMDevices", "NCMBackupStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.LEFT_JOIN));

			DataObject backupDO = persistence.get(sq);
			Criteria eolCri = new Criteria(new Column("NCMDevices", "RESOURCENAME"), name, 0);
			Row backupRow = backupDO.getRow("NCMBackupStateHolder", eolCri);
			if (backupRow != null) {
				toRet.put("ResourceID", backupRow.get("RESOURCEID"));
				toRet.put("BackUpStatus", backupRow.get("BACKUP_STATUS"));
				toRet.put("TimeStamp", backupRow.get("TIMESTAMP"));

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return toRet;
	}

	public void getDevConfiglets(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception {
		long deviceId = Long.valueOf(params.request.getParameter("deviceId"));
		//checking whether the resource is accessible
		if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(Long.valueOf(deviceId), Long.valueOf(params.csUId)))
		{
			NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
			return;
		}
		Long[] ids = {deviceId};
		params.resp.sendMapResponse(params, this.executeCustomTemplateHistory(params.userId, params.userName, ids));
	}//This is used to get all detailed info of all configlets history



	public Map executeCustomTemplateHistory(Long userId,String loginName,Long[] resourceId)throws Exception
	{
		Map resultMap=new HashMap();
		ArrayList ecth=new ArrayList();
		NCMLookupUtil.getInstance().getPersistence();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBulkExecutionStatus"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus","RESOURCEID"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus","EXECUTION_ID"));
		sq.addSelectColumn(new Column("NCMBulkExecutionStatus","AUDIT_ID"));
		sq.addSelectColumn(new Column("NCMOperationAudit","MESSAGE"));
		sq.addSelectColumn(new Column("NCMOperationAudit","OPERATIONSTATUS"));
		sq.addSelectColumn(new Column("NCMOperationAudit","EXECUTEDON"));
		sq.addSelectColumn(new Column("NCMScriptExecution","TEMPLATE_NAME"));

		Join join1 = new Join("NCMBulkExecutionStatus", "NCMOperationAudit",new String[] {"AUDIT_ID"}, new String[] {"OPERATION_AUDIT_ID"},Join.INNER_JOIN);
		sq.addJoin(join1);
		sq.addSelectColumn(new Column("NCMScriptExecution","*"));
		Join join2 = new Join("NCMBulkExecutionStatus","NCMScriptExecution",new String[] {"EXECUTION_ID"}, new String[] {"EXECUTION_ID"}, Join.INNER_JOIN);
		sq.addJoin(join2);
		Criteria cri1=new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"), resourceId, 8);
        sq.setCriteria(cri1);
		sq.addJoin(new Join("NCMScriptExecution", "NCMBulkExecution",new String[] {"EXECUTION_ID"}, new String[] {"EXECUTION_ID"},Join.LEFT_JOIN));
		sq.addSortColumn(new SortColumn(new Column("NCMOperationAudit","EXECUTEDON"), false));
		boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(userId);
		if (!isAdminServer)
		{

			Criteria cri = new Criteria(new Column("NCMBulkExecution", "LOGIN_NAME"), loginName, 0);
			sq.setCriteria(sq.getCriteria().and(cri));
		}
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds=null;
		try
		{
			conn = relapi.getConnection();


			ds = relapi.executeQuery(sq, conn);

			while(ds.next())
			{
				HashMap cth=new HashMap();
				cth.put("ExceutionId", ds.getValue("EXECUTION_ID"));
				cth.put("TemplateName",ds.getValue("TEMPLATE_NAME"));
				cth.put("rid",ds.getValue("RESOURCEID"));
				cth.put("AuditId", ds.getValue("AUDIT_ID"));
				cth.put("Description",ds.getValue("MESSAGE"));
				cth.put("Status",ds.getValue("OPERATIONSTATUS"));
				cth.put("ExecutedAt",ds.getValue("EXECUTEDON"));
				ecth.add(cth);
			}
			resultMap.put("gridData", ecth);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception is:",e);
		}
		finally
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return resultMap;
	}
	
	public void getDevReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		long deviceId = Long.valueOf(params.request.getParameter("deviceId"));
		String reportType = params.request.getParameter("reportType");
		String serverName = params.request.getServerName();
		String ipAddress =  ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
		params.resp.sendMapResponse(params, this.reportGenerator(deviceId, reportType, serverName, params.userId, params.csUName, ipAddress));
	}

    /**
     * This function generates the nipper reports for the device id parameter passed. This method reads the device
     * current running config from database and writes it into a text file and the same text file is used to
     * generate a report file by executing nipper commands.
     *
     * @param resourceId device id
     * @param reportType whether it is SecurityAuditReport or DeviceConfigurationReport
     * @param serverName server name used in the report download url
     * @param userId user id
     * @param userName user name of the user who generates report
     * @param ipAddress ip address recorded in the user audit
     * @return Returns a map which contains isSuccess and statusMsg
     * @throws Exception on any error
     */
    public Map reportGenerator(Long resourceId, String reportType, String serverName,Long userId,String userName,String ipAddress) throws Exception {
        Map rep = new HashMap();
        NipperReportViewController nrcv = new NipperReportViewController();
        VersionUtils versionUtils = VersionUtils.getInstance();
        boolean isVersionAvailable=false;
        boolean isSuccess = Boolean.FALSE;
        String auditDescription= (reportType.equals("SecurityAuditReport")?"ncm.nipper.securityauditreport.Success":"ncm.nipper.configanalysisreport.Success");
        String statusMsg = auditDescription;
        String resName=null;
        String fileURL = null;
        try {
            resName = this.getResourceNameForId(resourceId);
            if (resName == null) {
                rep.put("isSuccess", false);
                rep.put("statusMsg", NmsUtil.GetString("ncm.nipper.report.invalidResource"));
                return rep;
            }
            // strip path characters from the name used in the report file name
            String tempresName = resName.replaceAll("(\\.\\.)|[/\\\\]|[\\.]$", "_");
            String serverHome = NCMServerUtil.SERVER_HOME;
            String fileName = reportType + "_For_" + resourceId + "_" + tempresName + ".html";
            String reportHome = serverHome + File.separator + "schedule_results" + File.separator + "Nipper_Reports";
            fileURL=reportHome+ File.separator + resourceId+"_RunningConfig_ForReport.txt";
            String reportURL = reportHome+ File.separator + reportType + "_For_" + resourceId +"_"+ tempresName+".html";
            boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(userId);
            String deviceTypeOption = nrcv.getDeviceTypeOption(resourceId);
            if (isAdminServer) {
                DataObject versionDO = versionUtils.getCurrentRunningConfigDO(new Long(resourceId));
                isVersionAvailable=versionDO.containsTable("NCMVersion");
                if (isVersionAvailable) {
                    if (deviceTypeOption == null && reportType.equals("SecurityAuditReport")) {
                        List resData = RESTApiQueryUtil.getInstance().getResourceData(resourceId, userId);
                        String vendor = (String) resData.get(4);
                        if (vendor.equalsIgnoreCase("PaloAlto")) {
                            RESTApiQueryUtil.getInstance().getAllConfigs(resourceId,true,false);
                            Long runVerId = 0L;
                            runVerId = (Long) versionDO.getFirstValue("NCMVersion", "VERSION_ID");
                            if(runVerId > 0){
                                String contents = new String(VersionUtils.getByteArrayFromStream((InputStream) versionDO.getFirstValue("NCMVersion", "FILE_CONTENTS")));
                                Map repMap = RESTApiQueryUtil.getInstance().getNCMSecurityAuditGeneratedFile(resourceId, vendor, contents, resName, reportHome + File.separator, fileName);
                                isSuccess = (Boolean) repMap.get("isSuccess");
                                rep.put("isSuccess", isSuccess);
                                rep.put("statusMsg", repMap.get("statusMsg"));
    
                                DownloadRequestUtil downloadReqUtil = DownloadRequestUtil.getInstance();
                                String url = downloadReqUtil.getClientProtocol() + "://" + serverName + ":" + downloadReqUtil.getClientPort() + "/schedule_results/Nipper_Reports/" + fileName;
                                rep.put("clientUrl", url);
                                
                                String auditDesc = "ncm.nipper.securityauditreport.Success";
                                auditDesc = isSuccess ? MessageFormat.format(NmsUtil.GetString(auditDesc), resName) : MessageFormat.format(NmsUtil.GetString(NCMClientUtil.removeSuccessWithFailure(auditDesc)), resName);
                                ImportUsersUtil.userAudit(userName, "N/A", ipAddress, "Report Generated", auditDesc);
                                return rep;
                            }
                        }
                    }
                    File reportHomeDir = new File(reportHome);
                    if (!reportHomeDir.exists()) {
                        reportHomeDir.mkdirs();
                    }
                    File htmlFile=new File(reportURL);
                    if(htmlFile.exists()) {
                        FileUtil.getInstance().deleteFile(reportURL, reportHome);
                    }
                    versionUtils.writeConfigurationInFile(versionDO, fileURL, reportHome);
                    String productName = RebrandingUtil.getInstance().getRebrandProps().getProperty("productName");
                    productName = IAMEncoder.encodeHTML(productName);
                    productName = productName.replaceAll(" ", "&nbsp;");
                    List<String> nipperCommands = new ArrayList<String>();
                    nipperCommands = NCMServerUtil.getNipperCommand(fileURL, reportURL, productName);
                    String reportTypeOption = (reportType != null && reportType.equals("DeviceConfigurationReport")) ? "--no-audit":"--no-config";
                    String debugOption = Boolean.getBoolean("nipper.debug") ? " --debug" : "";
                    if (deviceTypeOption != null) {
                        nipperCommands.add("--no-appendix");
                        nipperCommands.add(deviceTypeOption);
                        nipperCommands.add(reportTypeOption);
                    } else {
                        nipperCommands.add("--auto");
                        nipperCommands.add("--no-appendix");
                        nipperCommands.add(reportTypeOption);
                        
                    }
                    if(debugOption != "")
                    {
                        nipperCommands.add(debugOption);
                    }
                    nipperCommands.add("--force");
                    BufferedReader brError = null;
                    BufferedReader br = null;
                    try {
                        String output = "";
                        String error = "";
                        String result = "";
                        ProcessBuilder builder = new ProcessBuilder(nipperCommands);
                        File nipperPath = new File(NCMServerUtil.SERVER_HOME + File.separator + "Nipper");
                        builder.directory(nipperPath);
                        Process process = builder.start();
                        br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        for (String str = br.readLine(); str != null; str = br.readLine()) {
                            output += str + System.getProperty("line.separator");
                        }
                        brError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                        for (String str = brError.readLine(); str != null; str = brError.readLine()) {
                            error += str + System.getProperty("line.separator");
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while executing the nipper reports", e);
                    } finally {
                        RESTApiQueryUtil.getInstance().closeBufferedReader(br);
                        RESTApiQueryUtil.getInstance().closeBufferedReader(brError);
                    }
                    DownloadRequestUtil downloadReqUtil = DownloadRequestUtil.getInstance();
                    String url = downloadReqUtil.getClientProtocol() + "://" + serverName + ":" + downloadReqUtil.getClientPort() + "/schedule_results/Nipper_Reports/" + fileName;
                    rep.put("clientUrl", url);
                    isSuccess = htmlFile.exists();
                    if(!isSuccess)
                    {
                        statusMsg=MessageFormat.format(NmsUtil.GetString(NCMClientUtil.removeSuccessWithFailure(statusMsg)), resName);
                    }
                } else {
                    statusMsg = NmsUtil.GetString("jsp.reports.NipperReport.ThisDevice");
                }
            } else {
                statusMsg = NmsUtil.GetString("jsp.reports.NipperReport.Report");
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching data for nipper reports", ex);
        } finally {
            if (fileURL != null) {
            File file = new File(fileURL);
            if (file.exists()) {
                file.delete();
            }
            }
        }
        auditDescription= isSuccess ? MessageFormat.format(NmsUtil.GetString(auditDescription), resName) : MessageFormat.format(NmsUtil.GetString(NCMClientUtil.removeSuccessWithFailure(auditDescription)), resName);
        ImportUsersUtil.userAudit(userName, "N/A", ipAddress ,"Report Generated", auditDescription);
        rep.put("isSuccess", isSuccess);
        rep.put("statusMsg", statusMsg);
        return rep;
    }

    /**
     * This function is used to get the current configurations of the device that is passed as the
     * parameter, keyed by file type under "Config".
     *
     * @param resId device id
     * @return map holding the current configurations of the device
     * @throws Exception on any error
     */

    public Map getCurrentConfigforResource(Long resId) throws Exception {
        HashMap currMap = new HashMap();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
        sq.addSelectColumn(new Column("NCMVersion", "*"));
        sq.addJoin(new Join("NCMVersion", "NCMConfigFileMaxVersion", new String[]{"VERSION_ID"}, new String[]{"MAX_VERSION_ID"}, 2));
        sq.addJoin(new Join("NCMConfigFileMaxVersion", "NCMResourceConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2));
        sq.addJoin(new Join("NCMResourceConfigFile", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, 2));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        sq.addSelectColumn(new Column("NCMConfigFile", "FILE_FORMAT"));
        Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resId, 0);
        sq.setCriteria(cri);
        ArrayList resList = new ArrayList();
        RelationalAPI relapi=RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds =null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            HashMap currmap = new HashMap();
            while (ds.next()) {
                String filetype = (String) ds.getValue("FILE_TYPE");
                HashMap tcurrmap = new HashMap();
                tcurrmap.put("HostName", ds.getValue("RESOURCENAME"));
                tcurrmap.put("VersionNo", ds.getValue("VERSION_NO"));
                tcurrmap.put("CapturedOn", ds.getValue("TIMESTAMP"));
                tcurrmap.put("FileType", filetype);
                tcurrmap.put("BackedupBy", ds.getValue("BACKEDUP_BY"));
                String format = (String) ds.getValue("FILE_FORMAT");
                String contents = "";
                if ("Text".equals(format)) {
                    contents = new String(VersionUtils.getByteArrayFromStream((InputStream) ds.getValue("FILE_CONTENTS")));
                } else {
                    contents = VersionUtils.getDefaultBinaryConfigContent();
                }
                String escapeHtmlTags = System.getProperty("ESCAPE_HTML_TAGS_CONFIGURATION", "false");
                boolean escapeHtmlTags_Bool = Boolean.parseBoolean(escapeHtmlTags);
                if (escapeHtmlTags_Bool) {
                    contents = contents.replaceAll("(?i)<script>", "&lt;script&gt;");
                    contents = contents.replaceAll("(?i)<scriptingStatus>", "&lt;scriptingStatus&gt;");
                }
                tcurrmap.put("Content", contents);
                currmap.put(filetype, tcurrmap);
            }
            currMap.put("Config", currmap);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return currMap;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return currMap;

    }


    /**
     * This function deletes a list of devices presented by the deviceName in comma separated format.
     *
     * @param deviceName The deviceName to be deleted.
     * @return returns a integer for the success of the api call.
     */

    public int deleteDevice(ApiRequestParams params, String deviceName) throws Exception {
        return RESTApiQueryUtil.getInstance().deleteDevice(params.userId, deviceName);
    }

    /**
     * This function handles the request from UI and also for the request from API.
     */
    public void deleteDevice(ApiRequestParams params,HttpServletRequest req,HttpServletResponse res) throws Exception {
        HashMap map = new HashMap();
        Long[] resourceIdArr = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("DEVICE_IDS"));

        List<Long> resource_ids_belong = new ArrayList<>();
        List<String> ips_list = new ArrayList<>();

        for(int i=0; i<resourceIdArr.length; i++){
            try{
                String ip_string = MessageBoard.getInstance().getIpAddress(new Long(resourceIdArr[i]));
                resource_ids_belong.add(resourceIdArr[i]);
                ips_list.add(ip_string);
            } catch(Exception e){
                continue;
            }
        }

        Map resMap = new HashMap();
        if(resource_ids_belong.size() == 0){
            resMap.put("statusMsg", "No devices available to delete");
            resMap.put("isSuccess", true);
            params.resp.sendMapResponse(params,resMap);
            return;
        }
        if(resourceIdArr.length != resource_ids_belong.size()){
            resourceIdArr = new Long[resource_ids_belong.size()];
            int index = 0;
            for(Long res_id : resource_ids_belong){
                resourceIdArr[index++] = res_id;
            }
        }
        map.put("DEVICE_IDS", resourceIdArr);
        map.put("IpAddr", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()));
        map.put("LoginName",params.csUName);
        map.put("userId", params.userId);


        String msgKey = "";
        boolean isSuccessMsg = true;
        HashSet nfaSet=null;    
        if(NmsUtil.isNetFlow||NmsUtil.isNetFlowDE){
             nfaSet=ApiDBUtil.getInstance().getNFADevice();      
             if(nfaSet.isEmpty())
             {
                nfaSet=null;    
             }
        }    
        
        StringBuilder builder=new StringBuilder();
        APIDBUtil dbUtil=APIDBUtil.getInstance();
        boolean comma=false;
        for(int i = 0 ;i < ips_list.size() ; i++)
         { 
           Map opmO=dbUtil.getOPMDetails(ips_list.get(i));
           if(nfaSet==null||!nfaSet.contains(opmO.get("Name")))
           {
                if(comma){
                        builder.append(",");
                }else{
                         comma=true;
                 }
                 builder.append(opmO.get("Name"));     
           }  
        }  
          int result=3001;
          if((builder.length()>0)&&(NmsUtil.isNCM||NmsUtil.isNetFlow||NmsUtil.isNetFlowDE)){
             try{
             result =deleteDevice(params,builder.toString());
             }catch(Exception e ){
             }    
          }            
           if(((3001 == result)||(5051 == result))) {        
                    Map resultMap=RESTApiQueryUtil.getInstance().removeDevice(map);
                    try {
                        try {
                            if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                                HashMap<String, Object> additionalParams = new HashMap<String, Object>();
                                additionalParams.put("USERID", params.userId);
                                additionalParams.put("BUILDER", builder);
                                additionalParams.put("fromRMMShortFall", params.request.getAttribute("fromRMMShortFall"));
                                HashMap<String, Object> sendToCentralMap = new HashMap<String, Object>();
                                sendToCentralMap.put("OperationType", 2);
                                sendToCentralMap.put("ResourceObject", map);
                                sendToCentralMap.put("AdditionalParameters", additionalParams);
                                com.me.opmanager.extranet.remote.communication.fw.DataObject dataObject = DataObjectUtil.getDataObject(sendToCentralMap);
                                dataObject.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
                                NOCServerCommAPI.getInstance().sendData(dataObject, 2600, 1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (NmsUtil.getServerRole() == 2) {
                            int requestId = LicenseQueryUtil.getInstance().getRequestId();
                            RegionalLicenseListener.getInstance().sendLicenseDataToNOC(9,requestId,11);
                        }
                        OpManagerUtil.getInstance().setNCMLicenseStatusInSession(req.getSession());
                    } catch (Exception e) {
                    }
                    NCMFirmwareVulnerabilityUtil.getInstance().deleteVulIdMappingWithDelay();
                    params.resp.sendMapResponse(params, resultMap);
            }else{
                String str = "";
                if(str !=null ){
                    msgKey = str;
                }else{
                    msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
                }
                isSuccessMsg = false;
                NCMClientUtil.markTransactionForRollback();
                resMap.put("statusMsg", NmsUtil.GetString(msgKey));
                resMap.put("isSuccess", isSuccessMsg);
                params.resp.sendMapResponse(params, resMap);
            }
    
    }

    /**
     * Deletes the given resources and their stored config data, then audits each one. Returns
     * "ncm.ResourceRemoveSuccess" on success and "failed" if any step throws; rows already deleted
     * before the exception stay deleted here.
     */
    public String removeResources(Long[] resourceIdArr, String userName, String ipAddress) {
        RelationalAPI.getInstance();
        String msgKey = "ncm.ResourceRemoveSuccess";
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // One criteria over NCMDevices.RESOURCEID drives both lookups and the final device
            // delete, so all of them cover the same set of resources.
            Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIdArr, 8);
            SelectQuery query = new SelectQueryImpl(new Table("SnmpConnectionSpec"));
            query.addSelectColumn(new Column("SnmpConnectionSpec", "*"));
            // Walks SnmpConnectionSpec to ResourceConnection to NCMResourcesInfo to NCMDevices, so
            // only connection specs tied to the given resources are collected.
            query.addJoin(new Join("SnmpConnectionSpec", "ResourceConnection", new String[]{"ConnectionID"}, new String[]{"CONNECTIONSPECID"}, 2));
            query.addJoin(new Join("ResourceConnection", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            query.addJoin(new Join("NCMResourcesInfo", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            query.setCriteria(cri);
            DataObject cspecDO = persistence.get(query);
            List cspecNameList = new ArrayList();
            Iterator itr = cspecDO.getRows("SnmpConnectionSpec");
            while (itr.hasNext()) {
                // ConnectionID values are later cast to String[] when building the SNMPv3 and
                // security-model criteria, so they have to be strings.
                cspecNameList.add(((Row) itr.next()).get("ConnectionID"));
            }
            //to get file id for the resource ids
            SelectQuery getQuery0 = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
            getQuery0.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
            getQuery0.addJoin(new Join("NCMResourceConfigFile", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            getQuery0.setCriteria(cri);
            DataObject fileIDObj = persistence.get(getQuery0);
            ArrayList fileIdList = new ArrayList();
            Iterator itr1 = fileIDObj.getRows("NCMResourceConfigFile");
            while (itr1.hasNext()) {
                // File ids are kept as strings and turned back into Long[] through getLongArray
                // before they are used in criteria.
                fileIdList.add(((Row) itr1.next()).get("FILE_ID").toString());
            }
            //to delete the NcmVersion for the fileids obtained
            SelectQuery getQuery1 = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
            getQuery1.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
            Criteria filevercri = new Criteria(new Column("NCMConfigFileVersion", "FILE_ID"), RESTApiQueryUtil.getInstance().getLongArray(fileIdList), 8);
            getQuery1.setCriteria(filevercri);
            DataObject VersionidObj = persistence.get(getQuery1);
            ArrayList verIdList = new ArrayList();
            Iterator itr2 = VersionidObj.getRows("NCMConfigFileVersion");
            while (itr2.hasNext()) {
                verIdList.add(((Row) itr2.next()).get("VERSION_ID"));
            }
            // Version rows are deleted before the config files they belong to, and the file ids
            // and version ids have to be read before the files and devices they hang off are
            // removed.
            Criteria ncmvdelcri = new Criteria(new Column("NCMVersion", "VERSION_ID"), RESTApiQueryUtil.getInstance().getLongArray(verIdList), 8);
            DeleteUtil.executeDelete("NCMVersion", ncmvdelcri);
            Criteria ncmcfdelcri = new Criteria(new Column("NCMConfigFile", "FILE_ID"), RESTApiQueryUtil.getInstance().getLongArray(fileIdList), 8);
            persistence.delete(ncmcfdelcri);
            // This criteria matches NCMResourceConfigFile.FILE_ID against the resource ids, not
            // the file ids collected above.
            Criteria ncmrcfdelcri = new Criteria(new Column("NCMResourceConfigFile", "FILE_ID"), resourceIdArr, 8);
            persistence.delete(ncmrcfdelcri);
            Criteria sNMPv3conCri = new Criteria(new Column("SnmpV3ConnectionSpec", "SSParamsID"), (String[]) cspecNameList.toArray(new String[cspecNameList.size()]), 8);
            persistence.delete(sNMPv3conCri);
            Criteria ssmpCri = new Criteria(new Column("SnmpSecurityModelParams", "SSParamsID"), (String[]) cspecNameList.toArray(new String[cspecNameList.size()]), 8);
            persistence.delete(ssmpCri);
            // The audit loop runs before the devices are deleted so getResourceName can still
            // resolve each id. One audit entry is written per id in the array, including
            // duplicates.
            for (int i = 0; i < resourceIdArr.length; i++) {
                String resName = NCMClientUtil.getInstance().getResourceName(resourceIdArr[i]);

                //To add an NCM Event(Audit Entry)
                ImportUsersUtil.userAudit(userName, "N/A", ipAddress, NmsUtil.GetString("ncm.mid.Delete_Devices"), MessageFormat.format(NmsUtil.GetString("ncm.deletedevice.deletedby"), resName, userName));
            }
            // Deletes the NCMDevices rows themselves; this comes after every dependent lookup that
            // relies on them.
            persistence.delete(cri);
            LOGGER.finest("Resources with the criteria: " + cri + " were deleted successfully");
            // A failure while clearing the PCI review status is swallowed on purpose, so it never
            // turns a completed removal into "failed".
            try {
                Criteria ncmpcidelcri = new Criteria(new Column("NCMBulkPCIReviewStatus", "RESOURCEID"), resourceIdArr, 8);
                DeleteUtil.executeDelete("NCMBulkPCIReviewStatus", ncmpcidelcri);
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.severe("Exception in deleting devices");
            msgKey = "failed";
            return msgKey;
        }
        return msgKey;
    }

    /**
     * Parses each string into a Long; a null or non-numeric entry throws NumberFormatException.
     * For example {"12","7"} becomes {12L, 7L}.
     */
    public Long[] getLongArray(String[] rid) {
        Long[] longArr = new Long[rid.length];
        for (int i = 0; i < rid.length; i++) {
            longArr[i] = new Long(rid[i]);
        }
        return longArr;
    }

    /*
     * Adds a device group, or updates an existing one when IS_EDIT_VIEW is true.
     */
    public void addDeviceGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, addDeviceGroup(params));
    }

    /**
     * Returns a map with "isSuccess" and "statusMsg". The message key is formatted with the group
     * name, which is still null on the early selection-failure return.
     */
    public Map addDeviceGroup(ApiRequestParams params) throws Exception {
        HashMap result = new HashMap();
        String msgKey = "ncm.addDeviceGroupSuccess";
        boolean isSuccessMsg = true;
        String dg_name = null;
        String dg_desc = null;
        Object dg_id = null;
        try {
            HashMap map = new HashMap();
            Map paramMap = params.request.getParameterMap();
            Iterator iter = paramMap.entrySet().iterator();
            while (iter.hasNext()) {
                // Only the first value of each request parameter is kept, so repeated parameters
                // lose every value after the first.
                Map.Entry<String, String[]> entry = (Map.Entry) iter.next();
                String key = entry.getKey();
                String value = entry.getValue()[0];
                map.put(key, value);
            }
            // LoginId and UserName are put after the copy, so they override any request parameters
            // with the same names.
            map.put("LoginId", params.csUId);
            map.put("UserName", params.csUName);

            boolean properSelection = true;

            String ncmEEDistribute = params.request.getParameter("isDistribute");

            boolean isDistribute = false;
            // A missing or empty isDistribute leaves distribution off; any value other than "true"
            // (case-insensitive) also means false.
            if (ncmEEDistribute != null && !"".equals(ncmEEDistribute)) {
                isDistribute = Boolean.valueOf(ncmEEDistribute);
            }

            String selectedDevice = params.request.getParameter("SELECTEDDEVICES");
            // A device or group list that is present but parses to null or to an empty array fails
            // the whole request. A parameter that is absent does not fail it.
            if (selectedDevice != null && !"".equals(selectedDevice)) {
                map.put("SELECTEDDEVICES", RESTApiQueryUtil.getInstance().getAsStringArray(selectedDevice));
                if (map.get("SELECTEDDEVICES") == null) {
                    properSelection = false;
                } else {
                    String arr[] = (String[]) map.get("SELECTEDDEVICES");
                    if (arr.length == 0) {
                        properSelection = false;
                    }
                }
            }

            String selectedDeviceG = params.request.getParameter("SELECTEDDEVICEGROUPS");
            if (selectedDeviceG != null && !"".equals(selectedDeviceG)) {
                map.put("SELECTEDDEVICEGROUPS", RESTApiQueryUtil.getInstance().getAsStringArray(selectedDeviceG));
                if (map.get("SELECTEDDEVICEGROUPS") == null) {
                    properSelection = false;
                } else {
                    String arr[] = (String[]) map.get("SELECTEDDEVICEGROUPS");
                    if (arr.length == 0) {
                        properSelection = false;
                    }
                }
            }

            if (!properSelection) {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
                isSuccessMsg = false;
                result.put("isSuccess", isSuccessMsg);
                result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), dg_name));
                return result;
            }

            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            dg_name = (String) map.get("DEVICE_GROUP_NAME");
            dg_desc = (String) map.get("DG_DESCRIPTION");
            // Any value other than "true" (case-insensitive), or no value at all, yields false.
            Boolean isGlobalDG = Boolean.valueOf((String) map.get("GLOBAL_DEVICE_GROUP"));

            // Name and description are checked for XSS before anything is written. This path
            // returns its own map and skips the shared result handling at the end.
            if (XSSUtil.detectXSS(dg_name) || XSSUtil.detectXSS(dg_desc)) {
                HashMap returnMap = new HashMap();
                returnMap.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                returnMap.put("isSuccess", false);
                LOGGER.log(Level.SEVERE, "XSS Attempted while modifying DeviceGroup");
                return returnMap;

            }
            DataObject dobj = persistence.constructDataObject();
            boolean isEditView = Boolean.valueOf((String) map.get("IS_EDIT_VIEW"));
            Row dg_row = null;
            if (isEditView) {
                msgKey = "ncm.updateDeviceGroupSuccess";
                dg_id = new Long((String) map.get("DEVICE_GROUP_ID"));
                // The name must be unique among groups other than the one being edited, so keeping
                // its own name still passes.
                boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMDeviceGroup", "DEVICE_GROUP_NAME", dg_name, "DEVICE_GROUP_ID", new Long((Long) dg_id));
                if (uniqueFlag) {
                    Long userTagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
                    Long objectTagId = null;
                    // A user with a tag may only edit groups carrying that same tag; users without
                    // a tag skip this check.
                    if (userTagId != null) {
                        Map tempMap = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long((Long) dg_id), "NCMTagDeviceGroup", "TAG_ID", "DEVICE_GROUP_ID");
                        objectTagId = (Long) tempMap.get("tagId");
                        if (!userTagId.equals(objectTagId)) {
                            result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                            result.put("isSuccess", false);
                            return result;
                        }
                    }
                    dg_row = new Row("NCMDeviceGroup");
                    dg_row.set("DEVICE_GROUP_ID", dg_id);
                    dobj = persistence.get("NCMDeviceGroup", dg_row);
                    dg_row = dobj.findRow(dg_row);
                    dg_row.set("DEVICE_GROUP_NAME", dg_name);
                    dg_row.set("DESCRIPTION", dg_desc);
                    // The global flag can only go from false to true on edit. A group that is
                    // already global keeps its setting and its owning login.
                    boolean existingGlobalSetting = (Boolean) dg_row.get("GLOBAL_GROUP");
                    if (!existingGlobalSetting) {
                        dg_row.set("GLOBAL_GROUP", isGlobalDG);
                        if (isGlobalDG) {
                            // Global groups are owned by the super admin's login rather than by
                            // the requesting user.
                            dg_row.set("LOGIN_ID", NCMUserMgmtUtil.getInstance().getLoginID(ITOMAAAUtil.getSuperAdminUserName()));
                        }
                    }

                    // Criteria selection wins over subgroup selection, and Static_Group is the
                    // fallback. This order is repeated in the add branch and the two must stay in
                    // step.
                    boolean isCriteriaBased = isCriteriaComponentSelected(map);
                    if (isCriteriaBased) {
                        dg_row.set("DEVICE_GROUP_TYPE", "Criteria_Group");
                    } else if (isSubgroupComponentSelected(map)) {
                        dg_row.set("DEVICE_GROUP_TYPE", "Sub_Group");
                    } else {
                        dg_row.set("DEVICE_GROUP_TYPE", "Static_Group");
                    }
                    dobj.updateRow(dg_row);
                    persistence.update(dobj);

                    String tagIdName = (String) map.get("TAG_ID");
                    Long tagId = null;
                    if (tagIdName != null && tagIdName.trim().length() > 0) {
                        tagId = Long.valueOf(tagIdName);
                    }
                    if (tagId != null) {
                        RESTApiQueryUtil.getInstance().addTagtoObject(tagId, (Long) dg_id, "NCMTagDeviceGroup", "DEVICE_GROUP_ID");
                    }

                    // The group's stored select query id is handed to updateSelectQueryInDB, which
                    // rebuilds the query from the same request map.
                    map.put("QUERYID", String.valueOf(dg_row.get("SELECTQUERYID")));
                    RESTApiQueryUtil.getInstance().updateSelectQueryInDB(map);
                    dg_id = dg_row.get("DEVICE_GROUP_ID");
                    NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("UPDATE", "NCMDeviceGroup");
                } else {
                    msgKey = "webclient.ncm.devicegroup.validateDeviceGroupalert";
                    isSuccessMsg = false;
                }
            } else {
                boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMDeviceGroup", "DEVICE_GROUP_NAME", dg_name);
                if (uniqueFlag) {
                    SelectQuery sq;
                    sq = RESTApiQueryUtil.getInstance().getSelectQuery(map);
                    // The select query row is added to the same data object as the group, so the
                    // group's SELECTQUERYID refers to a query saved in the same add call.
                    Row sq_row = QueryUtil.addSelectQueryIntoDO(sq, dobj);
                    Object sq_id = sq_row.get("QUERYID");
                    dg_row = new Row("NCMDeviceGroup");
                    dg_row.set("DEVICE_GROUP_NAME", dg_name);
                    dg_row.set("DESCRIPTION", dg_desc);
                    dg_row.set("SELECTQUERYID", sq_id);
                    dg_row.set("GLOBAL_GROUP", isGlobalDG);
                    dg_row.set("IS_DIST", Boolean.valueOf(isDistribute));

                    if (isGlobalDG) {
                        dg_row.set("LOGIN_ID", NCMUserMgmtUtil.getInstance().getLoginID(ITOMAAAUtil.getSuperAdminUserName()));
                    } else {
                        dg_row.set("LOGIN_ID", Long.valueOf(params.csUId));
                    }
                    boolean isCriteriaBased = isCriteriaComponentSelected(map);
                    if (isCriteriaBased) {
                        dg_row.set("DEVICE_GROUP_TYPE", "Criteria_Group");
                    } else if (isSubgroupComponentSelected(map)) {
                        dg_row.set("DEVICE_GROUP_TYPE", "Sub_Group");
                    } else {
                        dg_row.set("DEVICE_GROUP_TYPE", "Static_Group");
                    }
                    dobj.addRow(dg_row);
                    dobj = persistence.add(dobj);
                    // A tag assigned to the creating user takes priority over the TAG_ID request
                    // parameter; TAG_ID is only read when the user has no tag.
                    DataObject dObj1 = persistence.get("NCMUserTagsInfo", new Criteria(new Column("NCMUserTagsInfo", "LOGIN_ID"), Long.valueOf(params.csUId), 0));
                    Long tagId = null;
                    if (dObj1 != null && dObj1.containsTable("NCMUserTagsInfo")) {
                        tagId = (Long) dObj1.getFirstValue("NCMUserTagsInfo", "TAG_ID");
                    } else {
                        String tagIdName = (String) map.get("TAG_ID");
                        if (tagIdName != null && tagIdName.trim().length() > 0) {
                            tagId = Long.valueOf(tagIdName);
                        }
                    }
                    if (tagId != null) {
                        Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId, (Long) dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID"), "NCMTagDeviceGroup", "DEVICE_GROUP_ID");
                        if (((Boolean) mergeMap.get("isSuccess")).booleanValue()) {
                            // The tag-mapping rows are merged into dobj so that distribution below
                            // sends the group together with its tag.
                            dobj.merge((DataObject) mergeMap.get("DataObject"));
                        }
                    }

                    // Distribution only runs on server role 1 with a valid installation and when
                    // the request asked for it. A distribution failure is only printed and does
                    // not fail the add.
                    if (NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation() && isDistribute) {
                        try {
                            NCMEEDataCollector.getInstance().distributeDeviceGroup(dobj, dg_name, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    ImportUsersUtil.userAudit(params.csUName, "N/A", params.request.getRemoteAddr(), "", MessageFormat.format(NmsUtil.GetString("ncm.usermgmt.newdgcreated"), dg_name));
                    dg_id = dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID");
                } else {
                    msgKey = "webclient.ncm.devicegroup.validateDeviceGroupalert";
                    isSuccessMsg = false;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while add/update the DeviceGroup ", e);
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            // Marks the transaction for rollback so partial writes from this request are undone,
            // and turns the message key into its failure form.
            NCMClientUtil.markTransactionForRollback();
        }
        result.put("isSuccess", isSuccessMsg);
        result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), dg_name));
        return result;
    }

    public void updateSelectQueryInDB(HashMap map) throws Exception {
        // QUERYID must be a parseable long string; the string "null" from a row without a query id
        // would throw here.
        long queryId = Long.parseLong((String) map.get("QUERYID"));

        DataObject selectQueryDO = QueryUtil.getSelectQueryDO(queryId);
        SelectQuery modifiedSelectQuery = RESTApiQueryUtil.getInstance().getSelectQuery(map);
        QueryUtil.updateDOWithSelectQuery(selectQueryDO, modifiedSelectQuery, queryId);
        LOGGER.finest("SelectQueryDO to be updated in DB is " + selectQueryDO);
        NCMLookupUtil.getInstance().getPersistence().update(selectQueryDO);
    }

    /**
     * Throws NullPointerException when ComponentSelection is absent, so callers need that
     * parameter on every add or edit.
     */
    public boolean isCriteriaComponentSelected(HashMap map) throws Exception {
        String selection = (String) map.get("ComponentSelection");
        return selection.equals("DeviceByCriteria");
    }

    /**
     * Matches any selection containing "SubGroup"; like the criteria check, it fails when
     * ComponentSelection is missing.
     */
    public boolean isSubgroupComponentSelected(HashMap map) throws Exception {
        String selection = (String) map.get("ComponentSelection");
        return selection.contains("SubGroup");
    }

    /*
     * Deletes the device groups whose ids are given in DEVICE_GROUP_ID.
     */
    public void deleteDeviceGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Builds the plain map the map-based deleteDeviceGroup overload reads, so that overload
        // can run without the servlet request.
        HashMap tmap = new HashMap();
        tmap.put("UserName", params.csUName);
        tmap.put("LoginId", params.userId);
        tmap.put("getRemoteAddr", params.request.getRemoteAddr());
        // DEVICE_GROUP_ID arrives as a single parameter and is split into a string array of group
        // ids.
        tmap.put("DEVICE_GROUP_ID", RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("DEVICE_GROUP_ID")));
        params.resp.sendMapResponse(params, deleteDeviceGroup(tmap));
    }

	public Map deleteDeviceGroup(HashMap rmap) throws Exception {
        HashMap result = new HashMap();
        if(NCMClientUtil.isDemo((String) rmap.get("UserName"))) {
            result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            result.put("isSuccess", false);
            return result;
        }
        LOGGER.log(Level.FINEST,"execute called in DeviceGroupAction");
        String msgKey = "";
        boolean isSuccessMsg = true;
        try{
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            String[] dg_ids = (String[]) rmap.get("DEVICE_GROUP_ID");
            msgKey = "ncm.deleteDeviceGroupSuccess";
            HashMap map = getUsedDeviceGroupInfo(dg_ids);
            boolean isUsed = Boolean.valueOf(String.valueOf(map.get("IS_USED")));
            LOGGER.log(Level.FINEST,"#### DeviceGroupID : {0}, Is Used : {1}, Map Info : {2}", new Object[]{dg_ids, Boolean.valueOf(isUsed), map});
            if(!isUsed){
                HashMap resourceDGMap =  NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(Long.valueOf(APIUtil.getInstance().getUserId()), Boolean.valueOf(false));
                // Operation 8 matches any of the given ids. When the user has a resource-scoped
                // group map, the delete is narrowed to ids that are both requested and in that
                // map.
                Criteria crit = new Criteria( new Column("NCMDeviceGroupDC","DEVICE_GROUP_ID"),dg_ids,8);
                if (resourceDGMap != null && !resourceDGMap.isEmpty()) {
                    crit = crit.and(new Criteria(new Column("NCMDeviceGroupDC", "DEVICE_GROUP_ID"), resourceDGMap.keySet().toArray(), 8));
                }
                persistence.delete(crit);
                crit = new Criteria( new Column("NCMDeviceGroup","DEVICE_GROUP_ID"),dg_ids,8);
                String userName = (String)rmap.get("UserName");
                String ipAddress=ImportUsersUtil.getRemoteHost((String)rmap.get("getRemoteAddr"));
                List dgNameList= new ArrayList();
                for(int i = 0;i<dg_ids.length;i++)
                    {
                        Long dgId=Long.valueOf(dg_ids[i]);
                        String dgName=NCMClientUtil.getInstance().getDeviceGroupName(dgId);
                        dgNameList.add(dgName);
                    }
                // The default group is checked only after the NCMDeviceGroupDC rows have already
                // been deleted above, so this early return leaves that delete in place unless the
                // surrounding transaction is rolled back.
                if(dgNameList.contains("All Devices Group"))
                    {
                        msgKey=NmsUtil.GetString("ncm.deleteDefaultDeviceGroup");
                        result.put("isSuccess", false);
                        result.put("statusMsg",NmsUtil.GetString(msgKey));
                        return result;
                    }
                for(int i=0; i<dgNameList.size();i++)
                    {
                        String dgName=(String)dgNameList.get(i);
                        // The criteria does not depend on dgName, so every pass reloads the same
                        // ASSOCIATED_DG row and strips one more deleted name from it.
                        Criteria dgcriteria = new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"),"ASSOCIATED_DG",0);
                        DataObject dobj = persistence.get("Default_Task_Input", dgcriteria); 
                        Row dgrow = dobj.getRow("Default_Task_Input");
                        String olddg = (String) dgrow.get("VARIABLE_VALUE");
                        String tempdg = null;
                        // A value with no comma is taken to name a single group, so it is reset to
                        // "All Devices Group" rather than edited.
                        if(olddg.contains(","))
                            {
                                tempdg = associatedDGValueUpdate(olddg, dgName);
                                dgrow.set("VARIABLE_VALUE",tempdg);
                            }
                        else
                            dgrow.set("VARIABLE_VALUE","All Devices Group");
                        dobj.updateRow(dgrow);
						persistence.update(dobj);
                        ImportUsersUtil.getInstance().userAudit(userName,userName,ipAddress," ",MessageFormat.format(NmsUtil.GetString("ncm.useraudit.devicegroupdeleted"), dgName));
                    }
				
				// The same narrowing is applied to the NCMDeviceGroup delete, so ids outside the
				// user's groups stay in place.
				if (resourceDGMap != null && !resourceDGMap.isEmpty()) {
					Criteria resdgIdscriteria = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), resourceDGMap.keySet().toArray(), 8);
					crit = crit.and(resdgIdscriteria); 
				}
				persistence.delete(crit);
                result.put("statusMsg",NmsUtil.GetString(msgKey));
				// A failure here is only logged, so the group delete still counts as successful.
				try {
					//deleting device groups in AD_Authentication
					NCMADCredentialHandler.getInstance().deleteDevicesFromADAuth(RESTApiQueryUtil.getInstance().getAsList(dg_ids), 2);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE,"::: Exception while deleting device groups in AD_Authentication ",e);
				}
			} else {
				isSuccessMsg = false;
				msgKey = "ncm.deleteDeviceGroupUsed";
				String value = "";
				String spaceStr = "";
				// Builds the text shown in the message, for example "Schedules(S1,S2),
				// UserManagement(u1)". The separator is appended after every non-empty part, so a
				// trailing ", " can remain when a later part is absent.
				if((Boolean)map.get("IS_SCHEDULE_USED")) {
					value = "Schedules("+(String)map.get("USED_SCHEDULE_NAMES")+")";
				}
				spaceStr = value.length()>0?", ":"";
				value = value + spaceStr;
				if((Boolean)map.get("IS_USER_USED")) {
					value = value+"UserManagement("+(String)map.get("USED_USER_NAMES")+")";
				}
				spaceStr = value.length()>0?", ":"";
				value = value + spaceStr;
				if((Boolean)map.get("IS_SUBGROUP_USED")) {
					value = value+"Subgroups("+(String)map.get("SUB_GROUP_NAMES")+")";
				}
				// A single id keeps the "ncm.deleteDeviceGroupUsed" key; more than one id switches
				// to the plural message key.
				if(dg_ids.length == 1) {
					msgKey +="";
				} else {
					msgKey = "ncm.deleteDeviceGroupUsedMultiple";
				}
				// Schedule, user and group names are HTML-encoded before they go into the message.
				result.put("statusMsg",MessageFormat.format(NmsUtil.GetString(msgKey),IAMEncoder.encodeHTML(value)));
			}
		}catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Exception while performing DeviceGroup action",e);
                // Any exception turns the result into a failure and marks the transaction for
                // rollback, so the earlier deletes and updates are meant to be undone together.
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
                isSuccessMsg = false;
                NCMClientUtil.markTransactionForRollback();
            }
        result.put("isSuccess", isSuccessMsg);
        return result;
    }
	
	
	/**
	 * Reports whether any of the given groups is still referenced by a schedule, by a user
	 * assignment or by a sub-group definition. IS_USED is true if any of these holds; the name
	 * lists are comma-joined.
	 */
	private HashMap getUsedDeviceGroupInfo(String[] dg_ids) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		Column criteriacolumn = new Column("NCMDeviceGroup","DEVICE_GROUP_ID");
		Criteria criteria = new Criteria(criteriacolumn, dg_ids, 8);
		boolean isUsed = false;
		boolean isUserUsed = false;
		boolean isSchUsed = false;
		boolean isRTUsed = false;
		boolean isSubGroupUsed = false;
		String scheduleNames = "";
		String userNames = "";
		String spaceStr = ""; 
		StringBuilder subG = new StringBuilder();
		SelectQuery sq = getDeviceGroupSQ("NCMPollingDeviceGroup","DEVICE_GROUP_ID");
		sq.addSelectColumn(new Column("Schedule","*"));
		// Polling and scheduled-download groups are both traced through Task_Input to Schedule;
		// the two results are merged, so a schedule that uses a group in either way counts.
		Join join = new Join("NCMPollingDeviceGroup","Task_Input", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"}, 2);
		sq.addJoin(join);
		Join taskInputJoin = new Join("Task_Input","Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2);
		sq.addJoin(taskInputJoin);
		sq.setCriteria(criteria);
		DataObject dobj = persistence.get(sq);
		
		sq = getDeviceGroupSQ("NCMSchDownloadDeviceGroup","DEVICE_GROUP_ID");
		sq.addSelectColumn(new Column("Schedule","*"));
		join = new Join("NCMSchDownloadDeviceGroup","Task_Input", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"}, 2);
		sq.addJoin(join);
		sq.addJoin(taskInputJoin);
		sq.setCriteria(criteria);
		DataObject dobj1 = persistence.get(sq);
		dobj.merge(dobj1);
		if(dobj.containsTable("Schedule")) {
			isSchUsed = true;
			isUsed = true;
			Iterator itr = dobj.getRows("Schedule");
			while(itr.hasNext()) {
				Row row = (Row)itr.next();
				spaceStr = (scheduleNames.length() > 0)? ",":"";
				scheduleNames += spaceStr+(String)row.get("SCHEDULE_NAME");
			}
		}
		// Loads all user-to-group rows and filters them in memory by comparing ids as strings
		// against dg_ids.
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMUserDeviceGroupInfo"));
		queryImpl.addSelectColumn(new Column("NCMUserDeviceGroupInfo", "*"));
		DataObject dobj2 =persistence.get(queryImpl); 
		if(dobj2.containsTable("NCMUserDeviceGroupInfo")) {
			ArrayList del_list = new ArrayList(Arrays.asList(dg_ids));
			Iterator itr = dobj2.getRows("NCMUserDeviceGroupInfo");
			while(itr.hasNext()) {
				Row row = (Row)itr.next();
				String dgId = row.get("DEVICE_GROUP_ID").toString();
				if(dgId!=null && del_list.contains(dgId)) {
					isUsed = true;
					isUserUsed = true;
					spaceStr = (userNames.length() > 0)? ",":"";
					long login_id = (Long)row.get("LOGIN_ID");
					Row dg_row = new Row("AaaLogin");
					dg_row.set("LOGIN_ID", login_id);
					// Performs one AaaLogin lookup per matching row to get the user's name.
					DataObject newDObj = persistence.get("AaaLogin",dg_row);
					dg_row = newDObj.findRow(dg_row);
					userNames += spaceStr+(String)dg_row.get("NAME");
				}
			}
		}
		SelectQuery sqsub = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sqsub.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"));
		join = new Join("NCMDeviceGroup", "RelationalCriteria", new String[]{"SELECTQUERYID"}, new String[]{"QUERYID"}, 2);
		sqsub.addJoin(join);
		// Sub-groups are defined by a RelationalCriteria query whose VALUE refers to the parent
		// group id.
		Criteria cri = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_TYPE"),"Sub_Group",0);
		RelationalAPI relapi = RelationalAPI.getInstance();
		for(int i=0; i<dg_ids.length; i++) {
			Connection conn = null;
			DataSet ds = null;
			sqsub.setCriteria(cri.and(getDGroupDeleteCriteria(dg_ids[i])));
			// Each id gets its own connection. A query failure is only logged, which leaves that
			// id counted as unused by sub-groups.
			try{
				conn=relapi.getConnection();
				ds = relapi.executeQuery(sqsub, conn);
				while(ds.next()) {
					isUsed = true;
					isSubGroupUsed = true;
					spaceStr = (subG.length() > 0)? ", " : "";
					subG.append(spaceStr+(String)ds.getValue("DEVICE_GROUP_NAME"));
				}
			}catch(Exception e) {
				LOGGER.log(Level.SEVERE,"Exception is:",e);
			} finally {
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
		}
		HashMap map = new HashMap<>();
		map.put("USED_SCHEDULE_NAMES", scheduleNames);
		map.put("SUB_GROUP_NAMES", subG.toString());
		map.put("IS_SCHEDULE_USED", isSchUsed);
		map.put("IS_SUBGROUP_USED", isSubGroupUsed);
		map.put("IS_USER_USED", isUserUsed);
		map.put("USED_USER_NAMES", userNames);
		map.put("IS_USED", isUsed);
		return map;
	}
	
	// Matches a device group id stored alone or inside a "!%%!"-separated list.
	private Criteria getDGroupDeleteCriteria(String dgId) {
		// Operations 10, 11 and 12 match the value at the start, at the end and inside a
		// "!%%!"-separated list, while 0 matches the value on its own. Because each pattern
		// includes the separator, id 1 does not match 12 or 21.
		Criteria cri = new Criteria(new Column("RelationalCriteria", "VALUE"), dgId, 0);
		cri = cri.or(new Column("RelationalCriteria", "VALUE"), dgId+"!%%!", 10);
		cri = cri.or(new Column("RelationalCriteria", "VALUE"), "!%%!"+dgId, 11);
		cri = cri.or(new Column("RelationalCriteria", "VALUE"), "!%%!"+dgId+"!%%!", 12);
		return cri;
	}
	
	private SelectQuery getDeviceGroupSQ(String joinTableName,String joinColumnName) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sq.addSelectColumn(new Column("NCMDeviceGroup","DEVICE_GROUP_NAME"));
		Join join = new Join("NCMDeviceGroup",joinTableName, new String[]{"DEVICE_GROUP_ID"}, new String[]{joinColumnName}, 2);
		sq.addJoin(join);
		return sq;
	}
	
	private static String associatedDGValueUpdate(String oldValue, String delValue){
		// Removes every occurrence of delValue plus any commas that follow it. Example: "A,B,C"
		// with delValue "B" gives "A,C"; with delValue "C" it gives "A,B," and the trailing comma
		// is trimmed below. The value is quoted, so group names holding regex characters match
		// literally.
		String temp = oldValue.replaceAll(Pattern.quote(delValue)+"[,]*", "");
		// Throws on an empty result, e.g. when oldValue consists only of delValue and commas; the
		// caller reaches this method only when oldValue contains a comma.
		if(temp.charAt(temp.length()-1)==',')
			temp=temp.substring(0, (temp.length()-1));
		return temp;
	}

    public void backupStatus(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userid = params.userId;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        ArrayList recbackupList = new ArrayList();
        HashMap recbackupMap = new HashMap();
        recbackupMap.put("page", jqParams.ctx.pageNumber);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        // Throws before the try block if DEVICE_GROUP_ID is missing or not a number, so no grid
        // response is sent in that case.
        long dg_id = Long.valueOf(params.request.getParameter("DEVICE_GROUP_ID"));
        long dgQId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
        // The grid is limited to resources of the group that this user is allowed to see.
        HashMap map = RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(new Long(dgQId), params.userId);
        String status = params.request.getParameter("status");
        try{
            conn = relapi.getConnection();
    	    ArrayList resIds = new ArrayList();
    	    ArrayList opIds = new ArrayList();
    	    // If this lookup fails, resIds stays empty. With no status filter, or any status other
    	    // than "not_backed_up", the grid then shows no rows; with "not_backed_up" it shows
    	    // every resource.
    	    try{		      
                Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"),map.keySet().toArray(), 8);
                SelectQuery sq1 = RESTApiQueryUtil.getInstance().getBackupStatusResourceIdsSQ();
                sq1.setCriteria(sq1.getCriteria().and(cri));
                ds = relapi.executeQuery(sq1, conn);
                while(ds.next()) {
                    resIds.add(ds.getValue("RESOURCEID"));
                    opIds.add(ds.getValue("operationId"));
                }				
    	    }catch(Exception e){
    	 	    LOGGER.log(Level.SEVERE,"Exception is:",e);
    	    }finally{
                NCMServerUtil.closeDataSet(ds);			
            }
            ds = null;
            SelectQuery sq = RESTApiQueryUtil.getInstance().getDGroupStatusBackupSQ();
            Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"),map.keySet().toArray(), 8);
            // Operation 9 excludes the ids. "not_backed_up" means resources that have no row in
            // the backup-status lookup.
            Criteria cri1 = new Criteria(new Column("NCMResource", "RESOURCEID"), (Long[]) resIds.toArray(new Long[resIds.size()]), 9);
			if (!"not_backed_up".equalsIgnoreCase(status)) {
				cri1 = new Criteria(new Column("NCMResource", "RESOURCEID"), (Long[]) resIds.toArray(new Long[resIds.size()]), 8);
				Join join2 = new Join("NCMResource", "NCMOperationAudit", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
	            sq.addJoin(join2);
				// Only the audit rows named in opIds are kept, so each resource joins at most to
				// the audit entry returned by the status query rather than to its whole history.
				cri1 = cri1.and(new Column("NCMOperationAudit", "OPERATION_AUDIT_ID"), (Long[]) opIds.toArray(new Long[opIds.size()]), 8);
				if ("success".equalsIgnoreCase(status)) {
					cri1 = cri1.and(new Column("NCMOperationAudit", "OPERATIONSTATUS"), "SUCCESS", 0);
				} else if ("failure".equalsIgnoreCase(status)) {
					cri1 = cri1.and(new Column("NCMOperationAudit", "OPERATIONSTATUS"), "FAILURE", 0);
				}
			}
            sq.setCriteria(cri.and(cri1));
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMResource", "RESOURCEID"), conn, jqParams, recbackupMap, new Column("NCMResource", "RESOURCEID"), false);
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
            sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONSTATUS"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONTYPE"));
            sq.addSelectColumn(new Column("ManagedStateHolder", "MANAGED"));
            sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
            sq.addSelectColumn(new Column("NCMBackupStateHolder", "TIMESTAMP"));
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()){
                ArrayList trecbackupList = new ArrayList();
                HashMap trecbackupMap = new HashMap(); 
                long resid = (Long)ds.getValue("RESOURCEID");
                trecbackupMap.put("id", resid);
                trecbackupList.add((Long)resid);
                trecbackupList.add(ds.getValue("BACKUP_STATUS"));
                trecbackupList.add(ds.getValue("RESOURCENAME"));
                trecbackupList.add(ds.getValue("DISPLAYTYPE"));
                trecbackupList.add(ds.getValue("ADDRESS"));
            	Object opstat = (ds.getValue("OPERATIONSTATUS") != null) ? ds.getValue("OPERATIONSTATUS") : NmsUtil.GetString("jsp.commonstr.NA");
            	Object optype = (ds.getValue("OPERATIONTYPE") != null) ? ds.getValue("OPERATIONTYPE") : NmsUtil.GetString("jsp.commonstr.NA");
            	// The cell holds the localized operation type and the status joined by "__", with
            	// "NA" used for either part when it is missing.
            	trecbackupList.add(NmsUtil.GetString(optype.toString())+"__"+opstat);
            	trecbackupList.add(ds.getValue("MANAGED"));
                trecbackupList.add(ds.getValue("TIMESTAMP"));
                // The probe name is appended after the fixed columns, so the cell order must stay
                // in step with the grid's column model.
                NCMEEUtil.getInstance().addProbeNameToGridList(trecbackupList, String.valueOf(resid));
                trecbackupMap.put("cell", trecbackupList);
                recbackupList.add(trecbackupMap);
            }
            recbackupMap.put("rows", recbackupList);
	    }catch(Exception e){
	 	    LOGGER.log(Level.SEVERE,"Exception is:",e);
	    }finally{							
            NCMServerUtil.closeDataSet(ds);		
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params, recbackupMap);
    }

	/**
	 * Returns the summary of one device group as chart-ready data: startup conflict, compliance,
	 * baseline conflict and backup status. Each chart series is a list of [label, count, status
	 * key, status value]. The response always carries either "dGroup" or "isSuccess" false with a
	 * "statusMsg".
	 */
	public void listDeviceGroupDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap deviceGroupMap = new HashMap();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sq.addSelectColumn(new Column("NCMDeviceGroup","*"));

		String dGroupIdStr = params.request.getParameter("dGroupId");

		if (dGroupIdStr != null && !"".equals(dGroupIdStr)) {
	
			// A value that is not numeric throws NumberFormatException here. That is outside the
			// try, so it reaches the caller instead of becoming a status message.
			Long dGroupId = new Long(dGroupIdStr);
	
			Criteria cri = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_ID"), dGroupId, 0); 

			Join join1 = new Join("NCMDeviceGroup","NCMTagDeviceGroup", new String[] {"DEVICE_GROUP_ID"}, new String[] {"DEVICE_GROUP_ID"}, 1);
			sq.addJoin(join1);
			Join join2 = new Join("NCMTagDeviceGroup","NCMTag", new String[] {"TAG_ID"}, new String[] {"TAGID"}, 1);
			sq.addJoin(join2);
			// Limits the lookup to groups visible to this user. On an admin server, groups with a
			// null LOGIN_ID are also included.
			Criteria userCri = RESTApiQueryUtil.getInstance().getDGUserCriteria(params.csUId, false);
			if(NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId))
			{
				Criteria cri1 = new Criteria(new Column("NCMDeviceGroup","LOGIN_ID"), null, 0);
				userCri = userCri.or(cri1);
			}
			cri = cri.and(userCri);
	
			sq.setCriteria(cri); 
			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			DataSet ds = null;
	
			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				// Only the first row is used, even if the tag joins return several rows for the
				// group.
				if(ds.next()) {
					HashMap gmapRow = new HashMap();
					Long dgId = (Long) ds.getValue("DEVICE_GROUP_ID");
					Long loginId = (Long) ds.getValue("LOGIN_ID");
					if(loginId == null ) {
						loginId = 1L;
					}
					Long selqueryId = (Long) ds.getValue("SELECTQUERYID");
					String dgName = (String) ds.getValue("DEVICE_GROUP_NAME");
					String desc = (String) ds.getValue("DESCRIPTION");
					gmapRow.put("id", dgId);
					gmapRow.put("name", NmsUtil.GetString(dgName));
					gmapRow.put("isGlobalGroup", ds.getValue("GLOBAL_GROUP"));
					gmapRow.put("desc", NmsUtil.GetString(desc));
					List resourceIdList=DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(selqueryId, params.userId);
					Long[] resIdsArra = (Long[]) resourceIdList.toArray(new Long[resourceIdList.size()]);
					gmapRow.put("deviceCount", resIdsArra.length);
					HashMap conflictData = getConfigConflictDevicesData(resourceIdList);
					Map startupConflict = new HashMap();
					List multiData = new ArrayList();
					List innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("jsp.commonstr.InSync"));
					// A missing key becomes 0, which covers a failed conflict query. The
					// compliance, baseline and backup values below are put in as returned, with no
					// such default.
					innerData.add(conflictData.get("NoConflictDevices")!=null?conflictData.get("NoConflictDevices"):0);
					innerData.add("startupStatus");
					innerData.add("insync");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Conflict"));
					innerData.add(conflictData.get("Conflict")!=null?conflictData.get("Conflict"):0);
					innerData.add("startupStatus");
					innerData.add("conflict");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("NotAvail"));
					innerData.add(conflictData.get("NotBackedupDevices")!=null?conflictData.get("NotBackedupDevices"):0);
					innerData.add("startupStatus");
					innerData.add("NA");
					multiData.add(innerData);
					// Colours pair by position with the three entries of each series: the first
					// with InSync/Compliant/Success, the second with Conflict/Violation/Failure,
					// the third with NA/not backed up.
					List colrsArr = new ArrayList();
					colrsArr.add("#46bb7d");
					colrsArr.add("#fa5b5b");
					colrsArr.add("#faad5a");
					startupConflict.put("data",multiData);
					gmapRow.put("startupConflict",startupConflict);
					HashMap complianceData = getComplianceData(resourceIdList,params.csUId);
					Map compliance = new HashMap();
					multiData = new ArrayList();
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Compliant"));
					innerData.add(complianceData.get("CompliantDevices"));
					innerData.add("complainceStatus");
					innerData.add("compliant");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Violation"));
					innerData.add(complianceData.get("DeviceswithViolation"));
					innerData.add("complainceStatus");
					innerData.add("violation");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("NotAvail"));
					innerData.add(complianceData.get("DataNotAvailableDevices"));
					innerData.add("complainceStatus");
					innerData.add("NA");
					multiData.add(innerData);
					compliance.put("data",multiData);
					gmapRow.put("compliance",compliance);
					Map bconflictData = RESTApiQueryUtil.getInstance().baseRunningconfDetail(resIdsArra);
					Map baseRunning = new HashMap();
					multiData = new ArrayList();
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("jsp.commonstr.InSync"));
					innerData.add(bconflictData.get("InSync"));
					innerData.add("baselineStatus");
					innerData.add("insync");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Conflict"));
					innerData.add(bconflictData.get("Conflict"));
					innerData.add("baselineStatus");
					innerData.add("conflict");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("NotAvail"));
					innerData.add(bconflictData.get("NotBackedUp"));
					innerData.add("baselineStatus");
					innerData.add("NA");
					multiData.add(innerData);
					baseRunning.put("data",multiData);
					gmapRow.put("baselineConflict",baseRunning);
					Map backupData = RESTApiQueryUtil.getInstance().getBackupCountDetails(resIdsArra);
					Map backupMap = new HashMap();
					multiData = new ArrayList();
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("jsp.commonstr.Success"));
					innerData.add(backupData.get("success"));
					innerData.add("backupStatus");
					innerData.add("success");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("jsp.commonstr.Failure"));
					innerData.add(backupData.get("failure"));
					innerData.add("backupStatus");
					innerData.add("failure");
					multiData.add(innerData);
					innerData = new ArrayList();
					innerData.add(NmsUtil.GetString("ncm.Util.GraphUtil.Not_Backed_Up"));
					innerData.add(backupData.get("notbackedup"));
					innerData.add("backupStatus");
					innerData.add("not_backed_up");
					multiData.add(innerData);
					backupMap.put("data",multiData);
					gmapRow.put("colors", colrsArr);
					gmapRow.put("backupData",backupMap);
					deviceGroupMap.put("dGroup",gmapRow);
				}
				else
				{
					deviceGroupMap.put("statusMsg",NmsUtil.GetString("No data"));
					deviceGroupMap.put("isSuccess",false);
				}
			}
			catch(Exception e)
			{
				deviceGroupMap.put("statusMsg",NmsUtil.GetString("Error while getting devicegroup details"));
				deviceGroupMap.put("isSuccess",false);
				LOGGER.log(Level.SEVERE,"Exception is:",e);
			}
			finally
			{	
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			params.resp.sendMapResponse(params,deviceGroupMap);
		}
		else
		{
			deviceGroupMap.put("statusMsg",NmsUtil.GetString("Missing Parameter : dGroupId"));
			deviceGroupMap.put("isSuccess",false);
			params.resp.sendMapResponse(params,deviceGroupMap);
		}
	}

	/**
	 * Sends the paged device group list built by getDeviceGroup.
	 */
	public void listDeviceGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		params.resp.sendMapResponse(params, getDeviceGroup(params));
	}

	/**
	 * Builds a jqGrid page of device groups visible to the user. Each "cell" list is positional:
	 * id, name, global flag, description, conflict, in sync, not backed up, conflict note,
	 * violation, compliant, no data, compliance note, device count. The cell order must match what
	 * the grid expects. On a query error, "rows" is left out and only "page" plus any paging
	 * details are returned.
	 */
	public Map getDeviceGroup(ApiRequestParams params) throws Exception {
		HashMap deviceGroupMap = new HashMap();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sq.addSelectColumn(new Column("NCMDeviceGroup","*"));
		Join join1 = new Join("NCMDeviceGroup","NCMTagDeviceGroup", new String[] {"DEVICE_GROUP_ID"}, new String[] {"DEVICE_GROUP_ID"}, 1);
		sq.addJoin(join1);
		sq.addSelectColumn(new Column("NCMTagDeviceGroup","TAG_ID"));
		Join join2 = new Join("NCMTagDeviceGroup","NCMTag", new String[] {"TAG_ID"}, new String[] {"TAGID"}, 1);
		sq.addJoin(join2);
		sq.addSelectColumn(new Column("NCMTag","DISPLAYNAME"));
		Criteria cri = RESTApiQueryUtil.getInstance().getDGUserCriteria(params.csUId, false);
		if(NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId))
		{
				Criteria cri1 = new Criteria(new Column("NCMDeviceGroup","LOGIN_ID"), null, 0);
				cri = cri.or(cri1);
		}
		sq.setCriteria(cri);

		// The cast throws ClassCastException unless the request parameters are jqGrid ones.
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		deviceGroupMap.put("page",jqParams.ctx.pageNumber);
		ArrayList deviceGroupList = new ArrayList();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;

		try {
			conn = relapi.getConnection();
			// Adds paging and sorting to the query before it runs, sorting by group name by
			// default, and records paging fields in deviceGroupMap.
			RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDeviceGroup", jqParams, deviceGroupMap, new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), true);
			ds = relapi.executeQuery(sq,conn);

			while(ds.next()) {
				HashMap gmapRow = new HashMap();
				Long dgId = (Long) ds.getValue("DEVICE_GROUP_ID");
				Long loginId = (Long) ds.getValue("LOGIN_ID");
				if(loginId == null ) {
					loginId = 1L;
				}
				Long selqueryId = (Long) ds.getValue("SELECTQUERYID");
				String dgName = (String) ds.getValue("DEVICE_GROUP_NAME");
				String desc = (String) ds.getValue("DESCRIPTION");
				ArrayList deviceGroup = new ArrayList();
				gmapRow.put("id", dgId);
				deviceGroup.add(dgId);
				deviceGroup.add(NmsUtil.GetString(dgName));
				deviceGroup.add(ds.getValue("GLOBAL_GROUP"));
				deviceGroup.add(NmsUtil.GetString(desc));
				List resourceIdList=DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(selqueryId, params.userId);
				HashMap conflictData = getConfigConflictDevicesData(resourceIdList);
				// For an empty group the counts are 0 and the note slot carries the "no device"
				// text. Otherwise the note slot is empty, so the cell always has the same number
				// of entries.
				if(resourceIdList.size() > 0)
				{
					deviceGroup.add(conflictData.get("Conflict"));
					deviceGroup.add(conflictData.get("NoConflictDevices"));
					deviceGroup.add(conflictData.get("NotBackedupDevices"));
					deviceGroup.add("");
				}
				else
				{
					deviceGroup.add(0);
					deviceGroup.add(0);
					deviceGroup.add(0);
					deviceGroup.add(conflictData.get("DATA"));
				}
				HashMap complianceData = getComplianceData(resourceIdList,params.csUId);
				if(resourceIdList.size() > 0)
				{
					deviceGroup.add(complianceData.get("DeviceswithViolation"));
					deviceGroup.add(complianceData.get("CompliantDevices"));
					deviceGroup.add(complianceData.get("DataNotAvailableDevices"));
					deviceGroup.add("");
				}
				else
				{	
					deviceGroup.add(0);
					deviceGroup.add(0);
					deviceGroup.add(0);
					deviceGroup.add(complianceData.get("DATA"));
				}
				deviceGroup.add(resourceIdList.size());
				gmapRow.put("cell",deviceGroup);
				deviceGroupList.add(gmapRow);	
			}
			deviceGroupMap.put("rows",deviceGroupList);	

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception is:",e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
			
		return deviceGroupMap;
		
	}

	/**
	 * Builds the startup/running conflict counts for a list of resource IDs. On an empty list it
	 * only adds "DATA" with the "no device" text, and all three counts stay 0. If an exception is
	 * thrown, it returns whatever the map holds so far, possibly with no count keys, so callers
	 * substitute 0 for missing values.
	 */
	private HashMap getConfigConflictDevicesData(List resourceIdList) throws Exception {
		String valueStr = NmsUtil.GetString("ncm.devicegroup.DeviceGroupImageTransformer.No_device_available");
		Connection conn = null;
		DataSet ds = null;
		HashMap map = new HashMap();
		try {
		RelationalAPI relapi = RelationalAPI.getInstance();
		conn = relapi.getConnection();
        
		long unchanged = 0;
		long conflict = 0;
		long notbackedup = 0; 
		long resourceCount =  resourceIdList.size();
		
		if(resourceCount > 0) {
			Criteria resCriteria = new Criteria(new Column("NCMDevices","RESOURCEID"), (Long[]) resourceIdList.toArray(new Long[resourceIdList.size()]), 8);

			SelectQuery sq= ReportUtil.getInstance().getConfigurationConflictCountSQ(resCriteria);
			ds = relapi.executeQuery(sq,conn);
			boolean isEmpty = true;
			Object isConflict;
			// column 2 holds the conflict flag, column 1 the device count for that flag
			while(ds.next()){
				isConflict = ds.getValue(2);
				isEmpty = false;
				if(isConflict != null)
				{
					if(((Boolean)isConflict))
					{
						// Each flag value is expected once. A repeated row overwrites the earlier
						// count instead of adding to it.
						conflict = ((Integer)ds.getValue(1)).intValue();
					}
					else if(!((Boolean)isConflict)) {
						unchanged = ((Integer)ds.getValue(1)).intValue();
					}
				}
			}
			// Devices with no conflict row, or with a null flag, are counted as not backed up. For
			// example, 10 resources with 3 in conflict and 5 unchanged give 10 - (3+5) = 2 not
			// backed up.
			notbackedup = resourceCount - (conflict+unchanged);
			LOGGER.log(Level.FINEST,"ConfigurationConflict : Unchanged={0} Conflict={1} NotBackedUp={2}",new Object[]{new Long(unchanged),new Long(conflict),new Long(notbackedup)});
			// Integer percentages are truncated, so they may not add up to 100. For example, 1 of
			// 3 gives 33. resourceCount is above 0 here, so the division is defined.
			long conflictPer = conflict * 100 / resourceCount;
			long notbackedupPer = notbackedup * 100 / resourceCount;
			long unchangedPer = unchanged * 100 / resourceCount;
			// A zero count is reported as an empty string rather than 0.
			map.put("ConflictPer",conflict != 0?new Long(conflictPer):"");
			map.put("NotBackedUpPer",notbackedup != 0?new Long(notbackedupPer):"");
			map.put("NoConflictPer",unchanged != 0?new Long(unchangedPer):"");
		}
		else {
			map.put("DATA",valueStr);
		}
		map.put("Conflict",conflict);	
		map.put("NotBackedupDevices",notbackedup);	
		map.put("NoConflictDevices",unchanged);
		
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while executing Config Conflict select query", e);
			return map;
		}
		finally 
		{
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return map;
	}

	/**
	 * Counts compliant, violating and no-data devices for the given resources. When the user has a
	 * tag, a device without a tag-linked policy row counts as no data. The counts come from result
	 * rows, not distinct devices, so joined rows can count one device more than once.
	 */
	private HashMap getComplianceData(List resourceIdList, Long loginId) throws Exception {
			String valueStr = NmsUtil.GetString("ncm.devicegroup.DeviceGroupImageTransformer.No_device_available");
			HashMap map = new HashMap();
			long violation = 0;
			long nodata = 0;
			long compliant = 0;
			long resourceCount = resourceIdList.size();
			
			if(resourceCount > 0) {

			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
			sq.addSelectColumn(new Column("NCMResourcesInfo","*"));
			sq.addSelectColumn(new Column("NCMResourceCompStatus","*"));
			Join join = new Join("NCMResourcesInfo","NCMResourceCompStatus", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 1);
			sq.addJoin(join);
			Criteria resCriteria = new Criteria(new Column("NCMResourcesInfo","RESOURCEID"), (Long[]) resourceIdList.toArray(new Long[resourceIdList.size()]), 8);
			Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
			// The extra joins and TAG_ID column are only added for users with a tag. The loop
			// reads TAG_ID only under the same condition.
			if(tagId != null) {
				Join policyMap = new Join("NCMResourcesInfo","NCMResourcePolicyMap",new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"},1);
				sq.addJoin(policyMap);
				Join tagPolicy = new Join("NCMResourcePolicyMap","NCMTagCompliancePolicy",new String[] {"COMPPOLICY_ID"},new String[] {"COMPPOLICY_ID"},1);
				sq.addJoin(tagPolicy);
				sq.addSelectColumn(new Column("NCMTagCompliancePolicy","TAG_ID"));
			}
			sq.setCriteria(resCriteria);


			RelationalAPI relapi = RelationalAPI.getInstance();
			Connection conn = null;
			DataSet ds = null;

			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				while (ds.next()) {
					if(tagId != null) {
						if(ds.getValue("TAG_ID") == null) {
							nodata++;
							continue;
						}
					}
					if (ds.getValue("COMPLIANCE_STATUS") != null) {
						// Any non-null status other than "Compliant" counts as a violation.
						if(ds.getAsString("COMPLIANCE_STATUS").equals("Compliant")) {
							compliant ++;
						}else {
							violation++;
						}
					}else {
						nodata++;
					}
				}
				
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception is ",e);
			} finally {
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			// Runs even after a failed query. resourceCount is above 0 on this path, so there is
			// no division by zero.
			long violationPer = violation * 100 / resourceCount;
			long nodataPer = nodata * 100 / resourceCount;
			long compliantPer = compliant * 100 / resourceCount;
			map.put("NoDataPer",nodata != 0?new Long(nodataPer):"");
			map.put("CompliantPer",compliant != 0?new Long(compliantPer):"");
			map.put("ViolationPer",violation != 0?new Long(violationPer):"");
		LOGGER.finest("Total Device Count : "+resourceCount+" Compliant : "+compliant+" Violation : "+violation);

		}
		else {
			map.put("DATA",valueStr);
		}
		map.put("CompliantDevices",compliant);		
		map.put("DeviceswithViolation",violation);	
		map.put("DataNotAvailableDevices",nodata);	
		return map;
	}

	/**
	 * Lists the devices of a group that the user can access. A missing or non-numeric
	 * DEVICE_GROUP_ID throws instead of sending a status response.
	 */
	public void deviceGroupResources(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		long dg_id=Long.valueOf(params.request.getParameter("DEVICE_GROUP_ID"));
		long dgQId =DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
		HashMap map = RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(new Long(dgQId) , params.userId);
		String snapshotName = null;
		Map deviceDetails = new HashMap();
		deviceDetails = getDevList(params,map);
		// Snapshot details are added only when snapType is sent.
		if(params.request.getParameter("snapType") != null){
			snapshotName = params.request.getParameter("snapType");
			deviceDetails.put("snapDetails", SnapshotDetails.getSnapDetailsList(snapshotName));
		}
		params.resp.sendMapResponse(params,deviceDetails);
	}

    public void manage(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        Long[] resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("RESOURCEID"));
        HashMap result = new HashMap();

        if(NCMClientUtil.isDemo(params.csUName))
        {
            result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            result.put("isSuccess",false);
            params.resp.sendMapResponse(params, result);
        }
        else
        {
            Map responseMap;
            // With element based licensing the devices are first managed in OpManager
            if (LicenseFrameWorkAPI.getInstance().isElementBasedLicense()) {
                int operationStatus = -1;
                String statusMsg = "ncm.ResourceEnableSuccess";
                ArrayList managedDeviceList = new ArrayList();
                try {
                    HashMap<String, Long> moNameMap = RESTApiQueryUtil.getInstance().getMoNamesMapFromRsid(resourceIds);
                    TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
                    for (String moname : moNameMap.keySet()) {
                        ManagedObject mo = topoAPI.getByName(moname);
                        if (mo.getManaged()) {
                            managedDeviceList.add(moNameMap.get(moname));
                        } else {
                            operationStatus = APIUtil.getInstance().setManaged(null, moname, "Device", true);
                            if (operationStatus == 1) {
                                managedDeviceList.add(moNameMap.get(moname));
                            }
                        }
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception in changing managing device in OPM", e);
                    e.printStackTrace();
                }
                if (managedDeviceList.size() == 0) {
                    result.put("isSuccess", false);
                    result.put("statusMsg", NmsUtil.GetString("ncm.ResourceEnableFailure"));
                    params.resp.sendMapResponse(params, result);
                    return;
                }
                RESTApiQueryUtil.getInstance().manageDevice(RESTApiQueryUtil.getInstance().getAsLongArr(managedDeviceList));
                result.put("isSuccess", true);
                result.put("statusMsg", NmsUtil.GetString(statusMsg));
                NCMAudit.getInstance().addAuditforSnapshot(resourceIds, params.userName, "Manage", NmsUtil.GetString(statusMsg),"");
                params.resp.sendMapResponse(params, result);
                return;
            }
            responseMap = RESTApiQueryUtil.getInstance().manageDevice(resourceIds);
            NCMAudit.getInstance().addAuditforSnapshot(resourceIds,params.userName,"Manage",(String)responseMap.get("statusMsg"),"");
            params.resp.sendMapResponse(params, responseMap);

            if(NmsUtil.getServerRole() == 2){
                int requestId = LicenseQueryUtil.getInstance().getRequestId();
                RegionalLicenseListener.getInstance().sendLicenseDataToNOC(9, requestId, 11);
            }
        }
    }

    @Deprecated
    public Map manageDevice(Long[] resourceIdArr) throws Exception
    {
        String msgKey = "ncm.ResourceEnableSuccess";
        boolean isSuccessMsg = true;
        HashMap result = new HashMap();
        try
        {
            Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceIdArr,8);
            DeviceMgmtUtils.getInstance().doLC(resourceIdArr.length);
            updateMRStatus(cri,true);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while updating Resource", e);
            String errorKey = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
            if(errorKey!=null){
                msgKey = errorKey;
            }else
            {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }
            NCMClientUtil.markTransactionForRollback();
            isSuccessMsg = false;
        }

        result.put("isSuccess",isSuccessMsg);
        result.put("statusMsg",NmsUtil.GetString(msgKey));
        LicenseFrameWorkAPI.getInstance().loadAvailableCountCache();
        DeviceMgmtUtils.getInstance().updateLCDetails();
        return result;
    }

    public void unmanage(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        Long[] resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("RESOURCEID"));
        HashMap result = new HashMap();

        if(NCMClientUtil.isDemo(params.userName))
        {
            result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            result.put("isSuccess",false);
            params.resp.sendMapResponse(params, result);
            return;
        }

        Map responseMap = RESTApiQueryUtil.getInstance().unManageDevice(resourceIds);
        NCMAudit.getInstance().addAuditforSnapshot(resourceIds,params.userName,"Unmanage",(String)responseMap.get("statusMsg"),"");
        try {
            if (NmsUtil.getServerRole() == 2) {
                int requestId = LicenseQueryUtil.getInstance().getRequestId();
                RegionalLicenseListener.getInstance().sendLicenseDataToNOC(9, requestId, 11);
            }
            OpManagerUtil.getInstance().setNCMLicenseStatusInSession(req.getSession());
        }catch(Exception e){}
        params.resp.sendMapResponse(params, responseMap);
    }

    @Deprecated
    public Map unManageDevice(Long[] resourceIdArr) throws Exception
    {
        String msgKey = "ncm.ResourceDisableSuccess";
        boolean isSuccessMsg = true;
        HashMap result = new HashMap();
        try
        {
            Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceIdArr,8);
            DeviceMgmtUtils.getInstance().doLC(resourceIdArr.length);
            updateMRStatus(cri,false);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while updating Resource", e);
            String errorKey = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
            if(errorKey!=null){
                msgKey = errorKey;
            }else
            {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }
            NCMClientUtil.markTransactionForRollback();
            isSuccessMsg = false;
        }

        result.put("isSuccess",isSuccessMsg);
        result.put("statusMsg",NmsUtil.GetString(msgKey));
        LicenseFrameWorkAPI.getInstance().loadAvailableCountCache();
        DeviceMgmtUtils.getInstance().updateLCDetails();
        return result;
    }

    private void updateMRStatus(Criteria cri,boolean newStatus)throws Exception
    {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Persistence persistenceLite = (Persistence)BeanUtil.lookup("PersistenceLite");
        ArrayList tableList = new ArrayList();
        tableList.add("NCMDevices");
        tableList.add("ManagedStateHolder");

        Criteria selCriteria = new Criteria(new Column("ManagedStateHolder","MANAGED"),Boolean.valueOf(newStatus), 1);
        if(cri != null)
        {
            cri = cri.and(selCriteria);
        }
        else
        {
            cri = selCriteria;
        }

       DataObject dataObject = persistence.get(tableList, cri);
       if(!dataObject.isEmpty())
       {
           dataObject.set("ManagedStateHolder","MANAGED",newStatus);
           DataObject clonedObj = (DataObject)dataObject.clone();
           persistence.update(dataObject);
           if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation())
           {
               try {
                   NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj, false, 1);
                   if(NCMEEUtil.getInstance().isValidOPMMSPInstallation()) {
                       NCMEEDataCollector.getInstance().sendLicenseDetailsToRMM(dataObject.size("NCMDevices"), newStatus);
                   }
               }
               catch(Exception e){
                   e.printStackTrace();
               }
           }
       }
        LOGGER.finest("Managed Property of Resources with the Criter : "+cri+" were set to :"+newStatus);
    }

    public void stopOperation(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        String deviceIds = params.request.getParameter("RESOURCEID");
        String dgId =  params.request.getParameter("DEVICE_GROUP_ID");
        List resourceIds = null;        
        if(deviceIds != null && !"".equals(deviceIds)){
            resourceIds = RESTApiQueryUtil.getInstance().getAsLongList(deviceIds);
        }else if(dgId != null && !"".equals(dgId)){            
            resourceIds = RESTApiQueryUtil.getInstance().resourceIdforDG(new Long(dgId), new Long(params.csUId));            
        }else{           
            resourceIds = RESTApiQueryUtil.getInstance().resourceIdforDG(1l, new Long(params.csUId));
        }
        if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, new Long(params.csUId))){
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }        
        HashMap result = new HashMap();

        if(NCMClientUtil.isDemo(params.csUName))
        {
            result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            result.put("isSuccess",false);
            params.resp.sendMapResponse(params, result);
        }
        else
        {
            params.resp.sendMapResponse(params, stopOperation(resourceIds));
        }
    }

    public Map stopOperation(List resourceIdArr) throws Exception
    {
        String msgKey = "ncm.ResourceStopOperationSuccess";
        boolean isSuccessMsg = true;
        HashMap result = new HashMap();
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationStateHolder"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder","*"));

            Criteria cri1 = new Criteria(new Column("NCMOperationStateHolder","RESOURCEID"),resourceIdArr.toArray(),8);
            Criteria cri2 = new Criteria(new Column("NCMOperationStateHolder","OPERATIONSTATUS"),"INPROGRESS",0);
            Criteria cri3 = new Criteria(new Column("NCMOperationStateHolder","ENDTIME"),new Long(System.currentTimeMillis()),7);
            Criteria cri4 = new Criteria(new Column("NCMOperationStateHolder","ENDTIME"),new Long(0),1);
            sq.setCriteria(cri1.and(cri2).and(cri3).and(cri4));

            DataObject dataObject = NCMLookupUtil.getInstance().getPersistence().get(sq);
            if(!dataObject.isEmpty())
            {
                dataObject.set("NCMOperationStateHolder","OPERATIONSTATUS","INTERRUPTED");
                DataObject clonedObj = (DataObject)dataObject.clone();
                NCMLookupUtil.getInstance().getPersistence().update(dataObject);
                if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation())
                {
                    try{
                        NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                DeviceMgmtUtils.getInstance().doLC(resourceIdArr.size());
            }
            else{
                msgKey = NmsUtil.GetString("jsp.devices.stopoperation.nooperationstostop");
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while updating Resource", e);
            String errorKey = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
            if(errorKey!=null){
                msgKey = errorKey;
            }else
            {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }

            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
        }

        result.put("statusMsg",NmsUtil.GetString(msgKey));
        result.put("isSuccess",isSuccessMsg);
        LicenseFrameWorkAPI.getInstance().loadAvailableCountCache();
        DeviceMgmtUtils.getInstance().updateLCDetails();
        return result;
    }

    public void eolDataNotAvailable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{   

        HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);                   
        Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),8);  
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().getEolDataNotAvailablelist(params, cri)); 
    } 

    public void eolDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{  
        
        HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);                   
        Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),8);
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().eolDeviceslist(params, cri));
    }

    public void eolAnnouncedDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{  
        
        HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);                   
        Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),8);
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().eolAnnouncedDeviceslist(params, cri));
    }

    public void updateIpAddress(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{   

   		String resIdStr =params.request.getParameter("RESOURCEIDS");
   		Long[] resourceIds = null;
   		if(resIdStr!= null && !resIdStr.equals("")){
   			resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(resIdStr);                       
   		}
                if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, new Long(params.csUId))){
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            } 
   		params.resp.sendMapResponse(params, updateIpAddr(resourceIds, params.csUName));
    }

    public Map updateIpAddr(Long[] resourceIds, String userName) throws Exception    
    {
        String msgKey = "ncm.UpdateIpAddressSuccess";
        boolean isSuccessMsg = true;
        HashMap result = new HashMap();
        try{	        
        	if(NCMClientUtil.isDemo(userName)){
        		result.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
    			result.put("isSuccess",false);
                return result;
        	}
        	if(resourceIds != null) 
        	{ 
		        for(int i=0;i<resourceIds.length;i++){
		        	RESTApiQueryUtil.getInstance().updateIpAddress(resourceIds[i].toString(), userName);
		        }	
        	}
        	else
        	{	
		        SelectQuery sq1 = new SelectQueryImpl(new Table("NCMResource"));
                 sq1.addSelectColumn(new Column("NCMResource","*"));
                 DataObject dobj1 = NCMLookupUtil.getInstance().getPersistence().get(sq1);  
                 Iterator itr = dobj1.getRows("NCMResource");
                 while(itr.hasNext())
                 {
		     Row ddRow = (Row)itr.next();
                     String resourceId= ddRow.get("RESOURCEID").toString();
		     RESTApiQueryUtil.getInstance().updateIpAddress(resourceId,userName);
		 }
        	}
        }
        catch(Exception exp)
        {
                msgKey = "ncm.UpdateIpAddressFailure";
                isSuccessMsg = false;
                LOGGER.log(Level.FINER,"Exception in resolving ipaddress if condition"+exp.getCause());
        }

        result.put("statusMsg",NmsUtil.GetString(msgKey));
        result.put("isSuccess",isSuccessMsg);
        return result;
    }

    public void updateDNS(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{ 
        String[] resId = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("RESOURCEID"));
        HashMap resultMap = new HashMap();
        
        if(NCMClientUtil.isDemo(params.userName))
        {
            resultMap.put("statusMsg",NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            resultMap.put("isSuccess",false);    	
    		params.resp.sendMapResponse(params, resultMap);
        }
        else
        {
              if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resId, new Long(params.csUId))){
                NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }  
            params.resp.sendMapResponse(params, updateDNS(resId));
        }    
    }

    public Map updateDNS(String [] resId) throws Exception
    {
         HashMap result = new HashMap();
         Long[] resourceIds = null;
         String msgKey = "ncm.UpdateDNSSuccess";
         boolean isSuccessMsg = true;          
         try{
                if(resId != null) 
               { 
                    resourceIds = RESTApiQueryUtil.getInstance().getAsArray(resId);
                    for(int i=0;i<resourceIds.length;i++){
                              RESTApiQueryUtil.getInstance().updateDNSName(resourceIds[i].toString());                       
                    }              
               }              
              }
                catch(Exception exp)
              {
                       msgKey = "ncm.UpdateDNSFailure";
                       isSuccessMsg = false;
                       LOGGER.log(Level.SEVERE,"Exception in resolving dns if condition"+exp.getCause());
                } 

              result.put("statusMsg",NmsUtil.GetString(msgKey));
              result.put("isSuccess",isSuccessMsg);
              return result;
    }

	/**
	 * REST handler for device inventory actions: hostname refresh over SNMP, paged device search and
	 * opening a CLI terminal session to a device.
	 */

    /**
     * Read-only users are refused before any device selection is resolved, so a ROUser never
     * reaches the access check or schedules a task.
     */
    public void updateHostUsingSNMP(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap resultMap = new HashMap();
        try {
            List<String> role = UserUtil.getInstance().getRoleListForLoginId(params.userId);
            if (role != null && role.contains("ROUser")) {
                resultMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                resultMap.put("isSuccess", false);
                params.resp.sendMapResponse(params, resultMap);
                return;
            }

            // Stays null only if the device-group lookup returns null; in that case no task is
            // scheduled and the response map goes out empty, with no statusMsg or isSuccess.
            List resourceIds = new ArrayList();
            DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
            boolean dg_selected = deviceChooserUtil.isDeviceGroupSelected(params.request);
            if (dg_selected) {
                LOGGER.log(Level.FINEST, "Device Group Selected for Hostname updation");
                Long dg_id = deviceChooserUtil.getDeviceGroupId(params.request);
                resourceIds = deviceChooserUtil.getAssociatedResourceIdsForUser(dg_id, params.request);
                LOGGER.log(Level.FINEST, "Resources present in the DeviceGroup({0}) : {1}", new Object[]{dg_id, resourceIds});
            }
            else {
                LOGGER.log(Level.FINEST, "Specific devices are selected for Hostname updation");
                SelectQuery deviceQuery = RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(params.request);
                // Relies on the specific-devices query having a compound criteria whose right side
                // holds the selected ids as a String array; a different query shape fails this
                // cast and falls into the catch.
                String[] resourceIdStr = (String[]) deviceQuery.getCriteria().getRightCriteria().getValue();
                resourceIds = NCMServerUtil.getAsList(resourceIdStr);
                LOGGER.log(Level.FINEST, "Selected devices are " + resourceIds);
            }

            String[] selectedProfiles = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("SELECTEDPROFILES"));
            if (resourceIds != null) {
                // The whole selection is rejected if any resource is outside the caller's scope;
                // nothing is partially scheduled.
                if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, Long.valueOf(params.csUId))) {
                    NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                    return;
                }
                // The update runs asynchronously about 100 ms later, so the success message only
                // means the task was queued, not that hostnames changed.
                HostNameUpdateUsingSNMPSchedule timerTask = new HostNameUpdateUsingSNMPSchedule(resourceIds, selectedProfiles);
                NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 100L, TimeUnit.MILLISECONDS);
                resultMap.put("statusMsg", NmsUtil.GetString("ncm.inventory.hostName.Update"));
                resultMap.put("isSuccess", true);
            }
        } catch (Exception e) {
            resultMap.put("statusMsg", NmsUtil.GetString("ncm.inventory.hostName.Update.failed"));
            resultMap.put("isSuccess", false);
            LOGGER.log(Level.SEVERE, "###Exception while updating hostname : ", e);
        }
        params.resp.sendMapResponse(params, resultMap);
    }


    public void matchingDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, matchingDevices(params));
    }

    /**
     * Builds a jqGrid page of devices that match the request filters, limited to devices visible
     * to the user and sorted by RESOURCENAME.
     */
    public Map matchingDevices(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        // Only the first value of each request parameter is kept; repeated parameters lose their
        // later values.
        Map paramMap = params.request.getParameterMap();
        Iterator iter = paramMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = (Map.Entry) iter.next();
            String key = entry.getKey();
            String value = entry.getValue()[0];
            details.put(key, value);
        }
        ArrayList matchingReslist = new ArrayList();
        Map<String, Object> matchingResmap = new HashMap();
        // The cast assumes this endpoint is always reached with grid paging parameters; a plain
        // ApiRequestParams throws ClassCastException here, outside the try.
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        matchingResmap.put("page", jqParams.ctx.pageNumber);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery query = RESTApiQueryUtil.getInstance().getAllDevicesSelectQuery();
        try {
            NCMUserMgmtUtil ncmUserMgmtUtil = NCMUserMgmtUtil.getInstance();
            RESTApiQueryUtil.getInstance().addCriteriaForDeviceByCriteria(details, query);
            Criteria userDeviceCriteria = ncmUserMgmtUtil.getDeviceCriteriaForUser(params.userId);
            // The user's device restriction is ANDed after the filter criteria are added, so
            // filters can narrow but never widen what the user sees.
            query.setCriteria(query.getCriteria().and(userDeviceCriteria));
            RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCMDevices",
                    jqParams, matchingResmap, new Column("NCMDevices", "RESOURCENAME"), true);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            HashMap tmatchingResmap = new HashMap();
            while (ds.next()) {
                ArrayList tmatchingReslist = new ArrayList();
                tmatchingResmap = new HashMap();
                Long resId = (Long) ds.getValue("RESOURCEID");
                tmatchingResmap.put("id", resId);
                // Cell order must match the grid column order on the client: id, name, address,
                // type, model, then any probe name appended below.
                tmatchingReslist.add(resId);                //RESOURCE ID
                tmatchingReslist.add(ds.getValue("RESOURCENAME"));            //RESOURCE NAME
                tmatchingReslist.add(ds.getValue("ADDRESS"));                          // HOST NAME
                tmatchingReslist.add(ds.getValue("NCMPERSONALITY_DISPLAYNAME"));             //TYPE
                tmatchingReslist.add(ds.getValue("MODEL"));                           // MODEL
                NCMEEUtil.getInstance().addProbeNameToGridList(tmatchingReslist, String.valueOf(resId));
                tmatchingResmap.put("cell", tmatchingReslist);
                matchingReslist.add(tmatchingResmap);
            }
            // On a query failure the exception is only logged, so the caller gets a map with
            // "page" and possibly paging totals but no "rows".
            matchingResmap.put("rows", matchingReslist);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return matchingResmap;
    }

    public void getTerminalView(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Operators are denied terminal access; every other role continues.
        if (!(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))) {
            String resourceId = params.request.getParameter("RESOURCEID");
            String ipAddr = params.request.getParameter("IPADDRESS");
            getTerminalView(resourceId, ipAddr, params);
        } else {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
        }
    }

    /**
     * Resolves the target device, builds CLI credentials and forwards to the terminal servlet at
     * /t with them as request attributes.
     */
    public void getTerminalView(String resourceId, String ipAddr, ApiRequestParams params) throws Exception {
        HttpServletRequest request = params.request;
        HashMap result = new HashMap();
        // An IP address takes priority over RESOURCEID; when several resources share the address,
        // the first one returned is used.
        if (ipAddr != null) {
            List resIdList = NCMCredentialUtil.getInstance().getResourceIdsForIpAddresses(new String[]{ipAddr});
            if (resIdList.size() <= 0) {
                params.resp.sendResponse(params.response, NmsUtil.GetString("InvalidIpAddr"));
                return;
            }
            Long resIdLong = (Long) resIdList.get(0);
            resourceId = resIdLong.toString();
        }
        try {
            NCMCredentialUtil credUtil = NCMCredentialUtil.getInstance();
            String hostName = null;
            String login = null;
            String password = null;
            String port = null;
            String loginPrompt = null;
            String passwordPrompt = null;
            String prompt = null;
            String enableCommand = null;
            String enableUserNamePrompt = null;
            String enableUserName = null;
            String enablePasswordPrompt = null;
            String enablePassword = null;
            String enablePrompt = null;
            String enablePasswordType = null;
            String[] keyArr = null;
            if (resourceId != null) {
                String protocol = request.getParameter("PROTOCOL");
                String ipAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr()); //NO I18n
                Boolean useMgmtCred = true;
                // USE_MGMT_PROTOCOL defaults to true, so the stored management credentials are
                // used unless the request explicitly sends "false".
                if (request.getParameter("USE_MGMT_PROTOCOL") != null)
                    useMgmtCred = Boolean.valueOf(request.getParameter("USE_MGMT_PROTOCOL"));
                // With no protocol given, SSH is the default and only switches to TELNET when the
                // resource's protocol display name contains "TELNET".
                if (protocol == null || protocol.equals("")) {
                    protocol = "SSH";
                    SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource(Long.valueOf(resourceId));
                    RelationalAPI relapi = RelationalAPI.getInstance();
                    Connection conn = null;
                    DataSet ds = null;
                    try {
                        conn = relapi.getConnection();
                        ds = relapi.executeQuery(sq, conn);
                        if (ds.next()) {
                            ArrayList tmatchingReslist = new ArrayList();
                            HashMap tmatchingResmap = new HashMap();
                            String protocol1 = (String) ds.getValue("DISPLAYNAME");
                            if (protocol1.contains("TELNET")) {
                                protocol = "TELNET";
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception is:", e);
                    } finally {
                        NCMServerUtil.closeDataSet(ds);
                        NCMServerUtil.closeConnection(conn);
                    }
                }

                String mgmtProtocol = NCMAudit.getInstance().getMgmtProtocolName(new Long(resourceId));
                NCMUserMgmtUtil ncmUserMgmtUtil = NCMUserMgmtUtil.getInstance();
                boolean resAvailable = ncmUserMgmtUtil.isResourceAvailableForUser(params.userId, resourceId);
                // autoSSHTelnet set to exactly "false" turns off use of stored management
                // credentials for automatic login.
                boolean disableAutoSSH = SystemProperties.getInstance().get("autoSSHTelnet") != null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false");

                if (useMgmtCred) // uses management protocol credentials
                {
                    // Stored credentials can only be used when the user can see the resource and
                    // its management protocol is TELNET or SSH; otherwise keyArr and enableKeyArr
                    // would stay null.
                    if (disableAutoSSH || ((!resAvailable) || mgmtProtocol == null || (!(mgmtProtocol.equals("TELNET") || mgmtProtocol.equals("SSH"))))) {
                        if (!resAvailable) {
                            params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.ResourceNotAvailableForUser"));
                            return;
                        }
                        params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.CredentialsNotSetForTelnetSSH"));
                        return;
                    }
                    Row cliLoginParams = NCMServerUtil.getCLILoginParams(new Long(resourceId));
                    enableCommand = (String) cliLoginParams.get("ENABLECOMMAND");
                    HashMap enableCredentials = NCMServerUtil.getCLIEnableLoginParams(new Long(resourceId), mgmtProtocol);
                    String[] enableKeyArr = null;
                    // Port and login/password prompt keys are only read when the session protocol
                    // equals the management protocol; otherwise just name, password and prompt are
                    // taken from the stored set.
                    if ("TELNET".equals(mgmtProtocol)) {
                        enableKeyArr = new String[]{"TELNET_EnableUserNamePrompt", "TELNET_EnableUserName", "TELNET_EnablePasswordPrompt", "TELNET_EnablePassword", "TELNET_EnablePrompt", "TELNET_EnablePasswordType"};
                        if (protocol.equals("TELNET")) {
                            keyArr = new String[]{"TELNET_LoginName", "TELNET_Password", "TELNET_Prompt", "TELNET_RemotePort", "TELNET_LoginPrompt", "TELNET_PasswordPrompt"};
                        } else {
                            keyArr = new String[]{"TELNET_LoginName", "TELNET_Password", "TELNET_Prompt"};
                        }
                    } else if ("SSH".equals(mgmtProtocol)) {
                        enableKeyArr = new String[]{"SSH_EnableUserNamePrompt", "SSH_EnableUserName", "SSH_EnablePasswordPrompt", "SSH_EnablePassword", "SSH_EnablePrompt", "SSH_EnablePasswordType"};
                        if (protocol.equals("SSH")) {
                            keyArr = new String[]{"SSH_LoginName", "SSH_Password", "SSH_Prompt", "SSH_RemotePort"};
                        } else {
                            keyArr = new String[]{"SSH_LoginName", "SSH_Password", "SSH_Prompt"};
                        }
                    }

                    hostName = MessageBoard.getInstance().getIpAddress(new Long(resourceId));

                    Long protocolId = NCMServerUtil.getProtocolId(mgmtProtocol);
                    HashMap credentials = credUtil.getNewCredentialValues(new Long(resourceId), protocolId, keyArr);

                    login = (String) credentials.get(keyArr[0]);
                    password = (String) credentials.get(keyArr[1]);
                    if (SystemProperties.getInstance().get("autoSSHTelnet") != null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false")) {
                        login = "";   //NO I18N
                        password = "";   //NO I18N
                    }
                    prompt = (String) credentials.get(keyArr[2]);

                    int arrSize = keyArr.length;
                    // The key array layout is positional: 0 login, 1 password, 2 prompt, 3 port, 4
                    // login prompt, 5 password prompt. TELNET same-protocol has 6 keys, SSH
                    // same-protocol 4, cross-protocol 3.
                    port = ((arrSize > 3) ? (String) credentials.get(keyArr[3]) : null);

                    if (arrSize > 4) {
                        loginPrompt = (String) credentials.get(keyArr[4]);
                        passwordPrompt = (String) credentials.get(keyArr[5]);
                    }

                    enableUserNamePrompt = (String) enableCredentials.get(enableKeyArr[0]);
                    enableUserName = (String) enableCredentials.get(enableKeyArr[1]);
                    enablePasswordPrompt = (String) enableCredentials.get(enableKeyArr[2]);
                    enablePassword = (String) enableCredentials.get(enableKeyArr[3]);
                    enablePrompt = (String) enableCredentials.get(enableKeyArr[4]);
                    enablePasswordType = (String) enableCredentials.get(enableKeyArr[5]);
                    // A missing enable password type defaults to "enablePassword", so the
                    // equalsIgnoreCase call further down never sees null on this path.
                    enablePasswordType = (enablePasswordType == null || enablePasswordType.isEmpty()) ? "enablePassword" : enablePasswordType;
                } else {
                    if (!resAvailable) {
                        params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.ResourceNotAvailableForUser"));
                        return;
                    }
                    hostName = MessageBoard.getInstance().getIpAddress(Long.valueOf(resourceId));
                    login = request.getParameter("name"); //NO I18N
                    password = request.getParameter("password"); //NO I18N
                    port = request.getParameter("port"); //NO I18N
                    passwordPrompt = request.getParameter("passwordPrompt"); //NO I18N
                    loginPrompt = request.getParameter("loginPrompt"); //NO I18N
                    prompt = request.getParameter("prompt"); //NO I18N
                }
                // A session is refused only when both login and password are empty; either one
                // alone is enough to continue.
                if (("".equals(login) || login == null) && ("".equals(password) || password == null)) {
                    params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.CheckCredentials"));  //NO I18N
                    return;
                }
                String regex = "^([\\p{L}\\p{N}.!:@#$\\s\\-\\_\\\\\\/\\',])+$";
                // The login name is checked because it is echoed into the terminal title and audit
                // messages; it must be letters, digits, whitespace or the listed punctuation.
                if (login != null && !login.isEmpty() && (XSSUtil.detectXSS(login) || !login.matches(regex))) {
                    result.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));  //NO I18N
                    result.put("isSuccess", false);
                    params.resp.sendResponse(params.response, NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                    LOGGER.log(Level.SEVERE, "XSS Attempted in Terminal login name");
                    return;
                }
                Credentials cred = new Credentials(protocol, hostName, login, password, port, null);
                if (prompt != null && !prompt.equals("")) {
                    cred.setPrompt(new String[]{prompt});
                }
                if (loginPrompt != null && !loginPrompt.equals("")) {
                    cred.setLoginPrompt(new String[]{loginPrompt});
                }
                if (passwordPrompt != null && !passwordPrompt.equals("")) {
                    cred.setPasswordPrompt(new String[]{passwordPrompt});
                }
                if (enableCommand != null) {
                    cred.setSuperUserCommand(enableCommand);
                    // Any command containing "su", such as su or sudo, takes the enable user name
                    // as an argument instead of a separate root login name.
                    if (enableCommand.contains("su"))//su and sudo
                    {
                        enableCommand += " " + enableUserName;
                    } else {
                        cred.setRootLoginName(enableUserName);
                    }
                }
                if (enableUserNamePrompt != null && !enableUserNamePrompt.equals("")) {
                    cred.setRootLoginPrompt(new String[]{enableUserNamePrompt});
                }
                if (enablePasswordPrompt != null && !enablePasswordPrompt.equals("")) {
                    cred.setRootPasswordPrompt(new String[]{enablePasswordPrompt});
                }
                // On the user-supplied credential path enablePassword stays null, so
                // enablePasswordType is only read when it has been defaulted above.
                if (enablePassword != null) {
                    // With "noEnablePassword" a fixed placeholder is set in place of the stored
                    // password.
                    if (enablePasswordType.equalsIgnoreCase("noEnablePassword")) {
                        cred.setRootPassword("ncmJunk");
                    } else {
                        cred.setRootPassword(enablePassword);
                    }
                }
                if (enablePrompt != null && !enablePrompt.equals("")) {
                    cred.setRootPrompt(new String[]{enablePrompt});
                }
                String title;
                String message;
                boolean recordEnabled = true;
                Long auditId = null;
                if (login != null && !"".equals(login)) {
                    title = protocol + " " + login + "@" + hostName;
                    message = login + "@ " + hostName;
                } else {
                    title = protocol + " " + hostName;
                    message = hostName;
                }
                if (recordEnabled) {
                    // An IPv6 loopback client address is replaced with the server's own address so
                    // the audit records a usable source.
                    if (ipAddress.startsWith("0:0:0:0")) {
                        ipAddress = NCMServerUtil.getServerIPAddress();
                    }
                    request.setAttribute("RECORD_SESSION", true);
                    // Recording output goes under the server.dir system property; if it is unset
                    // the path starts with "null".
                    request.setAttribute("OUTPUT_DIRECTORY", System.getProperty("server.dir") + File.separator + "rec" + File.separator);
                    auditId = NCMAudit.getInstance().getSessionAuditId(Long.parseLong(resourceId), protocol + " Access", "SUCCESS", params.csUName, protocol + " session to " + message + " from " + ipAddress + " established successfully", protocol + " session to " + message + " from " + ipAddress); //NO I18N
                }
                request.setAttribute("CREDENTIALS", new Credentials[]{cred});
                request.setAttribute("AUDIT_ID", auditId);
                request.setAttribute("TITLE", title);
                request.setAttribute("JS_PATH", "/apiclient/fluidicv2/javascript/Utils.js");

                String userName = params.userName;
                ImportUsersUtil.getInstance().userAudit(userName, userName, ipAddress, " ", protocol + " " + MessageFormat.format(NmsUtil.GetString("ncm.useraudit.usertriedtologin"), (protocol + " session to " + message + " from " + ipAddress + " established successfully")));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            // On failure the error is only set as an attribute and the method returns without
            // forwarding to /t.
            request.setAttribute("error", NmsUtil.GetString("ncm.UnableToConnect"));
            return;
        }
        request.getRequestDispatcher("/t").forward(request, params.response); //NO I18N
    }
    
    public void getCustomTerminalView(String resourceID, String resourceName, ApiRequestParams params) throws Exception {

        HttpServletRequest request = params.request;
        HashMap result = new HashMap();
        try {
            
            NCMCredentialUtil.getInstance();
            String resName = null;
            String login = null;
            String password = null;
            String port = null;
            String loginPrompt = null;
            String passwordPrompt = null;
            String prompt = null;
            String[] keyArr = null;
            if (resourceID != null) {
                String protocol = request.getParameter("PROTOCOL").toUpperCase();
                String ipAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
                Boolean useMgmtCred = true;
                if (request.getParameter("USE_MGMT_PROTOCOL") != null) {
                    useMgmtCred = Boolean.valueOf(request.getParameter("USE_MGMT_PROTOCOL"));
                }
                if (useMgmtCred) {
                    HashMap<String, Object> map = RESTApiQueryUtil.getInstance().getCustomTerminalDeviceDetails(params.csUId, resourceID);
                    if (map == null) {
                        request.setAttribute("error", NmsUtil.GetString("ncm.UnableToConnect"));
                        return;
                    }
                    resName = String.valueOf(map.get("host"));
                    resName = InetAddress.getByName(resName).getHostAddress();
                    password = String.valueOf(map.get("password"));
                    login = String.valueOf(map.get("loginName"));
                    port = String.valueOf(map.get("port"));
                    passwordPrompt = String.valueOf(map.get("passwordPrompt"));
                    loginPrompt = String.valueOf(map.get("loginPrompt"));
                    prompt = String.valueOf(map.get("prompt"));
                } else {
                    resName = RESTApiQueryUtil.getInstance().getCustomTerminalHost(params.csUId, String.valueOf(resourceID), params.csUName);
                    password = request.getParameter("password");
                    login = request.getParameter("name");
                    login = request.getParameter("name");
                    if (login != null && !login.isEmpty() && XSSUtil.detectXSS(login)) {
                        result.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                        result.put("isSuccess", false);
                        request.setAttribute("error", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                        LOGGER.log(Level.SEVERE, "XSS Attempted in Terminal login name");
                        return;
                    }
                    port = request.getParameter("port");
                    passwordPrompt = request.getParameter("passwordPrompt");
                    loginPrompt = request.getParameter("loginPrompt");
                    prompt = request.getParameter("prompt");
                }
                if (("".equals(login) || login == null) && ("".equals(password) || password == null)) {
                    params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.CheckCredentials"));
                    return;
                }

                Credentials cred = new Credentials(protocol, resName, login, password, port, null);
                if (prompt != null && !prompt.equals("")) {
                    cred.setPrompt(new String[]{prompt});
                }
                if (loginPrompt != null && !loginPrompt.equals("")) {
                    cred.setLoginPrompt(new String[]{loginPrompt});
                }
                if (passwordPrompt != null && !passwordPrompt.equals("")) {
                    cred.setPasswordPrompt(new String[]{passwordPrompt});
                }

                boolean recordEnabled = true;
                String title = null;
                Long auditId = null;
                String resNameLoginStr = null;
                if (login != null && !"".equals(login)) {
                    title = protocol + " " + login + "@" + resName;
                    resNameLoginStr = login + "@ " + resName;
                } else {
                    title = protocol + " " + resName;
                    resNameLoginStr = resName;
                }

                if (recordEnabled) {
                    if (ipAddress.startsWith("0:0:0:0")) {
                        ipAddress = NCMServerUtil.getServerIPAddress();
                    }
                    request.setAttribute("RECORD_SESSION", true);
                    request.setAttribute("OUTPUT_DIRECTORY", System.getProperty("server.dir") + File.separator + "rec" + File.separator);
                    auditId = NCMAudit.getInstance().
                            getSessionAuditId(Long.valueOf(Long.parseLong(resourceID)), protocol + " Access (Custom Terminal Device)", "SUCCESS", params.csUName, protocol + " session to " + resNameLoginStr + " from " + ipAddress + " established successfully", protocol + " session to " + resNameLoginStr + " from " + ipAddress, true);
                }

                request.setAttribute("CREDENTIALS", new Credentials[]{cred});
                request.setAttribute("AUDIT_ID", auditId);
                request.setAttribute("TITLE", title);
                request.setAttribute("JS_PATH", "/apiclient/ember/javascript/ncm/Utils.js");
                
                String userName = params.userName;
                String useraudit = MessageFormat.format(NmsUtil.GetString("ncm.useraudit.usertriedtologin"), resName);
                ImportUsersUtil.getInstance();
                ImportUsersUtil.userAudit(userName, userName, ipAddress, " ", protocol + " " + useraudit);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            request.setAttribute("error", NmsUtil.GetString("ncm.UnableToConnect"));

            return;
        }
        request.getRequestDispatcher("/t").forward(request, params.response);

    }

    public void getTerminalViewRenderer(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
        final HttpServletRequest request = params.request;
        final HashMap result = new HashMap();
        if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId))) {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);      
            return ;
        }
        result.put("isSuccess", true);
        String resourceID = params.request.getParameter("RESOURCEID");
        String deviceType = params.request.getParameter("deviceType");
        String hostOrIP = null;
        try{
            if(deviceType != null && deviceType.equals("Custom")){
                hostOrIP = RESTApiQueryUtil.getInstance().getCustomTerminalHost(params.csUId, String.valueOf(resourceID), params.csUName);
            }else{
                hostOrIP = MessageBoard.getInstance().getIpAddress(new Long(resourceID));        
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "### Exception while fetching resource name in getTerminalViewRenderer ", e);
        }
        result.put("hostOrIP",hostOrIP);
        if(SystemProperties.getInstance().get("autoSSHTelnet") != null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false")){
            result.put("isSuccess", false);
            result.put("statusMsg", NmsUtil.GetString("ncm.CheckCredentials"));
            result.put("autoSSHTelnetNotAllowed",true);
        }
        if(deviceType != null && deviceType.equals("Custom")){
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("terminal_custom_open");
            params.resp.sendMapResponse(params,result);
            return;
        }
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("terminal_inventory_open");
        try{

            final NCMCredentialUtil credUtil = NCMCredentialUtil.getInstance();

            String login = null;
            String password = null;
            String port = null;
            String loginPrompt = null;
            String passwordPrompt = null;
            String prompt = null;
            String enableCommand = null;
            String enableUserNamePrompt = null;
            String enableUserName = null;
            String enablePasswordPrompt = null;
            String enablePassword = null;
            String enablePrompt = null;
            String[] keyArr = null;
            if (resourceID != null) {
                String protocol = request.getParameter("PROTOCOL");

                ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
                if(protocol == null || protocol.equals("") ){
                    protocol = "SSH";
                    SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource(Long.valueOf(resourceID));
                    RelationalAPI relapi = RelationalAPI.getInstance();
                    Connection conn = null;
                    DataSet ds = null;
                    String protocolWithPortMgmt;
                    try {
                        conn = relapi.getConnection();
                        ds = relapi.executeQuery(sq, conn);
                        if (ds.next()) {
                            protocolWithPortMgmt = (String) ds.getValue("DISPLAYNAME");
                            if(protocolWithPortMgmt.contains("TELNET")){
                                protocol = "TELNET";
                            }
                        }
                    } catch (final Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception is:", e);
                    } finally {
                        NCMServerUtil.closeDataSet(ds);
                        NCMServerUtil.closeConnection(conn);
                    }
                }

                String mgmtProtocol = NCMAudit.getInstance().getMgmtProtocolName(new Long(resourceID));
                NCMUserMgmtUtil ncmUserMgmtUtil = NCMUserMgmtUtil.getInstance();
                boolean resAvailable = ncmUserMgmtUtil.isResourceAvailableForUser(params.userId, resourceID);
                if (resAvailable && (mgmtProtocol != null && (mgmtProtocol.equals("TELNET") || mgmtProtocol.equals("SSH")))) {

                    Row cliLoginParams = NCMServerUtil.getCLILoginParams(new Long(resourceID));
                    enableCommand = (String) cliLoginParams.get("ENABLECOMMAND");
                    NCMServerUtil.getCLIEnableLoginParams(new Long(resourceID), mgmtProtocol);

                    String[] enableKeyArr = null;
                    if ("TELNET".equals(mgmtProtocol)) {
                        enableKeyArr = new String[]{"TELNET_EnableUserNamePrompt", "TELNET_EnableUserName", "TELNET_EnablePasswordPrompt", "TELNET_EnablePassword", "TELNET_EnablePrompt", "TELNET_EnablePasswordType"};
                        if (protocol.equals("TELNET")) {
                            keyArr = new String[]{"TELNET_LoginName", "TELNET_Password", "TELNET_Prompt", "TELNET_RemotePort", "TELNET_LoginPrompt", "TELNET_PasswordPrompt"};
                        } else {
                            keyArr = new String[]{"TELNET_LoginName", "TELNET_Password", "TELNET_Prompt"};
                        }

                    } else if ("SSH".equals(mgmtProtocol)) {
                        enableKeyArr = new String[]{"SSH_EnableUserNamePrompt", "SSH_EnableUserName", "SSH_EnablePasswordPrompt", "SSH_EnablePassword", "SSH_EnablePrompt", "SSH_EnablePasswordType"};

                        if (protocol.equals("SSH")) {
                            keyArr = new String[]{"SSH_LoginName", "SSH_Password", "SSH_Prompt", "SSH_RemotePort"};
                        } else {
                            keyArr = new String[]{"SSH_LoginName", "SSH_Password", "SSH_Prompt"};
                        }
                    }

                    final Long protocolId = NCMServerUtil.getProtocolId(mgmtProtocol);
                    final DataObject sshKeyDobj = NCMSSHKeyUtil.getInstance().getSSHKeyResourceMappingDOforResID(Long.valueOf(resourceID));
                    if (sshKeyDobj == null || !sshKeyDobj.containsTable("NCMResourceSSHKeyMapping")) {
                        final HashMap credentials2 = credUtil.getNewCredentialValues(new Long(resourceID), protocolId, keyArr);

                        login = (String) credentials2.get(keyArr[0]);
                        password = (String) credentials2.get(keyArr[1]);
                    }
                    if (("".equals(login) || login == null) && ("".equals(password) || password == null)) {
                        result.put("isSuccess", false);
                        result.put("checkCredentials", true);
                        result.put("statusMsg", NmsUtil.GetString("ncm.CheckCredentials"));

                    }
                } else {
                    result.put("isSuccess", false);
                    if(!resAvailable){
                        result.put("ResourceNotAvailableForUser", true);
                        result.put("statusMsg", NmsUtil.GetString("ncm.ResourceNotAvailableForUser"));
                    }
                    else{
                        result.put("CredentialsNotSetForTelnetSSH", true);
                        result.put("statusMsg", NmsUtil.GetString("ncm.CredentialsNotSetForTelnetSSH"));
                    }
                }
            }
        }catch(Exception e){
                result.put("isSuccess", false);
                result.put("unableToConnect", true);
                result.put("statusMsg", NmsUtil.GetString("ncm.UnableToConnect"));
        }
        params.resp.sendMapResponse(params,result);
    }

    public void checkCLIConnectionForCredentials(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws Exception  {
        HashMap result = new HashMap();
        SshClient sshClient=null ;
        String resName = null;
        String devLoginName = null;
        boolean isSuccess = true;
        if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId))) {
            HashMap errorMsg = new HashMap();
            errorMsg.put("message", NmsUtil.GetString("ncm.AuthorizationRestriction"));
            result.put("error", errorMsg);
            result.put("isSuccess", false);
            params.resp.sendMapResponse(params, result);
            return ;
        }
        
            String protocol = params.request.getParameter("protocol");
            String deviceType = params.request.getParameter("deviceType");
            String ipAddress = ImportUsersUtil.getRemoteHost(req.getRemoteAddr());
            Long resourceID = Long.valueOf(params.request.getParameter("resourceId"));
            if (resourceID != null) {
                if(deviceType != null && deviceType.equals("Custom")){
                    resName = RESTApiQueryUtil.getInstance().getCustomTerminalHost(params.csUId, String.valueOf(resourceID), params.csUName);
                }else{
                    resName = MessageBoard.getInstance().getIpAddress(resourceID);
                }
            }
            int port = Integer.valueOf(params.request.getParameter("port"));
            try{
                if(protocol != null && protocol.equalsIgnoreCase("SSH")){
                    SshConnector sshConn = SshConnector.createInstance();
                    SocketTransport localSocketTransport=new SocketTransport(resName, port);
                    localSocketTransport.setSoTimeout(15*1000);
                    sshClient = sshConn.connect(localSocketTransport, "");
                }
            }catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception in " + protocol + " connection for " + resName + ". Connection Timed out", e);
                isSuccess = false;             
            }
            finally {
            try{
                if(sshClient!=null) {
                    sshClient.disconnect();
                }
            }catch (Exception ex) {
                isSuccess = false;
                LOGGER.log(Level.SEVERE, "Exception while closing cli connection", ex);
            }
        }

        try{    
            if(SystemProperties.getInstance().get("autoSSHTelnet") != null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false")){
                devLoginName = null;       
            }else if(deviceType != null && deviceType.equals("Custom")){
            devLoginName = RESTApiQueryUtil.getInstance().getCustomDeviceLoginName(params.csUId, String.valueOf(resourceID), params.csUName);
            }
            else{
                String keyArr[] = null;
                if(protocol != null && protocol.equalsIgnoreCase("SSH")){
                    keyArr = new String[]{"SSH_LoginName", "SSH_Password", "SSH_Prompt", "SSH_RemotePort"};
                }else{
                    keyArr = new String[]{"TELNET_LoginName", "TELNET_Password", "TELNET_Prompt", "TELNET_RemotePort", "TELNET_LoginPrompt", "TELNET_PasswordPrompt"};
                }
                Long protocolId = NCMServerUtil.getProtocolId(protocol);
                HashMap credentials2 = NCMCredentialUtil.getInstance().getNewCredentialValues(resourceID, protocolId, keyArr);
                devLoginName = (String) credentials2.get(keyArr[0]);
            }
        }catch(Exception credEx){
            LOGGER.log(Level.SEVERE, "### Exception while login Name in checkCLIConnectionForCredentials " );
        }
            String resNameLoginStr = null;
            if (devLoginName != null && !devLoginName.equalsIgnoreCase("null")) {
                resNameLoginStr = devLoginName + "@ " + resName;
            } else {
                resNameLoginStr = resName;
            }
            result.put("isSuccess",isSuccess);
            if(!isSuccess){
                if(deviceType != null && deviceType.equals("Custom")){
                    NCMAudit.getInstance().getSessionAuditId(resourceID,protocol+" Access (Custom Terminal Device)","FAILURE",params.csUName,"Failed to establish "+protocol+" session to "+resNameLoginStr+" from "+ipAddress,protocol+" session to "+ resNameLoginStr + " from " + ipAddress,true);
                }else{
                NCMAudit.getInstance().getSessionAuditId(resourceID, protocol+" Access", "FAILURE", params.csUName, "Failed to establish " + protocol + " session to " + resNameLoginStr + " from " + ipAddress, protocol+" session to " + resNameLoginStr + " from " + ipAddress, false);
                }
                HashMap errorMsg = new HashMap();
                errorMsg.put("message", NmsUtil.GetString("webclient.testlinks.reasons.clitimeout"));
                result.put("error", errorMsg);
                params.resp.sendMapResponse(params,result);
            }
            else{
            result.put("port",port);
            result.put("protocol",protocol);

            Long auditID = null;

            if(ipAddress.startsWith("0:0:0:0")){
                ipAddress = NCMServerUtil.getServerIPAddress();
            }
            if(deviceType != null && deviceType.equals("Custom")){
                auditID = NCMAudit.getInstance().getSessionAuditId(resourceID, protocol+" Access (Custom Terminal Device)", "SUCCESS", params.csUName, protocol + " session to " + resNameLoginStr + " from " + ipAddress+ " established successfully", protocol+" session to "+ resNameLoginStr + " from " + ipAddress, true);
            }else{
                auditID = NCMAudit.getInstance().getSessionAuditId(resourceID, protocol+" Access", "SUCCESS", params.csUName,  protocol + " session to " + resNameLoginStr + " from " + ipAddress+ " established successfully", protocol+" session to "+ resNameLoginStr + " from " + ipAddress, false);
            }
                result.put("auditID",auditID);
                params.resp.sendMapResponse(params,result);
            }
    }

    public void checkCLIConnectionForNFA(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap result = new HashMap();
        SshClient sshClient = null;
        TelnetSession telnetSession = null;
        if(NFACredentialThreadLocal.isUserRole("Administrator") && !UserUtil.getInstance().isCustomerLogin(APIUtil.getInstance().getUserId())) {
            String hostName = params.request.getParameter("hostname");
            String port = params.request.getParameter("port");
            String protocol = params.request.getParameter("protocol");
            try {
                if (protocol.equalsIgnoreCase("SSH")) {
                    SshConnector sshConn = SshConnector.createInstance();
                    SocketTransport localSocketTransport = new SocketTransport(hostName, Integer.parseInt(port));
                    localSocketTransport.setSoTimeout(15000);
                    sshClient = sshConn.connect(localSocketTransport, "");
                } else {
                    telnetSession = new TelnetSession();
                    telnetSession.connect(hostName, Integer.parseInt(port));
                    telnetSession.setSocketTimeout(15000);
                    String message = telnetSession.waitfor(telnetSession.
                            getLoginPrompt());
                    if (message == null) {
                        params.resp.sendResponse(res, params.resp.getErrorResponse(5000,  NmsUtil.GetString("webclient.testlinks.reasons.clitimeout")));
                        return;
                    }
                }
                result.put("port", port);
                result.put("protocol", protocol);
            } catch (Exception ex) {
                ex.printStackTrace();
                params.resp.sendResponse(res, params.resp.getErrorResponse(5000,  NmsUtil.GetString("webclient.testlinks.reasons.clitimeout")));
                return;
            } finally {
                try {
                    if (sshClient != null) {
                        sshClient.disconnect();
                    }
                    if (telnetSession != null) {
                        telnetSession.disconnect();
                    }
                } catch (Exception ex) {
                    EXPORT_FLOW_LOGGER.log(Level.SEVERE, "checkCLIConnection : Exception occured while closing connection " + ex.getMessage());
                }
            }
            params.resp.sendMapResponse(params, result);
        }else{
            params.resp.sendResponse(res, params.resp.getErrorResponse(5000,  NmsUtil.GetString("nfa.userrole")));
        }
    }

    public void isPrivateDeviceGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dg_id = params.request.getParameter("DEVICE_GROUP_ID");
        Map resultMap = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            if (dg_id == null || "".equalsIgnoreCase(dg_id.trim())) {
                RESTApiQueryUtil.getInstance().sendMapResponse(params, NmsUtil.GetString("DEVICE_GROUP_ID cannot be empty"), false);
                return;
            }
            Row dg_row = new Row("NCMDeviceGroup");
            dg_row.set("DEVICE_GROUP_ID", Long.valueOf(dg_id));
            DataObject dg_details = persistence.get("NCMDeviceGroup", dg_row);
            dg_row = dg_details.getFirstRow("NCMDeviceGroup");
            Boolean isGlobalDG = (Boolean) dg_row.get("GLOBAL_GROUP");
            resultMap.put("isSuccess", true);
            resultMap.put("isPrivateDeviceGroup", !isGlobalDG);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "", e);
            resultMap.put("isSuccess", false);
        }
        params.resp.sendMapResponse(params, resultMap);
    }

    public void deviceGroupEditPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, deviceGroupEditPreRender(params));
    }

    public Map deviceGroupEditPreRender(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        details.put("LoginId", params.userId);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        HashMap allHostMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
        // Copy of the available resources keyed by String
        LinkedHashMap allUnSelectedHostMap = new LinkedHashMap();
        for (Object key : allHostMap.keySet()) {
            allUnSelectedHostMap.put("" + key, allHostMap.get(key));
        }
        details.put("AllUnselectedHostMap", allUnSelectedHostMap);
        HashMap tempMap = new HashMap();
        tempMap.put("LoginId", params.csUId);
        tempMap.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", params.request.getAttribute("SHOW_ONLY_PUBLIC_DEVICE_GROUP"));
        tempMap.put("IsDeviceGroupSelected", false);
        tempMap.putAll(RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(tempMap));
        Map selectedDGMap = new HashMap();
        Map allDGMap = (Map) tempMap.get("DG_INFO");
        String dg_id = params.request.getParameter("DEVICE_GROUP_ID");
        if (dg_id != null && !dg_id.equals("new")) {
            allDGMap.remove(dg_id);
            Row dg_row = new Row("NCMDeviceGroup");
            dg_row.set("DEVICE_GROUP_ID", Long.valueOf(dg_id));
            DataObject dg_details = persistence.get("NCMDeviceGroup", dg_row);
            dg_row = dg_details.getFirstRow("NCMDeviceGroup");
            String dg_name = (String) dg_row.get("DEVICE_GROUP_NAME");
            String dg_description = (String) dg_row.get("DESCRIPTION");
            String dg_type = (String) dg_row.get("DEVICE_GROUP_TYPE");
            Boolean isGlobalDG = (Boolean) dg_row.get("GLOBAL_GROUP");
            Long login_id = (Long) dg_row.get("LOGIN_ID");
            if (login_id == null) {
                login_id = 1L;
            }
            String createdBy = NCMUserMgmtUtil.getInstance().getLoginName(login_id);
            Long query_id = (Long) dg_row.get("SELECTQUERYID");
            Map allDgMap = this.getDeviceGroups(params);
            allDgMap = (Map) allDgMap.get("DG_INFO");
            if (details.get("SubGroups") != null && ((Boolean) details.get("SubGroups")) == true) {
                Long SelectedHostMap[] = (Long[]) details.get("SelectedDGMap");
                if (SelectedHostMap != null && SelectedHostMap.length > 0) {
                    for (int i = 0; i < SelectedHostMap.length; i++) {
                        String dgId = String.valueOf(SelectedHostMap[i]);
                        if (allDGMap.containsKey(dgId)) {
                            selectedDGMap.put(dgId, allDGMap.remove(dgId));
                        } else {
                            selectedDGMap.put(dgId, allDgMap.get(dgId));
                        }
                    }
                }
                details.put("UnselectedHostMap", allUnSelectedHostMap);
            }
            details.put("DEVICE_GROUP_NAME", dg_name);
            details.put("DG_DESCRIPTION", NmsUtil.GetString(dg_description));
            details.put("GLOBAL_DEVICE_GROUP", isGlobalDG);
            details.put("DG_TYPE", dg_type);
            details.put("QUERYID", query_id);
            details.put("DEVICE_GROUP_ID", dg_id);
            details.put("CREATED_BY", createdBy);
            Map tMap = RESTApiQueryUtil.getInstance().getTagDetailsforObject(Long.valueOf(dg_id), "NCMTagDeviceGroup", "TAG_ID", "DEVICE_GROUP_ID");
            String tagName = (String) tMap.get("tagName");
            if (!tagName.equals("")) {
                details.put("tagDisplayName", tagName);
            }
        }
        return details;
    }

    public void getResourcesForGroups(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().resourceIdforDG(params));
    }

    /* Cisco inventory information    */
    public void getCiscoInventory(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCiscoInventory"));
        sq.addJoin(new Join("NCMCiscoInventory", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));
        if (params.request.getParameter("deviceId") != null) {
            long resId = Long.valueOf(params.request.getParameter("deviceId"));
            Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), Long.valueOf(resId), 0);
            sq.setCriteria(criteria);
        }

        RelationalAPI relapi = RelationalAPI.getInstance();

        Connection conn = null;
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        Map<String, Object> ruleMap = new HashMap<String, Object>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
       
        DataSet ds = null;
        try {

            conn = relapi.getConnection();
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMCiscoInventory", "INVENTORY_ID"), conn, jqParams, ruleMap, new Column("NCMCiscoInventory", "NAME"), true);
            sq.addSelectColumn(new Column("NCMCiscoInventory", "*"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));

            NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMDevices", "RESOURCEID", Long.valueOf(params.userId));

            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {

                Map intfdetails = new HashMap();
                ArrayList rowData = new ArrayList();
                String naStr = NmsUtil.GetString("jsp.commonstr.NA");
                intfdetails.put("id", ds.getValue("INVENTORY_ID"));

                rowData.add(ds.getValue("INVENTORY_ID"));

                rowData.add(ds.getValue("RESOURCENAME"));

                rowData.add(ds.getValue("NAME"));

                String desc = (String) ds.getValue("DESCR");
                if (desc == null || "".equals(desc)) {
                    desc = naStr;
                }
                rowData.add(desc);

                String pid = (String) ds.getValue("PID");
                if (pid == null || "".equals(pid)) {
                    pid = naStr;
                }
                rowData.add(pid);

                String vid = (String) ds.getValue("VID");
                if (vid == null || "".equals(vid)) {
                    vid = naStr;
                }
                rowData.add(vid);

                String sn = (String) ds.getValue("SN");
                if (sn == null || "".equals(sn)) {
                    sn = naStr;
                }
                rowData.add(sn);

                intfdetails.put("cell", rowData);
                ruleList.add(intfdetails);
            }
            ruleMap.put("rows", ruleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        params.resp.sendMapResponse(params, ruleMap);

    }

	/* Interface information    */
    public Map getInterfaceDetails(Long resId, ApiRequestParams params) throws DataAccessException {
        
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));

        sq.addJoin(new Join("NCMResourceInterfaceInfo", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
        Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resId, 0);
        sq.setCriteria(criteria);
        
        NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMDevices", "RESOURCEID", Long.valueOf(params.userId));

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        
        //Pagination
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        Map<String, Object> ruleMap = new HashMap<String, Object>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
        
        try {
        	
            conn = relapi.getConnection();
           
            //Pagination
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMResourceInterfaceInfo", "RESOURCEINTERFACEID"), conn, jqParams, ruleMap, new Column("NCMResourceInterfaceInfo", "INTERFACENAME"), true);
            
            sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
            DataObject intfDO = persistence.get(sq);
            if (intfDO != null) {
                Row intdet = null;
                Iterator intfItr = intfDO.getRows("NCMResourceInterfaceInfo");
                while (intfItr.hasNext()) {
                	
                	ArrayList rowData = new ArrayList();
                	HashMap intfdetails = new HashMap();
                	intdet = (Row) intfItr.next();
                	
                	String intname = NmsUtil.GetString("jsp.commonstr.NA");
                    String desc = NmsUtil.GetString("jsp.commonstr.NA");
                    String ipaddress = NmsUtil.GetString("jsp.commonstr.NA");
                    
                    intfdetails.put("id", intdet.get("RESOURCEINTERFACEID"));
                    
                    rowData.add(intdet.get("RESOURCEINTERFACEID"));
                    
                    String temp = (String) intdet.get("INTERFACENAME");
                    if (temp != null) {
                        intname = temp;
                    }
                    rowData.add(intname);
                    
                    temp = (String) intdet.get("DESCRIPTION");
                    if (temp != null) {
                        desc = temp;
                    }
                    
                    temp = (String) intdet.get("IPADDRESS");
                    if (temp != null) {
                        ipaddress = temp;
                    }
                    rowData.add(desc);
                    rowData.add(ipaddress);
                    
                    intfdetails.put("cell", rowData);
                    ruleList.add(intfdetails);
                    
                }

                ruleMap.put("rows", ruleList);
                
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return ruleMap;
        } finally {
            NCMServerUtil.closeConnection(conn);
        }
        return ruleMap;
    }
    
    /* Interface information with type, status, speed, netmask and MAC address    */
    public Map getV2InterfaceDetails(Long resId, ApiRequestParams params) throws DataAccessException {
        
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));

        sq.addJoin(new Join("NCMResourceInterfaceInfo", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
        Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resId, 0);
        sq.setCriteria(criteria);

        NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMDevices", "RESOURCEID", Long.valueOf(params.userId));

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;

        //Pagination
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        Map<String, Object> ruleMap = new HashMap<String, Object>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
        
        try {
            conn = relapi.getConnection();
            
            
            //Pagination
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMResourceInterfaceInfo", "RESOURCEINTERFACEID"), conn, jqParams, ruleMap, new Column("NCMResourceInterfaceInfo", "INTERFACENAME"), true);
            
            sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
            DataObject intfDO = persistence.get(sq);
            if (intfDO != null) {
                
                Row intdet = null;
                Iterator intfItr = intfDO.getRows("NCMResourceInterfaceInfo");
                
                while (intfItr.hasNext()) {
                    ArrayList rowData = new ArrayList();
                	HashMap intfdetails = new HashMap();
                    intdet = (Row) intfItr.next();
                    
                    String ipaddress = NmsUtil.GetString("jsp.commonstr.NA");
                    String intfName = NmsUtil.GetString("jsp.commonstr.NA");
                    
                    intfdetails.put("id", intdet.get("RESOURCEINTERFACEID"));
                    
                    rowData.add(intdet.get("RESOURCEINTERFACEID"));
                    if (intdet.get("INTERFACENAME") != null) {
                        intfName = (String) intdet.get("INTERFACENAME");
                    }
                    rowData.add(intfName);

                    if (intdet.get("IPADDRESS") != null ) {
                        ipaddress = (String) intdet.get("IPADDRESS");
                    }
                    rowData.add(ipaddress);
                    
                    rowData.add(intdet.get("IFTYPE"));
                    
                    rowData.add(intdet.get("IFADMINSTATUS"));
                    
                    rowData.add(intdet.get("IFOPERSTATUS"));
                    
                    rowData.add(intdet.get("IFINSPEED"));
                    
                    rowData.add(intdet.get("IFOUTSPEED"));
                    
                    rowData.add(intdet.get("IFNETMASK"));
                    
                    rowData.add(intdet.get("IFMACADDR"));
                    
                    intfdetails.put("cell", rowData);
                    ruleList.add(intfdetails);
                     
                }

                ruleMap.put("rows", ruleList);
                
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
            return ruleMap;
        } finally {
            NCMServerUtil.closeConnection(conn);
        }
        return ruleMap;
    }

    public void getDevInterfaces(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        long resId = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params, getInterfaceDetails(resId, params));
    }
    
    public void getV2DevInterfaces(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        long resId = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params, getV2InterfaceDetails(resId, params));
    }

    public void getComplianceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, complianceDetails(params));
    }

    public Map complianceDetails(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        long resId = Long.valueOf(params.request.getParameter("deviceId"));
        details.put("ComplianceDetails", ComplianceDetailsList(resId));
        return details;
    }

    public List ComplianceDetailsList(Long resId) {
        ArrayList compList = new ArrayList();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
            if (resId > 0L) {
                sq.setCriteria(new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), resId, 0));
            }
            DataObject dobj = persistence.get(sq);
            int criticalCount = 0;
            int majaoCount = 0;
            int warningCount = 0;
            int successCount = 0;

            Iterator itr = dobj.getRows("NCMResourcePolicyMap");
            while (itr.hasNext()) {
                Row complianceMapRow = (Row) itr.next();
                criticalCount += Integer.parseInt(String.valueOf(complianceMapRow.get("CRITICAL_COUNT")));
                majaoCount += Integer.parseInt(String.valueOf(complianceMapRow.get("MAJOR_COUNT")));
                warningCount += Integer.parseInt(String.valueOf(complianceMapRow.get("WARNING_COUNT")));
                successCount += Integer.parseInt(String.valueOf(complianceMapRow.get("SUCCESS_COUNT")));
            }

            Map compMap = new HashMap();
            compMap.put("criticalCount", criticalCount);
            compMap.put("majaoCount", majaoCount);
            compMap.put("warningCount", warningCount);
            compMap.put("successCount", successCount);
            compList.add(compMap);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error :", e);
        }
        return compList;
    }

    /**
     * Returns hardware details as key/value maps in the configured column order, then MAC address,
     * image file name and serial number from the NCMResource row. The name "UnknowTableName" gives
     * a single NoData entry instead.
     */
    public List hardwareDetailsList(DataObject ncmDO, String hardwareTableName) throws Exception {

        ArrayList hwList = new ArrayList();
        HashMap hardwareValueMap = new HashMap();
        List sequenceList = new ArrayList();

        if (!hardwareTableName.equals("UnknowTableName")) {

            NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
            Row specificRow = ncmDO.getFirstRow(hardwareTableName);
            TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
            List columnNames = tableDefinition.getColumnNames();
            HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
            HashMap displayColumnMap = (HashMap) columnMap.get("DISPLAYNAME_MAP");
            HashMap sequenceMap = (HashMap) columnMap.get("SEQUENCEID_MAP");
            String columnName = null;
            HashMap newSequenceMap = new HashMap();
            for (Iterator columnItr = columnNames.iterator(); columnItr.hasNext();) {
                columnName = (String) columnItr.next();
                String displayName = (String) displayColumnMap.get(columnName);
                // Columns without a display name fall back to the column name before lookup of the
                // localized string.
                displayName = (displayName == null)
                        ? columnName : displayName;
                displayName = NmsUtil.GetString(displayName);
                //RESOURCEID is a key column, not a hardware detail, so it is skipped
                if (!columnName.equals("RESOURCEID")) {
                    hardwareValueMap.put(displayName, specificRow.get(columnName));
                    // Maps are keyed by display name, so two columns with the same display name
                    // keep only the last one's value and sequence.
                    newSequenceMap.put(displayName, sequenceMap.get(columnName));
                }
            }
            sequenceList = ncmClientUtil.getOrderedSequenceList(newSequenceMap);

            for (Object key : sequenceList) {
                Map map = new HashMap();
                map.put("key", key);
                map.put("value",
                        hardwareValueMap.get(key).equals("Not Available") ? NmsUtil.GetString("jsp.commonstr.NotAvailable") : hardwareValueMap.get(key));
                hwList.add(map);
            }
            Row ncmResourceRow = ncmDO.getRow("NCMResource");
            String[][] key = {{"MACADDRESS", "ncm.ReportPdfUtil.MACAddress"}, {"IMAGEFILENAME", "ncm.ReportPdfUtil.ImageFileName"},
                {"SERIALNUMBER", "ncm.ReportPdfUtil.SerialNumber"}};
            for (int i = 0; i < 3; i++) {
                Map map = new HashMap();
                map.put("key", NmsUtil.GetString(key[i][1]));
                // "[NA]" in NCMResource marks a missing value and is shown as localized
                // not-available text.
                map.put("value", (((String) ncmResourceRow.get(key[i][0])).equals("[NA]") ? NmsUtil.GetString("jsp.commonstr.NotAvailable") : (String) ncmResourceRow.get(key[i][0])));
                hwList.add(map);
            }

        } else {
            HashMap hwMap = new HashMap();
            hwMap.put("NoData", NmsUtil.GetString("jsp.commonstr.NoDataAvailable"));
            hwList.add(hwMap);
        }
        return hwList;
    }

    //SyslogCHange Detection Module methods
    //The method to call to get the data for the showing for Syslog ConfigPage
    public void getChangeDetection(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, changeDetectionPreRenders(params));
    }

    /**
     * Builds the data for the syslog change detection page. Devices come from RESOURCEID, else
     * from DEVICE_GROUP_ID, else from group 1; only the explicit RESOURCEID list is checked for
     * access, since group lookups already take the user id.
     */
    public Map changeDetectionPreRenders(ApiRequestParams params) throws Exception {

        //SyslogServerIPs //ForwarderIP  //SyslogListeningPort //SelectedDevices //VendorName //LoggingLevel  //SelectedDevice //NotSupportedList  //NotSupportedMsg //ButtonValue  //Note
        HashMap details = new HashMap();
        LOGGER.log(Level.FINEST, "processPreRendering called in NCMSyslogConfigViewController");

        String deviceIds = params.request.getParameter("RESOURCEID");
        String dgId = params.request.getParameter("DEVICE_GROUP_ID");
        long[] ids = null;
        if (deviceIds != null && !"".equals(deviceIds)) {
            String[] deviceList = RESTApiQueryUtil.getInstance().getAsStringArray(deviceIds);
            if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(deviceList, Long.valueOf(params.csUId))) {
                return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
            }
            ids = RESTApiQueryUtil.getInstance().getAslongArray(deviceIds);
        } else if (dgId != null && !"".equals(dgId)) {//dgID != null
            ids = RESTApiQueryUtil.getInstance().getAslongArray(RESTApiQueryUtil.getInstance().resourceIdforDG(new Long(dgId), Long.valueOf(params.csUId)));
        } else {//deviceIds = "", dgid==null
            ids = RESTApiQueryUtil.getInstance().getAslongArray(RESTApiQueryUtil.getInstance().resourceIdforDG(Long.valueOf(1L), Long.valueOf(params.csUId)));
        }
        HashMap tempData = (HashMap) RESTApiQueryUtil.getInstance().getChangeDetectionPreRendersData(ids);
        boolean isStandAlone = Boolean.parseBoolean(System.getProperty("check.ncm.standalone"));
        String forwarderIP = null;

        HashMap suppDevices = (HashMap) tempData.get("SUPPORTED_DEVICES");
        HashMap suppResIds = (HashMap) tempData.get("SUPPORTED_RESOURCE_ID");
        HashMap loggingLevel = (HashMap) tempData.get("LOGGING_LEVEL");
        ArrayList notSuppDevices = (ArrayList) tempData.get("NOT_SUPPORTED_DEVICES");
        boolean showIpNote = (Boolean) tempData.get("SHOW_IP_OVERWRITE_NOTE");
        String productName = NCMMessageUtil.getInstance().getProductName();

        //to show the list of  selected  devices if any of the selected has supported vendors 
        boolean suppDeviceAvailable = false;
        if (suppDevices.size() > 0) {
            suppDeviceAvailable = true;
        }

        ArrayList forwarderIpList = new ArrayList();
        forwarderIpList = (ArrayList) tempData.get("FORWARDER_IP_ADDR");

        String ipAddress = null;
        ArrayList ipAddressList = (ArrayList) tempData.get("IP_ADDR_LIST");

        if (suppDeviceAvailable) {
            //getting from settings
            String syslogServerIp = RESTApiQueryUtil.getInstance().getSyslogSeverIpFromSettings();
            ArrayList syslogIpsList = new ArrayList();

            if (syslogServerIp != null && !syslogServerIp.isEmpty()) {
                // When the configured server IP is a known address or "localhost", the known list
                // is shown as is; otherwise it is put first so the current unlisted setting still
                // appears.
                if (ipAddressList.contains(syslogServerIp) || syslogServerIp.equalsIgnoreCase("localhost")) {
                    syslogIpsList = ipAddressList;
                } else {
                    syslogIpsList.add(syslogServerIp);//show unconfigured ip 
                    for (int ipIndex = 0; ipIndex < ipAddressList.size(); ipIndex++) {
                        syslogIpsList.add(ipAddressList.get(ipIndex));
                    }
                }
            } else {
                syslogIpsList = ipAddressList;
            }

            details.put("SyslogServerIPs", syslogIpsList);
            // An empty forwarder list gets a dashed placeholder so the page has a value to show.
            if (forwarderIpList.size() == 0) {
                forwarderIpList.add("--------");
            }
            details.put("ForwarderIP", forwarderIpList);
            if (!isStandAlone) {
                details.put("SyslogListeningPort", "514");
            }

            Iterator suppDevicesItr = suppDevices.keySet().iterator();
            ArrayList tsupList = new ArrayList();
            while (suppDevicesItr.hasNext()) {
                HashMap tempMap = new HashMap();
                String vendorName = (String) suppDevicesItr.next();
                ArrayList resourceIds = (ArrayList) suppResIds.get(vendorName);
                ArrayList suppDeviceList = (ArrayList) suppDevices.get(vendorName);
                tempMap.put("VendorName", vendorName);
                ArrayList levelList = (ArrayList) loggingLevel.get(vendorName);
                Iterator levelsItr = levelList.iterator();
                ArrayList tLevelList = new ArrayList();
                while (levelsItr.hasNext()) {
                    HashMap levelMap = new HashMap();
                    String levelWithNo = (String) levelsItr.next();
                    // Level entries are "name,number"; the name before the comma forms the display
                    // key, for example "jsp.SyslogConfig.debugging".
                    String level = levelWithNo.substring(0, levelWithNo.indexOf(','));
                    String level_disp = "jsp.SyslogConfig." + level;
                    levelMap.put("levelWithNo", levelWithNo);
                    levelMap.put("level_disp", NmsUtil.GetString(level_disp));
                    tLevelList.add(levelMap);
                }
                tempMap.put("LoggingLevel", tLevelList);
                // Both branches set the same field name; a vendor with no levels also gets the
                // not-applicable text.
                if (levelList.size() == 0) {
                    tempMap.put("NotApplicable", NmsUtil.GetString("jsp.syslog.SyslogConfig.NotApplicable"));
                    tempMap.put("VendorNameLoggingLevel", vendorName + "_Level");
                } else {
                    tempMap.put("VendorNameLoggingLevel", vendorName + "_Level");
                }
                ArrayList tResList = new ArrayList();
                Iterator suppDevItr = suppDeviceList.iterator();
                while (suppDevItr.hasNext()) {
                    tResList.add(suppDevItr.next());
                }
                tempMap.put("SelectedDevice", tResList);
                Iterator resourceIdsItr = resourceIds.iterator();
                ArrayList tResList1 = new ArrayList();
                while (resourceIdsItr.hasNext()) {
                    Long resId = (Long) resourceIdsItr.next();
                    tResList1.add(resId);
                }
                tempMap.put("ResIds", tResList1);
                tsupList.add(tempMap);
            }
            details.put("SelectedDevices", tsupList);
        }

        //to the device list of the other devices which does not come in the list and not support this..
        if (notSuppDevices.size() > 0) {
            details.put("NotSupportedMsg", NmsUtil.GetString("jsp.syslog.SyslogConfig.TheFollowing"));
            Iterator notSupp = notSuppDevices.iterator();
            ArrayList tnotSuplist = new ArrayList();
            while (notSupp.hasNext()) {
                tnotSuplist.add(notSupp.next());
            }
            details.put("NotSupportedList", tnotSuplist);
        }

        //String btn val
        if (suppDeviceAvailable) {
            details.put("ButtonValue", NmsUtil.GetString("jsp.commonstr.Update"));
        }

        details.put("Note", MessageFormat.format(NmsUtil.GetString("jsp.syslog.SyslogConfig.PublicIpAddress"), productName));

        if (showIpNote) {
            details.put("showIpNote", MessageFormat.format(NmsUtil.GetString("jsp.syslog.SyslogConfig.ForDevices"), productName));
        }
        return details;
    }

    public void exeChangeDetection(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        params.resp.sendMapResponse(params, changeDetection(params));
    }

    /**
     * Enables or disables configuration change tracking through syslog for each device of each
     * vendor in the VENDORS JSON array, then schedules the device work asynchronously.
     */
    public Map changeDetection(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
        LOGGER.log(Level.FINEST, "processEvent called in NCMSyslogConfigViewController");
        String msgKey = "ncm.changeTrackingConfigThruSyslogEnableSuccess";
        boolean isSuccessMsg = true;

        // Demo users get an alert and no change is made.
        if (NCMClientUtil.isDemo(params.csUName)) {
            details.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            details.put("isSuccess", false);
            return details;
        }
        try {
            String trackingOption = params.request.getParameter("TRACKING_OPTION");
            LOGGER.finest("Tracking Option is : " + trackingOption);
            ArrayList resourceIdList = new ArrayList();
            String operationName = "EnableConfigChangeTrackingThruSyslog";
            // Any option other than "disabled" is treated as enable for the operation name; a
            // missing TRACKING_OPTION throws and is reported as a failure.
            if (trackingOption.equals("disabled")) {
                operationName = "DisableConfigChangeTrackingThruSyslog";
                msgKey = "ncm.changeTrackingConfigThruSyslogDisableSuccess";
            }
            String localIpAddr = NCMServerUtil.getSyslogServerAdd();
            String ipFromUserInput = params.request.getParameter("SYSLOGSERVERIP");

            NCMLookupUtil.getInstance().getPersistence();
            JSONArray array = new JSONArray(params.request.getParameter("VENDORS"));

            List dataToBeScheduled = new ArrayList();
            List resourceIdListForInprogressStatus = new ArrayList();

            //every vendor
            for (int i = 0; i < array.length(); i++) {
                JSONObject vendor = array.getJSONObject(i);
                String loggingLevel = vendor.getString("LOGGING_LEVEL");
                loggingLevel = (loggingLevel.equalsIgnoreCase("--None--")) ? null : loggingLevel;
                String loggingLevelNumber = null;
                if (loggingLevel != null) {
                    // A level arrives as "name,number"; for "debugging,7" the level becomes
                    // "debugging" and the number "7". A value with no comma gives indexOf -1, so
                    // the number is the whole string and substring(0, -1) throws, which the
                    // generic catch reports as a failure.
                    int indexOfComma = loggingLevel.indexOf(',');
                    loggingLevelNumber = loggingLevel.substring(indexOfComma + 1, loggingLevel.length());
                    loggingLevel = loggingLevel.substring(0, indexOfComma);
                }
                String[] deviceList = RESTApiQueryUtil.getInstance().getAsStringArray(vendor.get("DEVICES").toString());
                // Access is checked per vendor group; a restricted device in a later group returns
                // the unauthorized error, and nothing from earlier groups is scheduled either,
                // since scheduling happens only after the loop.
                if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(deviceList, Long.valueOf(params.csUId))) {
                    return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                }
// for each devices associated with  the vendors
                for (int k = 0; k < deviceList.length; k++) {
                    Long resourceId = new Long(deviceList[k]);
                    String natIP = NCMServerUtil.getServerNATIP(resourceId);
                    HashMap userInputProperties = new HashMap();
                    // When the chosen server IP is this server's own syslog address, a device
                    // behind NAT gets the NAT IP as its syslog host, so the device can reach the
                    // server through the translated address.
                    if (localIpAddr.equals(ipFromUserInput)) {//local IP
                        if (natIP != null) {
                            userInputProperties.put("HostIpAddress", natIP);
                        } else {
                            userInputProperties.put("HostIpAddress", localIpAddr);
                        }
                    } else {
                        // Any other IP must be one of the syslog server IPs listed for this
                        // device; one bad device stops the whole request before anything is
                        // scheduled or marked in progress.
                        if (!RESTApiQueryUtil.getInstance().getAllSyslogServerIps(resourceId).contains(ipFromUserInput)) {
                            details.put("statusMsg", "Invalid Syslog Server IP found. Only the IPs configured in NCM can be used for forwarding syslogs");
                            details.put("isSuccess", false);
                            return details;
                        }
                        userInputProperties.put("HostIpAddress", ipFromUserInput);
                    }
                    LOGGER.finest("ResourceId is : " + resourceId);
                    // Logging level is sent only when enabling; a disable request, or the
                    // "--None--" choice, carries just the host IP.
                    if (trackingOption.equals("enabled") && loggingLevel != null) {
                        userInputProperties.put("LoggingLevel", loggingLevel);
                        userInputProperties.put("LoggingLevelNumber", loggingLevelNumber);
                    }
                    resourceIdListForInprogressStatus.add(resourceId);
                    SyslogChangeDetectionInputData data = new SyslogChangeDetectionInputData(resourceId, params.csUName, operationName, userInputProperties);
                    dataToBeScheduled.add(data);
                }
            }

            resourceIdListForInprogressStatus = deviceMgmtUtils.performStatusCheck(resourceIdListForInprogressStatus);
            // The list from performStatusCheck may be shorter than the devices collected above;
            // only the ids it returns are marked in progress, while the scheduled task still gets
            // every entry in dataToBeScheduled.
            Long[] resourceIdArr = (Long[]) resourceIdListForInprogressStatus.toArray(new Long[resourceIdListForInprogressStatus.size()]);
            deviceMgmtUtils.setInprogressStatusForSyslogChangeTraking(resourceIdArr, params.csUName, operationName);
            SyslogChangeDetectionTask timerTask = new SyslogChangeDetectionTask(dataToBeScheduled);
            // The configuration runs on the shared scheduled executor about 100 ms later, so this
            // method answers before any device is touched; failures inside the task are only
            // logged and never reach this response.
            NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 100L, TimeUnit.MILLISECONDS);
        } catch (NCMException e) {
            LOGGER.log(Level.SEVERE, "Another Operation Inprgress....................", e);
            msgKey = "ncm.ConfigurationInProgressTryLater";
            isSuccessMsg = false;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in processEvent of NCMSyslogConfigViewController", e);
            // The success message key is turned into its failure counterpart so the same operation
            // is named in the error.
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
        }
        details.put("isSuccess", isSuccessMsg);
        details.put("statusMsg", NmsUtil.GetString(msgKey));
        return details;
    }

    /**
     * Holds one device's scheduled syslog change-tracking request, built on the request thread and
     * read by the task.
     */
    class SyslogChangeDetectionInputData {

        public Long resourceId = null;
        public String loginName = null;
        public String operationName = null;
        public HashMap userInputProperties = null;

        public SyslogChangeDetectionInputData(Long rId, String loginNameStr, String operationNameStr, HashMap userInput) {
            resourceId = rId;
            loginName = loginNameStr;
            operationName = operationNameStr;
            userInputProperties = userInput;
        }
    }

    /**
     * Configures each queued device in order; an exception stops the remaining devices and is only
     * logged.
     */
    class SyslogChangeDetectionTask implements Runnable {

        List dataToSchedule = new ArrayList();

        public SyslogChangeDetectionTask(List syslogData) {
            dataToSchedule = syslogData;
        }

        @Override
        public void run() {
            try {
                DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
                for (int i = 0; i < dataToSchedule.size(); i++) {
                    SyslogChangeDetectionInputData data = (SyslogChangeDetectionInputData) dataToSchedule.get(i);
                    Long resourceId = data.resourceId;
                    String loginName = data.loginName;
                    String operationName = data.operationName;
                    HashMap userInputProperties = data.userInputProperties;
                    deviceMgmtUtils.configureForSyslogChangeTraking(resourceId, loginName, loginName, operationName, userInputProperties);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception in scheduling syslog change detection ", ex);
            }
        }
    }

    public void exeLabelCurrConfig(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, labelCurrConfig(params));
    }
   
   public Map labelCurrConfig (ApiRequestParams params) throws Exception
   {
	  HashMap details = new HashMap();
      List resourceIds = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("SELECTED_DEVICES"));
      if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds,params.csUId))
      {
         return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
      }     
      
      String msgKey = "ncm.LabelingCurrentConfigSuccess";
      boolean isSuccessMsg = true;
      String labelName = null;
      try{
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = RESTApiQueryUtil.getInstance().labelCurrConfigQuery(resourceIds);
            DataObject dataObject1 = persistence.get(sq);
            List backedVersionIds = new ArrayList();
            Iterator it = dataObject1.getRows("NCMVersion");
            while(it.hasNext())
            {
            	Row row = (Row)it.next();
            	backedVersionIds.add(row.get("VERSION_ID"));
            }
            labelName = params.request.getParameter("LABEL_NAME");
        	Long versionId = null;
        	List<Long> lableIds = new ArrayList<Long>();
        	
            if(labelName!=null)
            {
                if(labelName.equals("---")){
                	String description = params.request.getParameter("DESCRIPTION");
                	labelName = params.request.getParameter("NEW_LABEL_NAME");
                	if ( XSSUtil.detectXSS(labelName) || XSSUtil.detectXSS(description)){
              			isSuccessMsg = false;
                  	    details.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                  	    details.put("isSuccess", isSuccessMsg);
            		    LOGGER.log(Level.SEVERE, "XSS Attempted in Add Label");
              			return details;
              		}
                	if(!RESTApiQueryUtil.getInstance().isUniqueLabel(labelName))
                	{
                		isSuccessMsg = false;
                		msgKey = "ncm.LabelAddDuplicate";
                	    details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), labelName));
                	    details.put("isSuccess", isSuccessMsg);
                		return details;
                	}
                	
                	Row row = new Row("NCMLabel");
                	row.set("LABEL_NAME", labelName);
                	row.set("DESCRIPTION", description);
                	DataObject dobj = persistence.constructDataObject();
                	dobj.addRow(row);
                	persistence.add(dobj);
                    try{
                    	if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation()))
                        {
                    		NCMEEDataCollector.getInstance().sendLabelToCentral(dobj, true, 10);
                        }
                    }
                    catch(Exception e)
                    {
                  	    e.printStackTrace();
                    }
                }
                Criteria criteria = new Criteria(new Column("NCMLabel","LABEL_NAME"),labelName,0);
                DataObject dObj = persistence.get("NCMLabel", criteria);
            	Long labelId = (Long)dObj.getFirstValue("NCMLabel","LABEL_ID");
            	lableIds.add(labelId);
            }
            else if(params.request.getParameter("LABLE_IDS")!=null)
            {
                	lableIds = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("LABLE_IDS"));
            }

        	if(lableIds.size() == 0)
        	{
      		    details.put("statusMsg", "No lables selected");
    		    details.put("isSuccess", false);
        		return details;
        	}
        	for(int i=0; i<backedVersionIds.size() ; i++)
        	{
        		versionId = (Long)backedVersionIds.get(i);
        		LOGGER.log(Level.FINE,"Version Id : "+versionId);
            	Row configFileVersionRow = new Row("NCMConfigFileVersion");
            	configFileVersionRow.set("VERSION_ID", versionId);
            	DataObject dObj = persistence.get("NCMConfigFileVersion", configFileVersionRow);
            	Long fileId = (Long)dObj.getFirstValue("NCMConfigFileVersion","FILE_ID");
            	LOGGER.log(Level.FINE, "File Id : "+fileId);
            	for(Long labelId : lableIds)
            	{
            		LOGGER.log(Level.FINE, "Label Id : "+labelId);
	            	SelectQuery query = RESTApiQueryUtil.getInstance().labelCurrConfigQuery2(fileId,labelId);
	            	dObj = persistence.get(query);
	            	if(dObj.getRows("NCMConfigFileVersionLabel").hasNext())
	            	{
	            		LOGGER.log(Level.FINE,"Label already assigned, hence updating new version");
	            		Row row = dObj.getFirstRow("NCMConfigFileVersionLabel");
	            		row.set("VERSION_ID", versionId);
	            		dObj.updateRow(row);
	            		
	            		if(dObj.containsTable("NCMConfigFileBaselineVersion"))
	            		{
	            			LOGGER.log(Level.FINE,"BASELINE label, updating new version");
	            			Row baselineRow = dObj.getFirstRow("NCMConfigFileBaselineVersion");
	            			baselineRow.set("VERSION_ID", versionId);
	            			dObj.updateRow(baselineRow);
	            		}
	            		
	            		DataObject cloned = (DataObject)dObj.clone();
	            		persistence.update(dObj);
                        
	                    try{
	                    	if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation()))
	                        {
	                    		NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(cloned, false);
	                        }
	                        
	                    }
	                    catch(Exception e)
	                    {
	                  	    e.printStackTrace();
	                    }
	            	}
	            	else
	            	{
	            		DataObject addDO = persistence.constructDataObject();
		            	LOGGER.log(Level.FINE,"Label not assigned, creating new ncmconfigfileversionlabel & ncmconfigfilebaselineversion rows");
		            	Row row = new Row("NCMConfigFileVersionLabel");
		            	row.set("FILE_ID",fileId);
		            	row.set("VERSION_ID",versionId);
		            	row.set("LABEL_ID", labelId);
		            	addDO.addRow(row);
	            		persistence.add(addDO);
                        
	                    try{
	                    	if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation()))
	                        {
	                    		NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(addDO, true);
	                        }
	                        
	                    }
	                    catch(Exception e)
	                    {
	                  	    e.printStackTrace();
	                    }
	            	}
            	}
            	if(isSuccessMsg){
                	Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromConfigVersion(versionId);
                	String personality=NCMServerUtil.getPersonality(resourceId);
                	DeviceMgmtUtils.getInstance().updateBaseRunConfigConfEntry(resourceId,personality);
            	}
        	}
        }
        catch(Exception e)
        {
              LOGGER.log(Level.SEVERE,"Exception ",e);
              msgKey = "ncm.LabelingCurrentConfigFailure";
              isSuccessMsg = false;
              NCMClientUtil.markTransactionForRollback();
        }
    	if(labelName!=null){
    		details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), labelName));
    	}
    	else
    	{
    		msgKey = "ncm.LabelingCurrentConfigMultipleSuccess";
    		details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(isSuccessMsg?msgKey:"ncm.LabelingCurrentConfigMultipleFailure"), labelName));
    	}
	    details.put("isSuccess", isSuccessMsg);
    	return details;
   }
   public void labelCurrConfigPreRenders (ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception
   {
      params.resp.sendMapResponse(params, labelCurrConfigPreRenders(params));
   }
   public Map labelCurrConfigPreRenders (ApiRequestParams params) throws Exception
   {
      HashMap details = new HashMap();
      List resourceIds = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("RESOURCEID"));
      HashMap tMap = (HashMap) labelCurrConfigPreRenderData(resourceIds);
      DataObject labelListDO = (DataObject) tMap.get("labelListObject");
   	 ArrayList tList=new ArrayList();
   	 Iterator it = labelListDO.getRows("NCMLabel");
   	 while (it.hasNext()) {
   		HashMap labDataMap=new HashMap();
   		Row row = (Row) it.next();
   		String labelName=(String)row.get("LABEL_NAME");
   		String labelDescr=(String)row.get("DESCRIPTION");
   		labelDescr=NmsUtil.GetString(labelDescr);
   		labDataMap.put("LabelName", labelName);
   		labDataMap.put("LabelDescr", labelDescr);
      	tList.add(labDataMap);
   	}
   	details.put("LabelData", tList);
   	details.put("backedResourceList", tMap.get("backedResourceList"));
   	details.put("notBackedResourceList", tMap.get("notBackedResourceList"));
   	details.put("backedResourceIdsList", tMap.get("backedResourceIdsList"));
   	return details;
   }
   
   public Map labelCurrConfigPreRenderData (List resourceIds) throws Exception 
   {
	HashMap details = new HashMap();
	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	HashMap all_resource_map=getResourceInfoMap(resourceIds);
	Set backedResourceIds = new HashSet();
	SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFile"));
	sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
    Join join1 = new Join("NCMConfigFile", "NCMResourceConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
    sq.addJoin(join1);
    Join join2 = new Join("NCMResourceConfigFile", "NCMConfigFileVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
    sq.addJoin(join2);
    Join join3 = new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[]{"VERSION_ID"}, Join.INNER_JOIN);
    sq.addJoin(join3);
    Join join4 = new Join("NCMConfigFile", "NCMConfigFileMaxVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN);
    sq.addJoin(join4);
    Join join5 = new Join("NCMConfigFileVersion", "NCMConfigFileBaselineVersion", new String[]{"FILE_ID","VERSION_ID"}, new String[]{"FILE_ID","VERSION_ID"}, Join.LEFT_JOIN);
    sq.addJoin(join5);
    
    Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"),(Long[])resourceIds.toArray(new Long[resourceIds.size()]), 8);
    Criteria cri1 = new Criteria(new Column("NCMVersion","VERSION_ID"), new Column("NCMConfigFileMaxVersion", "MAX_VERSION_ID"), 0);
    sq.setCriteria(cri.and(cri1));
    
    List list = new ArrayList();
    list.add(new Column("NCMResourceConfigFile", "RESOURCEID"));
    list.add(new Column("NCMResourceConfigFile", "FILE_ID"));
    sq.setGroupByClause(new GroupByClause(list));
    DataObject dataObject = persistence.get(sq);

    Iterator it = dataObject.getRows("NCMResourceConfigFile");
    while(it.hasNext())
    {
    	Row row = (Row)it.next();
    	backedResourceIds.add(row.get("RESOURCEID"));
    }
    
    List backedResourceNames = new ArrayList();
    for (Iterator iter = backedResourceIds.iterator(); iter.hasNext();) 
    {
		Object key = iter.next();
		if (all_resource_map.get(key) != null)
		{
			backedResourceNames.add(all_resource_map.get(key));
		}
	}
    
    List notBackedResourceIds = new ArrayList();
    for(int i=0;i<resourceIds.size();i++)
    {
    	if(!backedResourceIds.contains(resourceIds.get(i)))
    	{
    		notBackedResourceIds.add(resourceIds.get(i));
    	}
    }
    List notBackedResourceNames = new ArrayList();
    for(int i=0;i<notBackedResourceIds.size();i++)
    {
    	notBackedResourceNames.add(all_resource_map.get(notBackedResourceIds.get(i)));
    }
    details.put("backedResourceList", backedResourceNames);
    details.put("notBackedResourceList", notBackedResourceNames);
    details.put("backedResourceIdsList", backedResourceIds);
    DataObject dobj1 = persistence.get("NCMLabel", (Criteria)null);
    details.put("labelListObject",dobj1);

    return details;
   }
   
   public HashMap getResourceInfoMap(List resourceIds) throws Exception
   {
	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),(Long[])resourceIds.toArray(new Long[resourceIds.size()]),8);
	DataObject dobj = persistence.get("NCMDevices", cri);

	HashMap resource_map = new HashMap();
	Row row = null;
	Iterator itr = dobj.getRows("NCMDevices");
	while ( itr.hasNext())
	{
	   row = (Row)itr.next();
	   resource_map.put( row.get( "RESOURCEID"), row.get( "RESOURCENAME"));
	}
	return resource_map;
   }
   
   public String getResourceNameForId(Long resourceId) throws Exception
   {
	   String resourceName = null;
	   try
	   {
		   Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		   Criteria cri = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceId,0);
		   DataObject dobj = persistence.get("NCMDevices", cri);
		   if(!dobj.isEmpty())
			{
				resourceName=(String)dobj.getFirstValue("NCMDevices", "RESOURCENAME");
			}
	   }
	   catch (Exception e) {
           LOGGER.log(Level.SEVERE, "Exception while fetching resource Name", e);
       }
	   
	   return resourceName;
   }
      
   public void performStatusCheck(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception
   {
	   params.resp.sendMapResponse(params, exeCheckStatusForDevices(params));
   }
   
   public Map exeCheckStatusForDevices(ApiRequestParams params) throws Exception
   {
	   String dg_id_str = params.request.getParameter("DEVICE_GROUP_ID");
	   List resourceIds=null;
	   HashMap details = new HashMap();
	   boolean isSuccessMsg = true;
	   String msgKey = "ncm.LabelDownloadRequestSuccess";
	   if(dg_id_str != null){
		   Long dg_id = new Long(dg_id_str);
		   resourceIds = DeviceChooserUtil.getInstance().getAssociatedResourceIdsForUser(dg_id,params.request,params.csUId);
		   if(resourceIds.size() == 0){
			   msgKey = "ncm.deviceGroupBulkOperationFailure";
			   details.put("statusMsg", NmsUtil.GetString(msgKey));
			   details.put("isSuccess", false);
			   return details;
		   }
	   }else{
		   resourceIds = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("RESOURCEIDS"));
	   }
	   details.put("resourceIds", resourceIds);
	   try{
           DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
           deviceMgmtUtils.performStatusCheck(resourceIds);
           deviceMgmtUtils.performBaselineAvailabilityCheck(resourceIds);
       }catch (Exception exp){
           String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(exp);
           msgKey = str != null ? str : "ncm.inventory.GeneralAction.DeviceNotBackedup";
           isSuccessMsg = false;
           String msg = msgKey.contains("DeviceNotBackedUp") ? NmsUtil.GetString("ncm.inventory.GeneralAction.DeviceNotBackedup") : msgKey;
           msg = msg.contains("CredentialNotGivenFailure") ? NmsUtil.GetString("ncm.inventory.GeneralAction.GiveCredential") :msg;
           msg = msg.contains("Associate") ? NmsUtil.GetString("ncm.inventory.GeneralAction.AssociateLabelError") :msg;
           msg = msg.contains("ConfigurationInProgressTryLater") ? NmsUtil.GetString("ncm.inventory.GeneralAction.TryLater") :msg;
           msgKey = msg;
       }
	   details.put("statusMsg", NmsUtil.GetString(msgKey));
	   details.put("isSuccess", isSuccessMsg);
	   return details;
   }
   public void uploadConfigDevicesPrerender(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception
   {
	  params.resp.sendMapResponse(params, uploadConfigDevicesPrerender(params));
   }

   public Map uploadConfigDevicesPrerender(ApiRequestParams params) throws Exception
   {
	   HashMap details = new HashMap();
	   LOGGER.log(Level.FINEST,"processPreRendering called in NCMConfigDownloadViewController");
	   Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	   DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
	   
	   
       String resourceIdStr = params.request.getParameter("RESOURCEIDS");
	   List resourceids =RESTApiQueryUtil.getInstance().getAsLongList(resourceIdStr);
	     
       LOGGER.log(Level.FINEST,"Size of the input : {0}.",new Integer(resourceids.size()));
	   List labelList = new ArrayList();
	   String message;
	   
	   List resourceName_list = NCMCredentialUtil.getInstance().getResourceNames(resourceids);
	   details.put("RESOURCENAME_LIST", resourceName_list);
	   
	   if(resourceids.size() == 1){
			  
			  SelectQuery sq_label = RESTApiQueryUtil.getInstance().getSelectQueryForAllLabels(resourceids.get(0));
			  DataObject dobj = persistence.get(sq_label);
			  Iterator itr = dobj.getRows("NCMLabel");
			  while(itr.hasNext()){
				  Row ncmlabel = (Row)itr.next();
				  Map labelMap = new HashMap();
				  labelMap.put("LABEL_ID", ncmlabel.get("LABEL_ID"));
				  labelMap.put("LABEL_NAME", ncmlabel.get("LABEL_NAME"));
				  labelList.add(labelMap);
			  }
			  details.put("DOWNLOADLABELDATA", labelList);
			  List notallowed_dwd_opr = deviceMgmtUtils.getNotSupportedBasicUploadOperations((Long)resourceids.get(0));
			  details.put("NOT_SUPPORTED_DOWNLOAD_OPERATIONS", notallowed_dwd_opr);
	   }
	   else if(resourceids.size() > 1){
		  labelList = RESTApiQueryUtil.getInstance().getCommonLabelsList(resourceids);
		  message = "The list contains the common labels present across the selected devices";
		  details.put("DOWNLOADLABELDATA", labelList);
		  details.put("NOT_SUPPORTED_DOWNLOAD_OPERATIONS", new ArrayList());
	   }
	   return details;
   }
   
   public void uploadConfigDevices(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception
   {
	  params.resp.sendMapResponse(params, uploadConfigDevices(params));
   }

	public Map uploadConfigDevices(ApiRequestParams params) throws Exception {

		HashMap details = new HashMap();

		String labelName = params.request.getParameter("LABEL_NAME");
		LOGGER.log(Level.FINE, "Label Name is : " + labelName);

		DownloadRequestUtil       						 downloadRequestUtil          		= DownloadRequestUtil.getInstance();
		DeviceChooserUtil  								 deviceChooserUtil 					= DeviceChooserUtil.getInstance();
		NCMUserMgmtUtil                                  ncmUserMgmtUtil                    = NCMUserMgmtUtil.getInstance();
		DeviceMgmtUtils        							 utils                              = DeviceMgmtUtils.getInstance();
		ScheduleDownloadClientUtil  					 scheduleDownloadClientUtil 		= ScheduleDownloadClientUtil.getInstance();

		boolean isSuccessMsg     =  false;
		String  msgKey          =  "ncm.LabelDownloadRequestSuccess";

		String dg_id_str           = params.request.getParameter("DEVICE_GROUP_ID");
		String[] resourceIds           = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("RESOURCE_ID"));

		if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, (Long.valueOf(params.csUId)))) {
             return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
        }

		try
		{
			boolean isApprovalNeeded=ncmUserMgmtUtil.isApprovalNeeded(params.csUId);
	        
	        if(isApprovalNeeded){
	            Set userPermissions=ITOMAAAUtil.getPermissionsForUser(params.csUId);
	            isApprovalNeeded=userPermissions.contains("ncmDevMgmtWrite")?false:userPermissions.contains("ncmDevMgmtRead")||userPermissions.contains("operatorAccess");

	        }

	        isApprovalNeeded= isApprovalNeeded?isConfigUploadAutoApproved(): isApprovalNeeded;

	        if(isApprovalNeeded){
	        	msgKey    = "ncm.LabelDownloadRequestSuccess" ;
				isSuccessMsg = true;
			    Long queryID = null;
				if( (dg_id_str != null) && (!dg_id_str.equals("null")) )
				{
					queryID =     deviceChooserUtil.getDeviceGroupSelectQueryID( new Long(dg_id_str) );
				}
				else
				{
					long[] resourceIdArr = NCMClientUtil.getAsArr(resourceIds);
					queryID   =     downloadRequestUtil.addSelectQueryForResourceIds(resourceIdArr);
				}
				DataObject dobj  = downloadRequestUtil.createLabelBasedDownloadRequest(labelName,queryID,params.csUId,params.request);
				LOGGER.log(Level.FINEST, "Request has been placed for download. {0}", dobj) ;

	        }
	        else if( scheduleDownloadClientUtil.isScheduledDownload(params.request) )
	        {
	            msgKey    = "ncm.ScheduledLabelDownloadOperationSuccess";
	            isSuccessMsg = true;

				long timeValue = scheduleDownloadClientUtil.getScheduledTime(params.request);
				String  comment    = params.request.getParameter("COMMENT");
	            String schName = timeValue + "_" + System.currentTimeMillis();

	            NCMScheduleDownload inst = NCMScheduleDownload.getInstance();

				DataObject taskInput = inst.getTaskInputForLabelBasedDownload( labelName );

				if( (dg_id_str != null) && (!dg_id_str.equals("null")) )
				{
				    Long dg_id = new Long( dg_id_str );
				    inst.createDownloadSchedule( schName, comment, taskInput,   dg_id , timeValue , Long.valueOf(params.csUId)); 
				}
				else
				{
					long[] resourceIdArr = NCMClientUtil.getAsArr(resourceIds);
				    inst.createDownloadSchedule( schName, comment, taskInput,   resourceIdArr, timeValue , Long.valueOf(params.csUId));
				}

	        }
		  else
		  {
			isSuccessMsg = true;
			msgKey    = NmsUtil.GetString("jsp.common.LabelBasedDownloadSuccess");

			for( int k = 0 ; k < resourceIds.length ; k++ )
			{
				Long resourceId = new Long( resourceIds[k] );
				utils.uploadConfigByLabel( resourceId, params.csUName, labelName, params.csUName, false );
			}

		  }

		}
		catch( Exception e )
		{
			LOGGER.log(Level.SEVERE, "Exception encountered while downloading config",e);
			msgKey    = "ncm.LabelBasedDownloadSuccess";
			isSuccessMsg = false;

			String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
			if(str != null)
			{
				msgKey = str;
			}
			else
			{
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			}
			NCMClientUtil.markTransactionForRollback();
		}

		details.put("statusMsg", NmsUtil.GetString(msgKey));
		details.put("isSuccess",isSuccessMsg);
		return details;

	}

	public void uploadConfigPreRenders(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, this.uploadConfigPreRenders(params));
	}

	public Map uploadConfigPreRenders(ApiRequestParams params) throws Exception {

		HashMap details = new HashMap();

		LOGGER.log(Level.FINEST,"processPreRendering called in NCMConfigDownloadViewController");

		NCMLookupUtil.getInstance().getPersistence();
		DeviceMgmtUtils        deviceMgmtUtils       = DeviceMgmtUtils.getInstance();

		String  draftIdStr        = params.request.getParameter("DRAFT_ID");
		String  versionIdStr     = params.request.getParameter("VERSION_ID");

		NCMUserMgmtUtil                                  ncmUserMgmtUtil                    = NCMUserMgmtUtil.getInstance();

		boolean isUploadNeedsApproval=ncmUserMgmtUtil.isApprovalNeeded(params.csUId);
        isUploadNeedsApproval= isUploadNeedsApproval?isConfigUploadAutoApproved(): isUploadNeedsApproval;
        details.put("DOWNLOAD_NEEDS_APPROVAL", isUploadNeedsApproval);

		if( draftIdStr == null )
		{
			Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromConfigVersion(  new Long(versionIdStr)  );
			try
	        {
	            deviceMgmtUtils.performStatusCheck( resourceId  );
	        }
	        catch( Exception e )
	        {
				String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
				details.put("CREDEN_VALUE", str);
	        }
			List notallowed_dwd_opr = deviceMgmtUtils.getNotSupportedBasicUploadOperations(  resourceId  );
			details.put("NOT_SUPPORTED_DOWNLOAD_OPERATIONS", notallowed_dwd_opr);
			details.put("DOWNLOAD_TYPE", "VERSION_BASED");
			details.put("CONFIG_ID", versionIdStr);
			String downloadAs = deviceMgmtUtils.getUploadAsOptionForVersion( new Long( versionIdStr ) );
			details.put("DOWNLOAD_AS", downloadAs);
			boolean dwdAllowed = deviceMgmtUtils.checkUploadSupported( new Long( versionIdStr ) );
			details.put("IS_DOWNLOAD_ALLOWED", dwdAllowed);
		}
		else
		{
			Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromDraftId(  Long.parseLong( draftIdStr )  );

			try
	        {
	            deviceMgmtUtils.performStatusCheck( resourceId  );
	        }
	        catch( Exception e )
	        {
				String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
			    details.put("CREDEN_VALUE", str);

	        }
			List notallowed_dwd_opr = deviceMgmtUtils.getNotSupportedBasicUploadOperations(  resourceId  );
			details.put("NOT_SUPPORTED_DOWNLOAD_OPERATIONS", notallowed_dwd_opr);
			details.put("DOWNLOAD_TYPE", "DRAFT_BASED");
			details.put("CONFIG_ID", draftIdStr);
			String downloadAs = deviceMgmtUtils.getUploadAsOptionForDraft( new Long( draftIdStr ) );
			details.put("DOWNLOAD_AS", downloadAs);
			details.put("IS_DOWNLOAD_ALLOWED", true);
		}

		return details;
	}

	public void exeUploadConfig(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, this.uploadConfig(params));
	}

	public Map uploadConfig(ApiRequestParams params) throws Exception {

		HashMap details = new HashMap();

		DeviceMgmtUtils						utils             			= DeviceMgmtUtils.getInstance();
		NCMScheduleDownload					scheduleDownload         	= NCMScheduleDownload.getInstance();
		NCMUserMgmtUtil                     ncmUserMgmtUtil         = NCMUserMgmtUtil.getInstance();
		DownloadRequestUtil               downloadRequestUtil               = DownloadRequestUtil.getInstance();

		boolean isSuccessMsg    = true;
		String  msgKey          = null;

		LOGGER.log(Level.FINEST, "processEvent called in NCMConfigDownloadViewController") ;

		boolean isUploadNeedsApproval=ncmUserMgmtUtil.isApprovalNeeded(params.csUId);
		if(isUploadNeedsApproval){
	            Set userPermissions=ITOMAAAUtil.getPermissionsForUser(params.csUId);
	            isUploadNeedsApproval=userPermissions.contains("ncmDevMgmtWrite")?false:userPermissions.contains("ncmDevMgmtRead")||userPermissions.contains("operatorAccess");

	        }
		isUploadNeedsApproval= isUploadNeedsApproval?isConfigUploadAutoApproved(): isUploadNeedsApproval;
		try
		{
			String  configIdStr   = params.request.getParameter("CONFIG_ID");
			String  downloadType = params.request.getParameter("DOWNLOAD_TYPE");
			String downloadAs    = params.request.getParameter("DOWNLOAD_AS");
        	String  comment = params.request.getParameter("COMMENT");

			if(downloadType.equals("VERSION_BASED"))
			{
				Long versionId      = new Long( configIdStr );
				Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromConfigVersion( versionId );
				if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, (Long.valueOf(params.csUId)))) {
                    return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                }
    			long[] resourceIds = {resourceId}; 

		                 if(isUploadNeedsApproval){
		                    msgKey = "ncm.VersionDownloadRequestSuccess";
		                    details.put("statusMsg", NmsUtil.GetString(msgKey));
		                    details.put("isSuccess",isSuccessMsg);
		                    Long queryID = downloadRequestUtil.addSelectQueryForResourceIds(resourceIds);
		                    DataObject dobj = RESTApiQueryUtil.getInstance().createVersionBasedDownloadRequest(versionId, downloadAs, queryID, params.csUId);
		                    LOGGER.log(Level.FINEST, "Request has been placed for download. {0}", dobj) ;
		                }

		                else if (this.isScheduledDownload( params.request) )
				{
					msgKey     = "ncm.ScheduledVersionDownloadOperationSuccess";
					details.put("statusMsg", NmsUtil.GetString(msgKey));
					details.put("isSuccess",isSuccessMsg);
					DataObject taskInput = scheduleDownload.getTaskInputForVersionBasedDownload(versionId, downloadAs);
					long scheduleTimeValue = RESTApiQueryUtil.getInstance().getScheduledTime(params.request);
					scheduleDownload.createDownloadSchedule(scheduleTimeValue + "_" + System.currentTimeMillis(), comment, taskInput, resourceIds, scheduleTimeValue, Long.valueOf(params.csUId));
				}
				else
				{
					// The key is set before the upload, so that a failed upload reports its failure counterpart.
					msgKey     = "ncm.VersionUploadSuccess";
					utils.uploadConfigByVersionId( versionId, params.csUName, downloadAs, params.csUName, false);
					details.put("statusMsg", NmsUtil.GetString(msgKey));
				}

			}
			else if(downloadType.equals("DRAFT_BASED"))
			{
				Long draftId    = new Long( configIdStr );
				Long resourceId = RESTApiQueryUtil.getInstance().getResourceIdFromDraftId(draftId);
				if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, (Long.valueOf(params.csUId)))) {
                     return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                }
    			long[] resourceIds = {resourceId}; 

		                  if(isUploadNeedsApproval){
		                    msgKey = "ncm.DraftDownloadRequestSuccess";
		                    details.put("statusMsg", NmsUtil.GetString(msgKey));
		                    details.put("isSuccess",isSuccessMsg);
		                    Long queryID = downloadRequestUtil.addSelectQueryForResourceIds(resourceIds);
		                    DataObject dobj = RESTApiQueryUtil.getInstance().createDraftBasedDownloadRequest(draftId, downloadAs, queryID, Long.valueOf(params.csUId), params.request);
		                    LOGGER.log(Level.FINEST, "Request has been placed for download. {0}", dobj) ;
		                } 

		                else if(this.isScheduledDownload( params.request))
	 			{
					msgKey                                  = "ncm.ScheduledDraftDownloadOperationSuccess";
					details.put("statusMsg", NmsUtil.GetString(msgKey));
					DataObject taskInput = scheduleDownload.getTaskInputForDraftBasedDownload(draftId, downloadAs);
					long scheduleTimeValue = RESTApiQueryUtil.getInstance().getScheduledTime(params.request);
					scheduleDownload.createDownloadSchedule(scheduleTimeValue + "_" + System.currentTimeMillis(), comment, taskInput, resourceIds, scheduleTimeValue, Long.valueOf(params.csUId));
					
				}
				else
				{
					msgKey                                  = "ncm.DraftUploadSuccess";
					utils.uploadConfigByDraftId(  resourceId, params.csUName, draftId, downloadAs, params.csUName, false );
					details.put("statusMsg", NmsUtil.GetString(msgKey));
				}

			}
		}
		catch( Exception e )
		{
			isSuccessMsg = false;
			LOGGER.log(Level.SEVERE, "Exception in Download draft to the device", e) ;

			String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
			if(str != null)
			{
				msgKey = str;
			}
			else
			{
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			}

			NCMClientUtil.markTransactionForRollback();
		}
		if( isSuccessMsg == false || isUploadNeedsApproval)
		{
			details.put("statusMsg", NmsUtil.GetString(msgKey));
		}
		details.put("isSuccessMsg",isSuccessMsg);
		return details;
	}

	public boolean isScheduledDownload( HttpServletRequest request )
	{
		String downloadOption = request.getParameter("DOWNLOAD_OPTION");
		if( (downloadOption != null) && ( downloadOption.equals("DOWNLOAD_LATER") ) )
		{
			return true;
		}
		return false;
	}

	public void updateHostNamefromFileImp(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, this.updateHostNamefromFileImp(params));
	}

	public Map updateHostNamefromFileImp(ApiRequestParams params) throws Exception {

		HashMap details = new HashMap();
		boolean isSuccessMsg = true;
		boolean isInvalidFile = false;
		boolean isAdminServer=NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
		String msg = "";
		try {

			InputStream fileContents = RESTApiQueryUtil.getInstance().getFileInputStream(params);
			if(fileContents==null){
				LOGGER.log(Level.SEVERE,"### Hostname file import - Imported file is invalid. ###");
				msg = NmsUtil.GetString("ncm.file.operationFailure");
				throw new NCMException(msg);
			}

			/*Server side validation of imported file starts here*/

			java.util.HashMap map;
			try {
				map =  RESTApiQueryUtil.getInstance().validateImportEditHostNamesFile(fileContents); // server side validation starts


				if (map != null && !map.isEmpty()) {
					isSuccessMsg = ((Boolean) map.get("isSuccess")).booleanValue();
					if (!isSuccessMsg) {
						msg = (String) map.get("statusMsg");
						LOGGER.log(Level.SEVERE,msg);
						throw new NCMException(msg);

					}
				}
			} catch (Exception ex) {
				isInvalidFile = true;
				throw ex;
			}

			/*Server side validation of imported file ends here*/


			//Fetch the corresponding Devices from FileIP and HostName entries
			if(isInvalidFile == false){
				SelectQuery queryImpl = NCMUserMgmtUtil.getInstance().getResourceSelectQuery(false);
				queryImpl.addSelectColumn(new Column("NEComponent", "*"));
				queryImpl.addSelectColumn(new Column("NEInterface", "*"));
				HashMap fileContentMap = (HashMap) map.get("FILE_CONTENT");
				Criteria criteria = new Criteria(new Column("IPv4Address", "ADDRESS"), fileContentMap.keySet().toArray(), 8);
				queryImpl.setCriteria(criteria);


				DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
				Row resRow = null;
				isSuccessMsg = dobj.containsTable("NCMDevices");
				if (!isSuccessMsg) {
					msg = NmsUtil.GetString("ncm.NoMatchingDeviceFound");
					LOGGER.log(Level.SEVERE,"### No matching device found ###");
					throw new NCMException(msg);
				} 


				details.put("RESOURCE_DO", dobj);
				details.put("HASHMAP_CONTENTS", map);

				HashMap resourceMap = new HashMap();
				java.util.ArrayList list = new java.util.ArrayList();
				Iterator itr = dobj.getRows("NCMDevices");
				while(itr.hasNext()){
					HashMap resourceDataMap = new HashMap();
					resRow = (Row) itr.next();
					Long resourceId = (Long) resRow.get("RESOURCEID");
					if(!isAdminServer && !NCMUserMgmtUtil.getInstance().isResourceAvailableForUser(params.csUId,resourceId)){
					    continue;
					}

					Join join = new Join("NEComponent", "NCMDevices", new String[]{"NETWORKELEMENTID"}, new String[]{"RESOURCEID"}, 2);
					Criteria ridCriteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceId, 0);
					Row neCompRow = dobj.getRow("NEComponent", ridCriteria, join);
					Object ifResId = neCompRow.get("RESOURCEID");

					join = new Join("IPv4Address", "NEInterface", new String[]{"ADDRESSID"}, new String[]{"NEINTERFACEADDRESSID"}, 2);
					ridCriteria = new Criteria(new Column("NEInterface", "RESOURCEID"), ifResId, 0);
					Row ipv4Row = dobj.getRow("IPv4Address", ridCriteria, join);
					String ipAddress = (String) ipv4Row.get("ADDRESS");
					String newName = (String) fileContentMap.get(ipAddress);

					//composing map for schedule
					resourceMap.put(resourceId,newName);

					//composing details map that will be sent to client
					resourceDataMap.put("resourceName", (String) resRow.get("RESOURCENAME"));
					resourceDataMap.put("resourceId",resourceId);
					resourceDataMap.put("ipAddress",ipAddress);
					resourceDataMap.put("newName", newName);
					list.add(resourceDataMap);
				} //end of while -- querying resourceIds
				details.put("Resource",list);
				HostNameUpdateScheduleThread hostNameUpdateScheduleTask = new HostNameUpdateScheduleThread(resourceMap); 
				NCMClientUtil.getInstance().getScheduledExecutor().schedule(hostNameUpdateScheduleTask,50,TimeUnit.MILLISECONDS);

				int deviceCount = 0;
				Iterator itr1         = dobj.getRows("NCMDevices");
				while(itr1.hasNext()){
					itr1.next();
					deviceCount++;
				}
				details.put("MATCHED_DEVICE_COUNT",new Integer(deviceCount));
			}//end of "if isInvalidFile ==false"
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in BulkEditHostNames ", e);
			isSuccessMsg = false;
		}

		try{
			if (isSuccessMsg == true) {
				
				msg= NmsUtil.GetString("ncm.HostFileImport") + " - " + NmsUtil.GetString("ncm.fileImport.Success");
				LOGGER.log(Level.FINEST, "EditHostName file entries are proper.");
				details.put("statusMsg", NmsUtil.GetString("ncm.UpdateHostNameOperationStart"));
				details.put("isSuccess",isSuccessMsg);
				this.updateHostNameFilePreRender(details);  // details map holds the resource DataObject and the map with the contents of the file.
				details.remove("HASHMAP_CONTENTS");
				details.remove("RESOURCE_DO");
			}
			else {
				msg = msg != null ? msg : NmsUtil.GetString("ncm.invalidFile");
				msg = NmsUtil.GetString("ncm.HostFileImport") + " - " + msg;
				details.put("statusMsg", NmsUtil.GetString(msg));
				details.put("isSuccess",isSuccessMsg);
				details.put("isInvalidFile",isInvalidFile);
			}

		}catch(Exception e){
			LOGGER.log(Level.SEVERE, "Exception while updating hostname details : " , e);
		}finally{
			
			ImportUsersUtil.userAudit(params.csUName, "N/A", params.request.getRemoteAddr() , NmsUtil.GetString("ncm.HostFileImport") , msg);
		}

		return details;
	}

    public Map updateHostNameFilePreRender(HashMap details) throws Exception {
        HashMap hashmapContents = (HashMap) details.get("HASHMAP_CONTENTS");
        DataObject dobj = (DataObject) details.get("RESOURCE_DO");
        HashMap fileContents = (HashMap) hashmapContents.get("FILE_CONTENT");

        String resourceName = null;
        String ipAddress = null;
        Long resourceId = null;
        int count = 0;
        Row resRow = null;
        ArrayList resList = new ArrayList();
        Iterator itr2 = dobj.getRows("NCMDevices");
        while(itr2.hasNext()) {
            HashMap tMap = new HashMap();
            resRow = (Row) itr2.next();
            resourceId = (Long) resRow.get("RESOURCEID");
            resourceName = (String) resRow.get("RESOURCENAME");
            tMap.put("resourceName", resourceName);

            //To get the IPAddress
            Join join = new Join("NEComponent", "NCMDevices", new String[] {"NETWORKELEMENTID"}, new String[] {"RESOURCEID"}, 2);
            Criteria criteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceId, 0);
            Row neCompRow = dobj.getRow("NEComponent", criteria, join);
            Object ifResId = neCompRow.get("RESOURCEID");
            join = new Join("IPv4Address", "NEInterface", new String[] {"ADDRESSID"}, new String[] {"NEINTERFACEADDRESSID"}, 2);
            criteria = new Criteria(new Column("NEInterface", "RESOURCEID"), ifResId, 0);
            Row ipv4Row = dobj.getRow("IPv4Address", criteria, join);
            ipAddress = (String) ipv4Row.get("ADDRESS");

            //To get the new device name
            String newName = (String) fileContents.get(ipAddress);
            tMap.put("resourceId",resourceId);
            tMap.put("ipAddress", ipAddress);
            tMap.put("newName", newName);
            resList.add(tMap);
        }
        details.put("Resource", resList);
        return details;
    }

    /**
     * Edit CustomColumn fields from imported file
     *
     * @param params
     * @param req
     * @param res
     */
    public void editCustomColfromFileImp(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        params.resp.sendMapResponse(params,editCustomColfromFileImp(params));
    }
    /**
     * Edit CustomColumn fields from imported file
     *
     * @param params
     */
    public Map editCustomColfromFileImp(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        boolean isSuccessMsg = true;
        boolean isInvalidFile = false;
        String msg = null;

        try {
            InputStream fileContents = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            if (fileContents == null) {
                LOGGER.log(Level.SEVERE, "### Custom column file import - Imported file is invalid. ###");
                msg = NmsUtil.GetString("ncm.file.operationFailure");
                throw new NCMException(msg);
            }

            HashMap map;
            try {
                map = RESTApiQueryUtil.getInstance().validateCustomColumnFile(fileContents);
                if(map !=null && !map.isEmpty()) {
                    boolean isSuccess = (Boolean) map.get("isSuccess");
                    if(!isSuccess) {
                        isSuccessMsg = false;
                        msg = (String) map.get("statusMsg");
                        LOGGER.log(Level.SEVERE,msg);
                        throw new NCMException(msg);
                    }
                }
            } catch (Exception ex) {
                isInvalidFile = true;
                throw ex;
            }
            if(!isInvalidFile){
                SelectQuery queryImpl = NCMUserMgmtUtil.getInstance().getResourceSelectQuery(false);
                queryImpl.addSelectColumn(new Column("NEComponent", "*"));
                queryImpl.addSelectColumn(new Column("NEInterface", "*"));
                HashMap fileContentMap = (HashMap) map.get("FILE_CONTENT");
                Criteria criteria = new Criteria(new Column("IPv4Address", "ADDRESS"), fileContentMap.keySet().toArray(), 8);
                queryImpl.setCriteria(criteria);

                DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
                Row resRow = null;
                details.put("RESOURCE_DO",dobj);
                details.put("HASHMAP_CONTENTS", map);
                if (dobj.containsTable("NCMDevices")) {
                    HashMap resourceMap  = new HashMap();
                    ArrayList list = new ArrayList();
                    Iterator itr = dobj.getRows("NCMDevices");
                    while(itr.hasNext()) {
                        HashMap resourceDataMap = new HashMap();
                        resRow = (Row) itr.next();
                        Long resourceId = (Long) resRow.get("RESOURCEID");
                        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId,Long.valueOf(params.csUId))) {
                            return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                        }
                        Join join = new Join("NEComponent", "NCMDevices", new String[] {"NETWORKELEMENTID"}, new String[] {"RESOURCEID"}, 2);
                        Criteria ridCriteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceId, 0);
                        Row neCompRow = dobj.getRow("NEComponent", ridCriteria, join);
                        Object ifResId = neCompRow.get("RESOURCEID");
                        join = new Join("IPv4Address", "NEInterface", new String[] {"ADDRESSID"}, new String[] {"NEINTERFACEADDRESSID"}, 2);
                        ridCriteria = new Criteria(new Column("NEInterface", "RESOURCEID"), ifResId, 0);
                        Row ipv4Row = dobj.getRow("IPv4Address", ridCriteria, join);
                        String ipAddress = (String) ipv4Row.get("ADDRESS");
                        String customColumnValues  = (String) fileContentMap.get(ipAddress);
                        String [] valHolder = customColumnValues.split("\\?");
                        ArrayList valList  = new ArrayList();
                        valList.add(valHolder[0]);
                        valList.add(valHolder[1]);
                        valList.add(valHolder[2]);
                        resourceMap.put(resourceId,valList);
                        resourceDataMap.put("resourceId",resourceId);
                        resourceDataMap.put("ipAddress", ipAddress);
                        String value1 = valHolder[0];
                        String value2 = valHolder[1];
                        String value3 = valHolder[2];

                        if (value1 == null){
                            value1 = NmsUtil.GetString("jsp.commonstr.NA");}
                        if (value2 == null){
                            value2 = NmsUtil.GetString("jsp.commonstr.NA");}
                        if (value3 == null){
                            value3 = NmsUtil.GetString("jsp.commonstr.NA");}
                        resourceDataMap.put("value1", value1);
                        resourceDataMap.put("value2", value2);
                        resourceDataMap.put("value3", value3);
                        list.add(resourceDataMap);
                    }

                    details.put("Resource", list);
                    CustomColumnUpdateScheduleThread custColUpdateScheduleTask = new CustomColumnUpdateScheduleThread(resourceMap);
                    NCMClientUtil.getInstance().getScheduledExecutor().schedule(custColUpdateScheduleTask, 50L, java.util.concurrent.TimeUnit.MILLISECONDS);
                    int deviceCount = 0;
                    Iterator itr1 = dobj.getRows("NCMDevices");
                    while(itr1.hasNext()){
                        itr1.next();
                        deviceCount++;}
                    details.put("MATCHED_DEVICE_COUNT", new Integer(deviceCount));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in BulkUpdateCustomColumn ", e);
            isSuccessMsg = false;
        }

        try {
            if (isSuccessMsg) {
                msg = NmsUtil.GetString("ncm.CustomColumnFileImport") + " - "+ NmsUtil.GetString("ncm.fileImport.Success");
                LOGGER.log(Level.FINEST,"EditCustomColumn file entries are proper.");
                details.put("statusMsg", NmsUtil.GetString("ncm.EditCustomColumnOperationStart"));
                details.put("isSuccess", isSuccessMsg);
                customColFilePreRender(details);
                details.remove("HASHMAP_CONTENTS");
                details.remove("RESOURCE_DO");
            } else {
                details.remove("HASHMAP_CONTENTS");
                details.remove("RESOURCE_DO");
                msg = (msg!=null)?msg:NmsUtil.GetString("ncm.invalidFile");
                msg = NmsUtil.GetString("ncm.CustomColumnFileImport") + " - " + msg;
                details.put("statusMsg", msg);
                details.put("isSuccess", isSuccessMsg);
                LOGGER.log(Level.FINEST, "Custom column to be edited are not provided in the correct format:: ");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while updating custom column status details : ",e);
        }finally {
            ImportUsersUtil.userAudit(params.csUName, "N/A", params.request.getRemoteAddr(),NmsUtil.GetString("ncm.CustomColumnFileImport"), msg);//NO I18N
        }
        return details;
    }

    /**
     * Builds the per-device custom column values read from the imported file
     *
     * @param details
     */
    public Map customColFilePreRender(HashMap details) throws Exception {
        HashMap fileContents = (HashMap) details.get("HASHMAP_CONTENTS");
        DataObject dobj = (DataObject)details.get("RESOURCE_DO");
        HashMap fileContentMap = (HashMap) fileContents.get("FILE_CONTENT");
        int count = 0;
        String resourceName = null;
        String ipAddress = null;
        Long resourceId = null;
        Row resRow = null;
        ArrayList resList = new ArrayList();
        Iterator itr2 = dobj.getRows("NCMDevices");
        while(itr2.hasNext()) {
            HashMap resMap = new HashMap();
            resRow = (Row) itr2.next();
            resourceId = (Long) resRow.get("RESOURCEID");
            resMap.put("resourceId", resourceId);
            Join join = new Join("NEComponent", "NCMDevices", new String[] {"NETWORKELEMENTID"}, new String[] {"RESOURCEID"}, 2);
            Criteria criteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceId, 0);
            Row neCompRow = dobj.getRow("NEComponent", criteria, join);
            Object ifResId = neCompRow.get("RESOURCEID");
            join = new Join("IPv4Address", "NEInterface", new String[] {"ADDRESSID"}, new String[] {"NEINTERFACEADDRESSID"}, 2);
            criteria = new Criteria(new Column("NEInterface", "RESOURCEID"), ifResId, 0);
            Row ipv4Row = dobj.getRow("IPv4Address", criteria, join);
            ipAddress = (String) ipv4Row.get("ADDRESS");
            resMap.put("ipAddress", ipAddress);
            String fileValue = (String)fileContentMap.get(ipAddress);
            String [] valHolder = fileValue.split("\\?");
            String value1 = valHolder[0];
            String value2 = valHolder[1];
            String value3 = valHolder[2];
            if (value1 == null){
                value1 = NmsUtil.GetString("jsp.commonstr.NA");}
            if (value2 == null){
                value2 = NmsUtil.GetString("jsp.commonstr.NA");}
            if (value3 == null){
                value3 = NmsUtil.GetString("jsp.commonstr.NA");}
            resMap.put("value1", value1);
            resMap.put("value2", value2);
            resMap.put("value3", value3);

            resList.add(resMap);
            count++;
        }
        details.put("Resource", resList);
        return details;
    }



    /**
     * Get Show command outputs
     */
    public void showCommandOutput(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        params.resp.sendMapResponse(params,ShowCommandOutput(params));
    }
    /**
     * Get show command output
     */
    public Map ShowCommandOutput(ApiRequestParams params) throws Exception
    {
        HashMap details = new HashMap();
        Long resId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resId,Long.valueOf(params.csUId))){
            return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
        }
        String command = params.request.getParameter("COMMAND");
        //NOTE invoke the show commands

        String result = ShowCommandUtil.getInstance().executeShowCommand(resId,command);
        result = result.trim();
        result = result.replaceAll("\\n", "<br>");
        details.put("RESOURCEID",resId);
        details.put("COMMAND",command);
        details.put("Status", result);
        return details;
    }

    /**
     * Prerenders for Show command
     *
     * @param params
     * @param req
     * @param res
     */
    public void showCommandPreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        params.resp.sendMapResponse(params,ShowCommandPreRenders(params));
    }

    /**
     * Prerenders for Show command
     *
     * @param params
     */
    public Map ShowCommandPreRenders(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        LOGGER.finest("processPreRendering in ShowCommandsViewController called");

        DataObject dObj = null;
        Long resourceId = new Long(params.request.getParameter("RESOURCEID"));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery selectquery = new SelectQueryImpl(new Table("NCMResourcesProtocol"));
        selectquery.addSelectColumn(new Column("NCMResourcesProtocol", "RESOURCEID"));
        selectquery.addSelectColumn(new Column("NCMProtocol", "*"));
        Join join = new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] {"DEVICEPROTOCOLID"}, new String[] {"DEVICEPROTOCOLID"}, 2);
        selectquery.addJoin(join);
        join = new Join("NCMProtocolCombination", "NCMProtocol", new String[] {"MANAGEMENTPROTOCOLID"}, new String[] {"PROTOCOLID"}, 2);
        selectquery.addJoin(join);

        Criteria criteria = new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resourceId, 0);
        selectquery.setCriteria(criteria);
        DataObject protocolDO = persistence.get(selectquery);
        boolean isProtocolSupportedForSC = true;
        if (!protocolDO.isEmpty()) {
            String protocol = (String) protocolDO.getFirstValue("NCMProtocol", "PROTOCOLNAME");
            if (protocol.equals("SNMP")) //NO I18N
                isProtocolSupportedForSC = false;
        }

        String deviceStatus = "";
        if (isProtocolSupportedForSC) {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMDevices"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
            sq.addSelectColumn(new Column("IPv4Address", "*"));
            sq.addSelectColumn(new Column("NCMVendor", "*"));
            sq.addSelectColumn(new Column("NCMResourceStateHolder", "*"));
            sq.addSelectColumn(new Column("NCMShowCommands", "*"));

            join = new Join("NCMDevices", "NCMResourcesInfo", new String[] {"RESOURCEID"}, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMDevices", "NCMResourceStateHolder", new String[] {"RESOURCEID"}, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMDevices", "NEComponent", new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" }, 2);
            sq.addJoin(join);
            join = new Join("NEComponent", "NEInterface", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NEInterface", "IPv4Address", new String[] {"NEINTERFACEADDRESSID"}, new String[] {"ADDRESSID"}, 2);
            sq.addJoin(join);
            join = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMVendor", "NCMShowCommandVendorMap", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMShowCommandVendorMap", "NCMShowCommands", new String[] { "COMMAND_ID" }, new String[] { "COMMAND_ID" }, 2);
            sq.addJoin(join);
            criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0);
            sq.setCriteria(criteria);
            dObj = persistence.get(sq);
            if (!dObj.isEmpty())
                deviceStatus = (String) dObj.getFirstValue("NCMResourceStateHolder", "STATUS");
            else
                deviceStatus = "NA";
        } else {
            deviceStatus = "SNMP";
        }
        details.put("DEVICE_STATUS", deviceStatus);
        if (deviceStatus.equals("READY")) {
            params.request.getParameter("RESOURCEID");
            String resName = (String) dObj.getFirstValue("NCMDevices", "RESOURCENAME");
            String ipAddr = (String) dObj.getFirstValue("IPv4Address", "ADDRESS");
            Long vendorId = (Long) dObj.getFirstValue("NCMVendor", "VENDORID");
            String vendorName = (String) dObj.getFirstValue("NCMVendor", "VENDORNAME");
            Iterator i = dObj.getRows("NCMShowCommands");
            ArrayList commList = new ArrayList();
            while (i.hasNext()) {
                Row showCommRow = (Row) i.next();
                String commandAlias = (String) showCommRow.get("COMMAND_ALIAS");
                String showCommand = (String) showCommRow.get("SHOW_COMMAND");
                commList.add(showCommand);
            }
            details.put("CommamndList", commList);
        } else {
            String msg = "";
            if (deviceStatus.equals("NOTREADY"))  //NO I18N
                msg = NmsUtil.GetString("jsp.deviceprop.ShowCommandsView.Credentials");//NO I18N
            else if (deviceStatus.equals("DISABLED"))  //NO I18N
                msg = NmsUtil.GetString("jsp.deviceprop.ShowCommandsView.DeviceDisabled");//NO I18N
            else if (deviceStatus.equals("SNMP"))  //NO I18N
                msg = NmsUtil.GetString("jsp.deviceprop.ShowCommandsView.ShowCommands");//NO I18N
            else if (deviceStatus.equals("NA"))  //NO I18N
                msg = NmsUtil.GetString("jsp.deviceprop.ShowCommandsView.Show");//NO I18N
            details.put("Status", msg);
        }
        return details;
    }

    /**
     * Export show command output as a downloadable file
     */
    public void exportShowCommandOutput(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        exportShowCommand(params);
    }

    public void exportShowCommand(ApiRequestParams params) throws Exception {
        Long resId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        String command = params.request.getParameter("COMMAND");

        //Invoke the show commands
        String result = ShowCommandUtil.getInstance().executeShowCommand(resId, command);
        result = result.trim();
        System.currentTimeMillis();
        String resName = NCMClientUtil.getInstance().getResourceName(resId);
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH-mm-ss");
        String timeFormat = timeFormatter.format(today);
        String file_on_server = resName + "_" + command.replaceAll(" ", "_") + "_" + timeFormat + ".txt";
        OutputStream outStream = null;
        DataInputStream in = null;
        int length = 0;
        try {
            final int BUFSIZE = 4096;
            outStream = params.response.getOutputStream();
            if (outStream == null && (NmsUtil.isMSPEdition || NmsUtil.isRMMEdition)) {
                Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                params.resp.sendMapResponse(params,rep);
                return;
            }
            params.response.setContentType("text/html; charset=UTF-8"); //NO I18N
            params.response.setContentLength(result.getBytes().length);
            params.response.setHeader("Content-Disposition", "attachment; filename=\"" + file_on_server + "\"");//NO I18N
            byte[] byteBuffer = new byte[BUFSIZE];

            in = new DataInputStream(new ByteArrayInputStream(result.getBytes()));

            //Read and write from the input stream to the server output stream until ends.
            while ((in != null) && ((length = in.read(byteBuffer)) != -1)) {
                outStream.write(byteBuffer, 0, length);
            }
            in.close();
            outStream.flush();
            outStream.close();
        } catch (Exception ee) {
            LOGGER.finest("Unable to download the show command output file" + ee);
        } finally {
            if (in != null) {
                in.close();
            }
            if (outStream != null) {
                outStream.flush();
                outStream.close();
            }
        }
    }

	/*
	 * REST endpoints for device inventory: compliance conflict listings, EOL marking,
	 * resource lists, configuration contents, and drafts/versions lookups.
	 */

    public void configConflicts(final ApiRequestParams params, HttpServletRequest req,
        HttpServletResponse res) throws Exception {
        final String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;

        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),
                params.userId);
        } else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(
                params.userId);
            resArray = new long[map.keySet().size()];

            int i = 0;
            for (Object l: map.keySet()) {
                resArray[i++] = (Long)l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
            .configConflictDetails(params, resArray, true));
    }

    public void configNoConflicts(final ApiRequestParams params, HttpServletRequest req,
        HttpServletResponse res) throws Exception {
        final String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;

        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),
                params.userId);
        } else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(
                params.userId);
            resArray = new long[map.keySet().size()];
            int i = 0;
            for (Object l: map.keySet()) {
                resArray[i++] = (Long)l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
            .configConflictDetails(params, resArray, false));
    }

    public void configNotBackedUp(final ApiRequestParams params, HttpServletRequest req,
        HttpServletResponse res) throws Exception {
        final String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;

        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),
                params.userId);
        } else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(
                params.userId);
            resArray = new long[map.keySet().size()];
            int i = 0;
            for (Object l: map.keySet()) {
                resArray[i++] = (Long)l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
            .configConflictDetails(params, resArray, null));
    }

    public void markEOL(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, markEOL(params));
    }

    public Map markEOL(ApiRequestParams params) throws Exception{
        final HashMap result = new HashMap();
        String pushedToDESupport = "DATANOTSENT";
        boolean successfullySentMail = false;
        boolean isSuccess = true;
        String msgKey = null;

        final String rid = params.request.getParameter("RESOURCEID");
        final String type = params.request.getParameter("DISPLAYTYPE").trim();
        final String model = params.request.getParameter("MODEL").trim();
        final String series = params.request.getParameter("SERIES").trim();

        final boolean homePage = ReportUtil.isHomeForNotEOLView; //If the request has come from home page
        LOGGER.finest("has been called from home page- " + homePage);

        final String userEmailAddress = DownloadRequestUtil.getInstance().getEmailAddress(params.csUId);
        final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            if (!RESTApiQueryUtil.getInstance().isResourceAccessRestricted(new Long(rid), Long.valueOf(params.csUId))) {
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
                sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
                Criteria criteria1 = new Criteria(new Column("NCMDeviceNotEOL",
                    "RESOURCEID"), new Long(rid), 0);

                sq.setCriteria(criteria1);
                DataObject tempDobj = persistence.get(sq);
                Row deviceStatusRow = tempDobj.getFirstRow("NCMDeviceNotEOL");
                final String deviceStatus =  (String)deviceStatusRow.get("EOLOPERATIONSTATUS");
                if ("DATANOTSENT".equalsIgnoreCase(deviceStatus)) {

                    try {
                        final ArrayList toMailList = new ArrayList();
                        toMailList.add("product-support@vendor.example");
                        final ArrayList ccMailList = new ArrayList();
                        ccMailList.add(userEmailAddress);
                        final StringBuffer message = new StringBuffer();
                        message.append("EOL Data <br> <br>").append("Personality--" + IAMEncoder.encodeHTML(type) +
                                "<br> Series--" + IAMEncoder.encodeHTML(series) +
                                "<br>Model--" + IAMEncoder.encodeHTML(model) +
                                "<br>Email-id-- " + userEmailAddress +
                                "<br> <br> <br>Network ConfigManager Team");
                        NmsUtil.GetString("ncm.mid.EolDataSubmittedByUser");
                        int senderId = 1;
                        String fromMailID = null;
                        if (NmsUtil.mailServerDetailsHash != null && NmsUtil.mailServerDetailsHash.get(1) != null) {
                            fromMailID = (String)((Properties) NmsUtil.mailServerDetailsHash.get(new Integer(senderId))).get("fromemailid");
                        }
                        if (fromMailID == null || "".equals(fromMailID)) {
                            fromMailID = "product-support@vendor.example";
                        }
                        final EmailReportUtil emailUtil = EmailReportUtil.getInstance();
                        emailUtil.sendEmail(fromMailID, toMailList, ccMailList, "Device EOL Data", message.toString(), null);
                        msgKey = NmsUtil.GetString("ncm.mid.SuccessfullyMarkedAsEOL");
                        pushedToDESupport = "DATASENT";
                        successfullySentMail = true;
                    } catch (Exception ee) {
                        LOGGER.log(Level.SEVERE, "Exception while sending EOL data to the DE Team",ee);
                        pushedToDESupport = "DATANOTSENT";
                        successfullySentMail = false;
                        msgKey = NmsUtil.GetString("ncm.mid.ErrorSuccessfullyMarkedAsEOL");
                        isSuccess = false;
                    }
                    try {

                        if (successfullySentMail) {
                            sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
                            criteria1 = new Criteria(new Column("NCMDeviceNotEOL",
                                "RESOURCEID"), new Long(rid), 0);
                            sq.setCriteria(criteria1);

                            tempDobj = persistence.get(sq);
                            if (tempDobj != null) {
                                final Row noteolrow = tempDobj.getFirstRow("NCMDeviceNotEOL");
                                noteolrow.set("EOLOPERATIONSTATUS", pushedToDESupport);
                                tempDobj.updateRow(noteolrow);
                                persistence.update(tempDobj);
                            }

                            //When marking other resources of the same series_model-type as EOL

                            //Based on series,model and type , all other resources( belonging to same series_model-type) have to be fetched

                            SelectQuery sq1 = new SelectQueryImpl(new Table("NCMResource"));
                            sq1.addSelectColumn(new Column("NCMResource", "*"));
                            sq1.addSelectColumn(new Column("NCMDevices", "*"));
                            Join join = new Join("NCMResource", "NCMDevices",
                                new String[] { "RESOURCEID" },
                                new String[] { "RESOURCEID" }, 2);
                            sq1.addJoin(join);

                            Criteria criteria2 = new Criteria(new Column("NCMResource",
                                "SERIES"), series, 0);
                            Criteria criteria3 = new Criteria(new Column("NCMResource",
                                "MODEL"), model, 0);
                            Criteria seriesModelCri = criteria2.and(criteria3);

                            DataObject dobj = persistence.get(sq1);
                            Iterator itr = dobj.getRows("NCMResource", seriesModelCri);
                            sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
                            sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
                            DataObject noteolDO = persistence.get(sq);

                            while (itr.hasNext()) {
                                final Row idRow = (Row) itr.next();
                                final long resourceId1 = ((Long) idRow.get("RESOURCEID")).longValue();

                                Criteria idCriteria = new Criteria(new Column("NCMDevices",
                                    "RESOURCEID"), new Long(resourceId1), 0);
                                Criteria displayTypeCri = new Criteria(new Column("NCMDevices",
                                    "DISPLAYTYPE"), type, 0);

                                Criteria finalRresourcesCri = idCriteria.and(displayTypeCri);
                                Iterator itr1 = dobj.getRows("NCMDevices", finalRresourcesCri);
                                while (itr1.hasNext()) {
                                    final Row seriesModelTypeRow = (Row) itr1.next();
                                    final long resourceId = ((Long) seriesModelTypeRow
                                        .get("RESOURCEID")).longValue();

                                    //marking the resource as eol , in case it is not marked as EOL
                                    Criteria noteolridCri = new Criteria(new Column(
                                        "NCMDeviceNotEOL", "RESOURCEID"), new Long(resourceId),
                                        0);
                                    Row notEOLRow = noteolDO.getRow("NCMDeviceNotEOL", noteolridCri);
                                    if (notEOLRow != null) {
                                        notEOLRow.set("EOLOPERATIONSTATUS", pushedToDESupport);
                                        noteolDO.updateRow(notEOLRow);
                                        persistence.update(noteolDO);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.finest("Exception while marking the local resource as EOL"+e);
                    }

                } else {
                    {
                        msgKey = NmsUtil.GetString("ncm.mid.SuccessfullyMarkedAsEOL");
                        deviceStatusRow.set("EOLOPERATIONSTATUS", "DATANOTSENT");
                        tempDobj.updateRow(deviceStatusRow);
                        persistence.update(tempDobj);

                        SelectQuery sq1 = new SelectQueryImpl(new Table("NCMResource"));
                        sq1.addSelectColumn(new Column("NCMResource", "*"));
                        sq1.addSelectColumn(new Column("NCMDevices", "*"));
                        Join join = new Join("NCMResource", "NCMDevices",
                            new String[] { "RESOURCEID" },
                            new String[] { "RESOURCEID" }, 2);
                        sq1.addJoin(join);

                        Criteria criteria2 = new Criteria(new Column("NCMResource",
                            "SERIES"), series, 0);
                        Criteria criteria3 = new Criteria(new Column("NCMResource",
                            "MODEL"), model, 0);
                        Criteria seriesModelCri = criteria2.and(criteria3);

                        DataObject dobj = persistence.get(sq1);
                        Iterator itr = dobj.getRows("NCMResource", seriesModelCri);
                        sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
                        sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
                        DataObject noteolDO = persistence.get(sq);

                        while (itr.hasNext()) {
                            final Row idRow = (Row) itr.next();
                            final long resourceId1 = ((Long) idRow.get("RESOURCEID")).longValue();
                            Criteria idCriteria = new Criteria(new Column("NCMDevices",
                                "RESOURCEID"), new Long(resourceId1), 0);
                            Criteria displayTypeCri = new Criteria(new Column("NCMDevices",
                                "DISPLAYTYPE"), type, 0);

                            Criteria finalRresourcesCri = idCriteria.and(displayTypeCri);
                            Iterator itr1 = dobj.getRows("NCMDevices", finalRresourcesCri);
                            while (itr1.hasNext()) {
                                final Row seriesModelTypeRow = (Row) itr1.next();
                                final long resourceId = ((Long) seriesModelTypeRow
                                    .get("RESOURCEID")).longValue();
                                //resetting the EOL status of the resource
                                Criteria noteolridCri = new Criteria(new Column("NCMDeviceNotEOL",
                                    "RESOURCEID"), new Long(resourceId), 0);
                                Row notEOLRow = noteolDO.getRow("NCMDeviceNotEOL", noteolridCri);
                                if (notEOLRow != null) {
                                    notEOLRow.set("EOLOPERATIONSTATUS", "DATANOTSENT");
                                    noteolDO.updateRow(notEOLRow);
                                    persistence.update(noteolDO);
                                }
                            }
                        }
                    }
                }
            } else {
                return NCMUserMgmtUtil.getInstance().getUnauthorizedError();
            }
        } catch (Exception ee) {
            LOGGER.finest("Exception while UNmarking the local resource as EOL"+ee);
            msgKey = NmsUtil.GetString("ncm.mid.ErrorSuccessfullyMarkedAsEOL");
            isSuccess = false;
        }
        result.put("isSuccess", isSuccess);
        result.put("statusMsg", msgKey);
        return result;
    }

    public void getResources(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, availableResourcesForUser(params.userId));
    }

    public HashMap availableResourcesForUser(final Long loginID) throws Exception {
        final HashMap map = new HashMap();
        final ArrayList list = new ArrayList();
        final SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
        final Criteria criteria = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(loginID);
        sq.setCriteria(criteria);
        final DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);

        Row resRow = null;
        Iterator itr = dobj.getRows("NCMDevices");
        while (itr.hasNext()) {
            final HashMap tMap = new HashMap();
            resRow = (Row)itr.next();
            final Long resId = (Long)resRow.get("RESOURCEID");
            tMap.put("RESOURCEID", resId);
            tMap.put("RESOURCENAME", resRow.get("RESOURCENAME"));
            list.add(tMap);
        }
        map.put("RESOURCES", list);
        return map;
    }

    public void getConfigContents(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, contentsforResource(params));
    }

    public HashMap contentsforResource(final ApiRequestParams params) throws Exception {
        final HashMap map = new HashMap();
        final Long resId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        final String fileType = params.request.getParameter("FileType");
        if (fileType.equals("Startup") || fileType.equals("Running")) {
            map.putAll(getAvailableVersions(resId, fileType));
        } else if(fileType.equals("Draft")) {
            map.putAll(getAvailableDrafts(resId));
        }
        return map;
    }

    public HashMap getAvailableDrafts(final Long resourceId) throws Exception {
        final HashMap map = new HashMap();
        final ArrayList list = new ArrayList();
        final SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMDraft"));
        sq.addSelectColumn(new Column("NCMDraft", "*"));
        sq.addSortColumn(new SortColumn(new Column("NCMDraft", "DRAFT_ID"), false));
        final Join join = new Join("NCMDraft", "NCMResourceDraft", new String[] { "DRAFT_ID" }, new String[] { "DRAFT_ID" }, 2);
        sq.addJoin(join);
        final Criteria cri = new Criteria(new Column("NCMResourceDraft", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(cri);
        LOGGER.log(Level.FINE, "sq is:" + sq);

        final DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
        LOGGER.log(Level.FINE, "Dobj is:" + dobj);

        Iterator itr = null;
        Row row = null;
        HashMap tMap = null;
        long draftId = -1L;
        try {
            itr = dobj.getRows("NCMDraft");
            while (itr.hasNext()) {
                row = (Row) itr.next();
                tMap = new HashMap();
                draftId = (Long) row.get("DRAFT_ID");

                tMap.put("DRAFT_ID", draftId);
                tMap.put("DRAFT_NAME", row.get("DRAFT_NAME"));
                tMap.put("IS_BASELINE", false);
                tMap.put("CHANGED_BY", "NA");
                tMap.put("TIMESTAMP", "NA");
                tMap.put("ANNOTATION", row.get("ANNOTATION"));

                list.add(tMap);
            }
            map.put("DRAFTS", list);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        return map;
    }

    public HashMap getAvailableVersions(final Long resourceId, final String fileType) throws Exception {
        final SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
        sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        sq.addSelectColumn(new Column("NCMVersion", "CHANGED_BY"));
        sq.addSelectColumn(new Column("NCMVersion", "TIMESTAMP"));
        sq.addSelectColumn(new Column("NCMVersion", "ANNOTATION"));
        sq.addSelectColumn(new Column("NCMConfigFileBaselineVersion", "LABEL_ID"));
        sq.addSortColumn(new SortColumn(new Column("NCMVersion", "VERSION_NO"), false));

        Join join = new Join("NCMResourceConfigFile", "NCMConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2);
        sq.addJoin(join);
        join = new Join("NCMConfigFile", "NCMConfigFileVersion", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2);
        sq.addJoin(join);
        join = new Join("NCMConfigFileVersion", "NCMVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 2);
        sq.addJoin(join);
        // outer join so that versions without a baseline label are kept
        join = new Join("NCMVersion", "NCMConfigFileBaselineVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 1);
        sq.addJoin(join);

        Criteria cri = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
        cri = cri.and(new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), fileType, 0));
        sq.setCriteria(cri);
        LOGGER.log(Level.FINE, "sq is:" + sq);

        final HashMap map = new HashMap();
        final ArrayList list = new ArrayList();

        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        HashMap tMap = null;
        Long versID = null; Boolean isBaseline = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                tMap = new HashMap();
                versID = ds.getAsLong("VERSION_ID");

                tMap.put("VERSION_ID", versID);
                tMap.put("VERSION_NO", NmsUtil.GetString("jsp.commonstr.Version") + " " + ds.getValue("VERSION_NO"));
                isBaseline = true;
                if (ds.getValue("LABEL_ID") == null) {
                    isBaseline = false;
                }
                tMap.put("IS_BASELINE", isBaseline);
                tMap.put("CHANGED_BY", ds.getValue("CHANGED_BY"));
                tMap.put("TIMESTAMP", ds.getValue("TIMESTAMP"));
                tMap.put("ANNOTATION", ds.getValue("ANNOTATION"));

                list.add(tMap);
            }
            map.put("CONFIGS", list);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return map;
    }

    public void pingTraceRouteResponse(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
        throws Exception {
        params.resp.sendMapResponse(params, pingTraceRouteResponse(params));
    }
    public Map pingTraceRouteResponse(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        String ipaddress = params.request.getParameter("IPADDRESS");
        String osname = System.getProperty("os.name");
        boolean isWindows = osname.toLowerCase().startsWith("windows");
        LOGGER.log(Level.INFO, "Resource to be reached : {0}", ipaddress);
        boolean isSuccess = true;
        if ((ipaddress != null) && (!ipaddress.trim().equals("")) && ipaddress.indexOf(" ") == -1 && !ipaddress.contains("&") && !ipaddress.contains("|") && !ipaddress.contains(";")) {
            if (!IPAddressUtil.isIPv4LiteralAddress(ipaddress) && !IPAddressUtil.isIPv6LiteralAddress(ipaddress)) {
                LOGGER.log(Level.SEVERE, "### Ping operation failed. Invalid IPv4 or Ipv6 Address ###");
                details.put("isSuccess", false);
                details.put("IPADDRESS", ipaddress);
                details.put("COMMAND_RESPONSE", NmsUtil.GetString("ncm.inventory.ping.invalidIP.result"));
                return details;
            }
            String cmdToExecute = params.request.getParameter("COMMAND");
            List<String> command = new ArrayList<String>();
            if (cmdToExecute.equalsIgnoreCase("ping")) {
                if (isWindows) {
                    command.add("ping");
                    command.add("-n");
                    command.add("4");
                    command.add(ipaddress);
                } else {
                    command.add("ping");
                    command.add("-c");
                    command.add("4");
                    command.add(ipaddress);
                }
            }
            // traceRoute runs the system's route tracer (tracert on Windows); without this branch the command
            // stayed empty and every trace ended in the ping error text.
            else if (cmdToExecute.equalsIgnoreCase("traceRoute")) {
                command.add(isWindows ? "tracert" : "traceroute");
                command.add(ipaddress);
            }
            String binDir = NCMServerUtil.SERVER_HOME + File.separator + "bin";
            File binPath = new File(binDir);
            ProcessBuilder processBuilder = new ProcessBuilder(command);
            processBuilder.directory(binPath);
            String output = "";
            String error = "";
            String result = "";
            String str = null;
            BufferedReader brError = null;
            BufferedReader br = null;
            Process process = null;
            try {
                try {
                    process = processBuilder.start();
                    br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    for (str = br.readLine(); str != null; str = br.readLine()) {
                        output = output + str + System.getProperty("line.separator");
                    }
                    brError = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                    for (str = brError.readLine(); str != null; str = brError.readLine()) {
                        error = error + str + System.getProperty("line.separator");
                    }
                    process.waitFor();
                    if (!error.equals("")) {
                        LOGGER.log(Level.SEVERE, "Error occurred while fetching the output of the command");
                        result = error;
                    }
                    if (output.trim().equals("")) {
                        result = NmsUtil.GetString("jsp.inventory.DeviceProperties.pingResultError");
                    }
                    result = output;
                }
                catch (IOException ioExp) {
                    if (cmdToExecute.equalsIgnoreCase("traceRoute")) {
                        result = NmsUtil.GetString("jsp.inventory.DeviceProperties.traceRouteNotFound");
                    } else {
                        result = NmsUtil.GetString("jsp.inventory.DeviceProperties.pingResultError");
                    }
                    isSuccess = false;
                    LOGGER.log(Level.SEVERE, "Exception occurred while executing the command : {0} ", ioExp.getMessage());
                }
                catch (Exception e) {
                    isSuccess = false;
                    LOGGER.log(Level.SEVERE, "Exception occurred while executing the command : {0} ", e.getMessage());
                    result = NmsUtil.GetString("jsp.inventory.DeviceProperties.pingResultError");
                }
            }
            finally {
                RESTApiQueryUtil.getInstance().closeBufferedReader(br);
                RESTApiQueryUtil.getInstance().closeBufferedReader(brError);
            }
            details.put("isSuccess", isSuccess);
            details.put("IPADDRESS", ipaddress);
            details.put("COMMAND_RESPONSE", result);
            return details;
        }
        details.put("statusMsg", NmsUtil.GetString("ncm.inventory.ping.invalidIP.result"));
        details.put("isSuccess", false);
        return details;
    }
    
    public void importDG(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.importDG(params));
    }
    
    public Map importDG(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        String msg = null;
        HashMap map = null;
        boolean isSuccess = false;
        try 
        { 
            String dgName = params.request.getParameter("DEVICE_GROUP_NAME");
            String dgDescr = params.request.getParameter("DG_DESCRIPTION");
            String isGlobalString = params.request.getParameter("GLOBAL_DEVICE_GROUP");
            Boolean isGlobalDG = Boolean.valueOf(isGlobalString);
            String ncmEEDistribute = params.request.getParameter("isDistribute");
            boolean isDistribute = false;
            if(ncmEEDistribute!=null && !"".equals(ncmEEDistribute))
            {
              isDistribute = Boolean.valueOf(ncmEEDistribute);
            }
            details.put("DEVICE_GROUP_NAME",dgName);
            details.put("DG_DESCRIPTION",dgDescr);
            InputStream fileContents = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            if (fileContents == null) { 
                LOGGER.log(Level.SEVERE, "### Device group file import - Imported file is invalid. ###");
                msg = NmsUtil.GetString("ncm.file.operationFailure"); 
                throw new NCMException(msg); 
            }
            map = AddResource.getInstance().validateImportDeviceGroupFile(fileContents, params.userId);
            if (map != null && !map.containsKey("ERROR")) {
                details.put("RESPONSE_MAP",map);
                ArrayList resList = (ArrayList)map.get("RESOURCEIDLIST");
                if(dgName != null && resList.size()>0) {
                    isSuccess = RESTApiQueryUtil.getInstance().addDeviceGroup(dgName, dgDescr, isGlobalDG, resList,params.userId,isDistribute);
                    isSuccess = true;
                    msg = MessageFormat.format(NmsUtil.GetString("ncm.addDeviceGroupSuccess"), IAMEncoder.encodeHTML(dgName));
                }
                else
                {
                    isSuccess = false;
                    msg =  NmsUtil.GetString("ncm.importDeviceGroup.NoAvailableDevice");
                }
            } else if (map != null && map.containsKey("ERROR")) {
                isSuccess = false;
                msg = (String) map.get("ERROR");
            }
        }
        catch(Exception e){
          LOGGER.log(Level.SEVERE, "### Exception in device group file import : ", e);
          msg = msg != null ? msg : NmsUtil.GetString("ncm.importDeviceGroup.Exception");
        }
        finally {
        msg = NmsUtil.GetString("ncm.DGFileImport") + " - " + msg;
        ImportUsersUtil.userAudit(params.csUName, "N/A", params.request.getRemoteAddr(), NmsUtil.GetString("ncm.DGFileImport"), msg);
      }
    details.put("isSuccess", isSuccess);
    details.put("statusMsg", msg);
    return details;
    }
    
    public void getNCMDevicesList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String userId = params.request.getParameter("ncmUserId");
        if (userId == null) {
            userId = "1";
        }
        Map map = RESTApiQueryUtil.getInstance().getNCMDevicesListforUserId(userId);
        params.resp.sendMapResponse(params, map);
    }

    public Long[] getLongArrayWithValidCredRes(Long[] rid) {
        List<Long> validResources = new ArrayList<Long>();
        List invalidResources = NCMPullCredentialsUtil.getInstance().getCredentialNotGivenResources();
        for (int i = 0; i < rid.length; ++i) {
            Long resId = rid[i];
            if (!invalidResources.contains(resId)) {
                validResources.add(resId);
            }
        }
        return (Long[])(Object)validResources.toArray(new Long[validResources.size()]);
    }
    
    public void baseRunningConflict(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;
        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),params.userId);
        }
        else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            resArray = new long[map.keySet().size()];
            int i = 0;
            final Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                final Long l = (Long)iterator.next();
                resArray[i++] = l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().baseRunningConflictDetails(params, resArray, true));
    }
    
    public void baseRunningNoConflict(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String dgId = params.request.getParameter("DG_ID");
        long[] resArray = null;
        if (dgId != null) {
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),params.userId);
        }
        else {
            final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            resArray = new long[map.keySet().size()];
            int i = 0;
            final Iterator iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                final Long l = (Long)iterator.next();
                resArray[i++] = l;
            }
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().baseRunningConflictDetails(params, resArray, false));
    }
    
    public void getDeviceCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        final HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
        final int size = map.size();
        map.clear();
        map.put("count", Integer.valueOf(size));
        params.resp.sendMapResponse(params, map);
    }

    public void deviceSNMPPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        boolean isSuccess = true;
        try {
            Map availableResources = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            map.put("LoginId", params.userId);
            map.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", true);
            RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(map);
            Map snmpProfiles = RESTApiQueryUtil.getInstance().getAllSNMPProfiles();
            String selRes = params.request.getParameter("selectedDevices");
            HashMap<Long, String> selectedResources = new HashMap<Long, String>();
            if (selRes != null) {
                List<Long> selectedDevices = RESTApiQueryUtil.getInstance().getAsLongList(selRes);
                if (selectedDevices != null && selectedDevices.size() > 0) {
                    for (Long resID : selectedDevices) {
                        selectedResources.put(resID, (String) availableResources.get(resID));
                        availableResources.remove(resID);
                    }
                }
            }
            map.put("Resources", availableResources);
            map.put("SelectedResources", selectedResources);
            map.put("Profiles", snmpProfiles);
        }
        catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        map.put("isSuccess", isSuccess);
        params.resp.sendMapResponse(params, map);
    }
    
    public void updateSNMPMapping(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap<String, Object> map = new HashMap<String, Object>();
        boolean isSuccess = true;
        try {
            boolean isDGSelected = Boolean.parseBoolean(params.request.getParameter("isDGSelected"));
            long[] resArray = null;
            if (isDGSelected) {
                long dgId = Long.parseLong(params.request.getParameter("selectedDG"));
                resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId),params.userId); 
            }
            else {
                String selectedDevicesStr = params.request.getParameter("selectedDevices");
                resArray = RESTApiQueryUtil.getInstance().getAslongArray(selectedDevicesStr);
            }
            long selectedProfile = Long.parseLong(params.request.getParameter("selectedProfile"));
            if(RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resArray,Long.valueOf(params.csUId)))
            {
            	NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                return;
            }
            isSuccess = RESTApiQueryUtil.getInstance().updateDeviceSNMPMapping(resArray, selectedProfile);
        }
        catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        map.put("isSuccess", isSuccess);
        params.resp.sendMapResponse(params, map);
    }
    
    public void updateNCMInterfaceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long resourceId = Long.valueOf(params.request.getParameter("resourceId"));
        params.resp.sendMapResponse(params, this.updateNCMInterfaceDetails(resourceId));
    }
    
    public static Map updateNCMInterfaceDetails(Long resourceId) {
        return updateNCMInterfaceDetails(resourceId, null, null, false);
    }
    
    public static Map updateNCMInterfaceDetails(Long resourceId, String protocol, String personality, boolean fromBackup) {
        HashMap resultMap = new HashMap();
        try {
            boolean isSuccess = true;
            String statusMsg = NmsUtil.GetString("ncm.interface.discovery.success");
            boolean updateIntf = true;
            if (NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId)) {
                try
                {
                  NCMDeviceRESTUtil.getInstance().populateInterfaceDetails(resourceId);
                  updateIntf = false;
                }
                catch(Exception e)
                {
                  LOGGER.log(Level.SEVERE, "@@@ Exception while discovering interface details @@@", e);
                }
            }
            if(updateIntf) { // if not updated by rest api
              String profileName = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
              if (profileName != null) {
                  profileName = profileName.substring(5);
                  String ipAddress = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
                  NCMInterfaceDetails timerTask = new NCMInterfaceDetails(ipAddress, profileName, resourceId, fromBackup);
                  NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 100L, TimeUnit.MILLISECONDS);
              }
              else {
                  LOGGER.log(Level.SEVERE, "@@@ Updating interfaces by commands for " + resourceId + " as there is no SNMP Mapping @@@");
                  boolean interfaceUpdated = NCMInterfaceDetails.addInterfaceDetailsUsingCommand(resourceId, protocol, personality, fromBackup);
                  if (!interfaceUpdated) {
                      isSuccess = false;
                      statusMsg = NmsUtil.GetString("ncm.interface.discovery.noProfile");
                  }
                  else
                  {
                	  LOGGER.log(Level.SEVERE, "@@@ Successfully updated interface for "+resourceId);
                	  InventoryRESTApiModule.modifyIntfVlanLastUpdatedTime(resourceId, "INTERFACE", interfaceUpdated);
                  }
                  if(fromBackup) {
                    NCMInterfaceDetails.updateCiscoInventory(resourceId, personality);
                  }
              }
            }
            resultMap.put("isSuccess", isSuccess);
            resultMap.put("statusMsg", statusMsg);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception while discovering Interfaces : ", e);
        }
        return resultMap;
    }
    
    public void discoverVlanDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long resourceId = Long.valueOf(params.request.getParameter("resourceId"));
        params.resp.sendMapResponse(params, this.discoverVlanDetails(resourceId));
    }
    
    public static Map discoverVlanDetails(Long resourceId) {
        HashMap resultMap = new HashMap();
        boolean isSuccess = true;
        try {
            String statusMsg = NmsUtil.GetString("ncm.vlan.discovery.success");
            String profileName = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
            if (profileName != null) {
                profileName = profileName.substring(5);
                String vendorName = NCMVlanDiscoveryServer.getInstance().getVendorForResource(resourceId);
                if (vendorName != null) {
                    NCMVlanDiscoveryServer.getInstance().startVlanDiscovery(resourceId, vendorName, profileName);
                }
                else {
                    LOGGER.log(Level.SEVERE, "@@@ VLAN Discovery can't be initiated. Vendor name is null");
                }
            }
            else {
                LOGGER.log(Level.SEVERE, "@@@ Vlan details cannot be updated for resource " + resourceId + " as there is no SNMP Mapping @@@");
                isSuccess = false;
                statusMsg = NmsUtil.GetString("ncm.vlan.discovery.noProfile");
            }
            resultMap.put("isSuccess", isSuccess);
            resultMap.put("statusMsg", statusMsg);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception while discovering VLAN : ", e);
        }
        return resultMap;
    }
    
    public void getDevVlanDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        long resId = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params, this.getVlanDetails(resId, params));
    }
    
    public Map getVlanDetails(Long resId, ApiRequestParams params) throws DataAccessException {
        final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        final SelectQuery sq = (SelectQuery)new SelectQueryImpl(new Table("NCMVlanDetails"));
        sq.addJoin(new Join("NCMVlanDetails", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
        final Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), (Object)resId, 0);
        sq.setCriteria(criteria);
        final RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        final JQGridRequestParams jqParams = (JQGridRequestParams)params;
        final Map<String, Object> ruleMap = new HashMap<String, Object>();
        ruleMap.put("page",jqParams.ctx.pageNumber);
        List ruleList = new ArrayList();
        try {
            conn = relapi.getConnection();
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMVlanDetails", "VLANID"), conn, jqParams, ruleMap, new Column("NCMVlanDetails", "VLANINDEX"), true);
            sq.addSelectColumn(new Column("NCMVlanDetails", "*"));
            DataObject intfDO = persistence.get(sq);
            if (intfDO != null) {
                Row intdet = null;
                for (Iterator intfItr = intfDO.getRows("NCMVlanDetails"); intfItr.hasNext(); ) {
                    List rowData = new ArrayList();
                    HashMap intfdetails = new HashMap();
                    intdet = (Row) intfItr.next();
                    intfdetails.put("id", intdet.get("VLANID"));
                    rowData.add(intdet.get("VLANID"));
                    rowData.add((String)intdet.get("VLANNAME"));
                    rowData.add(intdet.get("VLANINDEX"));
                    rowData.add((String) intdet.get("VLANSTATUS"));
                    intfdetails.put("cell", rowData);
                    ruleList.add(intfdetails);
                }
                ruleMap.put("rows", ruleList);
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception is:",e);
            return (Map)ruleMap;
        }
        finally {
            NCMServerUtil.closeConnection(conn);
        }
        return (Map)ruleMap;
    }
    /**
     * Records when the interface or VLAN data of a device last changed and whether that change
     * succeeded. type is used as a column prefix, so it must yield existing columns such as
     * INTERFACELASTCHANGE/INTERFACESTATUS or VLANLASTCHANGE/VLANSTATUS. Errors are logged and not
     * rethrown.
     */
    public static void modifyIntfVlanLastUpdatedTime(Long resourceID, String type, boolean isSuccess) throws Exception {
                try {
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                DataObject dobj = persistence.constructDataObject();
                SelectQuery sq = new SelectQueryImpl(new Table("NCMIntfVlanTimeDetails"));
                sq.addSelectColumn(new Column("NCMIntfVlanTimeDetails", "*"));
                Criteria criteria1 = new Criteria(new Column("NCMIntfVlanTimeDetails", "RESOURCEID"), resourceID, QueryConstants.EQUAL);
                sq.setCriteria(criteria1);
                dobj = persistence.get(sq);
                    Row row = null;
                    String status = isSuccess? "SUCCESS" : "FAILURE";
                    Timestamp timestamp = new Timestamp(new Date().getTime());
                    // The first call for a resource inserts its row; later calls overwrite only
                    // the two columns for this type, leaving the other type's values in place.
                    if(dobj.isEmpty()) {
                        row = new Row("NCMIntfVlanTimeDetails");
                        row.set("RESOURCEID", resourceID);
                        row.set(type + "LASTCHANGE", timestamp);
                        row.set(type + "STATUS", status);
                        dobj.addRow(row);
                    } else {
                        row = dobj.getFirstRow("NCMIntfVlanTimeDetails");
                        row.set(type + "LASTCHANGE", timestamp);
                        row.set(type + "STATUS", status);
                        dobj.updateRow(row);
                    }
                    persistence.update(dobj);
                }catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while updating lastmodified time of interface/vlan", e);
                }
    }
    /**
     * Returns formatted last-change times for interfaces and VLANs of one resource, with "NA" for
     * a type never recorded. An unknown resource or a bad resourceId yields an empty map rather
     * than an error.
     */
    public void getIntfVlanLastChangeDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap result = new HashMap();
                try {
                    // A missing or non-numeric resourceId throws here and is caught below, so the
                    // response is still sent.
                    Long resId = Long.valueOf(params.request.getParameter("resourceId"));
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                SelectQuery sq = new SelectQueryImpl(new Table("NCMIntfVlanTimeDetails"));
                sq.addSelectColumn(new Column("NCMIntfVlanTimeDetails", "*"));
                Criteria criteria = new Criteria(new Column("NCMIntfVlanTimeDetails", "RESOURCEID"), resId, QueryConstants.EQUAL);
                sq.setCriteria(criteria);
                    DataObject dObj = persistence.get(sq);
                    if(!dObj.isEmpty()) {
                        Timestamp interfaceLastChange = (Timestamp) dObj.getFirstValue("NCMIntfVlanTimeDetails", "INTERFACELASTCHANGE");
                        Timestamp vlanLastChange = (Timestamp) dObj.getFirstValue("NCMIntfVlanTimeDetails", "VLANLASTCHANGE");
                        result.put("intfLastUpdate", interfaceLastChange == null ? "NA" : NCMClientUtil.getInstance().getFormatedDateString(interfaceLastChange.getTime()));
                        result.put("vlanLastUpdate", vlanLastChange == null ? "NA" : NCMClientUtil.getInstance().getFormatedDateString(vlanLastChange.getTime()));
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while getting last modified time details for Interface/Vlan ", e);
                }
        params.resp.sendMapResponse(params, result);
    }

    /**
     * Resolves the device template and vendor shared by the requested IP addresses, trying
     * built-in sysoids, then custom sysoids, then the vendor recorded for the device itself.
     */
    public void getTemplateDetailsForDevice(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)
            throws Exception {
        Map result = new HashMap();
        HashSet vendorSet = new HashSet();
        HashSet templateSet = new HashSet();
        try {
            ArrayList processedList = new ArrayList();
                    String[] ipArray = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("ipAddress"));
            List ipList = new ArrayList(Arrays.asList(RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("ipAddress"))));
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;
                    conn = relapi.getConnection();
            try {
                        boolean isMssql = PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL");
                // On databases other than MSSQL the addresses are bound as one SQL array; MSSQL
                // gets one placeholder per address instead, so no array is created there.
                Array criteria = !isMssql ? conn.createArrayOf("varchar", ipArray) : null;
                String queryString = new String(
                        "SELECT tObj.IPADDRESS,tempObj.DISPLAYNAME,vObj.VENDORNAME from TopoObject tObj INNER JOIN SnmpNode snObj on tObj.NAME=snObj.NAME INNER JOIN NCMDeviceSysoid sysObj on snObj.SYSOID=sysObj.SYSOID INNER JOIN NCMDeviceTemplate tempObj on sysObj.DEVICETEMPLATEID = tempObj.DEVICETEMPLATEID INNER JOIN NCMVendordevice venObj on tempObj.DEVICETEMPLATEID = venObj.DEVICETEMPLATEID INNER JOIN NCMVendor vObj on venObj.VENDORID=vObj.VENDORID WHERE IPADDRESS ?");
                        // The trailing "?" after IPADDRESS is expanded for the database in use,
                        // with ipArray.length used as the count of values.
                        queryString = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryString, ipArray.length, isMssql);
                stmt = conn.prepareStatement(queryString);
                        if (!isMssql) {
                            stmt.setArray(1, criteria);
                } else {
                            RESTApiQueryUtil.getInstance().setValues(stmt, Arrays.asList(ipArray));
                        }
                        rs = stmt.executeQuery();
                while (rs.next()) {
                    processedList.add(rs.getString(1));
                    templateSet.add(rs.getString(2));
                    vendorSet.add(rs.getString(3));
                }
                // Addresses matched by the built-in sysoid table are dropped here, so the next
                // query against CustDeviceSysoid only has to account for those still unresolved.
                ipList.removeAll(processedList);
                RESTApiQueryUtil.getInstance().closeResultSet(rs);
                RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
                // The custom sysoid query runs only when the built-in table left some addresses
                // unmatched.
                if (ipList.size() > 0) {
                    processedList.clear();
                            queryString = new String(
                                    "SELECT tObj.IPADDRESS,tempObj.DISPLAYNAME,vObj.VENDORNAME from TopoObject tObj INNER JOIN SnmpNode snObj on tObj.NAME=snObj.NAME INNER JOIN CustDeviceSysoid sysObj on snObj.SYSOID=sysObj.SYSOID INNER JOIN NCMDeviceTemplate tempObj on sysObj.DEVICETEMPLATEID = tempObj.DEVICETEMPLATEID INNER JOIN NCMVendordevice venObj on tempObj.DEVICETEMPLATEID = venObj.DEVICETEMPLATEID INNER JOIN NCMVendor vObj on venObj.VENDORID=vObj.VENDORID WHERE IPADDRESS ?");
                            queryString = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryString, ipArray.length, isMssql);
                    stmt = conn.prepareStatement(queryString);
                            if (!isMssql) {
                                stmt.setArray(1, criteria);
                    } else {
                                RESTApiQueryUtil.getInstance().setValues(stmt, Arrays.asList(ipArray));
                    }
                            rs = stmt.executeQuery();
                    while (rs.next()) {
                        processedList.add(rs.getString(1));
                        templateSet.add(rs.getString(2));
                        vendorSet.add(rs.getString(3));
                    }
                    ipList.removeAll(processedList);
                    RESTApiQueryUtil.getInstance().closeResultSet(rs);
                    RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
                }
                // The vendor-only lookup runs only while some addresses are still unmatched and
                // the matched addresses share at most one template, since with two or more
                // templates no single template or vendor can be returned anyway.
                if (ipList.size() > 0 && templateSet.size() <= 1) {
                    processedList.clear();
                            // ipArray is rebuilt from the leftover addresses so the MSSQL
                            // placeholders and values cover only them; on other databases the
                            // array bound below is still the one built from the full request list.
                            ipArray = RESTApiQueryUtil.getInstance().getAsStringArray(ipList.toString());
                            queryString = new String(
                                    "select vdObj.NAME,tObj.IPADDRESS from TopoObject tObj INNER JOIN OpManagerObject opmObj on tObj.NAME=opmObj.NAME INNER JOIN VendorDetails vdObj on opmObj.VENDORID= vdObj.VENDORID INNER JOIN NCMVendor venObj on vdObj.NAME=venObj.VENDORNAME WHERE IPADDRESS ?");
                            queryString = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryString, ipArray.length, isMssql);
                    stmt = conn.prepareStatement(queryString);
                            if (!isMssql) {
                                stmt.setArray(1, criteria);
                    } else {
                                RESTApiQueryUtil.getInstance().setValues(stmt, Arrays.asList(ipArray));
                    }
                            rs = stmt.executeQuery();
                    while (rs.next()) {
                        vendorSet.add(rs.getString(1));
                        processedList.add(rs.getString(2));
                    }
                    ipList.removeAll(processedList);
                    RESTApiQueryUtil.getInstance().closeResultSet(rs);
                    RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
                }
                // A vendor and template are returned only when every requested address was matched
                // and all of them agree on exactly one template and one vendor; otherwise the
                // response map stays empty or holds the vendor alone.
                if (ipList.size() <= 0 && templateSet.size() == 1 && vendorSet.size() == 1) {
                    // HashSet.toString of a one-element set gives "[value]", so the substring
                    // strips the brackets; for example "[Cisco]" becomes "Cisco".
                    String template = templateSet.toString();
                    String vendor = vendorSet.toString();
                    result.put("VENDOR", vendor.substring(1, vendor.length() - 1));
                    result.put("DEVICETEMPLATE", template.substring(1, template.length() - 1));
                } else if (ipList.size() <= 0 && vendorSet.size() == 1) {
                    String vendor = vendorSet.toString();
                    result.put("VENDOR", vendor.substring(1, vendor.length() - 1));
                }
            } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "@@@ Exception while executing query in getTemplateDetailsForDevice : ", e);
            } finally {
                        RESTApiQueryUtil.getInstance().closeResultSet(rs);
                        RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
                        // The connection is closed here on every path, including when a query
                        // fails partway.
                        NCMServerUtil.closeConnection(conn);
            }
        } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "@@@ Exception while fetching templateDetails for device : ", e);
        }        
        params.resp.sendMapResponse(params, result);
    }
    /**
     * Lists network devices (switches, routers, wireless, firewalls, load balancers, unknown and
     * their child categories) that are nodes but whose addresses are not already in the inventory.
     */
    public void getNcmNonInventoryDevicesFromOpm(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        ArrayList list = new ArrayList();
        Connection conn = null;
                try {
                    RelationalAPI relapi = RelationalAPI.getInstance();
                    ResultSet rs = null; 
        PreparedStatement stmt = null;
                    conn = relapi.getConnection();
                    List<String> ipAddressesInNCM = RESTApiQueryUtil.getInstance().getAllIpAddresses();
            boolean isMssql = PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL");
                    // The array is built before the emptiness check below, so getAllIpAddresses
                    // must not return null here.
                    Array criteria = !isMssql ? conn.createArrayOf("varchar", ipAddressesInNCM.toArray()) : null;
                    String queryString ="";
                    // With no known addresses the NOT filter is omitted entirely, so every
                    // matching device is returned and no value is bound.
                    if(ipAddressesInNCM != null && !ipAddressesInNCM.isEmpty()){
                        queryString = "SELECT IPAddress,DISPLAYNAME,TYPE,CATEGORY FROM TOPOObject INNER JOIN OpManagerObject opm ON TOPOObject.NAME=opm.NAME INNER JOIN ManagedObject mo ON mo.NAME=TOPOObject.NAME where NOT IpAddress ? and (opm.CATEGORY IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer') OR opm.CATEGORY IN (select def.CATEGORYNAME from ParentCategory pcat INNER  JOIN CategoryDefinition def ON def.CATEGORYID=pcat.CATEGORYID AND pcat.PARENTNAME IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer'))) and TOPOObject.ISNODE = 'true'";
                        queryString = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(queryString, ipAddressesInNCM.size(),isMssql);
                    }
                    else{
                        queryString = "SELECT IPAddress,DISPLAYNAME,TYPE,CATEGORY FROM TopoObject INNER JOIN OpManagerObject opm ON TopoObject.NAME=opm.NAME INNER JOIN ManagedObject mo ON mo.NAME=TopoObject.NAME where (opm.CATEGORY IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer') OR opm.CATEGORY IN (select def.CATEGORYNAME from ParentCategory pcat INNER  JOIN CategoryDefinition def ON def.CATEGORYID=pcat.CATEGORYID AND pcat.PARENTNAME IN ('Switch','Router','Wireless','Firewall', 'Unknown','LoadBalancer'))) and TopoObject.ISNODE = 'true'";
                    }
            try{
        stmt = conn.prepareStatement(queryString);
                    if(!isMssql){
                if (ipAddressesInNCM != null && !ipAddressesInNCM.isEmpty()) {
                    stmt.setArray(1, criteria);
                }
                    }
                    else {
                        // On MSSQL the values are bound even when the list is empty; the query
                        // then has no placeholders to fill.
                        RESTApiQueryUtil.getInstance().setValues(stmt, ipAddressesInNCM);
                    }
        rs = stmt.executeQuery();
        while (rs.next()) {
            Properties props = new Properties();
            props.setProperty("ipaddress", rs.getString(1));
            props.setProperty("HOSTNAME", rs.getString(2));
            props.setProperty("DEVICETYPE", rs.getString(3));
            props.setProperty("CATEGORY", rs.getString(4));
            list.add(props);
        }
            }catch(Exception ex){
                LOGGER.log(Level.SEVERE, "::: Exception while fetching query details : ",ex); ex.printStackTrace();
            } finally{
                try {
                RESTApiQueryUtil.getInstance().closeResultSet(rs);
                RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
        } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "::: Exception occurs : ",e);
            }
        }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "::: Exception while getting Unknown Devices : ",e);
                } finally {
                    // The connection is closed in the outer finally so it is released even if
                    // building the query fails before the inner try.
                    NCMServerUtil.closeConnection(conn);
                }
                params.resp.sendResponse(res, com.adventnet.ncm.api.APIUtil.getInstance().listToJSON(list));
    }
    
    /**
     * Handles a ServiceNow asset notification by starting discovery of that device. The usage
     * counter is bumped before the discovery check, so disabled calls are counted too.
     */
    public void syncServiceNowWithNCM(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

        HashMap details = new HashMap();
        try {

            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("snow_add_device_auto");

            if (!NCMServiceNowUtil.getInstance().isNcmDiscoveryEnabled()) {
                details.put("msg", "CMDB Discovery is not enabled");
                params.resp.sendMapResponse(params, details);
                return;
            }

            details = NCMServiceNowUtil.getInstance().getServiceNowAssetDetails(params.request);

            if (details.size() != 0) {
                // String.valueOf turns a missing value into "null", so the null check below never
                // fires and a literal "null" name passes through.
                String resourceName = String.valueOf(details.get("resourceName"));

                if (resourceName != null && !resourceName.equals("")) {

                    // On an enterprise server with role 1 discovery is handed to the first probe
                    // mapped to the configured ServiceNow tag; with no such probe nothing is
                    // triggered.
                    if (NCMEEUtil.getInstance().isEnterpriseEdition() && 1 == NmsUtil.getServerRole()) {

                        String tagName = String.valueOf(details.get(SystemProperties.getInstance().get("SERVICENOW_TAG")));
                        if (tagName != null && !tagName.equals("")) {
                            ArrayList<String> probeNames = RESTApiQueryUtil.getInstance().getProbeNamesForTag(tagName);
                            if (probeNames.size() > 0) {
                                NCMEEDataCollector.getInstance().triggerDiscoveryInProbe(details, probeNames.get(0));
                            }
                        }
                    }
                    else{

                        HashSet deviceList = new HashSet();
                        deviceList.add(resourceName.trim());
                        String clientAddress= NCMServerUtil.getServerIPAddress(false);
                        // Devices added this way are always attributed to the admin user and the
                        // server's own address.
                        String userName = "admin";
                        NCMServiceNowUtil.getInstance().syncDevicesWithNCM(clientAddress,userName,deviceList);
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "########### Exception in syncServiceNowWithNCM "+ e);
        }
        // The asset details are echoed back whether or not a sync was started; after an exception
        // they hold whatever was set before it.
        params.resp.sendMapResponse(params, details);
    }

        public void updateDevSysInfo(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
 {
        // Delegates to the single-argument overload and sends its map as the response.
        params.resp.sendMapResponse(params, updateDevSysInfo(params));
    }
	
	public Map updateDevSysInfo(ApiRequestParams params) throws Exception 
	{
		
		HashMap returnParams = new HashMap();
		HttpServletRequest request = params.request;
		String ipaddresses = request.getParameter("IPADDRESSES");
		String osVersion = request.getParameter("OSVERSION");
		String osType = request.getParameter("OSTYPE");
		String model = request.getParameter("MODEL");
		String series = request.getParameter("SERIES");
		String systemDescription = request.getParameter("SYSTEMDESCRIPTION");
		String systemLocation = request.getParameter("SYSTEMLOCATION");
		String column1Value = request.getParameter("COLUMNNAME1");
		String column2Value = request.getParameter("COLUMNNAME2");
		String column3Value = request.getParameter("COLUMNNAME3");
		String endOfSaleDate =  request.getParameter("ENDOFSALEDATE");
		String endOfSupportDate =  request.getParameter("ENDOFSUPPORTDATE");
		
		String[] fields = {osVersion, osType, model, series, systemDescription, systemLocation, column1Value, column2Value, column3Value, endOfSaleDate, endOfSupportDate};
		boolean canUpdate = false;
		
		for(String fieldValue : fields){
			if(fieldValue != null && !fieldValue.isEmpty()){
				
				canUpdate = true;
			}
		}
	
		if (!canUpdate)
		{
			returnParams.put("isSuccess", Boolean.valueOf(false));
			returnParams.put("statusMsg", NmsUtil.GetString("ncm.deviceSystemInfoMinParamsRequired"));
			return returnParams;
		}	
		
		String[] ipAddressArr = RESTApiQueryUtil.getInstance().getAsStringArray(ipaddresses);
		
		//validate IP Address
		for (int index = 0; index < ipAddressArr.length; index++)
		{
			String ipAddr = ipAddressArr[index];
			String[] checkIPv4 = ipAddr.split("\\.");
			String[] checkIPv6 = ipAddr.split("\\:");
		
			if (checkIPv4.length == 4)
			{  	
				if (!(sun.net.util.IPAddressUtil.isIPv4LiteralAddress(ipAddr))) {
					LOGGER.log(Level.SEVERE, "### Invalid IPv4 address ###");
					returnParams.put("isSuccess", Boolean.valueOf(false));
					returnParams.put("statusMsg",NmsUtil.GetString("jsp.errorsg.44"));
					return returnParams;
				}
			}
			else if (checkIPv6.length > 1)
			{  
				if (!(sun.net.util.IPAddressUtil.isIPv6LiteralAddress(ipAddr))) {
					LOGGER.log(Level.SEVERE, "### Invalid IPv6 address ###");
					returnParams.put("statusMsg",NmsUtil.GetString("jsp.errorsg.44"));
					returnParams.put("isSuccess", Boolean.valueOf(false));
					return returnParams;
				}
			}
			else
			{  
				LOGGER.log(Level.SEVERE, "### Invalid IP address ###");
				returnParams.put("statusMsg",NmsUtil.GetString("jsp.errorsg.44"));
				returnParams.put("isSuccess", Boolean.valueOf(false));
				return returnParams;
			}
			try
			{
				DiscoveryUtil discoveryUtil = DiscoveryUtil.getInstance();
				ipAddressArr[index] = discoveryUtil.getIpAddress(ipAddr);
			}
			catch (Exception e)
			{  
				LOGGER.log(Level.SEVERE, "### Invalid IP address ###");
			}
		}

		NCMCredentialUtil utilobj = NCMCredentialUtil.getInstance();
		ArrayList resIdsList = (ArrayList)utilobj.getResourceIdsForIpAddresses(ipAddressArr);
		Long[] resourceIds = NCMServerUtil.convertToLongArray(resIdsList);
		ArrayList<Long> availableResourceIds = new ArrayList(NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(Long.valueOf(params.csUId)).keySet());

		      
		if ((resourceIds.length == 0) || (availableResourceIds.isEmpty()))
		{
			returnParams.put("isSuccess", Boolean.valueOf(false));
			returnParams.put("statusMsg", NmsUtil.GetString("ncm.deviceSystemInfoUnauthorizedResources"));
			return returnParams;
		}
		
		HashMap<String, String> firmwareToBeUpdated = new HashMap();
		DataObject distDO = new WritableDataObject();
		boolean isSuccess = true;
		String msgKey = "ncm.deviceSystemInfoUpdateSuccess";
		// if the operator tries to update the device system info for only few ipaddresses among the given IPadddress. The user is notified with the Success message for permitted devices
		if (resourceIds.length != ipAddressArr.length)
		{

			msgKey = "ncm.deviceSystemInfoUpdatePermittedResourcesSuccess";
		}

		List<Long> updatedResourceIds = new ArrayList();
		try
		{
			DataObject devSysInfoDO = null;

			Date saleDate = null;
			Date supportDate = null;
			Long sale_date_mili = null;
			Long support_date_mili = null;
			DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			
			for (Long resourceId : resourceIds)
			{

				if (!(availableResourceIds.contains(resourceId)))
				{	
					LOGGER.log(Level.SEVERE, "### Device System Information is NOT updated for the resource id: {0}, as you do not have permission to access the resource ###", resourceId);
					continue;
				}
				else
				{
					HashMap<String, String> currentFirmwareInfo = NCMHardwarePropsUtil.getFirmwareInfo(resourceId);

					devSysInfoDO = DataAccess.constructDataObject();
					//updte ncmResource table
					Row devSysInfoRow = new Row("NCMResource");
					devSysInfoRow.set("RESOURCEID", resourceId);
					DataObject ncmRsrcDO = DataAccess.get("NCMResource", devSysInfoRow);

					updateProperty(ncmRsrcDO,"NCMResource","SERIES",series);
					updateProperty(ncmRsrcDO,"NCMResource","MODEL",model);
					updateProperty(ncmRsrcDO,"NCMResource","OSVERSION",osVersion);
					updateProperty(ncmRsrcDO,"NCMResource","OSTYPE",osType);
					devSysInfoDO.merge(ncmRsrcDO);

					//update NEDetails Table
					devSysInfoRow = new Row("NEDetails");
					devSysInfoRow.set("RESOURCEID", resourceId);
					DataObject neDO = DataAccess.get("NEDetails", devSysInfoRow);

					updateProperty(neDO,"NEDetails","SYSTEMDESCRIPTION",systemDescription);
					updateProperty(neDO,"NEDetails","SYSTEMLOCATION",systemLocation);
					devSysInfoDO.merge(neDO);

					//update CustomColumn table
					devSysInfoRow = new Row("NCMResourceCustomColumn");
					devSysInfoRow.set("RESOURCEID", resourceId);
					DataObject custColDO = DataAccess.get("NCMResourceCustomColumn", devSysInfoRow);
					if (!(custColDO.containsTable("NCMResourceCustomColumn")) )
						custColDO.addRow(devSysInfoRow);
					updateProperty(custColDO,"NCMResourceCustomColumn","COLUMNVALUE1",column1Value);
					updateProperty(custColDO,"NCMResourceCustomColumn","COLUMNVALUE2",column2Value);
					updateProperty(custColDO,"NCMResourceCustomColumn","COLUMNVALUE3",column3Value);
					devSysInfoDO.merge(custColDO);

					
					//update EOL Table

				      String resourceName = NCMClientUtil.getInstance().getResourceName(resourceId);
				      String deviceTemplateName = NCMExcludeCriteriaUtil.getInstance().getDeviceTemplate(resourceId);
					  devSysInfoRow = new Row("NCMDeviceEOL");
				      devSysInfoRow.set("RESOURCEID", resourceId);
				      DataObject eolDO = DataAccess.get("NCMDeviceEOL", devSysInfoRow);
				      
				      if (!(eolDO.containsTable("NCMDeviceEOL"))) {
				        eolDO.addRow(devSysInfoRow);
				        updateProperty(eolDO,"NCMDeviceEOL","RESOURCENAME",resourceName);
						updateProperty(eolDO,"NCMDeviceEOL","PERSONALITYNAME",deviceTemplateName);
				      } 
				      
				      updateProperty(eolDO,"NCMDeviceEOL","SERIES",series);
				      updateProperty(eolDO,"NCMDeviceEOL","MODEL",model);
				      updateProperty(eolDO,"NCMDeviceEOL","ENDOFSALEDATE",endOfSaleDate);
				      updateProperty(eolDO,"NCMDeviceEOL","ENDOFSUPPORTDATE",endOfSupportDate);
				      
				      if(((endOfSaleDate != null && !endOfSaleDate.isEmpty()) || (endOfSupportDate != null && !endOfSupportDate.isEmpty()))) {
					      devSysInfoRow = eolDO.getFirstRow("NCMDeviceEOL");
					      // dates as now stored for this device; the request values stay untouched for the next device
					      String storedSaleDate = (String)devSysInfoRow.get("ENDOFSALEDATE");
					      String storedSupportDate = (String)devSysInfoRow.get("ENDOFSUPPORTDATE");

					      eolDO.set("NCMDeviceEOL", "FUTURE_EOL", false);
					      	if ((storedSaleDate != null && !storedSaleDate.isEmpty()) && (storedSupportDate != null && !storedSupportDate.isEmpty())) {
							  saleDate = formatter.parse(storedSaleDate);
		                      supportDate = formatter.parse(storedSupportDate);
		                      sale_date_mili = Long.valueOf(saleDate.getTime());
		                      support_date_mili = Long.valueOf(supportDate.getTime());
		                      Long current_mili_sec = Long.valueOf(System.currentTimeMillis());
		                      if (sale_date_mili.longValue() > current_mili_sec.longValue() && support_date_mili.longValue() > current_mili_sec.longValue()) {
		                          eolDO.set("NCMDeviceEOL", "FUTURE_EOL", true);
		                        }
		                      saleDate = null;
		                      supportDate = null;
							  sale_date_mili = null;
							  support_date_mili = null;
					      }
					      devSysInfoDO.merge(eolDO);

				      	  Row notEolRow = new Row("NCMDeviceNotEOL");
						  notEolRow.set("RESOURCEID", resourceId);
					      DataObject notEolDO = DataAccess.get("NCMDeviceNotEOL", notEolRow);

					      if (notEolDO.containsTable("NCMDeviceNotEOL")) {
					    	   notEolDO.deleteRow(notEolRow);
					      }
					      devSysInfoDO.merge(notEolDO);
				      }

					distDO.merge((DataObject)devSysInfoDO.clone());
			
					DataAccess.update(devSysInfoDO);
					updatedResourceIds.add(resourceId);

					NCMHardwarePropsUtil.checkPropertyChangeAndNotify
						(resourceId, currentFirmwareInfo, osType, osVersion);
				}
			}

			if (updatedResourceIds.size() == 0)
			{
				msgKey = "ncm.deviceSystemInfoUnauthorizedResources";
				isSuccess = false;
			}
			else if (updatedResourceIds.size() < resourceIds.length)
			{
				msgKey = "ncm.deviceSystemInfoUpdatePermittedResourcesSuccess";
			}

		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while updating device system information ", e);
			msgKey = "ncm.deviceSystemInfoUpdateFailure";
			isSuccess = false;
			NCMClientUtil.markTransactionForRollback();
		}
		
		
		if (updatedResourceIds.size() > 0)
		{
		    for (Long resId: updatedResourceIds){
			        LOGGER.log(Level.SEVERE, "Device system information has been successfully updated for : {0}", resId);
			      }
			String remoteIpAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
			ImportUsersUtil.userAudit(params.csUName, "N/A", remoteIpAddress, "", MessageFormat.format(NmsUtil.GetString("ncm.deviceSystemInfoUpdate.audit"), new Object[] { Integer.valueOf(updatedResourceIds.size()) }));
		
			if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation()))
			{
				NCMEEDataCollector.getInstance().distributeAddUpdateDobjDT(distDO, false, false);
			}
		}
		returnParams.put("isSuccess", Boolean.valueOf(isSuccess));
		returnParams.put("statusMsg", NmsUtil.GetString(msgKey));
		return returnParams;

	}
	
	private void updateProperty(DataObject devSysInfoDO, String tableName,String propertyName, String propertyValue) throws Exception
	{
		if ((propertyValue != null) && (!(propertyValue.isEmpty())))
			devSysInfoDO.set(tableName, propertyName, propertyValue);
	}
	
	
	public void handleRMMShortfall(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		HashMap resultMap = new HashMap();
	
		if (NmsUtil.isRMMCentral) 
		{
			
			try 
			{
				Long[] resourceIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("DEVICE_IDS"));
				DataObject existing = DataAccess.get("NCMDeviceState", (Criteria) null);
				Iterator<Row> iterator = existing.getRows("NCMDeviceState");
				ArrayList<Long> existingResources = new ArrayList<>(); 
				while (iterator.hasNext()) {
					existingResources.add((Long) iterator.next().get("RESOURCEID"));
				}
				WritableDataObject dObj = new WritableDataObject();
				for (long resourceId : resourceIds) {
					if (! existingResources.contains(resourceId)) 
					{
						Row row = new Row("NCMDeviceState");
						row.set("RESOURCEID", resourceId);
						row.set("STATE", "DELETED");
						dObj.addRow(row);
					}
				}
				DataAccess.add(dObj);
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			}
			List<String> probeRegion = NCMEEUtil.getInstance().getRegionIds();
			String probeNames = String.join(",", probeRegion);
			MSPRequestDispatcher.getInstance().processRequest(req, res, probeNames, false);

		}
		else if (NmsUtil.isRMMProbe)
		{
			params.request.setAttribute("fromRMMShortFall", true);
			deleteDevice(params, req, res);
		}
		else
		{
			resultMap.put("statusMsg", I18N.getMsg("ncm.AuthorizationRestriction", new Object[0]));
			resultMap.put("isSuccess", false);
			params.resp.sendMapResponse(params, resultMap);
		}
	}
	
	private boolean isConfigUploadAutoApproved() {
	    boolean operatorAutoApproved = false;
	    try {
	      operatorAutoApproved = Boolean.valueOf(SystemProperties.getInstance().get("operator.uploadConfiguration.autoapproval")).booleanValue();
	      operatorAutoApproved = !(operatorAutoApproved);
	    } catch (Exception ex) {
	      operatorAutoApproved = true;
	    } 
	    return operatorAutoApproved;
	  }
}
