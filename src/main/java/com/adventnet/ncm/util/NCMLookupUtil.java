package com.adventnet.ncm.util;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.topo.mapper.MapperAPI;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.util.parser.ParserAPI;

/**
 * Looks up the host's services that the module uses: persistence, the protocol mapper and the
 * text parser.
 */
public class NCMLookupUtil {

	private static final NCMLookupUtil INSTANCE = new NCMLookupUtil();
	private final MapperAPI mapperAPI = new MapperAPI();
	private final ParserAPI parserAPI = new ParserAPI();

	public static NCMLookupUtil getInstance() {
		return INSTANCE;
	}

	public Persistence getPersistence() {
		return (Persistence) BeanUtil.lookup("Persistence");
	}

	public ReadOnlyPersistence getCachedPersistence() {
		return (ReadOnlyPersistence) BeanUtil.lookup("CachedPersistence");
	}

	public Persistence getNewTxnPersistence() {
		throw new UnsupportedOperationException("unwritten");
	}

	public MapperAPI getMapperAPI() {
		return mapperAPI;
	}

	public ParserAPI getParserAPI() {
		return parserAPI;
	}
}
