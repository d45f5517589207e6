// Stand-in for the host's parser result: columns by index.
package com.adventnet.util.parser.regex;

import java.util.ArrayList;
import java.util.List;

public class ParserResponseObject {

	private final List<ColumnObject> columns = new ArrayList<>();

	public Object get(Integer index) {
		return index < columns.size() ? columns.get(index) : null;
	}

	public int size() {
		return columns.size();
	}

	/** The column at the index, created with those before it when missing. */
	public ColumnObject column(int index) {
		while (columns.size() <= index) {
			columns.add(new ColumnObject());
		}
		return columns.get(index);
	}
}
