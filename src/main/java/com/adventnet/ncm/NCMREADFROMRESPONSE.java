package com.adventnet.ncm;

/**
 * Names the NCMReadFromResponse table, whose three columns DEVICEPROTOCOLID, OPERATIONID and
 * RECORDID sit at positions 1, 2 and 3.
 */
public final class NCMREADFROMRESPONSE
{
      

    private  NCMREADFROMRESPONSE()
	{
	}
	public static final String TABLE ="NCMReadFromResponse";
	public static final String DEVICEPROTOCOLID ="DEVICEPROTOCOLID";
	public static final int DEVICEPROTOCOLID_IDX =1;
	public static final String OPERATIONID ="OPERATIONID";
	public static final int OPERATIONID_IDX =2;
	public static final String RECORDID ="RECORDID";
	public static final int RECORDID_IDX =3;
}
