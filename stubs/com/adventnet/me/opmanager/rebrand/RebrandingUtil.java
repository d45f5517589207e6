// Stand-in for the host's rebranding settings: the product's own name, no rebranding.
package com.adventnet.me.opmanager.rebrand;

import java.util.Properties;

public class RebrandingUtil {

	private static final RebrandingUtil INSTANCE = new RebrandingUtil();

	public RebrandingUtil() {
	}

	public static RebrandingUtil getInstance() {
		return INSTANCE;
	}

	public Properties getRebrandProps() {
		Properties props = new Properties();
		props.setProperty("productName", "Network Configuration Manager");
		return props;
	}
}
