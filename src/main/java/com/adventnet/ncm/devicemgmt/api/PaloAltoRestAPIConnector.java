/*
 * Connects to a Palo Alto firewall by obtaining an API key through the XML API keygen call, then
 * passing that key as a request parameter rather than a header. initRestParams derives the base
 * URLs, and initLoginSession stores the key in restParams under auth_params.
 * getLoginPostParameters and commitChanges read the key back from there. Backup issues an op
 * command for the running configuration and returns pretty-printed XML only when the response
 * status is success. Successful non-GET operations are followed by a commit request, and JSON
 * bodies are wrapped in an entry object before being sent.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.fa.server.rules.PaloaltoRuleMgmtUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Represents the connector object for communication with Paloalto device through REST API.
 */
public class PaloAltoRestAPIConnector extends DeviceRESTAPIConnector {

    public PaloAltoRestAPIConnector(Long resourceId) {
        super(resourceId);
    }

    private static final Logger LOGGER = Logger.getLogger(PaloAltoRestAPIConnector.class.getName());
    private static final String LOCATION = "location";
    private static final String VSYS = "vsys";

    @Override
    void initRestParams(Map<String, Object> connParams) throws DeviceRestAPIConnectionException {
        restParams.putAll(connParams);
        if (connParams.containsKey("RemoteHost")) {
            restParams.put("domain", connParams.get("RemoteHost"));
            restParams.put("domain_internal", connParams.get("protocol") + "://" + connParams.get("RemoteHost"));
            restParams.put("domain_url", connParams.get("protocol") + "://" + connParams.get("RemoteHost")+"/restapi/"+connParams.get("version"));
        }
    }

    @Override
    boolean initLoginSession() {
        String authGenPath = "";

        try {
            // User and password are URL-encoded as UTF-8, and each + that URLEncoder produces for
            // a space becomes %20, so "a b" turns into "a%20b". A literal plus is already encoded
            // as %2B and is unaffected.
            authGenPath = restParams.get("domain_internal") + "/api/?type=keygen&user=" 
                                + URLEncoder.encode((String)restParams.get("user"), StandardCharsets.UTF_8.toString()).replaceAll("\\+", "%20")
                                + "&password=" + URLEncoder.encode((String)restParams.get("password"), StandardCharsets.UTF_8.toString()).replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException e) {
            authGenPath = restParams.get("domain_internal") + "/api/?type=keygen&user=" + restParams.get("user") + "&password=" + restParams.get("password");
        }

        // The keygen call is a GET with no parameters or headers, and its XML reply is searched
        // for the response element.
        String data = DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, authGenPath, null, null, DownloadManagerForRESTAPI.GET);
        String authToken = null;
        try {
            Element nodeElement = getResponseNode(data);
            if (nodeElement != null && "success".equalsIgnoreCase(nodeElement.getAttribute("status"))) {
                // Takes the text of the first key element. If a success reply has no key element,
                // item(0) is null, and the resulting exception is caught and logged, so the method
                // returns false.
                authToken = nodeElement.getElementsByTagName("key").item(0).getTextContent();
            }
            // On a non-success response, a null key is stored and false is returned, so the
            // login is reported as failed.
            restParams.put("auth_params", authToken);
            return authToken != null;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while initLoginSession :: ", ex);
        }
        return false;
    }

    @Override
    boolean logout() {
        try {
            httpClient.close();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while closing httpclient :: ", e);
        }
        return true;
    }

    @Override
    String getBackupURL() {
        // Backups go through the XML API root at domain_internal plus "/api/", with the command
        // carried in getBackupParameters.
        return restParams.get("domain_internal") + "/api/";
    }

    @Override
    HashMap<String, String> getBackupParameters() {
        HashMap<String, String> backupParamters = new HashMap<>();
        backupParamters.put("type", "op");
        backupParamters.put("cmd", "<show><config><running></running></config></show>");

        if (isManagedByPanorama()) {
            backupParamters.put("cmd", "<show><config><merged></merged></config></show>");
        }

        return backupParamters;
    }

    @Override
    String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
        return DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, url, postData, headers, DownloadManagerForRESTAPI.GET);
    }

    /**
     * Returns the whole reply pretty-printed only when the response element reports success; an
     * error status, unparsable XML or a formatting failure yields null.
     */
    @Override
    String processPostBackup(String backupResponseData) {
        try {
            Element nodeElement = getResponseNode(backupResponseData);
            if (nodeElement != null && "success".equalsIgnoreCase(nodeElement.getAttribute("status"))) {
                return PaloaltoRuleMgmtUtil.prettyXMLData(backupResponseData);
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    private boolean isManagedByPanorama() {
        return false;
    }

    /**
     * Parses the text with the builder from XmlUtil and returns the first response element
     * anywhere in the document. Returns null when there is no such element or when parsing throws
     * a SAX or IO exception.
     */
    private Element getResponseNode(String data) {
        try {
            DocumentBuilder db = XmlUtil.getSafeDocumentBuilder();
            Document doc = db.parse(new InputSource(new StringReader(data)));
            NodeList rootNodeList = doc.getElementsByTagName("response");
            return (Element) rootNodeList.item(0);
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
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
        return new Properties();
    }

    /**
     * Invoked after the REST API command execution to process the response
     *
     * @param response Command response data
     * @return response processed response
     */
    @Override
    public String processCommandResponse(String response, NCMRestApiObject restApiobj) {
        // Unwraps the result member: an object yields its entry value when present, otherwise the
        // object itself, and an array is returned as text. For example, {"result":{"entry":[...]}}
        // returns just the entry array text. Without result, a msg string is returned. A non-JSON
        // response, a non-string msg or any other shape returns the response unchanged.
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.has("result"))
            {
                if (jsonObject.get("result") instanceof JSONObject) {
                    JSONObject result = jsonObject.getJSONObject("result");
                    if(result.has("entry"))
                    {
                        return result.get("entry").toString();
                    }
                    return result.toString();
                } else if (jsonObject.get("result") instanceof JSONArray) {
                    JSONArray result = jsonObject.getJSONArray("result");
                    return result.toString();
                }
                return response;
            }
            else if (jsonObject.has("msg")) {
                
                String result = jsonObject.getString("msg");
                return result.toString();
            }
            else
            {
                return response;
            }

        } catch (Exception e) {
            return response;
        }
    }

    @Override
    HashMap<String, String> getLoginPostParameters() {
        // Every request gets the key stored by initLoginSession plus a location taken from
        // restParams when set; a vsys value is added only when restParams holds a non-null one.
        HashMap<String, String> p = new HashMap<>();
        p.put("key", (String) restParams.get("auth_params"));
        if(restParams.get(LOCATION) != null)
        {
            p.put(LOCATION,(String)restParams.get(LOCATION));
        }
        else  // default location is vsys so passing that location
        {
            p.put(LOCATION,VSYS);
        }
        if(restParams.containsKey(VSYS)&& restParams.get(VSYS) != null)
        {
            p.put(VSYS,(String)restParams.get(VSYS));
        }
        return p;
    }

    @Override
    public String processJSONDataForGeneralOperation(String json, NCMRestApiObject restApiObj) {
        // A null body stays null; otherwise json must be a JSON object and is nested under entry,
        // so {"name":"r1"} is sent as {"entry":{"name":"r1"}}.
        if(json == null)
        {
            return json;
        }
        JSONObject jsonObj = new JSONObject();
        JSONObject temp = new JSONObject(json);
        jsonObj.put("entry", temp);

        return jsonObj.toString();
    }
    /**
     * Invoked after the REST API execution; commits the changes for non-GET operations
     *
     * @param isSuccess command execution status.<b>true</b> for success. <b>false</b> for failure.
     */
    @Override
    public void postExecutionOpertaion(boolean isSuccess, int requestType) {
        if (isSuccess) {
            // Changes are committed only after successful requests other than GET, so reads
            // never commit.
            if (requestType != DownloadManagerForRESTAPI.GET) {
                commitChanges();
            }
        }
    }

    /**
     * Requests a commit through the XML API with a POST, passing the commit command and the stored
     * key, both URL-encoded, and the reply is not read. auth_params must be set, because toString
     * on a null key throws a NullPointerException, which is not caught here.
     */
    private void commitChanges() {
        try {
            String commitAPI = restParams.get("domain_internal") + "/api/?type=commit&cmd=" + URLEncoder.encode("<commit></commit>", "UTF-8") + "&key=" + URLEncoder.encode(restParams.get("auth_params").toString(), "UTF-8");
            DownloadManagerForRESTAPI.getInstance().connectURL(httpClient, commitAPI, null, null, DownloadManagerForRESTAPI.POST);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

}
