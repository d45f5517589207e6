// Stand-in for the host's cache lookup: "userIdcache" answers an OpManagerAPICache for the login; other caches are empty.
package com.adventnet.me.opmanager.server.cache;

import com.adventnet.me.opmanager.server.util.OpManagerAPICache;

public class ITOMCacheUtil {

	private static final ITOMCacheUtil INSTANCE = new ITOMCacheUtil();

	public ITOMCacheUtil() {
	}

	public static ITOMCacheUtil getInstance() {
		return INSTANCE;
	}

	public Object get(String cacheName, Object key) {
		if ("userIdcache".equals(cacheName) && key != null) {
			return new OpManagerAPICache(Long.valueOf(String.valueOf(key)));
		}
		return null;
	}
}
