/*
 * Base class for one operation against a resource. The constructor looks up the resource's
 * connector once. execute then calls the connector's init, the subclass's initData, and invokeApi,
 * in that order, and always logs out afterwards. A resource with no connector gets a failed
 * response carrying a localized "not supported" message.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.nms.util.NmsUtil;

public abstract class NCMRestApi {

	Long resourceId;
	
	DeviceRESTAPIConnector connector = null;

	public NCMRestApi(Long resourceId) {
		this.resourceId = resourceId;
		connector = DeviceRESTAPIConnectionMgr.getConnector(resourceId);
	}

	public Long getResourceId() {
		return resourceId;
	}

	/**
	 * Only the id changes here; the connector chosen in the constructor stays the same.
	 */
	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	abstract void initData(DeviceRESTAPIConnector connector);

	abstract NCMRestApiResponse invokeApi(DeviceRESTAPIConnector connector);

	public final NCMRestApiResponse execute() throws Exception {
		
		try {
			if (connector == null) {
				return new NCMGenericRestApiResponse(false, NmsUtil.GetString("webclient.ncm.restapi.notSupported"));
			}
			
			connector.init();
			
			initData(connector);
			
			return invokeApi(connector);
		} catch (DeviceRestAPIConnectionException e) {
			return new NCMGenericRestApiResponse(false, e.getMessage());
		}
		finally {
			// Logout runs even when init or invokeApi throws. Other exceptions still reach the
			// caller after the logout.
			if (this.connector != null) {
				this.connector.logout();
			}
		}
	}
}
