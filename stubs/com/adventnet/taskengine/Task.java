// Stand-in for the host's task type: what the Scheduler runs (it also runs any class with a public executeTask(TaskContext)).
package com.adventnet.taskengine;

public interface Task {

	void executeTask(TaskContext context) throws TaskExecutionException;

	void stopTask() throws TaskExecutionException;
}
