// Stand-in for the host's persistence cache manager: one in-process cache repository.
package com.adventnet.persistence.cache;

public class CacheManager {

	private static final CacheRepository REPOSITORY = new CacheRepository();

	public static CacheRepository getCacheRepository() {
		return REPOSITORY;
	}
}
