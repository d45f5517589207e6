// Stand-in for the host's managed object: a topology entry's managed flag.
package com.adventnet.nms.topodb;

public class ManagedObject {

	private final boolean managed;

	public ManagedObject(boolean managed) {
		this.managed = managed;
	}

	public boolean getManaged() {
		return managed;
	}
}
