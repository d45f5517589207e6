// Stand-in for the host's UniqueValueHolder: a new Row's generated id until the row is added.
package com.adventnet.persistence;

import java.io.Serializable;

/** Rows that copy it get the database's value once the owner row is inserted. */
public class UniqueValueHolder implements Serializable {

	final Row owner;
	final String column;
	Object value;

	UniqueValueHolder(Row owner, String column) {
		this.owner = owner;
		this.column = column;
	}

	public Object getValue() {
		return value;
	}

	/** The generated value for a holder that has one, else v itself. */
	public static Object resolve(Object v) {
		return v instanceof UniqueValueHolder && ((UniqueValueHolder) v).value != null ? ((UniqueValueHolder) v).value : v;
	}

	public String toString() {
		return value != null ? value.toString() : "UniqueValueHolder(" + owner.tableName + "." + column + ")";
	}
}
