package com.adventnet.ncm.client.deviceprop;

public class RecentConfigChangesData {

	public Object annotation;
	public Object changedBy;
	public Object fileContents;
	public Object fileType;
	public Object timeStamp;
	public Object versionNo;

	public RecentConfigChangesData(Long arg0) {
	}
}
