package com.adventnet.ncm.devicemgmt.api;

/**
 * Configuration upload: hands the file type and contents to the connector, which restores them on
 * the device; connectors without upload report failure or refuse (code 12).
 */
public class NCMUploadRestApi extends NCMRestApi {

	private String fileType;
	private String fileContents;

	public NCMUploadRestApi(Long resourceId, String fileType, String fileContents) {
		super(resourceId);
		this.fileType = fileType;
		this.fileContents = fileContents;
	}

	@Override
	void initData(DeviceRESTAPIConnector connector) {
		connector.setOperation(DeviceRESTAPIConnectorUtil.OPERATION_UPLOAD);
		connector.setFileType(this.fileType);
		connector.setFileContents(this.fileContents);
	}

	@Override
	NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector) {
		// A connection failure becomes a failed response carrying the exception's message, so the
		// caller gets the same response type either way.
		try {
			boolean uploaded = connector.uploadConfig();
			// The text only tells success from failure; the connector gives no more detail here.
			return new NCMGenericRestApiResponse(uploaded, uploaded ? "Upload Operation Completed" : "Upload Operation Failed");
		} catch (DeviceRestAPIConnectionException e) {
			return new NCMGenericRestApiResponse(false, e.getMessage());
		}
	}
}
