package com.adventnet.ncm;

/**
 * Names the NCMResource table and its eight columns, each column-name string paired with an _IDX
 * giving its 1-based position.
 */
public final class NCMRESOURCE
{
      

    private  NCMRESOURCE()
	{
	}
	public static final String TABLE ="NCMResource";
	/**
	 * RESOURCEID is position 1 here, but sibling classes reuse the same column name at other
	 * positions, so read the index from the class that names the same table.
	 */
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	public static final String SERIES ="SERIES";
	public static final int SERIES_IDX =2;
	public static final String MODEL ="MODEL";
	public static final int MODEL_IDX =3;
	public static final String OSTYPE ="OSTYPE";
	public static final int OSTYPE_IDX =4;
	public static final String OSVERSION ="OSVERSION";
	public static final int OSVERSION_IDX =5;
	public static final String MACADDRESS ="MACADDRESS";
	public static final int MACADDRESS_IDX =6;
	public static final String IMAGEFILENAME ="IMAGEFILENAME";
	public static final int IMAGEFILENAME_IDX =7;
	public static final String SERIALNUMBER ="SERIALNUMBER";
	public static final int SERIALNUMBER_IDX =8;
}
