package com.adventnet.ncm;

/**
 * Names the NCMResourcesImageHistory table and its seven columns, each name string paired with its
 * 1-based position in declaration order.
 */
public final class NCMRESOURCESIMAGEHISTORY
{
      

    private  NCMRESOURCESIMAGEHISTORY()
	{
	}
	public static final String TABLE ="NCMResourcesImageHistory";
	public static final String HISTORYID ="HISTORYID";
	public static final int HISTORYID_IDX =1;
	/**
	 * HISTORYID comes first, so RESOURCEID is at 2 and the other five columns fill positions 3
	 * through 7.
	 */
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =2;
	public static final String IMAGEID ="IMAGEID";
	public static final int IMAGEID_IDX =3;
	public static final String VERSIONNUMBER ="VERSIONNUMBER";
	public static final int VERSIONNUMBER_IDX =4;
	public static final String OWNER ="OWNER";
	public static final int OWNER_IDX =5;
	public static final String TIMESTAMP ="TIMESTAMP";
	public static final int TIMESTAMP_IDX =6;
	public static final String ANNOTATION ="ANNOTATION";
	public static final int ANNOTATION_IDX =7;
}
