// Stand-in for the host's mapper exception.
package com.adventnet.nms.topo.mapper;

import javax.resource.ResourceException;

public class MapperException extends Exception {

	public MapperException(String message, ResourceException cause) {
		super(message, cause);
	}
}
