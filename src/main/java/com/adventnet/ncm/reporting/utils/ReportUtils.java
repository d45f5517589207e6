/*
 * An empty holder that hands out one shared instance.
 */
package com.adventnet.ncm.reporting.utils;

public class ReportUtils {

	private static final ReportUtils INSTANCE = new ReportUtils();

	public ReportUtils() {
	}

	public static ReportUtils getInstance() {
		return INSTANCE;
	}
}
