/*
 * Reads Code definitions from one XML file at a time into a DataRowArray of CodeRow objects, one
 * row per Code element. One shared instance holds the current URI and the last parsed result.
 * setURI must be called before getData, and getData returns the cached rows until the URI changes.
 * The child elements of each Code element fill the row's table name, column name, name, code value
 * and optional description; the table name and code value can also come from static fields found
 * by reflection. Failures are logged and raised as a ParseException that carries the file and the
 * tag being read.
 */
package com.soltedex.connect.common.db.init.code;

import com.soltedex.connect.common.db.CodeRow;
import com.soltedex.connect.common.db.CodeTable;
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
 * This is the parser class for objects of type Code
 *
 */
public final class CodeParser
{
    /**
     * This constructor ensures that this is a
     * singleton class
     */
    private CodeParser()
    {
    }

    /**
     * This method returns the instance of this singleton
     * class.
     *
     * @return The instance of this singleton class.
     */
    public static CodeParser getInstance()
    {
        // The instance is created on the first call and reused afterwards, so the URI and the
        // cached rows persist between callers.
        if (parser == null)
        {
            parser = new CodeParser();
        }
        return parser;
    }

    /**
     * This method sets the uri of the xml file to parse.
     * Previously parsed data is dropped when the uri changes.
     *
     * @param uri The uri of the xml file
     */
    public void setURI(String uri)
    {
        // Setting the same URI again keeps the cached rows, so a repeated URI is not parsed a
        // second time. A different URI clears the cache, so the next getData parses the new file.
        if (!uri.equals(this.uri))
        {
            data = null;
            this.uri = uri;
        }
    }

    /**
        * This method returns the parsed data as a DataRowArray
     *
     * @return The DataRowArray containing the parsed data
     */
    public DataRowArray getData() throws ParseException
    {
        // Cached rows for the current URI are returned without touching the file again.
        if (data != null)
        {
            return data;
        }
        // Holds the last recognised tag so that later errors, including reflection failures, can
        // report where parsing stopped. It stays null if the failure happens before any known tag
        // is read.
        String tagName = null;
        try
        {
            // A blank URI such as "  " is rejected here, before the DOM parser is called.
            if (uri == null || uri.trim().length() == 0)
            {
                ParseException pe = new ParseException("Code", "Code", "Empty or null URI for Code xml file");
                pe.setFileName(uri);
                pe.writeToLog();
                throw pe;
            }

            NonValidatingDOMParser parser = new NonValidatingDOMParser();
            Document document = parser.parse(uri);
            DataRowArray rows = new DataRowArray();
            // getElementsByTagName matches Code elements at any depth, in document order, so their
            // nesting is not checked.
            NodeList codes = document.getElementsByTagName("Code");
            for (int i = 0; i < codes.getLength(); i++)
            {
                Node code = codes.item(i);
                // Child nodes include whitespace text between elements. Their node names match
                // none of the tags below, so they are skipped.
                NodeList codeAttrs = code.getChildNodes();
                CodeRow row = (CodeRow)CodeTable.getInstance().createRow();

                for (int j = 0; j < codeAttrs.getLength(); j++)
                {
                    Node codeAttr = codeAttrs.item(j);
                    String attrName = codeAttr.getNodeName();
                    if (attrName.equals("Table-Name"))
                    {
                        tagName = "Table-Name";
                        if (!codeAttr.hasChildNodes())
                        {
                            ParseException pe = new ParseException("Code", "Code", "Table name not specified for code in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        // Only the first child node's value is used, so the element is expected to
                        // hold plain text.
                        String xmlValue = codeAttr.getChildNodes().item(0).getNodeValue();
                        String tableName = handleTableName(xmlValue);
                        row.setTableName(tableName);
                    }
                    else if (attrName.equals("Column-Name"))
                    {
                        tagName = "Column-Name";
                        if (!codeAttr.hasChildNodes())
                        {
                            ParseException pe = new ParseException("Code", "Code", "Column name not specified for code in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        String xmlValue = codeAttr.getChildNodes().item(0).getNodeValue();
                        row.setColumnName(xmlValue);
                    }
                    else if (attrName.equals("Name"))
                    {
                        tagName = "Name";
                        if (!codeAttr.hasChildNodes())
                        {
                            ParseException pe = new ParseException("Code", "Code", "Name not specified for Code in: " + uri);
                            pe.setFileName(uri);                            
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        String xmlValue = codeAttr.getChildNodes().item(0).getNodeValue();
                        row.setName(xmlValue);
                    }
                    else if (attrName.equals("Value"))
                    {
                        tagName = "Value";
                        if (!codeAttr.hasChildNodes())
                        {
                            ParseException pe = new ParseException("Code", "Code", "Value not specified for Code in: " + uri);
                            pe.setFileName(uri);                            
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        String xmlValue = codeAttr.getChildNodes().item(0).getNodeValue();
                        int codeValue = handleCodeValue(xmlValue);
                        row.setCode(codeValue);
                    }
                    else if (attrName.equals("Description"))
                    {
                        tagName = "Description";
                        // Description is optional: an empty element leaves the row's description
                        // unset instead of raising an error.
                        if (codeAttr.hasChildNodes())
                        {
                            String xmlValue = codeAttr.getChildNodes().item(0).getNodeValue();
                            row.setDescription(xmlValue);
                        }
                    }
                }
                // A row is added even when some of the tags were absent. Only tags that are
                // present are checked for content.
                rows.addElement(row);
            }
            // The cache is set only after every element has been parsed, so a failure leaves data
            // null and the next getData parses the file again.
            data = rows;
            return data;
        }
        catch (ReflectionException re)
        {
            // ReflectionException from the field lookups in handleTableName and handleCodeValue is
            // rewrapped with the file name and the tag being read.
            ParseException pe = new ParseException("Code", "Code", re.getMessage());
            pe.setFileName(uri);            
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch (KcXmlException kxe)
        {
            // DOM parser failures are wrapped the same way, using kxe.toString() as the message.
            ParseException pe = new ParseException("Code", "Code", kxe.toString());
            pe.setFileName(uri);            
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
    }

    /**
     * "GLOBAL" in any letter case is kept exactly as written. Any other value names a static
     * String field of com.soltedex.connect.common.db.Tables, and that field's value is used.
     */
    private String handleTableName(String xmlValue) throws ReflectionException
    {
        String tableName = null;
        // For example "Global" is stored as "Global", while any other text X becomes the value of
        // the static field X of Tables.
        if (xmlValue.equalsIgnoreCase("GLOBAL"))
        {
            tableName = xmlValue;
        }
        else
        {
            tableName = SeedReflection.getStringFieldValue("com.soltedex.connect.common.db.Tables", xmlValue);
        }

        return tableName;
    }

    /**
     * Turns the text of a Value tag into an int. Text without a dot is parsed directly; otherwise
     * the part before the last dot names a class and the part after it names a static int field of
     * that class. For example "42" gives 42, and "a.b.Codes.ACTIVE" reads field ACTIVE of class
     * a.b.Codes.
     */
    private int handleCodeValue(String xmlValue) throws ReflectionException
    {
        int value = 0;

        int index = xmlValue.lastIndexOf('.');
        if (index == -1)
        {
            // Text without a dot that is not a whole number makes the Integer constructor throw
            // NumberFormatException.
            value = (new Integer(xmlValue)).intValue();
        }
        else
        {
            // Splitting at the last dot keeps package dots inside the class name.
            String className = xmlValue.substring(0, index);
            String fieldName = xmlValue.substring(index + 1);
            value = SeedReflection.getIntFieldValue(className, fieldName);
        }

        return value;
    }

    /**
     * URI of the file to parse. It is null until setURI is called, and getData reports that as a
     * ParseException.
     */
    private String uri = null;
    /**
     * Rows from the last complete parse of uri, or null when nothing is cached.
     */
    private DataRowArray data = null;
    /**
     * Shared instance, created lazily by getInstance.
     */
    private static CodeParser parser = null;
}
