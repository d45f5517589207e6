package com.adventnet.ncm.client.compliance;

import java.util.Map;

public class PCIReviewUtil {

	private static final PCIReviewUtil INSTANCE = new PCIReviewUtil();

	public PCIReviewUtil() {
	}

	public static PCIReviewUtil getInstance() {
		return INSTANCE;
	}

	public void reviewPCI(Map arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
