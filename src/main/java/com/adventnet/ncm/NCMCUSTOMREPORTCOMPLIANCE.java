/*
 * Names the NCMCustomReportCompliance table and its six columns, pairing each column name string
 * with an int position from 1 to 6 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMCUSTOMREPORTCOMPLIANCE
{
	private NCMCUSTOMREPORTCOMPLIANCE(){}
	public static final String TABLE = "NCMCustomReportCompliance";
	public static final String COMPLIANCEID = "COMPLIANCEID";
	public static final int COMPLIANCEID_IDX = 1;
	public static final String REPORTID = "REPORTID";
	public static final int REPORTID_IDX = 2;
	/**
	 * The three SELECTED columns occupy consecutive positions 3 to 5, between REPORTID and
	 * SHOWONLY.
	 */
	public static final String SELECTEDCOMPLIANCEPOLICIES = "SELECTEDCOMPLIANCEPOLICIES";
	public static final int SELECTEDCOMPLIANCEPOLICIES_IDX = 3;
	public static final String SELECTEDRULEGROUPS = "SELECTEDRULEGROUPS";
	public static final int SELECTEDRULEGROUPS_IDX = 4;
	public static final String SELECTEDRULES = "SELECTEDRULES";
	public static final int SELECTEDRULES_IDX = 5;
	public static final String SHOWONLY = "SHOWONLY";
	public static final int SHOWONLY_IDX = 6;
}
