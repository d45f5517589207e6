package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;

import javax.servlet.http.HttpServletRequest;

/**
 * Prepares a grid load (jqgridLoad=true): the grid's search (_search, searchField as
 * TABLE.COLUMN, searchString, searchOper) becomes the paging context's search criteria.
 */
public class JQGridRESTApiModule {

	public ApiRequestParams processRequest(ApiRequestParams params) {
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		HttpServletRequest request = params.request;
		String field = request.getParameter("searchField");
		String value = request.getParameter("searchString");
		if ("true".equals(request.getParameter("_search")) && field != null && value != null
				&& field.matches("[A-Za-z_][A-Za-z_0-9]*\\.[A-Za-z_][A-Za-z_0-9]*")) {
			Column column = new Column(field.substring(0, field.indexOf('.')), field.substring(field.indexOf('.') + 1));
			String oper = request.getParameter("searchOper");
			Criteria criteria;
			if ("ne".equals(oper)) {
				criteria = new Criteria(column, value, 1);
			}
			else if ("cn".equals(oper)) {
				criteria = new Criteria(column, "*" + value + "*", 2, false);
			}
			else if ("bw".equals(oper)) {
				criteria = new Criteria(column, value + "*", 2, false);
			}
			else if ("ew".equals(oper)) {
				criteria = new Criteria(column, "*" + value, 2, false);
			}
			else {
				criteria = new Criteria(column, value, 0);
			}
			jqParams.ctx.setSearchCriteria(criteria);
		}
		return jqParams;
	}
}
