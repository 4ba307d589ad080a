/*
 * Parses an XML resource found by the class loader into a DOM and hands the document node to the
 * subclass, which drives the rest of the walk. processNode maps each node's DOM type to one
 * abstract callback. The walk goes deeper only where a callback calls processChildren, and
 * attributes are reported only where one calls processAttributes, so a subclass that does neither
 * sees just the document node. Because the walk runs inside this constructor, a subclass's field
 * initialisers have not yet run when its callbacks are called.
 */
package com.welrira.extranet.dataxfer;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads an XML document from the class path and walks its DOM from the document node, calling
 * the callback for each node's type. A subclass decides in its callbacks which nodes to descend
 * into (processChildren) and whose attributes to read (processAttributes). The walk runs in the
 * constructor, so a subclass has its results as soon as it is built.
 */
public abstract class GenericParser
	{
	/**
	 * xmlDocument is the class-path resource name of the document, e.g.
	 * "com/welrira/redkite/files/database.xml".
	 */
	public GenericParser(String xmlDocument) throws IOException, SAXException
		{
		// Looked up through the class loader, so the name is a path from the class-path root with
		// no leading slash; a missing resource gives null rather than an exception.
		InputStream inputStream = GenericParser.class.getClassLoader().getResourceAsStream(xmlDocument);

		if (inputStream == null)
			{
			throw new IOException("XML document " + xmlDocument + " not found");
			}

		Document document;

		try
			{
			// A new factory with default settings each time, which is neither namespace aware nor
			// validating.
			DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			document = documentBuilder.parse(inputStream);
			}
		catch (ParserConfigurationException e)
			{
			// Wrapped so that the constructor declares only IO and parse failures.
			throw new SAXException(e);
			}
		finally
			{
			// Closed whether or not parsing succeeded; a parse error still propagates after the
			// close.
			inputStream.close();
			}

		// The walk starts at the Document node, so documentNode is always the first callback and
		// must call processChildren for anything else to be visited.
		processNode(document);
		}

	/**
	 * XORVAL is not applied: nothing is decoded, and the document is read as it is stored. The
	 * program's documents are stored plain (Params.encryptFiles is false).
	 */
	public GenericParser(String xmlDocument, int XORVAL) throws IOException, SAXException
		{
		this(xmlDocument);
		}

	public abstract void documentNode(Node node) throws IOException;

	public abstract void elementNode(Node node) throws IOException;

	public abstract void textNode(Node node) throws IOException;

	public abstract void cdatasectionNode(Node node) throws IOException;

	public abstract void commentNode(Node node) throws IOException;

	public abstract void processinstructionNode(Node node) throws IOException;

	public abstract void entityreferenceNode(Node node) throws IOException;

	public abstract void documenttypeNode(Node node) throws IOException;

	/**
	 * Called for each attribute of an element: entityNode is the element, node the attribute.
	 */
	public abstract void attributeNode(Node entityNode, Node node) throws IOException;

	/**
	 * Calls the callback of each child of the node, in document order.
	 */
	protected void processChildren(Node node) throws IOException
		{
		NodeList children = node.getChildNodes();

		// getLength is read on every pass and the DOM list is live, so a callback that adds or
		// removes children of this node changes what the loop visits.
		for (int i = 0; i < children.getLength(); i++)
			{
			processNode(children.item(i));
			}
		}

	/**
	 * Calls attributeNode for each attribute of the node.
	 */
	protected void processAttributes(Node node) throws IOException
		{
		NamedNodeMap attributes = node.getAttributes();

		// Only element nodes have an attribute map; for other node types this method does nothing.
		if (attributes == null)
			{
			return;
			}

		for (int i = 0; i < attributes.getLength(); i++)
			{
			// Attributes arrive in the map's order, which DOM does not tie to their order in the
			// source.
			attributeNode(node, attributes.item(i));
			}
		}

	private void processNode(Node node) throws IOException
		{
		switch (node.getNodeType())
			{
			case Node.DOCUMENT_NODE:
				documentNode(node);
				break;
			case Node.ELEMENT_NODE:
				elementNode(node);
				break;
			case Node.TEXT_NODE:
				textNode(node);
				break;
			case Node.CDATA_SECTION_NODE:
				cdatasectionNode(node);
				break;
			case Node.COMMENT_NODE:
				commentNode(node);
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				processinstructionNode(node);
				break;
			case Node.ENTITY_REFERENCE_NODE:
				entityreferenceNode(node);
				break;
			case Node.DOCUMENT_TYPE_NODE:
				documenttypeNode(node);
				break;
			// Attribute, entity, notation and document-fragment nodes get no callback here;
			// attributes reach the subclass only through processAttributes.
			default:
				break;
			}
		}
	}
