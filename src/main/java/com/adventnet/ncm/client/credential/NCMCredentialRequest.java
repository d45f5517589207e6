package com.adventnet.ncm.client.credential;

import java.util.Map;

/**
 * A credential update as the credential form or APIUtil.updateCredentials gives it: the devices
 * (RESOURCEID_LIST), the protocol combination (protocolCombinationList), the values by field
 * (e.g. SSH_LOGINNAME, TELNET_PASSWORD, SNMP_READCOMMUNITY), the user (USERPRINCIPALNAME) and
 * whether a backup follows (BACKUP_STATUS "true").
 */
public class NCMCredentialRequest {

	/**
	 * The map is held as given, not copied, so later changes to it show through get.
	 */
	private final Map requestMap;

	public NCMCredentialRequest(Map requestMap) {
		this.requestMap = requestMap;
	}

	/**
	 * Null when the key is absent, as Map.get gives.
	 */
	public Object get(String key) {
		return requestMap.get(key);
	}
}
