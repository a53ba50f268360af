package com.soltedex.connect.common.db.init.emailclient;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.XMailerRow;
import com.soltedex.connect.common.db.XMailerTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible to parse the XMailer.xml file.
 */
public final class XMailerParser
{
    /**
     * Gets the singleton instance of the <code>XMailerParser</code>.
     *
     * @return An <code>XMailerParser</code> object.
     */
    public static XMailerParser getInstance()
    {
        if (null == parser)
            parser = new XMailerParser();

        return parser;
    }

    /**
     * Sets the URI of the XMailer.xml file to be parsed.
     *
     * @param uri The URI of the XMailer.xml file to be parsed.
     */
    public void setURI(String uri)
    {
        // A null uri throws NullPointerException here. Changing the URI drops the cached data so
        // the next getParsedData call reparses; the same URI keeps the cache.
        if (!uri.equals(this.uri))
        {
            xmailerData = null;
            this.uri = uri;
        }
    }

    /**
     * Gets the parsed data.  If the data has not been parsed, it will be
     * parsed by this method.
     *
     * @return A <code>DataRowArray</code> object.
     * @throws ParseException If an error occurs when parsing the
     *                        XMailer.xml file or the file does not have
     *                        the valid XML format.
     */
    public DataRowArray getParsedData()
        throws ParseException
    {
        // Cached rows are returned as the same array object, so callers share it.
        if (null != xmailerData)
            return xmailerData;

        parseXMLFile();

        return xmailerData;
    }

    /**
     * Private constructor.
     */
    private XMailerParser()
    {
    }

    /**
     * Parses the XMailer.xml file.
     *
     * @throws ParseException If an error occurs when parsing the
     *                        XMailer.xml file or the file does not have
     *                        the valid XML format.
     */
    private void parseXMLFile()
        throws ParseException
    {
        try
        {
            // A blank or all-whitespace URI is rejected before any parsing is attempted.
            if (null == uri || uri.trim().length() == 0)
            {
                ParseException parseExcep =
                    new ParseException(
                        "Email Client", "XMailer",
                        "Empty or null URI for XMailer.xml file");
                parseExcep.setFileName(uri);
                parseExcep.writeToLog();
                throw parseExcep;
            }

            NonValidatingDOMParser parser = new NonValidatingDOMParser();

            Document document = parser.parse(uri);

            // The array is created only after the document parses, so a parse failure leaves
            // xmailerData null and the next call retries.
            xmailerData = new DataRowArray();

            // Read in the XMailers.
            NodeList xmailers =
                document.getElementsByTagName("X-Mailer");

            Log.println("Number of XMailers in external data = "
                + xmailers.getLength());

            // If this throws midway, xmailerData is reset to null so the next call reparses.
            boolean parsed = false;
            try
            {
                parseXMLData(xmailers);
                parsed = true;
            }
            finally
            {
                if (!parsed)
                    xmailerData = null;
            }
        }
        catch (KcXmlException kxe)
        {
            ParseException pe =
                new ParseException(
                    "Email Client", "XMailer", kxe.toString());
            pe.setFileName(uri);
            pe.writeToLog();
            throw pe;
        }
    }

    /**
     * Parses out the data from the XMailer NodeList.
     *
     * @param xmailers The XMailer NodeList.
     * @throws ParseException If a parsing error occurs.
     */
    private void parseXMLData(NodeList xmailers)
        throws ParseException
    {
        // tagName is only recorded on exceptions; it keeps the last tag seen across all entries.
        String tagName = null;

        for (int index = 0; index < xmailers.getLength(); ++index)
        {
            Node parentXMailer = xmailers.item(index);

            NodeList xmailerList = parentXMailer.getChildNodes();
            
            // Create the XMailerRow.
            XMailerRow xmailerRow =
                (XMailerRow)XMailerTable.getInstance().createRow();

            // Get the XMailer data.
            for (int j = 0; j < xmailerList.getLength(); ++j)
            {
                Node xmailerChildNode = xmailerList.item(j);

                String nodeName = xmailerChildNode.getNodeName();

                // Child elements other than Name, Email-Client-ID and Status-Code are ignored; a
                // repeated tag overwrites the earlier value.
                if (nodeName.equals("Name"))
                {
                    tagName = "Name";

                    if (!xmailerChildNode.hasChildNodes())
                    {
                        ParseException pe =
                           new ParseException(
                               "Email Client", "XMailer",
                               "Name not specified for XMailer in: " + uri);
                        pe.setFileName(uri);
                        pe.setTagName(tagName);
                        pe.writeToLog();
                        throw pe;
                    }

                    // Only the first child node's value is used, so mixed or split content is
                    // truncated to that node.
                    String name = xmailerChildNode.getChildNodes().item(
                        0).getNodeValue();

                    xmailerRow.setName(name);
                }
                else if (nodeName.equals("Email-Client-ID"))
                {
                    tagName = "Email-Client-ID";

                    if (!xmailerChildNode.hasChildNodes())
                    {
                        ParseException pe =
                           new ParseException(
                               "Email Client", "XMailer",
                               "Email-Client-ID not specified for XMailer in: "
                               + uri);
                        pe.setFileName(uri);
                        pe.setTagName(tagName);
                        pe.writeToLog();
                        throw pe;
                    }

                    // The value from XML is an EmailClient name.
                    String xmlValue = xmailerChildNode.getChildNodes().item(
                        0).getNodeValue();

                    // The XML holds an EmailClient name; it is resolved to that client's ID, so
                    // EmailClient rows must already exist under that name.
                    EmailClientRow ecr = (EmailClientRow) 
                        EmailClientTable.getInstance().getRowByName(xmlValue);

                    // Set the ID as EmailClient ID in XMailerRow
                    xmailerRow.setEmailClientID(ecr.getID());
                }
                else if (nodeName.equals("Status-Code"))
                {
                    tagName = "Status-Code";

                    // Status-Code is optional; when it is empty the row's status is left unset.
                    if (xmailerChildNode.hasChildNodes())
                    {
                        String statusCode = xmailerChildNode.getChildNodes().item(
                            0).getNodeValue();

                        // A non-numeric value throws NumberFormatException, which is not caught as
                        // ParseException.
                        xmailerRow.setStatus(new Integer(statusCode));
                    }
                }
            }

            xmailerData.addElement(xmailerRow);
        }
    }

    /**
     * The URI of the XMailer.xml file to parse.
     */
    private String uri = null;

    /**
     * The parsed data.
     */
    private DataRowArray xmailerData = null;

    /**
     * The singleton instance of this class.
     */
    private static XMailerParser parser = null;
}
