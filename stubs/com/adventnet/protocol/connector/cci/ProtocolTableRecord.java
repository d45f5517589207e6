// Stand-in for the host's tabular protocol response: named, labelled columns and a row cursor (next() moves to the first row).
package com.adventnet.protocol.connector.cci;

import java.util.ArrayList;
import java.util.List;
import javax.resource.ResourceException;

public class ProtocolTableRecord {

	private final String[] names;
	private final String[] labels;
	private final List<Object[]> rows;
	private int cursor = -1;

	public ProtocolTableRecord(String[] names, String[] labels, List<Object[]> rows) {
		this.names = names.clone();
		this.labels = labels == null ? names.clone() : labels.clone();
		this.rows = new ArrayList<>(rows);
	}

	public int getColumnCount() throws ResourceException {
		return names.length;
	}

	public String getColumnLabel(int column) throws ResourceException {
		return labels[column];
	}

	public String getColumnName(int column) throws ResourceException {
		return names[column];
	}

	public Object getObject(int column) throws ResourceException {
		if (cursor < 0 || cursor >= rows.size()) {
			throw new ResourceException("No current row");
		}
		return rows.get(cursor)[column];
	}

	public Object getObjectByLabel(String label) throws ResourceException {
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(label)) {
				return getObject(i);
			}
		}
		throw new ResourceException("No column labelled " + label);
	}

	public boolean next() throws ResourceException {
		return ++cursor < rows.size();
	}
}
