// Stand-in for the host's task failure.
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {

	public TaskExecutionException(String message, Throwable cause) {
		super(message, cause);
	}

	public TaskExecutionException(String message) {
		super(message);
	}
}
