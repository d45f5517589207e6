/*
 * Connects to a FortiOS device through its REST API to back up and restore configuration, run
 * commands and list interfaces. initRestParams copies the connection settings into the inherited
 * restParams map and builds domain_url, which every later URL starts from. initLoginSession then
 * either stores a bearer token or posts credentials to /logincheck and keeps the CSRF cookie.
 * Either way the result goes into restParams as auth_params. Backup, upload, command and logout
 * calls read those headers back, so login has to succeed before they can authenticate.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.cookie.Cookie;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FortiOSRESTAPIConnector extends DeviceRESTAPIConnector {

	private static final Logger LOGGER = Logger.getLogger(FortiOSRESTAPIConnector.class.getName());

	/**
	 * The /logincheck body is matched by its leading digit against these codes, so a body starting
	 * with "1" counts as a successful login.
	 */
	private static final int LOGIN_CODE_WRONG_CREDENTIALS = 0, LOGIN_CODE_SUCCESSFUL_LOGIN = 1, LOGIN_CODE_ADMIN_LOCKED_OUT = 2, LOGIN_CODE_TWO_WAY_AUTHENTICATION = 3;
	public static final String ACCESS_TOKEN = "access_token";
	public static final String CMDB_URL = "/api/v2/cmdb/";
	public static final String MONITOR_URL = "/api/v2/monitor/";
	public static final String VDOM = "vdom";

	public FortiOSRESTAPIConnector(Long resourceId) {
		super(resourceId);
	}

	@Override
	void initRestParams(Map<String, Object> connParams) throws DeviceRestAPIConnectionException {
		restParams.putAll(connParams);
		if(connParams.containsKey("RemoteHost")) {
			restParams.put("domain", connParams.get("RemoteHost"));
			restParams.put("domain_url", connParams.get("protocol") + "://" + connParams.get("RemoteHost"));
		}
	}

	@Override
	boolean initLoginSession() {
		try {
			Properties authParam = new Properties();
			String domainUrl = (String) restParams.get("domain_url");
			String url = domainUrl + "/logincheck";
			LOGGER.severe("############## initLoginSession url ::::  " + url);
			HashMap<String, String> postData = new HashMap<>();
			// Token authentication makes no HTTP call; it returns false when no access_token was
			// supplied, leaving auth_params unset so backup, upload and logout have no headers.
			if("Token".equals(restParams.get("authtype"))){
				if(restParams.containsKey(ACCESS_TOKEN)){
					authParam.put("Authorization", "Bearer " +  restParams.get(ACCESS_TOKEN));
					restParams.put("auth_params", authParam);					
					return true;
				}
				return false;
			}

			// The password is sent under the form key "secretkey"; String.valueOf turns a missing
			// value into the text "null" rather than failing.
			postData.put("username", String.valueOf(restParams.get("username")));
			postData.put("secretkey", String.valueOf(restParams.get("password")));
			postData.put("ajax", "1");
			HttpResponse httpresponse = DownloadManagerForRESTAPI.getInstance().connectURL(httpClient, url, postData, null, DownloadManagerForRESTAPI.POST);
			// rsp stays empty when there is no response or the status is not 200, and an empty
			// string matches none of the codes, so it reaches the final else branch.
			String rsp = "";
			if(httpresponse != null && httpresponse.getStatusLine().getStatusCode() == 200){
				rsp = EntityUtils.toString(httpresponse.getEntity());
			}
			LOGGER.severe("############## rsp.startsWith(\"1\") checking ::::  ");
			if (rsp.startsWith(String.valueOf(LOGIN_CODE_SUCCESSFUL_LOGIN))) {

				// Cookies named with the "ccsrftoken_" prefix are skipped, and the first other
				// cookie containing "ccsrf" becomes the X-CSRFTOKEN header with its quotes
				// stripped. If no such cookie exists the method returns false even though the
				// device reported success.
				List<Cookie> cookies = cookieStore.getCookies();
				for (Cookie cookie : cookies)  {
					String name = cookie.getName();
					if(name.startsWith("ccsrftoken_")){
						continue;
					}
					if(name.contains("ccsrf")){
						name = "X-CSRFTOKEN";
						authParam.put(name, cookie.getValue().replace("\"", ""));	
						restParams.put("auth_params", authParam);
						return true;
					}

				}
				return false;
			}else if (rsp.startsWith(String.valueOf(LOGIN_CODE_TWO_WAY_AUTHENTICATION))) {
				LOGGER.severe("Two way authentication is not supported yet. :: " + restParams.get("domain")+ " :: api = /logincheck" + " :: response = " + rsp);
				return false;
			} else if (rsp.startsWith(String.valueOf(LOGIN_CODE_WRONG_CREDENTIALS))){
				LOGGER.severe("Wrong Credentials. Login Failed. :: " + restParams.get("domain")+ " :: api = /logincheck" + " :: response = " + rsp);
				return false;
			} else if (rsp.startsWith(String.valueOf(LOGIN_CODE_ADMIN_LOCKED_OUT))){
				LOGGER.severe("Admin user is locked out. Login Failed. :: " + restParams.get("domain")+ " :: api = /logincheck" + " :: response = " + rsp);
				return false;
			} else {
				LOGGER.severe("Device did not responded properly :: " + restParams.get("domain")+ " :: api = /logincheck" + " :: response = " + rsp);
				return false;
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while init login session :: ", e);
			return false;
		}
	}

	@Override
	public Properties getExtraHeaders() {
		Properties properties = new Properties();
		properties.put("Accept-Encoding", "gzip");
		return properties;
	}

	/**
	 * The virtual domain defaults to "root" when none is configured.
	 */
	private String getVDOM() {
		String vdom = (String) restParams.get(VDOM);
		if(vdom == null) {
			vdom = "root";
		}
		return vdom;
	}

	@Override
	String getBackupURL() {
		return restParams.get("domain_url") + MONITOR_URL + "system/config/backup";
	}

	@Override
	HashMap<String, String> getBackupParameters() {
		HashMap<String, String> postData = new HashMap<>();

		// The backup scope defaults to "global" unless a "scope" value was supplied.
		if(restParams.containsKey("scope")) {
			postData.put("scope", (String) restParams.get("scope"));
		} else {
			postData.put("scope", "global");
		}

		return postData;
	}

	@Override
	Properties getBackupHeaders() {
		// Returns the same Properties object that login stored, or null if login never set it.
		return (Properties) restParams.get("auth_params");
	}

	@Override
	String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
		return DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, url, postData, headers);
	}

	@Override
	boolean logout() {
		Properties headers = (Properties) restParams.get("auth_params");
		if(headers != null) {
			// Logout is attempted only when login stored a CSRF or Authorization header; otherwise
			// it returns false without closing the client.
			if(headers.containsKey("X-CSRFTOKEN")||headers.containsKey("Authorization")) {
				try {
					String url =  restParams.get("domain_url") + "/logout";
					HttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(httpClient, url, null, headers, DownloadManagerForRESTAPI.POST);
					if(response != null && response.getStatusLine().getStatusCode() == 200) {
						return true;
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while init logout session :: ", e);
				} finally {
					// The finally block closes httpClient whatever the logout result, so this
					// connector cannot send further requests afterwards. For the "Upload"
					// operation it then waits five seconds.
					try {
						httpClient.close();
						try {
							if(operation.equalsIgnoreCase("Upload"))
								Thread.sleep(5000);
						} catch (Exception e) { }
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Exception while closing httpclient :: ", e);
					}
				}
			}
		}
		return false;
	}

	@Override
	String processPostBackup(String backupResponseData) {
		return backupResponseData;
	}

	@Override
	boolean uploadConfig() throws DeviceRestAPIConnectionException {
		Properties headers = (Properties) restParams.get("auth_params");
		// Upload requires both the file contents and login headers; missing either returns false
		// without any request.
		if(fileContents != null && headers != null) {
			if(headers.containsKey("X-CSRFTOKEN")||headers.containsKey("Authorization")) {
				boolean success = false;
				try {
					HashMap<String, String> postData = new HashMap<>();
					// vdom goes into postData and the restore request is sent as a JSON body. The
					// body always uses scope "global" here, unlike backup, which honours a
					// configured scope.
					postData.put("vdom", getVDOM());

					String url =  restParams.get("domain_url") + MONITOR_URL + "system/config/restore";
					JSONObject json = new JSONObject();
					json.put("source", "upload");
					json.put("scope", "global");
					// The configuration text is Base64-encoded from the platform default charset
					// bytes.
					json.put("file_content", new String(Base64.getEncoder().encode(fileContents.getBytes())));
					HttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(httpClient, url, postData, json.toString(), headers, DownloadManagerForRESTAPI.POST);
					if(response != null && response.getStatusLine().getStatusCode() == 200) {
						String responseString = EntityUtils.toString(response.getEntity());
						LOGGER.severe("#### upload response String "+responseString);
						JSONObject jsonObject = new JSONObject(responseString);
						// success becomes true only when results.config_restored is true. A false
						// value throws exception code 4 for every error code, and a missing
						// results or config_restored field returns false. Only ParseException and
						// IOException are caught; JSON parsing errors propagate.
						if(jsonObject.has("results")){
							JSONObject results = jsonObject.getJSONObject("results");
							if(results.has("config_restored")){
								success = results.getBoolean("config_restored");
								if(!success){
									String errorCode = results.getString("error");
									if("config_invalid_file".equals(errorCode)){
										throw new DeviceRestAPIConnectionException(4);
									}else{
										throw new DeviceRestAPIConnectionException(4);
									}
								}
							}
						}
					}
				} catch (ParseException e) {
					LOGGER.log(Level.SEVERE, "Exception while uploadConfig :: ", e);
				} catch (IOException e) {
					LOGGER.log(Level.SEVERE, "Exception while uploadConfig :: ", e);
				}
				return success;
			}
		}
		return false;
	}

	@Override
	Properties getAuthHeaders() {
		return (Properties) restParams.get("auth_params");
	}

	@Override
	public String processCommandResponse(String response, NCMRestApiObject restApiobj) {
		String returnStr = response;
		try {
			// The "results" member is pretty-printed with an indent of 2 whether it is an object
			// or an array. Non-JSON input, or JSON without "results", is returned unchanged after
			// the parse error is logged.
			JSONObject obj = new JSONObject(response);
			if (obj.has("results")) {
				if (obj.get("results") instanceof JSONObject) {
					returnStr = obj.getJSONObject("results").toString(2);
				} else if (obj.get("results") instanceof JSONArray) {
					returnStr = obj.getJSONArray("results").toString(2);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "### Error while parsing the response :: ", e);
		}
		return returnStr;
	}

	private String getInterfaceAPIURL() {
		// The requested fields are joined by %7C, the URL-encoded "|". With vdom "root" this gives
		// "/api/v2/cmdb/system/interface?vdom=root&format=name%7Cdescription%7C...%7Callowaccess".
		String apiUrl = CMDB_URL+"system/interface?vdom="
				+ getVDOM() + "&format=name" + "%7C"
				+ "description" + "%7C"
				+ "ip" + "%7C"
				+ "devindex" +"%7C"
				+ "type" + "%7C"
				+ "status" + "%7C"
				+ "macaddr" + "%7C"
				+ "allowaccess";
		return apiUrl;
	}
	@Override
	public NCMRestApiObject getInterfaceApiObject() {
		// The interface request is a GET with no body or extra parameters; the path is relative,
		// unlike the backup and restore URLs.
		return new NCMRestApiObject(getInterfaceAPIURL(), DownloadManagerForRESTAPI.GET, null, (String) null);
	}
	@Override
	public JSONArray processInterfaceResponse(String responseStr) {
		// The body is parsed as a top-level JSON array; null input returns null instead of an
		// empty array.
		if(responseStr!=null){
		JSONArray interfaceList = new JSONArray(responseStr);

		return interfaceList;
		}return null;
	}

	@Override
	HashMap<String, String> getLoginPostParameters() {
		// The only login post parameter is the vdom, defaulting to "root".
		HashMap<String, String> p = new HashMap();
		p.put("vdom", getVDOM());
		return p; 
	}
}
