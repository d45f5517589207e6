package com.adventnet.ncm;

/**
 * Names the NCMResourceRuleMap table and its four columns, each name string paired with its
 * 1-based position.
 */
public final class NCMRESOURCERULEMAP
{
      

    private  NCMRESOURCERULEMAP()
	{
	}
	public static final String TABLE ="NCMResourceRuleMap";
	public static final String RESOURCE_RULE_ID ="RESOURCE_RULE_ID";
	public static final int RESOURCE_RULE_ID_IDX =1;
	/**
	 * RESOURCE_RULEGROUP_ID is at position 2 here and at position 1 in NCMResourceRGroupMap.
	 */
	public static final String RESOURCE_RULEGROUP_ID ="RESOURCE_RULEGROUP_ID";
	public static final int RESOURCE_RULEGROUP_ID_IDX =2;
	public static final String COMPRULE_ID ="COMPRULE_ID";
	public static final int COMPRULE_ID_IDX =3;
	public static final String STATUS ="STATUS";
	public static final int STATUS_IDX =4;
}
