// Stand-in for the host's device-protocol response: named values (e.g. "Response") and an optional table.
package com.adventnet.protocol.connector.cci;

import java.util.HashMap;
import java.util.Map;

public class ProtocolResponseRecord {

	private final Map<String, Object> values;
	private final ProtocolTableRecord tabularData;

	public ProtocolResponseRecord(Map<String, ?> values, ProtocolTableRecord tabularData) {
		this.values = new HashMap<>(values);
		this.tabularData = tabularData;
	}

	public Object get(String name) {
		return values.get(name);
	}

	public ProtocolTableRecord getTabularData() {
		return tabularData;
	}
}
