// Stand-in for the host's bean registry: the persistence beans by name, created once each.
package com.adventnet.mfw.bean;

import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class BeanUtil {

	private static final Logger LOGGER = Logger.getLogger(BeanUtil.class.getName());
	private static final Map<String, Object> BEANS = new ConcurrentHashMap<>();

	public static Object lookup(String name) {
		Object bean = BEANS.get(name);
		if (bean != null) {
			return bean;
		}
		switch (name) {
			case "Persistence":
			case "PersistenceLite":
			case "PureChecksPersistence":
				return BEANS.computeIfAbsent(name, n -> new Persistence());
			case "ReadOnlyPersistence":
			case "CachedPersistence":
				return BEANS.computeIfAbsent(name, n -> new ReadOnlyPersistence());
			default:
				LOGGER.warning("No bean named " + name);
				return null;
		}
	}
}
