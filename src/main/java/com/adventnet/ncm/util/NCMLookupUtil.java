/*
 * Gives the module one place to reach host services. Persistence beans are looked up by name on
 * every call, while one mapper and one parser are created with the singleton and shared by all
 * callers. getNewTxnPersistence wraps the five operations it overrides so that each runs with the
 * caller's transaction suspended and then restored.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.topo.mapper.MapperAPI;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.util.parser.ParserAPI;

import java.util.concurrent.Callable;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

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

			private <T> T outside(Callable<T> work) throws DataAccessException {
				TransactionManager tm = DataAccess.getTransactionManager();
				Transaction suspended = null;
				try {
					// Suspends only when the thread has a transaction; otherwise the work runs as
					// it is, and nothing is resumed afterwards.
					suspended = tm.getTransaction() != null ? tm.suspend() : null;
					return work.call();
				} catch (DataAccessException e) {
					throw e;
				} catch (Exception e) {
					throw new DataAccessException(e.getMessage(), e);
				} finally {
					// Resume sits in finally, so the caller's transaction comes back whether the
					// work returned or threw. If resume itself fails, its IllegalStateException
					// replaces whatever the work threw.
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
			public DataObject get(SelectQuery query) throws DataAccessException {
				// super inside the lambda names the anonymous class's superclass, so this reaches
				// Persistence's own get rather than this override; a plain get would call itself.
				return outside(() -> super.get(query));
			}

			@Override
			public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
				return outside(() -> super.get(tableName, criteria));
			}

			@Override
			public DataObject add(DataObject dataObject) throws DataAccessException {
				return outside(() -> super.add(dataObject));
			}

			@Override
			public DataObject update(DataObject dataObject) throws DataAccessException {
				return outside(() -> super.update(dataObject));
			}

			@Override
			public int delete(Criteria criteria) throws DataAccessException {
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
