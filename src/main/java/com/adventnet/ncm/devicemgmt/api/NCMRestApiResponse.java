package com.adventnet.ncm.devicemgmt.api;

/**
 * Outcome of a device REST operation: whether it succeeded and the message to show.
 */
public class NCMRestApiResponse {

	private boolean success;
	private String message;

	/**
	 * The message is kept as given; null is neither rejected nor replaced.
	 */
	public NCMRestApiResponse(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
