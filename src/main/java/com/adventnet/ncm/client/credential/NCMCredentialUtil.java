package com.adventnet.ncm.client.credential;

import com.adventnet.model.table.CVTableModel;
import com.adventnet.persistence.DataObject;
import java.util.HashMap;
import java.util.List;

public class NCMCredentialUtil {

	private static final NCMCredentialUtil INSTANCE = new NCMCredentialUtil();

	public NCMCredentialUtil() {
	}

	public static NCMCredentialUtil getInstance() {
		return INSTANCE;
	}

	public DataObject getCLIConnectionSpec(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public CVTableModel getCVTableModel(Long arg0, long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getNewCredentialValues(Long arg0, Long arg1, String[] arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getResourceIdsForIpAddresses(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getResourceNames(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject getSnmpConnectionSpec(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void handleUpdateAction(NCMCredentialRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
