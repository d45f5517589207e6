/*
 * Names the configuration automation audit table and its three columns, AUDIT_ID, DOWNLOADTYPE and
 * ANNOTATION, at indexes 1 to 3.
 */
package com.adventnet.ncm;

//Table fields that define NCMCONFIGAUTOMATIONAUDIT table
public final class NCMCONFIGAUTOMATIONAUDIT {
	private NCMCONFIGAUTOMATIONAUDIT() {
	}

	public static final String TABLE = "NCMConfigAutomationAudit";
	public static final String AUDIT_ID = "AUDIT_ID";
	public static final int AUDIT_ID_IDX = 1;
	public static final String DOWNLOADTYPE = "DOWNLOADTYPE";
	public static final int DOWNLOADTYPE_IDX = 2;
	/**
	 * ANNOTATION has the same name and index 3 as in the automation holder.
	 */
	public static final String ANNOTATION = "ANNOTATION";
	public static final int ANNOTATION_IDX = 3;

}
