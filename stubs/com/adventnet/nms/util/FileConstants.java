// Stand-in for the host's file locations: NCM's configuration files under <server home>/conf/ncm.
package com.adventnet.nms.util;

import java.io.File;

public class FileConstants {

	private static final String NCM_CONF = PureUtils.rootDir + "conf" + File.separator + "ncm" + File.separator;
	public static String NCM_DT_MSG_PARSER_DIR = NCM_CONF + "messageparsers";
	public static String NCM_DYNAMIC_DT_FILE = NCM_CONF + "DynamicDeviceTemplates.xml";
	public static String NCM_OPER_RESTR_API_FILE = NCM_CONF + "OperatorRestrictedAPIs.txt";
	public static String NCM_POWER_RESTR_API_FILE = NCM_CONF + "PowerUserRestrictedAPIs.txt";
}
