/*
 * Fetches interface details. initData asks the connector for its interface request, and invokeApi
 * sends it. The body then goes through the connector's processCommandResponse and
 * processInterfaceResponse in that order, and the resulting array becomes the response data. Any
 * exception becomes a failed response carrying the exception's message.
 */
package com.adventnet.ncm.devicemgmt.api;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class NCMInterfaceRestApi extends NCMRestApi {

	private NCMRestApiObject restApiobj = null;

	public NCMInterfaceRestApi(Long resourceId) {
		super(resourceId);
	}

	@Override
	void initData(DeviceRESTAPIConnector connector) {
		restApiobj = connector.getInterfaceApiObject();
	}

	@Override
	NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector) {

		NCMInterfaceRestApiResponse response = null;
		try {
			// If the connector supplied no interface request, response stays null and null is
			// returned.
			if(this.restApiobj != null) {
				HttpResponse httpresponse = connector.executeGenericOperation(this.restApiobj);
				if (!DownloadManagerForRESTAPI.isValidResponse(httpresponse)) {
					if (httpresponse != null && httpresponse.getStatusLine() != null) {
						throw (new DeviceRestAPIConnectionException(httpresponse.getStatusLine().getStatusCode(),httpresponse.getStatusLine().getReasonPhrase()));
					} else {
						throw (new DeviceRestAPIConnectionException(9));
					}
				}

				String rsp = EntityUtils.toString(httpresponse.getEntity());
				String responseStr = connector.processCommandResponse(rsp, restApiobj);
	
				response = new NCMInterfaceRestApiResponse(true,"", connector.processInterfaceResponse(responseStr));
			}
		} catch (Exception e) {
			e.printStackTrace();
			response = new NCMInterfaceRestApiResponse(false, e.getMessage(), null);
		}
		return response;
	}
}
