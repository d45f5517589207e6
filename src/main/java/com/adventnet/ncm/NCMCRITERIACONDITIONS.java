/*
 * Names the NCMCriteriaConditions table and its six columns, pairing each column name string with
 * an int position counted from 1 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMCRITERIACONDITIONS
{
	/**
	 * Private, so no instance can be created from outside; every member is a static constant.
	 */
	private NCMCRITERIACONDITIONS(){}
	public static final String TABLE = "NCMCriteriaConditions";
	public static final String FILTER_ID = "FILTER_ID";
	public static final int FILTER_ID_IDX = 1;
	public static final String CONDITION_NUMBER = "CONDITION_NUMBER";
	public static final int CONDITION_NUMBER_IDX = 2;
	public static final String COLUMN_ID = "COLUMN_ID";
	public static final int COLUMN_ID_IDX = 3;
	public static final String CONDITION = "CONDITION";
	public static final int CONDITION_IDX = 4;
	public static final String VALUE = "VALUE";
	public static final int VALUE_IDX = 5;
	public static final String COMPARATOR = "COMPARATOR";
	public static final int COMPARATOR_IDX = 6;
}
