/*
 * Names the NCMCustomDeviceTemplate table, whose one declared column DEVICETEMPLATEID sits at
 * position 1.
 */
package com.adventnet.ncm;

public final class NCMCUSTOMDEVICETEMPLATE
{
	private NCMCUSTOMDEVICETEMPLATE(){}
	public static final String TABLE = "NCMCustomDeviceTemplate";
	public static final String DEVICETEMPLATEID = "DEVICETEMPLATEID";
	public static final int DEVICETEMPLATEID_IDX = 1;
}
