package com.adventnet.ncm;

/**
 * Names the NCMRebranding table and its eight columns, pairing each column-name string with its
 * 1-based position in declaration order.
 */
public final class NCMREBRANDING
{
      

    private  NCMREBRANDING()
	{
	}
	public static final String TABLE ="NCMRebranding";
	public static final String COMPANYNAME ="COMPANYNAME";
	public static final int COMPANYNAME_IDX =1;
	public static final String BRANDNAME ="BRANDNAME";
	public static final int BRANDNAME_IDX =2;
	public static final String PRODUCTNAME ="PRODUCTNAME";
	public static final int PRODUCTNAME_IDX =3;
	public static final String EMAILID ="EMAILID";
	public static final int EMAILID_IDX =4;
	public static final String PHONENUMBER ="PHONENUMBER";
	public static final int PHONENUMBER_IDX =5;
	public static final String WEBSITE ="WEBSITE";
	public static final int WEBSITE_IDX =6;
	/**
	 * HIDESUPPORTPAGE and HIDELINKS close the list at positions 7 and 8, so a column appended
	 * after them would take position 9.
	 */
	public static final String HIDESUPPORTPAGE ="HIDESUPPORTPAGE";
	public static final int HIDESUPPORTPAGE_IDX =7;
	public static final String HIDELINKS ="HIDELINKS";
	public static final int HIDELINKS_IDX =8;
}
