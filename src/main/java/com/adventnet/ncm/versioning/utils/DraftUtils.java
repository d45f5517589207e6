package com.adventnet.ncm.versioning.utils;

public class DraftUtils {

	private static final DraftUtils INSTANCE = new DraftUtils();

	public DraftUtils() {
	}

	public static DraftUtils getInstance() {
		return INSTANCE;
	}

	public byte[] getDraftContents(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
