/*
 * Parses one System-Parameter XML file into SystemParametersRow rows, plus a separate list of
 * behaviour class names in document order. A single shared instance keeps the current URI and a
 * cached result: setURI clears the cache only when the URI changes, and getData parses once, then
 * returns the cached rows. getSysParamClassNames calls getData first, so the names match the
 * current URI. Failures from DOM parsing, reflection, bad arguments or null dereferences are
 * rethrown as logged ParseExceptions that carry the file name and the last tag handled.
 */
package com.soltedex.connect.common.db.init.sysparam;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ReflectionException;
import com.soltedex.connect.common.db.init.fw.SeedReflection;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This singleton Class parses a xml file containing System parameter data
 * and places each system parameter data into a SystemParametersRow which
 * is then added to a DataRowArray to be returned to the SysParamExternalView.
 * The List of DataRows is actually a List of SystemParametersRows. The xml file
 * also contains some behaviour parameters that define the logic of what that
 * system parameter does, in the form of a class name string. Each of these
 * class name strings will be loaded into an array of Strings to be returned
 * to the SysParamExternalView when it asks for them.
 */

public final class SysParamParser
{

    /**
     * The only available interface to the SysParamParser is via this method.
     * @return a SysParamParser
     */
    public static SysParamParser getInstance()
    {
        // The instance is created lazily on first use, and every caller then shares its URI and
        // cache.
        if (parser == null)
        {
            parser = new SysParamParser();
        }
        return parser;
    }

    /**
     * Sets the URI that we will parse from.
     * @param uri the URI
     */
    public void
    setURI(String uri)
    {
        // The URI must not be null, because equals is called on it. Setting the same URI twice
        // keeps the cached rows; a different URI forces getData to parse again.
        if(!uri.equals(this.uri))
        {
            data = null;
            this.uri = uri;
        }
    }

    /**
     * Calls getData only for its side effect: it triggers a parse when the cache is empty, so the
     * returned names come from the same parse as the cached rows.
     */
    public VArray
    getSysParamClassNames()
        throws ParseException
    {
        getData();
        return sysParamClassNames;
    }

    /**
      * Loads the parsed data as a DataRowArray of SystemParametersRows
      * Also loads the array of System Parameter Class Names
      *
      * @return DataRowArray of DataRows
      */
    public DataRowArray
    getData()
        throws ParseException
    {
        // A cache hit returns the same DataRowArray object each time, not a copy.
        if(data != null)
        {
            return data;
        }

        // Records the child element being handled, so the catch blocks can tag the exception. It
        // stays null if a failure happens before any recognised child element.
        String tagName = null;
       try
       {
            // Blank URIs such as "   " are rejected here, before any parsing is tried.
            if(uri == null || uri.trim().length() == 0)
            {
                ParseException pe = new ParseException (
                    "System Parameter",
                    "System Parameter",
                    "Empty or null URI for System Parameter xml file");
                pe.setFileName(uri);
                pe.writeToLog();
                throw pe;
            }

            NonValidatingDOMParser parser = new NonValidatingDOMParser();
            Document document = parser.parse(uri);
            // Rows are collected locally and cached in data only once the whole file has parsed,
            // so a failure partway through leaves nothing cached.
            DataRowArray rows = new DataRowArray();

            // Matches System-Parameter elements at any depth, in document order.
            NodeList sysParams =
                document.getElementsByTagName( "System-Parameter");
            // The name list is replaced on each fresh parse, so names from a previously parsed URI
            // are dropped.
            sysParamClassNames = new VArray(sysParams.getLength());

            for(int i = 0; i < sysParams.getLength(); i++)
            {
                Node sysParam = sysParams.item(i);
                // Child nodes include whitespace text nodes. Their node name is "#text", which
                // matches no branch below, so they are ignored.
                NodeList sysParamAttrs = sysParam.getChildNodes();

                // The row comes from the table's own factory, so any field whose tag is absent
                // keeps that row's default.
                SystemParametersRow row = (SystemParametersRow)
                    SystemParametersTable.getInstance().createRow();

                for(int j = 0; j < sysParamAttrs.getLength(); j++)
                {
                    Node sysParamAttr = sysParamAttrs.item(j);
                    String attrName = sysParamAttr.getNodeName();

                    // A Class-Name element adds one entry to the name list. A parameter with no
                    // Class-Name element still adds a row, so the rows and names then differ in
                    // length.
                    if(attrName.equals("Class-Name"))
                    {
                        tagName = "Class-Name";
                        if(!sysParamAttr.hasChildNodes())
                        {
                            ParseException pe = new ParseException(
                                "System Parameter",
                                "System Parameter",
                                "Empty System Parameter Class Name in: "
                                 + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }

                        // Only the first child node's value is read, so text after an embedded
                        // comment or element is not included.
                        String xmlValue = sysParamAttr.getChildNodes().
                            item(0).getNodeValue();

                        sysParamClassNames.addElement(xmlValue);
                    }
                    else if( attrName.equals("Name") )
                    {
                        // Name is required when present. An empty Name tag aborts the whole parse,
                        // and nothing is cached.
                        tagName = "Name";
                        if(!sysParamAttr.hasChildNodes())
                        {
                            ParseException pe = new ParseException(
                                "System Parameter",
                                "System Parameter",
                                "Empty System Parameter Name in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }

                        String xmlValue = sysParamAttr.getChildNodes().
                            item(0).getNodeValue();

                        row.setName(xmlValue);
                    }
                    else if( attrName.equals("Description"))
                    {
                        // Description is optional. An empty tag leaves the row's default
                        // description.
                        tagName = "Description";
                        if(sysParamAttr.hasChildNodes())
                        {
                            String xmlValue = sysParamAttr.getChildNodes().
                                item(0).getNodeValue();
                            row.setDescription(xmlValue);
                        }
                    }
                    else if( attrName.equals("Value"))
                    {
                        // Unlike the other optional tags, an empty Value tag sets the value to an
                        // empty string rather than leaving the row's default.
                        tagName = "Value";
                        if(sysParamAttr.hasChildNodes())
                        {
                            String xmlValue = sysParamAttr.getChildNodes().
                                item(0).getNodeValue();
                            row.setValue(xmlValue);
                        }
                        else
                        {
                            row.setValue("");
                        }
                    }
                    else if( attrName.equals("Category-Code"))
                    {
                        tagName = "Category-Code";
                        if(sysParamAttr.hasChildNodes())
                        {
                            String xmlValue = sysParamAttr.getChildNodes().
                                item(0).getNodeValue();

                            // The tag text and the SystemParametersRow class name are passed to
                            // SeedReflection, and the int it returns becomes the category code. A
                            // ReflectionException from that call is reported under the
                            // Category-Code tag.
                            int catCode =
                                SeedReflection.getIntFieldValue(
                                "com.soltedex.connect.common.db.SystemParametersRow",
                                 xmlValue);
                            row.setCategoryCode(catCode);
                        }
                    }
                    else if( attrName.equals("Usage-Frequency-Code"))
                    {
                        tagName = "Usage-Frequency-Code";
                        if(sysParamAttr.hasChildNodes())
                        {
                            String xmlValue = sysParamAttr.getChildNodes().
                                item(0).getNodeValue();

                            // Resolved the same way as the category code, and reported under the
                            // Usage-Frequency-Code tag if it fails.
                            int ufCode =
                                SeedReflection.getIntFieldValue(
                                "com.soltedex.connect.common.db.SystemParametersRow",
                                 xmlValue);
                            row.setUsageFrequencyCode(ufCode);
                        }
                    }
                    else if( attrName.equals("Type-Code"))
                    {
                        tagName = "Type-Code";
                        if(sysParamAttr.hasChildNodes())
                        {
                            // The type code is read but not stored in the row.
                            sysParamAttr.getChildNodes().
                                item(0).getNodeValue();
                        }
                    }
                    else if( attrName.equals("Label"))
                    {
                        // Label is optional, and an empty tag leaves the row's default label.
                        tagName = "Label";
                        if(sysParamAttr.hasChildNodes())
                        {
                            String xmlValue =
                                sysParamAttr.getChildNodes().item(0).getNodeValue();
                            row.setLabel(xmlValue);
                        }
                    }
                }
                // Every System-Parameter element adds exactly one row, even if it had no
                // recognised children.
                rows.addElement(row);
            }
            data = rows;
            return data;
        }
        catch(IllegalArgumentException iare)
        {
            ParseException pe = new ParseException(
                "System Parameter",
                "System Parameter",
                iare.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch(NullPointerException npe)
        {
            // Null dereferences during traversal are reported like the other failures, with the
            // last tag name to help locate the element.
            ParseException pe = new ParseException(
                "System Parameter",
                "System Parameter",
                npe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch(ReflectionException re)
        {
            ParseException pe = new ParseException(
                "System Parameter",
                "System Parameter",
                re.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch(KcXmlException kxe)
        {
            // Uses toString rather than getMessage, so the message includes the exception's
            // description as well as its text.
            ParseException pe = new ParseException(
                "System Parameter",
                "System Parameter",
                kxe.toString());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
    }

    /**
     * Private so that the only way to obtain a parser is getInstance.
     */
    private SysParamParser()
    {
    }

    /**
     * The last URI given to setURI. It is null until the first call.
     */
    private String uri = null;
    /**
     * Null means the current URI has not been parsed successfully yet.
     */
    private DataRowArray data = null;
    private static SysParamParser parser = null;
    /**
     * Filled during getData and replaced on each fresh parse. It is null until the first parse
     * begins.
     */
    private VArray sysParamClassNames = null;
}
