// Stand-in for the host's licence object: never issued (LicenseFrameWorkAPI has none); an instance would grant nothing.
package com.adventnet.tools.prevalent;

import java.util.Properties;

public class Wield {

	private Wield() {
	}

	public String getCompanyName() {
		return "";
	}

	public Properties getModuleProperties(String module) {
		return null;
	}

	public String getUserType() {
		return "";
	}

	public boolean isBare() {
		return false;
	}
}
