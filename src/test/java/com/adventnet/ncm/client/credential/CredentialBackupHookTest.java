package com.adventnet.ncm.client.credential;

import static org.junit.Assert.assertEquals;

import com.adventnet.ncm.api.impl.InventoryTestBase;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.persistence.DataAccess;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import javax.transaction.Status;

import org.junit.Test;

/**
 * A credential update that asks for a backup registers the post-commit hook; the backup
 * starts only once the update has committed.
 */
public class CredentialBackupHookTest extends InventoryTestBase {

	private NCMCredentialRequest request(long device) {
		Map map = new HashMap();
		map.put("protocolCombinationList", "SSH");
		map.put("RESOURCEID_LIST", new String[] {String.valueOf(device)});
		map.put("SSH_LOGINNAME", "netadmin");
		map.put("SSH_PASSWORD", "s3cret");
		map.put("USERPRINCIPALNAME", "admin");
		map.put("BACKUP_STATUS", "true");
		return new NCMCredentialRequest(map);
	}

	private long backups(long device) throws Exception {
		return insert("SELECT COUNT(*) FROM NCMOperationStateHolder WHERE RESOURCEID = ? AND OPERATIONTYPE = 'Backup'", device);
	}

	@Test
	public void backupFollowsTheCommitAndNotTheRollback() throws Exception {
		long committed = addDevice("router-1", "127.0.0.21", "Cisco IOS", "2900", "15.1");
		long rolledBack = addDevice("router-2", "127.0.0.22", "Cisco IOS", "2900", "15.1");
		long ssh = insert("INSERT INTO NCMProtocol (PROTOCOLNAME) VALUES ('SSH') RETURNING PROTOCOLID");
		sql("INSERT INTO NCMProtocolCombination (DEVICETEMPLATEID, MANAGEMENTPROTOCOLID, DISPLAYNAME) VALUES (?, ?, 'SSH')", template("Cisco IOS"), ssh);
		DeviceMgmtUtils utils = DeviceMgmtUtils.getInstance();

		utils.beginTransaction();
		NCMCredentialUtil.getInstance().handleUpdateAction(request(rolledBack));
		assertEquals(0, backups(rolledBack));
		utils.rollbackTransaction();
		assertEquals(0, backups(rolledBack));
		assertEquals(0, insert("SELECT COUNT(*) FROM NCMCredentialValue WHERE RESOURCEID = ?", rolledBack));

		ScheduledThreadPoolExecutor scheduler = NCMClientUtil.getInstance().getScheduledExecutor();
		long tasksDone = scheduler.getCompletedTaskCount();
		utils.beginTransaction();
		NCMCredentialUtil.getInstance().handleUpdateAction(request(committed));
		assertEquals(0, backups(committed));
		utils.commitTransaction();
		assertEquals(1, backups(committed));
		assertEquals(Status.STATUS_NO_TRANSACTION, DataAccess.getTransactionManager().getStatus());
		assertEquals("s3cret", NCMCredentialUtil.getInstance().getNewCredentialValues(committed, ssh, new String[] {"SSH_Password"}).get("SSH_Password"));
		// the backup runs on the shared scheduler: let it end before the next test empties the tables
		for (int i = 0; i < 100 && scheduler.getCompletedTaskCount() == tasksDone; i++) {
			Thread.sleep(100);
		}
	}
}
