// Stand-in for the host's query Range: one-based start index and number of rows (LIMIT/OFFSET).
package com.adventnet.ds.query;

public class Range {

	private final int startIndex;
	private final int numberOfObjects;

	public Range(int startIndex, int numberOfObjects) {
		this.startIndex = startIndex;
		this.numberOfObjects = numberOfObjects;
	}

	public int getNumberOfObjects() {
		return numberOfObjects;
	}

	public int getStartIndex() {
		return startIndex;
	}
}
