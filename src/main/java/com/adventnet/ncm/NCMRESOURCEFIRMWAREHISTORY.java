package com.adventnet.ncm;

/**
 * Names the NCMResourceFirmwareHistory table and its five columns, each name string paired with
 * its 1-based position.
 */
public final class NCMRESOURCEFIRMWAREHISTORY
{
      

    private  NCMRESOURCEFIRMWAREHISTORY()
	{
	}
	public static final String TABLE ="NCMResourceFirmwareHistory";
	public static final String DEVICE_INFO_ID ="DEVICE_INFO_ID";
	public static final int DEVICE_INFO_ID_IDX =1;
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =2;
	/**
	 * OSVERSION comes before OSTYPE here, at positions 3 and 4, the reverse of NCMResource, where
	 * OSTYPE is 4 and OSVERSION is 5.
	 */
	public static final String OSVERSION ="OSVERSION";
	public static final int OSVERSION_IDX =3;
	public static final String OSTYPE ="OSTYPE";
	public static final int OSTYPE_IDX =4;
	public static final String UPDATEDTIME ="UPDATEDTIME";
	public static final int UPDATEDTIME_IDX =5;
}
