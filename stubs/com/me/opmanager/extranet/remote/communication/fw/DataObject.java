// Stand-in for the host's central/probe message: a serializable payload with the sender's region.
package com.me.opmanager.extranet.remote.communication.fw;

import java.io.Serializable;

public class DataObject implements Serializable {

	private static final long serialVersionUID = 1L;
	private final Object data;
	private Object regionID;

	public DataObject(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public Object getRegionID() {
		return regionID;
	}

	public void setRegionID(Object regionID) {
		this.regionID = regionID;
	}
}
