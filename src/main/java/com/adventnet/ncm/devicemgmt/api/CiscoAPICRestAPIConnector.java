/*
 * Talks to a fabric controller's REST API. It logs in with a JSON aaaUser body, then triggers
 * configuration export and import by posting XML that points the controller at an SCP location
 * built from this server's address and SCP settings. initRestParams must run first to set
 * domain_url from RemoteHost. initLoginSession parses the login reply and stores either a token or
 * a urlToken, in a Properties, under auth_params. backupConfig posts an export to the URL from
 * getBackupURL, and uploadConfig posts an import of restParams fileName. logout, getAuthHeaders,
 * getBackupHeaders and processCommandResponse return false or null.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.util.NCMServerUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CiscoAPICRestAPIConnector extends DeviceRESTAPIConnector {

	private static final Logger LOGGER = Logger.getLogger(CiscoAPICRestAPIConnector.class.getName());

	public CiscoAPICRestAPIConnector(Long resourceId) {
		super(resourceId);
	}

	@Override
	void initRestParams(Map<String, Object>connParams) throws DeviceRestAPIConnectionException {
		restParams.putAll(connParams);
		if (connParams.containsKey("RemoteHost")) {
			restParams.put("domain", connParams.get("RemoteHost"));        	 	
			restParams.put("domain_url", "https://"+connParams.get("RemoteHost"));        	 	
		}
	}

	@Override
	boolean initLoginSession() {
		String authGenPath = restParams.get("domain_url") + "/api/aaaLogin.json";
		
		JSONObject aaaUser = new JSONObject();

		JSONObject postattributes = new JSONObject();
		postattributes.put("name", restParams.get("username"));
		postattributes.put("pwd", restParams.get("password"));		
		aaaUser.put("attributes", postattributes);

		JSONObject postJSON = new JSONObject();
		// The body is {"aaaUser":{"attributes":{"name":...,"pwd":...}}}.
		postJSON.put("aaaUser", aaaUser);
		try {
			LOGGER.severe("######### authGenPath :: "+authGenPath);
			// The JSON text is sent as the raw POST body through the inherited httpClient. A null
			// reply makes new JSONObject throw, and the inner catch returns false.
			String data = DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, authGenPath, null, postJSON.toString(), null, DownloadManagerForRESTAPI.POST);
			String authToken = null;
			try {
				Properties authParam = new Properties();
				JSONObject authJSON = new JSONObject(data);
				if(!authJSON.has("imdata")) { //NO I18N
					return false;
				}
				JSONArray imdata = authJSON.getJSONArray("imdata"); //NO I18N
				// Only the first imdata element is examined. An empty array makes getJSONObject(0)
				// throw, which ends in false.
				JSONObject imdataJson = imdata.getJSONObject(0);
				if(imdataJson.has("aaaLogin")) { //NO I18N
					JSONObject aaaLogin = imdataJson.getJSONObject("aaaLogin"); //NO I18N
					if(aaaLogin.has("attributes")) { //NO I18N
						JSONObject attributes = aaaLogin.getJSONObject("attributes"); //NO I18N
						// A token is preferred and stored as APIC-cookie; otherwise a urlToken is
						// stored as APIC-challenge. In both cases auth_params holds a Properties
						// here, not a String.
						if (attributes.has("token")) { //NO I18N
							authToken = attributes.getString("token"); //NO I18N
							authParam.put("APIC-cookie", authToken); //NO I18N
							restParams.put("auth_params", authParam); //NO I18N
							return true;
						}
						else if (attributes.has("urlToken")) { //NO I18N
							String urlToken = attributes.getString("urlToken"); //NO I18N
							authParam.put("APIC-challenge", urlToken); //NO I18N
							restParams.put("auth_params", authParam); //NO I18N
							return true;
						}
					}
					return false;
				}
				else if (imdataJson.has("error")) { //NO I18N
					JSONObject aaaLogin = imdataJson.getJSONObject("error");
					if (aaaLogin.has("attributes")) { //NO I18N
						JSONObject attributes = aaaLogin.getJSONObject("attributes");
						if (attributes.has("text")) { //NO I18N
							String message = attributes.getString("text");
							LOGGER.severe("Cisco APIC Login failed message :: "+message);
						}
					}
					return false;
				}
				else {
					return false;
				}
			}
			catch(Exception e) {
				LOGGER.log(Level.SEVERE,"Cisco APIC Login failed :: ",e);
				return false;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Cisco APIC Login failed :: ",ex);
			return false;
		}
	}

	@Override
	boolean logout() {
		return false;
	}

	@Override
	String getBackupURL() {
		// Export and import both post to this same fabric.xml endpoint.
		return restParams.get("domain_url") + "/api/mo/uni/fabric.xml";
	}

	@Override
	HashMap<String, String> getBackupParameters() {
		return null;
	}

	@Override
	String processPostBackup(String backupResponseData) {
		return backupResponseData;
	}

	@Override
	String backupConfig(String url, HashMap<String, String> postData, Properties headers) {
		try {

			// The export policy and the remote path are named after this server's IP; an IP of A
			// gives policy A_export writing in JSON to remote path A_backup on the SCP host, with
			// adminSt triggered.
			String postBody =     
					"<fabricInst dn=\"uni/fabric\"><configExportP name=\""+NCMServerUtil.getServerIPAddress()+"_export\" format=\"json\"" +
							" adminSt=\"triggered\">" +
							"<configRsExportDestination tnFileRemotePathName=\""+NCMServerUtil.getServerIPAddress()+"_backup\" /></configExportP>" +
							"<fileRemotePath name=\""+NCMServerUtil.getServerIPAddress()+"_backup" +
							"\" host=\""+NCMServerUtil.getSCPServerAdd()+"\"" +
							" protocol=\"scp\" remotePath=\"\"" +
							" userName=\""+NCMServerUtil.getSCPUserName()+"\" userPasswd=\""+NCMServerUtil.getSCPPassword()+"\" " +
							"remotePort=\"22\" /></fabricInst>";
			String configurationDetails = DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, url, postData, postBody, headers, DownloadManagerForRESTAPI.POST);
			LOGGER.severe("configuration upload details :::: "+configurationDetails);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The export reply is only logged, and the method returns null whether or not the post
		// succeeded.
		return null;
	}

	@Override
	Properties getAuthHeaders() {
		return null;
	}

	@Override
	public String processCommandResponse(String response,
			NCMRestApiObject restApiobj) {
		return null;
	}

	@Override
	Properties getBackupHeaders() {
		return null;
	}

	@Override
	boolean uploadConfig() throws DeviceRestAPIConnectionException {
		String uploadUrl = restParams.get("domain_url") + "/api/mo/uni/fabric.xml";
		try {
			// fileName must already be in restParams. The import uses replace type with
			// best-effort mode and reads from a remote path named A_backup, as the export does,
			// but under remote_backup.
			String postBody =
					"<fabricInst dn=\"uni/fabric\"><configImportP name=\""+NCMServerUtil.getServerIPAddress()+"_import" +
							"\" fileName=\""+restParams.get("fileName")+"\"" +
							" adminSt=\"triggered\" importType=\"replace\"" +
							" importMode=\"best-effort\">" +
							"<configRsImportSource tnFileRemotePathName=\""+NCMServerUtil.getServerIPAddress()+"_backup\" /></configImportP>" +
							"<fileRemotePath name=\""+NCMServerUtil.getServerIPAddress()+"_backup" +
							"\" host=\""+NCMServerUtil.getSCPServerAdd()+"\" protocol=\"scp\"" +
							" remotePath=\"remote_backup\" userName=\""+NCMServerUtil.getSCPUserName()+"\"" +
							" userPasswd=\""+NCMServerUtil.getSCPPassword()+"\" /></fabricInst>";


			String configurationDetails = DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, uploadUrl, null, postBody,null, DownloadManagerForRESTAPI.POST);
			LOGGER.severe("configuration upload details :::: "+configurationDetails);
			// Returns true as soon as the post completes without an exception; the reply content
			// is not checked.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	HashMap<String, String> getLoginPostParameters() {
		return null;
	}


}
