package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.api.ApiRequestParams;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigRESTApiModule extends DefaultApiHandler {

	public void getDevChanges(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		throw new UnsupportedOperationException("unwritten");
	}
}
