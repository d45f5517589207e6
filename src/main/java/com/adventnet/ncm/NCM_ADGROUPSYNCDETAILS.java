/*
 * Names table NCM_ADGroupSyncDetails and three columns at positions 1 to 3; its DUMMY_ID keeps an
 * underscore, unlike DUMMYID in NCM_ADOUDetails.
 */
package com.adventnet.ncm;

public final class NCM_ADGROUPSYNCDETAILS {
	private NCM_ADGROUPSYNCDETAILS(){
	}

	public static final String TABLE = "NCM_ADGroupSyncDetails";
	public static final String DUMMY_ID = "DUMMY_ID";
	public static final int DUMMY_ID_IDX = 1;

	public static final String DOMAIN_ID = "DOMAIN_ID";
	public static final int DOMAIN_ID_IDX = 2;

	public static final String ADSPATH = "ADSPATH";
	public static final int ADSPATH_IDX = 3;

}
