package com.adventnet.ncm;

/**
 * Names the NCMResourceSSHKeyMapping table, with MAPPINGID, RESOURCEID and PRIVATEKEYID at
 * positions 1 to 3.
 */
public final class NCMRESOURCESSHKEYMAPPING
{
      

    private  NCMRESOURCESSHKEYMAPPING()
	{
	}
	/**
	 * The string says Resource where the class name says RESOURCES, so take the table name from
	 * this constant.
	 */
	public static final String TABLE ="NCMResourceSSHKeyMapping";
	public static final String MAPPINGID ="MAPPINGID";
	public static final int MAPPINGID_IDX =1;
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =2;
	public static final String PRIVATEKEYID ="PRIVATEKEYID";
	public static final int PRIVATEKEYID_IDX =3;
}
