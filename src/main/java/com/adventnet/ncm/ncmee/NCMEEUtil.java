package com.adventnet.ncm.ncmee;

import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.util.NmsUtil;
import java.util.List;

public class NCMEEUtil {

	private static final NCMEEUtil INSTANCE = new NCMEEUtil();

	public NCMEEUtil() {
	}

	public static NCMEEUtil getInstance() {
		return INSTANCE;
	}

	public Criteria addCriteriaForMSPCustomer(Object queryOrCriteria, String tableName, String columnName, Long loginId) {
		return addCriteriaForMSPCustomer(queryOrCriteria, tableName, columnName, loginId, null);
	}

	public Criteria addCriteriaForMSPCustomer(Object queryOrCriteria, String tableName, String columnName, Long loginId, Object customerId) {
		// Only an MSP installation scopes devices by customer; elsewhere the query or criteria stays as it is.
		if (!isValidOPMMSPInstallation()) {
			return queryOrCriteria instanceof Criteria ? (Criteria) queryOrCriteria : null;
		}
		throw new UnsupportedOperationException("unwritten");
	}

	public void addProbeNameToGridList(List cells, String resourceId) {
		// Only the central server of an enterprise installation shows the probe column.
		if (isValidInstallation() && NmsUtil.getServerRole() == 1) {
			cells.add(getProbeForDevice(resourceId));
		}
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
		return NmsUtil.isNCMEE;
	}

	public boolean isValidInstallation() {
		return isEnterpriseEdition() && NmsUtil.getServerRole() != 0;
	}

	public boolean isValidOPMMSPInstallation() {
		return NmsUtil.isOPM && NmsUtil.isMSPEdition;
	}

	public static boolean syncIDExists(long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
