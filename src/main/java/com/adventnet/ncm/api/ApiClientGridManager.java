package com.adventnet.ncm.api;

public class ApiClientGridManager {

	private static final ApiClientGridManager INSTANCE = new ApiClientGridManager();

	public ApiClientGridManager() {
	}

	public static ApiClientGridManager getInstance() {
		return INSTANCE;
	}

	public ApiClientGrid getApiClientGrid(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
