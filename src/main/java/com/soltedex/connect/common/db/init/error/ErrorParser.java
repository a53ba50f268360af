/*
 * Reads error definitions from one XML file into ErrorRow objects and caches them for that URI.
 * One shared instance is used: setURI names the file and drops the cache when the name changes,
 * and getData either parses the file or returns the rows cached for the same URI. Each Error
 * element becomes one row built from its ID, Description and Severity children. Failures are
 * logged and raised as ParseException, carrying the file name and the last tag read.
 */
package com.soltedex.connect.common.db.init.error;

import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Severity;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ErrorRow;
import com.soltedex.connect.common.db.ErrorTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ReflectionException;
import com.soltedex.connect.common.db.init.fw.SeedReflection;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class ErrorParser
{
    // Instance
    public static ErrorParser getInstance() {
        if (parser == null) {
            parser = new ErrorParser();
        }
        return parser;
    }

    // URI
    public void setURI(String uri) {
        // The argument must not be null, since equals is called on it; setting the current URI
        // again keeps the cache.
        if (uri.equals(this.uri) == false) {
            this.data = null;
            this.uri = uri;
        }
    }

    // Get Data
    public DataRowArray getData() throws ParseException
    {
        // Returns the cached rows for the current URI, so repeated calls parse the file only once.
        if (data != null) return data;
        
        // tagName records the last child tag handled, so an exception can report where parsing
        // stopped; it stays null if the failure comes before any tag.
        String tagName = null;
        
        try 
        {
            if (uri == null || uri.trim().length() == 0) {
                ParseException pe = new ParseException("Error", "Error",
                    "Empty or null URI for Error xml file");
                pe.setFileName(uri);
                pe.writeToLog();
                throw pe;
            }

            NonValidatingDOMParser parser = new NonValidatingDOMParser();
            Document document = parser.parse(uri); 
            // Rows are cached only once the whole file has parsed, so a failure leaves no partial
            // data for a later call with the same URI.
            DataRowArray rows = new DataRowArray();
            
            // Error elements are collected from anywhere in the document, in document order, and
            // each one yields one row unless an exception ends the parse.
            NodeList errors = document.getElementsByTagName( "Error" );
            for (int i = 0; i < errors.getLength(); i++)
            {
                Node error = errors.item(i);
                NodeList errorAttrs = error.getChildNodes();
                ErrorRow row = (ErrorRow)ErrorTable.getInstance().createRow();
                
                // Children other than ID, Description and Severity, such as whitespace text nodes,
                // match no branch and are ignored.
                for (int j = 0; j < errorAttrs.getLength(); j++)
                {
                    Node errorAttr = errorAttrs.item(j);
                    String attrName = errorAttr.getNodeName();
                    
                    if ( attrName.equals("ID") ) {
                        tagName = "ID";
                        if ( errorAttr.hasChildNodes() == false ) {
                            ParseException pe = new ParseException("Error", "Error", 
                                  "Empty Error Id in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        // Only the first child node's value is used; it is passed with the
                        // ErrorTypes class name to SeedReflection.getIntFieldValue, and the int
                        // result is widened to the long row ID.
                        String xmlValue = errorAttr.getChildNodes().item(0).getNodeValue();
                        long errorId = SeedReflection.getIntFieldValue(
                            ErrorTypes.class.getCanonicalName(), xmlValue);
                        row.setID( errorId );
                    } 
                    else if ( attrName.equals("Description") ) {
                        tagName = "Description";
                        // if empty, just continue with the next attribute
                        if ( errorAttr.hasChildNodes() == false ) {
                            continue;
                        }
                        String xmlValue = errorAttr.getChildNodes().item(0).getNodeValue();
                        row.setName( xmlValue );    
                    } 
                    else if ( attrName.equals("Severity") ) {
                        tagName = "Severity";
                        if ( errorAttr.hasChildNodes() == false ) {
                            ParseException pe = new ParseException("Error", "Error", 
                                "Severity not specified for Error in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        String xmlValue = errorAttr.getChildNodes().item(0).getNodeValue();
                        // The Severity text is resolved the same way, this time against the
                        // Severity class.
                        int severity = SeedReflection.getIntFieldValue(
                            Severity.class.getCanonicalName(), xmlValue);
                        row.setSeverity( severity );
                    } 
                }
                // An Error element with no ID child is still added here; only an ID tag that is
                // present but empty is rejected.
                rows.addElement( row );
            }      
            data = rows;
            return data;
        }
        catch (IllegalArgumentException iare) {
            ParseException pe = new ParseException("Error", "Error", 
                iare.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch (NullPointerException npe) {
            ParseException pe = new ParseException("Error", "Error", 
                npe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch (ReflectionException re) {
            ParseException pe = new ParseException("Error", "Error",
                re.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
        catch (KcXmlException kxe) {
            ParseException pe = new ParseException("Error", "Error",
                kxe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
    }

    // Construction
    private ErrorParser() {}

    // Data
    private String uri = null;
    private DataRowArray data = null;
    private static ErrorParser parser = null;
}
