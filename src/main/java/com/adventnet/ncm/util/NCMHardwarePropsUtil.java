package com.adventnet.ncm.util;

import java.util.HashMap;

public class NCMHardwarePropsUtil {

	public static void checkPropertyChangeAndNotify(Long arg0, HashMap arg1, String arg2, String arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static HashMap<String,String> getFirmwareInfo(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
