/*
 * Checks that NCMMethodScheduler runs the named method through a builder, and that each run is
 * recorded in CALLS so the assertions can tell which instance ran it. Runnable::run as the
 * executor makes schedule() run the task on the test thread, so CALLS is complete as soon as
 * schedule() returns.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * NCMMethodScheduler runs the named method on an instance it creates, or on the one
 * getInstance gives when the class has no public constructor.
 */
public class NCMMethodSchedulerTest {

	/**
	 * Static, so it is shared by both nested classes and outlives a test; each test clears it
	 * before scheduling.
	 */
	static final List<String> CALLS = new ArrayList<String>();

	public static class Created {
		public void sync() {
			// The hash code tells instances apart, so the assertions can see whether a new object
			// or the singleton ran.
			CALLS.add("created:" + this.hashCode());
		}
	}

	public static class Singleton {
		static final Singleton INSTANCE = new Singleton();

		private Singleton() {
		}

		public static Singleton getInstance() {
			return INSTANCE;
		}

		public void sync() {
			CALLS.add("singleton:" + this.hashCode());
		}

		/**
		 * Package-private rather than public, so it serves as the non-public case.
		 */
		void hidden() {
			CALLS.add("hidden");
		}
	}

	@Test
	public void runsTheMethodOnACreatedOrSingletonInstance() {
		CALLS.clear();
		NCMMethodScheduler.builder(Created.class, "sync").setExecutor(Runnable::run).schedule();
		NCMMethodScheduler.builder(Singleton.class, "sync").setExecutor(Runnable::run).schedule();
		NCMMethodScheduler.builder(Singleton.class, "sync").setExecutor(Runnable::run).schedule();
		assertEquals(3, CALLS.size());
		assertEquals(true, CALLS.get(0).startsWith("created:"));
		// the singleton is used, not a new instance
		assertEquals("singleton:" + Singleton.INSTANCE.hashCode(), CALLS.get(1));
		// Identical entries show that both runs used the same instance and not a fresh one.
		assertEquals(CALLS.get(1), CALLS.get(2));
	}

	@Test
	public void aMethodThatIsNotPublicIsNotRun() {
		CALLS.clear();
		NCMMethodScheduler.builder(Singleton.class, "hidden").setExecutor(Runnable::run).schedule();
		// A name with no matching method also adds no call, and schedule() returns without an
		// exception reaching the test.
		NCMMethodScheduler.builder(Created.class, "noSuchMethod").setExecutor(Runnable::run).schedule();
		assertEquals(0, CALLS.size());
	}
}
