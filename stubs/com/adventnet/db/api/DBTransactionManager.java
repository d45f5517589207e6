// Stand-in for the host's transaction manager (javax.transaction), on JDBC.
package com.adventnet.db.api;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * A transaction is one JDBC connection bound to the thread; every RelationalAPI / Persistence call of that
 * thread uses it until commit or rollback, after which the registered Synchronizations are called (the
 * transaction still bound).
 */
public class DBTransactionManager implements TransactionManager {

	private static final Logger LOGGER = Logger.getLogger(DBTransactionManager.class.getName());
	private static final DBTransactionManager INSTANCE = new DBTransactionManager();

	private final ThreadLocal<Txn> current = new ThreadLocal<Txn>();

	public static DBTransactionManager getInstance() {
		return INSTANCE;
	}

	/** The connection of the thread's active transaction, or null. */
	Connection currentConnection() {
		Txn t = current.get();
		return t != null && (t.status == Status.STATUS_ACTIVE || t.status == Status.STATUS_MARKED_ROLLBACK) ? t.connection : null;
	}

	private Txn txn() {
		Txn t = current.get();
		if (t == null) {
			throw new IllegalStateException("No transaction on this thread");
		}
		return t;
	}

	private static SystemException systemException(String message, Exception cause) {
		SystemException e = new SystemException(message + ": " + cause.getMessage());
		e.initCause(cause);
		return e;
	}

	public void begin() throws NotSupportedException, SystemException {
		if (current.get() != null) {
			throw new NotSupportedException("A transaction is already bound to this thread");
		}
		try {
			Connection c = RelationalAPI.getInstance().physicalConnection();
			c.setAutoCommit(false);
			current.set(new Txn(c));
		} catch (SQLException e) {
			throw systemException("Cannot begin a transaction", e);
		}
	}

	public void commit() throws RollbackException, SystemException {
		txn().commit();
	}

	public void rollback() throws SystemException {
		txn().rollback();
	}

	public void setRollbackOnly() {
		txn().setRollbackOnly();
	}

	public int getStatus() {
		Txn t = current.get();
		return t == null ? Status.STATUS_NO_TRANSACTION : t.status;
	}

	public Transaction getTransaction() {
		return current.get();
	}

	public Transaction suspend() {
		Txn t = current.get();
		current.remove();
		return t;
	}

	public void resume(Transaction t) throws InvalidTransactionException {
		if (!(t instanceof Txn)) {
			throw new InvalidTransactionException("Not a transaction of this manager: " + t);
		}
		if (current.get() != null) {
			throw new IllegalStateException("A transaction is already bound to this thread");
		}
		current.set((Txn) t);
	}

	/**
	 * The timeout is only logged in this stub, so a transaction here never times out; a JTA
	 * TransactionManager applies the given seconds to the transactions begun after the call.
	 */
	public void setTransactionTimeout(int seconds) {
		LOGGER.fine("Transaction timeouts are not enforced (" + seconds + " s asked)");
	}

	private final class Txn implements Transaction {

		private final Connection connection;
		private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();
		private int status = Status.STATUS_ACTIVE;

		Txn(Connection connection) {
			this.connection = connection;
		}

		private void checkOpen() {
			if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
				throw new IllegalStateException("The transaction has ended (status " + status + ")");
			}
		}

		public void commit() throws RollbackException, SystemException {
			checkOpen();
			if (status == Status.STATUS_ACTIVE) {
				try {
					for (Synchronization s : new ArrayList<Synchronization>(synchronizations)) {
						s.beforeCompletion();
					}
				} catch (RuntimeException e) {
					LOGGER.log(Level.WARNING, "beforeCompletion failed, rolling back", e);
					status = Status.STATUS_MARKED_ROLLBACK;
				}
			}
			if (status == Status.STATUS_MARKED_ROLLBACK) {
				rollback();
				throw new RollbackException("The transaction was marked for rollback and has been rolled back");
			}
			status = Status.STATUS_COMMITTING;
			try {
				connection.commit();
				status = Status.STATUS_COMMITTED;
			} catch (SQLException e) {
				try {
					connection.rollback();
				} catch (SQLException e2) {
					LOGGER.log(Level.WARNING, "Rollback after a failed commit failed", e2);
				}
				status = Status.STATUS_ROLLEDBACK;
				end();
				RollbackException re = new RollbackException("Commit failed: " + e.getMessage());
				re.initCause(e);
				throw re;
			}
			end();
		}

		public void rollback() throws SystemException {
			checkOpen();
			status = Status.STATUS_ROLLING_BACK;
			try {
				connection.rollback();
			} catch (SQLException e) {
				LOGGER.log(Level.WARNING, "Rollback failed", e);
			}
			status = Status.STATUS_ROLLEDBACK;
			end();
		}

		/** Gives the connection back, calls afterCompletion with the transaction still bound, then unbinds it. */
		private void end() {
			RelationalAPI.getInstance().release(connection);
			for (Synchronization s : synchronizations) {
				try {
					s.afterCompletion(status);
				} catch (RuntimeException e) {
					LOGGER.log(Level.WARNING, "afterCompletion failed", e);
				}
			}
			if (current.get() == this) {
				current.remove();
			}
		}

		public void setRollbackOnly() {
			checkOpen();
			status = Status.STATUS_MARKED_ROLLBACK;
		}

		public int getStatus() {
			return status;
		}

		public void registerSynchronization(Synchronization s) throws RollbackException {
			if (status == Status.STATUS_MARKED_ROLLBACK) {
				throw new RollbackException("The transaction is marked for rollback");
			}
			checkOpen();
			synchronizations.add(s);
		}

		/**
		 * This stub refuses every XA resource with SystemException, here and in delistResource;
		 * under JTA, enlistResource joins the resource to the transaction and returns whether that
		 * worked, and delistResource takes it out again.
		 */
		public boolean enlistResource(XAResource resource) throws SystemException {
			throw new SystemException("XA resources are not supported: a transaction is one JDBC connection");
		}

		public boolean delistResource(XAResource resource, int flag) throws SystemException {
			throw new SystemException("XA resources are not supported: a transaction is one JDBC connection");
		}
	}
}
