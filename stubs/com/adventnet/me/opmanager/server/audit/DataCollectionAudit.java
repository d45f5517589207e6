// Stand-in for the host's data-collection audit: in-memory counters of expected and skipped schedules.
package com.adventnet.me.opmanager.server.audit;

import java.util.concurrent.atomic.AtomicLong;

public class DataCollectionAudit {

	private static final DataCollectionAudit INSTANCE = new DataCollectionAudit();
	private final AtomicLong expected = new AtomicLong();
	private final AtomicLong notScheduled = new AtomicLong();

	public DataCollectionAudit() {
	}

	public static DataCollectionAudit getInstance() {
		return INSTANCE;
	}

	public void incrementExpectedScheduleCount(int count) {
		expected.addAndGet(count);
	}

	public void incrementNotScheduleCount(int count) {
		notScheduled.addAndGet(count);
	}
}
