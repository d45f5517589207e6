/*
 * Names a ten-column table of login parameters; each column string equals its field name and its
 * index runs from 1 to 10 in declaration order.
 */
package com.adventnet.ncm;

public final class NCMCLILOGINPARAMS
{
    private NCMCLILOGINPARAMS()
	{
	}

	public static final String TABLE="NCMCLILoginParams";

	/* column constants */
	public static final String LOGINPARAMSID="LOGINPARAMSID";
	public static final int LOGINPARAMSID_IDX=1;

	public static final String PERSONALITYID="PERSONALITYID";
	public static final int PERSONALITYID_IDX=2;

	public static final String MODEL="MODEL";
	public static final int MODEL_IDX=3;

	public static final String DEVICETEMPLATENAME="DEVICETEMPLATENAME";
	public static final int DEVICETEMPLATENAME_IDX=4;

	/**
	 * The login-prefix pair and the post-login pair each list a prompt column before its command
	 * column, at positions 5 and 6 and at 7 and 8.
	 */
	public static final String LOGINPREFIXPROMPT="LOGINPREFIXPROMPT";
	public static final int LOGINPREFIXPROMPT_IDX=5;

	public static final String LOGINPREFIXCOMMAND="LOGINPREFIXCOMMAND";
	public static final int LOGINPREFIXCOMMAND_IDX=6;

	public static final String POSTLOGINPROMPT="POSTLOGINPROMPT";
	public static final int POSTLOGINPROMPT_IDX=7;

	public static final String POSTLOGINCOMMAND="POSTLOGINCOMMAND";
	public static final int POSTLOGINCOMMAND_IDX=8;

	/**
	 * COMMANDSUFFIX and ENABLECOMMAND close the list at 9 and 10.
	 */
	public static final String COMMANDSUFFIX="COMMANDSUFFIX";
	public static final int COMMANDSUFFIX_IDX=9;

	public static final String ENABLECOMMAND="ENABLECOMMAND";
	public static final int ENABLECOMMAND_IDX=10;

}
