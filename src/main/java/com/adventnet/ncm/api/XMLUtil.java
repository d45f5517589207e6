package com.adventnet.ncm.api;

import java.io.InputStream;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLUtil {

	private static final XMLUtil INSTANCE = new XMLUtil();

	public XMLUtil() {
	}

	public static XMLUtil getInstance() {
		return INSTANCE;
	}

	public void appendChildtoParent(Element arg0, Element arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Element createElement(Document arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Node createNodewithText(Document arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void exportXMLFile(Object arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Document getDocforParsingXMLfromIs(InputStream arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Document getDocumentforXML() {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getTextFromNode(Element arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String normalizeXML(Document arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
