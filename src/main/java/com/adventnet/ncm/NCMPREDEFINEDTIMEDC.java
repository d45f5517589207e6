/*
 * Holds the NCMPredefinedTimeDC table name and three column names: ACCOUNT_ID, VIEW_ID and TIME.
 * Each is paired with an _IDX constant giving its 1-based position.
 */
package com.adventnet.ncm;

public final class NCMPREDEFINEDTIMEDC
{
      

    private  NCMPREDEFINEDTIMEDC()
	{
	}
	public static final String TABLE ="NCMPredefinedTimeDC";
	public static final String ACCOUNT_ID ="ACCOUNT_ID";
	public static final int ACCOUNT_ID_IDX =1;
	public static final String VIEW_ID ="VIEW_ID";
	public static final int VIEW_ID_IDX =2;
	public static final String TIME ="TIME";
	public static final int TIME_IDX =3;
}
