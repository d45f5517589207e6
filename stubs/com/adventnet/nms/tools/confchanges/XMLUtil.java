// Stand-in for the host's XML file reader: the parsed document of a file.
package com.adventnet.nms.tools.confchanges;

import com.adventnet.me.opmanager.server.util.XmlUtil;
import java.io.File;
import org.w3c.dom.Document;

public class XMLUtil {

	public static Document parse(File file) throws Exception {
		return XmlUtil.parseXML(file);
	}
}
