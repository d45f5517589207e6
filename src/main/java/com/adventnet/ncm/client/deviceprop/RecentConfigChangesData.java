package com.adventnet.ncm.client.deviceprop;

import java.sql.Timestamp;

/**
 * One configuration version as the recent-changes view shows it.
 */
public class RecentConfigChangesData {

	public Long versionId;
	public String annotation;
	public String changedBy;
	public byte[] fileContents;
	public String fileType;
	public Timestamp timeStamp;
	public Integer versionNo;

	/**
	 * Only the version id is set; every other field starts as null.
	 */
	public RecentConfigChangesData(Long versionId) {
		this.versionId = versionId;
	}
}
