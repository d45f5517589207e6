package com.adventnet.ncm.ncmee;

import com.adventnet.ds.query.Criteria;
import java.util.List;

public class NCMEEUtil {

	private static final NCMEEUtil INSTANCE = new NCMEEUtil();

	public NCMEEUtil() {
	}

	public static NCMEEUtil getInstance() {
		return INSTANCE;
	}

	public Criteria addCriteriaForMSPCustomer(Object arg0, String arg1, String arg2, Long arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria addCriteriaForMSPCustomer(Object arg0, String arg1, String arg2, Long arg3, Object arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void addProbeNameToGridList(List arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static long getNextSyncCallID() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getProbeForDevice(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List<String> getRegionIds() {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isEnterpriseEdition() {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isValidInstallation() {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isValidOPMMSPInstallation() {
		throw new UnsupportedOperationException("unwritten");
	}

	public static boolean syncIDExists(long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
