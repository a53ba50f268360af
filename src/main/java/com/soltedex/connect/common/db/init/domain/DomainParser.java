package com.soltedex.connect.common.db.init.domain;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DomainRow;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *    This parser class parses domain xml files and returns the client domain data.
 */
public final class DomainParser
{	
	public static DomainParser getInstance ()
	{
		// This lazy singleton is not synchronized, so two threads calling it at the same time
		// could each create an instance.
		if (parser == null)
			parser = new DomainParser ();

		return (parser);
	}

	/**
	 * Sets uri with the new value. Sets data to null if the old and new value 
	 * are different.
	 * 
	 * @param uri
	 */
	public void setURI(String uri)
	{
		// A null argument throws NullPointerException here. An equal URI keeps the cached rows, so
		// the same file is not parsed twice in a row.
		if (!uri.equals(this.uri))
		{
			data = null;
			this.uri = uri;
		}
	}
	
	/** Parses an "Domain" xml file and returns an DataRowArray containing Domains.
	 * In any error case it throws a ParseException.
	 * 
	 * @param company
	 * @return DataRowArray containing Domains
	 * @exception ParseException
	 */
	public DataRowArray getData(CompanyRow company) throws ParseException
	{	
		// The cached rows are returned only for the company they were built for; another company
		// has them built again with its own company ID.
		if (data != null && company.getID() == dataCompanyID)
			return data;
		
		// This records the last tag being read, so any ParseException thrown below can name it.
		String tagName = null;
		try
		{
			if (uri == null || uri.trim ().length() == 0)
			{
				ParseException	pe = new ParseException ("Domain", "Domain", 
											"Empty or null URI for Domain xml file");
				pe.setFileName (uri);
				pe.writeToLog ();
				throw pe;
			}
			
			NonValidatingDOMParser parser = new NonValidatingDOMParser ();

			Document document = parser.parse (uri);
			
			// Rows are cached only once the whole file has parsed, so a failure leaves no partial
			// data for a later call with the same URI.
			DataRowArray rows = new DataRowArray ();
			
			NodeList Domains = document.getElementsByTagName ("Domain");
			
			for (int i = 0; i < Domains.getLength (); i++)
			{
				Node domain = Domains.item (i);
				
				// Child nodes include whitespace text nodes; these match no tag name below and are
				// skipped.
				NodeList domainAttrs = domain.getChildNodes ();
				
				// A row is added for every Domain element, even one with none of the expected
				// child tags.
				DomainRow row = (DomainRow) DomainTable.getInstance ().createRow ();
				
				for (int j = 0; j < domainAttrs.getLength (); j++)
				{
					Node attr = domainAttrs.item (j);
					
					String attrName = attr.getNodeName ();
					
					if (attrName.equals ("Domain-ID")) 
					{
						tagName = "Domain-ID";
						
						if (attr.hasChildNodes ())
						{
							// The ID is only required to be present; its value is read but never
							// stored on the row.
							attr.getChildNodes ().item (0).getNodeValue ();
						}
						else
						{
							ParseException	pe = new ParseException ("Domain", "Domain", 
										"Empty Domain ID in: " + uri);
							pe.setFileName (uri);
							pe.setTagName (tagName);
							pe.writeToLog ();
							throw pe;
						}
					} 
					else if (attrName.equals("Name")) 
					{
						String xmlValue;
						tagName = "Name";
						
						if (attr.hasChildNodes ())
						{
							xmlValue = attr.getChildNodes ().item (0).getNodeValue ();
							row.setName (xmlValue);
						}
						else
						{
							ParseException	pe = new ParseException ("Domain", "Domain", 
										"Empty Domain Name in: " + uri);
							pe.setFileName (uri);
							pe.setTagName (tagName);
							pe.writeToLog ();
							throw pe;
						}
					}
					else if (attrName.equals ("Display-Ind"))
					{
						String xmlValue;
						tagName = "Display-Ind";
						
						if (attr.hasChildNodes ())
						{
							xmlValue = attr.getChildNodes ().item (0).getNodeValue ();
							// Any text other than "true" in any case gives false; it never throws.
							row.setDisplay (new Boolean (xmlValue));
						}
						else 
						{
							ParseException	pe = new ParseException ("Domain", "Domain", 
										"Empty Dispay Ind in: " + uri);
							pe.setFileName (uri);
							pe.setTagName (tagName);
							pe.writeToLog ();
							throw pe;
						}
					}
					else if (attrName.equals ("Company-ID"))
					{
						tagName = "Company-ID";
						
						if (attr.hasChildNodes ())
						{
							// The Company-ID tag must be present and non-empty, but its value is
							// ignored.
							attr.getChildNodes ().item (0).getNodeValue ();
							// the company being seeded is used instead of the one in the xml file
						    row.setCompanyID(company.getID());
						}
						else
						{
							ParseException	pe = new ParseException ("Domain", "Domain", 
										"Empty Company ID in: " + uri);
							pe.setFileName (uri);
							pe.setTagName (tagName);
							pe.writeToLog ();
							throw pe;
						}
					}
				}
				rows.addElement (row);
			}			
			data = rows;
			dataCompanyID = company.getID();
		}
		catch (NumberFormatException nfe)
		{
			ParseException	pe = new ParseException ("Domain", "Domain", nfe.getMessage ());
			pe.setFileName (uri);
			pe.setTagName (tagName);
			pe.writeToLog ();
			throw pe;
		}
		catch (IllegalArgumentException iare)
		{
			ParseException	pe = new ParseException ("Domain", "Domain", iare.getMessage ());
			pe.setFileName (uri);
			pe.setTagName (tagName);
			pe.writeToLog ();
			throw pe;
		}
		catch (NullPointerException npe)
		{
			ParseException	pe = new ParseException ("Domain", "Domain", npe.getMessage ());
			pe.setFileName (uri);
			pe.setTagName (tagName);
			pe.writeToLog ();
			throw pe;
		}
		catch (KcXmlException kxe)
		{
			ParseException	pe = new ParseException ("Domain", "Domain", kxe.toString ());
			pe.setFileName (uri);
			pe.setTagName (tagName);
			pe.writeToLog ();
			throw pe;
		}
		
		return data;
	}
	

	private DomainParser() {}
	
	private String uri = null;
	
	private DataRowArray data = null;
	
	private long dataCompanyID = 0;
	
	
	private static DomainParser parser = null;
}
