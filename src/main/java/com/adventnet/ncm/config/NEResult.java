package com.adventnet.ncm.config;

import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

public class NEResult {

	public ProtocolResponseRecord getResponseRecord() {
		throw new UnsupportedOperationException("unwritten");
	}
}
