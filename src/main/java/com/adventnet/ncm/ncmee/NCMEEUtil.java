package com.adventnet.ncm.ncmee;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMEEUtil {

	private static final NCMEEUtil INSTANCE = new NCMEEUtil();
	/**
	 * Seeded from the clock at class load; incrementAndGet gives every caller of one run a
	 * distinct id, even across threads.
	 */
	private static final AtomicLong SYNC_IDS = new AtomicLong(System.currentTimeMillis());
	/**
	 * A concurrent set, because ids are added and removed by different threads without locking.
	 */
	private static final Set<Long> PENDING_SYNC_IDS = ConcurrentHashMap.newKeySet();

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
			// Outside MSP a Criteria comes back unchanged; a SelectQuery or null gives null, and
			// the query is not touched.
			return queryOrCriteria instanceof Criteria ? (Criteria) queryOrCriteria : null;
		}
		// The devices of a customer are those of the probe named like it (CUSTOMERINFO.CUSTOMERNAME), its device groups
		// those its users made; a login of no customer (the provider's own) is not restricted.
		List<Long> customers = new ArrayList<Long>();
		String sql = "DEVICE_GROUP_ID".equalsIgnoreCase(columnName)
				? "SELECT g.DEVICE_GROUP_ID FROM NCMDeviceGroup g JOIN LoginCustomerMapping m ON m.LOGIN_ID = g.LOGIN_ID WHERE m.CUSTOMERID = ANY(?)"
				: "SELECT p.RESOURCEID FROM NCMDeviceToProbeMapping p JOIN CUSTOMERINFO c ON c.CUSTOMERNAME = p.PROBE WHERE c.CUSTOMERID = ANY(?)";
		List<Long> ids = new ArrayList<Long>();
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			if (customerId != null) {
				// customerId may be a number or its text; text that is not a number throws
				// NumberFormatException, which is not caught here.
				customers.add(Long.valueOf(String.valueOf(customerId)));
			} else {
				try (PreparedStatement ps = conn.prepareStatement("SELECT CUSTOMERID FROM LoginCustomerMapping WHERE LOGIN_ID = ?")) {
					ps.setObject(1, loginId);
					customers.addAll(firstColumn(ps));
				}
			}
			// A login mapped to no customer is left unrestricted.
			if (customers.isEmpty()) {
				return queryOrCriteria instanceof Criteria ? (Criteria) queryOrCriteria : null;
			}
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				// All the customers go in as one bigint array, so the database must accept an
				// array parameter for ANY(?).
				ps.setArray(1, conn.createArrayOf("bigint", customers.toArray()));
				ids.addAll(firstColumn(ps));
			}
		} catch (SQLException e) {
			// The query or criteria has not been changed yet when this is thrown.
			throw new IllegalStateException("Cannot read the customers of login " + loginId, e);
		}
		// ids may be empty when the customers have no devices or groups; the scope criteria is
		// still added.
		Criteria cri = new Criteria(new Column(tableName, columnName), ids.toArray(new Long[ids.size()]), 8);
		if (queryOrCriteria instanceof SelectQuery) {
			SelectQuery sq = (SelectQuery) queryOrCriteria;
			// ANDed onto any existing criteria, so the scope only narrows the query.
			sq.setCriteria(sq.getCriteria() == null ? cri : sq.getCriteria().and(cri));
			return sq.getCriteria();
		}
		// The returned criteria is the one that carries the scope; a caller passing a Criteria
		// should use it.
		return queryOrCriteria == null ? cri : ((Criteria) queryOrCriteria).and(cri);
	}

	/** The Long values of the first column the statement selects. */
	private static List<Long> firstColumn(PreparedStatement ps) throws SQLException {
		List<Long> values = new ArrayList<Long>();
		try (ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// getLong yields 0 for SQL NULL, so a null id is listed as 0.
				values.add(rs.getLong(1));
			}
		}
		return values;
	}

	public void addProbeNameToGridList(List cells, String resourceId) {
		// Only the central server of an enterprise installation shows the probe column.
		if (isValidInstallation() && NmsUtil.getServerRole() == 1) {
			// Exactly one cell is added, empty when the device has no probe, so the row stays
			// aligned with a header that has the probe column.
			cells.add(getProbeForDevice(resourceId));
		}
	}

	/** A new id of a synchronous call to central, pending until central's answer carries it back (syncIDReceived). */
	public static long getNextSyncCallID() {
		long id = SYNC_IDS.incrementAndGet();
		// Registered before the id is handed out, so an answer can never arrive for an id the set
		// does not yet hold.
		PENDING_SYNC_IDS.add(id);
		return id;
	}

	/** Central answered the synchronous call of the id (transfer 2602, operation type 14). */
	public static void syncIDReceived(long syncID) {
		// An unknown or already answered id is ignored.
		PENDING_SYNC_IDS.remove(syncID);
	}

	/** The probe (region) the device belongs to (NCMDeviceToProbeMapping.PROBE); empty when it is not mapped. */
	public Object getProbeForDevice(String resourceId) {
		try {
			// A resourceId that is not a number throws here and is answered with the empty string
			// below.
			Object probe = NCMLookupUtil.getInstance().getPersistence().get("NCMDeviceToProbeMapping",
					new Criteria(new Column("NCMDeviceToProbeMapping", "RESOURCEID"), Long.valueOf(resourceId), 0))
					.getFirstValue("NCMDeviceToProbeMapping", "PROBE");
			return probe == null ? "" : probe;
		} catch (Exception e) {
			Logger.getLogger(NCMEEUtil.class.getName()).log(Level.WARNING, "Cannot read the probe of resource " + resourceId, e);
			return "";
		}
	}

	/** The probes (regions) the central's devices belong to (NCMDeviceToProbeMapping.PROBE), by name. */
	public List<String> getRegionIds() throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceToProbeMapping"));
		sq.addSelectColumn(new Column("NCMDeviceToProbeMapping", "*"));
		// Sorted by PROBE, so the names come back in ascending order; rows without a probe are
		// skipped and repeats are kept once.
		sq.addSortColumn(new SortColumn("NCMDeviceToProbeMapping", "PROBE", true));
		List<String> probes = new ArrayList<String>();
		Iterator rows = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMDeviceToProbeMapping");
		while (rows.hasNext()) {
			String probe = (String) ((Row) rows.next()).get("PROBE");
			if (probe != null && !probes.contains(probe)) {
				probes.add(probe);
			}
		}
		return probes;
	}

	public boolean isEnterpriseEdition() {
		return NmsUtil.isNCMEE;
	}

	public boolean isValidInstallation() {
		// Server role 0 is never a valid installation, even in the enterprise edition.
		return isEnterpriseEdition() && NmsUtil.getServerRole() != 0;
	}

	public boolean isValidOPMMSPInstallation() {
		return NmsUtil.isOPM && NmsUtil.isMSPEdition;
	}

	/** True while the synchronous call of the id waits for central's answer. */
	public static boolean syncIDExists(long syncID) {
		// True only between getNextSyncCallID and the matching syncIDReceived.
		return PENDING_SYNC_IDS.contains(syncID);
	}
}
