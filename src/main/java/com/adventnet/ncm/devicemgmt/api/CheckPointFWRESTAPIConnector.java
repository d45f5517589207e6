/*
 * Connects to a firewall management server over its JSON web API and saves its configuration as
 * one JSON document. initRestParams must run first, because it builds domain_url from RemoteHost;
 * initLoginSession then posts the user and password to /login and stores the returned sid under
 * auth_params. getAuthHeaders and getExtraHeaders send that sid on later calls, and logout posts
 * to /logout with it. backupConfig walks the fixed command list from getConfigurationFieldList,
 * runs each command through the inherited executeGenericOperation and gathers each returned array
 * under its own key. uploadConfig returns false without contacting the device.
 */
package com.adventnet.ncm.devicemgmt.api;

import HTTPClient.HTTPResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckPointFWRESTAPIConnector extends DeviceRESTAPIConnector {

    private static final Logger LOGGER = Logger.getLogger(CheckPointFWRESTAPIConnector.class.getName());

    public CheckPointFWRESTAPIConnector(Long resourceId) {
        super(resourceId);
    }

    @Override
    void initRestParams(Map<String, Object> connParams) throws DeviceRestAPIConnectionException {
        restParams.putAll(connParams);
        if (connParams.containsKey("RemoteHost")) {
            restParams.put("domain", connParams.get("RemoteHost"));
            restParams.put("domain_url", "https://" + connParams.get("RemoteHost") + "/web_api");
        }
    }

    @Override
    boolean initLoginSession() {
        Properties headers = new Properties();
        headers.put("Content-Type", "application/json");
        String sessionId = null;
        // The user and password go as the JSON body of the login call.
        HashMap<String, String> postJsonData = new HashMap<String, String>();
        postJsonData.put("user", (String) restParams.get("username"));
        postJsonData.put("password", (String) restParams.get("password"));
        try {
            // The map is posted as the body to domain_url + "/login". A null reply counts as a
            // failed login.
            String data = DownloadManagerForRESTAPI.getInstance().getURLData(((String) restParams.get("domain_url")) + "/login", postJsonData, headers, DownloadManagerForRESTAPI.POST);
            if (data == null) {
                return false;
            }
            JSONObject retrievedData = new JSONObject(data);
            // The sid field of the reply becomes auth_params, which getAuthHeaders reads back for
            // every later call. A reply without sid makes get throw, and the catch below returns
            // false.
            sessionId = retrievedData.get("sid").toString();
            restParams.put("auth_params", sessionId);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    boolean logout() {
        // The session header from login is reused. Logout counts as done only on HTTP 200; any
        // other status, no response or an exception gives false.
        Properties headers = getAuthHeaders();
        headers.put("Content-Type", "application/json");
        try {
            HTTPResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(((String) restParams.get("domain_url")) + "/logout", null, headers, DownloadManagerForRESTAPI.POST);
            if (response != null && response.getStatusCode() == 200) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    String getBackupURL() {
        // The single-URL backup hooks here and below return null, because the no-argument
        // backupConfig does its own multi-call backup.
        return null;
    }

    @Override
    HashMap<String, String> getBackupParameters() {
        return null;
    }

    @Override
    String processPostBackup(String backupResponseData) {
        return null;
    }

    @Override
    String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
        return null;
    }

    @Override
    public String backupConfig() {
        // configBackup gets one entry per configKey. A command that fails or returns no matching
        // array is left out instead of stopping the whole backup.
        JSONObject configBackup = new JSONObject();
        List<Properties> configUrlList = getConfigurationFieldList();
        for (int i = 0; i < configUrlList.size(); i++) {
            Properties configUrlDetails = configUrlList.get(i);
            String url = configUrlDetails.getProperty("url");
            String configKey = configUrlDetails.getProperty("configKey");
            JSONObject postJSONData = (JSONObject) configUrlDetails.get("postJsonData");
            String objectKey = configUrlDetails.getProperty("objectKey");
            // Entries that set no objectKey read their array from "objects"; for example,
            // show-hosts sets none, so its hosts are taken from the reply's "objects" field.
            if (objectKey == null) {
                objectKey = "objects";
            }
            String post_json_data = null;
            if (postJSONData != null) {
                post_json_data = postJSONData.toString();
            }

            // Each call is built as a GET that carries the JSON text as its body, or no body when
            // the entry has no postJsonData.
            NCMRestApiObject restApiobj = new NCMRestApiObject(url, DownloadManagerForRESTAPI.GET, post_json_data, (String) null);
            try {
                HttpResponse response = executeGenericOperation(restApiobj);
                String backupResponse = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
                if (backupResponse != null) {
                    JSONObject configResponse = new JSONObject(backupResponse);
                    // Only an array under objectKey is kept. For example, a show-packages reply
                    // {"packages":[...]} is stored as PolicyPackages, while a reply without that
                    // key, or with a non-array value, is skipped without a log entry.
                    if (configResponse.has(objectKey) && configResponse.get(objectKey) instanceof JSONArray) {
                        JSONArray array = configResponse.getJSONArray(objectKey);
                        configBackup.put(configKey, array);
                    }
                }
            } catch (DeviceRestAPIConnectionException e) {
                LOGGER.log(Level.SEVERE, "Error while fetching config object -> " + configKey + " :: url -> " + url + " due to, ", e);
            }
        }

        // toString(3) pretty-prints with three-space indentation, so the saved backup is readable
        // text.
        return configBackup.toString(3);
    }

    @Override
    Properties getBackupHeaders() {
        return null;
    }

    @Override
    boolean uploadConfig() throws DeviceRestAPIConnectionException {
        return false;
    }

    @Override
    Properties getAuthHeaders() {
        // The session id from initLoginSession goes in the X-chkp-sid header, so login must have
        // succeeded before any authenticated call.
        Properties headers = new Properties();
        headers.put("X-chkp-sid", restParams.get("auth_params"));
        return headers;
    }

    @Override
    public Properties getExtraHeaders() {
        // Adds the JSON content type on top of the session header for generic command calls.
        Properties headers = getAuthHeaders();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    @Override
    public String processCommandResponse(String response, NCMRestApiObject restApiobj) {
        // Command replies are handed back unchanged.
        return response;
    }

    @Override
    HashMap<String, String> getLoginPostParameters() {
        return null;
    }

    /**
     * Builds the ordered command list that backupConfig runs, and that order is the order of the
     * calls. Each Properties holds url (the API command name), configKey (the name in the backup),
     * an optional postJsonData (the request body) and an optional objectKey (the reply field,
     * default "objects").
     */
    private List<Properties> getConfigurationFieldList() {
        List<Properties> configFieldList = new ArrayList<Properties>();
        try {
            JSONObject postJsonData = new JSONObject();
            Properties InterFaceProps = new Properties();
            InterFaceProps.put("url", "show-gateways-and-servers");
            InterFaceProps.put("configKey", "InterfaceDetails");
            configFieldList.add(InterFaceProps);

            Properties policyProps = new Properties();
            postJsonData = new JSONObject();
            postJsonData.put("details-level", "full");
            policyProps.put("url", "show-packages");
            policyProps.put("postJsonData", postJsonData);
            policyProps.put("objectKey", "packages");
            policyProps.put("configKey", "PolicyPackages");
            configFieldList.add(policyProps);

            Properties ruleProps = new Properties();
            postJsonData = new JSONObject();
            postJsonData.put("name", "Network");
            postJsonData.put("details-level", "full");
            postJsonData.put("use-object-dictionary", "true");
            postJsonData.put("limit", "10000");
            ruleProps.put("url", "show-access-rulebase");
            ruleProps.put("postJsonData", postJsonData);
            ruleProps.put("configKey", "RuleDetails");
            // With use-object-dictionary set, the saved array is the rulebase itself, not the
            // referenced-object dictionary.
            ruleProps.put("objectKey", "rulebase");
            configFieldList.add(ruleProps);

            Properties natProps = new Properties();
            postJsonData = new JSONObject();
            postJsonData.put("details-level", "full");
            postJsonData.put("use-object-dictionary", "true");
            natProps.put("url", "show-nat-rulebase");
            natProps.put("postJsonData", postJsonData);
            natProps.put("configKey", "NATDetails");
            natProps.put("objectKey", "rulebase");
            configFieldList.add(natProps);

            Properties tcpSrvProps = new Properties();
            // From here on, postJsonData is one JSONObject instance shared by every service and
            // object entry that references it. Changing it would change the body of all of them.
            postJsonData = new JSONObject();
            postJsonData.put("details-level", "full");
            tcpSrvProps.put("url", "show-services-tcp");
            tcpSrvProps.put("postJsonData", postJsonData);
            tcpSrvProps.put("configKey", "TCPServices");
            configFieldList.add(tcpSrvProps);

            Properties udpSrvProps = new Properties();
            udpSrvProps.put("url", "show-services-udp");
            udpSrvProps.put("postJsonData", postJsonData);
            udpSrvProps.put("configKey", "UDPServices");
            configFieldList.add(udpSrvProps);

            Properties icmpSrvProps = new Properties();
            icmpSrvProps.put("url", "show-services-icmp");
            icmpSrvProps.put("postJsonData", postJsonData);
            icmpSrvProps.put("configKey", "ICMPServices");
            configFieldList.add(icmpSrvProps);

            Properties icmpSixSrvProps = new Properties();
            icmpSixSrvProps.put("url", "show-services-icmp6");
            // Entries without postJsonData, such as this one, go out with a null body.
            icmpSixSrvProps.put("configKey", "ICMP6Services");
            configFieldList.add(icmpSixSrvProps);

            Properties sctpSrvProps = new Properties();
            sctpSrvProps.put("url", "show-services-sctp");
            sctpSrvProps.put("postJsonData", postJsonData);
            sctpSrvProps.put("configKey", "SCTPServices");
            configFieldList.add(sctpSrvProps);

            Properties otherSrvProps = new Properties();
            otherSrvProps.put("url", "show-services-other");
            otherSrvProps.put("postJsonData", postJsonData);
            otherSrvProps.put("configKey", "OtherServices");
            configFieldList.add(otherSrvProps);

            Properties srvGrpProps = new Properties();
            srvGrpProps.put("url", "show-service-groups");
            srvGrpProps.put("postJsonData", postJsonData);
            srvGrpProps.put("configKey", "ServiceGroups");
            configFieldList.add(srvGrpProps);

            Properties hostObjProps = new Properties();
            hostObjProps.put("url", "show-hosts");
            hostObjProps.put("postJsonData", postJsonData);
            hostObjProps.put("configKey", "HostObjects");
            configFieldList.add(hostObjProps);

            Properties networkObjProps = new Properties();
            networkObjProps.put("url", "show-networks");
            networkObjProps.put("postJsonData", postJsonData);
            networkObjProps.put("configKey", "NetworkObjects");
            configFieldList.add(networkObjProps);

            Properties grpObjProps = new Properties();
            grpObjProps.put("url", "show-groups");
            grpObjProps.put("postJsonData", postJsonData);
            grpObjProps.put("configKey", "GroupObjects");
            configFieldList.add(grpObjProps);

            Properties addRangeObjProps = new Properties();
            addRangeObjProps.put("url", "show-address-ranges");
            addRangeObjProps.put("postJsonData", postJsonData);
            addRangeObjProps.put("configKey", "AddressRangeObjects");
            configFieldList.add(addRangeObjProps);

            Properties multiAddRangeObjProps = new Properties();
            multiAddRangeObjProps.put("url", "show-multicast-address-ranges");
            multiAddRangeObjProps.put("postJsonData", postJsonData);
            multiAddRangeObjProps.put("configKey", "MulticastAddressRangeObjects");
            configFieldList.add(multiAddRangeObjProps);

            Properties grpExclusionObjProps = new Properties();
            grpExclusionObjProps.put("url", "show-groups-with-exclusion");
            grpExclusionObjProps.put("postJsonData", postJsonData);
            grpExclusionObjProps.put("configKey", "GroupWithExclusionObjects");
            configFieldList.add(grpExclusionObjProps);

            Properties simpleGatewayObjProps = new Properties();
            simpleGatewayObjProps.put("url", "show-simple-gateways");
            simpleGatewayObjProps.put("postJsonData", postJsonData);
            simpleGatewayObjProps.put("configKey", "SimpleGatewayObjects");
            configFieldList.add(simpleGatewayObjProps);

            Properties securityZoneObjProps = new Properties();
            securityZoneObjProps.put("url", "show-security-zones");
            securityZoneObjProps.put("configKey", "SecurityZoneObjects");
            configFieldList.add(securityZoneObjProps);

            Properties timeObjProps = new Properties();
            timeObjProps.put("url", "show-times");
            timeObjProps.put("postJsonData", postJsonData);
            timeObjProps.put("configKey", "TimeObjects");
            configFieldList.add(timeObjProps);

            Properties timeGrpObjProps = new Properties();
            timeGrpObjProps.put("url", "show-time-groups");
            timeGrpObjProps.put("postJsonData", postJsonData);
            timeGrpObjProps.put("configKey", "TimeGroupObjects");
            configFieldList.add(timeGrpObjProps);

            Properties accessRoleObjProps = new Properties();
            accessRoleObjProps.put("url", "show-access-roles");
            accessRoleObjProps.put("postJsonData", postJsonData);
            accessRoleObjProps.put("configKey", "AccessRoleObjects");
            configFieldList.add(accessRoleObjProps);

            Properties dynamicObjProps = new Properties();
            dynamicObjProps.put("url", "show-dynamic-objects");
            dynamicObjProps.put("configKey", "DynamicObjects");
            configFieldList.add(dynamicObjProps);

            Properties truestedCliObjProps = new Properties();
            truestedCliObjProps.put("url", "show-trusted-clients");
            truestedCliObjProps.put("postJsonData", postJsonData);
            truestedCliObjProps.put("configKey", "TrustedClientObjects");
            configFieldList.add(truestedCliObjProps);

            Properties dnsDomainObjProps = new Properties();
            dnsDomainObjProps.put("url", "show-dns-domains");
            dnsDomainObjProps.put("postJsonData", postJsonData);
            dnsDomainObjProps.put("configKey", "DNSDomainObjects");
            configFieldList.add(dnsDomainObjProps);

            Properties opsecAppObjProps = new Properties();
            opsecAppObjProps.put("url", "show-opsec-applications");
            opsecAppObjProps.put("configKey", "OPSECApplicationObjects");
            configFieldList.add(opsecAppObjProps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The list is rebuilt on every call, so each backup gets fresh JSONObject bodies.
        return configFieldList;
    }

}
