package com.adventnet.ncm.client.schedule;

public class ScheduleUtils {

	public static void updateScheduleStatus(long[] arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}
}
