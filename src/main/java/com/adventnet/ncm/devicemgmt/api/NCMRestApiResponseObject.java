package com.adventnet.ncm.devicemgmt.api;

/**
 * Result of one REST request of a generic operation: its success, the error text when it failed
 * and the (processed) response body.
 */
public class NCMRestApiResponseObject {

	private boolean success;
	private String statusMsg;
	private String response;

	/**
	 * statusMsg holds the error text when success is false. getSingleResponse may pass the same
	 * message as both statusMsg and response.
	 */
	public NCMRestApiResponseObject(boolean success, String statusMsg, String response) {
		this.success = success;
		this.statusMsg = statusMsg;
		this.response = response;
	}

	public String getResponse() {
		return response;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public boolean isSuccess() {
		return success;
	}
}
