// Stand-in for the in-house CLI API's login failure: bad credentials, or no prompt after login.
package com.adventnet.cli.transport;

public class LoginException extends Exception {

	public LoginException(String message) {
		super(message);
	}
}
