/*
 * Names the NCMCrRuleProtocolCombination table and its four columns, each column name string
 * paired with an int position numbered 1 to 4.
 */
package com.adventnet.ncm;

public final class NCMCRRULEPROTOCOLCOMBINATION
{
	private NCMCRRULEPROTOCOLCOMBINATION(){}
	public static final String TABLE = "NCMCrRuleProtocolCombination";
	public static final String COMBINATIONID = "COMBINATIONID";
	public static final int COMBINATIONID_IDX = 1;
	public static final String DISPLAYNAME = "DISPLAYNAME";
	public static final int DISPLAYNAME_IDX = 2;
	/**
	 * Each index mirrors the column's place in declaration order, so inserting a column here means
	 * renumbering every index after it.
	 */
	public static final String MANAGEMENTPROTOCOLID = "MANAGEMENTPROTOCOLID";
	public static final int MANAGEMENTPROTOCOLID_IDX = 3;
	public static final String TRANSFERPROTOCOLID = "TRANSFERPROTOCOLID";
	public static final int TRANSFERPROTOCOLID_IDX = 4;
}
