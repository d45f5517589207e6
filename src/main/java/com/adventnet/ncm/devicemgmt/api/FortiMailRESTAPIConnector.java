/*
 * Connects to a FortiMail device over its REST API through one HttpClient whose cookie store keeps
 * the login session between calls. initRestParams must run first to build domain_url and the
 * client. initLoginSession then posts the credentials and stores the session cookie under
 * auth_params, which getAuthHeaders sends on every later call. A restore writes fileContents to a
 * temporary file and then makes three requests in order: get an upload token, upload the file with
 * it, and apply the uploaded file by its id. Backups are plain requests through
 * DownloadManagerForRESTAPI with the same client and headers.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;

public class FortiMailRESTAPIConnector extends DeviceRESTAPIConnector{
    public FortiMailRESTAPIConnector(Long resourceid) {
        super(resourceid);
    }

    private static final Logger   LOGGER         = Logger.getLogger(FortiMailRESTAPIConnector.class.getName());
    /**
     * Created by initRestParams and used for every request of this connector, so cookies set at
     * login go with later calls; logout closes it.
     */
    private CloseableHttpClient       httpClient     =    null;
    /**
     * The same store is given to the client, which is how initLoginSession reads the cookies that
     * the login reply set.
     */
    private BasicCookieStore cookieStore = null;
    
    @Override
    void initRestParams(Map<String, Object> connParams) throws DeviceRestAPIConnectionException {
        restParams.putAll(connParams);
        
        if(connParams.containsKey("RemoteHost")) {
        restParams.put("domain",connParams.get("RemoteHost"));
        restParams.put("domain_url",connParams.get("protocol") +"://"+connParams.get("RemoteHost")  );
        }
        // A new store and client are made on each call, so cookies from any earlier session are
        // not carried over.
        cookieStore = new BasicCookieStore();
        HttpClientBuilder clientBuilder = HttpClients.custom();
        clientBuilder = clientBuilder.setDefaultCookieStore(cookieStore);
        httpClient = clientBuilder.build();
    }

    @Override
    public boolean initLoginSession() {
        try {


             // With no entity set, RequestBuilder sends name and password as a URL-encoded form
             // body of this POST.
             String url = 					   restParams.get("domain_url")+"/api/v1/AdminLogin";
             HashMap<String,String> postData = new HashMap<String,String>();
            postData.put("name",  (String) restParams.get("username"));
            postData.put("password",(String)  restParams.get("password"));
            
            HttpResponse httpresponse = DownloadManagerForRESTAPI.getInstance().connectURL(httpClient, url, postData,null, DownloadManagerForRESTAPI.POST);

            // Success needs status 200 and a cookie whose name starts with APSCOOKIE; the first
            // such cookie is stored whole. Status 200 without one returns false. A null reply or
            // another status throws, and the catch below logs it and returns false.
            if (httpresponse != null && httpresponse.getStatusLine().getStatusCode() == 200) {


            	List<Cookie> cookies = cookieStore.getCookies();
            	for(Cookie cookie:cookies)
            	{
            		String name = cookie.getName();
            		if(name.startsWith("APSCOOKIE"))
            		{
            			restParams.put("auth_params",cookie);
            			 return true;	
            		}
            		
            	}
            }
            else {
                throw new DeviceRestAPIConnectionException(2);
            }

        } catch (Exception e) {

            LOGGER.log(Level.SEVERE, "Exception while initLoginSession :: ", e);

        }
        return false; 
    }

    @Override
    boolean uploadConfig() throws DeviceRestAPIConnectionException {
         
        FileOutputStream os = null;
         
         // The resource id and current time in the name keep files apart; the file is created in
         // the working directory.
         File file = new File("tempFile_"+resourceId +"_"+ System.currentTimeMillis()+".config");      
         try {
             if(!file.exists()) {
                 file.createNewFile();
             }
             
             os = new FileOutputStream(file);
             // fileContents is written in the platform default charset; a write failure is logged
             // and returns false before any request is sent.
             os.write(fileContents.getBytes());
             os.flush();
         } catch (IOException e) {            
             LOGGER.log(Level.SEVERE, "Exception while upload config :: ", e);
             return false;
         } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Exception while closing httpclient :: ", e);
                
            }      
         }
        
        return uploadConfig(file);
      
    }
    
    
    /**
     * Each step needs the result before it: a missing token or file id stops with false, and the
     * result is true only if the final apply call returns 200.
     */
    public boolean uploadConfig(File configFile)
    {
    	String fileUploadToken = getFileUploadToken();
    	if(fileUploadToken==null)
    	{
    		return false;
    	}
  
    String uploadedFileID = 	uploadFile(configFile,fileUploadToken);
    if(uploadedFileID==null)
    {
    	return false;
    }
    return saveChangesAfterUpload(uploadedFileID);

    }
    
    
    private boolean saveChangesAfterUpload(String uploadedFileID)
    {
    	   // Applies the uploaded file with source 0, the id as filename and check_platform 1 in a
    	   // PUT; with no entity set, HttpClient sends these as a URL-encoded form body.
    	   String url = restParams.get("domain_url")+"/api/v1/CentralRestoreConfig"; 
    	   
    	   HashMap<String,String> postData = new HashMap<>();
           postData.put("source","0");
           postData.put("filename",uploadedFileID);
           postData.put("check_platform","1");
           
           Properties headers = getAuthHeaders();
           headers.put("Content-Type", "application/json");
           
           HttpResponse retData = DownloadManagerForRESTAPI.getInstance().connectURL(httpClient, url, postData, headers,DownloadManagerForRESTAPI.PUT);   

           if(retData!=null && retData.getStatusLine().getStatusCode()==200)
           {
        	   return true;
           }
           return false;
    }
    
    private String uploadFile(File configFile, String fileUploadToken) {
 	   String url = restParams.get("domain_url")+"/api/v1/uploadfile"; 	   
 	   
 	   HashMap<String,String> postData = new HashMap<>();
        postData.put("token",fileUploadToken);
        
        
        Properties headers = getAuthHeaders();
        
        // The token goes in the query string because the multipart body is the entity; the reply
        // must be JSON with an id, or getString throws JSONException.
        String retData = DownloadManagerForRESTAPI.getInstance().postMultipartDataAndGetResponseString(httpClient, url, postData, headers, configFile);
        if(retData!=null)
        {
        JSONObject obj = new JSONObject(retData);
        return obj.getString("id");
        }
		return null;
    	
    }
    
    private String getFileUploadToken() {
     	   String url = restParams.get("domain_url")+"/api/v1/CentralRestoreConfig"; 
     
     	   
     	   HashMap<String,String> postData = new HashMap<>();
            postData.put("reqAction","22");
            
  
            
            Properties headers = getAuthHeaders();
            headers.put("Content-Type", "application/json");
            
            // A reply outside 200 to 399 gives null and so stops the restore; a JSON reply without
            // token throws JSONException.
            String retData = DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, url, postData, headers,DownloadManagerForRESTAPI.POST);   
            if(retData!=null)
            {
            JSONObject obj = new JSONObject(retData);
            return obj.getString("token");
            }
			return null;
            
}

    @Override
    boolean logout() {
        try {
            if (httpClient != null) {
                httpClient.close();
            }
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while closing httpclient :: ", e);
        }
        return false;
    }

    @Override
    String getBackupURL() {
        return restParams.get("domain_url")+"/api/v1/CentralBackupConfig";
    }

    /**
     * Backups use no extra parameters and no post-processing: both of these return null.
     */
    @Override
    HashMap<String, String> getBackupParameters() {
    	return null;
    }

    @Override
    String processPostBackup(String backupResponseData) {
    	return null;
    }

    @Override
    String backupConfig(String url, HashMap<String, String> postData, Properties requestProperties) {
        // Sent as GET, the default type, with the given headers; the body comes back as text, or
        // null.
        return DownloadManagerForRESTAPI.getInstance().getURLData(httpClient, url, postData,  requestProperties);
    }

    @Override
    Properties getBackupHeaders() {
        return getAuthHeaders();
    }

    /**
     * Sends the login cookie as a header named after the cookie, carrying its value. This needs a
     * successful initLoginSession: with no stored cookie, authCookie is null and getName throws
     * NullPointerException. A new Properties is built on each call, so callers may add entries to
     * it.
     */
    @Override
    Properties getAuthHeaders() {
 
    	Cookie authCookie = (Cookie)restParams.get("auth_params");
    	Properties headers = new Properties();    	
        headers.put(authCookie.getName(), authCookie.getValue());
        return headers;
    }
    
 

    @Override
    public String processCommandResponse(String response, NCMRestApiObject restApiobj) {
        return response;
       }

    @Override
    HashMap<String, String> getLoginPostParameters() {
        return null;
    }

}
