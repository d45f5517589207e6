package com.adventnet.ncm.api;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Builds, reads and sends the XML documents of the compliance export and import (DOM). */
public class XMLUtil {

	private static final XMLUtil INSTANCE = new XMLUtil();

	public XMLUtil() {
	}

	public static XMLUtil getInstance() {
		return INSTANCE;
	}

	private static DocumentBuilder builder() throws Exception {
		// A new factory and builder on every call, so no DocumentBuilder is shared between
		// threads.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Uploaded documents may not name a DTD or external entities.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// Secure processing also limits entity expansion and other resource use while parsing.
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		// Entity references stay as reference nodes rather than being replaced by their text.
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}

	public void appendChildtoParent(Element parent, Element child) {
		parent.appendChild(child);
	}

	public Element createElement(Document doc, String name) {
		return doc.createElement(name);
	}

	/** An element holding the text (none for null). */
	public Node createNodewithText(Document doc, String name, String text) {
		Element element = doc.createElement(name);
		if (text != null) {
			element.appendChild(doc.createTextNode(text));
		}
		return element;
	}

	/** Sends the XML text as a download of that file name (response: the HttpServletResponse). */
	public void exportXMLFile(Object response, String fileName, String xml) throws Exception {
		HttpServletResponse res = (HttpServletResponse) response;
		// The length header counts UTF-8 bytes, not characters: "é" is one char but two bytes.
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		res.setContentType("text/xml;charset=UTF-8");
		res.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		res.setContentLength(bytes.length);
		OutputStream out = res.getOutputStream();
		out.write(bytes);
		out.flush();
	}

	/** The uploaded document parsed (no DTD allowed). */
	public Document getDocforParsingXMLfromIs(InputStream is) throws Exception {
		Document doc = builder().parse(is);
		// Joins adjacent text nodes and drops empty ones, so each run of text is one node.
		doc.getDocumentElement().normalize();
		return doc;
	}

	/** A new empty document. */
	public Document getDocumentforXML() throws Exception {
		return builder().newDocument();
	}

	/** The trimmed text of the first element of that name below the element; null when it has none. */
	public String getTextFromNode(Element element, String name) {
		NodeList nodes = element.getElementsByTagName(name);
		// Searches all descendants in document order, not only direct children; the text includes
		// that of nested elements.
		return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
	}

	/** The document as indented XML text. */
	public String normalizeXML(Document doc) throws Exception {
		doc.normalizeDocument();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		// Sets the step to two spaces per level; the INDENT flag alone does not set the width.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		StringWriter out = new StringWriter();
		transformer.transform(new DOMSource(doc), new StreamResult(out));
		return out.toString();
	}
}
