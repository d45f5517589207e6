// Stand-in for SSHTools' authentication exception: the device refused the login.
package com.sshtools.profile;

public class AuthenticationException extends Exception {

	public AuthenticationException(String message, Throwable cause) {
		super(message, cause);
	}
}
