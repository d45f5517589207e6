/*
 * Constants for a two-column mapping table that pairs a criteria id with a device template id, at
 * positions 1 and 2.
 */
package com.adventnet.ncm;

public final class NCMBLOCKCRITERIATOTEMPLATEMAPPING
{
    private NCMBLOCKCRITERIATOTEMPLATEMAPPING()
	{
	}

	public static final String TABLE="NCMBlockCriteriaToTemplateMapping";

	/* column constants */
	public static final String CRITERIAID="CRITERIAID";
	public static final int CRITERIAID_IDX=1;

	public static final String DEVICETEMPLATEID="DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX=2;

}
