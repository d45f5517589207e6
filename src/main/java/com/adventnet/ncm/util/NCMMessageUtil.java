package com.adventnet.ncm.util;

public class NCMMessageUtil {

	private static final NCMMessageUtil INSTANCE = new NCMMessageUtil();

	public NCMMessageUtil() {
	}

	public static NCMMessageUtil getInstance() {
		return INSTANCE;
	}

	public String getBrandName() {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean getDisclaimerMessage() {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getProductName() {
		throw new UnsupportedOperationException("unwritten");
	}
}
