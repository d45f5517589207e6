package com.adventnet.ncm.devicemgmt.compliance;

import java.util.List;
public class BlockConfiguration {

	public String getBlockContent() {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getCriteriaList() {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean getCriteriaStatus(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean getStatus() {
		throw new UnsupportedOperationException("unwritten");
	}
}
