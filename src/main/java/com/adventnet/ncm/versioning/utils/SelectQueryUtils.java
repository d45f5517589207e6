/*
 * Looks up versions through a query that inner-joins NCMVersion to NCMConfigFileVersion on
 * VERSION_ID, so only versions bound to a configuration file are found. getInstance wraps the
 * given Persistence in a new object on each call. getPreviousVersionId runs two queries: the first
 * gives this version's FILE_ID and VERSION_NO, and the second gives that file's lower-numbered
 * versions.
 */
package com.adventnet.ncm.versioning.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Iterator;

public class SelectQueryUtils {

	private final Persistence persistence;

	private SelectQueryUtils(Persistence persistence) {
		this.persistence = persistence;
	}

	public static SelectQueryUtils getInstance(Persistence persistence) {
		return new SelectQueryUtils(persistence);
	}

	/**
	 * The version of the same configuration file with the highest number below this version's;
	 * null for the first version of a file or an unknown version.
	 */
	public Long getPreviousVersionId(Long versionId) throws DataAccessException {
		DataObject current = persistence.get(query(new Criteria(new Column("NCMVersion", "VERSION_ID"), versionId, QueryConstants.EQUAL)));
		Row row = current.getFirstRow("NCMConfigFileVersion");
		// No row when the version id is unknown or has no configuration file row.
		if (row == null) {
			return null;
		}
		Integer versionNo = (Integer) current.getFirstValue("NCMVersion", "VERSION_NO");
		SelectQuery sq = query(new Criteria(new Column("NCMConfigFileVersion", "FILE_ID"), row.get("FILE_ID"), QueryConstants.EQUAL)
				.and(new Criteria(new Column("NCMVersion", "VERSION_NO"), versionNo, QueryConstants.LESS_THAN)));
		// Descending order puts the highest lower number first: for file versions 1, 2 and 4,
		// asking about 4 gives rows 2 then 1, so 2 is returned.
		sq.addSortColumn(new SortColumn(new Column("NCMVersion", "VERSION_NO"), false));
		Iterator rows = persistence.get(sq).getRows("NCMVersion");
		return rows.hasNext() ? (Long) ((Row) rows.next()).get("VERSION_ID") : null;
	}

	private static SelectQuery query(Criteria criteria) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_NO"));
		// All columns of the joined table are selected so that FILE_ID can be read from its row.
		sq.addSelectColumn(new Column("NCMConfigFileVersion", "*"));
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, Join.INNER_JOIN));
		sq.setCriteria(criteria);
		return sq;
	}
}
