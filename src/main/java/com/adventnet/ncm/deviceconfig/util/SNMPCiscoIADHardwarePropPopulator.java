package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.persistence.DataObject;

public class SNMPCiscoIADHardwarePropPopulator {

	public static boolean populate(DataObject arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}
}
