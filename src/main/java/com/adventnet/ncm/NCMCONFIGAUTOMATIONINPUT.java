/*
 * Names the configuration automation input table and its two columns, INSTANCEID at index 1 and
 * DOWNLOADTYPE at index 2.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGAUTOMATIONINPUT table
public final class NCMCONFIGAUTOMATIONINPUT {
	private NCMCONFIGAUTOMATIONINPUT() {
	}

	public static final String TABLE = "NCMConfigAutomationInput";
	public static final String INSTANCEID = "INSTANCEID";
	public static final int INSTANCEID_IDX = 1;
	public static final String DOWNLOADTYPE = "DOWNLOADTYPE";
	public static final int DOWNLOADTYPE_IDX = 2;
}
