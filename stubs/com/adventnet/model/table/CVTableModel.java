// Stand-in for the host's table model of a query result: rows of column values.
package com.adventnet.model.table;

import java.util.ArrayList;
import java.util.List;

public class CVTableModel {

	private final List<String> columnNames;
	private final List<Object[]> rows;

	public CVTableModel(List<String> columnNames, List<Object[]> rows) {
		this.columnNames = new ArrayList<>(columnNames);
		this.rows = new ArrayList<>(rows);
	}

	public int getRowCount() {
		return rows.size();
	}

	public Object getValueAt(int row, int column) {
		return rows.get(row)[column];
	}
}
