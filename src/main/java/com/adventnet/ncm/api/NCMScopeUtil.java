package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMServerUtil;

/** Who may see what of the scheduled tasks' results. */
public class NCMScopeUtil {

	private static final NCMScopeUtil INSTANCE = new NCMScopeUtil();

	public NCMScopeUtil() {
	}

	public static NCMScopeUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The login that created the schedule whose run wrote the result file (FILEPATH of NCMScheduleResultAudit, the
	 * directory such as schedule_results/report, then the file name): the schedule's owner (NCMSchedule.LOGIN_ID),
	 * else the login named in the audit; null when no run wrote the file.
	 */
	public Long getCreatedUserForScheduleAudit(String parentDirectory, String fileName) throws Exception {
		// A missing or empty file name matches no audit row, so no query is run and there is no
		// owner.
		if (fileName == null || fileName.isEmpty()) {
			return null;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("NCMScheduleResultAudit"));
		sq.addSelectColumn(new Column("NCMSchedule", "LOGIN_ID"));
		Column login = new Column("AaaLogin", "LOGIN_ID");
		login.setColumnAlias("NAMED_LOGIN_ID");
		sq.addSelectColumn(login);
		// join type 1: left outer, the owner comes from the schedule or from the login named in the audit
		sq.addJoin(new Join("NCMScheduleResultAudit", "Schedule_Audit", new String[] {"AUDIT_ID"}, new String[] {"AUDIT_ID"}, 1));
		sq.addJoin(new Join("Schedule_Audit", "NCMSchedule", new String[] {"SCHEDULE_ID"}, new String[] {"SCHEDULE_ID"}, 1));
		sq.addJoin(new Join("NCMScheduleResultAudit", "AaaLogin", new String[] {"LOGIN_NAME"}, new String[] {"NAME"}, 1));
		String path = parentDirectory + "/" + fileName;
		sq.setCriteria(new Criteria(new Column("NCMScheduleResultAudit", "FILEPATH"), path, 0)
				.or(new Criteria(new Column("NCMScheduleResultAudit", "FILEPATH"), "*/" + path, 2)));
		return NCMServerUtil.readQuery(sq, ds -> {
			// Several runs may have written the same path. The first row that yields any owner
			// answers, and the others are not read.
			while (ds.next()) {
				Long owner = ds.getAsLong("LOGIN_ID");
				// The schedule's owner wins. The named login is used only when the outer joins
				// found no schedule for the audit.
				owner = owner != null ? owner : ds.getAsLong("NAMED_LOGIN_ID");
				if (owner != null) {
					return owner;
				}
			}
			return null;
		});
	}
}
