/*
 * Names a five-column table whose first two columns, RULE_ID and ACTION_ID, repeat the key pair of
 * NCMCMACTIONS, followed by the NCM_INPUT_ID, APPEND_DIFF and EMAIL_FORMAT columns.
 */
package com.adventnet.ncm;

public final class NCMCMEMAILACTIONINFO
{
    private NCMCMEMAILACTIONINFO()
	{
	}

	public static final String TABLE="NCMCMEmailActionInfo";

	/* column constants */
	public static final String RULE_ID="RULE_ID";
	public static final int RULE_ID_IDX=1;

	public static final String ACTION_ID="ACTION_ID";
	public static final int ACTION_ID_IDX=2;

	public static final String NCM_INPUT_ID="NCM_INPUT_ID";
	public static final int NCM_INPUT_ID_IDX=3;

	public static final String APPEND_DIFF="APPEND_DIFF";
	public static final int APPEND_DIFF_IDX=4;

	public static final String EMAIL_FORMAT="EMAIL_FORMAT";
	public static final int EMAIL_FORMAT_IDX=5;

}
