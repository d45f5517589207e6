// Stand-in for the host's cache repository: values by key, each tied to the tables it was read from; a write to one of those tables drops it.
package com.adventnet.persistence.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheRepository {

	private final Map<String, Object> values = new ConcurrentHashMap<>();
	private final Map<String, List<String>> tablesOfKey = new ConcurrentHashMap<>();

	public Object getFromCache(String key) {
		return values.get(key);
	}

	public void addToCache(String key, Object value, List tables) {
		List<String> names = new ArrayList<>();
		if (tables != null) {
			for (Object t : tables) {
				names.add(String.valueOf(t).toLowerCase(Locale.ROOT));
			}
		}
		tablesOfKey.put(key, names);
		values.put(key, value);
	}

	/** The persistence layer calls this after it wrote rows of these tables. */
	public void tablesChanged(Collection<String> tables) {
		for (String table : tables) {
			String t = table.toLowerCase(Locale.ROOT);
			tablesOfKey.forEach((key, names) -> {
				if (names.contains(t)) {
					values.remove(key);
					tablesOfKey.remove(key);
				}
			});
		}
	}
}
