package com.adventnet.ncm.client.report;

import java.util.Map;
import java.util.HashMap;
import java.util.List;

public class NCMXSSFSheet {

	public List<String> column_ids;
	public String display_name;
	public Map header_info;
	public List table_data;

	public NCMXSSFSheet(String arg0, List arg1, HashMap arg2) {
	}

	public void addRows(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
