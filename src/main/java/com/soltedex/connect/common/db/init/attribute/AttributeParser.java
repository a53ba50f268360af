/*
 * Turns attribute definitions in an XML file into unsaved attribute rows and attribute value rows,
 * and caches both for one URI and one company. One shared instance is used: callers set the URI,
 * then ask for either kind of data. Either getter reparses when the cache is empty or holds
 * another company's data, and setURI clears the cache only when the URI changes. Each Attribute
 * element becomes a row whose child elements set its name, type, status, display code and external
 * table mapping, and nested value elements add value rows. Numeric and value text may instead name
 * a static field as Class.field, which is resolved by reflection.
 */
package com.soltedex.connect.common.db.init.attribute;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.AttributeValueRow;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ReflectionException;
import com.soltedex.connect.common.db.init.fw.SeedReflection;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stores parsed data for Attribute rows.
 *
 * 
 * @see AttributeUpdater
 */
public final class AttributeParser
{
    /**
     * Creates the shared instance on first use; after that, every caller shares its URI and cached
     * arrays.
     */
    public static AttributeParser getInstance()
    {
	    if (null == parser)
	    {
	        parser = new AttributeParser();
	    }
	    return parser;
    }

    /**
     * The argument is dereferenced, so it must not be null. Passing the same URI again keeps the
     * cache, even when the next request is for a different company; the getters handle that case
     * by comparing company IDs.
     */
    public void setURI(String uri)
	{
		// clean up old parsed external data, if new uri is passed in
		if (!uri.equals(this.uri))
		{
			attributeData = null;
			attributeValueData = null;
			this.uri = uri;
		}
	}

    public DataRowArray getAttributeData(CompanyRow company)
							throws ParseException
    {
	    // A cache hit needs both parsed data and a matching company. For example, after a parse
	    // for company 5, a request for company 7 reparses and replaces both arrays and
	    // dataCompanyID.
	    if (null != attributeData && company.getID() == dataCompanyID)
	    {
	        return attributeData;
	    }
	    else
	    {
	        parseXMLFile(company);
	        return attributeData;
        }
    }

    public DataRowArray getAttributeValueData(CompanyRow company)
									throws ParseException
    {
        // One parse fills both arrays, so asking for attribute data and then value data for the
        // same company reads the file once.
        if (null != attributeValueData && company.getID() == dataCompanyID)
        {
            return attributeValueData;
        }
        else
        {
            parseXMLFile(company);
            return attributeValueData;
        }
    }

	/**
	 * use the DOM parser for parsing the XML data
	 */
	private void parseXMLFile(CompanyRow company)
						throws ParseException
	{
		// Parses the current URI and fills both arrays for the given company. Parser failures
		// become a ParseException that names the file.
		try
		{
			// A missing or blank URI is rejected before any file access, which also covers a
			// parser whose URI was never set.
			if (null == uri || uri.trim().length() == 0)
			{
				ParseException parseExcep = new ParseException("Attributes", "Attribute", "Empty or null URI for Attribute xml file");
				parseExcep.setFileName(uri);
				parseExcep.writeToLog();
				throw parseExcep;
			}

			NonValidatingDOMParser parser = new NonValidatingDOMParser();
			Document document = parser.parse(uri);

			// New arrays and the company ID are put in place before the elements are read, so the
			// rows built below go into this company's cache.
			attributeData 		= new DataRowArray();
			attributeValueData	= new DataRowArray();
			dataCompanyID		= company.getID();
			// getElementsByTagName matches Attribute elements at any depth, in document order.
			NodeList attributeDataList = document.getElementsByTagName("Attribute");
			Log.println("Number of Attributes in external data = " + attributeDataList.getLength());

			// If this throws midway, the arrays are reset to null so the next call reparses.
			boolean parsed = false;
			try
			{
				parseXMLData(attributeDataList, company);
				parsed = true;
			}
			finally
			{
				if (!parsed)
				{
					attributeData = null;
					attributeValueData = null;
				}
			}
		}
		catch(KcXmlException kxe)
		{
			ParseException pe = new ParseException("Attributes", "Attribute",
														kxe.toString());
			pe.setFileName(uri);
			pe.writeToLog();
			throw pe;
		}
	}

	/**
	 * Returns the element's first child text. A null or blank value raises IllegalStateException,
	 * which is unchecked, so it passes through parseXMLFile without becoming a ParseException; the
	 * finally block there still clears the cached arrays.
	 */
	private String fetchNodeValue(Node node, String tagName)
	{
		String columnName = node.getChildNodes().item(0).getNodeValue();
		if (columnName != null && columnName.trim().length() > 0)
		{
			return columnName;
		}
		else
		{
			throw new IllegalStateException("Incorrect " + tagName);
		}
	}

	/**
	 * Dispatches on the child element's name. Names that match none of the branches, including
	 * whitespace text nodes named "#text", leave the row unchanged.
	 */
	private void parseAttrChildNode(Node attributeChildNode, AttributeRow attributeRow)
						throws ParseException,
						ReflectionException
	{
		String nodeName = attributeChildNode.getNodeName();
		String tagName=null;

		if (nodeName.equals("Column-Name"))
		{
			tagName = "Column-Name";
			// With non-blank text, the value is read from that column of CUSTOMER_MASTER, joined
			// on CUSTOMER_ID; blank text changes nothing.
			if (attributeChildNode.hasChildNodes()) // We guess it is customer table
			{
				String columnName = attributeChildNode.getChildNodes().item(0).getNodeValue();
				if (columnName != null && columnName.trim().length() > 0)
				{
					attributeRow.setExtTable("CUSTOMER_MASTER");
					attributeRow.setExtTableValueField(columnName);
					attributeRow.setExtTableJoinField("CUSTOMER_ID");
					attributeRow.setExtCustJoinField("CUSTOMER_ID");
					attributeRow.setExtTableAttrField(null);
					attributeRow.setExtTableAttrValue(null);
				}
			}
			else // no column name: value kept in the customer attribute table
			{
				// Without a column, the value is read from CUST_ATTRIBUTES rows keyed by attribute
				// ID. The ID is captured as text when this element is reached.
				attributeRow.setExtTable("CUST_ATTRIBUTES");
				attributeRow.setExtTableValueField("ATTRIBUTE_VALUE");
				attributeRow.setExtTableJoinField("CUSTOMER_ID");
				attributeRow.setExtCustJoinField("CUSTOMER_ID");
				attributeRow.setExtTableAttrField("ATTRIBUTE_ID");
				attributeRow.setExtTableAttrValue(""+attributeRow.getID());
			}
		}
		else if (nodeName.equals("Ext-Table"))
		{
			tagName = "Ext-Table";
			// Ext-Table clears the other mapping fields, so Ext-* elements that come before it are
			// lost. For example, Ext-Table-Join-Field followed by Ext-Table leaves the join field
			// null, while the reverse order keeps it.
			attributeRow.setExtTableValueField(null);
			attributeRow.setExtTableJoinField(null);
			attributeRow.setExtCustJoinField(null);
			attributeRow.setExtTableAttrField(null);
			attributeRow.setExtTable(fetchNodeValue(attributeChildNode, tagName));
		}
		else if (nodeName.equals("Ext-Cust-Join-Field"))
		{
			tagName = "Ext-Cust-Join-Field";
			attributeRow.setExtCustJoinField(fetchNodeValue(attributeChildNode, tagName));
		}
		else if (nodeName.equals("Ext-Table-Attr-Field"))
		{
			tagName = "Ext-Table-Attr-Field";
			attributeRow.setExtTableAttrField(fetchNodeValue(attributeChildNode, tagName));
		}
		else if (nodeName.equals("Ext-Table-Join-Field"))
		{
			tagName = "Ext-Table-Join-Field";
			attributeRow.setExtTableJoinField(fetchNodeValue(attributeChildNode, tagName));
		}
		else if (nodeName.equals("Ext-Table-Value-Field"))
		{
			tagName = "Ext-Table-Value-Field";
			attributeRow.setExtTableValueField(fetchNodeValue(attributeChildNode, tagName));
		}
		else if (nodeName.equals("Name"))
		{
			tagName = "Name";
			// Name, Bounded, Data-Type, Display-Code and Status-Code all require text; an empty
			// element raises a ParseException that carries the file and tag name.
			if (!attributeChildNode.hasChildNodes())
			{
				ParseException pe = new ParseException("Attributes",
											"Attribute",
											"Name not specified for Attribute in: " + uri);
				pe.setFileName(uri);
				pe.setTagName(tagName);
				pe.writeToLog();
				throw pe;
			}

			String name = (attributeChildNode.getChildNodes()).item(0).getNodeValue();
			attributeRow.setName(name);
		}
		else if (nodeName.equals("Bounded"))
		{
			tagName = "Bounded";
			if (!attributeChildNode.hasChildNodes())
			{
				ParseException pe = new ParseException("Attributes",
											"Attribute",
											"Bounded value not specified for Attribute in: " + uri);
				pe.setFileName(uri);
				pe.setTagName(tagName);
				pe.writeToLog();
				throw pe;
			}

			String isBounded = (attributeChildNode.getChildNodes()).item(0).getNodeValue();
			// Only "true", in any letter case, sets bounded; any other text, such as "yes", clears
			// it.
			attributeRow.setBounded(isBounded.equalsIgnoreCase("true"));
		}
		else if (nodeName.equals("Data-Type"))
		{
			tagName = "Data-Type";
			if (!attributeChildNode.hasChildNodes())
			{
				ParseException pe = new ParseException("Attributes",
											"Attribute",
											"Data Type not specified for Attribute in: " + uri);
				pe.setFileName(uri);
				pe.setTagName(tagName);
				pe.writeToLog();
				throw pe;
			}

			String xmlValue = (attributeChildNode.getChildNodes()).item(0).getNodeValue();
			// The text is either a plain integer or a Class.FIELD reference; see handleIntValue.
			int dataType = handleIntValue(xmlValue);
			attributeRow.setDataType(dataType);
		}
		else if (nodeName.equals("Display-Code"))
		{
			tagName = "Display-Code";
			if (!attributeChildNode.hasChildNodes())
			{
				ParseException pe = new ParseException("Attributes",
											"Attribute",
											"Display Code not specified for Attribute in: " + uri);
				pe.setFileName(uri);
				pe.setTagName(tagName);
				pe.writeToLog();
				throw pe;
			}

			String xmlValue = (attributeChildNode.getChildNodes()).item(0).getNodeValue();
			int displayCode = handleIntValue(xmlValue);
			attributeRow.setDisplayCode(displayCode);
		}
		else if (nodeName.equals("Status-Code"))
		{
			tagName = "Status-Code";
			if (!attributeChildNode.hasChildNodes())
			{
				ParseException pe = new ParseException("Attributes",
											"Attribute",
											"Status Code not specified for Attribute in: " + uri);
				pe.setFileName(uri);
				pe.setTagName(tagName);
				pe.writeToLog();
				throw pe;
			}
			String xmlValue = (attributeChildNode.getChildNodes()).item(0).getNodeValue();
			int statusCode = handleIntValue(xmlValue);
			attributeRow.setStatus(statusCode);
		}
		else if (nodeName.equals("Attribute-Value"))
		{
			tagName = "Attribute-Value";
			parseAttributeValue(attributeChildNode, attributeRow);
		}
	}

	/**
	 * For each Attribute element, creates a new row for the company, applies its child elements in
	 * document order, then appends the row. A reflection failure becomes a ParseException; tagName
	 * is never assigned here, so that exception carries a null tag.
	 */
	private void parseXMLData(NodeList attributeDataList, CompanyRow company)
						throws ParseException
	{
		String tagName = null;
		try
		{
			for (int index = 0; index < attributeDataList.getLength(); index++)
			{
				Node parentAttribute = attributeDataList.item(index);
				NodeList attributeChildList = parentAttribute.getChildNodes();
				AttributeRow attributeRow = (AttributeRow)AttributeTable.getInstance().createRow();
				attributeRow.setCompanyID(company.getID());

				for(int j = 0; j < attributeChildList.getLength(); j++)
				{
					Node attributeChildNode = attributeChildList.item(j);
					parseAttrChildNode(attributeChildNode, attributeRow);
				}
				attributeData.addElement(attributeRow);
			}
		}
		catch(ReflectionException re)
		{
			System.out.println("Reflection exception caught");
			ParseException pe = new ParseException("Attributes", "Attribute", re.getMessage());
			pe.setFileName(uri);
			pe.setTagName(tagName);
			pe.writeToLog();
			throw pe;
		}
	}

	/**
	 * Builds value rows from the children of an Attribute-Value element. A row is created only
	 * when an Order element is seen, using the most recent Value. So
	 * <Value>A</Value><Order>2</Order> adds "A" at order 2, and an Order that comes before any
	 * Value adds a null value. Several Value and Order pairs can appear in one element.
	 */
	private void parseAttributeValue(Node parentAttributeValueNode, AttributeRow attributeRow)
										throws ParseException,
										ReflectionException
	{
		NodeList attrValueNodeList = parentAttributeValueNode.getChildNodes();
		String tagName = null;
		String order 	= null;
		String value 	= null;

		for(int k = 0; k < attrValueNodeList.getLength(); k++)
		{
			Node attrValueChildNode = attrValueNodeList.item(k);
			String attrValueNodeName = attrValueChildNode.getNodeName();

			if (attrValueNodeName.equals("Value"))
			{
				tagName = "Value";
				if (!attrValueChildNode.hasChildNodes())
				{
					ParseException pe = new ParseException("Attributes",
												"Attribute Value",
												"Value not specified for AttributeValue in: " + uri);
					pe.setFileName(uri);
					pe.setTagName(tagName);
					pe.writeToLog();
					throw pe;
				}

				value = attrValueChildNode.getChildNodes().item(0).getNodeValue();
				// Value text that contains a dot is resolved by reflection rather than kept as
				// written; see handleStringValue.
				value = handleStringValue(value);
			}
			else if (attrValueNodeName.equals("Order"))
			{
				tagName = "Order";
				if (attrValueChildNode.hasChildNodes())
				{
					order = attrValueChildNode.getChildNodes().item(0).getNodeValue();
					// Order text goes through new Integer, so non-numeric text throws
					// NumberFormatException, which is unchecked.
					AttributeValueRow attrValueRow =
						attributeRow.addValue(value, (new Integer(order)).intValue());
					// The attribute ID is copied from the row as it stands at this point in the
					// parse.
					attrValueRow.setAttributeID(attributeRow.getID());

					attributeValueData.addElement(attrValueRow);
				}
				else
				{
					new ParseException("Attributes",
												"Attribute Value",
												"Order not specified for AttributeValue in: " + uri);
				}
			}
		}
	}

	/**
	 * Text with no dot is parsed as an int. Otherwise it is split at the last dot: "a.b.C.MAX"
	 * gives class "a.b.C" and field "MAX", whose int value is read by reflection.
	 */
	private int handleIntValue(String xmlValue)
						throws ReflectionException
	{
		int value = 0;
		int index = xmlValue.lastIndexOf('.');

		if (index == -1)
		{
			value = (new Integer(xmlValue)).intValue();
		}
		else
		{
			String className = xmlValue.substring(0,index);
			String fieldName = xmlValue.substring(index + 1);

			value = SeedReflection.getIntFieldValue(className, fieldName);
		}
		return value;
	}

	/**
	 * Uses the same split as handleIntValue, so any value that contains a dot is taken as a field
	 * reference. For example, "1.5" is looked up as field "5" of class "1" instead of being kept
	 * as text.
	 */
	private String handleStringValue(String xmlValue)
						throws ReflectionException
	{
		String value = null;
		int index = xmlValue.lastIndexOf('.');

		if (index == -1)
		{
			value = xmlValue;
		}
		else
		{
			String className = xmlValue.substring(0,index);
			String fieldName = xmlValue.substring(index + 1);
			value = SeedReflection.getStringFieldValue(className, fieldName);
		}
		return value;
	}

	/**
	 * The URI whose data is currently cached; null until setURI is first called.
	 */
	private String uri = null;
	private DataRowArray attributeData = null;
	private DataRowArray attributeValueData = null;
	/**
	 * The company whose rows are in the cached arrays; compared against the caller's company
	 * before the cache is reused.
	 */
	private long dataCompanyID = 0;
	private static AttributeParser parser = null;

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private AttributeParser()
	{
	}
}
