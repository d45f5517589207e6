// Stand-in for the host's DeleteUtil: a DELETE of the table's rows that meet the criteria.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

public class DeleteUtil {

	private static final Persistence PERSISTENCE = new Persistence();

	public static int executeDelete(String tableName, Criteria criteria) throws DataAccessException {
		return PERSISTENCE.delete(tableName, criteria);
	}
}
