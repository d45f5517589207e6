/*
 * Turns the configlet groups assigned to a login into one Criteria over configlets. It loads those
 * groups, fetches each group's stored select query and or's the criteria of the queries together.
 * getInstance hands out one shared object, which keeps no per-instance state.
 */
package com.adventnet.ncm.devicemgmt.configlet;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.Iterator;

/** Configlet groups: the configlets of a group are those its stored select query (CONFIGLETGROUP_QUERYID) selects. */
public class NCMConfigletGroupUtil {

	private static final NCMConfigletGroupUtil INSTANCE = new NCMConfigletGroupUtil();

	public NCMConfigletGroupUtil() {
	}

	public static NCMConfigletGroupUtil getInstance() {
		return INSTANCE;
	}

	/** The NCMTemplate criteria of the configlet groups given to the user, or'ed; null when the user has none. */
	public Criteria getConfigletsFromGroup(Long loginId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigletGroup"));
		sq.addSelectColumn(new Column("NCMConfigletGroup", "*"));
		// The join on CONFIGLETGROUP_ID lets the LOGIN_ID criteria on the mapping table pick out
		// only the groups assigned to this login.
		sq.addJoin(new Join("NCMConfigletGroup", "NCMUserConfigletGroupInfo", new String[] {"CONFIGLETGROUP_ID"}, new String[] {"CONFIGLETGROUP_ID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMUserConfigletGroupInfo", "LOGIN_ID"), loginId, 0));
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		Criteria criteria = null;
		for (Iterator itr = dObj.getRows("NCMConfigletGroup"); itr.hasNext();) {
			Long queryId = (Long) ((Row) itr.next()).get("CONFIGLETGROUP_QUERYID");
			// A group with no stored query id adds nothing, and neither does a group whose query
			// has no criteria.
			Criteria groupCri = queryId == null ? null : QueryUtil.getSelectQuery(queryId).getCriteria();
			if (groupCri != null) {
				// Two groups with criteria a and b give a.or(b), and a third group c gives
				// a.or(b).or(c).
				criteria = criteria == null ? groupCri : criteria.or(groupCri);
			}
		}
		return criteria;
	}
}
