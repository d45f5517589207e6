// Stand-in for the host's trial-usage tracker: a no-op hook that logs the click.
package com.adventnet.me.metracker;

import java.util.logging.Logger;

public class EvaluatorTrackerUtil {

	private static final Logger LOGGER = Logger.getLogger(EvaluatorTrackerUtil.class.getName());
	private static final EvaluatorTrackerUtil INSTANCE = new EvaluatorTrackerUtil();

	public EvaluatorTrackerUtil() {
	}

	public static EvaluatorTrackerUtil getInstance() {
		return INSTANCE;
	}

	public void addOrIncrementClickCountForTrialUsers(String property, String module) {
		LOGGER.finest("Usage click " + module + "/" + property);
	}
}
