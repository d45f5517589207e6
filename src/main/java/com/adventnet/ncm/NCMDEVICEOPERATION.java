/*
 * Names the NCMDeviceOperation table and its five columns, pairing each column name string with an
 * int position from 1 to 5.
 */
package com.adventnet.ncm;

public final class NCMDEVICEOPERATION
{
	private NCMDEVICEOPERATION(){}
	public static final String TABLE = "NCMDeviceOperation";
	/**
	 * The first two columns repeat the NCMDeviceCriteria column names at the same positions, 1 and
	 * 2.
	 */
	public static final String DEVICEPROTOCOLID = "DEVICEPROTOCOLID";
	public static final int DEVICEPROTOCOLID_IDX = 1;
	public static final String COMMANDMAPID = "COMMANDMAPID";
	public static final int COMMANDMAPID_IDX = 2;
	public static final String OPERATIONID = "OPERATIONID";
	public static final int OPERATIONID_IDX = 3;
	public static final String EXECUTIONGROUPID = "EXECUTIONGROUPID";
	public static final int EXECUTIONGROUPID_IDX = 4;
	public static final String TASKHANDLING = "TASKHANDLING";
	public static final int TASKHANDLING_IDX = 5;
}
