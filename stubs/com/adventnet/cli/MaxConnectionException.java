// Stand-in for the in-house CLI API's "too many sessions on the device" exception.
package com.adventnet.cli;

public class MaxConnectionException extends Exception {

	public MaxConnectionException(String message) {
		super(message);
	}
}
