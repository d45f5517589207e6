package com.adventnet.ncm;

/**
 * Names the NCMResourcesVulnerabilities table, with VULN_INFO_ID, DEVICE_INFO_ID and VULID at
 * positions 1 to 3.
 */
public final class NCMRESOURCESVULNERABILITIES
{
      

    private  NCMRESOURCESVULNERABILITIES()
	{
	}
	public static final String TABLE ="NCMResourcesVulnerabilities";
	public static final String VULN_INFO_ID ="VULN_INFO_ID";
	public static final int VULN_INFO_ID_IDX =1;
	/**
	 * DEVICE_INFO_ID is first in NCMResourceFirmwareHistory but second here.
	 */
	public static final String DEVICE_INFO_ID ="DEVICE_INFO_ID";
	public static final int DEVICE_INFO_ID_IDX =2;
	public static final String VULID ="VULID";
	public static final int VULID_IDX =3;
}
