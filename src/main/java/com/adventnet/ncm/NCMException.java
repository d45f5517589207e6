package com.adventnet.ncm;

public class NCMException extends Exception {

	public NCMException(String arg0) {
		super(String.valueOf(arg0));
	}

	public NCMException(String arg0, Object arg1) {
		super(String.valueOf(arg0));
	}

	public int getErrorCode() {
		throw new UnsupportedOperationException("unwritten");
	}
}
