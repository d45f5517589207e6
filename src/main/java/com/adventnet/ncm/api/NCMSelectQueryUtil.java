/*
 * Builds two select queries without running them: one device's configuration file versions,
 * reached from NCMVersion through the version-to-file and file-to-device tables, and the
 * vulnerability data update history. Each call returns a new query the caller may change.
 */
package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;

public class NCMSelectQueryUtil {

	/** The versions of the device's configuration files (NCMVersion without its contents, with the file's FILE_TYPE). */
	public static SelectQuery getConfigFilesForDevSQ(long resourceId) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		// One FILE_ID array serves as both join columns in the two file-level joins, since each
		// pair of tables shares that name.
		String[] file = new String[] {"FILE_ID"};
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion", new String[] {"VERSION_ID"}, new String[] {"VERSION_ID"}, 2));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMConfigFile", file, file, 2));
		sq.addJoin(new Join("NCMConfigFile", "NCMResourceConfigFile", file, file, 2));
		for (String column : new String[] {"VERSION_ID", "VERSION_NO", "APPROVED_BY", "BACKEDUP_BY", "CHANGE_TYPE", "CHANGED_BY", "TIMESTAMP", "COMMENTS", "ANNOTATION"}) {
			sq.addSelectColumn(new Column("NCMVersion", column));
		}
		sq.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
		// Comparator 0 matches the one device exactly; a device with no configuration files gives
		// no rows.
		sq.setCriteria(new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0));
		return sq;
	}

	/** The state of the vulnerability data updates (NCMFirmVulnDetails: STATUS, LastUpdatedTime, versions), latest row first. */
	public static SelectQuery getFirmVulnSyncDetailsSQ() {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMFirmVulnDetails"));
		sq.addSelectColumn(new Column("NCMFirmVulnDetails", "*"));
		// Descending ID puts the newest update first, so the first row read is the current state.
		sq.addSortColumn(new SortColumn("NCMFirmVulnDetails", "ID", false));
		return sq;
	}
}
