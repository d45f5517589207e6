/*
 * Names the NCMCustomTimeDC table and its four columns, pairing each column name string with an
 * int position from 1 to 4; the two time columns follow the account and view ids.
 */
package com.adventnet.ncm;

public final class NCMCUSTOMTIMEDC
{
	private NCMCUSTOMTIMEDC(){}
	public static final String TABLE = "NCMCustomTimeDC";
	public static final String ACCOUNT_ID = "ACCOUNT_ID";
	public static final int ACCOUNT_ID_IDX = 1;
	public static final String VIEW_ID = "VIEW_ID";
	public static final int VIEW_ID_IDX = 2;
	public static final String START_TIME = "START_TIME";
	public static final int START_TIME_IDX = 3;
	public static final String END_TIME = "END_TIME";
	public static final int END_TIME_IDX = 4;
}
