package com.adventnet.ncm;

/**
 * A failure of an NCM operation; the second argument is an error code (Integer, e.g. 10001 no credential,
 * 10002 device disabled, 10003 operation in progress, 10005 not backed up) or the cause (Throwable).
 */
public class NCMException extends Exception {

	private int errorCode = -1;

	public NCMException(String arg0) {
		// String.valueOf turns a null message into the text "null".
		super(String.valueOf(arg0));
	}

	public NCMException(String arg0, Object arg1) {
		// Only a Throwable second argument becomes the cause; a Number sets the error code, and
		// any other object is ignored.
		super(String.valueOf(arg0), arg1 instanceof Throwable ? (Throwable) arg1 : null);
		if (arg1 instanceof Number) {
			errorCode = ((Number) arg1).intValue();
		}
	}

	/** The error code given, else that of an NCMException cause, else -1. */
	public int getErrorCode() {
		if (errorCode == -1 && getCause() instanceof NCMException) {
			return ((NCMException) getCause()).getErrorCode();
		}
		return errorCode;
	}
}
