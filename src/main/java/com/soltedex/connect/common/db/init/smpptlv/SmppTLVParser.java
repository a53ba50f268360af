/*
 * Parses SmppTLV definitions from an XML file into SmppTLVRow objects for one company. A single
 * shared instance holds the current URI and the last parsed rows. Callers set the URI first and
 * then call getData, which returns the cached rows when the URI and company are unchanged and
 * otherwise parses the file again. Each SmppTLV element becomes one row, with its child tags
 * filling the row's fields. Failures are logged and rethrown as a ParseException that carries the
 * file name and the tag last being read.
 */
package com.soltedex.connect.common.db.init.smpptlv;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SmppTLVRow;
import com.soltedex.connect.common.db.SmppTLVTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ReflectionException;
import com.soltedex.connect.common.db.init.fw.SeedReflection;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class SmppTLVParser
{
    /**
     * Creates the shared instance on first use; later calls return the same object, so every
     * caller shares its URI and cache.
     */
    public static SmppTLVParser getInstance()
    {
        if( parser == null )
            parser = new SmppTLVParser();

        return parser;
    }

    public void setURI( String uri )
    {
        // Only a different URI clears the cache; setting the same URI again keeps the rows already
        // parsed from it.
        if( !uri.equals( this.uri ) )
        {
            data = null;
            this.uri = uri;
        }
    }

    public DataRowArray getData( CompanyRow Company ) throws ParseException
    {
        // A cached result is returned without re-reading the file only for the Company it was
        // built for.
        if( data != null && Company == dataCompany )
            return data;

        // Holds the tag whose value is being read, so a later exception can name it; it stays null
        // if the failure comes before any tag, for example while the document is being parsed.
        String tagName = null;

        try
        {
            // A null or blank URI is rejected before any parsing; for example "  " trims to length
            // 0.
            if( uri == null || uri.trim().length() == 0 )
            {
                ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty or null URI for SmppTLV xml file" );
                pe.setFileName( uri );
                pe.writeToLog();

                throw pe;
            }

            NonValidatingDOMParser parser = new NonValidatingDOMParser();
            Document document = parser.parse( uri );
            // Rows are cached only once the whole file has parsed, so a failure leaves no partial
            // data for the next call with the same URI.
            DataRowArray rows = new DataRowArray();

            // Finds SmppTLV elements at any depth of the document, in document order.
            NodeList SmppTLVs = document.getElementsByTagName("SmppTLV");
            for( int i = 0; i < SmppTLVs.getLength(); i++ )
            {
                Node domain = SmppTLVs.item(i);
                // Child nodes include whitespace text and comments; their names match none of the
                // tags below, so they are skipped.
                NodeList domainAttrs = domain.getChildNodes();

                // A fresh row comes from the table for each element; tags that the element lacks
                // are left unset on the row.
                SmppTLVRow row = (SmppTLVRow)SmppTLVTable.getInstance().createRow();

                for( int j = 0; j < domainAttrs.getLength(); j++ )
                {
                    Node domainAttr = domainAttrs.item(j);
                    String attrName = domainAttr.getNodeName();

                    if( attrName.equals( "SmppTLV-ID" ) )
                    {
                        tagName = "SmppTLV-ID";

                        // An empty element such as <SmppTLV-ID/> has no child and fails here; the
                        // same check guards every tag below.
                        if( !domainAttr.hasChildNodes() )
                        {
                            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty SMPP TLV ID in: " + uri );
                            pe.setFileName( uri );
                            pe.setTagName( tagName );
                            pe.writeToLog();

                            throw pe;
                        }

                        domainAttr.getChildNodes().item(0).getNodeValue();
                    }
                    else if( attrName.equals( "SmppTLV-Name" ) )
                    {
                        tagName = "SmppTLV-Name";

                        if( !domainAttr.hasChildNodes() )
                        {
                            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty Domain Name in: " + uri );
                            pe.setFileName( uri );
                            pe.setTagName( tagName );
                            pe.writeToLog();

                            throw pe;
                        }

                        // Only the first child's value is used, so for a plain text element this
                        // is its text as written, including any surrounding spaces.
                        String xmlValue = domainAttr.getChildNodes().item(0).getNodeValue();
                        row.setTLVName( xmlValue );
                    }
                    else if( attrName.equals( "SmppTLV-Type" ) )
                    {
                        tagName = "SmppTLV-Type";

                        if( !domainAttr.hasChildNodes() )
                        {
                            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty TLV TYPE in: " + uri );
                            pe.setFileName( uri );
                            pe.setTagName( tagName );
                            pe.writeToLog();

                            throw pe;
                        }

                        String xmlValue = domainAttr.getChildNodes().item(0).getNodeValue();

                        // The type may be a plain number or a Class.FIELD constant reference,
                        // which handleTypeValue resolves.
                        int type = handleTypeValue( xmlValue );
                        Log.println("*********** xmlVal = " + xmlValue);
                        row.setTLVType( type );
                        Log.println("*********** type = " + type);
                    }
                    else if( attrName.equals( "SmppTLV-Min-Len" ) )
                    {
                        tagName = "SmppTLV-Min-Len";

                        if( !domainAttr.hasChildNodes() )
                        {
                            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty TLV_MIN_LEN in: " + uri );
                            pe.setFileName( uri );
                            pe.setTagName( tagName );
                            pe.writeToLog();

                            throw pe;
                        }

                        String xmlValue = domainAttr.getChildNodes().item(0).getNodeValue();
                        // Integer.parseInt accepts no surrounding spaces or decimals, so " 8" or
                        // "8.0" raises a NumberFormatException, which the handler below turns into
                        // a ParseException.
                        row.setTLVMinLen( Integer.parseInt( xmlValue ) );
                    }
                    else if( attrName.equals( "SmppTLV-Max-Len" ) )
                    {
                        tagName = "SmppTLV-Max-Len";

                        if( !domainAttr.hasChildNodes() )
                        {
                            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty TLV_MAX_LEN in: " + uri );
                            pe.setFileName( uri );
                            pe.setTagName( tagName );
                            pe.writeToLog();

                            throw pe;
                        }

                        String xmlValue = domainAttr.getChildNodes().item(0).getNodeValue();
                        row.setTLVMaxLen( Integer.parseInt( xmlValue ) );
                    }
                    else if( attrName.equals( "SmppTLV-Editable" ) )
                    {
                        tagName = "SmppTLV-Editable";

                        if( !domainAttr.hasChildNodes() )
                        {
                            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty TAG_TLV_EDITABLE in: " + uri );
                            pe.setFileName( uri );
                            pe.setTagName( tagName );
                            pe.writeToLog();

                            throw pe;
                        }

                        String xmlValue = domainAttr.getChildNodes().item(0).getNodeValue();
                        // new Boolean yields true only for "true" in any letter case; any other
                        // text, such as "yes" or "1", gives false without an error.
                        row.setTLVEditable( new Boolean( xmlValue ) );
                    }
                    else if( attrName.equals( "SmppTLV-SubmitPDU" ) )
                    {
                        tagName = "SmppTLV-SubmitPDU";

                        if( !domainAttr.hasChildNodes() )
                        {
                            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty TAG_TLV_EDITABLE in: " + uri );
                            pe.setFileName( uri );
                            pe.setTagName( tagName );
                            pe.writeToLog();

                            throw pe;
                        }

                        String xmlValue = domainAttr.getChildNodes().item(0).getNodeValue();
                        row.setTLVUsedForSubmitPDU( new Boolean( xmlValue ) );
                    }
                    else if( attrName.equals( "Company-ID" ) )
                    {
                        tagName = "Company-ID";
                        if( !domainAttr.hasChildNodes() )
                        {
                            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", "Empty Company ID in: " + uri );
                            pe.setFileName( uri );
                            pe.setTagName( tagName );
                            pe.writeToLog();

                            throw pe;
                        }

                        domainAttr.getChildNodes().item(0).getNodeValue();
                        // The company ID stored on the row is that of the Company argument, not
                        // the element's text, which only has to be present.
                        row.setCompanyID( Company.getID() );
                    }
                }
                // Each SmppTLV element yields one row, even when none of the recognised tags was
                // found in it.
                rows.addElement( row );
            }

            // The rows and their company are recorded together so the cache check at the top can
            // reuse them.
            data = rows;
            dataCompany = Company;
            return data;
        }
        catch (ReflectionException re)
        {
			ParseException pe = new ParseException("SmppTLV", "SmppTLV", re.getMessage());
			pe.setFileName(uri);
			pe.setTagName(tagName);
			pe.writeToLog();

			throw pe;
		}
        catch (NumberFormatException nfe)
        {
            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", nfe.getMessage() );
            pe.setFileName( uri );
            pe.setTagName( tagName );
            pe.writeToLog();

            throw pe;
        }
        catch (IllegalArgumentException iare)
        {
            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", iare.getMessage() );
            pe.setFileName( uri );
            pe.setTagName( tagName );
            pe.writeToLog();

            throw pe;
        }
        catch (NullPointerException npe)
        {
            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", npe.getMessage() );
            pe.setFileName( uri );
            pe.setTagName( tagName );
            pe.writeToLog();

            throw pe;
        }
        catch (KcXmlException kxe)
        {
            ParseException pe = new ParseException( "SmppTLV", "SmppTLV", kxe.toString() );
            pe.setFileName( uri );
            pe.setTagName( tagName );
            pe.writeToLog();

            throw pe;
        }
    }

    /**
     * Splits at the last dot: "a.b.C.F" gives class "a.b.C" and field "F", and SeedReflection
     * returns that field's int value, while "5" has no dot and parses to 5. Non-numeric text
     * without a dot throws a NumberFormatException to the caller.
     */
    private int handleTypeValue( String xmlValue ) throws ReflectionException
    {
        int value = 0;
        int index = xmlValue.lastIndexOf('.');

        if( index == -1 ) // plain number, not a Class.FIELD reference
            value = (new Integer(xmlValue)).intValue();
        else
        {
            String className = xmlValue.substring( 0, index );
            String fieldName = xmlValue.substring( index+1 );
            value = SeedReflection.getIntFieldValue( className, fieldName );
        }

        return value;
    }

    /**
     * Private, so instances come from getInstance.
     */
    private SmppTLVParser()
    {
    }

    /**
     * The URI of the file the cache belongs to; it is null until setURI is called, and getData
     * rejects a null URI.
     */
    private String uri = null;
    /**
     * Rows from the last successful parse; null when nothing is cached.
     */
    private DataRowArray data = null;
    /**
     * The company the cached rows were built for, compared by reference in getData.
     */
    private CompanyRow dataCompany = null;
    private static SmppTLVParser parser = null;
}
