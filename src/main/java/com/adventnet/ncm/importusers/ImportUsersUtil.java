package com.adventnet.ncm.importusers;

import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.net.InetAddress;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImportUsersUtil {

	private static final ImportUsersUtil INSTANCE = new ImportUsersUtil();

	public ImportUsersUtil() {
	}

	public static ImportUsersUtil getInstance() {
		return INSTANCE;
	}

	/** The host name of the caller's address, or the address itself when it has none. */
	public static String getRemoteHost(String remoteAddr) {
		// A null or blank address comes back as given, with no lookup.
		if (remoteAddr == null || remoteAddr.trim().length() == 0) {
			return remoteAddr;
		}
		try {
			// getHostName may do a reverse lookup; when no name resolves it returns the address
			// text, so the answer is never null here.
			return InetAddress.getByName(remoteAddr.trim()).getHostName();
		} catch (Exception e) {
			// An unparseable or unknown address also comes back unchanged, so callers always get
			// the text they passed.
			return remoteAddr;
		}
	}

	/** Records a user operation in NCM_UserAudit: who did it, the user it concerned, from where, its type and what was done. */
	public static void userAudit(String operatedBy, String userName, String ipAddress, String operationType, String reason) {
		try {
			Row row = new Row("NCM_UserAudit");
			// The operator's name fills NAME, OPERATEDBY and LOGINNAME alike.
			row.set("NAME", operatedBy);
			row.set("OPERATEDBY", operatedBy);
			row.set("LOGINNAME", operatedBy);
			row.set("USERNAME", userName);
			row.set("IPADDRESS", ipAddress);
			row.set("OPERATIONTYPE", operationType);
			row.set("REASON", reason);
			row.set("LASTACCESSEDTIME", new Timestamp(System.currentTimeMillis()));
			DataObject dObj = new WritableDataObject();
			dObj.addRow(row);
			NCMLookupUtil.getInstance().getPersistence().add(dObj);
		} catch (Exception e) {
			Logger.getLogger(ImportUsersUtil.class.getName()).log(Level.SEVERE, "Cannot record the audit of " + operatedBy + ": " + reason, e);
		}
	}
}
