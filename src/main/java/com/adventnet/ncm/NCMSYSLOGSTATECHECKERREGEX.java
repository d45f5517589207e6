/*
 * Gives the table name and four column names of NCMSyslogStateCheckerRegEx, with positions 1 to 4
 * in declared order; the class holds only constants.
 */
package com.adventnet.ncm;

public final class NCMSYSLOGSTATECHECKERREGEX
{

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private NCMSYSLOGSTATECHECKERREGEX(){}
	
	public static final String TABLE = "NCMSyslogStateCheckerRegEx";

	
	public static final String REGEXID = "REGEXID";
	public static final int REGEXID_IDX = 1;
	
	
	public static final String PERSONALITYID = "PERSONALITYID";
	public static final int PERSONALITYID_IDX = 2;
	
	
	public static final String REGEX = "REGEX";
	public static final int REGEX_IDX = 3;
	
	
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 4;
	
}
