// Stand-in for the host's server utility: a standalone server keeps no per-user module table.
package com.adventnet.me.opmanager.server.util;

import java.util.Collections;
import java.util.Set;

public class OpManagerServerUtil {

	public static Set<Integer> getEnabledModuleIds(long loginId) {
		return Collections.emptySet();
	}
}
