package com.adventnet.ncm.util;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.topo.mapper.MapperAPI;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.util.parser.ParserAPI;

/**
 * Looks up the host's services that the module uses: persistence, the protocol mapper and the
 * text parser.
 */
public class NCMLookupUtil {

	private static final NCMLookupUtil INSTANCE = new NCMLookupUtil();
	private final MapperAPI mapperAPI = new MapperAPI();
	private final ParserAPI parserAPI = new ParserAPI();

	public static NCMLookupUtil getInstance() {
		return INSTANCE;
	}

	public Persistence getPersistence() {
		return (Persistence) BeanUtil.lookup("Persistence");
	}

	public ReadOnlyPersistence getCachedPersistence() {
		return (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
	}

	/**
	 * A persistence whose reads and writes run in transactions of their own, outside the thread's
	 * current transaction (suspended meanwhile), so that a write commits at once.
	 */
	public Persistence getNewTxnPersistence() {
		return new Persistence() {

			private <T> T outside(java.util.concurrent.Callable<T> work) throws com.adventnet.persistence.DataAccessException {
				javax.transaction.TransactionManager tm = com.adventnet.persistence.DataAccess.getTransactionManager();
				javax.transaction.Transaction suspended = null;
				try {
					suspended = tm.getTransaction() != null ? tm.suspend() : null;
					return work.call();
				} catch (com.adventnet.persistence.DataAccessException e) {
					throw e;
				} catch (Exception e) {
					throw new com.adventnet.persistence.DataAccessException(e.getMessage(), e);
				} finally {
					if (suspended != null) {
						try {
							tm.resume(suspended);
						} catch (Exception e) {
							throw new IllegalStateException("Cannot resume the transaction", e);
						}
					}
				}
			}

			@Override
			public com.adventnet.persistence.DataObject get(com.adventnet.ds.query.SelectQuery query) throws com.adventnet.persistence.DataAccessException {
				return outside(() -> super.get(query));
			}

			@Override
			public com.adventnet.persistence.DataObject get(String tableName, com.adventnet.ds.query.Criteria criteria) throws com.adventnet.persistence.DataAccessException {
				return outside(() -> super.get(tableName, criteria));
			}

			@Override
			public com.adventnet.persistence.DataObject add(com.adventnet.persistence.DataObject dataObject) throws com.adventnet.persistence.DataAccessException {
				return outside(() -> super.add(dataObject));
			}

			@Override
			public com.adventnet.persistence.DataObject update(com.adventnet.persistence.DataObject dataObject) throws com.adventnet.persistence.DataAccessException {
				return outside(() -> super.update(dataObject));
			}

			@Override
			public int delete(com.adventnet.ds.query.Criteria criteria) throws com.adventnet.persistence.DataAccessException {
				return outside(() -> super.delete(criteria));
			}
		};
	}

	public MapperAPI getMapperAPI() {
		return mapperAPI;
	}

	public ParserAPI getParserAPI() {
		return parserAPI;
	}
}
