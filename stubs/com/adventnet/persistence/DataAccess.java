// Stand-in for the host's DataAccess: static Persistence calls and the transaction manager.
package com.adventnet.persistence;

import com.adventnet.db.api.DBTransactionManager;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import java.util.List;
import javax.transaction.TransactionManager;

public class DataAccess {

	private static final Persistence PERSISTENCE = new Persistence();

	public static DataObject add(DataObject dataObject) throws DataAccessException {
		return PERSISTENCE.add(dataObject);
	}

	public static DataObject constructDataObject() {
		return PERSISTENCE.constructDataObject();
	}

	public static int delete(Criteria criteria) throws DataAccessException {
		return PERSISTENCE.delete(criteria);
	}

	public static int delete(String tableName, Criteria criteria) throws DataAccessException {
		return PERSISTENCE.delete(tableName, criteria);
	}

	public static DataObject get(String tableName, Row condition) throws DataAccessException {
		return PERSISTENCE.get(tableName, condition);
	}

	public static DataObject get(String tableName, Criteria criteria) throws DataAccessException {
		return PERSISTENCE.get(tableName, criteria);
	}

	public static DataObject get(List tableNames, Criteria criteria) throws DataAccessException {
		return PERSISTENCE.get(tableNames, criteria);
	}

	public static DataObject get(SelectQuery query) throws DataAccessException {
		return PERSISTENCE.get(query);
	}

	/** Binds one JDBC connection to the thread per transaction and calls the registered Synchronizations. */
	public static TransactionManager getTransactionManager() {
		return DBTransactionManager.getInstance();
	}

	public static DataObject update(DataObject dataObject) throws DataAccessException {
		return PERSISTENCE.update(dataObject);
	}
}
