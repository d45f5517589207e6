package com.adventnet.ncm;

/**
 * Names the NCMResourceRGroupMap table, with RESOURCE_RULEGROUP_ID, RESOURCE_POLICY_ID and
 * COMPRULEGROUP_ID at positions 1 to 3.
 */
public final class NCMRESOURCERGROUPMAP
{
      

    private  NCMRESOURCERGROUPMAP()
	{
	}
	public static final String TABLE ="NCMResourceRGroupMap";
	public static final String RESOURCE_RULEGROUP_ID ="RESOURCE_RULEGROUP_ID";
	public static final int RESOURCE_RULEGROUP_ID_IDX =1;
	/**
	 * RESOURCE_POLICY_ID is the first column of NCMResourcePolicyMap but the second here.
	 */
	public static final String RESOURCE_POLICY_ID ="RESOURCE_POLICY_ID";
	public static final int RESOURCE_POLICY_ID_IDX =2;
	public static final String COMPRULEGROUP_ID ="COMPRULEGROUP_ID";
	public static final int COMPRULEGROUP_ID_IDX =3;
}
