/*
 * Abstract base for per-device REST connectors. init() builds a pooled HTTP client with its own
 * cookie store and timeouts, loads the stored credentials for resourceId, passes them to the
 * subclass's initRestParams, and throws if initLoginSession fails. After that,
 * executeGenericOperation joins the DOMAIN_URL from restParams with each API path, merges subclass
 * headers and login post parameters, sends the request through DownloadManagerForRESTAPI and
 * reports success to a subclass hook. backupConfig() chains the subclass backup hooks, and
 * processCommandResponse reshapes device replies into indented text or a JSON table. httpClient
 * stays null until init() has run, so init() must be called before any request method.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.api.NCMConfigletDBUtil;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each device needs to have its own REST API connector subclass.
 *
 */

public abstract class DeviceRESTAPIConnector
{
    private static final Logger LOGGER = Logger.getLogger(DeviceRESTAPIConnector.class.getName());

    /**
     * Key names shared with the credential maps handled by the subclasses; getParamsForLogging
     * strips the values under PASSWORD, CLIENT_TOKEN and API_TOKEN before logging.
     */
    public static final String    USERNAME = "username";
	public static final String    USER = "user";
    public static final String    PASSWORD = "password";
    public static final String    CLIENT_TOKEN = "client_token";
	public static final String    API_TOKEN = "api_token";
    
    /**
     * getDeviceConnectionParams puts "https" under this key when the stored credentials have no
     * protocol.
     */
    public static final String PROTOCOL    ="protocol";
    public static final String  DOMAIN ="domain";
    /**
     * executeGenericOperation reads this key from restParams and prefixes the value to every API
     * url, so a subclass must set it in initRestParams.
     */
    public static final String  DOMAIN_URL ="domain_url";
    public static final String  DOMAIN_URL_INTERNAL = "domain_internal";
    public static final String  AUTH_PARAMS   ="auth_params";
    public static final String  OPERATION    ="operation";
    
        
    
    public static final String RESOURCE_ID ="resourceId";
    public static final String FILE_TYPE  ="fileType";
    public static final String FILE_CONTENTS  ="fileContents";
    
    public static final String  API_URL   ="apiURL";
    public static final String  BACKUP_ENABLED   ="backupEnabled";
    
    public static final String APIS_LIST = "APIs";

    public static final String POST_JSON_DATA = "postJSONData";
    public static final String POST_DATA = "postData";
    public static final String DEVICE_PERSONALITY = "personality";
    public static final String REST_API_TEMPLATE = "restApiTemplate";
    public static final String REQUEST_TYPE = "requestType";
    
    /**
     * Timeout in milliseconds, taken from the REST_API_CONNECTION_TIMEOUT system property or else
     * 5000. A non-numeric property makes Integer.parseInt throw while the class is being
     * initialised.
     */
    private static final int CONNECTION_TIMEOUT = System.getProperty("REST_API_CONNECTION_TIMEOUT") != null ? Integer.parseInt(System.getProperty("REST_API_CONNECTION_TIMEOUT").toString()) : 5000;

    
    /**
     * Filled by the subclass in initRestParams and read here only for DOMAIN_URL.
     */
    Map<String,Object>    restParams=new HashMap<String,Object>();
    CloseableHttpClient httpClient = null;
    
    /**
     * Set as the client's default cookie store, so session cookies from the login call are sent
     * again on later requests made through the same client.
     */
    BasicCookieStore cookieStore = null;
    
    /**
     * Replaced by the constructor argument; used to look up the device's stored REST credentials.
     */
    Long resourceId=-1l;
    String operation;
    String fileType;
    String fileContents;
    Map<String,Object> executionParams;
    
    public DeviceRESTAPIConnector(Long resourceId){
    	this.resourceId=resourceId;	
    }
    
    
    public String getOperation() {
        return operation;
    }
    public void setOperation(String operation) {
        this.operation = operation;
    }
    
    public String getFileType() {
        return fileType;
    }
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
    public String getFileContents() {
        return fileContents;
    }
    public void setFileContents(String fileContents) {
        this.fileContents = fileContents;
    }
    
    /**
     * Builds a new client on each call, so calling it again replaces both httpClient and
     * cookieStore and drops any cookies the login set.
     */
    private void setHttpClient()
    {
    	HttpClientBuilder clientBuilder = HttpClients.custom();
    	
    	cookieStore = new BasicCookieStore();
    	clientBuilder = clientBuilder.setDefaultCookieStore(cookieStore);
    	
    	// One value bounds three waits: leasing a pooled connection, opening the socket and
    	// waiting for data.
    	RequestConfig requestConfig = RequestConfig.custom()
    			.setConnectionRequestTimeout(CONNECTION_TIMEOUT)
    			.setConnectTimeout(CONNECTION_TIMEOUT)
    			.setSocketTimeout(CONNECTION_TIMEOUT)
    			.build();

        clientBuilder = clientBuilder.setDefaultRequestConfig(requestConfig);
        
        SSLContext sslContext = null;
		try {
			SSLContextBuilder sslContextBuilder = new SSLContextBuilder().loadTrustMaterial(null, new TrustStrategy() 
	        {
	            public boolean isTrusted(final X509Certificate[] chain, String authType) throws CertificateException 
	            {
	                // Device certificates are accepted without verification
	                return true;
	            }
	        });
	        
	        
			sslContext = sslContextBuilder.build();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		}
        
        clientBuilder.setSslcontext(sslContext);
        
        X509HostnameVerifier verifier = SSLConnectionSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER;
        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, verifier);
        
        // The pooling manager opens connections through this registry, which sends "http" to plain
        // sockets and "https" to the SSL factory built above.
        RegistryBuilder<ConnectionSocketFactory> registeryBuilder = RegistryBuilder.create();
        registeryBuilder = registeryBuilder.register("http", PlainConnectionSocketFactory.getSocketFactory());
        registeryBuilder = registeryBuilder.register("https", sslSocketFactory);
        
        PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager(registeryBuilder.build());
        clientBuilder.setConnectionManager(connMgr);
        
        httpClient = clientBuilder.build();
    }
    
	/**
	 * Returns a fresh map, so adding the default protocol never changes the map handed back by
	 * NCMConfigletDBUtil. For example, credentials without a "protocol" entry come back with
	 * protocol=https.
	 */
	public final Map<String,Object> getDeviceConnectionParams() throws Exception
	{		
		Map<String,Object> cliconnectionParams=null;
		
		// The HashMap copy constructor throws NullPointerException if no credentials map is
		// returned.
		cliconnectionParams = new HashMap<String,Object>(NCMConfigletDBUtil.getInstance().getRestCredentialsForDevice(resourceId));
	    
		if(!cliconnectionParams.containsKey(PROTOCOL))
		{
			cliconnectionParams.put(PROTOCOL, "https");
		}
	            
		
		return cliconnectionParams;
	}
    
	/*
	 * Intialize all the credentials information required for device (Protocol, kye,doamin, user credentials)
	 */
    abstract void initRestParams(Map<String,Object>  connParams) throws DeviceRestAPIConnectionException;
    
    /*
     * Login making call to REST API and maintain session
     */
    abstract boolean initLoginSession();

    
   /*
    * Generate the common post parameters for device, login details and support details for post parameters
    */
    abstract String getBackupURL();
    /**
     * The returned map may be changed: backupConfig() adds the login parameters into it with
     * putAll.
     */
    abstract HashMap<String, String> getBackupParameters();
    /**
     * These parameters are merged into both backup and generic-operation post data, and they
     * override entries with the same key.
     */
    abstract HashMap<String, String> getLoginPostParameters();
    
    /*
     * Backup config method to send collect rest api show config details;
     */
    abstract String backupConfig(String url, HashMap<String, String> postParameters,Properties headers);
    
    /**
     * Receives the raw result of backupConfig(url, params, headers); its return value becomes the
     * result of backupConfig().
     */
    abstract String processPostBackup(String backupResponseData);
    
    abstract boolean logout();
    
    /*
     * Authorization header like token or other needed headers like jsession....
     */
    abstract Properties getAuthHeaders();
    
    
    /**
     * The order matters. The client must exist before initRestParams and initLoginSession run,
     * because login calls go through httpClient and fill cookieStore.
     */
    public final void init() throws Exception
    {
    	setHttpClient();
    	
        Map<String,Object>  connParams=getDeviceConnectionParams();
        
        // Logs only the copy made by getParamsForLogging, so the map passed to initRestParams
        // still holds the secrets.
        LOGGER.severe("############## connParams::::  "+getParamsForLogging(connParams));
        
        initRestParams( connParams);
        
        if(!initLoginSession())
        {
        	// login failed
        	throw new DeviceRestAPIConnectionException(3);
        }
 
    }
    
    /**
     * Works on a copy and removes "enablepassword", password, client_token and api_token. All
     * other keys, such as user or domain, are kept.
     */
    private Map<String,Object> getParamsForLogging(Map<String,Object>  connParams)
    {
    	Map<String,Object> cloned = new HashMap<String,Object>(connParams);
    	
    	if(cloned.containsKey("enablepassword"))
        	cloned.remove("enablepassword");
    	if(cloned.containsKey(PASSWORD))
        	cloned.remove(PASSWORD);
    	if(cloned.containsKey("client_token"))
			cloned.remove("client_token");
    	if(cloned.containsKey("api_token"))
			cloned.remove("api_token");
    	
    	return cloned;
    }

    /**
     * Hook called by executeGenericOperation on the request's JSON body before it is sent. The
     * default returns the body unchanged.
     */
    public String processJSONDataForGeneralOperation(String json, NCMRestApiObject apiobj)
    {
    	return json;
    }
    
    /**
     * output starts as the raw response, so an unknown type, an empty response path or any parse
     * exception (logged here) still returns the device response unchanged.
     */
    public String processCommandResponse(String response, NCMRestApiObject restApiobj) {
        
    	String output = response;
        try{
        	
	    	/**
	    	 * responseType:
	    	 * 	- JSON_TO_TEXT: converts the JSON response to indented text. The incoming data has to be JSON only for this type
	    	 * 	- JSON_TO_TABLE: builds a JSON array of rows, following the path info given by the response path (see getJSONTable).
	    	 * 	- NO_PROCESS: returns the entire device response without any process. 
	    	 * 	- for any other value: it also returns original response.
	    	 */
	        String responseType = "";
	        // The null guard matters because a switch on a null String throws
	        // NullPointerException; with "" no case matches and the raw response is returned.
	        if(restApiobj.getResponseType()!=null)
	        {
	        	responseType=restApiobj.getResponseType();
	        }
	        
	        switch(responseType)
	        {
	        	case "JSON_TO_TABLE":{
	        		// The response must be a JSON object. A top-level array fails here, and the
	        		// raw response is returned.
	        		JSONObject devREsponse = new JSONObject(response);

	        		String responsePath = restApiobj.getResponsePath();
	        			        		
	        		if(responsePath!=null && responsePath.length()>0){
	        			
	        			// The response path is a JSON array of step objects. getJSONTable uses one
	        			// step per recursion level.
	        			JSONArray jsonPathInfo = new JSONArray(responsePath);
	        			
	        			JSONArray jsonTable = new JSONArray();
	        			
	        			getJSONTable(jsonTable,devREsponse,null,jsonPathInfo,0);
	        			
	        			output=jsonTable.toString(2);
	        		}
	        		break;
	        	}
	        	
	        	case "JSON_TO_TEXT":{
                    StringBuilder builder = new StringBuilder();
                    // Starts at indentation 1, so top-level keys are indented by two spaces.
                    getIntendTextForJson(builder, new JSONObject(response), 1);
                    output = builder.toString();
                    break;
	        	}
	        	
	        	case "NO_PROCESS": {
	        		return response;
	        	}
	        		
	        }
        }
        catch(Exception e){
        	LOGGER.log(Level.SEVERE,"Exception in process Command Response :: ",e);
        }
         
        return output;    

    }
    
    
    /**
     * Walks jsonInput one path step at a time, and only calls at the last step append a row.
     * Example: path [{"key":"items"},{"type":"array"},{"values":["name","id"]}] on
     * {"items":[{"name":"a","id":1},{"name":"b","id":2}]}. Step 0 descends into items, step 1
     * recurses on each element, and step 2 copies name and id, giving the rows {"name":"a","id":1}
     * and {"name":"b","id":2}.
     */
    public void getJSONTable(JSONArray jsonTable, Object jsonInput,JSONObject rowObject,JSONArray jsonPathInfoArr,int pathIndex)
	{
		// Each call copies the parent's row, so columns added in one branch never appear in
		// sibling branches.
		JSONObject currentRowObject = new JSONObject();	
		
		if(rowObject != null)
		{
			 Set<String> set = rowObject.keySet();
	         Iterator<String> iterator = set.iterator();
	         
			while(iterator.hasNext())
			{
				String key = iterator.next();
				Object nextObj = rowObject.get(key);
				currentRowObject.put(key,nextObj);
			}
		}
				
		// A call past the last step adds no row.
		if(pathIndex >= jsonPathInfoArr.length())
		{
			return;
		}
		
		JSONObject jsonPathInfo = jsonPathInfoArr.getJSONObject(pathIndex);
		
		
		if(jsonPathInfo.has("type") && "array".equalsIgnoreCase(jsonPathInfo.getString("type")))
		{
			// An array step expects a JSONArray. Any other input throws ClassCastException, which
			// processCommandResponse catches.
			JSONArray inputArrObj = (JSONArray)jsonInput;
		
				
			// "index" follows one element; without it, every element is visited with the same
			// parent row.
			if(jsonPathInfo.has("index"))
			{
				int index = jsonPathInfo.getInt("index");
				Object nextObj = inputArrObj.get(index);
				getJSONTable(jsonTable,nextObj,currentRowObject,jsonPathInfoArr,pathIndex+1);
			}
			else
			{
				for(int i=0;i<inputArrObj.length();i++)
				{
					Object nextObj = inputArrObj.get(i);
					getJSONTable(jsonTable,nextObj,currentRowObject,jsonPathInfoArr,pathIndex+1);
				}
			}
		}
		else
		{
			// Every non-array step expects a JSONObject as input.
			JSONObject inputObj = (JSONObject)jsonInput;			
			
			boolean addKeyColumn = jsonPathInfo.has("keyColumn");
			
			String keyColumn = "";
			if(addKeyColumn)
			{
				keyColumn = jsonPathInfo.getString("keyColumn");
			}
			
			// A "key" step descends into that child. keyColumn records the key name, and "values"
			// first copies sibling fields of the current object into the row.
			if(jsonPathInfo.has("key"))
			{
				Object nextObj = inputObj.get(jsonPathInfo.getString("key"));
				
				if(addKeyColumn)
				{
					currentRowObject.put(keyColumn,jsonPathInfo.getString("key"));
				}
				
				// Adding values
				if(jsonPathInfo.has("values"))
				{
					JSONArray valuesKeys = jsonPathInfo.getJSONArray("values");				
					for(int i=0;i<valuesKeys.length();i++)
					{
						// An object entry maps a source field to a column name, e.g.
						// {"ifName":"Interface"} stores the ifName value as "Interface". A string
						// entry copies the field under its own name. Missing fields are skipped.
						if(valuesKeys.get(i) instanceof JSONObject)
						{
							JSONObject valueObj = (JSONObject)valuesKeys.get(i);
							
							 Set<String> set = valueObj.keySet();
					         Iterator<String> iterator = set.iterator();
					         
							while(iterator.hasNext())
							{
								String key = iterator.next();
								String nextStr = valueObj.getString(key);
								
								if(inputObj.has(key))
								{
									currentRowObject.put(nextStr,inputObj.get(key));
								}
							}																					

						}
						else
						{
							if(inputObj.has(valuesKeys.getString(i)))
							{
								currentRowObject.put(valuesKeys.getString(i),inputObj.get(valuesKeys.getString(i)));
							}							
						}
											
					}
				}
				
				getJSONTable(jsonTable,nextObj,currentRowObject,jsonPathInfoArr,pathIndex+1);
			}
			else if(jsonPathInfo.has("values"))
			{
				if(jsonPathInfo.has("values"))
				{
					JSONArray valuesKeys = jsonPathInfo.getJSONArray("values");				
					for(int i=0;i<valuesKeys.length();i++)
					{
						if(valuesKeys.get(i) instanceof JSONObject)
						{
							JSONObject valueObj = (JSONObject)valuesKeys.get(i);
							
							 Set<String> set = valueObj.keySet();
					         Iterator<String> iterator = set.iterator();
					         
							while(iterator.hasNext())
							{
								String key = iterator.next();
								String nextStr = valueObj.getString(key);
								
								if(inputObj.has(key))
								{
									currentRowObject.put(nextStr,inputObj.get(key));
								}
							}																					

						}
						else
						{
							if(inputObj.has(valuesKeys.getString(i)))
							{
								currentRowObject.put(valuesKeys.getString(i),inputObj.get(valuesKeys.getString(i)));
							}							
						}
											
					}
				}
			}
			else if(jsonPathInfo.has("valueobj"))
			{				

				 Set<String> set = inputObj.keySet();
		         Iterator<String> iterator = set.iterator();
		         
				while(iterator.hasNext())
				{
					String key = iterator.next();
					Object nextObj = inputObj.get(key);
					
					currentRowObject.put(key,nextObj);
				}									
			}
			else if(jsonPathInfo.has("isDS"))
			{
				
				 Set<String> set = inputObj.keySet();
		         Iterator<String> iterator = set.iterator();
		         
				while(iterator.hasNext())
				{
					String key = iterator.next();
					
					JSONObject temp = new JSONObject();
					
					temp.put(keyColumn, key);
					
					jsonTable.put(temp);										
				}		
				return;
			}
			else
			{				
				Set<String> set = inputObj.keySet();
		        Iterator<String> iterator = set.iterator();
		         
				while(iterator.hasNext())
				{
					String key = iterator.next();
					Object nextObj = inputObj.get(key);
					
					
					if(addKeyColumn)
					{
						currentRowObject.put(keyColumn,key);
					}
					getJSONTable(jsonTable,nextObj,currentRowObject,jsonPathInfoArr,pathIndex+1);
				}									
			}
		}		
		
		// Only the last path step appends its row, after any recursion it made.
		if(pathIndex == jsonPathInfoArr.length()-1)
		{
			jsonTable.put(currentRowObject); 
		}	
	}
    
    /**
     * Requires init() to have set httpClient and restParams. It throws before sending when the url
     * is null or call parameters are reported missing.
     */
    public final HttpResponse executeGenericOperation(NCMRestApiObject restApiobj) throws DeviceRestAPIConnectionException
    {
    	String apiURL = restApiobj.getUrl();
    	
        if(apiURL==null)
        { 
        	// operation URL missing
        	throw new DeviceRestAPIConnectionException(5);
        }
        
        ArrayList<String> missingParams = getMissingCallParameters(apiURL);
        
        if(missingParams!=null && missingParams.size()>0)
        {
        	// call parameters missing
        	throw new DeviceRestAPIConnectionException(7,missingParams);
        }
        
        int requestType = restApiobj.getRequestType();
        
        Properties authHeaders = getAuthHeaders();
    	
    	if(authHeaders==null)
    	{
    		authHeaders = new Properties();
    	}
    	
        // Extra headers are put first and auth headers over them, so an auth header wins on a
        // duplicate name.
        Properties headers = getExtraHeaders(requestType);
        
        if(headers==null)
        {
        	headers = new Properties();
        }
                
        if(authHeaders!=null)
        {
        	headers.putAll(authHeaders);
        }
        
    	String jsonData = restApiobj.getPostJsonData();
    	
    	String postJSONData = processJSONDataForGeneralOperation(jsonData,restApiobj);
    	
        String domainURL = (String)restParams.get(DOMAIN_URL);
        
        String completeURL=domainURL + apiURL;
        
        HashMap<String, String> postData = null;
        
        // Request post data is used only when it is a HashMap.
        if(restApiobj.getPostData()!=null && restApiobj.getPostData() instanceof HashMap)
        {
            postData = restApiobj.getPostData();
        }
        
        HashMap<String, String> loginPostData = getLoginPostParameters();
        
        // The subclass may change the login parameters according to the request type before they
        // are merged.
        loginPostData = processLoginPostParameters(loginPostData,requestType);
        
    	//Selecting the post data parameters
        if(postData!=null)
		{
			if(loginPostData!=null)
			{
				postData.putAll(loginPostData);
			}
		}
		else
		{
			postData = loginPostData;
		}
        
        HttpResponse response = DownloadManagerForRESTAPI.getInstance().connectURL(httpClient,completeURL,postData,postJSONData,headers, requestType);
        
        // The response is returned whatever isSuccess is; the flag only goes to the
        // postExecutionOpertaion hook.
        boolean isSuccess = DownloadManagerForRESTAPI.isValidResponse(response);
        
        postExecutionOpertaion(isSuccess,requestType);
        
        return response;
    }
    
    private ArrayList<String> getMissingCallParameters(String apiURL)
    {
    	ArrayList<String> missingParams = new ArrayList<String>();
    	
    	return missingParams;
    }
    
    /**
     * Arrays add no text of their own, and their elements use the same indentation. Each object
     * key starts a new line with two spaces per level, and scalars are appended as " : value".
     * Example: {"a":{"b":1}} at level 1 gives "\n  a\n    b : 1". Empty arrays or objects add
     * nothing.
     */
    public void getIntendTextForJson(StringBuilder builder, Object json,int indentation)
    {
        if(json instanceof JSONArray)
        {
            JSONArray array = (JSONArray)json;
            
            for(int i=0; i<array.length(); i++)
            {
                Object jsonObj = array.get(i);
                
                getIntendTextForJson(builder,jsonObj,indentation);
            }
        }
        else if(json instanceof JSONObject)
        {
            JSONObject jsonObj = (JSONObject)json;
            
            Set<String> set = jsonObj.keySet();
            
            Iterator<String> iterator = set.iterator();
            
            while(iterator.hasNext())
            {
                String key = iterator.next();
                
                Object jsonO =  jsonObj.get(key);
                
                builder.append("\n");
                
                for(int i=0; i<indentation; i++)
                {
                    builder.append("  ");
                }
                builder.append(key);
                
                getIntendTextForJson(builder,jsonO,indentation+1);
            }
        }
        else
        {
            builder.append(" : " + json.toString());
        }
    }
    
    /**
     * Called after every generic operation with the validity of the response and its request type.
     * The default does nothing.
     */
    public void postExecutionOpertaion(boolean isSuccess,int requestType)
    {
    	//This will be overridden by device specific
    }
    
    public Properties getExtraHeaders()
    {
    	return null;
    }
    
    /**
     * Defaults to the no-argument overload, so a subclass can override either one.
     */
    public Properties getExtraHeaders(int requestType)
    {
    	return getExtraHeaders();
    }
    
    /**
     * Collects the subclass's backup url, parameters and headers, calls the abstract backupConfig,
     * then post-processes its result. Login parameters override backup parameters with the same
     * key.
     */
    public String backupConfig()
    {
        String url = getBackupURL();
  
        HashMap<String, String> postData = getBackupParameters();
        
        HashMap<String, String> loginPostData = getLoginPostParameters();
                
    	//Selecting the post data parameters
        if(postData!=null)
		{
			if(loginPostData!=null)
			{
				postData.putAll(loginPostData);
			}
		}
		else
		{
			postData = loginPostData;
		}
        
        Properties headers = getBackupHeaders();
        
        String backupResponseData = backupConfig(url,postData,headers);
        
        return processPostBackup(backupResponseData);
    }
    
    
    abstract Properties getBackupHeaders();
    
    /**
     * The boolean reports the upload's outcome; failures may instead be thrown as
     * DeviceRestAPIConnectionException.
     */
    abstract boolean uploadConfig() throws DeviceRestAPIConnectionException;
    
    /**
     * The default of null means no interface API is defined for this connector.
     */
    public NCMRestApiObject getInterfaceApiObject()
    {
    	return null;
    }
    
    public JSONArray processInterfaceResponse(String responseStr)
    {
    	return null;
    }

	/**
	 * Hook used by executeGenericOperation. The default returns the login parameters unchanged for
	 * every request type.
	 */
	public HashMap<String,String> processLoginPostParameters(HashMap<String,String> loginPostParams,int requestType){
		return loginPostParams;
	}
    
}
