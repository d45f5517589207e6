// Stand-in for SSHTools' profile exception: a terminal connection could not be made.
package com.sshtools.profile;

public class ProfileException extends Exception {

	public ProfileException(String message, Throwable cause) {
		super(message, cause);
	}
}
