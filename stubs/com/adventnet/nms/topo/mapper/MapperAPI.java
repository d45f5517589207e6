// Stand-in for the host's protocol mapper: the ProtocolInformation row (and its RecordInformation rows) of a personality, operation and protocol.
package com.adventnet.nms.topo.mapper;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

public class MapperAPI {

	public DataObject getProtocol(String personality, String operationName, String protocol) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("ProtocolInformation"));
		sq.addSelectColumn(new Column("ProtocolInformation", "*"));
		sq.addSelectColumn(new Column("RecordInformation", "*"));
		// join type 1: left outer, an operation may have no records
		sq.addJoin(new Join("ProtocolInformation", "RecordInformation", new String[]{"MAPPER_ID"}, new String[]{"MAPPER_ID"}, Join.LEFT_JOIN));
		sq.setCriteria(new Criteria(new Column("ProtocolInformation", "PERSONALITY"), personality, QueryConstants.EQUAL)
				.and(new Criteria(new Column("ProtocolInformation", "OPERATIONNAME"), operationName, QueryConstants.EQUAL))
				.and(new Criteria(new Column("ProtocolInformation", "PROTOCOL"), protocol, QueryConstants.EQUAL)));
		sq.addSortColumn(new SortColumn(new Column("RecordInformation", "RECORDID"), true));
		return DataAccess.get(sq);
	}
}
