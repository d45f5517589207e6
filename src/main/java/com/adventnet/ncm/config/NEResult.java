package com.adventnet.ncm.config;

import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

/** What the device answered to one record: the response record ("Response": the CLI output). */
public class NEResult {

	private final ProtocolResponseRecord responseRecord;

	/**
	 * The record is kept as given, not copied; null is neither rejected nor replaced.
	 */
	public NEResult(ProtocolResponseRecord responseRecord) {
		this.responseRecord = responseRecord;
	}

	public ProtocolResponseRecord getResponseRecord() {
		return responseRecord;
	}
}
