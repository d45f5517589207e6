/*
 * Checked exception for REST device connections that carries an integer code and an optional
 * parameter object. getMessage builds its text from the code and appends the parameter for the
 * codes whose message includes it.
 */
package com.adventnet.ncm.devicemgmt.api;

public class DeviceRestAPIConnectionException extends Exception
{
	private static final long serialVersionUID = 43235345L;
	
	/**
	 * Codes 1 to 13 each have a fixed message in getMessage.
	 */
	public static final int ERROR_CODE_UNSUPORTED = 1;
	public static final int ERROR_CODE_LOGIN_FAILED = 2;
	public static final int ERROR_CODE_LOGIN_SESSION_FAILURE = 3;
	public static final int ERROR_CODE_UPLOAD_INVALID_FILE = 4;
	public static final int ERROR_CODE_NO_API_URL_PROVIDED = 5;
	public static final int ERROR_CODE_UNSUPORTED_API = 6;
	public static final int ERROR_CODE_PARAM_NOT_FOUND = 7;
	public static final int ERROR_CODE_INVALID_REQUEST_TYPE = 8;
	public static final int ERROR_CODE_UNKNOWN_ERROR_OCCURED = 9;
	public static final int ERROR_CODE_INVALID_RESPONSE = 10;
	public static final int ERROR_CODE_INTERFACE_DETAILS_NOT_SUPPORTED = 11;
	public static final int ERROR_CODE_UPLOAD_NOT_SUPPORTED = 12;
	public static final int ERROR_CODE_DEVICE_NOT_REACHABLE = 13;
	
	
	/**
	 * 0 matches no code, but the constructors always set a code.
	 */
	private int errorCode = 0;
	private Object errorParams = null;
	
	public DeviceRestAPIConnectionException(int errorCode)
	{
		this.errorCode = errorCode;
	}
	
	public DeviceRestAPIConnectionException(int errorCode, Object errorParams)
	{
		this.errorCode = errorCode;
		this.errorParams = errorParams;
	}
	
	/**
	 * Codes 4 to 10 append the parameter after " :: ", and a null parameter prints as "null": code
	 * 8 with 7 gives "Invalid request type :: 7". A code outside 1..13 returns the parameter as
	 * text if one is set, and otherwise the same message as code 1.
	 */
	@Override
	public String getMessage()
	{
		switch(errorCode){
			case ERROR_CODE_UNSUPORTED:
			return "The device doesn't support REST API based connection";
			
			case ERROR_CODE_LOGIN_FAILED:
			return "Error while login operation";
			
			case ERROR_CODE_LOGIN_SESSION_FAILURE:
			return "Error while getting login session";
			
			case ERROR_CODE_UPLOAD_INVALID_FILE:
			return "Error while uploading due to invalid file content :: "+errorParams;
			
			case ERROR_CODE_NO_API_URL_PROVIDED:
			return "API URL is required for executing general operations :: "+errorParams;
			
			case ERROR_CODE_UNSUPORTED_API:
			return "Unsupported or invalid API :: "+errorParams;
			
			case ERROR_CODE_PARAM_NOT_FOUND:
			return "Following required params are missing from the request :: "+errorParams;
			
			case ERROR_CODE_INVALID_REQUEST_TYPE:
			return "Invalid request type :: "+errorParams;
			
			case ERROR_CODE_UNKNOWN_ERROR_OCCURED:
			return "Unknown error occurred while getting response from device :: "+errorParams;
			
			case ERROR_CODE_INVALID_RESPONSE:
			return "Invalid Response code received :: "+errorParams;
			
			case ERROR_CODE_INTERFACE_DETAILS_NOT_SUPPORTED:
			return "Interface details update is not supported with this device type";
			
			case ERROR_CODE_UPLOAD_NOT_SUPPORTED:
			return "Configuration upload via REST is not supported with this device type";
                        
                        case ERROR_CODE_DEVICE_NOT_REACHABLE:
                        return "Either the device is not reachable or the host name/port provided in rest api credential is wrong.";
		}
		if(errorParams != null)
		{
			return String.valueOf(errorParams);
		}
		return "The device doesn't support REST API based connection";
	}

}
