package com.adventnet.ncm.config;

/** The result of one record (one command) of an operation: its device answer, or the error that stopped it. */
public class ExecutableRecordResult {

	private final String recordId;
	private final NEResult neResult;
	private final String error;

	public ExecutableRecordResult(String recordId, NEResult neResult, String error) {
		this.recordId = recordId;
		this.neResult = neResult;
		this.error = error;
	}

	public String getRecordId() {
		return recordId;
	}

	public NEResult getNEResult() {
		return neResult;
	}

	/** Null when the record succeeded. */
	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		// Failure depends on the error alone, not the device answer, e.g. "r1: FAILURE (timeout)".
		return recordId + (error == null ? ": SUCCESS" : ": FAILURE (" + error + ")");
	}
}
