package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SortColumn;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The page a grid asks for (page, rows), its sort (sidx as TABLE.COLUMN or a column alias, sord
 * asc or desc) and, once the total is known, the number of pages.
 */
public class PagingContext {

	public int pageNumber = 1;
	public int rowsPerPage = 10;
	public int totalPages = 0;
	public boolean isHardwareSearchEnabled = false;
	public List hardwareSearchResIds = new ArrayList();
	private String sortIndex;
	private boolean ascending = true;
	private Criteria searchCriteria;

	public PagingContext(HttpServletRequest request) {
		String page = request.getParameter("page");
		String rows = request.getParameter("rows");
		// Only digit strings above zero replace the defaults (page 1, 10 rows), so "0", "-2" or
		// "abc" keep the default.
		if (page != null && page.matches("\\d+") && Integer.parseInt(page) > 0) {
			pageNumber = Integer.parseInt(page);
		}
		if (rows != null && rows.matches("\\d+") && Integer.parseInt(rows) > 0) {
			rowsPerPage = Integer.parseInt(rows);
		}
		sortIndex = request.getParameter("sidx");
		// Anything but "desc" (any case), a missing sord included, sorts ascending.
		ascending = !"desc".equalsIgnoreCase(request.getParameter("sord"));
	}

	/**
	 * Works out the number of pages for the total and keeps the page number within them.
	 */
	public void processPagingContext(int totalRecords) {
		// Ceiling division: 25 records at 10 a page give 3 pages, 20 give 2, and 0 give 0.
		totalPages = (totalRecords + rowsPerPage - 1) / rowsPerPage;
		// A page past the end moves to the last page. With no records the page stays 1, so
		// getRange still starts at row 1.
		if (pageNumber > totalPages) {
			pageNumber = totalPages > 0 ? totalPages : 1;
		}
	}

	/**
	 * The one-based range of the current page.
	 */
	public Range getRange() {
		// For example, page 3 at 10 rows starts at row 21 and holds 10 rows.
		return new Range((pageNumber - 1) * rowsPerPage + 1, rowsPerPage);
	}

	/**
	 * The grid's sort, or null when sidx is missing or is not a plain name.
	 */
	public SortColumn getSortColumn() {
		// Only a bare identifier or TABLE.COLUMN passes, so the request's sidx can only name a
		// column. Anything else means no requested sort.
		if (sortIndex == null || !sortIndex.matches("[A-Za-z_][A-Za-z_0-9]*(\\.[A-Za-z_][A-Za-z_0-9]*)?")) {
			return null;
		}
		int dot = sortIndex.indexOf('.');
		// Without a dot the table is null. addGridSortColumn then resolves the name as an alias or
		// as a column of the query's tables.
		Column column = dot > 0 ? new Column(sortIndex.substring(0, dot), sortIndex.substring(dot + 1)) : new Column(null, sortIndex);
		return new SortColumn(column, ascending);
	}

	public Criteria getSearchCriteria() {
		return searchCriteria;
	}

	public void setSearchCriteria(Criteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
}
