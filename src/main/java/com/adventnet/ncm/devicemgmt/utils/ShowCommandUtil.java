package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ncm.NCMException;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Runs a show command on a device over its CLI. */
public class ShowCommandUtil {

	private static final Logger LOGGER = Logger.getLogger(ShowCommandUtil.class.getName());
	private static final ShowCommandUtil INSTANCE = new ShowCommandUtil();

	public ShowCommandUtil() {
	}

	public static ShowCommandUtil getInstance() {
		return INSTANCE;
	}

	/** The device's output of the command; when it cannot be run, the reason as text (so the page shows it). */
	public String executeShowCommand(Long resourceId, String command) {
		try {
			return NCMConfigurationUtil.getInstance().runCommand(resourceId, command);
		} catch (NCMException e) {
			LOGGER.log(Level.WARNING, "Show command " + command + " failed on resource " + resourceId, e);
			// The reason comes back as ordinary output, so callers cannot tell it from device
			// output by type.
			return "Unable to execute the command: " + e.getMessage();
		}
	}
}
