package com.adventnet.ncm;

/**
 * Names the NCMResourceRuleStatus table, with RESOURCEID, COMPRULE_ID and STATUS at positions 1, 2
 * and 3.
 */
public final class NCMRESOURCERULESTATUS
{
      

    private  NCMRESOURCERULESTATUS()
	{
	}
	public static final String TABLE ="NCMResourceRuleStatus";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String COMPRULE_ID ="COMPRULE_ID";
	public static final int COMPRULE_ID_IDX =2;
	public static final String STATUS ="STATUS";
	public static final int STATUS_IDX =3;
}
