/*
 * Reads, through the persistence service that NCMLookupUtil looks up, which blocks of
 * configuration lines a device template excludes, and which template a device uses. The name
 * getDeviceTemplate returns is the key getCriteriaList takes. No state is kept between calls.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Blocks of configuration lines left out of diffs, per device template (NCMBlockExcludeCriteria,
 * NCMBlockCriteriaToTemplateMapping).
 */
public class NCMExcludeCriteriaUtil {

	private static final NCMExcludeCriteriaUtil INSTANCE = new NCMExcludeCriteriaUtil();

	public NCMExcludeCriteriaUtil() {
	}

	public static NCMExcludeCriteriaUtil getInstance() {
		return INSTANCE;
	}

	/** The blocks of the template: personality (the template name), matchFrom and matchTo (the block's first and last line). */
	public List getCriteriaList(String templateName) throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBlockExcludeCriteria"));
		sq.addSelectColumn(new Column("NCMBlockExcludeCriteria", "*"));
		// The criteria reach the template only through the mapping table: criteria to mapping by
		// CRITERIAID, then mapping to template by DEVICETEMPLATEID. That lets the name filter on
		// NCMDeviceTemplate pick out the criteria mapped to that template.
		sq.addJoin(new Join("NCMBlockExcludeCriteria", "NCMBlockCriteriaToTemplateMapping", new String[] {"CRITERIAID"}, new String[] {"CRITERIAID"}, 2));
		sq.addJoin(new Join("NCMBlockCriteriaToTemplateMapping", "NCMDeviceTemplate", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), templateName, 0));
		List criteria = new ArrayList();
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		// Only the NCMBlockExcludeCriteria rows are read, one map per row; an unknown name or a
		// template with no mapped criteria gives an empty list.
		for (Iterator it = dobj.getRows("NCMBlockExcludeCriteria"); it.hasNext();) {
			Row row = (Row) it.next();
			HashMap block = new HashMap();
			// personality repeats the name that was asked for rather than a column read back, so
			// every map in the list holds the same value.
			block.put("personality", templateName);
			block.put("matchFrom", row.get("BLOCK_START_CRITERIA"));
			block.put("matchTo", row.get("BLOCK_END_CRITERIA"));
			criteria.add(block);
		}
		return criteria;
	}

	/** The name of the device's template, "" for an unknown device. */
	public String getDeviceTemplate(Long resourceId) throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
		sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0));
		// getFirstValue gives null when the resource has no row or no joined template; the next
		// line turns that into an empty string.
		Object name = NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstValue("NCMDeviceTemplate", "TEMPLATENAME");
		return name != null ? (String) name : "";
	}
}
