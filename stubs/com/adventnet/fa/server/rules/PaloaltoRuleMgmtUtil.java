// Stand-in for the host's Palo Alto rule utility: XML text indented for display (the text as it is when it is no XML).
package com.adventnet.fa.server.rules;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class PaloaltoRuleMgmtUtil {

	public static String prettyXMLData(String xml) {
		try {
			TransformerFactory f = TransformerFactory.newInstance();
			f.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			f.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			Transformer t = f.newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter out = new StringWriter();
			t.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
			return out.toString().trim();
		} catch (Exception e) {
			return xml;
		}
	}
}
