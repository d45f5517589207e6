package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.persistence.DataObject;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;

public class SNMPCiscoHardwarePropPopulator {

	public static ProtocolTableRecord executeCommandsAndGetProperties(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static boolean populate(DataObject arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}
