/*
 * Registered as a transaction synchronization; once that transaction commits, it uploads a stored
 * configuration version back to a device. Any other completion status is ignored. On commit, it
 * suspends the current transaction, runs the upload in a new transaction and commits or rolls it
 * back, then resumes the suspended transaction if there was one.
 */
package com.adventnet.ncm.devicemgmt.changemgmt;

import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.persistence.DataAccess;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class RollbackSyncInterface implements Synchronization {
	
	private static Logger logger = Logger.getLogger(RollbackSyncInterface.class.getName());
	
	private Long resourceId = null;
	
	private Long versionIdToDownload = null;
	
	private String fileType = null;
	
	/**
	 * These three values are held until completion and passed unchanged to the upload.
	 */
	public 	RollbackSyncInterface(Long resourceId, Long versionIdToDownload, String fileType){
		this.resourceId = resourceId;
		this.versionIdToDownload = versionIdToDownload;
		this.fileType = fileType;
	}
	
	/* (non-Javadoc)
	 * @see javax.transaction.Synchronization#beforeCompletion()
	 */
	public void beforeCompletion() {
		// do nothing
		
	}
	
	/* (non-Javadoc)
	 * @see javax.transaction.Synchronization#afterCompletion(int)
	 */
	public void afterCompletion(int status) {
		
		//javax.transaction.Status.STATUS_COMMITTED :- 3
		
		logger.finest("Txn status in change mgmt rollback synchronization interface is "+status);
		
		if(status != javax.transaction.Status.STATUS_COMMITTED){
			return;
		}
		
		Transaction suspendedTxn = null;
		TransactionManager txnManager = DataAccess.getTransactionManager();
		
		try{	
			suspendedTxn = txnManager.getTransaction();
			// Suspending first lets the upload's writes commit or roll back apart from the
			// transaction that was current.
			txnManager.suspend();
			txnManager.begin();
			
			logger.finest("In afterCompletion, input details : "+resourceId+" "+versionIdToDownload+" "+fileType);
			DeviceMgmtUtils.getInstance().uploadConfigByVersionId(resourceId, "system",versionIdToDownload, fileType, "SYSTEM",false);
			txnManager.commit();
		}
		catch(Exception e){
			logger.log(Level.SEVERE, "Exception in afterCompletion of rollback sync interface", e);
			try{
				txnManager.rollback();
			}
			catch(Exception e1){
				logger.log(Level.SEVERE, "Exception in rolling back transaction in afterCompletion of rollback sync interface", e1);
			}
		}
		finally{
			// Resuming in finally restores the suspended transaction whether the upload succeeded
			// or failed.
			try{
				if(suspendedTxn != null){
					txnManager.resume(suspendedTxn);
				}
			}
			catch(Exception e){
				logger.log(Level.SEVERE, "Exception in resuming transaction in afterCompletion of rollback sync interface", e);
			}
		}

	}

}
