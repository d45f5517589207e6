/*
 * Checks the counters UserStatisticsTracker keeps as text rows in METrackParams, read back by
 * param. One test calls a handler twice over HTTP and expects its counter to go from 1 to 2; the
 * other calls the tracker directly.
 */
package com.adventnet.ncm.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.ncm.ApiTestBase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;

import org.junit.Test;

/**
 * A handler's usage counter is kept in METrackParams.
 */
public class UserStatisticsTrackerTest extends ApiTestBase {

	/**
	 * Returns null when no row with that PARAM_NAME exists.
	 */
	private String param(String name) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT PARAM_VALUE FROM METrackParams WHERE PARAM_NAME = ?")) {
			ps.setString(1, name);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	@Test
	public void listingCustomTerminalDevicesCountsEachCall() throws Exception {
		get("ncmsettings/listCustomTerminalDevices", "page", "1", "rows", "10");
		// The first call creates the counter with the value 1.
		assertEquals("1", param("terminal_custom"));
		get("ncmsettings/listCustomTerminalDevices", "page", "1", "rows", "10");
		assertEquals("2", param("terminal_custom"));
	}

	@Test
	public void productNameAndStartTimeAreStoredAndACounterThatIsNoNumberIsLeft() throws Exception {
		UserStatisticsTracker tracker = UserStatisticsTracker.getInstance();
		tracker.insertClientStatistics();
		assertEquals("NCM", param("ProductName"));
		// StartTime is stored as numeric text, so it parses to a positive long.
		assertTrue(Long.parseLong(param("StartTime")) > 0);
		sql("INSERT INTO METrackParams (PARAM_NAME, PARAM_VALUE) VALUES ('Inventory', 'x')");
		// A non-numeric stored value makes the increment return false and leaves the value as it
		// was.
		assertEquals(false, tracker.addOrIncrementNCMClientStatistics("Inventory"));
		assertEquals("x", param("Inventory"));
	}
}
