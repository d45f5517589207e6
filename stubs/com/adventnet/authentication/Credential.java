// Stand-in for the host's authenticated-user credential.
package com.adventnet.authentication;

public class Credential {

	private final Long userId;

	public Credential(Long userId) {
		this.userId = userId;
	}

	public Long getUserId() {
		return userId;
	}
}
