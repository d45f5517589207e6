package com.adventnet.ncm.api.impl;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.util.NCMServerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Prepares a grid load (jqgridLoad=true): the grid's search (_search, searchField as
 * TABLE.COLUMN, searchString, searchOper) becomes the paging context's search criteria. When the
 * searched table is one of a device's hardware tables (NCMResource, NCMCiscoInventory, a
 * personality's hardware table), the search is a hardware search: the devices it finds
 * become the context's hardwareSearchResIds, by id.
 */
public class JQGridRESTApiModule {

	private static final Logger LOGGER = Logger.getLogger(JQGridRESTApiModule.class.getName());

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
			TableDefinition def = MetaDataUtil.getTableDefinitionByName(column.getTableName());
			if (def != null && def.getColumnDefinitionByName(column.getColumnName()) != null && def.getColumnDefinitionByName("RESOURCEID") != null
					&& isHardwareTable(column.getTableName())) {
				jqParams.ctx.isHardwareSearchEnabled = true;
				jqParams.ctx.hardwareSearchResIds = getSearchedResources(column.getTableName(), criteria);
			}
		}
		return jqParams;
	}

	/** NCMResource, NCMCiscoInventory or a personality's hardware table (NCMColumnDetails): the tables the hardware search offers. */
	private boolean isHardwareTable(String tableName) {
		if ("NCMResource".equals(tableName) || "NCMCiscoInventory".equals(tableName)) {
			return true;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMColumnDetails"));
		sq.addSelectColumn(new Column("NCMColumnDetails", "COLUMN_ID"));
		sq.setCriteria(new Criteria(new Column("NCMColumnDetails", "TABLE_NAME"), tableName, QueryConstants.EQUAL));
		try {
			return NCMServerUtil.readQuery(sq, ds -> ds.next());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot read the hardware tables", e);
			return false;
		}
	}

	/** The devices (RESOURCEID) of the table's rows that meet the criteria, by id. */
	private List getSearchedResources(String tableName, Criteria criteria) {
		List resIds = new ArrayList();
		SelectQuery sq = new SelectQueryImpl(new Table(tableName));
		sq.addSelectColumn(new Column(tableName, "RESOURCEID"));
		sq.setCriteria(criteria);
		sq.addSortColumn(new SortColumn(tableName, "RESOURCEID", true));
		try {
			NCMServerUtil.readQuery(sq, ds -> {
				while (ds.next()) {
					if (!resIds.contains(ds.getValue(1))) {
						resIds.add(ds.getValue(1));
					}
				}
				return null;
			});
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Hardware search on " + tableName + " failed", e);
		}
		return resIds;
	}
}
