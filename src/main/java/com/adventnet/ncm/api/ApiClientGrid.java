package com.adventnet.ncm.api;

import java.util.List;

public class ApiClientGrid {

	public List getNotifTable() {
		throw new UnsupportedOperationException("unwritten");
	}
}
