package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ncm.NCMException;
import java.util.HashMap;
import java.util.List;

public class NCMConfigurationUtil {

	private static final NCMConfigurationUtil INSTANCE = new NCMConfigurationUtil();

	public NCMConfigurationUtil() {
	}

	public static NCMConfigurationUtil getInstance() {
		return INSTANCE;
	}

	public void checkResult(String arg0, Long arg1, HashMap arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap executeCommand(String arg0, Long arg1, List arg2, List arg3, List arg4, List arg5, HashMap arg6) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap executeCommandAndGetResult(String arg0, Long arg1, HashMap arg2) throws NCMException {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap executeCommandAndGetResult(String arg0, Long arg1, HashMap arg2, Long arg3) throws NCMException {
		throw new UnsupportedOperationException("unwritten");
	}
}
