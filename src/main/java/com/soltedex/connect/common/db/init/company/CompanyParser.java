/*
 * Reads Company elements from one XML file into CompanyRow objects, taking each row's ID from
 * Company-ID and its name from Name. One shared instance keeps the current URI and the last parsed
 * rows, so setURI must come before getData and the same URI is parsed only once. Bad numbers, null
 * pointers, illegal arguments and DOM parser failures are logged and turned into a ParseException
 * carrying the file and the tag being read.
 */
package com.soltedex.connect.common.db.init.company;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the parser class for objects of type Company
 *
 */
public final class CompanyParser
{
    /**
     * This constructor ensures that this is a
     * singleton class
     */
    private CompanyParser()
    {
    }

    /**
     * This method returns the instance of this singleton
     * class.
     *
     * @return The instance of this singleton class.
     */
    public static CompanyParser getInstance()
    {
        // The instance is created on the first call and shared afterwards, together with its
        // cached rows.
        if (parser == null)
        {
            parser = new CompanyParser();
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
        // An unchanged URI keeps the cached rows; a new URI clears them so that the next getData
        // parses the new file.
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
        // Cached rows for the current URI are returned without parsing again.
        if (data != null)
        {
            return data;
        }
        // The last recognised tag, which the catch blocks report. It is null if parsing fails
        // before any known tag is reached.
        String tagName = null;
        try
        {
            if (uri == null || uri.trim().length() == 0)
            {
                ParseException pe = new ParseException("Company", "Company", "Empty or null URI for Company xml file");
                pe.setFileName(uri);
                pe.writeToLog();
                throw pe;
            }
            
            NonValidatingDOMParser parser = new NonValidatingDOMParser();
            Document document = parser.parse(uri);      

            DataRowArray rows = new DataRowArray();
            // Company elements are matched at any depth, in document order.
            NodeList companies = document.getElementsByTagName("Company");
            for (int i = 0; i < companies.getLength(); i++)
            {
                Node department = companies.item(i);
                NodeList companyAttrs = department.getChildNodes();
                CompanyRow row = (CompanyRow) CompanyTable.getInstance().createRow();

                for (int j = 0; j < companyAttrs.getLength(); j++)
                {
                    Node companyAttr = companyAttrs.item(j);
                    String attrName = companyAttr.getNodeName();
                    if (attrName.equals("Company-ID"))
                    {
                        tagName = "Company-ID";
                        if (!companyAttr.hasChildNodes())
                        {
                            ParseException pe = new ParseException("Company", "Company", "Empty Company ID in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        // Only the first child's text is read. "1001" becomes ID 1001, while " 12"
                        // or "12a" makes Long.parseLong throw NumberFormatException.
                        String xmlValue = companyAttr.getChildNodes().item(0).getNodeValue();
                        row.setID(Long.parseLong(xmlValue));
                    }
                    else if (attrName.equals("Name"))
                    {
                        tagName = "Name";
                        if (!companyAttr.hasChildNodes())
                        {
                            ParseException pe = new ParseException("Company", "Company", "Empty Company Name in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        String xmlValue = companyAttr.getChildNodes().item(0).getNodeValue();
                        row.setName(xmlValue);
                    }
                 }
  
                 // A Company element with neither tag still produces a row, holding whatever
                 // values createRow set.
                 rows.addElement(row);
             }
            // The cache is set only after all elements are read, so a failure leaves data null and
            // a later call parses again.
            data = rows;
            return data;

        }
        catch (NumberFormatException nfe)
        {
            // NumberFormatException extends IllegalArgumentException, so its handler must come
            // before the broader one, or the code would not compile.
            ParseException pe = new ParseException("Company", "Company", nfe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch (IllegalArgumentException iare)
        {
            // Any other IllegalArgumentException raised while building rows is wrapped the same
            // way.
            ParseException pe = new ParseException("Company", "Company", iare.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }        
        catch (NullPointerException npe)
        {
            // A NullPointerException from any step in the try block is converted as well, so the
            // resulting message may be null.
            ParseException pe = new ParseException("Company", "Company", npe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch (KcXmlException kxe)
        {
            // DOM parser failures are reported through kxe.toString() with the file name and the
            // last tag.
            ParseException pe = new ParseException("Company", "Company", kxe.toString());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
    }

    private String uri = null;
    private DataRowArray data = null;
    private static CompanyParser parser = null;
}
