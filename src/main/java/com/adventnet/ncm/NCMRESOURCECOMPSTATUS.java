package com.adventnet.ncm;

/**
 * Names the NCMResourceCompStatus table, with RESOURCEID, COMPLIANCE_STATUS and LAST_CHECKED_TIME
 * at positions 1, 2 and 3.
 */
public final class NCMRESOURCECOMPSTATUS
{
      

    private  NCMRESOURCECOMPSTATUS()
	{
	}
	public static final String TABLE ="NCMResourceCompStatus";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	/**
	 * COMPLIANCE_STATUS also names a column of NCMResourcePolicyMap, at position 4 there.
	 */
	public static final String COMPLIANCE_STATUS ="COMPLIANCE_STATUS";
	public static final int COMPLIANCE_STATUS_IDX =2;
	public static final String LAST_CHECKED_TIME ="LAST_CHECKED_TIME";
	public static final int LAST_CHECKED_TIME_IDX =3;
}
