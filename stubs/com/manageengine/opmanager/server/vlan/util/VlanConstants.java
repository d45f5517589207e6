// Stand-in for the host's VLAN constants base class (the module's VLAN retrievers extend it).
package com.manageengine.opmanager.server.vlan.util;

public class VlanConstants {

	public VlanConstants() {
	}
}
