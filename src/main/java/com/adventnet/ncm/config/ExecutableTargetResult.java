package com.adventnet.ncm.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The result of an operation on one device: the results of its records in the order they ran. */
public class ExecutableTargetResult {

	private final String operationName;
	private final List<ExecutableRecordResult> records = new ArrayList<ExecutableRecordResult>();
	private String error;

	public ExecutableTargetResult(String operationName) {
		this.operationName = operationName;
	}

	/**
	 * Results keep the order they were added; a record that runs again is added again.
	 */
	public void addRecordResult(ExecutableRecordResult result) {
		records.add(result);
	}

	/** Marks the whole operation failed (e.g. the login failed before any record ran). */
	public void setError(String error) {
		this.error = error;
	}

	/** The first failure: the operation's own, else that of a record; null when all succeeded. */
	public String getError() {
		if (error != null) {
			return error;
		}
		for (ExecutableRecordResult r : records) {
			if (r.getError() != null) {
				return r.getError();
			}
		}
		return null;
	}

	/** The last result of the record, null when it did not run. */
	public ExecutableRecordResult getExecutableRecordResult(String recordId) {
		// Searched from the end, so a record that ran more than once gives its latest result.
		for (int i = records.size() - 1; i >= 0; i--) {
			if (records.get(i).getRecordId().equals(recordId)) {
				return records.get(i);
			}
		}
		return null;
	}

	public List getExecutableRecordResults() {
		// A read-only view; later additions show through it.
		return Collections.unmodifiableList(records);
	}

	/** SUCCESS when records ran and none failed, else FAILURE. */
	public String getExecutionStatus() {
		// No records means FAILURE even without any error.
		return !records.isEmpty() && getError() == null ? "SUCCESS" : "FAILURE";
	}

	public String getOperationName() {
		return operationName;
	}

	@Override
	public String toString() {
		// Only the operation's own error is printed here; record errors appear in each record's
		// text.
		return operationName + " " + getExecutionStatus() + (error != null ? " (" + error + ")" : "") + " " + records;
	}
}
