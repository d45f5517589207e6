/*
 * Connects to a pfSense firewall through its v1 REST API under one of three auth types read from
 * restParams "authtype": Local sends the client id and token with each request, JWT exchanges them
 * once for a bearer token, and API builds an Authorization header from a stored client id and
 * token. initRestParams must run first, because it derives the base URLs that login, backup and
 * interface calls build on. initLoginSession then stores the auth headers in restParams, where
 * getAuthHeaders and getBackupHeaders read them. Backup fetches system/config and strips the API
 * package entry and certificates before returning indented JSON. Command and interface responses
 * are unwrapped from the "data" envelope, and interface entries are mapped to a common field set.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.devicemgmt.utils.NCMDeviceRESTUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Represents the connector object for communication with PFSense device through REST API.
 */
public class PFSenseRESTAPIConnector extends DeviceRESTAPIConnector {

    public PFSenseRESTAPIConnector(Long resourceId) {
        super(resourceId);
    }
    private static final Logger LOGGER = Logger.getLogger(PFSenseRESTAPIConnector.class.getName());
    // Parameter variabnle constants
    private static final String CLIENT_ID = "client_id";
    /**
     * The hyphenated names are the field names sent to the device in request bodies and
     * parameters, while CLIENT_ID and the literal "client_token" are the keys under which
     * restParams holds the same values.
     */
    private static final String CLIENT_ID_PARAM = "client-id";
    private static final String CLIENT_TOKEN_PARAM = "client-token";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    private static final String API_CLIENT_ID = "api_client_id";
    private static final String AUTH_TYPE = "authtype";

    @Override
    void initRestParams(Map<String, Object> connParams) throws DeviceRestAPIConnectionException {
        restParams.putAll(connParams);
        if (connParams.containsKey("RemoteHost")) {
            restParams.put("domain", connParams.get("RemoteHost"));
            restParams.put("domain_internal", connParams.get("protocol") + "://" + connParams.get("RemoteHost"));
            restParams.put("domain_url", connParams.get("protocol") + "://" + connParams.get("RemoteHost")+"/api/v1/");
        }
    }

    /**
     * Prepares authentication according to authtype, which must be non-null because switching on a
     * null String throws NullPointerException. Local makes no request and succeeds only when
     * client_id and client_token are both set. JWT posts them to access_token/ and stores a Bearer
     * header built from data.token. API stores a header without contacting the device. Any other
     * type, and every failed path, returns false.
     */
    @Override
    boolean initLoginSession() {

        switch ((String) restParams.get(AUTH_TYPE)) {
            case "Local":
            {
                if (restParams.get(CLIENT_ID) != null && restParams.get("client_token") != null )
                {
                    return true;
                }
            }
            break;
            case "JWT":
            {
                String url = restParams.get("domain_url") + "access_token/";
                JSONObject postData = new JSONObject(); 
                postData.put(CLIENT_ID_PARAM, (String)restParams.get(CLIENT_ID));
                postData.put(CLIENT_TOKEN_PARAM, (String)restParams.get("client_token"));
                Properties headers = new Properties();
                headers.put("Accept", "application/json");
                headers.put("Content-type", "application/json");
                HttpResponse httpresponse = DownloadManagerForRESTAPI.getInstance()
                                                .connectURL(httpClient, url, null, postData.toString(), headers, DownloadManagerForRESTAPI.POST);
                String rsp = "";
                try {

                    // On a non-success response the body is read only for logging, and no
                    // auth_params are stored.
                    if (!DownloadManagerForRESTAPI.isValidResponse(httpresponse)) {
                        LOGGER.log(Level.SEVERE, "Login API failed due to  ::: " + EntityUtils.toString(httpresponse.getEntity()));
                        return false;
                    }
                    rsp = EntityUtils.toString(httpresponse.getEntity());
                    JSONObject resp = new JSONObject(rsp);
                    Properties authParam = new Properties();
                    // getJSONObject throws a JSONException if the reply has no data object; that
                    // exception is not among the caught types, so it propagates out of this
                    // method.
                    JSONObject data = resp.getJSONObject("data");
                    authParam.put(AUTHORIZATION_HEADER, "Bearer " + data.get("token"));
                    restParams.put("auth_params",authParam);
                    return true;
                } catch (ParseException e) {
                    LOGGER.log(Level.SEVERE, "Exception while removing API details , ", e);
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Exception while removing API details , ", e);
                }
            }
            break;

            case "API":
            {
                Properties authParam = new Properties();
                // With api_client_id "id" and api_token "tok" the header value is "id tok"; a
                // missing value is concatenated as the text "null".
                authParam.put(AUTHORIZATION_HEADER,restParams.get(API_CLIENT_ID)+" "+restParams.get("api_token"));
                restParams.put("auth_params",authParam);
                return true;
            }
        }

        return false;
    }

    /**
     * Closes the shared HTTP client; a failure while closing is only logged, and true is still
     * returned.
     */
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
        return restParams.get("domain_url") + "system/config";
    }

    @Override
    HashMap<String, String> getBackupParameters() {
        return new HashMap<>();
    }

    @Override
    String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
        // GET is used for the config fetch, which is the request type treated as read-only
        // elsewhere in this class.
        return DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, url, postData, headers, DownloadManagerForRESTAPI.GET);
    }

    /**
     * Keeps only the device's data object, after removing the first installed package whose name
     * equals API (ignoring case) and the whole cert key. A response without data, or text that is
     * not JSON, is returned unchanged. A failure during removal is logged, and the data object is
     * still returned, indented by three spaces per level.
     */
    @Override
    String processPostBackup(String backupResponseData) {
        try {
        JSONObject backupObj = new JSONObject(backupResponseData);
            if(!backupObj.has("data"))
            {
                return backupResponseData;
            }

            JSONObject dataObj = backupObj.getJSONObject("data");
            // remove the API package
            try{
            if(dataObj.has("installedpackages"))
            {
                JSONObject installedpackages = dataObj.getJSONObject("installedpackages");
                if(installedpackages.has("package"))
                {
                    JSONArray packageArr = installedpackages.getJSONArray("package");
                    for(int i=0;i<packageArr.length();i++)
                    {
                        JSONObject packageobj = packageArr.getJSONObject(i);
                        if(packageobj.has("name") && "API".equalsIgnoreCase(packageobj.getString("name")))
                        {
                            // Only the first matching entry is removed; breaking right after
                            // remove also stops the loop from skipping the element that shifts
                            // into position i.
                            packageArr.remove(i);
                            break;
                        }
                    }
                    
                }
            }
            // remove certificates
            if(dataObj.has("cert"))
            {
                dataObj.remove("cert");
            }
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, "############# Exception while removing API details , ", e);
            }
            return dataObj.toString(3);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "############# Exception while parsing backup json, ", e);
            return backupResponseData;
        }
    }

    @Override
    Properties getBackupHeaders() {
        return getAuthHeaders();
    }

    @Override
    boolean uploadConfig() throws DeviceRestAPIConnectionException {
        return false;
    }
    /**
     * Only Local non-GET requests get JSON Accept and Content-type headers, which match the JSON
     * body that processJSONDataForGeneralOperation builds for them; every other combination
     * returns null.
     */
    @Override
    public Properties getExtraHeaders(int requestType)
    {
        if("Local".equals(restParams.get(AUTH_TYPE)) && (requestType != DownloadManagerForRESTAPI.GET))
        {
            Properties headers = new Properties();
            headers.put("Accept", "application/json");
            headers.put("Content-type", "application/json");
            return headers;
        }
        return null;
    }
    /**
     * Local returns empty headers, since its credentials travel in parameters or in the body. JWT
     * and API return the Properties stored by initLoginSession, which is null if login never
     * stored them. Unknown types get empty headers, but a null authtype throws
     * NullPointerException at the switch.
     */
    @Override
    Properties getAuthHeaders() {
        switch ((String) restParams.get(AUTH_TYPE)) {
            case "Local":
                return new Properties();
            case "JWT":
                return (Properties) restParams.get("auth_params");
            case "API":
                return (Properties) restParams.get("auth_params");
        }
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

        // A missing or non-integer code makes getInt throw, and the catch turns that into
        // returning the raw response. Only a code of 200 with data present is unwrapped; for
        // example, {"code":200,"data":[...]} yields the array indented by three spaces. A data
        // value that is neither an array nor an object leaves the response as is.
        try {
            JSONObject backupObj = new JSONObject(response);
            if(backupObj.getInt("code") != 200 || !backupObj.has("data"))
            {
                return response;
            }
            if(backupObj.get("data") instanceof JSONArray)
            {
                JSONArray dataObj = backupObj.getJSONArray("data");
                return dataObj.toString(3);
            }
            else if(backupObj.get("data") instanceof JSONObject)
            {
                JSONObject dataObj = backupObj.getJSONObject("data");
                return dataObj.toString(3);
            }
            return response;

           
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "############# Exception while parsing command response json, ", e);
            return response;
        }
    }

    /**
     * Only Local authentication, matched ignoring case here, contributes client-id and
     * client-token; every other type yields an empty map.
     */
    @Override
    HashMap<String, String> getLoginPostParameters() {

        HashMap<String, String> p = new HashMap<>();
        if("Local".equalsIgnoreCase((String)restParams.get("authtype")))
        {
            p.put(CLIENT_ID_PARAM, (String) restParams.get(CLIENT_ID));
            p.put(CLIENT_TOKEN_PARAM, (String) restParams.get("client_token"));   
        }
        return p;
    }

    /**
     * Invoked before the REST API login to process the login parameters
     *
     * @param loginPostParams login parameters
     * @return Map, processed data
     */
    @Override
    public HashMap<String, String> processLoginPostParameters(HashMap<String, String> loginPostParams,int requestType ) {

        if(requestType != DownloadManagerForRESTAPI.GET)
        {
            return null;
        }
        return loginPostParams;
    }

    @Override
    public String processJSONDataForGeneralOperation(String json, NCMRestApiObject restApiObj) {
        // JWT and API authenticate through headers, so their bodies pass through unchanged; only
        // Local alters non-GET bodies.
        if(!"Local".equals(restParams.get(AUTH_TYPE)))
        {
            return json;
        }
        int requestType = restApiObj.getRequestType();
        if (requestType == DownloadManagerForRESTAPI.GET) {
            return json;
        } else {
            // A non-empty body must be a JSON object, or the JSONObject constructor throws; for
            // example, {"descr":"x"} becomes that object plus client-id and client-token. A null
            // or empty body becomes an object holding just the two credentials.
            if (json != null && json.length() > 0) {
                JSONObject postJSONData = new JSONObject(json);
                postJSONData.put(CLIENT_ID_PARAM, (String)restParams.get("client_id"));
                postJSONData.put(CLIENT_TOKEN_PARAM, (String)restParams.get("client_token"));
                return postJSONData.toString();
            } else {
                JSONObject postJSONData = new JSONObject();
                postJSONData.put(CLIENT_ID_PARAM, (String)restParams.get("client_id"));
                postJSONData.put(CLIENT_TOKEN_PARAM, (String)restParams.get("client_token"));
                return postJSONData.toString();
            }
        }
    }

    /**
     * Gets the REST API formatted string to get the interfaces including IP
     * details
     *
     * @return API string
     */
    private String getInterfaceAPIURL() {
        return "status/interface/";
    }
     /**
     * Gets the {@link NCMRestApiObject} to get the interfaces
     *
     * @return {@link NCMRestApiObject} object
     */
    @Override
    public NCMRestApiObject getInterfaceApiObject() {
        NCMRestApiObject restApiobj;
        // The interface status call is a GET with no body; the final null is cast to String to
        // select the constructor overload.
        restApiobj = new NCMRestApiObject(getInterfaceAPIURL(), DownloadManagerForRESTAPI.GET, null, (String) null);
        return restApiobj;
    }

    /**
     * Process the interface response and return a json array of interfaces Each
     * interface object will be like the following { "description": "", "name":
     * "Ethernet0", "ip": "203.0.113.33", "devindex": 0, "status": 0, "macaddr": "" }
     *
     * @param responseStr
     * @return JSONArray if successful null otherwise
     */
    @Override
    public JSONArray processInterfaceResponse(String responseStr) {
        // Expects responseStr to be a JSON array of interface objects, as processCommandResponse
        // yields for an array data value; a non-array string makes the JSONArray constructor
        // throw. Each entry copies name, descr, ipaddr, if, status and macaddr into the common
        // fields, and fills type, speed and allowaccess with empty strings.
        if (responseStr != null) {

            JSONArray interfaces = new JSONArray(responseStr);
            JSONArray interfacesArr = new JSONArray();
            for (int index = 0; index < interfaces.length(); index++) {

                JSONObject interfaceObj = interfaces.getJSONObject(index);
                JSONObject returnInterface = new JSONObject();
                returnInterface.put("name", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "name"));
                returnInterface.put("description", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "descr"));
                Object ip = NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "ipaddr");
                // An ipaddr that is null, or the text null in any case, becomes an empty string,
                // so interfaces without an address still carry an ip field.
                returnInterface.put("ip", ip != null && !"null".equalsIgnoreCase(String.valueOf(ip)) ? ip : "");
                returnInterface.put("devindex", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "if"));
                returnInterface.put("type", "");
                returnInterface.put("speed", "");
                returnInterface.put("status", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "status"));
                returnInterface.put("macaddr", NCMDeviceRESTUtil.getInstance().getCellValue(interfaceObj, "macaddr"));
                returnInterface.put("allowaccess", "");
                interfacesArr.put(returnInterface);
            }
            return interfacesArr;

        }

        // A null response returns null rather than an empty array.
        return null;
    }
}
