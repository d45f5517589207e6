/*
 * Talks to a network device over HTTP using a JSON-RPC command API. initRestParams must run first
 * to build domain_url from protocol and RemoteHost, and initLoginSession then posts the
 * credentials to /login and keeps the session cookie in restParams under "auth_params".
 * backupConfig and general commands wrap their command lists in a runCmds envelope sent to
 * /command-api with those auth params as headers. Responses are unpacked by position, pairing each
 * command with its result. The inherited restParams, httpClient and cookieStore are shared by all
 * calls, and logout closes httpClient, so it must come last.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class handles device specific HTTP/HTTPS protocol commands for device 
 * It handles operations like
 * init login session
 * logout session
 * post backup 
 * And some other generic operations like
 * devices response processing and network related informations
 * 
 */
public class AristaRESTAPIConnector extends DeviceRESTAPIConnector {

    private static final Logger LOGGER = Logger.getLogger(AristaRESTAPIConnector.class.getName());

    /**
     * Any cookie whose name contains this text is stored under exactly this key in the auth
     * params, so later requests send it as a header named "Session".
     */
    public static final String SESSION = "Session";


    /**
     * constructor
     * @param resourceId
     */
    public AristaRESTAPIConnector(Long resourceId) {
        super(resourceId);
    }
    @Override
    void initRestParams(Map<String, Object> connParams) throws DeviceRestAPIConnectionException{

        this.restParams.putAll(connParams);
        if(connParams.containsKey("RemoteHost")){
            restParams.put("domain", connParams.get("RemoteHost"));
            restParams.put("domain_url", connParams.get("protocol")+"://"+connParams.get("RemoteHost"));
        }
    }
    /**
     * Returns true only when the reply parses as JSON with Login set to true and at least one
     * cookie name contains "Session".
     */
    boolean initLoginSession(){

        try {
            String rsp = "";
            Properties authParam = new Properties();

            String domainUrl = (String) restParams.get("domain_url");
            String url = domainUrl + "/login";
            LOGGER.severe("############## initLoginSession url ::::  " +url);
            JSONObject jsondata = new JSONObject();
            jsondata.put("username", String.valueOf(restParams.get("username")));
            jsondata.put("password", String.valueOf(restParams.get("password")));

            // A null response or any status other than 200 leaves rsp empty, which then fails to
            // parse below.
            HttpResponse httpresponse =  DownloadManagerForRESTAPI.getInstance().connectURL(httpClient,url, null, jsondata.toString(), null, DownloadManagerForRESTAPI.POST);

            if(httpresponse!=null && httpresponse.getStatusLine().getStatusCode() == 200){
                rsp =  EntityUtils.toString(httpresponse.getEntity())	;
            }

            JSONObject responseJSON = null;
            try {
                // The exception with code 2 thrown here is caught by the outer catch, so callers
                // see false rather than the exception.
                responseJSON = new JSONObject( rsp);
            }
            catch (Exception e) {
                throw new DeviceRestAPIConnectionException(2);
            }

            // Only the first matching cookie is kept. Its quotes are stripped, so a value of
            // "\"abc\"" is stored as abc.
            if(responseJSON.has("Login") && responseJSON.getBoolean("Login")){
                List<Cookie> cookies = cookieStore.getCookies();
                for (Cookie cookie : cookies) {
                    String name = cookie.getName();

                    if(name.contains(SESSION)){
                        name = SESSION;
                        authParam.put(name, cookie.getValue().replace("\"", ""));
                        restParams.put("auth_params",authParam);
                        return true;
                    }
                }

            }
            else{
                return false;
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while init login session :: ",e);
            return false;

        }
        // Reached when Login is true but no cookie name contains "Session".
        return false;

    }

    // no extra headers to set for this device
    public java.util.Properties getExtraHeaders(){
        // Returns an empty Properties rather than null, so callers can iterate it without a check.
        return new java.util.Properties();
    }
    /**
     * This getter and the three members below return null or empty values, because the no-argument
     * backupConfig builds and sends its own request.
     */
    String getBackupURL() {
        return null;
    }
    HashMap<String,String> getBackupParameters() {
        return new HashMap<String,String>();
    }
    Properties getBackupHeaders() {
        return null;
    }

    String backupConfig(String url, HashMap<String,String> postData, Properties headers){
        return null;
    }

    boolean logout() {
        // This is null if initLoginSession never succeeded, and the request then goes out without
        // a session header.
        Properties headers = (Properties) restParams.get("auth_params");
        try {
            String url = restParams.get("domain_url")+"/logout";
            HttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(httpClient,url,null,headers,DownloadManagerForRESTAPI.POST);
            if(response!=null && response.getStatusLine().getStatusCode() == 200){
                return true;
            }

        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while init logout session :: ",e);
            return false;
        }finally {

            // Runs whether logout succeeds, fails or throws, so no request can be made through
            // this connector afterwards.
            try {
                httpClient.close();
            }catch(Exception e){
                LOGGER.log(Level.SEVERE,"Exception while closing httpclient :: ",e);
            }
        }
        return false;
    }

    @Override
    String processPostBackup(String backupResponseData) {
        String response = backupResponseData;
        String returnStr = null;
        JSONObject backup;
        JSONObject backupJson = null;
        try {
            backup = new JSONObject(response);
            // The result array holds one entry per command in request order, with index 0 for
            // "enable" and index 1 for the show command. Because of that, at least two entries are
            // required.
            if(backup.has("result") && backup.get("result") instanceof JSONArray){

                JSONArray result = backup.getJSONArray("result");
                if(result.length()>1){
                    backupJson = result.getJSONObject(1);
                    if(backupJson.has("output")){
                        returnStr = backupJson.getString("output");
                        // The regex matches a literal backslash followed by n and turns it into a
                        // real newline. The method returns null on a parse failure, a short array
                        // or a missing output.
                        returnStr = returnStr.replaceAll("\\\\n", "\n");
                    }
                }

            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,"### Error while parsing the response :: ",e);
        }
        return returnStr;
    }

    @Override
    public String backupConfig() {
        JSONObject post_data = new JSONObject();
        //{ "jsonrpc": "2.0", "method": "runCmds",  "params": { "version": 1,  "cmds": [   "enable", "show running-config" ],  "format": "text",  "timestamps": false,   "autoComplete": false,   "expandAliases": false,   "includeErrorDetail": true  },  "id": "1"  }

        post_data.put("jsonrpc", "2.0");
        post_data.put("method", "runCmds");
        // The timestamp makes each request id differ between calls made at different milliseconds.
        post_data.put("id", "bkup_"+System.currentTimeMillis());

        JSONObject params = new JSONObject();
        params.put("format", "text");
        params.put("timestamps", false);
        params.put("autoComplete", false);
        params.put("expandAliases", false);
        params.put("includeErrorDetail", true);
        params.put("version", 1);

        JSONArray array = new JSONArray();
        // A non-blank enable password is sent as an object with cmd and input so the device
        // receives it. Otherwise a bare "enable" string is sent.
        if(this.restParams.containsKey("enablepassword")) {
            String enablePwd = String.valueOf(this.restParams.get("enablepassword"));
            if(enablePwd!=null && !"".equals(enablePwd.trim())){
                JSONObject enablepwdjson = new JSONObject();
                enablepwdjson.put("cmd", "enable");
                enablepwdjson.put("input", enablePwd );
                array.put(enablepwdjson);
            } else {
                array.put("enable");
            }
        } else {
            array.put("enable");
        }

        // Startup config is chosen if either getFileType() or the fileType rest parameter equals
        // "Startup", ignoring case. Any other value backs up the running config.
        if( "Startup".equalsIgnoreCase(getFileType()) || (this.restParams.containsKey("fileType") && "Startup".equalsIgnoreCase((String) this.restParams.get("fileType")))){
            array.put("show startup-config" );
        }
        else{

            array.put("show running-config" );
        }

        params.put("cmds", array);
        post_data.put("params", params);

        String apiURL = "/command-api";
        // These are the cookie-based headers stored by initLoginSession.
        Properties authHeaders = getAuthHeaders();
        String postJSONData = post_data.toString();

        String domainURL = (String) this.restParams.get("domain_url");
        String completeURL = domainURL + apiURL;
        HttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(httpClient,completeURL,null,postJSONData, authHeaders,DownloadManagerForRESTAPI.POST);
        String backupResponse = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);

        // Since "enable" is always first in cmds, processPostBackup takes its output from result
        // index 1.
        return processPostBackup(backupResponse);
    }
    boolean uploadConfig() throws DeviceRestAPIConnectionException{
        // Upload is not supported here and always throws with code 12.
        throw new DeviceRestAPIConnectionException(12);
    }

    Properties getAuthHeaders(){
        return (Properties) this.restParams.get("auth_params");
    }

    @Override
    public String processJSONDataForGeneralOperation(String json,NCMRestApiObject restApiobj){
        // A null input is returned as is, without building an envelope.
        if(json == null ){
            return json;
        }
        // The input must be a JSON object with a top-level "cmds" array. With an enable password
        // set, {"cmds":["en","show version"]} becomes [{"cmd":"enable","input":pwd},"show
        // version"].
        JSONObject cmdarrayJSON = new JSONObject(json);

        JSONObject post_data = new JSONObject();
        post_data.put("jsonrpc", "2.0");
        post_data.put("method", "runCmds");
        post_data.put("id", "bkup_"+System.currentTimeMillis());

        JSONObject params = new JSONObject();
        // Text format is used only when the response type is TEXT, ignoring case, and every other
        // case, null included, gets json.
        params.put("format", (restApiobj.getResponseType()!=null && "TEXT".equalsIgnoreCase(restApiobj.getResponseType()))?"text":"json");
        params.put("timestamps", false);
        params.put("autoComplete", false);
        params.put("expandAliases", false);
        params.put("includeErrorDetail", true);
        params.put("version", 1);

        JSONArray cmdarray = cmdarrayJSON.getJSONArray("cmds");
        JSONArray cmdarrayProcessed = new JSONArray();
        for(int i=0; i< cmdarray.length(); i++){
            String cmd = "";
            if(cmdarray.get(i) instanceof String){
                cmd = cmdarray.get(i).toString();
                // Matches "enable" or "en" after trimming, ignoring case. Without a password the
                // original string, such as " En ", is passed through unchanged.
                if(cmd.trim().equalsIgnoreCase("enable") || cmd.trim().equalsIgnoreCase("en") ){
                    String enablePwd = String.valueOf(this.restParams.get("enablepassword"));
                    if(enablePwd!=null && !"".equals(enablePwd.trim())){
                        JSONObject enablepwdjson = new JSONObject();
                        enablepwdjson.put("cmd", "enable");
                        enablepwdjson.put("input", enablePwd );
                        cmdarrayProcessed.put(enablepwdjson);
                    } else {
                        // no need to send enable password
                        cmdarrayProcessed.put(cmd );
                    }
                } else {
                    cmdarrayProcessed.put(cmd );
                }   
            }
            else{
                // Non-string entries, such as objects that already carry cmd and input, are copied
                // unchanged.
                cmdarrayProcessed.put(cmdarray.get(i) );
            }
        }

        params.put("cmds", cmdarrayProcessed );
        post_data.put("params", params);
        return  post_data.toString();
    }

    @Override
    public String processCommandResponse(String response,NCMRestApiObject restApiobj) {
        // The parent handles the response first. Any result that differs from the raw response is
        // treated as final.
        String returnStr = super.processCommandResponse(response,restApiobj);

        //if the parent already processed the response, return it
        if(returnStr != null && !returnStr.equals(response)){
            return returnStr;
        } 
        JSONObject backup;
        JSONObject backupJson = null;
        try {
            backup = new JSONObject(response);
            JSONObject errorResponse=null;
            if(backup.has("error")){

                errorResponse = backup.getJSONObject("error");
                // A JSON-RPC error object is returned on its own, indented three spaces, in place
                // of any results.
                return errorResponse.toString(3);
            }

            if(!backup.has("result") || !(backup.get("result") instanceof JSONArray)){
                // Here returnStr is either the unchanged response or null, as left by the parent.
                return returnStr;
            }
            JSONArray result = backup.getJSONArray("result");


            String post_jsonData = restApiobj.getPostJsonData();
            if(post_jsonData == null || post_jsonData.trim().length()<=0){
                // With no post data there are no command names to pair with, so the bare result
                // array is returned compactly.
                return result.toString();
            }

            try {
                // Reads "cmds" from the top level of the post data. If it is absent, getJSONArray
                // throws, the inner catch logs it and returnStr is returned.
                JSONObject cmdarrayJSON = new JSONObject(post_jsonData);

                boolean textResponse = restApiobj.getResponseType()!=null && "TEXT".equalsIgnoreCase(restApiobj.getResponseType());
                if(textResponse){
                    JSONArray cmdarray = cmdarrayJSON.getJSONArray("cmds");
                    JSONArray cmdarrayProcessed = new JSONArray();
                    // Pairing happens only when the counts match, and otherwise an empty array is
                    // rendered. For example, cmds ["enable","show version"] with two results gives
                    // [{"enable":out0},{"show version":out1}].
                    if(cmdarray.length()==result.length()){

                        for(int i=0; i< cmdarray.length(); i++){
                            // An object command is keyed by its JSON text, so an enable entry that
                            // carries input puts that input into the key.
                            String cmd = cmdarray.get(i).toString();
                            JSONObject responseObj = result.getJSONObject(i);
                            JSONObject cmdresponse = new JSONObject();
                            cmdresponse.put(cmd, responseObj.get("output"));
                            cmdarrayProcessed.put(cmdresponse );
                        }
                    }

                    StringBuilder builder = new StringBuilder();
                    // The paired array is written into the builder by getIntendTextForJson
                    // starting at level 1, and that text is returned.
                    getIntendTextForJson(builder,cmdarrayProcessed,1);
                    return builder.toString();
                }

                JSONArray cmdarray = cmdarrayJSON.getJSONArray("cmds");
                JSONArray cmdarrayProcessed = new JSONArray();
                if(cmdarray.length()==result.length()){

                    for(int i=0; i< cmdarray.length(); i++){
                        String cmd = cmdarray.get(i).toString();
                        JSONObject responseObj = result.getJSONObject(i);
                        JSONObject cmdresponse = new JSONObject();
                        // In json mode each command maps to its whole result object, and the array
                        // is printed with an indent of two.
                        cmdresponse.put(cmd, responseObj);
                        cmdarrayProcessed.put(cmdresponse );
                    }
                }
                return  cmdarrayProcessed.toString(2);

            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE,"### Error while parsing the response :: ",e);
            }

        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE,"### Error while parsing the response :: ",e);
        }

        return returnStr;
    }

    @Override 
    public NCMRestApiObject getInterfaceApiObject(){

        // Uses the top-level cmds form that processJSONDataForGeneralOperation wraps into the
        // runCmds envelope, with a single "show interfaces" command in json format.
        JSONObject params  = new JSONObject();
        JSONArray array = new JSONArray();
        array.put("show interfaces");
        params.put("cmds", array );
        params.put("format", "json");
        NCMRestApiObject restApiobj = new NCMRestApiObject("/command-api", DownloadManagerForRESTAPI.POST, params.toString(),(String)null);

        return restApiobj;

    }
    @Override
    public JSONArray processInterfaceResponse(String responseStr ){
        // Expects the array produced by processCommandResponse in json mode, with element 0 keyed
        // by "show interfaces". Any other shape throws a JSONException to the caller, since
        // nothing here catches it.
        JSONArray devREsponse = new JSONArray(responseStr);
        JSONArray interfaces = new JSONArray();

        JSONObject interfaceResult = devREsponse.getJSONObject(0);
        JSONObject showInterfaceResult = interfaceResult.getJSONObject("show interfaces");
        JSONObject responseJSON1 = showInterfaceResult.getJSONObject("interfaces");

        for (String key : responseJSON1.keySet()) {
            JSONObject interfaceJSON = responseJSON1.getJSONObject(key);
            String ip = "";
            // ip comes from the first interfaceAddress entry's primaryIp.address, and stays empty
            // when any step of that chain is missing.
            if(interfaceJSON.has("interfaceAddress")){
                JSONArray arr = interfaceJSON.getJSONArray("interfaceAddress");
                if(arr.length()>0){
                    JSONObject obj = arr.getJSONObject(0);
                    if(obj.has("primaryIp")){
                        obj =  obj.getJSONObject("primaryIp");
                        if(obj.has("address")){
                            ip = obj.getString("address");
                        }
                    }

                }

            }
            // Normalized keys are added to the device's own object in place, so the original
            // fields remain. Missing sources become empty strings: type comes from hardware,
            // status from interfaceStatus and macaddr from physicalAddress.
            interfaceJSON.put("name", ( interfaceJSON.has("name"))?interfaceJSON.get("name").toString():"");
            interfaceJSON.put("description",( interfaceJSON.has("description"))?interfaceJSON.get("description").toString():"");
            interfaceJSON.put("ip", ip);
            interfaceJSON.put("type", ( interfaceJSON.has("hardware"))?interfaceJSON.get("hardware").toString():"");
            interfaceJSON.put("status", ( interfaceJSON.has("interfaceStatus"))?interfaceJSON.get("interfaceStatus").toString():"");
            interfaceJSON.put("macaddr", ( interfaceJSON.has("physicalAddress"))?interfaceJSON.get("physicalAddress").toString():"");
            interfaces.put(interfaceJSON);
        }
        return interfaces;
    }
    @Override
    HashMap<String, String> getLoginPostParameters() {
        // Returns an empty map, because the login credentials are sent as the JSON body built in
        // initLoginSession.
        return new HashMap<String,String>();
    }

}
