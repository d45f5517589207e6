/*
 * Requests a configuration backup. initData passes the chosen configuration type to the connector,
 * then invokeApi runs the connector's backupConfig. The operation counts as successful exactly
 * when that returns non-null text, which becomes the response data.
 */
package com.adventnet.ncm.devicemgmt.api;

public class NCMBackupRestApi extends NCMRestApi{
	
	private String fileType = "Running";
	
	public NCMBackupRestApi(Long resourceId,String fileType) {
		super(resourceId);
		this.fileType = fileType;
	}
	
	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	@Override
	void initData(DeviceRESTAPIConnector connector) {
		connector.setFileType(this.fileType);
	}

	@Override
	NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector) {
		String configData = connector.backupConfig();
		return new NCMBackupRestApiResponse(configData != null,"Backup Operation Completed", configData);
	}

}
