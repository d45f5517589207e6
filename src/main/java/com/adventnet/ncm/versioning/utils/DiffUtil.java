package com.adventnet.ncm.versioning.utils;

import java.util.Vector;

public class DiffUtil {

	public DiffUtil() {
	}

	public void diff(byte[] arg0, byte[] arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void doDiff(byte[] arg0, byte[] arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getFirstDiff() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getFirstFile() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getSecondDiff() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getSecondFile() {
		throw new UnsupportedOperationException("unwritten");
	}
}
