// Stand-in for the host's parser column: the values found for one column.
package com.adventnet.util.parser.regex;

import java.util.ArrayList;

public class ColumnObject {

	private final ArrayList values = new ArrayList();

	public ArrayList getValues() {
		return values;
	}
}
