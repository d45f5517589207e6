package com.adventnet.ncm.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request params of a grid call: the paging context read from the grid's page, rows, sidx and
 * sord parameters.
 */
public class JQGridRequestParams extends ApiRequestParams {

	public PagingContext ctx;

	public JQGridRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String module, String method, String callback) throws Exception {
		super(request, response, format, module, method, callback);
		this.ctx = new PagingContext(request);
	}

	/**
	 * For calls without a jsoncallback: APIResponse wraps JSON only for a non-null callback, so
	 * the answer is written unwrapped.
	 */
	public JQGridRequestParams(HttpServletRequest request, HttpServletResponse response, String format, String module, String method) throws Exception {
		this(request, response, format, module, method, null);
	}
}
