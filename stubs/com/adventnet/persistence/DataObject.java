// Stand-in for the host's DataObject interface; WritableDataObject is the one implementation.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import java.util.Iterator;
import java.util.List;

public interface DataObject {

	void addRow(Row row) throws DataAccessException;

	Object clone();

	boolean containsTable(String tableName);

	void deleteRow(Row row) throws DataAccessException;

	void deleteRows(String tableName, Criteria criteria) throws DataAccessException;

	Row findRow(Row row) throws DataAccessException;

	Iterator get(String tableName, String columnName) throws DataAccessException;

	Row getFirstRow(String tableName) throws DataAccessException;

	Object getFirstValue(String tableName, String columnName) throws DataAccessException;

	Row getRow(String tableName) throws DataAccessException;

	Row getRow(String tableName, Criteria criteria) throws DataAccessException;

	Row getRow(String tableName, Row condition) throws DataAccessException;

	Row getRow(String tableName, Criteria criteria, Join join) throws DataAccessException;

	Iterator<Row> getRows(String tableName) throws DataAccessException;

	Iterator<Row> getRows(String tableName, Criteria criteria) throws DataAccessException;

	Iterator<Row> getRows(String tableName, Row condition) throws DataAccessException;

	List<String> getTableNames() throws DataAccessException;

	Object getValue(String tableName, String columnName, Criteria criteria) throws DataAccessException;

	boolean isEmpty();

	void merge(DataObject other) throws DataAccessException;

	void set(String tableName, String columnName, Object value) throws DataAccessException;

	int size(String tableName);

	void updateRow(Row row) throws DataAccessException;
}
