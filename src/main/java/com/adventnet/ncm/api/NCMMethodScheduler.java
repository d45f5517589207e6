package com.adventnet.ncm.api;

import java.util.concurrent.Executor;

/**
 * Runs a method of a class (created, or got through getInstance) on an executor:
 * NCMMethodScheduler.builder(X.class, "method").setExecutor(executor).schedule().
 */
public class NCMMethodScheduler {

	public static Builder builder(Class<?> className, String methodName) {
		return new Builder(className, methodName);
	}

	public static class Builder {

		private final Class<?> className;
		private final String methodName;
		private Executor executor;

		/**
		 * Package-private, so builders come only from builder().
		 */
		Builder(Class<?> className, String methodName) {
			this.className = className;
			this.methodName = methodName;
		}

		public Builder setExecutor(Executor executor) {
			this.executor = executor;
			return this;
		}

		public void schedule() {
			// setExecutor must be called first, since the executor is used directly here. Each
			// call queues a new run.
			executor.execute(new NCMMethodSchedulerThread(className, methodName, null, null));
		}
	}
}
