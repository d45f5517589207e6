package com.adventnet.ncm.api;

import java.util.List;

public class FileUtil {

	private static final FileUtil INSTANCE = new FileUtil();

	public FileUtil() {
	}

	public static FileUtil getInstance() {
		return INSTANCE;
	}

	public boolean deleteFile(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean deleteFile(String arg0, String arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List<String> readFileLines(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
