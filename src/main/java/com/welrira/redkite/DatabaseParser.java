/*
 * Builds a GenericObject tree describing a database by handling the DOM callbacks from
 * GenericParser. A database element becomes the root, each table element is added to it under
 * "tables", and each field is added under the current table's "fields". A primarykey element is
 * stored as the table's "primarykey" parameter. Attribute values reach the object being built
 * through the processing flags, while text, comments and the other node kinds are ignored.
 */
package com.welrira.redkite;

import com.welrira.extranet.dataxfer.GenericParser;

import java.io.IOException;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DatabaseParser extends GenericParser
    {
    private static PrintWriter out = new PrintWriter(System.out);

    /**
     * The objects currently under construction. A field or primarykey attaches to the most
     * recently built table, and a table attaches to the most recent database.
     */
    private GenericObject database;
    private GenericObject table;
    private GenericObject primarykey;
    private GenericObject field;
    private Node documentNode;
    private boolean processingtable = false;
    private boolean processingprimarykey = false;
    private boolean processingfield = false;

    public DatabaseParser(String xmlDocument) throws IOException, SAXException
	{
        super(xmlDocument);
	}

    public DatabaseParser(String xmlDocument, int XORVAL) throws IOException, SAXException
	{
        super(xmlDocument, XORVAL);
	}

    @Override
    public void documentNode(Node node) throws IOException
	{
        processChildren(node);
	}

    @Override
    public void elementNode(Node node) throws IOException
	{
        String nodeName = node.getNodeName();
	String name;
	String nodeValue = "";
	

        // When the first child is text, this is that text; when it is an element, DOM gives null.
        // Only the database branch uses the value.
        if (node.getFirstChild() != null)
            { nodeValue = node.getFirstChild().getNodeValue(); }

        if (nodeName.equalsIgnoreCase("database"))
            {
            database = new GenericObject(nodeValue);
            processChildren(node);
            }

	// Attributes are read before the children are processed, and the table's name is taken from
	// its "name" attribute only after both steps.
	if (nodeName.equalsIgnoreCase("table"))
	    {
	    processingtable = true;
	    table = new GenericObject();
	    processAttributes(node);
	    processChildren(node);
	    name = table.getString("name");
	    table.setObjectName(name);
	    database.addDuplicateObject("tables", table);
	    processingtable = false;
            }
	
	// A field's children are not visited, so only its attributes are kept. processingtable is
	// still true while a field inside a table runs, which is why attributeNode tests the field
	// flag first.
	if (nodeName.equalsIgnoreCase("field"))
	    {
	    processingfield = true;
	    field = new GenericObject();
	    processAttributes(node);
	    name = field.getString("name");
	    field.setObjectName(name);
	    table.addDuplicateObject("fields", field);
	    processingfield = false;
            }


	// As with a field, only the primarykey's attributes are kept, and the result is stored on the
	// current table.
	if (nodeName.equalsIgnoreCase("primarykey"))
	    {
	    processingprimarykey = true;
	    primarykey = new GenericObject();
	    processAttributes(node);
	    table.setParameter("primarykey", primarykey);
	    processingprimarykey = false;
	    }
	}

    @Override
    public void textNode(Node node)
	{
	}

    @Override
    public void cdatasectionNode(Node node)
        {
	}

    @Override
    public void commentNode(Node node)
        {}

    @Override
    public void processinstructionNode(Node node)
        {}

    @Override
    public void entityreferenceNode(Node node)
	{
	}

    @Override
    public void documenttypeNode(Node node)
        {}
    
    @Override
    public void attributeNode(Node entityNode, Node node)
	{
	String nodeName = node.getNodeName();
	String nodeValue = node.getNodeValue();

	// Flags are tested in the order field, primarykey, table, and the first one set receives the
	// attribute.
	if (processingfield)
	    {
	    field.setParameter(nodeName, nodeValue);
	    }
	else if (processingprimarykey)
	    {
	    primarykey.setParameter(nodeName, nodeValue);
	    }
	else if (processingtable)
	    {
	    table.setParameter(nodeName, nodeValue);
	    }
	}

    public Node getDocumentNode()
        {
        return documentNode;
        }

    public GenericObject getDatabase()
        {
        return database;
        }
    }
