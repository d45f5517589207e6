package com.adventnet.ncm.client.schedule;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/** The state of schedules in the task engine. */
public class ScheduleUtils {

	private static final Logger LOGGER = Logger.getLogger(ScheduleUtils.class.getName());

	/**
	 * Enables ("ENABLE") or disables ("DISABLE") the schedules: their Scheduled_Task ADMIN_STATUS becomes 3 or 4 (added
	 * when a schedule has none); the task engine does not run the tasks of a disabled schedule.
	 */
	public static void updateScheduleStatus(long[] scheduleIds, String status) {
		// Anything but DISABLE in any case, null included, enables.
		int adminStatus = "DISABLE".equalsIgnoreCase(status) ? 4 : 3;
		// Each id is its own upsert statement; a failure is only logged, and ids handled before it
		// keep their new status.
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO Scheduled_Task (SCHEDULE_ID, ADMIN_STATUS) VALUES (?, ?)"
						+ " ON CONFLICT (SCHEDULE_ID) DO UPDATE SET ADMIN_STATUS = EXCLUDED.ADMIN_STATUS")) {
			for (long id : scheduleIds) {
				ps.setLong(1, id);
				ps.setInt(2, adminStatus);
				ps.executeUpdate();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot set the schedules " + Arrays.toString(scheduleIds) + " to " + status, e);
		}
	}
}
