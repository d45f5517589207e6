package com.adventnet.ncm.devicemgmt.api;

/**
 * Result of a configuration backup: the fetched configuration text (null when none came back).
 */
public class NCMBackupRestApiResponse extends NCMRestApiResponse {

	private String fileContent;

	/**
	 * fileContent is kept as given and is null when no configuration came back.
	 */
	public NCMBackupRestApiResponse(boolean success, String message, String fileContent) {
		super(success, message);
		this.fileContent = fileContent;
	}

	public String getFileContent() {
		return fileContent;
	}
}
