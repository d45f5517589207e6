package com.adventnet.ncm.devicemgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The discovery report: the outcome of adding each discovered address of a discovery profile
 * (NCMDiscoveryReport), e.g. "1_SUCCESS" or "2_DEVICE_ALREADY_EXISTS".
 */
public class NCMDiscoveryReportManager {

	private static final Logger LOGGER = Logger.getLogger(NCMDiscoveryReportManager.class.getName());
	private static final NCMDiscoveryReportManager INSTANCE = new NCMDiscoveryReportManager();

	public NCMDiscoveryReportManager() {
	}

	public static NCMDiscoveryReportManager getInstance() {
		return INSTANCE;
	}

	/** Sets the status of the address in the profile's report, adding its entry when it has none; failures are logged. */
	public void addRecordForStatusChange(String ipAddress, String profileId, String status) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			Criteria criteria = new Criteria(new Column("NCMDiscoveryReport", "IPADDRESS"), ipAddress, 0)
					.and(new Criteria(new Column("NCMDiscoveryReport", "PROFILEID"), profileId, 0));
			DataObject dobj = persistence.get("NCMDiscoveryReport", criteria);
			Row row = dobj.getFirstRow("NCMDiscoveryReport");
			if (row == null) {
				row = new Row("NCMDiscoveryReport");
				row.set("IPADDRESS", ipAddress);
				row.set("PROFILEID", profileId);
				row.set("STATUS", status);
				dobj.addRow(row);
				persistence.add(dobj);
			} else {
				row.set("STATUS", status);
				dobj.updateRow(row);
				persistence.update(dobj);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to record the discovery status " + status + " of " + ipAddress, e);
		}
	}
}
