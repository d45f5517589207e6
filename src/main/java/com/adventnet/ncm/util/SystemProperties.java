/*
 * Reads the settings file once, on first use, into a Properties object that all callers share
 * through the single instance. get looks in that loaded set first and falls back to the JVM system
 * property only when the file has no such name. put changes the shared set under the instance lock
 * and then rewrites the whole file from it.
 */
package com.adventnet.ncm.util;

import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server settings by name: the file conf/ncm/system.properties under the server home, else a JVM system
 * property of the same name. put keeps a value for the running server and saves it in the file.
 */
public class SystemProperties {

	private static final Logger LOGGER = Logger.getLogger(SystemProperties.class.getName());
	private static final File FILE = new File(PureUtils.rootDir + "conf" + File.separator + "ncm" + File.separator + "system.properties");
	private Properties props;

	private static final SystemProperties INSTANCE = new SystemProperties();

	public SystemProperties() {
	}

	public static SystemProperties getInstance() {
		return INSTANCE;
	}

	/**
	 * A missing or unreadable file leaves an empty set, and this instance never reads the file
	 * again, so later edits to it are not seen.
	 */
	private synchronized Properties props() {
		if (props == null) {
			props = new Properties();
			if (FILE.isFile()) {
				try (InputStream in = new FileInputStream(FILE)) {
					props.load(in);
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "Cannot read " + FILE, e);
				}
			}
		}
		return props;
	}

	public String get(String name, String defaultValue) {
		String value = get(name);
		return value != null ? value : defaultValue;
	}

	public String get(String name) {
		String value = props().getProperty(name);
		return value != null ? value : System.getProperty(name);
	}

	public synchronized void put(String name, String value) {
		// Removing the name lets get fall back to the JVM property again.
		if (value == null) {
			props().remove(name);
		} else {
			props().setProperty(name, value);
		}
		try {
			FILE.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(FILE)) {
				// The field is already set because props() ran above; store writes every loaded
				// setting, replacing the file.
				props.store(out, "NCM server settings");
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot save " + FILE, e);
		}
	}
}
