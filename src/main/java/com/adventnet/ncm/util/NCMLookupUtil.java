package com.adventnet.ncm.util;

import com.adventnet.nms.topo.mapper.MapperAPI;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.util.parser.ParserAPI;

public class NCMLookupUtil {

	private static final NCMLookupUtil INSTANCE = new NCMLookupUtil();

	public NCMLookupUtil() {
	}

	public static NCMLookupUtil getInstance() {
		return INSTANCE;
	}

	public ReadOnlyPersistence getCachedPersistence() {
		throw new UnsupportedOperationException("unwritten");
	}

	public MapperAPI getMapperAPI() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Persistence getNewTxnPersistence() {
		throw new UnsupportedOperationException("unwritten");
	}

	public ParserAPI getParserAPI() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Persistence getPersistence() {
		throw new UnsupportedOperationException("unwritten");
	}
}
