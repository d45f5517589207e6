/*
 * Runs a list of request descriptions against one connector in list order and collects one result
 * per request, keyed by its URL. A failed request is recorded as an unsuccessful entry, and the
 * loop goes on with the next one. Each request's body is passed through the connector's
 * processCommandResponse before it is stored.
 */
package com.adventnet.ncm.devicemgmt.api;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class NCMGenericRestApi extends NCMRestApi {

	private static final Logger LOGGER = Logger.getLogger(NCMGenericRestApi.class.getName());
	
	/**
	 * The third constructor and the setter store the caller's list itself, so addRestApiObject
	 * also adds to that list. A null list makes addRestApiObject throw.
	 */
	List<NCMRestApiObject> restApiObjects = null;
	
	public NCMGenericRestApi(Long resourceId) {
		super(resourceId);
		restApiObjects = new ArrayList<NCMRestApiObject>();
	}
	
	public NCMGenericRestApi(Long resourceId,NCMRestApiObject restApiObject) {
		super(resourceId);
		restApiObjects = new ArrayList<NCMRestApiObject>();
		restApiObjects.add(restApiObject);
	}
	
	public NCMGenericRestApi(Long resourceId,List<NCMRestApiObject> restApiObjects) {
		super(resourceId);
		this.restApiObjects = restApiObjects;
	}
	
	public List<NCMRestApiObject> getRestApiObjects() {
		return restApiObjects;
	}

	public void setRestApiObjects(List<NCMRestApiObject> restApiObjects) {
		this.restApiObjects = restApiObjects;
	}

	public void addRestApiObject(NCMRestApiObject restApiObj) {
		this.restApiObjects.add(restApiObj);
	}

	/**
	 * Nothing is prepared here because each request object carries its own URL and body.
	 */
	@Override
	void initData(DeviceRESTAPIConnector connector) {
		
	}

	@Override
	NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector) {
		
		if(restApiObjects != null && restApiObjects.size() > 0) {
			NCMGenericRestApiResponse response = new NCMGenericRestApiResponse(true, "");
			for(int i=0;i<restApiObjects.size();i++) {
				boolean success = false;
				String statusMsg = "";
				String responseStr = "";
				NCMRestApiObject restApiobj = this.restApiObjects.get(i);
				
				String apiURL = restApiobj.getUrl();
				try {
					HttpResponse httpresponse = connector.executeGenericOperation(restApiobj);
					// For an invalid response, the body text becomes the error message, or the
					// reason phrase if the body cannot be read, together with the status code. A
					// null response or a missing status line gives code 13 instead.
					if(!DownloadManagerForRESTAPI.isValidResponse(httpresponse)) {
						if(httpresponse != null && httpresponse.getStatusLine() != null) {
							if(httpresponse.getEntity() != null) {
								try {
								responseStr = EntityUtils.toString(httpresponse.getEntity());
								}
								catch(Exception e) {
									responseStr = httpresponse.getStatusLine().getReasonPhrase();
								}
							}
							throw(new DeviceRestAPIConnectionException(httpresponse.getStatusLine().getStatusCode(),responseStr));
						}
						else {
							throw(new DeviceRestAPIConnectionException(13));
						}
				    }
					
					String rsp = "";
					try {
						rsp = EntityUtils.toString(httpresponse.getEntity());
					}
					catch(Exception e) {
						rsp = httpresponse.getStatusLine().getReasonPhrase();
					}
					
					success = true;
					responseStr = connector.processCommandResponse(rsp,restApiobj);
				}
				catch(DeviceRestAPIConnectionException e) {
					success = false;
					statusMsg = e.getMessage();
					LOGGER.log(Level.SEVERE,"DeviceRestAPIConnectionException , "+e.getMessage(), e);
				}
				catch(Exception e) {
					// For other failures, the exception message fills both the status and the
					// response text.
					success = false;
					statusMsg = e.getMessage();
					responseStr = e.getMessage();
					LOGGER.log(Level.SEVERE,"DeviceRestAPIConnectionException , "+e.getMessage(),e);
				}
				
				NCMRestApiResponseObject responseobj = new NCMRestApiResponseObject(success,statusMsg, responseStr);
				response.addResponse(apiURL, responseobj);
			}
			return response;
		}
		
		// A null or empty list gives a single failed response with no per-request entries.
		return new NCMGenericRestApiResponse(false, "No RestApi Objects found in the request objct",null);
	}
	
	

}
