/*
 * After a credential-update transaction commits, optionally starts a configuration backup for the
 * affected resources inside a fresh transaction of its own. The Hashtable given to the constructor
 * supplies BACKUP_STATUS (only the string "true" enables the backup), RESOURCEID as a Long[] and
 * LOGIN_NAME; it is read only in afterCompletion, so it must be filled before the transaction
 * ends.
 */
package com.adventnet.ncm.client.credential;

import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.persistence.DataAccess;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class SynchronizationInterface implements Synchronization{
	private static Logger logger = Logger.getLogger(NCMCredentialUtil.class.getName());
	private Hashtable info = null;
	public SynchronizationInterface(Hashtable ht){
		this.info = ht;
	}

	public void beforeCompletion() {}

	public void afterCompletion(int status) {
		logger.fine("Txn status in Credential synchronization infterface is "+status);
		// Only a committed outcome triggers work; a rollback or any other status returns at once.
		if(status == Status.STATUS_COMMITTED){
			Transaction suspendedTxn = null;
			TransactionManager txnManager = DataAccess.getTransactionManager();
			try{
				// The finished transaction is still bound to the thread here, and JTA begin fails
				// while one is associated, so it is captured and suspended first; the finally
				// block binds it back.
				suspendedTxn = txnManager.getTransaction();
				txnManager.suspend();
				txnManager.begin();

				boolean backupStatus = "true".equals(info.get("BACKUP_STATUS"));
				Long[] resourceIds = (Long[])info.get("RESOURCEID");
				String protocol = (String)info.get("PROTOCOL");
				if(backupStatus){
					String loginName = (String)info.get("LOGIN_NAME");
					String msg = "Automatic configuration backup taken after credential update";
					RESTApiQueryUtil.getInstance().splitAndExecuteBackup(resourceIds, loginName, msg);
				}
				txnManager.commit();
			}catch(Exception e){
				logger.log(Level.SEVERE,"EXception in execution post txn routine of Credential update",e);
				try{
					txnManager.rollback();
				}catch(Exception eb){
					logger.log(Level.SEVERE,"Exception in rollingback transaction",eb);
				}
			}finally{
				try{
					if(suspendedTxn != null){
						txnManager.resume(suspendedTxn);
					}
				}catch(Exception e){
					logger.log(Level.SEVERE,"Exception in resuming transaction",e);
				}
			}
		}
	}

}
