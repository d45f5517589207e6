package com.adventnet.ncm.client.util;

import java.io.File;

public class NCMFileSecurityUtil {

	public static boolean crypto(int arg0, File arg1, File arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String decrypt(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String encryptString(int arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}
