/*
 * Talks to a network device's REST interface on behalf of the generic connector framework.
 * initRestParams copies the connection settings and derives "domain_url" from the protocol and
 * RemoteHost; every later URL is built from it. initLoginSession posts the credentials to
 * /rest/v1/login-sessions and stores the returned cookie as a "Cookie" header under "auth_params",
 * which getAuthHeaders, backupConfig and logout all reuse. So the login must succeed before the
 * backup or logout runs. Beyond login, the class runs a CLI command for configuration backup and
 * decodes its base64 result, turns "true"/"false" strings in request bodies into booleans, and
 * flattens per-blade port data into interface records.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HPEArubaRESTAPIConnector extends DeviceRESTAPIConnector {

	private static final Logger LOGGER = Logger.getLogger(HPEArubaRESTAPIConnector.class.getName());

	public HPEArubaRESTAPIConnector(Long resourceId) {
		super(resourceId);
	}

	public static final String SESSION = "Session";

	@Override
	void initRestParams(Map<String, Object> connParams) throws DeviceRestAPIConnectionException {

		// The incoming settings are copied first so that the "domain" and "domain_url" values put
		// below overwrite any entries with the same names.
		restParams.putAll(connParams);

		if (connParams.containsKey("RemoteHost")) {
			restParams.put("domain", connParams.get("RemoteHost"));
			restParams.put("domain_url", connParams.get("protocol") +"://"+ connParams.get("RemoteHost"));
		}
	}
	
	@Override
	boolean initLoginSession() {

		try {
			Properties authParam = new Properties();
			
			String domainUrl = (String)this.restParams.get("domain_url");
			
			String url = domainUrl + "/rest/v1/login-sessions";
			JSONObject jsondata = new JSONObject();

			// String.valueOf turns a missing username or password into the text "null" instead of
			// throwing.
			jsondata.put("userName", String.valueOf(this.restParams.get("username")));
			jsondata.put("password", String.valueOf(this.restParams.get("password")));
			HttpResponse httpresponse = DownloadManagerForRESTAPI.getInstance().connectURL(this.httpClient, url, null, jsondata.toString(), null,
							DownloadManagerForRESTAPI.POST);
	
			String rsp = "";
			// Only 200 and 201 count as a successful login; a null response also fails. The
			// exception is caught below, so callers only ever see false.
			if (httpresponse == null || (httpresponse.getStatusLine().getStatusCode() != 200 && httpresponse.getStatusLine().getStatusCode() != 201)) {
				throw(new DeviceRestAPIConnectionException(2));
			}
			else {
				rsp = EntityUtils.toString(httpresponse.getEntity());
			}
			
			
			JSONObject responseJSON = new JSONObject(rsp);
			
			// A successful HTTP reply whose body has no "cookie" field still counts as a failed
			// login.
			if(!responseJSON.has("cookie")) {
				return false;
			}

			String cookie = responseJSON.getString("cookie");
			
			// This Properties object becomes the header set for later calls. getAuthHeaders
			// returns this same object and logout sends it.
			authParam.put("Cookie", cookie);
			this.restParams.put("auth_params", authParam);

			return true;

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while init login session :: ", e);
			return false;
		}
	}

	@Override
	public Properties getExtraHeaders() {
		return new Properties();
	}

	@Override
	String getBackupURL() {
		return null;
	}

	@Override
	HashMap<String, String> getBackupParameters() {
		return new HashMap<String, String>();
	}

	@Override
	Properties getBackupHeaders() {
		return null;
	}

	@Override
	String backupConfig(String url,HashMap<String, String> postData,Properties headers) {
		return null;
	}
	
	@Override
	boolean logout() {
		// This is null if login never stored "auth_params".
		Properties headers = (Properties)this.restParams.get("auth_params");
		
		try {
			String url = this.restParams.get("domain_url") + "/rest/v1/login-sessions";
			// The request goes to the same login-sessions URL used at login and carries the
			// session cookie header.
			HttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(this.httpClient, url, null,
					headers, 4);
			return DownloadManagerForRESTAPI.isValidResponse(response);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while init logout session :: ", e);
			return false;
		}
		finally {
			// The HTTP client is closed whether or not the logout call succeeded, so this
			// connector's client cannot serve any request after logout.
			try {
				this.httpClient.close();
			} catch (Exception e2) {
				LOGGER.log(Level.SEVERE, "Exception while closing httpclient :: ", e2);
			}
		}
		
	}
	
	@Override
	String processPostBackup(String backupResponseData) {
		return backupResponseData;
	}

	
	@Override
	public String backupConfig() {

		try {
			// Pick the CLI command for the requested configuration type
			
			String fileType = this.fileType;
			String cliCommand = "show config";
			// Any fileType containing "Running" selects the running configuration. A null fileType
			// or any other value, such as "Startup", keeps "show config".
			if(fileType != null && fileType.contains("Running") ) {
				cliCommand = "show running-config";
			}
			
			JSONObject post_data = new JSONObject();
			post_data.put("cmd", cliCommand);
			
			String apiURL = "/rest/v3/cli";
			Properties authHeaders = getAuthHeaders();
			String postJSONData = post_data.toString();
			String domainURL = (String)this.restParams.get("domain_url");
			
			String completeURL = domainURL + apiURL;
			HttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(this.httpClient, completeURL,null, postJSONData, authHeaders,DownloadManagerForRESTAPI.POST);
			String backupResponse = DownloadManagerForRESTAPI.getInstance().getStringFromResponse(response);
			JSONObject backupResponseJson = new JSONObject(backupResponse);
			// Only the status "CCS_SUCCESS" is accepted. The configuration text arrives
			// base64-encoded and is decoded with the platform default charset.
			if(backupResponseJson.has("status") && backupResponseJson.getString("status").equals("CCS_SUCCESS")) {
				String encodedString = backupResponseJson.getString("result_base64_encoded");
				backupResponse = new String(Base64.getDecoder().decode(encodedString));
			}
			else {
				return null;
			}
			
			return processPostBackup(backupResponse);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "### Error while getting interface details :: ", e);
		}
		return null;
	}


	@Override
	boolean uploadConfig() throws DeviceRestAPIConnectionException {
		// Configuration upload is not offered for this device type; every call fails with code 12.
		throw(new DeviceRestAPIConnectionException(12));
	}

	@Override
	Properties getAuthHeaders() {
		return (Properties)this.restParams.get("auth_params");
	}
	
	
	@Override
	public String processJSONDataForGeneralOperation(String json,NCMRestApiObject restApiObj) {
		// A null body passes through unchanged. Non-null text must be a JSON object; array text
		// makes the JSONObject constructor throw.
		if(json == null) return json;
		JSONObject object = new JSONObject(json);
		processJSON(object);
		return object.toString();
	}
	
	/**
	 * Walks objects and arrays recursively and rewrites, in place, every leaf whose text is "true"
	 * or "false" in any case as a real boolean, so "TRUE" becomes true. Values that are already
	 * booleans match too and are stored again unchanged.
	 */
	private void processJSON(Object object) {
		if(object instanceof JSONObject) {
			for(String key: ((JSONObject)object).keySet()) {
				Object value = ((JSONObject)object).get(key);
				if(value instanceof JSONObject || value instanceof JSONArray) {
					processJSON(value);
				}
				else if("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
					((JSONObject)object).put(key, Boolean.parseBoolean(value.toString()));
				}
			}
		}
		else if(object instanceof JSONArray) {
			for(int i=0;i<((JSONArray)object).length();i++) {
				Object value = ((JSONArray)object).get(i);
				if(value instanceof JSONObject || value instanceof JSONArray) {
					processJSON(value);
				}
				else if("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
					((JSONArray)object).put(i, Boolean.parseBoolean(value.toString()));
				}
			}
		}
	}
	
	
	@Override
	public String processCommandResponse(String response,NCMRestApiObject restApiObj) {
		// The superclass processing runs first; the reshaping below works on its output.
		String returnStr = super.processCommandResponse(response, restApiObj);
		try {
		JSONObject jsonObj = new JSONObject(returnStr);
		// When "collection_result" is present, the result is the first other key met in the
		// object's key iteration whose value is an array, pretty-printed with two-space indent.
		// For example, {"collection_result":{...},"vlan_element":[...]} yields just the
		// vlan_element array.
		if(jsonObj.has("collection_result")) {
			Set<String> keys = jsonObj.keySet();
			Iterator<String> iterator = keys.iterator();
			while(iterator.hasNext()) {
				String key = iterator.next();
				if("collection_result".equalsIgnoreCase(key)) continue;
				if(jsonObj.get(key) instanceof JSONArray) {
					JSONArray result = jsonObj.getJSONArray(key);
					return result.toString(2);
				}
			}
		}
		// Otherwise the whole object is re-indented. This also happens when no other key holds an
		// array.
		return jsonObj.toString(2);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "### Error while processing response :: ", e);
		}
		// Text that is not a JSON object, such as plain text or an array, is returned as the
		// superclass produced it.
		return returnStr;
	}
	
	
	@Override
	public NCMRestApiObject getInterfaceApiObject() {
		// GET with no post data; the switch status resource lists ports under each
		// blade.
		return new NCMRestApiObject("/rest/v2/system/status/switch",DownloadManagerForRESTAPI.GET, null, (String) null);
	}
	
	@Override
	public JSONArray processInterfaceResponse(String response) {
		
		try {
			// The response must have a top-level "blades" array. Without it an exception is thrown
			// and the method returns null.
			JSONObject responseObj = new JSONObject(response);
			JSONArray blades = responseObj.getJSONArray("blades");
			JSONArray interfaces = new JSONArray();
			for(int index =0;index<blades.length();index++) {
				JSONObject slot = blades.getJSONObject(index);
				// Blades without "data_ports", or with an empty list, add nothing to the result.
				if(slot.has("data_ports") && slot.getJSONArray("data_ports").length() > 0) {
					JSONArray portsArray = slot.getJSONArray("data_ports");
					for(int index1=0;index1<portsArray.length();index1++) {
						JSONObject interfaceJSON = portsArray.getJSONObject(index1);
						
						// No address is read from the port data, so "ip" is always empty.
						String ip = "";
						
						String name = "";
						String id = interfaceJSON.has("port_id")?interfaceJSON.get("port_id").toString():"";
						name = interfaceJSON.has("port_name")?interfaceJSON.get("port_name").toString():"";
						
						// The normalized keys are added to the original port object, so each
						// record keeps all of its source fields as well.
						interfaceJSON.put("name", name);
						interfaceJSON.put("devindex", id);
						interfaceJSON.put("description", interfaceJSON.has("description")?interfaceJSON.get("description").toString():"");
						interfaceJSON.put("ip", ip);
						// Every "PT_" occurrence is removed, so "PT_GIGABIT" becomes "GIGABIT".
						interfaceJSON.put("type", interfaceJSON.has("type")?interfaceJSON.get("type").toString().replace("PT_", ""):"");
						
						String adminStatus = interfaceJSON.has("adminStatus")?interfaceJSON.get("adminStatus").toString():"";
						// A status containing "UP" at any position, including the start, maps
						// to "Up"; any other status maps to "Down".
						// The same rule applies to operstatus.
						interfaceJSON.put("status",adminStatus.indexOf("UP") >=0?"Up":"Down");
						String operstatus = interfaceJSON.has("operStatus")?interfaceJSON.get("operStatus").toString():"";
						interfaceJSON.put("operstatus",operstatus.indexOf("UP") >=0?"Up":"Down");
						interfaceJSON.put("macaddr", interfaceJSON.has("physicalAddress")?interfaceJSON.get("physicalAddress").toString():"");
						
						interfaces.put(interfaceJSON);
					}
				}	
			}
			
			return interfaces;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "### Error while getting interface details :: ", e);
		}
		// Null here, not an empty array, marks a failure to parse.
		return null;
	}
	
	@Override
	HashMap<String, String> getLoginPostParameters() {
		return new HashMap<String, String>();
	}
}
