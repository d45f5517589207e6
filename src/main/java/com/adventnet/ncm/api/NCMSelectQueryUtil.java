package com.adventnet.ncm.api;

import com.adventnet.ds.query.SelectQuery;

public class NCMSelectQueryUtil {

	/** The versions of the device's configuration files (NCMVersion without its contents, with the file's FILE_TYPE). */
	public static SelectQuery getConfigFilesForDevSQ(long resourceId) {
		SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMVersion"));
		String[] file = new String[] {"FILE_ID"};
		sq.addJoin(new com.adventnet.ds.query.Join("NCMVersion", "NCMConfigFileVersion", new String[] {"VERSION_ID"}, new String[] {"VERSION_ID"}, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFileVersion", "NCMConfigFile", file, file, 2));
		sq.addJoin(new com.adventnet.ds.query.Join("NCMConfigFile", "NCMResourceConfigFile", file, file, 2));
		for (String column : new String[] {"VERSION_ID", "VERSION_NO", "APPROVED_BY", "BACKEDUP_BY", "CHANGE_TYPE", "CHANGED_BY", "TIMESTAMP", "COMMENTS", "ANNOTATION"}) {
			sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMVersion", column));
		}
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMConfigFile", "FILE_TYPE"));
		sq.setCriteria(new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0));
		return sq;
	}

	/** The state of the vulnerability data updates (NCMFirmVulnDetails: STATUS, LastUpdatedTime, versions), latest row first. */
	public static SelectQuery getFirmVulnSyncDetailsSQ() {
		SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMFirmVulnDetails"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMFirmVulnDetails", "*"));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMFirmVulnDetails", "ID", false));
		return sq;
	}
}
