/*
 * Describes one REST call: a URL path such as the one getInterfaceApiObject supplies, an integer
 * request type passed to DownloadManagerForRESTAPI, an optional raw JSON body and an optional
 * string map of post fields. Two further fields, responseType and responsePath, are only stored
 * and exposed through accessors. The constructor that takes the post data as text parses it as a
 * JSON object and converts it to a string map with NCMAPIUtil. Connectors such as the one in
 * HPEArubaRESTAPIConnector build these objects, and NCMGenericRestApi and NCMInterfaceRestApi hand
 * them to the connector's executeGenericOperation.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.api.NCMAPIUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class NCMRestApiObject {
	
	private String url = null;
	private int requestType = 1;
	private String postJsonData = null;
	private HashMap<String, String> postData = null;
	private String responseType = null;
	private String responsePath = null;
	
	public NCMRestApiObject(String url,int requestType) {
		this.url = url;
		this.requestType = requestType;
	}
	
	public NCMRestApiObject(String url,int requestType, String postJsonData, HashMap<String, String> postData) {
		this.url = url;
		this.requestType = requestType;
		this.postJsonData = postJsonData;
		this.postData = postData;
	}
	
	
	/**
	 * A bare null for the last argument would match both this and the HashMap overload, so callers
	 * cast it, as in "(String) null". Null or empty text leaves postData null, while text that is
	 * not a JSON object makes this constructor throw.
	 */
	public NCMRestApiObject(String url,int requestType, String postJsonData, String postData) {
		this.url = url;
		this.requestType = requestType;
		this.postJsonData = postJsonData;
		if(postData != null && postData.length() > 0) {
			JSONObject postJson = new JSONObject(postData);
			this.postData = NCMAPIUtil.getInstance().toStringMap(postJson);
		}
	}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getRequestType() {
		return requestType;
	}
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}
	public String getPostJsonData() {
		return postJsonData;
	}
	public void setPostJsonData(String postJsonData) {
		this.postJsonData = postJsonData;
	}
	public HashMap<String, String> getPostData() {
		return postData;
	}
	public void setPostData(HashMap<String, String> postData) {
		this.postData = postData;
	}
	public String getResponseType() {
		return responseType;
	}
	public void setResponseType(String responseType) {
		this.responseType = responseType;
	}
	public String getResponsePath() {
		return responsePath;
	}
	public void setResponsePath(String responsePath) {
		this.responsePath = responsePath;
	}
	
	
	@Override
	public String toString() {
		return "URL :: "+this.url +" :: "+"Request Type :: "+this.requestType +" :: "+
	           "Post JSON Data :: "+this.postJsonData+" :: "+"Post Data :: "+this.postData ;
	}
	
	

}
