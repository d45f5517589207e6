package com.adventnet.ncm.client.credential;

import java.util.Map;

public class NCMCredentialRequest {

	public NCMCredentialRequest(Map arg0) {
	}
}
