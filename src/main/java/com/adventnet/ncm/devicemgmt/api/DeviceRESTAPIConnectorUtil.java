/*
 * Converts request-type values into codes 1 to 4, runs REST requests for a resource through
 * NCMRestApiObject and NCMGenericRestApi, and reshapes device responses into "datasource" arrays
 * stored on parameter maps. getDataSources sends several URLs as GET requests in one execute call
 * and turns each response into a JSONArray keyed by URL. mergeParamDataSource then walks a
 * parameter map and its "children", matching each "dsArray" entry's "url" against that result.
 * getCLIDataSource and addCLIDataSourceToParam do the same job for a single CLI-template request
 * whose text response is parsed and attached.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.NCMConfigletDBUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceRESTAPIConnectorUtil
{
	private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(DeviceRESTAPIConnectorUtil.class.getName());
	
	/**
	 * Created by getInstance on its first call and returned on every later call.
	 */
	private static DeviceRESTAPIConnectorUtil instance = null;

	public static final String OPERATION_BACKUP                   = "Backup";
	public static final String OPERATION_UPLOAD                   = "Upload";
	public static final String OPERATION_GENERAL                 = "General";
	public static final String OPERATION_SCRIPT_EXECUTION    = "ScriptExecution";
	public static final String OPERATION_GET_HARDWARE          = "GetHardwareProp";
	public static final String OPERATION_SYNC_CONFIG            = "CopyRunningToStartup"; 
	public static final String OPERATION_ENABLE_CHANGE_DETECTION = "EnableChangeTracking"; 
	public static final String OPERATION_DISABLE_CHANGE_DETECTION = "DisableChangeTracking"; 
	public static final String ENCODED_PIPELINE            = "%7C";
	public static final String REST_TEMPLATE_FORTIOSV6       = "FortiOS";
	public static final String AUTHORIZATION_SELECTED_AUTH_TYPE = "authtype";
	public static final String AUTHORIZATION_TYPE_SESSION_BASED = "Session";
	public static final String AUTHORIZATION_TYPE_TOKEN_BASED = "Token";
	
	public static final String MASKED_PASSWORD_VALUE = "PASSWORD_CANT_BE_SHOWN_FOR_SECURITY_PURPOSE";

	/**
	 * Construct a new DeviceRESTAPIConnectorUtil object. The default constructor is private to make this as a Singleton Class
	 */
	private DeviceRESTAPIConnectorUtil()
	{
	}

	/**
	 * @return instance of DeviceRESTAPIConnectorUtil
	 */
	public static DeviceRESTAPIConnectorUtil getInstance()
	{

		if (instance == null)
		{
			instance = new DeviceRESTAPIConnectorUtil();
		}
		return instance;
	}


	/**
	 * An Integer is returned as it is, with no range check. Anything else is cast to String and
	 * validated by getRequestType, so another type fails the cast with a ClassCastException.
	 */
	public int getCheckRequestType(Object requestType)throws DeviceRestAPIConnectionException
	{ 
		if(requestType instanceof Integer)
		{
			return ((Integer)requestType).intValue();
		}
		return getRequestType((String)requestType);
	}

	/**
	 * Numeric text is parsed directly, and text that Integer.parseInt rejects falls back to the
	 * HTTP-verb mapping. The result must lie in 1..4: "7" parses to 7 and throws with 7 as its
	 * parameter, while "PATCH" maps to 1 and passes.
	 */
	public int getRequestType(String requestTypeStr)throws DeviceRestAPIConnectionException
	{
		int requestType = 1;
		try
		{
			requestType = Integer.parseInt(requestTypeStr);
		}
		catch(Exception exp)
		{
			requestType = getRequestType(requestTypeStr,true);
		}
		if(requestType >= 1 && requestType <= 4)
		{
			return requestType;
		}
		throw new DeviceRestAPIConnectionException(DeviceRestAPIConnectionException.ERROR_CODE_INVALID_REQUEST_TYPE,new Integer(requestType));
	}

	/**
	 * Case-sensitive, so "get" does not match. The boolean is never read, and any verb other than
	 * the four listed becomes 1 (GET).
	 */
	public int getRequestType(String requestTypeStr,boolean stringValue)throws DeviceRestAPIConnectionException
	{
		switch(requestTypeStr)
		{
			case "GET":
				return 1;
			case "POST":
				return 2;
			case "PUT":
				return 3;
			case "DELETE":
				return 4;

		}
		return 1;
	}

	/**
	 * Response path and type are set on the request object after it is handed to NCMGenericRestApi
	 * but before execute runs it, so the execution sees them.
	 */
	public NCMRestApiResponseObject execAPIURL(Long resourceId, String apiURL, HashMap<String, String> postData, String post_Json_data, String responseType, String responsePath, Integer requestType) throws Exception 
	{
		NCMRestApiObject restApiobj = new NCMRestApiObject(apiURL, requestType, post_Json_data, postData);
		NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId, restApiobj);
		restApiobj.setResponsePath(responsePath);
		restApiobj.setResponseType(responseType);
		NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
		return response.getSingleResponse();
	}
	
	/**
	 * Sends no JSON body and leaves response type and path at whatever NCMRestApiObject sets by
	 * default.
	 */
	public NCMRestApiResponseObject execAPIURL(Long resourceId, String apiURL, HashMap<String, String> postData, Integer requestType) throws Exception 
	{
		NCMRestApiObject restApiobj = new NCMRestApiObject(apiURL, requestType, (String) null, postData);
		NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId, restApiobj);
		NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
		return response.getSingleResponse();
	}
	
	
	/**
	 * Needs stored REST credentials for the resource. Each URL becomes a GET (type 1) request on
	 * one NCMGenericRestApi, and all of them run in a single execute. Only successful, non-empty
	 * responses that parse as JSON appear in the result, and failed ones are left out without an
	 * error.
	 */
	public JSONObject getDataSources(Long resourceId, Set<String> datasourceSet) throws Exception
	{
		if(!(NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId)))
		{
			throw new NCMException("REST Credentials not provided");
		}
		JSONObject returnJSON = new JSONObject();
		NCMRestApiObject restApiObj;
		NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId);
		Iterator<String> datasourceItr = datasourceSet.iterator();
		while (datasourceItr.hasNext())
		{
			String apiURL = datasourceItr.next();
			HashMap<String, String> postData = new HashMap<>();
			restApiObj = new NCMRestApiObject(apiURL, 1);
			restApi.addRestApiObject(restApiObj);
		}
		// An empty set skips execute and returns an empty JSONObject.
		if(restApi.getRestApiObjects().size() > 0)
		{
			NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
			if(response != null)
			{
				for(String url:response.keySet())
				{
					NCMRestApiResponseObject responseObj = response.get(url);
					Boolean status = responseObj.isSuccess();
					if(status)
					{
						String responseStr = responseObj.getResponse();
						if(responseStr != null && responseStr.length() > 0)
						{
							// A top-level array is stored as it is; anything else is tried as an
							// object below.
							try{
								returnJSON.put(url, new JSONArray(responseStr));
							}catch(Exception excArray)
							{
								try{
										JSONObject dsObjects = new JSONObject(responseStr);
										JSONArray arrayJSON = new JSONArray();

										// An object whose only key holds an array is unwrapped, so
										// {"results":[...]} is stored as that array.
										if(dsObjects.keySet().size() == 1)
										{
											Object jsonArrObj = dsObjects.get(dsObjects.keys().next());
											if(jsonArrObj instanceof JSONArray)
											{
												returnJSON.put(url, jsonArrObj);
												continue;
											}
										}
										// Otherwise every value must be an object, and each is
										// tagged with its key. For example, {"a":{...},"b":{...}}
										// becomes [{...,"dsKey":"a"},{...,"dsKey":"b"}]. One
										// non-object value makes getJSONObject throw, so that URL
										// is logged and left out.
										for(String dsKey: dsObjects.keySet())
										{
											JSONObject dsObject = dsObjects.getJSONObject(dsKey);
											dsObject.put("dsKey",dsKey);
											arrayJSON.put(dsObject);
										}
										returnJSON.put(url, arrayJSON);
									}catch(Exception excobj)
									{
										LOGGER.log(java.util.logging.Level.SEVERE, "Device response must be in a JSONObjecy / JSONArray format", excobj);
									}
							}
						}
					}
				}
			}
		}
		return returnJSON;
	}
	
	/**
	 * Changes dbParam in place, and only a map holding "dsArray" gets a "datasource" array. Child
	 * maps are handled recursively with the same dataSources. The two stages catch their own
	 * exceptions, so a failure in the dsArray stage still lets the children be processed.
	 */
	public void mergeParamDataSource(Map dbParam, JSONObject dataSources)
	{
		if(dbParam != null)
		{
			if(dbParam.containsKey("dsArray")){
				try {
					JSONArray paramDataSourceJSON = new JSONArray();
					boolean removeoptions = false;
					try
					{
						// A non-empty "options" array becomes the first datasource entry, with an
						// empty dsName. Each option is edited in place: its "name" moves to
						// "q_origin_key" and "displayName" takes over "name".
						if(dbParam.containsKey("options") && dbParam.get("options") instanceof JSONArray)
						{
							JSONArray optionsArr = (JSONArray)dbParam.get("options");
							if(optionsArr.length() > 0)
							{
								JSONObject json = new JSONObject();
								json.put("dsName", "");
								for(int i = 0 ; i < optionsArr.length() ; i++){
									JSONObject jsonObject = optionsArr.getJSONObject(i);
									jsonObject.put("q_origin_key", jsonObject.get("name"));
									jsonObject.put("name", jsonObject.get("displayName"));
								}
								json.put("dsList", optionsArr);
								paramDataSourceJSON.put(json);
								removeoptions = true;
							}
						}
					} catch(Exception exp){
						LOGGER.log(Level.SEVERE,"Exception is:", exp);
					}
					JSONArray dsArray = (JSONArray)dbParam.get("dsArray");
					for(int i = 0; i < dsArray.length(); i++)
					{
						JSONObject jsonObject = dsArray.getJSONObject(i);
						String dsurl = jsonObject.getString("url");

						// Entries whose URL was not fetched are skipped. The entry's own
						// "q_origin_key" and "name" values are passed to filterJSONArray. If
						// either is missing, getString throws and the rest of the loop is
						// abandoned.
						if(dataSources.has(dsurl)){
							JSONObject json = new JSONObject();
							json.put("dsName", jsonObject.get("displayName"));
							JSONArray dsREsultArray = dataSources.getJSONArray(dsurl);
							HashMap<String, String> fields = new HashMap<String, String>();
							fields.put("q_origin_key", jsonObject.getString("q_origin_key"));
							fields.put("name", jsonObject.getString("name"));
							dsREsultArray = NCMAPIUtil.getInstance().filterJSONArray(dsREsultArray, fields);
							json.put("dsList", dsREsultArray);
							paramDataSourceJSON.put(json);
						}
					}			
					dbParam.put("datasource", paramDataSourceJSON);
					// Runs only after "datasource" is stored, so an exception above leaves
					// "options" in place.
					if(removeoptions)
					{
						dbParam.remove("options");
					}
				} 
				catch (Exception exp) {
					LOGGER.log(Level.SEVERE,"Exception is:", exp);
				}
			}
			
			if(dbParam.containsKey("children")){
				try {
					List children = (List) dbParam.get("children");
					for(int index = 0; index < children.size(); index++){
						Map paramObj = (Map) children.get(index);
						mergeParamDataSource(paramObj, dataSources);
					}
				} catch (Exception exp) {
					LOGGER.log(Level.SEVERE,"Exception is:", exp);
				}
			}
		}		
	}
	
	/**
	 * Response type defaults to "TEXT" and path to "", the request type comes from "cliDSRT", and
	 * the URL comes from the first dsArray entry. Lookups made before the try are not caught.
	 * Returns null on a null response, an unsuccessful response or any exception inside the try.
	 */
	public String getCLIDataSource(Long resourceId, Map param)
	{
		String responseType     = "TEXT";
		String responsePath     = "";
		if(param.containsKey("RESPONSE_TYPE"))
		{
			responseType     = (String)param.get("RESPONSE_TYPE");
		}
		if(param.containsKey("RESPONSE_PATH"))
		{
			responsePath     = (String)param.get("RESPONSE_PATH");
		}
		String requestTypeStr     = (String)param.get("cliDSRT");
		
		JSONArray dsArray =(JSONArray)param.get("dsArray");
		JSONObject ds = dsArray.getJSONObject(0);
		String apiURL = ds.getString("url");
		
		try
		{
			String templateContent = (String)param.get("CLITEMPLATE");

                        // Each template line becomes one "cmds" element, so "show a\nshow b" is
                        // sent as {"cmds":["show a","show b"]}.
                        String[] configlines = templateContent.split("\n");
			JSONArray jsonArray = new JSONArray();
			for(int i = 0; i < configlines.length; i++)
			{
				jsonArray.put(configlines[i]);
			}
			
			JSONObject post_json_data = new JSONObject();
			post_json_data.put("cmds", jsonArray);
			
			NCMGenericRestApi restApi = new NCMGenericRestApi(resourceId);
			// An out-of-range request type throws here, and the catch below turns that into null.
			NCMRestApiObject restApiObj = new NCMRestApiObject(apiURL, getRequestType(requestTypeStr), post_json_data.toString(), (String)null);
			restApiObj.setResponsePath(responsePath);
			restApiObj.setResponseType(responseType);
			restApi.addRestApiObject(restApiObj);
			NCMGenericRestApiResponse response = (NCMGenericRestApiResponse) restApi.execute();
			if(response == null)
			{
				return null;
			}
			NCMRestApiResponseObject responseObj = response.getSingleResponse();
			Boolean status = responseObj.isSuccess();
			if(!status)
			{
				return null;
			}
			return responseObj.getResponse();
		}catch(Exception exp)
		{
			exp.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Parses the CLI response text as a JSONArray, filters it by the first dsArray entry's
	 * "q_origin_key" and "name", and sets "datasource" to a one-element array. "datasource" is
	 * written only as the last step, so any failure before it, such as text that is not an array,
	 * leaves dbParam unchanged.
	 */
	public void addCLIDataSourceToParam(Map dbParam, String dataSource)
	{
		try 
		{
			JSONArray paramDataSourceJSON = new JSONArray();
			JSONArray dsArray = (JSONArray)dbParam.get("dsArray");
			JSONObject jsonObject = dsArray.getJSONObject(0);
			JSONObject json = new JSONObject();
			json.put("dsName", jsonObject.get("displayName"));
			JSONArray dsREsultArray = new JSONArray(dataSource);
			HashMap<String, String> fields = new HashMap<String, String>();
			fields.put("q_origin_key", jsonObject.getString("q_origin_key"));
			fields.put("name", jsonObject.getString("name"));
			dsREsultArray = NCMAPIUtil.getInstance().filterJSONArray(dsREsultArray, fields);
			json.put("dsList", dsREsultArray);
			paramDataSourceJSON.put(json);
		
			dbParam.put("datasource", paramDataSourceJSON);
		} catch (Exception exp) {
			exp.printStackTrace();
		}

	}
	
}
