/*
 * Names the NCMDeviceSyslogTemplate table and its three columns, declared with the same names and
 * positions 1 to 3 as in NCMDeviceCustomTemplate.
 */
package com.adventnet.ncm;

public final class NCMDEVICESYSLOGTEMPLATE
{
	private NCMDEVICESYSLOGTEMPLATE(){}
	public static final String TABLE = "NCMDeviceSyslogTemplate";
	public static final String DEVICECUSTOMTEMPLATE_ID = "DEVICECUSTOMTEMPLATE_ID";
	public static final int DEVICECUSTOMTEMPLATE_ID_IDX = 1;
	public static final String TEMPLATE_ID = "TEMPLATE_ID";
	public static final int TEMPLATE_ID_IDX = 2;
	public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX = 3;
}
