package com.adventnet.ncm.api;

import java.util.List;

/**
 * A grid of the web client and the tables whose changes refresh it.
 */
public class ApiClientGrid {

	/**
	 * The tables whose changes refresh the grid, in the order they were configured.
	 */
	private final List notifTable;

	public ApiClientGrid(List notifTable) {
		this.notifTable = notifTable;
	}

	public List getNotifTable() {
		return notifTable;
	}
}
