// Stand-in for the host's server paths: the server home is the system property ncm.home, else the working directory.
package com.adventnet.nms.util;

import java.io.File;

public class PureUtils {

	/** Server home, ending with the file separator. */
	public static String rootDir = new File(System.getProperty("ncm.home", System.getProperty("user.dir"))).getAbsolutePath() + File.separator;
}
