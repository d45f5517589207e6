package com.adventnet.ncm.client.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** One sheet of an NCMXSSFWorkBook: its name, the column ids in order, their headers by id and the rows (maps by id). */
public class NCMXSSFSheet {

	public List<String> column_ids;
	public String display_name;
	public Map header_info;
	public List table_data = new ArrayList();

	public NCMXSSFSheet(String displayName, List<String> columnIds, HashMap headerInfo) {
		this.display_name = displayName;
		// Null column ids or headers become empty collections, so readers never meet null.
		this.column_ids = columnIds != null ? columnIds : new ArrayList<String>();
		this.header_info = headerInfo != null ? headerInfo : new HashMap();
	}

	/**
	 * Appends after the rows already added; null adds nothing.
	 */
	public void addRows(List rows) {
		if (rows != null) {
			table_data.addAll(rows);
		}
	}
}
