package com.adventnet.ncm;

/**
 * Names the NCMResourcesOperation table and its five columns, each name string paired with its
 * 1-based position.
 */
public final class NCMRESOURCESOPERATION
{
      

    private  NCMRESOURCESOPERATION()
	{
	}
	public static final String TABLE ="NCMResourcesOperation";
	public static final String RESOURCEID ="RESOURCEID";
	public static final int RESOURCEID_IDX =1;
	/**
	 * DEVICEPROTOCOLID is at 2 here but at 1 in NCMProtocolCombination and NCMReadFromResponse.
	 */
	public static final String DEVICEPROTOCOLID ="DEVICEPROTOCOLID";
	public static final int DEVICEPROTOCOLID_IDX =2;
	public static final String OPERATIONID ="OPERATIONID";
	public static final int OPERATIONID_IDX =3;
	public static final String EXECUTIONGROUPID ="EXECUTIONGROUPID";
	public static final int EXECUTIONGROUPID_IDX =4;
	public static final String TASKHANDLING ="TASKHANDLING";
	public static final int TASKHANDLING_IDX =5;
}
