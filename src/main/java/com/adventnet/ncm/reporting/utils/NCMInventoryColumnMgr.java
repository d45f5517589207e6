package com.adventnet.ncm.reporting.utils;

import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NCMInventoryColumnMgr {

	private static final NCMInventoryColumnMgr INSTANCE = new NCMInventoryColumnMgr();

	public NCMInventoryColumnMgr() {
	}

	public static NCMInventoryColumnMgr getInstance() {
		return INSTANCE;
	}

	public Long addDeviceFilter(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getAdvReportDetails(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getAdvReportName(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getAdvReportSQ(Long arg0, List arg1, Long arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getAllInvColumns(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getColumnsForGrid(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getFilteredInvColumns(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getFormattedValue(String arg0, Object arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map<String,Object> getReportColumns(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List<String> getSelectedColumnsForReport(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isDefaultReport(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
