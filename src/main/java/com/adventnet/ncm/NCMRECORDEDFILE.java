package com.adventnet.ncm;

/**
 * Names the NCMRecordedFile table, with OPERATION_AUDIT_ID, FILENAME and MESSAGE at positions 1 to
 * 3, each as a name string and an int.
 */
public final class NCMRECORDEDFILE
{
      

    private  NCMRECORDEDFILE()
	{
	}
	public static final String TABLE ="NCMRecordedFile";
	public static final String OPERATION_AUDIT_ID ="OPERATION_AUDIT_ID";
	public static final int OPERATION_AUDIT_ID_IDX =1;
	public static final String FILENAME ="FILENAME";
	public static final int FILENAME_IDX =2;
	public static final String MESSAGE ="MESSAGE";
	public static final int MESSAGE_IDX =3;
}
