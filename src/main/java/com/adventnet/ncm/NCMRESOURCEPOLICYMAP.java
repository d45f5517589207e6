package com.adventnet.ncm;

/**
 * Names the NCMResourcePolicyMap table and its eight columns, each with a name string and a
 * 1-based position.
 */
public final class NCMRESOURCEPOLICYMAP
{
      

    private  NCMRESOURCEPOLICYMAP()
	{
	}
	public static final String TABLE ="NCMResourcePolicyMap";
	public static final String RESOURCE_POLICY_ID ="RESOURCE_POLICY_ID";
	public static final int RESOURCE_POLICY_ID_IDX =1;
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =2;
	public static final String COMPPOLICY_ID ="COMPPOLICY_ID";
	public static final int COMPPOLICY_ID_IDX =3;
	/**
	 * COMPLIANCE_STATUS is at position 4 here but at 2 in NCMResourceCompStatus.
	 */
	public static final String COMPLIANCE_STATUS ="COMPLIANCE_STATUS";
	public static final int COMPLIANCE_STATUS_IDX =4;
	/**
	 * The four count columns follow in the order CRITICAL, MAJOR, WARNING, SUCCESS at positions 5
	 * through 8.
	 */
	public static final String CRITICAL_COUNT ="CRITICAL_COUNT";
	public static final int CRITICAL_COUNT_IDX =5;
	public static final String MAJOR_COUNT ="MAJOR_COUNT";
	public static final int MAJOR_COUNT_IDX =6;
	public static final String WARNING_COUNT ="WARNING_COUNT";
	public static final int WARNING_COUNT_IDX =7;
	public static final String SUCCESS_COUNT ="SUCCESS_COUNT";
	public static final int SUCCESS_COUNT_IDX =8;
}
