package com.adventnet.ncm.api;

import java.util.Map;

public class CLIConfigletUtil {

	private static final CLIConfigletUtil INSTANCE = new CLIConfigletUtil();

	public CLIConfigletUtil() {
	}

	public static CLIConfigletUtil getInstance() {
		return INSTANCE;
	}

	public String parseTemplate(String arg0, Map arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}
