package com.adventnet.ncm.importusers;

public class ImportUsersUtil {

	private static final ImportUsersUtil INSTANCE = new ImportUsersUtil();

	public ImportUsersUtil() {
	}

	public static ImportUsersUtil getInstance() {
		return INSTANCE;
	}

	/** The host name of the caller's address, or the address itself when it has none. */
	public static String getRemoteHost(String remoteAddr) {
		if (remoteAddr == null || remoteAddr.trim().length() == 0) {
			return remoteAddr;
		}
		try {
			return java.net.InetAddress.getByName(remoteAddr.trim()).getHostName();
		} catch (Exception e) {
			return remoteAddr;
		}
	}

	/** Records a user operation in NCM_UserAudit: who did it, the user it concerned, from where, its type and what was done. */
	public static void userAudit(String operatedBy, String userName, String ipAddress, String operationType, String reason) {
		try {
			com.adventnet.persistence.Row row = new com.adventnet.persistence.Row("NCM_UserAudit");
			row.set("NAME", operatedBy);
			row.set("OPERATEDBY", operatedBy);
			row.set("LOGINNAME", operatedBy);
			row.set("USERNAME", userName);
			row.set("IPADDRESS", ipAddress);
			row.set("OPERATIONTYPE", operationType);
			row.set("REASON", reason);
			row.set("LASTACCESSEDTIME", new java.sql.Timestamp(System.currentTimeMillis()));
			com.adventnet.persistence.DataObject dObj = new com.adventnet.persistence.WritableDataObject();
			dObj.addRow(row);
			com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().add(dObj);
		} catch (Exception e) {
			java.util.logging.Logger.getLogger(ImportUsersUtil.class.getName()).log(java.util.logging.Level.SEVERE, "Cannot record the audit of " + operatedBy + ": " + reason, e);
		}
	}
}
