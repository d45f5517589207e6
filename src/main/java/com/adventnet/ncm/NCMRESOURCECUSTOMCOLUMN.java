package com.adventnet.ncm;

/**
 * Names the NCMResourceCustomColumn table. COLUMNCOUNTER comes first and RESOURCEID second, then
 * COLUMNVALUE1 to COLUMNVALUE3 fill positions 3 to 5.
 */
public final class NCMRESOURCECUSTOMCOLUMN
{
      

    private  NCMRESOURCECUSTOMCOLUMN()
	{
	}
	public static final String TABLE ="NCMResourceCustomColumn";
	public static final String COLUMNCOUNTER ="COLUMNCOUNTER";
	public static final int COLUMNCOUNTER_IDX =1;
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =2;
	/**
	 * Each COLUMNVALUEn sits at position n + 2; for example, COLUMNVALUE3 is at 5.
	 */
	public static final String COLUMNVALUE1 ="COLUMNVALUE1";
	public static final int COLUMNVALUE1_IDX =3;
	public static final String COLUMNVALUE2 ="COLUMNVALUE2";
	public static final int COLUMNVALUE2_IDX =4;
	public static final String COLUMNVALUE3 ="COLUMNVALUE3";
	public static final int COLUMNVALUE3_IDX =5;
}
